/*
 * Draws an 8x8 puzzle board as a scene2d group and turns player actions into board changes,
 * particle effects, sounds and score. The BlockGame singleton holds the logical grid, the
 * three-piece inventory and the clear mask. This group keeps gemImages in step with that grid by
 * adding an image for each placed cell and removing the image for each cleared one. Every
 * conversion between cells and positions depends on boardOrigin, so the constructor must run
 * before any other method. Pieces are previewed with previewShape and committed with placePiece.
 * The hammer needs showHammer, then moveHammer on each drag, then useHammer from its button, while
 * useRocket clears cells with a timed volley of rockets.
 */
package com.ss.block.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ss.App;
import com.ss.render.actors.ShapeGroup;
import com.ss.render.actors.particles.ParticleActor;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.scene.actions.ArcMoveAction;
import com.ss.render.scene.actions.DelegateAction;
import com.ss.render.scene.actions.ShakeAction;
import com.ss.render.scene.actions.ValueTweenAction;
import com.ss.render.layers.ClipGroup;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.SoundManager;
import com.ss.render.layers.StageLayer;
import com.ss.render.layers.TextureFactory;

public class GameBoard extends Group {

  /**
   * Effect file per gem value: a cell's byte value (0..6) indexes this array directly, so it must
   * keep the same order and length as blockColors and the "gem" + value textures.
   */
  public static final String[] breakEffectNames = {
    "aquabreak.p",
    "yellowbreak.p",
    "bluebreak.p",
    "pinkbreak.p",
    "greenbreak.p",
    "redbreak.p",
    "violetbreak.p"
  };

  /**
   * Shared scratch vector: findFirstOverlap returns it and addScore overwrites it, so a caller
   * must copy out x and y before the next call to either.
   */
  static Vector2 tmpPoint = new Vector2();

  /**
   * Label colours for the floating score text, indexed by the same 0..6 gem value as
   * breakEffectNames.
   */
  public static final Color[] blockColors = new Color[] {
    Color.SKY,
    Color.YELLOW,
    Color.ROYAL,
    Color.PINK,
    Color.GREEN,
    Color.RED,
    Color.VIOLET,
  };

  public static final Color[] blockColorsAlt = new Color[] {
    Color.SKY,
    Color.YELLOW,
    Color.ROYAL,
    Color.PINK,
    Color.GREEN,
    Color.RED,
    Color.VIOLET,
  };

  /**
   * Screen that receives score animation, high score, out-of-move popup and game-over scheduling
   * calls.
   */
  GameScreen listener;
  Group rootGroup = new Group();
  /**
   * Settled gem images indexed [column][row], children of gemGroup; they are read only where the
   * game grid or clear mask says the cell is occupied.
   */
  Image[][] gemImages;
  /**
   * Preview images built by previewShape, same [column][row] indexing; null where the last preview
   * had no gem, which tells placePiece where no delayed break effect is needed.
   */
  Image[][] placedGemImages;
  Group gemGroup = new Group();
  Group blockGroup = new Group();
  Group placedGemGroup = new Group();
  Group selectionGroup = new Group();
  /**
   * Cell of the last preview; -1 means no preview is shown, which makes clearSelection return
   * early.
   */
  int selectedCol = -1;
  int selectedRow = -1;
  Group dimGroup = new Group();
  /**
   * Views for the three inventory slots, indexed like BlockGame's inventory; null once a slot is
   * used.
   */
  BlockView[] inventoryItems = new BlockView[3];
  /**
   * Bottom-left corner of cell (0,0) in this group's coordinates, set once in the constructor.
   */
  Vector2 boardOrigin = new Vector2();
  /**
   * Dark square over each cell, [column][row]; the hammer and rocket modes show or hide them one
   * by one to mark targets.
   */
  ShapeGroup[][] cellOverlays;
  ClipGroup scoreBar = new ClipGroup();
  /**
   * Full-viewport dimmer that previewShape inserts under the preview gems, so settled gems look
   * darkened while the preview stays bright.
   */
  ShapeGroup fadeOverlay;

  /**
   * Builds the board background, the 64 cell images, their dim overlays and the child layers. The
   * order of the addActor calls below is the draw order.
   */
  public GameBoard(final GameScreen listener) {
    this.listener = listener;

    Image boardBg = TextureFactory.createImage(GameScreen.getGameAtlas(), "board");
    addActor(boardBg);
    boardBg.setOrigin(Align.center);
    boardBg.setPosition(0, 0, Align.center);
    boardBg.setScale(0.98f);

    Image bottom = TextureFactory.createImage(GameScreen.getGameAtlas(), "bottom");
    bottom.setPosition(0, 0, Align.center);
    rootGroup.addActor(bottom);

    Image shadow = TextureFactory.createImage(GameScreen.getGameAtlas(), "l7");
    rootGroup.addActor(shadow);
    shadow.setPosition(120, -150);

    // Places the inventory root so its bottom edge sits 130 units above the top of the board
    // background.
    rootGroup.setPosition(0, boardBg.getHeight() / 2 + 130, Align.bottom);

    cellOverlays = new ShapeGroup[8][8];

    // Centre of cell (0,0). The board is centred on this group's origin and then shifted by the
    // fixed offsets; for example, a cell width of 80 gives -320 + 41 = -279.
    float originX = -(GameScreen.getCellWidth() * 8 / 2) + 41;
    float originY = -(GameScreen.getCellHeight() * 8 / 2) + 29;
    for (int r = 0; r < 8; r++) {
      for (int c = 0; c < 8; c++) {
        Image cell = TextureFactory.createImage(GameScreen.getGameAtlas(), "block");
        // The outer index r advances along x and c along y, so arrays filled here are indexed
        // [column][row].
        cell.setPosition(originX + GameScreen.getCellWidth() * r,
            originY + GameScreen.getCellHeight() * c, Align.center);
        addActor(cell);

        if (r == 0 && c == 0) {
          // Taken after centring, so boardOrigin is the real bottom-left corner of the first cell
          // rather than its centre.
          boardOrigin.set(cell.getX(Align.bottomLeft), cell.getY(Align.bottomLeft));
        }

        ShapeGroup overlay = new ShapeGroup();
        overlay.setShape(true, 0, 0, GameScreen.getCellWidth(), GameScreen.getCellHeight());
        overlay.setColor(0, 0, 0, 0.65f);
        overlay.setSize(GameScreen.getCellWidth(), GameScreen.getCellHeight());
        dimGroup.addActor(overlay);
        // Uses the same centre as the matching cell image so the overlay covers it exactly.
        overlay.setPosition(r * GameScreen.getCellWidth() + originX,
            c * GameScreen.getCellHeight() + originY, Align.center);
        cellOverlays[r][c] = overlay;
      }
    }
    dimGroup.setVisible(false);

    gemImages = new Image[8][8];
    placedGemImages = new Image[8][8];

    // Bottom to top: settled gems, preview, dim overlays, selection effects, blockGroup, then the
    // inventory root.
    addActor(gemGroup);
    addActor(placedGemGroup);
    addActor(dimGroup);
    addActor(selectionGroup);
    addActor(blockGroup);
    addActor(rootGroup);

    // Not attached here; each valid preview adds it to placedGemGroup and placePiece fades and
    // removes it.
    fadeOverlay = new ShapeGroup();
    fadeOverlay.setShape(true, 0, 0, LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    fadeOverlay.setSize(LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    fadeOverlay.setColor(0, 0, 0, 0.7f);
    fadeOverlay.setPosition(0, 0, Align.center);

    // Clips drawing to a strip 50 units tall that spans the viewport width.
    scoreBar.setClip(0, 0, LayerManager.getViewportWidth(), 50);
    addActor(scoreBar);
    scoreBar.setPosition(-LayerManager.getViewportWidth() / 2, 100);
    scoreBar.setColor(Color.BLACK);
  }

  public Group getBlockGroup() {
    return blockGroup;
  }

  /**
   * Also detaches fadeOverlay, because it lives inside placedGemGroup while a preview is shown.
   */
  public void clearSelection() {
    if (selectedCol == -1) {
      return;
    }
    selectedCol = selectedRow = -1;
    placedGemGroup.clearChildren();
    selectionGroup.clearChildren();
  }

  /**
   * Redraws the preview for dropping shape at (col, row) and returns the game's verdict. A repeat
   * call for the same cell returns false without rebuilding, so callers can call it on every drag
   * event cheaply.
   */
  public boolean previewShape(byte[][] shape, int col, int row) {
    if (selectedCol == col && selectedRow == row) {
      return false;
    }

    BlockGame game = BlockGame.getInstance();

    placedGemGroup.clearChildren();
    selectionGroup.clearChildren();
    // Lets the game try the shape at this cell. When it reports true, the clear mask holds a gem
    // value or -1 for every cell, and each non -1 entry becomes a preview gem below.
    boolean valid = game.placeAndClearLines(shape, col, row);
    if (valid) {
      byte[][] clearMask = game.getClearMask();

      fadeOverlay.clearActions();
      placedGemGroup.addActor(fadeOverlay);
      // clearActions stops a pending fade-out from an earlier placePiece and the alpha is
      // restored, because that fade leaves the overlay at zero.
      fadeOverlay.getColor().a = 0.7f;

      for (int i = 0; i < game.getWidth(); i++) {
        for (int j = 0; j < game.getHeight(); j++) {
          // Cleared on every cell first so placePiece never animates an image left from an older
          // preview.
          placedGemImages[i][j] = null;
          if (clearMask[i][j] == -1) {
            continue;
          }

          Image image = TextureFactory.createRegionImage(
              GameScreen.getGameAtlas(), "gem" + clearMask[i][j]);
          placedGemGroup.addActor(image);
          image.setOrigin(Align.center);
          image.setPosition(
              boardOrigin.x + i * GameScreen.getCellWidth(),
              boardOrigin.y + j * GameScreen.getCellHeight());
          placedGemImages[i][j] = image;
        }
      }
    }

    // Runs whether or not the placement was valid. It uses the width for both loops, so columns
    // and rows are checked with the same index i, and each highlight effect is offset 38 units
    // into its line.
    for (int i = 0; i < game.getWidth(); i++) {
      if (game.isColumnFilled(i)) {
        ParticleEffectPool.findByName("selectV.p").spawn(
            selectionGroup, 0, selectionGroup.getY() + i * GameScreen.getCellWidth() +
            boardOrigin.y + 38);
      }

      if (game.isRowFilled(i)) {
        ParticleEffectPool.findByName("selectH.p").spawn(
            selectionGroup, selectionGroup.getX() + i * GameScreen.getCellWidth() +
            boardOrigin.x + 38, -20);
      }
    }

    // Stored even when invalid, so further drags over the same invalid cell are skipped too.
    selectedCol = col;
    selectedRow = row;
    return valid;
  }

  /**
   * Converts a cell index to the bottom-left corner of that cell in board coordinates, writing
   * into and returning the argument. Both axes scale by the cell width: cell (2,3) with width 80
   * gives (origin.x + 160, origin.y + 240).
   */
  public Vector2 cellToWorld(Vector2 pos) {
    pos.set((pos.x * GameScreen.getCellWidth()) + boardOrigin.x,
        (pos.y * GameScreen.getCellWidth()) + boardOrigin.y);
    return pos;
  }

  /**
   * Truncates toward zero before scaling back, so 170 units right of the origin with width 80
   * snaps to 160; points less than one cell left of or below the origin also snap to 0.
   */
  public Vector2 snapToCell(Vector2 pos) {
    int x = (int) ((pos.x - boardOrigin.x) / GameScreen.getCellWidth());
    int y = (int) ((pos.y - boardOrigin.y) / GameScreen.getCellHeight());
    pos.set((x * GameScreen.getCellWidth()) + boardOrigin.x,
        (y * GameScreen.getCellWidth()) + boardOrigin.y);
    return pos;
  }

  /**
   * Truncation toward zero with no bounds clamp: an offset of -40 becomes cell 0, -120 becomes -1,
   * and a point past the right edge gives 8 or more.
   */
  public Vector2 worldToCell(Vector2 pos) {
    pos.set(
        (int) ((pos.x - boardOrigin.x) / GameScreen.getCellWidth()),
        (int) ((pos.y - boardOrigin.y) / GameScreen.getCellHeight()));
    return pos;
  }

  /**
   * Adds images for every non -1 cell of the shape at the given cell offset. Each starts at 0.9
   * scale and pops to full size in 0.12s. Expects a rectangular shape (row length taken from
   * shape[0]) and offsets already checked with canPlaceAt, since the offsets index gemImages
   * directly.
   */
  private void addGemImages(byte[][] shape, int offsetX, int offsetY) {
    for (int x = 0; x < shape.length; x++) {
      for (int y = 0; y < shape[0].length; y++) {
        if (shape[x][y] == -1) {
          continue;
        }

        final Image image = TextureFactory.createRegionImage(GameScreen.getGameAtlas(), "gem" + shape[x][y]);
        gemGroup.addActor(image);
        image.setScale(0.9f);
        image.setOrigin(Align.center);

        image.addAction(Actions.scaleTo(1, 1, 0.12f));
        image.setPosition(
            boardOrigin.x + (x + offsetX) * GameScreen.getCellWidth(),
            boardOrigin.y + (y + offsetY) * GameScreen.getCellHeight());
        gemImages[x + offsetX][y + offsetY] = image;
      }
    }
  }

  ShapeGroup hammerShade = null;
  /**
   * Centre cell of the 3x3 hammer area; -1 until moveHammer first runs.
   */
  int hammerX = -1;
  int hammerY = -1;
  float lastX = -1.0f;
  float lastY = -1.0f;
  ParticleActor hammerArea;

  /**
   * Moves the hammer to board point (x, y). It clamps the point, derives the centre cell, places
   * the hammer image and its area effect, and dims all cells outside the 3x3 area. hammerImage
   * must already exist, so showHammer creates it before its first call.
   */
  void moveHammer(float x, float y) {
    if (hammerShade == null) {
      hammerShade = new ShapeGroup();
      hammerShade.setShape(true, 0, 0, GameScreen.getCellHeight() * 3, GameScreen.getCellHeight() * 3);
      hammerShade.setColor(1, 1, 1, 0.3f);
      hammerShade.setSize(GameScreen.getCellHeight() * 3, GameScreen.getCellHeight() * 3);
      hammerShade.setTouchable(Touchable.disabled);
    }

    if (hammerArea == null) {
      hammerArea = ParticleEffectPool.findByName("hammerarea.p").spawn(selectionGroup, 0, 0);
    }

    // Keep the 3x3 hammer area inside the board.
    float cellW = GameScreen.getCellWidth() * 1.1f;
    float originX = boardOrigin.x + cellW;
    float endX = GameScreen.getCellWidth() * 6.5f + boardOrigin.x;
    float cellH = GameScreen.getCellHeight() * 1.5f;
    float originY = boardOrigin.y + cellH;
    float endY = GameScreen.getCellHeight() * 6.9f + boardOrigin.y;
    // With the bounds above, x stays between 1.1 and 6.5 cell widths from the origin and y between
    // 1.5 and 6.9, so truncation yields a centre cell from 1 to 6 on each axis and the whole 3x3
    // area stays within 0..7.
    if (x < originX) {
      x = originX;
    }
    if (x > endX) {
      x = endX;
    }

    if (y < originY) {
      y = originY;
    }
    if (y > endY) {
      y = endY;
    }

    BlockGame game = BlockGame.getInstance();
    hammerX = (int) ((x - boardOrigin.x) / GameScreen.getCellWidth());
    hammerY = (int) ((y - boardOrigin.y) / GameScreen.getCellHeight());

    // The caller subtracted the image width and half its height, and this adds them back, so the
    // hammer's top-right corner follows the finger while the target cell is read from a point
    // further left and lower.
    hammerImage.setPosition(x + hammerImage.getWidth(), y + hammerImage.getHeight() / 2, Align.topRight);

    hammerArea.setPosition(
        hammerX * GameScreen.getCellWidth() + boardOrigin.x + GameScreen.getCellWidth() / 2,
        hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.y);

    // Cells outside the 3x3 area get 0.8 alpha overlays, and those inside are hidden so the target
    // shows undimmed.
    for (int i = 0; i < game.getWidth(); i++) {
      for (int j = 0; j < game.getHeight(); j++) {
        if (i < hammerX - 1 || i > hammerX + 1 ||
            j < hammerY - 1 || j > hammerY + 1) {
          cellOverlays[i][j].setVisible(true);
          cellOverlays[i][j].setColor(0, 0, 0, 0.8f);
        } else {
          cellOverlays[i][j].setVisible(false);
        }
      }
    }
  }

  /**
   * Runs when the use button is clicked. It removes the targeting visuals and plays a swing
   * animation. The delegate in the middle of that sequence clears the area, updates state, scores
   * and checks for game over. It needs a prior moveHammer, because hammerArea is removed without a
   * null check.
   */
  void useHammer() {
    Gdx.app.log("use hammer at ", hammerX + " " + hammerY);
    if (hammerShade != null) {
      hammerShade.remove();
      hammerShade = null;
    }
    hammerArea.remove();
    hammerArea = null;
    dimGroup.setVisible(false);

    hammerImage.setOrigin(Align.topRight);
    hammerImage.setRotation(0);
    hammerImage.setScale(1);
    hammerImage.clearActions();

    SoundManager.play("hammerready.mp3");
    // Wind-up of 0.3s (rotate to 100 degrees, scale to 1.9), a 0.1s strike back to rest, then the
    // hit, a 0.5s pause and a 0.2s shrink.
    hammerImage.addAction(
        Actions.sequence(
            Actions.parallel(Actions.rotateTo(100, 0.3f),
                Actions.scaleTo(1.9f, 1.9f, 0.3f)),
            Actions.parallel(Actions.rotateTo(0f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.1f)),
            DelegateAction.create((time, actor) -> {
              BlockGame game = BlockGame.getInstance();

              // The game recomputes the clear mask from the hammer cell, and each cell it marks is
              // cleared in the grid and on screen below.
              game.updateClearPreview(hammerX, hammerY);
              Vector2 board = new Vector2(gemGroup.getX(), gemGroup.getY());
              // Converts gemGroup's position into top-layer coordinates, so adding a gem's local
              // centre gives the spot for the break effect on that layer.
              Vector2 stage = gemGroup.localToActorCoordinates(StageLayer.top.getGroup(), board);
              addAction(ShakeAction.create(0.3f, 25, StageLayer.ui));
              byte[][] clearMask = game.getClearMask();
              for (int i = 0; i < game.getWidth(); i++) {
                for (int j = 0; j < game.getHeight(); j++) {
                  if (clearMask[i][j] == -1) {
                    continue;
                  }
                  game.clearBlock(i, j);

                  Vector2 dest = new Vector2(stage.x + gemImages[i][j].getX(Align.center), stage.y + gemImages[i][j].getY(Align.center));
                  byte color = clearMask[i][j];
                  String effectName = breakEffectNames[color];
                  Vector2.dst(hammerX, hammerY, i, j);
                  ParticleEffectPool.findByName(effectName).spawn(
                      StageLayer.top.getGroup(), dest.x, dest.y + 10);
                  gemImages[i][j].remove();
                }
              }

              ParticleEffectPool.findByName("hammer.p").spawn(
                  selectionGroup, hammerX * GameScreen.getCellWidth() + boardOrigin.x + GameScreen.getCellWidth() / 2,
                  hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.y);

              updateInventoryState();
              // The out-of-move flag is set from the inventory after clearing, because freed cells
              // may let a stuck piece fit again.
              if (game.isInventoryStuck(false)) {
                game.setOutOfMove(true);
              } else {
                game.setOutOfMove(false);
              }
              game.save();
              SoundManager.play("score.mp3");
              hammerGroup.remove();
              hammerGroup = null;
              // A fixed 100 points, with the label at the hammer cell and a random colour index
              // from 0 to 6 (both ends inclusive).
              addScore(100, hammerX, hammerY, MathUtils.random(0, 6));
              if (game.isInventoryStuck(false)) {
                // The game ends only when both power-ups have been spent; otherwise the popup
                // gives the player another way out.
                if (game.isHammerUsed() && game.isRocketUsed()) {
                  Gdx.app.log("", "onGameOver");
                  showGameOver();
                } else {
                  listener.showOutOfMovePopup();
                }
              }
              return true;
            }),
            Actions.delay(0.5f),
            Actions.parallel(
                Actions.scaleTo(0, 0, 0.2f),
                Actions.rotateTo(-80, 0.2f))));
  }

  /**
   * Starts a tween of random length (0.5 to 1.5s) on each settled gem and notifies the platform
   * and screen after 2 seconds. The out-of-move state is saved at once, before that delayed
   * callback runs.
   */
  public void showGameOver() {
    SoundManager.play("gameover.mp3");
    for (Actor actor : gemGroup.getChildren()) {
      actor.addAction(ValueTweenAction.create(0.5f + MathUtils.random(0f, 1f), 0, 1));
    }
    addAction(Actions.delay(2f, DelegateAction.create((time, actor) -> {
      App.platform.onGameEnded();
      listener.scheduleGameOver();
      return true;
    })));
    BlockGame game = BlockGame.getInstance();
    game.setOutOfMove(true);
    game.save();
    App.platform.logEvent("BlockPuzzle_GameOver");
  }

  Image hammerImage;
  Group hammerGroup;


  /**
   * Enters hammer mode: dims the board, creates the hammer, its grab circle and a hidden use
   * button, and wires dragging. A hammer is taken from the count and the used flag is set here,
   * when the mode opens, not when the blow lands.
   */
  public void showHammer() {
    if (hammerGroup != null) {
      hammerGroup.remove();
      hammerGroup = null;
    }

    dimGroup.setColor(0, 0, 0, 0.8f);
    dimGroup.setVisible(true);

    hammerX = -1;
    hammerY = -1;
    hammerGroup = new Group();
    Group hammerCircle = new Group();
    hammerGroup.addActor(hammerCircle);
    hammerCircle.setSize(200, 200);
    // The 200x200 circle starts centred on cell (3,4). It has no drawing of its own but gives
    // hammerGroup a touch area, because a group with no size only receives hits through its
    // children.
    hammerCircle.setPosition(
        GameScreen.getCellWidth() * 3 + boardOrigin.x + GameScreen.getCellWidth() / 2,
        GameScreen.getCellWidth() * 4 + GameScreen.getCellWidth() / 2 + boardOrigin.y,
        Align.center);

    addActor(hammerGroup);
    hammerImage = TextureFactory.createImage(GameScreen.gameAtlas, "hammer");
    hammerGroup.addActor(hammerImage);

    final Button useButton = TextureFactory.createButton(GameScreen.gameAtlas, "useBtn");
    // Added to the board rather than hammerGroup, so removing hammerGroup leaves it in place; the
    // click handler removes it before calling useHammer.
    addActor(useButton);
    useButton.setPosition(hammerImage.getX(Align.center), hammerImage.getY(Align.top) + 80, Align.center);
    useButton.setVisible(false);
    useButton.addAction(
        Actions.forever(
            Actions.sequence(
                Actions.scaleBy(0.2f, 0.2f, 0.7f),
                Actions.scaleBy(-0.2f, -0.2f, 0.7f))));

    useButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        Gdx.app.log("click", "");
        useButton.remove();
        useHammer();
        super.clicked(event, x, y);
      }
    });
    // Creates the area effect and dim overlays at once; the clamp turns this starting point into a
    // valid centre cell.
    moveHammer(0, 0);
    hammerImage.addAction(
        Actions.forever(
            Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 0.5f),
                Actions.scaleTo(1f, 1f, 0.5f))));
    // hammerGroup sits at this group's origin, so touch coordinates are already board coordinates
    // for moveHammer.
    hammerGroup.addListener(new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        moveHammer(x - hammerImage.getWidth(), y - hammerImage.getHeight() / 2);
        useButton.setVisible(false);
        return super.touchDown(event, x, y, pointer, button);
      }
      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        moveHammer(x - hammerImage.getWidth(), y - hammerImage.getHeight() / 2);
        useButton.setVisible(false);
        super.touchDragged(event, x, y, pointer);
      }
      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // The button appears only after the finger lifts, 170 units above the chosen cell, and the
        // grab circle follows the cell so the next drag can start there.
        useButton.setVisible(true);
        useButton.setPosition(
            hammerX * GameScreen.getCellWidth() + boardOrigin.x + GameScreen.getCellWidth() / 2,
            hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.y + 170,
            Align.center);
        hammerCircle.setPosition(
            hammerX * GameScreen.getCellWidth() + boardOrigin.x + GameScreen.getCellWidth() / 2,
            hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.y,
            Align.center);
        super.touchUp(event, x, y, pointer, button);
      }
    });

    BlockGame.setHammerCount(BlockGame.getHammerCount() - 1);
    BlockGame.getInstance().setHammerUsed(true);
    App.platform.logEvent("BlockPuzzle_UseHammer");
  }

  /**
   * Adds score to the game total, starts the screen's score animation and records a new high
   * score. An x of -1 skips the floating label; otherwise (x, y) is a cell, and the label appears
   * at that cell's centre in the colour blockColors[colorIndex], so colorIndex must be 0..6.
   */
  void addScore(long score, float x, float y, int colorIndex) {
    BlockGame game = BlockGame.getInstance();
    final long newScore = game.addScore(score);
    listener.animateScore(newScore, score);

    if (newScore > BlockGame.getHighScore()) {
      BlockGame.setHighScore(newScore);
      game.setNewRecord(true);
      listener.setHighScore(newScore);
      Gdx.app.log("new highscore", "" + newScore);
    }

    if (x == -1) {
      return;
    }

    SoundManager.play("score.mp3");
    // Cell to board point: cell (2,3) with size 80 becomes (origin.x + 200, origin.y + 280).
    x = boardOrigin.x + x * GameScreen.getCellWidth()
        + GameScreen.getCellWidth() / 2;
    y = boardOrigin.y + y * GameScreen.getCellHeight()
        + GameScreen.getCellHeight() / 2;
    Gdx.app.log("firstBlockPosition", boardOrigin.x + " " + boardOrigin.y);
    final DualLabel label = new DualLabel("" + score,
        GameScreen.titleFont, blockColors[colorIndex],
        Color.BLACK, 1, 3);
    label.setAlignment(Align.center);
    tmpPoint.set(x, y);
    // Converted into top-layer coordinates because the label is added to that layer, not to this
    // group.
    tmpPoint = localToActorCoordinates(StageLayer.top.getGroup(), tmpPoint);
    label.setPosition(tmpPoint.x, tmpPoint.y, Align.center);
    LayerManager.addActor(StageLayer.top, label);
    label.setScale(0.1f);
    // Grows from 0.1 to 1.4 with a swing ease over 0.6s; after 1.2s it fades for 0.4s and is
    // removed.
    label.addAction(Actions.scaleTo(1.4f, 1.4f, 0.6f, Interpolation.swing));
    label.addAction(Actions.delay(1.2f,
        Actions.sequence(Actions.alpha(0, 0.4f), Actions.removeActor())));
  }

  /**
   * First non-empty value in column-by-column order, used as the piece's colour for effects and
   * labels; -1 only for a shape with no cells.
   */
  private static int firstCellValue(byte[][] shape) {
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[0].length; j++) {
        if (shape[i][j] != -1) {
          return shape[i][j];
        }
      }
    }
    return -1;
  }

  // Only use the result immediately.
  public Vector2 findFirstOverlap(byte[][] shape,
      int offsetX, int offsetY) {
    BlockGame game = BlockGame.getInstance();
    byte[][] clearMask = game.getClearMask();
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[0].length; j++) {
        if (shape[i][j] == -1) {
          continue;
        }
        if (clearMask[i + offsetX][j + offsetY] != -1) {
          tmpPoint.set(i + offsetX, j + offsetY);
          return tmpPoint;
        }
      }
    }
    tmpPoint.set(0, 0);
    return tmpPoint;
  }

  private int countCells(byte[][] shape) {
    int count = 0;
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[0].length; j++) {
        if (shape[i][j] != -1) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Commits a dragged piece whose bottom-left is at inventorySlotPos in board coordinates,
   * truncated to a cell. It returns false and changes nothing if the game rejects the cell.
   * Otherwise it writes the grid, adds gem images, clears completed lines with effects, scores,
   * updates the inventory and saves.
   */
  public boolean placePiece(BlockView piece, Vector2 inventorySlotPos) {
    int x = (int) ((inventorySlotPos.x - boardOrigin.x) / GameScreen.getCellWidth());
    int y = (int) ((inventorySlotPos.y - boardOrigin.y) / GameScreen.getCellHeight());

    BlockGame game = BlockGame.getInstance();
    byte[][] shape = game.getInventoryBlock(piece.getInventoryIndex());
    if (game.canPlaceAt(shape, x, y)) {
      int firstValue = firstCellValue(shape);

      piece.resetPreview();
      game.placeShape(shape, x, y);
      addGemImages(shape, x, y);

      Vector2 board = new Vector2(
          gemGroup.getX(), gemGroup.getY());
      Vector2 stage = gemGroup.localToActorCoordinates(StageLayer.top.getGroup(), board);
      // Runs after placeShape and addGemImages, so the fresh gem images exist when the loop below
      // removes those on cleared cells.
      if (game.placeAndClearLines(shape, x, y)) {
        byte[][] clearMask = game.getClearMask();

        Vector2 overlap = findFirstOverlap(shape, x, y);
        for (int i = 0; i < game.getWidth(); i++) {
          for (int j = 0; j < game.getHeight(); j++) {
            if (clearMask[i][j] == -1) {
              continue;
            }
            game.clearBlock(i, j);
            // Effects ripple out from the drop cell: a cell 3 cells away breaks after 3 * 0.05 =
            // 0.15s.
            float delay = Vector2.dst(x, y, i, j);
            final Vector2 dest = new Vector2(stage.x + gemImages[i][j].getX(Align.center), stage.y + gemImages[i][j].getY(Align.center));
            float delayTime = delay * 0.05f;
            // The settled image goes immediately. The visible break plays on the preview image, so
            // a cleared cell with no preview image vanishes without an effect.
            gemImages[i][j].remove();
            if (placedGemImages[i][j] != null) {
              placedGemImages[i][j].addAction(
                  Actions.delay(
                      delayTime,
                      DelegateAction.create((time, actor) -> {
                        ParticleEffectPool.findByName(breakEffectNames[firstValue]).spawn(
                            StageLayer.top.getGroup(), dest.x, dest.y + 10);
                        actor.remove();
                        return true;
                      })));
            }
          }
        }
        int numCleared = game.getLastClearCount();

        long score = 0;
        // Sum of 50 * i per cleared line: one line gives 50, two give 150, three give 300.
        for (int i = 1; i <= numCleared; i++) {
          score += 50 * i;
        }
        addScore(score, overlap.x, overlap.y, firstValue);

        if (numCleared == 2) {
          addAction(ShakeAction.create(0.3f, 10, StageLayer.ui));
        } else if (numCleared > 2) {
          addAction(ShakeAction.create(0.3f, 25, StageLayer.ui));
        }
        // Leaves the dimmer up for 0.3s so the breaks are seen, then fades it out over 0.5s and
        // detaches it.
        fadeOverlay.addAction(
            Actions.delay(
                0.3f,
                DelegateAction.create((time, actor) -> {
                  actor.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
                  return true;
                })));
        selectionGroup.clearChildren();
        selectedRow = -1;
        selectedCol = -1;
      } else {
        // No line cleared: 5 points per placed cell and no floating label (x is -1).
        int blocksPlaced = countCells(shape);
        addScore(blocksPlaced * 5, -1, -1, 0);
      }

      inventoryItems[piece.getInventoryIndex()] = null;
      game.clearInventorySlot(piece.getInventoryIndex());
      // A refill skips the stuck check, so a fresh set of pieces is not tested here; it is only
      // greyed out by updateInventoryState below.
      if (game.isInventoryEmpty()) {
        Gdx.app.log("inventory empty", x + "  " + y);
        game.refillInventory();
        rebuildInventory();
      } else if (game.isInventoryStuck(true)) {
        Gdx.app.log("", "no more move");
        game.setOutOfMove(true);
        if (game.isHammerUsed() && game.isRocketUsed()) {
          Gdx.app.log("", "onGameOver");
          showGameOver();
        } else {
          listener.showOutOfMovePopup();
        }
      }
      updateInventoryState();
      game.save();
      SoundManager.play("down.mp3");
      return true;
    }
    return false;
  }

  /**
   * Greys out (level 1) each remaining piece whose shape is missing or fits nowhere on the board,
   * and re-enables the others; empty slots are skipped.
   */
  public void updateInventoryState() {
    BlockGame game = BlockGame.getInstance();
    for (int i = 0; i < game.getInventorySize(); i++) {
      BlockView view = inventoryItems[i];
      if (view == null) {
        continue;
      }

      byte[][] shape = game.getInventoryBlock(i);
      if (shape == null || !game.canFitAnywhere(shape)) {
        view.setDisabledLevel(1);
      } else {
        view.setDisabledLevel(0);
      }
    }
  }

  /**
   * Creates a view for each filled slot at x = -200, 0 and 200, with the piece grid at half scale;
   * empty slots get null.
   */
  public void rebuildInventory() {
    BlockGame game = BlockGame.getInstance();
    for (int i = 0; i < game.getInventorySize(); i++) {
      if (game.getInventoryBlock(i) == null) {
        inventoryItems[i] = null;
      } else {
        BlockView view = new BlockView(i, this);
        rootGroup.addActor(view);
        view.setOrigin(Align.center);
        view.setPosition(i * 200 - 200, 0, Align.center);
        view.getGridGroup().setScale(0.5f);
        inventoryItems[i] = view;
      }
    }
  }

  /**
   * Only rebuilds the inventory views from the game's current slots.
   */
  public void onReset(DelegateAction data) {
    BlockGame.getInstance();
    rebuildInventory();
  }

  /**
   * Rebuilds the settled gem images from the saved grid with the same pop-in as addGemImages. It
   * then creates the inventory views before updateInventoryState, which skips null views.
   */
  public void loadBoard(DelegateAction data, BlockGame game) {
    for (int i = 0; i < game.getWidth(); i++) {
      for (int j = 0; j < game.getHeight(); j++) {
        byte val = game.getBlock(i, j);
        if (val == -1) {
          continue;
        }
        final Image image = TextureFactory.createRegionImage(GameScreen.getGameAtlas(), "gem" + val);
        gemGroup.addActor(image);
        image.setScale(0.9f);
        image.setOrigin(Align.center);

        image.addAction(Actions.scaleTo(1, 1, 0.12f));
        image.setPosition(boardOrigin.x + i * GameScreen.getCellWidth(), boardOrigin.y + j * GameScreen.getCellHeight());
        gemImages[i][j] = image;
      }
    }

    rebuildInventory();
    updateInventoryState();
  }

  Group rocketGroup;

  /**
   * Fires a volley of rockets, each aimed at a shuffled occupied cell, then checks the inventory.
   * A rocket is taken from the count and the used flag is set. If the inventory is still stuck
   * after the volley, another volley follows 0.6s later.
   */
  public void useRocket() {
    if (rocketGroup != null) {
      rocketGroup.remove();
      rocketGroup = null;
    }

    rocketGroup = new Group();
    // rocketGroup is centred on the viewport, so its children use centred coordinates; adding half
    // the viewport below converts their positions for the top layer.
    rocketGroup.setPosition(LayerManager.getViewportWidth() / 2, LayerManager.getViewportHeight() / 2);
    LayerManager.addActor(StageLayer.ui, rocketGroup);
    BlockGame game = BlockGame.getInstance();
    ShapeGroup dim = new ShapeGroup();
    dim.setShape(true, 0, 0, LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    dim.setSize(LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    dim.setColor(0, 0, 0, 0.7f);
    dim.setPosition(0, 0, Align.center);

    rocketGroup.addActor(dim);

    App.platform.logEvent("BlockPuzzle_UseRocket");

    dim.addAction(
        Actions.delay(
            2.5f,
            Actions.fadeOut(0.3f)));

    BlockGame.setRocketCount(BlockGame.getRocketCount() - 1);
    BlockGame.getInstance().setRocketUsed(true);
    // Volley size comes from the platform's "RocketNum" value, 15 when unset.
    int rocketNum = App.platform.getInt("RocketNum", 15);

    rocketGroup.addAction(
        Actions.delay(
            3.5f + 0.13f * rocketNum,
            DelegateAction.create((time, actor) -> {
              dimGroup.addAction(Actions.fadeOut(0.2f));
              rocketGroup.remove();
              rocketGroup = null;
              updateInventoryState();
              if (game.isInventoryStuck(false)) {
                addAction(
                    Actions.delay(
                        0.6f,
                        DelegateAction.create((t2, a2) -> {
                          useRocket();
                          return true;
                        })));
              } else {
                game.setOutOfMove(false);
                game.save();
              }
              return true;
            })));

    Vector2 board = new Vector2(gemGroup.getX(), gemGroup.getY());
    Vector2 stage = gemGroup.localToActorCoordinates(StageLayer.top.getGroup(), board);

    // Every cell starts dimmed; each cell chosen as a target is revealed when a rocket is aimed at
    // it.
    for (int i = 0; i < game.getWidth(); i++) {
      for (int j = 0; j < game.getHeight(); j++) {
        cellOverlays[i][j].setVisible(true);
        cellOverlays[i][j].setColor(0, 0, 0, 0.8f);
      }
    }

    dimGroup.setColor(0, 0, 0, 0.8f);
    dimGroup.setVisible(true);
    final Array<Vector2> maybeTargets = game.getBlockPositions();

    maybeTargets.shuffle();
    for (int i = 0; i < rocketNum; i++) {
      RocketTrail trail = new RocketTrail();
      rocketGroup.addActor(trail);
      // Spreads launchers across the top of the screen: with a viewport 720 wide and 15 rockets,
      // they sit 620 / 15 ≈ 41.3 apart, starting at -275.
      trail.setPosition((LayerManager.getViewportWidth() - 100f) / rocketNum * i
              - LayerManager.getViewportWidth() / 2 + 85,
          LayerManager.getViewportHeight() / 2 + 10 - App.topOffset);
      float dx = trail.getX() + MathUtils.random(-700, 700);
      float dy = -LayerManager.getViewportHeight() - 500;
      final int index = i;
      // Per rocket i: drop 250 units at 0.1i, start its trail at 1.2 + 0.05i, fly off-screen at 2
      // + 0.05i, and dive onto the target at 3 + 0.05i.
      trail.addAction(
          Actions.delay(
              0.1f * index,
              DelegateAction.create((time, actor) -> {
                actor.addAction(Actions.moveBy(0, -250, 0.4f, Interpolation.swing));
                SoundManager.play("rocketonboard.mp3");
                return true;
              })));
      trail.addAction(
          Actions.delay(
              0.05f * index + 1.2f,
              DelegateAction.create((time, actor) -> {
                trail.start();
                if (index % 2 == 0) {
                  ParticleEffectPool.findByName("firedust.p").spawn(
                      StageLayer.top.getGroup(), actor.getX() + LayerManager.getViewportWidth() / 2,
                      LayerManager.getViewportHeight());
                }
                return true;
              })));
      // Point the rocket along its launch direction.
      trail.setRotation(MathUtils.atan2(dy - trail.getY(), dx - trail.getX())
          * MathUtils.radiansToDegrees + 90);
      trail.addAction(
          Actions.delay(
              0.05f * index + 2,
              ArcMoveAction.create(dx, dy, dx,
                  dy + 10, 0.5f, Interpolation.linear)));

      trail.addAction(
          Actions.delay(
              0.05f * index + 2,
              DelegateAction.create((time, actor) -> {
                SoundManager.play("rocketlaunch.mp3");
                actor.addAction(Actions.scaleTo(3, 3, 0.8f));
                return true;
              })));

      int cellX, cellY;

      // Each occupied cell is targeted at most once. Once they run out, extra rockets pick random
      // cells, which may already be empty or targeted.
      if (maybeTargets.size > 0) {
        Vector2 p = maybeTargets.pop();
        cellX = (int) p.x;
        cellY = (int) p.y;
        cellOverlays[cellX][cellY].setVisible(false);
      } else {
        cellX = MathUtils.random(0, 7);
        cellY = MathUtils.random(0, 7);
      }
      final int col = cellX;
      final int row = cellY;

      float endX = boardOrigin.x + col * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2;
      float endY = boardOrigin.y + row * GameScreen.getCellWidth();

      trail.addAction(
          Actions.delay(
              0.05f * index + 3,
              Actions.scaleTo(0.8f, 0.8f, 0.5f)));

      trail.addAction(
          Actions.delay(
              0.05f * index + 3,
              Actions.sequence(
                  ArcMoveAction.create(endX, endY,
                      endX + MathUtils.random(-300, 300), endY - 800, 0.7f, Interpolation.linear),
                  DelegateAction.create((time, actor) -> {
                    // Re-reads the grid at impact, so a cell already cleared, or hit by an earlier
                    // rocket, is not cleared twice and its removed image is not touched.
                    byte color = game.getBlock(col, row);
                    if (color != -1) {
                      game.clearBlock(col, row);
                      final Vector2 dest = new Vector2(stage.x + gemImages[col][row].getX(Align.center), stage.y + gemImages[col][row].getY(Align.center));
                      ParticleEffectPool.findByName(breakEffectNames[color]).spawn(
                          StageLayer.top.getGroup(), dest.x, dest.y + 10);
                      gemImages[col][row].remove();
                      if (index % 3 == 0) {
                        SoundManager.play("score.mp3");
                      }
                    }

                    ParticleEffectPool.findByName("rockethit.p").spawn(
                        StageLayer.top.getGroup(), actor.getX() + LayerManager.getViewportWidth() / 2,
                        actor.getY() + LayerManager.getViewportHeight() / 2);
                    ParticleEffectPool.findByName("rockethit2.p").spawn(
                        StageLayer.top.getGroup(), actor.getX() + LayerManager.getViewportWidth() / 2,
                        actor.getY() + LayerManager.getViewportHeight() / 2);
                    actor.remove();
                    // Only the first rocket shakes the screen and only the last one scores (100
                    // points), so a volley gives one shake and one label.
                    if (index == 0) {
                      addAction(ShakeAction.create(0.8f, 20, StageLayer.ui));
                    }
                    if (index == rocketNum - 1) {
                      addScore(100,  col,  row, MathUtils.random(0, blockColors.length - 1));
                    }
                    return true;
                  }))));
    }
  }
}
