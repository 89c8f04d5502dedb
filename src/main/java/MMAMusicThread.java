/*
 * Plays three MIDI tracks through MMAPI Players, loading /1.mid to /3.mid the first time playTrack
 * runs. Track numbers start at 1, any playing track is stopped first, and the loop flag does not
 * change playback.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MMAMusicThread implements MusicPlayer 
{
	private NBAMidlet midlet;
	private Player [] players;
	private boolean loaded = false;
	public MMAMusicThread()
	{
	}

	public void setMidlet(NBAMidlet midlet)
	{
		this.midlet = midlet;
	}
	
	private void loadPlayers()
	{
		if(!loaded)
		{
			players = new Player[3];
			int i = 0;
			try
			{
				for(;i<players.length;i++)
					players[i] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + (i+1) + ".mid"), "audio/midi");
			}
			catch(Exception e)
			{

			}
			// Set even when a load fails, so loading is not retried; failed entries stay null, and
			// errors from their start or stop are caught.
			loaded = true;
		}
	}
	
	public void run()
	{
	}
	
	public void playTrack(int track, boolean loop)
	{
		loadPlayers();
		stopAll();//stop all songs currently playing
		try
		{
			players[track - 1].start();

		}
		catch(Exception e)
		{

		}
	}
	
	public void stopMusic()
	{
		stopAll();
	}
	
	public void stopAll()
	{
		for(int x = 0; x < 3;x++)
		{
			try
			{
				players[x].stop();
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
