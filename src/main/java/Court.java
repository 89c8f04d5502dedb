import java.util.Random;

/**
 * The match world and its rules, all static like Game: who holds the ball, which group attacks,
 * the user's unit, the inbound after a basket, the shot clock, and the shared maths (random
 * numbers, square root, directions, world to screen).
 *
 * World units: x -12032..12032 (group 0 attacks the basket at x -11008, group 1 the one at 11584),
 * z -6400 (far side, north) .. 6400, height up from the floor (rims at 13824).
 */
public class Court {

    public static boolean paused, ballLive, skipRequested, pendingShot;
    public static byte ballOwner = -1, possession, activeId, pendingCatcher = -1, kickoffOwner, lastSwitchId = -1;
    public static int frameCount, lastScore, mode;
    public static int courtMinX = -12032, courtMaxX = 12032, courtMinZ = -6400, courtMaxZ = 6400;
    /** Frames an inbounder of the user's team waits for the user before passing. */
    public static final int INBOUND_WAIT = 50;
    /** Frames the ball has been held at the current inbound. */
    public static int inboundFrames;
    public static Random random = new Random();

    /** Key code per direction 0 N, 1 NE, 2 E, 3 SE, 4 S, 5 SW, 6 W, 7 NW. */
    public static final int[] directionKeys = { '2', '3', '6', '9', '8', '7', '4', '1' };
    /** The eight directions as x, z pairs, 256 = unit length. */
    public static final short[] dirTable = { 0, -256, 181, -181, 256, 0, 181, 181, 0, 256, -181, 181, -256, 0, -181, -181 };
    // Animations (ActorState): 0..11 runs, 12..19 idles, 20..31 runs and 32..39 idles with the
    // ball, 40 passes, 46 guards, 52 tackles, 58 reaches, 64/65 out of bounds, 66 layups, 72 dunks,
    // 78..80 specials, 81 the jump shot. The six-facing actions go 1, 2, 3, 5, 6, 7 (0 as 1, 4 as 3).
    /** Idle by facing, + 8 with the ball. */
    public static final short[] idleAnims = { 12, 13, 14, 15, 16, 17, 18, 19, 32, 33, 34, 35, 36, 37, 38, 39 };
    /** Run by direction, + 8 with the ball (north and south: ActorState picks the left variant). */
    public static final short[] runAnims = { 8, 1, 2, 3, 10, 5, 6, 7, 28, 21, 22, 23, 30, 25, 26, 27 };
    public static final short[] passAnims = { 40, 40, 41, 42, 42, 43, 44, 45 };
    /** Layups, dunks, then the specials (only the user's team, facing 5, 6 or 7). */
    public static final short[] shotAnims = { 66, 66, 67, 68, 68, 69, 70, 71, 72, 72, 73, 74, 74, 75, 76, 77, 78, 78, 79, 80, 80, 78, 79, 80 };
    public static final short[] guardAnims = { 46, 46, 47, 48, 48, 49, 50, 51 };
    /** Tackle by facing, + 8 the reach. */
    public static final short[] tackleAnims = { 52, 52, 53, 54, 54, 55, 56, 57, 58, 58, 59, 60, 60, 61, 62, 63 };
    /** 256 * cos of 0..8 steps of a 32-step circle. */
    private static final short[] COS = { 256, 251, 237, 213, 181, 142, 98, 50, 0 };
    private static final Point screenPoint = new Point();

    /** Load stage 1: a clean state. */
    public static void init() {
        paused = false;
        ballOwner = -1;
        possession = 0;
        activeId = 0;
        pendingCatcher = -1;
        lastSwitchId = -1;
        frameCount = 0;
        lastScore = 0;
        mode = 0;
    }

    /**
     * Per frame, after the units moved and before the ball: the inbound after a basket (phase 2)
     * and the shot clock, whose expiry hands the ball to the other group for an inbound.
     */
    public static void update(int elapsedMs) {
        if (paused)
            return;
        if (SaveState.phase == 2)
            updateInbound();
        skipRequested = false;
        if (SaveState.phase == 0 && Game.state != Game.STATE_BOUNCE) {
            SaveState.shotClock -= elapsedMs;
            if (SaveState.shotClock <= 0)
                turnover();
        }
        if (SaveState.shotClock > 24000)
            SaveState.shotClock = 24000;
    }

    private static void updateInbound() {
        if (pendingCatcher == -1) {
            // after a basket the other group inbounds; the user's team sends the AI teammate
            byte group = (byte) (possession ^ 1);
            if (group == 0)
                pendingCatcher = (byte) (activeId ^ 1);
            else
                pendingCatcher = nearer(Game.getPos(0), Game.getPos(2));
            lastSwitchId = -1;
            inboundFrames = 0;
            pendingShot = false;
            refreshTeam();
        }
        if (ballOwner == -1 && pendingCatcher == activeId) {
            // the user switched to the inbounder: the AI teammate fetches the ball instead
            pendingCatcher = (byte) (activeId ^ 1);
            refreshTeam();
        }
        if (ballOwner != -1 && ballOwner != pendingCatcher) {
            // the inbound pass was caught (or intercepted): play on
            setPhase((short) 0);
            pendingCatcher = -1;
            pendingShot = false;
            ballLive = true;
            refreshTeam();
            return;
        }
        if (skipRequested && (ballOwner == pendingCatcher || Game.state == Game.STATE_IDLE)) {
            // skip the walk: the inbounder stands out of bounds with the ball, ready to pass
            setBallHolder(pendingCatcher);
            setPossession((byte) (pendingCatcher >> 1));
            Game.setVisible(false);
            for (int i = 0; i < 4; i++)
                GameScreen2.units[i].applyCommand((short) 1);
            refreshTeam();
            pendingShot = true;
        }
        if (ballOwner == pendingCatcher && ++inboundFrames > INBOUND_WAIT && (pendingCatcher ^ 1) == activeId)
            pendingShot = true;
    }

    /** The shot clock ran out: the other group inbounds from its end. */
    public static void turnover() {
        byte group = (byte) (possession ^ 1);
        pendingCatcher = group == 0 ? (byte) (activeId ^ 1) : nearer(-12408, -6200);
        setBallHolder(pendingCatcher);
        setPossession(group);
        Game.state = Game.STATE_IDLE;
        Game.setVisible(false);
        for (int i = 0; i < 4; i++)
            GameScreen2.units[i].applyCommand((short) 1);
        setPhase((short) 2);
        lastSwitchId = -1;
        inboundFrames = 0;
        pendingShot = false;
        refreshTeam();
    }

    /** The opponent (unit 2 or 3) nearer a point. */
    private static byte nearer(int x, int z) {
        Unit a = GameScreen2.units[2];
        Unit b = GameScreen2.units[3];
        return (byte) (distanceSq(a.getPos(0), a.getPos(2), x, z) <= distanceSq(b.getPos(0), b.getPos(2), x, z) ? 2 : 3);
    }

    public static void setBallHolder(byte id) {
        ballOwner = id;
    }

    /** A change of possession restarts the shot clock. */
    public static void setPossession(byte group) {
        if (group != possession) {
            possession = group;
            SaveState.shotClock = 24000;
            lastScore = frameCount;
        }
    }

    public static byte getActiveId() {
        return activeId;
    }

    /** 3 a loose ball, 5 a basket. */
    public static void setMode(int m) {
        mode = m;
        if (m == 5)
            lastScore = frameCount;
    }

    public static void setPhase(short p) {
        SaveState.phase = p;
    }

    /** All four controllers re-derive their roles. */
    public static void refreshTeam() {
        for (int i = 0; i < 4; i++)
            if (GameScreen2.units[i] != null)
                GameScreen2.units[i].sendCommand(5);
    }

    /** A shot or dunk attempt ended: the shot clock starts again. */
    public static void refreshCourt() {
        SaveState.shotClock = 24000;
    }

    /** The user may switch while the team attacks, once per inbound. */
    public static boolean canSwitch() {
        return possession == 0 && !GameScreen2.units[getSwitchTarget()].state.animLocked
            && (SaveState.phase != 2 || lastSwitchId != getSwitchTarget());
    }

    public static byte getSwitchTarget() {
        return (byte) (activeId ^ 1);
    }

    /** Called after the switch: remembers the unit left, which canSwitch refuses at an inbound. */
    public static void onSwitch() {
        lastSwitchId = getSwitchTarget();
    }

    public static boolean isUserTurn() {
        return possession == 0;
    }

    public static int teamBonus(byte group) {
        return 256;
    }

    public static int pick(int a, int b) {
        return coinFlip() ? a : b;
    }

    public static int pick(int a, int b, int c) {
        int r = randomInRange(0, 2);
        return r == 0 ? a : r == 1 ? b : c;
    }

    /**
     * World to court pixels (before Camera.getOffset()): the court picture is 240 wide, the floor
     * runs from y 66 (z -6400) to 186 (z 6400), and height raises the point. Returns a shared Point.
     */
    public static Point toScreen(int x, int y, int z) {
        screenPoint.set(120 + x * 7 / 750, 126 + z * 3 / 320 - y / 460);
        return screenPoint;
    }

    /** The sprite layer: 0 the court, 2 the ball's shadow, 3 (far) .. 34 (near) by z. */
    public static int depthOf(int z) {
        int layer = 3 + (z + 6400) * 31 / 12800;
        return layer < 3 ? 3 : layer > 34 ? 34 : layer;
    }

    public static int distanceSq(int x0, int z0, int x1, int z1) {
        long dx = x1 - x0;
        long dz = z1 - z0;
        long d = dx * dx + dz * dz;
        return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d;
    }

    public static int isqrt(int v) {
        int r = 0;
        int bit = 1 << 30;
        if (v <= 0)
            return 0;
        while (bit > v)
            bit >>= 2;
        while (bit != 0) {
            if (v >= r + bit) {
                v -= r + bit;
                r = (r >> 1) + bit;
            } else
                r >>= 1;
            bit >>= 2;
        }
        return r;
    }

    /** Inclusive at both ends. */
    public static int randomInRange(int a, int b) {
        if (b < a) {
            int t = a;
            a = b;
            b = t;
        }
        return a + (random.nextInt() >>> 1) % (b - a + 1);
    }

    /** 0..65535. */
    public static int nextRandom() {
        return random.nextInt() >>> 16;
    }

    /** 0..255. */
    public static int rollDice() {
        return nextRandom() & 255;
    }

    public static boolean coinFlip() {
        return (nextRandom() & 1) == 0;
    }

    /** 256 cos of step i of 32 (0 = +x). */
    public static int dirX(int i) {
        i &= 31;
        if (i <= 8)
            return COS[i];
        if (i <= 16)
            return -COS[16 - i];
        if (i <= 24)
            return -COS[i - 16];
        return COS[32 - i];
    }

    /** 256 sin of step i of 32 (+z). */
    public static int dirZ(int i) {
        return dirX(i - 8);
    }

    /**
     * The direction 0..7 from one point to another. With snap it is never 0 or 4 (the facings
     * sprites have): north becomes 1 or 7 and south 3 or 5 by the sign of dx.
     */
    public static short directionTo(int x0, int z0, int x1, int z1, boolean snap) {
        long dx = (long) x1 - x0;
        long dz = (long) z1 - z0;
        long ax = Math.abs(dx);
        long az = Math.abs(dz);
        short dir;
        // tan 22.5 degrees is about 106/256
        if (az * 256 <= ax * 106)
            dir = (short) (dx >= 0 ? 2 : 6);
        else if (ax * 256 <= az * 106)
            dir = (short) (dz < 0 ? 0 : 4);
        else if (dx > 0)
            dir = (short) (dz < 0 ? 1 : 3);
        else
            dir = (short) (dz < 0 ? 7 : 5);
        if (snap && dir == 0)
            dir = (short) (dx < 0 ? 7 : 1);
        else if (snap && dir == 4)
            dir = (short) (dx < 0 ? 5 : 3);
        return dir;
    }

    public static short pathAngle(int vx, int vz, boolean snap) {
        return directionTo(0, 0, vx, vz, snap);
    }

    /** True beyond the three-point line (radius 6912) of the basket the group attacks. */
    public static boolean isOnGoalSide(int x, int z, byte group) {
        return distanceSq(x, z, group == 0 ? -11008 : 11584, 0) > 6912 * 6912;
    }
}
