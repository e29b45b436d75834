/*
 * Plays the shipped maps' story by holding keys on the canvas, talking with fire and paging
 * scripts until a line, mode or loading tip appears. Checks then read the script's effects on
 * sprites, mission values, inventory, party and the current map. The helpers work on the static
 * GameState, GameWorld and Config fields and on the w world captured after each enterMap. Mission
 * values set up front decide which page a talk opens, so each scenario's steps depend on the ones
 * before.
 */
package unnamed;

import org.junit.Test;

/** The shipped maps' story pages, through talks and entrances as the player meets them. */
public class StoryTest {
    /**
     * Adds walking, talking, script paging and map arrival on top of the shop helpers and their w
     * world.
     */
    public abstract static class OnMap extends ShopTest.OnMap {
        /**
         * Walks with a key until the hero stands at x, y, watching closer than a frame so the key
         * is let go before the next step.
         */
        void walkTo(int key, int x, int y) throws Exception {
            canvas.keyPressed(key);
            // Polls every 5 ms, up to 6000 times (about 30 seconds), so the key is released as
            // soon as the hero reaches the exact spot; an overshoot fails the check.
            for (int i = 0; i < 6000 && (w.hero.x != x || w.hero.y != y); i++) {
                Thread.sleep(5);
            }
            canvas.keyReleased(key);
            frames(2);
            check("the hero at " + x + "," + y, w.hero.x == x && w.hero.y == y);
        }

        /** Turns the hero without a step (something blocks it) and talks. */
        void talk(int key) throws Exception {
            press(key);
            // press first turns the hero when something blocks the step; fire then opens the page
            // in front, and mode 1 is the page mode.
            press(-5);
            check("a page opened", GameWorld.mode == 1);
        }

        /** Presses fire, a frame at a time, until the condition holds. */
        void fireUntil(String what, final Condition c) throws Exception {
            waitFor(what, new Condition() {
                public boolean holds() throws Exception {
                    if (c.holds()) {
                        return true;
                    }
                    // Each unmet poll sends one fire press with no release; waitFor sleeps a frame
                    // between polls, so there is about one press per frame, up to 400.
                    canvas.keyPressed(-5);
                    return false;
                }
            });
        }

        /** The script line on screen, or null. */
        String line() {
            String[] lines = w.scriptPanel.lines;
            // Null outside page mode or before lines are set; otherwise the line at the panel's
            // current index.
            return GameWorld.mode == 1 && lines != null ? lines[w.scriptPanel.lineIndex] : null;
        }

        boolean opcode(int op) {
            int[][] c = w.scriptPanel.commands;
            // Compares op with the last value of the first command row; false while no commands
            // are loaded.
            return c != null && c[0][c[0].length - 1] == op;
        }

        /** Map 2 without random encounters, so a walk reaches its place. */
        void noEncounters() {
            // An empty encounter table, so a walk is not cut off by a fight.
            w.scene.encounters = new int[0][];
        }

        /**
         * Walks through an exit, or turns the page to its jump, and checks the loading tip of the
         * map it loads.
         */
        void arrive(int map, final String tip) throws Exception {
            waitFor("the tip " + tip, new Condition() {
                public boolean holds() {
                    ShopTest.Screen screen = new ShopTest.Screen();
                    // The loading screen is drawn only when state 0 is current and no wipe runs;
                    // while a page is still open on the map, fire turns it toward its jump, and
                    // the tip is matched as a substring.
                    if (GameState.state == 0 && !GameState.transitioning) {
                        MainCanvas.currentScene.draw(screen);
                    } else if (GameState.state == 1 && GameWorld.mode == 1) {
                        canvas.keyPressed(-5);
                    }
                    return screen.text.toString().indexOf(tip) >= 0;
                }
            });
            // After the tip, waits for state 1 and two frames before reading the new map id.
            waitState(1);
            frames(2);
            check("on map " + map, GameConstants.currentMapId == map);
        }
    }

    /**
     * The quest: the guard holds the way (-22 fails), the treasure (-7, -19), handed in (-2, -29),
     * then out of map 80 through the left column of its opening.
     */
    public static class Quest extends OnMap {
        protected void play() throws Exception {
            enterMap(2, 0);
            w = world();
            noEncounters();
            // Two units are added so that the hand-in can take one and leave two in the party.
            GameState.addMonster(3, 2);
            GameState.addMonster(3, 2);
            // Mission value 1 makes the guard refuse and the chest give up its treasure.
            GameState.missionData.values[1] = 1;
            walkTo(-1, 88, 24);
            talk(-1);
            fireUntil("-22 skips to the refusal", new Condition() {
                public boolean holds() {
                    return "先帮村长找回宝物吧".equals(line());
                }
            });
            finishPage();
            check("the guard stays", w.scene.sprites[1].flag && w.scene.sprites[1].x == 88);
            walkTo(-3, 32, 24);
            talk(-3);
            finishPage();
            check("the treasure found", Config.findSlot(121) != -1 && GameState.missionData.values[1] == 2);
            check("-19 hid the chest", !w.scene.sprites[0].flag);
            walkTo(-4, 88, 24);
            // The key stays held through the loading so the hero walks out through the exit; it is
            // released once the new map is on.
            canvas.keyPressed(-2);
            arrive(80, "如果有绝对战胜");
            canvas.keyReleased(-2);
            walkTo(-4, 136, 24);
            walkTo(-2, 136, 80);
            talk(-2);
            check("the hand-in page", GameWorld.lastScriptPage == 12);
            finishPage();
            // The party is back to two units, the second of type 2, so the hand-in removed one of
            // the added units.
            check("-2 took the treasure, one of the two left", Config.findSlot(121) == -1 && GameState.units.length == 2
                    && GameState.units[1].type == 2 && GameState.missionData.values[1] == 3);
            walkTo(-1, 136, 24);
            walkTo(-3, 92, 24);
            canvas.keyPressed(-1);
            arrive(2, "如果有绝对战胜");
            canvas.keyReleased(-1);
            // Back on map 2, the chest's hidden state comes from the mission value rather than
            // from an earlier script run.
            check("the chest stays away by the mission value", !w.scene.sprites[0].flag && w.scene.sprites[1].flag);
        }
    }

    /**
     * The way north: the guard lets the hero pass (-22, -21, -9, -19), map 1's arrival (-18, -24,
     * -25, -17, -26, -27), the ferry (-10), and the ending (-5, -4, -6, -31).
     */
    public static class WayNorth extends OnMap {
        protected void play() throws Exception {
            enterMap(2, 0);
            w = world();
            noEncounters();
            // Mission value 3, the state after the hand-in, makes the guard step aside.
            GameState.missionData.values[1] = 3;
            walkTo(-1, 88, 24);
            talk(-1);
            fireUntil("-22 passes and -21 jumps", new Condition() {
                public boolean holds() {
                    return "我这就让开".equals(line());
                }
            });
            finishPage();
            check("-9 walked him off and -19 hid him", w.scene.sprites[1].x == 56 && !w.scene.sprites[1].flag);
            check("the way is open", GameState.missionData.values[2] == 1);
            canvas.keyPressed(-1);
            arrive(1, "尽心照顾好");
            canvas.keyReleased(-1);
            // Captured once so the anonymous conditions below can watch the same sprite.
            final MapObject ferryman = w.scene.sprites[0];
            check("the entrance script of map 1", GameWorld.mode == 1 && GameWorld.lastScriptPage == 0 && !ferryman.flag);
            // A one-element array because the anonymous condition cannot assign a local; the OR
            // keeps it true once any poll has seen offsetY at 8.
            final boolean[] lifted = {false};
            fireUntil("the ferryman's words", new Condition() {
                public boolean holds() {
                    lifted[0] |= ferryman.offsetY == 8;
                    String line = line();
                    return line != null && line.startsWith("我是船夫");
                }
            });
            check("-18 showed him, -24 placed him, -25 lifted him", ferryman.flag && ferryman.x == 88 && ferryman.y == 160 && lifted[0]);
            check("-25 set him down, -26 waited for frame 0, -27", ferryman.offsetY == 0 && ferryman.frame == 0 && w.hero.toLeft);
            finishPage();
            // Mission value 2 marks the entrance script as done, so it does not run again.
            check("only once", GameState.missionData.values[2] == 2);
            walkTo(-1, 88, 168);
            talk(-1);
            arrive(3, "迷路的时候");
            check("-10 to entrance 0", GameConstants.entrance == 0 && w.hero.x == 88 && w.hero.y == 184);
            walkTo(-1, 88, 72);
            talk(-1);
            fireUntil("-5 covers the screen with its text", new Condition() {
                public boolean holds() {
                    return w.scriptPanel.blackScreen && shows("全剧终");
                }
            });
            // After the end text the panel's last opcode must be -6 with the screen uncovered and
            // the wipe under way.
            waitFor("-4, then -6 uncovers it", new Condition() {
                public boolean holds() {
                    return opcode(-6) && !w.scriptPanel.blackScreen && GameState.wipeY > 0;
                }
            });
            waitFor("-31: the title", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
        }
    }

    /** The boatman's -32 to the village, and a shopkeeper for each shop. */
    public static class ShopsAndBoatman extends OnMap {
        protected void play() throws Exception {
            enterMap(3, 0);
            w = world();
            walkTo(-4, 120, 184);
            talk(-4);
            arrive(80, "如果有绝对战胜");
            check("-32 to entrance 1", GameConstants.entrance == 1 && w.hero.x == 96 && w.hero.y == 24);
            walkTo(-3, 16, 24);
            walkTo(-2, 16, 208);
            // Shopkeepers stand in a row at y 208 at these x positions, each paired with the first
            // item its shop is expected to list.
            int[] xs = {16, 40, 64, 136, 160};
            String[] firsts = {"布制铠甲", "木盾", "腕力", "回复秘药", "低级粮食"};
            for (int i = 0; i < xs.length; i++) {
                walkTo(-4, xs[i], 208);
                talk(-2);
                fireUntil("shop " + (i + 1), new Condition() {
                    public boolean holds() {
                        return GameWorld.mode == 9;
                    }
                });
                check("shop " + (i + 1) + " sells its range", shows(firsts[i]));
                // -7 closes the shop before the walk to the next shopkeeper.
                press(-7);
            }
        }
    }

    /**
     * Each test hands a story scenario to Emulator.run.
     */
    @Test
    public void quest() throws Exception {
        Emulator.run(Quest.class);
    }

    @Test
    public void wayNorth() throws Exception {
        Emulator.run(WayNorth.class);
    }

    @Test
    public void shopsAndBoatman() throws Exception {
        Emulator.run(ShopsAndBoatman.class);
    }
}
