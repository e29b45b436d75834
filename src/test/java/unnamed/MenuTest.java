/*
 * Drives the menu that the left soft key opens on the map, checking shown text, drawn pixels, game
 * state and the record store. InMenu builds on ShopTest.OnMap for the map and the press and shows
 * helpers, and entry walks to a menu entry by key. Each scenario walks onto the map first, then
 * opens one entry.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The in-game menu the left soft key opens on the map (GameWorld.mapPanel, world mode 10). */
public class MenuTest {
    public abstract static class InMenu extends ShopTest.OnMap {
        /** Opens the menu from the map and picks entry n of its first page. */
        void entry(int n) throws Exception {
            // The left soft key opens the menu as world mode 10; each down press moves one entry
            // and 53 picks it.
            press(-6);
            check("menu open", GameWorld.mode == 10);
            for (int i = 0; i < n; i++) {
                press(-2);
            }
            press(53);
        }
    }

    /** Party: name, level, the four stats, and the HP and MP bars in the menu's fill images. */
    public static class Party extends InMenu {
        protected void play() throws Exception {
            walkOn();
            entry(0);
            Config hero = GameState.units[0];
            check("name, level, stats", shows("艾文 Lv3\n") && shows("攻击" + hero.attackPower + "\n防御" + hero.defensePower + "\n魔攻" + hero.magicPower + "\n爆击" + hero.critRate));
            Image image = Image.createImage(ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            w.paint(image.getGraphics());
            int[] px = new int[2];
            // One pixel inside each bar, below a text line of font height: font height 16 puts
            // them at y 31 and 47.
            int line = GameUtil.font.getHeight();
            image.getRGB(px, 0, 1, 8, 4 + line + 6 + 5, 1, 1);
            image.getRGB(px, 1, 1, 8, 4 + line + 22 + 5, 1, 1);
            check("hp and mp bars", (px[0] & 0xffffff) == 0xc82828 && (px[1] & 0xffffff) == 0x2850c8);
        }
    }

    /** Items: names and descriptions; equipping swaps the old piece back; another kind's weapon is refused. */
    public static class Equip extends InMenu {
        protected void play() throws Exception {
            walkOn();
            Config hero = GameState.units[0];
            int attack = hero.attackPower;
            // Ids 11 and 15 lie in the weapon range starting at 10.
            Config.addToSlots(11, 1);
            Config.addToSlots(15, 1);
            entry(1);
            check("the inventory", shows("幻影剑\n乾坤环\n") && shows(ItemCatalog.getItemFullDescription(11).substring(0, 8)));
            press(53);
            press(53);
            // Id 11 becomes weapon 1, 11 minus 10, adding 75 attack; the old piece, id 10, comes
            // back into the packed slots behind 15.
            check("equipped", hero.weapon == 1 && hero.attackPower == attack + 75 && Config.slots[0][0] == 15 && Config.slots[1][0] == 10);
            press(-7);
            press(-7);
            press(53);
            check("party page shows it", shows("攻击" + (attack + 75) + "\n"));
            // Back to the entries, down to items, then picking 15 must be refused and leave the
            // equipment as it was.
            press(-7);
            press(-2);
            press(53);
            press(53);
            press(53);
            check("refused", shows("无法装备") && hero.weapon == 1 && Config.slots[0][0] == 15);
        }
    }

    /** Pet: status, feeding (food used up, hunger and exp; heal cures), and a minigame and back. */
    public static class PetPage extends InMenu {
        protected void play() throws Exception {
            walkOn();
            final Pet pet = GameState.pet;
            pet.state = 1;
            // Ids 110 and 113 lie in the pet-food range.
            Config.addToSlots(110, 1);
            Config.addToSlots(113, 1);
            entry(2);
            check("status", shows("饥饿150 心情110") && shows("等级4 经验0/200"));
            press(53);
            press(53);
            // The first food raises hunger 150 to 175 and exp 0 to 50; the second cures, fills
            // hunger to 200, reaches level 5 and empties the slots.
            check("fed", pet.hunger == 175 && pet.exp == 50 && pet.state == 1 && Config.slots[0][0] == 113);
            press(53);
            press(53);
            check("healed, levelled", pet.state == 0 && pet.hunger == 200 && pet.level == 5 && Config.slots[0][0] == -1);
            press(-7);
            press(-7);
            press(-2);
            press(53);
            waitFor("the memory game", new Condition() {
                public boolean holds() {
                    return GameState.state == 6 && GameState.minigame instanceof AnimalMemoryScreen;
                }
            });
            // Each poll presses the right soft key, so the minigame is backed out of until state 1
            // returns.
            waitFor("back on the map", new Condition() {
                public boolean holds() throws Exception {
                    press(-7);
                    return GameState.state == 1;
                }
            });
            walksDown();
        }
    }

    /** Automatic battle: the entry switches GameState.autoBattle on and off. */
    public static class Auto extends InMenu {
        protected void play() throws Exception {
            walkOn();
            entry(3);
            check("on", GameState.autoBattle && shows("自动战斗：开"));
            press(53);
            press(53);
            check("off", !GameState.autoBattle && shows("自动战斗：关"));
        }
    }

    /** Close: the right soft key goes back a page, then closes; the hero walks on. */
    public static class Close extends InMenu {
        protected void play() throws Exception {
            walkOn();
            entry(0);
            press(-7);
            check("back to the entries", GameWorld.mode == 10 && shows("队伍\n物品\n"));
            press(-7);
            walksDown();
        }
    }

    /** Save: slot 2, then slot 1 twice; slot 1 holds the last save only, slot 2 is untouched. */
    public static class Save extends InMenu {
        protected void play() throws Exception {
            walkOn();
            // Money 7 goes to slot 2 first; the loop then saves slot 1 twice, with 345 and then
            // 346.
            Config.money = 7;
            entry(4);
            press(-2);
            press(53);
            check("confirmed", shows("已保存到存档2"));
            for (int money = 345; money <= 346; money++) {
                Config.money = money;
                press(53);
                press(-1);
                press(53);
            }
            int[] header = {3, 80, 346, 1, 0, 4, 0};
            // After two saves to slot 1 the hero001 store still holds one record.
            RecordStore store = RecordStore.openRecordStore("hero001", false);
            check("one record", store.getNumRecords() == 1);
            store.closeRecordStore();
            check("slot 1 saved", SaveStore.openStore(0));
            int[] saved = new SaveStore().loadAll();
            for (int i = 0; i < 7; i++) {
                // Each header value must match both the loaded data and
                // GameConstants.slotState[0].
                check("header " + i, saved[i] == header[i] && GameConstants.slotState[0][i] == header[i]);
            }
            // The index at 19 is added to 20 to find the saved hero x.
            check("record", saved[7] == 80 && saved[8] == 1 && saved[9] == 3 && saved[18] == 346 && saved[20 + saved[19]] == w.hero.x);
            // Slot 2 still holds money 7 at header index 2.
            check("slot 2 untouched", SaveStore.openStore(1) && new SaveStore().loadHeader()[2] == 7);
        }
    }

    @Test
    public void party() throws Exception {
        Emulator.run(Party.class);
    }

    @Test
    public void equip() throws Exception {
        Emulator.run(Equip.class);
    }

    @Test
    public void pet() throws Exception {
        Emulator.run(PetPage.class);
    }

    @Test
    public void autoBattle() throws Exception {
        Emulator.run(Auto.class);
    }

    @Test
    public void close() throws Exception {
        Emulator.run(Close.class);
    }

    @Test
    public void save() throws Exception {
        Emulator.run(Save.class);
    }
}
