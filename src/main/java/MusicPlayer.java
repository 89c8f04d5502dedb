/**
 * A Runnable player, given the midlet, that plays numbered tracks once or looping and stops them.
 */
public interface MusicPlayer extends Runnable {
    
    public void setMidlet(NBAMidlet midlet);
    
    public void playTrack(int track, boolean loop);
    
    public void stopMusic();
    
    public void stopAll();
}
