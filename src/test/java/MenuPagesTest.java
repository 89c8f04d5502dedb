import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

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

    @Test
    public void extraPageOpensAndGoesBack() {
	MidletHarness.choose(101);
	assertEquals(17, MidletHarness.screen());
	assertTrue(shownText().length() > 1);
	MidletHarness.key(-6);
	assertEquals(3, MidletHarness.screen());
    }
}
