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
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void deleteAll(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) deleteAll(c);
        f.delete();
    }

    /** starts the MIDlet (again) and waits for its main menu */
    static ArkanoidGame start() {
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
            pause(120);
        }
    }

    static Dialog layer(ArkanoidGame game) {
        return game.screen.hasLayer() ? currentLayer(game) : null;
    }

    private static Dialog currentLayer(ArkanoidGame game) {
        try {
            java.lang.reflect.Field f = GameScreen2.class.getDeclaredField("currentLayer");
            f.setAccessible(true);
            return (Dialog) f.get(game.screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** waits for the dialog of this id to be shown */
    static Dialog dialog(ArkanoidGame game, int id) {
        waitFor(() -> layer(game) != null && layer(game).type == id);
        return layer(game);
    }

    /** moves the dialog's choice to index, then confirms */
    static void choose(ArkanoidGame game, int id, int index) {
        Dialog d = dialog(game, id);
        int key = id == 4 && game.screen.scene instanceof MainMenu ? DOWN : RIGHT; // the Info menu is a list
        for (int i = 0; d.getSelection() != index; i++) {
            if (i > 8) throw new AssertionError("no choice " + index + " in dialog " + id);
            press(game, key);
        }
        press(game, FIRE);
    }

    static void waitFor(BooleanSupplier condition) {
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
