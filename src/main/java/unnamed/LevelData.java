/*
 * Runs the upgrade shop. Six upgrades each go from level 0 to 5; the first three steps are bought
 * with coins and the last two with diamonds, and all balances and levels live in ArkanoidGame's
 * static fields. A purchase deducts the price, raises the level, completes any missions the new
 * levels meet and saves the ARKANOID store. On wake it shows a hint dialog, or offers a pack when
 * no coin-priced or no diamond-priced step is affordable. Dialog answers return through
 * handleMessage, and confirmed SMS payments credit the pack through onSmsSent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * The upgrade shop between levels (screen 102). Up/down choose an upgrade, fire buys its next
 * level, the left soft key opens the coin shop and the right one the map.
 */
public final class LevelData extends Component {
   /**
    * The upgrades' values by level (0..5): 0 paddle growth in percent, 1 extra balls at start,
    * 2 shield at start in ms, 3 lives given on purchase, 4 capsule chance, 5 guns at start in ms.
    */
   public static final int[][] upgradeValues = new int[][]{
      {0, 20, 40, 60, 80, 100},
      {0, 1, 2, 3, 4, 5},
      {0, 4000, 7000, 10000, 15000, 20000},
      {0, 1, 1, 2, 2, 3},
      {0, 10, 20, 30, 40, 50},
      {0, 3000, 5000, 8000, 11000, 15000}};
   /**
    * Price of the next level, by the level owned: levels 1-3 cost coins, 4-5 diamonds.
    */
   private static final int[] levelPrices = new int[]{1500, 4000, 9000, 10, 25};
   /**
    * Row labels, in the same order as upgradeValues and ArkanoidGame.upgradeLevels; their count
    * sets the number of rows and where the selection wraps.
    */
   private static final String[] names = new String[]{"D\u0142u\u017cszy statek", "Wi\u0119cej pi\u0142eczek", "Os\u0142ona na start", "Dodatkowe \u017cycia", "Wi\u0119cej dopalaczy", "Dzia\u0142ka na start"};
   private final ArkanoidGame midlet;
   private final BitmapFont font;
   private final BitmapFont smallFont;
   private final Image background;
   private final Image[] coinImages;
   private final Image selector;
   /**
    * Row index 0..5, wrapping at both ends.
    */
   private int selected = 0;
   private final int buttonWidth;
   private final int rowHeight;

   public LevelData(GameScreen2 screen, ArkanoidGame midlet) {
      super(screen, 128, 160);
      this.midlet = midlet;
      // Both text fonts come from withColor on midlet.fonts, each in its own colour.
      this.font = midlet.fonts.withColor(-5967105);
      this.smallFont = midlet.fonts.withColor(-4673121);
      ArkanoidGame.loadPanelImage("db");
      this.coinImages = ArkanoidGame.loadStrip("shopCoins", 2);
      // The background and top bar are composed once into a 128 x 160 image, so draw paints a
      // single image; anchor 20 is TOP | LEFT.
      Image composed = Image.createImage(128, 160);
      Graphics g = composed.getGraphics();
      g.drawImage(ArkanoidGame.loadImage("shopBck"), 0, 0, 20);
      g.drawImage(ArkanoidGame.loadImage("shopTop"), 0, 0, 20);
      this.background = composed;
      this.selector = ArkanoidGame.loadImage("menuSel");
      // Both bottom buttons share the width of the wider label plus 6.
      this.buttonWidth = Math.max(this.font.getStringWidth("Monety"), this.font.getStringWidth("Dalej")) + 6;
      // six rows between the 19 px top bar and the button strip
      this.rowHeight = (this.height - 19 - ArkanoidGame.panelHeights[0] - 2) / names.length;
   }

   public final void release() {
      // Frees the panel image that the constructor loaded.
      ArkanoidGame.unloadPanel();
   }

   /**
    * Completes the upgrade missions that the owned levels already meet.
    */
   public static void completeUpgradeMissions() {
      // lowest starts at the top level and highest at the bottom, so after the loop they hold the
      // true minimum and maximum of the owned levels.
      int lowest = 5;
      int highest = 0;
      for(int i = 0; i < ArkanoidGame.upgradeLevels.length; ++i) {
         lowest = Math.min(lowest, ArkanoidGame.upgradeLevels[i]);
         highest = Math.max(highest, ArkanoidGame.upgradeLevels[i]);
      }

      // Thresholds: every upgrade at 1 or more, at 2 or more, at 4 or more, any upgrade at 5, and
      // the lives upgrade at 5; each mission is completed only while it is active.
      if(lowest >= 1 && MissionScreen.isActiveMission(11)) {
         MissionScreen.markCompleted(11);
      }

      if(lowest >= 2 && MissionScreen.isActiveMission(25)) {
         MissionScreen.markCompleted(25);
      }

      if(lowest >= 4 && MissionScreen.isActiveMission(46)) {
         MissionScreen.markCompleted(46);
      }

      if(highest >= 5 && MissionScreen.isActiveMission(36)) {
         MissionScreen.markCompleted(36);
      }

      if(ArkanoidGame.upgradeLevels[3] >= 5 && MissionScreen.isActiveMission(58)) {
         MissionScreen.markCompleted(58);
      }
   }

   public final boolean handleSignal(Object signal) {
      // Every signal still goes to the base class; the wake token also triggers the hint or the
      // pack offer.
      boolean handled = super.handleSignal(signal);
      if(signal == WAKE_TOKEN) {
         // With hints on, dialog 14 comes first, and handleMessage calls offerFunds when it
         // closes.
         if(ArkanoidGame.hintsOn) {
            this.midlet.showDialog(14, null);
         } else {
            this.offerFunds();
         }
      }

      return handled;
   }

   /**
    * Offers the third pack when no next level priced in coins, or none priced in diamonds, is
    * affordable.
    */
   private void offerFunds() {
      boolean coinLevels = false, coinsEnough = false, gemLevels = false, gemsEnough = false;
      for(int i = 0; i < ArkanoidGame.upgradeLevels.length; ++i) {
         int level = ArkanoidGame.upgradeLevels[i];
         // Level 0..2 means the next step costs coins and 3..4 means diamonds; level 5 is maxed
         // and counts for neither.
         if(level < 3) {
            coinLevels = true;
            coinsEnough |= ArkanoidGame.coins >= levelPrices[level];
         } else if(level < 5) {
            gemLevels = true;
            gemsEnough |= ArkanoidGame.diamonds >= levelPrices[level];
         }
      }

      // At most one dialog shows, coins checked first: with 1000 coins no coin step is affordable,
      // the cheapest being 1500, so dialog 22 appears.
      if(coinLevels && !coinsEnough) {
         this.midlet.showDialog(22, null);
      } else if(gemLevels && !gemsEnough) {
         this.midlet.showDialog(23, null);
      }
   }

   private void buy() {
      int level = ArkanoidGame.upgradeLevels[this.selected];
      // A maxed upgrade ignores fire.
      if(level >= 5) {
         return;
      }

      // Indexed by the level owned: owning level 0 costs 1500 coins, owning level 3 costs 10
      // diamonds.
      int price = levelPrices[level];
      if(level < 3) {
         if(ArkanoidGame.coins < price) {
            // Not enough coins: dialog 24 lists the coin packs (25 does the same for diamonds),
            // and handleMessage answers it.
            this.midlet.showDialog(24, null);
            return;
         }
         ArkanoidGame.coins -= price;
      } else {
         if(ArkanoidGame.diamonds < price) {
            this.midlet.showDialog(25, null);
            return;
         }
         ArkanoidGame.diamonds -= price;
      }

      // The level is raised only after payment has succeeded.
      ArkanoidGame.upgradeLevels[this.selected] = ++level;
      if(this.selected == 3) {
         // The lives upgrade pays out at purchase: reaching level 2 adds 1 life, level 5 adds 3.
         ArkanoidGame.savedBallCount += upgradeValues[3][level];
      }

      if(MissionScreen.isActiveMission(3)) {
         MissionScreen.markCompleted(3);
      }

      completeUpgradeMissions();
      // Every purchase is saved at once.
      this.midlet.saveStoreQuietly("ARKANOID");
   }

   public final void handleMessage(Object msg) {
      // Messages matter only while a dialog is open; its type picks the action and its selection
      // the choice.
      if(this.midlet.dialog != null) {
         int choice = this.midlet.dialog.getSelection();
         switch(this.midlet.dialog.type) {
         case 14:
            this.midlet.closeDialog();
            this.offerFunds();
            return;
         case 22:
         case 23:
            if(choice == 0) {
               // Tak on an offer requests the largest pack, 5 for coins or 8 for diamonds, and
               // returns without closing the dialog.
               this.midlet.startRemoteRequest(this.midlet.dialog.type == 22 ? 5 : 8);
               return;
            }
            break;
         case 24:
         case 25:
            if(choice < 3) {
               // the packs are listed from the largest: requests 5,4,3 and 8,7,6
               this.midlet.startRemoteRequest((this.midlet.dialog.type == 24 ? 5 : 8) - choice);
               return;
            }
         }

         // Any other dialog or answer, such as Nie or a choice of 3 or more, just closes the
         // dialog.
         this.midlet.closeDialog();
      }
   }

   public final void onSmsSent(boolean confirmed) {
      // The dialog closes whether or not the SMS went through; only a confirmed send credits the
      // pack.
      this.midlet.closeDialog();
      if(confirmed) {
         switch(ArkanoidGame.dialogKind) {
         case 3:
         case 4:
         case 5:
            // dialogKind 3..8 maps to ShopMenu.prices index 0..5; kinds 3 to 5 credit coins and 6
            // to 8 credit diamonds.
            ArkanoidGame.addCoins(ShopMenu.prices[ArkanoidGame.dialogKind - 3]);
            break;
         case 6:
         case 7:
         case 8:
            ArkanoidGame.addDiamonds(ShopMenu.prices[ArkanoidGame.dialogKind - 3]);
         }

         this.midlet.saveStoreQuietly("ARKANOID");
      }
   }

   public final boolean handleKey(int type, int keyCode) {
      // Only type 0 key events act; false is always returned.
      if(type == 0) {
         if(keyCode == -1) {
            // Up from the first row wraps to the last, and down from the last to the first.
            if(--this.selected < 0) {
               this.selected = names.length - 1;
            }
         } else if(keyCode == -2) {
            if(++this.selected > names.length - 1) {
               this.selected = 0;
            }
         } else if(keyCode == -5) {
            this.buy();
         } else if(keyCode == -6) {
            // The transition is set before switchScreen builds the next screen: 1 toward screen
            // 105, 3 toward screen 104.
            this.context.pendingTransition = 1;
            this.midlet.switchScreen(105);
         } else if(keyCode == -7) {
            this.context.pendingTransition = 3;
            this.midlet.switchScreen(104);
         }
      }

      return false;
   }

   public final boolean draw() {
      Graphics g = this.graphics;
      g.drawImage(this.background, 0, 0, 20);
      // coins and diamonds in the top bar, as ShopMenu shows them
      g.drawImage(this.coinImages[0], 5, 3, 20);
      // Balances are read from the statics on every draw, so a purchase shows on the next frame.
      this.font.drawString(g, Integer.toString(ArkanoidGame.coins), 8 + this.coinImages[0].getWidth(), 5, 0);
      g.drawImage(this.coinImages[1], 70, 3, 20);
      this.font.drawString(g, Integer.toString(ArkanoidGame.diamonds), 73 + this.coinImages[1].getWidth(), 5, 0);
      int y = 21;
      // Rows start below the top bar at y 21 and are rowHeight apart.
      for(int i = 0; i < names.length; ++i, y += this.rowHeight) {
         int level = ArkanoidGame.upgradeLevels[i];
         ArkanoidGame.drawPanel(g, this.smallFont, 6, y, null, 116);
         this.smallFont.drawString(g, names[i], 9, y + 2, 0);
         this.smallFont.drawString(g, new StringBuffer("Poz. ").append(level).toString(), 9, y + 2 + this.smallFont.fontHeight, 0);
         // A maxed row shows no price; otherwise the price comes with the coin or diamond image at
         // x 110, chosen by the same level < 3 rule as buy.
         if(level < 5) {
            this.smallFont.drawString(g, Integer.toString(levelPrices[level]), 108, y + 2 + this.smallFont.fontHeight, 1);
            g.drawImage(this.coinImages[level < 3 ? 0 : 1], 110, y + 2 + this.smallFont.fontHeight, 20);
         }
         if(this.selected == i) {
            g.drawImage(this.selector, 1, y + 2, 20);
         }
      }

      // The bottom buttons sit flush with the lower edge: Monety on the left matches the -6 soft
      // key, Dalej on the right matches -7.
      ArkanoidGame.drawPanel(g, this.font, 1, this.height - ArkanoidGame.panelHeights[0], "Monety", this.buttonWidth);
      ArkanoidGame.drawPanel(g, this.font, this.width - this.buttonWidth - 1, this.height - ArkanoidGame.panelHeights[0], "Dalej", this.buttonWidth);
      return true;
   }
}
