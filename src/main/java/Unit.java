/**
 * Models one of four court players, ids 0 to 3, where id >> 1 gives the group: ids 0 and 1 form
 * group 0 and ids 2 and 3 form group 1. Each unit wraps an ActorState that holds its position,
 * facing, direction and current animation, plus a Controller. update() lets the controller drive
 * any unit that is not Court's active id, and for the active unit it times out a held run. Key
 * input flows through handleKey, which handles packed action codes and direction keys, and
 * otherwise through handleSpecialKey, which passes, shoots, switches, guards or tackles depending
 * on possession. Units read and write shared Court statics (ballOwner, possession, activeId) and
 * each other through GameScreen2.units. calcScore rates shot chances in 8.8 fixed point. init must
 * succeed before the unit is used.
 */
public class Unit {
    /**
     * XOR with 1 gives the other unit of the same group, and XOR with 2 or 3 gives the two units
     * of the other group. threatAt and the pass target rely on this pairing.
     */
    public byte teamId;
    private byte teamGroup;
    public ActorState state = null;
    public Controller controller;
    private int bounceTime;
    /**
     * Holds the last direction pressed, or -1. rememberDirection compares it with the next press
     * to detect a quick turn, and bounceTime records when it was set.
     */
    private short pendingDir;
    private short lastDir;
    /**
     * Set to 2 when rememberDirection detects a quick turn, and lowered once per unpaused update.
     * hasPendingShot reports whether it is still nonzero.
     */
    private short turnDelay;
    private boolean waiting;
    /**
     * A value of -1 means nothing is cached. Any other value is returned by calcScore unchanged
     * until setTargetLock(false) or clearStaleTarget resets it.
     */
    private int targetIndex;
    private short consecutiveHits;
    private short streak;
    private short phase;
    private int lastFrame;
    private boolean inputLocked;
    /**
     * requestTurn sets this to 20 when the unit was running. When update counts it down to zero,
     * the run is stopped through releaseKey.
     */
    public int holdTimer;
    private byte actionCode;
    /**
     * startSpecialAnim sets this shared flag and resetFlag clears it. No other shown code writes
     * it.
     */
    public static boolean endFlag;

    
    public Unit() {
        this.state = new ActorState();
        this.controller = new Controller();
    }
    
    public static final void resetFlag() {
        endFlag = false;
    }
    
    public boolean init(byte id) {
        teamId = id;
        teamGroup = (byte)(id >> 1);
        holdTimer = 0;
        // When the platform property contains the checked substring, actionCode is simply the
        // teamId. Otherwise it comes from the stats slot's preference.
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.indexOf("6600") != -1) {
            actionCode = teamId;
        } else {
            // A preference of 1 selects the first of the group's two codes: 0 or 1 for ids 0 and
            // 1, and 2 or 3 for ids 2 and 3. An id outside 0 to 3 leaves actionCode unchanged.
            switch (teamId) {
                case 0:
                    actionCode = SaveState.statsOne.preference == 1 ? (byte) 0 : (byte) 1;
                    break;
                case 1:
                    actionCode = SaveState.statsTwo.preference == 1 ? (byte) 0 : (byte) 1;
                    break;
                case 2:
                    actionCode = SaveState.statsThree.preference == 1 ? (byte) 2 : (byte) 3;
                    break;
                case 3:
                    actionCode = SaveState.statsFour.preference == 1 ? (byte) 2 : (byte) 3;
            }
        }
        if (SaveState.statsOne == null) {}
        pendingDir = -1;
        if (state == null) {}

        // If the state fails to load, init returns before the controller is bound or the counters
        // are reset.
        if (!state.load(teamId, 1, actionCode)) {
            return false;
        }

        applyIdleAnim();

        if (controller == null) {}

        controller.bindUnit(this);
        setTargetLock(false);
        resetCounters();
        lastFrame = 0;
        inputLocked = false;
        GameManager.collectGarbage();
        return true;
    }
    
    /**
     * Clears the same per-match state as init but does not reload the ActorState.
     */
    public void reset() {
        state.reset();
        controller.reset();
        setTargetLock(false);
        resetCounters();
        lastFrame = 0;
        inputLocked = false;
        applyIdleAnim();
        GameManager.collectGarbage();
    }
    
    public void applyIdleAnim() {
        // determine animation based on team group
        int anim = teamGroup != 0 ? 14 : 18;

        // play the animation
        state.playAnimation(anim);
        // update animation state
        state.update();
        // apply new state
        state.commit();
    }
    
    public void update() {
        if (Court.paused) {
           return;
        }
        // A pause returns before this countdown, so turn delays and hold timers freeze along with
        // the animation.
        if (turnDelay != 0) {
            --turnDelay;
        }
        if (teamId != Court.getActiveId()) {
            this.controller.update();
        } else if (holdTimer != 0 && --holdTimer == 0 && !this.state.animLocked && this.state.direction != -1) {
            // Passing the current direction's own key makes releaseKey match it and end the run.
            // If the animation is locked or no direction is set when the timer reaches zero, the
            // timer simply expires.
            this.releaseKey(Court.directionKeys[this.state.direction % 8]);
        }
        this.state.update();
        this.clearStaleTarget();
    }
    
    public void releaseKey(int keyCode) {
        if (Court.paused) {
            return;
        }
        if (this.state.animLocked) {
            return;
        }
        short idx = -1;
        for (short index = 0; index < Court.directionKeys.length; index++) {
            if (keyCode == Court.directionKeys[index]) {
                idx = index;
            }
        }

        // Only releasing the key of the direction currently being run stops movement. Releasing
        // any other key is ignored.
        if (idx == -1 || this.state.direction == -1 || idx != this.state.direction) {
            return;
        }
        this.state.direction = -1;
        // Adding 8 selects the ball-carrying variant of the idle animation.
        this.state.playAnimation(Court.idleAnims[idx % 8 + (this.holdsBall() ? 8 : 0)]);
    }
   
    public void handleKey(int press) {
        if (Court.paused) {
            return;
        }
        int keyCode = press;
        if (this.state.animLocked) {
            return;
        }
        // Codes from 256 to 1535 pack an action in the high byte and a facing in the low four
        // bits. For example, 0x0302 reaches case 768 with facing 2 and plays animation 64.
        if (keyCode >= 256 && keyCode < 1536) {
            switch (keyCode & 0xff00) {
                case 256:
                    this.state.facing = (short)(keyCode & 15);
                    this.state.direction = -1;
                    this.state.playAnimation(Court.idleAnims[this.state.facing]);
                    break;
                case 512:
                    this.state.playAnimation(Court.tackleAnims[this.state.facing]);
                    break;
                case 768:
                    this.state.facing = (short)(keyCode & 15);
                    this.state.direction = -1;
                    this.state.playAnimation((keyCode & 15) == 2 ? 64 : 65);
                    break;
                case 1024:
                    this.state.facing = (short)(keyCode & 15);
                    this.state.direction = -1;
                    this.state.playAnimation(Court.idleAnims[this.state.facing + 8]);
                    break;
                case 1280:
                    this.state.facing = (short)(keyCode & 15);
                    this.state.direction = -1;
                    this.state.playAnimation(Court.tackleAnims[this.state.facing + 8]);
            }
            return;
        }

        // If a key appears more than once in directionKeys, the last matching index wins.
        short dir = -1;
        for (short index = 0; index < Court.directionKeys.length; ++index) {
            if (keyCode != Court.directionKeys[index]) continue;
            dir = index;
        }

        if (dir != -1) {
            this.rememberDirection(dir);
            // Direction keys 0 and 4 have no facing of their own, so the facing keeps its side: a
            // facing below 4 becomes 1 or 3, and any other becomes 7 or 5.
            if (dir == 0) {
                this.state.facing = this.state.facing < 4 ? (short)1 : (short)7;
            } else if (dir == 4) {
                this.state.facing = this.state.facing < 4 ? (short)3 : (short)5;
            } else {
                this.state.facing = dir;
            }
            // The run animation restarts only when the direction changes, so repeating the same
            // key does not reset it.
            if (this.state.direction == -1 || dir != this.state.direction) {
                this.state.direction = dir;
                this.state.playAnimation(Court.runAnims[dir + (this.holdsBall() ? 8 : 0)]);
            }
            return;
        }
        this.handleSpecialKey(keyCode);
    }
    
    public void handleSpecialKey(int key) {
        // The branches below apply to the group that has possession. The later else branches are
        // the defending group's actions.
        if (this.teamGroup == Court.possession) {
            if (key == '*') {
                // At phase 2 the active unit's '*' or '5' asks for a skip instead.
                if (SaveState.phase == 2 && Court.getActiveId() == this.teamId) {
                    Court.skipRequested = true;
                } else if (this.holdsBall()) {
                    // Passes toward the teammate, teamId ^ 1, using the snapped slot toward that
                    // unit as both the pass animation index and the new facing.
                    short target = this.findTargetSlot(this.teamId ^ 0x01, true);
                    this.state.playAnimation(Court.passAnims[target]);
                    this.state.direction = -1;
                    this.state.facing = target;
                } else if (Court.ballOwner == -1 && Game.state != Game.STATE_ARC && Court.canSwitch()) {
                    // Only a loose ball outside the STATE_ARC game state with Court.canSwitch()
                    // true lets '*' hand control to the switch target. Command 7 then goes to this
                    // unit's controller.
                    GameScreen2.units[Court.getSwitchTarget()].requestTurn();
                    this.sendCommand(7);
                    Court.onSwitch();
                }
            } else if (key == '5') {
                if (SaveState.phase == 2 && Court.getActiveId() == this.teamId) {
                    Court.skipRequested = true;
                } else if (this.holdsBall()) {
                    // The threshold compares squared distances, so nearGoal means within 4096
                    // units of this group's goal point.
                    boolean nearGoal = this.distanceFromGoal() <= 0x1000000;
                    int shotType = 0;
                    int shotDir = this.teamGroup == 0 ? 2 : 6;
                    if (nearGoal) {
                        boolean forced = false;
                        // A shot within 6 frames of markFrame, or from a frame x beyond 14 or 214
                        // on the group's side, is forced. A forced shot mirrors the side used for
                        // aiming and always uses shot type 1.
                        if (this.lastFrame + 6 > Court.frameCount) {
                            forced = true;
                        }
                        Point frame = this.getFrame(false);
                        if (this.teamGroup == 0 && frame.x < 14 || this.teamGroup == 1 && frame.x > 214) {
                            forced = true;
                        }
                        int side = forced ? this.teamGroup ^ 1 : this.teamGroup;
                        // The z bands at plus or minus 2133 choose the angled or straight shot.
                        // For example, group 0, unforced, at z 3000 gets shotDir 7.
                        if (this.getPos(2) < -2133) {
                            shotDir = side != 0 ? 3 : 5;
                        } else if (this.getPos(2) > 2133) {
                            shotDir = side != 0 ? 1 : 7;
                        } else {
                            shotDir = side != 0 ? 2 : 6;
                        }
                        // The shotAnims index is shotDir plus 8 for each type after the first. For
                        // example, shotDir 6 with type 2 gives index 14.
                        shotType = forced ? 1 : Court.randomInRange(1, 2);
                    }
                    if (shotType != 0) {
                        this.state.facing = (short)shotDir;
                        this.state.direction = (short)shotDir;
                        this.state.playAnimation(Court.shotAnims[shotDir + 8 * (shotType - 1)]);
                        this.waiting = false;
                    } else {
                        // Away from the goal no shot is taken. Animation 81 plays instead, and
                        // waiting is set when the current facing is blocked by canShoot, which
                        // lowers calcScore's final factor.
                        this.waiting = !this.canShoot();
                        this.state.direction = -1;
                        this.state.playAnimation(81);
                    }
                }
            } else if (key == '#' && this.holdsBall() && SaveState.hotHand == 3 && this.canAutoFire()) {
                // Needs the ball, a hotHand value of 3 and canAutoFire all at once.
                this.startSpecialAnim();
            }
        } else if (key == '0') {
            // Guards toward the ball owner when there is one, and otherwise keeps the current
            // facing. Taking the value mod 8 keeps the slot within the eight guard animations.
            short facing = this.getAnimIndex();
            if (Court.ballOwner != -1) {
                facing = this.findTargetSlot(Court.ballOwner, true);
            }
            short slot = (short)(facing % 8);
            this.state.playAnimation(Court.guardAnims[slot]);
            this.state.direction = slot;
            this.state.facing = slot;
        } else if (key == '5') {
            // Like the guard, but tackleAnims is indexed without mod 8 and the direction is
            // cleared, so the tackle plays in place.
            short facing = this.getAnimIndex();
            if (Court.ballOwner != -1) {
                facing = this.findTargetSlot(Court.ballOwner, true);
            }
            this.state.playAnimation(Court.tackleAnims[facing]);
            this.state.direction = -1;
            this.state.facing = facing;
        } else if (key == '*' && this.teamId == Court.getActiveId() && (SaveState.phase != 2 || Court.lastSwitchId != Court.getSwitchTarget())) {
            // The teammate is fed the same direction key, so it takes over the run this unit was
            // making.
            if (this.state.direction != -1) {
                GameScreen2.units[this.getOpponentSide()].handleKey(Court.directionKeys[this.state.direction]);
            }
            // onSwitch runs only when the switch target accepts the turn, but command 7 is sent
            // either way.
            if (GameScreen2.units[Court.getSwitchTarget()].requestTurn()) {
                Court.onSwitch();
            }
            this.sendCommand(7);
        }
    }
    
    public boolean holdsBall() {
        return this.teamId == Court.ballOwner;
    }
    
    /**
     * Turns a running animation into its matching stop. Animations 2, 3, 5, 6 and 7 become 22, 23,
     * 25, 26 and 27, keeping the same direction and facing. Animations 8 to 11 map to 28 to 31
     * with fixed facings. Any other animation becomes the ball-carrying idle for the current
     * facing.
     */
    public void setIdleAnim() {
        short anim;
        int dir;
        short facing;
        if (!this.state.animLocked) {
            switch (this.state.currentAnim) {
                case 2:
                case 3: 
                case 5: 
                case 6: 
                case 7: {
                    anim = (short)(20 + this.state.currentAnim);
                    dir = this.state.currentAnim;
                    facing = (short)dir;
                    break;
                }
                case 8: {
                    anim = 28;
                    facing = 1;
                    dir = 0;
                    break;
                }
                case 9: {
                    anim = 29;
                    facing = 7;
                    dir = 0;
                    break;
                }
                case 10: {
                    anim = 30;
                    facing = 3;
                    dir = 4;
                    break;
                }
                case 11: {
                    anim = 31;
                    facing = 5;
                    dir = 4;
                    break;
                }
                default: {
                    anim = Court.idleAnims[this.state.facing % 8 + 8];
                    facing = (short)(this.state.facing % 8);
                    dir = -1;
                }
            }
            this.state.playAnimation(anim);
            this.state.direction = (short)dir;
            this.state.facing = facing;
        }
    }
    
    public boolean requestTurn() {
        if (Court.getActiveId() == this.teamId) {
            return false;
        }
        // A unit that was running keeps running for 20 frames after it becomes active, until
        // update releases the key.
        if (!this.state.animLocked && this.state.direction != -1) {
            this.holdTimer = 20;
        }
        Court.activeId = this.teamId;
        return true;
    }
    
    public short findTargetSlot(int unitId, boolean snap) {
        return this.findAngleAt(GameScreen2.units[unitId].getPos(0), GameScreen2.units[unitId].getPos(2), snap);
    }
    
    /**
     * Gives the slot toward the other unit relative to the current facing. For example, a target
     * slot of 1 with facing 6 gives (1 + 8 - 6) % 8 = 3.
     */
    public short angleToAnim(int unitId) {
        return (short)((this.findTargetSlot(unitId, false) + 8 - this.getAnimIndex()) % 8);
    }
    
    public short findPathAngle(boolean snap) {
        // The target point is x 11584 for group 1 and x -11008 for group 0, both at z 0.
        int goalX = this.teamGroup != 0 ? 11584 : -11008;
        return this.findAngleAt(goalX, 0, snap);
    }
    
    public short findAngleAt(int targetX, int targetZ, boolean snap) {
        return Court.directionTo(this.state.position[0], this.state.position[2], targetX, targetZ, snap);
    }
    
    public void resetPose() {
        this.waiting = false;
        this.state.playAnimation(Court.idleAnims[this.state.facing]);
        this.state.direction = 0;
    }
    
    public int chooseTargetIndex() {
        return this.calcScore(Court.isOnGoalSide(this.getPos(0), this.getPos(2), this.teamGroup));
    }
    
    public int calcScore(boolean clearShot) {
        // A cached value from setTargetLock(true) short-circuits the whole calculation.
        if (this.targetIndex != -1) {
            return this.targetIndex;
        }
        // A unit in the half with the same sign of x as its goal point scores a flat 2.
        if (this.teamGroup == 0 && this.getPos(0) > 0 || this.teamGroup == 1 && this.getPos(0) < 0) {
            return 2;
        }
        int base = 256;
        int goalDist = this.distanceFromGoal();
        int goalRange = Court.isqrt(goalDist);
        int angleFactor;
        if (goalDist < 0x1000000) {
            angleFactor = 217;
        } else if (!clearShot) {
            angleFactor = 217;
        } else {
            // goalRange is clamped to 6912..11008 first. For example, 6912 gives 30720 / 160 =
            // 192, capped to 179; 9000 gives 100; and 11008 gives 12.
            angleFactor = (79104 - 7 * Math.max(Math.min(goalRange, 11008), 6912)) / 160;
            if (angleFactor > 179) {
                angleFactor = 179;
            }
        }
        // With the neutral scale of 256 and a stat of 100, the scaled stat is 256, which is 1.0 in
        // the 8.8 format.
        int skill = clearShot ? this.scaledAccuracy() : this.scaledPower();
        // Each nearby unit of the other group halves its factor, from 256 to 128.
        int threatA = this.threatAt(this.teamId ^ 0x02);
        int threatB = this.threatAt(this.teamId ^ 0x03);
        boolean nearGoal = this.distanceFromGoal() <= 0x1000000;
        // The close-range bonus multiplies by 307 / 256, so bonus becomes 307.
        int bonus = 256;
        if (nearGoal && SaveState.getStatsSlot(this.teamId).closeRangeBonus == 1) {
            bonus = bonus * 307 >> 8;
        }
        // 8.8 fixed-point product of all factors
        int score = base * angleFactor * skill >> 16;
        score = score * threatA * threatB >> 16;
        // For example, angleFactor 179, skill 256, two threats of 256, a bonus of 256 and a clear
        // facing give 179 at every step.
        score = score * bonus * (!this.waiting && this.canShoot() ? 256 : 217) >> 16;
        // When the active unit's score falls between 182 and 217, it is lifted to 218.
        if (this.teamId == Court.getActiveId() && score >= 182 && score < 218) {
            score = 218;
        }
        return score;
    }
    
    public int threatAt(int unitId) {
        Unit other = GameScreen2.units[unitId];
        int score = 256;
        int dx = other.getPos(0) - this.state.position[0];
        int dz = other.getPos(2) - this.state.position[2];
        int distSq = dx * dx + dz * dz;
        // The radius is 2816 when the other unit is the active id and 1792 otherwise, and
        // distances are compared squared.
        int radius = other.isOpponent() ? 1792 : 2816;
        return distSq > radius * radius ? score : score - 128;
    }
    
    /**
     * Measures the squared distance to the ball's position from Game when nobody owns it, and
     * otherwise to the owner's position.
     */
    public int distanceToTarget() {
        int dx = 0;
        int dz = 0;
        if (Court.ballOwner == -1) {
            dx = Game.getPos(0);
            dz = Game.getPos(2);
        } else {
            dx = GameScreen2.units[Court.ballOwner].getPos(0);
            dz = GameScreen2.units[Court.ballOwner].getPos(2);
        }
        dx -= this.getPos(0);
        dz -= this.getPos(2);
        return dx * dx + dz * dz;
    }
    
    public int distanceTo(int unitId) {
        // An invalid id returns 0, the same as a distance of zero.
        if (unitId < 0 || unitId >= 4) return 0;
        Unit other = GameScreen2.units[unitId];
        int dx = other.getPos(0) - this.getPos(0);
        int dz = other.getPos(2) - this.getPos(2);
        return dx * dx + dz * dz;
    }
    
    /**
     * The goal point here is x 10560 for group 1 and x -10560 for group 0, not the point that
     * findPathAngle uses.
     */
    public int distanceFromGoal() {
        int dx = this.getPos(0) - (this.teamGroup != 0 ? 10560 : -10560);
        int dz = this.getPos(2) - 0;
        return dx * dx + dz * dz;
    }
    
    /**
     * Returns -1 for the active unit, and otherwise the controller's targetUnit.
     */
    public int getHeading() {
        if (this.teamId == Court.getActiveId()) {
            return -1;
        }
        return this.controller.targetUnit;
    }
    
    /**
     * Divides by 100 after scaling. For example, a stat of 50 at skill level 0 in group 0 gives 50
     * * 307 / 100 = 153.
     */
    public int scaledRange() {
        return SaveState.getStatsSlot(this.teamId).range * this.speedScale() / 100;
    }
    
    public int scaledSpeed() {
        return SaveState.getStatsSlot(this.teamId).speed * this.speedScale() / 100;
    }
    
    public int scaledPower() {
        return SaveState.getStatsSlot(this.teamId).power * this.speedScale() / 100;
    }
    
    public int scaledAccuracy() {
        return SaveState.getStatsSlot(this.teamId).accuracy * this.speedScale() / 100;
    }
    
    /**
     * Skill level 0 favours group 0 (307 to 205) and level 2 favours group 1 (359 to 256). Every
     * other level gives 256.
     */
    public int speedScale() {
        switch (SaveData.skillLevel) {
            case 0: {
                return this.teamGroup != 0 ? 205 : 307;
            }
            case 1: {
                return this.teamGroup != 0 ? 256 : 256;
            }
            case 2: {
                return this.teamGroup != 0 ? 359 : 256;
            }
        }
        return 256;
    }
    
    public void applyCommand(short command) {
        // Every command first grounds the unit by zeroing axis 1 and its vertical velocity.
        // Command 0 does nothing more.
        this.state.setCoordinate(1, 0);
        this.state.velocity[1] = 0;
        if (command == 0) {
        } else if (command == 3) {
            // Command 3 places the unit at its saved group coordinates and facing. It also gives
            // the ball and possession to Court.kickoffOwner, and plays the ball-carrying idle only
            // for that owner.
            this.state.facing = (short)SaveState.getGroupValue(this.teamId, 1);
            Court.ballOwner = Court.kickoffOwner;
            Court.possession = (byte)(Court.ballOwner >> 1);
            if (Court.ballOwner == this.teamId) {
                this.state.playAnimation(Court.idleAnims[this.state.facing + 8]);
                Court.possession = (byte)(this.teamId >> 1);
            } else {
                this.state.playAnimation(Court.idleAnims[this.state.facing]);
            }
            this.state.setCoordinate(0, SaveState.getGroupValue(this.teamId, 0));
            this.state.setCoordinate(2, SaveState.getGroupValue(this.teamId, 2));
        } else {
            // Any other command sets a fixed formation. The holder goes to x 12408 (negated for
            // group 1) and z -6200. Its teammates go to x 4700 (negated for group 1). Defenders go
            // to x 6016 (negated for group 0), with odd ids at z -3200 and even ids at z 3200.
            this.state.playAnimation(Court.idleAnims[this.state.facing + (this.holdsBall() ? 8 : 0)]);
            if (this.holdsBall()) {
                this.state.setCoordinate(0, this.teamGroup != 0 ? -12408 : 12408);
                this.state.setCoordinate(2, -6200);
            } else if (this.teamGroup == Court.possession) {
                this.state.setCoordinate(0, this.teamGroup != 0 ? -4700 : 4700);
                this.state.setCoordinate(2, 0);
            } else if ((this.teamId & 0x01) != 0) {
                this.state.setCoordinate(0, this.teamGroup != 0 ? 6016 : -6016);
                this.state.setCoordinate(2, -3200);
            } else {
                this.state.setCoordinate(0, this.teamGroup != 0 ? 6016 : -6016);
                this.state.setCoordinate(2, 3200);
            }
        }
    }
    
    /**
     * The bounds are inclusive: x within plus or minus 12032 and z within plus or minus 6400.
     */
    public boolean isInBounds() {
        return this.getPos(0) < -12032 || this.getPos(0) > 12032 || this.getPos(2) < -6400 || this.getPos(2) > 6400 ? false : true;
    }
    
    private void rememberDirection(short dir) {
        boolean bounce = true;
        if (this.teamGroup != Court.possession) {
            bounce = false;
        }
        // A turn counts only for the group with possession, only with a pending press, and only
        // within 8 frames of it.
        if (bounce && this.pendingDir == -1) {
            bounce = false;
        }
        if (bounce && Court.frameCount - this.bounceTime > 8) {
            bounce = false;
        }
        if (bounce) {
            short low = dir > this.pendingDir ? this.pendingDir : dir;
            short high = dir > this.pendingDir ? dir : this.pendingDir;
            // The gap is at most 2 only when the two directions differ by 3 to 5 slots. For
            // example, 2 then 6 gives (6 - 2 + 5) % 8 = 1.
            short gap = (short)((high - low + 5) % 8);
            if (gap > 2) {
                bounce = false;
            }
        }
        if (bounce) {
            int dz = 0 - this.getPos(2);
            // dx is the distance along x to the findPathAngle target, and dz is the negated z.
            int dx = this.teamGroup != 0 ? 11584 - this.getPos(0) : this.getPos(0) - -11008;
            boolean[] blocked = new boolean[8];
            // When the unit is further from the target in x than in |z|, directions 2 and 6 are
            // excluded, and otherwise 0 and 4 are. The sign of dz then excludes either 1 and 5 or
            // 3 and 7.
            if (dx > Math.abs(dz)) {
                blocked[2] = true;
                blocked[6] = true;
            } else {
                blocked[0] = true;
                blocked[4] = true;
            }
            if (dz > 0) {
                blocked[1] = true;
                blocked[5] = true;
            } else {
                blocked[3] = true;
                blocked[7] = true;
            }
            if (blocked[dir] || blocked[this.pendingDir]) {
                bounce = false;
            }
        }
        // A detected turn starts a 2-frame turnDelay, records the earlier direction in lastDir and
        // clears the pending press. Otherwise the new press becomes pending with the current
        // frame.
        if (bounce) {
            this.turnDelay = 2;
            this.lastDir = this.pendingDir;
            this.pendingDir = -1;
        } else {
            this.bounceTime = Court.frameCount;
            this.pendingDir = dir;
        }
    }
    
    /**
     * Locking caches the current chooseTargetIndex result, so later calcScore calls return it
     * unchanged.
     */
    public void setTargetLock(boolean lock) {
        if (!lock) {
            this.targetIndex = -1;
        } else {
            this.targetIndex = this.chooseTargetIndex();
        }
        this.state.setTargeting(lock);
    }
    
    /**
     * Group 0 may not shoot while facing 1 to 3, and group 1 may not shoot while facing 5 to 7.
     * Far from the centre line in z, the diagonal toward that edge is also excluded. For example,
     * group 0 at z -3000 may face only 0, 4, 5 or 6. Facing must be 0 to 7 for the lookup.
     */
    public boolean canShoot() {
        boolean below = this.getPos(2) < -2133;
        boolean above = this.getPos(2) > 2133;
        boolean[] blocked = new boolean[8];
        if (this.teamGroup == 0) {
            blocked[1] = true;
            blocked[2] = true;
            blocked[3] = true;
        } else {
            blocked[5] = true;
            blocked[6] = true;
            blocked[7] = true;
        }
        if (below) {
            blocked[1] = true;
            blocked[7] = true;
        }
        if (above) {
            blocked[3] = true;
            blocked[5] = true;
        }
        return !blocked[this.state.facing];
    }
    
    /**
     * Drops the cached score once another unit holds the ball.
     */
    private void clearStaleTarget() {
        if (this.targetIndex != -1 && Court.ballOwner != -1 && Court.ballOwner != this.teamId) {
            this.setTargetLock(false);
        }
    }
    
    public boolean isOpponent() {
        return this.teamId != Court.getActiveId();
    }
    
    public void resetCounters() {
        this.consecutiveHits = 0;
        this.streak = 0;
        this.phase = 0;
    }
    
    /**
     * A hit resets the miss streak and a miss resets the hit count, so at most one of them is
     * nonzero.
     */
    public void addHit() {
        ++this.consecutiveHits;
        this.streak = 0;
        this.phase = 1;
    }
    
    public void addMiss() {
        ++this.streak;
        this.consecutiveHits = 0;
        this.phase = 2;
    }
    
    /**
     * Records the frame that handleSpecialKey later checks for a forced shot within 6 frames.
     */
    public void markFrame() {
        this.lastFrame = Court.frameCount;
    }
    
    /**
     * Covers animations 72 to 80 inclusive.
     */
    public boolean isInFrameRange() {
        return this.state.currentAnim >= 72 && this.state.currentAnim <= 80;
    }
    
    public int getPos(int axis) {
        return this.state.position[axis];
    }
    
    public byte getTeamGroup() {
        return this.teamGroup;
    }
    
    public byte getOpponentGroup() {
        return (byte)(this.teamGroup ^ 0x1);
    }
    
    public byte getSideId() {
        return this.teamId;
    }
    
    public byte getOpponentSide() {
        return (byte)(this.teamId ^ 0x1);
    }
    
    public short getDirection() {
        return this.state.direction;
    }
    
    public short getAnimIndex() {
        return this.state.facing;
    }
    
    public int getAnimTime() {
        return this.state.animTime;
    }
    
    public int getAnimFrame() {
        return this.state.animFrame;
    }
    
    public boolean isWaiting() {
        return this.waiting;
    }
    
    public void clearWaiting() {
        this.waiting = false;
    }
    
    public boolean isAnimLocked() {
        return this.state.animLocked;
    }
    
    public void sendCommand(int command) {
        this.controller.handleEvent((byte)command);
    }
    
    public Point getFrame(boolean current) {
        return this.state.getFramePoint(current);
    }
    
    public boolean hasPendingShot() {
        return this.turnDelay != 0;
    }
    
    public short getLastDir() {
        return this.lastDir;
    }
    
    public int getControllerState() {
        return this.controller.state;
    }
    
    public byte[] getIcons() {
        return SaveState.getStatsSlot(this.teamId).label;
    }
    
    public void onIdle() {
    }
    
    public short getConsecutiveHits() {
        return this.consecutiveHits;
    }
    
    public short getStreak() {
        return this.streak;
    }
    
    public void setInputLocked(boolean locked) {
        this.inputLocked = locked;
    }
    
    public boolean isInputLocked() {
        return this.inputLocked;
    }
    
    public void setAnimation(int anim) {
        this.state.playAnimation(anim);
    }

    /**
     * Only for group 0 while active, in phases other than 1 and 2.
     */
    public final boolean canAutoFire() {
        if (this.getTeamGroup() == 1) {
            return false;
        }
        if (SaveState.phase == 2) {
            return false;
        }
        if (SaveState.phase == 1) {
            return false;
        }
        if (this.getSideId() != Court.getActiveId()) {
            return false;
        }
        return true;
    }

    public final void startSpecialAnim() {
        int offset = 0;
        int dir;
        // Uses the same z bands as a shot from the unit's own group, with no forced side. For
        // example, group 0 near the centre gets dir 6.
        if (this.getPos(2) < -2133) {
            dir = this.getTeamGroup() != 0 ? 3 : 5;
        } else if (this.getPos(2) > 2133) {
            dir = this.getTeamGroup() != 0 ? 1 : 7;
        } else {
            dir = this.getTeamGroup() != 0 ? 2 : 6;
        }
        this.state.facing = (short)dir;
        this.state.direction = -1;
        // Plays from the third block of shotAnims, at index dir + 16.
        this.state.playAnimation(Court.shotAnims[dir + 8 * 2]);
        endFlag = true;
    }
}
