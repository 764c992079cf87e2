/*
 * Runs one render thread that draws into a fixed 128x160 back buffer and copies it, rotated when
 * needed, centred on the real screen. Other threads change what is shown by setting request fields
 * (pendingState, pendingTransition, requestedLayer, landscape). For states and layers they then
 * block on a lock until the loop applies the request and calls notifyAll. The loop draws the
 * splash dots (state 0), loading, fade, layer or scene according to game.state (state 1), or a 500
 * ms slide transition (state 2). Held keys are repeated from the loop, and while the canvas is
 * hidden the loop pauses the scene and waits.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The phone's canvas: draws the loading screen, the splash, slides and the scene or dialog layer,
 * and passes the keys on.
 */
public final class GameScreen2 extends GameCanvas implements Runnable, CommandListener {

	public final GameApp game;
	public final Display display;

	/** screen's width */
	private int width;
	/** screen's height */
	private int height;
	/** shorter side */
	private int shortSide;
	/** longer side */
	private int longSide;
	/** true while the render loop runs */
	private volatile boolean running;

	/**
	 * While true, key presses, releases and repeats are not passed to the game; the constructor
	 * and showTextBox set it, show clears it.
	 */
	public volatile boolean paused;

	/**
	 * All drawing goes into this fixed 128x160 image, whatever the real screen size.
	 */
	private Image backBuffer = null;
	/**
	 * Passed to drawRegion as the transform: 0 or 6, which is Sprite.TRANS_ROT270 in MIDP.
	 */
	public int rotation; // if landscape expected, rotate display
	private Graphics backGraphics;
	private int offsetX, offsetY;
	/**
	 * Written by sizeChanged and read by the loop, which compares it with lastLandscape by
	 * reference, so every new Boolean makes the loop re-centre once.
	 */
	private volatile Boolean landscape;
	private Boolean lastLandscape;

	private int state = 1; // 1 - running, 2 - transition, 0 - splash
	/**
	 * -1 means no request; requestState sets it and the loop clears it once applied.
	 */
	private volatile int pendingState = -1;
	private final Object stateLock = new Object();

	public volatile Component scene;

	private long splashUntil;

	/**
	 * Bit 0 picks the slide direction (0 gives -1, 1 gives +1) and bit 1 picks a vertical slide of
	 * 160 instead of a horizontal one of 128; -1 switches state without a slide.
	 */
	public int pendingTransition = -1;

	/**
	 * Target state of a running slide; -1 when no slide is running.
	 */
	private int nextState = -1;
	private long transitionEnd;
	/** slide distance of the transition */
	private int slideX;
	private int slideY;
	/** eased offsets of the previous transition frame */
	private int prevEasedX;
	private int prevEasedY;
	/** slide direction of the transition, -1 or 1 */
	private int slideDirection;
	/**
	 * Eased progress over 500 ms, indexed 0..length-1; each entry is multiplied by the slide
	 * distance and shifted right by 10, so 1024 stands for the full distance.
	 */
	public int[] easingTable;
	private int slideWidth;
	private int slideHeight;
	public Command okCommand;
	public TextBox textBox;

	private static final String[] spinnerChars = { "-", "\\", "|", "/" };

	/**
	 * Eight colours cycled through the splash ring of dots.
	 */
	private final int[] palette = { 0x87DFFF, 0x79D3F4, 0x72BCD7, 0x609EB5, 0x52879B, 0x3D6473, 0x32535F, 0x263A41 };
	private final int paletteSize = palette.length;
	private int animFrame;
	private long nextFrameTime;

	public GameScreen2(GameApp parent) {
		super(false);
		setFullScreenMode(true);
		game = parent;
		display = Display.getDisplay(parent);

		// The sizes are then ordered so that sizeChanged can recognise either orientation of the
		// same screen.
		setSize(shortSide = getWidth(), longSide = getHeight());
		if (shortSide > longSide) {
			// swap short with long
			int s = shortSide;
			shortSide = longSide;
			longSide = s;
			landscape = new Boolean(true);
		} else
			landscape = new Boolean(false);
		backBuffer = Image.createImage(128, 160);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setClip(0, 0, 128, 160);
		paused = true;
		// running is still false here, so the thread parks in run until show or showNotify wakes
		// it.
		new Thread(this).start();
	}

	/** choose rotation, clear the screen and clip to the centered 128x160 view */
	private void centerView(final Graphics g) {
		// Rotation is used only when the screen is too small for 128x160 and wider than tall; for
		// example a 160x128 screen gives rotation 6 and offsets (0, 0).
		if (128 <= width && 160 <= height) {
			rotation = 0;
		} else if (width <= height) {
			rotation = 0;
		} else {
			rotation = 6;
		}
		// Offsets centre the view and can be negative on screens smaller than the view.
		offsetX = (width - 128) >> 1;
		offsetY = (height - 160) >> 1;
		if (rotation != 0) {
			offsetX = (width - 160) >> 1;
			offsetY = (height - 128) >> 1;
		}
		// Undoes any translation left on this Graphics so the clear and the clip use screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (rotation != 0) {
			g.setClip(offsetX, offsetY, 160, 128);
		} else {
			g.setClip(offsetX, offsetY, 128, 160);
		}
	}

	private final void setSize(final int w, final int h) {
		width = w;
		height = h;
	}

	public final void sizeChanged(final int w, final int h) {
		// Sizes that match neither orientation of the original screen leave landscape unchanged.
		boolean flip = w == longSide && h == shortSide;
		final boolean normal = w == shortSide && h == longSide;
		if (normal || flip) {
			// orientation changed: remember whether the screen is landscape now
			landscape = new Boolean(flip);
		}
	}

	/**
	 * Blocks the caller until the loop applies the state, or, with a slide, until the slide ends;
	 * an interrupt ends the wait early.
	 */
	private void requestState(final int requestState) {
		synchronized (stateLock) {
			pendingState = requestState;
			try {
				stateLock.wait();
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * sceneWasActive is updated only while a layer is shown: re-setting the same scene keeps the
	 * loop resuming it when the layer closes.
	 */
	public final void setScene(final Component scene) {
		if (currentLayer != null)
			sceneWasActive = (this.scene == scene);
		this.scene = scene;
		this.scene.enabled = false;
		requestState(1);
	}

	public final void showSplash() {
		// Nothing new is drawn until this time passes; after it the ring of dots animates.
		splashUntil = game.getElapsedTime() + 500l;
		requestState(0);
		scene = null;
	}

	/**
	 * Make this canvas current, resume rendering and wait until the current
	 * state is applied.
	 */
	public final void show() {
		display.setCurrent(this);
		setFullScreenMode(true);
		paused = false;
		running = true;
		synchronized (this) {
			notifyAll();
		}
		// Each call waits for the loop to apply one request, so after the second return at least
		// one full frame has been drawn with the state already applied.
		requestState(state);
		requestState(state);
	}

	public final void showTextBox(final String title, final String textIn, final String okLabel,
			final String cancelLabel) {
		// Input is limited to 12 characters in phone-number form; both commands reach the game
		// through commandAction.
		textBox = new TextBox(title, textIn, 12, TextField.PHONENUMBER);
		textBox.addCommand(okCommand = new Command(okLabel, Command.OK, 0));
		textBox.addCommand(new Command(cancelLabel, Command.CANCEL, 1));
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
		// Clearing running makes the loop park after its current frame and pause the scene.
		paused = true;
		running = false;
	}

	public final void commandAction(Command c, Displayable disp) {
		// The command and the screen it came from are posted together as one array.
		game.post(GameApp.COMMAND, new Object[] { c, disp });
	}

	public final void showNotify() {
		// Clearing the hold stops a key that was held while hidden from repeating.
		if (!running) {
			running = true;
			synchronized (keyLock) {
				keyHoldStart = 0;
			}
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public final void hideNotify() {
		// The loop leaves its frame loop after the current frame and parks.
		running = false;
		synchronized (keyLock) {
			if (keyHoldStart > 0) {
				keyHoldStart = 0;
			}
		}
	}

	/**
	 * Picture of the requested dialog over the dimmed background, reused between layer changes and
	 * dropped when the layer closes.
	 */
	public Image layerImage;
	public static final Dialog emptyLayer = Dialog.create(null, 0, 0, 0, null, null, 0);

	public final void run() {
		try {
			long lastTime = GameApp.currentTime();
			Graphics g;
			// Each pass takes a fresh Graphics and re-centres, draws frames while running, then
			// parks until shown again.
			while (true) {
				g = getGraphics();
				centerView(g);
				while (running) {
					long time;
					long elapsedReal = GameApp.currentTime();
					if (0 <= (elapsedReal - lastTime) && (elapsedReal - lastTime) < 0) {
						try {
							Thread.sleep(0 - elapsedReal + lastTime);
						} catch (InterruptedException ex) {
						}

						elapsedReal = GameApp.currentTime();

						lastTime = elapsedReal;
						if (!running)
							break;
					} else {
						lastTime = elapsedReal;
					}
					// Game time drives animations and slides; real time, elapsedReal, drives key
					// repeat.
					time = game.getElapsedTime();

					// Local copy so a concurrent setScene cannot swap the scene in the middle of a
					// frame.
					final Component scene = this.scene;
					switch (state) {
					case 0:
						if (time >= splashUntil) {

							// Advances the colour cycle every 150 ms, wrapping after eight frames.
							if (time >= nextFrameTime) {
								nextFrameTime = time + 150;
								animFrame++;
								if (animFrame >= paletteSize) {
									animFrame %= paletteSize;
								}
							}
							// spinning ring of dots

							backGraphics.translate(128 >> 1, 139);
							// Dot i gets palette[(animFrame + i) % 8], so each step moves the
							// colours one dot back around the ring centred at (64, 139).
							backGraphics.setColor(palette[(animFrame + 1) % paletteSize]);
							backGraphics.fillRoundRect(0, -10, 7, 7, 7, 7);
							backGraphics.setColor(palette[(animFrame + 2) % paletteSize]);
							backGraphics.fillRoundRect(7, -7, 7, 7, 7, 7);
							backGraphics.setColor(palette[(animFrame + 3) % paletteSize]);
							backGraphics.fillRoundRect(10, 0, 7, 7, 7, 7);

							backGraphics.setColor(palette[(animFrame + 4) % paletteSize]);
							backGraphics.fillRoundRect(7, 7, 7, 7, 7, 7);
							backGraphics.setColor(palette[(animFrame + 5) % paletteSize]);
							backGraphics.fillRoundRect(0, 10, 7, 7, 7, 7);
							backGraphics.setColor(palette[(animFrame + 6) % paletteSize]);
							backGraphics.fillRoundRect(-7, 7, 7, 7, 7, 7);

							backGraphics.setColor(palette[(animFrame + 7) % paletteSize]);
							backGraphics.fillRoundRect(-10, 0, 7, 7, 7, 7);
							backGraphics.setColor(palette[(animFrame + 8) % paletteSize]);
							backGraphics.fillRoundRect(-7, -7, 7, 7, 7, 7);

							backGraphics.translate(-128 >> 1, -139);
						}

						break;

					case 2:
						// Milliseconds since the slide began, from 0 to 500; with 200 ms left it
						// is 300.
						final int timePassed = 500 - Math.max(0, (int) (transitionEnd - time));

						// Only one of slideX and slideY is non-zero; with a 65-entry table at 250
						// ms the index is 64 * 250 / 500 = 32.
						final int valX = (slideX == 0 ? 0
								: (easingTable[(easingTable.length - 1) * timePassed / 500] * slideX) >> 10);
						final int valY = (slideY == 0 ? 0
								: (easingTable[(easingTable.length - 1) * timePassed / 500] * slideY) >> 10);

						// offset region
						final int revX = prevEasedX - valX;
						prevEasedX = valX;
						final int revY = prevEasedY - valY;
						prevEasedY = valY;

						backGraphics.copyArea(0, 0, slideWidth, slideHeight, slideDirection * revX,
								slideDirection * revY, Graphics.TOP | Graphics.LEFT);

						// new scene
						if (scene != null) {
							backGraphics.setClip(0, 0, slideWidth, slideHeight);
							// The new scene is offset by the distance still to travel, reaching
							// offset 0 once valX equals slideX.
							backGraphics.translate(slideDirection * (slideX - valX), slideDirection * (slideY - valY));

							scene.render(time, backGraphics);

							// Reverses the translation and restores the full view clip for the
							// next frame.
							backGraphics.translate(slideDirection * (valX - slideX), slideDirection * (valY - slideY));
							backGraphics.setClip(0, 0, 128, 160);
						}
						break;
					case 1:
						// Game state 1 draws the loading text with a spinner stepped by loadSteps,
						// state 2 the fade, any other the layer or else the scene.
						switch (game.state) {
						case 1:
							backGraphics.setColor(0);
							backGraphics.fillRect(0, 0, 128, 160);
							backGraphics.setColor(0xFFFFFF);

							backGraphics.drawString("Momencik, wgrywam", 128 >> 1, (160 >> 1) - 20,
									Graphics.BASELINE | Graphics.HCENTER);
							backGraphics.drawString(spinnerChars[game.loadSteps % spinnerChars.length], 128 >> 1,
									160 >> 1, Graphics.BASELINE | Graphics.HCENTER);
							break;
						case 2:
							game.paintFade(backGraphics);
							break;
						default:

							if (this.currentLayer != null) {
								this.currentLayer.render(time, backGraphics);
							} else if (scene != null) {
								scene.render(time, backGraphics);
							}
						}
					}

					// Copies the whole buffer to the screen with the chosen rotation at the
					// centred offset.
					g.drawRegion(backBuffer, 0, 0, 128, 160, rotation, offsetX, offsetY,
							Graphics.TOP | Graphics.LEFT);

					flushGraphics();
					try {
						final int GLOW = 100, GLOW_ID = 0;
						// Light 0 is set to level 100 every frame; the catch lets devices without
						// this API carry on.
						DeviceControl.setLights(GLOW_ID, GLOW);
					} catch (Throwable ignore) {
					}

					// Checked first without the lock and again inside it, because key events can
					// clear the hold meanwhile; the first repeat comes after 750 ms, the later
					// ones every 90 ms from the last.
					if (keyHoldStart > 0 && elapsedReal - keyHoldStart >= keyRepeatDelay) {
						synchronized (keyLock) {
							if (keyHoldStart > 0) {
								if (elapsedReal - keyHoldStart >= keyRepeatDelay) {
									// No repeat while the screen is paused or not shown.
									if (!paused && isShown())
										game.handleKey(2, heldKey);
									keyHoldStart = elapsedReal;
									keyRepeatDelay = 90;
								}
							}
						}
					}
					if (pendingState != -1) {
						synchronized (stateLock) {
							if (pendingState != -1) {
								// A splash request, or any request with no transition set,
								// switches at once and frees the waiting caller here.
								if (pendingState == 0 || pendingTransition == -1) {
									state = pendingState;
									pendingState = -1;
									if (state != 0) {
										game.post(GameApp.SIGNAL, Component.WAKE_TOKEN);
									}
									stateLock.notifyAll();

								} else {
									// start the slide transition to the requested state
									state = 2;
									nextState = pendingState;

									pendingState = -1;
									// For example pendingTransition 0 slides horizontally by 128
									// in direction -1, and 3 slides vertically by 160 in direction
									// +1.
									slideDirection = (pendingTransition & 1) == 0 ? -1 : 1;
									slideX = (pendingTransition & 2) == 0 ? 128 : 0;
									slideY = (pendingTransition & 2) == 2 ? 160 : 0;

									slideWidth = 128;
									slideHeight = 160;

									// Matches the 500 ms span that case 2 uses to compute
									// progress.
									transitionEnd = game.getElapsedTime() + 500;

									// Reset so the first frame's copyArea step is measured from
									// zero.
									prevEasedY = prevEasedX = 0;

									// Consumed, so the next request switches without a slide
									// unless a transition is set again.
									pendingTransition = -1;
								}
							}
						}
					}
					if (nextState != -1) {
						// Only when the slide ends is the caller of requestState freed.
						if (game.getElapsedTime() >= transitionEnd) {
							synchronized (stateLock) {
								state = nextState;
								nextState = -1;
								game.post(GameApp.SIGNAL, Component.WAKE_TOKEN);
								// Requires a scene; a transition finishing with none set throws
								// before the waiting caller is freed.
								scene.state = new Object();
								stateLock.notifyAll();
							}
						}
					}
					if (currentLayer != requestedLayer) {
						// Dialog changes wait until no transition is running.
						if (state != 2) {
							synchronized (sceneLock) {
								if (currentLayer != requestedLayer) {

									if (scene != null) {
										if (requestedLayer == null) {
											scene.dirty = true;
											if (sceneWasActive) {
												scene.resume();
											}
										} else if (currentLayer != null) {
											scene.dirty = true;
											scene.render(game.getElapsedTime(), backGraphics);
										} else {
											sceneWasActive = !scene.isPaused();
											if (sceneWasActive) {
												scene.pause();
											}
										}
									}
									// Dims whatever the buffer now holds before the dialog picture
									// is taken.
									drawBackgroundDots(backGraphics);
									if (requestedLayer != null) {
										layerImage = Dialog.renderToImage(requestedLayer, layerImage);
									} else {
										layerImage = null;
										System.gc(); // free the background
									}
									currentLayer = requestedLayer;
									if (currentLayer != null) {
										game.post(GameApp.SIGNAL, Component.WAKE_TOKEN);
									}

									// Frees a caller waiting in setLayerAndWait.
									sceneLock.notifyAll();
								}
							}
						}
					}
					final Boolean currentLandscape = landscape;
					if (lastLandscape != currentLandscape) {
						lastLandscape = currentLandscape;
						// Swaps the logical size to the new orientation, then re-centres and
						// re-clears the screen.
						if (currentLandscape.booleanValue()) {
							setSize(longSide, shortSide);
						} else {
							setSize(shortSide, longSide);
						}
						centerView(g);
					}
					Thread.yield();
				}
				boolean wasPaused;
				Component parked;
				// running set to false
				if ((parked = scene) != null) {
					wasPaused = parked.isPaused();
					if (!wasPaused) {
						parked.pause();
					}
				} else {
					wasPaused = false;
				}
				synchronized (this) {
					try {
						// showNotify may have set running again before this wait.
						while (!running)
							this.wait();
					} catch (InterruptedException ex) {

					}
				}
				// resume only if the same scene is still set
				if (!wasPaused && parked != null && parked == scene) {
					parked.resume();
				}
			}
		} catch (Exception ex) {
			// A failed frame does not stop the rendering: a new render thread carries on.
			new Thread(this).start();
		}
	}

	/**
	 * Copy a region of the screen buffer into an image, reusing imgIn when it
	 * is large enough.
	 * 
	 * @return image holding the region
	 */
	public final Image renderRegion(int x, int y, int width, int height, Image imgIn) {
		// A passed image is reused only if it is at least the requested size; the clip keeps
		// drawing inside width x height.
		final Image img;
		if (imgIn == null || imgIn.getWidth() < width || imgIn.getHeight() < height) {
			img = Image.createImage(width, height);
		} else {
			img = imgIn;
		}
		Graphics g = img.getGraphics();
		g.setClip(0, 0, width, height);
		// Shifting by the region origin puts buffer pixel (x, y) at (0, 0) of the result.
		g.drawImage(this.backBuffer, -x, -y, Graphics.LEFT | Graphics.TOP);
		return img;
	}

	// translucent dark tile drawn over the whole view:
	private static int[] dotPattern;
	private static int dotSize;

	/**
	 * Builds the tile once and shares it: 125 * 128 / 1000 = 16, so 16x16 tiles, 8 across and 10
	 * down, cover 128x160 exactly with a translucent dark grey.
	 */
	public static void drawBackgroundDots(final Graphics g) {
		if (dotPattern == null) {
			dotSize = 125 * Math.min(128, 160) / 1000;
			dotPattern = new int[dotSize * dotSize];
			for (int py = 0, i = 0; py < dotSize; py++)
				for (int px = 0; px < dotSize; px++, i++)
					dotPattern[i] = 0xBF0B0B0B;
		}
		for (int x = 0, dx = dotSize; x < 128; x += dx) {
			for (int y = 0, dy = dotSize; y < 160; y += dy) {
				g.drawRGB(dotPattern, 0, dotSize, x, y, dx, dy, true);
			}
		}
	}

	/**
	 * Guards layer changes; setLayerAndWait waits on it and the loop notifies it.
	 */
	private Object sceneLock = new Object();
	/**
	 * currentLayer is what the loop draws and sends input to; requestedLayer is applied by the
	 * loop only while no slide is running.
	 */
	private volatile Dialog currentLayer;
	private volatile Dialog requestedLayer;
	/**
	 * Whether the scene was running when a layer opened, deciding whether it is resumed when the
	 * layer closes.
	 */
	private boolean sceneWasActive;

	public final void setLayerAndWait(final Dialog layer) {
		synchronized (sceneLock) {
			requestedLayer = layer;
			try {
				// The render loop notifies only when the layer changes.
				if (currentLayer != layer)
					sceneLock.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * @param layer
	 *            the dialog to show over the scene, or null for none; does not wait
	 */
	public final void setLayer(Dialog layer) {
		// Applied by the loop on a later frame; the caller does not wait.
		requestedLayer = layer;
	}

	public final boolean hasLayer() {
		return this.currentLayer != null;
	}

	public final void dispatchKey(final int type, final int key) {
		boolean hasNoLayer = true;
		Dialog layer;
		if ((layer = currentLayer) != null) {
			// Here a true result from the layer passes the key on to the scene, while
			// handleSignal's true keeps the event.
			hasNoLayer = layer.handleKey(type, key);
		}
		Component scene;
		if (hasNoLayer && (scene = this.scene) != null) {
			scene.handleKey(type, key);
		}
	}

	public final void dispatchEvent(final Object ev) {
		boolean hasNoLayer = true;
		Dialog layer;
		if ((layer = currentLayer) != null) {
			// A layer that handles the signal keeps it from the scene.
			hasNoLayer = !layer.handleSignal(ev);
		}
		Component scene;
		if (hasNoLayer && (scene = this.scene) != null) {
			scene.handleSignal(ev);
		}
	}

	/**
	 * Messages go only to the scene, never to a layer.
	 */
	public final void forwardMessage(final Object msg) {
		Component scene;
		if ((scene = this.scene) != null) {
			scene.handleMessage(msg);
		}
	}

	// key handling
	private Object keyLock = new Object();
	/**
	 * 0 means no key held; only the first press starts a hold, so a second key pressed meanwhile
	 * does not replace heldKey.
	 */
	private long keyHoldStart = 0;
	private long keyRepeatDelay;
	private int heldKey;

	public final void keyPressed(final int keyCode) {
		if (!paused && isShown()) {
			synchronized (keyLock) {
				if (keyHoldStart == 0) {
					keyHoldStart = GameApp.currentTime();
					keyRepeatDelay = 750;
					heldKey = keyCode;
				}
			}
			game.handleKey(0, keyCode);
		}
	}

	public final void keyReleased(final int keyCode) {
		// The hold is cleared on any release, even of a different key and while paused; only the
		// game notification depends on pause and visibility.
		synchronized (keyLock) {
			if (keyHoldStart > 0) {
				keyHoldStart = 0;
			}
		}
		if (!paused && isShown()) {
			game.handleKey(1, keyCode);
		}
	}

	public final void clearKeyHold() {
		synchronized (keyLock) {
			if (keyHoldStart > 0) {
				keyHoldStart = 0;
			}
		}
	}
}
