package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The shop script op -12 opens: shop n on GameWorld.shopPanel, world mode 9. */
public class ShopTest {
    /** Records the text a frame draws, one string a line. */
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

        public void drawImage(Image img, int x, int y, int anchor) {
        }
    }

    /** The real start to the title, then a new party walking on map 80 at entrance 1 (no script). */
    public abstract static class OnMap extends WorldTest.OnMap {
        GameWorld w;

        void walkOn() throws Exception {
            enterMap(80, 1);
            w = world();
        }

        /** As op -12 leaves it: the shop open, the world in mode 9. */
        void openShop(int n) {
            w.shopPanel.open(n);
            GameWorld.mode = 9;
        }

        /** Walks down to the shopkeeper on map 80 and talks until his page's op -12 opens the shop. */
        void talkToShopkeeper() throws Exception {
            canvas.keyPressed(-2);
            waitFor("the shopkeeper", new Condition() {
                public boolean holds() {
                    return w.hero.y == 160;
                }
            });
            canvas.keyReleased(-2);
            frames(2);
            for (int i = 0; i < 6 && GameWorld.mode != 9; i++) {
                press(53);
            }
            check("op -12 opened the shop", GameWorld.mode == 9);
        }

        boolean shows(String s) {
            Screen screen = new Screen();
            w.paint(screen);
            return screen.text.toString().indexOf(s) >= 0;
        }

        void walksDown() throws Exception {
            int y = w.hero.y;
            canvas.keyPressed(-2);
            frames(8);
            canvas.keyReleased(-2);
            check("walks on", GameWorld.mode == 0 && w.hero.y > y);
        }
    }

    /** Buy: name, price and description; fire buys with enough money, else a refusal changes nothing. */
    public static class Buy extends OnMap {
        protected void play() throws Exception {
            walkOn();
            Config.money = 150;
            talkToShopkeeper();
            check("weapon shop", shows("黑暗之刃\n120\n") && shows(ItemCatalog.weaponDescriptions[0].substring(0, 8)));
            press(53);
            check("bought", Config.money == 30 && Config.slots[0][0] == 10 && shows("购买了黑暗之刃"));
            press(53);
            press(-2);
            press(53);
            check("refused", Config.money == 30 && Config.findSlot(11) == -1 && shows("比斯卡不足"));
        }
    }

    /** Sell: the inventory at the second column; fire sells one. */
    public static class Sell extends OnMap {
        protected void play() throws Exception {
            walkOn();
            Config.addToSlots(110, 1);
            Config.addToSlots(31, 1);
            Config.money = 0;
            openShop(5);
            press(-4);
            check("the inventory", shows("卖出\n") && shows("低级粮食\n12\n革制铠甲\n125\n"));
            press(-2);
            press(53);
            check("sold", Config.money == 125 && Config.findSlot(31) == -1 && Config.slots[0][0] == 110);
        }
    }

    /** Leave: the right soft key closes the shop and the hero walks on. */
    public static class Leave extends OnMap {
        protected void play() throws Exception {
            walkOn();
            openShop(1);
            press(-2);
            check("keys go to the shop", GameWorld.mode == 9 && shows("革制铠甲"));
            press(-7);
            walksDown();
        }
    }

    @Test
    public void buy() throws Exception {
        Emulator.run(Buy.class);
    }

    @Test
    public void sell() throws Exception {
        Emulator.run(Sell.class);
    }

    @Test
    public void leave() throws Exception {
        Emulator.run(Leave.class);
    }
}
