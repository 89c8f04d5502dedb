import javax.microedition.lcdui.Image;

/**
 * One unit's body: its animation, position (x, height, z), movement and sprite. The animation data
 * (data.mrg segment 8, written by tools/frames.py) is two tables of shorts: frameData[0] holds
 * ANIM_FIELDS per animation (first frame record, frame count, flags, event frame, ball offset
 * forward and up) and frameData[1] the frame records, FRAME_FIELDS each (sheet, x, y, width
 * of the rectangle on the sheet, name label x and y from the sprite's position, height, the feet
 * inside the rectangle x and y, ticks). animSet names the frame table and frameIndex the current
 * record in it.
 */
public class ActorState {
    public static final int ANIM_FIELDS = 6, FRAME_FIELDS = 10;
    public static final int LOOP = 1, LOCKED = 2, MOVES = 4;
    public static final int GRAVITY = 128;
    public static short[][] frameData;
    public int animSet, frameIndex;
    public Sprite sprite;
    public boolean animLocked;
    /** frameCount when the current animation started, and when the last locked one started. */
    public int animTime, animFrame, currentAnim;
    public short direction = -1, facing;
    public int[] position = new int[3], velocity = new int[3];
    private byte id, panel;
    private int frame, ticks, flags;
    private boolean targeting;
    private final Point framePoint = new Point();

    public ActorState() {
        // A Sprite given a rectangle does not touch its image, so it can exist before the images.
        sprite = new Sprite(null, null, new Rect(), 3);
    }

    /** Load stage 1: reads the animation tables. */
    public static void init() {
        try {
            byte[] data = new byte[SectionOffsets.offsets[9] - SectionOffsets.offsets[8]];
            ResourceLoader.readArchiveChunk(1, 8, data, 0, -1, 0);
            int pos = 2;
            frameData = new short[ByteUtil.readShort(data, 0)][];
            for (int t = 0; t < frameData.length; t++) {
                frameData[t] = new short[ByteUtil.readShort(data, pos)];
                pos += 2;
                for (int i = 0; i < frameData[t].length; i++, pos += 2)
                    frameData[t][i] = ByteUtil.readShort(data, pos);
            }
        } catch (Exception e) {
        }
    }

    /** Unit id, the frame table (1) and the palette panel whose sheets it draws. */
    public boolean load(byte id, int set, byte panel) {
        this.id = id;
        this.animSet = set;
        this.panel = panel;
        reset();
        return frameData != null;
    }

    public void playAnimation(int anim) {
        // the north and south runs have a variant for the left facings
        if ((anim == 8 || anim == 10 || anim == 28 || anim == 30) && facing >= 5)
            anim++;
        currentAnim = anim;
        frame = 0;
        ticks = 0;
        flags = frameData[0][anim * ANIM_FIELDS + 2];
        frameIndex = frameData[0][anim * ANIM_FIELDS] * FRAME_FIELDS;
        animTime = Court.frameCount;
        animLocked = (flags & LOCKED) != 0;
        if (animLocked) {
            animFrame = Court.frameCount;
            takeOff(GameScreen2.units[id]);
        }
    }

    /**
     * The jumps (in the air about as long as the action lasts): shots and tackles leave the floor;
     * a shot's chance is fixed at take-off.
     */
    private void takeOff(Unit u) {
        int jump = 0;
        if (currentAnim == 81 || currentAnim >= 66 && currentAnim < 72) {
            jump = currentAnim == 81 ? 1024 : 1280;
            u.setTargetLock(false);
            u.setTargetLock(true);
        } else if (currentAnim >= 72 && currentAnim <= 80)
            jump = 1280;
        else if (currentAnim >= 52 && currentAnim < 58)
            jump = 768;
        if (jump != 0 && position[1] == 0)
            velocity[1] = jump;
    }

    public void update() {
        short[] anim = frameData[0];
        int a = currentAnim * ANIM_FIELDS;
        if (++ticks >= frameData[animSet][frameIndex + 9]) {
            ticks = 0;
            if (++frame < anim[a + 1]) {
                frameIndex += FRAME_FIELDS;
                if (frame == anim[a + 3])
                    fireEvent(GameScreen2.units[id], anim[a + 4], anim[a + 5]);
            } else if ((flags & LOOP) != 0) {
                frame = 0;
                frameIndex = anim[a] * FRAME_FIELDS;
            } else
                endAction(GameScreen2.units[id]);
        }
        if ((flags & MOVES) != 0 && direction >= 0) {
            Unit u = GameScreen2.units[id];
            int speed = u.scaledSpeed();
            if (currentAnim >= 46 && currentAnim < 52)
                speed >>= 1;
            position[0] = clamp(position[0] + (Court.dirTable[direction % 8 * 2] * speed >> 8), 12800);
            position[2] = clamp(position[2] + (Court.dirTable[direction % 8 * 2 + 1] * speed >> 8), 6400);
        }
        if (position[1] > 0 || velocity[1] != 0) {
            position[1] += velocity[1];
            velocity[1] -= GRAVITY;
            if (position[1] <= 0) {
                position[1] = 0;
                velocity[1] = 0;
            }
        }
    }

    private static int clamp(int v, int limit) {
        return v < -limit ? -limit : v > limit ? limit : v;
    }

    /** A locked action ended: back to the idle of the facing, with or without the ball. */
    private void endAction(Unit u) {
        if (currentAnim == 81 || currentAnim >= 66 && currentAnim < 72)
            u.setTargetLock(false);
        direction = -1;
        playAnimation(Court.idleAnims[facing % 8 + (Court.ballOwner == id ? 8 : 0)]);
    }

    /** The ball event on an action's marked frame; fx, fy = the ball's offset forward and up. */
    private void fireEvent(Unit u, int fx, int fy) {
        int ox = Court.dirTable[facing % 8 * 2] * fx >> 8;
        int oz = Court.dirTable[facing % 8 * 2 + 1] * fx >> 8;
        int anim = currentAnim;
        if (anim >= 40 && anim < 46) {
            if (Court.ballOwner == id)
                Game.startPass(id, id ^ 1, ox, fy, oz);
        } else if (anim == 81 || anim >= 66 && anim < 72) {
            if (Court.ballOwner == id) {
                Game.startShot(id, ox, fy, oz);
                u.clearWaiting();
            }
        } else if (anim >= 72 && anim <= 80) {
            Game.resolveCatch(id);
        } else if (anim >= 52 && anim < 64) {
            byte h = Court.ballOwner;
            if (h == -1 || h >> 1 == id >> 1)
                return;
            Unit holder = GameScreen2.units[h];
            short side = u.angleToAnim(h);
            if (u.distanceTo(h) > 2048 * 2048 || side != 0 && side != 1 && side != 7)
                return;
            if (holder.isInFrameRange()) {
                Game.startDunk(h, id);
            } else if (Court.rollDice() < (anim < 58 ? u.scaledPower() * 3 >> 3 : u.scaledRange() >> 2)) {
                // a steal
                Court.setBallHolder((byte) -1);
                Game.snapToPlayer(h);
                Game.startLooseBall(id);
                if (id >> 1 == 0)
                    SaveState.steals++;
                else
                    SaveState.opponentSteals++;
            }
        }
    }

    /** Puts the frame, its screen position and its layer into the sprite. */
    public void commit() {
        short[] rec = frameData[animSet];
        int f = frameIndex;
        Image[] sheets = AssetCache.images[panel];
        sprite.image = sheets[rec[f]];
        sprite.bounds.set(rec[f + 1], rec[f + 2], rec[f + 3], rec[f + 6]);
        Point p = Court.toScreen(position[0], position[1], position[2]);
        framePoint.set(p.x + Camera.getOffset(), p.y);
        sprite.position.set(framePoint.x - rec[f + 7], framePoint.y - rec[f + 8]);
        sprite.layer = Court.depthOf(position[2]);
    }

    /** Stands still on the floor, out of any action. */
    public void reset() {
        animLocked = false;
        direction = -1;
        targeting = false;
        position[1] = 0;
        velocity[0] = velocity[1] = velocity[2] = 0;
    }

    public void setCoordinate(int axis, int v) {
        position[axis] = v;
    }

    /** The feet on screen: as last committed, or (current) from the position now. */
    public Point getFramePoint(boolean current) {
        if (current) {
            Point p = Court.toScreen(position[0], position[1], position[2]);
            framePoint.set(p.x + Camera.getOffset(), p.y);
        }
        return framePoint;
    }

    public void setTargeting(boolean on) {
        targeting = on;
    }
}
