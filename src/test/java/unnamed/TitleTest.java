package unnamed;

import org.junit.Test;

public class TitleTest {
    public abstract static class Title extends Scenario {
        /** The real start, music off, up to the title menu. */
        void toTitle() throws Exception {
            startGame();
            waitFor("the splash", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof SplashScreen;
                }
            });
            press(-7);
            waitFor("the title", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
        }

        /** Waits for the world of scene 4 to be walked in, or its entrance script to run. */
        static void arrive() throws Exception {
            waitFor("the map", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof GameState && GameState.state == 1;
                }
            });
            frames(5);
        }

        static String shown() {
            ShopTest.Screen s = new ShopTest.Screen();
            MainCanvas.currentScene.draw(s);
            return s.text.toString();
        }
    }

    /**
     * Exit: up wraps to 退出; fire ends the canvas loop, whose notifyDestroyed makes the
     * emulator end the MIDlet's threads, this one too.
     */
    public static class Exit extends Title {
        protected void play() throws Exception {
            toTitle();
            check("the entries", shown().startsWith("新游戏\n继续游戏\n退出\n"));
            press(-1);
            try {
                press(53);
                frames(300);
            } catch (InterruptedException destroyed) {
                return;
            }
            throw new AssertionError("the MIDlet still runs");
        }
    }

    /** New game: a level-3 party on map 80, entrance 0, whose entrance script runs. */
    public static class NewGame extends Title {
        protected void play() throws Exception {
            toTitle();
            press(-5);
            arrive();
            check("map 80", GameConstants.currentMapId == 80 && GameState.world.scene != null);
            check("one hero of level 3", GameState.units.length == 1 && GameState.units[0].level == 3);
            check("the tutorial is ahead", GameState.tutorial);
            check("the entrance script runs", GameWorld.mode == 1);
        }
    }

    /** Again: game over, any key to the title, and the next new game loads its tileset. */
    public static class Again extends Title {
        protected void play() throws Exception {
            toTitle();
            press(-5);
            arrive();
            GameState.enterState(5);
            waitFor("the game-over screen", new Condition() {
                public boolean holds() {
                    return GameState.state == 5;
                }
            });
            press(-5);
            waitFor("the title", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
            press(53);
            arrive();
            check("the tileset is loaded again", GameState.world.mapLoader.tileset != null);
            check("a fresh party", GameState.units.length == 1 && GameWorld.mode == 1);
        }
    }

    /**
     * Continue: a save from the in-game menu shows its header in slot 1, slot 2 says
     * it is empty; continuing brings back map, money and hero position without the entrance script.
     */
    public static class Continue extends MenuTest.InMenu {
        protected void play() throws Exception {
            walkOn();
            Config.money = 123;
            int x = w.hero.x;
            int y = w.hero.y;
            entry(4);
            press(53);
            Config.money = 0;
            GameState.app.switchScene(3);
            waitFor("the title", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
            press(-2);
            press(-5);
            check("the slots", Title.shown().equals("存档1\nLv 3  地图 80  比斯卡 123\n存档2\n空\n返回\n"));
            press(-2);
            press(-5);
            check("an empty slot stays", MainCanvas.currentScene instanceof LoadFlags);
            press(-1);
            press(-5);
            Title.arrive();
            w = GameState.world;
            check("money and place back", Config.money == 123 && w.hero.x == x && w.hero.y == y);
            check("no entrance script", GameWorld.mode == 0 && GameConstants.currentMapId == 80);
        }
    }

    @Test
    public void newGameArrivesOnMap80() throws Exception {
        Emulator.run(NewGame.class);
    }

    @Test
    public void secondNewGameStartsClean() throws Exception {
        Emulator.run(Again.class);
    }

    @Test
    public void continueListsAndRestoresASave() throws Exception {
        Emulator.run(Continue.class);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.run(Exit.class);
    }
}
