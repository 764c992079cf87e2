package unnamed;

/**
 * A level as loadLevel reads it: its brick bytes and its time limit in ms (Integer.MAX_VALUE for
 * none).
 */
public final class DataChunk {
    public byte[] bricks;
    public int timeLimit;

    public DataChunk(byte[] bricks, int timeLimit) {
        this.bricks = bricks;
        this.timeLimit = timeLimit;
    }
}
