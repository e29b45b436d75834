package unnamed;

import javax.microedition.lcdui.Display;

import control.GameMIDlet;

/**
 * Test helper: a MIDlet that starts the game as the host does and then runs a scripted player
 * inside the emulator, where the game's classes and resources load. It prints PASS or the failure,
 * and Emulator judges it from outside and ends the emulator.
 */
public abstract class Scenario extends GameMIDlet implements Runnable {
    protected MainCanvas canvas;
    private boolean started = false;

    protected abstract void play() throws Exception;

    /** The host's first start runs the player; a later one, the host's resume, reaches the game. */
    protected void startApp() {
        if (started) {
            super.startApp();
            return;
        }
        started = true;
        new Thread(this).start();
    }

    public void run() {
        try {
            play();
            System.out.println("SCENARIO PASS");
        } catch (Throwable t) {
            t.printStackTrace();
            System.out.println("SCENARIO FAIL " + t);
        }
    }

    /** Starts the game the way the host does: GameMIDlet.startApp shows the MainCanvas. */
    protected void startGame() throws Exception {
        super.startApp();
        waitFor("the canvas on the display", new Condition() {
            public boolean holds() {
                return Display.getDisplay(Scenario.this).getCurrent() != null;
            }
        });
        canvas = (MainCanvas) Display.getDisplay(this).getCurrent();
    }

    protected static void frames(int n) throws InterruptedException {
        Thread.sleep(n * (long) (MainCanvas.frameDelay + 5));
    }

    /** Presses and releases a key as the player does, leaving a few frames after each. */
    protected void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        frames(2);
        canvas.keyReleased(key);
        frames(2);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitFor(String what, Condition c) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (c.holds()) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void check(String what, boolean ok) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }
}
