package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A falling bullet. Width and height are shared by all bullets.
 */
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
            graphics.drawImage(bulletImage, (int)x, (int)y, Graphics.TOP | Graphics.LEFT);
        } else {
            // A brick's bullet falls, so its image is drawn turned by 180 degrees.
            graphics.drawRegion(bulletImage, 0, 0, width, height, Sprite.TRANS_ROT180, (int)x, (int)y, Graphics.TOP | Graphics.LEFT);
        }

    }
}
