/*
 * Drives the game through an emulator in JUnit tests, one nested scenario per test, each passed to
 * Emulator.run. Every scenario first calls enterMap, which passes the title, writes a one-member
 * party, a map id and an entrance into static fields, then switches scene and waits until
 * GameState reports state 1. After that the scenario presses keys, runs frames and checks static
 * fields of GameState, GameWorld, GameConstants and Config. Values written to those static fields,
 * such as mission values, slots or pet fields, take effect on the frames that follow.
 */
package unnamed;

import org.junit.Test;

public class WorldTest {
    /** Starts the game, answers the music prompt and enters map 80 at entrance 1 (no scripts). */
    public static abstract class OnMap extends Scenario {
        /**
         * Each poll presses -7 while the splash screen is showing, so the prompt is answered
         * before LoadFlags appears. The party, map id and entrance are written before
         * switchScene(4), and only then does the wait for a GameState scene in state 1 begin.
         */
        void enterMap(int map, int entrance) throws Exception {
            startGame();
            waitFor("the title", new Condition() {
                public boolean holds() throws Exception {
                    if (MainCanvas.currentScene instanceof SplashScreen) {
                        press(-7);
                    }
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
            // Every scenario starts from exactly one member, so the later checks on units.length
            // count joins and leaves from 1.
            GameState.units = new Config[]{new Config(3, 0)};
            GameConstants.currentMapId = map;
            GameConstants.entrance = entrance;
            canvas.switchScene(4);
            waitFor("the map", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof GameState && GameState.state == 1;
                }
            });
        }

        GameWorld world() {
            return GameState.world;
        }

        /** Holds a direction key for n frames. */
        void hold(int key, int n) throws Exception {
            canvas.keyPressed(key);
            frames(n);
            canvas.keyReleased(key);
            frames(2);
        }

        /**
         * state is final because the anonymous Condition reads it.
         */
        void waitState(final int state) throws Exception {
            waitFor("state " + state, new Condition() {
                public boolean holds() {
                    return GameState.state == state;
                }
            });
        }

        /** Walks with a key until the condition holds. */
        void walkUntil(int key, Condition c) throws Exception {
            // The key stays down across all the frames waitFor runs until the condition holds.
            canvas.keyPressed(key);
            waitFor("a place", c);
            canvas.keyReleased(key);
            frames(2);
        }

        /** Presses fire until the script page ends. */
        void finishPage() throws Exception {
            // This gives up after 12 presses, so a page that needs more ends here and fails the
            // check below.
            for (int i = 0; i < 12 && GameWorld.mode == 1; i++) {
                press(-5);
            }
            check("the page ended", GameWorld.mode == 0);
        }
    }

    public static class Walk extends OnMap {
        protected void play() throws Exception {
            enterMap(80, 1);
            GameWorld w = world();
            int x = w.hero.x;
            int y = w.hero.y;
            // Map 80, entrance 1 places the hero at 96,24.
            check("hero at the entrance", x == 96 && y == 24);
            canvas.keyPressed(-2);
            frames(10);
            // The hero must move more than 20 pixels in 10 frames, more than 2 per frame on
            // average.
            check("hero walked down", w.hero.y > y + 20);
            check("walk animation faces down", w.hero.direction == 1);
            canvas.keyReleased(-2);
            frames(2);
            int stopped = w.hero.y;
            frames(5);
            check("release stops the walk", w.hero.y == stopped);
            canvas.keyPressed(-3);
            frames(40);
            canvas.keyReleased(-3);
            // Forty frames of walking left end at x 16, the left wall.
            check("the left wall stops the hero", w.hero.x == 16);
        }
    }

    /**
     * Talking: an NPC who only talks, and the quest NPC's pages picked by the quest's mission value:
     * the join once, a reminder, the treasure handed in and the leave once, then a plain line.
     */
    public static class Talk extends OnMap {
        protected void play() throws Exception {
            enterMap(80, 1);
            GameWorld w = world();
            // The hero walks right to x 136 and then down, and the NPC holds him at y 80.
            walkUntil(-4, new Condition() {
                public boolean holds() {
                    return w.hero.x >= 136;
                }
            });
            hold(-2, 20);
            check("the NPC stops the hero", w.hero.y == 80);
            press(-5);
            check("a talk page opened", GameWorld.mode == 1 && GameWorld.lastScriptPage == 11);
            check("the NPC turned to the hero", w.scene.sprites[1].direction == 0);
            frames(3);
            // The whole first line is typed out within three frames.
            check("the text is typed out", w.scriptPanel.atEnd && w.scriptPanel.charPos == w.scriptPanel.lines[0].length());
            finishPage();
            check("item gained", Config.findSlot(90) != -1);
            check("member type 2 joined", GameState.units.length == 2 && GameState.units[1].type == 2);
            check("mission value set", GameState.missionData.values[1] == 1);
            check("quest entry and banner", GameState.explainData.states[0] == 2 && w.showBanner);
            check("the NPC faces its old way", w.scene.sprites[1].direction == 1);
            // These are the bag item ids expected for the member's weapon and armour, checked with
            // count after he leaves.
            int axe = GameState.units[1].weapon + 10;
            int armour = GameState.units[1].armor + 30;
            press(-5);
            check("a reminder while the treasure is missing", GameWorld.lastScriptPage == 16);
            finishPage();
            check("no second join", GameState.units.length == 2);
            // Putting item 121 in a slot and setting the mission value to 2 counts as having found
            // the treasure.
            Config.addToSlots(121, 1);
            GameState.missionData.values[1] = 2;
            // The third talk hands in the treasure on page 12. The fourth and fifth both open page
            // 13, and the later checks show he left only once.
            int[] pages = {12, 13, 13};
            for (int i = 0; i < pages.length; i++) {
                press(-5);
                check("talk " + (i + 3) + " opens page " + pages[i], GameWorld.lastScriptPage == pages[i]);
                finishPage();
            }
            check("the treasure handed in, member type 2 left once", Config.findSlot(121) == -1
                    && GameState.units.length == 1 && GameState.units[0].type == 0 && GameState.missionData.values[1] == 3);
            // Exactly one of each item shows the gear was returned once, even though page 13 ran
            // twice.
            check("one set of his gear in the bag", count(axe) == 1 && count(armour) == 1);
            // A short step up, then the walk left to x 56 and down, brings the hero to the NPC who
            // only talks.
            hold(-1, 6);
            walkUntil(-3, new Condition() {
                public boolean holds() {
                    return w.hero.x <= 56;
                }
            });
            hold(-2, 30);
            press(-5);
            check("the NPC who only talks", GameWorld.lastScriptPage == 10);
            finishPage();
        }

        /**
         * Counts the slots whose first entry is the item id, ignoring any amount. It returns 0
         * when no slot holds the item.
         */
        static int count(int item) {
            int n = 0;
            for (int i = 0; i < Config.slots.length; i++) {
                if (Config.slots[i][0] == item) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Exits: blocked while the quest is not taken, then the wipe, map 2, and back. */
    public static class Exits extends OnMap {
        protected void play() throws Exception {
            enterMap(80, 1);
            GameWorld w = world();
            // Walking up at the entrance while mission value 1 is still 0 runs blocking page 14
            // and stays on map 80.
            hold(-1, 6);
            check("the blocking page runs", GameWorld.mode == 1 && GameWorld.lastScriptPage == 14);
            finishPage();
            check("still on map 80", GameConstants.currentMapId == 80 && GameState.state == 1);
            // Taking the quest lets the same walk up trigger the state-0 wipe. The key is released
            // only after the wipe starts.
            GameState.missionData.values[1] = 1;
            canvas.keyPressed(-1);
            waitFor("the loading wipe", new Condition() {
                public boolean holds() {
                    return GameState.state == 0;
                }
            });
            canvas.keyReleased(-1);
            waitState(1);
            // Map 2 is entered at 88,184 and measures 22 by 26.
            check("map 2 at its entrance", GameConstants.currentMapId == 2 && w.hero.x == 88 && w.hero.y == 184);
            check("map 2 size", w.mapLoader.mapWidth == 22 && w.mapLoader.mapHeight == 26);
            // Walking down on map 2 leads back to map 80 at entrance 1.
            canvas.keyPressed(-2);
            waitFor("the way back", new Condition() {
                public boolean holds() {
                    return GameState.state == 0;
                }
            });
            canvas.keyReleased(-2);
            waitState(1);
            check("back on map 80 at entrance 1", GameConstants.currentMapId == 80 && GameConstants.entrance == 1 && w.hero.y == 24);
        }
    }

    /** The minimap of a named map, its scrolling keys, and back; encounters and the pet on map 2. */
    public static class MinimapAndEncounter extends OnMap {
        protected void play() throws Exception {
            enterMap(2, 0);
            GameWorld w = world();
            // Pressing -7 on the map opens state 3, and three frames let the minimap paint.
            press(-7);
            waitState(3);
            frames(3);
            check("minimap painted and its icons loaded", !w.mapLoader.minimapDirty && w.mapLoader.exitIcon != null);
            int y = w.mapLoader.minimapY;
            press(-1);
            // Map 2 is not taller than the space, so up leaves minimapY unchanged.
            check("up scrolls only a map taller than the space", w.mapLoader.minimapY == y);
            press(-7);
            waitState(1);
            // Hunger is recorded before the pet fields and frameCount are overwritten. The checks
            // then expect hunger to drop and the pet to come back in state 2 at level 4, 200 exp
            // needed, growth 0, within four frames.
            int hunger = GameState.pet.hunger;
            GameState.pet.level = 11;
            GameState.pet.growth = 7;
            GameState.pet.expNeeded = 1100;
            GameState.pet.mood = 0;
            GameState.frameCount = 248;
            frames(4);
            check("the pet gets hungry on the map", GameState.pet.hunger < hunger);
            check("mood below 0 resets it to a fresh level 4", GameState.pet.state == 2 && GameState.pet.level == 4
                    && GameState.pet.expNeeded == 200 && GameState.pet.growth == 0);
            // Alternates 30 frames up and 30 down, at most 12 times, until the state leaves 1.
            for (int i = 0; i < 12 && GameState.state == 1; i++) {
                hold(i % 2 == 0 ? -1 : -2, 30);
            }
            waitState(2);
            check("an encounter picks monsters", GameState.enemyTypes != null && GameState.battleScreen != null);
        }
    }

    /** The start's entrance script: the camera pans, an NPC walks and turns, gifts, a member, a battle. */
    public static class EntranceScript extends OnMap {
        protected void play() throws Exception {
            // Entrance 0 of map 80 runs script page 0 within one frame.
            enterMap(80, 0);
            GameWorld w = world();
            frames(1);
            check("the entrance script runs", GameWorld.mode == 1 && GameWorld.lastScriptPage == 0);
            int npcY = w.scene.sprites[0].y;
            int viewX = w.mapLoader.viewX;
            // Fire advances the script, and the loop stops early once the state leaves 1.
            for (int i = 0; i < 12 && GameState.state == 1; i++) {
                press(-5);
            }
            // The script moves the camera 8 pixels left, moves NPC 0 down 8 and turns it to
            // direction 3. It also gives 100 money and item 90, adds type 1 and starts a battle
            // with three enemies.
            check("the camera panned", w.mapLoader.viewX == viewX - 8);
            check("the NPC walked down and turned", w.scene.sprites[0].y == npcY + 8 && w.scene.sprites[0].direction == 3);
            check("money and a potion", Config.money == 100 && Config.findSlot(90) != -1);
            check("member type 1 joined", GameState.units.length == 2 && GameState.units[1].type == 1);
            check("the battle starts", GameState.subState == 2 && GameState.enemyTypes.length == 3);
        }
    }

    /**
     * Each test runs one scenario class inside the emulator.
     */
    @Test
    public void entranceScript() throws Exception {
        Emulator.run(EntranceScript.class);
    }

    @Test
    public void talk() throws Exception {
        Emulator.run(Talk.class);
    }

    @Test
    public void exits() throws Exception {
        Emulator.run(Exits.class);
    }

    @Test
    public void minimapAndEncounter() throws Exception {
        Emulator.run(MinimapAndEncounter.class);
    }

    @Test
    public void walk() throws Exception {
        Emulator.run(Walk.class);
    }
}
