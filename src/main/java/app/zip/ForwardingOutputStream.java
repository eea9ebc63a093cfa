/*
 * A ByteArrayOutputStream whose single-byte and array writes go straight to a wrapped stream,
 * never into its own buffer. With a null target the bytes are dropped. IOExceptions from the
 * target are rethrown wrapped in RuntimeException.
 */
package app.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ForwardingOutputStream extends ByteArrayOutputStream {
    private OutputStream outputStream;

    public ForwardingOutputStream(OutputStream outputStream) {
        super();
        this.outputStream = outputStream;
    }

    @Override
    public synchronized void write(int b) {
        // A single byte is passed on as a one-byte slice of an array.
        byte[] bytes = new byte[]{(byte) b};
        try {
            if (outputStream != null) {
                outputStream.write(bytes, 0, 1);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public synchronized void write(byte[] bytes, int off, int len) {
        try {
            if(outputStream != null) {
                outputStream.write(bytes, off, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
}
