/**
 * Segment start offsets of archive 2 (images.mrg, 42758 bytes): frame images, templates and
 * pictures.
 */
public interface FrameOffsets {
    
    public final static int[] offsets
	= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
}
