/**
 * Segment start offsets of archive 0 (anims.mrg, 18068 bytes): the eleven sprite sheets.
 */
public interface ImageOffsets {
    
    public final static int[] offsets
	= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
}
