/*
 * Models the player's paddle. It eases its width toward a target, slides left or right at a fixed
 * rate while a direction is held, and fires pairs of bullets upward while a timed fire mode lasts.
 * It also plays short bounce, muzzle-flash and light animations timed from stored timestamps. The
 * screen sets state through startMoving, stopMoving, grow, shrink, fire, setLightStart and
 * setBounceStart, then calls update once per frame before paint draws the result. update also
 * advances MissionScreen's shared counters for distance moved and bricks shot, and marks missions
 * completed when their thresholds are passed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class Paddle extends Rect
{
    private boolean shooting;
    private long lastShotTime;
    /**
     * Bullets in flight, added two at a time and removed when they hit a brick or pass y 13.
     */
    private final Vector bullets;
    private final GameScreen world;
    private final Image racketImage;
    private final Image[] fireFrames;
    private int fireFrame;
    /**
     * Pixels added to the drawn y of the racket, flame and icons. It runs from 0 to 3 during a
     * bounce, and a positive value draws lower on screen.
     */
    public int bounceOffset;
    private boolean distanceMissionActive;
    /**
     * The light frames ramp up and back down. Each entry shows for 60 ms, so one flash lasts 7 ×
     * 60 = 420 ms.
     */
    private static final int[] LIGHT_SEQUENCE = { 0, 1, 2, 3, 2, 1, 0 };
    private static final int LIGHT_PERIOD = 60 * Paddle.LIGHT_SEQUENCE.length;
    private long lightStart;
    private long bounceStart;
    private boolean moving;
    private boolean movingLeft;
    private final Image fireIcon;
    private final Image[] lightFrames;
    /**
     * -1 means the plain racket image is drawn instead of a light frame.
     */
    private int lightIndex = -1;
    private long fireUntil;
    /**
     * Width that update eases the current width toward. grow and shrink change only this value.
     */
    private int targetWidth;
    
    public Paddle(int startWidth, final GameScreen world) {
        super(50.0f, 127.0f, 77.0f, 0.0f);
        if (ArkanoidGame.upgradeLevels[0] > 0) {
            // Integer arithmetic: an upgrade value of 50 gives 27 + 1350 / 100 = 27 + 13 = 40
            // pixels.
            startWidth = 27 + LevelData.upgradeValues[0][ArkanoidGame.upgradeLevels[0]] * 27 / 100;
            this.width = startWidth;
            this.right = this.left + this.width;
        }
        this.targetWidth = startWidth;
        this.world = world;
        this.bullets = new Vector();
        this.racketImage = ArkanoidGame.loadImage("racket");
        this.height = this.racketImage.getHeight();
        this.bottom = this.top + this.height;
        this.fireIcon = ArkanoidGame.loadImage("racketFireDesk");
        this.lightFrames = ArkanoidGame.loadStrip("racketLight", 4);
        this.fireFrames = ArkanoidGame.loadStrip("racketFire", 7);
        // Checked once here, so a distance mission activated after construction is not tracked by
        // this paddle.
        this.distanceMissionActive = (MissionScreen.isActiveMission(12) || MissionScreen.isActiveMission(31) || MissionScreen.isActiveMission(48));
    }
    
    public final void paint(final Graphics g) {
        if (this.fireFrame != -1) {
            // Anchor 17 is HCENTER | TOP, so the two flames are centred on the quarter and
            // three-quarter points, 12 pixels above the racket.
            g.drawImage(this.fireFrames[this.fireFrame], (int)(this.left + this.width / 4.0f), (int)this.top - 12 + this.bounceOffset, 17);
            g.drawImage(this.fireFrames[this.fireFrame], (int)(this.left + this.width / 4.0f * 3.0f), (int)this.top - 12 + this.bounceOffset, 17);
        }
        final Image image = (this.lightIndex == -1) ? this.racketImage : this.lightFrames[Paddle.LIGHT_SEQUENCE[this.lightIndex]];
        // The racket image is used as three pieces: a 9-pixel left cap (x 0–8), an 8-pixel middle
        // tile (x 9–16) and a 9-pixel right cap (x 17–25). This stretches it to any width.
        g.drawRegion(image, 0, 0, 9, (int)this.height, 0, (int)this.left, (int)this.top + this.bounceOffset, 20);
        // The clip keeps the last middle tile from spilling past where the right cap starts. It is
        // reset to the full 128×160 screen afterwards, and the right cap is then drawn without a
        // clip.
        g.setClip((int)this.left + 9, (int)this.top + this.bounceOffset, (int)this.width - 18 + 1, (int)this.height);
        for (int i = (int)this.left + 9; i < (int)this.left + (int)this.width - 9; i += 8) {
            g.drawRegion(image, 9, 0, 8, (int)this.height, 0, i, (int)this.top + this.bounceOffset, 20);
        }
        g.setClip(0, 0, 128, 160);
        g.drawRegion(image, 17, 0, 9, (int)this.height, 0, (int)this.right - 9, (int)this.top + this.bounceOffset, 20);
        if (this.bullets != null && this.bullets.size() > 0) {
            for (int j = 0; j < this.bullets.size(); ++j) {
                ((Bullet)this.bullets.elementAt(j)).draw(g);
            }
        }
        if (this.shooting) {
            g.drawImage(this.fireIcon, (int)(this.left + this.width / 4.0f), (int)this.top + this.bounceOffset, 17);
            g.drawImage(this.fireIcon, (int)(this.left + this.width / 4.0f * 3.0f), (int)this.top + this.bounceOffset, 17);
        }
    }
    
    public final void setLightStart(final long lightStart) {
        this.lightStart = lightStart;
    }
    
    public final void setBounceStart(final long bounceStart) {
        this.bounceStart = bounceStart;
    }
    
    public final void update(final long now, final float dt, final Rect[] rects) {
        if (this.targetWidth != this.width) {
            final float growth = 0.106f * dt;
            if (this.targetWidth > this.width) {
                this.width += growth;
                if (this.width > this.targetWidth) {
                    this.width = this.targetWidth;
                }
            }
            else {
                this.width -= growth;
                if (this.width < this.targetWidth) {
                    this.width = this.targetWidth;
                }
            }
            // right still holds the old edge, so right − left is the old width. Shifting left by
            // half the change keeps the centre. Example: left 50, right 90, new width 42 gives
            // left 49 and right 91.
            this.setX(this.left + (this.right - this.left - this.width) / 2.0f);
            if (this.left < 4.0f) {
                this.setX(4.0f);
            }
            if (this.right > 124.0f) {
                this.clampToRight();
            }
        }
        final float step = 0.12f * dt;
        if (this.moving) {
            MissionScreen.distanceTravelled += step;
        }
        if (this.distanceMissionActive) {
            // Thresholds are checked every frame once passed, so markCompleted is called
            // repeatedly after that.
            if (MissionScreen.distanceTravelled / 24 > 5000) {
                MissionScreen.markCompleted(12);
            }
            if (MissionScreen.distanceTravelled / 24 > 15000) {
                MissionScreen.markCompleted(31);
            }
            if (MissionScreen.distanceTravelled / 24 > 25000) {
                MissionScreen.markCompleted(48);
            }
        }
        if (this.moving) {
            if (this.movingLeft) {
                this.setX(this.left - step);
                if (this.left < 4.0f) {
                    this.setX(4.0f);
                }
            }
            else {
                this.setX(this.left + step);
                if (this.right > 124.0f) {
                    this.clampToRight();
                }
            }
        }
        if (this.shooting && now > this.fireUntil) {
            this.shooting = false;
        }
        if (this.shooting || this.bullets.size() > 0) {
            final float bulletStep = 0.04f * dt;
            for (int i = 0; i < this.bullets.size(); ++i) {
                final Bullet bullet = (Bullet)this.bullets.elementAt(i);
                bullet.y -= bulletStep;
                boolean hit = false;
                // Check the bricks in the bullet's column for a hit
                checkHit: {
                    if (bullet.y <= GameScreen.bottomBound) {
                        // Bullets only test bricks once they are at or above bottomBound. The
                        // column comes from the x offset from the 4-pixel wall.
                        final int column = (int)((bullet.x - 4.0f) / Brick.brickWidth);
                        if (column >= 0 && column < 10) {
                            // Entries from index 5 onward are read as bricks laid out ten per row,
                            // so stepping by 10 visits only this column.
                            for (int j = column + 5; j < rects.length; j += 10) {
                                final Brick brick = (Brick)rects[j];
                                if (brick.isActive(now) && bullet.y <= brick.bottom && bullet.y + Bullet.height >= brick.top && bullet.x <= brick.right && bullet.x + Bullet.width >= brick.left) {
                                    // A bullet hit goes through the same brick handling as a ball,
                                    // passing null for the ball.
                                    this.world.onBallHitBrick(null, brick, now);
                                    if (++MissionScreen.shipShotBricks >= 50) {
                                        if (MissionScreen.isActiveMission(15)) {
                                            MissionScreen.markCompleted(15);
                                        }
                                        if (MissionScreen.shipShotBricks >= 250 && MissionScreen.isActiveMission(56)) {
                                            MissionScreen.markCompleted(56);
                                        }
                                    }
                                    hit = true;
                                    break checkHit;
                                }
                            }
                        }
                    }
                    // Reached only when no brick matched, because a hit leaves the block via
                    // break.
                    hit = false;
                }
                if (hit || bullet.y <= 13.0f) {
                    this.bullets.removeElementAt(i);
                    // Removing shifts later bullets down one slot, so the index steps back to
                    // avoid skipping one.
                    --i;
                }
            }
            // An empty bullet list fires at once. Otherwise a new pair is fired every 500 ms.
            if (this.shooting && (this.bullets.size() == 0 || now - this.lastShotTime > 500L)) {
                final Bullet first = new Bullet(this.left + this.width / 4.0f - Bullet.width / 2, this.top - Bullet.height, true);
                if (this.bullets.size() > 0) {
                    // The catch-up time is how far past the 500 ms interval this frame is. The new
                    // pair is advanced by that time and the interval restarts from when the shot
                    // was due. With lastShotTime 1000 and now 1530, the catch-up is 30, the bullet
                    // rises 1.2 and lastShotTime becomes 1500.
                    final int lateness = (int)(now - 500L - this.lastShotTime);
                    first.y -= 0.04f * lateness;
                    this.lastShotTime = now - lateness;
                }
                else {
                    this.lastShotTime = now;
                }
                this.bullets.addElement(first);
                // The second bullet sits half a width right of the first, on the three-quarter
                // point.
                this.bullets.addElement(new Bullet(first.x + this.width / 4.0f * 2.0f, first.y, true));
            }
        }
        // Short parabolic bounce after a hit
        if (now - this.bounceStart < 200L) {
            final int fromPeak = (int)(now - this.bounceStart) - 100;
            // A parabola peaking at 100 ms: at 0 ms it gives 3 − 10000 × 0.0003 = 0, at 50 ms it
            // gives 3 − 0.75, which truncates to 2, and at 100 ms it gives 3.
            this.bounceOffset = (int)(3.0f + -(fromPeak * fromPeak * 3.0E-4f));
        }
        else {
            this.bounceOffset = 0;
        }
        if (now - this.lastShotTime < 175L) {
            // The flame frame advances every 40 ms after a shot. At 130 ms it is frame 3. The
            // window ends at 175 ms.
            this.fireFrame = Math.min(6, (int)(now - this.lastShotTime) / 40);
        }
        else {
            this.fireFrame = -1;
        }
        if (now - this.lightStart < Paddle.LIGHT_PERIOD) {
            // Entries advance every 60 ms, clamped to the last entry.
            this.lightIndex = Math.min(Paddle.LIGHT_SEQUENCE.length - 1, (int)(now - this.lightStart) / 60);
            return;
        }
        this.lightIndex = -1;
    }
    
    public final void startMoving(final boolean movingLeft) {
        this.moving = true;
        this.movingLeft = movingLeft;
    }
    
    public final void stopMoving() {
        this.moving = false;
    }
    
    public final void grow(int step) {
        // A step of 0 means the default growth of 6 pixels.
        if (step == 0) {
            step = 6;
        }
        // The new target counts from the truncated current width, not a pending target. A grow
        // that would reach 120 or more is ignored.
        if (this.width + step < 120.0f) {
            this.targetWidth = (int)this.width + step;
        }
    }
    
    public final void shrink() {
        // Shrinking is allowed only while the width exceeds 18. Once it can shrink no further,
        // another call completes mission 50.
        if (this.width - 6.0f > 12.0f) {
            this.targetWidth = (int)this.width - 6;
        }
        else if (MissionScreen.isActiveMission(50)) {
            MissionScreen.markCompleted(50);
        }
    }
    
    public final void fire(final long now, final int duration) {
        // The fire window is only ever extended. With fireUntil at 5000, fire(2000, 1000) ends at
        // 3000 and is ignored.
        if (now + duration >= this.fireUntil) {
            if (!this.shooting) {
                this.shooting = true;
                // Backdating by a full interval makes the first pair due immediately. It also
                // keeps the muzzle flash, which needs under 175 ms since the last shot, from
                // playing before any shot.
                this.lastShotTime = now - 500L;
            }
            this.fireUntil = now + duration;
        }
    }
    
    private void clampToRight() {
        // Like setX, this keeps right − left equal to width.
        this.right = 124.0f;
        this.left = 124.0f - this.width;
    }
    
    private void setX(final float left) {
        this.left = left;
        this.right = left + this.width;
    }
}
