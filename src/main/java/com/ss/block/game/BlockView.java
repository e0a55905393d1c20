/*
 * Shows one inventory piece as a group of gem images and lets the player drag it onto the board. A
 * hidden copy of the gems, previewGroup, lives in the board's block group and is shown at half
 * alpha over the cell the piece would land on. A touch starts a drag only if no other view is
 * dragging and the piece fits somewhere. Moves update the board preview, and on release the board
 * is asked to place the piece, with a short animation back to the slot when it refuses. The static
 * activeView lets only one view drag at a time.
 */
package com.ss.block.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ss.render.layers.TextureFactory;
import com.ss.render.widgets.GemImage;

public class BlockView extends Group {

    public int getInventoryIndex() {
        return inventoryIndex;
    }

    private int inventoryIndex;
    /**
     * Shared across all views; non-null while some view is being dragged.
     */
    static BlockView activeView;
    boolean dragging = false;
    Group gridGroup = new Group();
    Group previewGroup = new Group();
    private GameBoard board;
    /**
     * Added to the touch y so that the dragged piece is drawn offset from the finger.
     */
    public static float dragOffsetY = -380;
    /**
     * Static scratch vector shared by all views; its value is only valid within a single call.
     */
    static Vector2 tempVector = new Vector2();

    public Group getGridGroup() {
        return gridGroup;
    }

    public void scaleBlocks(float scale) {
        for (Actor actor : gridGroup.getChildren()) {
            actor.setScale(scale);
        }

    }

    public void resetPreview() {
        previewGroup.remove();
        remove();
    }

    public void fadeAll(float alpha) {
        for (Actor actor : gridGroup.getChildren()) {
            // Every child of gridGroup must be a GemImage, or this cast throws.
            GemImage gem = (GemImage) actor;
            gem.fade(alpha);
        }

    }

    /**
     * Level 0 shows the piece as it is; a higher level, for a piece that fits nowhere, fades it.
     */
    public void setDisabledLevel(int level) {
        // Any level other than 0, negative ones too, gives alpha 0.4.
        fadeAll(level == 0 ? 1f : 0.4f);
    }

    public BlockView(int inventoryIndex, GameBoard board) {
        this.board = board;
        this.inventoryIndex = inventoryIndex;
        byte[][] shapes = BlockGame.getInstance().getInventoryBlock(inventoryIndex);
        if (shapes == null) {
            Gdx.app.error("ClassicBlockView", "Inventory Null index" + inventoryIndex);
        }
        // Adds one gem per filled cell at (i × cell width, j × cell height), named "gem" plus the
        // colour byte, with a matching preview gem at the same offset.
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[0].length; j++) {
                byte color = shapes[i][j];
                if (color != -1) {
                    Image gem = TextureFactory.createImage(GameScreen.getGameAtlas(), "gem" + color);
                    gridGroup.addActor(gem);

                    gem.setOrigin(Align.center);
                    gem.setPosition(i * GameScreen.getCellWidth(), j * GameScreen.getCellHeight());
                    Image previewGem = TextureFactory.createPreviewImage(GameScreen.getGameAtlas(), "gem" + color);
                    previewGroup.addActor(previewGem);
                    previewGem.setPosition(i * GameScreen.getCellWidth(), j * GameScreen.getCellHeight());
                }
            }
        }

        // Slot size is at least two cells each way, then shrunk. Across it is 0.5 when wider than
        // 3 cells, else 0.7; down it is 0.9 when at most 3 cells tall, else 0.5. [[1,1,1,1,1]], 1
        // wide and 5 tall, gets 2×0.7 cells by 5×0.5 cells.
        float w = (shapes.length > 1) ? shapes.length : 2;
        float h = (shapes[0].length > 1) ? shapes[0].length : 2;
        float scaleW = (shapes.length > 3) ? 0.5f : 0.7f;
        float scaleH = (shapes[0].length <= 3) ? 0.9f : 0.5f;
        setSize(w * GameScreen.getCellWidth() * scaleW, h * GameScreen.getCellHeight() * scaleH);
        board.getBlockGroup().addActor(previewGroup);
        previewGroup.setVisible(false);
        addActor(gridGroup);
        gridGroup.setSize(shapes.length * GameScreen.getCellWidth(), shapes[0].length * GameScreen.getCellHeight());
        gridGroup.setOrigin(Align.center);
        gridGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addDragListener();

    }

    /**
     * Aims at the centre of the first cell (half a block scaled by 0.7) and converts that point to
     * board coordinates. It then snaps to a cell and returns whether the board accepted the piece
     * there.
     */
    private boolean canPlaceAt(float x, float y) {
        tempVector.set(x + GameScreen.getBlockWidth() * 0.7f / 2.0f, y + GameScreen.getBlockHeight() * 0.7f / 2.0f);
        tempVector = localToActorCoordinates(board, tempVector);
        tempVector = board.snapToCell(tempVector);
        return board.placePiece(this, tempVector);
    }

    private void addDragListener() {
        addListener(new ClickListener() {
            SnapBackAction snapBack;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each refusal still calls super so that the click listener tracks the press.
                if (activeView != null) {
                    return super.touchDown(event, x, y, pointer, button);
                }
                BlockGame game = BlockGame.getInstance();
                byte[][] shapes = game.getInventoryBlock(inventoryIndex);
                // A used slot, or a piece that fits nowhere, cannot be picked up.
                if (shapes == null || !game.canFitAnywhere(shapes)) {
                    return super.touchDown(event, x, y, pointer, button);
                }

                if (dragging) {
                    return super.touchDown(event, x, y, pointer, button);
                }
                gridGroup.addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
                // The piece glides over 0.1 s from its slot to the offset touch point, and later
                // moves retarget this action until it finishes.
                snapBack = SnapBackAction.create(x - gridGroup.getWidth() / 2f, dragOffsetY + y, 0.1f);
                dragging = true;
                previewGroup.setVisible(true);
                // Shrinks each gem, separately from the group's own scale set above.
                scaleBlocks(0.9f);
                updateDrag(x - gridGroup.getWidth() / 2f, dragOffsetY + y, snapBack, false);
                activeView = BlockView.this;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (activeView != BlockView.this) {
                    return;
                }
                if (dragging && snapBack != null) {
                    // Once the glide has ended, the group follows the finger directly; before
                    // that, the glide's target is moved instead.
                    if (snapBack.isFinished()) {
                        updateDrag(x - gridGroup.getWidth() / 2f, dragOffsetY + y, null, true);
                    } else {
                        snapBack.setPosition(x - gridGroup.getWidth() / 2f, dragOffsetY + y);
                        updateDrag(x - gridGroup.getWidth() / 2f, dragOffsetY + y, null, false);
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (activeView != BlockView.this) {
                    return;
                }
                if (dragging) {
                    // the drop failed: bring the piece back to its slot
                    if (!canPlaceAt(x - gridGroup.getWidth() / 2f, y + dragOffsetY)) {
                        scaleBlocks(1.0f);
                        // Moves the group back to the slot centre and shrinks it to half size over
                        // 0.1 s.
                        gridGroup.addAction(Actions.moveToAligned((BlockView.this.getWidth() / 2), BlockView.this.getHeight() / 2, Align.center, 0.1f));
                        gridGroup.addAction(Actions.scaleTo(0.5f, 0.5f, 0.1f));
                    }
                }

                // The active view resets this state on every release, placed or not.
                snapBack = null;
                dragging = false;
                previewGroup.setVisible(false);
                activeView = null;
            }
        });
    }

    /**
     * The position comes from the action when one is given, is set directly when instant, and is
     * otherwise left to the running action. In every case the cell under the piece is found with
     * worldToCell and truncated to ints. If the game accepts the piece there, the board preview
     * and previewGroup show it at half alpha; otherwise both are cleared.
     */
    private void updateDrag(float x, float y, Action action, boolean instant) {
        if (action != null) {
            gridGroup.addAction(action);
        } else if (instant) {
            gridGroup.setPosition(x, y);
        }
        tempVector.set(x + GameScreen.getBlockWidth() * 0.7f / 2.0f, y + GameScreen.getBlockHeight() * 0.7f / 2.0f);
        tempVector = localToActorCoordinates(board, tempVector);
        tempVector = board.worldToCell(tempVector);
        byte[][] shapes = BlockGame.getInstance().getInventoryBlock(inventoryIndex);
        if (BlockGame.getInstance().canPlaceAt(shapes, (int) tempVector.x, (int) tempVector.y)) {
            board.previewShape(shapes, (int) tempVector.x, (int) tempVector.y);
            tempVector = board.cellToWorld(tempVector);
            previewGroup.setColor(1.0f, 1.0f, 1.0f, 0.5f);
            previewGroup.setPosition(tempVector.x, tempVector.y);
            previewGroup.setVisible(true);
        } else {
            board.clearSelection();
            previewGroup.setVisible(false);
        }

    }

}
