// SKELETON: to be written for real (issue 6)
public class Music {
    public static int getTrack() { return 0; }
    public static void start() {}
    public static void stopMusic() {}
}
