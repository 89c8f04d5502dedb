import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The file record store across restarts (each run a JVM of its own with the same home folder,
 * where MicroEmulator keeps the store), statistics and their erasure, the sound setting, the music
 * players, and a store of another layout.
 */
public class StoreTest {

    @Test
    public void theStoreKeepsEverythingAcrossRestarts() throws Exception {
	File home = File.createTempFile("store", "");
	home.delete();
	home.mkdirs();
	run(home, "first");
	run(home, "again");
	run(home, "migrated");
    }

    static void run(File home, String step) throws Exception {
	String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
	    "-Dfile.encoding=ISO-8859-1", "-Djava.awt.headless=true", "-cp", cp, "StoreTest", step);
	b.redirectErrorStream(true);
	Process p = b.start();
	InputStream in = p.getInputStream();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	for (int n; (n = in.read(buf)) > 0;)
	    out.write(buf, 0, n);
	p.waitFor();
	assertTrue(step + ":\n" + out, out.toString().indexOf("STEP OK") >= 0);
    }

    public static void main(String[] args) {
	try {
	    MidletHarness.start(new String[] { "--rms", "file" });
	    if (args[0].equals("first"))
		first();
	    else if (args[0].equals("again"))
		again();
	    else
		migrated();
	    System.out.println("STEP OK");
	} catch (Throwable t) {
	    t.printStackTrace(System.out);
	}
	System.out.flush();
	System.exit(0);
    }

    static Player[] players() throws Exception {
	Field f = MMAMusicThread.class.getDeclaredField("players");
	f.setAccessible(true);
	return (Player[]) f.get(GameCanvas.soundPlayer);
    }

    /** Track n was started last (it may have played to its end, which closes it). */
    static void assertPlaying(int n) throws Exception {
	MidletHarness.waitFor(new MidletHarness.Condition() {
	    public boolean ok() {
		try {
		    return players()[2] != null;
		} catch (Exception e) {
		    return false;
		}
	    }
	}, 10000);
	MidletHarness.frames(2);
	Player[] p = players();
	for (int i = 0; i < 3; i++)
	    assertEquals("player " + i, i == n - 1, p[i].getState() != Player.PREFETCHED);
    }

    static void assertLayout() throws Exception {
	RecordStore rs = RecordStore.openRecordStore("basket", false);
	assertEquals(4, rs.getNumRecords());
	int[] sizes = { 24, 103, 5, 36 };
	for (int id = 1; id <= 4; id++)
	    assertEquals(sizes[id - 1], rs.getRecordSize(id));
	rs.closeRecordStore();
    }

    /** Selects the main menu row holding code and confirms it. */
    static void menu(int code, int screen) {
	MidletHarness.choose(code);
	SeasonTest.waitScreen(screen);
    }

    /** A first run: sound off, a single match finished, a season match won, the next left. */
    static void first() throws Exception {
	assertLayout();
	assertPlaying(1);
	menu(41, 18);
	MidletHarness.key(-3);
	assertFalse(SaveData.soundOn);
	MidletHarness.key(-7);
	SeasonTest.waitScreen(3);
	menu(39, 6);
	SeasonTest.playMatch(30, 20);
	SeasonTest.select(3);
	menu(38, 4);
	MidletHarness.key(-4);
	SeasonTest.select(5);
	SeasonTest.select(6);
	SeasonTest.playMatch(40, 20);
	SeasonTest.select(6);
	SeasonTest.select(7);
	SeasonTest.toMatch();
	SaveState.scores[1] = 6;
	MidletHarness.key(-7);
	SeasonTest.waitScreen(3);
    }

    /** All of it is back; statistics shown and erased; sound on again; the match goes on. */
    static void again() throws Exception {
	assertFalse(SaveData.soundOn);
	assertEquals(null, players());
	assertEquals(7, SaveData.seasonLength);
	assertEquals(128 + 1, Music.getWins());
	assertTrue(SaveState.matchInProgress);
	assertEquals(6, SaveState.scores[1]);
	assertEquals(37, GameView.mainMenuRows[0]);
	menu(40, 8);
	menu(62, 11);
	assertEquals(2, StageStats.matchesPlayed);
	assertEquals(2, StageStats.matchesWon);
	assertEquals(35, StageStats.pointsPerMatch);
	SeasonTest.select(8);
	menu(63, 16);
	SeasonTest.select(8);
	assertEquals(2, StageStats.totals[7]);
	menu(63, 16);
	MidletHarness.key(-7);
	SeasonTest.waitScreen(8);
	menu(62, 11);
	assertEquals(0, StageStats.matchesPlayed);
	SeasonTest.select(8);
	MidletHarness.key(-7);
	SeasonTest.waitScreen(3);
	menu(41, 18);
	MidletHarness.key(-4);
	assertTrue(SaveData.soundOn);
	assertPlaying(3);
	MidletHarness.key(-7);
	SeasonTest.waitScreen(3);
	assertEquals(37, GameView.currentRow[GameView.selectedIndex]);
	SeasonTest.toMatch();
	assertEquals(6, SaveState.scores[1]);
	MidletHarness.key(-7);
	SeasonTest.waitScreen(3);
	// a store of another layout: shorter records, one more; 12-minute periods in the first
	RecordStore.deleteRecordStore("basket");
	RecordStore rs = RecordStore.openRecordStore("basket", true);
	byte[] old = new byte[20];
	old[0] = 7;
	old[2] = 3;
	old[4] = 12;
	for (int i = 0; i < 5; i++)
	    rs.addRecord(i == 0 ? old : new byte[10], 0, i == 0 ? 20 : 10);
	rs.closeRecordStore();
    }

    /** The game starts on a migrated store, which keeps what both layouts share. */
    static void migrated() throws Exception {
	assertLayout();
	assertEquals(12, SaveData.periodMinutes);
	assertEquals(7, SaveData.seasonLength);
	assertFalse(SaveState.matchInProgress);
    }
}
