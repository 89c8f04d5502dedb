import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A season of 7 played to its end through the menus (with confirm screen 14), matches ended by
 * the clock; then the season's rules: schedule, qualification, play-off series and outcomes.
 */
public class SeasonTest {

    @BeforeClass
    public static void start() {
	MidletHarness.start(new String[] { "--rms", "memory" });
    }

    /** No season and no match in progress. */
    @Before
    public void noSeason() {
	ByteUtil.endSeason();
	SaveState.matchInProgress = false;
    }

    static void waitScreen(final int screen) {
	assertTrue("no screen " + screen + " but " + MidletHarness.screen(), MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return MidletHarness.inMenu() && MidletHarness.screen() == screen && !GameCanvas.loadingVisible;
	    }
	}, 30000));
	MidletHarness.frames(2);
    }

    /** Left soft key, then the screen it must lead to. */
    static void select(int screen) {
	MidletHarness.key(-6);
	waitScreen(screen);
    }

    /** Left soft key, then the match must start (through the loading screen 19). */
    static void toMatch() {
	MidletHarness.key(-6);
	assertTrue("no match", MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		return MidletHarness.inMatch();
	    }
	}, 30000));
    }

    /** From the matchup (6) into the match, which the buzzer of its last period ends: results (12). */
    static void playMatch(int points, int against) {
	select(7);
	toMatch();
	SaveState.period = 3;
	SaveState.scores[0] = (short) points;
	SaveState.scores[1] = (short) against;
	SaveState.phase = 0;
	SaveState.gameClock = 1;
	waitScreen(12);
	assertEquals(4, SaveState.phase);
    }

    @Test
    public void aSeasonOfSevenToItsEnd() {
	int played = StageStats.totals[7];
	select(4);
	MidletHarness.key(-4);
	assertEquals(7, SaveData.seasonLength);
	select(5);
	select(6);
	int team = SaveState.primaryUnit.index;
	Vector met = new Vector();
	for (int round = 0; round < 7; round++) {
	    Integer opponent = new Integer(SaveState.secondaryUnit.index);
	    assertTrue("round " + round + " against " + opponent, opponent.intValue() != team && !met.contains(opponent));
	    met.addElement(opponent);
	    if (round == 1) {
		// Back leads to the menu now; a new game there asks first (14), Continue plays the round
		MidletHarness.key(-7);
		waitScreen(3);
		assertEquals(37, GameView.mainMenuRows[0]);
		MidletHarness.key(-2);
		select(14);
		select(3);
		assertEquals(7, SaveData.seasonLength);
		select(6);
		assertEquals(opponent.intValue(), SaveState.secondaryUnit.index);
	    }
	    playMatch(round < 2 ? 30 : 10, 20);
	    assertEquals(GameView.cmdNext.getLabel(), GameCanvas.leftLabel);
	    select(round < 6 ? 6 : 15);
	}
	// two of seven won: not qualified, "won 2 of 7"
	assertEquals(3, SaveData.seasonResult);
	String text = new String(GameView.stringTable, 0, ByteStrings.length(GameView.stringTable));
	assertTrue(text, text.indexOf('%') < 0 && text.indexOf('2') >= 0 && text.indexOf('7') > text.indexOf('2'));
	assertEquals(played + 7, StageStats.totals[7]);
	select(3);
	assertEquals(1, SaveData.seasonLength);
	assertFalse(GameView.mainMenuRows[0] == 37);
    }

    @Test
    public void theScheduleMeetsEveryOtherTeamOnce() {
	SaveData.seasonLength = 29;
	SaveData.team = 5;
	Vector met = new Vector();
	for (int round = 0; round < 29; round++) {
	    Music.round = round;
	    ByteUtil.startRound(false);
	    ByteUtil.startRound(false);
	    Integer opponent = new Integer(SaveState.secondaryUnit.index);
	    assertTrue(opponent.intValue() != 5 && !met.contains(opponent));
	    met.addElement(opponent);
	}
    }

    /** Commits one finished match (twice: it counts once) and returns the outcome. */
    static int result(boolean won) {
	SaveState.matchInProgress = true;
	SaveState.phase = 4;
	SaveState.scores[0] = (short) (won ? 50 : 40);
	SaveState.scores[1] = 45;
	ByteUtil.finishRound();
	ByteUtil.finishRound();
	ByteUtil.advanceSeason();
	return SaveData.seasonResult;
    }

    /** A season of 7 with play-off series of best of three. */
    static void newSeason(String wins) {
	SaveData.seasonLength = 7;
	SaveData.seriesLength = 3;
	Music.clear();
	ByteUtil.startSeason();
	for (int i = 0; i < 6; i++)
	    assertEquals(0, result(wins.charAt(i) == 'W'));
    }

    @Test
    public void qualificationPlayOffsAndOutcomes() {
	int played = StageStats.totals[7];
	newSeason("WWWLLL");
	assertEquals("not qualified", 3, result(false));
	assertEquals(128 + 3, Music.getWins());
	assertEquals(played + 7, StageStats.totals[7]);

	newSeason("WWWLLL");
	assertEquals("qualified", 1, result(true));
	assertTrue(SaveData.inPlayoffs);
	ByteUtil.pickPlayoffOpponent();
	int first = SaveState.secondaryUnit.index;
	assertEquals(0, result(true));
	assertEquals(0, result(true));
	ByteUtil.pickPlayoffOpponent();
	assertTrue(SaveState.secondaryUnit.index != first && SaveState.secondaryUnit.index != SaveState.primaryUnit.index);
	assertEquals(0, result(false));
	assertEquals(0, result(true));
	assertEquals("out", 4, result(false));

	newSeason("WWWWLL");
	assertEquals(1, result(false));
	SaveData.seriesLength = 5;
	String series = "WLWW" + "WWW" + "LWLWW";
	for (int i = 0; i < series.length() - 1; i++)
	    assertEquals(0, result(series.charAt(i) == 'W'));
	assertEquals("champion", 2, result(true));
    }
}
