package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class TitleTest {
    /** Records the text a scene draws, one string a line. */
    public static class Screen extends Graphics {
        final StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }
    }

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

        static String shown() {
            Screen s = new Screen();
            MainCanvas.currentScene.draw(s);
            return s.text.toString();
        }
    }

    /**
     * Exit (job 2): up wraps to 退出; fire ends the canvas loop, whose notifyDestroyed makes the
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

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.run(Exit.class);
    }
}
