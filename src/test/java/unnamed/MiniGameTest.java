/*
 * Runs each minigame scenario inside the emulator from a JUnit method that hands its class to
 * Emulator.run. Mini gives every scenario a fresh pet, world and GameState and enters a minigame
 * from the map. It then advances the game itself, calling update and draw once per frame, and
 * polls a condition after each frame up to a bound. Keys go straight to handleKey. Checks read the
 * minigame's public fields, the pet's hunger, MainCanvas.frameDelay and pixels read back from an
 * offscreen image, so every frame the checks rely on must have been drawn into that image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The three minigames of GameState states 6 to 8, driven as GameState drives them: entered from
 * the map (state 1) through the wipe, then update/draw per frame and handleKey per key.
 */
public class MiniGameTest {
    /** Shared driver: a GameState with a pet and a constructed world, frames drawn offscreen. */
    public abstract static class Mini extends Scenario {
        /**
         * The instance that update, draw and handleKey go to; state, pet, world and the current
         * minigame are read through GameState's static fields.
         */
        GameState gs;
        Image screen;
        /**
         * Origin of the pixel probes: cell i of the 3x3 grid is sampled at mw - 30 + i % 3 * 30,
         * mh - 30 + i / 3 * 30, so cell 4 is at (mw, mh) and cell 0 at (mw - 30, mh - 30).
         */
        int mw = ScreenLayout.menuWidth;
        int mh = ScreenLayout.menuHeight;

        void setUp() {
            // Fresh pet and world are assigned before the GameState is built, replacing whatever
            // an earlier scenario left in the static fields.
            GameState.pet = new Pet();
            GameState.world = new GameWorld();
            gs = new GameState();
            // Full screen size, so every draw lands on pixels that pixel() can read back.
            screen = Image.createImage(ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        }

        /** From the map, as the pet page of the in-game menu does. */
        MiniGame enter(final int state) throws Exception {
            // Forces the map as the state being left, then steps frames through the wipe until the
            // requested state is current; the minigame is only read after that switch.
            GameState.state = 1;
            GameState.enterState(state);
            until("state " + state, new Condition() {
                public boolean holds() {
                    return GameState.state == state;
                }
            });
            return GameState.minigame;
        }

        void step() {
            // Update before draw, so each drawn frame shows the tick that was just reached.
            gs.update();
            gs.draw(screen.getGraphics());
        }

        void until(String what, Condition c) throws Exception {
            // At most 500 frames; the check after the loop evaluates the condition once more, so a
            // condition that never held fails under its own name.
            for (int i = 0; i < 500 && !c.holds(); i++) {
                step();
            }
            check(what, c.holds());
        }

        /** A key reaches the game between frames; the screen is redrawn without a tick. */
        void key(int k) {
            // No update runs here, so the tick stays where the key handler left it and a check
            // right after a key sees only that handler's effect.
            gs.handleKey(k);
            gs.draw(screen.getGraphics());
        }

        int pixel(int x, int y) {
            int[] p = new int[1];
            screen.getRGB(p, 0, 1, x, y, 1, 1);
            // getRGB returns ARGB; the mask drops alpha so comparisons use 0xRRGGBB, e.g.
            // 0xff808080 becomes 0x808080.
            return p[0] & 0xffffff;
        }

        Condition tick(final int t) {
            return new Condition() {
                public boolean holds() {
                    // Reads GameState.minigame on every poll rather than capturing it, so the
                    // condition follows whichever minigame is current.
                    return GameState.minigame.tick == t;
                }
            };
        }
    }

    /** The head hops faster, vanishes; right +2 and happy face, wrong X, right cell, -1 floored, sad face. */
    public static class AnimalMemory extends Mini {
        protected void play() throws Exception {
            setUp();
            AnimalMemoryScreen m = (AnimalMemoryScreen) enter(6);
            until("last hopping phase", tick(7));
            check("hops speed up to a 10 ms frame", MainCanvas.frameDelay == 10);
            until("waiting for a guess", tick(8));
            check("normal speed while waiting", MainCanvas.frameDelay == 80);
            GameState.pet.hunger = 100;
            // MIDP key codes 49 to 57 are the digit keys 1 to 9, so cell index 0 to 8 maps to one
            // digit key; with selected 4 this sends 53, the 5 key.
            key(49 + m.selected);
            until("happy face", tick(12));
            check("right guess +2, happy face", GameState.pet.hunger == 102 && m.faceAnim.animIndex == 6);
            until("new round", tick(0));
            until("waiting again", tick(8));
            GameState.pet.hunger = 0;
            // Adding one modulo 9 always picks a different cell, e.g. selected 8 gives wrong 0.
            int wrong = (m.selected + 1) % 9;
            key(49 + wrong);
            check("X on the chosen cell", m.tick == 10 && m.choice == wrong
                    && pixel(mw - 30 + wrong % 3 * 30, mh - 30 + wrong / 3 * 30) == 0x808080);
            until("right cell shown", tick(11));
            // Two more frames pass before the right cell is sampled for the blinking head.
            step();
            step();
            check("head blinks on the right cell", pixel(mw - 30 + m.selected % 3 * 30, mh - 30 + m.selected / 3 * 30) == 0x808080);
            until("sad face", tick(13));
            check("wrong guess floored at 0, sad face", GameState.pet.hunger == 0 && m.faceAnim.animIndex == 2);
        }
    }

    /** Picks by left/right and fire; marks circle/triangle/square; solving +10, new code. */
    public static class NumberPuzzle extends Mini {
        NumberPuzzleScreen p;

        void pick(int digit) {
            while (p.cursor != digit) {
                // Digits above the cursor are reached with 54, digits below with -3; the loop ends
                // only because each key moves the cursor one step toward the digit.
                key(digit > p.cursor ? 54 : -3);
            }
            key(-5);
        }

        boolean white(int x, int y) {
            return pixel(x, y) == 0xffffff;
        }

        protected void play() throws Exception {
            setUp();
            p = (NumberPuzzleScreen) enter(7);
            // One line per help page.
            p.linesPerPage = 1;
            // -6 opens help, and -7 closes it again before the guessing starts.
            key(-6);
            check("help opens on its first page", p.tick == 100 && p.scrollIndex == 0);
            key(-7);
            int[] s = p.secret;
            check("four distinct digits", s[0] != s[1] && s[0] != s[2] && s[0] != s[3] && s[1] != s[2] && s[1] != s[3] && s[2] != s[3]);
            int out = 0;
            // Finds the smallest digit not in the code; with four distinct digits it is at most 4,
            // e.g. a code of 0, 1, 3, 7 gives 2.
            while (out == s[0] || out == s[1] || out == s[2] || out == s[3]) {
                out++;
            }
            // Guess s0, s2, out, s1: the first position is exact, the third holds a digit absent
            // from the code, and the second and fourth hold code digits in the wrong place, so the
            // expected marks are circle, triangle, square, triangle.
            pick(s[0]);
            pick(s[2]);
            pick(out);
            pick(s[1]);
            check("four picks show the marks", p.tick == 1);
            for (int i = 0; i < 4; i++) {
                // Marks are 19 pixels apart, e.g. mark 2 starts at mw.
                int x = mw - 38 + i * 19;
                // circle: left edge at x + 1; square: left edge at x + 2; triangle: base from x + 1
                boolean circle = white(x + 1, mh - 20);
                boolean square = white(x + 2, mh - 20) && !circle;
                boolean triangle = white(x + 1, mh - 12) && !circle && !square;
                check("mark " + i, i == 0 ? circle : i == 2 ? square : triangle);
            }
            until("guess cleared", tick(0));
            check("same code kept", p.filled == 0 && p.secret[0] == s[0] && p.secret[3] == s[3]);
            GameState.pet.hunger = 100;
            for (int i = 0; i < 4; i++) {
                pick(p.secret[i]);
            }
            check("solved: +10", p.tick == 2 && GameState.pet.hunger == 110);
            until("next code", tick(0));
            check("cleared for the next code", p.filled == 0 && p.cursor == 0);
        }
    }

    /** The row is picked back in order; a match grows the round, a miss resets it. */
    public static class Sequence extends Mini {
        TeamSelectScreen t;

        void pick(int id) {
            while (t.cursorSlot != id) {
                // Higher slots are reached with -4 and lower ones with 52; 53 then picks the slot
                // under the cursor.
                key(id > t.cursorSlot ? -4 : 52);
            }
            key(53);
        }

        void pickAll() throws Exception {
            until("picking", tick(2));
            // A round asks for teamSize + 5 picks, so teamSize 0 means 5 icons and teamSize 4
            // means 9.
            for (int i = 0; i < t.teamSize + 5; i++) {
                pick(t.sequence[i]);
            }
        }

        protected void play() throws Exception {
            setUp();
            t = (TeamSelectScreen) enter(8);
            GameState.pet.hunger = 100;
            pickAll();
            check("full match: +5, happy face", t.tick == 4 && GameState.pet.hunger == 105 && t.faceAnim.animIndex == 6);
            until("next round", tick(0));
            check("one icon more", t.teamSize == 1);
            until("picking", tick(2));
            GameState.pet.hunger = 0;
            pick(t.sequence[0]);
            // Adding one modulo 9 gives a slot different from the expected second icon, so the
            // miss happens at position 1.
            pick((t.sequence[1] + 1) % 9);
            check("miss shows the expected icon", t.tick == 3 && t.cursorPos == 1);
            until("sad face", tick(5));
            check("miss floored at 0, sad face", GameState.pet.hunger == 0 && t.faceAnim.animIndex == 2);
            until("next round", tick(0));
            check("length reset", t.teamSize == 0);
            // Forces the longest row; the checks that follow expect teamSize to stay 4 and hunger
            // to go from 0 to 9, as the first round's 5 icons gave +5.
            t.teamSize = 4;
            pickAll();
            until("next round", tick(0));
            check("nine icons at most", t.teamSize == 4 && GameState.pet.hunger == 9);
        }
    }

    /** In each game, left soft opens and turns help, right soft leaves it, then the map. */
    public static class HelpAndLeave extends Mini {
        protected void play() throws Exception {
            setUp();
            // The tick each game waits at for input, indexed by game: 8 for state 6, 0 for state
            // 7, 2 for state 8.
            int[] waiting = {8, 0, 2};
            for (int g = 0; g < 3; g++) {
                MiniGame m = enter(6 + g);
                until("waiting for keys", tick(waiting[g]));
                key(-6);
                check("help open", m.tick == 100);
                key(-6);
                check("the one page turns over to itself, help stays", m.tick == 100);
                key(-7);
                check("help left", m.tick == waiting[g]);
                // A second -7, once help is closed, leaves the minigame for the map and asks the
                // canvas to reload.
                key(-7);
                check("back to the map", GameState.state == 0 && GameState.subState == 1 && MainCanvas.needsReload);
                // Only update runs here, at most 20 times, until the wipe starts; the next loop
                // pass enters another game from the map.
                for (int i = 0; i < 20 && !GameState.transitioning; i++) {
                    gs.update();
                }
                check("game released under the wipe", GameState.transitioning);
            }
        }

    }

    /**
     * Each test hands a scenario class to Emulator.run, which judges it by the PASS or FAIL line
     * the scenario prints.
     */
    @Test
    public void animalMemory() throws Exception {
        Emulator.run(AnimalMemory.class);
    }

    @Test
    public void numberPuzzle() throws Exception {
        Emulator.run(NumberPuzzle.class);
    }

    @Test
    public void sequenceMemory() throws Exception {
        Emulator.run(Sequence.class);
    }

    @Test
    public void helpAndLeave() throws Exception {
        Emulator.run(HelpAndLeave.class);
    }
}
