/*
 * Contract for code that reads an input stream and writes a transformed copy to an output stream.
 */
package com.galribex.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTransform {

    void process(InputStream in, OutputStream out) throws IOException;
}
