/*
 * Holds the state of a block-placing puzzle on a width×height grid of colour bytes, where -1 marks
 * an empty cell, plus a hand of inventory pieces drawn from JSON shape templates. Each game parses
 * the templates into static lists. refillInventory draws coloured pieces from them until one fits,
 * canPlaceAt and canFitAnywhere test placements, and placeAndClearLines works on a scratch copy of
 * the grid to find full rows and columns and record them in clearMask. The high score and the
 * hammer and rocket counts are static and shared across games, and the most recently built game is
 * kept as a static instance. load and save mirror each other through one libGDX Preferences store.
 */
package com.ss.block.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.ss.config.ConfigStore;

public class BlockGame {
    /**
     * Each entry is one piece as nested arrays of 1 (filled) and 0 (empty), with the outer index
     * running along x. Several pieces are listed more than once, and since refillInventory picks
     * an index uniformly, a repeated entry is drawn more often.
     */
    public static String templates = "{\"template\":[[[1, 1], [1, 1]],[[1, 1], [1, 1]], [[1]],[[1]], [[1], [1]], [[1], [1]], [[1], [1]], [[1, 1]], [[1, 1]], [[1, 1]], [[1], [1], [1]] , [[1], [1], [1]], [[1, 1, 1]], [[1, 1, 1]], [[1, 1, 1]], [[1, 1], [1, 0]], [[1, 0], [1, 1]], [[0, 1], [1, 1]], [[1, 1], [0, 1]], [[1, 1], [1, 0]], [[1, 0], [1, 1]], [[0, 1], [1, 1]], [[1, 1], [0, 1]], [[1], [1], [1], [1]], [[1], [1], [1], [1]], [[1, 1, 1, 1]], [[1, 1, 1, 1]], [[1], [1], [1], [1], [1]], [[1, 1, 1, 1, 1]], [[1, 1, 1], [1, 1, 1], [1, 1, 1]], [[1, 1], [1, 0], [1, 0]], [[1, 1], [0, 1], [0, 1]], [[0, 1], [0, 1], [1, 1]], [[0, 1], [1, 1], [0, 1]], [[1, 0, 0], [1, 1, 1]], [[1, 1, 1], [1, 0, 0]], [[1, 1, 1], [1, 0, 0], [1, 0, 0]], [[1, 0, 0], [1, 0, 0], [1, 1, 1]]]}";

    public static String templatesAlt = "{\"template\":[[[1, 1], [1, 1]],[[1, 1], [1, 1]], [[1]],[[1]], [[1], [1]], [[1], [1]], [[1, 1]], [[1, 1]], [[1], [1], [1]] , [[1], [1], [1]], [[1, 1, 1]], [[1, 1, 1]], [[1, 1], [1, 0]], [[1, 0], [1, 1]], [[0, 1], [1, 1]], [[1, 1], [0, 1]], [[1], [1], [1], [1]], [[1], [1], [1], [1]], [[1, 1, 1, 1]], [[1, 1, 1, 1]], [[1], [1], [1], [1], [1]], [[1, 1, 1, 1, 1]], [[1, 1, 1], [1, 1, 1], [1, 1, 1]], [[1, 1], [1, 0], [1, 0]], [[1, 1], [0, 1], [0, 1]], [[0, 1], [0, 1], [1, 1]], [[0, 1], [1, 1], [0, 1]], [[1, 0, 0], [1, 1, 1]], [[1, 1, 1], [1, 0, 0]], [[1, 1, 1], [1, 0, 0], [1, 0, 0]], [[1, 0, 0], [1, 0, 0], [1, 1, 1]]]}";

    /**
     * In a freshly drawn hand at most one piece matches these. A matching piece is accepted only
     * if it fits somewhere on the board at draw time. Matching is by occupancy, not by index.
     */
    public static String hardTemplates = "{\"hard\":[[[1], [1], [1], [1], [1]], [[1, 1, 1, 1, 1]], [[1, 1, 1], [1, 1, 1], [1, 1, 1]]]}";
    /**
     * Parsed templates, indexed by the shape id kept in inventoryIds and in saved preferences;
     * loadTemplates clears and refills this list.
     */
    private static Array<byte[][]> shapes = new Array<byte[][]>();
    /**
     * Parsed hard templates, used only for occupancy comparison in matchesHardShape.
     */
    private static Array<byte[][]> hardShapes = new Array<byte[][]>();
    private long currentScore = 0L;
    /**
     * Pieces in hand, one per slot, with null marking a used slot; cells hold a colour or -1.
     */
    private byte[][][] inventoryBlocks;
    /**
     * Template index of each slot's piece, or -1 while refillInventory is redrawing;
     * clearInventorySlot leaves it unchanged.
     */
    private int[] inventoryIds;
    /**
     * Board cells indexed [x][y]; -1 is empty, otherwise a colour.
     */
    private byte[][] grid;
    /**
     * Reusable buffer for placeAndClearLines, so no array is allocated per drop. isRowFull and
     * isColumnFull read it, so they are meaningful only after that method has filled it.
     */
    private byte[][] scratchGrid;
    /**
     * Per-cell highlight: -1 means none, and any other value is the colour to draw.
     * updateClearPreview and placeAndClearLines both rewrite it.
     */
    private byte[][] clearMask;
    /**
     * Order matters. Templates are loaded before refillInventory draws from them, and every cell
     * is set to -1 first because the refill tests fits against the grid. With all slots still
     * null, isInventoryStuck(false) is true, so the refill loop runs at least once.
     */
    private BlockGame(int w, int h, int invCount) {
        loadTemplates();

        width = w;
        height = h;
        currentScore = 0;
        inventorySize = invCount;
        inventoryBlocks = new byte[inventorySize][][];
        inventoryIds = new int[inventorySize];
        grid = new byte[w][h];
        scratchGrid = new byte[w][h];
        clearMask = new byte[w][h];
        placedCount = 0;
        hammerUsed = false;
        rocketUsed = false;
        newRecord = false;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                grid[x][y] = -1;
        refillInventory();
        // The newest game replaces the shared instance, including games built by load.
        instance = this;
    }

    private int width;
    private int height;
    private int inventorySize;
    /**
     * hammerCount, rocketCount and highScore are static, so they outlive any single game and are
     * saved and loaded along with each game's state.
     */
    private static int hammerCount;

    private static int rocketCount;
    private static long highScore;

    public static long getHighScore() {
        return highScore;
    }

    public static void setHighScore(long highScore) {
        BlockGame.highScore = highScore;
    }

    /**
     * Lines found by the last successful placeAndClearLines; a full row and a full column through
     * the same cell count as two.
     */
    private int lastClearCount;

    public int getInventorySize() {
        return inventorySize;
    }
    /**
     * save stores this as isOutOfMove, and when it is true, load discards the saved board and
     * returns null.
     */
    private boolean outOfMove;
    private int placedCount;
    private boolean hammerUsed;
    private boolean rocketUsed;
    private boolean newRecord;

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public static void setHammerCount(int count) {
        hammerCount = count;
    }

    public static void setRocketCount(int count) {
        rocketCount = count;
    }

    public static int getRocketCount() {
        return rocketCount;
    }

    public static int getHammerCount() {
        return hammerCount;
    }

    public boolean isHammerUsed() {
        return hammerUsed;
    }

    public void setHammerUsed(boolean hammerUsed) {
        this.hammerUsed = hammerUsed;
    }

    public boolean isRocketUsed() {
        return rocketUsed;
    }

    public void setRocketUsed(boolean rocketUsed) {
        this.rocketUsed = rocketUsed;
    }

    public long getCurrentScore() {
        return currentScore;
    }


    /**
     * The constructor sets this; it stays null until the first game is created or loaded.
     */
    private static BlockGame instance;

    public static BlockGame getInstance() {
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[][] getClearMask() {
        return clearMask;
    }

    /**
     * Reads clearMask, not grid, so it reports whether the current highlight covers the whole
     * column at this y.
     */
    public boolean isColumnFilled(int column) {
        for (int x = 0; x < width; x++) {
            if (clearMask[x][column] == -1) return false;
        }
        return true;
    }

    /**
     * Like isColumnFilled, but across the cells whose x equals row.
     */
    public boolean isRowFilled(int row) {
        for (int y = 0; y < width; y++) {
            if (clearMask[row][y] == -1) return false;
        }
        return true;
    }

    public int getLastClearCount() {
        return lastClearCount;
    }

    /**
     * Standard new game: an 8×8 board with three inventory slots.
     */
    public static BlockGame createNew() {
        instance = new BlockGame(8, 8, 3);
        return instance;
    }

    public void setOutOfMove(boolean outOfMove) {
        this.outOfMove = outOfMove;
    }

    /**
     * Returns the stored array itself; it is null once the slot has been used.
     */
    public byte[][] getInventoryBlock(int index) {
        return inventoryBlocks[index];
    }

    /**
     * Compares occupancy only, so any non -1 value counts as filled and a coloured piece matches
     * its template of 1s. Both shapes need the same bounding box and at least one column; [[1,1]]
     * and [[1],[1]] differ because they are 1×2 and 2×1.
     */
    public static boolean sameShape(byte[][] s1, byte[][] s2) {
        if (s1.length != s2.length) return false;
        if (s1[0].length != s2[0].length) return false;
        for (int i = 0; i < s1.length; i++)
            for (int j = 0; j < s1[0].length; j++) {
                byte a = s1[i][j];
                byte b = s2[i][j];
                if (a != -1) a = 1;
                if (b != -1) b = 1;
                if (a != b)
                    return false;
            }
        return true;
    }

    /**
     * Takes a template index into shapes, not a slot index, and checks it against each hard
     * template by occupancy.
     */
    public static boolean matchesHardShape(int inventoryId) {
        byte[][] shape = shapes.get(inventoryId);
        for (int i = 0; i < hardShapes.size; i++) {
            if (sameShape(shape, hardShapes.get(i))) return true;
        }
        return false;
    }

    /**
     * Slots with id -1 are skipped, so during a refill only the slots already redrawn count.
     */
    public boolean hasHardShapeInInventory() {
        for (int i = 0; i < inventorySize; i++) {
            int inventoryId = inventoryIds[i];
            if (inventoryId == -1) continue;
            if (matchesHardShape(inventoryId))
                return true;
        }
        return false;
    }

    /**
     * True when a filled slot holds the same template id or any piece with the same bounding box;
     * for example, [[1,1],[1,0]] and [[1,1],[1,1]] are both 2×2. The refill uses this to keep the
     * pieces in one hand different in size.
     */
    public boolean hasSameSizedInInventory(int shapeId) {
        for (int i = 0; i < inventorySize; i++) {
            int inventoryId = inventoryIds[i];
            if (inventoryId == -1) continue;
            if (inventoryId == shapeId) return true;
            byte[][] s1 = shapes.get(inventoryId);
            byte[][] s2 = shapes.get(shapeId);
            if (s1.length != s2.length) continue;
            if (s1[0].length != s2[0].length) continue;
            return true;
        }
        return false;
    }

    public void refillInventory() {
        // draw new pieces until at least one of them fits on the board
        while (isInventoryStuck(false)) {
            // Ids are reset first so that the size and hard-shape checks below see only the pieces
            // drawn in this pass.
            for (int i = 0; i < inventorySize; i++) {
                inventoryIds[i] = -1;
            }

            for (int i = 0; i < inventorySize; i++) {
                // Colour 0–6 inclusive; the view turns it into the gem texture name.
                int color = MathUtils.random(0, 6);
                int shapeId = MathUtils.random(shapes.size - 1);
                // Computed once per slot, from the slots filled so far.
                boolean handHasHardShape = hasHardShapeInInventory();
                byte[][] shape = shapes.get(shapeId);
                boolean hardShape = matchesHardShape(shapeId);
                // Redraws until the piece differs in size from the hand, is not a second hard
                // piece and, if hard, fits somewhere now. The colour drawn above is kept across
                // redraws.
                while (hasSameSizedInInventory(shapeId) || (handHasHardShape && hardShape) || (hardShape && !canFitAnywhere(shape))) {
                    shapeId = MathUtils.random(shapes.size - 1);
                    hardShape = matchesHardShape(shapeId);
                    shape = shapes.get(shapeId);
                    Gdx.app.log("random", "" + shapeId);
                }
                inventoryIds[i] = shapeId;
                // The colour is written into the template array from shapes itself, so the slot
                // refers to that same array and the colour stays in it until loadTemplates parses
                // new arrays.
                for (int ii = 0; ii < shape.length; ii++)
                    for (int j = 0; j < shape[0].length; j++) {
                        if (shape[ii][j] != -1) {
                            shape[ii][j] = (byte) color;
                        }
                    }
                inventoryBlocks[i] = shape;
                Gdx.app.log("inventory" + i, "" + shapeId);

            }
        }
    }

    public void clearInventorySlot(int slotIndex) {
        inventoryBlocks[slotIndex] = null;
    }

    /**
     * Returns true when no piece in hand fits anywhere. An all-null hand also counts as stuck
     * unless checkEmpty is set, which lets refillInventory start from an empty hand while a caller
     * passing checkEmpty can tell an empty hand from a blocked one.
     */
    public boolean isInventoryStuck(boolean checkEmpty) {
        if (checkEmpty && isInventoryEmpty()) return false;
        boolean fits = true;
        for (int i = 0; i < inventorySize; i++) {
            if (inventoryBlocks[i] != null && canFitAnywhere(inventoryBlocks[i]))
                fits = false;
        }
        return fits;
    }

    public boolean isInventoryEmpty() {
        for (int i = 0; i < inventorySize; i++) {
            if (inventoryBlocks[i] != null) return false;
        }
        return true;
    }

    /**
     * Tries every top-left offset that keeps the bounding box on the board and stops at the first
     * fit; for example, a 3-wide shape on 8 columns tries x = 0 to 5.
     */
    public boolean canFitAnywhere(byte[][] shape) {
        int shapeWidth = shape.length;
        int shapeHeight = shape[0].length;
        for (int x = 0; x < width - shapeWidth + 1; x++) {
            for (int y = 0; y < height - shapeHeight + 1; y++) {
                if (canPlaceAt(shape, x, y)) return true;
            }
        }
        return false;
    }

    /**
     * Adds to the running score and returns the new total; the high score is left untouched.
     */
    public long addScore(long shapeScore) {
        currentScore += shapeScore;
        return currentScore;
    }

    /**
     * Every cell of the bounding box, empty ones too, must lie on the board, but only filled cells
     * must land on empty grid cells. So an L piece may wrap around an existing block but may not
     * hang off the edge.
     */
    public boolean canPlaceAt(byte[][] shape, int x, int y) {
        for (int i = 0; i < shape.length; i++) {
            for (int j = 0; j < shape[0].length; j++) {
                int bX = x + i;
                if (bX < 0) return false;
                int bY = y + j;
                if (bY < 0) return false;
                if (bX >= this.width || bY >= height) return false;
                if (shape[i][j] != -1 && grid[bX][bY] != -1) return false;
            }
        }
        return true;
    }

    // marks the 3x3 area around the given cell
    public void updateClearPreview(int px, int py) {
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                clearMask[x][y] = -1;
            }
        // Copies grid values, so empty cells in the area stay -1 and filled ones show their own
        // colour. Cells off the board are skipped: at (0,0) only (0,0), (1,0), (0,1) and (1,1) are
        // marked.
        for (int i = -1; i < 2; i++)
            for (int j = -1; j < 2; j++) {
                int x = px + i;
                int y = py + j;
                if (x < 0 || y < 0) continue;
                if (x >= width || y >= height) continue;
                clearMask[x][y] = grid[x][y];
            }
    }

    /**
     * Scans in x-then-y order and returns the first filled cell's value, or -1 if there is none.
     * save stores it as the slot's colour, since refill and load give each piece a single colour.
     */
    public static int firstColor(byte[][] shape) {
        for (int i = 0; i < shape.length; i++) {
            for (int j = 0; j < shape[0].length; j++) {
                if (shape[i][j] != -1)
                    return shape[i][j];
            }
        }
        return -1;
    }

    /**
     * Tests a drop without changing grid; overlap with existing blocks is not tested here. The
     * piece is laid into scratchGrid, and only the rows and columns it covers are checked, because
     * no other line can have become full.
     */
    public boolean placeAndClearLines(byte[][] pickedBlock, int px, int py) {
        Gdx.app.log("info2 ", pickedBlock.length + px + " " + (pickedBlock[0].length + py));

        // Out of bounds returns false before lastClearCount is reset; for example, a 3-wide piece
        // at px=6 on 8 columns gives 9 > 8 and is rejected.
        if (px < 0 || py < 0 || pickedBlock.length + px > width || pickedBlock[0].length + py > height)
            return false;
        lastClearCount = 0;
        boolean linesMade = false;

        // Rebuilt from grid on every call, with clearMask reset alongside it, so marks from an
        // earlier drop never carry over.
        byte[][] gridCopy = scratchGrid;
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                gridCopy[i][j] = grid[i][j];
                clearMask[i][j] = -1;
            }
        // Ends as the colour of the last filled cell and is used to paint each full line into the
        // mask.
        byte color = -1;
        for (int i = 0; i < pickedBlock.length; i++)
            for (int j = 0; j < pickedBlock[0].length; j++) {
                if (pickedBlock[i][j] != -1) {
                    gridCopy[i + px][j + py] = pickedBlock[i][j];
                    color = pickedBlock[i][j];
                }
            }

        // check rows for lines
        for (int i = 0; i < pickedBlock.length; i++) {
            // Here a "row" is an x index covering the piece's span px to px+width-1; for example,
            // a 2-wide piece at px=3 tests x = 3 and 4.
            int row = px + i;
            if (isRowFull(row)) {
                Gdx.app.log("make line Y", "" + row);
                lastClearCount++;
                for (int j = 0; j < height; j++) {
                    clearMask[row][j] = color;

                }
                linesMade = true;
            }
        }
        // check columns for lines

        for (int i = 0; i < pickedBlock[0].length; i++) {
            // Likewise y from py to py+height-1. A cell where a full row and a full column cross
            // is marked twice, and both lines are counted.
            int column = py + i;
            if (isColumnFull(column)) {
                Gdx.app.log("make line X ", "" + column);
                lastClearCount++;
                for (int j = 0; j < width; j++) {
                    clearMask[j][column] = color;
                }
                linesMade = true;
            }
        }
        return linesMade;
    }

    /**
     * Reads scratchGrid, so it includes the piece just laid by placeAndClearLines.
     */
    private boolean isColumnFull(int column) {
        for (int i = 0; i < width; i++) {
            if (scratchGrid[i][column] == -1)
                return false;
        }
        return true;
    }

    private boolean isRowFull(int row) {
        for (int i = 0; i < height; i++) {
            if (scratchGrid[row][i] == -1)
                return false;
        }
        return true;
    }

    /**
     * Allocates a new Vector2 for each occupied cell, holding its (x, y) cell coordinates.
     */
    public Array<Vector2> getBlockPositions() {
        Array<Vector2> positions = new Array<Vector2>();

        for (int x = 0; x < grid.length; x++)
            for (int y = 0; y < grid[0].length; y++) {
                if (grid[x][y] != -1)
                    positions.add(new Vector2(x, y));
            }
        return positions;
    }

    public byte getBlock(int tx, int ty) {
        return grid[tx][ty];
    }

    public void clearBlock(int x, int y) {
        grid[x][y] = -1;
    }

    /**
     * Writes filled cells straight into grid with no bounds or overlap check; empty cells of the
     * shape leave the board as it was.
     */
    public void placeShape(byte[][] shape, int xp, int yp) {
        for (int i = 0; i < shape.length; i++)
            for (int j = 0; j < shape[0].length; j++) {
                if (shape[i][j] != -1)
                    grid[xp + i][yp + j] = shape[i][j];
            }
    }

    /**
     * Clears first so that repeated calls, one per new game, do not append duplicates. The JSON
     * text comes from ConfigStore.lookup under the key "template", with the embedded string passed
     * as the second argument.
     */
    public static void loadTemplates() {
        shapes.clear();
        JsonReader jsonReader = new JsonReader();
        String text = ConfigStore.lookup("template", templates);
        Gdx.app.log("", text);
        JsonValue root = jsonReader.parse(text);
        JsonValue templatesArray = root.get("template");
        for (int i = 0; i < templatesArray.size; i++) {
            byte[][] shape = parseShape(templatesArray.get(i));
            shapes.add(shape);
        }

        loadHardTemplates();
    }

    /**
     * Works like loadTemplates, but uses the key "hardTemplate" and reads the array named "hard".
     */
    public static void loadHardTemplates() {
        hardShapes.clear();
        JsonReader jsonReader = new JsonReader();
        String text = ConfigStore.lookup("hardTemplate", hardTemplates);
        JsonValue root = jsonReader.parse(text);

        JsonValue templatesArray = root.get("hard");
        for (int i = 0; i < templatesArray.size; i++) {
            byte[][] shape = parseShape(templatesArray.get(i));
            hardShapes.add(shape);
        }
    }

    // 0 in the template marks an empty cell
    private static byte[][] parseShape(JsonValue shapeJson) {
        // The size comes from the outer array and its first inner array, so every inner array must
        // be at least that long; for example, [[1, 1], [1, 0]] becomes {{1,1},{1,-1}}.
        byte[][] shape = new byte[shapeJson.size][shapeJson.get(0).size];
        for (int i = 0; i < shape.length; i++)
            for (int j = 0; j < shape[0].length; j++) {
                shape[i][j] = shapeJson.get(i).getByte(j);
                if (shape[i][j] == 0) shape[i][j] = -1;
            }
        return shape;
    }


    /**
     * Shared values are read first, so the hammer and rocket counts (default 2) and the high score
     * (default 0) are restored even when no game resumes. isOutOfMove defaults to true, so without
     * a saved game this returns null; any exception is printed and also gives null.
     */
    public static BlockGame load() {
        try {
            Preferences prefs = Gdx.app.getPreferences("block_v1");
            highScore = prefs.getLong("highScore", 0L);
            hammerCount = prefs.getInteger("hammerCount", 2);
            rocketCount = prefs.getInteger("rocketCount", 2);

            boolean wasOutOfMove = prefs.getBoolean("isOutOfMove", true);
            if (wasOutOfMove) return null;
            int w = prefs.getInteger("width");
            int h = prefs.getInteger("height");
            int inv = prefs.getInteger("inventorySize");
            // The constructor loads templates, fills the grid with -1 and draws a random hand; the
            // saved board and hand then overwrite these.
            BlockGame game = new BlockGame(w, h, inv);
            game.currentScore = prefs.getLong("currentScore");
            game.hammerUsed = prefs.getBoolean("hammerUsed");
            game.rocketUsed = prefs.getBoolean("rocketUsed");
            game.newRecord = prefs.getBoolean("newRecord");
            for (int i = 0; i < w; i++)
                for (int j = 0; j < h; j++) {
                    // save stores cells as ints, and the cast restores the byte, -1 included.
                    game.grid[i][j] = (byte) prefs.getInteger("block_" + i + "_" + j);
                }
            // rebuild each inventory piece from its template id and stored colour
            for (int i = 0; i < inv; i++) {
                int id = prefs.getInteger("inventory_" + i);
                if (id == -1) {
                    game.inventoryBlocks[i] = null;
                    continue;
                }
                byte color = (byte) prefs.getInteger("color_inventory_" + i);
                // Uses the template array itself and recolours its filled cells, as
                // refillInventory does.
                game.inventoryBlocks[i] = shapes.get(id);
                game.inventoryIds[i] = id;
                for (int a = 0; a < game.inventoryBlocks[i].length; a++)
                    for (int j = 0; j < game.inventoryBlocks[i][0].length; j++) {
                        if (game.inventoryBlocks[i][a][j] != -1)
                            game.inventoryBlocks[i][a][j] = color;
                    }
            }
            return game;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the same keys that load reads, under the same preference name, then flushes so they
     * reach storage.
     */
    public void save() {
        Preferences prefs = Gdx.app.getPreferences("block_v1");
        prefs.putBoolean("isOutOfMove", (outOfMove));
        prefs.putInteger("width", width);
        prefs.putInteger("height", height);
        prefs.putInteger("inventorySize", inventorySize);
        prefs.putBoolean("hammerUsed", hammerUsed);
        prefs.putBoolean("rocketUsed", rocketUsed);
        prefs.putBoolean("newRecord", newRecord);
        prefs.putLong("currentScore", currentScore);
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                prefs.putInteger("block_" + i + "_" + j, grid[i][j]);
            }
        for (int i = 0; i < inventorySize; i++) {
            byte[][] blocks = getInventoryBlock(i);
            // A used slot is stored as -1 whatever inventoryIds holds, since clearInventorySlot
            // only nulls the block.
            if (blocks == null) {
                prefs.putInteger("inventory_" + i, -1);
                continue;
            }
            Gdx.app.log("inve" + i, "" + inventoryIds[i]);
            prefs.putInteger("inventory_" + i, (inventoryIds[i]));
            prefs.putInteger("color_inventory_" + i, firstColor(blocks));
        }
        prefs.putLong("highScore", (highScore));
        prefs.putInteger("hammerCount", hammerCount);
        prefs.putInteger("rocketCount", rocketCount);
        prefs.flush();
    }
}
