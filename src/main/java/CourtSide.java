import javax.microedition.lcdui.Graphics;

/**
 * The match HUD: a header band with both teams' scores, the period and the game clock, and a
 * footer band with the shot clock and the hot-hand meter.
 */
public class CourtSide {
    public static Rect header = new Rect();
    /** The footer band starts here. */
    public static int footerTop;
    /** The basket that scored last: 0 the left one (the user's team), 1 the right one. */
    public static int side;
    /** 0 asks the match screen to clear the whole canvas once (the canvas was shown again). */
    public static int sideIndex;
    private static Rect footer = new Rect();
    private static byte[] text = new byte[40];

    /** Must run before the first page is built: GameScreen places it between the bands. */
    public static void layout() {
        int h = GameCanvas.smallFont.lineHeight + 3;
        header.set(0, 0, GameCanvas.canvasWidth, h);
        footerTop = GameCanvas.canvasHeight - h;
        footer.set(0, footerTop, GameCanvas.canvasWidth, h);
        sideIndex = 0;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        g.setColor(0);
        g.fillRect(0, 0, header.width, header.height);
        g.fillRect(0, footerTop, footer.width, footer.height);
        // "AAA 12<tab>C1 7:45<tab>14 BBB": the tabs spread the three parts over the band
        ByteStrings.assign(text, SaveState.primaryUnit.signature);
        ByteStrings.appendChar(text, (byte) ' ');
        ByteStrings.appendInt(text, SaveState.scores[0]);
        ByteStrings.appendChar(text, (byte) 9);
        int period = SaveState.period;
        ByteStrings.appendChar(text, (byte) (period < 4 ? 'C' : 'P'));
        ByteStrings.appendInt(text, period < 4 ? period + 1 : period - 3);
        ByteStrings.appendChar(text, (byte) ' ');
        appendClock(SaveState.gameClock, true);
        ByteStrings.appendChar(text, (byte) 9);
        ByteStrings.appendInt(text, SaveState.scores[1]);
        ByteStrings.appendChar(text, (byte) ' ');
        ByteStrings.append(text, SaveState.secondaryUnit.signature);
        BitmapFont.drawText(g, text, 2, 2, header, GameCanvas.smallFont);
        if (SaveState.phase == 2) {
            // the side that just scored is underlined
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            g.setColor(0xFFD000);
            g.fillRect(side == 0 ? 2 : header.width - 42, header.bottom - 1, 40, 1);
        }
        ByteStrings.clear(text);
        appendClock(SaveState.shotClock, false);
        BitmapFont.drawText(g, text, 2, 2, footer, GameCanvas.smallFont);
        // the hot-hand meter: three marks, all lit when '#' is ready
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        for (int i = 0; i < 3; i++) {
            int x = footer.width - 30 + i * 9;
            g.setColor(i < SaveState.hotHand ? (SaveState.hotHand == 3 ? 0xFF3000 : 0xFFAD35) : 0x505050);
            g.fillRect(x, footerTop + 2, 7, footer.height - 4);
        }
    }

    /** Appends a clock in ms as m:ss or, for the shot clock, whole seconds, rounded up. */
    private static void appendClock(int ms, boolean minutes) {
        int s = (Math.max(ms, 0) + 999) / 1000;
        if (minutes) {
            ByteStrings.appendInt(text, s / 60);
            ByteStrings.appendChar(text, (byte) ':');
            s %= 60;
            if (s < 10) {
                ByteStrings.appendChar(text, (byte) '0');
            }
        }
        ByteStrings.appendInt(text, s);
    }
}
