/*
 * Tests BlockGame's board and hand rules on games built through GameTest's helpers. Single cells
 * are filled with a one-cell shape of colour 2, and the assertions cover placement, the line
 * preview, how hands are dealt, the stuck check, the hammer area, and saving and loading. After
 * each test the saved preferences are cleared and the screen restarted, so the next test begins on
 * an empty board.
 */
package com.ss.block.game;

import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules of the board and the hand, as BlockGame keeps them. */
class BlockGameTest extends GameTest {

    /**
     * Runs after every test so a game saved or changed here does not carry into the next one.
     */
    @AfterEach
    void startOver() throws Exception {
        newGame();
    }

    /**
     * Built on the render thread, as GameTest routes every call into the game.
     */
    private static BlockGame emptyGame() throws Exception {
        return gdx(BlockGame::createNew);
    }

    /**
     * Colour 2 lets later checks read 2 back from the board or the clear mask.
     */
    private static void fill(BlockGame game, int x, int y) {
        game.placeShape(new byte[][] {{2}}, x, y);
    }

    @Test
    void placementStaysInsideTheBoardAndOffOtherBlocks() throws Exception {
        BlockGame game = emptyGame();
        // -1 marks an empty cell of the shape's box; the shape is indexed [x][y], so the empty
        // cell sits at offset (1,1).
        byte[][] corner = {{1, 1}, {1, -1}};
        // At (6,6) the box covers x and y 6 and 7, the last pair inside an 8 x 8 board.
        assertTrue(game.canPlaceAt(corner, 6, 6));
        assertFalse(game.canPlaceAt(corner, 7, 6), "the box's empty cell is off the board too");
        assertFalse(game.canPlaceAt(corner, -1, 0));
        fill(game, 7, 7);
        assertTrue(game.canPlaceAt(corner, 6, 6), "its empty cell may cover a block");
        // (6,7) is under the shape's filled cell [0][1], so the shape now collides.
        fill(game, 6, 7);
        assertFalse(game.canPlaceAt(corner, 6, 6));
    }

    @Test
    void linesAreFoundAcrossAndDownWithoutTouchingTheBoard() throws Exception {
        BlockGame game = emptyGame();
        // Fills row 0 and column 0 except their shared corner (0,0), so one cell dropped there
        // completes both lines.
        for (int i = 1; i < 8; i++) {
            fill(game, i, 0);
            fill(game, 0, i);
        }
        byte[][] one = {{4}};
        assertTrue(gdx(() -> game.placeAndClearLines(one, 0, 0)));
        assertEquals(2, game.getLastClearCount());
        // These report the last preview, because the board itself never holds (0,0).
        assertTrue(game.isColumnFilled(0));
        assertTrue(game.isRowFilled(0));
        assertFalse(game.isColumnFilled(1));
        assertEquals(4, game.getClearMask()[5][0], "cleared cells take the piece's colour");
        assertEquals(-1, game.getBlock(0, 0), "only a preview: the board is unchanged");

        // Opening one cell of the filled lines leaves only one line for the same drop; the
        // assertions show the line it breaks is the one isRowFilled(0) reports.
        game.clearBlock(0, 3);
        assertTrue(gdx(() -> game.placeAndClearLines(one, 0, 0)));
        assertEquals(1, game.getLastClearCount());
        assertFalse(game.isRowFilled(0));
        assertFalse(gdx(() -> game.placeAndClearLines(one, 1, 1)), "no line");
        // The piece is one across and two down, so from y 7 its second cell would fall at y 8.
        assertFalse(gdx(() -> game.placeAndClearLines(new byte[][] {{4, 4}}, 0, 7)), "off the board");
    }

    private static final byte[][] LARGE_SQUARE = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}};

    /**
     * The large pieces are the 3 x 3 square and the five-cell bars in both directions.
     */
    private static boolean large(byte[][] shape) {
        return BlockGame.sameShape(shape, LARGE_SQUARE) || BlockGame.sameShape(shape, new byte[][] {{1, 1, 1, 1, 1}})
                || BlockGame.sameShape(shape, new byte[][] {{1}, {1}, {1}, {1}, {1}});
    }

    @Test
    void aHandHasNoTwoPiecesOfOneSizeAndAtMostOneLargeThatFits() throws Exception {
        // Thirty fresh hands: no two pieces may share both dimensions, and at most one piece is
        // large.
        for (int round = 0; round < 30; round++) {
            BlockGame game = emptyGame();
            int large = 0;
            for (int i = 0; i < 3; i++) {
                byte[][] a = game.getInventoryBlock(i);
                if (large(a)) large++;
                for (int j = i + 1; j < 3; j++) {
                    byte[][] b = game.getInventoryBlock(j);
                    assertFalse(a.length == b.length && a[0].length == b[0].length);
                }
            }
            assertTrue(large <= 1);
        }
        BlockGame game = emptyGame();
        // Each row and column gets two blocks four apart, so free runs are at most three long. Any
        // 3 x 3 square spans five consecutive values of x + y, one of them a multiple of 4, so no
        // large piece fits anywhere.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) if ((x + y) % 4 == 0) fill(game, x, y);
        for (int round = 0; round < 10; round++) {
            run(() -> {
                for (int i = 0; i < 3; i++) game.clearInventorySlot(i);
                game.refillInventory();
            });
            for (int i = 0; i < 3; i++)
                assertFalse(large(game.getInventoryBlock(i)), "a large piece only where it fits");
            assertFalse(game.isInventoryStuck(false), "a new hand always has a move");
        }
    }

    @Test
    void stuckMeansNoPieceFitsAndAnEmptyHandIsNotStuck() throws Exception {
        // Forces the hand to 1 x 1, two across and two down, so the stuck check can be steered
        // piece by piece.
        services.config.put("template", SMALL_PIECES);
        BlockGame game = emptyGame();
        // Leaves only column x 3 free, eight cells tall.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) if (x != 3) fill(game, x, y);
        assertFalse(game.isInventoryStuck(true), "the piece two cells down fits in the free column");
        game.clearInventorySlot(slotOf(1, 2));
        // Only the piece two across is left, and a single free column cannot take it.
        game.clearInventorySlot(slotOf(1, 1));
        assertTrue(game.isInventoryStuck(true));
        game.clearInventorySlot(0);
        game.clearInventorySlot(1);
        game.clearInventorySlot(2);
        // With every slot empty the result follows the argument: true gives not stuck, false gives
        // stuck.
        assertFalse(game.isInventoryStuck(true));
        assertTrue(game.isInventoryStuck(false));
    }

    @Test
    void hammerAreaIsTheThreeByThreeAroundTheCellInsideTheBoard() throws Exception {
        BlockGame game = emptyGame();
        fill(game, 1, 1);
        fill(game, 2, 2);
        // Centred on the corner, the 3 x 3 area is clipped to x and y 0..1, so (1,1) is inside and
        // (2,2) just outside.
        game.updateClearPreview(0, 0);
        byte[][] mask = game.getClearMask();
        assertEquals(2, mask[1][1]);
        assertEquals(-1, mask[2][2]);
        assertEquals(-1, mask[0][0], "an empty cell in the area stays unmarked");
    }

    @Test
    void savedGameLoadsBackUnlessItEndedOutOfMoves() throws Exception {
        BlockGame game = emptyGame();
        fill(game, 5, 6);
        game.addScore(42);
        game.clearInventorySlot(1);
        game.setHammerUsed(true);
        int[] colors = {BlockGame.firstColor(game.getInventoryBlock(0)), BlockGame.firstColor(game.getInventoryBlock(2))};
        byte[][][] hand = {game.getInventoryBlock(0).clone(), game.getInventoryBlock(2).clone()};
        // High score and rocket count are set before save and zeroed after, so any values read
        // after load can only come from what save wrote.
        run(() -> {
            BlockGame.setHighScore(77);
            BlockGame.setRocketCount(5);
            game.save();
            BlockGame.setHighScore(0);
            BlockGame.setRocketCount(0);
        });

        BlockGame loaded = gdx(BlockGame::load);
        assertEquals(2, loaded.getBlock(5, 6));
        assertEquals(1, loaded.getBlockPositions().size);
        assertEquals(42, loaded.getCurrentScore());
        assertTrue(loaded.isHammerUsed());
        // The rocket was never used in this game, so the flag must load back false.
        assertFalse(loaded.isRocketUsed());
        assertNull(loaded.getInventoryBlock(1));
        assertTrue(BlockGame.sameShape(hand[0], loaded.getInventoryBlock(0)));
        assertTrue(BlockGame.sameShape(hand[1], loaded.getInventoryBlock(2)));
        assertEquals(colors[0], BlockGame.firstColor(loaded.getInventoryBlock(0)));
        assertEquals(colors[1], BlockGame.firstColor(loaded.getInventoryBlock(2)));
        assertEquals(77, BlockGame.getHighScore());
        assertEquals(5, BlockGame.getRocketCount());

        run(() -> {
            // Marking the game out of moves before saving makes load give null, while the high
            // score survives.
            loaded.setOutOfMove(true);
            loaded.save();
        });
        assertNull(gdx(BlockGame::load), "a finished game starts over");
        assertEquals(77, BlockGame.getHighScore(), "the best score is kept");
        run(() -> Gdx.app.getPreferences("block_v1").clear());
    }
}
