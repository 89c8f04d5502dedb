/**
 * Keeps zero-terminated byte strings in fixed byte arrays: length counts bytes up to the first 0,
 * and each edit finds the end that way, then writes or shifts a 0 terminator after its change.
 * Nothing grows an array, so the caller must size every target for the final text plus its
 * terminator; numbers are written as ASCII digits, each digit value plus 48, using at most three
 * of them.
 */
public class ByteStrings {
   public static byte[] buffer;

   public static final void initBuffer() {
      buffer = new byte[3];
   }

   public static final void append(byte[] target, byte[] source) {
      // Both lengths are measured before copying, so the source's characters land on the target's
      // old terminator; the target needs room for targetLen + sourceLen + 1 bytes, or the copy or
      // the final store throws.
      int sourceLen = length(source);
      int targetLen = length(target);
      System.arraycopy(source, 0, target, targetLen, sourceLen);
      target[targetLen + sourceLen] = 0;
   }

   public static final void appendChar( byte[] target, byte ch) {
      int len = length(target);
      target[len] = ch;
      target[len + 1] = 0;
   }

   public static final void assign(byte[] target, byte[] source) {
      target[0] = 0;
      append(target, source);
   }

   public static final void setChar(byte[] target, byte ch) {
      target[0] = ch;
      target[1] = 0;
   }

   public static final void appendInt(byte[] target, int value) {
      int len = length(target);

      byte unit = (byte)(value % 10);
      byte ten = (byte)(value % 100 / 10);

      // Each digit is written at len, but len moves past the hundreds slot only if that digit is
      // nonzero, and past the tens slot only if hundreds or tens is nonzero, so leading zeros are
      // overwritten: 7 gives "7", 105 gives "105", and 1234 keeps only its last three digits,
      // "234".
      byte hundred = (byte)(value % 1000 / 100);
      target[len] = (byte)(hundred + 48);
      len = hundred > 0 ? len + 1 : len;
      target[len] = (byte)(ten + 48);
      len = hundred > 0 || ten > 0 ? len + 1 : len;
      target[len] = (byte)(unit + 48);
      len++;
      target[len] = 0;
   }

   public static final void appendShort( byte[] target, short value) {
      appendInt(target, value);
   }

   public static final void appendByte( byte[] target, byte value) {
      appendInt(target, value);
   }

   public static final void insertChar(byte[] target, int offset, byte ch) {
      // The copy length counts the terminator as well, so the shifted tail stays terminated and
      // the target needs one spare byte.
      System.arraycopy(target, offset, target, offset + 1, length(target) - offset + 1);
      target[offset] = ch;
   }

   public static final void insertString(byte[] target, int offset, byte[] source) {
      int sourceLen = length(source);
      System.arraycopy(target, offset, target, offset + sourceLen, length(target) - offset + 1);
      System.arraycopy(source, 0, target, offset, sourceLen);
   }

   /**
    * Uses the same digit split as appendInt, but first shifts the tail, terminator included, right
    * by the digit count; no separate terminator is written.
    */
   public static final void insertInt(byte[] target, int offset, int value) {
      int len = length(target);
      byte unit = (byte)(value % 10);
      byte ten = (byte)(value % 100 / 10);
      byte hundred = (byte)(value % 1000 / 100);
      if (hundred > 0) {
         System.arraycopy(target, offset, target, offset + 3, len - offset + 1);
         target[offset] = (byte)(hundred + 48);
         target[offset + 1] = (byte)(ten + 48);
         target[offset + 2] = (byte)(unit + 48);
      } else if (ten > 0) {
         System.arraycopy(target, offset, target, offset + 2, len - offset + 1);
         target[offset] = (byte)(ten + 48);
         target[offset + 1] = (byte)(unit + 48);
      } else {
         System.arraycopy(target, offset, target, offset + 1, len - offset + 1);
         target[offset] = (byte)(unit + 48);
      }
   }

   public static final void clear(byte[] target) {
      target[0] = 0;
   }

   public static final int indexOfChar(byte[] target, byte ch) {
      int len = length(target);
      for (int i = 0; i < len; i++) {
         if (target[i] == ch) {
            return i;
         }
      }
      return -1;
   }

   public static final void deleteRange(byte[] target, int start, int count) {
      System.arraycopy(target, start + count, target, start, length(target) - (start + count) + 1);
   }

   public static final int length(byte[] strBuff) {
      // An array with no zero byte reports its full length, and append or appendChar on it then
      // throws ArrayIndexOutOfBoundsException.
      int len=0;
      while (len < strBuff.length && strBuff[len] != 0) {
         len++;
      }
      return len;
   }
}
