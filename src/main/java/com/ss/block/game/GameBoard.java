package com.ss.block.game;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.b.f;
import com.badlogic.gdx.f.a.e;
import com.badlogic.gdx.f.a.i;
import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.math.l;
import com.ss.GameApp;
import com.ss.render.actors.ShapeGroup;
import com.ss.render.actors.particles.ParticleActor;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.scene.actions.ArcMoveAction;
import com.ss.render.scene.actions.DelegateAction;
import com.ss.render.scene.actions.ShakeAction;
import com.ss.render.scene.actions.ValueTweenAction;
import com.ss.render.layers.ClipGroup;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.SoundPlayer;
import com.ss.render.layers.StageLayer;
import com.ss.render.layers.TextureFactory;

public class GameBoard extends e {

  /**
   * Effects are indexed by the gem colour byte and follow the same seven-entry order as
   * blockColors.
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

  static l tmpPoint = new l();

  public static final b_2[] blockColors = new b_2[] {
    b_2.l,
    b_2.t,
    b_2.j,
    b_2.E,
    b_2.o,
    b_2.A,
    b_2.H,
  };

  public static final b_2[] blockColorsAlt = new b_2[] {
    b_2.l,
    b_2.t,
    b_2.j,
    b_2.E,
    b_2.o,
    b_2.A,
    b_2.H,
  };

  GameScreen listener;
  e rootGroup = new e();
  f[][] gemImages;
  f[][] placedGemImages;
  e gemGroup = new e();
  e blockGroup = new e();
  e placedGemGroup = new e();
  e selectionGroup = new e();
  int selectedRow = -1;
  int selectedCol = -1;
  e dimGroup = new e();
  BlockView[] inventoryItems = new BlockView[3];
  l boardOrigin = new l();
  ShapeGroup[][] cellOverlays;
  ClipGroup scoreBar = new ClipGroup();
  ShapeGroup fadeOverlay;

  public GameBoard(final GameScreen listener) {
    this.listener = listener;

    f boardBg = TextureFactory.createImage(GameScreen.bindGestureListener(), "board");
    c(boardBg);
    boardBg.c(1);
    boardBg.a(0, 0, 1);
    boardBg.g(0.98f);

    f bottom = TextureFactory.createImage(GameScreen.bindGestureListener(), "bottom");
    bottom.a(0, 0, 1);
    rootGroup.c(bottom);

    f shadow = TextureFactory.createImage(GameScreen.bindGestureListener(), "l7");
    rootGroup.c(shadow);
    shadow.a(120, -150);

    rootGroup.a(0, boardBg.p() / 2 + 130, 4);

    cellOverlays = new ShapeGroup[8][8];

    // These offsets centre the 8x8 grid on the board background.
    float originX = -(GameScreen.getCellWidth() * 8 / 2) + 41;
    float originY = -(GameScreen.getCellHeight() * 8 / 2) + 29;
    for (int r = 0; r < 8; r++) {
      for (int c = 0; c < 8; c++) {
        f cell = TextureFactory.createImage(GameScreen.bindGestureListener(), "block");
        cell.a(originX + GameScreen.getCellWidth() * r,
            originY + GameScreen.getCellHeight() * c, 1);
        c(cell);

        // The first cell fixes boardOrigin, which every cell-to-world conversion in this class is
        // measured from.
        if (r == 0 && c == 0) {
          boardOrigin.a(cell.a(12), cell.b(12));
        }

        ShapeGroup overlay = new ShapeGroup();
        overlay.setRectangle(true, 0, 0, GameScreen.getCellWidth(), GameScreen.getCellHeight());
        overlay.b(0, 0, 0, 0.65f);
        overlay.c(GameScreen.getCellWidth(), GameScreen.getCellHeight());
        dimGroup.c(overlay);
        overlay.a(r * GameScreen.getCellWidth() + originX,
            c * GameScreen.getCellHeight() + originY, 1);
        cellOverlays[r][c] = overlay;
      }
    }
    dimGroup.a(false);

    gemImages = new f[8][8];
    placedGemImages = new f[8][8];

    c(gemGroup);
    c(placedGemGroup);
    c(dimGroup);
    c(selectionGroup);
    c(blockGroup);
    c(rootGroup);

    fadeOverlay = new ShapeGroup();
    fadeOverlay.setRectangle(true, 0, 0, LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    fadeOverlay.c(LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    fadeOverlay.b(0, 0, 0, 0.7f);
    fadeOverlay.a(0, 0, 1);

    scoreBar.d(0, 0, LayerManager.getViewportHeight(), 50);
    c(scoreBar);
    scoreBar.a(-LayerManager.getViewportWidth() / 2, 100);
    scoreBar.a(b_2.e);
  }

  public e getBlockGroup() {
    return blockGroup;
  }

  public void clearSelection() {
    // A value of -1 means nothing is previewed, so there are no preview actors to remove.
    if (selectedRow == -1) {
      return;
    }
    selectedRow = selectedCol = -1;
    placedGemGroup.H();
    selectionGroup.H();
  }

  public boolean previewShape(byte[][] shape, int col, int row) {
    // A repeated call for the same cell returns false without rebuilding the preview. That value
    // is false even when the previous call found a valid clear.
    if (selectedRow == col && selectedCol == row) {
      return false;
    }

    BlockGame game = BlockGame.getInstance();

    placedGemGroup.H();
    selectionGroup.H();
    boolean valid = game.placeAndClearLines(shape, col, row);
    if (valid) {
      byte[][] clearMask = game.getClearMask();

      fadeOverlay.c();
      placedGemGroup.c(fadeOverlay);
      fadeOverlay.A().M = 0.7f;

      for (int i = 0; i < game.getWidth(); i++) {
        for (int j = 0; j < game.getHeight(); j++) {
          // Every entry is reset before the clear mask is read. placePiece then animates only the
          // preview images from this pass, and never stale ones from an earlier preview.
          placedGemImages[i][j] = null;
          if (clearMask[i][j] == -1) {
            continue;
          }

          f image = TextureFactory.createRegionImage(
              GameScreen.bindGestureListener(), "gem" + clearMask[i][j]);
          placedGemGroup.c(image);
          image.c(1);
          image.a(
              boardOrigin.d + i * GameScreen.getCellWidth(),
              boardOrigin.e + j * GameScreen.getCellHeight());
          placedGemImages[i][j] = image;
        }
      }
    }

    for (int i = 0; i < game.getWidth(); i++) {
      if (game.isColumnFilled(i)) {
        l org = new l(selectionGroup.m(), selectionGroup.n());
        l light = new l(org.d, org.e + i * GameScreen.getCellWidth() +
            boardOrigin.e + 38);
        ParticleEffectPool.findByName("selectV.p").spawn(
            selectionGroup, 0, light.e);
      }

      if (game.isRowFilled(i)) {
        l org = new l(selectionGroup.m(), selectionGroup.n());
        l light = new l(org.d + i * GameScreen.getCellWidth() +
            boardOrigin.d + 38, org.d);
        ParticleEffectPool.findByName("selectH.p").spawn(
            selectionGroup, light.d, -20);
      }
    }

    // These are stored in the same order that the check at the top of the method compares them.
    selectedRow = col;
    selectedCol = row;
    return valid;
  }

  public l cellToWorld(l pos) {
    pos.a((pos.d * GameScreen.getCellWidth()) + boardOrigin.d,
        (pos.e * GameScreen.getCellWidth()) + boardOrigin.e);
    return pos;
  }

  public l snapToCell(l pos) {
    int x = (int) ((pos.d - boardOrigin.d) / GameScreen.getCellWidth());
    int y = (int) ((pos.e - boardOrigin.e) / GameScreen.getCellHeight());
    pos.a((x * GameScreen.getCellWidth()) + boardOrigin.d,
        (y * GameScreen.getCellWidth()) + boardOrigin.e);
    return pos;
  }

  public l worldToCell(l pos) {
    pos.a(
        (int) ((pos.d - boardOrigin.d) / GameScreen.getCellWidth()),
        (int) ((pos.e - boardOrigin.e) / GameScreen.getCellHeight()));
    return pos;
  }

  private void addGemImages(byte[][] shape, int offsetX, int offsetY) {
    for (int x = 0; x < shape.length; x++) {
      for (int y = 0; y < shape[0].length; y++) {
        if (shape[x][y] == -1) {
          continue;
        }

        final f image = TextureFactory.createRegionImage(GameScreen.bindGestureListener(), "gem" + shape[x][y]);
        gemGroup.c(image);
        image.g(0.9f);
        image.c(1);

        image.a(a_2.b(1, 1, 0.12f));
        image.a(
            boardOrigin.d + (x + offsetX) * GameScreen.getCellWidth(),
            boardOrigin.e + (y + offsetY) * GameScreen.getCellHeight());
        gemImages[x + offsetX][y + offsetY] = image;
      }
    }
  }

  ShapeGroup hammerShade = null;
  int hammerX = -1;
  int hammerY = -1;
  float lastX = -1.0f;
  float lastY = -1.0f;
  ParticleActor hammerArea;

  void moveHammer(float x, float y) {
    if (hammerShade == null) {
      hammerShade = new ShapeGroup();
      hammerShade.setRectangle(true, 0, 0, GameScreen.getCellHeight() * 3, GameScreen.getCellHeight() * 3);
      hammerShade.b(1, 1, 1, 0.3f);
      hammerShade.c(GameScreen.getCellHeight() * 3, GameScreen.getCellHeight() * 3);
      hammerShade.a(i.disabled);
    }

    if (hammerArea == null) {
      hammerArea = ParticleEffectPool.findByName("hammerarea.p").spawn(selectionGroup, 0, 0);
    }

    // Keep the 3x3 hammer area inside the board.
    float cellW = GameScreen.getCellWidth() * 1.1f;
    float originX = boardOrigin.d + cellW;
    float endX = GameScreen.getCellWidth() * 6.5f + boardOrigin.d;
    float cellH = GameScreen.getCellHeight() * 1.5f;
    float originY = boardOrigin.e + cellH;
    float endY = GameScreen.getCellHeight() * 6.9f + boardOrigin.e;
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

    BlockGame g = BlockGame.getInstance();
    hammerX = (int) ((x - boardOrigin.d) / GameScreen.getCellWidth());
    hammerY = (int) ((y - boardOrigin.e) / GameScreen.getCellHeight());

    hammerImage.a(x + hammerImage.o(), y + hammerImage.p() / 2, 18);

    hammerArea.a(
        hammerX * GameScreen.getCellWidth() + boardOrigin.d + GameScreen.getCellWidth() / 2,
        hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.e);

    for (int i = 0; i < g.getWidth(); i++) {
      for (int j = 0; j < g.getHeight(); j++) {
        // Cells outside the 3x3 block around the hammer are dimmed and cells inside it are
        // uncovered, so the overlays mark the area the hammer will clear.
        if (i < hammerX - 1 || i > hammerX + 1 ||
            j < hammerY - 1 || j > hammerY + 1) {
          cellOverlays[i][j].a(true);
          cellOverlays[i][j].b(0, 0, 0, 0.8f);
        } else {
          cellOverlays[i][j].a(false);
        }
      }
    }
  }

  void useHammer() {
    f_2.a.a("use hammer at ", hammerX + " " + hammerY);
    if (hammerShade != null) {
      hammerShade.b();
      hammerShade = null;
    }
    hammerArea.b();
    hammerArea = null;
    dimGroup.a(false);

    hammerImage.c(18);
    hammerImage.h(0);
    hammerImage.g(1);
    hammerImage.c();

    SoundPlayer.play("hammerready.mp3");
    hammerImage.a(
        a_2.a(
            a_2.b(a_2.a(100, 0.3f),
                a_2.b(1.9f, 1.9f, 0.3f)),
            a_2.b(a_2.a(0f, 0.1f),
                a_2.b(1f, 1f, 0.1f)),
            DelegateAction.create((time, actor) -> {
              BlockGame g = BlockGame.getInstance();

              g.updateClearPreview(hammerX, hammerY);
              l board = new l(gemGroup.m(), gemGroup.n());
              l stage = gemGroup.b(StageLayer.top.getGroup(), board);
              a(ShakeAction.create(0.3f, 25, StageLayer.ui));
              byte[][] clearMask = g.getClearMask();
              for (int i = 0; i < g.getWidth(); i++) {
                for (int j = 0; j < g.getHeight(); j++) {
                  if (clearMask[i][j] == -1) {
                    continue;
                  }
                  g.clearBlock(i, j);

                  // The destination is taken from the gem image before that image is removed at
                  // the end of the loop.
                  l dest = new l(stage.d + gemImages[i][j].a(1), stage.e + gemImages[i][j].b(1));
                  byte color = clearMask[i][j];
                  String effectName = breakEffectNames[color];
                  l.a(hammerX, hammerY, i, j);
                  ParticleEffectPool.findByName(effectName).spawn(
                      StageLayer.top.getGroup(), dest.d, dest.e + 10);
                  gemImages[i][j].b();
                }
              }

              ParticleEffectPool.findByName("hammer.p").spawn(
                  selectionGroup, hammerX * GameScreen.getCellWidth() + boardOrigin.d + GameScreen.getCellWidth() / 2,
                  hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.e);

              updateInventoryState();
              // After the hammer clears cells, the out-of-move flag is recomputed and saved before
              // the game-over check.
              if (g.isInventoryStuck(false)) {
                g.setOutOfMove(true);
              } else {
                g.setOutOfMove(false);
              }
              g.save();
              SoundPlayer.play("score.mp3");
              hammerGroup.b();
              hammerGroup = null;
              // The label colour index is random in 0..6, matching the seven entries of
              // blockColors.
              addScore(100, hammerX, hammerY, com.badlogic.gdx.math.f.a(0, 6));
              if (g.isInventoryStuck(false)) {
                // The game ends only when both the hammer and the rocket have already been used.
                // Otherwise the player is offered the out-of-move popup.
                if (g.isHammerUsed() && g.isRocketUsed()) {
                  f_2.a.a("", "onGameOver");
                  showGameOver();
                } else {
                  listener.showOutOfMovePopup();
                }
              }
              return true;
            }),
            a_2.c(0.5f),
            a_2.b(
                a_2.b(0, 0, 0.2f),
                a_2.a(-80, 0.2f))));
  }

  public void showGameOver() {
    SoundPlayer.play("gameover.mp3");
    for (com.badlogic.gdx.f.a.b_2 actor : gemGroup.I()) {
      actor.a(ValueTweenAction.create(0.5f + com.badlogic.gdx.math.f.b(0f, 1f), 0, 1));
    }
    a(a_2.a(2f, DelegateAction.create((time, actor) -> {
      GameApp.platform.onGameEnded();
      listener.scheduleGameOver();
      return true;
    })));
    BlockGame g = BlockGame.getInstance();
    g.setOutOfMove(true);
    g.save();
    GameApp.platform.logEvent("BlockPuzzle_GameOver");
  }

  f hammerImage;
  e hammerGroup;


  public void showHammer() {
    // Any earlier hammer group is removed first, so only one hammer and one set of listeners exist
    // at a time.
    if (hammerGroup != null) {
      hammerGroup.b();
      hammerGroup = null;
    }

    dimGroup.b(0, 0, 0, 0.8f);
    dimGroup.a(true);

    hammerX = -1;
    hammerY = -1;
    hammerGroup = new e();
    e hammerCircle = new e();
    hammerGroup.c(hammerCircle);
    hammerCircle.c(200, 200);
    hammerCircle.a(
        GameScreen.getCellWidth() * 3 + boardOrigin.d + GameScreen.getCellWidth() / 2,
        GameScreen.getCellWidth() * 4 + GameScreen.getCellWidth() / 2 + boardOrigin.e,
        1);

    c(hammerGroup);
    hammerImage = TextureFactory.createImage(GameScreen.gameAtlas, "hammer");
    hammerGroup.c(hammerImage);

    final com.badlogic.gdx.f.a.b.a_2 useButton = TextureFactory.createButton(GameScreen.gameAtlas, "useBtn");
    c(useButton);
    useButton.a(hammerImage.a(1), hammerImage.b(2) + 80, 1);
    useButton.a(false);
    useButton.a(
        a_2.a(
            a_2.a(
                a_2.c(0.2f, 0.2f, 0.7f),
                a_2.c(-0.2f, -0.2f, 0.7f))));

    useButton.a(new com.badlogic.gdx.f.a.c.e() {
      @Override
      public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
        f_2.a.a("click", "");
        useButton.b();
        useHammer();
        super.b(event, x, y);
      }
    });
    // This call positions the hammer at the clamped minimum cell and creates the shade and area
    // effect before any drag happens.
    moveHammer(0, 0);
    hammerImage.a(
        a_2.a(
            a_2.a(
                a_2.b(0.9f, 0.9f, 0.5f),
                a_2.b(1f, 1f, 0.5f))));
    hammerGroup.a(new com.badlogic.gdx.f.a.c.e() {
      @Override
      public boolean a(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
        moveHammer(x - hammerImage.o(), y - hammerImage.p() / 2);
        useButton.a(false);
        return super.a(event, x, y, pointer, button);
      }
      @Override
      public void a(com.badlogic.gdx.f.a.f event, float x, float y, int pointer) {
        moveHammer(x - hammerImage.o(), y - hammerImage.p() / 2);
        useButton.a(false);
        super.a(event, x, y, pointer);
      }
      @Override
      public void b(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
        // The use button becomes visible only on release, and it is placed 170 units above the
        // centre of the hammer cell.
        useButton.a(true);
        useButton.a(
            hammerX * GameScreen.getCellWidth() + boardOrigin.d + GameScreen.getCellWidth() / 2,
            hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.e + 170,
            1);
        hammerCircle.a(
            hammerX * GameScreen.getCellWidth() + boardOrigin.d + GameScreen.getCellWidth() / 2,
            hammerY * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2 + boardOrigin.e,
            1);
        super.b(event, x, y, pointer, button);
      }
    });

    // The hammer is counted as spent and marked used as soon as it is shown, before the player
    // presses the use button.
    BlockGame.setHammerCount(BlockGame.getHammerCount() - 1);
    BlockGame.getInstance().setHammerUsed(true);
    GameApp.platform.logEvent("BlockPuzzle_UseHammer");
  }

  void addScore(long score, float x, float y, int colorIndex) {
    BlockGame game = BlockGame.getInstance();
    final long newScore = game.addScore(score);
    listener.animateScore(newScore, score);

    if (newScore > BlockGame.getHighScore()) {
      BlockGame.setHighScore(newScore);
      game.setNewRecord(true);
      listener.setHighScore(newScore);
      f_2.a.a("new highscore", "" + newScore);
    }

    // An x of -1 means the score has no board position, so only the totals and high score are
    // updated and no label is shown.
    if (x == -1) {
      return;
    }

    SoundPlayer.play("score.mp3");
    x = boardOrigin.d + x * GameScreen.getCellWidth()
        + GameScreen.getCellWidth() / 2;
    y = boardOrigin.e + y * GameScreen.getCellHeight()
        + GameScreen.getCellHeight() / 2;
    f_2.a.a("firstBlockPosition", boardOrigin.d + " " + boardOrigin.e);
    final DualLabel l = new DualLabel("" + score,
        GameScreen.titleFont, blockColors[colorIndex],
        b_2.e, 1, 3);
    l.setAlignment(1);
    tmpPoint.a(x, y);
    // tmpPoint is replaced here by the converted point, so any caller still holding a point from
    // findFirstOverlap sees it change.
    tmpPoint = b(StageLayer.top.getGroup(), tmpPoint);
    l.a(tmpPoint.d, tmpPoint.e, 1);
    LayerManager.addActor(StageLayer.top, l);
    l.g(0.1f);
    l.a(a_2.b(1.4f, 1.4f, 0.6f, com.badlogic.gdx.math.e.M));
    l.a(a_2.a(1.2f,
        a_2.a(a_2.b(0, 0.4f), a_2.a())));
  }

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
  public l findFirstOverlap(byte[][] shape,
      int offsetX, int offsetY) {
    BlockGame g = BlockGame.getInstance();
    byte[][] clearMask = g.getClearMask();
    for (int i = 0; i < shape.length; i++) {
      for (int j = 0; j < shape[0].length; j++) {
        if (shape[i][j] == -1) {
          continue;
        }
        if (clearMask[i + offsetX][j + offsetY] != -1) {
          tmpPoint.a(i + offsetX, j + offsetY);
          return tmpPoint;
        }
      }
    }
    tmpPoint.a(0, 0);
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

  public boolean placePiece(BlockView piece, l inventorySlotPos) {
    int x = (int) ((inventorySlotPos.d - boardOrigin.d) / GameScreen.getCellWidth());
    int y = (int) ((inventorySlotPos.e - boardOrigin.e) / GameScreen.getCellHeight());

    BlockGame game = BlockGame.getInstance();
    byte[][] shape = game.getInventoryBlock(piece.getInventoryIndex());
    if (game.canPlaceAt(shape, x, y)) {
      int firstValue = firstCellValue(shape);

      piece.resetPreview();
      game.placeShape(shape, x, y);
      addGemImages(shape, x, y);

      l board = new l(
          gemGroup.m(), gemGroup.n());
      l stage = gemGroup.b(StageLayer.top.getGroup(), board);
      // The preview images built by this call are the ones animated out below. The gem images of
      // the cleared cells are removed at once.
      if (game.placeAndClearLines(shape, x, y)) {
        byte[][] clearMask = game.getClearMask();

        l o = findFirstOverlap(shape, x, y);
        for (int i = 0; i < game.getWidth(); i++) {
          for (int j = 0; j < game.getHeight(); j++) {
            if (clearMask[i][j] == -1) {
              continue;
            }
            game.clearBlock(i, j);
            // The break delay grows with distance from the placement point, at 0.05 s per unit, so
            // gems shatter outward from where the piece landed.
            float delay = l.a(x, y, i, j);
            // The stage position is read before the gem image is removed on the next lines.
            final l dest = new l(stage.d + gemImages[i][j].a(1), stage.e + gemImages[i][j].b(1));
            float delayTime = delay * 0.05f;
            gemImages[i][j].b();
            if (placedGemImages[i][j] != null) {
              placedGemImages[i][j].a(
                  a_2.a(
                      delayTime,
                      DelegateAction.create((time, actor) -> {
                        // Every break effect uses the colour of the placed piece (firstValue), not
                        // the colour of the cell being cleared.
                        ParticleEffectPool.findByName(breakEffectNames[firstValue]).spawn(
                            StageLayer.top.getGroup(), dest.d, dest.e + 10);
                        actor.b();
                        return true;
                      })));
            }
          }
        }
        int numCleared = game.getLastClearCount();

        long score = 0;
        // Each cleared line adds 50 times its position in the count, so 1 line scores 50, 2 lines
        // 150 and 3 lines 300.
        for (int i = 1; i <= numCleared; i++) {
          score += 50 * i;
        }
        addScore(score, o.d, o.e, firstValue);

        if (numCleared == 2) {
          a(ShakeAction.create(0.3f, 10, StageLayer.ui));
        } else if (numCleared > 2) {
          a(ShakeAction.create(0.3f, 25, StageLayer.ui));
        }
        fadeOverlay.a(
            a_2.a(
                0.3f,
                DelegateAction.create((time, actor) -> {
                  actor.a(a_2.a(a_2.a(0.5f), a_2.a()));
                  return true;
                })));
        selectionGroup.H();
        selectedCol = -1;
        selectedRow = -1;
      } else {
        int blocksPlaced = countCells(shape);
        // A placement that clears nothing scores 5 per filled cell of the shape. The -1 position
        // makes addScore skip the floating label and the sound.
        addScore(blocksPlaced * 5, -1, -1, 0);
      }

      // The slot is emptied in both the view array and the game model before the refill or stuck
      // checks read them.
      inventoryItems[piece.getInventoryIndex()] = null;
      game.clearInventorySlot(piece.getInventoryIndex());
      // An empty inventory is refilled, and in that case it is never tested for being stuck. The
      // stuck check runs only while pieces remain.
      if (game.isInventoryEmpty()) {
        f_2.a.a("inventory empty", x + "  " + y);
        game.refillInventory();
        rebuildInventory();
      } else if (game.isInventoryStuck(true)) {
        f_2.a.a("", "no more move");
        game.setOutOfMove(true);
        if (game.isHammerUsed() && game.isRocketUsed()) {
          f_2.a.a("", "onGameOver");
          showGameOver();
        } else {
          listener.showOutOfMovePopup();
        }
      }
      updateInventoryState();
      game.save();
      SoundPlayer.play("down.mp3");
      return true;
    }
    return false;
  }

  public void updateInventoryState() {
    BlockGame g = BlockGame.getInstance();
    for (int i = 0; i < g.getInventorySize(); i++) {
      BlockView view = inventoryItems[i];
      if (view == null) {
        continue;
      }

      byte[][] shape = g.getInventoryBlock(i);
      // A slot with no shape, or a shape that fits nowhere, is shown at disabled level 1.
      if (shape == null || !g.canFitAnywhere(shape)) {
        view.setDisabledLevel(1);
      } else {
        view.setDisabledLevel(0);
      }
    }
  }

  public void rebuildInventory() {
    BlockGame game = BlockGame.getInstance();
    for (int i = 0; i < game.getInventorySize(); i++) {
      if (game.getInventoryBlock(i) == null) {
        inventoryItems[i] = null;
      } else {
        BlockView view = new BlockView(i, this);
        rootGroup.c(view);
        view.c(1);
        // The three slots are placed at x = -200, 0 and 200.
        view.a(i * 200 - 200, 0, 1);
        view.getContent().g(0.5f);
        inventoryItems[i] = view;
      }
    }
  }

  public void onReset(DelegateAction data) {
    BlockGame.getInstance();
    rebuildInventory();
  }

  public void loadBoard(DelegateAction data, BlockGame game) {
    for (int i = 0; i < game.getWidth(); i++) {
      for (int j = 0; j < game.getHeight(); j++) {
        byte val = game.getBlock(i, j);
        if (val == -1) {
          continue;
        }
        final f image = TextureFactory.createRegionImage(GameScreen.bindGestureListener(), "gem" + val);
        gemGroup.c(image);
        image.g(0.9f);
        image.c(1);

        image.a(a_2.b(1, 1, 0.12f));
        image.a(boardOrigin.d + i * GameScreen.getCellWidth(), boardOrigin.e + j * GameScreen.getCellHeight());
        gemImages[i][j] = image;
      }
    }

    rebuildInventory();
    updateInventoryState();
  }

  e rocketGroup;

  public void useRocket() {
    if (rocketGroup != null) {
      rocketGroup.b();
      rocketGroup = null;
    }

    rocketGroup = new e();
    rocketGroup.a(LayerManager.getViewportWidth() / 2, LayerManager.getViewportHeight() / 2);
    LayerManager.addActor(StageLayer.ui, rocketGroup);
    BlockGame g = BlockGame.getInstance();
    ShapeGroup dim = new ShapeGroup();
    dim.setRectangle(true, 0, 0, LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    dim.c(LayerManager.getViewportWidth(), LayerManager.getViewportHeight());
    dim.b(0, 0, 0, 0.7f);
    dim.a(0, 0, 1);

    rocketGroup.c(dim);

    GameApp.platform.logEvent("BlockPuzzle_UseRocket");

    dim.a(
        a_2.a(
            2.5f,
            a_2.a(0.3f)));

    BlockGame.setRocketCount(BlockGame.getRocketCount() - 1);
    BlockGame.getInstance().setRocketUsed(true);
    int rocketNum = GameApp.platform.initialize("RocketNum", 15);

    rocketGroup.a(
        a_2.a(
            3.5f + 0.13f * rocketNum,
            DelegateAction.create((time, actor) -> {
              dimGroup.a(a_2.a(0.2f));
              rocketGroup.b();
              rocketGroup = null;
              updateInventoryState();
              // If the inventory is still stuck after the rockets land, another rocket volley
              // starts. Each volley decrements the rocket count again.
              if (g.isInventoryStuck(false)) {
                a(
                    a_2.a(
                        0.6f,
                        DelegateAction.create((t2, a2) -> {
                          useRocket();
                          return true;
                        })));
              } else {
                g.setOutOfMove(false);
                g.save();
              }
              return true;
            })));

    l board = new l(gemGroup.m(), gemGroup.n());
    l stage = gemGroup.b(StageLayer.top.getGroup(), board);

    for (int i = 0; i < g.getWidth(); i++) {
      for (int j = 0; j < g.getHeight(); j++) {
        cellOverlays[i][j].a(true);
        cellOverlays[i][j].b(0, 0, 0, 0.8f);
      }
    }

    dimGroup.b(0, 0, 0, 0.8f);
    dimGroup.a(true);
    final com.badlogic.gdx.utils.a_2 maybeTargets = g.getBlockPositions();

    maybeTargets.e();
    for (int i = 0; i < rocketNum; i++) {
      RocketTrail trail = new RocketTrail();
      rocketGroup.c(trail);
      // Launch slots are spread evenly over the viewport width less 100. For example, a 720-wide
      // viewport with 15 rockets gives spacing of about 41.3.
      trail.a((LayerManager.getViewportWidth() - 100f) / (float) rocketNum * i
              - LayerManager.getViewportWidth() / 2 + 85,
          LayerManager.getViewportHeight() / 2 + 10 - GameApp.topInset);
      float dx = trail.m() + com.badlogic.gdx.math.f.a(-700, 700);
      float dy = -LayerManager.getViewportHeight() - 500;
      final int index = i;
      trail.a(
          a_2.a(
              0.1f * index,
              DelegateAction.create((time, actor) -> {
                actor.a(a_2.a(0, -250, 0.4f, com.badlogic.gdx.math.e.M));
                SoundPlayer.play("rocketonboard.mp3");
                return true;
              })));
      trail.a(
          a_2.a(
              0.05f * index + 1.2f,
              DelegateAction.create((time, actor) -> {
                trail.start();
                if (index % 2 == 0) {
                  ParticleEffectPool.findByName("firedust.p").spawn(
                      StageLayer.top.getGroup(), actor.m() + LayerManager.getViewportWidth() / 2,
                      LayerManager.getViewportHeight());
                }
                return true;
              })));
      // Point the rocket along its launch direction.
      trail.h(com.badlogic.gdx.math.f.a(dy - trail.n(), dx - trail.m())
          * 57.295776f + 90);
      trail.a(
          a_2.a(
              0.05f * index + 2,
              ArcMoveAction.create(dx, dy, dx,
                  dy + 10, 0.5f, com.badlogic.gdx.math.e.a)));

      trail.a(
          a_2.a(
              0.05f * index + 2,
              DelegateAction.create((time, actor) -> {
                SoundPlayer.play("rocketlaunch.mp3");
                a_2.b(3, 3, 0.8f);
                return true;
              })));

      int cellX, cellY;

      // Rockets first target occupied block positions, one per rocket. When these run out, a
      // random cell in 0..7 is chosen, which may be empty.
      if (maybeTargets.b > 0) {
        l p = (l) maybeTargets.a();
        cellX = (int) p.d;
        cellY = (int) p.e;
        cellOverlays[cellX][cellY].a(false);
      } else {
        cellX = com.badlogic.gdx.math.f.a(0, 7);
        cellY = com.badlogic.gdx.math.f.a(0, 7);
      }
      final int col = cellX;
      final int row = cellY;

      float endX = boardOrigin.d + col * GameScreen.getCellWidth() + GameScreen.getCellWidth() / 2;
      float endY = boardOrigin.e + row * GameScreen.getCellWidth();

      trail.a(
          a_2.a(
              0.05f * index + 3,
              a_2.b(0.8f, 0.8f, 0.5f)));

      trail.a(
          a_2.a(
              0.05f * index + 3,
              a_2.a(
                  ArcMoveAction.create(endX, endY,
                      endX + com.badlogic.gdx.math.f.a(-300, 300), endY - 800, 0.7f, com.badlogic.gdx.math.e.a),
                  DelegateAction.create((time, actor) -> {
                    byte color = g.getBlock(col, row);
                    // An empty target cell still plays the hit effects but clears nothing.
                    if (color != -1) {
                      g.clearBlock(col, row);
                      final l dest = new l(stage.d + gemImages[col][row].a(1), stage.e + gemImages[col][row].b(1));
                      ParticleEffectPool.findByName(breakEffectNames[color]).spawn(
                          StageLayer.top.getGroup(), dest.d, dest.e + 10);
                      gemImages[col][row].b();
                      // Only every third rocket plays the score sound, so the sound does not pile
                      // up on a volley.
                      if (index % 3 == 0) {
                        SoundPlayer.play("score.mp3");
                      }
                    }

                    ParticleEffectPool.findByName("rockethit.p").spawn(
                        StageLayer.top.getGroup(), actor.m() + LayerManager.getViewportWidth() / 2,
                        actor.n() + LayerManager.getViewportHeight() / 2);
                    ParticleEffectPool.findByName("rockethit2.p").spawn(
                        StageLayer.top.getGroup(), actor.m() + LayerManager.getViewportWidth() / 2,
                        actor.n() + LayerManager.getViewportHeight() / 2);
                    actor.b();
                    if (index == 0) {
                      a(ShakeAction.create(0.8f, 20, StageLayer.ui));
                    }
                    // The rocket volley awards 100 points once, when the last rocket lands.
                    if (index == rocketNum - 1) {
                      addScore(100,  col,  row, com.badlogic.gdx.math.f.a(0, blockColors.length - 1));
                    }
                    return true;
                  }))));
    }
  }
}
