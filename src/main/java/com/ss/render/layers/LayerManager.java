/*
 * Builds and runs a libGDX scene2d stage split into layers, one group per StageLayer constant, and
 * redraws it every frame. init must run first: it creates the shader, the shared SpriteBatch, the
 * stage and camera, and then the layer groups. Each render call sorts the layers that have
 * comparators, advances the named effects unless paused, lets the stage act and draw, and finally
 * lets an optional LayerRenderer draw on top with the same batch. All state is static, so there is
 * a single stage per process.
 */
package com.ss.render.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Sort;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Comparator;
import java.util.Iterator;

public final class LayerManager {
    public static ShaderProgram shader;
    private static SpriteBatch batch;
    private static LayerRenderer renderer;
    private static float offsetX;
    private static float offsetY;
    private static float delta;
    private static double totalTime;
    private static Stage stage;
    /**
     * Effects are keyed by id, so setting a second effect under an existing id replaces the first.
     */
    private static ObjectMap<String, Expirable> effects = new ObjectMap<String, Expirable>();
    /**
     * The setter stores the given Color instance itself, so later changes to that object show in
     * the next clear.
     */
    private static Color clearColor = Color.BLACK;
    private static float fixedStep = 0.033333335f;
    private static long lastTime = 0;
    private static int maxFps = 60;
    private static int targetFps = 60;
    private static SnapshotArray tempList = new SnapshotArray();
    /**
     * Only updateEffects checks this flag; the stage and its actors still act while paused.
     */
    private static boolean paused = false;

    public static void addActor(StageLayer layer, Actor actor) {
        getLayer(layer).addActor(actor);
    }

    public static void clearAll() {
        for (final StageLayer layer : StageLayer.values()) {
            clearLayer(layer);
        }
        // The gc request runs only after every layer group has dropped its children.
        System.gc();
    }

    public static void clearLayer(final StageLayer stageLayer) {
        getLayer(stageLayer).clear();
    }

    public static void updateStage() {
        // Only the root group's listeners are cleared; listeners on the layer groups and their
        // actors stay in place.
        getRoot().clearListeners();
    }

    /**
     * Groups are added to the stage in enum order, and a stage draws its children in that order,
     * so later StageLayer constants are drawn over earlier ones.
     */
    private static void populateLayer(StageLayer layer) {
        PausableGroup group = new PausableGroup();
        layer.setGroup(group);
        stage.addActor(group);
    }

    public static OrthographicCamera getCamera() {
        return (OrthographicCamera) stage.getCamera();
    }

    public static float getDelta() {
        return delta;
    }

    public static PausableGroup getLayer(StageLayer layer) {
        return layer.getGroup();
    }

    public static float getFixedStep() {
        return fixedStep;
    }

    public static Stage getStage() {
        return stage;
    }

    public static Group getRoot() {
        return stage.getRoot();
    }

    public static ShaderProgram createShader() {
        String vertexShader = "attribute vec4 a_position;\n" + "attribute vec4 a_color;\n" + "attribute vec2 a_texCoord0;\n" + "uniform mat4 u_projTrans;\n" + "varying vec4 v_color;\n" + "varying vec2 v_texCoords;\n" + "\n" + "void main()\n" + "{\n" + "   v_color = a_color;\n" + "   v_color.a = v_color.a * (255.0/254.0);\n" + "   v_texCoords = a_texCoord0;\n" + "   gl_Position =  u_projTrans * a_position;\n" + "}\n";
        String fragmentShader = "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nvoid main()\n"
                + "{\n  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n}";
        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile throws here, so init stops before any batch or stage is built.
        if (!shader.isCompiled())
            throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        return shader;
    }

    /**
     * Order matters: the shader must exist before the batch that uses it, and the stage must exist
     * before getCamera is called. Every other method except createShader depends on the fields set
     * here.
     */
    public static void init(float screenWidth, float screenHeight, float offsetX, float offsetY, LayerRenderer renderer) {
        shader = createShader();
        LayerManager.offsetX = offsetX;
        LayerManager.offsetY = offsetY;
        LayerManager.renderer = renderer;
        // This one batch of up to 3000 sprites is shared by the stage and by the LayerRenderer in
        // render.
        batch = new SpriteBatch(3000, shader);
        FitViewport fitViewport = new FitViewport(screenWidth, screenHeight);
        ExtendViewport stageViewport = new ExtendViewport(screenWidth, screenHeight);
        stage = new Stage(stageViewport, batch);
        // A true yDown argument makes the y axis grow downward; the camera is then moved by the
        // given offsets.
        getCamera().setToOrtho(true, screenWidth, screenHeight);
        getCamera().translate(LayerManager.offsetX, LayerManager.offsetY);
        // The stage receives all input, and the back key is caught instead of being handled by the
        // system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        populateLayers();
        reset();
    }

    private static void populateLayers() {
        for (final StageLayer layer : StageLayer.values()) {
            populateLayer(layer);
        }
    }

    public static void setEffect(String id, Expirable effect) {
        if (effect != null) effects.put(id, effect);
        else effects.remove(id);
    }

    public static void render() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        // Only the color buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        delta = Gdx.graphics.getDeltaTime();
        // Sorting comes before act and draw, so each frame is drawn in the order its comparators
        // give.
        sortLayers();
        updateEffects(delta);
        stage.act(delta);
        stage.draw();

        if (renderer != null) {
            // The stage has already ended its own batch pass inside draw, so the renderer needs a
            // new begin and end pair. Its output lands on top of every layer.
            batch.begin();
            renderer.drawHorizontal(batch, getCamera().viewportHeight, offsetX);
            renderer.drawVertical(batch, getCamera().viewportWidth, offsetY);
            batch.end();
        }
        // Time is counted each frame even while paused, because pause only stops effects.
        totalTime += delta;
    }

    /**
     * Stops the effects from advancing until resume is called.
     */
    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void setClearColor(Color clearColor) {
        LayerManager.clearColor = clearColor;
    }


    public static void resize(int width, int height) {
        // A true third argument recenters the camera on the world, which replaces the offset
        // translation that init applied.
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public static float getViewportWidth() {
        return stage.getViewport().getWorldWidth();
    }

    public static float getViewportHeight() {
        return stage.getViewport().getWorldHeight();
    }

    public static void sortActors(Group group, Comparator<Actor> comparator) {
        // The group's children are sorted in place, which changes both draw order and hit order
        // for that group.
        Sort.instance().sort(group.getChildren(), comparator);
    }

    public static void sortLayer(StageLayer stageLayer) {
        sortActors(getLayer(stageLayer), stageLayer.getComparator());
    }

    // Re-sorts every layer that defines a comparator
    private static void sortLayers() {
        for (final StageLayer stageLayer : StageLayer.values()) {
            if (stageLayer.getComparator() != null) {
                sortLayer(stageLayer);
            }
        }
    }

    // Advances all effects and drops those that report they are finished
    private static void updateEffects(final float delta) {
        // While paused, effects are neither updated nor removed, and the frame's delta is lost to
        // them rather than saved for later.
        if (!paused) {
            Iterator<Expirable> iterator = effects.values().iterator();
            while (iterator.hasNext()) {
                final Expirable effect = iterator.next();
                // Removal goes through the iterator, so the entry just updated is removed and the
                // iteration goes on over the rest.
                if (effect.update(delta)) iterator.remove();
            }
        }
    }

    private static void reset() {
    }

    public interface Expirable {
        /**
         * Returning true means the effect is finished, and updateEffects then removes it from the
         * map.
         */
        boolean update(float delta);
    }

    public interface LayerRenderer {
        /**
         * render passes the camera's viewport height and the x offset here, in that order.
         */
        void drawHorizontal(Batch batch, float xPos, float layerWidth);

        /**
         * render passes the camera's viewport width and the y offset here, in that order.
         */
        void drawVertical(Batch batch, float yPos, float layerHeight);
    }


}
