/**
 * Career statistics: totals (record 4 of the store, packed by ByteUtil) and the figures screen 11
 * shows, which ByteUtil.computeStatistics works out from them.
 */
public class StageStats {
    /** Screen 11's figures. */
    public static int pointsPerMatch, shotsMade, shotsTried, threesMade, threesTried,
	stealsPerMatch, blocksPerMatch, matchesPlayed, matchesWon;
    /** Totals of finished matches: points, field goals made, tried, threes made, tried, steals, blocks, matches, wins. */
    public static int[] totals = new int[9];
    public static byte[] buffer = new byte[36];
}
