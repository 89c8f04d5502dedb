/*
 * Drives the real MIDlet through the MatchSetupTest menus with key events. Each test begins on the
 * main menu (screen 3) and checks the shown screen, the highlighted row's code and the static
 * SaveData and SaveState fields as keys move through options (4), teams (5), matchup (6), controls
 * (7) and loading (19). The tests share one MIDlet, so a match one test starts is still in
 * progress for the next, and newGame and confirmReplacesMatchInProgress handle the confirmation
 * screen (20) that this brings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starting a match from the menu: new single match (options, teams and players, matchup,
 * controls), quick match, and the confirmation over a match in progress.
 */
public class MatchSetupTest {
    /**
     * Key codes go straight to the canvas's keyPressed and keyReleased: the two soft keys and the
     * four directions.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void startMidlet() {
	MidletHarness.start();
    }

    /** Every test starts on the main menu; a running match is left with its soft key. */
    @Before
    public void toMainMenu() {
	// Inside a match the right soft key leaves for the menu; on any other menu screen it steps
	// back, one screen per press, until the main menu shows.
	if (!MidletHarness.inMenu())
	    MidletHarness.key(RIGHT_SOFT);
	while (MidletHarness.inMenu() && MidletHarness.screen() != 3)
	    MidletHarness.key(RIGHT_SOFT);
	assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return MidletHarness.inMenu() && MidletHarness.screen() == 3;
	    }
	}, 20000));
    }

    static void goTo(final int screen) {
	MidletHarness.key(LEFT_SOFT);
	// The wait result is ignored, so the assertion below reports the screen actually reached after
	// at most two seconds.
	MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return MidletHarness.screen() == screen;
	    }
	}, 2000);
	assertEquals(screen, MidletHarness.screen());
    }

    /** Starts a new match from the main menu, confirming over a match in progress. */
    static void newGame(int code) {
	MidletHarness.choose(code);
	// Screen 20 appears only when a match is in progress; the left soft key confirms and discards
	// that match.
	if (MidletHarness.screen() == 20)
	    MidletHarness.key(LEFT_SOFT);
    }

    static int row() {
	return GameView.currentRow[GameView.selectedIndex];
    }

    /** From the controls screen (7) through loading (19) into the match. */
    static void play() {
	goTo(19);
	assertTrue("match screen", MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return MidletHarness.inMatch();
	    }
	}, 20000));
	// The extra frames let the first match frames run before any state is read.
	MidletHarness.frames(10);
    }

    static void assertPlayers(FrameHeader team, StatBlock a, StatBlock b) {
	// The two picked players must differ and both lie in the team's range first .. first + count -
	// 1.
	assertTrue(a.index != b.index);
	assertTrue(a.index >= team.first && a.index < team.first + team.count);
	assertTrue(b.index >= team.first && b.index < team.first + team.count);
    }

    @Test
    public void newSingleMatch() {
	newGame(38);
	assertEquals(4, MidletHarness.screen());
	MidletHarness.key(RIGHT);
	assertEquals(7, SaveData.seasonLength);
	// Back to the menu resets the season length, so the second visit starts again from one match.
	MidletHarness.key(RIGHT_SOFT);
	assertEquals(3, MidletHarness.screen());
	assertEquals("Back restores one match", 1, SaveData.seasonLength);
	MidletHarness.choose(38);
	assertEquals(4, MidletHarness.screen());
	MidletHarness.key(DOWN);
	assertEquals("the play-off row is skipped", 47, row());
	MidletHarness.key(RIGHT);
	assertEquals(8, SaveData.periodMinutes);
	MidletHarness.key(DOWN);
	MidletHarness.key(RIGHT);
	MidletHarness.key(RIGHT);
	assertEquals(2, SaveData.skillLevel);
	goTo(5);

	assertEquals(53, row());
	// Two LEFT presses step the team back by two and wrap past zero: with index 1 and 10 slots the
	// expected team is 9.
	int team = (SaveState.primaryUnit.index + ByteUtil.slotCount - 2) % ByteUtil.slotCount;
	MidletHarness.key(LEFT);
	MidletHarness.key(LEFT);
	assertEquals(team, SaveState.primaryUnit.index);
	assertPlayers(SaveState.primaryUnit, SaveState.statsOne, SaveState.statsTwo);
	MidletHarness.key(DOWN);
	// Each RIGHT press on the player row must still give two different players of the chosen team.
	for (int i = 0; i < 4; i++) {
	    MidletHarness.key(RIGHT);
	    assertPlayers(SaveState.primaryUnit, SaveState.statsOne, SaveState.statsTwo);
	}
	MidletHarness.key(DOWN);
	MidletHarness.key(LEFT);
	assertPlayers(SaveState.primaryUnit, SaveState.statsOne, SaveState.statsTwo);
	short one = SaveState.statsOne.index, two = SaveState.statsTwo.index;
	MidletHarness.key(DOWN);
	assertEquals(54, row());
	int opponent = SaveState.secondaryUnit.index;
	MidletHarness.key(RIGHT);
	// RIGHT moves the opponent forward by one, wrapping from the last slot to 0.
	opponent = opponent == ByteUtil.slotCount - 1 ? 0 : opponent + 1;
	assertEquals(opponent, SaveState.secondaryUnit.index);
	assertEquals(SaveState.secondaryUnit.first, SaveState.statsThree.index);

	goTo(6);
	goTo(7);
	play();
	assertEquals(team, SaveData.team);
	assertEquals(one, SaveData.firstPlayer);
	assertEquals(two, SaveData.secondPlayer);
	assertEquals(team, SaveState.primaryUnit.index);
	assertEquals(opponent, SaveState.secondaryUnit.index);
	assertEquals(one, SaveState.statsOne.index);
	assertEquals(two, SaveState.statsTwo.index);
	// The opponent's pair is its first two players, first and first + 1.
	assertEquals(SaveState.secondaryUnit.first + 1, SaveState.statsFour.index);
	for (int i = 0; i < 4; i++) {
	    StatBlock s = SaveState.getStatsSlot(i);
	    // Every one of the four loaded player records needs a nonzero first label byte, a kind of
	    // 1 or 2 and an accuracy in 70..130.
	    assertTrue("player record " + s.index, s.label[0] != 0 && (s.kind == 1 || s.kind == 2)
		       && s.accuracy >= 70 && s.accuracy <= 130);
	}
	assertEquals(8, SaveData.periodMinutes);
	assertEquals(2, SaveData.skillLevel);
    }

    @Test
    public void quickMatch() {
	newGame(39);
	assertEquals(6, MidletHarness.screen());
	assertNotSame(SaveState.primaryUnit, SaveState.secondaryUnit);
	goTo(7);
	play();
	assertEquals(SaveData.team, SaveState.primaryUnit.index);
	assertNotSame(SaveState.primaryUnit, SaveState.secondaryUnit);
	assertEquals(SaveState.secondaryUnit.first, SaveState.statsThree.index);
    }

    @Test
    public void confirmReplacesMatchInProgress() {
	// A match is started first only if an earlier test has not left one running.
	if (!SaveState.matchInProgress) {
	    MidletHarness.choose(39);
	    goTo(7);
	    play();
	    toMainMenu();
	}
	assertEquals("Continue is offered", 37, GameView.currentRow[0]);
	MidletHarness.choose(38);
	assertEquals(20, MidletHarness.screen());
	// The right soft key on screen 20 answers No and keeps the match.
	MidletHarness.key(RIGHT_SOFT);
	assertEquals(3, MidletHarness.screen());
	assertTrue("No keeps the match", SaveState.matchInProgress);
	assertEquals(37, GameView.currentRow[0]);
	MidletHarness.choose(39);
	assertEquals(20, MidletHarness.screen());
	// Yes discards the match and goes on to the quick-match matchup.
	MidletHarness.key(LEFT_SOFT);
	assertEquals(6, MidletHarness.screen());
	assertFalse("Yes discards the match", SaveState.matchInProgress);
	MidletHarness.key(RIGHT_SOFT);
	assertEquals(3, MidletHarness.screen());
	// Without a match in progress the first menu row is no longer Continue (37).
	assertEquals(-2, GameView.currentRow[0]);
    }
}
