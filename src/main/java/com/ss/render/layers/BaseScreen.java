package com.ss.render.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.ss.config.ConfigLookup;

/**
 * Base screen implementation, allows omitting the onResize and input methods.
 * Clears the LayerManager on hide. Binds gesture and input listeners to the stage on show.
 *
 */
public abstract class BaseScreen
{

    /**
     * Screen clear color, used for initializing LayerManager with this color on show()
     */
    private Color clearColor = new Color(0f, 0f, 0f, 1f);
    /**
     * When false, log() drops all messages, including the default handler output.
     */
    public boolean loggingEnabled = false;

    public ScreenController controller;

    /**
     * Binds basic gesture input methods to the main stage in LayerManager
     */
    private void bindGestureListener()
    {
        // adds a listener with some of the gesture methods
        // implemented by the BaseScreen

        LayerManager.getStage().addCaptureListener(new ActorGestureListener()
        {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // The boolean from onTap is ignored here, because the tap callback returns void.
                onTap(x, y, count, button);
            }

            @Override
            public boolean longPress(Actor target, float x, float y) {
                return onLongPress(x, y);
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY,
                          int button) {
                onFling(velocityX, velocityY, button);
            }

            @Override
            public void pan(InputEvent event, float x, float y,
                       float deltaX, float deltaY) {
                onPan(x, y, deltaX, deltaY);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance,
                          float distance) {
                onZoom(initialDistance, distance);
            }

            @Override
            public void pinch(InputEvent event,
                             Vector2 initialPointer1, Vector2 initialPointer2,
                             Vector2 pointer1, Vector2 pointer2) {
                onPinch(initialPointer1, initialPointer2, pointer1, pointer2);
            }
        });
    }

    /**
     * Binds basic input methods to the main stage in LayerManager
     */
    private void bindInputListener()
	{
        // Each stage input event goes to an overridable on* method. Touch coordinates are cut to
        // int, so fractions are lost.
        LayerManager.getStage().addListener(new InputListener()
        {

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				onEnter(event, x, y, pointer, fromActor);
			}

			@Override
			public boolean keyTyped(InputEvent event, char character)
			{
				return onKeyTyped(character);
			}

			@Override
			public boolean keyDown(InputEvent event, int keycode)
			{
				return onKeyDown(keycode);
			}

			@Override
			public boolean mouseMoved(InputEvent event, float x, float y)
			{
				return onMouseMoved(event, x, y);
			}

			@Override
			public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY)
			{
				// Scroll events are passed to onActorTouchDown, not to a method of their own.
				return onActorTouchDown(event, x, y, (int) amountY);
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
			{
				onExit(event, x, y, pointer, toActor);
			}

			@Override
			public boolean keyUp(InputEvent event, int keycode)
			{
				return onKeyUp(keycode);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				onTouchUp((int)x, (int)y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				return onTouchDown((int)x, (int)y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				onTouchDragged((int)x, (int)y, pointer);
			}

        });
    }

    /**
     * Passes the message on for debug output when logging is enabled.
     * @param message the message to display
     */
    public void log(String message)
    {
        if (loggingEnabled)
        {
            ConfigLookup.log(message);
        }
    }

    /**
     * Override to add to or replace the default onFling behavior
     *
     * @param velocityX x velocity of the fling action
     * @param velocityY y velocity of the fling action
     * @param button mouse button for the fling event
     * @return true if the event is handled, false otherwise
     */
    public boolean onFling(float velocityX, float velocityY, int button) {
        // The default handlers only log and return false, leaving the event unhandled.
        log("fling \u7ffb\u9875\u52a8\u4f5c .............");
        return false;
    }

    /**
     * Override to add to or replace the default onLongPress behavior
     * @param x x screen position of the long press action
     * @param y y screen position of the long press action
     * @return true if the event is handled, false otherwise
     */
    public boolean onLongPress(float x, float y) {
        log("longPress \u957f\u6309 .............");
        return false;
    }

    /**
     * Override to add to or replace the default onPan behavior
     *
     * @param x x screen position of the pan action
     * @param y y screen position of the pan action
     * @param deltaX x pan delta
     * @param deltaY y pan delta
     * @return true if the event is handled, false otherwise
     */
    public boolean onPan(float x, float y, float deltaX, float deltaY)
    {
        log("pan \u5212\u5c4f\u52a8\u4f5c.............");
        return false;
    }

    /**
     * Override to add to or replace the default onPinch behavior
     *
     * @param initialPointer1 initial position of the 1st finger
     * @param initialPointer2 initial position of the 2nd finger
     * @param pointer1 current position of the 1st finger
     * @param pointer2 current position of the 2nd finger
     * @return true if the event is handled, false otherwise
     */
    public boolean onPinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        log("pan \u624b\u6307\u634f\u7684\u52a8\u4f5c.............");
        return false;
    }

    /**
     * Override to add to or replace the default onTap behavior
     *
     * @param x x screen position of the tap action
     * @param y y screen position of the tap action
     * @param count number of taps
     * @param button mouse button for the tap event
     * @return true if the event is handled, false otherwise
     */
    public boolean onTap(float x, float y, int count, int button) {
        log("tap \u5feb\u901f\u70b9\u51fb\u52a8\u4f5c............." + button);
        return false;
    }

    /**
     * Override to add to or replace the default onZoom behavior
     *
     * @param initialDistance distance between fingers before applying movement
     * @param distance distance between fingers
     * @return true if the event is handled, false otherwise
     */
    public boolean onZoom(float initialDistance, float distance) {
        log("zoom.............");
        return false;
    }

    /**
     * Triggered after the game is closed or a new screen is set. Calls onHide and clears the LayerManager.
     */
    public void hide()
    {
        // onHide runs before the layers are cleared, so subclasses can still reach their actors.
        this.onHide();
        LayerManager.clearAll();
    }

    /**
     * Pauses the update loop.
     */
    public void pause()
    {
        // This stops the update loop for all screens, not only this one. resume() starts it again.
        LayerManager.pause();
    }

    /**
     * Triggered on the main game loop while the screen is active
     * Updates the screen and renders the LayerManager actors to the screen.
     * @param delta the elapsed seconds since the last frame
     */
    public void render(float delta)
    {
        // Screen logic runs before drawing, so each frame shows the state after update. delta is
        // not used here.
        this.update();
        LayerManager.render();
    }

    /**
     * Resumes the update loop.
     */
    public void resume()
    {
        LayerManager.resume();
    }

    /**
     * Sets a reference to the ScreenController that renders the screen
     * @param controller a reference to the ScreenController instance
     */
    protected void setController(ScreenController controller)
    {
        // Set by ScreenController.setScreenWithTransition before show(), so controller is ready in
        // onShow.
        this.controller = controller;
    }

    /**
     * Triggered when the screen is switched on a ScreenController instance
     */
    public void show()
    {
        // initializes the LayerManager with the selected screen background color
        LayerManager.setClearColor(this.clearColor);

        LayerManager.updateStage();

        // bind the gesture and input listeners
        bindGestureListener();
        bindInputListener();

        // call the abstract onShow method to populate the screen
        this.onShow();
    }

    /////////////////////////
    // define onMethods for screen logic
    /////////////////////////

    /**
     * Triggered after the game is closed or a new screen is set
     */
    public abstract void onHide();

    /**
     * Triggered after the screen is initialized
     */
    public abstract void onShow();

    /**
     * Triggered on the main game loop while the screen is active
     */
    public abstract void update();

    // all default input methods that aren't implemented return false

	public void onResize(int width, int height)
	{

	}

	public void onEnter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
    }

    public boolean onKeyTyped(char character) {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    // called from the stage input listener's touchDown
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button)
	{

		// Returning false leaves touch events to other listeners. Return true to take the event.
		return false;
	}

	public boolean onMouseMoved(InputEvent event, float x, float y) {
		return false;
	}

    public boolean onActorTouchDown(InputEvent event, float x, float y, int pointer) {
        return false;
    }

	public void onTouchUp(int screenX, int screenY, int pointer, int button)
	{

	}

    // if the mouse exited the mouse hover region
    public void onExit(InputEvent event, float x, float y, int pointer, Actor toActor)
    {
    }

	public void onTouchDragged(int screenX, int screenY, int pointer)
	{

	}

    public boolean onKeyUp(int keyCode) {
        return false;
    }

}
