package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title menu: new game, continue and exit.
 */
public final class LoadFlags extends Scene {
    /** 1 while a continued game makes its first arrival, so the entrance scripts are skipped. */
    public static final class Flags {
        public static int value = 0;
    }

    /** The ints of the save being continued, handed to the new world. */
    public static final class Prefs {
        public static int[] cache = null;
    }

    public LoadFlags(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final boolean isDone() {
        return true;
    }

    public final void update() {
    }

    public final void draw(Graphics g) {
    }

    public final void handleKey(int key) {
    }

    public final void handleRelease(int key) {
    }

    public final void dispose() {
    }
}
