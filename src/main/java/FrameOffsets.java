/**
 * Segment start offsets of archive 2 (images.mrg, 42758 bytes): frame images, templates and
 * pictures. Written by tools/make_resources.py.
 */
public interface FrameOffsets {
    
    public final static int[] offsets
	= { 0, 1036, 1193, 1333, 1522, 1662, 1802, 1942, 2626, 3303, 3404, 3514, 3679, 4053, 4305,
	    4723, 5746, 6019, 6343, 16134, 29446 };
}
