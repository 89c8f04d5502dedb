import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A quick match from the menu, played by keys: the user's unit runs, and a basket changes the
 * score.
 */
public class MatchTest {

    /**
     * Main menu -> quick match (39), over a match in progress through its confirmation (20) ->
     * matchup -> controls (the loading starts).
     */
    static void toControls() {
	boolean running = GameView.mainMenuRows[0] == 37;
	MidletHarness.key(-2);
	if (running)
	    MidletHarness.key(-2);
	MidletHarness.key(-6);
	if (running)
	    MidletHarness.key(-6);
	MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() { return MidletHarness.screen() == 6; }
	}, 5000);
	MidletHarness.key(-6);
	MidletHarness.key(-6);
    }

    static void startQuickMatch() {
	toControls();
	assertTrue("the match did not start", MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() { return MidletHarness.inMatch(); }
	}, 30000));
    }

    @Test
    public void playsAMatchByKeys() {
	MidletHarness.start();
	startQuickMatch();
	assertTrue(SaveState.matchInProgress);
	Unit user = GameScreen2.units[Court.activeId];
	int x = user.getPos(0);
	int clock = SaveState.gameClock;
	// the user's team opens the first period: run toward the basket it attacks (left)
	MidletHarness.press('4');
	MidletHarness.frames(15);
	assertTrue("the user's unit did not run left", user.getPos(0) < x - 500);
	assertTrue("the game clock does not run", SaveState.gameClock < clock);
	long end = System.currentTimeMillis() + 60000L;
	boolean scrolled = false;
	while (SaveState.scores[0] + SaveState.scores[1] == 0 && System.currentTimeMillis() < end) {
	    user = GameScreen2.units[Court.activeId];
	    if (Court.ballOwner == Court.activeId && user.getPos(0) > -8000) {
		if (user.getDirection() != 6)
		    MidletHarness.press('4');
	    } else {
		MidletHarness.release('4');
		// a shot (a dunk near the basket) with the ball, a tackle without it
		MidletHarness.key('5');
	    }
	    MidletHarness.frames(2);
	    scrolled |= Camera.getOffset() != Camera.midOffset;
	}
	assertTrue("nobody scored", SaveState.scores[0] + SaveState.scores[1] > 0);
	assertTrue("the camera did not follow", scrolled);
    }
}
