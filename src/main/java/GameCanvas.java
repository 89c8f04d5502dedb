/*
 * Drives the whole game from one full-screen canvas and a loop thread. run paces frames at about
 * 40 ms; while the midlet state is 1 it runs one runLoadStep stage per frame and advances the
 * loading bar, and once the stages are done it sets returnToMenu. Key events arrive on the UI
 * thread, go into a 16-slot ring, and are replayed in order on the loop thread by processKeyQueue
 * before each frame's repaint. paint draws only after requestRepaint has set repaintRequested. It
 * then handles, in order, a pending black clear, a message, the switch to the next state, the
 * active screen's frame, and the loading overlay. Layout values, flags and screens are static and
 * shared with the other classes.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
   public static int canvasWidth       = 0;
   public static int canvasHeight      = 0;
   public static int centerX           = 0;
   public static int centerY           = 0;

   /**
    * Starting value only; the constructor resets menuTop to 68 pixels above the canvas bottom, and
    * drawSoftKeys moves it again.
    */
   public static int menuTop           = 61;
   public static int menuBottom        = menuTop + 68;

   // 1 on Nokia 3650/3600, whose digit keys are remapped in game
   public static int platformKind;

   public static String leftLabel;
   public static String rightLabel;

   public static Font font;
   public static int fontHeight;

   public static short unitHeight;
   public static GameManager midlet = null;
   public static Screen currentScreen = null;
   public static GameScreen2 gameScreen = null;
   public static GameView menuScreen = null;

   private static GameCanvas instance = null;

   public static boolean stopped      = false;
   public static boolean needsClear   = false;
   public static boolean pendingFlag  = false;
   public static boolean screenActive = false;
   public static boolean returnToMenu = false;
   public static boolean showingMessage=false;
   public static String message       = "";
   public static boolean pausedFlag   = false;


   public static BitmapFont messageFont;
   public static BitmapFont smallFont;
   /**
    * Lets drawSoftKeys take the soft-key strip out of canvasHeight once, on its first call.
    */
   private boolean needsLayout        = true;
  
   public String loadingText;
   /**
    * -1 means the loading text and bar have not been laid out yet; paint measures them on the
    * first overlay frame.
    */
   public static int loadingTextX       = -1;
   public static int loadingTextY       =  0;

   public static Rect loadingBar;
   public static boolean loadingVisible = false;
   public static boolean fullScreenLoad = false;
   /**
    * Fraction of the bar in 1/256 units, from 0 to 256.
    */
   public static int loadProgress;

   public static int loadMax;
   public static int loadCount;
   /**
    * While true at the start of paint, the screen and state handling is skipped and only the
    * loading overlay and final clear can draw.
    */
   public static boolean busy         = false;

   public static int loadStage = 0;
  
 
   public static MusicPlayer soundPlayer;
   public static Thread soundThread;
   public static boolean hidden = false;
  
   /**
    * Volatile because the loop thread sets it and paint reads it; a paint that arrives without a
    * request draws nothing.
    */
   public volatile boolean repaintRequested = false;
   public long lastFrameTime;

	/**
	 * Indexed by a digit key code minus '0', each entry replaces that key code before mapping; a 0
	 * entry matches no case and is passed to getGameAction.
	 */
	private static final int[] keyDigitMap = {
        51, 49, 52, 55, 0, 53, 48, 0, 57, 54
    };
    /**
     * Ring buffer: keyQueueTail is advanced by keyPressed and keyReleased, keyQueueHead by
     * processKeyQueue, and equal indices mean empty.
     */
    private int keyQueue[] = new int[16];
    private int keyQueueTail = 0;
    private int keyQueueHead = 0;
    private boolean keyQueueIsPress[] = new boolean[16];
	// Loading process state
	public static boolean creatingGame = false;
	public static boolean pendingReload = false;

   public GameCanvas(GameManager midlet) {
      screenActive = false;
      returnToMenu = false;
      stopped = false;
      showingMessage = false;
      pausedFlag = false;
      hidden = false;
      needsClear = false;
      GameCanvas.midlet = midlet;

      canvasWidth = this.getWidth();
      canvasHeight = this.getHeight();
      // Scales 30 units per 146 pixels of height, for example 208 * 30 / 146 = 42 in integer
      // division.
      unitHeight = (short) (canvasHeight*30/146);

      centerX = canvasWidth / 2;
      centerY = canvasHeight / 2;

      menuTop = canvasHeight - 68;
      menuBottom = menuTop + 68;

      instance = this;

      // A missing property is treated as platform kind 0.
      String micro_ed_platform = System.getProperty("microedition.platform");
      if(micro_ed_platform == null) {
         platformKind = 0;
      }
      else
         if(micro_ed_platform.indexOf("3650") != -1 || micro_ed_platform.indexOf("3600") != -1) {
            platformKind = 1;
         }
         else
            platformKind = 0;
   }
   
   // ============================================================
   // === Loading bar state ======================================
   // ============================================================
   public static final void startLoading(boolean fullScreen, int steps) {
      // steps is how many advanceLoading calls fill the bar.
      loadingVisible = true;
      fullScreenLoad = fullScreen;
      loadCount = 0;
      loadProgress = 0;
      loadMax = steps;
   }

   public static final void advanceLoading(boolean flush) {
      loadCount++;

      // Once loadCount passes loadMax, counting restarts with 5 steps, so the bar cycles instead
      // of going past full.
      if (loadCount > loadMax) {
         loadCount = 0;
         loadMax = 5;
      }

      if (loadingVisible) {
         // Shifting by 8 gives 1/256 units: loadMax 8 and loadCount 2 give 512 / 8 = 64, a quarter
         // of the bar.
         loadProgress = (loadCount << 8) / loadMax;
         if (flush) GameManager.screen.requestRepaint();
      }
   }

   public static final void hideLoading() {
      loadingVisible = false;
      System.out.println("Load bar hidden after " + loadCount + " changes");
   }
   
   public void requestRepaint() {
      // serviceRepaints blocks until paint has run; nothing is drawn while hidden.
      if (!hidden) {
         repaintRequested = true;
         this.repaint();
         this.serviceRepaints();
      }
   }
   
   public final void paint(Graphics g) {
      if (!repaintRequested) {
         return;
      }

      // Clearing the flag before drawing means each later frame needs its own request.
      repaintRequested = false;

      if (!busy) {
         // In state 3 a pending clear takes the whole frame: it fills black and draws nothing
         // else.
         if (needsClear && midlet.state == 3) {
            needsClear = false;
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            return;
         }

         if (showingMessage) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0xFFFFFF);
            BitmapFont.drawText(g, message.getBytes(), 10, 10, SpriteSet.clipRect, messageFont);
            return;
         }

         if (returnToMenu) {
            returnToMenu = false;
            // busy stays set while the current screen is released and midlet.nextState runs, so a
            // paint entered meanwhile skips this block.
            busy = true;

            if (currentScreen != null) {
               currentScreen.releaseResources();
            }

            currentScreen = null;
            midlet.nextState();
            busy = false;
            return;
         }

         if (screenActive && currentScreen != null) {
            busy = true;
            // The screen's timer gets the current time just before it paints, once per drawn
            // frame.
            currentScreen.updateTimer(System.currentTimeMillis());


            currentScreen.paint(g);
            busy = false;
         }
      }

      if (loadingVisible) {
         g.setColor(0);
         // The screen painted before may have left a narrow clip (the soft-key bar).
         g.setClip(0, 0, canvasWidth, canvasHeight);

         // Laid out once with the Graphics' current font: the bar sits 20 pixels below the text
         // and is 40 pixels wider. A canvas 176 wide and text 40 wide give text x 68, bar x 48 and
         // width 80.
         if(loadingTextX == -1) {
            loadingText = "Loading";
            int textWidth = g.getFont().stringWidth(loadingText);
            loadingTextX = (canvasWidth - textWidth)/2;
            loadingTextY = canvasHeight/2 - 5;

            if (loadingBar == null) {
               loadingBar = new Rect(loadingTextX - 20, loadingTextY + 20, textWidth + 40, 10);
            }
         }

         // A full-screen load blanks everything; otherwise only the bar's area is cleared, and the
         // screen's frame stays around it.
         if (fullScreenLoad) {
            g.fillRect(0, 0, canvasWidth, canvasHeight);
         }
         else {
            g.fillRect(loadingBar.x, loadingBar.y, loadingBar.width, loadingBar.height);
         }

            g.setColor(0xFFFFFF);
            g.drawString(loadingText, loadingTextX, loadingTextY, Graphics.TOP | Graphics.LEFT);
            g.drawRect(loadingBar.x, loadingBar.y, loadingBar.width, loadingBar.height);
            g.setColor(13, 134, 255);

            // With width 80 and progress 64, the fill is 20 pixels. The clamp to width - 1 keeps a
            // full bar (256 gives 80, clamped to 79) inside the outline, because the fill starts
            // at x + 1.
            int progressW = (loadingBar.width * loadProgress) >> 8;
            if (progressW > (loadingBar.width - 1)) {
               progressW = loadingBar.width - 1;
            }

            g.fillRect(loadingBar.x + 1, loadingBar.y + 1, progressW, loadingBar.height - 1);

            if (busy) return;
      }

      // Reached when busy skipped the first clear and no overlay returned early, so a pending
      // clear in state 3 still happens.
      if (needsClear && midlet.state == 3) {
         needsClear = false;
         g.setClip(0, 0, canvasWidth, canvasHeight);
         g.setColor(0);
         g.fillRect(0, 0, canvasWidth, canvasHeight);
      }
   }

   // ============================================================
   // === Canvas / UI overrides ==================================
   // ============================================================
   public static GameCanvas getInstance() {
      return instance;
   }
   
   // ================== UI setup ==================
   public void drawSoftKeys(Graphics g) {
      // Runs once, after font is set in load stage 5: the strip of fontHeight + 2 pixels is taken
      // off the bottom, and centerY and menuTop follow. A height of 208 with fontHeight 16 gives
      // canvasHeight 190 and menuTop 122.
      if (needsLayout) {
         canvasHeight = this.getHeight() - fontHeight - 2;
         centerY = canvasHeight / 2;
         menuTop = canvasHeight - 68;
         menuBottom = menuTop + 68;
         needsLayout = false;
      }

      g.setColor(0);

      int y = canvasHeight;
      y += fontHeight + 2;

      // The clip is left narrowed to this strip when the method returns.
      g.setClip(0, y - fontHeight - 2, canvasWidth, fontHeight + 2);
      g.fillRect(0, y - fontHeight - 2, canvasWidth, fontHeight + 2);
      g.setColor(0xFFFFFF);

      if (leftLabel != null) {
         g.drawString(leftLabel, 1, y - fontHeight - 1, Graphics.TOP | Graphics.LEFT);
      }

      if (rightLabel != null) {
         g.drawString(rightLabel, canvasWidth - 1, y - fontHeight - 1, Graphics.TOP | Graphics.RIGHT);
      }
   }

	
	// ============================================================
	// === Key handling and main loop =============================
	// ============================================================
   public final void run() {
      // Each iteration is one frame: an optional load stage, queued keys, then a blocking repaint.
      this.requestRepaint();
      lastFrameTime = System.currentTimeMillis();

      while (!stopped) {
         try {
            if (midlet.state == 1) {
               // runLoadStep has no case for stages 7 and 8, so they only move the bar. After
               // stage 8 runs, returnToMenu is set on every frame until paint advances the state.
               // A stage that undoes its own loadStage-- is repeated on the next frame.
               runLoadStep();
               if (loadStage > 7) {
                  returnToMenu = true;
               } else {
                  loadStage = loadStage + 1;
                  advanceLoading(false);
               }
            }

            processKeyQueue();
            this.requestRepaint();

            // Sleeps for what is left of 40 ms, about 25 frames a second; a late frame still
            // sleeps 1 ms. lastFrameTime is read after the sleep, so elapsed measures only the
            // next frame's work.
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            if (elapsed < 40L) {
               try {
                  Thread.sleep(40L - elapsed);
               } catch (Exception ex) {}
            } else {
               try {
                  Thread.sleep(1L);
               } catch (Exception ex) {}
            }

            lastFrameTime = System.currentTimeMillis();
         } catch (Exception ex) {
         }
      }

      // Reached only after shutdown sets stopped.
      midlet.exitApp();
   }

   private final int mapKeyCode(int keyCode) {
      // Applied only on platform kind 1 and in state 3; other states see the raw digits.
      int adjusted = keyCode;
      if (platformKind == 1 && midlet.state == 3) {
         if (keyCode >= '0' && keyCode <= '9') {
            adjusted = keyDigitMap[keyCode - '0'];
         }
      }

      switch (adjusted) {
         case '#':
         case '*':
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            return adjusted;
         default:
            // In state 3 the codes -1, -2, -3 and -4 become '2', '8', '4' and '6'. Other codes go
            // to getGameAction, and 0 stands in when it throws.
            if (midlet.state == 3) {
               switch (adjusted) {
                  case -4:
                     return '6';
                  case -3:
                     return '4';
                  case -2:
                     return '8';
                  case -1:
                     return '2';
               }
            }

            int gameAction = 0;

            try {
               gameAction = this.getGameAction(adjusted);
            } catch (Exception iae) {
               // not a valid key code
            }

            return gameAction;
      }
   }

   private final void queueKey(int keyCode, boolean isPress) {
      // Called on the UI event thread; only the tail index is written here.
      keyQueue[keyQueueTail] = keyCode;
      keyQueueIsPress[keyQueueTail] = isPress;

      if (++keyQueueTail == keyQueue.length) {
         keyQueueTail = 0;
      }
   }

   private final void dequeueKey() {
      // -999 marks a consumed slot, and processKeyQueue skips slots holding it.
      keyQueue[keyQueueHead] = -999;
      keyQueueIsPress[keyQueueHead] = false;

      if (++keyQueueHead == keyQueue.length) {
         keyQueueHead = 0;
      }
   }

   private final void processKeyQueue() {
      // Drains every queued event in arrival order on the loop thread, so screens receive keys on
      // the same thread that paints them.
      while (keyQueueTail != keyQueueHead) {
         int keyCode = keyQueue[keyQueueHead];
         boolean isPress = keyQueueIsPress[keyQueueHead];
         if (keyCode != -999) {
            if (isPress) {
               onKeyPressed(keyCode);
            } else {
               onKeyReleased(keyCode);
            }
         }

         dequeueKey();
      }
   }
   
   public final void keyPressed(int keyCode) {
      queueKey(keyCode, true);
   }

   public final void keyReleased(int keyCode) {
      queueKey(keyCode, false);
   }

   public final void keyRepeated(int keyCode) {
      // Key repeats are ignored
   }
   
   public final void onKeyPressed(int keyCode) {
   
      // Any key press dismisses the message and is still passed on to the screen.
      if (showingMessage) {
         showingMessage = false;
      }

      if (screenActive && currentScreen != null) {
         // -6 and -7 go to handleKeyPress unmapped; every other key is mapped first.
         if (keyCode == -6 || keyCode == -7) {
            currentScreen.handleKeyPress(keyCode);
         } else {
            currentScreen.onKeyAction(mapKeyCode(keyCode));
         }
      }
   }

   public final void onKeyReleased(int keyCode) {
      if (screenActive && currentScreen != null) {
         currentScreen.onKeyReleased(mapKeyCode(keyCode));
      }
   }
   
   public static final void requestReturnToMenu() {
      returnToMenu = true;
   }

   // ============================================================
   // === Lifecycle ==============================================
   // ============================================================
   public void shutdown() {
      // run leaves its loop on the next iteration, and hidden blocks further repaints.
      stopped = true;
      hidden = true;
   }

   public final void openMenu() {
      // The menu screen is built once and reused on later opens.
      if (menuScreen == null) {
         menuScreen = new GameView();
      }
      currentScreen = menuScreen;
      menuScreen.open();
   }

	/**
	 * Creates the game view, releasing cached images and retrying while memory runs out
	 */
	public final void startGame() {
		// creatingGame makes suspendGame defer: it sets pendingReload, and midlet.onShow runs here
		// after create finishes.
		creatingGame = true;
		if (gameScreen == null) {
			gameScreen = new GameScreen2();
		}
		currentScreen = gameScreen;
		boolean success;
		// Repeats create until it completes without throwing an Error, releasing cached images
		// after each failure.
		do {
			try {
				success = true;
				gameScreen.create();
			} catch (Error e) {
				success = false;
				System.out.println("ERR : Mem full! Retrying...");
				AssetCache.releaseImages();
			}
		} while (!success);
		creatingGame = false;
		if (pendingReload) {
			pendingReload = false;
			midlet.onShow();
		}
		pendingReload = false;
	 }



// ============================================================
// === Loading steps ==========================================
// ============================================================
   public final synchronized void runLoadStep() {
      // Runs the stage loadStage names. Stages 1 and 3 step loadStage back on an exception so they
      // are retried, while stages 0 and 2 drop the exception and move on. The collectGarbage calls
      // between steps free memory before each allocation.
      Point point = null;

      switch(loadStage) {
         case 0:
            try {
               point = new Point();

               GameManager.collectGarbage();
               ResourceLoader.initBuffers();
            } catch (Exception ignored) {
            }
            break;
         case 1:
            try {
               GameManager.collectGarbage();
               ActorState.init();

               GameManager.collectGarbage();
               BitmapFont.initClip();

               GameManager.collectGarbage();
               ByteStrings.initBuffer();

               GameManager.collectGarbage();
               Controller.initArrays();

               GameManager.collectGarbage();
               AssetCache.init();

               GameManager.collectGarbage();
               Game.initArrays();

               GameManager.collectGarbage();
               Camera.initTable();

               GameManager.collectGarbage();
               Court.init();

               GameManager.collectGarbage();
               GameScreen.allocateBuffers();

               GameManager.collectGarbage();
            } catch (Exception ex) {
               // run() then tries this stage again next frame.
               loadStage--;
            }
            break;
         case 2:
            try {
               Unit.resetFlag();

               GameManager.collectGarbage();
               Sprite.initClipRect();

               GameManager.collectGarbage();
               SpriteSet.initBounds();

               GameManager.collectGarbage();
               gameScreen = new GameScreen2();

               GameManager.collectGarbage();
            } catch (Exception ignored) {
            }
            break;
         case 3:
            try {
               ResourceLoader.loadAllImages();
            } catch (Exception ex) {
               loadStage--;
            }
            break;
         case 4:
            StatBlock.setStage(1);
            GameManager.collectGarbage();
            break;
         case 5:
            messageFont = new BitmapFont(8, BitmapFont.widthTable, 1);

            GameManager.collectGarbage();
            smallFont = new BitmapFont(7, BitmapFont.offsetTable, 0);

            GameManager.collectGarbage();
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            fontHeight = font.getHeight();

            // The player class is chosen by whether the media API's exception class can be loaded,
            // then created by name.
            String className;
            try {
               Class.forName("javax.microedition.media.MediaException");
               className = "MMAMusicThread";
            } catch (ClassNotFoundException ex) {
               className = "NokiaMusicThread";
            }

            try {
               soundPlayer = (MusicPlayer)Class.forName(className).newInstance();
               soundPlayer.setMidlet(GameManager.midlet);
               soundThread = new Thread(soundPlayer);
               soundThread.start();
            } catch (Exception ex) {
               System.out.println("Exception while initing sound " + className);
            }

            // The store is opened, then migrated and verified if saved data exists or created if
            // not, then closed again in all cases.
            ByteUtil.openStore();
            if (ByteUtil.hasSavedData()) {
               if (ByteUtil.needsMigration()) {
                  ByteUtil.migrate();
               }

               ByteUtil.verify();
               if (ByteUtil.hasSeason()) {
                  Music.load();
                  ByteUtil.saveSeason();
               }
            } else {
               ByteUtil.createStore();
            }

            ByteUtil.closeStore();
            break;
         case 6:
            // Needs canvasWidth and canvasHeight, which a drawSoftKeys call made before this stage
            // will already have reduced.
            SpriteSet.setup(new Rect(0, 0, canvasWidth, canvasHeight), 20, 35);
            point = null;
            GameManager.collectGarbage();
      }
   }

// ============================================================
// === MIDlet hooks ===========================================
// ============================================================
   public final void releaseScreens() {
      // hidden is set first so no repaint runs while the screens are dropped; the next openMenu or
      // startGame builds them again.
      hidden = true;
      stopSound();
      AssetCache.clearAllImages();
      if (menuScreen != null) {
         menuScreen.releaseResources();
         menuScreen = null;
      }

      if (gameScreen != null) {
         gameScreen.releaseResources();
         gameScreen = null;
      }

      SpriteSet.clearItems();
      currentScreen = null;
      messageFont = null;
      GameManager.collectGarbage();
   }

	/**
	 * Called right before the match's loading bar starts; the match itself is built later by
	 * GameScreen2.create().
	 */
	public final void prepareGame() {
		stopSound();
		GameView.clearSoftKeys();
	}

	/**
	 * Suspends the game
	 */
	public final void suspendGame() {
		// During startGame only the sound stops, and the rest waits for pendingReload.
		stopSound();
		if (creatingGame) {
			pendingReload = true;
			return;
		}
		if (midlet.state == 3) { // STATE_GAME
			if (gameScreen != null) {
				// In state 3 the match is saved before the game screen pauses.
				ByteUtil.saveMatchOnSuspend();
				gameScreen.pause();
			}
		} else if (midlet.state == 2) { // STATE_MENU
			if (menuScreen != null) {
				GameView.clearSoftKeys();
			}
		}
		GameManager.collectGarbage();
	}

	/**
	 * Plays a music track
	 */
	public static final void playMusic(int track, boolean loop) {
		// Does nothing when sound is off or no player was created in stage 5.
		if (!SaveData.soundOn || soundPlayer == null) return;
		soundPlayer.playTrack(track, loop);
	}

	/**
	 * Stops music playback
	 */
	public static final void stopSound() {
		if (soundPlayer != null)
			soundPlayer.stopMusic();
	}

	/**
	 * Called when the canvas becomes visible
	 */
	public final void showNotify() {
		// Clearing hidden lets requestRepaint draw again.
		CourtSide.sideIndex = 0;
		hidden = false;
	}

	/**
	 * Hides the canvas
	 */
	public final void hideNotify() {
		// requestRepaint skips drawing until showNotify clears this.
		hidden = true;
	}
}
