package unnamed;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.calmetix.arkanoid.ArkanoidGame;

/** Runs the game in MicroEmulator's headless phone and presses its keys, as a player does. */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** a phone with no record stores yet */
    static void wipe() {
        // With "--rms file" from start, the record stores live here, so deleting this directory
        // clears every save.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void deleteAll(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) deleteAll(c);
        // A directory is deleted only after its children, since a directory that still holds files
        // is not removed.
        f.delete();
    }

    /** starts the MIDlet (again) and waits for its main menu */
    static ArkanoidGame start() {
        // Clearing the old MIDlet first makes the wait below see only the new instance, not one
        // from an earlier start.
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "pl.calmetix.arkanoid.ArkanoidGame" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof ArkanoidGame);
        ArkanoidGame game = (ArkanoidGame) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> game.screen != null && game.screen.scene instanceof MainMenu && game.state == 0);
        return game;
    }

    static void press(ArkanoidGame game, int... keys) {
        for (int k : keys) {
            game.screen.keyPressed(k);
            game.screen.keyReleased(k);
            // Each key gets time to be handled before the next is pressed.
            pause(120);
        }
    }

    /** presses each key once the scene takes keys: a key pressed earlier is lost */
    static void pressOnScene(ArkanoidGame game, int... keys) {
        for (int k : keys) {
            waitFor(() -> !game.screen.hasLayer() && takesKeys(game.screen.scene));
            press(game, k);
        }
    }

    /** awake; a menu also with its opening steps over and no dialog of its own, as its handleKey asks */
    private static boolean takesKeys(Component scene) {
        if (scene == null || !scene.enabled) return false;
        Class<?> menu = AbstractMenuScreen.class;
        // && binds tighter than ||, so anything that is not a menu passes, while a menu must meet
        // all three conditions.
        return !(scene instanceof AbstractMenuScreen) || (Integer) field(menu, scene, "phase") == 2
                && field(menu, scene, "currentDialog") == null && field(menu, scene, "startDialog") == null;
    }

    static Object field(Class<?> declaring, Object o, String name) {
        try {
            java.lang.reflect.Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Dialog layer(ArkanoidGame game) {
        return game.screen.hasLayer() ? (Dialog) field(GameScreen2.class, game.screen, "currentLayer") : null;
    }

    /** waits for the dialog of this id to be shown */
    static Dialog dialog(ArkanoidGame game, int id) {
        waitFor(() -> layer(game) != null && layer(game).type == id);
        return layer(game);
    }

    /** moves the dialog's choice to index, then confirms */
    static void choose(ArkanoidGame game, int id, int index) {
        Dialog d = dialog(game, id);
        // At most nine RIGHT presses. If the selection never reaches index, this fails instead of
        // looping forever.
        for (int i = 0; d.getSelection() != index; i++) {
            if (i > 8) throw new AssertionError("no choice " + index + " in dialog " + id);
            press(game, RIGHT);
        }
        press(game, FIRE);
    }

    static void waitFor(BooleanSupplier condition) {
        // Every wait in the tests gives up with "timed out" after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            pause(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
