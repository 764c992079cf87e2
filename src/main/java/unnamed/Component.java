package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/* Base class for screen components: holds position and size, keeps a pausable
   local clock, offers a clip stack for nested drawing and a slide-in effect.
   draw() returns whether the component should be redrawn on the next pass. */
public abstract class Component {

    /* Relative time of the current render pass, with paused time left out.
       Shared by all effects so they don't need to carry their own time parameter. */
    protected long localTime;

    // Graphics context for the current render pass, set during render() and cleared after.
    protected Graphics graphics;

    // Screen that owns this component.
    public final GameScreen2 context;

    // position and size of the component, relative to the screen
    public int posX, posY, width, height;

    // if true, the component redraws itself on the next draw()
    public boolean dirty;

    // Absolute time passed to render() for the current render pass.
    protected long time;

    // Compared with the last seen value on each render; a change marks the component dirty.
    public volatile Object state;

    // end time of the slide effect
    private long effectEnd;

    // full offset of the slide effect
    private int shiftX;
    /**
     * Slide offset on the vertical axis; only one of shiftX and shiftY is nonzero for a given
     * effect.
     */
    private int shiftY;

    /* Slide effect request: [0] Integer flags, [1] Long start time, [2] Boolean finished.
       Read during draw; a new array starts a new effect. */
    volatile Object[] effectData;

    /**
     * Zero means running, so a pause started at game time zero would read as not paused.
     */
    private long pauseStart = 0;

    /* Total time spent paused. Subtracted from game time to compute localTime
       so all relative timing effectively freezes while the component is paused. */
    private long elapsed;

    /**
     * Compared by reference, so changing fields inside the same state object does not mark the
     * component dirty.
     */
    private Object lastState;

    /**
     * Each entry holds clip x, y, width, height and translate x, y; entries are reused across
     * passes, not reallocated.
     */
    private int[][] clipStack;
    private int clipDepth;
    public static final Object WAKE_TOKEN = new Object();
    public boolean enabled = true;
    /**
     * Last effect array seen by applySlide; a reference change, not a content change, restarts the
     * slide.
     */
    private Object[] lastEffect;
    private int previousShiftX;
    private int previousShiftY;
    private int curShiftX;
    private int curShiftY;
    private int effectDirection;

    public Component(GameScreen2 ctx, int w, int h) {
        this(ctx, 0, 0, w, h);
    }

    public Component(GameScreen2 ctx, int x, int y, int w, int h) {
        context = ctx;
        posX = x;
        posY = y;
        width = w;
        height = h;
        dirty = true;
        enabled = true;
    }

    // Freezes relative timing for this component. Drawing still happens in the render pass.
    public final void pause() {
        // Calling pause twice moves the pause start forward and drops the first paused span from
        // elapsed.
        pauseStart = context.game.getTime();
    }

    // Unfreezes relative timing by accumulating the paused duration.
    public final void resume() {
        // Must follow a pause(); with pauseStart at zero this adds the whole current game time to
        // elapsed.
        elapsed += context.game.getTime() - pauseStart;
        pauseStart = 0;
    }


    public final boolean isPaused() {
        return pauseStart != 0;
    }

    /* Returns time relative to this component's own clock, accounting for pauses.
       Effects use this to measure their progress independently of the global game clock. */
    public final long getElapsed(long currentTime) {
        // While paused this returns the same value for any currentTime, so effects stop advancing.
        return timeOrPauseStart(currentTime) - elapsed;
    }

    private long timeOrPauseStart(long now) {
        return pauseStart == 0 ? now : pauseStart;
    }

    // Render pass entry point. Syncs state and calls draw(). Translates the graphics origin
    // to the component's position before drawing, then undoes it.

    public final void render(long currentTime, Graphics g) {
        time = currentTime;
        // Set before draw() so every effect in this pass reads one consistent time.
        localTime = timeOrPauseStart(time) - elapsed;
        graphics = g;
        // A disabled component is marked dirty every pass, so it repaints until handleSignal
        // enables it again.
        if (!enabled) {
            dirty = true;
        } else {
            Object s = state;
            if (s != lastState) {
                lastState = s;
                dirty = true;
            }
        }
        g.translate(posX, posY);
        // draw() decides the next dirty value, overriding the flag set from state above.
        dirty = draw();
        g.translate(-posX, -posY);
        graphics = null;
    }

    /**
     * Only valid inside draw(), since graphics is null outside render().
     */
    protected final void saveClip() {
        if (clipStack == null) {
            clipStack = new int[3][6];
        } else if (clipDepth >= clipStack.length) {
            // Grows by three entries, keeping the existing arrays so saved values stay in place.
            int[][] newClipStack = new int[clipStack.length + 3][];
            for (int i = 0; i < newClipStack.length; i++) {
                newClipStack[i] = i < clipStack.length ? clipStack[i] : new int[6];
            }
            clipStack = newClipStack;
        }
        final int[] clip = clipStack[clipDepth++];
        clip[0] = graphics.getClipX();
        clip[1] = graphics.getClipY();
        clip[2] = graphics.getClipWidth();
        clip[3] = graphics.getClipHeight();
        clip[4] = graphics.getTranslateX();
        clip[5] = graphics.getTranslateY();
    }

    protected final void restoreClip() {
        // Each restoreClip must pair with an earlier saveClip; an extra call goes below zero and
        // fails.
        clipDepth--;
        final int[] clip = clipStack[clipDepth];
        // Translate is relative, so the difference from the current origin is applied to get back
        // to the saved one.
        graphics.translate(clip[4] - graphics.getTranslateX(), clip[5] - graphics.getTranslateY());
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    protected final void reapplyClip() {
        // Restores the top saved clip without popping it, for resetting between nested draws.
        final int[] clip = clipStack[clipDepth - 1];
        graphics.translate(clip[4] - graphics.getTranslateX(), clip[5] - graphics.getTranslateY());
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    protected abstract boolean draw();


    /* Hook for handling keypad events directly on the component.
       Default implementation does nothing; override in subclasses. */
    public boolean handleKey(int type, int key) {
        return true;
    }

    public void onSmsSent(boolean b) {
    }
    public void onData(byte[] data) {
    }
    public void onCommand(Command cmd) {
    }

    public boolean handleSignal(Object signal) {
        // Only the shared WAKE_TOKEN instance counts; an equal but different object is ignored.
        final boolean wakeup = signal == WAKE_TOKEN;
        if (wakeup) {
            enabled = true;
        }

        return wakeup;
    }
    public void handleMessage(Object message) {
    }

    public void release() {
        // Skipped while a render pass is running so draw() does not lose its clip stack.
        if (graphics == null) {
            clipStack = null;
        }
    }


    protected final void applySlide() {
        final Object[] s = effectData;
        // a new effect was requested for this component
        if (s != lastEffect) {
            lastEffect = s;
            // The effect lasts 500 ms of local time counted from the start time stored in the
            // request.
            effectEnd = ((Long) s[1]).longValue() + 500L /* easing time */;
            final int effectFlags = ((Integer) s[0]).intValue();
            // Flag bit 1 picks the direction, and bit 2 picks vertical over horizontal movement.
            effectDirection = (effectFlags & 1) == 0 ? -1 : 1;
            shiftX = ((effectFlags & 2) == 0 ? width : 0);
            shiftY = ((effectFlags & 2) == 2 ? height : 0);
            previousShiftX = 0;
            previousShiftY = 0;
        }
        // if there is animation to perform
        if (localTime < effectEnd) {
            dirty = true;
            // Runs from 0 up to 500 as the effect nears its end, then indexes the easing table
            // across its full length.
            final int easingProgress = 500 - Math.max(0, (int) (effectEnd - localTime));
            // The table values are scaled so 1024 means full offset; for example 512 with width
            // 240 gives 120.
            curShiftX = (shiftX == 0 ? 0 : ((context.easingTable[(context.easingTable.length - 1) * easingProgress / 500] * shiftX) >> 10));
            curShiftY = (shiftY == 0 ? 0 : ((context.easingTable[(context.easingTable.length - 1) * easingProgress / 500] * shiftY) >> 10));
            final int dx = previousShiftX - curShiftX;
            previousShiftX = curShiftX;
            final int dy = previousShiftY - curShiftY;
            previousShiftY = curShiftY;
            // move the previous offset
            graphics.copyArea(0, 0, width, height, effectDirection * dx, effectDirection * dy, Graphics.TOP | Graphics.LEFT);
            // move to the current offset
            graphics.translate(effectDirection * (shiftX - curShiftX), effectDirection * (shiftY - curShiftY));
        }
    }


    /**
     * Pairs with applySlide in the same draw; it undoes the translate applied there.
     */
    protected final boolean endSlide() {
        if (localTime < effectEnd) {
            // move back to the base offset
            graphics.translate(effectDirection * (curShiftX - shiftX), effectDirection * (curShiftY - shiftY));
            return true;
        }
        // Marks the effect finished once and unpauses the screen only if no newer effect replaced
        // it.
        if (lastEffect != null && !((Boolean) lastEffect[2]).booleanValue()) {
            lastEffect[2] = new Boolean(true);
            if (effectData == lastEffect) {
                context.paused = false;
            }
        }
        return false;
    }
}
