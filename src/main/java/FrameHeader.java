/**
 * Parses a 24-byte record: signature bytes 0 to 2 and name bytes 3 to 16, both zero-terminated,
 * then label, column, two row pairs and count from bytes 17 to 23.
 */
public class FrameHeader {
    
    public byte[] signature = new byte[4];
    public byte[] name = new byte[15];
    public byte label;
    public byte column;
    public byte[] rowA;
    public byte[] rowB;
    public byte count;
    public short first;
    public byte index;
    public static byte[] sharedBuffer;
    
    public FrameHeader(byte[] data) {
	this.rowA = new byte[] { 0, 0 };
	this.rowB = new byte[] { 0, 0 };
	System.arraycopy(data, 0, this.signature, 0, 3);
	this.signature[3] = 0;
	// Trailing spaces are trimmed: "AB" then spaces copies 2 bytes, name[2] = 0; an all-space name
	// keeps byte 3.
	int nameLen = 13;
	while (nameLen > 0 && data[3 + nameLen] == 32)
	    nameLen--;
	System.arraycopy(data, 3, this.name, 0, nameLen + 1);
	this.name[nameLen + 1] = 0;
	this.label = data[17];
	this.column = data[18];
	this.rowA[0] = data[19];
	this.rowA[1] = data[20];
	this.rowB[0] = data[21];
	this.rowB[1] = data[22];
	this.count = data[23];
    }
    
    public FrameHeader() {
	this.rowA = new byte[] { 0, 0 };
	this.rowB = new byte[] { 0, 0 };
    }
}
