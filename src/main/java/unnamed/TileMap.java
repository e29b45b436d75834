/*
 * Loads a tile map and its tileset from resources, keeps a pixel view offset over the map, and
 * paints the map's three tile layers into a wrap-around buffer. load must run first: it fills the
 * layer grids, the per-tile type grid, the transform bits and the exit centres that every other
 * method reads, and it resets the buffer origin. paintTiles fills the whole buffer for the current
 * view. After that, scrollBy moves the view and hands each newly exposed strip to one of four
 * strip painters, which share bufferCol and bufferRow. paintOverlay repaints top-layer tiles over
 * a sprite on screen. scanMarkers, loadIcons and paintMinimap build a separate minimap screen,
 * which onKey pans and marks for repaint and paintMinimapMarkers blinks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Tile coordinates of the building markers found by scanMarkers; an x of 0 means none was
     * found, and drawIcons then skips that icon.
     */
    public int medicineShopX;
    public int medicineShopY;
    public int innX;
    public int innY;
    public int weaponShopX;
    public int weaponShopY;
    public int churchX;
    public int churchY;
    public int bookstoreX;
    public int bookstoreY;
    public int guildX;
    public int guildY;
    /**
     * Scene whose exits list is matched against mission routes when the minimap markers are drawn;
     * load reads exits from its own GameWorld argument instead.
     */
    public GameWorld world;
    /**
     * One type code per tile, indexed [row][col]: 1 is filled on the minimap, 16 to 21 mark
     * buildings, 26 to 40 mark exits, and 41 to 110 are cleared to 0 on load.
     */
    public short tileTypes[][];
    /**
     * The two lower tile layers, each [row][col] holding a tileset index stored from a signed
     * byte; 0 is empty and negative values stand for 128 to 255.
     */
    public short layers[][][];
    /**
     * Third tile layer, painted after the other two and repainted over sprites by paintOverlay; it
     * uses the same index encoding as layers.
     */
    public short topLayer[][];
    /**
     * Two bits per layer for each tile: bits 0-1 for layers[0], bits 2-3 for layers[1] and bits
     * 4-5 for topLayer; 0 draws the tile unchanged, and other values go to
     * GameUtil.drawTransformedRegion.
     */
    public byte tileTransforms[][];
    /**
     * Pixel origin of each tile index inside the tileset image; slot 0 is never filled, because
     * index 0 means an empty cell.
     */
    public int tileSrcX[];
    public int tileSrcY[];
    /**
     * Map size in tiles, from 0 to 255 after the unsigned-byte correction in load.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Minimap position on screen; painting adds a further 30 pixels to the y value.
     */
    public int minimapX;
    public int minimapY;
    /**
     * Ring-buffer slots, in tiles, that hold the first visible map column and row; the strip
     * painters rotate them.
     */
    public int bufferCol;
    public int bufferRow;
    /**
     * Pixel offset added to map coordinates to get screen coordinates; centerOn and scrollBy keep
     * it at or below 0.
     */
    public int viewX;
    public int viewY;
    public Image tileset;
    public Image heroIcon;
    public Image weaponShopIcon;
    public Image medicineShopIcon;
    public Image innIcon;
    public Image exitIcon;
    public Image churchIcon;
    public Image bookstoreIcon;
    public Image guildIcon;
    /**
     * Raw resource bytes that the matching images are decoded from.
     */
    public byte tilesetData[];
    public byte heroIconData[];
    public byte weaponShopIconData[];
    public byte medicineShopIconData[];
    public byte innIconData[];
    public byte exitIconData[];
    public byte churchIconData[];
    public byte bookstoreIconData[];
    public byte guildIconData[];
    /**
     * While set, the next paintMinimap redraws the static picture; onKey sets it and paintMinimap
     * clears it.
     */
    public boolean minimapDirty;
    /**
     * Tile-coordinate centre of each scene exit, averaged over that exit's tiles in load and
     * indexed like the scene's exits.
     */
    public int exitCenterX[];
    public int exitCenterY[];
    
    
    {
        medicineShopX = 0;
        medicineShopY = 0;
        innX = 0;
        innY = 0;
        weaponShopX = 0;
        weaponShopY = 0;
        churchX = 0;
        churchY = 0;
        bookstoreX = 0;
        bookstoreY = 0;
        guildX = 0;
        guildY = 0;
        world = null;
        tileTypes = (short[][]) null;
        layers = (short[][][]) null;
        topLayer = (short[][]) null;
        tileTransforms = (byte[][]) null;
        tileSrcX = null;
        tileSrcY = null;
        mapWidth = 0;
        mapHeight = 0;
        bufferCol = 0;
        bufferRow = 0;
        tileset = null;
        tilesetData = null;
        heroIconData = null;
        weaponShopIconData = null;
        medicineShopIconData = null;
        innIconData = null;
        exitIconData = null;
        churchIconData = null;
        bookstoreIconData = null;
        guildIconData = null;
        // Starting dirty makes the first paintMinimap call draw the full picture.
        minimapDirty = true;
    }

    /**
     * Only the two-slot layers holder is made here; load fills every grid that the painting
     * methods read.
     */
    public TileMap(GameWorld gameworld) {
        world = gameworld;
        layers = new short[2][][];
    }

    /**
     * The map stream must hold, in order: a width byte, a height byte, five skipped bytes, then
     * three layer blocks, a type block and a transform block, each width*height bytes in row-major
     * order.
     */
    public final void load(String path, GameWorld gameworld)
        throws Exception 
    {
        // the tileset is only reloaded when the map image changes
        if (AnimationLoader.loadedTileset == null || !AnimationLoader.tilesetName.endsWith(AnimationLoader.loadedTileset)) {
            AnimationLoader.loadedTileset = AnimationLoader.tilesetName;
            tilesetData = GameUtil.readResource(new StringBuffer().append("/mapImage/").append(AnimationLoader.tilesetName).toString());
            tileset = GameUtil.createImage(tilesetData);
            int columns = tileset.getWidth() >> GameConstants.scaleShift;
            int rows = tileset.getHeight() >> GameConstants.scaleShift;
            tileSrcX = null;
            tileSrcY = null;
            tileSrcX = new int[columns * rows + 1];
            tileSrcY = new int[columns * rows + 1];
            // Indices run across each row of the tileset and then down, starting at 1: a 32x16
            // image gives tiles 1-4 on the first strip and puts tile 5 at (0, 8).
            int tile = 1;
		for(int y = 0; y < tileset.getHeight(); y += 8)
		{
			for(int x = 0; x < tileset.getWidth(); x += 8)
			{
				tileSrcX[tile] = x;
				tileSrcY[tile] = y;
				tile++;
			}

		}
        }
        InputStream input = getClass().getResourceAsStream(path);
        DataInputStream datasource = new DataInputStream(input);
        mapWidth = datasource.readByte();
        mapHeight = datasource.readByte();
        datasource.readByte();
        // sizes are stored as unsigned bytes
        if (mapWidth < 0) {
            // Adding 256 maps a negative signed byte back into 128..255; for example -56 becomes
            // 200.
            mapWidth = 128 + (128 + mapWidth);
        }
        if (mapHeight < 0) {
            mapHeight = 128 + (128 + mapHeight);
        }
        for (int i = 0; i < 4; i++) {
            datasource.readByte();
        }

        // Dropping the old grids first lets them be collected before the new ones are allocated.
        tileTypes = (short[][]) null;
        layers[0] = (short[][]) null;
        layers[1] = (short[][]) null;
        topLayer = (short[][]) null;
        tileTypes = new short[mapHeight][mapWidth];
        layers[0] = new short[mapHeight][mapWidth];
        layers[1] = new short[mapHeight][mapWidth];
        topLayer = new short[mapHeight][mapWidth];
        tileTransforms = new byte[mapHeight][mapWidth];
        // Block 0 goes to layers[0], block 1 to layers[1] and block 2 to topLayer, each read row
        // by row.
        for (int layer = 0; layer < 3; layer++) {
            for (int row = 0; row < tileTypes.length; row++) {
                for (int col = 0; col < tileTypes[row].length; col++) {
                    if (layer < 2) {
                        layers[layer][row][col] = (short) datasource.readByte();
                    }
                    else if (layer == 2) {
                        topLayer[row][col] = (short) datasource.readByte();
                    }
                }

            }

        }

        // For each exit index, these lists gather every column and row where that exit's type code
        // (26 + index) appears.
        int exitCols[][] = new int[gameworld.scene.exits.length][];
        int exitRows[][] = new int[gameworld.scene.exits.length][];
        exitCenterX = new int[gameworld.scene.exits.length];
        exitCenterY = new int[gameworld.scene.exits.length];
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                tileTypes[row][col] = (short) datasource.readByte();
                // Codes 41 to 110 are cleared here, so scanMarkers and the minimap never see them.
                if (tileTypes[row][col] >= 41 && tileTypes[row][col] <= 110) {
                    tileTypes[row][col] = 0;
                    continue;
                }
                // types 26..40 mark the tiles of each exit
                if (tileTypes[row][col] >= 26 && tileTypes[row][col] <= 40) {
                    exitCols[tileTypes[row][col] - 26] = appendIndex(col, exitCols[tileTypes[row][col] - 26]);
                    exitRows[tileTypes[row][col] - 26] = appendIndex(row, exitRows[tileTypes[row][col] - 26]);
                }
            }

        }

        // Every scene exit needs at least one tile carrying its code, since each list is read and
        // divided by its length. Integer division truncates: tiles at columns 10 and 11 on row 5
        // give a centre of (10, 5).
        for (int exit = 0; exit < exitCols.length; exit++) {
            int sumX = 0;
            int sumY = 0;
            for (int n = 0; n < exitCols[exit].length; n++) {
                sumX += exitCols[exit][n];
                sumY += exitRows[exit][n];
            }

            exitCenterX[exit] = sumX / exitCols[exit].length;
            exitCenterY[exit] = sumY / exitRows[exit].length;
        }

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                tileTransforms[row][col] = datasource.readByte();
            }

        }

        // The ring origin goes back to slot 0, which is where paintTiles starts drawing.
        bufferCol = 0;
        bufferRow = 0;
        // Centres the minimap at 2 pixels per tile. The shift applies to the whole difference, so
        // a 176-pixel screen and a 40-tile map give (176 - 80) >> 1 = 48. The vertical centring
        // leaves out 50 pixels of height.
        minimapX = ScreenLayout.screenWidth - (mapWidth << 1) >> 1;
        minimapY = ScreenLayout.screenHeight - 50 - (mapHeight << 1) >> 1;
        datasource.close();
    }
    /**
     * Returns a new array one element longer than par, with v at the end, or a one-element array
     * when par is null; par itself is left unchanged.
     */
    private static int[] appendIndex(int v, int[] par)
    {
    	int[] cp = null;
         if(par == null)
         {
         	cp = new int[1];
         	cp[0] = v;
         }
         else
         {
         	 cp = new int[par.length + 1];
         	 System.arraycopy(par, 0, cp, 0, par.length);
         	 cp[cp.length - 1] = v;
         }
         return cp;
    }

    /**
     * Besides decoding the icons, this re-centres the minimap for the size set by the last load,
     * which undoes any panning done by onKey.
     */
    public final void loadIcons()
    {
    	heroIconData = GameUtil.readResource("/game/smallmapheroicon.png");
    	heroIcon = GameUtil.createImage(heroIconData);
    	weaponShopIconData = GameUtil.readResource("/game/smallmapwuqidianicon.png");
    	weaponShopIcon = GameUtil.createImage(weaponShopIconData);
    	medicineShopIconData = GameUtil.readResource("/game/smallmapyaodianicon.png");
    	medicineShopIcon = GameUtil.createImage(medicineShopIconData);
    	innIconData = GameUtil.readResource("/game/smallmapludianicon.png");
    	innIcon = GameUtil.createImage(innIconData);
    	churchIconData = GameUtil.readResource("/game/smallmapjiaotang.png");
    	churchIcon = GameUtil.createImage(churchIconData);
    	bookstoreIconData = GameUtil.readResource("/game/smallmapshudian.png");
    	bookstoreIcon = GameUtil.createImage(bookstoreIconData);
    	guildIconData = GameUtil.readResource("/game/smallmapgonghui.png");
    	guildIcon = GameUtil.createImage(guildIconData);
    	exitIconData = GameUtil.readResource("/game/chukou.png");
    	exitIcon = GameUtil.createImage(exitIconData);
    	minimapX = ScreenLayout.screenWidth - (mapWidth << 1) >> 1;
        minimapY = ScreenLayout.screenHeight - 50 - (mapHeight << 1) >> 1;
	}

	/**
	 * Puts the pixel point (centerX, centerY) at the screen centre, then clamps so the view shows
	 * nothing past the map's edges. With a 176-pixel screen and a 320-pixel-wide map, centerX 300
	 * gives -212; the right-edge test sees 388 > 320 and shifts the offset by 68 to -144, which
	 * puts the map's right edge at the screen's right edge.
	 */
	public final void centerOn(int centerX, int centerY)
        {
        viewX = -centerX + (ScreenLayout.screenWidth >> 1);
        viewY = -centerY + (ScreenLayout.screenHeight >> 1);
        if (viewX > 0)
            viewX = 0;
        else
        if (-viewX + ScreenLayout.screenWidth > mapWidth << GameConstants.scaleShift)
            viewX += -viewX + ScreenLayout.screenWidth - (mapWidth << GameConstants.scaleShift);
        if (viewY > 0)
            viewY = 0;
        else
        if (-viewY + ScreenLayout.screenHeight > mapHeight << GameConstants.scaleShift)
            viewY += -viewY + ScreenLayout.screenHeight - (mapHeight << GameConstants.scaleShift);
    }
    
    /**
     * Repaints the whole buffer for the current view. For each of the three layers in turn, it
     * clips every visible tile to an 8x8 cell and draws the whole tileset offset so that the
     * wanted tile lands in the cell. Cells start at the graphics origin, so the result matches the
     * ring only while bufferCol and bufferRow are 0. Anchor 20 is TOP|LEFT.
     */
    public final void paintTiles(Graphics g)
    {
    	int drawY = 0;
    	
        // ScreenLayout.offsetX and offsetY give the window size in tiles; the loops also stop at
        // the map edge.
        int startCol = -viewX >> GameConstants.scaleShift;
        int endCol = startCol + ScreenLayout.offsetX;
        int startRow = -viewY >> GameConstants.scaleShift;
        int endRow = startRow + ScreenLayout.offsetY;
        for (int layer = 0; layer < 3; layer++)
        {
            for (int row = startRow; row < endRow && row < mapHeight; row++)
            {
                int drawX = 0;
                for (int col = startCol; col < endCol && col < mapWidth; col++)
                {
                    int tile = (layer == 2 ? topLayer : layers[layer])[row][col];
                    // Tile bytes are signed, so indices 128 to 255 arrive negative and are shifted
                    // back.
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    if (tile > 0)
                    {
                        g.setClip(drawX, drawY, 8, 8);
                        // Bits layer*2 and layer*2+1 of the transform byte select this layer's
                        // transform.
                        if ((tileTransforms[row][col] >> layer * 2 & 3) == 0)
                            g.drawImage(tileset, drawX - tileSrcX[tile], drawY - tileSrcY[tile], 20);
                        else
                            GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, drawX, drawY, tileTransforms[row][col] >> layer * 2 & 3, g);
                    }
                    drawX += 8;
                }

                drawY += 8;
            }

            // Each layer starts again at the top, so later layers are drawn over earlier ones in
            // the same cells.
            drawY = 0;
        }

    }

    /**
     * Repaints top-layer tiles directly on screen over a sprite, working in screen coordinates by
     * adding viewX and viewY. The tested box runs from sprite.x - sprite.kind/2 to sprite.x +
     * sprite.kind/2, and from sprite.y - sprite.state - sprite.offsetY to sprite.y + 15 -
     * sprite.offsetY. Nothing is drawn when GameUtil.isInsideScreen rejects that box.
     */
    public final void paintOverlay(Graphics g, Sprite sprite)
    {
        if (GameUtil.isInsideScreen(sprite.x - (sprite.kind >> 1) + viewX, (sprite.y - sprite.state + viewY) - sprite.offsetY, sprite.kind, sprite.state))
        {
            // The pixel box becomes an inclusive tile range, clamped to the map.
            int left = (sprite.x - (sprite.kind >> 1)) >> GameConstants.scaleShift;
            int top = ((sprite.y - sprite.state) - sprite.offsetY) >> GameConstants.scaleShift;
            int right = (sprite.x + (sprite.kind >> 1)) >> GameConstants.scaleShift;
            int bottom = ((sprite.y + 15) - sprite.offsetY) >> GameConstants.scaleShift;
            int tile = 0;
            if (left < 0)
                left = 0;
            if (top < 0)
                top = 0;
            if (right >= mapWidth)
                right = mapWidth - 1;
            if (bottom >= mapHeight)
                bottom = mapHeight - 1;
            for (int row = top; row <= bottom; row++)
                for (int col = left; col <= right; col++)
                {
                    tile = topLayer[row][col];
                    if (tile == 0)
                        continue;
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    // redraw top-layer tiles that should cover the sprite
                    if ((row << GameConstants.scaleShift) + 8 > (sprite.y - sprite.offsetY) - (48 >> GameConstants.scaleMax - GameConstants.scaleShift) + (10 >> GameConstants.scaleMax - GameConstants.scaleShift) || row + 1 < mapHeight && topLayer[row + 1][col] != 0)
                    {
                        g.setClip((col << GameConstants.scaleShift) + viewX, (row << GameConstants.scaleShift) + viewY, 8, 8);
                        // Bits 4-5 hold the top layer's transform; in MIDP an anchor of 0 counts
                        // as TOP|LEFT.
                        if ((tileTransforms[row][col] >> 4 & 3) == 0)
                            g.drawImage(tileset, ((col << GameConstants.scaleShift) + viewX) - tileSrcX[tile], ((row << GameConstants.scaleShift) + viewY) - tileSrcY[tile], 0);
                        else
                            GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, (col << GameConstants.scaleShift) + viewX, (row << GameConstants.scaleShift) + viewY, tileTransforms[row][col] >> 4 & 3, g);
                    }
                }

        }
    }

    /**
     * Moves the view by (dx, dy) pixels, clamps it to the map as centerOn does, and returns true
     * if either axis was clamped. It then draws at most one strip into the buffer. When the tile
     * column changes, the column strip wins and a row change in the same call is not drawn; a jump
     * across several tiles still draws only one strip.
     */
    public final boolean scrollBy(int dx, int dy, Graphics g)
    {
        boolean clamped = false;
        int newX = viewX + dx;
        int newY = viewY + dy;
        if (newX > 0)
        {
            newX = 0;
            clamped = true;
        } else
        if (newX - ScreenLayout.screenWidth < -(mapWidth << GameConstants.scaleShift))
        {
            newX = -((mapWidth << GameConstants.scaleShift) - ScreenLayout.screenWidth);
            clamped = true;
        }
        if (newY > 0)
        {
            newY = 0;
            clamped = true;
        } else
        if (newY - ScreenLayout.screenHeight < -(mapHeight << GameConstants.scaleShift))
        {
            newY = -((mapHeight << GameConstants.scaleShift) - ScreenLayout.screenHeight);
            clamped = true;
        }
        // Division truncates toward zero, so offsets 0 to -7 share column 0 and offsets -8 to -15
        // share column -1.
        int oldCol = viewX / 8;
        int oldRow = viewY / 8;
        int newCol = newX / 8;
        int newRow = newY / 8;
        viewX = newX;
        viewY = newY;
        // A larger viewX means the view moved toward smaller map x, and drawRightColumn then
        // paints the new first column. drawLeftColumn handles the opposite move by painting the
        // new last column. Rows follow the same pattern with drawBottomRow and drawTopRow.
        if (oldCol != newCol)
            if (oldCol < newCol)
                drawRightColumn(g);
            else
                drawLeftColumn(g);
        else
        if (oldRow != newRow)
            if (oldRow < newRow)
                drawBottomRow(g);
            else
                drawTopRow(g);
        return clamped;
    }

    // the buffer is used as a ring: bufferCol/bufferRow mark where the view starts in it
    private void drawBottomRow(Graphics g)
    {
        // Paints the new first visible row after the view moved toward smaller map y. The start
        // slot steps back one, wrapping to offsetY - 1, and the top map row of the view goes
        // there. Map column startCol + k lands in slot (bufferCol + k) % offsetX.
        bufferRow--;
        if (bufferRow < 0)
            bufferRow = ScreenLayout.offsetY - 1;
        int startCol = -viewX >> GameConstants.scaleShift;
        int endCol = startCol + ScreenLayout.offsetX;
        int row = -viewY >> GameConstants.scaleShift;
        int col = bufferCol;
        int bufRow = bufferRow;
        for (int layer = 0; layer < 3; layer++)
        {
            for (int mapCol = startCol; mapCol < endCol && mapCol < mapWidth; mapCol++)
            {
                int tile = (layer == 2 ? topLayer : layers[layer])[row][mapCol];
                if (tile != 0)
                {
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    g.setClip(col << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, 8, 8);
                    if ((tileTransforms[row][mapCol] >> layer * 2 & 3) == 0)
                        g.drawImage(tileset, (col << GameConstants.scaleShift) - tileSrcX[tile], (bufRow << GameConstants.scaleShift) - tileSrcY[tile], 0);
                    else
                        GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, col << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, tileTransforms[row][mapCol] >> layer * 2 & 3, g);
                }
                // Column slots wrap around, and col is reset for each layer so that all three
                // layers land in the same cells.
                col = (col + 1) % ScreenLayout.offsetX;
            }

            col = bufferCol;
        }

    }

    /**
     * Paints the new last visible row, capped at the map's last row, into the slot of the row that
     * just left the top, then advances the start slot. With offsetY 16 and bufferRow 15, the row
     * goes to slot 15 and bufferRow wraps to 0.
     */
    private void drawTopRow(Graphics g)
    {
        int startCol = -viewX >> GameConstants.scaleShift;
        int endCol = startCol + ScreenLayout.offsetX;
        int startRow = -viewY >> GameConstants.scaleShift;
        int endRow = startRow + ScreenLayout.offsetY;
        int col = bufferCol;
        int bufRow = bufferRow;
        int row = (endRow < mapHeight ? endRow : mapHeight) - 1;
        for (int layer = 0; layer < 3; layer++)
        {
            for (int mapCol = startCol; mapCol < endCol && mapCol < mapWidth; mapCol++)
            {
                int tile = (layer == 2 ? topLayer : layers[layer])[row][mapCol];
                if (tile != 0)
                {
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    g.setClip(col << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, 8, 8);
                    if ((tileTransforms[row][mapCol] >> layer * 2 & 3) == 0)
                        g.drawImage(tileset, (col << GameConstants.scaleShift) - tileSrcX[tile], (bufRow << GameConstants.scaleShift) - tileSrcY[tile], 20);
                    else
                        GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, col << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, tileTransforms[row][mapCol] >> layer * 2 & 3, g);
                }
                col = (col + 1) % ScreenLayout.offsetX;
            }

            col = bufferCol;
        }

        bufferRow++;
        if (bufferRow == ScreenLayout.offsetY)
            bufferRow = 0;
    }

    /**
     * Column version of drawBottomRow: bufferCol steps back, wrapping to offsetX - 1, and the
     * first visible map column is drawn there, with its rows wrapping through the buffer from
     * bufferRow.
     */
    private void drawRightColumn(Graphics g)
    {
        bufferCol--;
        if (bufferCol < 0)
            bufferCol = ScreenLayout.offsetX - 1;
        int col = -viewX >> GameConstants.scaleShift;
        int startRow = -viewY >> GameConstants.scaleShift;
        int endRow = startRow + ScreenLayout.offsetY;
        int bufCol = bufferCol;
        int bufRow = bufferRow;
        for (int layer = 0; layer < 3; layer++)
        {
            for (int mapRow = startRow; mapRow < endRow && mapRow < mapHeight; mapRow++)
            {
                int tile = (layer == 2 ? topLayer : layers[layer])[mapRow][col];
                if (tile != 0)
                {
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    g.setClip(bufCol << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, 8, 8);
                    if ((tileTransforms[mapRow][col] >> layer * 2 & 3) == 0)
                        g.drawImage(tileset, (bufCol << GameConstants.scaleShift) - tileSrcX[tile], (bufRow << GameConstants.scaleShift) - tileSrcY[tile], 20);
                    else
                        GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, bufCol << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, tileTransforms[mapRow][col] >> layer * 2 & 3, g);
                }
                bufRow = (bufRow + 1) % ScreenLayout.offsetY;
            }

            bufRow = bufferRow;
        }

    }

    /**
     * Column version of drawTopRow. With offsetX 22 and bufferCol 0, a one-tile move toward larger
     * map x paints map column startCol + 21 into slot 0, which held the column that just left.
     * bufferCol then becomes 1, where the new first column already sits.
     */
    private void drawLeftColumn(Graphics g)
    {
        int startCol = -viewX >> GameConstants.scaleShift;
        int endCol = startCol + ScreenLayout.offsetX;
        int startRow = -viewY >> GameConstants.scaleShift;
        int endRow = startRow + ScreenLayout.offsetY;
        int bufCol = bufferCol;
        int bufRow = bufferRow;
        int col = (endCol < mapWidth ? endCol : mapWidth) - 1;
        for (int layer = 0; layer < 3; layer++)
        {
            for (int mapRow = startRow; mapRow < endRow && mapRow < mapHeight; mapRow++)
            {
                int tile = (layer == 2 ? topLayer : layers[layer])[mapRow][col];
                if (tile != 0)
                {
                    if (tile < 0)
                        tile = 128 + (128 + tile);
                    g.setClip(bufCol << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, 8, 8);
                    if ((tileTransforms[mapRow][col] >> layer * 2 & 3) == 0)
                        g.drawImage(tileset, (bufCol << GameConstants.scaleShift) - tileSrcX[tile], (bufRow << GameConstants.scaleShift) - tileSrcY[tile], 20);
                    else
                        GameUtil.drawTransformedRegion(tileset, tileSrcX[tile], tileSrcY[tile], 8, 8, bufCol << GameConstants.scaleShift, bufRow << GameConstants.scaleShift, tileTransforms[mapRow][col] >> layer * 2 & 3, g);
                }
                bufRow = (bufRow + 1) % ScreenLayout.offsetY;
            }

            bufRow = bufferRow;
        }

        bufferCol++;
        if (bufferCol == ScreenLayout.offsetX)
            bufferCol = 0;
    }



    /**
     * Stores the tile positions of building codes 16 to 21 found in the grid built by load. All
     * positions reset to 0 first, and when a code appears more than once, the last match in
     * row-major order wins.
     */
    public final void scanMarkers()
    {
        medicineShopX = 0;
        medicineShopY = 0;
        innX = 0;
        innY = 0;
        weaponShopX = 0;
        weaponShopY = 0;
        churchX = 0;
        churchY = 0;
        bookstoreX = 0;
        bookstoreY = 0;
        guildX = 0;
        guildY = 0;
        for (int i = 0; i < tileTypes.length; i++)
        {
            for (int j = 0; j < tileTypes[i].length; j++)
            {
                if (tileTypes[i][j] == 16)
                {
                    weaponShopX = j;
                    weaponShopY = i;
                    continue;
                }
                if (tileTypes[i][j] == 17)
                {
                    medicineShopX = j;
                    medicineShopY = i;
                    continue;
                }
                if (tileTypes[i][j] == 18)
                {
                    innX = j;
                    innY = i;
                    continue;
                }
                if (tileTypes[i][j] == 19)
                {
                    churchX = j;
                    churchY = i;
                    continue;
                }
                if (tileTypes[i][j] == 20)
                {
                    bookstoreX = j;
                    bookstoreY = i;
                    continue;
                }
                if (tileTypes[i][j] == 21)
                {
                    guildX = j;
                    guildY = i;
                }
            }

        }

    }

    /**
     * Draws the minimap screen at 2x2 pixels per tile. The static part (background, type-1 tiles,
     * a one-tile frame around the map, the hero and the map name) is drawn only while minimapDirty
     * is set. Markers are drawn on every call, on top of whatever is already there.
     */
    public final void paintMinimap(Graphics g, Sprite sprite)
    {
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setFont(GameUtil.font);
        g.setColor(0);
        if (minimapDirty)
        {
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            // The minimap origin sits 30 pixels below minimapY; paintMinimapMarkers applies the
            // same translation.
            g.translate(minimapX, minimapY + 30);
            g.setColor(8947848);
            for (int i = 0; i < tileTypes.length; i++)
            {
                for (int l = 0; l < tileTypes[i].length; l++)
                    if (tileTypes[i][l] == 1)
                        g.fillRect(l << 1, i << 1, 2, 2);

            }

            // border, left open where an exit lies
            if (tileTypes[0][0] < 26 || tileTypes[0][0] > 40)
                g.fillRect(-2, -2, 2, 2);
            if (tileTypes[0][tileTypes[0].length - 1] < 26 || tileTypes[0][tileTypes[0].length - 1] > 40)
                g.fillRect(tileTypes[0].length << 1, -2, 2, 2);
            if (tileTypes[tileTypes.length - 1][0] < 26 || tileTypes[tileTypes.length - 1][0] > 40)
                g.fillRect(-2, tileTypes.length << 1, 2, 2);
            if (tileTypes[tileTypes.length - 1][tileTypes[0].length - 1] < 26 || tileTypes[tileTypes.length - 1][tileTypes[0].length - 1] > 40)
                g.fillRect(tileTypes[0].length << 1, tileTypes.length << 1, 2, 2);
            // Along each edge, every map cell gets a frame cell 2 pixels outside the map, unless
            // that cell holds an exit code.
            for (int i1 = 0; i1 < tileTypes[0].length; i1++)
                if (tileTypes[0][i1] < 26 || tileTypes[0][i1] > 40)
                    g.fillRect(i1 << 1, -2, 2, 2);

            for (int j1 = 0; j1 < tileTypes[0].length; j1++)
                if (tileTypes[tileTypes.length - 1][j1] < 26 || tileTypes[tileTypes.length - 1][j1] > 40)
                    g.fillRect(j1 << 1, tileTypes.length << 1, 2, 2);

            for (int k1 = 0; k1 < tileTypes.length; k1++)
                if (tileTypes[k1][0] < 26 || tileTypes[k1][0] > 40)
                    g.fillRect(-2, k1 << 1, 2, 2);

            for (int l1 = 0; l1 < tileTypes.length; l1++)
                if (tileTypes[l1][tileTypes[0].length - 1] < 26 || tileTypes[l1][tileTypes[0].length - 1] > 40)
                    g.fillRect(tileTypes[0].length << 1, l1 << 1, 2, 2);

            g.setColor(16761600);
            // The hero's pixel position becomes a tile index and then 2 pixels per tile; anchor 3
            // centres the icon on that point.
            g.drawImage(heroIcon, (sprite.x >> GameConstants.scaleShift << 1) - 1, (sprite.y >> GameConstants.scaleShift << 1) - 1, 3);
            g.translate(-minimapX, -(minimapY + 30));
            GameUtil.drawOutlinedText(g, GameWorld.mapNames[GameUtil.indexOfMap(GameConstants.currentMapId)], 0, 0xffffff, GameUtil.font, ScreenLayout.menuWidth, 5, 17);
        }
        // Cleared outside the if, so later calls repaint only the markers until onKey sets the
        // flag again.
        minimapDirty = false;
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        paintMinimapMarkers(g);
    }

    // icons and quest targets blink every five frames
    private void paintMinimapMarkers(Graphics g)
    {
        // Alternates between two phases. In the even phase, icons are drawn first and each mission
        // target gets a marker on top. In the odd phase, the marker cells are repainted in their
        // tile's background colour, which erases the last marker, and icons are drawn last. The
        // erase is needed because the static picture is not redrawn each frame.
        g.translate(minimapX, minimapY + 30);
        if (GameState.frameCount / 5 % 2 == 0)
        {
            drawIcons(g);
        }
        // activeMission, the active mission row, becomes the first index whose value is above 1. It keeps its old value when no
        // entry qualifies.
        for (int i = 0; i < GameState.explainData.states.length; i++)
            if (GameState.explainData.states[i] > 1)
            {
                GameConstants.activeMission = i;
                break;
            }
        // missionTargets[m][0] is the target count, and target t uses three entries starting at
        // 3t+1: a map id, then tile x and tile y. A target counts as on this map when the last
        // entry of the mapRoutes route from the current map to the target's map equals the current
        // map id.
        for (int target = 0; target < GameConstants.missionTargets[GameConstants.activeMission][0]; target++)
            if (GameConstants.mapRoutes[GameUtil.indexOfMap(GameConstants.currentMapId)][GameUtil.indexOfMap(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 1])][GameConstants.mapRoutes[GameUtil.indexOfMap(GameConstants.currentMapId)][GameUtil.indexOfMap(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 1])].length - 1] == GameConstants.currentMapId)
            {
                if (GameState.frameCount / 5 % 2 == 0)
                {
                    drawMarker(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 2], GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3], g);
                    continue;
                }
                // Erases the three cells that drawMarker fills above the target (y-4 to y-2),
                // skipping rows outside the map, and then erases the target cell itself.
                for (int offset = 0; offset < 3; offset++)
                    if (GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3] - 4 + offset >= 0 && GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3] - 4 + offset < tileTypes.length)
                    {
                        if (tileTypes[GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3] - 4 + offset][GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 2]] == 1)
                            g.setColor(8947848);
                        else
                            g.setColor(0);
                        g.fillRect(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 2] << 1, GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3] - 4 + offset << 1, 2, 2);
                    }

                if (tileTypes[GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3]][GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 2]] == 1)
                    g.setColor(8947848);
                else
                    g.setColor(0);
                g.fillRect(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 2] << 1, GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 3] << 1, 2, 2);
            } else
            {
                // target is on another map: mark the exit leading towards it
                for (int exit = 0; exit < world.scene.exits.length; exit++)
                {
                    // Otherwise, each scene exit whose first entry equals entry 1 of that route
                    // gets a marker at its averaged centre, in the even phase only.
                    if (world.scene.exits[exit][0] == GameConstants.mapRoutes[GameUtil.indexOfMap(GameConstants.currentMapId)][GameUtil.indexOfMap(GameConstants.missionTargets[GameConstants.activeMission][target * 3 + 1])][1] && GameState.frameCount / 5 % 2 == 0)
                    {
                        drawMarker(exitCenterX[exit], exitCenterY[exit], g);
                    }
                }

            }

        if (GameState.frameCount / 5 % 2 != 0)
            drawIcons(g);
        g.translate(-minimapX, -(minimapY + 30));
    }

    /**
     * Marks the minimap for repaint and, when the map is larger than the area, pans it 2 pixels
     * per key press. Each direction clamps: key 2 stops at minimapY 2, and key 8 stops at
     * screenHeight - 50 - 2*(rows+1), so a 208-pixel screen with 100 rows floors at 158 - 202 =
     * -44.
     */
    public final void onKey(int i)
    {
        minimapDirty = true;
        switch (i)
        {
		case Canvas.KEY_NUM2:
		case -1:
		    if (2 * (tileTypes.length + 2) > ScreenLayout.screenHeight - 50)
		    {
		        minimapY += 2;
		        if (minimapY > 2)
		        {
		            minimapY = 2;
		        }
		    }
			break;
			
		case Canvas.KEY_NUM8:
		case -2:
		    if (2 * (tileTypes.length + 1) > ScreenLayout.screenHeight - 50)
		    {
		        minimapY = minimapY - 2;
		        if (ScreenLayout.screenHeight - 50 - minimapY > 2 * (tileTypes.length + 1))
		        {
		            minimapY = ScreenLayout.screenHeight - 50 - 2 * (tileTypes.length + 1);
		        }
		    }
			break;
			
		case Canvas.KEY_NUM4:
		case -3:
		    if (2 * (tileTypes[0].length + 2) > ScreenLayout.screenWidth)
		    {
		        minimapX = minimapX + 2;
		        if (minimapX > 2)
		        {
		            minimapX = 2;
		        }
			}
			break;
			
		case Canvas.KEY_NUM6:
		case -4:
              if (2 * (tileTypes[0].length + 1) > ScreenLayout.screenWidth)
              {
                  minimapX -= 2;
                  if (ScreenLayout.screenWidth - minimapX > 2 * (tileTypes[0].length + 1))
                  {
                      minimapX = ScreenLayout.screenWidth - 2 * (tileTypes[0].length + 1);
                  }
		    }
			break;
			
		// Resetting frameCount starts the blink cycle at the phase that draws icons first.
		case -6:
		    GameState.frameCount = 0;
		    break;
			
		// Frees icon images and changes the game state; loadIcons has to run again before the
		// minimap is painted, since paintMinimap draws heroIcon.
		case -7:
		    releaseIcons();
		    GameState.setState(1);
		    break;
        }
    }

    /**
     * Converts a map pixel point to screen coordinates with the current view offset, returning a
     * new array on each call.
     */
    public final int[] toViewPoint(int x, int y)
    {
        return (new int[]{
            x + viewX, y + viewY
                });
    }

    /**
     * Exit icons are centred at 2*centre - 1, and building icons are centred at 2*x, 2*y. An x of
     * 0 counts as no building, so a building in column 0 is not drawn.
     */
    private void drawIcons(Graphics g)
    {
        for (int i = 0; i < exitCenterX.length; i++)
            g.drawImage(exitIcon, (exitCenterX[i] << 1) - 1, (exitCenterY[i] << 1) - 1, 3);

        if (weaponShopX != 0)
            g.drawImage(weaponShopIcon, weaponShopX << 1, weaponShopY << 1, 3);
        if (medicineShopX != 0)
            g.drawImage(medicineShopIcon, medicineShopX << 1, medicineShopY << 1, 3);
        if (innX != 0)
            g.drawImage(innIcon, innX << 1, innY << 1, 3);
        if (churchX != 0)
            g.drawImage(churchIcon, churchX << 1, churchY << 1, 3);
        if (bookstoreX != 0)
            g.drawImage(bookstoreIcon, bookstoreX << 1, bookstoreY << 1, 3);
        if (guildX != 0)
            g.drawImage(guildIcon, guildX << 1, guildY << 1, 3);
    }

    /**
     * Fills the cell at (x, y) and the three cells from y-4 to y-2 in the same column, leaving y-1
     * empty; for (10, 20) these are minimap pixels (20, 32), (20, 34), (20, 36) and (20, 40).
     */
    private static void drawMarker(int x, int y, Graphics g)
    {
        g.setColor(16761600);
        for (int l = 0; l < 3; l++)
            g.fillRect(x << 1, (y + (l - 4)) << 1, 2, 2);

        g.setColor(16761600);
        g.fillRect(x << 1, y << 1, 2, 2);
    }

    /**
     * Drops the map grids and the tileset, so load has to run again before any map painting.
     */
    public final void dispose()
    {
        mapWidth = 0;
        mapHeight = 0;
        tileset = null;
        tileSrcX = null;
        tileSrcY = null;
        tileTypes = (short[][]) null;
        topLayer = (short[][]) null;
        layers[0] = (short[][]) null;
        layers[1] = (short[][]) null;
        // the cached tileset is gone, so the next map must load it again
        AnimationLoader.loadedTileset = null;
    }

    /**
     * Clears the hero, weapon shop, medicine shop, inn, exit and church images; the raw byte
     * arrays stay in place.
     */
    private void releaseIcons()
    {
        heroIcon = null;
        weaponShopIcon = null;
        medicineShopIcon = null;
        innIcon = null;
        exitIcon = null;
        churchIcon = null;
    }
    
    

}
