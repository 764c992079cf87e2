package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * A falling capsule. A kind below 100 indexes the dop images, and kind 100 and above indexes the
 * prze images at kind minus 100.
 */
public final class Capsule extends Rect {
    private static int dopWidth;
    private static int dopHeight;
    private static int przeWidth;
    private static int przeHeight;
    public static final int[] dopValues = new int[]{60, 25, 50, 150, 110, 70, 55, 100};
    public static final int[] przeValues = new int[]{60, 80, 70, 60, 100, 100, 70};
    public int kind;
    private static Image[] dopImages = null;
    private static Image[] przeImages = null;

    public Capsule(float x, float y, int capKind) {
        super(0.0F, 0.0F, 0.0F, 0.0F);
        kind = capKind;
        loadImages();
        width = (float)(kind < 100 ? dopWidth : przeWidth);
        // Kind 105 is narrower by 12 px, and draw shifts it left by 6 px so the image stays
        // centred on the box.
        if (kind == 105) {
            width -= 12.0F;
        }

        // Per-kind values from PathTables are subtracted from the image height to shorten the hit
        // box.
        height = (float)(kind < 100 ? dopHeight - PathTables.ITEM_WEIGHTS[kind] : przeHeight - PathTables.BRICK_TYPES[kind - 100]);
        left = x - width / 2.0F;
        right = left + width;
        top = y - height / 2.0F;
        bottom = top + height;
        kind = capKind;
    }

    public final void fall(float dt) {
        // Capsules fall 0.016 px per ms, about 16 px per second.
        float d = 0.016F * dt;
        top += d;
        bottom = top + height;
    }

    public final void draw(Graphics graphics) {
        graphics.drawImage(kind < 100 ? dopImages[kind] : przeImages[kind - 100], (int)left - (kind == 105 ? 6 : 0), (int)top, 20);
    }

    public static void loadImages() {
        if (dopImages == null) {
            dopImages = ArkanoidGame.loadStrip("fallDop", 8);
            przeImages = ArkanoidGame.loadStrip("fallPrze", 7);
            dopWidth = dopImages[0].getWidth();
            dopHeight = dopImages[0].getHeight();
            przeWidth = przeImages[0].getWidth();
            przeHeight = przeImages[0].getHeight();
        }

    }

    public static void unloadImages() {
        przeImages = null;
        dopImages = null;
    }
}
