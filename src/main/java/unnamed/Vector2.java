package unnamed;

/**
 * A 2D vector: the ball's position and velocity, the aim.
 */
public final class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** keeps the direction; a zero vector stays zero */
    public final void setLength(float len) {
        float l = length();
        if (l != 0.0F) {
            // Both parts scale by len / l, so (3, 4) given len 10 becomes (6, 8).
            x = x * len / l;
            y = y * len / l;
        }
    }
}
