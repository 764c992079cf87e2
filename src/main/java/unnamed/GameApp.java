/*
 * Runs the MIDlet's single event loop. startApp creates the screen and starts one thread, and
 * keys, dialog choices, network results, commands and signals are posted into a FIFO queue that
 * run handles one at a time. On the first START the fonts, ease tables and settings store are
 * loaded before the subclass shows its main screen. SMS and HTTP work runs on short-lived worker
 * threads that post their result back, matched to the pending request by identity, with a progress
 * dialog and a retry question in between. The framework's own settings persist as one
 * little-endian record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Framework base of the MIDlet: the start, the one event thread, screens, the game clock, images,
 * record stores and the phone's services (SMS, HTTP).
 */
public abstract class GameApp extends MIDlet implements Runnable {

    /**
     * The one GameScreen2 for the whole run; created on the first startApp and reused after a
     * resume.
     */
    public GameScreen2 screen;
    // 1 loading, 2 splash fade, 0 running
    public volatile int state;
    /**
     * Incremented three times by load, once per finished loading stage.
     */
    public int loadSteps;
    /**
     * The splash that paintFade draws; set to null once the fade reaches full black.
     */
    public Image fadeImage;
    /**
     * Clock time of prepareFade; paintFade measures both the splash second and the darkening from
     * it.
     */
    private long fadeStart;

    // paused: the first menu of this run was shown; started: terms accepted; storeReady: own
    // settings store loaded
    public boolean paused, started, storeReady;

    /**
     * All set in load; font still null is how handleEvent knows that loading has not yet run.
     */
    public BitmapFont font, smallFont, fonts, baseFont, outlineFont, mainBanner, secondaryBanner;
    /**
     * Filled by initEaseTables, 65 steps each.
     */
    public static int[] easeInTable, easeOutTable;
    public static final Random random = new Random();

    // distribution labels added to the SMS texts
    public String appPackage = "", appLabel = "";
    // the SMS numbers are kept hidden: these values turn none of them into a real number
    public static int keyBase = 0, keyDivisor = 1;

    // next new-version check, and next premium-service offer
    public long expiryTime;
    /**
     * From this time on isExpired reports the premium-service offer; persisted in the settings
     * record.
     */
    private long offerTime;
    /**
     * Index into the service lists; hasSelection accepts only 0 to categoryNames.length - 1, so a
     * negative value turns the offer off.
     */
    public int selectedIndex;

    // The operator's premium-service list is not rebuilt: one stand-in entry.
    public static final String[] categoryNames = { "SERWIS" };
    public static final String[] descriptions = { "Serwis operatora (wpis zast\u0119pczy)" };
    public static final String[] blankLabels = { "Koszt: 0,00z\u0142" };
    public static final int[] noValues = { 0 };

    /**
     * Name of the store for this class's own state; readState and writeState act only when given
     * this name.
     */
    private static final String SETTINGS = "SETTINGS";
    /**
     * One day in milliseconds, the unit of every nag interval.
     */
    private static final long DAY = 86400000L;
    /**
     * Codes used inside the framework; they share one queue with EXIT, COMMAND and SIGNAL, so all
     * values must differ.
     */
    private static final int START = 0, KEY = 1, CHOICE = 2, SENT = 3, DATA = 5;
    // event codes the screens post
    static final int EXIT = 10, COMMAND = 16, SIGNAL = 17;

    /**
     * FIFO of {Integer code, argument} pairs, guarded by its own monitor, which post notifies and
     * run waits on.
     */
    private final Vector queue = new Vector();
    /**
     * The single consumer of the queue; it is passed to saveOnExit.
     */
    private Thread eventThread;

    // the framework's own progress / retry dialog and the request it belongs to
    private Dialog ownDialog;
    /**
     * Laid out as {url, or null for SMS; number or POST body; SMS text; error text; progress
     * text}. SENT and DATA results for any other array are dropped.
     */
    private Object[] request;

    public GameApp() {
    }

    /**
     * Every start or resume posts START. Only the first call builds the screen, enters loading
     * state 1 and starts the event thread, so a resume neither reloads nor starts a second
     * consumer.
     */
    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen2(this);
            state = 1;
            eventThread = new Thread(this);
            eventThread.start();
        }
        post(START, null);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Subclass hook, called on the event thread once loading has finished.
     */
    protected abstract void showMainScreen();

    /** loads fonts, ease tables and the settings store, then hands over to the game */
    private void load() {
        font = loadFont("font");
        loadSteps++;
        smallFont = loadFont("fontS");
        outlineFont = loadFont("fontB");
        // Every font role except the small and outline ones shares the base font object.
        fonts = baseFont = mainBanner = font;
        secondaryBanner = outlineFont;
        loadSteps++;
        // The tables must exist before the screen takes its easing table from them.
        initEaseTables();
        screen.easingTable = easeOutTable;
        // A missing or unreadable settings store is not fatal: storeReady stays false and the
        // fields keep their defaults until activate writes the store.
        try {
            loadStore(SETTINGS);
            storeReady = true;
        } catch (RecordStoreException e) {
            storeReady = false;
        }
        loadSteps++;
        // Runs last, after loadSteps has reached 3.
        showMainScreen();
    }

    /** the strip holds 112 equal glyph cells (see BitmapFont) */
    private static BitmapFont loadFont(String name) {
        Image img = loadImage(name);
        // Every glyph gets the same width, the strip width divided by 112. Each of the 56 chars
        // carries w in both its high and low byte, so a 560 px strip gives 5 px in both halves of
        // every char.
        int w = img.getWidth() / 112;
        StringBuffer widths = new StringBuffer();
        for (int i = 0; i < 56; i++) {
            widths.append((char) ((w << 8) | w));
        }
        return new BitmapFont(img, widths.toString());
    }

    /** ease tables of 65 steps, 0..1024 */
    protected void initEaseTables() {
        easeInTable = new int[65];
        easeOutTable = new int[65];
        for (int i = 0; i < 65; i++) {
            // Quadratic curves: at step 32, easeIn is 32*32*1024/4096 = 256 and easeOut is 1024 -
            // 256 = 768. Both run from 0 at step 0 to 1024 at step 64.
            easeInTable[i] = i * i * 1024 / (64 * 64);
            easeOutTable[i] = 1024 - (64 - i) * (64 - i) * 1024 / (64 * 64);
        }
    }

    protected final void prepareFade() {
        // The fade's timing starts at this call; state 2 lasts until paintFade sets 0.
        fadeStart = getTime();
        state = 2;
    }

    /** shows the splash for a second, then darkens it over 700 ms */
    public final void paintFade(Graphics g) {
        long t = getTime() - fadeStart;
        g.drawImage(fadeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (t > 1000) {
            // Alpha climbs from 0 at 1000 ms to 255 at 1700 ms; at t = 1350 it is 350 * 255 / 700
            // = 127, about half dark.
            int alpha = (int) Math.min(255, (t - 1000) * 255 / 700);
            // One row of translucent black (alpha in the top byte, colour 0), drawn with
            // processAlpha over the 128 x 160 area.
            int[] row = new int[128];
            for (int i = 0; i < 128; i++) {
                row[i] = alpha << 24;
            }
            g.drawRGB(row, 0, 0, 0, 0, 128, 160, true);
            // Full black ends the splash: the image is released and state 0 hands over to the
            // running game.
            if (alpha == 255) {
                fadeImage = null;
                state = 0;
            }
        }
    }

    // ---- the event thread ----

    public final void post(int code, Object arg) {
        // Append and notify under the queue's lock, so run cannot miss the wake-up between its
        // isEmpty check and its wait.
        synchronized (queue) {
            queue.addElement(new Object[] { new Integer(code), arg });
            queue.notify();
        }
    }

    public final void run() {
        while (true) {
            Object[] ev;
            synchronized (queue) {
                // A loop rather than an if, since wait can return on an interrupt with the queue
                // still empty.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // The element is taken and removed under the lock, then handled outside it, so
                // posting threads never wait on a slow handler.
                ev = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // A RuntimeException is printed and the loop goes on, so one failing event does not
            // stop later input; only a true return from handleEvent ends the thread.
            try {
                if (handleEvent(((Integer) ev[0]).intValue(), ev[1])) {
                    return;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches one event on the event thread. It returns true only when EXIT has saved the
     * settings and the MIDlet was destroyed; if that save fails, the app keeps running.
     */
    private boolean handleEvent(int code, Object arg) {
        Component scene = screen.scene;
        switch (code) {
        case START:
            // The screen is shown on every START; load runs only while font is still null, that is
            // on the first START.
            screen.show();
            if (font == null) {
                load();
            }
            break;
        case KEY:
            // The {type, code} pair built by handleKey.
            int[] key = (int[]) arg;
            screen.dispatchKey(key[0], key[1]);
            break;
        case CHOICE:
            // A choice on the framework's own progress or retry dialog is answered here; every
            // other dialog's choice goes to the screen.
            if (arg == ownDialog) {
                answerOwnDialog();
            } else {
                screen.forwardMessage(arg);
            }
            break;
        case SENT:
        case DATA:
            Object[] r = (Object[]) arg;
            // Identity check: a late result from an earlier request, or one arriving after the
            // request was finished, is ignored.
            if (r[0] != request) {
                break;
            }
            // Null means the SMS failed, or the HTTP call failed or answered with a code other
            // than 200. The user is asked, using the request's error text, whether to try again.
            if (r[1] == null) {
                ownDialog = Dialog.create(screen, 0, (String) request[3], Dialog.YES_NO);
                screen.setLayerAndWait(ownDialog);
                break;
            }
            finishRequest(r[1]);
            break;
        case EXIT:
            if (saveOnExit(eventThread)) {
                destroyApp(true);
                notifyDestroyed();
                return true;
            }
            break;
        case COMMAND:
            if (scene != null) {
                // COMMAND carries an array whose first element is the Command; it is dropped when
                // no scene is set.
                scene.onCommand((Command) ((Object[]) arg)[0]);
            }
            break;
        case SIGNAL:
            screen.dispatchEvent(arg);
            break;
        }
        return false;
    }

    /** maps the number keys 2,8,4,6,5 to up, down, left, right, fire and 1,3 to the soft keys */
    public final void handleKey(int type, int raw) {
        // Any other code passes through unchanged. The mapped values -1..-7 are what components
        // test; Dialog, for example, treats -3 and -4 as left and right and -5 as fire.
        int code = raw;
        switch (raw) {
        case '2': code = -1; break;
        case '8': code = -2; break;
        case '4': code = -3; break;
        case '6': code = -4; break;
        case '5': code = -5; break;
        case '1': code = -6; break;
        case '3': code = -7; break;
        }
        // Keys are queued rather than handled here, so they are processed on the event thread in
        // order with every other event.
        post(KEY, new int[] { type, code });
    }

    /** a dialog's confirmed choice */
    final void dialogChosen(Dialog d) {
        // Queued so the choice is handled on the event thread, where handleEvent routes it to the
        // framework or to the screen.
        post(CHOICE, d);
    }

    public final void switchScreen(int newState) {
        // The old scene is released after the splash is shown and before the new one is built, so
        // its resources can be freed before the next screen loads its own.
        Component old = screen.scene;
        screen.showSplash();
        if (old != null) {
            old.release();
        }
        // releaseResources lets a subclass map the state first; createScreen returns {scene,
        // state}, and the scene becomes the screen's content.
        Object[] created = createScreen(releaseResources(newState));
        screen.setScene((Component) created[0]);
    }

    /**
     * Identity by default; subclasses may override.
     */
    protected int releaseResources(int state) {
        return state;
    }

    /** state 4: the publisher's catalogue of other games, an ad service (stand-in) */
    protected Object[] createScreen(int state) {
        return new Object[] { new CatalogueScreen(screen, this), new Integer(state) };
    }

    // ---- time and randomness ----

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public final long getTime() {
        return currentTime();
    }

    public final long getElapsedTime() {
        return getTime();
    }

    /** 0..n, both ends included */
    public static int randomInt(int n) {
        // Random.nextInt needs a positive bound, so n must be at least 0; randomInt(3) returns one
        // of 0, 1, 2, 3.
        return random.nextInt(n + 1);
    }

    // ---- images ----

    public static Image loadImage(String name) {
        try {
            // Read from the JAR root as name.png; a missing file becomes an unchecked exception,
            // which run catches and prints when it happens while handling an event.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("no image " + name);
        }
    }

    /** nine pieces of a 3x3 grid, 0..8 row by row */
    public static Image[] sliceImage9(Image img) {
        // Integer division drops any remainder: a 31 x 31 image gives 10 x 10 pieces with its last
        // row and column unused, and piece 4 is the centre.
        int w = img.getWidth() / 3;
        int h = img.getHeight() / 3;
        Image[] parts = new Image[9];
        for (int i = 0; i < 9; i++) {
            parts[i] = Image.createImage(img, (i % 3) * w, (i / 3) * h, w, h, 0);
        }
        return parts;
    }

    /** hue 0..359, saturation and value 0..255 */
    public static int[] rgbToHsv(int rgb) {
        // Example 0xFF8000: r 255, g 128, b 0, so max 255 and d 255; h = (7680 / 255 + 360) % 360
        // = 30, s 255, v 255.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        int d = max - min;
        int h = 0;
        if (d != 0) {
            if (max == r) {
                // Adding 360 before % 360 keeps the hue in range when blue exceeds green: r 255, g
                // 0, b 255 gives -60 + 360 = 300.
                h = (60 * (g - b) / d + 360) % 360;
            } else if (max == g) {
                h = 60 * (b - r) / d + 120;
            } else {
                h = 60 * (r - g) / d + 240;
            }
        }
        // Saturation is 0 for black, which avoids dividing by zero.
        return new int[] { h, max == 0 ? 0 : d * 255 / max, max };
    }

    /** a copy in hue h and saturation s, each pixel's brightness scaled by v */
    public static Image tintImage(Image img, int h, int s, int v) {
        int w = img.getWidth(), ht = img.getHeight();
        int[] px = new int[w * ht];
        img.getRGB(px, 0, w, 0, 0, w, ht);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // Only the source's brightest channel survives, scaled by v/255: a pixel whose largest
            // channel is 200 gets brightness 100 at v 128. The alpha byte is kept as it was.
            int bright = Math.max((p >> 16) & 0xFF, Math.max((p >> 8) & 0xFF, p & 0xFF)) * v / 255;
            px[i] = (p & 0xFF000000) | hsvToRgb(h, s, bright);
        }
        // true keeps the per-pixel alpha in the new image.
        return Image.createRGBImage(px, w, ht, true);
    }

    private static int hsvToRgb(int h, int s, int v) {
        // f is the position inside the 60-degree sector, scaled to 0..255. For h 30, s 255, v 255
        // this gives f 127, p 0 and t 127, so sector 0 yields 0xFF7F00.
        int sector = h / 60, f = (h % 60) * 255 / 60;
        int p = v * (255 - s) / 255, q = v * (255 - s * f / 255) / 255, t = v * (255 - s * (255 - f) / 255) / 255;
        int r, g, b;
        switch (sector) {
        case 0: r = v; g = t; b = p; break;
        case 1: r = q; g = v; b = p; break;
        case 2: r = p; g = v; b = t; break;
        case 3: r = p; g = q; b = v; break;
        case 4: r = t; g = p; b = v; break;
        // Sector 5, and any h of 360 or more, falls through to this case.
        default: r = v; g = p; b = q;
        }
        return (r << 16) | (g << 8) | b;
    }

    // ---- record stores: one record per stage, from 1 ----

    public final void loadStore(String name) throws RecordStoreException {
        // Opened without create, so a missing store throws. Each record goes to readState with its
        // 1-based stage, and a null record is read as an empty stream.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            for (int stage = 1; stage <= rs.getNumRecords(); stage++) {
                byte[] data = rs.getRecord(stage);
                readState(name, stage, new ByteArrayInputStream(data == null ? new byte[0] : data));
            }
        } finally {
            // Closed in finally even when readState throws, so every open is matched by a close.
            rs.closeRecordStore();
        }
    }

    public final void saveStore(String name) throws RecordStoreException {
        // Only records that already exist are rewritten, one writeState call each. A newly created
        // store has none, which is why activate runs resetStore first.
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            for (int stage = 1; stage <= rs.getNumRecords(); stage++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writeState(name, stage, out);
                byte[] data = out.toByteArray();
                rs.setRecord(stage, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /** lays the store out anew: the settings store holds one record */
    public void resetStore(String name) {
        if (name.equals(SETTINGS)) {
            // One null record, stored empty by writeRecords, for saveStore to fill.
            writeRecords(name, new byte[1][]);
        }
    }

    /** replaces the store by these records (null = empty) */
    public final void writeRecords(String name, byte[][] records) {
        try {
            // Deleting first makes the new records start again at id 1; a store that does not
            // exist yet throws here, and that is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < records.length; i++) {
                byte[] r = records[i] == null ? new byte[0] : records[i];
                rs.addRecord(r, 0, r.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            // A failure is shown to the user through the framework's OK dialog rather than thrown.
            handleStoreError(e);
        }
    }

    protected void writeState(String name, int stage, ByteArrayOutputStream datas) {
        // Stage 1 of SETTINGS is 20 bytes: two 8-byte times and a 4-byte index, in the order
        // readState reads them.
        if (name.equals(SETTINGS) && stage == 1) {
            writeLong(datas, expiryTime, 8);
            writeLong(datas, offerTime, 8);
            writeLong(datas, selectedIndex, 4);
        }
    }

    protected void readState(String name, int stage, ByteArrayInputStream datas) {
        if (name.equals(SETTINGS) && stage == 1) {
            expiryTime = readLong(datas, 8);
            offerTime = readLong(datas, 8);
            selectedIndex = (int) readLong(datas, 4);
        }
    }

    /** little-endian, the given number of bytes */
    public static void writeLong(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Lowest byte first: 258 written with 4 bytes becomes 02 01 00 00.
            out.write((int) (value >> (i << 3)) & 0xFF);
        }
    }

    public static long readLong(ByteArrayInputStream in, int bytes) {
        // Example: bytes FF FF FF FF read with bytes = 4 give 0xFFFFFFFF, which the shift left by
        // 32 and the arithmetic shift right by 32 turn into -1.
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            // ByteArrayInputStream.read returns -1 at the end, and -1 & 0xFF is 255, so bytes past
            // the end read as 0xFF and an empty record yields -1 for each field.
            value |= (long) (in.read() & 0xFF) << (i << 3);
        }
        // sign-extend values shorter than a long
        return bytes < 8 ? (value << (64 - (bytes << 3))) >> (64 - (bytes << 3)) : value;
    }

    public static void writeFloat(ByteArrayOutputStream out, float value) {
        // Stored as the float's bit pattern in 4 bytes, which readFloat turns back into the same
        // value.
        writeLong(out, Float.floatToIntBits(value), 4);
    }

    public static float readFloat(ByteArrayInputStream in) {
        return Float.intBitsToFloat((int) readLong(in, 4));
    }

    public final void handleStoreError(RecordStoreException e) {
        // Shown as the framework's own dialog; its OK reaches answerOwnDialog with no request
        // pending, and the dialog simply closes.
        showOwnDialog(Dialog.create(screen, 0, "B\u0142\u0105d zapisu danych w telefonie: " + e.getMessage(), Dialog.OK));
    }

    /** the terms were accepted: the settings store is written */
    public boolean activate() {
        // Set before writing, so even a failed write leaves the terms accepted for this run.
        started = true;
        // Only the first activation starts the clocks: the new-version check comes in 7 days and
        // the first offer in 3.
        if (expiryTime == 0) {
            expiryTime = currentTime() + 7 * DAY;
            offerTime = currentTime() + 3 * DAY;
        }
        try {
            // resetStore must run before saveStore, which only overwrites records that already
            // exist.
            resetStore(SETTINGS);
            saveStore(SETTINGS);
            storeReady = true;
            return true;
        } catch (RecordStoreException e) {
            handleStoreError(e);
            return false;
        }
    }

    /**
     * Subclasses may save more; returning false keeps the app running on EXIT.
     */
    protected boolean saveOnExit(Thread thread) {
        return saveSettings();
    }

    private boolean saveSettings() {
        try {
            saveStore(SETTINGS);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    // ---- nags: the new-version check and the premium-service offer ----

    /** next new-version check after: 0 check failed, 1 up to date, 2 ordered, 3 declined */
    public final boolean setTrialPeriod(int result) {
        // Indexed by result, so only 0 to 3 are valid: a declined update (3) is checked again in 7
        // days, a failed check (0) the next day.
        final int[] days = { 1, 14, 30, 7 };
        expiryTime = currentTime() + days[result] * DAY;
        return saveSettings();
    }

    /** the time of the premium-service offer has come */
    public final boolean isExpired() {
        // With the single service entry, this needs selectedIndex 0 and the offer time reached.
        return hasSelection() && offerTime <= currentTime();
    }

    public final boolean extendDay() {
        // Postpones the offer and persists it at once; the result tells whether the settings were
        // saved.
        offerTime = currentTime() + DAY;
        return saveSettings();
    }

    public final boolean extendWeek() {
        offerTime = currentTime() + 7 * DAY;
        return saveSettings();
    }

    public final boolean hasSelection() {
        return selectedIndex >= 0 && selectedIndex < categoryNames.length;
    }

    /** the offer text of a service */
    public static String isDigitsFrom(String description, String label) {
        return new StringBuffer(description).append("\n\nAby zamówić, naciśnij OK. ").append(label).toString();
    }

    // ---- phone services ----

    /** sends an SMS on a worker thread; the screen hears onSmsSent(sent) */
    public final void sendSms(String progress, String number, String text, String errorText) {
        // SMS requests keep index 0 null, which is how the worker, handleEvent and finishRequest
        // tell them from HTTP.
        startRequest(new Object[] { null, number, text, errorText, progress });
    }

    /** an HTTP request on a worker thread; the screen hears onData(body), null when declined */
    public final void sendRequest(String progress, String url, byte[] postData, String errorText) {
        // The URL in index 0 marks an HTTP request; index 2 stays null.
        startRequest(new Object[] { url, postData, null, errorText, progress });
    }

    private void startRequest(final Object[] req) {
        // Only one request is pending: starting another replaces it, and results for the replaced
        // one then fail the identity check in handleEvent.
        request = req;
        // The progress dialog has no buttons, so fire on it posts no choice; it stays up until the
        // result arrives.
        showOwnDialog(Dialog.create(screen, 0, (String) req[4], new String[0]));
        new Thread() {
            public void run() {
                Object result = null;
                try {
                    // Runs off the event thread, so a slow send does not hold up the event queue.
                    result = req[0] == null ? sms((String) req[1], (String) req[2]) : http((String) req[0], (byte[]) req[1]);
                } catch (Exception e) {
                    // not sent: the retry question follows
                }
                // Every outcome, exceptions included, posts exactly one result that carries the
                // request array itself for matching.
                post(req[0] == null ? SENT : DATA, new Object[] { req, result });
            }
        }.start();
    }

    private static Object sms(String number, String text) throws IOException {
        MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(text);
            c.send(m);
        } finally {
            c.close();
        }
        // Any non-null result counts as sent; finishRequest reports result != null.
        return Boolean.TRUE;
    }

    private static Object http(String url, byte[] postData) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
            if (postData != null) {
                // POST is used only when a body is given, and the body is written before the
                // response code is read, since reading the code sends the request.
                c.setRequestMethod(HttpConnection.POST);
                c.openOutputStream().write(postData);
            }
            // A code other than 200 gives null, which is handled like a failure: the retry
            // question is shown.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads byte by byte until the end of the stream, holding the whole body in memory.
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            in.close();
            return body.toByteArray();
        } finally {
            // Closed in finally, including after the early null return.
            c.close();
        }
    }

    /** the retry question was answered: Tak sends again, Nie tells the screen */
    private void answerOwnDialog() {
        // No pending request means the answered dialog was an OK-only message such as the storage
        // error, so it just closes.
        if (request == null) {
            ownDialog = null;
            screen.setLayerAndWait(null);
        } else if (ownDialog.getSelection() == 0) {
            // Tak (index 0) resends the same request array, so its new result still matches.
            startRequest(request);
        } else {
            // Nie ends the request with null: the scene hears onSmsSent(false) or onData(null).
            finishRequest(null);
        }
    }

    private void finishRequest(Object result) {
        // The kind is read before request is cleared; once cleared, any late result for this
        // request fails the identity check.
        boolean sms = request[0] == null;
        request = null;
        ownDialog = null;
        // The dialog layer is removed before the callback, so the scene has no framework dialog
        // over it while it handles the result.
        screen.setLayerAndWait(null);
        Component scene = screen.scene;
        if (scene == null) {
            return;
        }
        if (sms) {
            scene.onSmsSent(result != null);
        } else {
            scene.onData((byte[]) result);
        }
    }

    private void showOwnDialog(Dialog d) {
        // Remembered so that CHOICE events from this dialog are answered here instead of reaching
        // the screen.
        ownDialog = d;
        screen.setLayerAndWait(d);
    }

    /** hands the address to the phone; true when handed over */
    public final boolean openUrl(String url) {
        try {
            // Any exception, such as a scheme the phone cannot handle, counts as not handed over.
            platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void showPhoneInput() {
        screen.showTextBox("Numer telefonu", "", "OK", "Anuluj");
    }

    /** nine digits, optionally after +48 */
    public static boolean isPhoneNumber(String s) {
        // +48 is stripped once: +48123456789 and 123456789 pass, while 0048123456789 and 12345678
        // fail.
        if (s.startsWith("+48")) {
            s = s.substring(3);
        }
        if (s.length() != 9) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static String decodeUtf8(byte[] data) {
        try {
            // UnsupportedEncodingException is an IOException, so a phone without UTF-8 falls back
            // to its default encoding.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }
}
