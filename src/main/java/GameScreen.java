/*
 * Draws two overlays for the game view and keeps their state in shared statics. One is a text page
 * built into outBuffer from a string id and drawn in pageRect while popupTimer is nonzero. The
 * other is a name label in tempBuffer that follows the ball holder's sprite for 40 updates after
 * the holder changes. updateCursor runs once per frame: it counts the timer down, rebuilds the
 * label through selectActor when Court.ballOwner differs from the labelled unit, and clamps the
 * label's position to the canvas. allocateBuffers must run before buildPage or selectActor,
 * because both write into these buffers.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen {
   
    public static final byte[] PAGE_HEADER = {(byte) 8, (byte) 13, (byte) 0};
    public static final byte[] LABEL_HEADER = {(byte) 13, (byte) 0};
    /**
     * A negative value is never decremented by updateCursor, but paint still tests it against
     * zero, so the page stays shown until the timer is set again.
     */
    public static int popupTimer;
    public static int emoteFrames;
    public static Rect pageRect = null;
    public static Rect cursorRect = null;
    public static byte[] outBuffer = null;
    public static byte[] tempBuffer = null;
    /**
     * Holds the teamId of the labelled unit, or -1 when nobody holds the ball, so a change of
     * Court.ballOwner triggers a rebuild.
     */
    public static byte selectedIndex = -1;
    public static ActorState currentActor = null;
    public static Sprite currentArea = null;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int cursorWidth = 0;
    public static BitmapFont imagePanel;
    public static BitmapFont textPanel;
 
    public static final void allocateBuffers() {
        tempBuffer = new byte[20];
        outBuffer = new byte[60];
    }
    
    /**
     * The page only appears once this sets a nonzero timer, because buildPage fills outBuffer
     * without touching popupTimer. The first call also picks the font that paint uses for the
     * page.
     */
    public static void setPopupTimer(int timer) {
        if (imagePanel == null) {
            imagePanel = GameCanvas.smallFont;
        }
        popupTimer = timer;
    }
    
    public static void updateCursor() {
        if (popupTimer > 0) {
            --popupTimer;
        }
        if (Court.ballOwner < 0) {
            emoteFrames = 0;
            selectedIndex = -1;
        } else if (Court.ballOwner != selectedIndex) {
            emoteFrames = 0;
            selectActor();
        } else if (emoteFrames > 0) {
            // keep the name label centred above the selected actor and on screen
            cursorX = currentArea.position.x + ActorState.frameData[currentActor.animSet][currentActor.frameIndex + 4] - cursorWidth / 2;
            // Clamping uses cursorRect.width, which selectActor sets to cursorWidth. For example,
            // with a canvas 176 wide and a width of 60, an x of 150 is pulled back to 116.
            cursorY = currentArea.position.y + ActorState.frameData[currentActor.animSet][currentActor.frameIndex + 5];
            if (cursorX < 0) {
                cursorX = 0;
            } else if (cursorX + cursorRect.width > GameCanvas.canvasWidth) {
                cursorX = GameCanvas.canvasWidth - cursorRect.width;
            }
            if (cursorY < 0) {
                cursorY = 0;
            }
            if (cursorY + textPanel.lineHeight > GameCanvas.canvasHeight) {
                cursorY = GameCanvas.canvasHeight - textPanel.lineHeight;
            }
            cursorRect.moveTo(cursorX, cursorY);
            --emoteFrames;
        }
    }
    
    public static void buildPage(int stringId, byte[] prefix) {
        if (pageRect == null) {
            int left = GameCanvas.canvasWidth / 10;
            // The page sits 20 pixels above the midpoint of the gap between the header and the
            // footer. For example, a header bottom of 20 and a footer top of 200 give a top of 90.
            int top = CourtSide.header.bottom + (CourtSide.footerTop - CourtSide.header.bottom) / 2 - 20;
            // This leaves one tenth of the width as a margin on each side, up to integer rounding.
            // For example, a width of 176 gives left 17 and width 136.
            int width = left * 8;
            int height = GameCanvas.canvasHeight / 2;
            pageRect = new Rect(left, top, width, height);
        }
        ByteStrings.clear(outBuffer);
        // getString must run first, because the appends below copy from GameView.decodeBuffer,
        // which it fills.
        GameView.getString((byte)stringId);
        ByteStrings.assign(outBuffer, PAGE_HEADER);
        if (prefix == null) {
            ByteStrings.append(outBuffer, GameView.decodeBuffer);
        } else {
            ByteStrings.append(outBuffer, prefix);
            ByteStrings.append(outBuffer, GameView.decodeBuffer);
        }
    }
    
    public static void showPage(int stringId) {
        buildPage(stringId, null);
    }
    
    public static void paint(Graphics g) {
        if (emoteFrames > 0) {
            BitmapFont.drawText(g, tempBuffer, 0, 0, cursorRect, textPanel);
        }
        if (popupTimer != 0) {
            BitmapFont.drawLines(g, outBuffer, 0, 0, pageRect, 0, imagePanel);
        }
    }
    
    public static void selectActor() {
        if (textPanel == null) {
            textPanel = GameCanvas.messageFont;
        }
        Unit unit = GameScreen2.units[Court.ballOwner];
        if (cursorRect == null) {
            int lineHeight = textPanel.lineHeight;
            cursorRect = new Rect(0, 0, 1, lineHeight);
        }
        currentActor = unit.state;
        currentArea = currentActor.sprite;
        ByteStrings.assign(tempBuffer, LABEL_HEADER);
        ByteStrings.append(tempBuffer, unit.getIcons());
        cursorWidth = BitmapFont.measureLine(tempBuffer, 0, textPanel);
        // The label starts off-screen at -30,-30 until the next updateCursor moves it above the
        // actor.
        cursorRect.set(-30, -30, cursorWidth, textPanel.lineHeight);
        selectedIndex = unit.teamId;
        // paint draws the label while this count is positive, and updateCursor lowers it by one
        // per frame, so the label shows for 40 updates.
        emoteFrames = 40;
    }

}
