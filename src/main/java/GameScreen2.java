import javax.microedition.lcdui.Graphics;

// SKELETON: to be written for real (issue 4)
public class GameScreen2 extends Screen {
    public static Unit[] units = new Unit[4];
    public GameScreen2() {}
    public void create() {}
    public void pause() {}
    public void close() {}
    public void releaseResources() {}
    public void updateTimer(long currentTime) {}
    public void paint(Graphics graphics) {}
    public void handleKeyPress(int key) {}
    public void onKeyAction(int keyCode) {}
    public void onKeyReleased(int keyCode) {}
}
