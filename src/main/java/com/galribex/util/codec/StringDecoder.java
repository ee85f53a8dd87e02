/*
 * Turns an encoded string back into text. It runs the low byte of each char through the shared
 * StreamCipher and takes the last output byte as an XOR key. It remaps every other byte nibble by
 * nibble through table before the XOR, then reads the result as UTF-8.
 */
package com.galribex.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class StringDecoder {



    /**
     * decode indexes this with values 0 to 15, so it needs at least 16 entries before the first
     * call.
     */
    static int[] table;

    static {
        table=new int[]{};
        new CipherTable();
    }

    private static StreamCipher cipher;

    static {
        cipher=new StreamCipher();
    }
    private static byte[] toBytes(char[] contents) {
        byte[] bytes = new byte[contents.length];
        for (int i = 0; i < contents.length; i++) {
            bytes[i] = (byte) contents[i];
        }
        return bytes;
    }

    private static char[] toChars(byte[] contents) {
        char[] chars = new char[contents.length];
        for (int i = 0; i < contents.length; i++) {
            int byteValue = contents[i];
            if (contents[i] < 0) {
                byteValue = 256 + contents[i];
            }
            chars[i] = (char) byteValue;
        }
        return chars;
    }

    public static String decode(String contents)
            throws IOException {
        StreamTransform transform = cipher;
        byte[] bytes = new byte[contents.length()];
        // This overload keeps only the low 8 bits of each char, so input chars above 255 lose
        // their high byte.
        contents.getBytes(0, contents.length(), bytes, 0);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        transform.process(inputStream, outputStream);
        char[] chars = toChars(outputStream.toByteArray());
        // Empty cipher output gives "", and a single byte also gives "" since it is only the key.
        if (chars.length <= 0) {
            return "";
        }
        char[] resultChar = new char[chars.length - 1];
        // the last decoded char is the XOR key for the rest
        int key = chars[resultChar.length];
        if (key < 0) {
            key = 256 + key;
        }
        for (int i = 0; i < resultChar.length; i++) {
            int currentByte = chars[i];
            // For a byte 0xA7, the nibbles 10 and 7 give (table[10] << 4) + table[7], which is
            // XORed with key and cut to 8 bits.
            int left = key ^ (table[(currentByte / 16)] << 4) + table[(currentByte % 16)];
            resultChar[i] = (char) (left & 0xFF);
        }
        return new String(toBytes(resultChar), "utf-8");
    }
}
