package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A falling bullet. Width and height are shared by all bullets.
 */
public final class Bullet {
    static Image bulletImage;
    public static int width;
    public static int height;
    public float x;
    public float y;
    private boolean useWholeImage;

    public Bullet(float ox, float oy, boolean wholeImage) {
        x = ox;
        y = oy;
        useWholeImage = wholeImage;
    }

    public final void draw(Graphics graphics) {
        if (useWholeImage) {
            graphics.drawImage(bulletImage, (int)x, (int)y, 20);
        } else {
            // When only part of the image is drawn, the width × height region is drawn rotated by
            // 180 degrees.
            graphics.drawRegion(bulletImage, 0, 0, width, height, 3, (int)x, (int)y, 20);
        }

    }
}
