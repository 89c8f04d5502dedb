/**
 * The season (record 3 of the store, packed by ByteUtil): the low 7 bits of wins count the
 * regular-season wins and bit 7 is set once a match was played; round counts the regular-season
 * matches played, series the play-off rounds won, won and lost the matches of the series under way.
 */
public class Music {
    public static byte[] buffer = new byte[5];
    public static int wins, round, series, won, lost;

    public static int getWins() {
	return wins;
    }

    /**
     * Loads the season from the store (open during load stage 5). A season out of range, or one
     * already over, is dropped: one match again.
     */
    public static void load() {
	ByteUtil.load(3);
	wins = buffer[0] & 255;
	round = buffer[1];
	series = buffer[2];
	won = buffer[3];
	lost = buffer[4];
	int need = SaveData.seriesLength / 2 + 1;
	if (round < 0 || round > SaveData.seasonLength || (wins & 127) > round
	    || SaveData.inPlayoffs != (round == SaveData.seasonLength) || series < 0 || series > 2 || won < 0 || won >= need || lost < 0 || lost >= need) {
	    clear();
	    SaveData.seasonLength = 1;
	    SaveData.seriesLength = 0;
	    SaveData.inPlayoffs = false;
	}
    }

    /** A new, empty season. */
    public static void clear() {
	wins = round = series = won = lost = 0;
    }
}
