import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help, About and the extra page, each reached from the main menu and left with Back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest {

    @BeforeClass
    public static void start() {
	MidletHarness.start();
    }

    static String shownText() {
	return new String(GameView.stringTable, 0, ByteStrings.length(GameView.stringTable));
    }

    static void scrollsDown() {
	int top = GameView.scrollY;
	MidletHarness.press(-2);
	MidletHarness.frames(5);
	MidletHarness.release(-2);
	assertTrue("scrolled from " + top + " to " + GameView.scrollY, GameView.scrollY < top);
	top = GameView.scrollY;
	MidletHarness.press(-1);
	MidletHarness.frames(5);
	MidletHarness.release(-1);
	assertTrue(GameView.scrollY > top);
    }

    @Test
    public void helpShowsControlsAndRulesAndScrolls() {
	MidletHarness.choose(40);
	assertEquals(8, MidletHarness.screen());
	MidletHarness.key(-6);
	assertEquals(9, MidletHarness.screen());
	scrollsDown();
	MidletHarness.key(-6);
	assertEquals(8, MidletHarness.screen());
	MidletHarness.key(-2);
	MidletHarness.key(-6);
	assertEquals(10, MidletHarness.screen());
	scrollsDown();
	MidletHarness.key(-6);
	MidletHarness.key(-7);
	assertEquals(3, MidletHarness.screen());
    }

    @Test
    public void aboutShowsTheJadVersionAndTheSupportLine() {
	MidletHarness.choose(67);
	assertEquals(13, MidletHarness.screen());
	MidletHarness.frames(10);
	assertTrue(shownText().indexOf("Version 1.0.0") >= 0);
	assertTrue(shownText().indexOf("Atenci\u00f3n al cliente") >= 0);
	assertFalse(MidletHarness.printed.toString().indexOf("Char not found") >= 0);
	MidletHarness.key(-6);
	assertEquals(3, MidletHarness.screen());
    }

    /** Lit pixels of an image in the columns x0 .. x1 - 1 and rows y0 .. y1 - 1. */
    static int lit(Image image, int x0, int y0, int x1, int y1) {
	int[] rgb = new int[(x1 - x0) * (y1 - y0)];
	image.getRGB(rgb, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
	int n = 0;
	for (int i = 0; i < rgb.length; i++)
	    if ((rgb[i] & 0x808080) != 0)
		n++;
	return n;
    }

    /**
     * Text with line feeds in a rect away from the left edge: every line starts at the rect's
     * left, and a tab on a later line spreads that line to the rect's right edge.
     */
    @Test
    public void textLinesStartInTheirRectAndTabsSpreadTheirOwnLine() {
	BitmapFont font = GameCanvas.messageFont;
	int h = font.lineHeight;
	Image image = Image.createImage(120, 3 * h);
	Graphics g = image.getGraphics();
	g.setColor(0);
	g.fillRect(0, 0, 120, 3 * h);
	Rect rect = new Rect(60, 0, 60, 3 * h);
	BitmapFont.drawText(g, "A\nB\tC\n".getBytes(), 0, 0, rect, font);
	assertTrue("second line drawn at the rect's left", lit(image, 60, h, 70, 2 * h) > 0);
	assertTrue("tab spreads the second line", lit(image, 110, h, 120, 2 * h) > 0);
	assertEquals(0, lit(image, 70, h, 105, 2 * h));
    }

    @Test
    public void extraPageOpensAndGoesBack() {
	MidletHarness.choose(101);
	assertEquals(17, MidletHarness.screen());
	assertTrue(shownText().length() > 1);
	MidletHarness.key(-6);
	assertEquals(3, MidletHarness.screen());
    }
}
