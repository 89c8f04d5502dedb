/**
 * One player of a match: the record of the player table (data.mrg segment 4) that
 * ByteUtil.setStat loaded. The statics load the team and player tables and the font glyph tables.
 */
public class StatBlock {
    /**
     * The player table (short count, then 26-byte records) at the start of
     * ResourceLoader.dataBlock after setLevel(4); null when a screen took the buffer back.
     */
    public static byte[] panel;
    /** Global player index. */
    public short index;
    /** Skin palette (1 or 2). */
    public byte kind;
    /** Second tint (1, 2 or 3). */
    public byte mode;
    /** Animation and palette bank (1 or 2). */
    public byte preference;
    public byte closeRangeBonus;
    /** Skills, 100 = nominal. */
    public int range = 100, speed = 100, power = 100, accuracy = 100;
    /** Name, zero-terminated. */
    public byte[] label = new byte[19];

    /**
     * Stage 1 (load stage 4) builds the two font glyph tables from data.mrg segment 2 and the team
     * table from segment 6, and leaves the player table available.
     */
    public static void setStage(int stage) {
	if (stage != 1)
	    return;
	byte[] b = ResourceLoader.dataBlock;
	int pos = 0;
	ResourceLoader.readArchiveChunk(1, 2, b, 0, -1, 0);
	BitmapFont.widthTable = readGlyphs(b, pos);
	pos += 2 + b[pos + 1];
	BitmapFont.offsetTable = readGlyphs(b, pos);
	setMode(2);
	// The teams follow the players and the strings in the level 4 range.
	pos = SectionOffsets.offsets[6] - SectionOffsets.offsets[4];
	ByteUtil.slotCount = ByteUtil.readShort(b, pos);
	ByteUtil.headers = new FrameHeader[ByteUtil.slotCount];
	byte[] rec = new byte[24];
	short first = 0;
	for (int t = 0; t < ByteUtil.slotCount; t++) {
	    System.arraycopy(b, pos + 2 + t * 24, rec, 0, 24);
	    FrameHeader h = new FrameHeader(rec);
	    h.first = first;
	    h.index = (byte) t;
	    first += h.count;
	    ByteUtil.headers[t] = h;
	}
    }

    /**
     * One glyph block: lineHeight, n, then n widths of characters 32 on. The glyphs of 33 on lie
     * packed in the strip from x 0.
     */
    private static short[] readGlyphs(byte[] b, int pos) {
	int n = b[pos + 1];
	short[] table = new short[2 * n];
	table[0] = b[pos];
	table[1] = b[pos + 2];
	int x = 0;
	for (int i = 1; i < n; i++) {
	    table[2 * i] = (short) x;
	    table[2 * i + 1] = (short) (b[pos + 2 + i] & 255);
	    x += table[2 * i + 1];
	}
	return table;
    }

    /**
     * Mode 2 loads the player table into ResourceLoader.dataBlock again.
     */
    public static void setMode(int m) {
	if (m != 2)
	    return;
	ResourceLoader.setLevel(4);
	panel = ResourceLoader.dataBlock;
    }

    public static void reset() {
	panel = null;
    }
}
