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
            frames(70);
            check("music still off before the answer", !GameConstants.isInitialized);
            press(-6);
            check("left soft key turns music on", GameConstants.isInitialized);
            waitFor("the title menu", new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScene instanceof LoadFlags;
                }
            });
        }
    }

    @Test
    public void splashMusicPromptLeadsToTitle() throws Exception {
        Emulator.run(MusicOn.class);
    }
}
