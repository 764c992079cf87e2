/*
 * Tests run in name order and share one static game, so each test begins on the screen where the
 * one before it stopped. newGame gives a phone with no saved progress. The play helpers go from
 * the map into a level and wait until the level can be played. clearBricks and catchCapsule change
 * a running level's private state through reflection, and the game's own loop then reacts to that.
 * The tests then check the statics and fields that the game updates.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.arkanoid.ArkanoidGame;

/** A new game from the menu: the map, the tutorial, a level played, won and lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Set once in newGame and never replaced, unlike ProgressTest, which restarts the MIDlet.
     */
    static ArkanoidGame game;

    @BeforeClass
    public static void newGame() {
        // Without the wipe, record stores left by an earlier run could resume a saved game and
        // change every test that follows.
        Phone.wipe();
        game = Phone.start();
        Phone.choose(game, 1, 0);
        Phone.waitFor(() -> !game.screen.hasLayer());
    }

    static Object field(Object o, String name) {
        // Looks only in the object's own runtime class, so a field declared in a superclass is not
        // found and Phone.field fails with an AssertionError.
        return Phone.field(o.getClass(), o, name);
    }

    /** Jazda! on the map, then Graj at the level's goal */
    static GameScreen play() {
        return play(game);
    }

    static GameScreen play(ArkanoidGame game) {
        Phone.waitFor(() -> game.screen.scene instanceof MapScreen && !game.screen.hasLayer());
        // The earlier level can still be GameScreen.instance, so the wait below needs a different
        // instance that is also the current scene.
        GameScreen before = GameScreen.instance;
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.waitFor(() -> GameScreen.instance != before && GameScreen.instance == game.screen.scene);
        // Choice 1 closes the goal dialog, and the helper returns only after no layer is shown.
        Phone.choose(game, 4, 1);
        Phone.waitFor(() -> !game.screen.hasLayer());
        return GameScreen.instance;
    }

    static void clearBricks(GameScreen level) throws Exception {
        // Marks each Brick in the sprites array and leaves other rects alone; the callers then
        // wait for the dialog the level shows next.
        for (Rect r : (Rect[]) field(level, "sprites")) if (r instanceof Brick) ((Brick) r).destroyed = true;
    }

    @Test
    public void a_startLeadsThroughTheMapAndTheTutorialToTheFirstLevel() {
        Phone.pressOnScene(game, Phone.FIRE); // Start
        Phone.waitFor(() -> game.screen.scene instanceof MapScreen);
        Phone.pressOnScene(game, Phone.FIRE); // Jazda!
        Phone.waitFor(() -> game.screen.scene instanceof GameScreen);
        // The tutorial is also a GameScreen, so the first level is told apart by a new instance.
        GameScreen tutorial = GameScreen.instance;
        assertEquals(0, ArkanoidGame.planet);
        assertEquals(0, ArkanoidGame.level);
        Phone.pressOnScene(game, Phone.FIRE, Phone.FIRE); // "Dalej" twice
        Phone.waitFor(() -> ArkanoidGame.taskDone[0] && GameScreen.instance != tutorial);
        Phone.choose(game, 4, 1); // Graj
        Phone.waitFor(() -> !game.screen.hasLayer());
    }

    @Test
    public void b_theLaunchedBallBreaksABrickAndScores() throws Exception {
        GameScreen level = GameScreen.instance;
        // The level left by the test before; FIRE launches its ball.
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.waitFor(() -> MissionScreen.normalBricksDestroyed > 0);
        Phone.waitFor(() -> {
            try {
                // Read by reflection on every poll, because the score is a private field.
                return (Integer) field(level, "score") > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void c_aCaughtShieldCapsuleRaisesTheShield() {
        // Expects capsule kind 5 to raise the shield.
        catchCapsule(GameScreen.instance, 5);
        assertTrue(GameScreen.instance.shieldActive);
    }

    @Test
    public void d_thePauseMenuContinuesAndLeavesForTheMainMenu() throws Exception {
        GameScreen level = GameScreen.instance;
        Phone.pressOnScene(game, Phone.SOFT_RIGHT);
        Phone.choose(game, 26, 1);
        Phone.waitFor(() -> !game.screen.hasLayer());
        // The pause menu is a flag on the level, not a layer, so it is checked through reflection.
        assertTrue((Boolean) field(level, "menuOpen"));
        Phone.pressOnScene(game, Phone.FIRE); // Kontynuuj
        Phone.waitFor(() -> {
            try {
                return !(Boolean) field(level, "menuOpen");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Phone.pressOnScene(game, Phone.LEFT); // a key ends the pause
        Phone.pressOnScene(game, Phone.SOFT_RIGHT);
        Phone.choose(game, 26, 1);
        Phone.pressOnScene(game, Phone.UP, Phone.FIRE); // Menu główne, from a level with a save
        Phone.waitFor(() -> game.screen.scene instanceof MainMenu);
    }

    @Test
    public void e_lostBallsCostALifeAndTheLastOffersAnExtraBall() throws Exception {
        // The level left in test d is the one the map goes back to.
        Phone.pressOnScene(game, Phone.FIRE); // Start: the game goes on at its level
        Phone.waitFor(() -> game.screen.scene instanceof MapScreen);
        GameScreen level = play();
        int lives = ArkanoidGame.savedBallCount;
        // Losing all balls at once costs one life in total, checked right after dialog 20 is
        // answered.
        for (Object b : level.balls) ((Ball) b).lost = true;
        Phone.choose(game, 20, 1); // no guns
        assertEquals(lives - 1, ArkanoidGame.savedBallCount);
        Phone.waitFor(() -> level.balls.size() == 1);
        // With no lives left, the next lost ball reaches dialog 0, and declining it restarts the
        // level as a new instance.
        ArkanoidGame.savedBallCount = 0;
        ((Ball) level.balls.elementAt(0)).lost = true;
        Phone.choose(game, 0, 1); // no extra ball: the level starts again
        Phone.waitFor(() -> GameScreen.instance != level);
    }

    @Test
    public void f_aWonLevelRewardsAndMovesOn() throws Exception {
        // The restarted level shows its goal dialog first; choice 1 closes it, as play() does.
        Phone.choose(game, 4, 1);
        Phone.waitFor(() -> !game.screen.hasLayer());
        int diamonds = ArkanoidGame.diamonds;
        clearBricks(GameScreen.instance);
        Phone.choose(game, 1, 0);
        Phone.waitFor(() -> game.screen.scene instanceof LevelData);
        // The test expects a first clear to give one diamond, level to move to 1 and
        // levelScores[0] to be 1.
        assertEquals(diamonds + 1, ArkanoidGame.diamonds); // a diamond on a first clear
        assertEquals(1, ArkanoidGame.level);
        assertEquals(1, ArkanoidGame.levelScores[0]);
    }

    @Test
    public void g_theMapOffersToSaveOnALevelWithoutASave() {
        // The shop's help and the no-pack dialog open on their own after test f.
        Phone.choose(game, 14, 0); // the shop's help
        Phone.choose(game, 22, 1); // too few coins: no pack
        Phone.waitFor(() -> !game.screen.hasLayer());
        Phone.pressOnScene(game, Phone.SOFT_RIGHT);
        Phone.choose(game, 6, 0);
        Phone.choose(game, 0, 1); // the SMS is not sent: Nie
        Phone.waitFor(() -> !game.screen.hasLayer());
        // Declining the send leaves allCheckpoints false.
        assertFalse(ArkanoidGame.allCheckpoints);
    }

    @Test
    public void h_finishingTheFifthPlanetOffersTheHarderReplay() throws Exception {
        // Progress is set straight in the statics, so the next play() opens this level without
        // playing up to it.
        ArkanoidGame.planet = ArkanoidGame.savedPlanet = 4;
        ArkanoidGame.level = 14;
        ArkanoidGame.allCheckpoints = true;
        game.post(17, Component.WAKE_TOKEN);
        GameScreen level = play();
        clearBricks(level);
        Phone.choose(game, 1, 0);
        Phone.choose(game, 18, 0);
        Phone.waitFor(() -> game.screen.scene instanceof MainMenu);
        // After the replay is accepted, the test expects savedPlanet back at 0 and extraBallsUsed
        // at 1.
        assertEquals(0, ArkanoidGame.savedPlanet);
        assertEquals(1, ArkanoidGame.extraBallsUsed);
    }

    @Test
    public void i_eachCaughtCapsuleDoesItsPart() {
        Phone.pressOnScene(game, Phone.FIRE); // Start: the replay begins at the first level
        GameScreen level = play();
        Paddle paddle = (Paddle) field(level, "paddle");
        // Baseline score; kind 7 adds 1000, and kind 103 takes the score back to this baseline.
        int score = (Integer) field(level, "score");
        catchCapsule(level, 7);
        assertEquals(score + 1000, field(level, "score"));
        catchCapsule(level, 103);
        assertEquals(score, field(level, "score"));
        float width = paddle.width;
        catchCapsule(level, 0);
        // Width changes are waited for, not asserted at once: kind 0 widens by 6 and kind 101
        // restores the width.
        Phone.waitFor(() -> paddle.width == width + 6);
        catchCapsule(level, 101);
        Phone.waitFor(() -> paddle.width == width);
        catchCapsule(level, 2);
        // Kind 2 adds a second ball; the speed checks then use that ball.
        assertEquals(2, level.balls.size());
        Ball ball = (Ball) level.balls.elementAt(1);
        float speed = ball.velocity.length();
        catchCapsule(level, 100);
        assertTrue(ball.velocity.length() > speed);
        speed = ball.velocity.length();
        catchCapsule(level, 4);
        // Kind 4 halves the speed; the 1e-6 tolerance absorbs float rounding from length().
        assertEquals(speed / 2, ball.velocity.length(), 1e-6);
        catchCapsule(level, 3);
        catchCapsule(level, 6);
        // After kinds 3 and 6, every ball must be magnetised past localTime and fiery.
        for (Object b : level.balls) assertTrue((Long) field(b, "magnetUntil") > level.localTime && (Boolean) field(b, "fiery"));
        catchCapsule(level, 1);
        assertTrue((Boolean) field(paddle, "shooting"));
        catchCapsule(level, 105);
        // The test ends with dialog 5 still open.
        Phone.dialog(game, 5); // the bomb: call the mechanics?
    }

    /** a capsule of this kind falls onto the paddle */
    static void catchCapsule(GameScreen level, int kind) {
        // Sets slot 4 of bonuses at the paddle's top edge, horizontally centred, and overwrites
        // any capsule already there. The helper returns once the game clears that slot, so a check
        // right after it sees the effect. If the slot is never cleared, waitFor fails after 15
        // seconds.
        Paddle paddle = (Paddle) field(level, "paddle");
        Capsule[] bonuses = (Capsule[]) field(level, "bonuses");
        bonuses[4] = new Capsule(paddle.left + paddle.width / 2, paddle.top, kind);
        Phone.waitFor(() -> bonuses[4] == null);
    }
}
