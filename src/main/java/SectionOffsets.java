/**
 * Start offsets of archive 1's 13 segments, read by ResourceLoader.readArchiveChunk.
 */
public interface SectionOffsets {
    
    public final static int[] offsets
	= { 0, 1920, 1992, 2658, 2882, 7645, 9469, 10191, 10702, 22729, 23615,
	    24554, 24986 };
}
