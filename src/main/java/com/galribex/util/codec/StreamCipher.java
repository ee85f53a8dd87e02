package com.galribex.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** XORs each byte of the stream with the repeating key "galribex"; its own inverse. */
public class StreamCipher implements StreamTransform {

    private static final byte[] KEY = {'g', 'a', 'l', 'r', 'i', 'b', 'e', 'x'};

    public void process(InputStream in, OutputStream out) throws IOException {
        int b;
        // i restarts at 0 on each call, so encoding and decoding must each process the whole
        // stream from its first byte.
        int i = 0;
        while ((b = in.read()) != -1) {
            // One output byte for each input byte. Neither stream is flushed or closed here.
            out.write(b ^ KEY[i % KEY.length]);
            i++;
        }
    }
}
