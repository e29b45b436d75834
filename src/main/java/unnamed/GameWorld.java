/*
 * The map scene of the game. initialize builds the back buffer, hero, pet and panels, and for a
 * continued game restores the party at once. advance then loads a map one step per call, driven by
 * GameState.progress. After that, onKey routes keys by mode, update walks the hero each frame, and
 * paint draws the scrolled tile buffer and then the sprites in y order. The static mode, offsets
 * and drawOrder are shared with the panels; MapPanel, for one, closes itself by setting mode back
 * to 0. Saved ints are read in two passes: restoreParty in initialize, and restorePlaces during
 * advance step 3, which relies on the indices the first pass recorded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LoadFlags.Prefs;

/**
 * The map scene of GameState: walking, talking, scripts, exits and random encounters in state 1,
 * the minimap in state 3. Map n is the scene file /map/n.scn (read by AnimationLoader) and the tile
 * map /map/n.map (read by TileMap).
 */
public class GameWorld {
    /** 0 walking, 1 script page, 9 shop, 10 in-game menu. */
    public static int mode = 0;
    /** Screen shake of the script panel. */
    public static int offsetX = 0;
    /**
     * Together with offsetX, added to every sprite and to the buffer in paint, so a nonzero pair
     * shifts the whole map view.
     */
    public static int offsetY = 0;
    /** The scene's sprite indices sorted by y, so nearer sprites are drawn last. */
    public static int[] drawOrder = null;
    /** The last script page the world opened on the map. */
    public static int lastScriptPage = 0;
    /** Map names, parallel to GameConstants.mapOrder. */
    public static String[] mapNames = {
            "\u5730\u56fe1", "\u5730\u56fe11", "\u5730\u56fe12", "\u5730\u56fe13", "\u5730\u56fe14", "\u5730\u56fe2",
            "\u5730\u56fe3", "\u5730\u56fe4", "\u5730\u56fe5", "\u5730\u56fe6", "\u5730\u56fe7", "\u5730\u56fe8"
    };

    /** Pixels the hero walks per frame. */
    private static final int STEP = 4;

    public TileMap mapLoader;
    public AnimationLoader scene;
    public HeroSprite hero;
    public PetSprite follower;
    public BattleStatusPanel scriptPanel;
    public ShopPanel shopPanel;
    public MapPanel mapPanel;
    public Image backBuffer;
    public Graphics bufferGraphics;
    /** The hero's last positions (x, y, direction), newest first; the pet walks on the oldest. */
    public int[][] pathCache;
    /**
     * Index in scene.sprites of the NPC last talked to, or -1; talkingNpcFacing holds its
     * direction from before talk turned it.
     */
    public int talkingNpc = -1;
    public int talkingNpcFacing;
    public boolean showBanner;
    /**
     * The banner's x, moved 4 pixels left per update until it passes -screenWidth, which hides it.
     */
    public int bannerX;
    /** The map's music, restored after a battle. */
    public String mapMusic;
    /** The direction the held key walks, or -1. */
    public int pendingMove = -1;
    /** True while a map loads, so the loading tip shows. */
    public boolean needsReload;

    /** A continued game's ints (LoadFlags.Prefs.cache), until the map has placed them. */
    private int[] saved = null;
    /**
     * Index in saved of the hero's x and y, set by restoreParty and read by restorePlaces.
     */
    private int heroAt;
    /**
     * Index in saved where the four-int sprite records begin.
     */
    private int placesAt;
    /**
     * Counts down once per completed step in walk; at zero a random battle starts and it is reset
     * to 40 + GameUtil.randomInt(60).
     */
    private int stepsToEncounter = 0;

    public void initialize() {
        // 8 pixels larger than the screen each way, so paint can shift it by the 0 to 7 pixel
        // sub-tile offset and still cover the screen.
        backBuffer = Image.createImage(ScreenLayout.screenWidth + 8, ScreenLayout.screenHeight + 8);
        bufferGraphics = backBuffer.getGraphics();
        // The buffer's size shifted by scaleShift, the same shift advance uses to turn tile
        // coordinates into pixels.
        ScreenLayout.offsetX = backBuffer.getWidth() >> GameConstants.scaleShift;
        ScreenLayout.offsetY = backBuffer.getHeight() >> GameConstants.scaleShift;
        hero = new HeroSprite();
        follower = new PetSprite();
        hero.kind = follower.kind = 32;
        hero.state = follower.state = 48;
        hero.setHitBox(0, 16, 24, false);
        hero.flag = follower.flag = true;
        // Six trail entries: trailHero puts the pet on the oldest, so on the map it stands where
        // the hero was five recorded steps earlier.
        pathCache = new int[6][3];
        mapLoader = new TileMap(this);
        shopPanel = new ShopPanel();
        mapPanel = new MapPanel();
        mode = 0;
        offsetX = 0;
        offsetY = 0;
        stepsToEncounter = 40 + GameUtil.randomInt(60);
        // The cache stays referenced in saved until restorePlaces clears it after the first map
        // load.
        saved = Prefs.cache;
        if (saved != null) {
            restoreParty();
        }
    }

    /** The saved ints, in SaveStore.saveGame's order: the parts that need no map. */
    private void restoreParty() {
        // Starts at 7, skipping the header ints the title screen lists (LoadFlags reads 7,
        // MapPanel.save writes 7).
        int p = 7;
        GameConstants.currentMapId = saved[p++];
        GameState.units = new Config[saved[p++]];
        for (int i = 0; i < GameState.units.length; i++) {
            // Nine ints per unit: two constructor arguments, four equipment ids, then hp, energy
            // and exp.
            Config unit = new Config(saved[p], saved[p + 1]);
            unit.weapon = saved[p + 2];
            unit.armor = saved[p + 3];
            unit.accessory = saved[p + 4];
            unit.shield = saved[p + 5];
            // recalc runs after the equipment is set and before hp, energy and exp are written, so
            // the saved values are the last ones stored.
            unit.recalc();
            unit.hp = saved[p + 6];
            unit.energy = saved[p + 7];
            unit.exp = saved[p + 8];
            GameState.units[i] = unit;
            p += 9;
        }
        Config.money = saved[p++];
        Config.slots = new int[saved[p++]][2];
        for (int i = 0; i < Config.slots.length; i++) {
            Config.slots[i][0] = saved[p++];
            // An id of -1 is an empty slot with count 0; any other id gets count 1, since the save
            // holds ids only.
            Config.slots[i][1] = Config.slots[i][0] == -1 ? 0 : 1;
        }
        // The hero's two ints are skipped here and placed by restorePlaces once the map has set
        // his entrance position.
        heroAt = p;
        p += 2;
        for (int i = 0; i < GameState.missionData.values.length; i++) {
            GameState.missionData.values[i] = saved[p++];
        }
        for (int i = 0; i < GameState.explainData.ids.length; i++) {
            GameState.explainData.ids[i] = saved[p++];
            GameState.explainData.states[i] = saved[p++];
        }
        // What follows needs the loaded scene, so restorePlaces picks up here.
        placesAt = p;
    }

    /** The saved ints that need the loaded map: hero, NPCs, then the pet. */
    private void restorePlaces() {
        // Precondition: the scene loaded is the saved map's, so scene.sprites has as many entries
        // as records were saved.
        int p = placesAt;
        // Overrides the entrance position advance step 3 has just set.
        hero.setPosition(saved[heroAt], saved[heroAt + 1]);
        for (int i = 0; i < scene.sprites.length; i++) {
            scene.sprites[i].x = saved[p++];
            scene.sprites[i].y = saved[p++];
            scene.sprites[i].direction = saved[p++];
            scene.sprites[i].frame = saved[p++];
        }
        Pet pet = GameState.pet;
        pet.state = saved[p++];
        for (int i = 0; i < 4; i++) {
            pet.blessings[i] = saved[p++];
        }
        pet.hunger = saved[p++];
        pet.mood = saved[p++];
        pet.growth = saved[p++];
        pet.level = saved[p++];
        pet.exp = saved[p++];
        // The last saved int, so p is not advanced.
        pet.expNeeded = saved[p];
        // Cleared so this restore runs only on the first map load of a continued game; later loads
        // use entrances alone.
        saved = null;
    }

    /**
     * Loads the map GameConstants.baseValue at entrance GameConstants.mode, one step per call; true
     * when done, with GameState.progress left at 7 for the battle screen's loading.
     */
    public boolean advance(Graphics g) {
        // An exception in any step is printed and progress still advances, so a failed step does
        // not stop the load.
        try {
            switch (GameState.progress) {
                case 0:
                    needsReload = true;
                    pendingMove = -1;
                    mode = 0;
                    if (scene != null) {
                        scene.release();
                    }
                    break;
                case 1:
                    scene = new AnimationLoader();
                    // The path comes from GameConstants.currentMapId: a new game's map 80 reads
                    // /map/80.scn, then /map/80.map in step 2.
                    scene.loadFromResource("/map/" + GameConstants.currentMapId + ".scn", this);
                    break;
                case 2:
                    mapLoader.load("/map/" + GameConstants.currentMapId + ".map", this);
                    break;
                case 3:
                    int[] entrance = scene.entrances[GameConstants.entrance];
                    // Entrance tile coordinates shifted by scaleShift into pixels, plus 8.
                    hero.setPosition((entrance[0] << GameConstants.scaleShift) + 8, (entrance[1] << GameConstants.scaleShift) + 8);
                    hero.setDirection(entrance[2]);
                    for (int i = 0; i < scene.sprites.length; i++) {
                        // Each sprite is visible unless its isHidden test against the mission data
                        // passes.
                        scene.sprites[i].flag = !scene.sprites[i].isHidden(GameState.missionData);
                    }
                    // After the entrance placement, so a continued game's saved positions win.
                    if (saved != null) {
                        restorePlaces();
                    }
                    resortNpc(null, 0);
                    // Every trail entry starts at the hero, so the pet does not appear at
                    // positions left over from the previous map.
                    for (int i = 0; i < pathCache.length; i++) {
                        pathCache[i] = new int[]{hero.x, hero.y, hero.direction};
                    }
                    trailHero();
                    break;
                case 4:
                    mapLoader.centerOn(hero.x, hero.y);
                    g.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                    g.setColor(0);
                    g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                    mapLoader.paintTiles(g);
                    break;
                default:
                    // Music restarts only when none is playing or the path changed, so maps
                    // sharing a track keep it playing.
                    if (GameConstants.music == null || !GameConstants.musicPath.equals(GameConstants.lastMusicPath)) {
                        GameUtil.restartMusic();
                    }
                    GameState.updateBattleFlags();
                    // Returning here skips the increment below, leaving progress at 7.
                    GameState.progress = 7;
                    needsReload = false;
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call that is not the last moves one step; the default branch is reached once
        // progress is 5 or more.
        GameState.progress++;
        return false;
    }

    /** Runs the first entrance script of this entrance whose mission test passes. */
    public void checkEvents() {
        // Each row holds two ints for missionData.matchesAt and a script page; the first matching
        // row opens its page and later rows are ignored.
        int[][] events = scene.entranceEvents[GameConstants.entrance];
        for (int i = 0; i < events.length; i++) {
            if (GameState.missionData.matchesAt(events[i][0], events[i][1])) {
                openScriptPage(events[i][2]);
                return;
            }
        }
    }

    /**
     * Mode 0 is handled here; 9 and 10 go to their panels, and every other mode, the script page
     * included, goes to the script panel.
     */
    public void onKey(int key) {
        switch (mode) {
            case 0:
                // The hero turns at once even if blocked; the step itself happens in update while
                // pendingMove is set.
                int direction = directionOf(key);
                if (direction != -1) {
                    pendingMove = direction;
                    hero.setDirection(direction);
                } else if (key == -5 || key == 53) {
                    talk();
                } else if (key == -6) {
                    pendingMove = -1;
                    mode = 10;
                    mapPanel.open();
                } else if (key == -7 && GameUtil.indexOfMap(GameConstants.currentMapId) != -1) {
                    pendingMove = -1;
                    mapLoader.loadIcons();
                    mapLoader.scanMarkers();
                    GameState.enterState(3);
                }
                break;
            case 9:
                shopPanel.handleKey(key);
                break;
            case 10:
                mapPanel.handleKey(key);
                break;
            default:
                scriptPanel.handleKey(key);
                break;
        }
    }

    /**
     * Up, down, left, right as 0 to 3, from the arrow codes or the number keys 2, 8, 4 and 6 (50,
     * 56, 52, 54).
     */
    private static int directionOf(int key) {
        switch (key) {
            case -1:
            case 50:
                return 0;
            case -2:
            case 56:
                return 1;
            case -3:
            case 52:
                return 2;
            case -4:
            case 54:
                return 3;
            default:
                return -1;
        }
    }

    /** Releasing the held direction stops the walk. */
    public void cancelMove(int key) {
        // Only releasing the key of the held direction stops the walk; releasing any other key
        // leaves it going.
        if (directionOf(key) == pendingMove) {
            pendingMove = -1;
            hero.frame = 0;
        }
    }

    /** Talks to the visible NPC just in front of the hero, turning it to face him. */
    private void talk() {
        // Boxes are left, top, right, bottom; the side the hero faces is pushed out 8 pixels, so
        // facing up moves the top edge 8 pixels higher.
        int[] probe = heroBox(hero.x, hero.y);
        int reach = 8;
        switch (hero.direction) {
            case 0:
                probe[1] -= reach;
                break;
            case 1:
                probe[3] += reach;
                break;
            case 2:
                probe[0] -= reach;
                break;
            default:
                probe[2] += reach;
                break;
        }
        for (int i = 0; i < scene.sprites.length; i++) {
            MapObject npc = scene.sprites[i];
            // Only the first visible sprite the probe touches is tried; the return below ends the
            // search even when its trigger fails.
            if (npc.flag && overlaps(probe, npc)) {
                int facing = npc.direction;
                if (scene.tryTrigger(i, this)) {
                    talkingNpc = i;
                    talkingNpcFacing = facing;
                    // XOR with 1 swaps 0 and 1 and swaps 2 and 3, giving the opposite direction,
                    // so the NPC faces the hero.
                    npc.setDirection(hero.direction ^ 1);
                }
                return;
            }
        }
    }

    private int[] heroBox(int x, int y) {
        return new int[]{x + hero.hitBox[0], y + hero.hitBox[1], x + hero.hitBox[2], y + hero.hitBox[3]};
    }

    private static boolean overlaps(int[] box, Sprite s) {
        int left = s.x + s.hitBox[0];
        int top = s.y + s.hitBox[1];
        int right = s.x + s.hitBox[2];
        int bottom = s.y + s.hitBox[3];
        // Passes each rectangle as its four corners in the order top-left, top-right, bottom-left,
        // bottom-right.
        return GameUtil.rectsOverlap(box[0], box[1], box[2], box[1], box[0], box[3], box[2], box[3],
                left, top, right, top, left, bottom, right, bottom);
    }

    public void update() {
        // In battle the world only runs the script panel, for the battle's hint pages.
        if (mode == 1 || GameState.state != 1) {
            // A page opened during a wipe still has its first line unparsed.
            if (scriptPanel.commands == null && scriptPanel.lines != null) {
                scriptPanel.parseLine();
            }
            scriptPanel.update();
        }
        if (showBanner) {
            bannerX -= 4;
            if (bannerX < -ScreenLayout.screenWidth) {
                showBanner = false;
            }
        }
        if (mode != 0 || GameState.state != 1) {
            return;
        }
        // Hunger and mood decay once every 250 frames, counted only while the hero is free to walk
        // on the map.
        if (GameState.frameCount % 250 == 0) {
            GameState.pet.decayHunger();
            GameState.pet.decayMood();
        }
        if (pendingMove != -1) {
            walk(pendingMove);
        }
    }

    private void walk(int direction) {
        // Direction 2 gives (-4, 0) and direction 1 gives (0, 4).
        int dx = direction == 2 ? -STEP : direction == 3 ? STEP : 0;
        int dy = direction == 0 ? -STEP : direction == 1 ? STEP : 0;
        GameUtil.syncState(hero);
        int[] box = heroBox(hero.x + dx, hero.y + dy);
        // The next box is tested against the map's pixel bounds, so the edge of the map simply
        // stops the walk.
        if (box[0] < 0 || box[1] < 0 || box[2] >= mapLoader.mapWidth << GameConstants.scaleShift
                || box[3] >= mapLoader.mapHeight << GameConstants.scaleShift) {
            return;
        }
        for (int i = 0; i < scene.sprites.length; i++) {
            if (scene.sprites[i].flag && overlaps(box, scene.sprites[i])) {
                return;
            }
        }
        // The hero is moved first so hitTile reads the tile he would stand on, and moved back if
        // it blocks.
        hero.move(dx, dy);
        int tile = hero.hitTile(mapLoader.tileTypes, 0);
        // Tile types 26 to 40 are exits 0 to 14: tile 28 steps the hero back and runs exit 2.
        if (tile >= 26 && tile <= 40) {
            hero.move(-dx, -dy);
            pendingMove = -1;
            scene.useExit(tile - 26, this);
            return;
        }
        // Any other nonzero tile type is solid.
        if (tile != 0) {
            hero.move(-dx, -dy);
            return;
        }
        // Only completed steps are recorded in the trail, scroll the camera and count toward an
        // encounter.
        trailHero();
        follow();
        // Maps without encounters never count down.
        if (scene.encounters.length != 0 && --stepsToEncounter <= 0) {
            stepsToEncounter = 40 + GameUtil.randomInt(60);
            pendingMove = -1;
            GameState.enemyTypes = null;
            GameState.enterState(2);
        }
    }

    /** Records the hero's place in the trail and puts the pet on its oldest entry. */
    private void trailHero() {
        // Shifts every entry one place toward the end, dropping the oldest; System.arraycopy
        // handles the overlap.
        System.arraycopy(pathCache, 0, pathCache, 1, pathCache.length - 1);
        // A new array, because after the shift slots 0 and 1 hold the same one.
        pathCache[0] = new int[]{hero.x, hero.y, hero.direction};
        int[] tail = pathCache[pathCache.length - 1];
        follower.x = tail[0];
        follower.y = tail[1];
        if (follower.direction != tail[2]) {
            follower.setDirection(tail[2]);
        }
        GameUtil.syncState(follower);
    }

    /** Scrolls the camera toward the hero, one 8-pixel strip at a time. */
    private void follow() {
        // centerOn is run only to learn the target; the old view is restored and scrolled there in
        // strips of at most 8 pixels. A target 20 pixels right scrolls by 8, 8, then 4.
        int fromX = mapLoader.viewX;
        int fromY = mapLoader.viewY;
        mapLoader.centerOn(hero.x, hero.y);
        int targetX = mapLoader.viewX;
        int targetY = mapLoader.viewY;
        mapLoader.viewX = fromX;
        mapLoader.viewY = fromY;
        while (mapLoader.viewX != targetX) {
            int d = targetX - mapLoader.viewX;
            mapLoader.scrollBy(d > 8 ? 8 : d < -8 ? -8 : d, 0, bufferGraphics);
        }
        while (mapLoader.viewY != targetY) {
            int d = targetY - mapLoader.viewY;
            mapLoader.scrollBy(0, d > 8 ? 8 : d < -8 ? -8 : d, bufferGraphics);
        }
    }

    public void paint(Graphics g) {
        int width = backBuffer.getWidth();
        int height = backBuffer.getHeight();
        // The back buffer wraps around at bufferCol and bufferRow; -viewX & 7 is the sub-tile
        // offset, so viewX = -13 shifts it 5 pixels left.
        int x = -(mapLoader.bufferCol << GameConstants.scaleShift) - (-mapLoader.viewX & 7) + offsetX;
        int y = -(mapLoader.bufferRow << GameConstants.scaleShift) - (-mapLoader.viewY & 7) + offsetY;
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        // Four copies at width and height apart cover the buffer's wrap seam in both directions;
        // anchor 20 is TOP | LEFT.
        g.drawImage(backBuffer, x, y, 20);
        g.drawImage(backBuffer, x + width, y, 20);
        g.drawImage(backBuffer, x, y + height, 20);
        g.drawImage(backBuffer, x + width, y + height, 20);
        boolean heroDrawn = false;
        // Runs one past the end so the hero is still drawn after every NPC when none lies below
        // him.
        for (int i = 0; i <= drawOrder.length; i++) {
            MapObject npc = i < drawOrder.length ? scene.sprites[drawOrder[i]] : null;
            // Pet and hero go in just before the first NPC lower on the screen; the pet is drawn
            // even when the hero is hidden.
            if (!heroDrawn && (npc == null || npc.y > hero.y)) {
                heroDrawn = true;
                drawSprite(g, follower);
                if (hero.flag) {
                    drawSprite(g, hero);
                    // Map overlay parts are painted over the hero.
                    mapLoader.paintOverlay(g, hero);
                }
            }
            if (npc != null && npc.flag) {
                drawSprite(g, npc);
            }
        }
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        if (showBanner) {
            // The banner shows the text of the first explain entry whose state is above 1.
            for (int i = 0; i < GameState.explainData.states.length; i++) {
                if (GameState.explainData.states[i] > 1) {
                    GameUtil.drawOutlinedText(g, GameState.explainData.strs[i], 0, 16761600, GameUtil.font, bannerX, 20, 20);
                    break;
                }
            }
        }
        // Panels are drawn over the map; mode 1 shows the script page.
        if (mode == 9) {
            shopPanel.draw(g);
        } else if (mode == 10) {
            mapPanel.draw(g);
        } else if (mode != 0) {
            drawDialog(g);
        }
    }

    private void drawSprite(Graphics g, Sprite s) {
        // Adds the camera's viewX and viewY and the shake offsets to a sprite's map position,
        // giving its screen position.
        s.draw(g, s.anim, s.x + mapLoader.viewX + offsetX, s.y + mapLoader.viewY + offsetY);
    }

    /** State 3: the minimap. */
    public void drawMinimap(Graphics g) {
        mapLoader.paintMinimap(g, hero);
    }

    public void drawDialog(Graphics g) {
        scriptPanel.draw(g);
    }

    /** Opens script page n; on the map it is remembered as the last page opened. */
    public void openScriptPage(int page) {
        // Pages opened in battle (state 2) leave lastScriptPage unchanged.
        if (GameState.state != 2) {
            lastScriptPage = page;
        }
        // Stops the walk so the hero does not keep moving once the page closes.
        pendingMove = -1;
        mode = 1;
        scriptPanel.loadPage(page);
    }

    /**
     * Before a battle: drops the NPCs' sheet images (paint rebuilds them) and makes sure the
     * battle screen exists and has read its images.
     */
    public void releaseImages() {
        for (int i = 0; i < scene.sprites.length; i++) {
            scene.sprites[i].anim.animData.sheetImage = null;
        }
        if (GameState.battleScreen == null) {
            GameState.battleScreen = new BattleScreen();
            // Starts the battle screen's loading at progress 7 and blocks in the loop until
            // loadImages reports every image read.
            GameState.progress = 7;
            while (!GameState.battleScreen.loadImages()) {
            }
        }
    }

    /** After a battle: the map's music again. */
    public void restoreMapMusic() {
        GameConstants.musicPath = mapMusic;
        GameUtil.restartMusic();
    }

    public void dispose() {
        if (scene != null) {
            scene.release();
            scene = null;
        }
        mapLoader.dispose();
        hero.anim.release();
        follower.anim.release();
        scriptPanel = null;
        backBuffer = null;
        bufferGraphics = null;
        drawOrder = null;
        mode = 0;
    }

    /**
     * Moves the hero and the pet's trail, but without the collision, tile, scrolling and encounter
     * checks of walk.
     */
    public void moveHero(int dx, int dy) {
        hero.move(dx, dy);
        trailHero();
    }

    public void moveSprite(int dx, int dy, Sprite sprite) {
        sprite.move(dx, dy);
        // Keeps drawOrder sorted by y after the move.
        resortNpc(sprite, sprite.counter);
    }

    /** Sorts drawOrder by the sprites' y again after one of them moved. */
    public void resortNpc(Sprite sprite, int index) {
        // Insertion sort of the whole drawOrder by y; sprites with equal y keep their order, and
        // after a single move few swaps are needed.
        for (int i = 1; i < drawOrder.length; i++) {
            for (int j = i; j > 0 && scene.sprites[drawOrder[j]].y < scene.sprites[drawOrder[j - 1]].y; j--) {
                int t = drawOrder[j];
                drawOrder[j] = drawOrder[j - 1];
                drawOrder[j - 1] = t;
            }
        }
    }
}
