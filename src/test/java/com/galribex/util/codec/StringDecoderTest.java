/*
 * Checks StringDecoder.decode on an empty string, an ASCII text and a Chinese text, each made by
 * encode, which runs decode's steps in reverse using StringDecoder.table and StreamCipher.
 */
package com.galribex.util.codec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StringDecoderTest {

    @Test
    public void decodesEncodedAsciiAndChineseTexts() throws Exception {
        assertEquals("", StringDecoder.decode(""));
        assertEquals("Hello, ads!", StringDecoder.decode(encode("Hello, ads!", 0x5A)));
        assertEquals("\u4f60\u597d\uff0c\u4e16\u754c", StringDecoder.decode(encode("\u4f60\u597d\uff0c\u4e16\u754c", 0xC3)));
    }

    /** The README's recipe. */
    private static String encode(String text, int key) throws Exception {
        // inverse maps each value of StringDecoder.table back to its index, so each nibble can be
        // replaced by the position the table holds it at.
        int[] inverse = new int[16];
        for (int i = 0; i < 16; i++) {
            inverse[StringDecoder.table[i]] = i;
        }
        byte[] utf8 = text.getBytes("UTF-8");
        byte[] plain = new byte[utf8.length + 1];
        for (int i = 0; i < utf8.length; i++) {
            // Each UTF-8 byte is XORed with the key before its nibbles are swapped. For example
            // 'H' (0x48) with key 0x5A gives 0x12, and nibbles 1 and 2 are each replaced by their
            // index in the table.
            int x = (utf8[i] & 0xFF) ^ key;
            plain[i] = (byte) ((inverse[x >> 4] << 4) | inverse[x & 15]);
        }
        // The key travels as the last byte, after the text.
        plain[utf8.length] = (byte) key;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // StreamCipher processes the whole buffer, key byte included.
        new StreamCipher().process(new ByteArrayInputStream(plain), out);
        StringBuilder sb = new StringBuilder();
        for (byte b : out.toByteArray()) {
            // Each output byte becomes one char from 0 to 255, so the test string carries the
            // bytes one to one.
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
