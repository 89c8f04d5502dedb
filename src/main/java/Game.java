/*
 * Simulates the ball on a 3D court in fixed-point units and hands it between the four units
 * through Court. The start methods (startPass, startShot, startLooseBall, startDunk, resolveCatch)
 * set state, position and velocity. update then advances that state once per frame while no unit
 * holds the ball, and placeSprites projects the result onto the ball and shadow sprites, shifted
 * by the Camera offset. initArrays must run before initSprites, reset or any launch, because they
 * all write into pos and vel. SaveState and announce record how each shot ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {
	 /**
    *
    *
    * Balls
    */

	public static boolean foulCalled;

	// Game states
	public static int state;//states
	/**
	 * Values of state; update has a case for each of the other four, so under STATE_NONE the ball
	 * does not move.
	 */
	public static final int  STATE_NONE       = 0;
	public static final int STATE_RELEASE   = 1;  // loose ball, anyone can catch it
	public static final int STATE_ARC       = 2;  // pass flying to the receiver
	public static final int STATE_BOUNCE    = 3;  // shot flying to the basket
	public static final int STATE_IDLE 	  = 4;  // dead ball
	
	/**
	 * Ball world state arrays.
	 */
	public static int [] pos;
	/**
	 * pos holds X, height and Z; vel holds the change of each per frame, applied by update while
	 * no unit holds the ball.
	 */
	public static int [] vel;

	// Sprite references
	public static Sprite ballSprite;
	/**
	 * Five-by-two black rectangle drawn at floor height under the ball.
	 */
	public static Sprite shadowSprite;

	// Ball state
	public static int shooter;
	/**
	 * Frames left in a pass; each ARC frame moves the ball by the remaining distance divided by
	 * this count, and at 1 the receiver takes the ball.
	 */
	public static int flightFrames;
	/**
	 * Rolled at launch in startShot or resolveCatch; the BOUNCE state reads it when the ball falls
	 * back below rim height.
	 */
	public static boolean  shotMade;
	/**
	 * Set when findRebounder picks a blocker; with reboundTimer at 1, the first BOUNCE frame turns
	 * the shot into a loose ball.
	 */
	public static boolean  rebound;
	public static boolean  threePointer;
	public static int reboundTimer;
	/**
	 * Animation index of the blocking unit, reused by setRandomVel as a pair index into
	 * Court.dirTable, so index*2+1 must stay inside that table.
	 */
	public static short catchRating;
	/**
	 * Shooter or scorer read by the stats, announcements and findRebounder; distinct from shooter,
	 * which holds the receiver during a pass.
	 */
	public static int activePlayer;
	/**
	 * Index picked by findRebounder; meaningful only while rebound is true.
	 */
	public static int reboundTarget;

	// Timing
	public static int cooldown;
	  /**
    *
    *
    * Init
    */
	public static final void initArrays() {
	    // Must run before initSprites, reset or any launch, which index these arrays without
	    // allocating them.
	    pos = new int[3];   // X, Y(height), Z
	    vel = new int[3];
		GameManager.collectGarbage();
	}

	/**
	 * Create ball and shadow sprites.
	 */
	public static final boolean initSprites() {
	    shotMade = true;
	    Image ballImg = null;

	    // Initialize ball state
	    pos[0] = 0;
	    pos[1] = 7680;
	    pos[2] = 0;
	    vel[0] = 0;
	    vel[1] = 1536;
	    vel[2] = 0;
	    cooldown = 0;
	    state = STATE_IDLE;
	    //load the ball
	    ballImg = ResourceLoader.frameImages[1];
	    Point pt = new Point(50,50);//creates a point
	    ballSprite = new Sprite(ballImg, pt, 1); //a moving ball

	    if (ballSprite==null) return false;

	    // Create shadow sprite (small black rectangle)
	    Image shadImg = Image.createImage(5,2);
	    Graphics g = shadImg.getGraphics();
	    g.setColor(0x000000);
	    g.fillRect(0,0,5,2);
	    pt.set(0,0);
	    shadowSprite = new Sprite(shadImg, pt, 2);//a shadow thing

	    if (shadowSprite==null) return false;
	    // Positions both sprites from pos before the first frame, so they do not stay at the
	    // points they were built with.
	    placeSprites();

	    if (state==STATE_NONE) setVisible(false);

	    GameManager.collectGarbage();
	    return true;
	}

	/**
	    *
	    *
	    * Position helpers
	    */
	
	public static final int getPos(int i)       { return pos[i]; }
	public static final int getVel(int i)       { return vel[i]; }
	public static final void clearVel() {
	    vel[0] = 0; vel[1] = 0; vel[2] = 0;
	}
	
	/**
	    * Reset ball to center court above hoop.
	    */
	
	public static final void reset() {
	    pos[0] = 0;
	    pos[1] = 7680;
	    pos[2] = 0;
	    vel[0] = 0;
	    vel[1] = 1536;
	    vel[2] = 0;
	    state = STATE_IDLE;
	    placeSprites();
	    ballSprite.visible = true;
	    shadowSprite.visible = true;
	}
	/**
	    * Update ball physics and state.
	    * Dispatches to state-specific handler.
	    */
	   public static final void update() {
	       // Returning before the countdown keeps cooldown frozen while the court is paused.
	       if (Court.paused) return;
	       // cooldown blocks catches in RELEASE and IDLE until it reaches zero; it keeps counting
	       // while a unit holds the ball.
	       if (cooldown != 0) cooldown--;
	       // While a unit holds the ball, the ball is positioned elsewhere, so no state runs.
	       if (Court.ballOwner != -1) return;

	       // Dispatch to state handler
	       switch (state) {
	           case STATE_ARC: {
	               // Pass flying toward the receiver
	               if (flightFrames > 1) {
	                   // The target is read every frame, so the pass follows a moving receiver.
	                   // Example: 900 units left with 9 frames gives steps of 100.
	                   int targetX = GameScreen2.units[shooter].getPos(0);
	                   int targetZ = GameScreen2.units[shooter].getPos(2);
	                   int stepX = (targetX - pos[0]) / flightFrames;
	                   int stepZ = (targetZ - pos[2]) / flightFrames;
	                   pos[0] += stepX;
	                   pos[2] += stepZ;
	                   vel[1] -= 136;
	                   pos[1] += vel[1];
	                   if (pos[1] < 768) {
	                       // Reflects the dip below floor level 768 back above it, reverses the
	                       // velocity, subtracts one more gravity step and keeps 6/8. Example: vel
	                       // -800 becomes 800, then 664, then 3984 >> 3 = 498.
	                       pos[1] += 2*(768 - pos[1]);
	                       vel[1] *= -1;
	                       vel[1] -= 136;
	                       vel[1] *= 6;
	                       vel[1] >>= 3;
	                   }

	                   // Intercept check
	                   if (!foulCalled) {
	                       // Units are checked in index order and the loop stops at the first one
	                       // in range, so at most one defender gets a roll per frame.
	                       for (int i = 0; i < 4; i++) {
	                           Unit u = GameScreen2.units[i];
	                           if (u.getTeamGroup() == Court.possession) continue;
	                           int dist = Court.distanceSq(u.getPos(0), u.getPos(2), pos[0], pos[2]);
	                           // 256*256*16 is 1024 squared, so only units within 1024 floor units
	                           // can intercept.
	                           if (dist > (256*256*16)) continue;
	                           // The shift binds last: ((128*(1024-distance)/1024) * scaledSpeed)
	                           // >> 8. Example: distance 512 gives 64 before scaling, and a
	                           // scaledSpeed of 256 would keep 64.
	                           int chance = 128 * (1024-Court.isqrt(dist)) / 1024 * u.scaledSpeed() >> 8;
	                           int roll = Court.rollDice();
	                           // A failed roll sets foulCalled, which ends intercept checks for
	                           // the rest of this pass and stops Camera.snapToBall from following
	                           // it.
	                           if (roll >= chance) {
	                               foulCalled = true;
	                               break;
	                           }
	                           Court.setBallHolder((byte)i);
	                           Court.setPossession(u.getTeamGroup());
	                           GameScreen2.units[i].setIdleAnim();
	                           for (int j = 0; j < 4; j++)
	                               GameScreen2.units[j].sendCommand(2);
	                           ballSprite.visible = false;
	                           shadowSprite.visible = false;
	                           if (u.getTeamGroup() == 0)
	                               GameScreen2.units[i].requestTurn();
	                           Court.refreshTeam();
	                           break;
	                       }
	                   }

	                   // The count drops after each move, so a pass launched with 10 frames moves
	                   // nine times and the receiver takes the ball on the tenth update.
	                   flightFrames--;
	                   placeSprites();
	               } else {
	                   ballSprite.visible = false;
	                   shadowSprite.visible = false;
	                   Court.setBallHolder((byte)shooter);
	                   Court.setPossession(GameScreen2.units[shooter].getTeamGroup());
	                   GameScreen2.units[shooter].setIdleAnim();
	                   GameScreen2.units[shooter].sendCommand(1);
	               }
	               break;
	           }

	           case STATE_BOUNCE: {
	               // Shot in flight
	               pos[0] += vel[0];
	               // Uses the same half-step gravity as moveBall, but with no clamping or floor
	               // bounce; startShot sizes vel so the ball reaches 13824 after about arcFrames
	               // frames.
	               pos[1] += vel[1] - 68;
	               pos[2] += vel[2];
	               vel[1] -= 136;

	               // Rebound timer
	               if (rebound && --reboundTimer == 0) {
	                   state = STATE_RELEASE;
	                   setRandomVel();
	                   Court.setMode(3);
	                   Court.refreshCourt();
	                   announce(activePlayer, 3);
	               } else if (vel[1] < 0 && pos[1] < 13824) {
	                   // Ball reached hoop height falling down
	                   Court.refreshTeam();
	                   Court.refreshCourt();

	                   if (shotMade) {
	                       // Made shot
	                       GameCanvas.playMusic(3,false);
	                       // The left basket (x < 0) is index 0, the one team group 0 aims at in
	                       // startShot, so makes there go to the team 0 stats and scores[0].
	                       int goalHalf = (pos[0] < 0) ? 0 : 1;
	                       CourtSide.side = goalHalf;

	                       // Snapping keeps the sign of x, so the pos[0] < 0 checks below still
	                       // see the same basket.
	                       pos[0] = (pos[0] < 0) ? -11008 : 11584;
	                       pos[1] = 13824;
	                       pos[2] = 0;
	                       vel[0] = vel[1] = vel[2] = 0;
	                       state = STATE_IDLE;

	                       // Update score
	                       if (pos[0] < 0) {
	                           if (threePointer) { SaveState.threesMade++; SaveState.shotsMade++; }
	                           else SaveState.shotsMade++;
	                           // hotHand counts made left-basket shots up to 3; a miss by unit
	                           // 0 or 1 resets it unless it already reached 3.
	                           if (SaveState.hotHand < 3) SaveState.hotHand++;
	                       } else {
	                           if (threePointer) { SaveState.opponentThreesMade++; SaveState.opponentShotsMade++; }
	                           else SaveState.opponentShotsMade++;
	                       }
	                       GameScreen2.units[activePlayer].addHit();
	                       SaveState.scores[(pos[0]<0)?0:1] += threePointer?3:2;
	                       announce(activePlayer, threePointer?2:1);
	                       // Phase 2 with no pending catcher leaves the ball dead in IDLE until
	                       // pendingCatcher names a unit.
	                       Court.setMode(5);
	                       Court.setPhase((short)2);
	                       Court.ballLive = false;
	                       Court.pendingCatcher = -1;
	                   } else {
	                       // Missed shot
	                       GameScreen2.units[activePlayer].addMiss();
	                       announce(activePlayer, threePointer?5:4);
	                       // randomizeBounce reads the downward vel[1] left over from the flight
	                       // to size the bounce, so it runs before vel is changed.
	                       randomizeBounce();
	                       state = STATE_RELEASE;
	                       if (activePlayer < 2 && SaveState.hotHand != 3)
	                           SaveState.hotHand = 0;
	                   }
	               }
	               placeSprites();
	               break;
	           }

	           case STATE_RELEASE: {
	               // Loose ball moving (anyone can catch)
	               moveBall();

	               // The first unit in index order whose box holds the ball takes it; the active
	               // unit's box is 1.5 times larger, 1536 on X and Z and 6144 in height, instead
	               // of 1024 and 4096.
	               for (int i = 0; i < 4; i++) {
	                   Unit u = GameScreen2.units[i];
	                   int dx = Math.abs(u.getPos(0) - pos[0]);
	                   int dy = Math.abs(u.getPos(1) - pos[1]);
	                   int dz = Math.abs(u.getPos(2) - pos[2]);
	                   boolean user = i == Court.getActiveId();
	                   int rangeX = user ? 1024 + (1024 >> 1) : 1024;
	                   int rangeY = user ? 4096 + (4096 >> 1) : 4096;
	                   int rangeZ = user ? 1024 + (1024 >> 1) : 1024;
	                   if (dx > rangeX || dy > rangeY || dz > rangeZ) continue;

	                   // During cooldown the first unit in range ends the loop, so no unit catches
	                   // on that frame.
	                   if (cooldown != 0) break;
	                   ballSprite.visible = false;
	                   shadowSprite.visible = false;
	                   Court.setBallHolder((byte)i);
	                   // refreshTeam runs only when possession changes hands.
	                   if (Court.possession != u.getTeamGroup()) {
	                       Court.setPossession(u.getTeamGroup());
	                       Court.refreshTeam();
	                   }
	                   if (u.getTeamGroup() == 0) u.requestTurn();
	                   for (int j = 0; j < 4; j++)
	                       GameScreen2.units[j].sendCommand(4);
	                   u.setIdleAnim();
	                   break;
	               }
	               // After a catch the holder positions the ball, so the sprites are placed only
	               // while it stays loose.
	               if (Court.ballOwner == -1) placeSprites();
	               break;
	           }

	           case STATE_IDLE: {
	               // Dead ball; at phase 2 the pending catcher may pick it up
	               moveBall();
	               placeSprites();
	               // Only at phase 2 and only for the pending catcher; this box has no user bonus.
	               if (SaveState.phase != 2 || Court.pendingCatcher == -1) break;
	               Unit u = GameScreen2.units[Court.pendingCatcher];
	               int dx = Math.abs(u.getPos(0) - pos[0]);
	               int dy = Math.abs(u.getPos(1) - pos[1]);
	               int dz = Math.abs(u.getPos(2) - pos[2]);
	               if (dx > 1024 || dy > 4096 || dz > 1024 || cooldown != 0) break;
	               ballSprite.visible = false;
	               shadowSprite.visible = false;
	               Court.setBallHolder(u.getSideId());
	               Court.setPossession(u.getTeamGroup());
	               for (int i = 0; i < 4; i++)
	                   GameScreen2.units[i].sendCommand(6);
	               u.setIdleAnim();
	               break;
	           }
	       }
	   }

	/**
	 * Move the ball, clamp it to the court and bounce it off the floor.
	 */
	public static final void moveBall() {
	    pos[0] += vel[0];
	    // Position gains the average of the velocity before and after gravity (v - 68, then a drop
	    // of 136), so height follows a parabola sampled once per frame.
	    pos[1] += vel[1] - 68;
	    pos[2] += vel[2];
	    vel[1] -= 136;

	    // Clamp to court
	    if (state != STATE_IDLE) {
	        // Only live states are clamped; hitting an edge zeroes that velocity component rather
	        // than bouncing.
	        if (pos[0] < Court.courtMinX) { pos[0] = Court.courtMinX; vel[0] = 0; }
	        if (pos[0] > Court.courtMaxX) { pos[0] = Court.courtMaxX; vel[0] = 0; }
	        if (pos[2] < Court.courtMinZ) { pos[2] = Court.courtMinZ; vel[2] = 0; }
	        if (pos[2] > Court.courtMaxZ) { pos[2] = Court.courtMaxZ; vel[2] = 0; }
	    }

	    // Floor bounce
	    if (pos[1] < 768) {
	        // Unlike the pass arc, height is set to 768 instead of reflected, 5/8 of the reversed
	        // speed is kept and floor speed is halved. Example: vel -800 becomes 800, then 664,
	        // then 3320 / 8 = 415.
	        pos[1] = 768;
	        vel[1] *= -1;
	        vel[1] -= 136;
	        vel[1] *= 5;
	        vel[1] /= 8;
	        vel[0] /= 2;
	        vel[2] /= 2;
	    }
	}

	/**
	     * Sync ball sprite and shadow sprite to current 3D position.
	     */
	
	public static final void placeSprites() {
	    // Court.toScreen gives screen coordinates; Camera.getOffset adds the horizontal scroll,
	    // and the 3 pixel shift moves the anchor up and to the left.
	    Point ballPt = Court.toScreen(pos[0],pos[1],pos[2]);
	    ballPt.x -= 3;
	    ballPt.y -= 3;
	    ballPt.x += Camera.getOffset();
	    ballSprite.position.set(ballPt.x,ballPt.y);
	    // Only the ball's draw layer follows its Z depth; the shadow's layer is not changed here.
	    int depth = Court.depthOf(pos[2]);
	    ballSprite.layer = depth;
	    // The shadow projects the same X and Z at height 0, drawn one pixel lower.
	    Point shadPt = Court.toScreen(pos[0],0,pos[2]);
	    shadPt.x -= 3;
	    shadPt.y -= 3;
	    shadPt.x += Camera.getOffset();
	    shadowSprite.position.set(shadPt.x,shadPt.y+1);
	}

	/**
	    * Launch pass from passer toward target position.
	    * @param passer Player throwing the pass
	    * @param target Player receiving the pass
	    * @param passerX X offset for start position
	    * @param passerY Y offset for start position
	    * @param passerZ Z offset for start position
	    */
	   public static final void startPass(int passer, int target,
	       int passerX, int passerY, int passerZ) {
	       Unit pa = GameScreen2.units[passer];
	       // During a pass, shooter holds the receiver; update and getShooter read it as the
	       // target.
	       shooter = target;
	       state = STATE_ARC;
	       // Clearing the holder lets update run the ARC state from the next frame.
	       Court.setBallHolder((byte)-1);
	       flightFrames = 10;
	       pa.sendCommand(0);

	       pos[0] = pa.getPos(0) + passerX;
	       pos[1] = pa.getPos(1) + passerY;
	       pos[2] = pa.getPos(2) + passerZ;
	       vel[0] = 0;
	       vel[1] = Court.isUserTurn() ? 0 : 0;
	       vel[2] = 0;
	       // Clearing foulCalled allows intercept rolls and camera following again for this pass.
	       foulCalled = false;
	       ballSprite.visible = true;
	       shadowSprite.visible = true;
	       placeSprites();
	   }

	   /**
	    * Launch shot from player.
	    * @param player Shooting player
	    * @param startX X offset for start position
	    * @param startY Y offset for start position
	    * @param startZ Z offset for start position
	    */
	   public static final void startShot(int player, int startX, int startY, int startZ) {
	       Unit pa = GameScreen2.units[player];
	       state = STATE_BOUNCE;
	       Court.setBallHolder((byte)-1);
	       // Set before findRebounder and the stats, which both read activePlayer.
	       activePlayer = player;

	       for (int i = 0; i < 4; i++)
	           GameScreen2.units[i].sendCommand(3);

	       pos[0] = pa.getPos(0) + startX;
	       pos[1] = pa.getPos(1) + startY;
	       pos[2] = pa.getPos(2) + startZ;

	       // Target basket
	       int targetX = (pa.getTeamGroup() == 0) ?
	           -11008 : 11584;

	       // Three-pointer check
	       threePointer = Court.isOnGoalSide(pa.getPos(0), pa.getPos(2), pa.getTeamGroup());
	       int arcFrames;
	       // A three flies for 15 frames instead of 12; attempts are counted here, and makes are
	       // counted when the BOUNCE state resolves the shot.
	       if (threePointer) {
	           arcFrames = 15;
	           if (pa.getTeamGroup() == 0) {
	               SaveState.threesTried++;
	               SaveState.shotsTried++;
	           } else {
	               SaveState.opponentThreesTried++;
	               SaveState.opponentShotsTried++;
	           }
	       } else {
	           arcFrames = 12;
	           if (pa.getTeamGroup() == 0) SaveState.shotsTried++;
	           else SaveState.opponentShotsTried++;
	       }

	       // Spreads the horizontal distance evenly over arcFrames frames.
	       vel[0] = (targetX - pos[0]) / arcFrames;
	       // Adds arcFrames*136/2 to repay the gravity lost over the flight, so the ball reaches
	       // 13824 on the last frame. Example: from 7680 over 12 frames, 6144/12 + 816 = 1328, and
	       // the twelve steps of vel - 68, losing 136 each frame, add up to 6144.
	       vel[1] = (13824 - pos[1]) / arcFrames - (arcFrames * -136 >> 1);
	       vel[2] = (0 - pos[2]) / arcFrames;

	       pa.onIdle();
	       int makeRate = pa.calcScore(threePointer);
	       // The result is fixed at launch; the flight only plays it out.
	       shotMade = Court.rollDice() < makeRate;
	       rebound = findRebounder(false);
	       // For a block, reboundTimer 1 makes the next BOUNCE frame turn the ball loose, and the
	       // blocker's animation index chooses its direction.
	       if (rebound) {
	           reboundTimer = 1;
	           catchRating = GameScreen2.units[reboundTarget].getAnimIndex();
	           if (reboundTarget == Court.getActiveId()) SaveState.blocks++;
	           if (GameScreen2.units[reboundTarget].getTeamGroup() == 1)
	               SaveState.opponentBlocks++;
	       }
	       ballSprite.visible = true;
	       shadowSprite.visible = true;
	       placeSprites();
	   }

	   /**
	    * Launch loose ball after defender deflection.
	    * @param defender Deflecting player
	    */
	   public static final void startLooseBall(int defender) {
	       // The deflecting defender becomes the pass target, so the ARC state carries the ball to
	       // them over 10 frames.
	       shooter = defender;
	       state = STATE_ARC;
	       flightFrames = 10;
	       // Set to true so that no intercept roll runs on this flight and the camera does not
	       // follow it.
	       foulCalled = true;
	       // defender / 2 gives the team half of the index, as catcher >> 1 does in resolveCatch;
	       // requestTurn runs only for half 0.
	       int opp = defender / 2;
	       if (opp == 0)
	           GameScreen2.units[defender].requestTurn();
	       for (int i = 0; i < 4; i++)
	           GameScreen2.units[i].sendCommand(2);

	       Unit defenderUnit = GameScreen2.units[defender];
	       vel[0] = 0;
	       // Starts the ARC height step with a downward speed; ARC frames never read vel[0] or
	       // vel[2].
	       vel[1] = -1280;
	       vel[2] = 0;
	       // Moves X by one unit toward the defender's half; the rest of pos stays where the ball
	       // was.
	       pos[0] += (defenderUnit.getPos(0) < 0) ? -1 : 1;
	   }

	   /**
	    * Release the ball from the holder upward with a random velocity.
	    * @param player Player holding the ball
	    * @param defender Player whose direction sets the velocity
	    */
	   public static final void startDunk(int player, int defender) {
	       Unit pa = GameScreen2.units[player];
	       activePlayer = player;

	       // Returns without moving the ball unless this player holds it.
	       if (Court.ballOwner != player) return;
	       state = STATE_IDLE;

	       Court.setBallHolder((byte)-1);
	       ballSprite.visible = true;
	       shadowSprite.visible = true;

	       pos[0] = pa.getPos(0);
	       // Lifts the ball 10000 units above the player; setRandomVel then sends it sideways in
	       // the defender's direction.
	       pos[1] = pa.getPos(1) + 10000;
	       pos[2] = pa.getPos(2);

	       Court.refreshCourt();
	       if (defender == Court.getActiveId()) SaveState.blocks++;
	       if (GameScreen2.units[defender].getTeamGroup() == 1)
	           SaveState.opponentBlocks++;
	       announce(activePlayer, 3);
	       Court.setMode(3);
	       // catchRating must be set before setRandomVel, which reads it as the direction index.
	       catchRating = GameScreen2.units[defender].getAnimIndex();
	       setRandomVel();
	       // state passes through IDLE but ends as RELEASE, so the ball is loose on the next
	       // update.
	       state = STATE_RELEASE;
	       placeSprites();
	   }

	   /**
	    * Resolve catch attempt by player.
	    * @param catcher Catching player
	    */
	   public static final void resolveCatch(int catcher) {
	       Unit ca = GameScreen2.units[catcher];
	       activePlayer = catcher;
	       // catcher >> 1 picks the rim: half 0 uses the left rim at -11008, half 1 the right rim
	       // at 11584.
	       int side = catcher >> 1;

	       if (Court.ballOwner != catcher) return;
	       state = STATE_IDLE;
	       Court.setBallHolder((byte)-1);
	       ballSprite.visible = true;
	       shadowSprite.visible = true;

	       pos[0] = (side != 0) ? 11584 : -11008;
	       pos[1] = 13824;
	       pos[2] = 0;

	       ca.onIdle();
	       int oppA = ca.calcScore(false);
	       shotMade = Court.rollDice() < oppA;

	       Court.refreshCourt();
	       // Team group 0 overrides the roll and scores here; the dice decide only for other
	       // groups.
	       if (ca.getTeamGroup() == 0) shotMade = true;

	       if (!shotMade) {
	           ca.addMiss();
	           // This vel[1] sizes the bounce: randomizeBounce takes half of 2048 as 1024 and
	           // sends the ball up at 1024 to 1792.
	           vel[0] = 256;
	           vel[1] = -2048;
	           vel[2] = 0;
	           randomizeBounce();
	           Court.setMode(3);
	           state = STATE_RELEASE;
	           Court.refreshTeam();
	       } else {
	           GameCanvas.playMusic(3,false);
	           if (side == 0) {
	               SaveState.shotsTried++;
	               SaveState.shotsMade++;
	               if (SaveState.hotHand < 3) SaveState.hotHand++;
	           } else {
	               SaveState.opponentShotsTried++;
	               SaveState.opponentShotsMade++;
	           }
	           ca.addHit();
	           Court.setMode(5);
	           vel[0] = 0;
	           // The ball drops from 13824 through the rim while in IDLE, moved by moveBall.
	           vel[1] = -1024;
	           vel[2] = 0;
	           // A finish at the rim is worth 2 and counts the attempt and the make together,
	           // whereas startShot counts attempts at launch.
	           SaveState.scores[side] += 2;
	           announce(catcher, 0);
	           Court.setPhase((short)2);
	           Court.ballLive = false;
	           Court.pendingCatcher = -1;
	           Court.refreshTeam();

	           // endFlag is cleared and the count reset only when the user's unit scores with
	           // hotHand at 3.
	           if (SaveState.hotHand == 3 && catcher == Court.getActiveId() && Unit.endFlag) {
	               Unit.endFlag = false;
	               SaveState.hotHand = 0;
	           }
	       }
	       placeSprites();
	   }

	   /**
	    * Get pass receiver while a pass is in flight.
	    * @return Receiver index or -1
	    */
	   public static final int getShooter() {
	       // Returns the receiver only while a pass is in flight; Camera.snapToBall compares it
	       // with the partner of the active unit.
	       if (Court.ballOwner != -1) return -1;
	       if (state != STATE_ARC) return -1;
	       return shooter;
	   }

	   /**
	    * Find potential rebounder near active player.
	    * @param distCheck unused
	    * @return true if rebounder assigned
	    */
	   public static final boolean findRebounder(boolean distCheck) {
	       Unit shooterUnit = GameScreen2.units[activePlayer];
	       int oppHalf = shooterUnit.getOpponentGroup();
	       // Checks the two units of the opposing group, indices 2g and 2g+1.
	       for (int i = oppHalf * 2; i < oppHalf * 2 + 2; i++) {
	           Unit defender = GameScreen2.units[i];
	           int animDiff = shooterUnit.getAnimTime() - defender.getAnimFrame();
	           int dist = Court.distanceSq(shooterUnit.getPos(0),shooterUnit.getPos(2), defender.getPos(0),defender.getPos(2));
	           // 4194304 is 2048 squared, the largest floor distance from which a defender can
	           // block.
	           if (dist > 4194304) continue;
	           // The defender's animation frame must lie within 6 behind to 4 ahead of the
	           // shooter's animation time.
	           if (animDiff > 4 || animDiff < -6) continue;

	           int chance = 140;
	           if (shooterUnit.distanceFromGoal() < 256*256*256) chance = 179;
	           int range = defender.scaledRange();
	           int bonus = Court.teamBonus(defender.getTeamGroup());
	           // 171/256 is about two thirds, applied while the shooter is waiting.
	           int waitScale = shooterUnit.isWaiting() ? 171 : 256;
	           // Example: chance 140, scaledRange 256 and waitScale 256 give 140*256*256 >> 16 =
	           // 140; a team bonus of 256 keeps 140, and a bonus of 128 halves it to 70.
	           int score = (chance * range * waitScale >> 16) * bonus >> 8;

	           int roll = Court.rollDice();
	           // A roll equal to the score still blocks; the first defender who passes ends the
	           // search.
	           if (roll > score) continue;
	           reboundTarget = i;
	           return true;
	       }
	       return false;
	   }
	   /**
	    * Randomize ball bounce trajectory.
	    */
	   public static final void randomizeBounce() {
	       // Restarts the bounce from the rim on the side the ball is on.
	       pos[0] = (pos[0] < 0) ? -11008 : 11584;
	       pos[1] = 13824;
	       pos[2] = 0;

	       // Upward speed is half the incoming downward speed, randomized up to 1.75 times that.
	       // Example: vel[1] -2048 gives 1024 to 1792.
	       int amp = -vel[1] >> 1;
	       int rangeMax = amp + (3 * amp / 4);
	       vel[1] = Court.randomInRange(amp, rangeMax);

	       int velMag = Court.isqrt(vel[0] * vel[0] + vel[2] * vel[2]);
	       // A floor of 100 gives a ball that fell straight down some sideways speed; half the
	       // magnitude is then randomized up to 1.75 times.
	       if (velMag < 100) velMag = 100;
	       int baseSpeed = velMag >> 1;
	       int speedScale = Court.randomInRange(baseSpeed, baseSpeed + (3 * baseSpeed / 4));

	       // On the user's turn the ball leaves along a random direction index near 0, or near 16
	       // on the right half, scaled from Court.dirX and dirZ by >> 8.
	       if (Court.isUserTurn()) {
	           int angleVariance = Court.randomInRange(-8, 8);
	           if (pos[0] > 0) angleVariance += 16;
	           vel[0] = speedScale * Court.dirX(angleVariance) >> 8;
	           vel[2] = speedScale * Court.dirZ(angleVariance) >> 8;
	       } else {
	           // Otherwise it heads toward a random unit: X by the gap to that unit, Z by the
	           // unit's own Z, each scaled by speed and shifted right by 13 bits.
	           int targetUnit = Court.randomInRange(0, 3);
	           Unit u = GameScreen2.units[targetUnit];
	           vel[0] = -(speedScale * (pos[0] - u.getPos(0)) >> 5 >> 8);
	           vel[2] = speedScale * (u.getPos(2) >> 5) >> 8;
	       }
	   }

	   /**
	    * Snap ball to player position.
	    * @param holderIdx Player holding the ball
	    */
	   public static final void snapToPlayer(int holderIdx) {
	       Unit hp = GameScreen2.units[holderIdx];
	       pos[0] = hp.getPos(0);
	       // Holds the ball 5120 above the holder; sprites are not placed here, so placeSprites
	       // must run before the next draw.
	       pos[1] = hp.getPos(1) + 5120;
	       pos[2] = hp.getPos(2);
	       vel[0] = vel[1] = vel[2] = 0;
	       state = STATE_IDLE;
	       ballSprite.visible = true;
	       shadowSprite.visible = true;
	   }

	   /**
	    * Set world position component.
	    * @param idx Axis index (0=X, 1=Y, 2=Z)
	    * @param val New position value
	    */
	   public static final void setPos(int idx, int val) {
	       pos[idx] = val;
	   }

	   /**
	    * Set random velocity along the direction indexed by catchRating.
	    */
	   public static final void setRandomVel() {
	       // Speed is random between 128 and 512; vertical speed is zeroed, so the ball falls from
	       // its current height.
	       int speed = Court.randomInRange(128, 512);
	       vel[0] = Court.dirTable[catchRating * 2 + 0] * speed >> 8;
	       vel[1] = 0;
	       vel[2] = Court.dirTable[catchRating * 2 + 1] * speed >> 8;
	   }

	   /**
	    * Show or hide the ball and its shadow.
	    */
	   public static final void setVisible(boolean visible) {
	       ballSprite.visible = visible;
	       shadowSprite.visible = visible;
	   }

	   /**
	    * Show announcement on score overlay.
	    * @param playerIdx Scoring player index
	    * @param type Announcement type (0=score at rim, 1=2pt, 2=3pt, 3=rebound, 4=miss2, 5=miss3)
	    */
	   public static final void announce(int playerIdx, int type) {
	       // playerIdx % 4 keeps the lookup within the four units.
	       Unit u = GameScreen2.units[playerIdx % 4];
	       boolean streakHot = false;
	       boolean streakCold = false;

	       // A streak is reset as soon as it is reported, even when the type below shows nothing.
	       if (u.getConsecutiveHits() >= 4) {
	           streakHot = true;
	           u.resetCounters();
	       }
	       if (u.getStreak() >= 4) {
	           streakCold = true;
	           u.resetCounters();
	       }

	       int page;
	       switch (type) {
	           case 0: // Score at rim
	               page = streakHot ? Court.pick(34,35) : Court.pick(10,11,12);
	               break;
	           case 1: // 2-pointer
	               // A two shows a page only on a hot streak, and a missed two only on a cold
	               // streak.
	               if (!streakHot) return;
	               page = Court.pick(34,35);
	               break;
	           case 2: // 3-pointer
	               if (streakHot) page = Court.pick(34,35);
	               else page = Court.randomInRange(0, 7) + 14;
	               break;
	           case 3: // Rebound
	               // Rebound pages start at 22; pages 22 and 23 are shown below without the
	               // player's icons.
	               page = Court.randomInRange(0, 3) + 22;
	               break;
	           case 4: // Missed 2
	               if (!streakCold) return;
	               page = 33;
	               break;
	           case 5: // Missed 3
	               page = streakCold ? 33 : Court.randomInRange(0, 6) + 26;
	               break;
	           default:
	               return;
	       }

	       if (page != 22 && page != 23)
	           GameScreen.buildPage(page, u.getIcons());
	       else
	           GameScreen.showPage(page);

	       // Every page shown starts the popup timer at 30.
	       GameScreen.setPopupTimer(30);
	   }

}
