/*
 * Shop screen offering six packs, three of coins then three of diamonds, with the player's current
 * totals along the top. The constructor merges the background images, pre-renders the framed list
 * area into buffer and sizes the rows from the price labels. draw then rebuilds the whole screen
 * from those cached pieces. handleKey moves the wrapping selection, leaves to screen 102 or starts
 * a remote request for the selected pack, and onSmsSent credits a pack once such a request is
 * confirmed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class ShopMenu extends Component {
   /**
    * The first three entries are coin packs and the last three are diamond packs; the dialog kinds
    * 3..8 map to indices 0..5.
    */
   public static final int[] prices = new int[]{15000, 40000, 100000, 15, 40, 100};
   /**
    * Built once as "+ " followed by the amount, for example "+ 15000".
    */
   private final String[] priceLabels;
   private Image background;
   private Image selector;
   /**
    * The selection index must stay within 0..prices.length-1; handleKey wraps it at both ends.
    */
   private int selected = 2;
   private final Image buffer;
   private final Image[] coinImages;
   private final BitmapFont titleFont;
   private final BitmapFont font;
   private final BitmapFont smallFont;
   /**
    * Both bottom panels share the wider of the two label widths plus 6 px, so they match in size.
    */
   private int backLabelWidth;
   private final int coinY;
   private final int textY;
   private final int coinsX;
   private final int diamondIconX;
   private final int diamondsX;
   private String coinsText;
   private String diamondsText;
   private final int bufferWidth;
   private final int bufferHeight;
   private ArkanoidGame midlet;
   private final int listX;
   private int listWidth;
   private final int rowGap;

   public ShopMenu(GameScreen2 screen, ArkanoidGame midlet) {
      super(screen, 128, 160);
      this.midlet = midlet;
      this.font = this.midlet.fonts.withColor(-5967105);
      this.titleFont = this.font;
      this.smallFont = this.midlet.fonts.withColor(-4673121);
      ArkanoidGame.loadPanelImage("db");
      if(this.titleFont.getStringWidth("Wstecz") > this.titleFont.getStringWidth("Dodaj")) {
         this.backLabelWidth = this.titleFont.getStringWidth("Wstecz") + 6;
      } else {
         this.backLabelWidth = this.titleFont.getStringWidth("Dodaj") + 6;
      }

      this.coinImages = ArkanoidGame.loadStrip("shopCoins", 2);
      int coinWidth = this.coinImages[0].getWidth();
      // Top strip layout: the coin icon sits at x 5 with its total after it, then come the diamond
      // icon and its total. Example with an 11 px icon: padding 30, coin text at 16, diamond icon
      // offset 46 (drawn at 50), diamond text at 57.
      int padding = (71 - coinWidth) / 2;
      this.coinsX = coinWidth + 5;
      this.diamondIconX = this.coinsX + padding;
      this.diamondsX = this.diamondIconX + coinWidth;
      // The icons and the text are each centred vertically in a 14 px strip starting at y 1.
      this.coinY = 1 + (14 - this.coinImages[0].getHeight()) / 2;
      this.textY = 1 + (14 - this.font.fontHeight) / 2;
      this.refreshCoins();
      this.refreshDiamonds();
      this.background = ArkanoidGame.loadImage("shopBck");
      Image composed;
      // The background and top overlay are merged into one new image, so draw needs a single blit
      // for both.
      Graphics g = (composed = Image.createImage(this.background.getWidth(), this.background.getHeight())).getGraphics();
      g.drawImage(this.background, 0, 0, 20);
      g.drawImage(ArkanoidGame.loadImage("shopTop"), 0, 0, 20);
      this.background = composed;
      // The list buffer spans the screen less 5 px on each side, 19 px at the top and 20 at the
      // bottom: 118 by 121 for this 128 by 160 component.
      this.bufferWidth = this.width - 10;
      this.bufferHeight = this.height - 19 - 1 - 19;
      ArkanoidGame.loadFrames("chrome");
      this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
      g = this.buffer.getGraphics();
      // Drawing the background at (-5, -19) copies exactly the region the buffer covers when draw
      // places it at (5, 19), so the frame sits on matching artwork.
      g.drawImage(this.background, -5, -19, 20);
      ArkanoidGame.drawFrame(g, 2, this.bufferWidth, this.bufferHeight);
      // The frame images serve only this pre-render and are unloaded right after it.
      ArkanoidGame.unloadFrames();
      System.gc();
      this.listWidth = 0;
      this.priceLabels = new String[prices.length];

      for(int i = 0; i < prices.length; ++i) {
         this.priceLabels[i] = (new StringBuffer("+ ")).append(prices[i]).toString();
         int rowWidth;
         // Each row needs 50 px plus its label, a 5 px gap and an icon; the widest row sets one
         // shared width so all rows line up.
         if((rowWidth = 50 + this.smallFont.getStringWidth(this.priceLabels[i]) + 5 + coinWidth) > this.listWidth) {
            this.listWidth = rowWidth;
         }
      }

      this.listX = (this.width - this.listWidth) / 2;
      // Splits the height left after a 10 px margin above and below and the six panels over the
      // five gaps, with integer division. Example: a 121 px buffer and 14 px panels give (121 - 20
      // - 84) / 5 = 3.
      this.rowGap = (this.bufferHeight - 20 - ArkanoidGame.panelHeights[0] * prices.length) / (prices.length - 1);
      this.selector = ArkanoidGame.loadImage("menuSel");
   }

   public final void release() {
      ArkanoidGame.unloadPanel();
      this.selector = null;
      this.background = null;
      this.diamondsText = null;
      this.coinsText = null;
   }

   private final void refreshCoins() {
      this.coinsText = Integer.toString(ArkanoidGame.coins);
   }

   private final void refreshDiamonds() {
      this.diamondsText = Integer.toString(ArkanoidGame.diamonds);
   }

   /**
    * Closes the dialog in every case but credits only when confirmed, taking the amount from the
    * pending dialog kind rather than the current selection. A kind outside 3..8 adds nothing,
    * though the totals are still saved and refreshed.
    */
   public final void onSmsSent(boolean confirmed) {
      this.midlet.closeDialog();
      if(confirmed) {
         switch(ArkanoidGame.dialogKind) {
         case 3:
            ArkanoidGame.addCoins(prices[0]);
            break;
         case 4:
            ArkanoidGame.addCoins(prices[1]);
            break;
         case 5:
            ArkanoidGame.addCoins(prices[2]);
            break;
         case 6:
            ArkanoidGame.addDiamonds(prices[3]);
            break;
         case 7:
            ArkanoidGame.addDiamonds(prices[4]);
            break;
         case 8:
            ArkanoidGame.addDiamonds(prices[5]);
         }

         // Persists the new totals before refreshing the cached texts that draw shows.
         this.midlet.saveStoreQuietly("ARKANOID");
         this.refreshCoins();
         this.refreshDiamonds();
      }

   }

   /**
    * Reacts only to events of type 0 and always returns false.
    */
   public final boolean handleKey(int type, int keyCode) {
      if(type == 0) {
         // Key -7 queues transition 3 and switches to screen 102; keys -1 and -2 move the
         // selection one row up or down.
         if(keyCode == -7) {
            context.pendingTransition = 3;
            this.midlet.switchScreen(102);
         } else if(keyCode == -1) {
            if(--this.selected < 0) {
               this.selected = prices.length - 1;
            }
         } else if(keyCode == -2) {
            if(++this.selected > prices.length - 1) {
               this.selected = 0;
            }
         } else if(keyCode == -5 || keyCode == -6) {
            // Request kinds 3..8 match the dialog kinds handled in onSmsSent.
            this.midlet.startRemoteRequest(3 + this.selected);
         }
      }

      return false;
   }

   public final boolean draw() {
      this.graphics.drawImage(this.background, 0, 0, 20);
      this.graphics.drawImage(this.coinImages[0], 5, this.coinY, 20);
      this.graphics.drawImage(this.coinImages[1], this.diamondIconX + 4, this.coinY, 20);
      this.font.drawString(this.graphics, this.coinsText, this.coinsX, this.textY, 0);
      this.font.drawString(this.graphics, this.diamondsText, this.diamondsX, this.textY, 0);
      this.graphics.drawImage(this.buffer, 5, 19, 20);
      // Rows start 10 px below the buffer's top edge at y 19, matching the margin used for rowGap.
      int y = 29;

      for(int i = 0; i < prices.length; ++i) {
         ArkanoidGame.drawPanel(this.graphics, this.smallFont, this.listX, y, null, this.listWidth);
         this.smallFont.drawString(this.graphics, this.priceLabels[i], this.listX + this.listWidth / 2 - 2, y + (ArkanoidGame.panelHeights[0] - this.smallFont.fontHeight >> 1), 1);
         // Coin icon for the first three rows and diamond icon for the rest, left-anchored just
         // right of the row's middle and centred on the panel's height.
         this.graphics.drawImage(this.coinImages[i < 3?0:1], this.listX + this.listWidth / 2 + 2, y + ArkanoidGame.panelHeights[0] / 2, 6);
         if(this.selected == i) {
            this.graphics.drawImage(this.selector, this.listX - 5, y + 2, 20);
            // The selected row gets the selector on its left and a mirrored copy (transform 2) on
            // its right, anchored by its top-right corner.
            this.graphics.drawRegion(this.selector, 0, 0, this.selector.getWidth(), this.selector.getHeight(), 2, this.listX + this.listWidth + 5, y + 2, 24);
         }

         y += ArkanoidGame.panelHeights[0] + this.rowGap;
      }

      // The bottom-right panel carries "Wstecz" and the bottom-left one "Dodaj", both
      // backLabelWidth wide and resting on the bottom edge.
      ArkanoidGame.drawPanel(this.graphics, this.titleFont, this.width - this.backLabelWidth - 1, this.height - ArkanoidGame.panelHeights[0], "Wstecz", this.backLabelWidth);
      ArkanoidGame.drawPanel(this.graphics, this.titleFont, 1, this.height - ArkanoidGame.panelHeights[0], "Dodaj", this.backLabelWidth);
      return true;
   }
}
