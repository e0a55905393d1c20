/*
 * Plays a fresh game step by step and compares the game model with the board's views. The tests
 * cover the opening board, HUD and hand, dragging a piece off and onto the board, scoring full
 * lines, refilling the hand, disabling pieces that fit nowhere, and resuming a saved game after a
 * restart. Each test sets the piece template through services.config before newGame when it needs
 * specific pieces and may lay out cells with resumeWithBoard. It then acts through drop and touch
 * helpers and reads getBlock, the scores, the inventory and the labels.
 */
package com.ss.block.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.StageLayer;
import com.ss.render.scene.actions.ShakeAction;
import com.ss.render.widgets.GemImage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The start, a drag, clearing lines, a new hand, save and resume. */
class PlayTest extends GameTest {

    @Test
    void startShowsBoardHudAndHand() throws Exception {
        newGame();
        GameBoard board = board();
        // Counts the Image children of the board; 64 is the 8 by 8 grid once the background is
        // taken away.
        int cells = gdx(() -> {
            int count = 0;
            for (Actor actor : board.getChildren()) if (actor instanceof Image) count++;
            return count - 1; // less the board's background
        });
        assertEquals(64, cells);
        assertEquals(3, gdx(() -> find(board, BlockView.class).size));
        assertEquals(1, gdx(() -> LayerManager.getLayer(StageLayer.bottom).getChildren().size), "the background");
        GameScreen screen = screen();
        assertEquals("0", screen.scoreLabel.getText().toString());
        assertEquals("0", screen.highScoreLabel.getText().toString());
        assertEquals(1, gdx(() -> find(screen.hudGroup, Button.class).size), "the pause button");
    }

    @Test
    void droppedPieceLandsWhereItFitsAndGoesBackElsewhere() throws Exception {
        newGame();
        BlockView piece = board().inventoryItems[0];
        byte[][] shape = game().getInventoryBlock(0);

        // y -5 lies off the board, so drop reports that no preview appeared.
        assertFalse(drop(piece, 0, -5), "no preview off the board");
        play(0.3f);
        assertSame(piece, board().inventoryItems[0]);
        // The same object must return to slot 0 at half scale, with nothing placed.
        assertEquals(0.5f, piece.getGridGroup().getScaleX(), 0.01f, "back in its slot at half scale");
        assertEquals(0, occupiedCells());

        assertTrue(drop(piece, 0, 0), "the preview shows where it lands");
        int filled = 0;
        // Cells marked -1 in the shape are empty; each filled cell must land at the same offset
        // from (0, 0).
        for (int x = 0; x < shape.length; x++)
            for (int y = 0; y < shape[0].length; y++)
                if (shape[x][y] != -1) {
                    filled++;
                    assertNotEquals(-1, game().getBlock(x, y));
                }
        assertEquals(filled, occupiedCells());
        // Each cell is worth 5 points, so a four-cell piece gives 20.
        assertEquals(5L * filled, game().getCurrentScore());
        assertNull(board().inventoryItems[0]);
        assertNull(piece.getParent(), "the piece left the hand");
    }

    @Test
    void fullLinesClearForPointsWithAShake() throws Exception {
        services.config.put("template", "{\"template\":[[[1, 1], [1, 1]], [[1]], [[1], [1], [1]]]}");
        newGame();
        // The 2 by 2 square fills the four dots at the start of the first two strings, completing
        // both lines at once.
        resumeWithBoard("..######", "..######", "........", "........", "........", "........", "........", "........");
        GameBoard board = board();
        drop(board.inventoryItems[slotOf(2, 2)], 0, 0);

        assertEquals(2, game().getLastClearCount());
        assertEquals(0, occupiedCells());
        assertEquals(150, game().getCurrentScore(), "50 for the first line, 100 for the second");
        assertNotNull(label("150"), "the floating score");
        // Line clears must start a ShakeAction on the board.
        assertTrue(gdx(() -> {
            for (com.badlogic.gdx.scenes.scene2d.Action action : board.getActions())
                if (action instanceof ShakeAction) return true;
            return false;
        }));
        play(0.5f);
        // After half a second the new best is stored and shown in both labels.
        assertEquals(150, BlockGame.getHighScore());
        assertEquals("150", screen().highScoreLabel.getText().toString());
        assertEquals("150", screen().scoreLabel.getText().toString());
    }

    @Test
    void placingTheLastPieceDrawsANewHand() throws Exception {
        services.config.put("template", "{\"template\":[[[1, 1], [1, 1]], [[1]], [[1], [1], [1]]]}");
        newGame();
        // Square, single cell and three-cell piece land apart, so no line completes: 4 + 1 + 3 = 8
        // cells, and 8 × 5 = 40 points.
        drop(board().inventoryItems[slotOf(2, 2)], 0, 0);
        drop(board().inventoryItems[slotOf(1, 1)], 4, 0);
        BlockView last = board().inventoryItems[slotOf(3, 1)];
        drop(last, 0, 4);

        assertEquals(8, occupiedCells());
        assertEquals(40, game().getCurrentScore());
        // Every slot must hold a fresh piece, none of them the last one placed.
        for (int i = 0; i < 3; i++) {
            assertNotNull(game().getInventoryBlock(i));
            assertNotNull(board().inventoryItems[i]);
            assertNotSame(last, board().inventoryItems[i]);
        }
    }

    @Test
    void pieceThatFitsNowhereIsDisabled() throws Exception {
        services.config.put("template", SMALL_PIECES);
        newGame();
        resumeWithBoard(SCATTERED_HOLES);
        GameBoard board = board();
        for (int i = 0; i < 3; i++) {
            // Pieces that fit somewhere are fully opaque and others are drawn at alpha 0.4.
            boolean fits = game().canFitAnywhere(game().getInventoryBlock(i));
            for (Actor gem : board.inventoryItems[i].getGridGroup().getChildren())
                assertEquals(fits ? 1f : 0.4f, ((GemImage) gem).getColor().a, 0.01f);
        }
        // The 2 by 1 piece has no room among the scattered holes, so touching it must not start a
        // drag.
        BlockView wide = board.inventoryItems[slotOf(2, 1)];
        touchDown(wide, wide.getWidth() / 2, wide.getHeight() / 2);
        assertFalse(wide.dragging, "a disabled piece is not picked up");
        // Releasing the touch leaves no pointer held down.
        touchUp(wide, wide.getWidth() / 2, wide.getHeight() / 2);
    }

    @Test
    void nextStartResumesTheSavedGame() throws Exception {
        newGame();
        drop(board().inventoryItems[1], 0, 0);
        // Snapshot before saving: slot 1 is empty after the drop, so its color is a placeholder 0
        // that is never compared.
        byte[][] grid = new byte[8][8];
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) grid[x][y] = game().getBlock(x, y);
        byte[][][] hand = {game().getInventoryBlock(0), null, game().getInventoryBlock(2)};
        int[] colors = {BlockGame.firstColor(hand[0]), 0, BlockGame.firstColor(hand[2])};
        long score = game().getCurrentScore();
        // The hammer count and rocket flag are changed right before save, so the restart must
        // restore the changed values.
        run(() -> {
            BlockGame.setHammerCount(1);
            game().setRocketUsed(true);
            game().save();
        });

        restart();
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) {
                assertEquals(grid[x][y], game().getBlock(x, y));
                // A gem view must exist exactly where the model has a block.
                assertEquals(grid[x][y] != -1, board().gemImages[x][y] != null);
            }
        assertNull(game().getInventoryBlock(1));
        assertNull(board().inventoryItems[1]);
        for (int i : new int[] {0, 2}) {
            // Shape and first color are compared, not object identity, because the hand is rebuilt
            // from the save.
            assertTrue(BlockGame.sameShape(hand[i], game().getInventoryBlock(i)));
            assertEquals(colors[i], BlockGame.firstColor(game().getInventoryBlock(i)));
            assertNotNull(board().inventoryItems[i]);
        }
        assertEquals(score, game().getCurrentScore());
        // The saved score was the only score so far, so it is also the best.
        assertEquals(score, BlockGame.getHighScore());
        assertEquals(1, BlockGame.getHammerCount());
        assertTrue(game().isRocketUsed());
        play(0.5f);
        assertEquals("" + score, screen().scoreLabel.getText().toString());
    }
}
