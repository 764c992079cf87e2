/*
 * Shows the level map in a 128 by 160 area. The map scrolls sideways and draws markers for every
 * reached path point. The ship sits above the current point, planet * 15 + level in
 * PathTables.PATH_POINTS, and a dotted label names the level. The "Jazda!" button switches to
 * screen 101. The "Zapis gry" button, offered only while canSave holds, opens dialog 6, whose
 * first choice starts remote request 2. When onSmsSent reports success, all checkpoints are
 * unlocked, the level and planet are recorded, the store is saved and dialog 12 is shown.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class MapScreen extends Component {
    private Image mapImage;
    private Image mapAccImage;
    private Image indicatorMImage;
    private Image indicatorDImage;
    private Image[] shipFrames;
    private int[] shipPos;
    private int scrollX;
    private int shipIndex;
    private long lastBlinkTime;
    private boolean blinkOn;
    private long lastFrameTime;
    private int frame;
    private int shipX;
    private int shipY;
    private int shipW;
    private int shipH;
    private final int jazdaButtonW;
    private final int zapisButtonW;
    /**
     * Left, top, right and bottom of the play button at the bottom right; saveButtonBox holds the
     * save button at the bottom left. Only their left edges are read in this class.
     */
    private int[] playButtonBox;
    private int[] saveButtonBox;
    private final String levelLabel;
    private final int nameWidth;
    private final int indicatorDW;
    private final int indicatorDH;
    private final int indicatorMW;
    private final int indicatorMH;
    private final ArkanoidGame game;
    private final BitmapFont font;
    private final BitmapFont smallFont;
    /**
     * Copy of scrollX taken at the start of draw and used for the map translation.
     */
    private int scrollOffset;

    public MapScreen(GameScreen2 screen, ArkanoidGame game) {
        super(screen, 128, 160);
        this.game = game;
        this.font = game.font;
        this.smallFont = game.smallFont;
        this.mapImage = ArkanoidGame.loadImage("map");
        this.mapAccImage = ArkanoidGame.loadImage("mapAcc");
        // Each planet has 15 path points, so planet 2, level 4 is point 34.
        this.shipIndex = ArkanoidGame.planet * 15 + ArkanoidGame.level;
        this.shipPos = PathTables.PATH_POINTS[this.shipIndex];
        this.shipFrames = ArkanoidGame.loadStrip("sship", 5);
        this.shipW = this.shipFrames[0].getWidth();
        this.shipH = this.shipFrames[0].getHeight();
        // Centres the ship on the point but keeps it inside the map: a 20 wide ship at x 5 gets a
        // left edge of 0, not -5. shipY subtracts one more ship height so the ship hovers above
        // the point.
        this.shipX = Math.min(this.mapImage.getWidth() - this.shipW, Math.max(0, this.shipPos[0] - this.shipW / 2));
        this.shipY = this.shipPos[1] - this.shipH / 2 - this.shipH;
        // Centres the view on the point; clampScroll then keeps it inside the map.
        this.scrollX = this.shipPos[0] - this.width / 2;
        this.clampScroll();
        ArkanoidGame.loadPanelImage("db");
        this.jazdaButtonW = this.font.getStringWidth("Jazda!") + 20;
        this.zapisButtonW = this.font.getStringWidth("Zapis gry") + 20;
        // Each button is 20 wider than its text and sits on the bottom panel row.
        this.playButtonBox = new int[]{this.width - this.jazdaButtonW - 1, this.height - ArkanoidGame.panelHeights[0] - 1, this.width, this.height};
        this.saveButtonBox = new int[]{0, this.height - ArkanoidGame.panelHeights[0] - 1, this.zapisButtonW + 1, this.height};
        this.indicatorMImage = ArkanoidGame.loadImage("mapIndicatorM");
        this.indicatorDImage = ArkanoidGame.loadImage("mapIndicatorD");
        this.indicatorDW = this.indicatorDImage.getWidth();
        this.indicatorDH = this.indicatorDImage.getHeight();
        this.indicatorMW = this.indicatorMImage.getWidth();
        this.indicatorMH = this.indicatorMImage.getHeight();
        this.levelLabel = ArkanoidGame.getLevelLabel();
        this.nameWidth = this.smallFont.getStringWidth(this.levelLabel);
    }

    /**
     * Drops the panel and the map images, then asks for a garbage collection.
     */
    public final void release() {
        ArkanoidGame.unloadPanel();
        this.indicatorMImage = null;
        this.indicatorDImage = null;
        this.mapAccImage = null;
        this.mapImage = null;
        this.shipFrames = null;
        this.shipPos = null;
        this.saveButtonBox = null;
        this.playButtonBox = null;
        System.gc();
    }

    /**
     * On WAKE_TOKEN the save offer, dialog 6, opens unless the level is a checkpoint; the
     * superclass result is returned unchanged.
     */
    public final boolean handleSignal(Object token) {
        boolean result = super.handleSignal(token);
        if (token == WAKE_TOKEN && !ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
            this.game.showDialog(6, null);
        }

        return result;
    }

    /**
     * Always returns false. Key -7 or -5 with action 0 leaves for screen 101, and -6 with action 0
     * opens the save offer when canSave holds. Key -4 or -3 with action 1 or 2 adds or subtracts 5
     * from scrollX.
     */
    public final boolean handleKey(int action, int keyCode) {
        switch(keyCode) {
            case -7:
            case -5:
                if (action == 0) {
                    context.pendingTransition = 3;
                    this.game.switchScreen(101);
                }
                break;
            case -6:
                if (action == 0 && canSave()) {
                    this.game.showDialog(6, null);
                }
                break;
            case -4:
                if (action == 1 || action == 2) {
                    this.scrollX += 5;
                    this.clampScroll();
                }
                break;
            case -3:
                if (action == 1 || action == 2) {
                    this.scrollX -= 5;
                    this.clampScroll();
                }
        }

        return false;
    }

    /**
     * Only a successful request with dialog kind 2 changes state. Then every checkpoint becomes
     * available, the current level and planet are recorded as saved, the store "ARKANOID" is
     * written and dialog 12 is shown.
     */
    public final void onSmsSent(boolean sent) {
        this.game.closeDialog();
        if (sent) {
            switch(ArkanoidGame.dialogKind) {
                case 2:
                    ArkanoidGame.allCheckpoints = true;
                    ArkanoidGame.savedLevel = ArkanoidGame.level;
                    ArkanoidGame.savedPlanet = ArkanoidGame.planet;
                    this.game.saveStoreQuietly("ARKANOID");
                    this.game.showDialog(12, null);
            }
        } else {
            this.game.closeDialog();
        }

    }

    /**
     * Acts on the open dialog's selection: in dialog 6, choice 0 starts remote request 2 and any
     * other choice closes it; dialog 12 closes on choice 0. msg is not read.
     */
    public final void handleMessage(Object msg) {
        if (this.game.dialog != null) {
            int res = this.game.dialog.getSelection();
            switch(this.game.dialog.type) {
                case 6:
                    if (res == 0) {
                        this.game.startRemoteRequest(2);
                    } else {
                        this.game.closeDialog();
                    }
                    break;
                case 12:
                    if (res == 0) {
                        this.game.closeDialog();
                    }
            }
        }

    }

    /**
     * Saving is offered only while not all checkpoints are unlocked and the current level is not a
     * checkpoint.
     */
    private static boolean canSave() {
        return !ArkanoidGame.allCheckpoints && !ArkanoidGame.isCheckpoint(ArkanoidGame.level);
    }

    /**
     * Keeps scrollX between 0 and the map width minus the view width: a 300 wide map gives at most
     * 172.
     */
    private void clampScroll() {
        if (this.scrollX < 0) {
            this.scrollX = 0;
        } else if (this.scrollX > this.mapImage.getWidth() - this.width) {
            this.scrollX = this.mapImage.getWidth() - this.width;
        }

    }

    public final boolean draw() {
        this.scrollOffset = this.scrollX;
        this.saveClip();
        this.graphics.clipRect(0, 0, this.width, this.height);
        this.graphics.translate(-this.scrollOffset, 0);
        this.graphics.drawImage(this.mapImage, 0, 0, 20);
        // Toggles every 400 ms; while it is off, the loop below stops one point short, so the
        // current point's marker blinks.
        if (this.localTime - this.lastBlinkTime > 400L) {
            this.lastBlinkTime = this.localTime;
            this.blinkOn = !this.blinkOn;
        }

        int lastVisited = this.shipIndex - (this.blinkOn ? 0 : 1);

        for(int i = 0; i <= lastVisited; ++i) {
            this.graphics.drawImage(this.mapAccImage, PathTables.PATH_POINTS[i][0], PathTables.PATH_POINTS[i][1], 3);
        }

        // Ship frames 0 to 4 advance every 120 ms, and each has its own offset in
        // PathTables.SHIP_OFFSETS.
        if (this.localTime - this.lastFrameTime > 120L) {
            ++this.frame;
            if (this.frame > 4) {
                this.frame = 0;
            }

            this.lastFrameTime = this.localTime;
        }

        // On these path indices the ship is drawn as is; on the others it is mirrored horizontally
        // (transform 2).
        if (this.shipIndex <= 14 || this.shipIndex == 27 || this.shipIndex == 28 || this.shipIndex == 29 || this.shipIndex == 42 || this.shipIndex == 43 || this.shipIndex == 44 || this.shipIndex == 45 || this.shipIndex == 46 || this.shipIndex >= 64) {
            this.graphics.drawImage(this.shipFrames[this.frame], this.shipX + PathTables.SHIP_OFFSETS[this.frame][0], this.shipY + PathTables.SHIP_OFFSETS[this.frame][1], 20);
        } else {
            this.graphics.drawRegion(this.shipFrames[this.frame], 0, 0, this.shipW, this.shipH, 2, this.shipX + PathTables.SHIP_OFFSETS[this.frame][0], this.shipY + PathTables.SHIP_OFFSETS[this.frame][1], 20);
        }

        // The label goes to the right of the point if it fits on screen, otherwise mirrored to the left
        boolean fitsRight = PathTables.PATH_POINTS[this.shipIndex][0] - 7 - this.scrollX + this.indicatorMW + this.nameWidth <= this.width;

        int indicatorY = PathTables.PATH_POINTS[this.shipIndex][1] - 7;
        int indicatorX;
        int dotX;
        // The test works in screen coordinates: point x 200, scrollX 100, marker 10 and label 40
        // give 200 - 7 - 100 + 10 + 40 = 143. That is over 128, so the mirrored branch runs.
        if (fitsRight) {
            indicatorX = PathTables.PATH_POINTS[this.shipIndex][0] - 7;
            this.graphics.drawImage(this.indicatorMImage, indicatorX, indicatorY, 20);

            // Dots repeat every indicatorDW from the marker's end until they pass the label's
            // width, forming a line under the text, which is drawn just above them.
            for (dotX = indicatorX + this.indicatorMW;
                 dotX <= indicatorX + this.indicatorMW + this.nameWidth;
                 dotX += this.indicatorDW
            ) {
                this.graphics.drawImage(
                    this.indicatorDImage,
                    dotX,
                    indicatorY + this.indicatorMH - this.indicatorDH,
                    20
                );
            }

            this.smallFont.drawString(this.graphics, this.levelLabel, indicatorX + this.indicatorMW, indicatorY + this.indicatorMH - this.indicatorDH - this.smallFont.fontHeight, 0);
        } else {
            indicatorX = PathTables.PATH_POINTS[this.shipIndex][0] + 7;
            // The mirrored marker is anchored by its right edge (anchor 24), 7 to the right of the
            // point; the dots and label extend leftwards.
            this.graphics.drawRegion(this.indicatorMImage, 0, 0, this.indicatorMW, this.indicatorMH, 2, indicatorX, indicatorY, 24);

            for (dotX = indicatorX - this.indicatorMW;
                 dotX >= indicatorX - this.indicatorMW - this.nameWidth;
                 dotX -= this.indicatorDW
            ) {
                this.graphics.drawImage(
                    this.indicatorDImage,
                    dotX,
                    indicatorY + this.indicatorMH - this.indicatorDH,
                    24
                );
            }

            this.smallFont.drawString(this.graphics, this.levelLabel, indicatorX - this.indicatorMW - this.nameWidth, indicatorY + this.indicatorMH - this.indicatorDH - this.smallFont.fontHeight, 0);
        }

        this.restoreClip();
        // Buttons are placed at the screen positions held in the boxes; the save button appears
        // only while canSave holds.
        ArkanoidGame.drawPanel(this.graphics, this.font, this.playButtonBox[0], this.height - ArkanoidGame.panelHeights[0], "Jazda!", this.jazdaButtonW);
        if (canSave()) {
            ArkanoidGame.drawPanel(this.graphics, this.font, this.saveButtonBox[0], this.height - ArkanoidGame.panelHeights[0], "Zapis gry", this.zapisButtonW);
        }

        return true;
    }
}
