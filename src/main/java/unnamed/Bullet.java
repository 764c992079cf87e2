/*
 * A projectile positioned by its top-left corner, which callers move through x and y. The shared
 * image and size are static fields this class never sets, and upward picks how draw orients the
 * image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {
    static Image bulletImage;
    public static int width;
    public static int height;
    public float x;
    public float y;
    private boolean upward;

    public Bullet(float ox, float oy, boolean upward) {
        x = ox;
        y = oy;
        this.upward = upward;
    }

    public final void draw(Graphics graphics) {
        if (upward) {
            graphics.drawImage(bulletImage, (int)x, (int)y, 20);
        } else {
            // A brick's bullet falls, so its image is drawn turned by 180 degrees.
            graphics.drawRegion(bulletImage, 0, 0, width, height, 3, (int)x, (int)y, 20);
        }

    }
}
