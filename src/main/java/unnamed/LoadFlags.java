package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title menu: new game, continue and exit.
 */
public final class LoadFlags extends Scene {
    /** 1 while a continued game makes its first arrival, so the entrance scripts are skipped. */
    public static final class Flags {
        public static int value = 0;
    }

    /** The ints of the save being continued, handed to the new world. */
    public static final class Prefs {
        public static int[] cache = null;
    }

    private static final String[] entries = {"新游戏", "继续游戏", "退出"};

    /** 0 the main entries, 1 the list of save slots. */
    private int page = 0;
    private int cursor = 0;
    /** The 7 header ints of slots 0 and 1, null where the slot is empty. */
    private int[][] headers = new int[2][];

    public LoadFlags(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final boolean isDone() {
        return true;
    }

    public final void update() {
    }

    public final void draw(Graphics g) {
        GameUtil.fillBackground(g, 0);
        g.setFont(GameUtil.font);
        int lineHeight = GameUtil.font.getHeight() + 4;
        if (page == 0) {
            int top = ScreenLayout.menuHeight - lineHeight * entries.length / 2;
            for (int i = 0; i < entries.length; i++) {
                g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(entries[i], ScreenLayout.menuWidth, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        int top = ScreenLayout.menuHeight - lineHeight * 2;
        for (int i = 0; i < headers.length; i++) {
            g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString("存档" + (i + 1), ScreenLayout.menuWidth, top + i * 2 * lineHeight, Graphics.HCENTER | Graphics.TOP);
            g.drawString(describe(headers[i]), ScreenLayout.menuWidth, top + (i * 2 + 1) * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        g.drawString("返回", ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** One slot's line in the continue list. */
    private static String describe(int[] header) {
        if (header == null) {
            return "空";
        }
        return "Lv " + header[0] + "  地图 " + header[1] + "  比斯卡 " + header[2];
    }

    public final void handleKey(int key) {
        int count = page == 0 ? entries.length : headers.length;
        switch (key) {
            case -1:
            case 50:
                cursor = (cursor + count - 1) % count;
                break;
            case -2:
            case 56:
                cursor = (cursor + 1) % count;
                break;
            case -5:
            case 53:
                if (page == 1) {
                    continueGame(cursor);
                } else if (cursor == 0) {
                    newGame();
                } else if (cursor == 1) {
                    for (int slot = 0; slot < headers.length; slot++) {
                        headers[slot] = SaveStore.openStore(slot) ? new SaveStore().loadHeader() : null;
                    }
                    page = 1;
                    cursor = 0;
                } else {
                    canvas.stop();
                }
                break;
            case -7:
                if (page == 1) {
                    page = 0;
                    cursor = 1;
                }
                break;
        }
    }

    private void newGame() {
        GameState.units = new Config[]{new Config(3, 0)};
        // The first battle of a new game is the tutorial.
        GameState.tutorial = true;
        GameConstants.currentMapId = 80;
        Config.money = 0;
        Flags.value = 0;
        Prefs.cache = null;
        start();
    }

    /** An empty slot does nothing; a saved one hands its ints to the world GameState builds. */
    private void continueGame(int slot) {
        if (headers[slot] == null || !SaveStore.openStore(slot)) {
            return;
        }
        Prefs.cache = new SaveStore().loadAll();
        GameState.tutorial = false;
        Flags.value = 1;
        start();
    }

    /**
     * A game left for the title (game over, op -31) can leave a scripted battle's map jump and
     * another map's entrance behind; the world starts at entrance 0 (a save moves the hero after).
     */
    private void start() {
        GameState.pendingMap = -1;
        GameConstants.entrance = 0;
        canvas.switchScene(4);
    }

    public final void handleRelease(int key) {
    }

    public final void dispose() {
    }
}
