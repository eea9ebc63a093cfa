/*
 * A Glide DataRewinder over a ByteBuffer. rewindAndGet moves the buffer back to position zero and
 * returns that same buffer, so a decoder can read it again from the start. The nested factory
 * builds one rewinder per buffer and reports ByteBuffer as the data class it handles.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        // Only the position is reset; the limit and the contents are returned as they are.
        return buffer;
    }

    public static class ByteBufferFactory
            implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer buffer) {
            return new ByteBufferFetcher(buffer);
        }
    }
}
