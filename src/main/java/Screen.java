import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas asks of the screen it shows: the menu (GameView) or the match (GameScreen2).
 */
public abstract class Screen {
    
    public abstract void releaseResources();
    
    public abstract void updateTimer(long currentTime);
    
    public abstract void paint(Graphics graphics);
    
    public abstract void handleKeyPress(int key);
    
    public abstract void onKeyAction(int keyCode);
    
    public abstract void onKeyReleased(int keyCode);
}
