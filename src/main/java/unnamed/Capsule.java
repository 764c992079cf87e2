/*
 * Sizes a falling capsule from the first image of its group minus a per-kind trim from PathTables,
 * centred on the given point, and fall moves it down. The image strips load on the first
 * construction and stay shared until unloadImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * A falling capsule. A kind below 100 is a power-up and indexes the power-up images (fallDop);
 * kind 100 and above is an obstacle and indexes the obstacle images (fallPrze) at kind minus 100.
 */
public final class Capsule extends Rect {
    private static int powerUpWidth;
    private static int powerUpHeight;
    private static int obstacleWidth;
    private static int obstacleHeight;
    /**
     * One value per power-up image, in image order; obstacleWeights does the same for the seven
     * obstacle images.
     */
    public static final int[] powerUpWeights = new int[]{60, 25, 50, 150, 110, 70, 55, 100};
    public static final int[] obstacleWeights = new int[]{60, 80, 70, 60, 100, 100, 70};
    public int kind;
    private static Image[] powerUpImages = null;
    private static Image[] obstacleImages = null;

    public Capsule(float x, float y, int kind) {
        super(0.0F, 0.0F, 0.0F, 0.0F);
        this.kind = kind;
        loadImages();
        width = kind < 100 ? powerUpWidth : obstacleWidth;
        // Kind 105's box is 12 narrower than its image, so draw shifts the image 6 to the left to
        // keep it centred on the box.
        if (kind == 105) {
            width -= 12.0F;
        }

        height = kind < 100 ? powerUpHeight - PathTables.POWER_UP_TRIMS[kind] : obstacleHeight - PathTables.OBSTACLE_TRIMS[kind - 100];
        left = x - width / 2.0F;
        right = left + width;
        top = y - height / 2.0F;
        bottom = top + height;
    }

    public final void fall(float dt) {
        // Only the vertical bounds move: dt 50 moves the capsule 0.8 down.
        float d = 0.016F * dt;
        top += d;
        bottom = top + height;
    }

    public final void draw(Graphics graphics) {
        graphics.drawImage(kind < 100 ? powerUpImages[kind] : obstacleImages[kind - 100], (int)left - (kind == 105 ? 6 : 0), (int)top, 20);
    }

    public static void loadImages() {
        if (powerUpImages == null) {
            powerUpImages = ArkanoidGame.loadStrip("fallDop", 8);
            obstacleImages = ArkanoidGame.loadStrip("fallPrze", 7);
            powerUpWidth = powerUpImages[0].getWidth();
            powerUpHeight = powerUpImages[0].getHeight();
            obstacleWidth = obstacleImages[0].getWidth();
            obstacleHeight = obstacleImages[0].getHeight();
        }

    }

    public static void unloadImages() {
        obstacleImages = null;
        powerUpImages = null;
    }
}
