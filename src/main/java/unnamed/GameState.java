/*
 * Central scene that sends input, drawing and per-frame updates to the sub-screen chosen by state:
 * the map world, battle screen, minimap, end screen or a minigame. Between them it runs a diagonal
 * wipe. setState saves the old state, stores the target in subState and sets state to 0. update
 * then grows the wipe until the screen is covered and does the load or teardown for the
 * prevState/subState pair. It then flips transitioning, shrinks the wipe and sets state to
 * subState. isDone loads the mission tables, builds the world and queues the first transition into
 * the map. dispose releases all of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import unnamed.LoadFlags.Flags;
import unnamed.LoadFlags.Prefs;

/**
 * All scene state is static, so every instance shares one world, battle screen, pet and unit list.
 */
public class GameState extends Scene {
    /**
     * Loading step counter, drawn as progress * 10 percent; setState and the constructor reset it.
     */
    public static int progress = 0;
    /**
     * Incremented once per update and wrapped to 0 after passing 100000.
     */
    public static int frameCount = 0;
    public static GameWorld world = null;
    public static MainCanvas app;
    public static BattleScreen battleScreen = null;
    public static EndScreen endScreen = null;
    public static Pet pet = null;
    public static IntTable missionData = null;
    public static StringTable explainData = null;
    public static Config[] units = null;
    public static MiniGame minigame = null;
    /**
     * prevState and subState together select which load or teardown update performs once the
     * screen is covered.
     */
    public static int prevState = 0;
    public static int subState = 0;
    /**
     * When set, a return from battle to the map loads this map and entrance instead of restoring
     * the current one.
     */
    public static int pendingMap = -1;
    public static int pendingStage = -1;
    /**
     * 0 is the wipe transition; after it, state becomes subState. 1 map, 2 battle, 3 minimap, 5 end
     * screen, 6 to 8 minigames.
     */
    public static int state = 0;
    /**
     * Wipe progress in steps: plus 8 per update while covering, minus 8 while uncovering.
     */
    public static int wipeY = 0;
    /**
     * When lastTick equals currentTick, update runs the transition work without waiting for the
     * wipe to cover the screen.
     */
    public static int lastTick = 0;
    public static int currentTick = 0;
    public static int[] scratch = null;
    public static int[] enemyTypes = null;
    /**
     * Enough diagonals to cover the screen in 16-pixel tiles; e.g. 240 wide by 320 high gives 320
     * / 16 + 240 / 16 + 1 = 36, and the wipe counts as full once wipeY passes 36 + 24.
     */
    public static int transitionLimit = (ScreenLayout.screenHeight > ScreenLayout.screenWidth ? ScreenLayout.screenHeight : ScreenLayout.screenWidth) / 16 + ScreenLayout.screenWidth / 16 + 1;
    /**
     * False while the wipe covers the screen and the work runs, true while it uncovers.
     */
    public static boolean transitioning = false;
    /**
     * Both set by updateBattleFlags.
     */
    public static boolean loadBattleImages = false;
    public static boolean onBattleMap = false;
    public static boolean tutorial = false;
    public static Messages messages;
    public static int lastTickUnused;
    public static boolean autoBattle = false;

    /**
     * Stores the canvas in the shared static field and creates the pet only once.
     */
    public GameState(MainCanvas app) {
        GameState.app = app;
        progress = 0;
        if (pet == null) {
            pet = new Pet();
        }
    }

    /**
     * Subclasses such as EndScreen and MiniGame use this, leaving the shared static state
     * untouched.
     */
    public GameState() {
    }

    /**
     * State 0 drops keys, so input during a wipe is ignored; state 3 goes to the map loader that
     * draws the minimap.
     */
    public void handleKey(int key) {
        switch (state) {
            case 0:
                break;
            case 1:
                world.onKey(key);
                break;
            case 2:
                battleScreen.handleKey(key);
                break;
            case 3:
                world.mapLoader.onKey(key);
                break;
            case 5:
                endScreen.handleKey(key);
                break;
            case 6:
            case 7:
            case 8:
                minigame.handleKey(key);
                break;
        }
    }

    /**
     * Only the map, where a release cancels movement, and the end screen react to key releases.
     */
    public void handleRelease(int key) {
        switch (state) {
            case 0:
                break;
            case 1:
                world.cancelMove(key);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                endScreen.handleRelease(key);
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
        }
    }

    /**
     * In state 0 the target screen is painted under the wipe only while it uncovers.
     */
    public void draw(Graphics g) {
        int i = 0;
        g.setFont(GameUtil.font);
        switch (state) {
            case 0:
                if (transitioning) {
                    switch (subState) {
                        case 1:
                            world.paint(g);
                            break;
                        case 2:
                            battleScreen.paint(g);
                            break;
                        case 3:
                            world.drawMinimap(g);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            minigame.draw(g);
                            break;
                    }
                }
                g.setColor(0);
                g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                int ty = 0;
                // Diagonal ty holds the tiles whose column plus row equals ty, and each square's
                // side is wipeY - ty capped at 16; with wipeY 3, diagonal 0 gets one 3-pixel
                // square, diagonal 1 two 2-pixel squares and diagonal 2 three 1-pixel squares.
                while (ty < wipeY) {
                    for (int tx = 0; tx <= ty; tx++) {
                        int ts = wipeY - ty;
                        if (ts > 16) {
                            ts = 16;
                        }
                        // The subtraction binds tighter than the shift, so x is (ty - tx) * 16 and
                        // y is tx * 16.
                        g.fillRect(ty - tx << 4, tx << 4, ts, ts);
                    }
                    ty++;
                }
                // The loading tip appears only once the screen is fully covered; the map id
                // picks one of three tips and progress * 10 is the percentage.
                if ((world.needsReload || loadBattleImages) && wipeY > transitionLimit + 16 + 8) {
                    g.setColor(-1);
                    if (GameConstants.currentMapId % 3 == 0) {
                        // Anchor 17 is HCENTER | TOP in MIDP Graphics, so each line is centred on
                        // menuWidth.
                        g.drawString(new StringBuffer().append(progress * 10).append("%").toString(), ScreenLayout.menuWidth, ScreenLayout.menuHeight - 42, 17);
                        g.drawString("迷路的时候", ScreenLayout.menuWidth, ScreenLayout.menuHeight - 21, 17);
                        g.drawString("可以点击屏幕右上角", ScreenLayout.menuWidth, ScreenLayout.menuHeight, 17);
                        g.drawString("开启小地图", ScreenLayout.menuWidth, ScreenLayout.menuHeight + 21, 17);
                        break;
                    } else if (GameConstants.currentMapId % 3 == 1) {
                        g.drawString(new StringBuffer().append(progress * 10).append("%").toString(), ScreenLayout.menuWidth, ScreenLayout.menuHeight - 52, 17);
                        g.drawString("尽心照顾好", ScreenLayout.menuWidth, ScreenLayout.menuHeight - 31, 17);
                        g.drawString("你的宠物", ScreenLayout.menuWidth, ScreenLayout.menuHeight - 10, 17);
                        g.drawString("会对您的战斗", ScreenLayout.menuWidth, ScreenLayout.menuHeight + 11, 17);
                        g.drawString("有很大的帮助哦", ScreenLayout.menuWidth, ScreenLayout.menuHeight + 32, 17);
                        break;
                    } else {
                        g.drawString(new StringBuffer().append(progress * 10).append("%").toString(), ScreenLayout.menuWidth, ScreenLayout.menuHeight - 52, 17);
                        g.drawString("如果有绝对战胜", ScreenLayout.menuWidth, ScreenLayout.menuHeight - 31, 17);
                        g.drawString("怪物的把握", ScreenLayout.menuWidth, ScreenLayout.menuHeight - 10, 17);
                        g.drawString("您可以开启自动战斗", ScreenLayout.menuWidth, ScreenLayout.menuHeight + 11, 17);
                        g.drawString("迅速的战斗", ScreenLayout.menuWidth, ScreenLayout.menuHeight + 32, 17);
                        break;
                    }
                }
                break;
            case 1:
                world.paint(g);
                return;
            case 2:
                battleScreen.paint(g);
                return;
            case 3:
                world.drawMinimap(g);
                return;
            case 5:
                endScreen.draw(g);
                break;
            case 6:
            case 7:
            case 8:
                minigame.draw(g);
                return;
        }
    }

    public static void enterState(int newState) {
        setState(newState);
    }

    /**
     * Only records the target and restarts the wipe; update does the actual loading on later
     * frames.
     */
    public static void setState(int newState) {
        prevState = state;
        subState = newState;
        state = 0;
        transitioning = false;
        wipeY = 0;
        progress = 0;
    }

    /**
     * State 0 has two phases: without transitioning the wipe grows and the work runs, with it the
     * wipe shrinks and the target state takes over.
     */
    public void update() {
        switch (state) {
            case 0:
                if (transitioning) {
                    wipeY -= 8;
                    if (wipeY <= 0) {
                        // On arrival in the map from startup or the map, events are checked unless
                        // Flags.value is 1; arrival in the minimap marks it for redraw.
                        // Flags.value is cleared after every transition.
                        state = subState;
                        switch (prevState) {
                            case 0:
                            case 1:
                                switch (subState) {
                                    case 0:
                                        break;
                                    case 1:
                                        if (Flags.value != 1) {
                                            world.checkEvents();
                                        }
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        world.mapLoader.minimapDirty = true;
                                        break;
                                }
                            case 2:
                                break;
                        }
                        Flags.value = 0;
                    }
                    break;
                }
                // Grows by 8 until one step past the full-cover threshold, then stops.
                if (wipeY <= transitionLimit + 16 + 8) {
                    wipeY += 8;
                }
                if (wipeY > transitionLimit + 16 + 8 || lastTick == currentTick) {
                    switch (prevState) {
                        case 0:
                        case 1:
                            switch (subState) {
                                case 1:
                                    // advance returns false until the map is fully loaded; each
                                    // false pins wipeY past the threshold and returns, so loading
                                    // continues next frame with the screen still covered and
                                    // transitioning still false.
                                    if (world.advance(world.bufferGraphics)) {
                                        if (!loadBattleImages) {
                                            // Leaving for a map not in the battle list frees the
                                            // battle screen; a battle map keeps it, and a newly
                                            // created one must finish loadImages before the wipe
                                            // opens.
                                            if (battleScreen != null && !onBattleMap) {
                                                battleScreen.releaseAll();
                                                battleScreen = null;
                                                break;
                                            }
                                        } else if (!battleScreen.loadImages()) {
                                            return;
                                        }
                                    } else {
                                        wipeY = transitionLimit + 16 + 8 + 8;
                                        return;
                                    }
                                    break;
                                case 2:
                                    // Map images are freed before the battle is set up with the
                                    // enemy list.
                                    world.releaseImages();
                                    if (enemyTypes == null) {
                                        // Between 1 and units.length + 1 entries, each 0 or 2;
                                        // created once and kept until returning from battle clears
                                        // it.
                                        enemyTypes = new int[GameUtil.randomInt(units.length + 1) + 1];
                                        for (int i = 0; i < enemyTypes.length; i++) {
                                            enemyTypes[i] = GameUtil.randomInt(2);
                                            if (enemyTypes[i] == 1) {
                                                enemyTypes[i] = 2;
                                            }
                                        }
                                    }
                                    battleScreen.setupBattle(enemyTypes);
                                    break;
                                case 6:
                                    minigame = new AnimalMemoryScreen();
                                    break;
                                case 7:
                                    minigame = new NumberPuzzleScreen();
                                    break;
                                case 8:
                                    minigame = new TeamSelectScreen();
                                    break;
                            }
                            break;
                        // Battle back to the map: frees battle resources, clears the enemy list so
                        // the next battle rolls a new one, and resets the map buffer position.
                        case 2:
                            switch (subState) {
                                case 1:
                                    battleScreen.unloadResources();
                                    enemyTypes = null;
                                    world.mapLoader.bufferCol = 0;
                                    world.mapLoader.bufferRow = 0;
                                    if (pendingMap != -1) {
                                        GameConstants.currentMapId = pendingMap;
                                        GameConstants.entrance = pendingStage;
                                        // Setting state to 1 first makes enterState record
                                        // prevState as 1, so the new transition takes the
                                        // map-loading path for the pending map.
                                        state = 1;
                                        enterState(1);
                                        pendingMap = -1;
                                        pendingStage = -1;
                                        return;
                                    } else {
                                        // Without a pending map, the current map's tiles are
                                        // repainted into the buffer and its music restored.
                                        world.mapLoader.paintTiles(world.bufferGraphics);
                                        world.restoreMapMusic();
                                        break;
                                    }
                            }
                            break;
                        // Leaving the end screen or a minigame disposes it before the target
                        // opens.
                        case 5:
                            endScreen.dispose();
                            break;
                        case 6:
                        case 7:
                        case 8:
                            minigame.dispose();
                    }
                    // The next update takes the uncovering branch; the early returns above skip
                    // this so the same work is retried.
                    transitioning = true;
                    break;
                } else {
                    break;
                }
            case 1:
                world.update();
                break;
            case 2:
                battleScreen.update();
                break;
            case 5:
                endScreen.update();
                break;
            case 6:
            case 7:
            case 8:
                minigame.update();
                break;
        }
        frameCount++;
        if (frameCount > 100000) {
            frameCount = 0;
        }
    }

    /**
     * Frees screens, music, tables, the shared inventory and the world; units must be non-null
     * because its length is read. Clearing Config.slots makes the next Config create a fresh
     * 14-row inventory.
     */
    public void dispose() {
        if (battleScreen != null) {
            battleScreen.releaseAll();
            battleScreen = null;
        }
        if (endScreen != null) {
            endScreen.dispose();
            endScreen = null;
        }
        GameUtil.stopMusic();
        missionData = null;
        explainData = null;
        Config.slots = null;
        if (world != null) {
            world.dispose();
            world = null;
        }
        for (int i = 0; i < units.length; i++) {
            units[i] = null;
        }
        units = null;
        System.gc();
    }

    /**
     * Does all loading in one call and returns true; a failing table load is only printed, and
     * then the world is built anyway. prevState 0 and subState 1 queue the first wipe into the
     * map.
     */
    public boolean isDone() {
        messages = new Messages();
        new ItemCatalog();
        missionData = new IntTable();
        explainData = new StringTable();
        try {
            missionData.load("/script/mission.bin");
            explainData.load("/script/missionexplanation.bin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        world = new GameWorld();
        world.initialize();
        Prefs.cache = null;
        prevState = 0;
        subState = 1;
        state = 0;
        wipeY = 0;
        transitioning = false;
        endScreen = new EndScreen();
        return true;
    }

    /**
     * Appends a new member by copying into an array one longer; units must already exist.
     */
    public static void addMonster(int level, int type) {
        Config[] tmp = new Config[units.length + 1];
        for (int i = 0; i < units.length; i++) {
            tmp[i] = units[i];
        }
        tmp[tmp.length - 1] = new Config(level, type);
        units = null;
        units = tmp;
    }

    /**
     * Returns each equipped item to inventory with its category offset, then drops that unit: the
     * first unit whose type matches the argument; type is its index. With no such unit, nothing
     * changes.
     */
    public static void removeMonster(int removedType) {
        int type = 0;
        while (type < units.length && units[type].type != removedType) {
            type++;
        }
        if (type == units.length) {
            return;
        }
        // Items go back in the order weapon, armor, accessory, shield, each taking its own
        // inventory row or growing the inventory.
        if (units[type].weapon != -1) {
            Config.addToSlots(units[type].weapon + 10, 1);
        }
        if (units[type].armor != -1) {
            Config.addToSlots(units[type].armor + 30, 1);
        }
        if (units[type].accessory != -1) {
            Config.addToSlots(units[type].accessory + 70, 1);
        }
        if (units[type].shield != -1) {
            Config.addToSlots(units[type].shield + 50, 1);
        }
        // The new array has exactly one slot fewer.
        Config[] tmp = new Config[units.length - 1];
        int j = 0;
        for (int i = 0; i < units.length; i++) {
            if (i != type) {
                tmp[j] = units[i];
                j++;
            }
        }
        units = null;
        units = tmp;
    }

    /**
     * onBattleMap is true when currentMapId appears in GameConstants.battleMaps; update then keeps
     * the battle screen across map loads, and loadBattleImages makes the next map load also load
     * battle images.
     */
    public static void updateBattleFlags() {
        onBattleMap = false;
        loadBattleImages = false;
        // The battle screen is kept on a listed map; its images are loaded only when a new battle
        // screen had to be created.
        for (int i = 0; i < GameConstants.battleMaps.length; i++) {
            if (GameConstants.battleMaps[i] == GameConstants.currentMapId) {
                onBattleMap = true;
                if (battleScreen == null) {
                    battleScreen = new BattleScreen();
                    loadBattleImages = true;
                }
                return;
            }
        }
        // Reached only when the current map is not listed, leaving both flags false.
        onBattleMap = false;
        loadBattleImages = false;
    }
}
