package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry): a Canvas that takes the
 * whole screen, which is all the game asks of it.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
	setFullScreenMode(true);
    }
}
