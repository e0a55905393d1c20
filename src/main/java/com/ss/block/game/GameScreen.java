/*
 * Runs the block puzzle's main screen on libGDX scene2d. onShow loads the atlas, fonts, particle
 * pools and sounds, builds the board and HUD through buildGameUi, and then starts a new BlockGame
 * or resumes a saved one. Popups (out of moves, game over, rate prompt, pause) are Groups kept in
 * fields and added to the ui layer; most close by removing the group and nulling its field, often
 * after a scale-to-zero action that ends in a DelegateAction callback. The atlas, fonts, block
 * size and preferences are static and reached by other code through static getters, so onShow must
 * run before they are read. The game-over screen removes mainGroup, so each restart path calls
 * buildGameUi before startNewGame.
 */
package com.ss.block.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ss.App;
import com.ss.render.actors.ShapeGroup;
import com.ss.render.actors.particles.ParticleActor;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.layers.Assets;
import com.ss.render.layers.BaseScreen;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.SoundManager;
import com.ss.render.layers.StageLayer;
import com.ss.render.layers.TextureFactory;
import com.ss.render.scene.actions.CounterAction;
import com.ss.render.scene.actions.DelegateAction;
import com.ss.render.scene.actions.MoveLerpAction;

public class GameScreen
extends BaseScreen {
    /**
     * Set in onShow and read through getGameAtlas and directly by ItemButton; it stays null until
     * the screen has been shown.
     */
    static TextureAtlas gameAtlas;
    /**
     * Preference store named "System", opened once per class load. The game-over flow reads and
     * writes its "gameCount" and "alreadyRating" keys.
     */
    static Preferences prefs;
	Group mainGroup;
	Group hudGroup;

	static BitmapFont smallFont, titleFont;
	/**
	 * Both labels are recreated by every buildGameUi call, so references to older labels point to
	 * actors that are no longer on the stage.
	 */
	DualLabel scoreLabel, highScoreLabel;
	GameBoard board;
	/**
	 * Popup roots. Each stays null until its popup is first built.
	 */
	private Group 
		winGroup, pauseGroup, rateGroup, outOfMoveGroup;
	
	/**
	 * Measured from the "block" image in onShow. Like every static float, both are 0 until then.
	 */
	static float blockWidth, blockHeight;
	/**
	 * Cell size is the block size plus a fixed 3 units, so a 60-unit block gives a 63-unit cell.
	 */
	public static float getCellWidth() {return blockWidth + 3;}
	public static float getCellHeight() {return blockHeight + 3;}

	static {
		// Runs when the class is first loaded, so Gdx.app must already be set by the libGDX
		// backend at that point, or this line throws a NullPointerException.
		prefs = Gdx.app.getPreferences("System");
	}

	@Override
	public void onShow() {
		// The atlas has to load first because the block measurement below and every image built in
		// buildGameUi come from it.
		gameAtlas = Assets.getAtlas("playAtlas.atlas");
		smallFont = Assets.getFont("font.fnt");
		titleFont = Assets.getFont("font_lobster.fnt");
		Image blockImg = TextureFactory.createImage(gameAtlas, "block");
		blockWidth = blockImg.getWidth();
		blockHeight = blockImg.getHeight();

		// Pools are created before the board exists, so any effect the board looks up by name can
		// already be found.
		loadParticleEffects();

		loadSounds();
		buildGameUi();

		// load returns null when there is no saved game, and that case starts a fresh game
		// instead.
		BlockGame game = BlockGame.load();
		if (game == null) {
			startNewGame();
		} else {
			resumeGame(game);
		}
	}

	/**
	 * Registers every sound the screen plays by file name, then unmutes and starts the background
	 * music. Each onShow does this again.
	 */
	private void loadSounds() {
		SoundManager.loadSound("score.mp3");
		SoundManager.loadSound("down.mp3");
		SoundManager.loadSound("gameover.mp3");
		SoundManager.loadSound("rocketlaunch.mp3");
		SoundManager.loadSound("rocketonboard.mp3");
		SoundManager.loadSound("hammerready.mp3");
		SoundManager.loadSound("click.mp3");
		SoundManager.loadSound("win.ogg");
		SoundManager.loadMusic("bg.mp3");
		SoundManager.setMuted(false);
		SoundManager.playMusic();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void update() {
	}

	/**
	 * None of the pools is kept here. Later code finds a pool by its effect file name through
	 * ParticleEffectPool.findByName, as showGameOverScreen does for "baozou1p2.p", so a name used
	 * there must be created here.
	 */
	private void loadParticleEffects() {
		new ParticleEffectPool("bluebreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("redbreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("pinkbreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("greenbreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("aquabreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("yellowbreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("violetbreak.p", "particleAtlas1.atlas", 20, 32);
		new ParticleEffectPool("selectV.p", "particleAtlas1.atlas", 8, 8);
		new ParticleEffectPool("selectH.p", "particleAtlas1.atlas", 8, 8);
		new ParticleEffectPool("hammerarea.p", "particleAtlas1.atlas", 1, 1);
		new ParticleEffectPool("hammer.p", "particleAtlas1.atlas", 1, 1);
		new ParticleEffectPool("rockettrail.p", "particleAtlas1.atlas", 15, 15);
		new ParticleEffectPool("rockethit.p", "particleAtlas1.atlas", 15, 15);
		new ParticleEffectPool("rockethit2.p", "particleAtlas1.atlas", 15, 15);
		new ParticleEffectPool("newyear1.p", "particleAtlas1.atlas", 1, 1);
		new ParticleEffectPool("firedust.p", "particleAtlas1.atlas", 9, 9);
		new ParticleEffectPool("baozou1p2.p", "particleAtlas1.atlas", 1, 1);
	}

	/**
	 * Builds four atlas images placed at fixed offsets from the group origin. Each image gets two
	 * endless sine-eased loops: a rotation swing and a 10-unit vertical bob that returns to its
	 * start. The caller positions the whole group.
	 */
	public Group createIntroDecor() {
		Group decoGrp = new Group();
		Image deco;
		deco = TextureFactory.createImage(gameAtlas, "l2");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(-200, 0);
		deco.setRotation(200);
		deco.setScale(1.2f);
		// The first image swings from 200 to 210 degrees and back, 10 s each way, so one full
		// cycle takes 20 s.
		deco.addAction(Actions.forever(Actions.sequence(
			Actions.rotateTo(210, 10, Interpolation.sine),
			Actions.rotateTo(200, 10, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, -10, 10, Interpolation.sine),
				Actions.moveBy(0, 10, 10, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l5");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(150, 80);
		deco.setRotation(0);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(20, 20, Interpolation.sine),
				Actions.rotateTo(0, 20, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, -10, 20, Interpolation.sine),
				Actions.moveBy(0, 10, 20, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l3");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setScale(1.2f);
		deco.setPosition(-450, 100);
		deco.setRotation(0);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(20, 20, Interpolation.sine),
				Actions.rotateTo(0, 20, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, -10, 20, Interpolation.sine),
				Actions.moveBy(0, 10, 20, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l4");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(260, 120);
		deco.setRotation(0);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(20, 20, Interpolation.sine),
				Actions.rotateTo(0, 20, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, -10, 20, Interpolation.sine),
				Actions.moveBy(0, 10, 20, Interpolation.sine))));
		// With touch disabled on the group, neither it nor its children take input, so the
		// decoration cannot block taps meant for the board or HUD.
		decoGrp.setTouchable(Touchable.disabled);
		return decoGrp;
	}

	/**
	 * Builds six animated images in the same way as createIntroDecor, with larger 20-unit bobs and
	 * shorter cycles of 6 to 16 s per half. buildGameUi positions the group.
	 */
	public Group createOutroDecor() {
		Group decoGrp = new Group();
		Image deco;
		deco = TextureFactory.createImage(gameAtlas, "l6");
		deco.setOrigin(Align.center);
		deco.setPosition(LayerManager.getViewportWidth() / 2, LayerManager
				.getViewportHeight() / 2, Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(-430, 0);
		deco.setRotation(40);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(70, 10, Interpolation.sine),
				Actions.rotateTo(40, 10, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, 20, 10, Interpolation.sine),
				Actions.moveBy(0, -20, 10, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l6");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(-140, 40);
		deco.setScale(1.1f);
		deco.setRotation(10);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(40, 16, Interpolation.sine),
				Actions.rotateTo(20, 16, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, -20, 16, Interpolation.sine),
				Actions.moveBy(0, 20, 16, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l2");
		// deco is reassigned for the next image, so this second reference keeps the "l2" image's x
		// available afterwards.
		Image centerDeco = deco;
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(70, 0);
		deco.setScaleY(0.8f);
		deco.setRotation(0);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(-10, 7, Interpolation.sine),
				Actions.rotateTo(0, 7, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, 20, 7, Interpolation.sine),
				Actions.moveBy(0, -20, 7, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l1");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		// placed relative to the previous "l2" decoration
		deco.setPosition(centerDeco.getX() + 270, -90);
		deco.setRotation(-10);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(-30, 6, Interpolation.sine),
				Actions.rotateTo(-10, 6, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, 20, 7, Interpolation.sine),
				Actions.moveBy(0, -20, 7, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l2");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(-550, -50);
		deco.setScaleY(0.8f);
		deco.setRotation(90);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(95, 7, Interpolation.sine),
				Actions.rotateTo(90, 7, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, 20, 7, Interpolation.sine),
				Actions.moveBy(0, -20, 7, Interpolation.sine))));
		deco = TextureFactory.createImage(gameAtlas, "l1");
		deco.setOrigin(Align.center);
		decoGrp.addActor(deco);
		deco.setPosition(-550, -180);
		deco.setRotation(90);
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.rotateTo(90, 6, Interpolation.sine),
				Actions.rotateTo(85, 6, Interpolation.sine))));
		deco.addAction(Actions.forever(
			Actions.sequence(
				Actions.moveBy(0, 20, 7, Interpolation.sine),
				Actions.moveBy(0, -20, 7, Interpolation.sine))));
		decoGrp.setTouchable(Touchable.disabled);
		return decoGrp;
	}

	/**
	 * Rebuilds the whole in-game UI: it removes any previous mainGroup and creates a new
	 * GameBoard, a new HUD and both decoration groups. The new board holds no game until
	 * startNewGame or resumeGame fills it, so every caller follows this with one of them.
	 */
	public void buildGameUi() {
		if (mainGroup != null) {
			mainGroup.remove();
		}
		mainGroup = new Group();
		LayerManager.addActor(StageLayer.ui, mainGroup);
		// mainGroup is shifted by -App.screenOffset, so everything placed inside it moves
		// together.
		mainGroup.setPosition(0, -App.screenOffset);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, Align.center);
		// The background goes on the bottom layer, not in mainGroup, so it stays behind every UI
		// group. The layer is cleared first, so a restart does not stack another background.
		LayerManager.clearLayer(StageLayer.bottom);
		LayerManager.addActor(StageLayer.bottom, bg);

		// The board is centered horizontally and placed 50 units from the vertical center.
		board = new GameBoard(this);
		board.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 50);
		mainGroup.addActor(board);
		// With the origin at the viewport center, the scaleTo(0, 0) in runUiAction shrinks the
		// whole UI toward the middle of the screen.
		mainGroup.setOrigin(
				LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2);

		hudGroup = new Group();
		// HUD children are placed relative to this point, which is 490 units from the vertical
		// center. For example, the header is centered on it.
		hudGroup.setPosition(
				LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 490);
		mainGroup.addActor(hudGroup);

		Image header = TextureFactory.createImage(gameAtlas, "header");
		hudGroup.addActor(header);
		header.setPosition(0, 0, Align.center);

		Image oil = TextureFactory.createImage(getGameAtlas(), "l8");
		hudGroup.addActor(oil);
		oil.setPosition(-410, -100);
		
		Button pauseBtn = TextureFactory.createButton(gameAtlas, "pausebtn");
		hudGroup.addActor(pauseBtn);
		// The pause button's right edge sits 30 units inside the header's right edge.
		pauseBtn.setPosition(header.getWidth() / 2 - 30, -8, Align.right);
		// A tap plays the click sound and opens the pause overlay on top of the running board.
		pauseBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				SoundManager.play("click.mp3");
				showPauseMenu();
				super.clicked(event, x, y);
			}
		});

		Image highscorePanel = TextureFactory.createImage(gameAtlas, "highscorepanel");
		hudGroup.addActor(highscorePanel);
		// The high-score panel's left edge sits 30 units inside the header's left edge. The
		// leaderboard icon and the high-score label are placed from it.
		highscorePanel.setPosition(
				-header.getWidth() / 2 + 30, -10, Align.left);

		Image leaderboard = TextureFactory.createImage(gameAtlas, "leaderboard");
		hudGroup.addActor(leaderboard);
		leaderboard.setPosition(
				-header.getWidth() / 2 + 80, -10, Align.center);

		highScoreLabel = new DualLabel("0", titleFont,
				Color.valueOf("f9ea63ff"), Color.valueOf("5b3104ff"), 1.05f, 3);
		highScoreLabel.setAlignment(Align.center);
		hudGroup.addActor(highScoreLabel);
		highScoreLabel.setPosition(
				highscorePanel.getX(Align.center) + 30, highscorePanel.getY(Align.center) - 5, Align.center);

		Image scorePanel = TextureFactory.createImage(gameAtlas, "scorepanel");
		hudGroup.addActor(scorePanel);
		// The score panel starts 15 units to the right of the high-score panel and shares its
		// vertical center, so both panels follow the header if it moves.
		scorePanel.setPosition(highscorePanel.getX(Align.right) + 15,
				highscorePanel.getY(Align.center), Align.left);

		scoreLabel = new DualLabel("0", titleFont, Color.WHITE, Color.GRAY, 1.05f, 3);
		scoreLabel.setAlignment(Align.center);
		hudGroup.addActor(scoreLabel);
		scoreLabel.setPosition(
				scorePanel.getX(Align.center), scorePanel.getY(Align.center) - 5, Align.center);

		// The outro group sits 460 units from the vertical center. The intro group below is placed
		// from App.screenOffset instead, which keeps it near the opposite edge.
		Group outro = createOutroDecor();
		mainGroup.addActor(outro);
		outro.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 + 460);

		Group intro = createIntroDecor();
		mainGroup.addActor(intro);
		intro.setPosition(LayerManager.getViewportWidth() / 2,
				App.screenOffset / 2 + -120);
	}

	/**
	 * Creates fresh BlockGame state, resets the board with a completion action, copies the stored
	 * high score to the HUD and logs an analytics event. The board must already exist, so
	 * buildGameUi runs first.
	 */
	public void startNewGame() {
		BlockGame.createNew();
		board.onReset(DelegateAction.create(GameScreen::ignoreTouch));
		setHighScore(BlockGame.getHighScore());
		App.platform.logEvent("BlockPuzzle_NewGame");
	}

	/**
	 * Completion callback passed to board.onReset. It does nothing and returns true right away.
	 */
	static private boolean ignoreTouch(float delta, Actor orig) {
		return true;
	}

	/**
	 * The saved score is given as both the total and the amount added, so the label counts up to
	 * it from 0.
	 */
	public void resumeGame(BlockGame loaded) {
		// The board is filled from the loaded game before the score animation starts.
		board.loadBoard(DelegateAction.create(GameScreen::alwaysTrue), loaded);
		animateScore(loaded.getCurrentScore(), loaded.getCurrentScore());
		setHighScore(BlockGame.getHighScore());
		App.platform.logEvent("BlockPuzzle_ResumeGame");
	}

	/**
	 * Completion callback for board.loadBoard. It does nothing and returns true right away.
	 */
	static private boolean alwaysTrue(float delta, Actor orig) {
		return true;
	}

	/**
	 * Shrinks mainGroup to zero scale over 0.2 s and only then runs the given action. mainGroup
	 * must not be null here, which holds only between a buildGameUi call and the next game-over
	 * screen.
	 */
	public void runUiAction(Action action) {
		mainGroup.addAction(Actions.sequence(
			Actions.scaleTo(0, 0, 0.2f),
			action));
	}

	/**
	 * Each call adds a new CounterAction to the score label, with the total and added amounts
	 * passed straight through.
	 */
	public void animateScore(long total, long added) {
		scoreLabel.addAction(CounterAction.create(0.3f, total, added,
				0.15f));
	}

	/**
	 * Static, so it can be called without a screen instance. It needs smallFont, so onShow must
	 * have run first.
	 */
	public static void showToast(String msg) {
		Label lbl = new Label(
				msg, new Label.LabelStyle(smallFont,
						Color.RED));
		lbl.setAlignment(Align.center);
		LayerManager.addActor(StageLayer.top, lbl);
		// The toast starts centered on the top edge of the viewport. It then moves by -(60 +
		// App.topOffset) over 0.2 s; with a topOffset of 0, that is 60 units.
		lbl.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight(), Align.center);
		lbl.addAction(Actions.moveBy(0, -60
				- App.topOffset, 0.2f));
		// The delayed removal is added as a separate action, so it runs alongside the slide, and
		// the toast disappears 2 s after it is shown.
		lbl.addAction(Actions.delay(2.0f, Actions.removeActor()));
	}

	public void setHighScore(long highScore) {
		// Concatenating with "" turns the long into its decimal text.
		highScoreLabel.setText("" + highScore);
	}

	/**
	 * Inner (non-static) class, so each button belongs to a GameScreen instance. It shows the item
	 * image centered on its own origin, plus a "videoicon" badge 40 units in from the image's
	 * right edge and 20 units up from its bottom.
	 */
	public class ItemButton 
	extends Group {
		public int count = 0;
		public int itemType = -1;
		Image itemImage;
		public ItemButton(
				int type, int count, TextureRegion region) {
			super();
			itemType = type;
			this.count = count;
			Gdx.app.log("count ", "" + count);
			itemImage = new Image(region);
			addActor(itemImage);
			itemImage.setPosition(0, 0, Align.center);
			Image icon = TextureFactory.createImage(
					GameScreen.gameAtlas, "videoicon");
			icon.setPosition(itemImage.getX()
					+ itemImage.getWidth() - 40, itemImage.getY() + 20);
			addActor(icon);
		}

		/**
		 * Drops every child, including the video badge, and re-adds only the item image tinted
		 * gray. buildItemDialog calls this for an item already used in the current game, and no
		 * click listener is attached in that case.
		 */
		public void refresh() {
			clearChildren();
			addActor(itemImage);
			itemImage.setColor(Color.GRAY);
		}
	}

	/**
	 * Replaces any earlier out-of-move popup with a new one. It holds a full-screen background at
	 * 80 percent black and a title label at 4x font scale. The title's MoveLerpAction runs first,
	 * and its DelegateAction then calls buildItemDialog, so the item choices appear only after the
	 * title animation ends.
	 */
	public void showOutOfMovePopup() {
		if (outOfMoveGroup != null) {
			outOfMoveGroup.remove();
			outOfMoveGroup = null;
		}
		outOfMoveGroup = new Group();
		outOfMoveGroup.setOrigin(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2);
		ShapeGroup bg = new ShapeGroup();
		bg.setShape(true, 0, 0, LayerManager
				.getViewportWidth(), LayerManager.getViewportHeight());
		bg.setSize(LayerManager.getViewportWidth(),
				LayerManager.getViewportHeight());
		bg.setColor(0, 0, 0, 0.8f);
		bg.setPosition(LayerManager.getViewportWidth() / 2
				, LayerManager.getViewportHeight() / 2, Align.center);
		outOfMoveGroup.addActor(bg);

		// A language code of exactly "vi" selects the Vietnamese text; any other code gets
		// English. Every localized string in this class uses the same check.
		Label lbl = new Label(
				(App.platform.getLanguage().equals("vi") ? "Không còn nước đi" : "Out of move"),
				new Label.LabelStyle(titleFont, Color.YELLOW));
		lbl.setAlignment(Align.center);
		outOfMoveGroup.addActor(lbl);
		lbl.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 300,Align.center);
		lbl.setFontScale(4.0f);
		lbl.addAction(Actions.sequence(
			MoveLerpAction.create(1.9f, 1.9f, 0.5f, Interpolation.swingOut),
			DelegateAction.create(this::buildItemDialog)));
		LayerManager.addActor(StageLayer.ui, outOfMoveGroup);
	}

	/**
	 * Fills the already-open out-of-move popup with a prompt, a hammer button, a rocket button and
	 * a decline button, and returns true so the DelegateAction can finish. An unused item pulses
	 * and offers a video on tap. A fully watched video closes the popup and gives the board that
	 * item's action; the decline button leads to the board's game over.
	 */
	private boolean buildItemDialog(float delta,
			Actor orig) {

		Label lbl = new Label(
				(App.platform.getLanguage().equals("vi") ? "Chọn một vật phẩm để chơi tiếp?" : "Select an item to continue?"),
				new Label.LabelStyle(titleFont, Color.YELLOW));
		lbl.setAlignment(Align.center);
		outOfMoveGroup.addActor(lbl);
		lbl.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 200,
				Align.center);
		TextureRegion itemRegion;
		ItemButton itemButton;
		itemRegion = TextureFactory.getRegion(gameAtlas,
				"item_hammer");
		// Hammer is type 0, placed 150 units right of center. The rocket below is type 1, placed
		// 150 units left of center. Both sit at y = 700.
		itemButton = new ItemButton(0,
				BlockGame.getHammerCount(), itemRegion);
		outOfMoveGroup.addActor(itemButton);
		itemButton.setPosition(LayerManager.getViewportWidth() / 2 + 150, 700, Align.center);
		// The used flags come from the current game's state, so an item can be offered again only
		// after a new game starts.
		BlockGame game = BlockGame.getInstance();
		if (game.isHammerUsed()) {
			itemButton.refresh();
		} else {
			// The scale goes up by 0.1 and back down by 0.1, 0.7 s each way, so each 1.4 s cycle
			// ends at the starting scale.
			itemButton.addAction(
				Actions.forever(
					Actions.sequence(
						Actions.scaleBy(0.1f, 0.1f, 0.7f),
						Actions.scaleBy(-0.1f, -0.1f, 0.7f))));
			itemButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x,
						float y) {
					super.clicked(event, x, y);
					// The video is offered only when the platform reports one ready; otherwise the
					// player gets a toast and the popup stays open.
					if (App.platform.isVideoReady()) {
						App.platform.showVideo(watched -> onAdResult(watched));
					} else {
						showToast(
								(App.platform.getLanguage().equals("vi") ? "Video chưa sẵn sàng, hãy thử lại sau" : "Video is not ready, try again later!"));
					}	
				}
				private void onAdResult(boolean watched) {
					if (watched) {
						// Input is turned off before the 0.3 s shrink, so no taps reach the
						// popup's buttons while it closes.
						outOfMoveGroup.setTouchable(Touchable.disabled);
						outOfMoveGroup.addAction(
							Actions.sequence(
								Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
								DelegateAction.create(this::closeDialog)));
					} else {
						showToast(
								(App.platform.getLanguage().equals("vi") ? "Video đã có lỗi" : "Video unfinished!"));
					}	
				}
				private boolean closeDialog(float delta,
						Actor orig) {
					// The popup is removed and its field cleared before the board shows the
					// hammer, so the board's action starts with no overlay left.
					outOfMoveGroup.remove();
					outOfMoveGroup = null;
					board.showHammer();
					return true;
				}
			});
		}
		itemRegion = TextureFactory.getRegion(gameAtlas,
				"item_rocket");
		itemButton = new ItemButton(1,
				BlockGame.getRocketCount(), itemRegion);
		outOfMoveGroup.addActor(itemButton);
		itemButton.setPosition(LayerManager.getViewportWidth() / 2 - 150, 700, Align.center);
		if (game.isRocketUsed()) {
			itemButton.refresh();
		} else {
			// Same pulse as the hammer button: scale up 0.1 then down 0.1, 0.7 s each way.
			itemButton.addAction(
				Actions.forever(
					Actions.sequence(
						Actions.scaleBy(0.1f, 0.1f, 0.7f),
						Actions.scaleBy(-0.1f, -0.1f, 0.7f))));
			itemButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x,
						float y) {
					super.clicked(event, x, y);
					if (App.platform.isVideoReady()) {
						// The result callback runs onAdResult, which closes the popup only when
						// the video was fully watched.
						App.platform.showVideo(watched -> onAdResult(watched));
					} else {
						showToast(
								(App.platform.getLanguage().equals("vi") ? "Video chưa sẵn sàng, hãy thử lại sau" : "Video is not ready, try again later!"));
					}	
				}
				private void onAdResult(boolean watched) {
					if (watched) {
						// Input is turned off before the shrink, so no taps reach the popup while
						// it closes.
						outOfMoveGroup.setTouchable(Touchable.disabled);
						outOfMoveGroup.addAction(
							Actions.sequence(
								Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
								DelegateAction.create(this::closeDialog)));
					} else {
						showToast(
								(App.platform.getLanguage().equals("vi") ? "Video đã có lỗi" : "Video unfinished!"));
					}	
				}
				private boolean closeDialog(float delta,
						Actor orig) {
					// The popup is removed and its field cleared before board.useRocket runs.
					outOfMoveGroup.remove();
					outOfMoveGroup = null;
					board.useRocket();
					return true;
				}
			});
		}

		TextureRegion buttonRegion = TextureFactory.getRegion(gameAtlas, "redbtn");
		Button noThanksButton = TextureFactory.createButton(
				buttonRegion, titleFont, (App.platform.getLanguage().equals("vi") ? "Không Cám Ơn!" : "No Thank"), Color.WHITE, Color.GRAY, 1.0f, 0, -20);
		
		// The decline button starts at alpha 0 and fades in over 0.4 s after a 1 s delay.
		noThanksButton.getColor().a = 0;
		noThanksButton.addAction(
			Actions.delay(
				1.0f,
				Actions.fadeIn(0.4f)));
		outOfMoveGroup.addActor(noThanksButton);
		noThanksButton.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 + 400
				, Align.center);
		noThanksButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// The null check and the one in closeDialog mean board.showGameOver runs at most
				// once, because the first closeDialog to finish clears the field.
				if (outOfMoveGroup != null) {
					outOfMoveGroup.addAction(
							Actions.sequence(
								Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			private boolean closeDialog(float delta,
					Actor orig) {
				if (outOfMoveGroup != null) {
					outOfMoveGroup.remove();
					outOfMoveGroup = null;
					board.showGameOver();
				}
				return true;
			}
		});
		return true;
	}

	/**
	 * Shrinks the main UI through runUiAction, then builds the game-over screen in its place.
	 */
	public void scheduleGameOver() {
		runUiAction(DelegateAction.create(this::showGameOverScreen));
	}

	/**
	 * Removes and nulls mainGroup, so runUiAction cannot be used again until buildGameUi rebuilds
	 * it. It then increments the stored game count and shows one of two layouts, depending on
	 * whether the finished game set a new record. It returns true so the DelegateAction can
	 * finish.
	 */
	private boolean showGameOverScreen(float delta,
			Actor orig) {
		BlockGame game = BlockGame.getInstance();
		mainGroup.remove();
		mainGroup = null;

		if (winGroup != null) {
			winGroup.remove();
		}
		winGroup = new Group();
		LayerManager.addActor(StageLayer.ui, winGroup);
		// The win sound plays on both the record and non-record branches.
		SoundManager.play("win.ogg");
		// gameCount keeps the count from before this game, and the rating check below uses that value.
		// With the default threshold of 3, the prompt first appears after the fourth finished
		// game.
		int gameCount = prefs.getInteger("gameCount", 0);
		prefs.putInteger("gameCount", gameCount + 1);
		prefs.flush();
		
		// The trophy starts at 4x scale and settles to 1x while moving 50 units, both over 0.5 s
		// with swing easing. A particle effect is also spawned over it.
		if (game.isNewRecord()) {
			Image trophy = TextureFactory.createImage(gameAtlas, "highscorelogo");
			trophy.setOrigin(Align.center);
			winGroup.addActor(trophy);
			trophy.setPosition(LayerManager
					.getViewportWidth()/2, 370,Align.center);
			trophy.setScale(4.0f);
			trophy.addAction(Actions.scaleTo(1.0f,
					1.0f, 0.5f, Interpolation.swing));
			trophy.addAction(Actions.moveBy(0,
					50, 0.5f, Interpolation.swing));
			// findByName only finds pools created in loadParticleEffects, and this name is one of
			// them.
			ParticleActor effect = ParticleEffectPool.findByName("baozou1p2.p").
					spawn(winGroup, LayerManager.getViewportWidth()/2, 420);
			effect.setFlipped(true);
			effect.getEffect().scaleEffect(1.5f);

			DualLabel lb = new DualLabel((App.platform.getLanguage().equals("vi") ? "Kỷ Lục Mới" : "New Record"), titleFont,
					Color.YELLOW,
					Color.GOLDENROD, 1.0f, 2);
			lb.setScale(0.58f);
			lb.setAlignment(Align.center);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2, 525,Align.center);

			lb = new DualLabel((App.platform.getLanguage().equals("vi") ? "Điểm Cao Nhất" : "Best Score"), titleFont,
					Color.GREEN,
					Color.FOREST, 1.0f, 2);
			lb.setAlignment(Align.center);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2, 650, Align.center);
		
		
			Image scoreImg = TextureFactory.createImage(gameAtlas, "highscore");
			scoreImg.setOrigin(Align.right);
			winGroup.addActor(scoreImg);
			scoreImg.setPosition(LayerManager.getViewportWidth()/2-20, 750,Align.right);

			lb = new DualLabel("" + BlockGame.getHighScore(), titleFont,
					Color.YELLOW, Color.GOLDENROD, 1.0f, 2);
			lb.setAlignment(Align.left);
			lb.setScale(1.2f);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2+10, 
					750, Align.left);
		} else {
			// Without a record, the screen shows the stored high score and this game's score side
			// by side, split 50 units either side of center.
			DualLabel lb;

			Image msgBg = TextureFactory.createImage(gameAtlas, "title_bar");
			winGroup.addActor(msgBg);
			msgBg.setPosition(LayerManager.getViewportWidth()/2, 200,Align.center);
			Image gameover = TextureFactory.createImage(gameAtlas, "gameover");
			winGroup.addActor(gameover);
			gameover.setPosition(LayerManager.getViewportWidth()/2, 190, Align.center);

			Image scoreImg = TextureFactory.createImage(gameAtlas, "highscore");
			scoreImg.setOrigin(Align.right);
			winGroup.addActor(scoreImg);
			scoreImg.setPosition(LayerManager.getViewportWidth()/2-50, 500,Align.right);

			lb = new DualLabel("" + BlockGame.getHighScore(), titleFont, Color.YELLOW, Color.GOLDENROD, 1.0f, 2);
			lb.setAlignment(Align.left);
			lb.setScale(1.2f);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2+50, 500, Align.left);

			lb = new DualLabel("Score :", titleFont, Color.WHITE, Color.GRAY, 1.0f, 2);
			lb.setScale(1.2f);
			lb.setAlignment(Align.right);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2-50, 600, Align.right);

			lb = new DualLabel("" + game.getCurrentScore(), titleFont, Color.WHITE, Color.GRAY, 1.0f, 2);
			lb.setScale(1.2f);
			lb.setAlignment(Align.left);
			winGroup.addActor(lb);
			lb.setPosition(LayerManager.getViewportWidth()/2+50, 600, Align.left);
		}

		Button playButton;
		playButton = TextureFactory.createButton(gameAtlas,
			"playbtn");
		winGroup.addActor(playButton);
		playButton.setPosition(LayerManager.getViewportWidth()/2, 1000,Align.center);
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// The play button turns off its own input on the first tap, so a second tap cannot
				// start the rating check or the restart twice.
				playButton.setTouchable(Touchable.disabled);
				SoundManager.play("click.mp3");
				
				// ask for a rating once, after enough finished games
				boolean alreadyRated = prefs.getBoolean("alreadyRating", false);
				// The threshold comes from the platform, with 3 used as the fallback value.
				int gameCountToRating = App.platform.getInt("gameCountToRating", 3); 
				// gameCount is the value read in the enclosing method before it was incremented.
				if (alreadyRated == false && gameCount >= gameCountToRating) {
					// The flag is saved before the prompt opens, so the prompt is shown at most
					// once, whichever of its buttons the player picks.
					prefs.putBoolean("alreadyRating", true);
					prefs.flush();
					winGroup.remove();
					winGroup = null;
					showRatePrompt();
				} else {
					// The origin is set to the viewport center so the 0.2 s shrink closes toward
					// the middle of the screen.
					winGroup.setOrigin(LayerManager.getViewportWidth() / 2,
						LayerManager.getViewportHeight() / 2);
					winGroup.addAction(
							Actions.sequence(
								Actions.scaleTo(0, 0, 0.2f),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			// Restarting needs both steps in this order: buildGameUi recreates the mainGroup
			// removed by the game-over screen, then startNewGame fills the new board.
			private boolean closeDialog(float delta,
					Actor orig) {
				winGroup.remove();
				winGroup = null;
				buildGameUi();
				startNewGame();
				return true;
			}
		});
		return true;
	}

	/**
	 * Shows a full-screen prompt with three buttons. Each button turns off its own input, removes
	 * the prompt, rebuilds the UI and starts a new game, and also logs its own analytics event.
	 * Only the five-star button additionally calls rateGame, after the new game is already set up.
	 */
	public void showRatePrompt() {
		if (rateGroup != null) {
			rateGroup.remove();
		}
		rateGroup = new Group();
		LayerManager.addActor(StageLayer.ui, rateGroup);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, Align.center);
		rateGroup.addActor(bg);
		
		String rateText = (App.platform.getLanguage().equals("vi") ? "Nếu bạn thích game của chúng tôi,\nxin hãy để lại đánh giá\ntrên Google Play"
				: "If you are interested in\nthis game, please leave a\nreview. Thanks!");
		Label lb = new Label(rateText, new Label.LabelStyle(titleFont, Color.WHITE));
		lb.setAlignment(Align.center);
		rateGroup.addActor(lb);
		lb.setPosition(LayerManager.getViewportWidth() / 2,
				200, Align.center);

		TextureRegion buttonRegion = TextureFactory.getRegion(gameAtlas,
				"redbtn");
		Button fiveStarsButton = TextureFactory.createButton(
				buttonRegion, titleFont, (App.platform.getLanguage().equals("vi") ? "5 Sao" : "5 Stars"), Color.WHITE, Color.GRAY, 1.0f, 0, -20);
		rateGroup.addActor(fiveStarsButton);
		fiveStarsButton.setPosition(LayerManager.getViewportWidth() / 2,
				600,Align.center);

		Button oneStarButton = TextureFactory.createButton(
				buttonRegion, titleFont, (App.platform.getLanguage().equals("vi") ? "1 Sao" : "1 Stars"), Color.WHITE, Color.GRAY, 1.0f, 0, -20);
		rateGroup.addActor(oneStarButton);
		oneStarButton.setPosition(LayerManager.getViewportWidth() / 2,
				770,Align.center);

		Button laterButton = TextureFactory.createButton(
				buttonRegion, titleFont, (App.platform.getLanguage().equals("vi") ? "Để Sau" : "Later"), Color.WHITE, Color.GRAY, 1.0f, 0, -20);
		rateGroup.addActor(laterButton);
		laterButton.setPosition(LayerManager.getViewportWidth() / 2,
				940, Align.center);

		fiveStarsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// Turning off input on the first tap, together with the null check, makes sure the
				// restart and rateGame run only once.
				fiveStarsButton.setTouchable(Touchable.disabled);
				if (rateGroup != null) {
					rateGroup.remove();
					rateGroup = null;
					buildGameUi();
					startNewGame();
					App.platform.logEvent("Rate5");
					App.platform.rateGame();
				}
			}
		});
		
		oneStarButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// Same single-use guard as the five-star button: no rating call, just the logged
				// event and a restart.
				oneStarButton.setTouchable(Touchable.disabled);
				if (rateGroup != null) {
					rateGroup.remove();
					rateGroup = null;
					App.platform.logEvent("Rate1");
					buildGameUi();
					startNewGame();
				}
			}
		});
		
		laterButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// Same single-use guard. Choosing "Later" still counts as answered, because
				// alreadyRating was saved before this prompt opened.
				laterButton.setTouchable(Touchable.disabled);
				if (rateGroup != null) {
					rateGroup.remove();
					rateGroup = null;
					App.platform.logEvent("RateLater");
					buildGameUi();
					startNewGame();
				}
			}
		});
	}

	/**
	 * Covers the screen with a background image, a title bar and a play button. Closing it only
	 * shrinks and removes the overlay, so the board beneath is left as it was.
	 */
	public void showPauseMenu() {
		if (pauseGroup != null) {
			pauseGroup.remove();
		}
		pauseGroup = new Group();
		LayerManager.addActor(StageLayer.ui, pauseGroup);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.setPosition(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, Align.center);
		pauseGroup.addActor(bg);
		Image msgBg = TextureFactory.createImage(gameAtlas, "title_bar");
		pauseGroup.addActor(msgBg);
		msgBg.setPosition(LayerManager.getViewportWidth()/2, 200,Align.center);
		
		Image pausing = TextureFactory.createImage(gameAtlas, "pausing");
		pauseGroup.addActor(pausing);
		pausing.setPosition(LayerManager.getViewportWidth()/2, 190, Align.center);

		Button playButton = TextureFactory.createButton(gameAtlas,
			"playbtn");
		pauseGroup.addActor(playButton);
		playButton.setPosition(LayerManager.getViewportWidth()/2, 1000,Align.center);
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// The null check keeps a tap from reaching a popup whose field has already been
				// cleared. The origin is set so the 0.2 s shrink closes toward the screen center.
				if (pauseGroup != null) {
					SoundManager.play("click.mp3");
					pauseGroup.setOrigin(LayerManager.getViewportWidth() / 2,
							LayerManager.getViewportHeight() / 2);
					pauseGroup.addAction(
							Actions.sequence(
								Actions.scaleTo(0, 0, 0.2f),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			private boolean closeDialog(float delta,
					Actor orig) {
				pauseGroup.remove();
				pauseGroup = null;
				return true;
			}
		});
	}


	public static TextureAtlas getGameAtlas() {
		return gameAtlas;
	}

	/**
	 * Returns the width measured in onShow, or 0 if the screen has not been shown yet.
	 */
	public static float getBlockWidth() {
		return blockWidth;
	}

	public static float getBlockHeight() {
		return blockHeight;
	}
}
