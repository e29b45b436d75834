package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop that script op -12 opens. Shop n sells one of ItemCatalog's ranges: 0 weapons, 1 armour,
 * 2 shields, 3 accessories, 4 potions, 5 pet food, at the first price column; the inventory sells
 * back at the second. Left and right switch between buying and selling, the right soft key leaves.
 */
public final class ShopPanel {
    /** First item id of each shop's range; the counts are the catalogue's name arrays. */
    private static final int[] firstIds = {10, 30, 50, 70, 90, 110};
    private static final int[] counts = {ItemCatalog.weaponNames.length, ItemCatalog.armorNames.length, ItemCatalog.shieldNames.length,
            ItemCatalog.accessoryNames.length, ItemCatalog.potionNames.length, ItemCatalog.petFoodNames.length};
    /** Rows shown at once; the description fills the space below them. */
    private static final int ROWS = 4;

    private int shop;
    private boolean selling;
    private int cursor;
    private int top;
    /** Shown over the shop until the next key. */
    private String message;

    public final void open(int shop) {
        this.shop = shop;
        selling = false;
        cursor = 0;
        top = 0;
        message = null;
    }

    /** The inventory is packed from slot 0, so its rows are the slots before the first empty one. */
    private int rowCount() {
        return selling ? ItemCatalog.findEndMarkerIndex() : counts[shop];
    }

    private int itemAt(int row) {
        return selling ? Config.slots[row][0] : firstIds[shop] + row;
    }

    public final void handleKey(int key) {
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
                if (cursor < rows - 1) {
                    cursor++;
                }
                break;
            case -3:
            case 52:
            case -4:
            case 54:
                selling = !selling;
                cursor = 0;
                break;
            case -5:
            case 53:
                if (cursor < rows) {
                    if (selling) {
                        sell();
                    } else {
                        buy();
                    }
                }
                break;
            case -7:
                GameWorld.mode = 0;
                break;
        }
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + ROWS) {
            top = cursor - ROWS + 1;
        }
    }

    private void buy() {
        int id = itemAt(cursor);
        int price = ItemCatalog.getItemStats(id)[0];
        if (Config.money < price) {
            message = "比斯卡不足";
            return;
        }
        Config.money -= price;
        Config.addToSlots(id, 1);
        message = "购买了" + ItemCatalog.getItemName(id);
    }

    private void sell() {
        int id = itemAt(cursor);
        Config.money += ItemCatalog.getItemStats(id)[1];
        Config.removeFromSlots(cursor, 1);
        message = "卖出了" + ItemCatalog.getItemName(id);
        if (cursor > 0 && cursor >= rowCount()) {
            cursor--;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setFont(GameUtil.font);
        g.setColor(0x320800);
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setColor(0xf8f1de);
        g.drawString(selling ? "卖出" : "购买", 4, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("比斯卡" + Config.money, ScreenLayout.screenWidth - 4, 2, Graphics.TOP | Graphics.RIGHT);
        int rows = rowCount();
        for (int row = top; row < rows && row < top + ROWS; row++) {
            int id = itemAt(row);
            g.drawString(ItemCatalog.getItemName(id), 16, 24 + (row - top) * 21, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(ItemCatalog.getItemStats(id)[selling ? 1 : 0]), ScreenLayout.screenWidth - 4, 24 + (row - top) * 21, Graphics.TOP | Graphics.RIGHT);
        }
        if (cursor < rows) {
            g.drawImage(GameState.world.mapPanel.cursorImage, 4, 28 + (cursor - top) * 21, Graphics.TOP | Graphics.LEFT);
            String[] lines = GameUtil.wrapText(ScreenLayout.screenWidth - 8, ItemCatalog.getItemFullDescription(itemAt(cursor)));
            for (int i = 0; i < lines.length && i < 4; i++) {
                g.drawString(lines[i], 4, 28 + ROWS * 21 + i * 21, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawString("返回", ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        if (message != null) {
            GameUtil.drawMessageBox(g, message);
        }
    }
}
