/**
 * Segment start offsets of archive 0 (anims.mrg, 18068 bytes): the eleven sprite sheets.
 * Written by tools/make_resources.py.
 */
public interface ImageOffsets {
    
    public final static int[] offsets
	= { 0, 3844, 7688, 9045, 9360, 9590, 9670, 9750, 10037, 10380, 14224 };
}
