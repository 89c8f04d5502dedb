public class SaveData {

    /**
     * The record is 24 bytes: 0-5 single bytes, 6-9 flags, 10 one byte, 11 and 13 two-byte values,
     * 15-21 the seven codes, 22-23 flags.
     */
    public static byte[] buffer = new byte[24];
    public static byte version = 1;
    public static byte difficulty = 0;
    public static byte soundVolume = 0;
    public static byte level = 0;
    public static byte lives = 4;
    public static byte stage = 0;
    public static byte progress = 0;
    public static short highScore = 0;
    public static short saveSlot = 1;
    public static boolean muted = false;
    public static boolean hardMode = false;
    public static boolean bonusUnlocked = false;
    public static boolean finished = false;
    public static byte[] codes = { -1, -1, -1, -1, -1, -1, -1 };
    public static boolean needsSave = false;
    public static boolean soundOn = true;

    public SaveData() {
	// resetDefaults does not touch needsSave or soundOn, so the constructor sets them here.
	resetDefaults();
	needsSave = false;
	soundOn = true;
    }

    public static void resetDefaults() {
	version = 1;
	difficulty = 0;
	soundVolume = 0;
	level = 0;
	lives = 4;
	stage = 0;
	progress = 0;
	highScore = 0;
	saveSlot = 1;
	muted = false;
	hardMode = false;
	bonusUnlocked = false;
	finished = false;
	codes[6] = codes[5] = codes[4] = codes[3] = codes[2] = codes[1] = codes[0] = -1;
	SaveState.resetState();
    }

    public static final boolean loadFromBuffer() {
	// Any nonzero flag byte reads as true; saveToBuffer writes -1 for true.
	version = buffer[0];
	difficulty = buffer[1];
	soundVolume = buffer[2];
	level = buffer[3];
	lives = buffer[4];
	stage = buffer[5];
	muted = (buffer[6] != 0);
	hardMode = (buffer[7] != 0);
	bonusUnlocked = (buffer[8] != 0);
	finished = (buffer[9] != 0);
	progress = buffer[10];
	highScore = ByteUtil.readShort(buffer, 11);
	saveSlot = ByteUtil.readShort(buffer, 13);
	System.arraycopy(buffer, 15, codes, 0, 7);
	needsSave = (buffer[22] != 0);
	soundOn = (buffer[23] != 0);
	return true;
    }

    public static final boolean saveToBuffer() {
	buffer[0] = version;
	buffer[1] = difficulty;
	buffer[2] = soundVolume;
	buffer[3] = level;
	buffer[4] = lives;
	buffer[5] = stage;
	buffer[6] = muted ? (byte)-1 : (byte)0;
	buffer[7] = hardMode ? (byte)-1 : (byte)0;
	buffer[8] = bonusUnlocked ? (byte)-1 : (byte)0;
	buffer[9] = finished ? (byte)-1 : (byte)0;
	// Bytes 10, 11 and 13 come from SaveState, while loadFromBuffer reads them back into progress,
	// highScore and saveSlot.
	buffer[10] = SaveState.primaryUnit.index;
	ByteUtil.writeShort(SaveState.statsOne.index, buffer, 11);
	ByteUtil.writeShort(SaveState.statsTwo.index, buffer, 13);
	System.arraycopy(codes, 0, buffer, 15, 7);
	buffer[22] = needsSave ? (byte)-1 : (byte)0;
	buffer[23] = soundOn ? (byte)-1 : (byte)0;
	return true;
    }
}
