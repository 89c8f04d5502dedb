/**
 * Drives one bound Unit as a computer player through a numbered state machine. Each update clears
 * five action flags and desiredDir, then calls the current state's handler again and again. A
 * handler that changes state and returns false lets the next state run in the same update. One
 * that returns true leaves a target point (x1, x2), arrive and stop radii and perhaps a flag,
 * which update turns into at most one key press or release on the unit. setState restarts
 * stepCounter and tick, several int fields are reused by different states, and the static
 * candidate arrays and scratchPoint are shared by every instance and need initArrays first.
 */
public class Controller {

    /**
     * Scale factors over 256 picked by randomSize for attackOpponent's tackle and bounce odds: 256
     * gives limits of 1/4 and 1/2 of the roll range, 64 gives 1/16 and 1/8, 320 gives 5/16 and
     * 5/8.
     */
    public static final int[] sizeTable = {64, 128, 256, 307, 320};

    /**
     * Current state, one of the constants below; handlers change it through setState so the step
     * counter and tick restart, while reset() writes it directly and leaves tick as it is.
     */
    public int state = IDLE;
    public static final int IDLE = 0;
    public static final int APPROACH = 1;
    public static final int SPAWN = 2;
    public static final int ENTRY = 3;
    public static final int SET_DIRECTION = 4;
    public static final int REST = 5;
    public static final int MOVE_TOWARD = 6;
    public static final int CHASE = 7;
    public static final int WAIT = 8;
    public static final int PATROL = 9;
    public static final int TARGET = 10;
    public static final int RETREAT = 11;
    public static final int ROAM = 12;
    public static final int FINISH = 13;
    public static final int SEEK = 14;
    public static final int CHOOSE = 15;
    public static final int ENGAGE = 16;
    public static final int FLEE = 17;
    public static final int BOUNCE = 18;
    public static final int PAUSE = 19;
    public static final int EXIT = 20;
    public static final int STEER = 21;
    public static final int HOLD = 22;
    public static final int COUNTDOWN = 23;
    public static final int STOP = 24;
    /**
     * Updates since the last setState; doChase reads tick == 0 to seed counter and tick % 3 to run
     * its shot test on every third update.
     */
    private int tick;
    /**
     * Index into GameScreen2.units of the unit being marked. handleEvent sets it to -1; from IDLE
     * the only way into ENGAGE or FLEE passes through doChoose, which sets it again.
     */
    public int targetUnit;
    /**
     * Target point: update compares x1 with the unit's position component 0 and x2 with component
     * 2.
     */
    public int x1;
    public int x2;
    /**
     * Squared distance within which update presses no new direction key and sets arrived; 589824
     * is 768 squared.
     */
    private int arriveDistSq;
    /**
     * Shared by several states: doChase's face-away toggle, targetOpponent's sidestep timer,
     * attackOpponent's counter-shot delay and doSteer's saved z velocity. setState doesn't clear
     * it, so a state can start with the previous state's value.
     */
    private int auxCounter;
    /**
     * Squared distance within which a held direction key is released. Where both radii are nonzero
     * this one is smaller, e.g. 262144 (512 squared) against 589824 (768 squared), so a unit
     * between the two radii keeps moving or keeps standing.
     */
    private int stopDistSq;
    /**
     * Multi-use: doChase's plan marker (0 undecided, 1000 keep the target), attackOpponent's
     * escort countdown and doSteer's last ball heading.
     */
    private int mode;
    /**
     * attackOpponent's countdown to a slot move, reseeded from randomInRange(10, 300) whenever it
     * is 0.
     */
    private int idleCounter;
    /**
     * Multi-use: targetOpponent's wait and sidestep direction, attackOpponent's tackle timer,
     * doBounce's saved target index and doSteer's saved x velocity.
     */
    private int counter;
    /**
     * Updates since the last direction press or release; new presses and turns need it above 3.
     */
    private int commandDelay;
    /**
     * These five action flags are cleared at the start of every update and read at its end, where
     * one at most is sent.
     */
    private boolean passFlag;
    private boolean tackleFlag;
    private boolean shootFlag;
    private boolean counterShotFlag;
    private boolean slotFlag;
    /**
     * Whether the unit was within arriveDistSq of the target point at the end of the last update.
     */
    private boolean arrived;
    /**
     * Direction index 0 to 7 to face while standing, or -1 for none; reset to -1 on every update.
     */
    private short desiredDir;
    private Unit unit;
    /**
     * Step index or countdown within the current state; setState zeroes it, and some states use
     * 4096, 4097 or -1 as named steps.
     */
    private int stepCounter = 0;

    /**
     * Must run before update, which reads the unit's position on every call; always returns true.
     */
    public final boolean bindUnit(Unit unit) {
        this.unit = unit;
        GameManager.collectGarbage();
        return true;
    }

    /**
     * Returns to IDLE from any state; unlike setState it leaves tick unchanged.
     */
    public final void reset() {
        this.state = IDLE;
        stepCounter = 0;
        GameManager.collectGarbage();
    }

    /**
     * Zeroing stepCounter makes the next handler start at its step 0, and zeroing tick lets
     * doChase seed its timer. A preset step count, as in handleEvent, must be assigned after this
     * call.
     */
    public final void setState(byte newState) {
        this.state = newState;
        this.stepCounter = 0;
        this.tick = 0;
    }

    public final void update() {
        boolean done = false;
        this.passFlag = false;
        this.shootFlag = false;
        this.tackleFlag = false;
        this.counterShotFlag = false;
        this.slotFlag = false;
        this.desiredDir = -1;
        int iterations = 0;

        // A handler returning false has usually switched state, so the new handler runs in this
        // same update; targetOpponent returns false without switching, to rerun itself at step 0.
        while(!done) {
            switch (this.state) {
                case IDLE:
                    done = this.doIdle();
                    break;
                case APPROACH:
                    done = this.doApproach();
                    break;
                case SPAWN:
                    done = this.doSpawn();
                    break;
                case ENTRY:
                    done = this.doEntry();
                    break;
                case SET_DIRECTION:
                    done = this.doSetDirection();
                    break;
                case REST:
                    done = this.doRest();
                    break;
                case MOVE_TOWARD:
                    done = this.doMoveToward();
                    break;
                case CHASE:
                    done = this.doChase();
                    break;
                case WAIT:
                    done = this.doWait();
                    break;
                case PATROL:
                    done = this.doPatrol();
                    break;
                case TARGET:
                    done = this.targetOpponent();
                    break;
                case RETREAT:
                    done = this.doRetreat();
                    break;
                case ROAM:
                    done = this.doRoam();
                    break;
                case FINISH:
                    done = this.doFinish();
                    break;
                case SEEK:
                    done = this.doSeek();
                    break;
                case CHOOSE:
                    done = this.doChoose();
                    break;
                case ENGAGE:
                    done = this.attackOpponent();
                    break;
                case FLEE:
                    done = this.doFlee();
                    break;
                case BOUNCE:
                    done = this.doBounce();
                    break;
                case PAUSE:
                    done = this.doPause();
                    break;
                case EXIT:
                    done = this.doExit();
                    break;
                case STEER:
                    done = this.doSteer();
                    break;
                case HOLD:
                    done = this.doHold();
                    break;
                case COUNTDOWN:
                    done = this.doCountdown();
                    break;
                case STOP:
                    done = this.freeze();
            }

            ++iterations;
            // After 100 passes without a handler returning true, the state is forced back to IDLE,
            // because event 8 matches none of the COUNTDOWN cases, and this update's passes end.
            if (iterations >= 100) {
                handleEvent((byte) 8);
                done = true;
            }
        }

        // Translate the chosen behaviour into a key command for the unit.
        int distSq = Court.distanceSq(unit.getPos(0), unit.getPos(2), this.x1, this.x2);
        short angle = this.unit.findAngleAt(this.x1, this.x2, false);
        // This is computed after the state loop. Handlers that test arrived (doEntry,
        // targetOpponent, doRoam) therefore see the result for the previous update's target point.
        this.arrived = distSq <= this.arriveDistSq;
        // Actions outrank movement: shoot and counter shot share key '5', then pass, tackle and
        // the slot move. Only one branch of this chain runs, so at most one key goes out per
        // update.
        if (this.shootFlag) {
            this.unit.handleKey('5');
        } else if (this.counterShotFlag) {
            this.unit.handleKey('5');
        } else if (this.passFlag) {
            this.unit.handleKey('*');
        } else if (this.tackleFlag) {
            this.unit.handleKey('0');
        } else if (this.slotFlag) {
                // The slot move key is 1280 plus the facing index, e.g. 1283 for direction 3.
                this.unit.handleKey(1280 + this.desiredDir);
            } else if (this.unit.getDirection() == -1 && distSq > this.arriveDistSq && this.commandDelay > 3) {
                // A standing unit outside the arrive radius starts walking along the target angle,
                // at most once every four updates.
                this.unit.handleKey(Court.directionKeys[angle]);
                this.commandDelay = 0;
            } else if (this.unit.getDirection()!= -1 && distSq <= this.stopDistSq) {
                // A moving unit inside the stop radius releases its current direction key; this
                // branch doesn't wait for commandDelay.
                this.unit.releaseKey(Court.directionKeys[this.unit.getDirection() % 8]);
                this.commandDelay = 0;
            } else if (this.unit.getDirection() != -1 && this.unit.getDirection() != angle && this.commandDelay > 3) {
                // A moving unit whose direction differs from the target angle turns, again only
                // when commandDelay is above 3.
                this.unit.handleKey(Court.directionKeys[angle % 8]);
                this.commandDelay = 0;
            } else if (this.desiredDir != -1 && this.unit.getDirection() == -1 && this.unit.getAnimIndex() != this.desiredDir) {
                if (!this.unit.isInBounds()) {
                    this.unit.handleKey(768 + this.desiredDir);
                } else {
                    this.unit.handleKey(this.unit.holdsBall() ? 1024 + this.desiredDir : 256 + this.desiredDir);
                }
            }

        // A press or release sets this to 0 just before the increment, so the next press can come
        // four updates later at the earliest.
        ++this.commandDelay;
        ++this.tick;
    }

    /**
     * Any event clears targetUnit and ends the current state. Event 3 in TARGET, ENGAGE or FLEE
     * starts a COUNTDOWN of Court.randomInRange(5, 12) steps, assigned after setState, which would
     * zero it; everything else returns to IDLE.
     */
    public final void handleEvent(byte event) {
        this.targetUnit = -1;
            switch (this.state) {
                case TARGET:
                    if(event == 3) {
                        setState((byte) COUNTDOWN);
                        this.stepCounter = Court.randomInRange(5, 12);
                        return;
                    }
                    break;
                case ENGAGE:
                    if(event == 3) {
                        setState((byte) COUNTDOWN);
                        this.stepCounter = Court.randomInRange(5, 12);
                        return;
                    }
                    break;
                case FLEE:
                    if(event == 3) {
                        setState((byte) COUNTDOWN);
                        this.stepCounter = Court.randomInRange(5, 12);
                        return;
                    }
                    break;
            }
        setState((byte) IDLE);
    }

    /**
     * Routes purely on ball possession; a pass in flight counts its receiver as the holder.
     * Every branch except STOP returns false, so the chosen state runs in the same update.
     */
    public final boolean doIdle() {
        int holder = Court.ballOwner;
        // While Game is in STATE_ARC with no owner, Game.getShooter() is used as the holder.
        if (holder == -1 && Game.state == Game.STATE_ARC) {
            holder = Game.getShooter();
        }

        // No holder: APPROACH when Game is in STATE_IDLE, EXIT otherwise. Held ball: REST for this
        // unit, WAIT for its opponent-side unit, FINISH when Court.possession is the opponent
        // group, else STOP.
        if (holder == -1 && Game.state == Game.STATE_IDLE) {
            setState((byte) APPROACH);
            return false;
        } else if (holder == -1 && Game.state != Game.STATE_IDLE) {
            setState((byte) EXIT);
            return false;
        } else if (holder == this.unit.getSideId()) {
            setState((byte) REST);
            return false;
        } else if (holder == this.unit.getOpponentSide()) {
            setState((byte) WAIT);
            return false;
        } else if (Court.possession == this.unit.getOpponentGroup()) {
            setState((byte) FINISH);
            return false;
        } else {
            setState((byte) STOP);
            return true;
        }
    }

    /**
     * Outside phase 2 the unit targets its own position with zero radii, so it stays where it is.
     */
    public final boolean doApproach() {
        // In phase 2 this unit heads for the Game position when it is the pending catcher, or
        // starts marking through FINISH when its own group has possession.
        if (SaveState.phase == 2 && Court.pendingCatcher == unit.getSideId()) {
            setState((byte) SPAWN);
            return false;
        } else if (SaveState.phase == 2 && Court.possession == unit.getTeamGroup()) {
            setState((byte) FINISH);
            return false;
        } else {
            x1 = unit.getPos(0);
            this.x2 = unit.getPos(2);
            this.arriveDistSq = 0;
            this.stopDistSq = 0;
            return true;
        }
    }

    /**
     * Heads for the Game position, arriving within 768 and stopping within 512 (589824 and 262144
     * are their squares), the radii most states use. Never leaves the state by itself.
     */
    public final boolean doSpawn() {
        this.x1 = Game.getPos(0);
        this.x2 = Game.getPos(2);
        this.arriveDistSq = 589824;
        this.stopDistSq = 262144;
        return true;
    }

    /**
     * Row 0 holds time thresholds in seconds that pick a column; rows 1 to 7 hold shot chances out
     * of 256. Column 0 is 255 in every chance row, so with 4 seconds or less nearly every roll
     * shoots.
     */
    public static final short[][] chanceTable = {{4, 6, 8, 10, 12, 14, 19, 24}, {255, 50, 0, 0, 0, 0, 0, 0}, {255, 50, 40, 0, 0, 0, 0, 0}, {255, 50, 40, 20, 10, 0, 0, 0}, {255, 50, 40, 30, 20, 10, 10, 10}, {255, 50, 40, 30, 20, 10, 10, 10}, {255, 50, 40, 30, 20, 20, 20, 20}, {255, 90, 80, 70, 60, 60, 60, 60}};

    /**
     * Step 0 sets a spot at x 12408 for group 0 or -12408 otherwise, z -6200; step 1 waits for
     * update to report arrival there, then goes to SET_DIRECTION.
     */
    public final boolean doEntry() {
        switch (this.stepCounter) {
            case 0:
                this.x1 = this.unit.getTeamGroup() != 0 ? -12408 : 12408;
                this.x2 = -6200;
                this.arriveDistSq = 589824;
                this.stopDistSq = 262144;
                ++this.stepCounter;
                break;
            case 1:
                if (arrived) {
                    setState((byte) SET_DIRECTION);
                }
                break;
        }

        return true;
    }

    /**
     * Stays in place facing direction 5 when x is positive and 3 otherwise, passing while
     * Court.pendingShot is set; only handleEvent or reset leave this state.
     */
    public final boolean doSetDirection() {
        x1 = unit.getPos(0);
        x2 = unit.getPos(2);
        arriveDistSq = 0;
        stopDistSq = 0;
        if(Court.pendingShot) {
            this.passFlag = true;
        }
        if (unit.getPos(0) > 0) {
            this.desiredDir = 5;
        } else {
            this.desiredDir = 3;
        }

        return true;
    }

    /**
     * The unit itself holds the ball: ENTRY in phase 2, else MOVE_TOWARD, run in the same update.
     */
    public final boolean doRest() {
        if (SaveState.phase == 2) {
            setState((byte) ENTRY);
        } else {
            setState((byte) MOVE_TOWARD);
        }

        return false;
    }

    /**
     * Walks toward x = orientForOpponent(1024), keeping z, while isOnSide holds, then CHASE.
     * Example: group 0 at x 3000 heads for -1024 and switches once x is 0 or less.
     */
    public final boolean doMoveToward() {
        if (!isOnSide()) {
            setState((byte) CHASE);
            return false;
        } else {
            this.x1 = this.orientForOpponent(1024);
            this.x2 = this.unit.getPos(2);
            this.arriveDistSq = 589824;
            this.stopDistSq = 262144;
            return true;
        }
    }

    /**
     * For each of the nine cells from cellIndex, three cells doChase may move to.
     */
    public static final int[][] triples = {{1, 3, 4}, {2, 4, 5}, {1, 4, 5}, {1, 4, 7}, {2, 5, 8}, {2, 4, 8}, {3, 4, 7}, {4, 5, 8}, {4, 5, 7}};
    /**
     * For each of the four zones from zoneOf, four cells targetOpponent scores as positions.
     */
    public static final short[][] sideIndices = {{2, 5, 7, 8}, {0, 3, 6, 7}, {1, 2, 5, 8}, {6, 3, 0, 1}};

    /**
     * One call can run several switch passes: step 0 picks a cell and clears decided, the default
     * roll may jump to 4096 or 4097 and clear it again, and the first pass that leaves decided at
     * 1 is followed by the shot, pass and facing checks and a return of true.
     */
    public final boolean doChase() {
        Unit opponent = GameScreen2.units[unit.getOpponentSide()];
        boolean smallLead = false;
        int closerCount = 0;
        int fartherCount = 0;
        int bigLead = 0;
        // Two indices are checked, 2 and 3 for group 0 and 0 and 1 for group 1; the loop ends when
        // index ^= 1 brings the low bit back to 0.
        int index = (unit.getTeamGroup() ^ 1) * 2;

        do {
            int ownDist = unit.distanceTo(index);
            int otherDist = opponent.distanceTo(index);
            // An index counts only when one of the two units is within 2560 of it (6553600 is its
            // square); a tie counts as farther. With two indices, closerCount + fartherCount is at
            // most 2.
            if (Math.min(ownDist, otherDist) < 6553600) {
                if (ownDist < otherDist) {
                    ++closerCount;
                } else {
                    ++fartherCount;
                }
            }
            index ^= 1;
        } while ((index & 1) == 1 );

        // bigLead when scores[0] exceeds scores[1] by 12 or more; smallLead when by more than 2
        // while shotClock is under 24000.
        if (SaveState.scores[0] - SaveState.scores[1] >= 12) {
            bigLead = 1;
        }

        if (SaveState.scores[0] - SaveState.scores[1] > 2 && SaveState.shotClock < 24000) {
            smallLead = true;
        }

        boolean onGoalSide = Court.isOnGoalSide(this.unit.getPos(0), this.unit.getPos(2), this.unit.getTeamGroup());
        int decided = 0;

        while (true) {
            if (decided != 0) {
                if (this.tick % 3 == 0) {
                    int elapsed;
                    // elapsed is the smaller of the game and shot clocks, in milliseconds until
                    // the loop below.
                    if (SaveState.gameClock < SaveState.shotClock) {
                        elapsed = SaveState.gameClock;
                    } else {
                        elapsed = SaveState.shotClock;
                    }
                    int column = 0;
                    // After this loop elapsed holds seconds, not milliseconds. The check below
                    // relies on that. Past the last threshold the last column, 7, is kept.
                    for (elapsed = elapsed / 1000; column < 7 && elapsed > chanceTable[0][column]; ++column) {
                        ;
                    }

                    // On the goal side the score is raised by half (times 3, shifted right 1),
                    // e.g. 120 becomes 180.
                    int score = unit.calcScore(Court.isOnGoalSide(this.unit.getPos(0), this.unit.getPos(2), this.unit.getTeamGroup()));
                    if (onGoalSide) {
                        score = score * 3 >> 1;
                    }


                    // row is 1 plus score * 10 / 256, so a score of 180 or more gives row 8 and
                    // always shoots. Otherwise the chance is chanceTable[row][column] out of 256;
                    // e.g. score 100 gives row 4, 9 seconds gives column 3, chance 30.
                    int row = 1 + (score * 10 >> 8);
                    if (row >= 8) {
                        this.shootFlag = true;
                    } else {
                        if (Court.nextRandom()%256 < chanceTable[row][column]) {
                            this.shootFlag = true;
                        } else {
                            this.shootFlag = false;
                        }
                    }


                    // A shot is withheld within 8 frames of Court.lastScore once elapsed is above
                    // 3 seconds.
                    if (this.shootFlag && elapsed > 3 && Court.frameCount - Court.lastScore < 8) {
                        this.shootFlag = false;
                    }
                }

                if (this.tick == 0) {
                    this.counter = Court.randomInRange(20, 40);
                }

                // Passes when closer on both indices (counter 50), or when closer on one and
                // farther from goal than the opponent-side unit with rollDice under 20. Closer on
                // neither clears the pass and sets counter 50.
                if (closerCount != 0 && fartherCount != 2) {
                    if (closerCount == 2 && fartherCount < 2) {
                        this.passFlag = true;
                        this.counter = 50;
                    } else if (this.unit.distanceFromGoal() > opponent.distanceFromGoal() && Court.rollDice() < 20) {
                        this.passFlag = true;
                    }
                } else {
                    this.passFlag = false;
                    this.counter = 50;
                }

                // auxCounter flips on rollDice under 16 and persists between updates; while set
                // the unit faces away from findPathAngle(true), e.g. 2 becomes 6.
                if (Court.rollDice() < 16) {
                    this.auxCounter = this.auxCounter == 0 ? 1 : 0;
                }

                if (this.auxCounter != 0) {
                    this.desiredDir = (short) ((this.unit.findPathAngle(true) + 4) % 8);
                }

                return true;
            }

            decided = 1;
            switch (this.stepCounter) {
                case 0:
                    this.mode = 0;
                    // Picks one of three candidate cells from triples for the unit's own cell (the
                    // centre cell's off the half, where cellIndex gives -1), skipping cells that
                    // hold a rival.
                    int ownCell = cellIndex(this.unit.getPos(0), this.unit.getPos(2), this.unit.getTeamGroup());
                    Unit firstRival = GameScreen2.units[this.unit.getSideId() ^ 2];
                    Unit secondRival = GameScreen2.units[this.unit.getSideId() ^ 3];
                    int firstCell = cellIndex(firstRival.getPos(0), firstRival.getPos(2), this.unit.getTeamGroup());
                    int secondCell = cellIndex(secondRival.getPos(0), secondRival.getPos(2), this.unit.getTeamGroup());
                    int[] candidates = triples[ownCell < 0 ? 4 : ownCell];
                    // pick starts at a random slot and steps by 1 or 2 mod 3 past rival cells. The
                    // three cells of each triple differ, and two rivals block at most two, so the
                    // loop ends.
                    int pick = Court.nextRandom() % 3;
                    int stride = Court.coinFlip() ? 1 : 2;

                    while (candidates[pick] == firstCell || candidates[pick] == secondCell) {
                        pick = (pick + stride) % 3;
                    }

                    Point point = toPoint(candidates[pick], this.unit.getTeamGroup());
                    this.x1 = point.x;
                    this.x2 = point.y;
                    this.arriveDistSq = 589824;
                    this.stopDistSq = 262144;
                    // The cell is kept for randomInRange(20, 40) updates; clearing decided makes
                    // the default step run in this same call with mode 0.
                    this.stepCounter = Court.randomInRange(20, 40);
                    decided = 0;
                    break;
                case 4096:
                    // Step 4096 heads for x 11584 (nonzero group) or -11008 (group 0) on z 0,
                    // returning to step 0 once any index counts as closer.
                    this.x1 = this.unit.getTeamGroup() != 0 ? 11584 : -11008;
                    this.x2 = 0;
                    this.arriveDistSq = 589824;
                    this.stopDistSq = 262144;
                    if (closerCount != 0) {
                        this.stepCounter = 0;
                    }
                    break;
                case 4097:
                    // Step 4097 mirrors that spot through the unit's own position until
                    // onGoalSide, then step 0. Example: group 0 at x 2000 heads for 4000 + 11008 =
                    // 15008.
                    this.x1 = this.unit.getPos(0) * 2 - (this.unit.getTeamGroup() != 0 ? 11584 : -11008);
                    this.x2 = this.unit.getPos(2) * 2;
                    this.arriveDistSq = 589824;
                    this.stopDistSq = 262144;
                    if (onGoalSide) {
                        this.stepCounter = 0;
                    }
                    break;
                default:
                    // Counts the hold down; at 0 the next call picks a new cell. With mode 0 a
                    // weighted roll sets mode 1000 to keep the target, or jumps to 4097 or 4096.
                    // Every branch gives weights totalling at least 100, so the modulo is never by
                    // zero.
                    --this.stepCounter;
                    if (this.mode == 0) {
                        int idleWeight = 0;
                        int goalWeight = 0;
                        int mirrorWeight = 0;
                        if (closerCount == 0) {
                            if (smallLead) {
                                mirrorWeight = 100;
                            } else if (bigLead != 0) {
                                goalWeight = 100;
                                if (this.getChanceFromDelay() != 0) {
                                    mirrorWeight = 900;
                                }
                            } else {
                                goalWeight = 100;
                                if (this.getChanceFromDelay() != 0) {
                                    mirrorWeight = 100;
                                }
                            }
                        } else if (closerCount == 1) {
                            if (smallLead) {
                                if (this.getChanceFromDelay() != 0) {
                                    mirrorWeight = 100;
                                } else {
                                    idleWeight = 100;
                                }
                            } else if (bigLead != 0) {
                                idleWeight = 100;
                                if (this.getChanceFromDelay() != 0) {
                                    mirrorWeight = 300;
                                }
                            } else {
                                idleWeight = 100;
                            }
                        } else {
                            idleWeight = 100;
                        }

                        // Example: closer on one index with bigLead and accuracy 100 or more gives
                        // idle 100 and mirror 300, so 1 roll in 4 keeps the target and 3 in 4 go
                        // to 4097.
                        int roll = Court.nextRandom() % (idleWeight + mirrorWeight + goalWeight);
                        if (roll < idleWeight) {
                            this.mode = 1000;
                        } else if (roll < idleWeight + mirrorWeight) {
                            this.stepCounter = 4097;
                            decided = 0;
                        } else {
                            this.stepCounter = 4096;
                            decided = 0;
                        }
                    }
            }
        }
    }

    /**
     * The opponent-side unit holds the ball: RETREAT in phase 2, else PATROL, run in the same
     * update.
     */
    public final boolean doWait() {
        if (SaveState.phase == 2) {
            setState((byte) RETREAT);
        } else {
            setState((byte) PATROL);
        }

        return false;
    }

    /**
     * Same walk toward the other half as doMoveToward, but leading to TARGET.
     */
    public final boolean doPatrol() {
        if (!isOnSide()) {
            setState((byte) TARGET);
            return false;
        } else {
            this.x1 = this.orientForOpponent(1024);
            this.x2 = this.unit.getPos(2);
            this.arriveDistSq = 589824;
            this.stopDistSq = 262144;
            return true;
        }

    }

    /**
     * Scratch arrays shared by every instance for targetOpponent's four candidates; initArrays
     * must run before them.
     */
    public static int[] candidateX;
    public static int[] candidateY;
    public static int[] candidateScore;
    /**
     * Returned by every toPoint call and overwritten by the next, so callers copy x and y at once.
     */
    public static Point scratchPoint;

    public static final void initArrays() {
        candidateX = new int[4];
        candidateY = new int[4];
        candidateScore = new int[4];
        scratchPoint = new Point();
    }

    /**
     * Steps 0 to 2 pick a position away from the opponent-side unit and wait there; steps 3 to 5,
     * reachable only for group 0, sidestep one way for four updates and back for four.
     */
    public final boolean targetOpponent() {
        Unit opponent = GameScreen2.units[unit.getOpponentSide()];

        switch (this.stepCounter) {
            case 0:
                // With the opponent-side unit inside this group's half, each of the zone's four
                // cells is scored by the dot product of (opponent minus unit) and (cell point
                // minus unit); lower means less toward that unit.
                int zone = zoneOf(opponent.getPos(0), opponent.getPos(2), this.unit.getTeamGroup());
                if (zone != -1) {
                    int dx = opponent.getPos(0) - this.unit.getPos(0);
                    int dz = opponent.getPos(2) - this.unit.getPos(2);


                    for(int slot = 0; slot < 4; ++slot) {
                        Point point = toPoint(sideIndices[zone][slot], this.unit.getTeamGroup());
                        candidateX[slot] = point.x;
                        candidateY[slot] = point.y;
                        int offsetX = candidateX[slot] - this.unit.getPos(0);
                        int offsetZ = candidateY[slot] - this.unit.getPos(2);
                        candidateScore[slot] = dx * offsetX + dz * offsetZ;
                    }

                    int swap = 0;

                    // Sort the candidates by score; restarts after each swap.
                    for(int slot = 1; slot < 4; ++slot) {
                        if (candidateScore[slot] < candidateScore[slot - 1]) {
                            swap = candidateX[slot];
                            candidateX[slot] = candidateX[slot - 1];
                            candidateX[slot - 1] = swap;
                            swap = candidateY[slot];
                            candidateY[slot] = candidateY[slot - 1];
                            candidateY[slot - 1] = swap;
                            swap = candidateScore[slot];
                            candidateScore[slot] = candidateScore[slot - 1];
                            candidateScore[slot - 1] = swap;
                            slot = 0;
                        }
                    }

                    // After the ascending sort, one of the two lowest-scoring points is taken.
                    int pick = Court.randomInRange(0, 1);
                    this.x1 = candidateX[pick];
                    this.x2 = candidateY[pick];
                } else {
                    // A point in cell 5 when the opponent-side unit is outside the half.
                    Point point = toPoint(5, this.unit.getTeamGroup());
                    this.x1 = point.x;
                    this.x2 = point.y;
                }

                this.arriveDistSq = 589824;
                this.stopDistSq = 262144;
                ++this.stepCounter;
                break;
            case 1:
                // Once there, wait randomInRange(10, 30) updates.
                if (arrived) {
                    this.counter = Court.randomInRange(10, 30);
                    ++this.stepCounter;
                }

                // If the opponent-side unit is within 5120 of the spot (26214400 is its square),
                // step 0 picks again next update.
                if (Court.distanceSq(opponent.getPos(0), opponent.getPos(2), this.x1, this.x2) < 26214400) {
                    this.stepCounter = 0;
                }
                break;
            case 2:
                --this.counter;
                if (this.counter == 0) {
                    // When the wait ends, group 0 sidesteps if rollDice is under 256; otherwise a
                    // new spot is picked.
                    if (this.unit.getTeamGroup() == 0 && Court.rollDice() < 256) {
                        this.stepCounter = 3;
                    } else {
                        this.stepCounter = 0;
                    }
                }

                if (Court.distanceSq(opponent.getPos(0), opponent.getPos(2), this.x1, this.x2) < 26214400) {
                    this.stepCounter = 0;
                }
                break;
            case 3:
                short pathAngle = this.unit.findPathAngle(false);
                // Adding 2 or 6 mod 8 gives a direction at right angles to findPathAngle(false),
                // e.g. 1 gives 3 or 7; the target is 16 times that dirTable step from the unit.
                short turn = (short) (pathAngle + (Court.coinFlip() ? 2 : 6));
                turn = (short) (turn % 8 );
                this.x1 = this.unit.getPos(0) + (Court.dirTable[turn * 2 + 0] << 4);
                this.x2 = this.unit.getPos(2) + (Court.dirTable[turn * 2 + 1] << 4);
                // counter keeps the sidestep direction for step 4, which reverses it by adding 4
                // mod 8.
                this.counter = turn;
                this.auxCounter = 4;
                ++this.stepCounter;
                break;
            case 4:
                --this.auxCounter;
                if (this.auxCounter == 0) {
                    short back = (short) ((this.counter + 4) % 8);
                    this.x1 = this.unit.getPos(0) + (Court.dirTable[back % 8 * 2 + 0] << 4);
                    this.x2 = this.unit.getPos(2) + (Court.dirTable[back % 8 * 2 + 1] << 4);
                    this.auxCounter = 4;
                    ++this.stepCounter;
                }
                break;
            case 5:
                --this.auxCounter;
                if (this.auxCounter == 0) {
                    // Returning false without a state change reruns this handler in the same
                    // update, now at step 0.
                    this.stepCounter = 0;
                    return false;
                }
        }

        return true;
    }

    /**
     * Walks to x = orientForSide(1024), 1024 for group 0 and -1024 otherwise, until isOnSide, then
     * ROAM.
     */
    public final boolean doRetreat() {
        if (isOnSide()) {
            setState((byte) ROAM);
            return false;
        } else {
            this.x1 = this.orientForSide(1024);
            this.x2 = this.unit.getPos(2);
            this.arriveDistSq = 589824;
            this.stopDistSq = 262144;
            return true;
        }
    }

    /**
     * Wanders to random points in its own half (x 0 to 12032 through orientForSide, z -6400 to
     * 6400), picking a new one whenever arrived is set. The count drops by one per update; at 1 no
     * more points are picked and Court.pendingShot, which doSetDirection passes on, is set every
     * update.
     */
    public final boolean doRoam() {
        switch (this.stepCounter) {
            case 0:
                this.x1 = this.orientForSide(Court.randomInRange(0, 12032));
                this.x2 = Court.randomInRange(0, 12800) - 6400;
                this.stepCounter = Court.randomInRange(10, 30);
                this.arriveDistSq = 589824;
                this.stopDistSq = 262144;
                break;
            case 1:
                Court.pendingShot = true;
                break;
            default:
                if (arrived) {
                    this.x1 = this.orientForSide(Court.randomInRange(0, 12032));
                    this.x2 = Court.randomInRange(0, 12800) - 6400;
                    this.arriveDistSq = 589824;
                    this.stopDistSq = 262144;
                }

                --this.stepCounter;
        }

        return true;
    }

    /**
     * The opponent group has possession: straight to SEEK in the same update.
     */
    public final boolean doFinish() {
        setState((byte) SEEK);
        return false;
    }

    /**
     * Walks to x = orientForSide(1024) until isOnSide, then CHOOSE.
     */
    public final boolean doSeek() {
        if (isOnSide()) {
            setState((byte) CHOOSE);
            return false;
        } else {
            this.x1 = this.orientForSide(1024);
            this.x2 = this.unit.getPos(2);
            this.arriveDistSq = 589824;
            this.stopDistSq = 262144;
            return true;
        }
    }

    public final boolean doChoose() {
        Unit opponent;
        int heading;
        int holder;
        opponent = GameScreen2.units[unit.getOpponentSide()];

        heading = opponent.getHeading();
        holder = Court.ballOwner;
        if (holder == -1 && Game.state == Game.STATE_ARC) {
            holder = Game.getShooter();
        }

        // When the opponent-side unit isn't Court.getActiveId() and has a heading, this unit marks
        // heading ^ 1.
        if (opponent.getSideId() != Court.getActiveId() && heading != -1) {
            this.targetUnit = heading ^ 1;
        } else {
            Unit firstRival = GameScreen2.units[unit.getSideId() ^ 2];
            Unit secondRival = GameScreen2.units[unit.getSideId() ^ 3];
            // Otherwise the two rivals are split between this unit and the opponent-side unit by
            // the smaller sum of squared distances, e.g. direct 4000000 against crossed 9000000
            // gives sideId ^ 2 to this unit.
            int direct = Court.distanceSq(this.unit.getPos(0), this.unit.getPos(2), firstRival.getPos(0), firstRival.getPos(2)) + Court.distanceSq(opponent.getPos(0), opponent.getPos(2), secondRival.getPos(0), secondRival.getPos(2));
            int crossed = Court.distanceSq(this.unit.getPos(0), this.unit.getPos(2), secondRival.getPos(0), secondRival.getPos(2)) + Court.distanceSq(opponent.getPos(0), opponent.getPos(2), firstRival.getPos(0), firstRival.getPos(2));
            this.targetUnit = this.unit.getSideId() ^ (direct < crossed ? 2 : 3);
        }

        // ENGAGE when the marked unit holds the ball, FLEE when not.
        setState(this.targetUnit == holder ? (byte) ENGAGE : (byte) FLEE);
        return false;
    }

    public final boolean attackOpponent() {
        Unit target;
        Unit opponent;
        boolean escorting;
        target = GameScreen2.units[targetUnit];
        opponent = GameScreen2.units[this.unit.getOpponentSide()];
        // escorting holds only for a nonzero group marking the opponent-side unit's heading.
        if (this.unit.getTeamGroup() != 0 && this.targetUnit == opponent.getHeading()) {
            escorting = true;
        } else {
            escorting = false;
        }

        // Step 0 clears the timers once on entry.
        if (this.stepCounter == 0) {
            this.counter = 0;
            this.auxCounter = 0;
            this.mode = 0;
            this.idleCounter = 0;
            ++this.stepCounter;
        }

        // While escorting, a countdown of randomInRange(80, 180) updates ends in CHOOSE to
        // re-pair; not escorting clears it.
        if (escorting && this.mode == 0) {
            this.mode = Court.randomInRange(80, 180);
        }

        if (escorting) {
            --this.mode;
            if (this.mode == 0) {
                setState((byte) CHOOSE);
                return false;
            }
        } else {
            this.mode = 0;
        }

        // Escorting also ends once the target is beyond 10240 of goal (104857600 is its square); a
        // target that loses the ball sends to CHOOSE or FLEE.
        if (escorting && target.distanceFromGoal() > 104857600) {
            setState((byte) CHOOSE);
            return false;
        } else if (this.targetUnit != Court.ballOwner) {
            if (escorting) {
                setState((byte) CHOOSE);
            } else {
                setState((byte) FLEE);
            }

            return false;
        } else {

            Unit holder = GameScreen2.units[Court.ballOwner];
            // On a pending shot, roll is nextRandom() % 65536: below 64 * size tackles now, at or
            // above 128 * size switches to BOUNCE, between keeps shadowing. With size 128: tackle
            // under 8192 (1 in 8), bounce from 16384 (3 in 4).
            if (target.hasPendingShot()) {
                int range = 65536;
                int roll = Court.nextRandom() % range;
                int quarter = range / 4;
                int half = quarter * 2;
                int size = randomSize();
                int tackleLimit = quarter * size / 256;
                int bounceLimit = half * size / 256;
                if (roll < tackleLimit) {
                    this.tackleFlag = true;
                    return true;
                }

                if (roll >= bounceLimit) {
                    setState((byte) BOUNCE);
                    return false;
                }
            }

            // Vector from the target to x -11008 (nonzero group) or 11584 (group 0) on z 0; the +1
            // on length keeps the division below off zero.
            int dx = (this.unit.getTeamGroup() != 0 ? -11008 : 11584) - target.getPos(0);
            int dz = 0 - target.getPos(2);
            int length = Court.isqrt(dx * dx + dz * dz) + 1;
            int offset = 1408;
            // reach grows with accuracy: 100 gives (7910400 - 5324800) / 700 = 3693. The offset is
            // goalDist minus reach but never under 1408, e.g. goalDist 6000 gives 2307.
            int reach = (target.scaledAccuracy() * 79104 - 5324800) / (7 * target.scaledAccuracy());
            int goalDist = Court.isqrt((target.distanceFromGoal()));
            if (goalDist - reach > offset) {
                offset = goalDist - reach;
            }

            int offsetX = dx * offset / length;
            int offsetZ = dz * offset / length;
            // When escorting, the offset is rotated by cos 222/256 and sin 128/256, about 30
            // degrees, the other way and 5/4 as long for odd sideId.
            if (escorting) {
                int cos = 222;
                int sin = 128;
                if ((this.unit.getSideId() & 1) != 0) {
                    sin = -sin;
                    offsetX = offsetX * 5 >> 2;
                    offsetZ = offsetZ * 5 >> 2;
                }

                int rotated = offsetX * cos + offsetZ * sin >> 8;
                offsetZ = -offsetX * sin + offsetZ * cos >> 8;
                offsetX = rotated;
            }

            this.x1 = target.getPos(0) + offsetX;
            this.x2 = target.getPos(2) + offsetZ;
            // Keeps x1 on this group's side: not above 0 for a nonzero group (else -2048), not
            // below 0 for group 0 (else 2048).
            if (this.unit.getTeamGroup() != 0) {
                if (this.x1 > 0) {
                    this.x1 = -2048;
                }
            } else if (this.x1 < 0) {
                this.x1 = 2048;
            }

            // Tighter radii while marking: arrive within 384, stop within 256.
            this.arriveDistSq = 147456;
            this.stopDistSq = 65536;
            // Tackle timer: randomInRange(50, 200) scaled by (512 - speed) / 256, so speed 256
            // keeps it and 384 halves it. At 0, group 1 tackles when the target is within 3072
            // (9437184 is its square) and not past centre for its own group.
            if (this.counter == 0) {
                this.counter = Court.randomInRange(50, 200);
                int speed = this.unit.scaledSpeed();
                this.counter = this.counter * (512 - speed) >> 8;
            }

            --this.counter;
            if (this.counter == 0 && this.unit.getTeamGroup() == 1) {
                boolean pastCentre;
                if (target.getTeamGroup() != 0) {
                    pastCentre = target.getPos(0) < 0;
                } else {
                    pastCentre = target.getPos(0) > 0;
                }

                if (!pastCentre && Court.distanceSq(this.unit.getPos(0), this.unit.getPos(2), target.getPos(0), target.getPos(2)) <= 9437184) {
                    this.tackleFlag = true;
                }
            }

            if (this.auxCounter != 0) {
                --this.auxCounter;
                if (this.auxCounter == 0 && Court.frameCount - target.getAnimTime() < 20) {
                    this.counterShotFlag = true;
                }
            }

            // A target animation under 2 frames old arms a counter shot. chance is scaledRange /
            // 2, 218 when the holder is within 4096 of goal, 0 when threatAt returns 256. A random
            // 0 to 255 below chance keeps auxCounter 1, firing next update if the animation is
            // under 20 frames old; otherwise the wait is 30 updates.
            if (Court.frameCount - target.getAnimTime() < 2 && this.auxCounter == 0) {
                this.auxCounter = 1;
                int chance = this.unit.scaledRange() >> 1;
                if (holder.distanceFromGoal() <= 16777216) {
                    chance = 218;
                }

                if (holder.threatAt(this.unit.getSideId()) == 256) {
                    chance = 0;
                }

                if (Court.randomInRange(0, 255) >= chance) {
                    this.auxCounter = 30;
                }
            }

            // When this countdown of 10 to 300 runs out and the target stands still, a slot move
            // is sent toward desiredDir, set below from findTargetSlot.
            if (this.idleCounter == 0) {
                this.idleCounter = Court.randomInRange(10, 300);
            }

            --this.idleCounter;
            if (this.idleCounter == 0 && GameScreen2.units[this.targetUnit].getDirection() == -1) {
                this.slotFlag = true;
            }

            this.desiredDir = this.unit.findTargetSlot(this.targetUnit, true);

            return true;
        }
    }

    /**
     * Marks the rival without the ball: ENGAGE once it has it, PAUSE on the other rival when the
     * opponent-side controller is in BOUNCE, BOUNCE on a pending shot when rollDice is under 128.
     */
    public final boolean doFlee() {
        Unit target = GameScreen2.units[this.targetUnit];
        Unit partner = GameScreen2.units[this.targetUnit ^ 1];
        Unit opponent = GameScreen2.units[this.unit.getOpponentSide()];
        if (this.targetUnit == Court.ballOwner) {
            setState((byte) ENGAGE);
            return false;
        } else if (opponent.getControllerState() == BOUNCE) {
            this.targetUnit ^= 1;
            setState((byte) PAUSE);
            return false;
        } else if (target.hasPendingShot() && Court.rollDice() < 128) {
            setState((byte) BOUNCE);
            return false;
        } else {
            int dx = partner.getPos(0) - target.getPos(0);
            int dz = partner.getPos(2) - target.getPos(2);
            int length = dx * dx + dz * dz;
            length = Math.max(1, Court.isqrt(length));
            int offset = 1408;
            // The spot is 1408 from the target on the line toward its partner (on the target
            // itself when both stand on one spot).
            this.x1 = target.getPos(0) + dx * offset / length;
            this.x2 = target.getPos(2) + dz * offset / length;
            if (this.unit.getTeamGroup() != 0) {
                if (this.x1 > 0) {
                    this.x1 = -2048;
                }
            } else if (this.x1 < 0) {
                this.x1 = 2048;
            }

            this.arriveDistSq = 589824;
            this.stopDistSq = 262144;
            this.desiredDir = this.unit.findTargetSlot(this.targetUnit, true);
            return true;
        }
    }

    /**
     * Runs toward a point 32768 out along the target's last direction, then after
     * randomInRange(20, 40) updates goes to ENGAGE if the opponent-side unit heads to the target,
     * else CHOOSE. Radii aren't set here, so the previous state's stay in force.
     */
    public final boolean doBounce() {
        Unit target = GameScreen2.units[this.targetUnit];
        Unit opponent = GameScreen2.units[this.unit.getOpponentSide()];
        if (this.stepCounter == 0) {
            this.x1 = target.getPos(0);
            this.x2 = target.getPos(2);
            short lastDir = target.getLastDir();
            // lastDir 1 to 3 adds to x, 3 to 5 adds to z, 5 to 7 subtracts from x, 7, 0 and 1
            // subtract from z; e.g. 3 raises both x and z by 32768, 0 only lowers z.
            if ((lastDir + 7) % 8 < 3) {
                this.x1 += 32768;
            }

            if ((lastDir + 5) % 8 < 3) {
                this.x2 += 32768;
            }

            if (lastDir > 4) {
                this.x1 -= 32768;
            }

            if ((lastDir + 1) % 8 < 3) {
                this.x2 -= 32768;
            }

            this.stepCounter = Court.randomInRange(20, 40);
            // counter keeps the target index for the run and restores targetUnit at the end.
            this.counter = this.targetUnit;
        }

        --this.stepCounter;
        if (this.stepCounter == 0) {
            this.targetUnit = this.counter;
            if (opponent.getHeading() == this.targetUnit) {
                setState((byte) ENGAGE);
            } else {
                setState((byte) CHOOSE);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Waits randomInRange(10, 30) updates, the first decrement in the entering call, then ENGAGE
     * on the target doFlee switched to; the target point stays as it was.
     */
    public final boolean doPause() {
        if (this.stepCounter == 0) {
            this.stepCounter = Court.randomInRange(10, 30);
        }

        --this.stepCounter;
        if (this.stepCounter == 0) {
            setState((byte) ENGAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loose ball outside STATE_IDLE: on to STEER in the same update.
     */
    public final boolean doExit() {
        setState((byte) STEER);
        return false;
    }

    /**
     * Holds still when the opponent-side unit is nearer its target than this unit is (nonzero
     * group) or within 1792 of it (group 0, 3211264 is its square); otherwise follows the Game
     * position.
     */
    public final boolean doSteer() {
        Unit opponent = GameScreen2.units[this.unit.getOpponentSide()];
        boolean holdPosition = false;
        if (this.unit.getTeamGroup() != 0) {
            if (opponent.distanceToTarget() < this.unit.distanceToTarget()) {
                holdPosition = true;
            }
        } else if (opponent.distanceToTarget() < 3211264) {
            holdPosition = true;
        }

        if (holdPosition) {
            this.x1 = this.unit.getPos(0);
            this.x2 = this.unit.getPos(2);
            this.arriveDistSq = 0;
            this.stopDistSq = 0;
            return true;
        } else {
            switch (this.stepCounter) {
                // Step 0 records the ball heading and falls into step -1 at once.
                case 0:
                    this.mode = Court.pathAngle(Game.getVel(0), Game.getVel(2), false);
                    --this.stepCounter;
                    // falls through
                case -1:
                    short ballAngle = Court.pathAngle(Game.getVel(0), Game.getVel(2), false);
                    // A heading change aims 32 saved velocity steps past the position, using the
                    // velocity stored on the last unchanged update. stepCounter becomes 9 to 19
                    // and counts down through default to 0, which records the heading afresh.
                    if (this.mode != ballAngle) {
                        this.mode = ballAngle;
                        this.x1 = Game.getPos(0) + 32 * this.counter;
                        this.x2 = Game.getPos(2) + 32 * this.auxCounter;
                        this.stepCounter += Court.randomInRange(10, 20);
                    } else {
                        // Unchanged heading: follow the position exactly at zero radii, or in
                        // STATE_BOUNCE go to x 11584 or -11008 on z 0 by Court.possession; the
                        // velocity is stored for the next change.
                        if (Game.state == Game.STATE_BOUNCE) {
                            this.x1 = Court.possession != 0 ? 11584 : -11008;
                            this.x2 = 0;
                        } else {
                            this.x1 = Game.getPos(0);
                            this.x2 = Game.getPos(2);
                        }

                        this.arriveDistSq = 0;
                        this.stopDistSq = 0;
                        this.counter = Game.getVel(0);
                        this.auxCounter = Game.getVel(2);
                    }
                    break;
                default:
                    --this.stepCounter;
            }

            return true;
        }
    }

    /**
     * Stands still at zero radii; never leaves the state by itself.
     */
    public final boolean doHold() {
        this.x1 = this.unit.getPos(0);
        this.x2 = this.unit.getPos(2);
        this.arriveDistSq = 0;
        this.stopDistSq = 0;
        return true;
    }

    /**
     * Post-decrement: from 5 it returns true for five updates and on the sixth goes to IDLE, which
     * runs at once.
     */
    public final boolean doCountdown() {
        if (this.stepCounter-- != 0) {
            return true;
        } else {
            setState((byte) IDLE);
            return false;
        }
    }

    /**
     * STOP: the same standstill as doHold; only handleEvent or reset move on.
     */
    public final boolean freeze() {
        this.x1 = this.unit.getPos(0);
        this.x2 = this.unit.getPos(2);
        this.arriveDistSq = 0;
        this.stopDistSq = 0;
        return true;
    }

    /**
     * Unchanged for group 0, negated otherwise; orientForOpponent does the reverse, so for group
     * 0, 1024 gives 1024 here and -1024 there.
     */
    public final int orientForSide(int value) {
        if (this.unit.getTeamGroup() != 0) {
            value = -value;
        }

        return value;
    }

    public final int orientForOpponent(int value) {
        if (this.unit.getTeamGroup() == 0) {
            value = -value;
        }

        return value;
    }

    /**
     * True for x above 0 in group 0 and below 0 otherwise; x exactly 0 counts as neither.
     */
    public final boolean isOnSide() {
        return this.orientForSide(this.unit.getPos(0)) > 0;
    }

    /**
     * Within the half (local x 0 to 12032, z -6400 to 6400, x negated for group 0) bit 0 is set
     * from x 6016 and bit 1 from z 0, e.g. x 7000, z -100 gives zone 1; outside it returns -1.
     */
    public final static int zoneOf(int posX, int posZ, int team) {
        int localX = team != 0 ? posX : -posX;
        int localZ = posZ;
        if (localX >= 0 && localX <= 12032 && localZ >= -6400 && localZ <= 6400) {
            int zone = 0;
            if (localX >= 6016) {
                zone++;
            }

            if (localZ >= 0) {
                zone += 2;
            }

            return zone;
        }

        return -1;
    }

    /**
     * A 3 by 3 grid over the same area; dividing by 12033 and 12801 keeps the top edges in column
     * and row 2. E.g. local x 6016, z 0 gives column 1, row 1, cell 4; x 12032 gives column 2.
     */
    public static final int cellIndex(int posX, int posZ, int team) {
        int localX = team != 0 ? posX : -posX;
        int localZ = posZ;
        if (localX >= 0 && localX <= 12032 && localZ >= -6400 && localZ <= 6400) {
            return 0 + localX * 3 / 12033 + 3 * ((localZ + 6400) * 3 / 12801);
        }

        return -1;
    }

    /**
     * Random point inside the cell: column step 4010 plus 256 to 3754, row step 4266 up from z
     * -6400 plus 256 to 4010, x negated for group 0 as in cellIndex.
     */
    public static final Point toPoint(int cell, int team) {
        int pointX = cell % 3 * 4010 + Court.randomInRange(256, 3754);
        int pointZ = -6400 + cell / 3 * 4266 + Court.randomInRange(256, 4010);
        if (team == 0) {
            pointX = -pointX;
        }

        scratchPoint.set(pointX, pointZ);
        return scratchPoint;
    }

    /**
     * One of the five sizeTable entries, chosen by nextRandom() % 5.
     */
    public static final int randomSize() {
        int roll = Court.nextRandom();
        return sizeTable[roll % 5];
    }

    /**
     * 1 when scaledAccuracy is 100 or more, else 0; doChase uses it to add mirror weight.
     */
    public final int getChanceFromDelay() {
        return unit.scaledAccuracy() >= 100 ? 1 : 0;
    }
}
