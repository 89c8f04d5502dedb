/*
 * Moves the application between three states: 1 while starting, 2 for the menu and 3 for a match.
 * nextState sends 1 and 3 to 2 and sends 2 to 3, and dispatchState then opens the screen that
 * matches. The midlet, display and canvas are static and shared with other classes. onHide saves a
 * running match and releases screens. onShow restarts the loading display and reopens whatever the
 * current state needs.
 */
import javax.microedition.lcdui.Display;

public class GameManager {
    
    public static NBAMidlet midlet = null;
    public int state = 0;
    public static Display display = null;
    public static GameCanvas screen = null;
    public static boolean active = true;
    public static StringBuffer log = new StringBuffer();
    
    public GameManager(NBAMidlet midlet) {
	GameManager.midlet = midlet;
	GameManager.display = Display.getDisplay(midlet);
    }
    
    public final void startGame() {
	screen = new GameCanvas(this);
	if (screen != null) {
	    state = 1;
	    GameCanvas.startLoading(true, 19);
	    display.setCurrent(screen);
	    // run is called on this thread, so startGame returns only when run does.
	    screen.run();
	} else
	    midlet.destroyApp(false);
    }
    
    public final void updateScreen() {
	switch (state) {
	// Only the menu and match states suspend the canvas; state 1 is left alone.
	case 3: // fall through
	case 2:
	    screen.suspendGame();
	    break;
	}
    }
    
    public final void onShow() {
	GameManager.collectGarbage();
	GameCanvas.startLoading(true, 8);
	GameCanvas.needsClear = true;
	switch (state) {
	case 1:
	    if (screen == null)
		startGame();
	    break;
	case 2:
	    GameCanvas.pendingFlag = true;
	    if (GameView.pendingExit)
		GameManager.active = false;
	    else
		GameManager.active = true;
	    dispatchState();
	    // Only the screen is drawn again; screen 19 goes on to load the match under the bar.
	    if (GameView.screenState != 19)
		GameCanvas.hideLoading();
	    break;
	case 3:
	    // While a reload is pending, the match is not sent back to the menu.
	    if (!GameCanvas.pendingReload)
		GameCanvas.requestReturnToMenu();
	    break;
	}
    }
    
    public final void onHide() {
	if (state == 3)
	    ByteUtil.saveMatchOnDestroy();
	if (screen != null)
	    screen.releaseScreens();
	GameManager.collectGarbage();
    }
    
    private final void dispatchState() {
	switch (state) {
	case 2:
	    showMenu();
	    break;
	case 3:
	    GameManager.active = false;
	    showGame();
	    break;
	}
    }
    
    public final void nextState() {
	GameManager.collectGarbage();
	switch (state) {
	case 1:
	    state = 2;
	    break;
	case 3:
	    state = 2;
	    break;
	case 2:
	    state = 3;
	    break;
	}
	dispatchState();
    }
    
    private final void showMenu() {
	screen.openMenu();
	GameCanvas.screenActive = true;
    }
    
    private final void showGame() {
	screen.startGame();
	GameCanvas.screenActive = true;
    }
    
    public final void exitApp() {
	midlet.destroyApp(false);
    }
    
    public static final void collectGarbage() {
	System.gc();
    }
}
