/*
 * Checks the game's rules on one shared game started once from wiped storage: brick hits and the
 * missions they complete, paddle sizing, the timed-level limit, ball bounces, text wrapping,
 * number and phone-number helpers, dialog keys, and a render loop that survives failures. Tests
 * set static fields such as activeMissions and mission counters directly, so each one primes the
 * state it checks; roll drives a ball through real updates until a condition holds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.arkanoid.ArkanoidGame;

/** The rules the jobs rest on: bricks, paddle, ball, text, numbers, phone numbers, randomness. */
public class RulesTest {
    /**
     * Shared by every test; its screen and font back the components the tests build.
     */
    static ArkanoidGame game;

    @BeforeClass
    public static void phone() {
        Phone.wipe();
        game = Phone.start();
    }

    @Test
    public void bricksTakeTheirHitsAndCountTowardsMissions() {
        // Mission ids are 1-based: mission 35 is checked later as missions[34].
        ArkanoidGame.activeMissions = new int[] { 35, 45, 57 };
        Brick armoured = new Brick(4, 4, 13), wall = new Brick(3, 16, 13), again = new Brick(6, 28, 13);
        // A type 4 brick takes three hits: onHit returns false twice and true on the third.
        assertFalse(armoured.onHit(null, 1));
        assertFalse(armoured.onHit(null, 2));
        assertTrue(armoured.onHit(null, 3));
        assertFalse(wall.onHit(null, 4));
        // A type 3 brick is never destroyed by a hit, yet still counts as cleared.
        assertTrue(wall.countsAsCleared(5) && !wall.destroyed);
        assertTrue(again.onHit(null, 100));
        // A type 6 brick destroyed at 100 ms comes back exactly 30000 ms later: inactive at 30099,
        // active at 30100.
        assertFalse(again.isActive(100 + 29999));
        assertTrue(again.isActive(100 + 30000));
        assertEquals(100, Brick.pointsForType(4));
        assertEquals(0, Brick.pointsForType(3));
        // The shooter counter is primed so that one more type 11 hit completes mission 35; priming
        // it to 49 does the same for mission 57.
        MissionScreen.shooterBricksDestroyed = 11;
        new Brick(11, 40, 13).onHit(null, 6);
        assertTrue(MissionScreen.missions[34].completed);
        MissionScreen.shooterBricksDestroyed = 49;
        new Brick(11, 52, 13).onHit(null, 7);
        assertTrue(MissionScreen.missions[56].completed);
        MissionScreen.normalBricksDestroyed = 999;
        new Brick(0, 64, 13).onHit(null, 8);
        assertTrue(MissionScreen.missions[44].completed);
    }

    @Test
    public void thePaddleGrowsAndShrinksWithinItsLimits() {
        ArkanoidGame.activeMissions = new int[] { 50, -1, -1 };
        Paddle paddle = new Paddle(27, null);
        int distance = MissionScreen.distanceTravelled;
        // grow(0) widens the paddle from 27 to 33 once the update runs; growing again stays at 33,
        // the cap.
        paddle.grow(0);
        paddle.update(0, 1000, new Rect[0]);
        assertEquals(33, paddle.width, 0);
        paddle.grow(100);
        paddle.update(0, 1000, new Rect[0]);
        assertEquals(33, paddle.width, 0);
        // Five shrinks from 33 bottom out at 15, and reaching that size completes mission 50.
        for (int i = 0; i < 5; i++) {
            paddle.shrink();
            paddle.update(0, 1000, new Rect[0]);
        }
        assertEquals(15, paddle.width, 0);
        assertTrue(MissionScreen.missions[49].completed);
        // only a moving paddle travels towards the distance missions
        assertEquals(distance, MissionScreen.distanceTravelled);
        paddle.startMoving(true);
        paddle.update(0, 100, new Rect[0]);
        assertTrue(MissionScreen.distanceTravelled > distance);
    }

    @Test
    public void restartsCutATimedLevelsLimitToNoLessThan45Seconds() {
        int level = ArkanoidGame.level;
        // extraBallsUsed is static, so both fields are put back in finally to keep other tests
        // unaffected.
        ArkanoidGame.level = 4; // every fifth level is timed
        ArkanoidGame.extraBallsUsed = 10;
        try {
            // Ten restarts cut the limit, but never below 45000 ms.
            assertEquals(45000, new GameScreen(game.screen, game).level.timeLimit);
        } finally {
            ArkanoidGame.level = level;
            ArkanoidGame.extraBallsUsed = 0;
        }
    }

    @Test
    public void theBallBouncesOffWallsAndPaddleAndIsLostBelowIt() {
        GameScreen level = new GameScreen(game.screen, game);
        // sprites is private, so it is read by reflection; index 4 holds the paddle.
        Rect[] rects = (Rect[]) Phone.field(GameScreen.class, level, "sprites");
        Paddle paddle = (Paddle) rects[4];
        float centre = paddle.left + paddle.width / 2;
        // A ball heading left and up near the wall comes back with x flipped and y unchanged.
        Ball wall = roll(level, rects, 20, 100, -0.1F, -0.05F, b -> b.velocity.x > 0);
        assertEquals(0.1F, wall.velocity.x, 0);
        assertEquals(-0.05F, wall.velocity.y, 0);
        // off the paddle straight up from its centre, turned outwards the farther from it, as fast
        Ball middle = roll(level, rects, centre, 110, 0, 0.1F, b -> b.velocity.y < 0);
        assertEquals(0, middle.velocity.x, 1e-6);
        for (int side = -1; side <= 1; side += 2) {
            // Hitting 7 px left or right of centre turns the bounce off vertical by pi/4 times 7
            // over half the width, so a hit at the very edge would leave at 45 degrees; the speed
            // stays 0.1.
            Ball off = roll(level, rects, centre + side * 7, 110, 0, 0.1F, b -> b.velocity.y < 0);
            assertEquals(Math.PI / 2 - side * Math.PI / 4 * 7 / (paddle.width / 2), Math.atan2(-off.velocity.y, off.velocity.x), 1e-4);
            assertEquals(0.1F, off.velocity.length(), 1e-6);
        }
        // a magnet paddle catches the ball and carries it
        Ball caught = new Ball(new Vector2(centre, 110), new Vector2(0, 0.1F), level);
        caught.startMagnet(0);
        // Once stuck, one update at 1000 ms settles the ball before its position is taken.
        roll(caught, rects, Ball::isStuck).update(rects, 1000, 10);
        float x = caught.position.x;
        paddle.startMoving(false);
        paddle.update(1000, 100, rects);
        caught.update(rects, 1000, 10);
        // The paddle moved right for 100 ms, and the caught ball moved the same 12 px with it.
        assertEquals(x + 12, caught.position.x, 1e-4);
        // below the paddle the ball is lost, unless the shield is up
        assertTrue(roll(level, rects, 10, 130, 0, 0.1F, b -> b.lost || b.velocity.y < 0).lost);
        level.shieldActive = true;
        assertFalse(roll(level, rects, 10, 130, 0, 0.1F, b -> b.lost || b.velocity.y < 0).lost);
    }

    static Ball roll(GameScreen level, Rect[] rects, float x, float y, float vx, float vy, Predicate<Ball> until) {
        return roll(new Ball(new Vector2(x, y), new Vector2(vx, vy), level), rects, until);
    }

    /** moves the ball in 10 ms steps until the condition holds */
    static Ball roll(Ball ball, Rect[] rects, Predicate<Ball> until) {
        // The step number makes the absolute time t*10 ms; capping at 499 steps turns a ball that
        // never meets the condition into a failure instead of an endless loop.
        for (int t = 1; !until.test(ball); t++) {
            assertTrue("never happened", t < 500);
            ball.update(rects, t * 10, 10);
        }
        return ball;
    }

    @Test
    public void textWrapsAtSpacesWithinItsWidth() {
        BitmapFont font = game.font; // 5 px a glyph, 3 px a space
        // "ab c" is three glyphs and one space: 3*5 + 3 = 18 px.
        assertEquals(5 * 3 + 3, font.getStringWidth("ab cd".substring(0, 4)));
        WrappedTextBox box = new WrappedTextBox(game.screen, 0, 0, 40, "aaaa bbbb cccc\ndd", font);
        // Each word is 20 px and "aaaa bbbb" would need 43 px of the 40, so every word takes its
        // own line, plus "dd" after the newline: 4 lines, each 110% of the font height.
        assertEquals(4 * (font.fontHeight * 110 / 100), box.height);
    }

    @Test
    public void numbersAndPhoneNumbers() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Values are written in a given number of bytes; -1 in 4 bytes reads back as -1.
        GameApp.writeLong(out, -1, 4);
        GameApp.writeLong(out, 1L << 40, 8);
        GameApp.writeFloat(out, 0.09F);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(-1, GameApp.readLong(in, 4));
        assertEquals(1L << 40, GameApp.readLong(in, 8));
        assertEquals(0.09F, GameApp.readFloat(in), 0);
        // Nine digits, optionally after +48, pass; eight digits or a letter fail.
        assertTrue(GameApp.isPhoneNumber("600100200"));
        assertTrue(GameApp.isPhoneNumber("+48600100200"));
        assertFalse(GameApp.isPhoneNumber("60010020"));
        assertFalse(GameApp.isPhoneNumber("+4860010020a"));
        boolean low = false, high = false;
        for (int i = 0; i < 2000; i++) {
            // randomInt(3) gives 0 to 3 inclusive, and 2000 draws must reach both ends.
            int r = GameApp.randomInt(3);
            assertTrue(r >= 0 && r <= 3);
            low |= r == 0;
            high |= r == 3;
        }
        assertTrue(low && high);
    }

    @Test
    public void dialogsChooseWithTheArrowsAndKeepTheKeys() {
        Dialog d = Dialog.create(game.screen, 2, "x", Dialog.YES_NO);
        // With two choices, RIGHT from 1 wraps to 0, and LEFT from 0 wraps back to 1.
        d.handleKey(0, Phone.RIGHT);
        assertEquals(1, d.getSelection());
        d.handleKey(0, Phone.RIGHT);
        assertEquals(0, d.getSelection());
        // handleKey returns false for the arrow.
        assertFalse(d.handleKey(0, Phone.LEFT));
        assertEquals(1, d.getSelection());
    }

    @Test(timeout = 30000)
    public void theRenderLoopOutlastsAFailedFrameAKeyHeldWhilePausedAndAnUnchangedLayer() {
        Dialog shown = Phone.dialog(game, 1);
        game.screen.setLayerAndWait(shown);
        Component failsOnce = new Component(game.screen, 10, 10) {
            boolean failed;

            // Throws only on the first frame, to test that one failed frame does not stop the
            // loop.
            protected boolean draw() {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("a failed frame");
                }
                return false;
            }
        };
        Dialog failing = Dialog.create(game.screen, 2, -1, -1, new Component[] { failsOnce }, Dialog.OK, 0);
        game.screen.setLayer(failing);
        Phone.waitFor(() -> Phone.layer(game) == failing);
        game.screen.setLayerAndWait(shown);
        // Key 48 is held for a full second while paused, then released.
        game.screen.keyPressed(48); // the 0 key, held past its repeat delay while the screen is paused
        game.screen.paused = true;
        Phone.pause(1000);
        game.screen.paused = false;
        game.screen.keyReleased(48);
        long before = shown.time;
        // The shown dialog's time advancing proves frames are still drawn.
        Phone.waitFor(() -> shown.time > before);
    }
}
