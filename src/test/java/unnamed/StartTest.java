/*
 * Runs the game twice on wiped storage: the first start shows the terms dialog and, once accepted,
 * leaves two record stores, so the second start, a new instance, shows only the intro, whose
 * single OK choice stays selected when RIGHT is pressed.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import pl.calmetix.arkanoid.ArkanoidGame;

public class StartTest {
    @Test
    public void firstRunAsksForTheTermsAndTheNextOnlyShowsTheIntro() throws Exception {
        Phone.wipe();
        ArkanoidGame game = Phone.start();
        assertEquals(1, Phone.dialog(game, 1).type);
        Phone.choose(game, 1, 0); // Akceptuję
        Phone.waitFor(() -> game.started && !game.screen.hasLayer());
        assertEquals(2, RecordStore.listRecordStores().length);

        ArkanoidGame again = Phone.start();
        assertNotSame(game, again);
        Dialog intro = Phone.dialog(again, 1);
        Phone.press(again, Phone.RIGHT);
        assertEquals(0, intro.getSelection()); // OK only
    }
}
