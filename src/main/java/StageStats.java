// SKELETON: to be written for real (issue 7)
public class StageStats {
    public static int count, completed, total, collected, totalItems, best, bestTime, steps, points;
}
