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
import com.ss.App;
import com.ss.render.actors.ShapeGroup;
import com.ss.render.actors.particles.ParticleActor;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.layers.AssetLoader;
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
     * Loaded in onShow; every static helper that draws from it, such as showToast and ItemButton,
     * needs onShow to have run first.
     */
    static TextureAtlas gameAtlas;
    static Preferences prefs;
	Group mainGroup;
	Group hudGroup;

	/**
	 * Both fonts are assigned in onShow, so showToast and the dialogs need onShow to have run
	 * before they are used.
	 */
	static BitmapFont smallFont, titleFont;
	DualLabel scoreLabel, highScoreLabel;
	GameBoard board;
	private Group 
		winGroup, pauseGroup, rateGroup, outOfMoveGroup;
	
	/**
	 * Size of one block image, read from the "block" region in onShow; it stays 0 until then.
	 */
	static float blockWidth, blockHeight;
	/**
	 * Each cell is the block plus 3 units of spacing, so a 60-wide block gives a 63-wide cell.
	 */
	public static float getCellWidth() {return blockWidth + 3;}
	public static float getCellHeight() {return blockHeight + 3;}

	static {
		// This runs at class load, so Gdx.app must already exist before GameScreen is first
		// touched.
		prefs = Gdx.app.getPreferences("System");
	}

	@Override
	public void onShow() {
		// The atlas and fonts must be loaded before buildGameUi and the block size reading below,
		// because both read them.
		gameAtlas = AssetLoader.getAtlas("playAtlas.atlas");
		smallFont = AssetLoader.getFont("font.fnt");
		titleFont = AssetLoader.getFont("font_lobster.fnt");
		Image blockImg = TextureFactory.createImage(gameAtlas, "block");
		blockWidth = blockImg.o();
		blockHeight = blockImg.p();

		// Pools are registered before any UI exists, because later code looks them up by file
		// name, as with "baozou1p2.p" on the game-over screen.
		loadParticleEffects();

		loadSounds();
		buildGameUi();

		// A saved game is resumed if one loads; otherwise a fresh game starts.
		BlockGame b = BlockGame.load();
		if (b == null) {
			startNewGame();
		} else {
			resumeGame(b);
		}
	}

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
		// Sound is unmuted on every show, whatever the earlier state was.
		SoundManager.setMuted(false);
		SoundManager.playMusic();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void update() {
	}

	private void loadParticleEffects() {
		// The numbers after the atlas name are the pool sizes per effect; break effects get the
		// most because many blocks can clear at once.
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

	public Group createIntroDecor() {
		Group decoGrp = new Group();
		Image deco;
		deco = TextureFactory.createImage(gameAtlas, "l2");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(-200, 0);
		deco.h(200);
		deco.g(1.2f);
		deco.a(Actions.a(Actions.a(
			Actions.a(210, 10, Interpolation.x),
			Actions.a(200, 10, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, -10, 10, Interpolation.x),
				Actions.a(0, 10, 10, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l5");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(150, 80);
		deco.h(0);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(20, 20, Interpolation.x),
				Actions.a(0, 20, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, -10, 20, Interpolation.x),
				Actions.a(0, 10, 20, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l3");
		deco.c(1);
		decoGrp.c(deco);
		deco.g(1.2f);
		deco.a(-450, 100);
		deco.h(0);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(20, 20, Interpolation.x),
				Actions.a(0, 20, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, -10, 20, Interpolation.x),
				Actions.a(0, 10, 20, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l4");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(260, 120);
		deco.h(0);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(20, 20, Interpolation.x),
				Actions.a(0, 20, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, -10, 20, Interpolation.x),
				Actions.a(0, 10, 20, Interpolation.x))));
		// Decorations must not take touches meant for the board underneath.
		decoGrp.a(Touchable.disabled);
		return decoGrp;
	}

	public Group createOutroDecor() {
		Group decoGrp = new Group();
		Image deco;
		deco = TextureFactory.createImage(gameAtlas, "l6");
		deco.c(1);
		deco.a(LayerManager.getViewportWidth() / 2, LayerManager
				.getViewportHeight() / 2, 1);
		decoGrp.c(deco);
		deco.a(-430, 0);
		deco.h(40);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(70, 10, Interpolation.x),
				Actions.a(40, 10, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, 20, 10, Interpolation.x),
				Actions.a(0, -20, 10, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l6");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(-140, 40);
		deco.g(1.1f);
		deco.h(10);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(40, 16, Interpolation.x),
				Actions.a(20, 16, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, -20, 16, Interpolation.x),
				Actions.a(0, 20, 16, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l2");
		Image centerDeco = deco;
		deco.c(1);
		decoGrp.c(deco);
		deco.a(70, 0);
		deco.f(0.8f);
		deco.h(0);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(-10, 7, Interpolation.x),
				Actions.a(0, 7, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, 20, 7, Interpolation.x),
				Actions.a(0, -20, 7, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l1");
		deco.c(1);
		// Placed relative to centerDeco's position, so moving that image also moves this one.
		decoGrp.c(deco);
		// placed relative to the previous "l2" decoration
		deco.a(centerDeco.m() + 270, -90);
		deco.h(-10);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(-30, 6, Interpolation.x),
				Actions.a(-10, 6, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, 20, 7, Interpolation.x),
				Actions.a(0, -20, 7, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l2");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(-550, -50);
		deco.f(0.8f);
		deco.h(90);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(95, 7, Interpolation.x),
				Actions.a(90, 7, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, 20, 7, Interpolation.x),
				Actions.a(0, -20, 7, Interpolation.x))));
		deco = TextureFactory.createImage(gameAtlas, "l1");
		deco.c(1);
		decoGrp.c(deco);
		deco.a(-550, -180);
		deco.h(90);
		deco.a(Actions.a(
			Actions.a(
				Actions.a(90, 6, Interpolation.x),
				Actions.a(85, 6, Interpolation.x))));
		deco.a(Actions.a(
			Actions.a(
				Actions.a(0, 20, 7, Interpolation.x),
				Actions.a(0, -20, 7, Interpolation.x))));
		decoGrp.a(Touchable.disabled);
		return decoGrp;
	}

	/**
	 * Safe to call again when a game restarts: the earlier mainGroup is handled first and every
	 * reference is rebuilt, including board, scoreLabel and highScoreLabel.
	 */
	public void buildGameUi() {
		if (mainGroup != null) {
			mainGroup.b();
		}
		mainGroup = new Group();
		LayerManager.addActor(StageLayer.ui, mainGroup);
		mainGroup.a(0, -App.screenOffset);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, 1);
		// The background goes on the bottom layer, not in mainGroup, so it stays behind every UI
		// group.
		LayerManager.addActor(StageLayer.bottom, bg);

		// board must be recreated before startNewGame or resumeGame, because both use it.
		board = new GameBoard(this);
		board.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 50);
		mainGroup.c(board);
		mainGroup.d(
				LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2);

		hudGroup = new Group();
		hudGroup.a(
				LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 490);
		mainGroup.c(hudGroup);

		Image header = TextureFactory.createImage(gameAtlas, "header");
		hudGroup.c(header);
		header.a(0, 0, 1);

		Image oil = TextureFactory.createImage(getGameAtlas(), "l8");
		hudGroup.c(oil);
		oil.a(-410, -100);
		
		Button pauseBtn = TextureFactory.createButton(gameAtlas, "pausebtn");
		hudGroup.c(pauseBtn);
		// Positions are relative to the header's width, so the HUD follows the header image's
		// size.
		pauseBtn.a(header.o() / 2 - 30, -8, 16);
		pauseBtn.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				SoundManager.play("click.mp3");
				showPauseMenu();
				super.clicked(event, x, y);
			}
		});

		Image highscorePanel = TextureFactory.createImage(gameAtlas, "highscorepanel");
		hudGroup.c(highscorePanel);
		highscorePanel.a(
				-header.o() / 2 + 30, -10, 8);

		Image lb = TextureFactory.createImage(gameAtlas, "leaderboard");
		hudGroup.c(lb);
		lb.a(
				-header.o() / 2 + 80, -10, 1);

		highScoreLabel = new DualLabel("0", titleFont,
				Color.valueOf("f9ea63ff"), Color.valueOf("5b3104ff"), 1.05f, 3);
		highScoreLabel.e(1);
		hudGroup.c(highScoreLabel);
		// Placed from highscorePanel's measured position, so the panel must be added and placed
		// first.
		highScoreLabel.a(
				highscorePanel.a(1) + 30, highscorePanel.b(1) - 5, 1);

		Image scorePanel = TextureFactory.createImage(gameAtlas, "scorepanel");
		hudGroup.c(scorePanel);
		// scorePanel is chained to the right of highscorePanel, and scoreLabel is chained to
		// scorePanel.
		scorePanel.a(highscorePanel.a(16) + 15,
				highscorePanel.b(1), 8);

		scoreLabel = new DualLabel("0", titleFont, Color.a, Color.c, 1.05f, 3);
		scoreLabel.e(1);
		hudGroup.c(scoreLabel);
		scoreLabel.a(
				scorePanel.a(1), scorePanel.b(1) - 5, 1);

		Group outro = createOutroDecor();
		mainGroup.c(outro);
		outro.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 + 460);

		Group intro = createIntroDecor();
		mainGroup.c(intro);
		intro.a(LayerManager.getViewportWidth() / 2,
				App.screenOffset / 2 + -120);
	}

	/**
	 * Needs buildGameUi to have created board; the game restart paths call buildGameUi just before
	 * this.
	 */
	public void startNewGame() {
		BlockGame.newGame();
		board.a(DelegateAction.create(GameScreen::ignoreTouch));
		setHighScore(BlockGame.getHighScore());
		App.ConfigLookup.logEvent("BlockPuzzle_NewGame");
	}

	static private boolean ignoreTouch(float delta, Actor orig) {
		return true;
	}

	/**
	 * Start and end of the count are both the saved score, so the label shows the score at once
	 * instead of counting up.
	 */
	public void resumeGame(BlockGame loaded) {
		board.loadBoard(DelegateAction.create(GameScreen::alwaysTrue), loaded);
		animateScore(loaded.getScore(), loaded.getScore());
		setHighScore(BlockGame.getHighScore());
		App.ConfigLookup.logEvent("BlockPuzzle_ResumeGame");
	}

	static private boolean alwaysTrue(float delta, Actor orig) {
		return true;
	}

	/**
	 * Runs the given action on mainGroup after a 0.2 s step.
	 */
	public void runUiAction(Action action) {
		mainGroup.a(Actions.a(
			Actions.b(0, 0, 0.2f),
			action));
	}

	public void animateScore(long from, long to) {
		scoreLabel.a(CounterAction.create(0.3f, from, to,
				0.15f));
	}

	/**
	 * Uses the static smallFont, so it works only after onShow has loaded fonts; the label goes on
	 * the top layer above every dialog.
	 */
	public static void showToast(String msg) {
		Label lbl = new Label(
				msg, new Label.LabelStyle(smallFont,
						Color.A));
		lbl.e(1);
		LayerManager.addActor(StageLayer.top, lbl);
		lbl.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight(), 1);
		lbl.a(Actions.a(0, -60
				- App.topOffset, 0.2f));
		lbl.a(Actions.a(2.0f, Actions.a()));
	}

	public void setHighScore(long hs) {
		highScoreLabel.setText("" + hs);
	}

	/**
	 * A button for one continue item: the item image plus a video icon in its corner.
	 */
	public class ItemButton 
	extends Group {
		public int count = 0;
		public int itemType = -1;
		Image itemImage;
		public ItemButton(
				int type, int _count, TextureRegion t) {
			super();
			itemType = type;
			count = _count;
			Gdx.app.a("count ", "" + _count);
			itemImage = new Image(t);
			c(itemImage);
			itemImage.a(0, 0, 1);
			Image icon = TextureFactory.createImage(
					GameScreen.gameAtlas, "videoicon");
			icon.a(itemImage.m()
					+ itemImage.o() - 40, itemImage.n() + 20);
			c(icon);
		}

		/**
		 * Rebuilds the button from the item image alone, dropping the video icon; it is used for
		 * an item already spent.
		 */
		public void refresh() {
			H();
			c(itemImage);
			itemImage.a(Color.c);
		}
	}

	/**
	 * Any open out-of-move dialog is handled first and replaced, so only one exists at a time.
	 */
	public void showOutOfMovePopup() {
		if (outOfMoveGroup != null) {
			outOfMoveGroup.b();
			outOfMoveGroup = null;
		}
		outOfMoveGroup = new Group();
		outOfMoveGroup.d(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2);
		// A full-viewport rect at 0.8 alpha that dims the board behind the dialog.
		ShapeGroup bg = new ShapeGroup();
		bg.addRect(true, 0, 0, LayerManager
				.getViewportWidth(), LayerManager.getViewportHeight());
		bg.c(LayerManager.getViewportWidth(),
				LayerManager.getViewportHeight());
		bg.b(0, 0, 0, 0.8f);
		bg.a(LayerManager.getViewportWidth() / 2
				, LayerManager.getViewportHeight() / 2, 1);
		outOfMoveGroup.c(bg);

		BitmapFont fnt = titleFont;
		Color fc = Color.t;

		// The "vi" language gets Vietnamese text; every other language gets English.
		Label lbl = new Label(
				(App.ConfigLookup.getLanguage().equals("vi") ? "Không còn nước đi" : "Out of move"),
				new Label.LabelStyle(fnt, fc));
		lbl.e(1);
		outOfMoveGroup.c(lbl);
		lbl.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 300,1);
		lbl.i(4.0f);
		// The item choices are built only after the title has finished animating.
		lbl.a(Actions.a(
			MoveLerpAction.create(1.9f, 1.9f, 0.5f, Interpolation.O),
			DelegateAction.create(this::buildItemDialog)));
		LayerManager.addActor(StageLayer.ui, outOfMoveGroup);
	}

	/**
	 * Adds the item choices to outOfMoveGroup, so showOutOfMovePopup must have created that group
	 * first.
	 */
	private boolean buildItemDialog(float delta,
			Actor orig) {

		BitmapFont fnt = titleFont;
		Color fc = Color.t;
		Label lbl = new Label(
				(App.ConfigLookup.getLanguage().equals("vi") ? "Chọn một vật phẩm để chơi tiếp?" : "Select an item to continue?"),
				new Label.LabelStyle(fnt, fc));
		lbl.e(1);
		outOfMoveGroup.c(lbl);
		lbl.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 - 200,
				1);
		TextureRegion t;
		ItemButton ib;
		t = TextureFactory.getRegion(gameAtlas,
				"item_hammer");
		ib = new ItemButton(0,
				BlockGame.getHammerCount(), t);
		outOfMoveGroup.c(ib);
		ib.a(LayerManager.getViewportWidth() / 2 + 150, 700, 1);
		BlockGame b = BlockGame.getInstance();
		// An item already used this game is shown greyed, with no pulse and no click listener.
		if (b.isHammerUsed()) {
			ib.refresh();
		} else {
			ib.a(
				Actions.a(
					Actions.a(
						Actions.c(0.1f, 0.1f, 0.7f),
						Actions.c(-0.1f, -0.1f, 0.7f))));
			ib.a(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x,
						float y) {
					super.clicked(event, x, y);
					// The item is granted only when the video reports success; if the video is not
					// ready, the player only sees a toast.
					if (App.ConfigLookup.isVideoReady()) {
						App.ConfigLookup.showVideo(t -> onAdResult(t));
					} else {
						showToast(
								(App.ConfigLookup.getLanguage().equals("vi") ? "Video chưa sẵn sàng, hãy thử lại sau" : "Video is not ready, try again later!"));
					}	
				}
				private void onAdResult(boolean t) {
					if (t) {
						// Touch is turned off during the closing animation so a second tap cannot
						// trigger it twice.
						outOfMoveGroup.a(Touchable.disabled);
						outOfMoveGroup.a(
							Actions.a(
								Actions.b(0, 0, 0.3f, Interpolation.N),
								DelegateAction.create(this::closeDialog)));
					} else {
						showToast(
								(App.ConfigLookup.getLanguage().equals("vi") ? "Video đã có lỗi" : "Video unfinished!"));
					}	
				}
				private boolean closeDialog(float delta,
						Actor orig) {
					outOfMoveGroup.b();
					outOfMoveGroup = null;
					board.activateHammer();
					return true;
				}
			});
		}
		t = TextureFactory.getRegion(gameAtlas,
				"item_rocket");
		ib = new ItemButton(0,
				BlockGame.getHammerCount(), t);
		outOfMoveGroup.c(ib);
		ib.a(LayerManager.getViewportWidth() / 2 - 150, 700, 1);
		b = BlockGame.getInstance();
		if (b.isRocketUsed()) {
			ib.refresh();
		} else {
			ib.a(
				Actions.a(
					Actions.a(
						Actions.c(0.1f, 0.1f, 0.7f),
						Actions.c(-0.1f, -0.1f, 0.7f))));
			ib.a(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x,
						float y) {
					super.clicked(event, x, y);
					if (App.ConfigLookup.isVideoReady()) {
						App.ConfigLookup.showVideo(t -> onAdResult(t));
					} else {
						showToast(
								(App.ConfigLookup.getLanguage().equals("vi") ? "Video chưa sẵn sàng, hãy thử lại sau" : "Video is not ready, try again later!"));
					}	
				}
				private void onAdResult(boolean t) {
					if (t) {
						outOfMoveGroup.a(Touchable.disabled);
						outOfMoveGroup.a(
							Actions.a(
								Actions.b(0, 0, 0.3f, Interpolation.N),
								DelegateAction.create(this::closeDialog)));
					} else {
						showToast(
								(App.ConfigLookup.getLanguage().equals("vi") ? "Video đã có lỗi" : "Video unfinished!"));
					}	
				}
				private boolean closeDialog(float delta,
						Actor orig) {
					outOfMoveGroup.b();
					outOfMoveGroup = null;
					board.activateRocket();
					return true;
				}
			});
		}

		fnt = titleFont;
		fc = Color.a;
		TextureRegion t2 = TextureFactory.getRegion(gameAtlas, "redbtn");
		Button bb = TextureFactory.createButton(
				t2, fnt, (App.ConfigLookup.getLanguage().equals("vi") ? "Không Cám Ơn!" : "No Thank"), fc, Color.c, 1.0f, 0, -20);
		
		bb.A().M = 0;
		bb.a(
			Actions.a(
				1.0f,
				Actions.b(0.4f)));
		outOfMoveGroup.c(bb);
		bb.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2 + 400
				, 1);
		bb.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// The null checks guard against a second tap after the dialog has already closed.
				if (outOfMoveGroup != null) {
					outOfMoveGroup.a(
							Actions.a(
								Actions.b(0, 0, 0.3f, Interpolation.N),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			private boolean closeDialog(float delta,
					Actor orig) {
				if (outOfMoveGroup != null) {
					outOfMoveGroup.b();
					outOfMoveGroup = null;
					// Runs only when the dialog actually closed, so the decline is reported at
					// most once.
					board.declineContinue();
				}
				return true;
			}
		});
		return true;
	}

	public void scheduleGameOver() {
		runUiAction(DelegateAction.create(this::showGameOverScreen));
	}

	private boolean showGameOverScreen(float delta,
			Actor orig) {
		BlockGame b = BlockGame.getInstance();
		// The game screen is dropped; buildGameUi must run again before the next game, which
		// closeDialog and the rate buttons do.
		mainGroup.b();
		mainGroup = null;

		if (winGroup != null) {
			winGroup.b();
		}
		winGroup = new Group();
		LayerManager.addActor(StageLayer.ui, winGroup);
		SoundManager.play("win.ogg");
		// gc keeps the count from before this game, and the rating check below uses that value.
		// With the default threshold of 3, the prompt first appears after the fourth finished
		// game.
		int gc = prefs.getInteger("gameCount", 0);
		prefs.putInteger("gameCount", gc + 1);
		prefs.a();
		
		// A new high score gets the trophy screen; any other result gets the game-over panel with
		// the score.
		if (b.isNewHighScore()) {
			Image jiangbei2 = TextureFactory.createImage(gameAtlas, "highscorelogo");
			jiangbei2.c(1);
			winGroup.c(jiangbei2);
			jiangbei2.a(LayerManager
					.getViewportWidth()/2, 370,1);
			jiangbei2.g(4.0f);
			jiangbei2.a(Actions.b(1.0f,
					1.0f, 0.5f, Interpolation.M));
			jiangbei2.a(Actions.a(0,
					50, 0.5f, Interpolation.M));
			ParticleActor e2 = ParticleEffectPool.findByName("baozou1p2.p").
					spawn(winGroup, LayerManager.getViewportWidth()/2, 420);
			// Set true on the effect spawned into winGroup above.
			e2.d(true);
			e2.getEffect().a(1.5f);

			DualLabel lb = new DualLabel((App.ConfigLookup.getLanguage().equals("vi") ? "Kỷ Lục Mới" : "New Record"), titleFont,
					Color.t,
					Color.v, 1.0f, 2);
			lb.g(0.58f);
			lb.e(1);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2, 525,1);

			lb = new DualLabel((App.ConfigLookup.getLanguage().equals("vi") ? "Điểm Cao Nhất" : "Best Score"), titleFont,
					Color.o,
					Color.r, 1.0f, 2);
			lb.e(1);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2, 650, 1);
		
		
			Image scoreImg = TextureFactory.createImage(gameAtlas, "highscore");
			scoreImg.c(16);
			winGroup.c(scoreImg);
			scoreImg.a(LayerManager.getViewportWidth()/2-20, 750,16);

			lb = new DualLabel("" + BlockGame.getHighScore(), titleFont,
					Color.t, Color.v, 1.0f, 2);
			lb.e(8);
			lb.g(1.2f);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2+10, 
					750, 8);
		} else {
			BitmapFont fnt = titleFont;
			Color fc = Color.t;
			DualLabel lb;

			Image msgBg = TextureFactory.createImage(gameAtlas, "title_bar");
			winGroup.c(msgBg);
			msgBg.a(LayerManager.getViewportWidth()/2, 200,1);
			Image gameover = TextureFactory.createImage(gameAtlas, "gameover");
			winGroup.c(gameover);
			gameover.a(LayerManager.getViewportWidth()/2, 190, 1);

			Image scoreImg = TextureFactory.createImage(gameAtlas, "highscore");
			scoreImg.c(16);
			winGroup.c(scoreImg);
			scoreImg.a(LayerManager.getViewportWidth()/2-50, 500,16);

			lb = new DualLabel("" + BlockGame.getHighScore(), fnt, fc, Color.v, 1.0f, 2);
			lb.e(8);
			lb.g(1.2f);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2+50, 500, 8);

			lb = new DualLabel("Score :", fnt, Color.a, Color.c, 1.0f, 2);
			lb.g(1.2f);
			lb.e(16);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2-50, 600, 16);

			lb = new DualLabel("" + b.getScore(), fnt, Color.a, Color.c, 1.0f, 2);
			lb.g(1.2f);
			lb.e(8);
			winGroup.c(lb);
			lb.a(LayerManager.getViewportWidth()/2+50, 600, 8);
		}

		Button bb;
		bb = TextureFactory.createButton(gameAtlas,
			"playbtn");
		winGroup.c(bb);
		bb.a(LayerManager.getViewportWidth()/2, 1000,1);
		bb.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// Touch is turned off at once so a double tap cannot start two restarts.
				bb.a(Touchable.disabled);
				SoundManager.play("click.mp3");
				
				// ask for a rating once, after enough finished games
				boolean b = prefs.getBoolean("alreadyRating", false);
				int cntRate = App.ConfigLookup.getInt("gameCountToRating", 3); 
				// alreadyRating is saved before the prompt opens, so the prompt is shown at most
				// once, whichever button the player picks.
				if (b == false && gc >= cntRate) {
					prefs.putBoolean("alreadyRating", true);
					prefs.a();
					winGroup.b();
					winGroup = null;
					showRatePrompt();
				} else {
					winGroup.d(LayerManager.getViewportWidth() / 2,
						LayerManager.getViewportHeight() / 2);
					winGroup.a(
							Actions.a(
								Actions.b(0, 0, 0.2f),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			private boolean closeDialog(float delta,
					Actor orig) {
				winGroup.b();
				winGroup = null;
				// The UI must be rebuilt before startNewGame, because that method uses board.
				buildGameUi();
				startNewGame();
				return true;
			}
		});
		return true;
	}

	/**
	 * Every button below closes the prompt and starts a new game; only "5 Stars" also opens the
	 * rating.
	 */
	public void showRatePrompt() {
		if (rateGroup != null) {
			rateGroup.b();
		}
		rateGroup = new Group();
		LayerManager.addActor(StageLayer.ui, rateGroup);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, 1);
		rateGroup.c(bg);
		
		String rtxt = (App.ConfigLookup.getLanguage().equals("vi") ? "Nếu bạn thích game của chúng tôi,\nxin hãy để lại đánh giá\ntrên Google Play"
				: "If you are interested in\nthis game, please leave a\nreview. Thanks!");
		Label lb = new Label(rtxt, new Label.LabelStyle(titleFont, Color.a));
		lb.e(1);
		rateGroup.c(lb);
		lb.a(LayerManager.getViewportWidth() / 2,
				200, 1);

		TextureRegion pt;
		pt = TextureFactory.getRegion(gameAtlas,
				"redbtn");
		Button bb = TextureFactory.createButton(
				pt, titleFont, (App.ConfigLookup.getLanguage().equals("vi") ? "5 Sao" : "5 Stars"), Color.a, Color.c, 1.0f, 0, -20);
		rateGroup.c(bb);
		bb.a(LayerManager.getViewportWidth() / 2,
				600,1);

		pt = TextureFactory.getRegion(gameAtlas,
				"redbtn");
		Button cb = TextureFactory.createButton(
				pt, titleFont, (App.ConfigLookup.getLanguage().equals("vi") ? "1 Sao" : "1 Stars"), Color.a, Color.c, 1.0f, 0, -20);
		rateGroup.c(cb);
		cb.a(LayerManager.getViewportWidth() / 2,
				770,1);

		pt = TextureFactory.getRegion(gameAtlas,
				"redbtn");
		Button db = TextureFactory.createButton(
				pt, titleFont, (App.ConfigLookup.getLanguage().equals("vi") ? "Để Sau" : "Later"), Color.a, Color.c, 1.0f, 0, -20);
		rateGroup.c(db);
		db.a(LayerManager.getViewportWidth() / 2,
				940, 1);

		bb.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				bb.a(Touchable.disabled);
				// The null check keeps a repeated click from rebuilding the game twice.
				if (rateGroup != null) {
					rateGroup.b();
					rateGroup = null;
					buildGameUi();
					startNewGame();
					App.ConfigLookup.logEvent("Rate5");
					App.ConfigLookup.rateGame();
				}
			}
		});
		
		cb.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				cb.a(Touchable.disabled);
				if (rateGroup != null) {
					rateGroup.b();
					rateGroup = null;
					App.ConfigLookup.logEvent("Rate1");
					buildGameUi();
					startNewGame();
				}
			}
		});
		
		db.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				db.a(Touchable.disabled);
				if (rateGroup != null) {
					rateGroup.b();
					rateGroup = null;
					App.ConfigLookup.logEvent("RateLater");
					buildGameUi();
					startNewGame();
				}
			}
		});
	}

	public void showPauseMenu() {
		// Any existing pause menu is handled first, so repeated taps leave one menu.
		if (pauseGroup != null) {
			pauseGroup.b();
		}
		pauseGroup = new Group();
		LayerManager.addActor(StageLayer.ui, pauseGroup);
		Image bg;
		bg = TextureFactory.createImage(gameAtlas, "bg");
		bg.a(LayerManager.getViewportWidth() / 2,
				LayerManager.getViewportHeight() / 2, 1);
		pauseGroup.c(bg);
		Image msgBg = TextureFactory.createImage(gameAtlas, "title_bar");
		pauseGroup.c(msgBg);
		msgBg.a(LayerManager.getViewportWidth()/2, 200,1);
		
		Image pausing = TextureFactory.createImage(gameAtlas, "pausing");
		pauseGroup.c(pausing);
		pausing.a(LayerManager.getViewportWidth()/2, 190, 1);

		Button bb = TextureFactory.createButton(gameAtlas,
			"playbtn");
		pauseGroup.c(bb);
		bb.a(LayerManager.getViewportWidth()/2, 1000,1);
		bb.a(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				// The null check stops a second tap from restarting the close animation.
				if (pauseGroup != null) {
					SoundManager.play("click.mp3");
					pauseGroup.d(LayerManager.getViewportWidth() / 2,
							LayerManager.getViewportHeight() / 2);
					pauseGroup.a(
							Actions.a(
								Actions.b(0, 0, 0.2f),
								DelegateAction.create(this::closeDialog)));	
				}
			}
			private boolean closeDialog(float delta,
					Actor orig) {
				pauseGroup.b();
				pauseGroup = null;
				return true;
			}
		});
	}


	public static TextureAtlas getGameAtlas() {
		return gameAtlas;
	}

	public static float getBlockWidth() {
		return blockWidth;
	}

	public static float getBlockHeight() {
		return blockHeight;
	}
}
