/*
 * Runs the game's real start through the canvas loop in the emulator. One scenario answers the
 * music prompt on the splash; the other calls the host's pauseApp and startApp directly and checks
 * that the key after the resume is used only to resume.
 */
package unnamed;

import org.junit.Test;

public class StartTest {
    /** The start: splash, music prompt, left soft key turns music on and leads to the title. */
    public static class MusicOn extends Scenario {
        protected void play() throws Exception {
            startGame();
            waitFor("the splash", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof SplashScreen;
                }
            });
            // About 70 frames on the splash first, so the check shows music was not turned on
            // before any answer.
            frames(70);
            check("music still off before the answer", !GameConstants.musicEnabled);
            press(-6);
            check("left soft key turns music on", GameConstants.musicEnabled);
            waitFor("the title menu", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
        }
    }

    /**
     * The host's pause and resume, in the emulator's order: pauseApp pauses and stops the music,
     * startApp shows the pause screen, and the next key only resumes it.
     */
    public static class PauseResume extends Scenario {
        protected void play() throws Exception {
            startGame();
            waitFor("the splash", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof SplashScreen;
                }
            });
            // Music is switched on with a path and restarted here, so pauseApp has music to stop.
            GameConstants.musicEnabled = true;
            GameConstants.musicPath = "/zhandou.mid";
            GameUtil.restartMusic();
            pauseApp();
            check("paused, music stopped", !MainCanvas.gameRunning && GameConstants.music == null);
            // started is already true, so this goes straight to GameMIDlet.startApp, the host's
            // resume.
            startApp();
            frames(3);
            // The recording Graphics keeps only drawn strings, so the equality means the pause
            // screen draws exactly this one line.
            ShopTest.Screen screen = new ShopTest.Screen();
            canvas.paint(screen);
            check("the pause screen", screen.text.toString().equals("按任意键继续\n"));
            press(-7);
            waitFor("resumed, music again", new Condition() {
                public boolean holds() {
                    return MainCanvas.gameRunning && GameConstants.music != null;
                }
            });
            // Still on the splash with music enabled, so -7 did not reach the splash as a key.
            check("the key only resumed", MainCanvas.currentScene instanceof SplashScreen && GameConstants.musicEnabled);
        }
    }

    @Test
    public void hostPauseWaitsForAKeyAfterResume() throws Exception {
        Emulator.run(PauseResume.class);
    }

    @Test
    public void splashMusicPromptLeadsToTitle() throws Exception {
        Emulator.run(MusicOn.class);
    }
}
