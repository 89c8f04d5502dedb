// SKELETON: to be written for real (issues 3, 6, 7)
public class ByteUtil {
    public static FrameHeader[] headers;
    public static int slotCount;
    public static short readShort(byte[] b, int off) { return (short) (((b[off] & 255) << 8) | (b[off + 1] & 255)); }
    public static void writeShort(short v, byte[] b, int off) { b[off] = (byte) (v >> 8); b[off + 1] = (byte) v; }
    public static int readInt(byte[] b, int off) { return ((readShort(b, off) & 65535) << 16) | (readShort(b, off + 2) & 65535); }
    public static void writeInt(int v, byte[] b, int off) { writeShort((short) (v >> 16), b, off); writeShort((short) v, b, off + 2); }
    public static void setStat(StatBlock s, short i) { s.index = i; }
    public static void setSelection(int team, int opponent) {}
    public static void openStore() {}
    public static boolean hasSavedData() { return false; }
    public static boolean needsMigration() { return false; }
    public static void migrate() {}
    public static void verify() {}
    public static boolean hasMusicData() { return false; }
    public static void saveMusic() {}
    public static void createStore() {}
    public static void closeStore() {}
    public static void loadSave() {}
    public static void flushStore() {}
    public static void releaseBuffers() {}
    public static void updateSaves() {}
    public static void initPlayer() {}
    public static void setupLevel() {}
    public static void resetEvents() {}
    public static void resetSound() {}
    public static void initStats() {}
    public static void loadBoard() {}
    public static void startRound(boolean b) {}
    public static void resumeFromSave() {}
    public static void finishRound() {}
    public static void prepareRound() {}
    public static void clearSave() {}
    public static void resumeGame() {}
    public static void openShop() {}
}
