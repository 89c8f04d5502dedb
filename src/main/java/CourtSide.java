// SKELETON: to be written for real (issue 4)
public class CourtSide {
    public static Rect header = new Rect();
    public static int footerTop, side, sideIndex;
}
