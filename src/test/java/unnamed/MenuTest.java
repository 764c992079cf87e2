package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.arkanoid.ArkanoidGame;

/** The main menu's Info entries, the rules, the gift, the new-version check and the service offer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * One game serves all tests. Under the name order each test begins on the screen the previous
     * one left, and d stops the server that a to c need.
     */
    static ArkanoidGame game;
    static Process stub;
    static File served;

    @BeforeClass
    public static void startPhoneAndServer() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        Files.writeString(new File(served, "regulamin.txt").toPath(), "Regulamin: zasady gry");
        Files.writeString(new File(served, "IsUpdate.aspx").toPath(), "");
        // The stub serves the files of this directory on port 18089. The wait below polls until it
        // accepts a connection.
        stub = new ProcessBuilder("java", "stubs/http/HttpStub.java", "18089", served.getPath()).inheritIO().start();
        Phone.waitFor(() -> { // the stand-in compiles itself before it listens
            try (Socket s = new Socket("127.0.0.1", 18089)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // With the stub as proxy, every plain HTTP request the game makes reaches it, whatever
        // host the request names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18089");
        // A phone with no saves shows the intro first, so its rules and Akceptuję come before the
        // menu.
        Phone.wipe();
        game = Phone.start();
        Phone.choose(game, 1, 1); // Regulamin, before accepting
        Phone.waitFor(() -> Phone.layer(game) != null && Phone.layer(game).type == 2);
        Phone.choose(game, 2, 0);
        Phone.choose(game, 1, 0); // back at the intro: Akceptuję
        Phone.waitFor(() -> !game.screen.hasLayer());
    }

    @AfterClass
    public static void stopServer() {
        stub.destroy();
    }

    static void openInfo(int entry) {
        // A single DOWN assumes the focus rests on the first entry. The wait fails if Info is not
        // reached.
        if (((MainMenu) game.screen.scene).focusIndex != 1) Phone.pressOnScene(game, Phone.DOWN);
        Phone.waitFor(() -> ((MainMenu) game.screen.scene).focusIndex == 1);
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.choose(game, 4, entry);
    }

    @Test
    public void a_infoEntriesReachTheirDialogs() {
        openInfo(0); // Serwisy: the service offer, declined
        Phone.choose(game, 6, 1);
        Phone.choose(game, 4, 1); // back in the menu: Prezent
        Phone.choose(game, 14, 1);
        Phone.waitFor(() -> !game.screen.hasLayer());
        openInfo(5); // Regulamin, from the stand-in server
        Phone.choose(game, 2, 0);
        Component[] shown = (Component[]) Phone.field(Dialog.class, Phone.dialog(game, 4), "contents"); // OK leads back to the menu
        assertTrue(((String[]) Phone.field(WrappedTextBox.class, shown[0], "lines"))[0].startsWith("To miała")); // with the information text
        Phone.choose(game, 4, 3); // Zamknij closes it
        Phone.waitFor(() -> !game.screen.hasLayer());
        openInfo(2); // Super gry!: the catalogue stand-in, a key returns
        Phone.waitFor(() -> game.screen.scene instanceof CatalogueScreen);
        Phone.pressOnScene(game, Phone.FIRE);
        Phone.waitFor(() -> game.screen.scene instanceof MainMenu);
    }

    @Test
    public void b_giftAsksAgainForABadNumberAndTellsWhenNotSent() {
        openInfo(1);
        Phone.choose(game, 14, 0);
        Phone.waitFor(() -> game.screen.textBox != null && game.screen.display.getCurrent() == game.screen.textBox);
        game.screen.textBox.setString("12345");
        game.screen.commandAction(game.screen.okCommand, game.screen.textBox);
        Phone.choose(game, 15, 0); // asks again
        Phone.waitFor(() -> game.screen.display.getCurrent() == game.screen.textBox);
        game.screen.textBox.setString("600100200");
        game.screen.commandAction(game.screen.okCommand, game.screen.textBox);
        Phone.choose(game, 0, 1); // the SMS stand-in refuses: Nie at the retry question
        Phone.dialog(game, 16);
        Phone.choose(game, 16, 0);
        Phone.waitFor(() -> !game.screen.hasLayer());
    }

    @Test
    public void c_newVersionUpToDateThenOffered() throws Exception {
        openInfo(4);
        Phone.choose(game, 7, 0);
        Phone.choose(game, 9, 0); // "Masz najnowszą wersję"
        Phone.dialog(game, 4);
        Phone.choose(game, 4, 3);
        // The file is rewritten between two checks, so the second check gets a different answer
        // from the first.
        Files.writeString(new File(served, "IsUpdate.aspx").toPath(), "http://wap.example/a#ORDER1#8064");
        openInfo(4);
        Phone.choose(game, 7, 0);
        Phone.choose(game, 10, 1); // no SMS now: the WAP link is offered
        Phone.dialog(game, 12);
        Phone.choose(game, 12, 1);
        Phone.dialog(game, 4);
        assertTrue(game.expiryTime > ArkanoidGame.currentTime());
        Phone.choose(game, 4, 3);
    }

    @Test
    public void d_rulesFailWhenTheServerIsGone() throws Exception {
        // Waiting for the exit makes sure the port is closed before the rules are requested. The
        // server stays gone for e as well.
        stub.destroy();
        stub.waitFor();
        openInfo(5);
        Phone.choose(game, 0, 1); // no retry
        Phone.choose(game, 3, 0); // "Nie udało się pobrać regulaminu"
        Phone.dialog(game, 4);
        Phone.choose(game, 4, 3);
    }

    @Test
    public void e_dueNagsComeFirstOnTheNextStart() throws Exception {
        // offerTime is private to GameApp. Setting it and expiryTime to 1 puts both in the past,
        // and saveStore keeps them for the next start.
        java.lang.reflect.Field offer = GameApp.class.getDeclaredField("offerTime");
        offer.setAccessible(true);
        offer.setLong(game, 1);
        game.expiryTime = 1;
        game.saveStore("SETTINGS");
        ArkanoidGame again = Phone.start();
        Phone.choose(again, 1, 0); // the intro, OK
        Phone.choose(again, 6, 1); // the service offer, declined: a day later
        Phone.dialog(again, 7); // then the new-version check
        assertTrue(offer.getLong(again) > ArkanoidGame.currentTime());
    }
}
