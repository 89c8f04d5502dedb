import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Periods end in the results and go on with Play; the last one returns to the menu; the soft key
 * leaves a match that Continue resumes; pauseApp / startApp while a match loads, in a match and in
 * the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeriodTest {

    /** One MIDlet for the three tests (one JVM), in name order. */
    @BeforeClass
    public static void start() {
	MidletHarness.start();
    }

    static void waitScreen(final int screen) {
	assertTrue("no screen " + screen + " but " + MidletHarness.screen(), MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() { return MidletHarness.inMenu() && MidletHarness.screen() == screen && !GameCanvas.loadingVisible; }
	}, 20000));
	// setState drew the rows; the soft keys follow a collection later
	MidletHarness.frames(5);
    }

    static void waitMatch() {
	assertTrue("the match did not come back", MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() { return MidletHarness.inMatch(); }
	}, 30000));
    }

    /** Lets the running period end within a few frames. */
    static void buzzer() {
	MidletHarness.key('6');
	SaveState.gameClock = 200;
	waitScreen(12);
    }

    /** A suspend while the first match loads its images: Continue finishes the loading. */
    @Test
    public void loadingCutByAPauseFinishesOnContinue() throws Exception {
	MatchTest.toControls();
	long end = System.currentTimeMillis() + 20000L;
	while (!GameCanvas.creatingGame && System.currentTimeMillis() < end)
	    Thread.sleep(1);
	GameManager.midlet.pauseApp();
	GameManager.midlet.startApp();
	waitScreen(3);
	assertEquals(37, GameView.mainMenuRows[0]);
	MidletHarness.key(-6);
	waitMatch();
	for (int i = 0; i < 4; i++)
	    assertTrue("no picture for unit " + i, GameScreen2.units[i].state.sprite.image != null);
    }

    @Test
    public void periodsFollowToTheEnd() {
	MatchTest.startQuickMatch();
	int minutes = SaveData.periodMinutes * 60000;
	SaveState.scores[0] = 7;
	buzzer();
	assertEquals(3, SaveState.phase);
	assertEquals(GameView.cmdPlay.getLabel(), GameCanvas.leftLabel);
	MidletHarness.key(-6);
	waitMatch();
	assertEquals("second period", 1, SaveState.period);
	assertEquals(1, SaveState.phase);
	assertEquals(minutes, SaveState.gameClock);
	assertEquals(7, SaveState.scores[0]);
	buzzer();
	assertEquals("half-time", 5, SaveState.phase);
	MidletHarness.key(-6);
	waitMatch();
	SaveState.period = 3;
	SaveState.scores[1] = 7;
	buzzer();
	assertEquals("a tie plays on", 3, SaveState.phase);
	MidletHarness.key(-6);
	waitMatch();
	assertEquals(4, SaveState.period);
	SaveState.scores[1] = 9;
	buzzer();
	assertEquals("over", 4, SaveState.phase);
	assertEquals(GameView.cmdMenu.getLabel(), GameCanvas.leftLabel);
	MidletHarness.key(-6);
	waitScreen(3);
	assertFalse("Continue is offered after the end", GameView.mainMenuRows[0] == 37);
    }

    @Test
    public void softKeyLeavesAndContinueResumes() {
	MatchTest.startQuickMatch();
	MidletHarness.press('4');
	MidletHarness.frames(10);
	MidletHarness.release('4');
	SaveState.scores[1] = 5;
	int x = GameScreen2.units[0].getPos(0);
	// the soft key leaves for the menu, which offers Continue first
	MidletHarness.key(-7);
	waitScreen(3);
	assertEquals(37, GameView.mainMenuRows[0]);
	int clock = SaveState.gameClock;
	MidletHarness.key(-6);
	waitMatch();
	assertEquals(5, SaveState.scores[1]);
	assertEquals(clock, SaveState.gameClock, 1000);
	assertEquals(x, GameScreen2.units[0].getPos(0), 1500);
	// pauseApp / startApp in a match: back to the menu, with Continue
	GameManager.midlet.pauseApp();
	assertTrue(Court.paused);
	GameManager.midlet.startApp();
	waitScreen(3);
	assertEquals(37, GameView.mainMenuRows[0]);
	assertEquals(5, SaveState.scores[1]);
	// in the menu the screen shown is shown again, without the loading overlay
	MidletHarness.key(-2);
	MidletHarness.key(-2);
	MidletHarness.key(-2);
	MidletHarness.key(-6);
	waitScreen(8);
	GameManager.midlet.pauseApp();
	GameManager.midlet.startApp();
	waitScreen(8);
	MidletHarness.frames(10);
	assertFalse(GameCanvas.loadingVisible);
    }
}
