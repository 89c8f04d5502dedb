import javax.microedition.lcdui.Image;

// SKELETON: to be written for real (issue 4)
public class ActorState {
    public static short[][] frameData;
    public int animSet, frameIndex;
    public Sprite sprite;
    public boolean animLocked;
    public int animTime, animFrame, currentAnim;
    public short direction = -1, facing;
    public int[] position = new int[3], velocity = new int[3];
    public static void init() {}
    public boolean load(byte id, int set, byte panel) { return true; }
    public void playAnimation(int anim) {}
    public void update() {}
    public void commit() {}
    public void reset() {}
    public void setCoordinate(int axis, int v) { position[axis] = v; }
    public Point getFramePoint(boolean current) { return new Point(); }
    public void setTargeting(boolean on) {}
}
