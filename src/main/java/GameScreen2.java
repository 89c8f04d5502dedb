import javax.microedition.lcdui.Graphics;

/**
 * The match screen. A match runs four periods of SaveData.periodMinutes minutes. Its state lives
 * in SaveState so that it survives a return to the menu and a restart: the phase, the game and
 * shot clocks, the period (0..3, 4 on for extra periods), the unit holding the ball, and the four
 * position groups each unit's x, facing and z.
 */
public class GameScreen2 extends Screen {
    public static Unit[] units = new Unit[4];
    public static Sprite court;
    /** Frames the kick-off formation holds, or the match stays on screen after the buzzer. */
    public static int endFrames;
    public static long lastTime;

    /**
     * Runs at load stage 2, before the images exist, so it only creates the units.
     */
    public GameScreen2() {
        for (int i = 0; i < 4; i++) {
            units[i] = new Unit();
        }
    }

    /**
     * Builds the match: a new one, the next period (after a break) or the one left for the menu.
     * Errors (out of memory) go to GameCanvas.startGame, which frees images and calls again.
     */
    public void create() {
        SpriteSet.clearItems();
        AssetCache.load();
        Camera.reset();
        court = new Sprite(ResourceLoader.frameImages[0], new Point(Camera.getOffset(), 0), 0);
        GameCanvas.advanceLoading(true);
        boolean resume = SaveState.matchInProgress && SaveState.phase != 3 && SaveState.phase != 5;
        if (!SaveState.matchInProgress) {
            // a new match
            SaveState.matchInProgress = true;
            SaveState.period = 0;
            SaveState.hotHand = 0;
            Unit.resetFlag();
        }
        if (!resume) {
            SaveState.gameClock = SaveData.periodMinutes * 60000;
            SaveState.shotClock = 24000;
            SaveState.phase = 1;
            // the user's team opens the odd periods and the opponent the even ones
            SaveState.ballHolder = (byte) ((SaveState.period & 1) << 1);
            int owner = SaveState.ballHolder;
            for (int i = 0; i < 4; i++) {
                int[] group = group(i);
                int x = 1536;
                int z = (i & 1) != 0 ? -1536 : 1536;
                if (i == owner) {
                    x = 640;
                    z = 0;
                } else if (i >> 1 == owner >> 1) {
                    x = 3328;
                    z = z * 3 / 2;
                }
                // each group lines up in the half it defends, facing the basket it attacks
                group[0] = i < 2 ? x : -x;
                group[1] = i < 2 ? 6 : 2;
                group[2] = z;
            }
        } else if (SaveState.phase == 2) {
            // an inbound left pending: the inbounder holds the ball
            SaveState.phase = 0;
        }
        GameCanvas.advanceLoading(true);
        for (int i = 0; i < 4; i++) {
            units[i].init((byte) i);
            units[i].controller.reset();
            GameCanvas.advanceLoading(true);
        }
        addUnitSprites();
        Game.initSprites();
        Game.reset();
        Game.foulCalled = false;
        GameCanvas.advanceLoading(true);
        Court.paused = false;
        Court.frameCount = 0;
        Court.lastScore = 0;
        Court.mode = 0;
        Court.pendingCatcher = -1;
        Court.lastSwitchId = -1;
        Court.skipRequested = false;
        Court.pendingShot = false;
        Court.ballLive = true;
        Court.kickoffOwner = (byte) (SaveState.ballHolder & 3);
        Court.activeId = (byte) (Court.kickoffOwner < 2 ? Court.kickoffOwner : 0);
        for (int i = 0; i < 4; i++) {
            units[i].applyCommand((short) 3);
            units[i].state.commit();
        }
        Game.setVisible(false);
        Court.refreshTeam();
        GameCanvas.advanceLoading(true);
        CourtSide.layout();
        GameScreen.popupTimer = 0;
        GameScreen.emoteFrames = 0;
        GameScreen.selectedIndex = -1;
        // the kick-off formation holds for a moment (or until a key); strings 0 and 5 announce the
        // first and the extra periods
        endFrames = 40;
        if (SaveState.phase == 1 && (SaveState.period == 0 || SaveState.period >= 4)) {
            GameScreen.showPage(SaveState.period == 0 ? 0 : 5);
            GameScreen.setPopupTimer(40);
        }
        GameView.setSoftKeys(null, GameView.cmdMenu);
        lastTime = 0;
        GameCanvas.advanceLoading(true);
        GameCanvas.hideLoading();
    }

    /** The position group of SaveState that unit i starts from: x, facing, z. */
    private static int[] group(int i) {
        return i == 0 ? SaveState.levelProgress : i == 1 ? SaveState.bestTimes : i == 2 ? SaveState.bestScores : SaveState.unlockedCounts;
    }

    /** Units keep their sprites between matches; the set was cleared, so they go in again. */
    private static void addUnitSprites() {
        for (int i = 0; i < 4; i++) {
            Sprite s = units[i].state.sprite;
            if (s != null && !(s.groupId >= 0 && s.groupId < SpriteSet.count && SpriteSet.items[s.groupId] == s)) {
                SpriteSet.addItem(s);
            }
        }
    }

    /** Suspended by the phone: the match stands still until it is continued from the menu. */
    public void pause() {
        Court.paused = true;
    }

    /** Drops the match's sprites and stops sound. */
    public void close() {
        SpriteSet.clearItems();
        court = null;
        GameCanvas.stopSound();
    }

    public void releaseResources() {
        GameScreen.popupTimer = 0;
        GameScreen.emoteFrames = 0;
        GameView.clearSoftKeys();
        close();
    }

    public void updateTimer(long currentTime) {
        try {
            int elapsed = lastTime == 0 ? 0 : (int) Math.min(Math.max(currentTime - lastTime, 0), 200);
            lastTime = currentTime;
            if (Court.paused) {
                return;
            }
            Court.frameCount++;
            if (SaveState.phase == 3 || SaveState.phase == 4 || SaveState.phase == 5) {
                // the buzzer went: the results follow in the menu
                if (--endFrames <= 0) {
                    GameCanvas.requestReturnToMenu();
                }
                GameScreen.updateCursor();
                return;
            }
            if (SaveState.phase == 1) {
                if (--endFrames <= 0) {
                    Court.setPhase((short) 0);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    units[i].update();
                }
                Court.update(elapsed);
            }
            Game.update();
            for (int i = 0; i < 4; i++) {
                units[i].state.commit();
            }
            Camera.update();
            if (SaveState.phase == 0 || SaveState.phase == 2) {
                SaveState.gameClock -= elapsed;
                if (SaveState.gameClock <= 0) {
                    buzzer();
                }
            }
            keep();
            GameScreen.updateCursor();
        } catch (Exception e) {
        }
    }

    /**
     * The period ends: a break, half-time after the second, or the end of the match after the
     * fourth or a later one unless the score is tied.
     */
    private static void buzzer() {
        SaveState.gameClock = 0;
        int period = ++SaveState.period;
        short phase = (short) (period >= 4 && SaveState.scores[0] != SaveState.scores[1] ? 4 : period == 2 ? 5 : 3);
        Court.setPhase(phase);
        GameCanvas.playMusic(2, false);
        // strings 2, 3 and 4: end of the period, half-time, end of the match
        GameScreen.showPage(phase == 3 ? 2 : phase == 5 ? 3 : 4);
        GameScreen.setPopupTimer(40);
        endFrames = 40;
    }

    /** Writes where everybody stands into SaveState, which the store keeps. */
    private static void keep() {
        for (int i = 0; i < 4; i++) {
            int[] group = group(i);
            group[0] = units[i].getPos(0);
            group[1] = units[i].state.facing & 7;
            group[2] = units[i].getPos(2);
        }
        byte holder = Court.ballOwner;
        if (holder < 0) {
            // a loose ball goes to the group in possession, after a basket to the other one
            holder = (byte) ((Court.possession ^ (SaveState.phase == 2 ? 1 : 0)) << 1);
        }
        SaveState.ballHolder = holder;
    }

    /** An exception must not leave the frame (GameCanvas.busy would stay set). */
    public void paint(Graphics graphics) {
        try {
            int h = CourtSide.sideIndex == 0 ? GameCanvas.getInstance().getHeight() : GameCanvas.canvasHeight;
            CourtSide.sideIndex = 1;
            graphics.setClip(0, 0, GameCanvas.canvasWidth, h);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.canvasWidth, h);
            SpriteSet.paint(graphics);
            CourtSide.paint(graphics);
            GameScreen.paint(graphics);
            GameCanvas.getInstance().drawSoftKeys(graphics);
        } catch (Exception e) {
        }
    }

    /** The right soft key leaves for the menu, which then offers to continue. */
    public void handleKeyPress(int key) {
        if (key == -7 && SaveState.phase < 3) {
            SaveState.matchInProgress = true;
            GameCanvas.requestReturnToMenu();
        }
    }

    public void onKeyAction(int keyCode) {
        if (SaveState.phase == 1) {
            Court.setPhase((short) 0);
        }
        if (SaveState.phase < 3) {
            units[Court.activeId].handleKey(keyCode);
        }
    }

    public void onKeyReleased(int keyCode) {
        if (SaveState.phase < 3) {
            units[Court.activeId].releaseKey(keyCode);
        }
    }
}
