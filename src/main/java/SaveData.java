/**
 * Keeps settings in static fields and packs them into a fixed 24-byte buffer or unpacks them from
 * it. Callers fill buffer before loadFromBuffer and read it after saveToBuffer, and both methods
 * always return true.
 */
public class SaveData {

    /**
     * Bytes 0 to 5 hold plain settings, 6 to 9 flags, 10 team, 11 and 13 two shorts via ByteUtil,
     * 15 to 21 the codes, 22 vibration and 23 sound.
     */
    public static byte[] buffer = new byte[24];
    public static byte seasonLength = 1;
    public static byte difficulty = 0;
    public static byte seriesLength = 0;
    public static byte seasonResult = 0;
    public static byte periodMinutes = 4;
    public static byte skillLevel = 0;
    public static byte team = 0;
    public static short firstPlayer = 0;
    public static short secondPlayer = 1;
    public static boolean muted = false;
    public static boolean hardMode = false;
    public static boolean bonusUnlocked = false;
    public static boolean inPlayoffs = false;
    /**
     * Seven code bytes, -1 when unset, copied as they are to and from buffer bytes 15 to 21.
     */
    public static byte[] codes = { -1, -1, -1, -1, -1, -1, -1 };
    public static boolean vibrationOn = false;
    public static boolean soundOn = true;

    public SaveData() {
	// resetDefaults does not touch vibrationOn or soundOn, so the constructor sets them here.
	resetDefaults();
	vibrationOn = false;
	soundOn = true;
    }

    /**
     * Also resets SaveState through resetState, so this clears more than the fields here.
     */
    public static void resetDefaults() {
	seasonLength = 1;
	difficulty = 0;
	seriesLength = 0;
	seasonResult = 0;
	periodMinutes = 4;
	skillLevel = 0;
	team = 0;
	firstPlayer = 0;
	secondPlayer = 1;
	muted = false;
	hardMode = false;
	bonusUnlocked = false;
	inPlayoffs = false;
	codes[6] = codes[5] = codes[4] = codes[3] = codes[2] = codes[1] = codes[0] = -1;
	SaveState.resetState();
    }

    public static final boolean loadFromBuffer() {
	seasonLength = buffer[0];
	difficulty = buffer[1];
	seriesLength = buffer[2];
	seasonResult = buffer[3];
	periodMinutes = buffer[4];
	skillLevel = buffer[5];
	// Any non-zero byte reads as true; saveToBuffer writes -1 for true and 0 for false.
	muted = (buffer[6] != 0);
	hardMode = (buffer[7] != 0);
	bonusUnlocked = (buffer[8] != 0);
	inPlayoffs = (buffer[9] != 0);
	team = buffer[10];
	firstPlayer = ByteUtil.readShort(buffer, 11);
	secondPlayer = ByteUtil.readShort(buffer, 13);
	System.arraycopy(buffer, 15, codes, 0, 7);
	vibrationOn = (buffer[22] != 0);
	soundOn = (buffer[23] != 0);
	return true;
    }

    public static final boolean saveToBuffer() {
	buffer[0] = seasonLength;
	buffer[1] = difficulty;
	buffer[2] = seriesLength;
	buffer[3] = seasonResult;
	buffer[4] = periodMinutes;
	buffer[5] = skillLevel;
	buffer[6] = muted ? (byte)-1 : (byte)0;
	buffer[7] = hardMode ? (byte)-1 : (byte)0;
	buffer[8] = bonusUnlocked ? (byte)-1 : (byte)0;
	buffer[9] = inPlayoffs ? (byte)-1 : (byte)0;
	// Bytes 10, 11 and 13 come from SaveState, while loadFromBuffer reads them back into team,
	// firstPlayer and secondPlayer.
	buffer[10] = SaveState.primaryUnit.index;
	ByteUtil.writeShort(SaveState.statsOne.index, buffer, 11);
	ByteUtil.writeShort(SaveState.statsTwo.index, buffer, 13);
	System.arraycopy(codes, 0, buffer, 15, 7);
	buffer[22] = vibrationOn ? (byte)-1 : (byte)0;
	buffer[23] = soundOn ? (byte)-1 : (byte)0;
	return true;
    }
}
