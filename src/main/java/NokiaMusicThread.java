/*
 * Plays three tone tracks through the Nokia Sound API, loading /1.ott to /3.ott on the first
 * playTrack. Later calls stop all tracks before playing; track numbers start at 1 and each track
 * plays once.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class NokiaMusicThread implements MusicPlayer {

	//Sound
	
	private Sound[] sounds;
	private NBAMidlet midlet;

	public void playTrack(int track, boolean loop) {
		if (sounds == null) {
			sounds = new Sound[3];
			for (int x = 0; x < 3; x++) {
				sounds[x] = loadSound("/" + (x + 1) + ".ott");
			}
		} else {
			stopAll();
		}

		if (sounds[track - 1] != null)
			sounds[track - 1].play(1);
	}


	private Sound loadSound(String src) {
		try {
			InputStream is = this.getClass().getResourceAsStream(src);
			// Only the first 100 bytes are read; a missing or unreadable file gives null, and that
			// track is then skipped.
			byte[] in = new byte[100];
			is.read(in, 0, in.length);
			is.close();

			//we could also check if sound playing is supported
			Sound instance = new Sound(in, Sound.FORMAT_TONE);
			instance.setGain(180);
			instance.init(in, Sound.FORMAT_TONE);
			return instance;
		} catch (Exception e) {
			return null;
		}

	}


	public void stopMusic() {
		this.stopAll();
	}


	public void stopAll() {
		if (sounds != null) {
			for (int x = 0; x < 3; x++) {
				if (sounds[x] != null)
					sounds[x].stop();
			}
		}
	}


	public void run() {

	}

	public void setMidlet(NBAMidlet midlet) {
		this.midlet = midlet;
		
	}

}
