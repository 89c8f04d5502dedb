/*
 * Drives the midlet through the harness: the right soft key moves from the start screen to screen
 * 21, then 3, then 21 again, where the left soft key ends it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void rightSoftKeyAsksAndYesEndsTheMidlet() {
	MidletHarness.start();
	MidletHarness.key(-7);
	assertEquals(21, MidletHarness.screen());
	MidletHarness.key(-7);
	assertEquals(3, MidletHarness.screen());
	MidletHarness.key(-7);
	assertEquals(21, MidletHarness.screen());
	MidletHarness.key(-6);
	// Polls for up to 5000 ms, because the engine need not be cleared as soon as the key is
	// handled.
	assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return NBAMidlet.engine == null;
	    }
	}, 5000));
	assertTrue(GameCanvas.stopped);
    }
}
