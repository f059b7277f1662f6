/*
 * Encodes bytes to Base64 text with a custom 64-character alphabet held in static tables built
 * once at class load. encode packs each 3-byte group into four 6-bit indexes into encodeTable and
 * pads a trailing 1 or 2 bytes with '='. When asked, it also inserts a newline from newlineBytes
 * after every 76 output characters and at the end. decodeTable holds the inverse map, with -1 for
 * other characters.
 */
package com.telriren.android.bugly.base64;

/**
 * Base64 variant whose alphabet swaps 'p'/'q' and 'I'/'J' and starts with the lower-case letters.
 */
public class Base642
{
  private static byte[] decodeTable = new byte[256];
  private static byte[] encodeTable = new byte[64];

  static
  {
      for (int i = 0; i < 255; i++)
      {
          decodeTable[i] = -1;
      }
      for (int i = 122; i >= 97; i--)
      {
          decodeTable[i] = (byte)(i - 97);
      }
      // 'p' and 'q' swap values (16 and 15) to mirror encodeTable.
      decodeTable[112] = 16;
      decodeTable[113] = 15;
      for (int i = 90; i >= 65; i--)
      {
          // Upper-case letters take 26 to 51, e.g. 'A' (65) - 39 = 26; 'I' and 'J' are swapped
          // just below.
          decodeTable[i] = (byte)(i - 39);
      }
      decodeTable[73] = 35;
      decodeTable[74] = 34;
      for (int i = 57; i >= 48; i--)
      {
          // Digits take 52 to 61: '0' (48) + 4 = 52.
          decodeTable[i] = (byte)(i + 4);
      }
      decodeTable[43] = 62;
      decodeTable[47] = 63;
      for (int i = 0; i <= 25; i++)
      {
          encodeTable[i] = (byte)(i + 97);
      }
      // Index 15 gives 'q' and index 16 gives 'p', matching decodeTable.
      encodeTable[15] = 113;
      encodeTable[16] = 112;
      int letter = 0;
      for (int k = 26; k <= 51; k++)
      {
          encodeTable[k] = (byte)(letter + 65);
          letter++;
      }
      encodeTable[34] = 74;
      encodeTable[35] = 73;
      int digit = 0;
      for (int k = 52; k <= 61; k++)
      {
          encodeTable[k] = (byte)(digit + 48);
          digit++;
      }
      encodeTable[62] = 43;
      encodeTable[63] = 47;
  }

  public static byte[] encode(byte[] paramArrayOfByte)
  {
    return encode(paramArrayOfByte, false);
  }

  public static byte[] encode(byte[] paramArrayOfByte, boolean paramBoolean)
  {
    // Output is 4 characters per started 3-byte group. For example, 5 bytes are 40 bits: one full
    // group plus a 16-bit remainder, so 8 characters.
    int bitLength = paramArrayOfByte.length * 8;
    int remainderBits = bitLength % 24;
    int fullGroups = bitLength / 24;
    int outputLength;
    if (remainderBits != 0)
    {
      outputLength = (fullGroups + 1) * 4;
    }
    else
    {
      outputLength = fullGroups * 4;
    }
    int lineCount;
    if (paramBoolean)
    {
      if (newlineBytes().length == 0)
      {
        lineCount = 0;
      }
      else
      {
        // One newline per started 76-character line, counted before newlines are added: 57 input
        // bytes give 76 characters, 1 line and 77 bytes in total.
        lineCount = (int) Math.ceil(outputLength / 76.0F);
      }
      outputLength += newlineBytes().length * lineCount;
    }
    else
    {
      lineCount = 0;
    }
    byte[] arrayOfByte = new byte[outputLength];
    int group = 0;
    int pos = 0;
    int linesWritten = 0;
    int nextBreak = 76;
    for (; group < fullGroups; group++)
    {
      int k = group * 3;
      byte b1 = paramArrayOfByte[k];
      byte b2 = paramArrayOfByte[k + 1];
      byte b3 = paramArrayOfByte[k + 2];
      byte b4 = (byte)(b2 & 0xF);
      byte b5 = (byte)(b1 & 0x3);
      // clear the sign bits carried in by the arithmetic shift
      int high1 = b1 >> 2;
      if ((b1 & 0xFFFFFF80) != 0)
        high1 ^= 0xC0;
      byte c1 = (byte)high1;
      int high2 = b2 >> 4;
      if ((b2 & 0xFFFFFF80) != 0)
        high2 ^= 0xF0;
      byte c2 = (byte)high2;
      int high3 = b3 >> 6;
      if ((b3 & 0xFFFFFF80) != 0)
        high3 ^= 0xFC;
      byte c3 = (byte)high3;
      arrayOfByte[pos] = encodeTable[c1];
      // The second index joins b1's low 2 bits with b2's high 4 bits; the third joins b2's low 4
      // bits with b3's high 2 bits.
      arrayOfByte[pos + 1] = encodeTable[b5 << 4 | c2];
      arrayOfByte[pos + 2] = encodeTable[b4 << 2 | c3];
      arrayOfByte[pos + 3] = encodeTable[b3 & 0x3F];
      pos += 4;
      // After the first newline, nextBreak becomes 2 * 76 + 1 = 153, which is 76 characters, one
      // newline and 76 more.
      if (paramBoolean && pos == nextBreak)
      {
        System.arraycopy(newlineBytes(), 0, arrayOfByte, pos, newlineBytes().length);
        int lines = linesWritten + 1;
        linesWritten += 2;
        nextBreak = linesWritten * 76 + newlineBytes().length * lines;
        pos += newlineBytes().length;
        linesWritten = lines;
      }
    }
    int k = group * 3;
    // One leftover byte gives two characters and two '=' pads; two leftover bytes give three
    // characters and one '='.
    if (remainderBits == 8)
    {
      byte b = paramArrayOfByte[k];
      byte low = (byte)(b & 0x3);
      int high = b >> 2;
      byte c1 = (byte)((b & 0xFFFFFF80) != 0 ? high ^ 0xC0 : high);
      arrayOfByte[pos] = encodeTable[c1];
      arrayOfByte[pos + 1] = encodeTable[low << 4];
      arrayOfByte[pos + 2] = 61;
      pos += 3;
      arrayOfByte[pos] = 61;
    }
    else if (remainderBits == 16)
    {
      byte b7 = paramArrayOfByte[k];
      k++;
      byte b10 = paramArrayOfByte[k];
      byte b12 = (byte)(b10 & 0xF);
      byte b13 = (byte)(b7 & 0x3);
      int high1 = b7 >> 2;
      byte c1 = (byte)((b7 & 0xFFFFFF80) != 0 ? high1 ^ 0xC0 : high1);
      int high2 = b10 >> 4;
      byte c2 = (byte)((b10 & 0xFFFFFF80) != 0 ? high2 ^ 0xF0 : high2);
      arrayOfByte[pos] = encodeTable[c1];
      arrayOfByte[pos + 1] = encodeTable[c2 | b13 << 4];
      arrayOfByte[pos + 2] = encodeTable[b12 << 2];
      pos += 3;
      arrayOfByte[pos] = 61;
    }
    // A last line shorter than 76 characters got no newline in the loop, so it goes into the final
    // slot reserved by lineCount; e.g. 3 bytes give 4 characters plus a newline at index 4.
    if (paramBoolean && linesWritten < lineCount)
    {
      System.arraycopy(newlineBytes(), 0, arrayOfByte, outputLength - newlineBytes().length, newlineBytes().length);
    }
    return arrayOfByte;
  }

  /**
   * The UTF-8 form of a newline is one byte; on failure the result stays null.
   */
  private static byte[] newlineBytes()
  {
      byte[] b = null;
    try
    {
      b = "\n".getBytes("utf-8");
    }
    catch (Throwable localThrowable)
    {
    }
    return b;
  }
}
