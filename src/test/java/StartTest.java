import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /**
     * Loader, splash (0), title picture (2), intro text (1), then the main menu (3) with its rows
     * drawn in the bitmap font: light pixels in the menu area and no glyph missing.
     */
    @Test
    public void startLeadsThroughSplashTitleAndIntroToTheMainMenu() {
	MidletHarness.start();
	assertEquals("ACBD", MidletHarness.trail.toString());
	assertTrue(GameCanvas.loadStage > 7);
	assertFalse(GameCanvas.loadingVisible);
	MidletHarness.frames(10);
	int[] pixels = MidletHarness.pixels();
	int width = MidletHarness.width();
	int lit = 0;
	for (int y = GameView.menuArea.y; y < GameView.menuArea.bottom; y++) {
	    for (int x = GameView.menuArea.x; x < GameView.menuArea.x + GameView.menuArea.width; x++) {
		if ((pixels[y * width + x] & 0x808080) != 0)
		    lit++;
	    }
	}
	assertTrue("menu rows drawn: " + lit, lit > 200);
	assertFalse(MidletHarness.printed.toString().indexOf("Char not found") >= 0);
    }
}
