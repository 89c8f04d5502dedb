public class Camera {
	/**
    *
    *
    * Camera control
    */

	// Canvas layout constants
	public static final int minOffset = GameCanvas.canvasWidth - 240;  // Scroll range from zero...
	/**
	 * Halfway between minOffset and 0; with a canvas width of 176, minOffset is -64 and midOffset
	 * -32.
	 */
	public static final  int midOffset = minOffset / 2;

	// Camera mode lookup table [ballZone][userZone] -> mode
	
	public static byte modeTable[][];  
 
	/**
	    * Initialize camera mode lookup table.
	    */
	public static final void initTable() {
	   // Rows: zone of the ball or its holder; columns: the user unit's zone; values are the modes
	   // 0-4 handled in update.
	   modeTable = new byte[][]{
	       {0,0,0,0},
	       {0,3,1,1},
	       {1,1,4,2},
	       {2,2,2,2},
	   };
	    
	    GameManager.collectGarbage();
		  
	}

	// Camera state
	public static int offset,target;
	public static boolean snapped;

	/**
	 * Reset camera to default state.
	 */
	public static final boolean reset() {
	    offset  = midOffset;
	    target   = midOffset;
	    snapped  = false;
	    GameManager.collectGarbage();
		return true;
	}

	/**
	 * Get current offset.
	 */
	public static final int getOffset() { return offset; }

	/**
    *
    *
    * Camera control
    */
	
	/**
	 * Set target offset, clamped to valid range.
	 */
	public static void setTarget(int t) {
	    if (target==t) return;
	    target = t;
	    // Offsets stay in minOffset..0. The early return means clamping runs only when the value
	    // changes.
	    if (target > 0) target = 0;
	    if (target < minOffset) target = minOffset;
	}

	/**
	 * Update camera position.
	 */
	public static void update() {
	    if (snapToBall()) return;

	    Unit userU = GameScreen2.units[Court.getActiveId()];
	    Unit holder = (Court.ballOwner == -1) ? null :
	        GameScreen2.units[Court.ballOwner];

	    int userZone = zoneOf(userU.getPos(0));
	    int ballZone = zoneOf((holder!=null) ? holder.getPos(0) : Game.getPos(0));

	    byte mode = modeTable[ballZone][userZone];
	    if (SaveState.phase==1) mode = 1;

	    // Apply mode
	    switch (mode) {
	        case 0:
	            setTarget(0);
	            break;
	        case 1:
	            setTarget(midOffset);
	            break;
	        case 2:
	            setTarget(minOffset);
	            break;
	        case 3:
	            setTarget(Court.possession!=0 ? midOffset : 0);
	            break;
	        case 4:
	            setTarget(Court.possession!=0 ? minOffset : midOffset);
	            break;
	    }

	    // Scroll toward target
	    Point userPt = GameScreen2.units[Court.getActiveId()].getFrame(false);
	    int delta = target - offset;
	    int maxSpeed = 6;

	    if (snapped) {
	        snapped = false;
	    } else {
	        if (Unit.endFlag)
	            maxSpeed = 12;
	        else if (userPt.x < -4 || userPt.x > GameCanvas.canvasWidth+4)
	            maxSpeed = 12;
	        // Capped at 6 per frame, 12 when endFlag is set or the user is over 4 px off screen:
	        // target -64 from 0 moves -6.
	        if (delta < -maxSpeed) delta = -maxSpeed;
	        if (delta > maxSpeed) delta = maxSpeed;
	    }
	    offset += delta;
	    SpriteSet.dispatchInput(delta, 0);
	}

	/**
	 * Get camera zone for court position.
	 * @return zone 0 to 3
	 */
	public static int zoneOf(int x) {
	    // Zone bounds: below -3840 is 0, -3840..-1 is 1, 0..3840 is 2, above is 3.
	    if (x < -3840) return 0;
	    if (x <  0     ) return 1;
	    if (x <= 3840) return 2;
	    return 3;
	}

	/**
	 * Follow the ball while it is loose, if appropriate.
	 * @return true if the camera is tracking the loose ball
	 */
	public static boolean snapToBall() {
	    if (Court.ballOwner != -1) return false;
	    snapped = false;

	    boolean doSnap = false;

	    // Pass in flight to the user's teammate
	    if (Game.state==Game.STATE_ARC &&
	        !Game.foulCalled && Game.getShooter()==(Court.getActiveId()^1))
	        doSnap = true;

	    // Shot in flight while team 0 has possession
	    if (Game.state==Game.STATE_BOUNCE && Court.possession==0)
	        doSnap = true;

	    if (!doSnap) return false;

	    // Snap to ball world position
	    Point scrPt = Court.toScreen(Game.getPos(0),Game.getPos(1),Game.getPos(2));
	    // Turns the ball's screen X into the offset that centres it: width 176, ball at 120 gives
	    // -32.
	    scrPt.x -= GameCanvas.canvasWidth/2;
	    scrPt.x = -scrPt.x;

	    // Never scrolls back against the ball's X velocity; still returns true so update skips the
	    // mode table.
	    if (Game.getVel(0) > 0) {
	        if (scrPt.x > target) return true;
	    } else {
	        if (scrPt.x < target) return true;
	    }

	    setTarget(scrPt.x);
	    int delta = target - offset;
	    offset += delta;
	    SpriteSet.dispatchInput(delta, 0);
	    return true;
	}

}
