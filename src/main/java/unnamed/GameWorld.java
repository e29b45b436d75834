package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map scene of GameState: walking, talking, scripts and exits in state 1, the minimap in
 * state 3.
 */
public class GameWorld {
    /** 0 walking, 1 script page, 9 shop, 10 menu. */
    public static int mode = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int[] drawOrder = null;
    public static int lastSelected = 0;
    public static String[] mapNames = {"", "", "", "", "", "", "", "", "", "", "", ""};

    public TileMap mapLoader;
    public AnimationLoader scene;
    public HeroSprite hero;
    public PetSprite follower;
    public BattleStatusPanel petPanel;
    public ShopPanel shopPanel;
    public MapPanel mapPanel;
    public Image backBuffer;
    public Graphics bufferGraphics;
    public int[][] pathCache;
    public int selectedIndex = -1;
    public int selectedDir;
    public boolean showBanner;
    public int bannerX;
    public String nextSceneName;
    public int pendingMove = -1;
    public boolean needsReload;

    public void initialize() {
    }

    public boolean advance(Graphics g) {
        return true;
    }

    public void checkEvents() {
    }

    public void onKey(int key) {
    }

    public void cancelMove(int key) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void drawHero(Graphics g) {
    }

    public void drawDialog(Graphics g) {
    }

    public void openPetPanel(int page) {
    }

    public void releaseImages() {
    }

    public void applySceneName() {
    }

    public void dispose() {
    }

    public void moveHero(int dx, int dy) {
    }

    public void moveSprite(int dx, int dy, Sprite sprite) {
    }

    public void resortNpc(Sprite sprite, int index) {
    }
}
