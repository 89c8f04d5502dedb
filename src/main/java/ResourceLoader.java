/*
 * Reads three resource archives, each made of segments located by an offset table, and turns parts
 * of them into images. readArchiveChunk loads a whole archive into memory on first use and copies
 * byte ranges out of it. setLevel copies one fixed range into the shared dataBlock, and buildFrame
 * and loadAllImages assemble images from that block in scratch. initBuffers must run first. Both
 * buffers are reused by every call, so their contents must be used before the next load.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourceLoader
    implements ImageOffsets, SectionOffsets, FrameOffsets {
    
    /**
     * scratch (4096 bytes) receives assembled images and colour tables; dataBlock (13312 bytes)
     * holds the range setLevel picked.
     */
    public static byte[] scratch, dataBlock;
    public static Image[] frameImages, uiImages;
    /**
     * Level whose range dataBlock holds; -1 until setLevel first runs.
     */
    public static int currentLevel;
    public static String[] archiveNames;
    public static byte[][] archiveData;
    /**
     * Images keyed by segment index alone, without the archive number.
     */
    private static Hashtable imageCache;
    
    public static final void initBuffers() {
	ResourceLoader.scratch = new byte[4096];
	ResourceLoader.dataBlock = new byte[13312];
	ResourceLoader.frameImages = new Image[9];
	ResourceLoader.uiImages = new Image[7];
	ResourceLoader.currentLevel = -1;
	ResourceLoader.archiveNames
	    = new String[] { "/anims.mrg", "/data.mrg", "/images.mrg" };
	ResourceLoader.archiveData = new byte[3][];
	ResourceLoader.imageCache = new Hashtable();
    }
    
    /**
     * Any exception is printed and gives null, so callers must check for null.
     */
    public static final Image imageFromBytes
	(byte[] bytes, int start, int length) {
	try {
	    Image image = Image.createImage(bytes, start, length);
	    GameManager.collectGarbage();
	    return image;
	} catch (Exception ex) {
	    System.out.println
		(new StringBuffer
		     ().append("Can't load image from array with length ")
		     .append(start).append(" ").append(length).toString());
	    GameManager.collectGarbage();
	    return null;
	}
    }
    
    /**
     * On "6600" platforms every call reads and decodes again, caching nothing. Elsewhere the first
     * good image is cached under its index, while a failed decode is not cached and so is retried.
     * Reads land in dataBlock, which overwrites the level range.
     */
    public static final Image loadCachedImage(int archive, int index) {
	String string
	    = System.getProperty("microedition.platform");
	if (string != null && string.indexOf("6600") != -1) {
	    int bytesRead
		= (ResourceLoader.readArchiveChunk
		   (archive, index, ResourceLoader.dataBlock, 0, -1, 0));
	    GameManager.collectGarbage();
	    Image image = ResourceLoader.imageFromBytes
			      (ResourceLoader.dataBlock, 0, bytesRead);
	    GameManager.collectGarbage();
	    return image;
	}
	Image image
	    = ((Image)
	       ResourceLoader.imageCache.get(new Integer(index)));
	if (image == null) {
	    int bytesRead
		= (ResourceLoader.readArchiveChunk
		   (archive, index, ResourceLoader.dataBlock, 0, -1, 0));
	    image = ResourceLoader.imageFromBytes
			(ResourceLoader.dataBlock, 0, bytesRead);
	    if (image != null)
		ResourceLoader.imageCache.put(new Integer(index), image);
	}
	return image;
    }
    
    /**
     * Copies frame index to scratch with its first 33 bytes at 0 and the rest at 33 + destOffset,
     * leaving destOffset bytes free for the caller. Frame 10 runs to the 18068-byte end of archive
     * 0. Level 3 must be loaded for frames 9 and 10, since it puts segment 9 at dataBlock[0],
     * which is why the shift is needed. Level 2 must be loaded for frames 0 to 8.
     */
    public static final byte[] buildFrame(int index, int destOffset) {
	int frameSize;
	if (index == 10)
	    frameSize = 18068 - ImageOffsets.offsets[index];
	else
	    frameSize
		= (ImageOffsets.offsets[index + 1]
		   - ImageOffsets.offsets[index]);
	int shift = 0;
	if (ResourceLoader.currentLevel == 3)
	    shift = -(ImageOffsets.offsets[9]);
	System.arraycopy
	    (ResourceLoader.dataBlock,
	     ImageOffsets.offsets[index] + shift,
	     ResourceLoader.scratch, 0, 33);
	System.arraycopy
	    (ResourceLoader.dataBlock,
	     ImageOffsets.offsets[index] + 33 + shift,
	     ResourceLoader.scratch, 33 + destOffset, frameSize - 33);
	GameManager.collectGarbage();
	return ResourceLoader.scratch;
    }
    
    /**
     * Copies length bytes, starting srcOffset into segment index, to dest at destOffset and
     * returns length, or -1 for an unknown archive or any failure. Archive 0 has 11 segments in
     * 18068 bytes, archive 1 has 13 in 25883 and archive 2 has 21 in 42758.
     */
    public static final int readArchiveChunk
	(int archive, int index, byte[] dest, int srcOffset,
	 int length, int destOffset) {
	int totalSize;
	int[] offsets;
	int segmentCount;
	switch (archive) {
	case 1:
	    offsets = SectionOffsets.offsets;
	    segmentCount = 13;
	    totalSize = 25883;
	    break;
	case 0:
	    offsets = ImageOffsets.offsets;
	    segmentCount = 11;
	    totalSize = 18068;
	    break;
	case 2:
	    offsets = FrameOffsets.offsets;
	    segmentCount = 21;
	    totalSize = 42758;
	    break;
	default:
	    return -1;
	}
	// A length of -1 means the whole segment, and an index past the end then becomes the last
	// segment; for example archive 1 index 12 gives 25883 - 24986 = 897 bytes.
	if (length == -1) {
	    if (index < segmentCount - 1)
		length = (offsets[index + 1] - offsets[index]);
	    else {
		index = segmentCount - 1;
		length = totalSize - offsets[index];
	    }
	}
	try {
	    // readFully needs the full archive size, so a short stream throws and ends in the catch.
	    if (ResourceLoader.archiveData[archive] == null) {
		byte[] data = new byte[totalSize];
		InputStream inputStream
		    = (GameManager.midlet.getClass().getResourceAsStream
		       (ResourceLoader.archiveNames[archive]));
		DataInputStream dataInputStream
		    = new DataInputStream(inputStream);
		dataInputStream.readFully(data);
		dataInputStream.close();
		// Kept only once read whole, so a failed read is tried again on the next use.
		ResourceLoader.archiveData[archive] = data;
	    }
	    System.arraycopy
		(ResourceLoader.archiveData[archive],
		 offsets[index] + srcOffset, dest, destOffset, length);
	    return length;
	} catch (Exception ex) {
	    GameManager.collectGarbage();
	    return -1;
	}
    }
    
    /**
     * frameImages[0] being set means the work is done. Level 1 puts archive 2 from its start into
     * dataBlock, and frames 8 to 0 decode straight from it.
     */
    public static final void loadAllImages() {
	if (ResourceLoader.frameImages[0] != null)
	    return;
	ResourceLoader.setLevel(1);
	for (int i = 8; i >= 0; i--) {
	    ResourceLoader.frameImages[i] = ResourceLoader.imageFromBytes
					       (ResourceLoader.dataBlock,
						FrameOffsets.offsets[i],
						(FrameOffsets.offsets[i + 1]
						 - FrameOffsets.offsets[i]));
	    GameManager.collectGarbage();
	}
	// Archive 1 segment 1 (72 bytes) goes into the last 72 bytes of dataBlock as three 24-byte
	// pieces.
	int offset = ResourceLoader.dataBlock.length - 72;
	ResourceLoader.readArchiveChunk
	    (1, 1, ResourceLoader.dataBlock, 0, 72, offset);
	GameManager.collectGarbage();
	int segmentSize
	    = FrameOffsets.offsets[10] - FrameOffsets.offsets[9];
	// Segment 9 goes to scratch with a 24-byte gap after its first 33 bytes; each pass fills the
	// gap with one piece, giving uiImages 2, 1 and 0.
	System.arraycopy(ResourceLoader.dataBlock,
			 FrameOffsets.offsets[9], ResourceLoader.scratch, 0,
			 33);
	System.arraycopy(ResourceLoader.dataBlock,
			 FrameOffsets.offsets[9] + 33, ResourceLoader.scratch,
			 57, segmentSize - 33);
	for (int i = 2; i >= 0; i--) {
	    System.arraycopy(ResourceLoader.dataBlock, offset + i * 24,
			     ResourceLoader.scratch, 33, 24);
	    ResourceLoader.uiImages[i]
		= ResourceLoader.imageFromBytes(ResourceLoader.scratch, 0,
						ResourceLoader.scratch.length);
	    GameManager.collectGarbage();
	}
	// Segment 10 is handled the same way for uiImages 5 to 3, and segment 11 is decoded as it is
	// for uiImages 6.
	segmentSize = FrameOffsets.offsets[11] - FrameOffsets.offsets[10];
	System.arraycopy(ResourceLoader.dataBlock,
			 FrameOffsets.offsets[10], ResourceLoader.scratch, 0,
			 33);
	System.arraycopy(ResourceLoader.dataBlock,
			 FrameOffsets.offsets[10] + 33, ResourceLoader.scratch,
			 57, segmentSize - 33);
	for (int i = 2; i >= 0; i--) {
	    System.arraycopy(ResourceLoader.dataBlock, offset + i * 24,
			     ResourceLoader.scratch, 33, 24);
	    ResourceLoader.uiImages[i + 3]
		= ResourceLoader.imageFromBytes(ResourceLoader.scratch, 0,
						ResourceLoader.scratch.length);
	    GameManager.collectGarbage();
	}
	segmentSize = FrameOffsets.offsets[12] - FrameOffsets.offsets[11];
	ResourceLoader.uiImages[6]
	    = ResourceLoader.imageFromBytes(ResourceLoader.dataBlock,
					    FrameOffsets.offsets[11],
					    segmentSize);
	GameManager.collectGarbage();
    }
    
    /**
     * Levels 1 to 6 each copy one fixed range to the start of dataBlock, and a range can span
     * segments. For example, level 4 copies archive 1 segments 4 to 6, which is 10191 - 2882 =
     * 7309 bytes. Any other level only records the number.
     */
    public static final void setLevel(int level) {
	ResourceLoader.currentLevel = level;
	if (ResourceLoader.currentLevel == 1)
	    ResourceLoader.readArchiveChunk
		(2, 0, ResourceLoader.dataBlock, 0,
		 FrameOffsets.offsets[12], 0);
	else if (ResourceLoader.currentLevel == 2)
	    ResourceLoader.readArchiveChunk
		(0, 0, ResourceLoader.dataBlock, 0,
		 ImageOffsets.offsets[9], 0);
	else if (ResourceLoader.currentLevel == 3)
	    ResourceLoader.readArchiveChunk(0, 9, ResourceLoader.dataBlock,
					    0, (18068
						- (ImageOffsets.offsets[9])),
					    0);
	else if (ResourceLoader.currentLevel == 4)
	    ResourceLoader.readArchiveChunk
		(1, 4, ResourceLoader.dataBlock, 0,
		 SectionOffsets.offsets[7] - SectionOffsets.offsets[4], 0);
	else if (ResourceLoader.currentLevel == 5)
	    ResourceLoader.readArchiveChunk(2, 15, ResourceLoader.dataBlock,
					    0, (FrameOffsets.offsets[17]
						- FrameOffsets.offsets[15]),
					    0);
	else if (ResourceLoader.currentLevel == 6)
	    ResourceLoader.readArchiveChunk(2, 12, ResourceLoader.dataBlock,
					    0, (FrameOffsets.offsets[14]
						- FrameOffsets.offsets[12]),
					    0);
	GameManager.collectGarbage();
    }
}
