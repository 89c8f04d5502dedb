/*
 * Builds four palette chunks from a colour table and save-state choices, splices each chunk into
 * stored image data and decodes the results into a grid of four panels by eleven frames. init must
 * run first, because it sizes the arrays and builds the CRC table that buildFrames uses. load
 * calls buildFrames and then loadFrames, which moves ResourceLoader through its data levels and
 * calls loadFrame for each empty slot. Loading stops early whenever GameCanvas.pendingReload is
 * set. Slots that are still null get filled on a later call, since slots that are already filled
 * are skipped.
 */
import javax.microedition.lcdui.Image;

public class AssetCache {
    
    /**
     * Decoded images, indexed by panel (0 to 3) and frame (0 to 10); null marks a slot still to
     * load or one that clearImagesFrom emptied.
     */
    public static Image[][] images;
    public static byte[] frameIndices;
    /**
     * The buffer that ResourceLoader.buildFrame returns is ResourceLoader.scratch itself, so each
     * buildFrame call overwrites the previous frame.
     */
    public static byte[] frameBuffer;
    /**
     * One 252-byte chunk per panel: 4 length bytes, 4 type bytes, 240 colour bytes (80 entries of
     * three) and 4 CRC bytes.
     */
    public static byte[][] frameData;
    public static int[] crcTable;
    /**
     * Running CRC shared by buildFrames and updateCrc; it is only meaningful inside one panel's
     * computation.
     */
    public static int crc;
    public static boolean initialized = false;
    
    public static final void init() {
	AssetCache.frameIndices = new byte[11];
	for (int i = AssetCache.frameIndices.length - 1; i >= 0; i--)
	    AssetCache.frameIndices[i] = (byte) i;
	AssetCache.images = new Image[4][AssetCache.frameIndices.length];
	AssetCache.crcTable = new int[256];
	AssetCache.buildCrcTable();
	AssetCache.frameData = new byte[4][];
	for (int i = 0; i < 4; i++)
	    AssetCache.frameData[i] = new byte[252];
    }
    
    /**
     * Platforms whose microedition.platform contains "6600" rebuild the chunks from save-state
     * choices on every call, but loadFrames still decodes only null slots, so only what
     * clearImagesFrom emptied is reloaded. Other platforms build the default palettes once and
     * keep them. After that, later calls only report one loading step.
     */
    public static final void load() {
	String string
	    = System.getProperty("microedition.platform");
	if (string != null && string.indexOf("6600") != -1) {
	    AssetCache.buildFrames(false);
	    AssetCache.loadFrames();
	} else if (!AssetCache.initialized) {
	    AssetCache.buildFrames(true);
	    AssetCache.loadFrames();
	    // A load cut short by a suspend is finished on the next call.
	    AssetCache.initialized = !GameCanvas.pendingReload;
	} else
	    GameCanvas.advanceLoading(true);
    }
    
    /**
     * Both passes run from frame 10 down to 0. The first fills panels 0 and 1 and skips frame 5;
     * the second fills panels 2 and 3 and skips frames 4 and 6. That gives 10 plus 9 steps, 19
     * advanceLoading calls in all, the same count GameManager.startGame passes to startLoading.
     */
    public static final void loadFrames() {
	if (GameCanvas.pendingReload)
	    return;
	// Level 3 puts archive 0 from segment 9 onward at the start of dataBlock, which covers frames
	// 10 and 9; the 13312-byte dataBlock cannot hold the whole 18068-byte archive.
	ResourceLoader.setLevel(3);
	for (int i = AssetCache.frameIndices.length - 1; i >= 0; i--) {
	    if (i != 5) {
		if (GameCanvas.pendingReload)
		    return;
		// Frames 8 to 0 lie in the first part of the archive, which level 2 loads; the descending
		// order lets each pass switch level only once.
		if (i == 8)
		    ResourceLoader.setLevel(2);
		// buildFrame leaves a 252-byte gap after the first 33 bytes for loadFrame's chunk, and the
		// same frame bytes serve both panels of the pass.
		AssetCache.frameBuffer
		    = (ResourceLoader.buildFrame
		       (AssetCache.frameIndices[i],
			AssetCache.frameData[0].length));
		if (AssetCache.images[0][i] == null)
		    AssetCache.loadFrame(i, 0);
		if (AssetCache.images[1][i] == null)
		    AssetCache.loadFrame(i, 1);
		if (GameCanvas.pendingReload)
		    return;
		GameCanvas.advanceLoading(true);
	    }
	}
	if (GameCanvas.pendingReload)
	    return;
	// Reloaded because the first pass ended with level 2 in dataBlock.
	ResourceLoader.setLevel(3);
	for (int i = AssetCache.frameIndices.length - 1; i >= 0; i--) {
	    if (i != 4 && i != 6) {
		if (GameCanvas.pendingReload)
		    return;
		if (i == 8)
		    ResourceLoader.setLevel(2);
		AssetCache.frameBuffer
		    = (ResourceLoader.buildFrame
		       (AssetCache.frameIndices[i],
			AssetCache.frameData[0].length));
		if (AssetCache.images[2][i] == null)
		    AssetCache.loadFrame(i, 2);
		if (AssetCache.images[3][i] == null)
		    AssetCache.loadFrame(i, 3);
		if (GameCanvas.pendingReload)
		    return;
		GameCanvas.advanceLoading(true);
	    }
	}
    }
    
    /**
     * Drops the panel's chunk into the gap at byte 33 and decodes the whole 4096-byte buffer; a
     * failed decode leaves the slot null, so the next load tries it again.
     */
    public static final void loadFrame(int index, int panelIndex) {
	System.arraycopy(AssetCache.frameData[panelIndex], 0,
			 AssetCache.frameBuffer, 33,
			 AssetCache.frameData[panelIndex].length);
	AssetCache.images[panelIndex][index]
	    = ResourceLoader.imageFromBytes(AssetCache.frameBuffer, 0,
					    AssetCache.frameBuffer.length);
	System.gc();
    }
    
    /**
     * Only on "6600" platforms are panels panelIndex to 3 nulled, for example 2 clears panels 2
     * and 3; elsewhere it only asks for garbage collection.
     */
    public static final void clearImagesFrom(int panelIndex) {
	String string
	    = System.getProperty("microedition.platform");
	if (string != null && string.indexOf("6600") != -1) {
	    for (; panelIndex < 4; panelIndex++) {
		for (int i = 0; i < AssetCache.frameIndices.length; i++)
		    AssetCache.images[panelIndex][i] = null;
	    }
	}
	System.gc();
    }
    
    /**
     * Clears the image held by each of the four GameScreen2 unit sprites, then panels 2 and 3.
     */
    public static final void releaseImages() {
	for (int i = 0; i < 4; i++)
	    (GameScreen2.units[i].state.sprite).image = null;
	AssetCache.clearImagesFrom(2);
    }
    
    public static final void clearAllImages() {
	AssetCache.clearImagesFrom(0);
    }
    
    // Builds each panel's palette chunk (PLTE), with its CRC-32 at the end.
    public static void buildFrames(boolean useDefaults) {
	// Offsets count 4-byte entries in archive 1 segment 0: palettes at 32 and 64, tints at 96 and
	// 128, 16-entry rows from 160 in steps of 32; 480 entries times 4 are the 1920 bytes read.
	int paletteOffset = 32;
	int tintHalfOffset = paletteOffset + 64;
	int rowOffset = tintHalfOffset + 64;
	int nextOffset = rowOffset + 320;
	byte[] source = ResourceLoader.scratch;
	ResourceLoader.readArchiveChunk(1, 0, source, 0,
					nextOffset * 4, 0);
	int[] kindIndices = {
	    SaveState.statsOne.kind, SaveState.statsTwo.kind,
	    SaveState.statsThree.kind, SaveState.statsFour.kind
	};
	int[] modeIndices = {
	    SaveState.statsOne.mode, SaveState.statsTwo.mode,
	    SaveState.statsThree.mode, SaveState.statsFour.mode
	};
	// Bytes 0 to 3 give the data length 240 big-endian (the byte -16 is 0xF0), bytes 4 to 7 the
	// chunk type.
	for (int panel = 0; panel < 4; panel++) {
	    (AssetCache.frameData[panel])[0] = 0;
	    (AssetCache.frameData[panel])[1] = 0;
	    (AssetCache.frameData[panel])[2] = 0;
	    (AssetCache.frameData[panel])[3] = -16;
	    (AssetCache.frameData[panel])[4] = 80;
	    (AssetCache.frameData[panel])[5] = 76;
	    (AssetCache.frameData[panel])[6] = 84;
	    (AssetCache.frameData[panel])[7] = 69;
	    int paletteSrc;
	    // With defaults, even panels use the palette at 32 and odd ones the one at 64; otherwise a
	    // kind of 1 picks 32 and any other kind picks 64.
	    if (useDefaults) {
		if (panel % 2 == 0)
		    paletteSrc = paletteOffset;
		else
		    paletteSrc = paletteOffset + 32;
	    } else if (kindIndices[panel] == 1)
		paletteSrc = paletteOffset;
	    else
		paletteSrc = paletteOffset + 32;
	    int topRowSrc;
	    int bottomRowSrc;
	    // Panels 0 and 1 take row bytes from SaveState.primaryUnit, panels 2 and 3 from
	    // secondaryUnit; for example rowA[1] of 2 gives topRowSrc 160 + 64 = 224, the value that
	    // defaults use for panels 0 and 1.
	    if (useDefaults) {
		if (panel < 2) {
		    topRowSrc = rowOffset + 64;
		    bottomRowSrc = rowOffset + 64;
		} else {
		    topRowSrc = rowOffset + 192;
		    bottomRowSrc = rowOffset + 192;
		}
	    } else if (panel < 2) {
		topRowSrc = rowOffset + SaveState.primaryUnit.rowA[1] * 32;
		bottomRowSrc = rowOffset + SaveState.primaryUnit.rowB[1] * 32;
	    } else {
		topRowSrc = rowOffset + SaveState.secondaryUnit.rowA[0] * 32;
		bottomRowSrc = rowOffset + SaveState.secondaryUnit.rowB[0] * 32;
	    }
	    // Mode 3 takes the tint at 128, mode 2 the one at 96, and anything else repeats the
	    // panel's palette.
	    int tintSrc;
	    if (useDefaults)
		tintSrc = paletteSrc;
	    else if (modeIndices[panel] == 3)
		tintSrc = tintHalfOffset + 32;
	    else if (modeIndices[panel] == 2)
		tintSrc = tintHalfOffset;
	    else
		tintSrc = paletteSrc;
	    // Each 4-byte source entry is written as its bytes 2, 1 and 0. The entries go in this
	    // order: 8 palette entries, tint entries 1 to 7, one fixed colour, 16 bottom-row entries,
	    // 16 top-row entries and source entries 0 to 31. That ends at byte 248.
	    int writePos = 8;
	    for (int r = 0; r < 8; r++) {
		(AssetCache.frameData[panel])[writePos]
		    = source[(paletteSrc + r) * 4 + 2];
		(AssetCache.frameData[panel])[writePos + 1]
		    = source[(paletteSrc + r) * 4 + 1];
		(AssetCache.frameData[panel])[writePos + 2]
		    = source[(paletteSrc + r) * 4];
		writePos += 3;
	    }
	    for (int r = 1; r < 8; r++) {
		(AssetCache.frameData[panel])[writePos]
		    = source[(tintSrc + r) * 4 + 2];
		(AssetCache.frameData[panel])[writePos + 1]
		    = source[(tintSrc + r) * 4 + 1];
		(AssetCache.frameData[panel])[writePos + 2]
		    = source[(tintSrc + r) * 4];
		writePos += 3;
	    }
	    (AssetCache.frameData[panel])[writePos] = -1;
	    (AssetCache.frameData[panel])[writePos + 1] = -83;
	    (AssetCache.frameData[panel])[writePos + 2] = 53;
	    writePos += 3;
	    for (int r = 0; r < 16; r++) {
		(AssetCache.frameData[panel])[writePos]
		    = source[(bottomRowSrc + r) * 4 + 2];
		(AssetCache.frameData[panel])[writePos + 1]
		    = source[(bottomRowSrc + r) * 4 + 1];
		(AssetCache.frameData[panel])[writePos + 2]
		    = source[(bottomRowSrc + r) * 4];
		writePos += 3;
	    }
	    for (int r = 0; r < 16; r++) {
		(AssetCache.frameData[panel])[writePos]
		    = source[(topRowSrc + r) * 4 + 2];
		(AssetCache.frameData[panel])[writePos + 1]
		    = source[(topRowSrc + r) * 4 + 1];
		(AssetCache.frameData[panel])[writePos + 2]
		    = source[(topRowSrc + r) * 4];
		writePos += 3;
	    }
	    for (int r = 0; r < 32; r++) {
		(AssetCache.frameData[panel])[writePos]
		    = source[r * 4 + 2];
		(AssetCache.frameData[panel])[writePos + 1]
		    = source[r * 4 + 1];
		(AssetCache.frameData[panel])[writePos + 2]
		    = source[r * 4];
		writePos += 3;
	    }
	    // The CRC covers bytes 4 to 247, which are the type and the data. It is inverted and then
	    // stored big-endian in the last four bytes.
	    AssetCache.crc = -1;
	    AssetCache.updateCrc(AssetCache.frameData[panel], 4,
				 (AssetCache.frameData[panel]).length - 8);
	    AssetCache.crc ^= -1;
	    (AssetCache.frameData[panel])
		[(AssetCache.frameData[panel]).length - 4]
		= (byte) ((AssetCache.crc & -16777216) >>> 24);
	    (AssetCache.frameData[panel])
		[(AssetCache.frameData[panel]).length - 3]
		= (byte) ((AssetCache.crc & 16711680) >>> 16);
	    (AssetCache.frameData[panel])
		[(AssetCache.frameData[panel]).length - 2]
		= (byte) ((AssetCache.crc & 65280) >>> 8);
	    (AssetCache.frameData[panel])
		[(AssetCache.frameData[panel]).length - 1]
		= (byte) (AssetCache.crc & 255);
	}
	System.gc();
    }
    
    /**
     * Builds the reflected CRC-32 lookup table, one entry per byte value, by shifting each value
     * eight times.
     */
    public static final void buildCrcTable() {
	int entryCount = AssetCache.crcTable.length;
	for (int i = 0; i < entryCount; i++) {
	    int value = i;
	    for (int bit = 0; bit < 8; bit++) {
		if ((value & 1) == 1)
		    value = (value >>> 1) ^ -306674912;
		else
		    value >>>= 1;
	    }
	    AssetCache.crcTable[i] = value;
	}
    }
    
    /**
     * Folds length bytes from startOffset into crc; the caller must seed crc with -1 and invert it
     * afterwards.
     */
    public static final void updateCrc(byte[] dataBuffer, int startOffset,
				       int length) {
	for (int i = startOffset; i < length + startOffset; i++)
	    AssetCache.crc
		= ((AssetCache.crc >>> 8)
		   ^ (AssetCache.crcTable
		      [((AssetCache.crc ^ dataBuffer[i]) & 255)]));
    }
}
