// SKELETON: to be written for real (issue 4)
public class Court {
    public static boolean paused, ballLive, skipRequested, pendingShot;
    public static byte ballOwner = -1, possession, activeId, pendingCatcher = -1, kickoffOwner, lastSwitchId = -1;
    public static int frameCount, lastScore, mode;
    public static int courtMinX = -12032, courtMaxX = 12032, courtMinZ = -6400, courtMaxZ = 6400;
    public static final int[] directionKeys = { '2', '3', '6', '9', '8', '7', '4', '1' };
    public static short[] dirTable = new short[16], idleAnims = new short[16], runAnims = new short[16], passAnims = new short[8], shotAnims = new short[24], guardAnims = new short[8], tackleAnims = new short[16];
    public static void init() {}
    public static void setBallHolder(byte id) { ballOwner = id; }
    public static void setPossession(byte group) { possession = group; }
    public static byte getActiveId() { return activeId; }
    public static void setMode(int m) { mode = m; }
    public static void setPhase(short p) { SaveState.level = p; }
    public static void refreshTeam() {}
    public static void refreshCourt() {}
    public static boolean canSwitch() { return false; }
    public static byte getSwitchTarget() { return (byte) (activeId ^ 1); }
    public static void onSwitch() {}
    public static boolean isUserTurn() { return possession == 0; }
    public static int teamBonus(byte group) { return 256; }
    public static int pick(int a, int b) { return a; }
    public static int pick(int a, int b, int c) { return a; }
    public static Point toScreen(int x, int y, int z) { return new Point(); }
    public static int depthOf(int z) { return 3; }
    public static int distanceSq(int x0, int z0, int x1, int z1) { return 0; }
    public static int isqrt(int v) { return 0; }
    public static int randomInRange(int a, int b) { return a; }
    public static int nextRandom() { return 0; }
    public static int rollDice() { return 0; }
    public static boolean coinFlip() { return false; }
    public static int dirX(int i) { return 0; }
    public static int dirZ(int i) { return 0; }
    public static short directionTo(int x0, int z0, int x1, int z1, boolean snap) { return 1; }
    public static short pathAngle(int vx, int vz, boolean snap) { return 1; }
    public static boolean isOnGoalSide(int x, int z, byte group) { return false; }
}
