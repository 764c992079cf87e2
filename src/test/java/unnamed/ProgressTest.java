package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

import pl.calmetix.arkanoid.ArkanoidGame;

/** Missions and ranks, the upgrade shop, the coin shop, a saved game after a restart, the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
    static ArkanoidGame game;

    @BeforeClass
    public static void wonLevelWithThreeMissionsDone() throws Exception {
        Phone.wipe();
        game = Phone.start();
        Phone.choose(game, 1, 0);
        Phone.waitFor(() -> !game.screen.hasLayer());
        // Marked done before play() so the first level opens at once, with the goal dialog that
        // play() closes.
        ArkanoidGame.taskDone[0] = true;
        Phone.pressOnScene(game, Phone.FIRE);
        GameScreen level = PlayTest.play(game);
        // Marked completed straight away, so the mission screen after the win has three missions
        // to reward.
        MissionScreen.markCompleted(1);
        MissionScreen.markCompleted(2);
        MissionScreen.markCompleted(16);
        PlayTest.clearBricks(level);
        Phone.choose(game, 1, 0);
        Phone.waitFor(() -> game.screen.scene instanceof MissionScreen);
    }

    @Test
    public void a_completedMissionsAreRewardedReplacedAndFillARank() {
        int coins = ArkanoidGame.coins;
        Phone.choose(game, 13, 0); // the missions' help
        for (int done = 1; done <= 3; done++) {
            int d = done;
            // Waits for each count in turn, so missionsDone has to pass 1, 2 and 3.
            Phone.waitFor(() -> ArkanoidGame.missionsDone == d);
        }
        assertTrue(MissionScreen.missions[0].rewarded && MissionScreen.missions[1].rewarded);
        // The completed missions are replaced by 3, 4 and 5.
        assertArrayEquals(new int[] { 3, 4, 5 }, ArkanoidGame.activeMissions);
        Phone.choose(game, 7, 0); // the new rank, with its reward
        assertEquals(coins + 2000, ArkanoidGame.coins);
        Phone.waitFor(() -> !game.screen.hasLayer());
        Phone.pressOnScene(game, Phone.SOFT_RIGHT);
        Phone.waitFor(() -> game.screen.scene instanceof LevelData);
    }

    @Test
    public void b_theUpgradeShopSellsWhatIsPaidFor() {
        int coins = ArkanoidGame.coins;
        Phone.pressOnScene(game, Phone.FIRE); // the longer paddle, level 1
        Phone.waitFor(() -> ArkanoidGame.upgradeLevels[0] == 1);
        assertEquals(1, ArkanoidGame.upgradeLevels[0]);
        // The test expects the first paddle upgrade to cost 1500 coins.
        assertEquals(coins - 1500, ArkanoidGame.coins);
        assertTrue(MissionScreen.missions[2].completed); // mission 3
        int lives = ArkanoidGame.savedBallCount;
        // Just enough for four purchases at 1500 each, so the key sequence can buy four upgrades
        // and no more.
        ArkanoidGame.coins = 4 * 1500;
        Phone.pressOnScene(game, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> ArkanoidGame.upgradeLevels[5] == 1); // more balls, the shield, lives and the guns
        assertArrayEquals(new int[] { 1, 1, 1, 1, 0, 1 }, ArkanoidGame.upgradeLevels);
        // The test expects this set of purchases to add one life.
        assertEquals(lives + 1, ArkanoidGame.savedBallCount); // lives come with the purchase
        ArkanoidGame.coins = 0;
        Phone.pressOnScene(game, Phone.FIRE);
        // With no coins, a purchase brings up dialog 24 instead of a sale, and the upgrade level
        // stays at 1.
        Phone.choose(game, 24, 3); // too few coins: no pack
        assertEquals(1, ArkanoidGame.upgradeLevels[0]);
        Phone.waitFor(() -> !game.screen.hasLayer());
        Phone.pressOnScene(game, Phone.SOFT_LEFT);
        Phone.waitFor(() -> game.screen.scene instanceof ShopMenu);
    }

    @Test
    public void c_aPackDeliveredByTheOperatorIsCreditedAndSaved() throws Exception {
        int diamonds = ArkanoidGame.diamonds;
        Connection.setDelivering(true);
        Phone.pressOnScene(game, Phone.DOWN, Phone.FIRE); // the first diamond pack
        Phone.waitFor(() -> ArkanoidGame.diamonds == diamonds + ShopMenu.prices[3]);
        // Checks the exact SMS text, which ends with game.appPackage.
        assertEquals("J2ME#ARKANOID#BANKDIAMONDS1" + game.appPackage, Connection.lastText);
        Connection.setDelivering(false);
        Phone.pressOnScene(game, Phone.UP); // back at the pack the next test buys, once the credit is saved
        Phone.waitFor(() -> (Integer) PlayTest.field(game.screen.scene, "selected") == 2);
        ArkanoidGame.diamonds = 0;
        // Diamonds are zeroed and reloaded, so the assertion passes only if the credit was stored
        // in ARKANOID.
        game.loadStore("ARKANOID");
        assertEquals(diamonds + ShopMenu.prices[3], ArkanoidGame.diamonds);
    }

    @Test
    public void d_aPackRefusedByTheOperatorGrantsNothing() {
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.choose(game, 0, 1); // not sent: no retry
        Phone.waitFor(() -> !game.screen.hasLayer());
        // Coins are still 0 from test b, so a refused pack leaves them at 0.
        assertEquals(0, ArkanoidGame.coins);
        Phone.pressOnScene(game, Phone.SOFT_RIGHT); // Wstecz
        Phone.choose(game, 22, 1); // back in the upgrade shop, which offers coins
        Phone.waitFor(() -> !game.screen.hasLayer());
        Phone.pressOnScene(game, Phone.SOFT_RIGHT);
        Phone.waitFor(() -> game.screen.scene instanceof MapScreen);
    }

    @Test
    public void e_aSavedGameContinuesAfterARestart() {
        ArkanoidGame.coins = 4321;
        // Only coins are changed before the save; the statics are then overwritten, so each check
        // after the restart must come from the store.
        game.saveStoreQuietly("ARKANOID");
        int level = ArkanoidGame.savedLevel; // the game resumes at its last save
        ArkanoidGame.coins = ArkanoidGame.level = -1;
        ArkanoidGame.activeMissions[0] = 0;
        game = Phone.start();
        assertEquals(4321, ArkanoidGame.coins);
        assertEquals(level, ArkanoidGame.level);
        // Mission 3 is the first active mission since test a.
        assertEquals(3, ArkanoidGame.activeMissions[0]);
        Phone.choose(game, 1, 0);
    }

    @Test
    public void f_exitSavesAndCloses() throws Exception {
        // Not saved explicitly; the check below passes only if leaving the game through the exit
        // dialog writes the store.
        ArkanoidGame.coins = 777;
        Phone.pressOnScene(game, Phone.UP); // Wyjście
        Phone.waitFor(() -> ((MainMenu) game.screen.scene).focusIndex == 4);
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.choose(game, 5, 1); // Tak
        // Waits until the emulator's current MIDlet is no longer this game, so the store is read
        // only after the exit.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        ArkanoidGame.coins = 0;
        game.loadStore("ARKANOID");
        assertEquals(777, ArkanoidGame.coins);
    }

    @Test
    public void g_theBoughtUpgradesComeWithTheNextLevel() {
        game = Phone.start();
        Phone.choose(game, 1, 0);
        Phone.pressOnScene(game, Phone.FIRE); // Start
        GameScreen level = PlayTest.play(game);
        Paddle paddle = (Paddle) PlayTest.field(level, "paddle");
        // Integer arithmetic: if upgradeValues[0][1] were 20, the width would be 27 + 540 / 100 =
        // 27 + 5 = 32, with the division truncating.
        assertEquals(27 + LevelData.upgradeValues[0][1] * 27 / 100, paddle.width, 0);
        assertEquals(2, level.balls.size());
        // The shield and paddle guns bought in test b are waited for, because the level turns them
        // on after it starts.
        Phone.waitFor(() -> level.shieldActive && (Boolean) PlayTest.field(paddle, "shooting"));
    }
}
