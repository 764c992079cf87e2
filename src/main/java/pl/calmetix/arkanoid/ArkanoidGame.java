/*
 * Holds the Arkanoid game's shared state in static fields and runs its screens, its dialogs, its
 * SMS requests and its saved state. showMainScreen loads the "ARKANOID" record store and then
 * switches to state 3. createScreen builds the screen for each game state, and releaseResources
 * keeps those same states away from the parent. showDialog and refreshDialog build a dialog by id
 * through buildDialog, which stores it in the dialog field, and closeDialog clears that field.
 * writeState and readState must handle the fields in exactly the same order. The static helpers
 * cut strip images into cells and draw stretched panels and nine-piece frames; the matching load
 * method has to run before each draw method.
 */
package pl.calmetix.arkanoid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;
import unnamed.Component;
import unnamed.Dialog;
import unnamed.Game;
import unnamed.GameApp;
import unnamed.GameScreen;
import unnamed.DataChunk;
import unnamed.LevelData;
import unnamed.MainMenu;
import unnamed.MapScreen;
import unnamed.MissionScreen;
import unnamed.ShopMenu;
import unnamed.ShopMessages;
import unnamed.WrappedTextBox;

public class ArkanoidGame extends GameApp {

  /**
   * Zero-based levels where progress is saved. isCheckpoint, nextCheckpoint, levelsToCheckpoint
   * and previousCheckpoint all scan this array in ascending order, so the values must stay sorted.
   */
  private static final int[] checkpoints = { 0, 3, 7, 11 };
  /**
   * When true, isCheckpoint reports every level as a save point. It is persisted as one byte in
   * writeState.
   */
  public static boolean allCheckpoints = false;
  /**
   * Balls currently available. restoreSavedProgress copies savedBallCount over it, and the two
   * counters are stored separately.
   */
  public static int ballCount = 1;
  public static int savedBallCount = 1;
  public static int coins = 0;
  public static int diamonds = 0;

  /**
   * One level per shop upgrade. readState replaces the array with one whose length comes from the
   * store, so its size can differ from six after a load.
   */
  public static int[] upgradeLevels = new int[6];
  public static int savedPlanet = 0;
  public static int savedLevel = 0;
  public static int level = 0;
  /**
   * Set from savedPlanet when the class is initialised, so it starts at 0. readState and
   * restoreSavedProgress later copy it again.
   */
  public static int planet = savedPlanet;
  public static float ballVelocityX = 0.09F;
  public static float ballVelocityY = -0.006F;
  public static int capsuleChance = 25;
  public static int missionsDone = 0;
  /**
   * Three mission ids shown as current tasks. writeState always writes exactly three entries, and
   * readState fills at most three slots.
   */
  public static int[] activeMissions = { 1, 2, 16 };
  private static boolean soundOn = true;
  /**
   * Per-level scores, 75 slots by default. readState reallocates the array to the stored length.
   */
  public static int[] levelScores = new int[75];
  public static boolean hintsOn = true;
  public static boolean tutorialDone = true;
  public static int bonusIndex = 0;
  public static long playTime = 0;
  /**
   * Replaced on load by an array of the stored length.
   */
  public static boolean[] taskDone = new boolean[1];
  public static int extraBallsUsed = 0;

  /**
   * Returns true for a level listed in checkpoints, or for any level once allCheckpoints is on.
   * For example, level 7 gives true and level 8 gives false while allCheckpoints is off.
   */
  public static boolean isCheckpoint(int level) {
    if (ArkanoidGame.allCheckpoints) return true;
    for (int i = 0; i < checkpoints.length; i++) {
      if (level == checkpoints[i]) return true;
    }
    return false;
  }
  /**
   * Returns the first checkpoint strictly above the current level, so level 8 gives 11. From level
   * 11 upward nothing is larger and the result is -1, which buildDialog case 4 shows as the next
   * save being on the next planet.
   */
  private static int nextCheckpoint() {
    for (int i = 0; i < checkpoints.length; i++) {
      if (level < checkpoints[i]) return checkpoints[i];
    }
    return -1;
  }
  
  /**
   * Counts levels until the next checkpoint above the current one. Level 0 skips entry 0 because
   * the difference is not positive and returns 3. Level 5 gives 2. Past the last checkpoint it
   * falls back to 15 - level, so level 12 gives 3.
   */
  private static int levelsToCheckpoint() {
    for (int i = 0; i < checkpoints.length; i++) {
      if (checkpoints[i] - level > 0) return checkpoints[i] - level;
    }
    return 15 - level;
  }
  
  /**
   * Resets the live planet, level and ball count to the values from the last save.
   */
  public static void restoreSavedProgress() {
    planet = savedPlanet;
    level = savedLevel;
    ballCount = ArkanoidGame.savedBallCount;
  }
  
  /**
   * Finds the first checkpoint above the level and returns the entry before it, which is the
   * highest checkpoint at or below the level. Level 8 meets 11 at index 3 and returns 7. Level 0
   * meets 3 at index 1 and returns 0. Level 11 or higher finds nothing larger and returns the last
   * entry, 11.
   */
  private static int previousCheckpoint() {
    for (int i = 0; i < checkpoints.length; i++) {
      if (checkpoints[i] > level) return checkpoints[i - 1]; 
    }
    return checkpoints[checkpoints.length - 1];
  }
    
  /**
   * Both numbers are shown one-based, so planet 0 and level 4 give "Planeta 1,  5".
   */
  public static String getLevelLabel() {
    return new StringBuffer("Planeta ").append(planet + 1).append(",  ").append(level + 1).toString();
  }
    
  /**
   * The dialog that is open now, or null when none is. showDialog and refreshDialog do nothing
   * while it is set, and only closeDialog clears it.
   */
  public Dialog dialog;

  /**
   * Adds to the coin total and then checks two thresholds. From 30000 coins mission 26 is
   * completed if it is active, and from 70000 mission 52 is as well. The second check sits inside
   * the first, so a single large gain can complete both.
   */
  public static void addCoins(int value) {
    coins += value;
    if (coins >= 30000) {
      if (MissionScreen.isActiveMission(26)) MissionScreen.markCompleted(26);
      if (coins >= 70000) if (MissionScreen.isActiveMission(52)) MissionScreen.markCompleted(52);
    }
  }
  
  /**
   * Same nested pattern as addCoins: 25 diamonds for mission 34, 100 for mission 53.
   */
  public static void addDiamonds(int value) {
    diamonds += value;
    if (diamonds >= 25) {
      if (MissionScreen.isActiveMission(34)) MissionScreen.markCompleted(34);
      if (diamonds >= 100) if (MissionScreen.isActiveMission(53)) MissionScreen.markCompleted(53);
    }
  }
  
  /**
   * If storeReady is set, loads the saved game. When loading fails, the whole store is deleted so
   * that a later start begins fresh, and a failure to delete is ignored. The splash image then
   * becomes the fade image, one load step is counted, and the app switches to state 3, which
   * createScreen turns into the main menu.
   */
  protected final void showMainScreen() { 
    if (storeReady) {
      try {
        loadStore("ARKANOID");
      } catch (RecordStoreException e) {
        try {
          RecordStore.deleteRecordStore("ARKANOID");
        } catch (RecordStoreException e2) {
        }
      }
    }
    fadeImage = loadImage("splash");
    loadSteps += 1;
    prepareFade();
    switchScreen(3);
  }
  
  /**
   * The states built by this class, 3 and 101 to 105, are returned unchanged. Every other state is
   * handed to the parent.
   */
  protected final int releaseResources(int state) {
    switch (state) {
    case 3:
    case 101:
    case 102:
    case 103:
    case 104:
    case 105:
      break;
    default:
      state = super.releaseResources(state);
    }
    return state;
  }

  /**
   * Returns a pair made of the new screen and its state as an Integer. Every state except 3 passes
   * the current screen to its constructor. Unknown states are delegated to the parent.
   */
  protected final Object[] createScreen(int state) {
    Component screen = null;
    switch (state) {
    case 3:
      screen = new MainMenu(this);
      break;
    case 101:
      screen = new GameScreen(this.screen, this);
      break;
    case 102:
      screen = new LevelData(this.screen, this);
      break;
    case 103:
      screen = new MissionScreen(this.screen, this);
      break;
    case 104:
      screen = new MapScreen(this.screen, this);
      break;
    case 105:
      screen = new ShopMenu(this.screen, this);
      break;
    default:
      return super.createScreen(state);
    }
    return new Object[] { screen, new Integer(state) };
  }

  /**
   * Only after the parent has activated, the store is reset and saved once. A store failure goes
   * to handleStoreError and makes activation fail.
   */
  public final boolean activate() {
    if (super.activate()) {
      try {
        resetStore("ARKANOID");
        saveStore("ARKANOID");
      } catch (RecordStoreException e) {
        handleStoreError(e);
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Ignored while a dialog is already open. Otherwise the built dialog becomes the screen's layer
   * through setLayerAndWait, whereas refreshDialog uses setLayer.
   */
  public final void showDialog(int id, Object[] args) {
    if (dialog != null) return;
    screen.setLayerAndWait(buildDialog(id, args));
  }

  public final void refreshDialog(int id, Object[] args) {
    if (dialog != null) return;
    screen.setLayer(buildDialog(id, args));
  }

  /**
   * Removes the layer only if the screen has one. It then clears the dialog field, and that is
   * what lets showDialog and refreshDialog work again.
   */
  public final void closeDialog() {
    if (dialog == null) return;
    if (screen.hasLayer()) screen.setLayerAndWait(null);
    dialog = null;
  }

  /**
   * Builds the dialog for the given id, stores it in the dialog field and returns it. An id with
   * no case leaves the field as it was, and through showDialog or refreshDialog that is null.
   * Cases 1 and 7 read Integer values from args and would fail without them.
   */
  private Dialog buildDialog(int id, Object[] args) {
     switch (id) {
      case 0:
        dialog = Dialog.create(screen, id, 
            "Podstawowe pi\u0142eczki sko\u0144czy\u0142y si\u0119 :( Mo\u017ce damy zapasow\u0105 pi\u0142eczk\u0119?",
            new String[] { "Daj zapas.", "Nie, dzi\u0119ki" });
        break;
      case 1: {
        // Victory dialog: args[0] holds the coins won and args[1] the diamonds, and both are shown
        // through a Game component under the heading.
        int width = Dialog.contentWidth();
        int coins = ((Integer) args[0]).intValue();
        int diamonds = ((Integer) args[1]).intValue();
        dialog = Dialog.create(screen, id, -1, -1, new Component[] {
            createMessage("Zwyci\u0119stwo! Zdobywasz:", secondaryBanner, width),
            new Game(this, screen, coins, diamonds) }, Dialog.OK, 0);
        break;
      }
      case 2:
        dialog = Dialog.create(screen, id, "Czas sie skonczy\u0142. Doda\u0107 wiecej czasu?", Dialog.YES_NO);
        break;
      case 3:
        // previousCheckpoint is zero-based, so one is added for display. From level 8 the text
        // names level 8, which is checkpoint 7.
        dialog = Dialog.create(screen, id, new StringBuffer("Niestety na tej planszy gra si\u0119 nie zapisze. Cofniemy si\u0119 do ").append(previousCheckpoint() + 1).append(" planszy. Mo\u017ce chcesz, \u017ceby gra by\u0142a zapisywana na ka\u017cdej planszy?").toString(),
            new String[] { "Chc\u0119!", "Nie taraz" });
        break;
      case 4:
      // Ids 4 and 26 share one summary dialog. Id 4 gets a play button and a goal text that wishes
      // luck, and id 26 gets a menu button instead. The goal text uses the level data of
      // GameScreen.instance.
      case 26: {
        int width = Dialog.contentWidth();
        int nextSave = nextCheckpoint();
        dialog = Dialog.create(screen, id, -1, -1, new Component[] {
            createMessage(getLevelLabel(), secondaryBanner, width),
            createMessage(isCheckpoint(level) ? "Plansza z zapisem" : nextSave == -1 ? "Kolejny zapis na nast\u0119pnej planecie" : new StringBuffer("Kolejny zapis na misji: ").append(nextSave + 1).toString(), mainBanner, width),
            new WrappedTextBox(screen, 0, 0, width, " ", mainBanner),
            new WrappedTextBox(screen, 0, 0, width, getEstimatedTimeText(GameScreen.instance.level, id == 4), secondaryBanner) }, new String[] { "Nast\u0119pna", id == 4 ? "Graj" : "Menu" }, 0);
        break;
      }
      case 5:
        dialog = Dialog.create(screen, id, 
            "Dostali\u015bmy bomb\u0105 prosto w statek! Bez naprawy nie damy rady dalej walczy\u0107. Wzywamy mechanika?",
            new String[] { "Wzywamy", "Nie" });
        break;
      case 6:
        // When levelsToCheckpoint is exactly 1 the text says the next level. Otherwise it names
        // the count, so level 5 gives "za 2 plansze".
        String saveText = new StringBuffer()
          .append("Gra zostanie zapisana dopiero ")
          .append(levelsToCheckpoint() == 1 ? 
            "na nast\u0119pnej planszy" :
            new StringBuffer("za ").append(levelsToCheckpoint()).append(" plansze").toString()
          ).toString();
        dialog = Dialog.create(screen, id, new StringBuffer().append(saveText).append(". W razie przegranej cofniesz si\u0119 do ").append(previousCheckpoint() + 1).append(" planszy. W\u0142\u0105czy\u0107 zapisywanie gry na ka\u017cdej planszy?").toString(), Dialog.CONFIRM);
        break;
      case 7: {
        int width = Dialog.contentWidth();
        int missionId = ((Integer) args[0]).intValue();
        // A row of coinTiers is the coin and diamond reward for that mission. Ids start at 1, hence
        // the minus one. The rewards are granted while the dialog is being built.
        int coins = MissionScreen.coinTiers[missionId - 1][0];
        int diamonds = MissionScreen.coinTiers[missionId - 1][1];
        ArkanoidGame.addCoins(coins);
        ArkanoidGame.addDiamonds(diamonds);
        // The last mission id, one less than the number of reward rows, adds a closing message
        // about reaching the top rank. rankNames is indexed by missionId itself, not by missionId
        // minus one.
        if (missionId == MissionScreen.coinTiers.length - 1) {
          dialog = Dialog.create(screen, id, -1, -1, new Component[] { 
              createMessage("Nowa ranga:", mainBanner, width),
              createMessage(MissionScreen.rankNames[missionId], secondaryBanner, width),
              createMessage("W nagrod\u0119 dostajesz:", mainBanner, width), new Game(this, screen, coins, diamonds),
              new WrappedTextBox(screen, 0, 0, width, "Gratulacje! Osi\u0105gasz maksymaln\u0105 rang\u0119!", mainBanner)}, Dialog.OK, 0);
        } else {
          dialog = Dialog.create(screen, id, -1, -1, new Component[] { 
              createMessage("Nowa ranga:", mainBanner, width),
              createMessage(MissionScreen.rankNames[missionId], secondaryBanner, width),
              createMessage("W nagrod\u0119 dostajesz:", mainBanner, width), new Game(this, screen, coins, diamonds) }, Dialog.OK, 0);
        }
        break;
      }
      case 8:
        dialog = Dialog.create(screen, id, "Ufff... Uda\u0142o si\u0119. Nasz statek jest w pe\u0142ni sprawny. W dodatku dostali\u015bmy dodatkow\u0105 pi\u0142eczk\u0119 :)", Dialog.OK);
        break;
      case 9:
        dialog = Dialog.create(screen, id, 
            "Ups... Dostali\u015bmy od nieprzyjaciela! Mechanizm sterowania zosta\u0142 zniszczony. Tylko szybka reakcja mechanika uratuje nas. Wzywamy go?",
            new String[] { "Wzywamy", "Nie" });
        break;
      case 10:
        dialog = Dialog.create(screen, id, "Statek naprawiony. Mo\u017cemy walczy\u0107 dalej!", Dialog.OK);
        break;
      case 11:
        dialog = Dialog.create(screen, id, new StringBuffer("Powr\u00f3t do menu g\u0142\u00f3wnego spowoduje cofni\u0119cie do misji nr ").append(previousCheckpoint() + 1).append(". W\u0142\u0105czy\u0107 zapisywanie gry?").toString(), new String[] { "Tak", "Nie", "Anuluj" });
        break;
      case 12:
        dialog = Dialog.create(screen, id, "Super! Od teraz gierka b\u0119dzie si\u0119 zapisywa\u0142a na ka\u017cdej planszy.", Dialog.OK);
        break;
      case 13: {
        int width = Dialog.contentWidth();
        dialog = Dialog.create(screen, id, -1, -1, new Component[] { 
            createMessage("ZADANIA:", secondaryBanner, width),
            new WrappedTextBox(screen, 0, 0, width, "Dzia\u0142 ten przedstawia aktualne zadania do wykonania. Za ka\u017cde zaliczone zadanie dostaniesz now\u0105 gwiazdk\u0119 do swojej rangi. Po zdobyciu wszystkich gwiazdek ranga zostanie zwi\u0119kszona, a Ty dostaniesz bonusowe monety i diamenty.", mainBanner)}, Dialog.OK, 0);
        break;
      }
      case 14: {
        int width = Dialog.contentWidth();
        dialog = Dialog.create(screen, id, -1, -1, new Component[] { 
            createMessage("Sklep", secondaryBanner, width),
            new WrappedTextBox(screen, 0, 0, width, "Witamy w sklepie! Tutaj mo\u017cesz ulepsza\u0107 rzeczy, kt\u00f3re pomog\u0105 Ci w \u0142atwiejszy spos\u00f3b przechodzi\u0107 kolejne zadania. Wystarczy wybra\u0107 interesuj\u0105c\u0105 Ci\u0119 rzecz i klikn\u0105\u0107 \"FIRE\", aby ulepszy\u0107.", mainBanner)}, Dialog.OK, 0);
        break;
      }
      case 15:
        dialog = Dialog.create(screen, id, "Za trudne zadanie? Nie ma problemu. Mo\u017cemy je omina\u0107. Omijamy?", Dialog.YES_NO);
        break;
      case 16: {
        dialog = Dialog.create(screen, id, 
            "Chcesz ju\u017c teraz now\u0105 rang\u0119? Nie ma sprawy. Zaliczymy zadania i nowa ranga b\u0119dzie Twoja. Wchodzisz w to?",
            Dialog.YES_NO);
        break;
      }
      case 17: {
        // bonusIndex, which is persisted, selects which bonus offer text the question shows.
        dialog = Dialog.create(screen, id, GameScreen.bonusOffers[bonusIndex], Dialog.YES_NO);
        break;
      }
      case 18:
        dialog = Dialog.create(screen, id, 
            "Uda\u0142o si\u0119! Dorwali\u015bmy sabota\u017cyst\u0119 i zabrali\u015bmy mu plany naszego systemu obronnego. Nasza planeta jest bezpieczna! Mo\u017cemy teraz wstawi\u0107 statek Arkanoid do muzeum.\n\nMasz ochot\u0119 na wi\u0119cej? Zagraj w nasz\u0105 gr\u0119 jeszcze raz. Tym razem b\u0119dzie o wiele trudniej!\n", Dialog.OK);
        break;
      case 19:
        dialog = Dialog.create(screen, id, 
            "To jest plansza bez zapisu. W\u0142\u0105czy\u0107 zapisywanie stanu gry i rozpocz\u0105\u0107 plansz\u0119 od pocz\u0105tku?",
            Dialog.YES_NO);
        break;
      case 20:
        dialog = Dialog.create(screen, id, 
            "Stracili\u015bmy pi\u0142eczk\u0119 :( Mo\u017ce uruchomimy dzia\u0142ka na statku, kt\u00f3re zniszcz\u0105 wszystkie klocki w mgnieniu oka?",
            new String[] { "Uruchom", "Nie" });
        break;
      case 21:
        dialog = Dialog.create(screen, id, 
            "Kolejna pi\u0142eczka stracona :( Mo\u017ce uruchomimy tarcz\u0119 pod statkiem, kt\u00f3ra do ko\u0144ca planszy uchroni nas przed kolejnymi stratami! Chcesz?",
            new String[] { "Chc\u0119", "Nie" });
        break;
      case 22:
        dialog = Dialog.create(screen, id, ShopMessages.LOW_COINS_TEXT, new String[] { "Dodaj", "Nie" });
        break;
      case 23:
        dialog = Dialog.create(screen, id, ShopMessages.LOW_GEMS_TEXT, new String[] { "Dodaj", "Nie" });
        break;
      case 24:
        // The three top-up buttons list prices 2, 1 and 0 in that order. The diamond dialog below
        // does the same with prices 5, 4 and 3. The index of the chosen button therefore maps to
        // the prices in reverse.
        dialog = Dialog.create(screen, id, "Mamy za ma\u0142o monet. Doda\u0107 wi\u0119cej?", new String[] { 
            new StringBuffer("+").append(ShopMenu.prices[2]).toString(),
            new StringBuffer("+").append(ShopMenu.prices[1]).toString(),
            new StringBuffer("+").append(ShopMenu.prices[0]).toString(), "Nie" });
        break;
      case 25:
        dialog = Dialog.create(screen, id, "Mamy za ma\u0142o diament\u00f3w. Doda\u0107 wi\u0119cej?", new String[] { 
            new StringBuffer("+").append(ShopMenu.prices[5]).toString(),
            new StringBuffer("+").append(ShopMenu.prices[4]).toString(),
            new StringBuffer("+").append(ShopMenu.prices[3]).toString(), "Nie" });
        break;
    }
    // Returned even when no case matched, in which case it is the field's earlier value.
    return dialog;
  }

  /**
   * Builds a text box whose x is half the given width and whose alignment is 2, the same alignment
   * value drawPanel uses with a centred x.
   */
  private Component createMessage(String text, BitmapFont font, int width) {
    WrappedTextBox tb = new WrappedTextBox(screen, width / 2, 0, width, text, font);
    tb.alignment = 2;
    return tb;
  }

  // Level goal text: plain goal when there is no time limit, otherwise with the limit as minutes and seconds
  private static String getEstimatedTimeText(DataChunk levelInfo, boolean wishLuck) {
    // A missing level gives an empty goal text.
    if (levelInfo == null) return "";
    // A time limit of Integer.MAX_VALUE means the level has no limit, so only the plain goal is
    // returned.
    if (levelInfo.timeLimit == Integer.MAX_VALUE) {
      return new StringBuffer("Zniszcz wszystkie klocki. ").append(wishLuck ? " Powodzenia!" : "").toString();
    }
    // The limit is in milliseconds and is truncated to whole seconds. For example, 95500 becomes
    // 95 s, shown as "1 min. 35 sec", while 45000 shows "45 sec" with no minutes part.
    int seconds = levelInfo.timeLimit / 1000;
    int minutes = seconds / 60;
    int restSeconds = seconds % 60;
    String time = minutes == 0 ? new StringBuffer().append(restSeconds).append(" sec").toString()
        : new StringBuffer().append(minutes).append(" min. ").append(restSeconds).append(" sec").toString();
    return new StringBuffer("Zniszcz wszystkie klocki w czasie: ").append(time).append(".").append(wishLuck ? " Powodzenia!" : "").toString();
  }

  /**
   * Id of the last request passed to startRemoteRequest. It is set before any SMS is sent, even
   * for ids that have no case.
   */
  public static int dialogKind;

  /**
   * Each id sends one SMS through sendSms with four arguments: a progress text, a target number
   * worked out from a per-id constant minus keyBase and divided by keyDivisor, a body made of a
   * fixed tag plus appPackage, and a text shown on failure. Ids 0 and 12 share a request, and so
   * do ids 2, 13 and 17. Any other id only records dialogKind.
   */
  public final void startRemoteRequest(int id) {
    dialogKind = id;
    switch (id) {
    case 1:
      sendSms("Generuje zapasow\u0105 pi\u0142eczk\u0119...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#EXTRABALL" + appPackage, "Nie uda\u0142o si\u0119 wygenerowa\u0107 zapasowej pi\u0142eczki. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 0:
    case 12:
      sendSms("Przechodz\u0119 do kolejnej planszy...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#NEXTLEVEL" + appPackage, "Nie uda\u0142o si\u0119 przej\u015b\u0107 do kolejnej planszy. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 2:
    case 13:
    case 17:
      sendSms("Ustawiam zapisywanie gry na ka\u017cdej planszy...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#SAVEGAME" + appPackage, "Nie uda\u0142o si\u0119 ustawi\u0107 zapisywania na ka\u017cdej planszy. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    // The three coin packs, and the three diamond packs below, each use a different base constant
    // for the number, and their bodies differ in the trailing digit of the tag.
    case 3:
      sendSms("Dodaj\u0119 monety...", Integer.toString((729168877 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKCOINS1" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 4:
      sendSms("Dodaj\u0119 monety...", Integer.toString((729568277 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKCOINS2" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 5:
      sendSms("Dodaj\u0119 monety...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKCOINS3" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 6:
      sendSms("Dodaj\u0119 diamenty...", Integer.toString((729168877 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKDIAMONDS1" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 7:
      sendSms("Dodaj\u0119 diamenty...", Integer.toString((729568277 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKDIAMONDS2" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 8:
      sendSms("Dodaj\u0119 diamenty...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#BANKDIAMONDS3" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 monet. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 9:
      sendSms("Dodaj\u0119 wi\u0119cej czasu...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#TIME" + appPackage, "Nie uda\u0142o si\u0119 doda\u0107 wi\u0119cej czasu. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 10:
      sendSms("Naprawiam statek...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#BOMB" + appPackage, "Nie uda\u0142o si\u0119 naprawi\u0107 statku. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 11:
      sendSms("Wzywam mechanik\u00f3w...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#BULLET" + appPackage, "Nie uda\u0142o si\u0119 wezwa\u0107 mechanik\u00f3w. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 14:
      sendSms("Omijam zadanie...", Integer.toString((729568277 - keyBase) / keyDivisor), "J2ME#ARKANOID#TASK" + appPackage, "Nie uda\u0142o si\u0119 omin\u0105\u0107 zadania. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 15:
      sendSms("Ustanawiam now\u0105 rang\u0119...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#RANG" + appPackage, "Nie uda\u0142o si\u0119 ustanowi\u0107 nowej rangi. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 16:
      sendSms("Aktywuj\u0119 bonus...", Integer.toString((729568277 - keyBase) / keyDivisor), "J2ME#ARKANOID#BONUS" + appPackage, "Nie uda\u0142o si\u0119 aktywowa\u0107 bonusu. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 18:
      sendSms("Uruchamiam dzia\u0142ka...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#FIRETILLEND" + appPackage, "Nie uda\u0142o si\u0119 uruchomi\u0107 dzia\u0142ek. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    case 19:
      sendSms("W\u0142\u0105czam tarcze...", Integer.toString((730566777 - keyBase) / keyDivisor), "J2ME#ARKANOID#SHIELDTILLEND" + appPackage, "Nie uda\u0142o si\u0119 w\u0142\u0105czy\u0107 tarczy. Mo\u017ce spr\u00f3bujemy ponownie?");
      break;
    }
  }

  /**
   * Saves the store and silently ignores a RecordStoreException.
   */
  public final void saveStoreQuietly(String name) {
    try {
      saveStore(name);
    } catch (RecordStoreException e) {
      //save failed
    }
  }

  /**
   * After the parent reset, the game's own store gets its records written from an array holding
   * one null entry.
   */
  public final void resetStore(String name) {
    super.resetStore(name);
    if (name.equals("ARKANOID")) {
      byte[][] records = new byte[1][];
      writeRecords(name, records);
    }
  }

  /**
   * Serialises the game state only for the "ARKANOID" store at stage 1. Ints take 4 bytes,
   * playTime takes 8, floats go through writeFloat, flags take one byte each, and every array is
   * preceded by its length. readState reads in exactly this order, so a field added here must be
   * added there at the same position.
   */
  protected final void writeState(String name, int stage, ByteArrayOutputStream datas) {
    super.writeState(name, stage, datas);
    if (name.equals("ARKANOID")) {
      if (stage == 1) {
        // Leading byte written as 1. readState reads it and discards it without checking the
        // value.
        datas.write(1);
        writeLong(datas, ArkanoidGame.ballCount, 4);
        writeLong(datas, ArkanoidGame.savedBallCount, 4);
        writeLong(datas, ArkanoidGame.coins, 4);
        writeLong(datas, ArkanoidGame.diamonds, 4);
        writeLong(datas, ArkanoidGame.savedPlanet, 4);
        writeLong(datas, ArkanoidGame.savedLevel, 4);
        writeFloat(datas, ArkanoidGame.ballVelocityX);
        writeFloat(datas, ArkanoidGame.ballVelocityY);
        writeLong(datas, ArkanoidGame.capsuleChance, 4);
        writeLong(datas, ArkanoidGame.missionsDone, 4);
        writeLong(datas, ArkanoidGame.bonusIndex, 4);
        writeLong(datas, ArkanoidGame.playTime, 8);
        datas.write(ArkanoidGame.allCheckpoints ? 1 : 0);
        datas.write(ArkanoidGame.soundOn ? 1 : 0);
        datas.write(ArkanoidGame.hintsOn ? 1 : 0);
        datas.write(ArkanoidGame.tutorialDone ? 1 : 0);
        writeLong(datas, MissionScreen.normalBricksDestroyed, 4);
        writeLong(datas, MissionScreen.reinforcedBricksDestroyed, 4);
        writeLong(datas, MissionScreen.paddleBounces, 4);
        writeLong(datas, MissionScreen.distanceTravelled, 4);
        writeLong(datas, MissionScreen.strangeBricksDestroyed, 4);
        writeLong(datas, MissionScreen.shipShotBricks, 4);
        writeLong(datas, MissionScreen.untouchedTime, 4);
        writeLong(datas, MissionScreen.shieldBounces, 4);
        writeLong(datas, MissionScreen.indestructibleHits, 4);
        writeLong(datas, MissionScreen.pulseBallBricks, 4);
        writeLong(datas, MissionScreen.regeneratingBricks, 4);
        writeLong(datas, MissionScreen.bonusCoins, 4);
        writeLong(datas, MissionScreen.shooterBricksDestroyed, 4);
        writeLong(datas, MissionScreen.powerUpsCollected, 4);
        writeLong(datas, MissionScreen.transparentBallBricks, 4);
        writeLong(datas, ArkanoidGame.extraBallsUsed, 4);
        writeLong(datas, ArkanoidGame.upgradeLevels.length, 4);
        for (int i = 0; i < ArkanoidGame.upgradeLevels.length; i++) {
          writeLong(datas, ArkanoidGame.upgradeLevels[i], 4);
        }
        // Mission ids are written first and their completed and rewarded flag pairs after, so
        // readState can collect all the ids before applying any flags.
        writeLong(datas, MissionScreen.missions.length, 4);
        for (int i = 0; i < MissionScreen.missions.length; i++) {
          writeLong(datas, MissionScreen.missions[i].id, 4);
        }
        for (int i = 0; i < MissionScreen.missions.length; i++) {
          datas.write(MissionScreen.missions[i].completed ? 1 : 0);
          datas.write(MissionScreen.missions[i].rewarded ? 1 : 0);
        }
        // The task count is fixed at three because activeMissions is created with three entries.
        writeLong(datas, 3L, 4);
        for (int i = 0; i < 3; i++) {
          writeLong(datas, ArkanoidGame.activeMissions[i], 4);
        }
        writeLong(datas, ArkanoidGame.taskDone.length, 4);
        for (int i = 0; i < ArkanoidGame.taskDone.length; i++) {
          datas.write(ArkanoidGame.taskDone[i] ? 1 : 0);
        }
        writeLong(datas, ArkanoidGame.levelScores.length, 4);
        for (int i = 0; i < ArkanoidGame.levelScores.length; i++) {
          writeLong(datas, ArkanoidGame.levelScores[i], 4);
        }
      }
    }
  }

  /**
   * Reverses writeState field by field. planet and level are also set from the saved values, so
   * play resumes at the last save. Arrays are reallocated to the stored lengths, except
   * activeMissions, which keeps its three slots.
   */
  protected final void readState(String name, int stage, ByteArrayInputStream datas) {
    super.readState(name, stage, datas);
    if (name.equals("ARKANOID")) {
      if (stage == 1) {
        datas.read();
        ArkanoidGame.ballCount = (int) readLong(datas, 4);
        ArkanoidGame.savedBallCount = (int) readLong(datas, 4);
        ArkanoidGame.coins = (int) readLong(datas, 4);
        ArkanoidGame.diamonds = (int) readLong(datas, 4);
        ArkanoidGame.savedPlanet = (int) readLong(datas, 4);
        // The live planet follows the saved one so the loaded game starts where it was saved.
        planet = ArkanoidGame.savedPlanet;
        ArkanoidGame.savedLevel = (int) readLong(datas, 4);
        level = ArkanoidGame.savedLevel;
        ArkanoidGame.ballVelocityX = readFloat(datas);
        ArkanoidGame.ballVelocityY = readFloat(datas);
        ArkanoidGame.capsuleChance = (int) readLong(datas, 4);
        ArkanoidGame.missionsDone = (int) readLong(datas, 4);
        ArkanoidGame.bonusIndex = (int) readLong(datas, 4);
        ArkanoidGame.playTime = readLong(datas, 8);
        ArkanoidGame.allCheckpoints = datas.read() == 1;
        ArkanoidGame.soundOn = datas.read() == 1;
        ArkanoidGame.hintsOn = datas.read() == 1;
        ArkanoidGame.tutorialDone = datas.read() == 1;
        MissionScreen.normalBricksDestroyed = (int) readLong(datas, 4);
        MissionScreen.reinforcedBricksDestroyed = (int) readLong(datas, 4);
        MissionScreen.paddleBounces = (int) readLong(datas, 4);
        MissionScreen.distanceTravelled = (int) readLong(datas, 4);
        MissionScreen.strangeBricksDestroyed = (int) readLong(datas, 4);
        MissionScreen.shipShotBricks = (int) readLong(datas, 4);
        MissionScreen.untouchedTime = (int) readLong(datas, 4);
        MissionScreen.shieldBounces = (int) readLong(datas, 4);
        MissionScreen.indestructibleHits = (int) readLong(datas, 4);
        MissionScreen.pulseBallBricks = (int) readLong(datas, 4);
        MissionScreen.regeneratingBricks = (int) readLong(datas, 4);
        MissionScreen.bonusCoins = (int) readLong(datas, 4);
        MissionScreen.shooterBricksDestroyed = (int) readLong(datas, 4);
        MissionScreen.powerUpsCollected = (int) readLong(datas, 4);
        MissionScreen.transparentBallBricks = (int) readLong(datas, 4);
        ArkanoidGame.extraBallsUsed = (int) readLong(datas, 4);
        // The array size comes from the store, so a different upgrade count is accepted.
        ArkanoidGame.upgradeLevels = new int[(int) readLong(datas, 4)];
        for (int i = 0; i < ArkanoidGame.upgradeLevels.length; i++) {
          ArkanoidGame.upgradeLevels[i] = (int) readLong(datas, 4);
        }
        int count = (int) readLong(datas, 4);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
          ids[i] = (int) readLong(datas, 4);
        }
        // Flags are applied through markCompleted and markRewarded only when their byte is 1. A
        // stored 0 leaves the mission's current state unchanged.
        for (int i = 0; i < count; i++) {
          if (datas.read() == 1) MissionScreen.markCompleted(ids[i]);
          if (datas.read() == 1) MissionScreen.markRewarded(ids[i]);
        }
        // activeMissions always has three slots, so at most three stored entries are read into it.
        int size = (int) readLong(datas, 4);
        if (size > 3) {
          for (int i = 0; i < size - 3; i++) datas.read();
          size = 3;
        }
        for (int i = 0; i < size; i++) {
          ArkanoidGame.activeMissions[i] = (int) readLong(datas, 4);
        }
        ArkanoidGame.taskDone = new boolean[(int) readLong(datas, 4)];
        for (int i = 0; i < ArkanoidGame.taskDone.length; i++) {
          ArkanoidGame.taskDone[i] = datas.read() == 1;
        }
        ArkanoidGame.levelScores = new int[(int) readLong(datas, 4)];
        for (int i = 0; i < ArkanoidGame.levelScores.length; i++) {
          ArkanoidGame.levelScores[i] = (int) readLong(datas, 4);
        }
      }
    }
  }

  /**
   * If the parent allows exit, the store is saved. True is returned even when that save fails,
   * because the exception is swallowed.
   */
  protected final boolean saveOnExit(Thread thread) {
    if (super.saveOnExit(thread)) {
      try {
        saveStore("ARKANOID");
      } catch (RecordStoreException e) {
        //save failed
      }
      return true;
    }
    return false;
  }
  
  /**
   * Cuts a horizontal strip into cellCount cells of equal width. Integer division drops any
   * leftover pixels, for example a 71 px strip split in 7 gives 10 px cells. A garbage collection
   * is requested because the source image is no longer used.
   */
  public static Image[] loadStrip(String baseName, int cellCount) {
    Image strip = loadImage(baseName);
    int width = strip.getWidth() / cellCount;
    int height = strip.getHeight();
    Image[] images = new Image[cellCount];
    for (int i = 0; i < cellCount; i++) {
      images[i] = Image.createImage(strip, i * width, 0, width, height, 0);
    }
    System.gc();
    return images;
  }
  
  /**
   * Same split as loadStrip but into ARGB pixel arrays, always with seven cells of width times
   * height ints.
   */
  public static int[][] loadImageRgb(String baseName) {
    Image strip = loadImage(baseName);
    int cellCount = 7;
    int width = strip.getWidth() / cellCount;
    int height = strip.getHeight();
    int[][] cells = new int[cellCount][width * height];
    for (int i = 0; i < cellCount; i++) {
      // The scan length equals the cell width, so each cell's rows are packed into its array with
      // no gaps. The source x moves one cell width each time.
      strip.getRGB(cells[i], 0, width, i * width, 0, width, height);
    }
    System.gc();
    return cells;
  }  
  
  /**
   * nextFloat lies in [0, 1), so the result lies in [low, high). For example, low 1, high 3 and a
   * draw of 0.5 give 2.
   */
  public static float randomFloat(float low, float high) {
    return random.nextFloat() * (high - low) + low; 
  }
  
  /**
   * The panel image is loaded as one cell and later split into thirds by drawPanel.
   */
  private static final int PANEL_SLICES = 1;
  private static int[] panelWidths;
  public static int[] panelHeights;
  private static int[] panelCaps;
  private static Image[] panelImages;
  private static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

  /**
   * Caches the panel image with its width, its height and a cap width of one third of the width. A
   * 30 px wide image gives 10 px caps. drawPanel needs this to run first.
   */
  public static void loadPanelImage(String baseName) {
    ArkanoidGame.panelImages = loadStrip(baseName, PANEL_SLICES);
    ArkanoidGame.panelWidths = new int[PANEL_SLICES];
    ArkanoidGame.panelHeights = new int[PANEL_SLICES];
    ArkanoidGame.panelCaps = new int[PANEL_SLICES];
    for (int i = 0; i < PANEL_SLICES; i++) {
      ArkanoidGame.panelWidths[i] = ArkanoidGame.panelImages[i].getWidth();
      ArkanoidGame.panelHeights[i] = ArkanoidGame.panelImages[i].getHeight();
      ArkanoidGame.panelCaps[i] = ArkanoidGame.panelWidths[i] / 3;
    }
  }

  /**
   * Draws the left third at x and tiles the middle third across the inner span, clipped so the
   * last tile cannot spill into the right cap. It then draws the right third at the far edge and
   * centres the text vertically. With width 100 and a 10 px cap, tiles start at 10 through 80 and
   * the right cap sits at x + 90.
   */
  public static void drawPanel(Graphics g, BitmapFont font, int x, int y, String text, int width) {
    int sliceWidth = ArkanoidGame.panelCaps[0];
    int sliceHeight = ArkanoidGame.panelHeights[0];
    Image panelImage = ArkanoidGame.panelImages[0];
    g.drawRegion(panelImage, 0, 0, sliceWidth, sliceHeight, 0, x, y, Graphics.LEFT | Graphics.TOP);
    ArkanoidGame.savedClipX = g.getClipX();
    ArkanoidGame.savedClipY = g.getClipY();
    ArkanoidGame.savedClipWidth = g.getClipWidth();
    ArkanoidGame.savedClipHeight = g.getClipHeight();
    // clipRect intersects with the caller's clip, and the saved values are restored straight after
    // the tiling loop.
    g.clipRect(x + sliceWidth, y, width - (sliceWidth << 1), sliceHeight);
    for (int i = sliceWidth; i < width - sliceWidth; i += sliceWidth) {
      g.drawRegion(panelImage, sliceWidth, 0, sliceWidth, sliceHeight, 0, x + i, y, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(ArkanoidGame.savedClipX, ArkanoidGame.savedClipY, ArkanoidGame.savedClipWidth, ArkanoidGame.savedClipHeight);
    g.drawRegion(panelImage, sliceWidth << 1, 0, sliceWidth, sliceHeight, 0, x + width - sliceWidth, y, Graphics.LEFT | Graphics.TOP);
    if (text != null) {
      // The text is centred at x + width / 2, and its top is offset by half the difference between
      // the panel height and the font height.
      font.drawString(g, text, x + width / 2, y + ((sliceHeight - font.fontHeight) >> 1), 2);
    }
  }

  /**
   * Drops the cached panel data. drawPanel needs loadPanelImage again before further use.
   */
  public static void unloadPanel() {
    ArkanoidGame.panelImages = null;
    ArkanoidGame.panelWidths = null;
    ArkanoidGame.panelCaps = null;
    ArkanoidGame.panelHeights = null;
  }

  /**
   * Width of the corner piece for each frame style, read from piece 0. It doubles as the thickness
   * of every edge.
   */
  private static int[] frameWidths;
  public static Image[][] frameImages;

  private static final int FRAME_SLICES = 3;

  /**
   * Splits the strip into three frame styles, which drawFrame selects by colorIndex 0 to 2. Each
   * style is cut into pieces by sliceImage9, and drawFrame uses nine of them.
   */
  public static void loadFrames(String baseName) {
    Image[] images = loadStrip(baseName, FRAME_SLICES);
    ArkanoidGame.frameImages = new Image[FRAME_SLICES][];
    ArkanoidGame.frameWidths = new int[FRAME_SLICES];
    for (int i = 0; i < FRAME_SLICES; i++) {
      ArkanoidGame.frameImages[i] = sliceImage9(images[i]);
      ArkanoidGame.frameWidths[i] = ArkanoidGame.frameImages[i][0].getWidth();
    }
  }

  /**
   * Draws a frame from 0,0 to width,height. Pieces 0, 2, 6 and 8 are the corners, 1 and 7 are
   * tiled along the top and bottom, 3 and 5 along the sides, and 4 fills the centre. Each run is
   * clipped to its own band, and the caller's clip is restored at the end.
   */
  public static void drawFrame(Graphics g, int colorIndex, int width, int height) {
    ArkanoidGame.savedClipX = g.getClipX();
    ArkanoidGame.savedClipY = g.getClipY();
    ArkanoidGame.savedClipWidth = g.getClipWidth();
    ArkanoidGame.savedClipHeight = g.getClipHeight();
    // Tiles advance by dw, twice the corner width. With an 8 px corner and a width of 100, right
    // is 92 and the top tiles start at 8, 24, 40, 56, 72 and 88, while the clip cuts them off at
    // 92.
    int dw = ArkanoidGame.frameWidths[colorIndex] << 1;
    int right = width - ArkanoidGame.frameWidths[colorIndex];
    int bottom = height - ArkanoidGame.frameWidths[colorIndex];
    int innerWidth = width - dw;
    int innerHeight = height - dw;
    g.drawImage(frameImages[colorIndex][0], 0, 0, Graphics.LEFT | Graphics.TOP);
    g.drawImage(frameImages[colorIndex][2], right, 0, Graphics.LEFT | Graphics.TOP);
    g.drawImage(frameImages[colorIndex][6], 0, height - ArkanoidGame.frameWidths[colorIndex], Graphics.LEFT | Graphics.TOP);
    g.drawImage(frameImages[colorIndex][8], right, height - ArkanoidGame.frameWidths[colorIndex], Graphics.LEFT | Graphics.TOP);
    // setClip replaces the clip rather than intersecting it, so each band is limited only to its
    // own rectangle until the final restore.
    g.setClip(ArkanoidGame.frameWidths[colorIndex], 0, innerWidth, ArkanoidGame.frameWidths[colorIndex]);
    for (int i = ArkanoidGame.frameWidths[colorIndex]; i < right; i += dw) {
      g.drawImage(frameImages[colorIndex][1], i, 0, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(ArkanoidGame.frameWidths[colorIndex], bottom, innerWidth, ArkanoidGame.frameWidths[colorIndex]);
    for (int i = ArkanoidGame.frameWidths[colorIndex]; i < right; i += dw) {
      g.drawImage(frameImages[colorIndex][7], i, bottom, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(0, ArkanoidGame.frameWidths[colorIndex], ArkanoidGame.frameWidths[colorIndex], innerHeight);
    for (int i = ArkanoidGame.frameWidths[colorIndex]; i < bottom; i += dw) {
      g.drawImage(frameImages[colorIndex][3], 0, i, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(right, ArkanoidGame.frameWidths[colorIndex], ArkanoidGame.frameWidths[colorIndex], innerHeight);
    for (int i = ArkanoidGame.frameWidths[colorIndex]; i < bottom; i += dw) {
      g.drawImage(frameImages[colorIndex][5], right, i, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(ArkanoidGame.frameWidths[colorIndex], ArkanoidGame.frameWidths[colorIndex], innerWidth, innerHeight);
    for (int i = ArkanoidGame.frameWidths[colorIndex]; i < right; i += dw) {
      for (int j = ArkanoidGame.frameWidths[colorIndex]; j < bottom; j += dw) {
        g.drawImage(frameImages[colorIndex][4], i, j, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setClip(ArkanoidGame.savedClipX, ArkanoidGame.savedClipY, ArkanoidGame.savedClipWidth, ArkanoidGame.savedClipHeight);
  }

  public static void unloadFrames() {
    ArkanoidGame.frameImages = null;
    ArkanoidGame.frameWidths = null;
  }
  
  /**
   * MissionScreen's ease tables are assigned from the values built by the parent call, so the
   * super call has to come first.
   */
  protected final void initEaseTables() {
    super.initEaseTables();
    MissionScreen.easeInTable = ArkanoidGame.easeInTable;
    MissionScreen.easeOutTable = ArkanoidGame.easeOutTable;
  }
  
}
