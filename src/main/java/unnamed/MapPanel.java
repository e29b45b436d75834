/*
 * The in-game menu and its pages. handleKey moves a cursor kept within rowCount, choose acts on
 * the chosen row per page, and draw renders the page. top scrolls the list so the cursor stays
 * among ROWS visible rows. A message swallows the next key. The menu edits the shared party,
 * inventory (Config.slots) and pet directly, and it closes by setting GameWorld.mode back to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu opened from the map; its images also serve the battle's status bars. Pages: 0
 * the entries, 1 party, 2 items, 3 pet, 5 save slots, 6 the member to equip, 7 the pet food; the
 * automatic battle entry (4) only toggles. The right soft key goes back a page and closes on page 0.
 */
public final class MapPanel {
    /**
     * The digit, bar and separator images are what GameUtil.drawProgressBar is given for the
     * party's hp and energy bars.
     */
    public Image digitImage;
    public Image barFrameImage;
    public Image hpBarImage;
    public Image mpBarImage;
    public Image barSeparatorImage;
    public Image cursorImage;

    /**
     * Entry n opens page n + 1, except the automatic battle entry, which toggles: entry 4 opens
     * the save page 5.
     */
    private static final String[] entries = {"队伍", "物品", "宠物", "自动战斗", "保存"};
    private static final String[] petEntries = {"喂食", "记忆游戏", "猜数字", "标识游戏"};
    private static final String[] slotNames = {"存档1", "存档2"};
    /** The page the right soft key goes back to. */
    private static final int[] parents = {0, 0, 0, 0, 0, 0, 2, 3};
    /**
     * Rows visible at once in a list.
     */
    private static final int ROWS = 5;

    private int page;
    private int cursor;
    private int top;
    /** The inventory slot being equipped on page 6. */
    private int item;
    /** Inventory slots of the pet food on page 7, or null. */
    private int[] foods;
    /** Shown over the menu until the next key. */
    private String message;

    public MapPanel() {
        digitImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/digit.png"));
        barFrameImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barFrame.png"));
        hpBarImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barHp.png"));
        mpBarImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barMp.png"));
        barSeparatorImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barSep.png"));
        cursorImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/cursor.png"));
    }

    public final void open() {
        show(0);
        message = null;
    }

    private void show(int page) {
        this.page = page;
        cursor = 0;
        top = 0;
    }

    /**
     * Pages without a case, such as the party page 1, have 0 rows, so choose never runs there.
     */
    private int rowCount() {
        switch (page) {
            case 0:
                return entries.length;
            case 2:
                return ItemCatalog.findEndMarkerIndex();
            case 3:
                return petEntries.length;
            case 5:
                return slotNames.length;
            case 6:
                return GameState.units.length;
            case 7:
                return foods == null ? 0 : foods.length;
        }
        return 0;
    }

    public final void handleKey(int key) {
        // Any key only dismisses a shown message and does nothing else.
        if (message != null) {
            message = null;
            return;
        }
        int rows = rowCount();
        switch (key) {
            case -1:
            case 50:
                if (cursor > 0) {
                    cursor--;
                }
                break;
            case -2:
            case 56:
                // The cursor stops at the last row and does not wrap.
                if (cursor < rows - 1) {
                    cursor++;
                }
                break;
            case -5:
            case 53:
                // Guards empty lists, such as page 7 with no food.
                if (cursor < rows) {
                    choose();
                }
                break;
            case -7:
                if (page == 0) {
                    GameWorld.mode = 0;
                } else {
                    show(parents[page]);
                }
                break;
        }
        // Keeps the cursor visible: at cursor 5 with top 0, top becomes 1 and rows 1 to 5 are
        // shown.
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + ROWS) {
            top = cursor - ROWS + 1;
        }
    }

    private void choose() {
        switch (page) {
            case 0:
                if (cursor == 3) {
                    GameState.autoBattle = !GameState.autoBattle;
                    message = GameState.autoBattle ? "自动战斗：开" : "自动战斗：关";
                } else {
                    show(cursor + 1);
                }
                break;
            case 2:
                // Only equipment (ids 10 to 89) is put on from here.
                if (Config.slots[cursor][0] >= 10 && Config.slots[cursor][0] < 90) {
                    item = cursor;
                    show(6);
                }
                break;
            case 6:
                // item is the inventory slot chosen on page 2; cursor is the party member.
                int id = Config.slots[item][0];
                // equip returns the old piece to the inventory's first empty slot, so the new
                // one is still at item afterwards.
                if (GameState.units[cursor].equip(id)) {
                    Config.removeFromSlots(item, 1);
                    message = GameConstants.characterNames[GameState.units[cursor].type] + "装备了" + ItemCatalog.getItemName(id);
                    // show also resets the cursor to the top of the item list.
                    show(2);
                } else {
                    message = "无法装备";
                }
                break;
            case 3:
                if (cursor == 0) {
                    foods = ItemCatalog.getPetFoodIndices();
                    show(7);
                } else {
                    // The minigames are states 6 to 8; each goes back to the map itself.
                    GameWorld.mode = 0;
                    // Cursor 1 to 3 enters states 6 to 8.
                    GameState.enterState(5 + cursor);
                }
                break;
            case 7:
                // foods maps a row on this page to its inventory slot.
                feed(foods[cursor]);
                break;
            case 5:
                save(cursor);
                break;
        }
    }

    /** Column 2 is the hunger gain, 3 the exp; column 4 is 1 for heal, 2 for revive: the pet state each cures. */
    private void feed(int slot) {
        int id = Config.slots[slot][0];
        int[] stats = ItemCatalog.getItemStats(id);
        Pet pet = GameState.pet;
        pet.hunger += stats[2];
        pet.addExp(stats[3]);
        if (stats[4] == pet.state) {
            pet.state = 0;
        }
        Config.removeFromSlots(slot, 1);
        message = "喂食了" + ItemCatalog.getItemName(id);
        // The list is rebuilt because eating can empty the slot, and show puts the cursor back on
        // row 0.
        foods = ItemCatalog.getPetFoodIndices();
        show(7);
    }

    /**
     * The header the title lists: leader level, map id, money, party size, leader type, pet level,
     * inventory count. SaveStore slot n is the menu's slot n + 1.
     */
    private void save(int slot) {
        // The slot's header in GameConstants.slotState is filled before the store is created and
        // saveGame runs.
        int[] header = GameConstants.slotState[slot];
        header[0] = GameState.units[0].level;
        header[1] = GameConstants.currentMapId;
        header[2] = Config.money;
        header[3] = GameState.units.length;
        header[4] = GameState.units[0].type;
        header[5] = GameState.pet.level;
        header[6] = ItemCatalog.findEndMarkerIndex();
        SaveStore.createStore(slot);
        new SaveStore().saveGame(slot, GameState.world);
        message = "已保存到" + slotNames[slot];
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setFont(GameUtil.font);
        g.setColor(0x320800);
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setColor(0xf8f1de);
        int line = GameUtil.font.getHeight();
        switch (page) {
            case 0:
                String[] rows = new String[entries.length];
                System.arraycopy(entries, 0, rows, 0, rows.length);
                // A copy, so adding the on or off label leaves the static entries unchanged.
                rows[3] = entries[3] + (GameState.autoBattle ? "：开" : "：关");
                drawList(g, rows, 4);
                break;
            case 1:
                for (int i = 0; i < GameState.units.length; i++) {
                    Config unit = GameState.units[i];
                    // Each member takes four text lines plus 6 pixels, with hp and energy bars
                    // under the name and the stats in a column at x 96.
                    int y = 4 + i * (4 * line + 6);
                    g.drawString(GameConstants.characterNames[unit.type] + " Lv" + unit.level, 4, y, Graphics.TOP | Graphics.LEFT);
                    GameUtil.drawProgressBar(g, 4, y + line + 6, barFrameImage, hpBarImage, unit.hp, unit.maxHp, digitImage, barSeparatorImage, 80);
                    GameUtil.drawProgressBar(g, 4, y + line + 22, barFrameImage, mpBarImage, unit.energy, unit.maxEnergy, digitImage, barSeparatorImage, 80);

                    g.drawString("攻击" + unit.attackPower, 96, y, Graphics.TOP | Graphics.LEFT);
                    g.drawString("防御" + unit.defensePower, 96, y + line, Graphics.TOP | Graphics.LEFT);
                    g.drawString("魔攻" + unit.magicPower, 96, y + 2 * line, Graphics.TOP | Graphics.LEFT);
                    g.drawString("爆击" + unit.critRate, 96, y + 3 * line, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                rows = new String[rowCount()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = ItemCatalog.getItemName(Config.slots[i][0]);
                }
                drawList(g, rows, 4);
                // Up to three wrapped lines describing the selected item, drawn below the ROWS
                // list rows.
                if (cursor < rows.length) {
                    String[] lines = GameUtil.wrapText(ScreenLayout.screenWidth - 8, ItemCatalog.getItemFullDescription(Config.slots[cursor][0]));
                    for (int i = 0; i < lines.length && i < 3; i++) {
                        g.drawString(lines[i], 4, 8 + ROWS * 21 + i * 21, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 3:
                Pet pet = GameState.pet;
                g.drawString("饥饿" + pet.hunger + " 心情" + pet.mood, 4, 4, Graphics.TOP | Graphics.LEFT);
                g.drawString("等级" + pet.level + " 经验" + pet.exp + "/" + pet.expNeeded, 4, 25, Graphics.TOP | Graphics.LEFT);
                drawList(g, petEntries, 50);
                break;
            case 5:
                drawList(g, slotNames, 4);
                break;
            case 6:
                rows = new String[GameState.units.length];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = GameConstants.characterNames[GameState.units[i].type];
                }
                drawList(g, rows, 4);
                break;
            case 7:
                rows = new String[rowCount()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = ItemCatalog.getItemName(Config.slots[foods[i]][0]);
                }
                drawList(g, rows, 4);
                break;
        }
        g.drawString("返回", ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        if (message != null) {
            GameUtil.drawMessageBox(g, message);
        }
    }

    /** Rows top to top + ROWS of a list, 21 pixels apart from y, with the cursor beside its row. */
    private void drawList(Graphics g, String[] rows, int y) {
        // Rows are placed relative to top, so the visible window starts at y.
        for (int row = top; row < rows.length && row < top + ROWS; row++) {
            g.drawString(rows[row], 16, y + (row - top) * 21, Graphics.TOP | Graphics.LEFT);
        }
        if (cursor < rows.length) {
            // The cursor image sits 4 pixels lower than its row's text.
            g.drawImage(cursorImage, 4, y + 4 + (cursor - top) * 21, Graphics.TOP | Graphics.LEFT);
        }
    }
}
