package com.ss.block.game;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.ss.App;
import com.ss.desktop.DesktopLauncher;
import com.ss.desktop.HostServices;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.StageLayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game once per test run in a real LWJGL3 window, as the launcher does, with the host's
 * services recorded; every call into the game goes through the render thread.
 */
abstract class GameTest {

    /** The host's services as the launcher hands them in, recording what the game asks of them. */
    static class Services extends HostServices {
        final List<String> calls = new ArrayList<>();
        final Map<String, String> config = new HashMap<>();
        String language = "en";

        @Override public void logEvent(String event) { calls.add(event); }
        @Override public void rateGame() { calls.add("rateGame"); }
        @Override public void onGameEnded() { calls.add("onGameEnded"); }
        @Override public String getLanguage() { return language; }
        /**
         * Values are kept as strings and parsed here. A value that is not a number throws.
         */
        @Override public int getInt(String key, int def) { return Integer.parseInt(config.getOrDefault(key, "" + def)); }
        @Override public String getString(String key, String def) { return config.getOrDefault(key, def); }
    }

    static final Services services = new Services();
    private static boolean started;
    /** The game screen on show. */
    private static GameScreen screen;
    private static Thread renderThread;

    @BeforeAll
    static synchronized void startGame() throws Exception {
        // Every test class shares one window, started by the first class that runs.
        if (started) return;
        started = true;
        // Set before the application is built, as the launcher does.
        App.platform = services;
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.configuration();
        // Preferences go to a fresh temporary folder, so saves never touch the user's own.
        config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("prefs").toString() + "/", Files.FileType.Absolute);
        CountDownLatch created = new CountDownLatch(1);
        // The constructor runs the game loop and returns only when the window closes, so it gets a
        // thread of its own.
        Thread thread = new Thread(() -> new Lwjgl3Application(new App() {
            @Override
            public void create() {
                super.create();
                // Released only after create, once the game screen exists.
                created.countDown();
            }
        }, config), "game");
        // A daemon, so the JVM can exit after the tests while the window is still open.
        thread.setDaemon(true);
        renderThread = thread;
        thread.start();
        if (!created.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("the game did not start");
        // The board's listener is the game screen on show.
        screen = board().listener;
    }

    @AfterEach
    void defaultServices() {
        // Each test starts from the default services.
        services.config.clear();
        services.calls.clear();
        services.language = "en";
    }

    /** Runs on the render thread and waits for the result. */
    static <T> T gdx(Callable<T> call) throws Exception {
        // Already on the render thread: posting and waiting here would deadlock, so the call runs
        // directly.
        if (Thread.currentThread() == renderThread) return call.call();
        CompletableFuture<T> result = new CompletableFuture<>();
        // Runs at the start of a later frame on the render thread.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                // The failure reaches the test through get, wrapped in an ExecutionException.
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    static void run(Runnable call) throws Exception {
        gdx(() -> { call.run(); return null; });
    }

    /** Lets the game run its frames for the given time. */
    static void play(float seconds) throws InterruptedException {
        // Wall-clock time, so the number of frames in it is not fixed.
        Thread.sleep((long) (seconds * 1000));
    }

    static GameBoard board() throws Exception {
        // The first GameBoard in the ui layer. Throws when there is none.
        return gdx(() -> find(LayerManager.getLayer(StageLayer.ui), GameBoard.class).first());
    }

    static GameScreen screen() {
        return screen;
    }

    static BlockGame game() {
        return BlockGame.getInstance();
    }

    /**
     * Restarts the game screen as a new start of the program does; it resumes the saved game, if
     * any.
     */
    static void restart() throws Exception {
        screen = gdx(() -> {
            GameScreen next = new GameScreen();
            // Replaces the screen through the controller of the screen now on show.
            screen.controller.setScreen(next);
            return next;
        });
        // Gives the screen change time to run its frames.
        play(0.3f);
    }

    /** Starts over from an empty board. */
    static void newGame() throws Exception {
        run(() -> {
            // Cleared and flushed, so the new screen finds no saved game.
            Gdx.app.getPreferences("block_v1").clear();
            Gdx.app.getPreferences("block_v1").flush();
        });
        restart();
    }

    static <T extends Actor> Array<T> find(Group group, Class<T> type) {
        Array<T> found = new Array<>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) found.add(type.cast(actor));
            // Searches depth first. A matching group is both added and searched.
            if (actor instanceof Group) found.addAll(find((Group) actor, type));
        }
        return found;
    }

    /** The label with this text, anywhere on the stage, or null. */
    static Label label(String text) throws Exception {
        return gdx(() -> {
            for (Label label : find(LayerManager.getRoot(), Label.class)) {
                if (label.getText().toString().equals(text)) return label;
            }
            return null;
        });
    }

    static void touchDown(Actor actor, float x, float y) throws Exception {
        run(() -> {
            Vector2 p = screenPoint(actor, x, y);
            // The stage takes screen coordinates, pointer 0 and button 0.
            LayerManager.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
        });
    }

    static void touchDragged(Actor actor, float x, float y) throws Exception {
        run(() -> {
            Vector2 p = screenPoint(actor, x, y);
            LayerManager.getStage().touchDragged((int) p.x, (int) p.y, 0);
        });
    }

    static void touchUp(Actor actor, float x, float y) throws Exception {
        run(() -> {
            Vector2 p = screenPoint(actor, x, y);
            LayerManager.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    /** Taps the middle of the actor. */
    static void tap(Actor actor) throws Exception {
        touchDown(actor, actor.getWidth() / 2, actor.getHeight() / 2);
        touchUp(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    private static Vector2 screenPoint(Actor actor, float x, float y) {
        // From the actor's local coordinates to the stage, then to the window's screen
        // coordinates.
        return LayerManager.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
    }

    /**
     * Drags the piece from its slot as a finger would and lets go where its top left cell lands
     * on the given board cell; tells whether the landing preview showed just before.
     */
    static boolean drop(BlockView piece, int cellX, int cellY) throws Exception {
        GameBoard board = board();
        Vector2 target = gdx(() -> {
            Vector2 cell = board.cellToWorld(new Vector2(cellX, cellY));
            // The inverse of the offsets BlockView adds to the finger before it looks up the cell.
            cell.add(GameScreen.getCellWidth() / 2 + piece.getGridGroup().getWidth() / 2 - GameScreen.getBlockWidth() * 0.35f,
                    GameScreen.getCellHeight() / 2 - BlockView.dragOffsetY - GameScreen.getBlockHeight() * 0.35f);
            return board.localToActorCoordinates(piece, cell);
        });
        touchDown(piece, piece.getWidth() / 2, piece.getHeight() / 2);
        // Lets the piece be picked up before it moves.
        play(0.2f);
        touchDragged(piece, target.x, target.y);
        play(0.2f);
        // Read before the piece is let go.
        boolean preview = gdx(() -> piece.previewGroup.isVisible());
        touchUp(piece, target.x, target.y);
        play(0.1f);
        return preview;
    }

    /**
     * Saves the game with the board drawn as rows of '#' (a block) and '.' (empty), top row first,
     * and resumes it on a new start.
     */
    static void resumeWithBoard(String... rows) throws Exception {
        run(() -> {
            BlockGame game = game();
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    game.clearBlock(x, y);
                    // Rows are indexed by y and characters by x, each block with colour 3.
                    if (rows[y].charAt(x) == '#') game.placeShape(new byte[][] {{3}}, x, y);
                }
            // Saved, so the restart below resumes this board.
            game.save();
        });
        restart();
    }

    /** A board with two holes in every row and column, no two of them side by side. */
    static final String[] SCATTERED_HOLES = {
            ".#####.#", "#.#####.", ".#.#####", "#.#.####", "##.#.###", "###.#.##", "####.#.#", "#####.#."};

    /** A hand of three pieces, one cell, two cells across and two cells down, in any order. */
    static final String SMALL_PIECES = "{\"template\":[[[1]], [[1], [1]], [[1, 1]]]}";

    /** The slot of the hand whose piece is this many cells across and down. */
    static int slotOf(int across, int down) {
        for (int i = 0; i < 3; i++) {
            byte[][] shape = game().getInventoryBlock(i);
            // Across is the outer length and down the inner length.
            if (shape != null && shape.length == across && shape[0].length == down) return i;
        }
        throw new AssertionError("no " + across + "x" + down + " piece in the hand");
    }

    static int occupiedCells() {
        return game().getBlockPositions().size;
    }
}
