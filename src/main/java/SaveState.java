/**
 * Holds one match's state and the player's progress in static fields and packs them into the
 * 103-byte saveBuffer at fixed offsets. writeState fills the buffer and readState unpacks it with
 * the same offsets, which are shared with ByteUtil: shorts take 2 bytes, ints take 4, and units
 * and stat blocks are stored as indices. Neither method touches storage; a caller moves saveBuffer
 * in and out. resetState and clearState zero the match counters between games, and getGroupValue
 * and getStatsSlot select fields by number.
 */
public class SaveState {
   /**
    * 103 bytes because the last field, hotHand, sits at offset 102.
    */
   public static byte[] saveBuffer = new byte[103];
   /**
    * Saved as their index byte and restored by indexing ByteUtil.headers.
    */
   public static FrameHeader primaryUnit = null;
   public static FrameHeader secondaryUnit = null;
   public static StatBlock statsOne = new StatBlock();
   public static StatBlock statsTwo = new StatBlock();
   public static StatBlock statsThree = new StatBlock();
   public static StatBlock statsFour = new StatBlock();
   public static short[] scores = new short[2];
   public static short shotsTried;
   public static short shotsMade;
   public static short threesTried;
   public static short threesMade;
   public static short steals;
   public static short blocks;
   public static short phase;
   public static short opponentShotsTried;
   public static short opponentShotsMade;
   public static short opponentThreesTried;
   public static short opponentThreesMade;
   public static short opponentSteals;
   public static short opponentBlocks;
   public static int gameClock;
   public static int shotClock;
   public static byte period;
   public static byte ballHolder;
   public static byte controlMode;
   public static byte languageId;
   /**
    * Stored as byte -1 for true and 0 for false; any nonzero byte reads back as true.
    */
   public static boolean matchInProgress = false;
   /**
    * The four int groups take offsets 53 to 100, three ints each, and getGroupValue selects them
    * as groups 0 to 3.
    */
   public static int[] levelProgress = new int[]{0, 0, 0};
   public static int[] bestTimes = new int[]{0, 0, 0};
   public static int[] bestScores = new int[]{0, 0, 0};
   public static int[] unlockedCounts = new int[]{0, 0, 0};
   public static byte musicVolume;
   public static byte hotHand;

   public SaveState() {
      // All fields are static, so constructing an instance just resets the shared match counters.
      resetState();
   }

   /**
    * Leaves the unit headers, stat blocks, the four int groups, languageId and musicVolume
    * untouched; phase restarts at 1, not 0.
    */
   public static final void resetState() {
      // Zeroes the score and per-side shot, steal and block counters, the clocks, period,
      // ballHolder and controlMode.
      scores[0] = 0;
      scores[1] = 0;
      shotsTried = 0;
      shotsMade = 0;
      threesTried = 0;
      threesMade = 0;
      steals = 0;
      blocks = 0;
      opponentShotsTried = 0;
      opponentShotsMade = 0;
      opponentThreesTried = 0;
      opponentThreesMade = 0;
      opponentSteals = 0;
      opponentBlocks = 0;
      period = 0;
      gameClock = 0;
      shotClock = 0;
      ballHolder = 0;
      controlMode = 0;
      matchInProgress = false;
      phase = 1;
      hotHand = 0;
   }

   public static final void clearState() {
      // Has the same effect as resetState, field for field, with phase again set to 1.
      scores[0] = 0;
      scores[1] = 0;
      shotsTried = 0;
      shotsMade = 0;
      threesTried = 0;
      threesMade = 0;
      steals = 0;
      blocks = 0;
      opponentShotsTried = 0;
      opponentShotsMade = 0;
      opponentThreesTried = 0;
      opponentThreesMade = 0;
      opponentSteals = 0;
      opponentBlocks = 0;
      period = 0;
      gameClock = 0;
      shotClock = 0;
      ballHolder = 0;
      controlMode = 0;
      matchInProgress = false;
      phase = 1;
      hotHand = 0;
   }

   /**
    * Offsets: 0-1 unit indices, 2-9 stat indices, 10-13 scores, 14-37 twelve counters, 38 phase,
    * 40 and 44 the clocks, 48-52 single bytes, 53-100 the int groups, 101-102 volume and hotHand.
    * Any new field must use the same offset here and in readState, and may need a larger
    * saveBuffer.
    */
   public static final boolean writeState() {
      // Both units must be set. readState uses each byte as an index into ByteUtil.headers.
      saveBuffer[0] = primaryUnit.index;
      saveBuffer[1] = secondaryUnit.index;
      ByteUtil.writeShort(statsOne.index, saveBuffer, 2);
      ByteUtil.writeShort(statsTwo.index, saveBuffer, 4);
      ByteUtil.writeShort(statsThree.index, saveBuffer, 6);
      ByteUtil.writeShort(statsFour.index, saveBuffer, 8);
      ByteUtil.writeShort(scores[0], saveBuffer, 10);
      ByteUtil.writeShort(scores[1], saveBuffer, 12);
      // Buffer order differs from the declarations: steals and blocks come before shotsTried.
      ByteUtil.writeShort(steals, saveBuffer, 14);
      ByteUtil.writeShort(blocks, saveBuffer, 16);
      ByteUtil.writeShort(shotsTried, saveBuffer, 18);
      ByteUtil.writeShort(shotsMade, saveBuffer, 20);
      ByteUtil.writeShort(threesTried, saveBuffer, 22);
      ByteUtil.writeShort(threesMade, saveBuffer, 24);
      ByteUtil.writeShort(opponentSteals, saveBuffer, 26);
      ByteUtil.writeShort(opponentBlocks, saveBuffer, 28);
      ByteUtil.writeShort(opponentShotsTried, saveBuffer, 30);
      ByteUtil.writeShort(opponentShotsMade, saveBuffer, 32);
      ByteUtil.writeShort(opponentThreesTried, saveBuffer, 34);
      ByteUtil.writeShort(opponentThreesMade, saveBuffer, 36);
      ByteUtil.writeShort(phase, saveBuffer, 38);
      ByteUtil.writeInt(gameClock, saveBuffer, 40);
      ByteUtil.writeInt(shotClock, saveBuffer, 44);
      saveBuffer[48] = period;
      saveBuffer[49] = ballHolder;
      saveBuffer[50] = controlMode;
      saveBuffer[51] = languageId;
      // -1 rather than 1, although readState accepts any nonzero value.
      saveBuffer[52] = (byte)(matchInProgress ? -1 : 0);
      ByteUtil.writeInt(levelProgress[0], saveBuffer, 53);
      ByteUtil.writeInt(levelProgress[1], saveBuffer, 57);
      ByteUtil.writeInt(levelProgress[2], saveBuffer, 61);
      ByteUtil.writeInt(bestTimes[0], saveBuffer, 65);
      ByteUtil.writeInt(bestTimes[1], saveBuffer, 69);
      ByteUtil.writeInt(bestTimes[2], saveBuffer, 73);
      ByteUtil.writeInt(bestScores[0], saveBuffer, 77);
      ByteUtil.writeInt(bestScores[1], saveBuffer, 81);
      ByteUtil.writeInt(bestScores[2], saveBuffer, 85);
      ByteUtil.writeInt(unlockedCounts[0], saveBuffer, 89);
      ByteUtil.writeInt(unlockedCounts[1], saveBuffer, 93);
      ByteUtil.writeInt(unlockedCounts[2], saveBuffer, 97);
      saveBuffer[101] = musicVolume;
      saveBuffer[102] = hotHand;
      return true;
   }

   public static final boolean readState() {
      // The bytes are signed, so an index outside ByteUtil.headers, negative included, throws
      // ArrayIndexOutOfBoundsException.
      primaryUnit = ByteUtil.headers[saveBuffer[0]];
      secondaryUnit = ByteUtil.headers[saveBuffer[1]];
      // Stat blocks are rebuilt from their stored index through ByteUtil.setStat, not assigned as
      // objects.
      short statValue = ByteUtil.readShort(saveBuffer, 2);
      ByteUtil.setStat(statsOne, statValue);
      statValue = ByteUtil.readShort(saveBuffer, 4);
      ByteUtil.setStat(statsTwo, statValue);
      statValue = ByteUtil.readShort(saveBuffer, 6);
      ByteUtil.setStat(statsThree, statValue);
      statValue = ByteUtil.readShort(saveBuffer, 8);
      ByteUtil.setStat(statsFour, statValue);
      scores[0] = ByteUtil.readShort(saveBuffer, 10);
      scores[1] = ByteUtil.readShort(saveBuffer, 12);
      steals = ByteUtil.readShort(saveBuffer, 14);
      blocks = ByteUtil.readShort(saveBuffer, 16);
      shotsTried = ByteUtil.readShort(saveBuffer, 18);
      shotsMade = ByteUtil.readShort(saveBuffer, 20);
      threesTried = ByteUtil.readShort(saveBuffer, 22);
      threesMade = ByteUtil.readShort(saveBuffer, 24);
      opponentSteals = ByteUtil.readShort(saveBuffer, 26);
      opponentBlocks = ByteUtil.readShort(saveBuffer, 28);
      opponentShotsTried = ByteUtil.readShort(saveBuffer, 30);
      opponentShotsMade = ByteUtil.readShort(saveBuffer, 32);
      opponentThreesTried = ByteUtil.readShort(saveBuffer, 34);
      opponentThreesMade = ByteUtil.readShort(saveBuffer, 36);
      phase = ByteUtil.readShort(saveBuffer, 38);
      gameClock = ByteUtil.readInt(saveBuffer, 40);
      shotClock = ByteUtil.readInt(saveBuffer, 44);
      period = saveBuffer[48];
      ballHolder = saveBuffer[49];
      controlMode = saveBuffer[50];
      languageId = saveBuffer[51];
      matchInProgress = saveBuffer[52] != 0;
      levelProgress[0] = ByteUtil.readInt(saveBuffer, 53);
      levelProgress[1] = ByteUtil.readInt(saveBuffer, 57);
      levelProgress[2] = ByteUtil.readInt(saveBuffer, 61);
      bestTimes[0] = ByteUtil.readInt(saveBuffer, 65);
      bestTimes[1] = ByteUtil.readInt(saveBuffer, 69);
      bestTimes[2] = ByteUtil.readInt(saveBuffer, 73);
      bestScores[0] = ByteUtil.readInt(saveBuffer, 77);
      bestScores[1] = ByteUtil.readInt(saveBuffer, 81);
      bestScores[2] = ByteUtil.readInt(saveBuffer, 85);
      unlockedCounts[0] = ByteUtil.readInt(saveBuffer, 89);
      unlockedCounts[1] = ByteUtil.readInt(saveBuffer, 93);
      unlockedCounts[2] = ByteUtil.readInt(saveBuffer, 97);
      musicVolume = saveBuffer[101];
      hotHand = saveBuffer[102];
      return true;
   }

   public static void loadDefaults() {
      // Sets only the primary unit and the first two stat slots from SaveData; the other slots and
      // counters keep their values.
      primaryUnit = ByteUtil.headers[SaveData.team];
      ByteUtil.setStat(statsOne, SaveData.firstPlayer);
      ByteUtil.setStat(statsTwo, SaveData.secondPlayer);
   }

   public static int getGroupValue(int group, int index) {
      // Any group other than 0, 1 or 2 returns unlockedCounts, and index must be 0 to 2.
      if (group == 0) {
         return levelProgress[index];
      } else if (group == 1) {
         return bestTimes[index];
      } else if (group == 2) {
         return bestScores[index];
      } else {
         return unlockedCounts[index];
      }
   }

   public static StatBlock getStatsSlot(int slot) {
      // Slots 0 to 2 select the first three blocks; any other value, negative included, returns
      // statsFour.
      if (slot == 0) {
         return statsOne;
      } else if (slot == 1) {
         return statsTwo;
      } else {
         return slot == 2 ? statsThree : statsFour;
      }
   }
}
