// SKELETON: to be written for real (issue 3)
public class StatBlock {
    public static byte[] panel;
    public short index;
    public byte kind, mode, preference, closeRangeBonus;
    public int range = 100, speed = 100, power = 100, accuracy = 100;
    public byte[] label = new byte[19];
    public static void setStage(int stage) {}
    public static void setMode(int m) {}
    public static void reset() {}
}
