package unnamed;

/**
 * Holds a byte array together with how many of its bytes are used.
 */
public final class DataChunk {
    public byte[] data;
    public int length;

    public DataChunk(byte[] b, int bLen) {
        data = b;
        length = bLen;
    }
}
