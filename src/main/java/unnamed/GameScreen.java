/*
 * Runs one brick-breaking level. The constructor loads the level's brick bytes and time limit from
 * the maps.bas resource, scales ball speed and drop odds by the progress stored in ArkanoidGame,
 * and builds the walls, the paddle and a 10 by 10 brick grid in sprites. Each draw call advances
 * the simulation in slices of at most stepMs milliseconds, paints the frame, and turns level
 * complete, lost balls, time out, bombs and bullet hits into numbered dialogs through the owner.
 * handleMessage reacts to the player's choice in those dialogs, and onSmsSent to the outcome of a
 * remote request, both keyed by the same dialog numbers. handleKey drives the paddle, the ball
 * launch, the bonus offer and the pause menu, and a tutorial hint with an automatic paddle demo
 * runs until the first task is done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class GameScreen extends Component {

	/**
	 * Largest slice of time, in milliseconds, that one simulation step in draw may cover. The
	 * constructor sets it to the smaller of 6666/240 and 100000/240, which truncate to 27 and 416,
	 * so it is 27.
	 */
	private static int stepMs;
	/**
	 * Brick bytes and time limit returned by loadLevel. The brick at row r and column c is
	 * bricks[r * 10 + c], and it lands in sprites[r * 10 + c + 5].
	 */
	public final DataChunk level;
	/**
	 * Pause menu entries. handleKey treats index 0 as continue and index 3 as leaving to screen 3.
	 * Index 1 restarts at a checkpoint or shows dialog 19, and index 2 starts remote request 12.
	 */
	private static final String[] menuItems = {"Kontynuuj", "On nowa", "Następna misja", "Menu główne"};
	private final ArkanoidGame owner;
	/**
	 * Bonus offers, indexed by the current bonus selection.
	 */
	public static final String[] bonusOffers = {"To Twój szczęśliwy dzień! Tylko teraz możesz włączyć strzelanie statkiem do końca aktualnej misji. Chcesz?", "Bonus dostępny tylko dla Ciebie. Możemy wydłużyć Twój statek dwukrotnie! Wydłużamy?", "Tylko na tej misji! Spowolnimy wszystkie piłeczki. Spowalniamy?", "2x więcej punktów! Tylko do końca aktualnej misji. Aktywujemy?", "Dodatkowe 3 życia. Nie przegap tej okazji. Chcesz je?", "Trudna misja, prawda? Możemy dodać Ci osłonę pod statkiem na tej misji. Chcesz?"};
	/**
	 * Live Ball objects. draw removes a ball once it reports lost, and clearBalls empties the
	 * vector.
	 */
	public final Vector balls;
	/**
	 * Collision set handed to the paddle and the balls: slots 0 to 3 are the walls, slot 4 is the
	 * paddle, and slots 5 to 104 are the bricks.
	 */
	private final Rect[] sprites;
	private final Paddle paddle;
	/**
	 * Falling capsules. A drop finds the first null slot, so a drop is discarded when all five
	 * slots are taken.
	 */
	private final Capsule[] bonuses = new Capsule[5];
	private String scoreText = "0";
	private String ballsText;
	private int score = 0;
	private int diamonds = 0;
	/**
	 * Long.MIN_VALUE means no ball has been launched yet. The time bar and the time-out check wait
	 * until launchBall sets it.
	 */
	private long levelStartTime = Long.MIN_VALUE;
	private boolean noTimeLimit;
	/**
	 * Descending thresholds, in ms of shield time left. Once the remaining time is at or below the
	 * first value, the icon hides and flips once per further threshold that is still above the
	 * remaining time. With 2000 ms left it hides, flips at 2350 and at 2050, stops at 1750, and
	 * stays hidden.
	 */
	private static final int[] shieldBlinkTimes = {2650, 2350, 2050, 1750, 1450, 1250, 950, 750, 550, 450, 350, 250, 150, 50};
	public boolean shieldActive;
	private long shieldEndTime;
	/**
	 * While this is Long.MIN_VALUE, the first scheduled flash is always the wave across the whole
	 * wall, because the single-brick branch requires a set time.
	 */
	private long nextFlashTime = Long.MIN_VALUE;
	private final Image timeIcon;
	private final Image background;
	private final Image shieldIcon;
	private final int timeIconWidth;
	private final int bottomButtonWidth;
	/**
	 * Posted to the owner after a ball is lost. handleSignal then saves the store, which keeps the
	 * save out of the draw call itself.
	 */
	private final Object saveToken = new Object();
	/**
	 * Bottom edge of the last brick slot, which is the lowest edge of the brick grid.
	 */
	public static int bottomBound;
	/**
	 * Time at which draw sets Brick.frozen back to false after an obstacle of kind 106 is caught.
	 */
	private long freezeUntil;
	private final BitmapFont iconFont;
	private final BitmapFont labelFont;
	private final BitmapFont bodyFont;

	/**
	 * Ball speed, font, images and layout are all set up before the bricks are created.
	 * createBricks needs the level from loadLevel, and it places the paddle that the first balls
	 * stick to.
	 */
	public GameScreen(GameScreen2 screen, ArkanoidGame app) {
		super(screen, 128, 160);
		int t = 0;
		this.owner = app;
		// Static handle to the newest screen. Any earlier screen stays referenced until this
		// assignment replaces it.
		instance = this;
		this.level = this.loadLevel(ArkanoidGame.planet, ArkanoidGame.level);
		ArkanoidGame.ballVelocityX = 0.09F;
		ArkanoidGame.ballVelocityY = -0.006F;
		// Difficulty percent: 10 per extra ball used, 10 per planet, plus the level number. Planet
		// 2, level 3, one extra ball gives 33, so x becomes 0.09 * 1.33 = 0.1197. The y part
		// is scaled by the same percent.
		t = t + 10 * ArkanoidGame.extraBallsUsed + ArkanoidGame.planet * 10 + ArkanoidGame.level;
		// The percent is capped at 100, so the launch velocity at most doubles.
		t = Math.min(t, 100);
		ArkanoidGame.ballVelocityX = ArkanoidGame.ballVelocityX + ArkanoidGame.ballVelocityX * (float) t / 100.0F;
		ArkanoidGame.ballVelocityY = ArkanoidGame.ballVelocityY + ArkanoidGame.ballVelocityY * (float) t / 100.0F;
		BitmapFont f = app.font;
		this.bodyFont = f;
		this.labelFont = f;
		this.iconFont = f;
		t = (int) Math.abs(6666.0F / 240.0F);
		int t2 = (int) Math.abs(-100000.0F / 240.0F);
		stepMs = t < t2 ? t : t2;
		Capsule.loadImages();
		Brick.loadImages();
		Ball.loadImages();
		this.balls = new Vector();
		this.paddle = new Paddle(27, this);

		// One ball per level of upgrade slot 1, plus the base ball. Each ball is stuck to the
		// paddle until it is launched.
		for (t = 0; t < ArkanoidGame.upgradeLevels[1] + 1; ++t) {
			this.spawnBall();
		}

		this.background = ArkanoidGame.loadImage(new StringBuffer("bck").append(ArkanoidGame.planet).toString());
		this.timeIcon = ArkanoidGame.loadImage("time");
		this.shieldIcon = ArkanoidGame.loadImage("shield");
		this.timeIconWidth = this.timeIcon.getWidth();
		// Both bottom buttons share one width, which is the wider of the two labels plus 6.
		if (this.labelFont.getStringWidth("Pauza") > this.labelFont.getStringWidth("Bonus")) {
			this.bottomButtonWidth = this.labelFont.getStringWidth("Pauza") + 6;
		} else {
			this.bottomButtonWidth = this.labelFont.getStringWidth("Bonus") + 6;
		}

		ArkanoidGame.loadPanelImage("db");
		Bullet.bulletImage = ArkanoidGame.loadImage("racketBullet");
		Bullet.width = Bullet.bulletImage.getWidth();
		Bullet.height = Bullet.bulletImage.getHeight();
		this.computeMenuLayout();
		// 5 fixed slots plus 100 bricks.
		this.sprites = new Rect[105];
		this.createBricks();
		this.updateBallsText();
		// The dropChance initializer has already set capsuleChance before this body runs. An
		// upgrade in slot 4 adds its table value to that chance. Without the upgrade, levels 0 to
		// 4 of planet 0 that have never been cleared use a fixed higher chance, for example 45 on
		// level 2.
		if (ArkanoidGame.upgradeLevels[4] > 0) {
			this.dropChance = ArkanoidGame.capsuleChance + LevelData.upgradeValues[4][ArkanoidGame.upgradeLevels[4]];
		} else if (ArkanoidGame.planet == 0) {
			if (ArkanoidGame.level == 0 && ArkanoidGame.planet == 0 && ArkanoidGame.levelScores[0] == 0) {
				this.dropChance = 60;
			}

			if (ArkanoidGame.level == 1 && ArkanoidGame.levelScores[1] == 0) {
				this.dropChance = 50;
			}

			if (ArkanoidGame.level == 2 && ArkanoidGame.levelScores[2] == 0) {
				this.dropChance = 45;
			}

			if (ArkanoidGame.level == 3 && ArkanoidGame.levelScores[3] == 0) {
				this.dropChance = 35;
			}

			if (ArkanoidGame.level == 4 && ArkanoidGame.levelScores[4] == 0) {
				this.dropChance = 30;
			}
		}

		// A planet outside 0 to 4 leaves powerUpChance at 0, before the adjustments that follow.
		switch (ArkanoidGame.planet) {
			case 0:
				this.powerUpChance = 60;
				break;
			case 1:
				this.powerUpChance = 50;
				break;
			case 2:
				this.powerUpChance = 40;
				break;
			case 3:
				this.powerUpChance = 25;
				break;
			case 4:
				this.powerUpChance = 15;
		}

		// Each extra ball lowers the power-up chance by 5. Levels 0-4 then get +10 and levels 5-9
		// get +5. On the very first level (saved level and planet both 0) the chance is forced to
		// 100.
		if (ArkanoidGame.extraBallsUsed > 0) {
			this.powerUpChance -= Math.max(ArkanoidGame.extraBallsUsed * 5, 0);
		}

		if (ArkanoidGame.level < 5) {
			this.powerUpChance += 10;
		} else if (ArkanoidGame.level < 10) {
			this.powerUpChance += 5;
		}

		if (ArkanoidGame.savedLevel == 0 && ArkanoidGame.savedPlanet == 0) {
			this.powerUpChance = 100;
		}

		ArkanoidGame.loadFrames("chrome");
		// levelScores holds 15 entries per planet. If this level has never been cleared, one
		// diamond is given.
		this.clearCount = ArkanoidGame.levelScores[ArkanoidGame.level + ArkanoidGame.planet * 15];
		if (this.clearCount == 0) {
			++this.diamonds;
		}

		// A playTime of 0 is moved 150000 ms back, so the 300000 ms check in draw that starts the
		// Bonus button blinking is reached sooner.
		if (ArkanoidGame.playTime == 0L) {
			ArkanoidGame.playTime = ArkanoidGame.currentTime() - 150000L;
		}

		// An angle of 1.565 rad points almost straight up. updateAngle turns it into the unit
		// vector direction that is used for the sight dots and launchBall.
		this.direction = new Vector2(0.0F, 0.0F);
		this.angle = 1.565F;
		this.sightImages = ArkanoidGame.loadStrip("sight", 5);
		this.updateAngle();
		System.gc();
	}

	/**
	 * Frees the static images and frames that the constructor loaded into Brick, Capsule, Ball,
	 * Bullet and ArkanoidGame.
	 */
	public final void release() {
		ArkanoidGame.unloadFrames();
		ArkanoidGame.unloadPanel();
		Brick.releaseImages();
		Capsule.unloadImages();
		Bullet.bulletImage = null;
		Ball.unloadImages();
		System.gc();
	}

	/**
	 * Shared 4-byte scratch buffer for every little-endian word read by loadLevel.
	 */
	private static byte[] readBuffer = new byte[4];

	/**
	 * Each byte is taken unsigned and shifted by 8 times its index. The bytes 16, 39, 0, 0 give 16
	 * + 39 * 256 = 10000.
	 */
	private static long readLittleEndian(byte[] bytes) {
		long value = 0L;

		for (int i = 0; i < bytes.length; ++i) {
			value += (long) (bytes[i] & 255) << (i << 3);
		}

		return value;
	}

	// maps.bas: two header bytes, then per planet a sized block of per-level sized blocks
	private DataChunk loadLevel(int planet, int levelIndex) {
		byte[] data = null;
		// Integer.MAX_VALUE stands for no time limit. createBricks turns it into noTimeLimit, and
		// the later scaling leaves it unchanged.
		int timeLimit = Integer.MAX_VALUE;

		try {
			InputStream in = this.getClass().getResourceAsStream("/maps.bas");
			// The two header bytes carry nothing that is used here.
			in.read();
			in.read();

			int i;
			for (i = 0; i < planet; ++i) {
				in.read(readBuffer);
				// skip may stop at the end of a buffer, so it is repeated until the block is passed
				for (long n = readLittleEndian(readBuffer); n > 0; n -= in.skip(n));
			}

			// Past the skipped planets, two words are read and discarded before the level blocks
			// start.
			in.read(readBuffer);
			in.read(readBuffer);

			for (i = 0; i < levelIndex; ++i) {
				in.read(readBuffer);
				// skip may stop at the end of a buffer, so it is repeated until the block is passed
				for (long n = readLittleEndian(readBuffer); n > 0; n -= in.skip(n));
			}

			// For the chosen level, one word is discarded, then the time limit in ms is read, then
			// the byte count of the brick data.
			in.read(readBuffer);
			in.read(readBuffer);
			timeLimit = (int) readLittleEndian(readBuffer);
			in.read(readBuffer);
			data = new byte[(int) readLittleEndian(readBuffer)];

			for (i = 0; i < data.length; ++i) {
				data[i] = (byte) in.read();
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each extra ball used cuts a finite limit by 10 percent, with a floor of 45000 ms. For
		// example, 90000 ms with two extra balls becomes 72000 ms. Afterwards, one random brick
		// position per extra ball is overwritten with brick code 11, and the same slot can be hit
		// twice.
		if (ArkanoidGame.extraBallsUsed > 0) {
			if (timeLimit != Integer.MAX_VALUE) {
				timeLimit = timeLimit * (100 - ArkanoidGame.extraBallsUsed * 10) / 100;
			}

			timeLimit = Math.max(timeLimit, 45000);

			for (int i = 0; i < ArkanoidGame.extraBallsUsed; ++i) {
				data[ArkanoidGame.randomInt(data.length - 1)] = 11;
			}
		}

		return new DataChunk(data, timeLimit);
	}

	/**
	 * Sums the weights, rolls randomInt(total), then subtracts the weights in order and returns
	 * the first index at which the roll drops to 0 or below. With weights {3, 1}, a roll of 3
	 * gives index 0 and a roll of 4 gives index 1. The last index is returned if the roll never
	 * reaches 0.
	 */
	private static int pickWeightedIndex(int[] weights) {
		int total = 0;

		int roll;
		for (roll = 0; roll < weights.length; ++roll) {
			total += weights[roll];
		}

		roll = ArkanoidGame.randomInt(total);
		int last = 0;

		for (int i = 0; i < weights.length; ++i) {
			roll -= weights[i];
			if (roll <= 0) {
				return i;
			}

			last = i;
		}

		return last;
	}

	/**
	 * Clamps the sight angle to 0.23 to 2.9 rad and reverses the sweep at either end. It then sets
	 * direction to (cos a, -sin a), which has a negative y and so points up the screen. At 1.565
	 * rad this is about (0.006, -1.0).
	 */
	private void updateAngle() {
		if (this.angle < 0.23F) {
			this.angle = 0.23F;
			this.angleReversed = !this.angleReversed;
		}

		if (this.angle > 2.9F) {
			this.angle = 2.9F;
			this.angleReversed = !this.angleReversed;
		}

		this.direction.set(1.0F, 0.0F);
		// turn the unit vector by -angle
		float sin = (float) Math.sin(-this.angle);
		float cos = (float) Math.cos(-this.angle);
		float oldX = this.direction.x;
		this.direction.x = cos * this.direction.x + sin * this.direction.y;
		this.direction.y = cos * this.direction.y + sin * oldX;
	}

	/**
	 * Sizes the menu around its widest item plus 12. Two thirds of the spare screen width are
	 * added as margins: with a width of 128 and a text width of 80, (48 / 3) << 1 = 32, so the
	 * menu is 112 wide at x = 8. With a panel height h, the height is 11h - 3h/2 - 2h, about 7.5h.
	 * That holds items at h, 2.5h, 4h and 5.5h, as draw spaces them, plus a margin.
	 */
	private void computeMenuLayout() {
		this.menuTextWidth = 0;

		int i;
		for (i = 0; i < menuItems.length; ++i) {
			if (this.bodyFont.getStringWidth(menuItems[i]) > this.menuTextWidth) {
				this.menuTextWidth = this.bodyFont.getStringWidth(menuItems[i]);
			}
		}

		this.menuTextWidth += 12;
		this.menuWidth = this.menuTextWidth + ((this.width - this.menuTextWidth) / 3 << 1);
		this.menuHeight = (menuItems.length + menuItems.length + 3) * ArkanoidGame.panelHeights[0] - (menuItems.length - 1) * ArkanoidGame.panelHeights[0] / 2 - 2 * ArkanoidGame.panelHeights[0];
		this.menuX = (this.width - this.menuWidth) / 2;
		this.menuY = (this.height - this.menuHeight) / 2;
	}

	private void createBricks() {
		// walls: left, top, right; slot 3 is the bottom edge, raised while the shield is up
		this.sprites[0] = new Rect(-1.0F, 8.0F, 4.0F, 145.0F);
		this.sprites[1] = new Rect(-1.0F, 8.0F, 129.0F, 13.0F);
		this.sprites[2] = new Rect(124.0F, 8.0F, 129.0F, 145.0F);
		this.sprites[3] = new Rect(-1.0F, 140.0F, 129.0F, 145.0F);
		this.sprites[4] = this.paddle;
		int y = 13;

		// The grid starts at x = 4 and y = 13, just inside the left wall and the top wall, and
		// steps by the brick size.
		for (int row = 0; row < 10; ++row) {
			int x = 4;

			for (int col = 0; col < 10; ++col) {
				int index = row * 10 + col;
				this.sprites[index + 5] = new Brick(this.level.bricks[index], x, y);
				x += Brick.brickWidth;
			}

			y += Brick.brickHeight;
		}

		bottomBound = (int) this.sprites[this.sprites.length - 1].bottom;
		this.noTimeLimit = this.level.timeLimit == Integer.MAX_VALUE;
	}

	/**
	 * When the wake token arrives and tutorial task 0 is not done, a centred hint dialog four
	 * fifths of the width wide is built: at a width of 128 it is 100 wide at x = 14.
	 * firstFireIgnored is cleared so that the next key release advances the hint. Otherwise dialog
	 * 4 is shown, and handleMessage applies the shield and gun upgrades when that dialog is
	 * declined.
	 */
	public final boolean handleSignal(Object signal) {
		boolean handled = super.handleSignal(signal);

		if (signal == WAKE_TOKEN) {
			if (!ArkanoidGame.taskDone[0]) {
				this.hintStep = 0;
				this.hintDialog = new Dialog2(this.context, "Poruszaj się statkiem przy pomocy strzałek lewo, prawo lub przycisków 4,6", (this.width - (this.width / 5 << 2)) / 2, this.height / 6, this.width / 5 << 2, this.labelFont, "Dalej", this.labelFont);
				this.firstFireIgnored = false;
			} else {
				this.owner.showDialog(4, null);
			}
		} else if (signal == this.saveToken) {
			this.owner.saveStoreQuietly("ARKANOID");
		}

		return handled;
	}

	private boolean bombRepaired = false;
	private int menuIndex = 0;
	private boolean firstFireIgnored = true;
	private boolean continueSelected = false;

	/**
	 * Acts on the choice in the owner's current dialog, keyed by dialog type. In most types,
	 * choice 0 starts a remote request and returns, and onSmsSent later handles its result. Cases
	 * that break fall through to the closeDialog call after the switch, and cases that return
	 * leave the dialog to whatever they opened.
	 */
	public final void handleMessage(Object reply) {
		if (this.owner.dialog != null) {
			int choice = this.owner.dialog.getSelection();
			int duration;
			switch (this.owner.dialog.type) {
				case 0:
					if (choice == 0) {
						this.owner.startRemoteRequest(1);
						return;
					}
					this.startLevel();
					return;
				// Pays out the score and diamonds and checks mission goals against this level's
				// counters. It then bumps the clear count for this level and moves on. Level 15
				// wraps to 0 on the next planet, and after the fifth planet dialog 18 offers a
				// restart.
				case 1: // level complete
					ArkanoidGame.addCoins(this.score);
					ArkanoidGame.addDiamonds(this.diamonds);

					for (int i = 0; i < this.balls.size(); ++i) {
						((Ball) this.balls.elementAt(i)).checkAchievements(this.localTime);
					}

					if (MissionScreen.isActiveMission(6) && !this.ballsLost) {
						MissionScreen.markCompleted(6);
					}

					if (this.score >= 500 && MissionScreen.isActiveMission(1)) {
						MissionScreen.markCompleted(1);
					}

					if (this.powerUpsCaught == 0 && MissionScreen.isActiveMission(5)) {
						MissionScreen.markCompleted(5);
					}

					if (this.obstaclesCaught > 0 && MissionScreen.isActiveMission(9)) {
						MissionScreen.markCompleted(9);
					}

					if (this.score >= 4500 && MissionScreen.isActiveMission(13)) {
						MissionScreen.markCompleted(13);
					}

					if (MissionScreen.isActiveMission(20) && this.score <= 500) {
						MissionScreen.markCompleted(20);
					}

					if (this.obstaclesCaught >= 3 && MissionScreen.isActiveMission(28)) {
						MissionScreen.markCompleted(28);
					}

					if (this.score >= 5500 && MissionScreen.isActiveMission(33)) {
						MissionScreen.markCompleted(33);
					}

					if (MissionScreen.isActiveMission(42) && this.score <= 400) {
						MissionScreen.markCompleted(42);
					}

					if (this.obstaclesCaught >= 10 && MissionScreen.isActiveMission(47)) {
						MissionScreen.markCompleted(47);
					}

					if (this.localTime - this.levelStartTime <= 60000L && MissionScreen.isActiveMission(49)) {
						MissionScreen.markCompleted(49);
					}

					if (this.score >= 8000 && MissionScreen.isActiveMission(54)) {
						MissionScreen.markCompleted(54);
					}

					// The same levelScores slot that the constructor reads as clearCount. It
					// lowers brick points on replays and stops the first-clear diamond.
					ArkanoidGame.levelScores[ArkanoidGame.level + ArkanoidGame.planet * 15]++;
					if (++ArkanoidGame.level >= 15) {
						ArkanoidGame.level = 0;
						if (++ArkanoidGame.savedPlanet >= 5) {
							if (MissionScreen.isActiveMission(59)) {
								MissionScreen.markCompleted(59);
							}

							this.owner.dialog = null;
							this.owner.showDialog(18, null);
							return;
						}

						ArkanoidGame.planet = ArkanoidGame.savedPlanet;
					}

					// Progress is remembered only on checkpoint levels. Elsewhere savedLevel stays
					// at the last checkpoint, for restoreSavedProgress to return to.
					if (ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
						ArkanoidGame.savedLevel = ArkanoidGame.level;
						ArkanoidGame.planet = ArkanoidGame.savedPlanet;
					}

					this.owner.saveStoreQuietly("ARKANOID");
					if (MissionScreen.hasCompletedMission()) {
						this.owner.switchScreen(103);
					} else {
						this.owner.switchScreen(102);
					}
					break;
				case 2:
					if (choice == 0) {
						this.owner.startRemoteRequest(9);
						return;
					}
					this.startLevel();
					this.resumeGame();
					return;
				case 3:
					if (choice == 0) {
						this.owner.startRemoteRequest(2);
						return;
					}
					ArkanoidGame.restoreSavedProgress();
					this.owner.switchScreen(101);
					break;
				case 4:
					if (choice == 0) {
						this.owner.startRemoteRequest(0);
						return;
					}

					this.owner.closeDialog();
					if (ArkanoidGame.upgradeLevels[2] > 0) {
						duration = LevelData.upgradeValues[2][ArkanoidGame.upgradeLevels[2]];
						this.grantShield(this.localTime, duration);
					}

					if (ArkanoidGame.upgradeLevels[5] > 0) {
						duration = LevelData.upgradeValues[5][ArkanoidGame.upgradeLevels[5]];
						this.paddle.fire(this.localTime, duration);
						return;
					}
					return;
				case 5:
					if (choice == 0) {
						this.owner.startRemoteRequest(10);
						return;
					}
					this.clearBalls();
					break;
				case 8:
					this.owner.closeDialog();
					return;
				case 9:
					if (choice == 0) {
						this.owner.startRemoteRequest(11);
						return;
					}
					this.clearBalls();
					break;
				// Choice 0 breaks and so closes the dialog. Any other choice returns and leaves it
				// open.
				case 10:
					if (choice == 0) {
						break;
					}
					return;
				case 11:
					if (choice == 0) {
						this.owner.startRemoteRequest(13);
						return;
					}

					if (choice == 1) {
						ArkanoidGame.restoreSavedProgress();
						this.owner.saveStoreQuietly("ARKANOID");
						this.owner.switchScreen(3);
						break;
					}

					this.owner.closeDialog();
					return;
				case 12:
					this.owner.switchScreen(3);
					break;
				case 17:
					if (choice == 0) {
						this.owner.startRemoteRequest(16);
						return;
					}

					this.nextBonusOffer(true);
					break;
				// Restarting from planet 0 raises extraBallsUsed. That speeds up the balls,
				// shortens the time limits and adds code-11 bricks in later levels.
				case 18:
					if (choice == 0) {
						ArkanoidGame.savedPlanet = 0;
						ArkanoidGame.planet = 0;
						ArkanoidGame.level = 0;
						ArkanoidGame.savedLevel = 0;
						++ArkanoidGame.extraBallsUsed;
						this.owner.saveStoreQuietly("ARKANOID");
						this.owner.switchScreen(3);
						break;
					}
					return;
				case 19:
					if (choice == 0) {
						this.owner.startRemoteRequest(17);
						return;
					}

					this.owner.closeDialog();
					return;
				case 20:
					if (choice == 0) {
						this.owner.startRemoteRequest(18);
						return;
					}

					this.owner.closeDialog();
					return;
				case 21:
					if (choice == 0) {
						this.owner.startRemoteRequest(19);
						return;
					}
					break;
				case 26:
					if (choice == 0) {
						this.owner.startRemoteRequest(12);
						return;
					}

					this.owner.closeDialog();
					return;
				default:
					return;
			}

			this.owner.closeDialog();
		}

	}

	/**
	 * accepted selects the outcome of a finished request by ArkanoidGame.dialogKind. The second
	 * switch handles the declined case.
	 */
	public final void onSmsSent(boolean accepted) {
		if (accepted) {
			// The constant 604800000 used below is 7 days in ms, which outlasts any level. Granted
			// guns, slow balls and shield therefore last until the screen is left.
			switch (ArkanoidGame.dialogKind) {
				case 0:
				case 12:
					this.owner.dialog = null;
					this.owner.showDialog(1, new Object[]{new Integer(this.score), new Integer(this.diamonds)});
					return;
				case 1:
					this.spawnBall();
					this.owner.closeDialog();
					return;
				case 2:
					ArkanoidGame.allCheckpoints = true;
					ArkanoidGame.savedLevel = ArkanoidGame.level;
					ArkanoidGame.savedPlanet = ArkanoidGame.planet;
					this.startLevel();
					return;
				case 9:
					this.levelStartTime = this.localTime;
					this.owner.closeDialog();
					return;
				case 10:
					this.bombRepaired = true;
					this.spawnBall();
					this.owner.dialog = null;
					this.owner.showDialog(8, null);
					return;
				case 11:
					this.spawnBall();
					this.owner.dialog = null;
					this.owner.showDialog(8, null);
					return;
				case 13:
					ArkanoidGame.allCheckpoints = true;
					ArkanoidGame.savedLevel = ArkanoidGame.level;
					ArkanoidGame.savedPlanet = ArkanoidGame.planet;
					this.owner.saveStoreQuietly("ARKANOID");
					this.owner.dialog = null;
					this.owner.showDialog(12, null);
					return;
				case 16:
					this.owner.closeDialog();
					// bonusIndex follows the order of bonusOffers: guns, a longer paddle, slower
					// balls, double points, three more balls and a shield.
					switch (ArkanoidGame.bonusIndex) {
						case 0:
							this.gunsGranted = true;
							this.paddle.fire(this.localTime, 604800000);
							break;
						case 1:
							// The paddle is passed its own current width.
							this.paddle.grow((int) this.paddle.width);
							break;
						case 2:
							for (int i = 0; i < this.balls.size(); ++i) {
								((Ball) this.balls.elementAt(i)).slowDown(this.localTime, 604800000);
							}

							this.ballsSlowed = true;
							break;
						case 3:
							this.doubleScore = true;
							break;
						case 4:
							// The three extra balls are saved to the store at once, so they
							// persist even if the level is then abandoned.
							ArkanoidGame.savedBallCount += 3;
							this.updateBallsText();
							this.owner.saveStoreQuietly("ARKANOID");
							break;
						case 5:
							this.shieldGranted = true;
							this.grantShield(this.localTime, 604800000);
					}

					this.nextBonusOffer(true);
					return;
				case 17:
					this.owner.closeDialog();
					ArkanoidGame.allCheckpoints = true;
					ArkanoidGame.savedLevel = ArkanoidGame.level;
					ArkanoidGame.savedPlanet = ArkanoidGame.planet;
					this.owner.saveStoreQuietly("ARKANOID");
					this.owner.switchScreen(101);
					return;
				case 18:
					this.gunsGranted = true;
					this.paddle.fire(this.localTime, 604800000);
					this.owner.closeDialog();
					return;
				case 19:
					this.shieldGranted = true;
					this.grantShield(this.localTime, 604800000);
					this.owner.closeDialog();
			}

			return;
		}

		switch (ArkanoidGame.dialogKind) {
			case 0:
				this.owner.dialog = null;
				this.owner.showDialog(4, null);
				return;
			case 1:
				this.startLevel();
				return;
			case 2:
			case 13:
				ArkanoidGame.restoreSavedProgress();
				this.owner.saveStoreQuietly("ARKANOID");
				this.owner.switchScreen(ArkanoidGame.dialogKind == 2 ? 101 : 3);
				this.owner.closeDialog();
				return;
			case 9:
				this.startLevel();
				this.resumeGame();
				return;
			case 10:
			case 11:
				this.owner.closeDialog();
				this.clearBalls();
				return;
			case 12:
			case 17:
			case 18:
			case 19:
				this.owner.closeDialog();
				return;
			case 16:
				this.owner.closeDialog();
				this.nextBonusOffer(true);
		}

	}

	/**
	 * bonusIndex cycles through the six bonus offers and wraps to 0 after the last one.
	 */
	private void nextBonusOffer(boolean save) {
		++ArkanoidGame.bonusIndex;
		if (ArkanoidGame.bonusIndex > bonusOffers.length - 1) {
			ArkanoidGame.bonusIndex = 0;
		}

		// handleKey passes false while it skips offers, then saves once itself.
		if (save) {
			this.owner.saveStoreQuietly("ARKANOID");
		}

	}

	/**
	 * Outside a checkpoint, dialog 3 offers a remote request. At a checkpoint, the saved progress
	 * is restored and saved, and screen 101 is opened.
	 */
	private void startLevel() {
		if (!ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
			this.owner.dialog = null;
			this.owner.showDialog(3, null);
		} else {
			ArkanoidGame.restoreSavedProgress();
			this.owner.saveStoreQuietly("ARKANOID");
			this.owner.switchScreen(101);
			this.owner.closeDialog();
		}

	}

	/**
	 * Type 0 events start actions, and type 1 events with keys -3 or -4 stop the paddle. While the
	 * menu is open, -1 and -2 move the selection with wrap-around and -5 picks the item. While
	 * paused, any type 0 event resumes. In play, -5 launches a ball, -6 opens the bonus offer and
	 * -7 requests the menu. A false result marks the key as consumed.
	 */
	public final boolean handleKey(int type, int key) {
		boolean result = true;
		// The very first type 1 event after construction is swallowed.
		if (type == 1 && this.firstFireIgnored) {
			this.firstFireIgnored = false;
			return false;
		} else if (this.hintDialog != null) {
			// The first release shows the launch hint and arms step 5. The next release marks task
			// 0 done, saves and leaves for screen 101.
			if (type == 1) {
				if (this.hintStep <= 4) {
					this.hintDialog = new Dialog2(this.context, "Naciśnij Fire lub 5 aby wypuścić piłeczkę ze statku", (this.width - (this.width / 5 << 2)) / 2, this.height / 6, this.width / 5 << 2, this.labelFont, "Dalej", this.labelFont);
					this.hintStep = 5;
					this.hintUntil = this.localTime + 500L;
				} else {
					ArkanoidGame.taskDone[0] = true;
					this.owner.saveStoreQuietly("ARKANOID");
					this.owner.switchScreen(101);
					this.hintDialog = null;
				}
			}

			return false;
		} else {
			if (this.menuOpen) {
				if (type == 0) {
					if (key == -2) {
						if (++this.menuIndex > menuItems.length - 1) {
							this.menuIndex = 0;
						}
					} else if (key == -1) {
						if (--this.menuIndex < 0) {
							this.menuIndex = menuItems.length - 1;
						}
					} else if (key == -5) {
						switch (this.menuIndex) {
							case 0:
								this.continueSelected = true;
								break;
							case 1:
								if (!ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
									this.owner.showDialog(19, null);
								} else {
									this.owner.switchScreen(101);
								}
								break;
							case 2:
								this.owner.startRemoteRequest(12);
								break;
							case 3:
								if (!ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
									this.owner.showDialog(11, null);
								} else {
									this.owner.switchScreen(3);
								}
						}

						result = false;
					}
				}
			} else if (this.paused) {
				if (type == 0) {
					this.resumeGame();
				}

				return false;
			} else if (type == 0) {
				if (key != -3 && key != -4) {
					if (key == -5) {
						this.launchBall();
						result = false;
					} else if (key == -6) {
						// Skips offers that are already in effect. The loop ends because each call
						// moves bonusIndex on to another offer.
						while (this.gunsGranted && ArkanoidGame.bonusIndex == 0 || this.shieldActive && ArkanoidGame.bonusIndex == 5) {
							this.nextBonusOffer(false);
						}

						this.bonusBlinking = false;
						// Resetting playTime restarts the 300000 ms wait before the Bonus button
						// blinks again.
						ArkanoidGame.playTime = ArkanoidGame.currentTime();
						this.owner.saveStoreQuietly("ARKANOID");
						this.pauseGame();
						this.owner.showDialog(17, null);
						result = false;
					} else if (key == -7) {
						this.menuRequested = true;
						result = false;
					}
				} else {
					// A true argument is passed only for key -3.
					this.paddle.startMoving(key == -3);
					result = false;
				}
			} else if (type == 1 && (key == -3 || key == -4)) {
				this.paddle.stopMoving();
				result = false;
			}

			return result;
		}
	}

	/**
	 * The guard keeps a second call from restarting the blink timer or pausing twice.
	 */
	private void pauseGame() {
		if (!this.paused) {
			this.pause();
			this.pauseBlinkOn = false;
			this.pauseBlinkTime = ArkanoidGame.currentTime();
			this.paused = true;
			this.paddle.stopMoving();
		}
	}

	private void resumeGame() {
		this.resume();
		this.paused = false;
	}

	/**
	 * Only the first stuck ball is released per call. Its speed is kept, it is aimed along the
	 * sight, and it is lifted to sit on top of the paddle.
	 */
	private void launchBall() {
		int i = 0;
		while (i < this.balls.size()) {
			Ball ball = (Ball) this.balls.elementAt(i);
			if (!ball.isStuck()) {
				i++;
				continue;
			}

			// keep the speed, aim along the sight
			float speed = ball.velocity.length();
			ball.velocity.set(this.direction.x, this.direction.y);
			ball.velocity.setLength(speed);
			ball.position.y = this.paddle.top - Ball.imageHeight;
			ball.release(this.localTime);
			break;
		}

		// The level timer starts with the first launch only.
		if (this.levelStartTime == Long.MIN_VALUE) {
			this.levelStartTime = ArkanoidGame.currentTime();
		}
	}

	/**
	 * Milliseconds still to simulate in the current draw call.
	 */
	private long frameDelta;
	/**
	 * Both flags are set to true at the start of each draw, then cleared by any brick not yet
	 * cleared or any ball still in play.
	 */
	private boolean levelComplete;
	private boolean levelEnded;
	private boolean sightDrawn;
	private boolean menuOpen;
	private Image menuImage;
	private boolean menuRequested;
	private boolean menuRedraw;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int menuTextWidth;
	private boolean paused;
	private boolean pauseBlinkOn;
	private long pauseBlinkTime;
	private Image menuSelector;
	private int selectorWidth;
	private boolean bombHit;
	private boolean bulletHit;
	private int explosionX;
	/**
	 * 280 ms long, painted as 8 frames of 35 ms each.
	 */
	private long explosionUntil;
	private long lastFrameTime = Long.MIN_VALUE;
	/**
	 * Clip saved around the time bar, so that the narrowed clip does not affect later drawing.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int dropChance = ArkanoidGame.capsuleChance;
	private int powerUpChance;
	private Dialog2 hintDialog;
	/**
	 * Local time at which the tutorial demo takes its next step.
	 */
	private long hintUntil;
	private int hintStep;
	private int clearCount;
	private boolean ballsSlowed = false;
	private boolean doubleScore = false;
	private boolean bonusBlinking;
	private boolean bonusBlinkOn = true;
	private long bonusBlinkTime;
	public static GameScreen instance;
	private Vector2 direction;
	private float angle;
	private Image[] sightImages;
	private boolean angleReversed;
	private boolean gunsGranted = false;
	private boolean shieldGranted = false;
	private boolean ballsLost = false;
	private boolean brickFlashEnabled = true;
	private int powerUpsCaught;
	private int obstaclesCaught;

	/**
	 * The first frame assumes one full step has passed. For a 60 ms gap with stepMs = 27, the loop
	 * runs slices of 27, 27 and 6 ms, and now is set to the frame time minus 33, minus 6 and minus
	 * 0. Each slice therefore sees the time at its own end.
	 */
	public final boolean draw() {
		if (this.lastFrameTime == Long.MIN_VALUE) {
			this.lastFrameTime = this.localTime - stepMs;
		}

		this.frameDelta = this.localTime - this.lastFrameTime;
		this.lastFrameTime = this.localTime;
		// While the menu is open, only the cached menu image and items are drawn. No simulation
		// runs, and false is returned.
		if (this.menuOpen) {
			this.graphics.drawImage(this.menuImage, this.menuX, this.menuY, 20);
			int itemX = this.menuX + (this.menuWidth - this.menuTextWidth) / 2;

			int i = 0;
			for (int itemY = this.menuY + ArkanoidGame.panelHeights[0]; i < menuItems.length; itemY += (ArkanoidGame.panelHeights[0] << 1) - ArkanoidGame.panelHeights[0] / 2) {
				ArkanoidGame.drawPanel(this.graphics, this.bodyFont, itemX, itemY, menuItems[i], this.menuTextWidth);
				if (i == this.menuIndex) {
					this.graphics.drawImage(this.menuSelector, itemX - 5, itemY + 2, 20);
					this.graphics.drawRegion(this.menuSelector, 0, 0, this.selectorWidth, this.menuSelector.getHeight(), 2, itemX + this.menuTextWidth + 5, itemY + 2, 24);
				}

				++i;
			}

			if (this.continueSelected) {
				this.continueSelected = false;
				this.menuOpen = false;
				this.menuImage = null;
				this.menuSelector = null;
			} else if (this.menuRedraw) {
				this.menuRedraw = false;
				this.owner.refreshDialog(26, null);
			}

			return false;
		}

		this.levelComplete = true;
		this.levelEnded = true;

		while (this.frameDelta > 0L) {
			float dt = (float) Math.min(this.frameDelta, stepMs);
			this.frameDelta = (long) ((float) this.frameDelta - dt);
			long now = this.lastFrameTime - this.frameDelta;
			if (!this.paused) {
				// When the flash time comes, roughly four times in five a random brick that is
				// still standing flashes. Otherwise a wave runs across the wall. The next flash
				// follows 1.5 to 4 s later.
				if (this.brickFlashEnabled && (this.nextFlashTime == Long.MIN_VALUE || now >= this.nextFlashTime)) {
					if (ArkanoidGame.randomInt(100) <= 80 && this.nextFlashTime != Long.MIN_VALUE) {
						// flash one random brick that is still standing
						int index = 5 + ArkanoidGame.randomInt(this.sprites.length - 1 - 5);
						boolean backwards = ArkanoidGame.randomInt(100) > 50;

						int tries;
						// Walks from the random start in one direction with wrap-around, for up to
						// sprites.length tries, looking for a brick that is not destroyed.
						for (tries = 0; ((Brick) this.sprites[index]).destroyed && tries < this.sprites.length; ++tries) {
							if (backwards) {
								--index;
								if (index < 5) {
									index = this.sprites.length - 1;
								}
							} else {
								++index;
								if (index > this.sprites.length - 1) {
									index = 5;
								}
							}
						}

						Brick brick;
						if (tries < this.sprites.length && (brick = (Brick) this.sprites[index]).isBreakable()) {
							brick.startRegularFlash(now);
						}
					} else {
						// wave across the whole wall
						int index = 5;

						for (int row = 0; row < 10; ++row) {
							// Brick (r, c) starts 60 * (r + c) ms after now, so the wave sweeps
							// diagonally from the top-left corner.
							int delay = row * 60;

							for (int col = 0; col < 10; ++index) {
								if (this.sprites[index] instanceof Brick) {
									((Brick) this.sprites[index]).startRegularFlash(now + delay);
								}

								delay += 60;
								++col;
							}
						}
					}

					this.nextFlashTime = now + 1500L + ArkanoidGame.randomInt(2500);
				}

				this.paddle.update(now, dt, this.sprites);

				for (int i = 0; i < this.bonuses.length; ++i) {
					if (this.bonuses[i] != null) {
						this.bonuses[i].fall(dt);
						// 140 is the top of the bottom edge with no shield, so a capsule that
						// reaches it is dropped without effect.
						if (this.bonuses[i].top >= 140.0F) {
							this.bonuses[i] = null;
						} else {
							Rect bonusRect = this.bonuses[i];
							Rect paddleRect = this.paddle;
							boolean touching;
							// Axis-aligned overlap test in which touching edges count as a catch.
							if (paddleRect.left > bonusRect.right) {
								touching = false;
							} else if (paddleRect.right < bonusRect.left) {
								touching = false;
							} else if (paddleRect.top > bonusRect.bottom) {
								touching = false;
							} else if (paddleRect.bottom < bonusRect.top) {
								touching = false;
							} else {
								touching = true;
							}

							if (touching) {
								Capsule bonus = this.bonuses[i];
								GameScreen g = this;
								// While the hint dialog is up, a caught capsule has no effect but
								// is still removed and still lights the paddle.
								if (this.hintDialog == null) {
									int kind;
									// Kinds below 100 are power-ups and kinds 100 and above
									// obstacles.
									if ((kind = bonus.kind) < 100) {
										++g.powerUpsCaught;
									} else {
										++g.obstaclesCaught;
									}

									switch (kind) {
										case 0:
											g.paddle.grow(0);
											MissionScreen.powerUpsCollected++;
											if (MissionScreen.isActiveMission(41) && MissionScreen.powerUpsCollected >= 15) {
												MissionScreen.markCompleted(41);
											}
											break;
										case 1:
											g.paddle.fire(g.localTime, 5000);
											break;
										case 2:
											g.spawnBall();
											break;
										case 3:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).startMagnet(g.localTime);
											}
											break;
										case 4:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).slowDown(g.localTime, 10000);
											}
											break;
										case 5:
											g.grantShield(g.localTime, 10000);
											break;
										case 6:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).startFire(g.localTime);
											}
											break;
										case 7: {
											// The 1000 points also add to
											// MissionScreen.bonusCoins, which counts toward
											// mission 30.
											int points = 1000 * (g.doubleScore ? 2 : 1);
											g.score += points;
											if ((MissionScreen.bonusCoins += points) >= 10000 && MissionScreen.isActiveMission(30)) {
												MissionScreen.markCompleted(30);
											}
											g.updateScoreText();
											break;
										}
										case 100:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).accelerate(g.localTime);
											}
											break;
										case 101:
											g.paddle.shrink();
											break;
										case 102:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).startPowerShot(g.localTime);
											}
											break;
										case 103:
											g.score -= 1000;
											g.updateScoreText();
											break;
										case 104:
											for (int b = 0; b < g.balls.size(); ++b) {
												((Ball) g.balls.elementAt(b)).startShield(g.localTime);
											}
											break;
										case 105:
											g.bombHit = true;
											// The explosion position is stored relative to the
											// paddle, so it moves with it.
											g.explosionX = (int) (bonus.left + bonus.width / 2.0F - g.paddle.left);
											g.explosionUntil = g.localTime + 280L;
											break;
										case 106:
											Brick.frozen = true;
											g.freezeUntil = g.localTime + 10000L;
									}
								}

								this.paddle.setLightStart(this.localTime);
								this.bonuses[i] = null;
							}
						}
					}
				}

				for (int i = 0; i < this.balls.size(); ++i) {
					((Ball) this.balls.elementAt(i)).update(this.sprites, now, dt);
				}

				int hitX;
				// updateBullets returns -1 when no bullet struck the paddle.
				if ((hitX = Brick.updateBullets(dt, this.paddle)) != -1) {
					this.bulletHit = true;
					// A bullet hit on the paddle reuses the explosion, centred on the bullet.
					this.explosionX = (int) (hitX + Bullet.width / 2 - this.paddle.left);
					this.explosionUntil = this.localTime + 280L;
				}

				for (int i = 5; i < this.sprites.length; ++i) {
					((Brick) this.sprites[i]).tryShoot(now);
				}

				if (this.localTime >= this.freezeUntil) {
					Brick.frozen = false;
				}

				// At 0.0014 rad per ms, one sweep from 0.23 to 2.9 takes about 1900 ms.
				if (this.angleReversed) {
					this.angle += 0.0014F * dt;
				} else {
					this.angle -= 0.0014F * dt;
				}

				this.updateAngle();
			}
		}

		this.graphics.drawImage(this.background, 0, 0, 20);
		Brick.drawBullets(this.graphics);

		for (int i = 5; i < this.sprites.length; ++i) {
			Rect sprite = this.sprites[i];
			if (sprite instanceof Brick) {
				Brick brick = (Brick) sprite;
				brick.draw(this.graphics, this.localTime);
				// Any brick that does not count as cleared keeps the level going.
				if (!brick.countsAsCleared(this.localTime)) {
					this.levelComplete = false;
				}
			}
		}

		this.paddle.paint(this.graphics);

		for (int i = 0; i < this.bonuses.length; ++i) {
			if (this.bonuses[i] != null) {
				this.bonuses[i].draw(this.graphics);
			}
		}

		if (this.paused) {
			if (ArkanoidGame.currentTime() - this.pauseBlinkTime > 500L) {
				this.pauseBlinkOn = !this.pauseBlinkOn;
				this.pauseBlinkTime = ArkanoidGame.currentTime();
			}
		}

		// On the paused blink-off phase no balls are painted, and levelEnded is cleared, so a
		// paused frame never ends the level.
		if (this.paused && !this.pauseBlinkOn) {
			this.levelEnded = false;
		} else {
			this.sightDrawn = false;
			for (int i = 0; i < this.balls.size(); ++i) {
				Ball ball = (Ball) this.balls.elementAt(i);
				ball.paint(this.graphics, this.localTime);
				if (!this.sightDrawn && ball.isStuck()) {
					this.sightDrawn = true;
					// aiming dots along the launch direction
					for (int dot = 0; dot < 7; ++dot) {
						int dotX = (int) (ball.position.x + this.direction.x * dot * 5.0F);
						int dotY = (int) (ball.position.y + this.direction.y * dot * 5.0F);
						this.graphics.drawImage(this.sightImages[dot > 4 ? 4 : dot], dotX, dotY, 3);
					}
				}

				if (!ball.lost) {
					this.levelEnded = false;
				} else {
					this.ballsLost = true;
					// Removing at i and then stepping i back keeps the next ball from being
					// skipped.
					this.balls.removeElementAt(i);
					--i;
				}
			}
		}

		this.iconFont.drawString(this.graphics, this.scoreText, 4, 1, 0);
		this.iconFont.drawString(this.graphics, this.ballsText, 106, 1, 0);
		// The bar shrinks linearly with time: an icon 40 wide, 30000 ms into a 60000 ms limit,
		// shows 40 - 20 = 20 pixels.
		if (!this.noTimeLimit && this.levelStartTime != Long.MIN_VALUE) {
			int elapsed = (int) (this.localTime - this.levelStartTime);
			if (elapsed > this.level.timeLimit) {
				this.pauseGame();
				this.owner.refreshDialog(2, null);
			} else {
				int barWidth = this.timeIconWidth - this.timeIconWidth * elapsed / this.level.timeLimit;
				this.clipX = this.graphics.getClipX();
				this.clipY = this.graphics.getClipY();
				this.clipWidth = this.graphics.getClipWidth();
				this.clipHeight = this.graphics.getClipHeight();
				this.graphics.clipRect(29, 4, barWidth, this.height);
				this.graphics.drawImage(this.timeIcon, 29, 4, 20);
				this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
			}
		}

		if (this.explosionUntil > this.localTime) {
			// The frame index runs 0 to 7 as the time left falls. 280 ms left gives 7 - 8, clamped
			// to 0, and 35 ms left gives 6.
			int frame = Math.max(0, 7 - (int) ((this.explosionUntil - this.localTime) / 35L));
			this.graphics.drawImage(Brick.explosionFrames[frame], (int) this.paddle.left + this.explosionX, (int) this.paddle.top, 3);
		} else if (this.bombHit || this.bulletHit) {
			if (this.bombHit) {
				this.owner.refreshDialog(5, null);
			} else {
				this.owner.refreshDialog(9, null);
			}

			this.bombHit = false;
			this.bulletHit = false;
		}

		if (this.localTime - ArkanoidGame.playTime > 300000L && !this.bonusBlinking) {
			this.bonusBlinking = true;
			this.bonusBlinkTime = this.localTime;
			this.bonusBlinkOn = false;
		}

		if (this.bonusBlinking) {
			if (this.localTime - this.bonusBlinkTime > 350L) {
				this.bonusBlinkTime = this.localTime;
				this.bonusBlinkOn = !this.bonusBlinkOn;
			}
		} else {
			this.bonusBlinkOn = true;
		}

		if (this.bonusBlinkOn) {
			ArkanoidGame.drawPanel(this.graphics, this.labelFont, 3, this.height - 1 - ArkanoidGame.panelHeights[0], "Bonus", this.bottomButtonWidth);
		}

		ArkanoidGame.drawPanel(this.graphics, this.labelFont, this.width - 3 - this.bottomButtonWidth, this.height - 1 - ArkanoidGame.panelHeights[0], "Pauza", this.bottomButtonWidth);
		if (this.hintDialog != null) {
			Dialog2 hint = this.hintDialog;
			this.graphics.translate(hint.x, hint.y);
			ArkanoidGame.drawFrame(this.graphics, 2, hint.width, hint.height);
			hint.content.dirty = true;
			hint.content.render(this.localTime, this.graphics);
			ArkanoidGame.drawPanel(this.graphics, hint.buttonFont, hint.buttonX, hint.buttonY, hint.buttonLabel, hint.buttonWidth);
			this.graphics.translate(-hint.x, -hint.y);
			// tutorial demo: the paddle moves by itself between the hint steps
			if (this.localTime > this.hintUntil) {
				int distance;
				// Steps 0 and 4 move the paddle one way and step 2 the other way, for distance /
				// 0.12 ms, so a distance of 60 takes 500 ms. Steps 1 and 3 stop it for 500 ms, and
				// step 5 keeps launching.
				switch (this.hintStep) {
					case 0:
					case 4:
						this.paddle.startMoving(false);
						distance = ArkanoidGame.randomInt(this.hintStep == 0 ? this.width / 2 : this.width / 4 * 3);
						this.hintStep = 1;
						this.hintUntil = this.localTime + (long) ((float) distance / 0.12F);
						break;
					case 1:
						this.paddle.stopMoving();
						this.hintStep = 2;
						this.hintUntil = this.localTime + 500L;
						break;
					case 2:
						this.paddle.startMoving(true);
						this.hintStep = 3;
						distance = ArkanoidGame.randomInt((this.width << 2) / 3);
						this.hintUntil = this.localTime + (long) ((float) distance / 0.12F);
						break;
					case 3:
						this.paddle.stopMoving();
						this.hintStep = 4;
						this.hintUntil = this.localTime + 500L;
						break;
					case 5:
						this.launchBall();
						this.hintStep = 5;
				}
			}
		}

		if (this.shieldActive) {
			// When the shield expires, the bottom edge goes back to 140, which undoes the 137 that
			// grantShield set.
			if (this.localTime >= this.shieldEndTime) {
				this.sprites[3].top = 140.0F;
				this.shieldActive = false;
			} else {
				long remaining = this.shieldEndTime - this.localTime;
				boolean visible = true;
				if (remaining <= shieldBlinkTimes[0]) {
					visible = false;

					for (int i = 1; i < shieldBlinkTimes.length && remaining < shieldBlinkTimes[i]; ++i) {
						visible = !visible;
					}
				}

				if (visible) {
					this.graphics.drawImage(this.shieldIcon, 4, 137, 20);
				}
			}
		}

		if (this.levelComplete) {
			this.owner.refreshDialog(1, new Object[]{new Integer(this.score), new Integer(this.diamonds)});
		}

		// In the tutorial, a lost ball is replaced at once. With no balls saved, dialog 0 opens.
		// Otherwise one saved ball is used up, the save is deferred through saveToken, and a new
		// ball is stuck to the paddle. If guns or shield have not been granted yet, dialog 20 or
		// 21 is offered first.
		if (this.levelEnded) {
			if (this.hintDialog != null) {
				this.spawnBall();
				this.hintStep = 5;
				this.hintUntil = this.localTime + 500L;
			} else if (ArkanoidGame.savedBallCount == 0) {
				this.owner.refreshDialog(0, null);
			} else {
				if (!this.gunsGranted) {
					this.owner.refreshDialog(20, null);
				} else if (!this.shieldGranted) {
					this.owner.refreshDialog(21, null);
				}

				--ArkanoidGame.savedBallCount;
				this.updateBallsText();
				this.owner.post(GameApp.SIGNAL, this.saveToken);
				this.spawnBall();
			}
		}

		// The menu backdrop is a snapshot of the region behind the menu, taken over the background
		// dots and framed once. The next draw shows it.
		if (this.menuRequested) {
			GameScreen2.drawBackgroundDots(this.graphics);
			this.menuImage = this.context.renderRegion(this.menuX, this.menuY, this.menuWidth, this.menuHeight, null);
			ArkanoidGame.drawFrame(this.menuImage.getGraphics(), 2, this.menuWidth, this.menuHeight);
			this.menuSelector = GameApp.loadImage("menuSel");
			this.selectorWidth = this.menuSelector.getWidth();
			this.menuOpen = true;
			this.menuRedraw = true;
			this.menuRequested = false;
			this.pauseGame();
		}

		return true;
	}

	/**
	 * The first ball sits at the centre of the paddle. Later balls get a random x with a margin of
	 * one ball width: a paddle 30 wide with balls 4 wide places them at left + 4 + randomInt(22).
	 */
	private void spawnBall() {
		Ball ball = new Ball(new Vector2(this.paddle.left + this.paddle.width / 2.0F, this.paddle.top - 0.01F), new Vector2(ArkanoidGame.ballVelocityX, ArkanoidGame.ballVelocityY), this);
		if (this.balls.size() > 0) {
			ball.position.x = this.paddle.left + Ball.imageWidth + ArkanoidGame.randomInt((int) (this.paddle.width - (Ball.imageWidth << 1)));
		}

		ball.stickTo(this.paddle);
		if (this.ballsSlowed) {
			ball.slowDown(this.localTime, 604800000);
		}

		this.balls.addElement(ball);
	}

	/**
	 * A ball cleared here still sets ballsLost, and gets its achievement check before removal.
	 */
	private void clearBalls() {
		if (this.balls.size() > 0) {
			this.ballsLost = true;
		}

		for (int i = 0; i < this.balls.size(); ++i) {
			((Ball) this.balls.elementAt(i)).checkAchievements(this.localTime);
		}

		this.balls.removeAllElements();
	}

	private void grantShield(long time, int duration) {
		// A grant only ever extends the shield. A 10 s capsule during a 7-day bonus shield changes
		// nothing.
		if (time + duration >= this.shieldEndTime) {
			this.sprites[3].top = 137.0F;
			this.shieldActive = true;
			this.shieldEndTime = time + duration;
		}

	}

	/**
	 * The hit counts only when Brick.onHit reports it. It may then drop a capsule, and it always
	 * adds points.
	 */
	public final void onBallHitBrick(Ball ball, Rect brick, long time) {
		int brickType = ((Brick) brick).brickType;
		if (((Brick) brick).onHit(ball, time)) {
			MissionScreen.pulseBallBricks++;

			if (MissionScreen.isActiveMission(24) && MissionScreen.pulseBallBricks >= 100) {
				MissionScreen.markCompleted(24);
			}

			if (ArkanoidGame.randomInt(100) <= this.dropChance) {
				int x = (int) ((float) brick.left + (float) brick.width / 2.0F);
				int y = (int) ((float) brick.top + (float) brick.height / 2.0F);

				// The initial 105 is overwritten by each branch below.
				int k = 105;
				GameScreen g = this;
				// Early levels of planet 0 drop a bomb (kind 105) until the ship has once been repaired.
				boolean earlyBomb = ArkanoidGame.level == 1 && ArkanoidGame.randomInt(100) < 10 || ArkanoidGame.level >= 2 && ArkanoidGame.level <= 6 && ArkanoidGame.randomInt(100) < 30;
				if (earlyBomb && ArkanoidGame.planet == 0 && !g.bombRepaired) {
					k = 105;
				} else if (ArkanoidGame.randomInt(100) <= g.powerUpChance) {
					k = pickWeightedIndex(Capsule.powerUpWeights);
				} else if (ArkanoidGame.level == 2 || ArkanoidGame.level == 6 || ArkanoidGame.level == 10) {
					if (ArkanoidGame.randomInt(100) > 75) {
						k = 105;
					} else {
						k = pickWeightedIndex(Capsule.obstacleWeights) + 100;
					}
				} else {
					k = pickWeightedIndex(Capsule.obstacleWeights) + 100;
				}

				for (int j = 0; j < g.bonuses.length; ++j) {
					if (g.bonuses[j] == null) {
						g.bonuses[j] = new Capsule(x, y, k);
						break;
					}
				}
			}

			// Points fall by 1 percent per second since launch and are divided by the number of
			// earlier clears plus one, capped at 6. A type worth 50, hit 20 s in on a level
			// cleared once, gives 50 * 80 / 100 / 2 = 20. After 100 s, nothing is added.
			long seconds = (this.localTime - this.levelStartTime) / 1000L;
			long points = Brick.pointsForType(brickType) * Math.min(100L - seconds, 100L) / 100L / (long) Math.min(this.clearCount + 1, 6);
			int multiplier = this.doubleScore ? 2 : 1;
			this.score += Math.max((int) (points * (long) multiplier), 0);
			this.updateScoreText();
		}
	}

	/**
	 * Score and ball count are cached as strings, so draw reuses them every frame.
	 */
	private final void updateScoreText() {
		this.scoreText = Integer.toString(this.score);
	}

	private final void updateBallsText() {
		this.ballsText = Integer.toString(ArkanoidGame.savedBallCount);
	}

}
