/*
 * Models one brick of the playfield. Its type decides how onHit reacts, which MissionScreen
 * counter it raises, what it scores and how draw animates it. All bricks share static images,
 * which loadImages builds while none are loaded and releaseImages drops. They also share a static
 * bullet list: tryShoot adds bullets under type 11 bricks, updateBullets moves them down and tests
 * them against the paddle, and drawBullets paints them. The static frozen flag makes every brick
 * ignore hits and makes each visible brick draw the sheet's column 3 image. Animations compare the
 * time passed in by callers with per-brick end times that are set on a hit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class Brick extends Rect {
    /**
     * Maps a brick type to a look in expMaskedFrames: types 0 to 3 to looks 0 to 3, type 4 to 4, 6
     * to 5, 10 to 6, 11 to 7, and the remaining indices to look 0.
     */
    private static int[] brickFrameMap;
    public int brickType;
    /**
     * Only type 4 uses this. It starts at 3 and onHit lowers it by one per hit, so the brick
     * breaks on its third hit.
     */
    private int hitsLeft = 3;
    /**
     * Time of the last hit on a type 6 brick; isActive and draw treat that brick as gone until
     * 30000 ms have passed since then.
     */
    private long lastHitTime = 0L;
    public boolean destroyed = false;
    /**
     * End of the hit fade; draw derives the frame from the time left, in 25 ms steps.
     */
    private long flashEndTime;
    private static Image[] expFlashFrames = null;
    /**
     * Indexes into expFlashFrames, so the flash grows to frame 0 and shrinks back; its length of 7
     * also sets hitFlashDuration.
     */
    private static final int[] expFlashOrder = new int[]{3, 2, 1, 0, 1, 2, 3};
    public static Image[] explosionFrames;
    /**
     * Set 800 ms ahead on a counted hit of any type above 2; draw shows one of the eight explosion
     * frames per 100 ms.
     */
    private long explosionEndTime;
    private static final int[] regularAnimOrder;
    /**
     * 900 ms: 100 ms for each of the 9 steps of regularAnimOrder.
     */
    private static final int regularAnimDuration;
    private static Image[] regularAnimFrames;
    private long regularAnimEndTime;
    private static final int[] armoredAnimOrder;
    private static Image[] armoredAnimFrames;
    private long armoredLastFrameTime;
    /**
     * Position in armoredAnimOrder, advanced by draw once more than 100 ms have passed;
     * weirdoFrame and shootingFrame work the same way.
     */
    private int armoredFrame;
    private static final int[] weirdoAnimOrder;
    private static Image[] weirdoAnimFrames;
    private long weirdoLastFrameTime;
    private int weirdoFrame;
    private static Image[] shootingAnimFrames;
    /**
     * Shared by all bricks; created in the static block and by the constructor when null, and set
     * to null by releaseImages.
     */
    private static Vector bullets;
    /**
     * 0 means not yet scheduled, so the first tryShoot call only picks a time and fires nothing.
     */
    private long nextShotTime;
    private static final int[] shootingAnimOrder;
    private long shootingLastFrameTime;
    private int shootingFrame;
    public static boolean frozen;
    private static int lastBulletHitX;
    /**
     * 275 ms: 25 ms per frame for 7 + 7 - 3 = 11 frames of the hit fade.
     */
    private static final int hitFlashDuration;
    private static Image bricksSheet;
    /**
     * Indexed [look][frame]: 8 looks chosen through brickFrameMap, each with 7 frames of the brick
     * under the expMask masks.
     */
    private static Image[][] expMaskedFrames;
    /**
     * A seventh of the brick sheet's width, since the sheet holds 7 brick images side by side; set
     * by loadImages.
     */
    public static int brickWidth;
    public static int brickHeight;

    /**
     * A type of -1 makes an empty slot that starts destroyed. The bounds come from brickWidth and
     * brickHeight, and loadImages is called so that draw has its images.
     */
    public Brick(int type, int x, int y) {
        super((float)x, (float)y, (float)(x + brickWidth), (float)(y + brickHeight));
        nextShotTime = 0L;
        loadImages();
        brickType = type;
        if (brickType == -1) {
            destroyed = true;
        }

        if (bullets == null) {
            bullets = new Vector();
        }

    }

    /**
     * Starts the 900 ms shimmer that draw overlays, but only on breakable bricks and only when no
     * shimmer is still running, so repeated calls don't restart it.
     */
    public final void startRegularFlash(long time) {
        if (isBreakable() && regularAnimEndTime < time) {
            regularAnimEndTime = time + (long)regularAnimDuration;
        }

    }

    public final boolean isBreakable() {
        return brickType <= 2 && !frozen;
    }

    private boolean isHitCooldownOver(long time) {
        return time - lastHitTime >= 30000L;
    }

    public final boolean countsAsCleared(long time) {
        // True for an inactive brick and for type 3, which never breaks: neither keeps the level
        // going.
        return !isActive(time) || brickType == 3;
    }

    /**
     * A destroyed brick is never active; a type 6 brick is also inactive until 30000 ms after its
     * last hit.
     */
    public final boolean isActive(long time) {
        return !destroyed && (brickType != 6 || this.isHitCooldownOver(time));
    }

    /**
     * Applies a hit at time now and returns true when it counts. Types 0, 1, 2, 10 and 11 are
     * destroyed, type 4 only on its third hit, and type 6 is hidden rather than destroyed. Type 3,
     * unlisted types and any hit while frozen return false and set no timers. A counted hit starts
     * the 275 ms fade, plus an 800 ms explosion for types above 2; ball may be null.
     */
    public final boolean onHit(Ball ball, long now) {
        if (frozen) {
            return false;
        } else {
            switch(brickType) {
                case 0:
                case 1:
                case 2:
                case 11:
                    destroyed = true;
                    // Type 11 shares the destroy path but raises the shooter counter instead of
                    // the normal one.
                    if (brickType <= 2) {
                        ++MissionScreen.normalBricksDestroyed;
                        // Thresholds nest: missions 2, 19 and 45 complete at 50, 300 and 1000
                        // normal bricks, and each is checked again on every later break.
                        if (MissionScreen.normalBricksDestroyed >= 50) {
                            if (MissionScreen.isActiveMission(2)) {
                                MissionScreen.markCompleted(2);
                            }

                            if (MissionScreen.normalBricksDestroyed >= 300) {
                                if (MissionScreen.isActiveMission(19)) {
                                    MissionScreen.markCompleted(19);
                                }

                                if (MissionScreen.normalBricksDestroyed >= 1000) {
                                    if (MissionScreen.isActiveMission(45)) {
                                        MissionScreen.markCompleted(45);
                                    }
                                }
                            }
                        }
                    } else {
                        ++MissionScreen.shooterBricksDestroyed;
                        if (MissionScreen.shooterBricksDestroyed >= 12) {
                            if (MissionScreen.isActiveMission(35)) {
                                MissionScreen.markCompleted(35);
                            }

                            if (MissionScreen.shooterBricksDestroyed >= 50 && MissionScreen.isActiveMission(57)) {
                                MissionScreen.markCompleted(57);
                            }
                        }
                    }
                    break;
                case 3:
                    ++MissionScreen.indestructibleHits;
                    if (MissionScreen.isActiveMission(21) && MissionScreen.indestructibleHits >= 80) {
                        MissionScreen.markCompleted(21);
                    }

                    return false;
                case 4:
                    // With hitsLeft starting at 3, the first two hits return false and the third
                    // destroys the brick.
                    --hitsLeft;
                    boolean broken = hitsLeft <= 0;
                    if (!broken) {
                        return false;
                    }

                    destroyed = true;
                    ++MissionScreen.reinforcedBricksDestroyed;
                    if (MissionScreen.reinforcedBricksDestroyed >= 10) {
                        if (MissionScreen.isActiveMission(7)) {
                            MissionScreen.markCompleted(7);
                        }

                        if (MissionScreen.reinforcedBricksDestroyed >= 50) {
                            if (MissionScreen.isActiveMission(32)) {
                                MissionScreen.markCompleted(32);
                            }

                            if (MissionScreen.reinforcedBricksDestroyed >= 100 && MissionScreen.isActiveMission(55)) {
                                MissionScreen.markCompleted(55);
                            }
                        }
                    }
                    break;
                case 6:
                    // The brick is not destroyed; recording the hit time makes isActive and draw
                    // hide it for 30000 ms, after which it comes back.
                    lastHitTime = now;
                    ++MissionScreen.regeneratingBricks;
                    if (MissionScreen.isActiveMission(27) && MissionScreen.regeneratingBricks >= 100) {
                        MissionScreen.markCompleted(27);
                    }
                    break;
                case 10:
                    destroyed = true;
                    // A strange brick changes the ball's direction when a ball caused the hit.
                    if (ball != null) {
                        ball.randomizeAngle();
                    }

                    ++MissionScreen.strangeBricksDestroyed;
                    if (MissionScreen.isActiveMission(14) && MissionScreen.strangeBricksDestroyed >= 20) {
                        MissionScreen.markCompleted(14);
                    }

                    if (MissionScreen.isActiveMission(37) && MissionScreen.strangeBricksDestroyed >= 60) {
                        MissionScreen.markCompleted(37);
                    }
                    break;
                default:
                    return false;
            }

            // The fade starts at frame 0: with 275 ms left, draw computes 10 - 275 / 25 = -1 and
            // clamps it to 0.
            flashEndTime = now + (long)hitFlashDuration;
            if (brickType > 2) {
                explosionEndTime = now + 800L;
            } else if (ball != null) {
                ball.firstBounce = true;
                if (ball.powered) {
                    ++MissionScreen.transparentBallBricks;
                    if (MissionScreen.transparentBallBricks >= 100) {
                        if (MissionScreen.isActiveMission(51)) {
                            MissionScreen.markCompleted(51);
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Moves every bullet down by 0.025 times dt (dt 40 gives 1 px) and removes those that overlap
     * the paddle's rectangle or reach y 160. Returns the x of the last bullet that hit the paddle
     * above y 160, or -1 when none did.
     */
    public static int updateBullets(float dt, Paddle paddle) {
        lastBulletHitX = -1;
        if (bullets != null && bullets.size() > 0) {
            float step = 0.025F * dt;

            for(int i = 0; i < bullets.size(); ++i) {
                Bullet current = (Bullet)bullets.elementAt(i);
                current.y += step;
                boolean missed = current.x + Bullet.width < paddle.left || current.x > paddle.right || current.y > paddle.bottom || current.y + Bullet.height < paddle.top;
                if (!missed) {
                    // Decrementing i after a removal keeps the loop from skipping the element that
                    // slides into slot i.
                    bullets.removeElementAt(i);
                    --i;
                    if (current.y < 160.0F) {
                        lastBulletHitX = (int)current.x;
                    }
                } else if (current.y >= 160.0F) {
                    bullets.removeElementAt(i);
                    --i;
                }
            }
        }

        return lastBulletHitX;
    }

    /**
     * Acts only for a live type 11 brick once nextShotTime has come. A bullet starts centred under
     * the brick, half its height above the bottom edge. The next shot is set 2000 ms plus
     * ArkanoidGame.randomInt(8000) ahead.
     */
    public final void tryShoot(long time) {
        if (brickType == 11 && !destroyed && nextShotTime <= time) {
            if (nextShotTime != 0L) {
                Bullet b = new Bullet((left + width / 2.0F) - Bullet.width / 2, bottom - Bullet.height / 2, false);
                bullets.addElement(b);
            }

            int delay = 2000 + ArkanoidGame.randomInt(8000);
            nextShotTime = time + (long)delay;
        }

    }

    public static void drawBullets(Graphics graphics) {
        if (bullets != null && bullets.size() > 0) {
            for(int i = 0; i < bullets.size(); ++i) {
                ((Bullet)bullets.elementAt(i)).draw(graphics);
            }
        }

    }

    public final void draw(Graphics graphics, long time) {
        int fr;
        if (flashEndTime > time) {
            // Frames run from 0 to 10 over the 275 ms. The fading brick look uses frames 0 to 6,
            // and the flash overlays from frame 4 using expFlashOrder[fr - 4]. With 100 ms left,
            // fr = 10 - 4 = 6, so both are drawn.
            fr = Math.max(0, 7 + expFlashOrder.length - 3 - 1 - (int)((flashEndTime - time) / 25L));
            int flashIndex;
            if (fr < expMaskedFrames[brickFrameMap[brickType]].length) {
                graphics.drawImage(expMaskedFrames[brickFrameMap[brickType]][fr], (int)((left + width / 2.0F)), (int)((top + height / 2.0F)), 3);
            }

            if (fr >= 4) {
                flashIndex = fr - 4;
                graphics.drawImage(expFlashFrames[expFlashOrder[flashIndex]], (int)((left + width / 2.0F)), (int)((top + height / 2.0F)), 3);
            }
        }

        if (explosionEndTime > time) {
            // Goes from 0 at 800 ms left to 7 at the end: with 250 ms left it is 7 - 2 = 5.
            fr = Math.max(0, 7 - (int)((explosionEndTime - time) / 100L));
            graphics.drawImage(explosionFrames[fr], (int)((left + width / 2.0F)), (int)((top + height / 2.0F)), 3);
        }

        if (!destroyed && brickType != -2) {
            // A type 6 brick within 30000 ms of its last hit draws no body.
            if (brickType != 6 || this.isHitCooldownOver(time)) {
                if (frozen) {
                    graphics.drawRegion(bricksSheet, 3 * brickWidth, 0, brickWidth, brickHeight, 0, (int)left, (int)top, 20);
                } else {
                    switch(brickType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            graphics.drawRegion(bricksSheet, brickType * brickWidth, 0, brickWidth, brickHeight, 0, (int)left, (int)top, 20);
                            break;
                        default:
                            break;
                        case 4:
                            // An unhit armored brick animates. After a hit it shows sheet column 4
                            // + 3 - hitsLeft - 1: column 4 with two hits left and column 5 with
                            // one.
                            if (hitsLeft == 3) {
                                if (time - armoredLastFrameTime > 100L) {
                                    ++armoredFrame;
                                    if (armoredFrame > armoredAnimOrder.length - 1) {
                                        armoredFrame = 0;
                                    }

                                    armoredLastFrameTime = time;
                                }

                                graphics.drawImage(armoredAnimFrames[armoredAnimOrder[armoredFrame]], (int)left, (int)top, 20);
                            } else {
                                graphics.drawRegion(bricksSheet, (brickType + 3 - hitsLeft - 1) * brickWidth, 0, brickWidth, brickHeight, 0, (int)left, (int)top, 20);
                            }
                            break;
                        case 6:
                            graphics.drawRegion(bricksSheet, brickType * brickWidth, 0, brickWidth, brickHeight, 0, (int)left, (int)top, 20);
                            break;
                        case 10:
                            if (time - weirdoLastFrameTime > 100L) {
                                ++weirdoFrame;
                                if (weirdoFrame > weirdoAnimOrder.length - 1) {
                                    weirdoFrame = 0;
                                }

                                weirdoLastFrameTime = time;
                            }

                            graphics.drawImage(weirdoAnimFrames[weirdoAnimOrder[weirdoFrame]], (int)left, (int)top, 20);
                            break;
                        case 11:
                            if (time - shootingLastFrameTime > 100L) {
                                ++shootingFrame;
                                if (shootingFrame > shootingAnimOrder.length - 1) {
                                    shootingFrame = 0;
                                }

                                shootingLastFrameTime = time;
                            }

                            graphics.drawImage(shootingAnimFrames[shootingAnimOrder[shootingFrame]], (int)left, (int)top, 20);
                    }
                }
            }

            // The shimmer index is the elapsed time over 100 ms: with 350 ms left, (900 - 350) /
            // 100 = 5, the sixth of the 9 steps. The second check keeps the index at 0 or above.
            if (time < regularAnimEndTime && regularAnimEndTime - time <= (long)regularAnimDuration) {
                fr = (int)(regularAnimDuration - (regularAnimEndTime - time)) / 100;
                graphics.drawImage(regularAnimFrames[regularAnimOrder[fr]], (int)left, (int)top, 20);
            }
        }

    }

    /**
     * Score for a brick of the given type; types 3 and 11 and every unlisted type give 0.
     */
    public static int pointsForType(int type) {
        switch(type) {
            case 0:
            case 1:
            case 2:
                return 50;
            case 4:
                return 100;
            case 6:
                return 30;
            case 10:
                return 60;
            default:
                return 0;
        }
    }

    /**
     * Clearing bricksSheet makes the next loadImages rebuild everything. The bullet list is
     * cleared too, and the constructor creates a new one when the next brick is built.
     */
    public static void releaseImages() {
        bricksSheet = null;
        expMaskedFrames = null;
        expFlashFrames = null;
        explosionFrames = null;
        regularAnimFrames = null;
        armoredAnimFrames = null;
        weirdoAnimFrames = null;
        shootingAnimFrames = null;
        bullets = null;
    }

    /**
     * Runs only while bricksSheet is null. It loads the 7-column sheet and the animation strips.
     * It then builds expMaskedFrames from the sheet's pixel data and from the first weirdo and
     * shooting frames.
     */
    public static void loadImages() {
        if (bricksSheet == null) {
            bricksSheet = ArkanoidGame.loadImage("bricks");
            brickWidth = bricksSheet.getWidth() / 7;
            brickHeight = bricksSheet.getHeight();
            expFlashFrames = ArkanoidGame.loadStrip("expFlash", 4);
            explosionFrames = ArkanoidGame.loadStrip("explosion", 8);
            regularAnimFrames = ArkanoidGame.loadStrip("brickRegularAnim", 5);
            armoredAnimFrames = ArkanoidGame.loadStrip("brickArmoredAnim", 4);
            weirdoAnimFrames = ArkanoidGame.loadStrip("bickWeirdoAnim", 5);
            shootingAnimFrames = ArkanoidGame.loadStrip("brickShootingAnim", 3);
            int[][] mask = ArkanoidGame.loadImageRgb("expMask");
            int[][] sheetPixels = ArkanoidGame.loadImageRgb("bricks");
            expMaskedFrames = new Image[8][7];

            for(int i = 0; i < expMaskedFrames.length; ++i) {
                // Looks 0 to 3 take their pixels from the brick sheet row with the same index.
                // Looks 4 and 5 use rows 5 and 6, and looks 6 and 7 use the first animation frame
                // of the weirdo and shooting bricks.
                if (i != 0 && i != 1 && i != 2 && i != 3) {
                    if (i == 4) {
                        applyMask(i, mask, sheetPixels[5]);
                    } else if (i == 5) {
                        applyMask(i, mask, sheetPixels[6]);
                    } else if (i == 6) {
                        buildFrames(i, mask, weirdoAnimFrames[0]);
                    } else if (i == 7) {
                        buildFrames(i, mask, shootingAnimFrames[0]);
                    }
                } else {
                    applyMask(i, mask, sheetPixels[i]);
                }
            }
        }

    }

    /**
     * Reads img's pixels into an array for applyMask. The results are stored as brickWidth by
     * brickHeight images, so img is expected to have that size.
     */
    private static void buildFrames(int type, int[][] masks, Image img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);
        applyMask(type, masks, pixels);
    }

    // Each of the seven masks is applied on top of the previous one, so the brick fades out step by step
    private static void applyMask(int type, int[][] masks, int[] pixels) {
        for(int i = 0; i < 7; ++i) {
            int[] mask = masks[i];

            for(int j = 0; j < pixels.length; ++j) {
                // Each pixel is first made opaque, then its alpha byte is ANDed with the mask's
                // alpha byte while the 0x00FFFFFF part keeps the colour. A mask alpha of 0
                // therefore gives a fully transparent pixel.
                pixels[j] |= -16777216;
                pixels[j] &= mask[j] | 16777215;
            }

            // Frame i is built from the array as it stands after mask i. The array is changed in
            // place and must hold at least brickWidth * brickHeight values.
            expMaskedFrames[type][i] = Image.createRGBImage(pixels, brickWidth, brickHeight, true);
        }

    }

    static {
        brickFrameMap = new int[]{0, 1, 2, 3, 4, 0, 5, 0, 0, 0, 6, 7};
        regularAnimOrder = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0};
        regularAnimDuration = 100 * regularAnimOrder.length;
        armoredAnimOrder = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 2, 1};
        weirdoAnimOrder = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 3, 2, 1};
        bullets = new Vector();
        shootingAnimOrder = new int[]{0, 1, 2, 1, 0};
        frozen = false;
        hitFlashDuration = 25 * (7 + expFlashOrder.length - 3);
        bricksSheet = null;
        expMaskedFrames = null;
    }
}
