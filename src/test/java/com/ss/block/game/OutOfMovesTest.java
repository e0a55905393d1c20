/*
 * Drives a running game into and out of the out-of-moves state and checks what the player sees and
 * what the host is told. runOutOfMoves sets the hammer and rocket flags and the stored best score,
 * resumes a board with scattered holes and drops the one-cell piece so nothing else fits. The
 * tests then read labels, item buttons, board state and the service call log to check the rescue
 * popup, the hammer and rocket, game over, the record screen, the rating prompt, pause, audio
 * output and localized text. itemButtons, button and dialogButton find widgets on the ui layer so
 * that taps can be aimed at them.
 */
package com.ss.block.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.ss.render.actors.BlockActor;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.StageLayer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Out of moves, the hammer, the rocket, game over, the rating prompt, pause and the host's settings. */
class OutOfMovesTest extends GameTest {

    /**
     * Fills the board so that the one-cell piece, dropped into the top left hole for 5 points,
     * leaves no move.
     */
    private void runOutOfMoves(boolean hammerUsed, boolean rocketUsed, long best) throws Exception {
        // The template is set before newGame so that the hand is drawn from small pieces, and
        // slotOf(1, 1) can find a 1 by 1 piece in it.
        services.config.put("template", SMALL_PIECES);
        newGame();
        // The flags and best score are set after newGame and before the board is resumed, so the
        // popup that opens on running out reflects them.
        run(() -> {
            game().setHammerUsed(hammerUsed);
            game().setRocketUsed(rocketUsed);
            BlockGame.setHighScore(best);
        });
        resumeWithBoard(SCATTERED_HOLES);
        drop(board().inventoryItems[slotOf(1, 1)], 0, 0);
        // The 0.8 seconds of play give the popup time to open before callers inspect it.
        play(0.8f);
    }

    private static Array<GameScreen.ItemButton> itemButtons() throws Exception {
        Array<GameScreen.ItemButton> items = gdx(() -> find(LayerManager.getLayer(StageLayer.ui), GameScreen.ItemButton.class));
        // Sorting by x makes the indexes independent of child order on the layer, so tests can
        // rely on get(0) and get(1).
        items.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return items; // the rocket on the left, the hammer on the right
    }

    /** The button with this text on it. */
    private static Button button(String text) throws Exception {
        Label label = label(text);
        assertNotNull(label, text);
        // This assumes the label is a direct child of its button; a deeper label would make the
        // cast throw ClassCastException.
        return (Button) label.getParent();
    }

    /** The one button of the dialog that was opened last on the ui layer. */
    private static Button dialogButton() throws Exception {
        return gdx(() -> {
            // peek() takes the last child added to the ui layer, so this must be called right
            // after the dialog opens, before anything else is added.
            Array<Actor> layer = LayerManager.getLayer(StageLayer.ui).getChildren();
            return find((Group) layer.peek(), Button.class).first();
        });
    }

    @Test
    void stuckHandOffersHammerRocketAndNoThanks() throws Exception {
        // The hammer is already used and the rocket is not, yet the popup must still list both,
        // marking the spent one.
        runOutOfMoves(true, false, 1000);
        assertTrue(game().isInventoryStuck(true));
        assertNotNull(label("Out of move"));
        assertNotNull(label("Select an item to continue?"));
        assertNotNull(label("No Thank"));
        Array<GameScreen.ItemButton> items = itemButtons();
        assertEquals(2, items.size);
        // Child counts tell the two apart: the rocket has its image plus a video icon, the spent
        // hammer only its image.
        assertEquals(2, items.get(0).getChildren().size, "the rocket with its video icon");
        assertEquals(1, items.get(1).getChildren().size, "the used hammer without it");
        assertEquals(Color.GRAY, items.get(1).itemImage.getColor(), "and greyed");
    }

    @Test
    void hammerClearsTheMarkedArea() throws Exception {
        runOutOfMoves(false, false, 1000);
        // Read before the tap so that a decrement of exactly one can be checked.
        int hammers = BlockGame.getHammerCount();
        tap(itemButtons().get(1).itemImage);
        play(0.5f);
        assertTrue(services.calls.contains("BlockPuzzle_UseHammer"));
        GameBoard board = board();
        // The target point is the centre of cell (3, 3) shifted by the hammer image's full width
        // and half its height; the board must map it back to hammerX 3 and hammerY 3, as asserted
        // below.
        Vector2 cell = gdx(() -> board.cellToWorld(new Vector2(3, 3))
                .add(GameScreen.getCellWidth() / 2 + board.hammerImage.getWidth(), GameScreen.getCellHeight() / 2 + board.hammerImage.getHeight() / 2));
        Actor circle = board.hammerGroup.getChildren().first();
        // The drag starts on the circle in hammerGroup and then moves and releases on the board
        // itself.
        touchDown(circle, circle.getWidth() / 2, circle.getHeight() / 2);
        touchDragged(board, cell.x, cell.y);
        touchUp(board, cell.x, cell.y);
        assertEquals(3, board.hammerX);
        assertEquals(3, board.hammerY);
        // Overlays are hidden only in the block from 2 to 4 on each axis, centred on (3, 3): for
        // example, (2, 2) is hidden and (1, 2) stays visible.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                assertEquals(x < 2 || x > 4 || y < 2 || y > 4, board.cellOverlays[x][y].isVisible(), "the 3x3 area is marked");
        tap(gdx(() -> find(board, Button.class).first()));
        play(1f);

        for (int x = 2; x <= 4; x++)
            for (int y = 2; y <= 4; y++) assertEquals(-1, game().getBlock(x, y));
        // The drop was worth 5, so 105 means the hammer strike adds 100.
        assertEquals(105, game().getCurrentScore());
        assertEquals(hammers - 1, BlockGame.getHammerCount());
        assertTrue(game().isHammerUsed());
        assertFalse(game().isInventoryStuck(true));
    }

    @Test
    void rocketsClearBlocksAndFlyAgainWhileStuck() throws Exception {
        services.config.put("template", "{\"template\":[[[1]], [[1], [1], [1], [1]], [[1, 1, 1, 1]]]}");
        services.config.put("RocketNum", "3");
        newGame();
        run(() -> {
            game().setHammerUsed(true);
            game().clearInventorySlot(slotOf(1, 1));
        });
        String full = "########";
        resumeWithBoard(full, full, full, full, full, full, full, full);
        GameScreen screen = screen();
        // No drop happens on a full board, so the popup is opened directly.
        run(screen::showOutOfMovePopup);
        play(0.8f);
        int rockets = BlockGame.getRocketCount();
        int blocks = occupiedCells();
        tap(itemButtons().get(0).itemImage);
        play(1.5f);
        // RocketNum 3 gives three trails in one volley.
        assertEquals(3, gdx(() -> find(LayerManager.getLayer(StageLayer.ui), RocketTrail.class).size), "RocketNum rockets");
        // Three cells cleared leave no room for a four-cell piece, so a second volley follows.
        play(8f);
        // At least two volleys, each taking one rocket and clearing three cells, so the counts
        // fall by at least 2 and 6; the checks use bounds because further volleys may follow.
        assertTrue(BlockGame.getRocketCount() <= rockets - 2);
        assertTrue(occupiedCells() <= blocks - 6);
        assertTrue(game().getCurrentScore() >= 200, "100 a volley");
        assertTrue(game().isRocketUsed());
    }

    @Test
    void gameOverGreysTheBoardThenShowsTheScoreAndPlayStartsAgain() throws Exception {
        runOutOfMoves(false, false, 1000);
        // Declining the rescue starts game over.
        tap(button("No Thank"));
        play(2f);
        for (BlockActor gem : gdx(() -> find(board().gemGroup, BlockActor.class)))
            assertEquals(0.3f, gem.getColor().r, 0.01f, "greyed");
        play(1f);
        assertTrue(services.calls.contains("onGameEnded"));
        assertNotNull(label("Score :"));
        // 5 comes from the single drop; the best of 1000 is higher, so no record label is shown.
        assertNotNull(label("5"));
        assertNull(label("New Record"));

        // The score dialog's one button starts a new game; the bottom layer must still hold just
        // one background.
        tap(dialogButton());
        play(0.5f);
        assertEquals(1, gdx(() -> LayerManager.getLayer(StageLayer.bottom).getChildren().size), "one background");
        assertEquals(0, game().getCurrentScore());
        assertEquals(0, occupiedCells());
        assertEquals(3, gdx(() -> find(board(), BlockView.class).size));
    }

    @Test
    void newBestGetsTheRecordScreen() throws Exception {
        // A best of 0 is beaten by the 5 points, so the record screen replaces the plain score.
        runOutOfMoves(true, true, 0);
        play(2.5f);
        assertNotNull(label("New Record"));
        assertNotNull(label("Best Score"));
        assertNull(label("Score :"));
    }

    @Test
    void ratingIsAskedOnceAfterEnoughGames() throws Exception {
        // A threshold of 0 and a cleared alreadyRating pref make the first finished game eligible
        // for the prompt.
        services.config.put("gameCountToRating", "0");
        GameScreen.prefs.remove("alreadyRating");
        runOutOfMoves(true, true, 1000);
        play(2.5f);
        tap(dialogButton());
        play(0.3f);
        assertNotNull(label("1 Stars"));
        assertNotNull(label("Later"));
        tap(button("5 Stars"));
        play(0.3f);
        assertTrue(services.calls.contains("Rate5"));
        assertTrue(services.calls.contains("rateGame"));
        assertEquals(3, gdx(() -> find(board(), BlockView.class).size), "a new game");

        // In the second round the prompt was already answered, so the dialog button leads straight
        // to a new game.
        runOutOfMoves(true, true, 1000);
        play(2.5f);
        tap(dialogButton());
        play(0.5f);
        assertNull(label("5 Stars"), "asked once only");
        assertEquals(3, gdx(() -> find(board(), BlockView.class).size));
    }

    @Test
    void pauseMenuOpensAndCloses() throws Exception {
        newGame();
        // Counted first, so that opening pause can be shown to add exactly one group and closing
        // it to remove that group.
        int groups = gdx(() -> LayerManager.getLayer(StageLayer.ui).getChildren().size);
        tap(gdx(() -> find(screen().hudGroup, Button.class).first()));
        assertEquals(groups + 1, gdx(() -> LayerManager.getLayer(StageLayer.ui).getChildren().size));
        tap(dialogButton());
        play(0.5f);
        assertEquals(groups, gdx(() -> LayerManager.getLayer(StageLayer.ui).getChildren().size));
    }

    /** The loudest sample the game played since the given length of the audio file. */
    private static int loudest(Path audio, long from) throws Exception {
        // Samples are 16-bit little-endian and signed; for example, the bytes 0x00 0x80 give
        // -32768, counted as 32768.
        byte[] bytes = Files.readAllBytes(audio);
        int peak = 0;
        // from & ~1 rounds the start down to an even byte so that each pair forms one sample:
        // 10001 becomes 10000.
        for (int i = (int) (from & ~1); i + 1 < bytes.length; i += 2)
            peak = Math.max(peak, Math.abs((short) ((bytes[i] & 0xff) | bytes[i + 1] << 8)));
        return peak;
    }

    @Test
    void musicAndSoundsReachTheAudioDevice() throws Exception {
        newGame();
        Path audio = Path.of("target/game-audio.wav");
        // The file grows as the device plays, so its current size marks where new audio begins.
        long start = Files.size(audio);
        play(1f);
        int music = loudest(audio, start);
        long beforeClick = Files.size(audio);
        // More than 10000 new bytes after a second of play shows that the device is writing.
        assertTrue(beforeClick > start + 10000, "the device plays");
        assertTrue(music > 0, "the music plays");
        tap(gdx(() -> find(screen().hudGroup, Button.class).first()));
        play(0.5f);
        // The pause button's click must peak at more than twice the music alone.
        assertTrue(loudest(audio, beforeClick) > 2 * music, "the click is heard over the music");
        // Closes the pause dialog that the tap opened.
        tap(dialogButton());
    }

    @Test
    void textsFollowTheHostLanguage() throws Exception {
        // The language is set before the game starts, so its texts are built in Vietnamese.
        services.language = "vi";
        runOutOfMoves(false, false, 1000);
        assertNotNull(label("Không còn nước đi"));
        assertNotNull(label("Không Cám Ơn!"));
        assertTrue(services.calls.contains("BlockPuzzle_NewGame"));
    }
}
