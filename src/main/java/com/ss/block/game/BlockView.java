package com.ss.block.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.ss.render.layers.TextureFactory;
import com.ss.render.widgets.GemImage;

/**
 * A draggable piece for one inventory slot. gridGroup holds the full-size gems that follow the
 * finger; previewGroup is moved into the board's block group and shows where the piece would land.
 */
public class BlockView extends com.badlogic.gdx.f.a.e {

    public int getInventoryIndex() {
        return inventoryIndex;
    }

    private int inventoryIndex;
    /**
     * Only one view may drag at a time. It is set on touch-down and cleared on touch-up, and while
     * it is set, touches on other views start nothing.
     */
    static BlockView activeView;
    boolean dragging = false;
    com.badlogic.gdx.f.a.e gridGroup = new com.badlogic.gdx.f.a.e();
    com.badlogic.gdx.f.a.e previewGroup = new com.badlogic.gdx.f.a.e();
    private GameBoard board;
    /**
     * Added to the touch y while dragging so the piece is drawn away from the finger. It is
     * static, so it is shared by every view.
     */
    public static float dragOffsetY = -380;
    /**
     * A shared scratch vector. canPlaceAt and updateDrag both reassign it to the vector each
     * conversion returns, so neither may keep a reference across calls.
     */
    static Vector2 tempVector = new Vector2();

    public com.badlogic.gdx.f.a.e getGridGroup() {
        return gridGroup;
    }

    public void fadeBlocks(float a) {
        for (com.badlogic.gdx.f.a.b_2 actor : gridGroup.I()) {
            actor.g(a);
        }

    }

    public void resetPreview() {
        previewGroup.b();
        b();
    }

    /**
     * Casts every child to GemImage, so this holds only while gridGroup contains nothing but the
     * gem images added by the constructor.
     */
    public void fadeAll(float a) {
        for (com.badlogic.gdx.f.a.b_2 actor : gridGroup.I()) {
            GemImage gem = (GemImage) actor;
            gem.fade(a);
        }

    }

    public BlockView(int inventoryIndex, GameBoard board) {
        this.board = board;
        this.inventoryIndex = inventoryIndex;
        // shapes is indexed [column][row]: cell [i][j] is drawn at i * cellWidth, j * cellHeight,
        // and -1 marks an empty cell.
        byte[][] shapes = BlockGame.getInstance().getInventoryBlock(inventoryIndex);
        // A null slot is only logged. The loops below read shapes.length, so a view must be built
        // only for a filled slot.
        if (shapes == null) {
            Gdx.app.b("ClassicBlockView", "Inventory Null index" + inventoryIndex);
        }
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[0].length; j++) {
                byte aByte = shapes[i][j];
                if (aByte != -1) {
                    com.badlogic.gdx.f.a.b.f r = TextureFactory.createImage(GameConfig.bindGestureListener(), "gem" + aByte);
                    gridGroup.c(r);

                    r.c(1);
                    r.a(i * GameConfig.getCellWidth(), j * GameConfig.getCellHeight());
                    com.badlogic.gdx.f.a.b.f r2 = TextureFactory.createPreviewImage(GameConfig.bindGestureListener(), "gem" + aByte);
                    previewGroup.c(r2);
                    r2.a(i * GameConfig.getCellWidth(), j * GameConfig.getCellHeight());
                }
            }
        }

        // A one-cell dimension counts as two so that a single gem still gets a usable touch area.
        // For example, a 1x4 shape gives w = 2 and h = 4.
        float w = (shapes.length > 1) ? shapes.length : 2;
        float h = (shapes[0].length > 1) ? shapes[0].length : 2;
        // A shape more than 3 columns wide scales its width by 0.5, otherwise by 0.7; a shape more
        // than 3 rows tall scales its height by 0.5, otherwise by 0.9. For a 5x1 shape with
        // 100-unit cells, the size is 5*100*0.5 = 250 by 2*100*0.9 = 180.
        float scaleW = (shapes.length > 3) ? 0.5f : 0.7f;
        float scaleH = (shapes[0].length <= 3) ? 0.9f : 0.5f;
        c(w * GameConfig.getCellWidth() * scaleW, h * GameConfig.getCellHeight() * scaleH);
        board.getBlockGroup().c(previewGroup);
        // The preview stays hidden until a drag finds a cell where the shape fits.
        previewGroup.a(false);
        c(gridGroup);
        // gridGroup keeps the full cell size while the view itself is smaller, and it is centred
        // on the view's midpoint.
        gridGroup.c(shapes.length * GameConfig.getCellWidth(), shapes[0].length * GameConfig.getCellHeight());
        gridGroup.c(1);
        gridGroup.a(o() / 2, p() / 2, 1);
        addDragListener();

    }

    /**
     * Shifts the point by 0.35 of a block (half of 0.7) before converting it to a board cell. This
     * shift must stay identical to the one in updateDrag, or the preview and the actual drop would
     * disagree.
     */
    private boolean canPlaceAt(float x, float y) {
        float offsetx = GameConfig.getBlockWidth();
        float offsety = GameConfig.getBlockHeight();
        float X = (x + offsetx * 0.7f / 2.0f);
        float Y = (y + offsety * 0.7f / 2.0f);
        tempVector.a(X, Y);
        tempVector = b(board, tempVector);
        tempVector = board.toDropCell(tempVector);
        return board.dropBlock(this, tempVector);
    }

    private void addDragListener() {
        a(new com.badlogic.gdx.f.a.c.e() {
            SnapBackAction snapBack;

            @Override
            public boolean a(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
                // Another view owns the drag, so the event is passed on without starting one here.
                if (activeView != null) {
                    return super.a(event, x, y, pointer, button);
                }
                BlockGame game = BlockGame.getInstance();
                byte[][] shapes = game.getInventoryBlock(inventoryIndex);
                // A piece that fits nowhere on the board cannot be picked up.
                if (shapes == null || !game.canFitAnywhere(shapes)) {
                    return super.a(event, x, y, pointer, button);
                }

                if (dragging) {
                    return super.a(event, x, y, pointer, button);
                }
                gridGroup.a(com.badlogic.gdx.f.a.a.a_2.b(1.0f, 1.0f, 0.1f));
                // snapBack moves the grid under the finger over 0.1 s. Until it finishes, move
                // events retarget it instead of jumping the grid.
                snapBack = SnapBackAction.create(x - gridGroup.o() / 2f, dragOffsetY + y, 0.1f);
                dragging = true;
                previewGroup.a(true);
                fadeBlocks(0.9f);
                updateDrag(x - gridGroup.o() / 2f, dragOffsetY + y, snapBack, false);
                // Ownership is claimed only after every check has passed.
                activeView = BlockView.this;
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void a(com.badlogic.gdx.f.a.f event, float x, float y, int pointer) {
                // Move events act only on the view that owns the drag.
                if (activeView != BlockView.this) {
                    return;
                }
                if (dragging && snapBack != null) {
                    // Once the snap-back has finished, the grid is positioned directly on each
                    // move.
                    if (snapBack.isFinished()) {
                        updateDrag(x - gridGroup.o() / 2f, dragOffsetY + y, null, true);
                    } else {
                        snapBack.a(x - gridGroup.o() / 2f, dragOffsetY + y);
                        updateDrag(x - gridGroup.o() / 2f, dragOffsetY + y, null, false);
                    }
                }
                super.a(event, x, y, pointer);
            }

            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {

            }

            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
                // The base listener is updated before the ownership check, so its state is kept
                // even for views that are not dragging.
                super.b(event, x, y, pointer, button);
                if (activeView != BlockView.this) {
                    return;
                }
                if (dragging) {
                    // the drop failed: bring the piece back to its slot
                    if (!canPlaceAt(x - gridGroup.o() / 2f, y + dragOffsetY)) {
                        fadeBlocks(1.0f);
                        gridGroup.a(com.badlogic.gdx.f.a.a.a_2.a((BlockView.this.o() / 2), BlockView.this.p() / 2, 1, 0.1f));
                        gridGroup.a(com.badlogic.gdx.f.a.a.a_2.b(0.5f, 0.5f, 0.1f));
                    }
                }

                // This reset runs whether the drop succeeded or not, which releases the drag for
                // the other views.
                snapBack = null;
                dragging = false;
                previewGroup.a(false);
                activeView = null;
            }
        });
    }

    /**
     * With a non-null action, the action is queued; with instant set, the position is set
     * directly; otherwise a running snap-back is left to move the grid. The preview is refreshed
     * in every case.
     */
    private void updateDrag(float x, float y, com.badlogic.gdx.f.a.a_2 action, boolean instant) {
        if (action != null) {
            gridGroup.a(action);
        } else if (instant) {
            gridGroup.a(x, y);
        }
        float offsetx = GameConfig.getBlockWidth();
        float offsety = GameConfig.getBlockHeight();
        float X = (x + offsetx * 0.7f / 2.0f);
        float Y = (y + offsety * 0.7f / 2.0f);
        tempVector.a(X, Y);
        tempVector = b(board, tempVector);
        tempVector = board.toPreviewCell(tempVector);
        byte[][] shapes = BlockGame.getInstance().getInventoryBlock(inventoryIndex);
        // The preview is shown only where the model says the shape fits; anywhere else the board
        // selection is cleared and the preview is hidden.
        if (BlockGame.getInstance().canPlaceAt(shapes, (int) tempVector.d, (int) tempVector.e)) {
            board.previewShape(shapes, (int) tempVector.d, (int) tempVector.e);
            tempVector = board.cellToLocal(tempVector);
            previewGroup.b(1.0f, 1.0f, 1.0f, 0.5f);
            previewGroup.a(tempVector.d, tempVector.e);
            previewGroup.a(true);
        } else {
            board.clearSelection();
            previewGroup.a(false);
        }

    }

}
