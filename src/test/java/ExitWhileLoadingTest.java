import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Closing the MIDlet while the loader runs, before the sound player exists, ends it cleanly.
 */
public class ExitWhileLoadingTest {

    @Test
    public void destroyBeforeTheSoundIsSetUp() {
	MidletHarness.launch(new String[0]);
	long end = System.currentTimeMillis() + 20000L;
	while ((GameManager.screen == null || GameCanvas.loadStage < 1) && System.currentTimeMillis() < end)
	    Thread.yield();
	GameManager.midlet.destroyApp(true);
	assertNull(NBAMidlet.engine);
    }
}
