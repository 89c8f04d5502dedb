/**
 * Career statistics: totals (record 4 of the store, packed by ByteUtil) and the figures screen 11
 * shows, which ByteUtil.openShop works out from them.
 */
public class StageStats {
    /**
     * Screen 11: count points per match, completed/total field goals made/tried, collected/totalItems
     * threes made/tried, best steals and bestTime blocks per match, steps matches played, points won.
     */
    public static int count, completed, total, collected, totalItems, best, bestTime, steps, points;
    /** Totals of finished matches: points, field goals made, tried, threes made, tried, steals, blocks, matches, wins. */
    public static int[] totals = new int[9];
    public static byte[] buffer = new byte[36];
}
