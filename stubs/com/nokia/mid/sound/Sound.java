package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry). It keeps the tone data and
 * its state only; NokiaMusicThread is used only when MMAPI is absent, which never happens on
 * MicroEmulator, so nothing is played.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;
    private int gain = 255;
    private boolean playing = false;

    public Sound(byte[] data, int type) {
	init(data, type);
    }

    public void init(byte[] data, int type) {
	this.data = data;
	this.type = type;
    }

    public void setGain(int gain) {
	this.gain = gain;
    }

    public void play(int loop) {
	playing = data != null;
    }

    public void stop() {
	playing = false;
    }
}
