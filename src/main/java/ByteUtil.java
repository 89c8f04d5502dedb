public class ByteUtil {
    /** The teams (data.mrg segment 6), built by StatBlock.setStage(1); slotCount is their number. */
    public static FrameHeader[] headers;
    public static int slotCount;

    /** Big-endian. */
    public static short readShort(byte[] b, int off) {
	return (short) (((b[off] & 255) << 8) | (b[off + 1] & 255));
    }

    public static void writeShort(short v, byte[] b, int off) {
	b[off] = (byte) (v >> 8);
	b[off + 1] = (byte) v;
    }

    public static int readInt(byte[] b, int off) {
	return (readShort(b, off) << 16) | (readShort(b, off + 2) & 65535);
    }

    public static void writeInt(int v, byte[] b, int off) {
	writeShort((short) (v >> 16), b, off);
	writeShort((short) v, b, off + 2);
    }

    /**
     * Loads player record i (26 bytes after the table's count) into s. The table is loaded again
     * when a screen has used ResourceLoader.dataBlock since.
     */
    public static void setStat(StatBlock s, short i) {
	if (StatBlock.panel == null || ResourceLoader.currentLevel != 4)
	    StatBlock.setMode(2);
	byte[] b = StatBlock.panel;
	int off = 2 + i * 26;
	s.index = i;
	System.arraycopy(b, off, s.label, 0, 18);
	s.label[18] = 0;
	s.kind = b[off + 18];
	s.mode = b[off + 19];
	s.preference = b[off + 20];
	s.closeRangeBonus = b[off + 21];
	s.range = b[off + 22] & 255;
	s.speed = b[off + 23] & 255;
	s.power = b[off + 24] & 255;
	s.accuracy = b[off + 25] & 255;
    }

    /**
     * Picks the user's team and the opponent (-1 keeps either). A new team comes with its first
     * two players.
     */
    public static void setSelection(int team, int opponent) {
	if (team != -1) {
	    SaveState.primaryUnit = headers[team];
	    setStat(SaveState.statsOne, headers[team].first);
	    setStat(SaveState.statsTwo, (short) (headers[team].first + 1));
	}
	if (opponent != -1) {
	    SaveState.secondaryUnit = headers[opponent];
	    setStat(SaveState.statsThree, headers[opponent].first);
	    setStat(SaveState.statsFour, (short) (headers[opponent].first + 1));
	}
    }

    /**
     * The store: record 1 = SaveData.buffer, 2 = SaveState.saveBuffer, 3 = Music.buffer (the
     * season), 4 = StageStats.buffer (career statistics). It stays open only during load stage 5;
     * every later writer opens, writes and closes it.
     */
    private static javax.microedition.rms.RecordStore store;
    private static final String STORE_NAME = "basket";
    /** Record bits for save(): 1 << (record id - 1). */
    private static final int SETTINGS = 1, MATCH = 2, SEASON = 4, CAREER = 8;
    /** The season's play-off rounds. */
    private static final int PLAYOFF_ROUNDS = 3;

    private static byte[] record(int id) {
	return id == 1 ? SaveData.buffer : id == 2 ? SaveState.saveBuffer : id == 3 ? Music.buffer : StageStats.buffer;
    }

    public static void openStore() {
	try {
	    store = javax.microedition.rms.RecordStore.openRecordStore(STORE_NAME, true);
	} catch (Exception e) {
	    store = null;
	}
    }

    public static void closeStore() {
	try {
	    store.closeRecordStore();
	} catch (Exception e) {
	}
	store = null;
    }

    public static boolean hasSavedData() {
	try {
	    return store.getNumRecords() > 0;
	} catch (Exception e) {
	    return false;
	}
    }

    /** Another layout: not exactly records 1 to 4 with this layout's sizes. */
    public static boolean needsMigration() {
	try {
	    boolean other = store.getNumRecords() != 4;
	    for (int id = 1; id <= 4; id++)
		other |= store.getRecordSize(id) != record(id).length;
	    return other;
	} catch (Exception e) {
	    return true;
	}
    }

    /**
     * Each of records 1 to 4 keeps the bytes both layouts share (its first ones, up to this
     * layout's size) over the defaults; other records are dropped. verify repairs the rest.
     */
    public static void migrate() {
	defaults();
	for (int id = 1; id <= 4; id++) {
	    try {
		byte[] old = store.getRecord(id);
		System.arraycopy(old, 0, record(id), 0, Math.min(old.length, record(id).length));
	    } catch (Exception e) {
	    }
	}
	try {
	    closeStore();
	    javax.microedition.rms.RecordStore.deleteRecordStore(STORE_NAME);
	} catch (Exception e) {
	}
	createRecords();
    }

    /** First run: the defaults, team 0 against team 1. */
    public static void createStore() {
	defaults();
	createRecords();
    }

    /**
     * One match, the user's team 0 against team 1, no season, no career statistics; in the fields
     * and the four records' buffers.
     */
    private static void defaults() {
	SaveData.resetDefaults();
	setSelection(0, 1);
	Music.clear();
	StageStats.totals = new int[9];
	SaveData.saveToBuffer();
	SaveState.writeState();
	pack(SEASON | CAREER);
    }

    private static void createRecords() {
	if (store == null)
	    openStore();
	for (int id = 1; id <= 4; id++) {
	    try {
		store.addRecord(record(id), 0, record(id).length);
	    } catch (Exception e) {
	    }
	}
    }

    /** Reads record id into its buffer. */
    static void load(int id) {
	try {
	    store.getRecord(id, record(id), 0);
	} catch (Exception e) {
	}
    }

    /**
     * Loads records 1, 2 and 4; a value out of range is set back to its default, and a match whose
     * teams or players are out of range is dropped.
     */
    public static void verify() {
	try {
	    load(1);
	    SaveData.loadFromBuffer();
	    boolean season = SaveData.seasonLength == 7 || SaveData.seasonLength == 15
		|| SaveData.seasonLength == 29;
	    if (!season) {
		SaveData.seasonLength = 1;
		SaveData.seriesLength = 0;
		SaveData.inPlayoffs = false;
	    } else if (SaveData.seriesLength != 5) {
		SaveData.seriesLength = 3;
	    }
	    if (SaveData.periodMinutes != 8 && SaveData.periodMinutes != 12)
		SaveData.periodMinutes = 4;
	    if (SaveData.skillLevel < 0 || SaveData.skillLevel > 2)
		SaveData.skillLevel = 0;
	    if (SaveData.seasonResult < 0 || SaveData.seasonResult > 4)
		SaveData.seasonResult = 0;
	    if (!isPlayer(SaveData.team, SaveData.firstPlayer) || !isPlayer(SaveData.team, SaveData.secondPlayer)
		|| SaveData.firstPlayer == SaveData.secondPlayer) {
		SaveData.team = 0;
		SaveData.firstPlayer = headers[0].first;
		SaveData.secondPlayer = (short) (headers[0].first + 1);
	    }
	    load(2);
	    byte[] b = SaveState.saveBuffer;
	    boolean match = isPlayer(b[0], readShort(b, 2)) && isPlayer(b[0], readShort(b, 4))
		&& isPlayer(b[1], readShort(b, 6)) && isPlayer(b[1], readShort(b, 8));
	    if (match)
		SaveState.readState();
	    if (!match || SaveState.phase < 0 || SaveState.phase > 5 || SaveState.gameClock < 0
		|| SaveState.gameClock > SaveData.periodMinutes * 60000 || SaveState.shotClock < 0 || SaveState.shotClock > 24000) {
		SaveState.resetState();
		SaveState.loadDefaults();
		setSelection(-1, SaveData.team == 0 ? 1 : 0);
	    }
	    load(4);
	    for (int i = 0; i < StageStats.totals.length; i++)
		StageStats.totals[i] = Math.max(0, readInt(StageStats.buffer, 4 * i));
	} catch (Exception e) {
	    defaults();
	}
    }

    /** p is a player of team t. */
    private static boolean isPlayer(int t, int p) {
	return t >= 0 && t < slotCount && p >= headers[t].first && p < headers[t].first + headers[t].count;
    }

    /** A season is under way. */
    public static boolean hasSeason() {
	return SaveData.seasonLength > 1;
    }

    /** Writes the season (Music.load may have dropped it, with SaveData's season settings). */
    public static void saveSeason() {
	save(SETTINGS | SEASON);
    }

    /** Packs Music's and StageStats' fields into their records when named in bits. */
    private static void pack(int bits) {
	if ((bits & SEASON) != 0) {
	    byte[] b = Music.buffer;
	    b[0] = (byte) Music.wins;
	    b[1] = (byte) Music.round;
	    b[2] = (byte) Music.series;
	    b[3] = (byte) Music.won;
	    b[4] = (byte) Music.lost;
	}
	if ((bits & CAREER) != 0) {
	    for (int i = 0; i < StageStats.totals.length; i++)
		writeInt(StageStats.totals[i], StageStats.buffer, 4 * i);
	}
    }

    /** Writes the records named in bits, opening the store for it unless it is open. */
    private static void save(int bits) {
	boolean opened = store == null;
	if (opened)
	    openStore();
	try {
	    if ((bits & SETTINGS) != 0)
		SaveData.saveToBuffer();
	    if ((bits & MATCH) != 0)
		SaveState.writeState();
	    pack(bits);
	    for (int id = 1; id <= 4; id++) {
		if ((bits & (1 << (id - 1))) != 0)
		    store.setRecord(id, record(id), 0, record(id).length);
	    }
	} catch (Exception e) {
	}
	if (opened)
	    closeStore();
    }

    /** SaveData (settings, and the options before a match). */
    public static void saveSettings() {
	save(SETTINGS);
    }

    /** The match, on a suspend. */
    public static void saveMatchOnSuspend() {
	save(MATCH);
    }

    /** The match, when the MIDlet is destroyed during it. */
    public static void saveMatchOnDestroy() {
	save(MATCH);
    }

    /** The match, back in the menu from it. */
    public static void saveMatchOnReturn() {
	save(MATCH);
    }

    /** The user's team and players as SaveData keeps them. */
    public static void loadUserTeam() {
	SaveState.loadDefaults();
    }

    private static final java.util.Random random = new java.util.Random();

    /** An opponent other than the user's team, chosen at random. */
    public static void pickOpponent() {
	int t = random.nextInt(slotCount - 1);
	setSelection(-1, t < SaveState.primaryUnit.index ? t : t + 1);
    }

    /** A fresh match. */
    public static void clearMatch() {
	SaveState.clearState();
    }

    /**
     * A new, empty season (GameView has called Music.clear()), and its first opponent for the
     * team chosen so far, which screen 5 shows.
     */
    public static void startSeason() {
	SaveData.inPlayoffs = false;
	SaveData.seasonResult = 0;
	startRound(false);
	save(SEASON);
    }

    /** The player table. */
    public static void loadPlayers() {
	StatBlock.setMode(2);
    }

    /** The season stays in Music from load stage 5 on: nothing to load. */
    public static void loadSeason() {
    }

    /**
     * The season's schedule: in round i (0 on) the user meets the i-th team after its own, so a
     * season meets as many other teams as it has rounds. Play-off round r takes the r-th team
     * before the user's.
     */
    private static int scheduled(int i) {
	return (SaveData.team + 1 + i) % slotCount;
    }

    /** This round's opponent; a single match (true) keeps the chosen one. */
    public static void startRound(boolean single) {
	if (!single)
	    setSelection(-1, scheduled(Music.round));
    }

    /** The opponent of the play-off series under way. */
    public static void pickPlayoffOpponent() {
	setSelection(-1, scheduled(slotCount - 2 - Music.series));
    }

    /**
     * Commits a finished match once: career statistics, the season's result, and the match is no
     * longer in progress. A tie counts as lost.
     */
    public static void finishRound() {
	if (!SaveState.matchInProgress || SaveState.phase != 4)
	    return;
	boolean won = SaveState.scores[0] > SaveState.scores[1];
	int[] t = StageStats.totals;
	t[0] += SaveState.scores[0];
	t[1] += SaveState.shotsMade;
	t[2] += SaveState.shotsTried;
	t[3] += SaveState.threesMade;
	t[4] += SaveState.threesTried;
	t[5] += SaveState.steals;
	t[6] += SaveState.blocks;
	t[7]++;
	t[8] += won ? 1 : 0;
	if (SaveData.seasonLength > 1) {
	    Music.wins |= 128;
	    if (SaveData.inPlayoffs) {
		if (won)
		    Music.won++;
		else
		    Music.lost++;
	    } else {
		Music.round++;
		Music.wins += won ? 1 : 0;
	    }
	}
	SaveState.matchInProgress = false;
	save(MATCH | SEASON | CAREER);
    }

    /**
     * After a season's match: SaveData.seasonResult 0 goes on, 1 qualified for the play-offs (more
     * than half the regular season won), 2 champion (every play-off series won), 3 not qualified,
     * 4 out of the play-offs. A series is best of SaveData.seriesLength.
     */
    public static void advanceSeason() {
	int need = SaveData.seriesLength / 2 + 1;
	SaveData.seasonResult = 0;
	if (!SaveData.inPlayoffs) {
	    if (Music.round >= SaveData.seasonLength) {
		SaveData.inPlayoffs = (Music.wins & 127) * 2 > SaveData.seasonLength;
		SaveData.seasonResult = (byte) (SaveData.inPlayoffs ? 1 : 3);
	    }
	} else if (Music.lost >= need) {
	    SaveData.seasonResult = 4;
	} else if (Music.won >= need) {
	    Music.won = 0;
	    Music.lost = 0;
	    if (++Music.series == PLAYOFF_ROUNDS)
		SaveData.seasonResult = 2;
	}
	save(SETTINGS | SEASON);
    }

    /** Ends the season: one match again. */
    public static void endSeason() {
	SaveData.seasonLength = 1;
	SaveData.seriesLength = 0;
	SaveData.inPlayoffs = false;
	Music.clear();
	save(SETTINGS | SEASON);
    }

    /** Erases the career statistics. */
    public static void eraseStatistics() {
	StageStats.totals = new int[9];
	save(CAREER);
    }

    /** Screen 11's figures: points, steals and blocks per match, shooting totals, matches and wins. */
    public static void computeStatistics() {
	int[] t = StageStats.totals;
	int matches = Math.max(1, t[7]);
	StageStats.pointsPerMatch = t[0] / matches;
	StageStats.shotsMade = t[1];
	StageStats.shotsTried = t[2];
	StageStats.threesMade = t[3];
	StageStats.threesTried = t[4];
	StageStats.stealsPerMatch = t[5] / matches;
	StageStats.blocksPerMatch = t[6] / matches;
	StageStats.matchesPlayed = t[7];
	StageStats.matchesWon = t[8];
    }
}
