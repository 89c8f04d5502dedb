import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match rules, through the real classes inside a match started from the menu: the game's own
 * frames are held (GameCanvas.hidden) and the test runs the match screen's frames itself, so each
 * case starts from a placed court and, where it matters, a fixed dice roll.
 */
public class CourtRulesTest {
    static Unit[] u;
    static long now;

    /** Every roll 0: shots go in, a defender in reach always blocks, steals and intercepts. */
    static final Random ZERO = new Random() {
	public int nextInt() {
	    return 0;
	}
    };

    @BeforeClass
    public static void startMatch() {
	MidletHarness.start();
	MatchTest.startQuickMatch();
	// hidden, the canvas asks for no more frames of its own (busy would be cleared by a frame
	// still running); the frame under way ends meanwhile
	GameCanvas.hidden = true;
	MidletHarness.frames(10);
	u = GameScreen2.units;
	now = System.currentTimeMillis() + 10000;
	step(1);
    }

    static void step(int n) {
	for (int i = 0; i < n; i++) {
	    now += 40;
	    GameCanvas.currentScreen.updateTimer(now);
	}
    }

    static boolean stepUntil(MidletHarness.Condition c, int max) {
	for (int i = 0; i < max && !c.ok(); i++)
	    step(1);
	return c.ok();
    }

    /** Play (phase 0), the user on unit 0, everybody standing where place() puts them. */
    @Before
    public void arrange() {
	SaveState.phase = 0;
	SaveState.gameClock = 600000;
	SaveState.shotClock = 24000;
	Court.activeId = 0;
	Court.pendingCatcher = -1;
	Court.pendingShot = false;
	Game.state = Game.STATE_IDLE;
	Game.cooldown = 0;
	Court.random = ZERO;
	give(0);
	for (int i = 0; i < 4; i++) {
	    u[i].reset();
	    place(i, i < 2 ? -2000 - 3000 * i : 6000, 5000 - 10000 * (i & 1), 6);
	}
    }

    static void place(int i, int x, int z, int facing) {
	ActorState s = u[i].state;
	s.setCoordinate(0, x);
	s.setCoordinate(2, z);
	s.facing = (short) facing;
	s.playAnimation(Court.idleAnims[facing + (Court.ballOwner == i ? 8 : 0)]);
    }

    static void give(int i) {
	Court.setBallHolder((byte) i);
	Court.setPossession((byte) (i >> 1));
	Game.setVisible(false);
    }

    static MidletHarness.Condition phase(final int phase) {
	return new MidletHarness.Condition() {
	    public boolean ok() {
		return SaveState.phase == phase;
	    }
	};
    }

    /** A jump shot from x scores 2 inside the three-point line and 3 beyond it. */
    static void shoot(int x, int points) {
	int score = SaveState.scores[0], tries = SaveState.shotsTried, made = SaveState.shotsMade;
	int threes = SaveState.threesTried;
	place(0, x, 0, 6);
	u[0].handleKey('5');
	assertEquals("a jump shot", 81, u[0].state.currentAnim);
	assertTrue("the basket counts", stepUntil(phase(2), 60));
	assertEquals(score + points, SaveState.scores[0]);
	assertEquals(tries + 1, SaveState.shotsTried);
	assertEquals(made + 1, SaveState.shotsMade);
	assertEquals(threes + (points == 3 ? 1 : 0), SaveState.threesTried);
    }

    @Test
    public void twoAndThreePointsByDistance() {
	shoot(-11008 + 5500, 2);
	arrange();
	shoot(-11008 + 8000, 3);
    }

    /** After a basket the other group takes the ball out of bounds at its end and passes it in. */
    @Test
    public void inboundAfterABasket() {
	shoot(-11008 + 5500, 2);
	Court.random = new Random(5);
	final boolean[] outOfBounds = new boolean[1];
	assertTrue("play resumes", stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		if (Court.ballOwner >= 0 && Court.ballOwner == Court.pendingCatcher) {
		    assertEquals("the other group inbounds", 1, Court.ballOwner >> 1);
		    assertEquals(1, Court.possession);
		    if (u[Court.ballOwner].state.currentAnim >= 40 && u[Court.ballOwner].state.currentAnim < 46)
			outOfBounds[0] = !u[Court.ballOwner].isInBounds();
		}
		return SaveState.phase == 0;
	    }
	}, 1500));
	assertTrue("passed in from out of bounds", outOfBounds[0]);
    }

    /** After the opponents score, the user's team inbounds: its AI unit, even after a switch. */
    @Test
    public void userTeamInbounds() {
	Court.random = new Random(3);
	Court.setBallHolder((byte) -1);
	Court.setPossession((byte) 1);
	Game.setPos(0, 11584);
	Game.setPos(1, 768);
	Game.setPos(2, 0);
	SaveState.phase = 2;
	step(1);
	assertEquals(1, Court.pendingCatcher);
	u[0].handleKey('*');
	step(1);
	assertEquals("switched", 1, Court.activeId);
	assertEquals("the AI teammate fetches the ball", 0, Court.pendingCatcher);
	assertTrue("play resumes", stepUntil(phase(0), 1500));
    }

    /** '5' at an inbound skips the walk: the inbounder stands out of bounds with the ball. */
    @Test
    public void skipInbound() {
	shoot(-11008 + 5500, 2);
	stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		return !u[0].state.animLocked;
	    }
	}, 40);
	u[0].handleKey('5');
	step(1);
	assertEquals(2, SaveState.phase);
	assertTrue(Court.ballOwner >= 2);
	assertEquals(-12408, u[Court.ballOwner].getPos(0));
	assertTrue("the pass is called", Court.pendingShot);
	assertTrue("the pass comes in", stepUntil(phase(0), 200));
    }

    /** The shot clock runs in play; at 0 the other group inbounds with a fresh clock. */
    @Test
    public void shotClock() {
	step(3);
	assertEquals(24000 - 120, SaveState.shotClock);
	SaveState.shotClock = 100;
	step(3);
	assertEquals(2, SaveState.phase);
	assertEquals(1, Court.possession);
	assertTrue(Court.ballOwner >= 2);
	assertEquals(-12408, u[Court.ballOwner].getPos(0));
	assertEquals(24000, SaveState.shotClock);
	// and back: the user's team inbounds, the two defenders stand on either side
	SaveState.phase = 0;
	SaveState.shotClock = 100;
	step(3);
	assertEquals(0, Court.possession);
	assertEquals(3200, u[2].getPos(2));
	assertEquals(-3200, u[3].getPos(2));
    }

    /** The user's team intercepts a pass; nobody takes it back in the same frame. */
    @Test
    public void interception() {
	give(2);
	place(2, 0, 0, 2);
	place(3, 1500, 0, 6);
	place(0, 700, 0, 6);
	u[2].handleKey('*');
	boolean left = stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		return Court.ballOwner != 2;
	    }
	}, 10);
	assertTrue("the pass is intercepted", left);
	step(1);
	assertEquals(0, Court.ballOwner);
	assertEquals(0, Court.possession);
    }

    /** A defender jumping with the shooter blocks: the ball comes off loose and no points count. */
    @Test
    public void block() {
	int score = SaveState.scores[0], blocks = SaveState.opponentBlocks;
	place(0, -5508, 0, 6);
	place(2, -6508, 0, 2);
	u[0].handleKey('5');
	u[2].handleKey('0');
	assertTrue(stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		return Game.state == Game.STATE_RELEASE;
	    }
	}, 30));
	assertEquals(blocks + 1, SaveState.opponentBlocks);
	assertEquals(score, SaveState.scores[0]);
	assertEquals(0, SaveState.phase);
    }

    /** The AI's scripted reach (1280 + facing) turns the unit and plays the reach for it. */
    @Test
    public void scriptedReach() {
	u[2].handleKey(1280 + 3);
	assertEquals(3, u[2].state.facing);
	assertEquals(Court.tackleAnims[3 + 8], u[2].state.currentAnim);
    }

    /** A defender aiming between a unit and its partner that stand on one spot aims at them. */
    @Test
    public void fleeWithBothOnOneSpot() {
	place(2, 3000, 1000, 6);
	place(3, 3000, 1000, 6);
	Controller c = u[1].controller;
	c.targetUnit = 2;
	assertTrue(c.doFlee());
	assertEquals(3000, c.x1);
	assertEquals(1000, c.x2);
    }

    /** The carrier's name label stays on screen when the carrier stands at the bottom edge. */
    @Test
    public void nameLabelStaysOnScreen() {
	GameScreen.selectedIndex = -1;
	step(1);
	assertEquals(0, GameScreen.selectedIndex);
	GameScreen.currentArea.position.y = 2 * GameCanvas.canvasHeight;
	GameScreen.updateCursor();
	assertEquals(GameCanvas.canvasHeight - GameCanvas.messageFont.lineHeight, GameScreen.cursorRect.y);
    }

    /** A tackle on the carrier in front steals: the ball comes off the carrier to the tackler. */
    @Test
    public void steal() {
	int steals = SaveState.steals;
	give(2);
	place(2, -6000, 0, 2);
	place(0, -5000, 0, 6);
	u[0].handleKey('5');
	assertTrue(stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		return Court.ballOwner == -1;
	    }
	}, 10));
	assertTrue("the ball leaves the carrier", Math.abs(Game.getPos(0) + 6000) < 1024);
	assertTrue(stepUntil(new MidletHarness.Condition() {
	    public boolean ok() {
		return Court.ballOwner == 0;
	    }
	}, 30));
	assertEquals(0, Court.possession);
	assertEquals(steals + 1, SaveState.steals);
    }
}
