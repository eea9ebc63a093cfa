/*
 * Wraps a byte array as a Recyclable resource. The constructor rejects a null array, get returns
 * that same array, getSize reports its length in bytes, and recycle has nothing to free.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import resource.Recyclable;

public class BytesResource implements Recyclable<byte[]> {
    private final byte[] bytes;

    public BytesResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
