/*
 * A full-screen MIDP canvas that acts as the game's screen state machine: each paint call advances
 * the frame counter gameTime, runs a pending fade, switches on the static gameStatus to request
 * the current screen's drawing, adds the system-event and reminder overlays, and then calls
 * Tools.drawAll. The many Tools.add* calls carry layer numbers, so the order of calls within a
 * frame does not alone set stacking. setST is the single way to change state: it resets the shared
 * per-state counter index, clears effects and can defer the switch through nextStatus. The pointer
 * callbacks refill the idle timer, feed drag coordinates to Window on the boss-select screen, and
 * forward every touch to UI. Most fields are static and shared with Engine, UI, Window, Map and
 * Rank.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GCanvas extends Canvas {
	static boolean isFree = true;
	/**
	 * Pauses whenever the game is past the opening states and not already paused. The splash and
	 * prompt states are all ≤ ST_OPEN, so they never pause; Message.sendpp also blocks the pause.
	 * The running state is kept in pauseSt so pauseCtrl can return to it.
	 */
	public void showNotify() {
		if (gameStatus != ST_PAUSE && !Message.sendpp && gameStatus > ST_OPEN) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;

		}
	}

	/**
	 * Uses the same condition as showNotify. When the canvas is hidden, music stops and the game
	 * parks in ST_PAUSE, remembering the running state in pauseSt.
	 */
	public void hideNotify() {

		if (gameStatus != ST_PAUSE && !Message.sendpp && gameStatus > ST_OPEN) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
	}

	/**
	 * Pulses the pause image with the scale sequence 1,2,1,1, one step every 3 paints. For
	 * example, gameTime 3..5 gives index 1 and scale 2. The image is centred on the screen plus
	 * the camera offset.
	 */
	void pauseDraw(Graphics g) {
		int[] scale = { 1, 2, 1, 1 };
		int index = (gameTime / 3) % 4;
		Tools.addImage(14, 1, 320 + Map.setOffX, 180 + Map.setOffY, 0,
				scale[index], scale[index], (byte) 4, (byte) 0, 0, null);
	}

	/**
	 * Any key resumes the game: the key code is ignored, the state saved in pauseSt is restored
	 * and the music restarts.
	 */
	void pauseCtrl(int key) {
		gameStatus = pauseSt;
		Sound.playCurMusic();
	}

	/**
	 * Holds the state that was active when a pause began. It is written by showNotify, hideNotify
	 * and the idle auto-pause in paint.
	 */
	static byte pauseSt;

	public static final int SCREEN_WIDTH = 640;
	public static final int SCREEN_HEIGHT = 360;
	protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Both measures come from the small system font. strW is the width of one CJK glyph, and
	 * drawMoreGame uses it to centre 10-character lines.
	 */
	public static int strHeight = FONT_SMALL.getHeight();
	public static int strW = FONT_SMALL.charWidth('字');

	/**
	 * 虚拟键对应码值 作按键映射
	 */
	public final static int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_LS = -6, KEY_RS = -7, KEY_OK = -5,
	KEY_BACK = -11;
	/**
	 * 数字键定义
	 */
	public static final byte KEY_0 = '0', KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_7 = '7',
			KEY_8 = '8', KEY_9 = '9', KEY_STAR = '*', KEY_POUND = '#';
	/** ** **** *系统游戏状态的值*** **** ** **/
	protected static final byte ST_SP = -4, ST_CP = -3, ST_ISSOUND = -2,

	ST_LOADOPEN = -1,
	/** 开场状态 */
	ST_OPEN = 0,
	/** 过渡状态 及资源加载提示 */
	ST_LOADING = 1,
	/** 菜单状态 */
	ST_MENU = 2,
	/** 中间菜单状态 */
	ST_MIDMENU = 3,
	/** 设置状态 */
	ST_SETUP = 4,
	/** 帮助 */
	ST_HELP = 5,
	/** 关于 */
	ST_ABOUT = 6,
	/** 游戏中状态 */
	ST_PLAY = 7,
	/** 游戏结束 */
	ST_OVER = 8,
	/** 暂停状态 */
	ST_PAUSE = 9,
	/** 保存记录状态 */
	ST_SAVE = 12,
	/** 开始特效 */
	ST_START_EFFECT = 13,
	/** 过关 特效 */
	ST_PASS_EFFECT = 14,
	/** 游戏准备 */
	ST_READY = 15,
	/** 游戏通关 */
	ST_PASS_GAME = 16,
	/** 退出游戏状态 */
	ST_QUIT = 17,
	/** 返回游戏 */
	ST_BACK = 18,

	ST_READ = 27,
	/** 系统设置 */
	ST_SYSTEM = 29,
	/** 赛季状态 */
	ST_SEASON = 37,
	/** 排行榜状态 */
	ST_RANK = 39,
	/** 返回主菜单 */
	ST_SURE_RETURN = 40,
	/** 出售状态 */
	ST_SELL = 52,
	/** 加载下一关 */
	ST_LOADNEXT = 61,

	/** 选择boss状态 */
	ST_CHOOSEBOSS = 97,
	/** 选择rank状态 */
	ST_CHOOSERANK = 98,
	/** 更多游戏 */
	ST_MORE_GAME = 100,
	ST_PP = 99;

	/**
	 * This is a systemEvent id, not a gameStatus value, so it does not clash with ST_READ although
	 * both are 27.
	 */
	static final byte SYS_SURE_RETURN = 27;
	/** 游戏状态 */
	static byte gameStatus = ST_SP, lastStatus = ST_SP, nextStatus = ST_SP;
	/** 当前状态内的计数/索引 */
	static int index = 0;
	/**游戏跑动帧计数器*/
	static int gameTime = 0;// 帧刷新计数器
	/**引擎实例*/
	Engine engine;
	/**画布实例*/
	static GCanvas me;
	/**
	 * These singletons are created once in the constructor and reached statically by the rest of
	 * the game.
	 */
	static Sound sound;
	static Message msg;
	static Window window;


	/**
	 * Registers this instance in the static me field, then builds the engine, sound, window and
	 * message objects. It switches to full screen and opens the record store through
	 * Record.initDB.
	 */
	public GCanvas() {
		me = this;
		engine = new Engine();
		sound = new Sound();
		window = new Window();
		this.setFullScreenMode(true);
		msg =new Message();
		Record.initDB();
	}

	/**是否使用双缓冲*/
	static boolean useBuff = false;
	static int ScreenW = 0, ScreenH = 0;
	static Image gameBuff = null;
	static Graphics g2 ;
static {
		// useBuff is false when the class loads, so no off-screen image is made. In that case
		// paint points g2 at the screen Graphics each frame, and the final drawImage copy is
		// skipped.
		if (useBuff) {
			gameBuff = Image.createImage(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
			g2 = gameBuff.getGraphics();
		}
	}
	/**
	 * The idle budget is counted in paint calls. Every pointer handler refills pauseTime to this
	 * value.
	 */
	static short pauseTimeMax = 1200;
	int pauseTime = pauseTimeMax;

	protected void paint(Graphics g) {
		// The idle auto-pause only counts down on the rank screen while no system event is open.
		// When pauseTime reaches 0, the state is saved and setST enters ST_PAUSE. pauseTime is not
		// refilled here, only by pointer events.
		if ((!Message.sendpp && gameStatus != ST_PAUSE && gameStatus == ST_RANK)  && systemEvent == SYS_NULL)
		  {
			if (--pauseTime <= 0) {
				Sound.pauseCurMusic();
				pauseSt = gameStatus;
				setST(ST_PAUSE, 0);
			}
		}
		// Without buffering, g2 aliases the screen Graphics for this call. Static helpers that
		// draw through g2 therefore hit the screen directly.
		if (!useBuff) {
			g2 = g;
		}
		g2.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g2.setFont(FONT_SMALL);
		// gameTime counts paint calls and drives every blink and frame cycle in this class, for
		// example (gameTime / 3) % 4 for four-step animations.
		gameTime++;
		Engine.drawScreenFlash();
		// While isSkip is set, one overlay step is drawn per paint. When drawChangeStatusEffect
		// reports its 15th step, the deferred nextStatus becomes current and the fade index is
		// reset.
		if (isSkip) {
			if (drawChangeStatusEffect()) {
				gameStatus = nextStatus;
				isSkip = false;
				alfIndex = 0;
			}
		}
		
		g.setFont(FONT_SMALL);
		// 绘制通讯
		msg.paint(Map.setOffX, Map.setOffY,   7000);
		// 画面居中
		if (gameStatus == ST_MENU || gameStatus == ST_SETUP || gameStatus == ST_HELP || gameStatus == ST_ABOUT  || gameStatus ==ST_QUIT
		|| gameStatus ==ST_SEASON|| gameStatus == ST_CHOOSERANK || gameStatus == ST_CHOOSEBOSS || gameStatus ==ST_LOADING|| gameStatus==ST_LOADNEXT ){
			// These menu-style screens are laid out in absolute screen coordinates, so the camera
			// offset is zeroed before they draw.
			Map.setOffX = 0;
			Map.setOffY = 0;
		}
		Effect.drawEffect();
		switch (gameStatus) {
		case ST_SP:// sp
			drawCleanScreen(g2, 0);
			drawSP(g2);
			break;
		case ST_CP:// cp
			drawCleanScreen(g2, 0);
			drawCP(g2);
			break;
		case ST_ISSOUND:// 是否打开音效

			drawCleanScreen(g2, 0);
			drawSound();
			break;
		// Shows the loading screen every frame. Once Engine.loadCompleted is true, it calls
		// Engine.sourceManager with SM_TYPE, and repeats that call on each paint while the state
		// stays ST_LOADNEXT.
		case ST_LOADNEXT:
			drawLoad(Map.setOffX, Map.setOffY);
			if (Engine.loadCompleted) {
				System.out.println("loadCompleted = " + Engine.loadCompleted);
				Engine.sourceManager(SM_TYPE);
			}
			break;
		case ST_LOADING:
			drawLoad(Map.setOffX, Map.setOffY );
			break;
		case ST_MENU: // 菜单
			menuDraw(0);
			break;
		case ST_SETUP:// 设置
			drawMenuStep(0);
			break;
		case ST_HELP:// 帮助
			drawHelp();
			break;
		case ST_ABOUT:// 关于
			drawAbout();
			break;
		case ST_QUIT:// 退出游戏
			drawWriteWords(g2, "是否要退出游戏");
			break;
		// A solid red fill is drawn straight to g2 before the queued pass-game text.
		case ST_PASS_GAME:// 通关所有关卡
			g2.setColor(0xff0000);// 红色
			g2.fillRect(0, 0, 640, 360);
			drawPassGame();
			break;
		case ST_OVER:// 游戏结束
			g2.setColor(0xff0000);// 红色
			g2.fillRect(0, 0, 640, 360);
			drawOver(Map.setOffX, Map.setOffY);
			break;
		case ST_MORE_GAME:
			// 更多游戏页面
			drawCleanScreen(g2, 0);
			drawMoreGame();
			break;
		case ST_PAUSE:// 暂停

			pauseDraw(g2);

			break;
		// The rank screen uses a fixed camera offset. Its game logic runs here, Engine.rank.run()
		// once per paint, just before its own painting.
		case ST_RANK:// 排行榜状态
			Map.setOffX =-80;
			Map.setOffY =-20;
			Engine.rank.run();
			Engine.rank.paint(g2);
			break;
		case ST_SURE_RETURN:// 返回主菜单状态
			// Draws through g rather than g2; the two are the same Graphics while useBuff is
			// false.
			drawCleanScreen(g, 0);
			drawWriteWords(g, "确定返回主菜单");
			break;
		case ST_SEASON:// 赛季选择界面
			drawSeasonChoose();
			break;

		case ST_CHOOSERANK:
			drawChooseRank();
			break;
		case ST_CHOOSEBOSS:// 用于关卡选择
			drawChooseBoss();
			break;

		default:
			break;
		}

		// Dialogs and reminders are left out while paused, so only the pause image appears.
		if (gameStatus != ST_PAUSE) {// 暂停状态下不再绘制系统事件
			// 绘制事件
			systemEventDraw();
			systemRemindDraw();
		}
		
		// Draws everything requested through the Tools.add* calls above, ordered by their layer
		// arguments.
		Tools.drawAll(g2);
		
		if(useBuff)
			g.drawImage(gameBuff, 0, 0, 0);//输出缓冲区
	}

	/**
	 * gameInfo and moreGameName are parallel arrays. Entry i supplies the promotion text and the
	 * image frame in group 5 for page i of the more-games screen.
	 */
	static String[] gameInfo = {
			"IOS热门塔防游戏完美移植版，立即下载体验水浒108将的铁血柔情！",
			"拳王争霸，谁人能敌？立即下载，最爽的游戏体验！",
			"愤怒的小鸟姐妹篇，最强移植版！"
	};
	static int moreGameName[] = {
			3, 4, 5
	};

	/**
	 * Shows the page selected by the shared index and auto-advances through the pages.
	 * moreTimeIndex grows by 1 per paint; when it passes 50 it resets and index moves on, wrapping
	 * from the last entry back to 0. The red progress bar is moreTimeIndex*2 wide, so it reaches
	 * 100 px and starts at x (640-100)/2 = 270.
	 */
	public void drawMoreGame() {

		int gameNameId = moreGameName[index];

		Tools.addImage(5, gameNameId,
				SCREEN_WIDTH / 2 + Map.setOffX, 0 + Map.setOffY, (byte) 3, (byte) 0, 1);

		// Breaks the text into 10-character lines. (640 - 10*strW)/2 centres a full-length line,
		// and shorter lines share that left edge.
		String info[] = changeString(gameInfo[index], 10);
		for (int i = 0; i < info.length; i++) {
			Tools.addString(info[i], (GCanvas.SCREEN_WIDTH - 10 * strW) / 2, 70 + i * 25, (byte) 0, 0xffffff, 1);

		}
		Tools.addImage(5, 2, SCREEN_WIDTH / 2 + Map.setOffX,
				+180 + 100 + Map.setOffY, (byte) 5, (byte) 0, 1);
		// The two arrow images jiggle by one pixel outward on alternating pairs of frames:
		// moreTimeIndex%4 values 2 and 3 shift them. The right arrow uses transform 1, so it is
		// presumably the mirror of the left one.
		Tools.addImage(5, 0, 3 + (moreTimeIndex % 4 < 2 ? 0 : -1), 280, (byte) 2, (byte) 0, 1);
		Tools.addImage(5, 0, SCREEN_WIDTH - 3 + (moreTimeIndex % 4 < 2 ? 0 : 1), 280, (byte) 8, (byte) 1, 1);

		Tools.addImage(5, 1, SCREEN_WIDTH / 2 + Map.setOffX,
				180 + 60 + Map.setOffY, (byte) 5, (byte) 0, 1);

		Tools.addRect((SCREEN_WIDTH - 100) / 2,
				180 + 55 + 2,
				moreTimeIndex * 2, 3,
				true, (byte) 2, 0xff0000, 1);

		if (++moreTimeIndex > 50) {
			moreTimeIndex = 0;
			index = (index == moreGameName.length - 1 ? 0 : index + 1);
		}
		drawYesNo("免费下载", "返回菜单", 1);
	}

	static byte moreTimeIndex;

	/**
	 * Draws the segment five times, at its own position and shifted one pixel left, right, up and
	 * down, which gives a thicker line in a fixed purple.
	 */
	public static void draw_Bold_Line(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(0xdd0bff);
		g2.setFont(FONT_LARGE);
		g.drawLine(x1,y1,x2,y2);
		g.drawLine(x1-1,y1,x2-1,y2);
		g.drawLine(x1+1,y1,x2+1,y2);
		g.drawLine(x1,y1-1,x2,y2-1);
		g.drawLine(x1,y1+1,x2,y2+1);
		
	}

	/**
	 * Blacks out the given Graphics directly. It then requests the prompt at the screen centre and
	 * the yes/no labels at the bottom-left and bottom-right corners, shifted by the camera offset.
	 */
	public static void drawWriteWords(Graphics g, String s) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 640, 360);
		g.setColor(0xffffff);
		Tools.addString(s, Map.setOffX + SCREEN_WIDTH / 2,
				Map.setOffY + 180, (byte) 4, 0xffffff, 10, 50);
		Tools.addString("是", Map.setOffX + 5, Map.setOffY + 360 - 5, (byte) 2, 0xf80909, 10, 50);
		Tools.addString("否", Map.setOffX + 640 - 5, Map.setOffY + 360 - 5, (byte) 8, 0x22f906, 10, 50);
	}

	/**
	 * A null argument skips that label. The title goes in the top-left corner and the two options
	 * in the bottom corners, 3 px from the edges.
	 */
	public void drawYesNo(String title, String str1, String str2, int layer) {
		if (title != null) {
			Tools.addString(title, Map.setOffX + 3, Map.setOffY + 5, (byte) 0, 0xfff8a9, layer, 20);
		}
		if (str1 != null) {
			Tools.addString(str1, Map.setOffX + 3, Map.setOffY + 360 - 2, (byte) 2, 0xfff8a9, layer, 20);
		}

		if (str2 != null) {
			Tools.addString(str2, Map.setOffX + 640 - 3, Map.setOffY + 360 - 2, (byte) 8, 0xfff8a9, layer, 20);
		}

	}

	/**
	 * A two-label form of the soft-key hints with a 2 px margin. A null side is simply not drawn.
	 */
	public static void drawYesNo(String left, String right, int layer) {
		if (left != null) {
			Tools.addString(left, Map.setOffX + 2,
					Map.setOffY + 360 - 2,
					(byte) 2, 0xfff8a9, layer, 20);
		}
		if (right != null) {
			Tools.addString(right,
					Map.setOffX + 640 - 2,
					Map.setOffY + 360 - 2,
					(byte) 8,
					0xfff8a9, layer, 20);
		}

	}

	/**
	 * Builds the about screen as tiled background, info panel, title image at the top centre, then
	 * the UI buttons on layer 0.
	 */
	private void drawAbout() {
		int layer = 0;
		drawAboutBG();
		drawAboutInfo();
		Tools.addImage(16, 2,
				SCREEN_WIDTH / 2 + Map.setOffX,
				+2 + Map.setOffY,
				(byte) 3, (byte) 0, layer);
		UI.drawButton(layer);
	}

	/**
	 * The panel is two filled rectangles on layer 5. The second is 6 px narrower and shorter than
	 * the first and starts 3 px lower, so the first shows as a 3 px border. Text lines are
	 * requested on layer 10, 25 px apart from y 140, so they sit above the panel.
	 */
	private void drawAboutInfo() {
		int wordSize = 20;
		String[] info = {
				"开发商：示例工作室",
				"发行商：示例发行",
				"客服电话：000-00000000",
				"客服邮箱：support@mail.example"
		};
		Tools.addRect(SCREEN_WIDTH / 2 + Map.setOffX,
				120 - (wordSize + 1),
				468, 178, true, (byte) 3, 0xf0e18d, 5);

		Tools.addRect(SCREEN_WIDTH / 2 + Map.setOffX,
				120 - (wordSize + 1) + 3,
				468 - 6, 172, true, (byte) 3, 0xf3f3f3, 5);

		for (int i = 0; i < info.length; i++)
			Tools.addString(info[i],
					SCREEN_WIDTH / 2 + Map.setOffX,
					140 + (wordSize + 5) * i,
					(byte) 3, 0, 10, wordSize);
	}

	/**
	 * Tiles one frame over a 27 by 7 grid, with columns 24 px apart and rows 57 px apart. The last
	 * tile origins are x 624 and y 342, so the grid reaches the 640×360 screen edges. drawHelpBG,
	 * drawLoadBG and drawUIBg repeat this grid with other frames.
	 */
	private void drawAboutBG() {
		int horCount = 26;
		int verCount = 6;
		for (int i = 0; i < horCount + 1; i++) {
			for (int j = 0; j < verCount + 1; j++) {
				Tools.addImage(16, 0,
						0 + 24 * i,
						0 + 57 * j,
						(byte) 0, (byte) 0, 0);
			}
		}
	}

	private void drawHelpBG() {
		int horCount = 26;
		int verCount = 6;
		for (int i = 0; i < horCount + 1; i++) {
			for (int j = 0; j < verCount + 1; j++) {
				Tools.addImage(21, 6,
						0 + 24 * i,
						0 + 57 * j,
						(byte) 0, (byte) 0, 0);
			}
		}
	}
	private void drawLoadBG(){
		int horCount = 26;
		int verCount = 6;
		for (int i = 0; i < horCount + 1; i++) {
			for (int j = 0; j < verCount + 1; j++) {
				Tools.addImage(14, 3,
						0 + 24 * i,
						0 + 57 * j,
						(byte) 0, (byte) 0, 0);
			}
		}
	}
	private void drawHelp() {
		drawHelpBG();

		Tools.addImage(21, 7,
				SCREEN_WIDTH / 2 + Map.setOffX,
				+2 + Map.setOffY,
				(byte) 3, (byte) 0, 0);
		drawHelpWindow();
		UI.drawButton(0);
	}

	/**
	 * Lays out six help images as a 3 by 2 grid of 182×147 cells. With these sizes helpX =
	 * (640-546)/2 = 47 and helpY = (360-294)/2 + 20 = 53. The frame rectangle extends 3 px past
	 * the grid on every side on layer 5, under the layer-10 images.
	 */
	private void drawHelpWindow() {
		int imageW = 182;
		int imageH = 147;
		int[] imageIndex = {
				0, 2, 4,
				6, 3, 7
		};
		int helpX = (640 - 3 * imageW) / 2;
		int helpY = (360 - 2 * imageH) / 2 + 20;
		Tools.addRect(helpX - 3, helpY - 3,
				3 * imageW + 6, 2 * imageH + 6,
				true, (byte) 0, 0xf0e18d, 5);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				// imageIndex maps each grid cell, row by row, to its image frame.
				Tools.addImage(15, imageIndex[i * 3 + j],
						helpX + j * imageW,
						helpY + i * imageH,
						(byte) 0, (byte) 0, 10);
			}
		}

	}

	/**
	 * Page-turn state: helpIndex is the page shown, helpNextIndex the target read from
	 * UI.nextIndex, and helpScale the turn progress. touchEventAction records which pointer event
	 * came last.
	 */
	static int helpIndex = 0, helpNextIndex = 0, helpScale = 0;
	static boolean isTouchLeft, isTouchRight;
	static int helpPageSpeed = 1;
	static int touchEventAction;
	static final byte ACTION_MOVE = 0, ACTION_DOWN = 1, ACTION_UP = 2;

	/**
	 * Draws only when this window is the one UI currently selects. A touch left of the screen
	 * centre runs the backward turn and a touch right of it runs the forward turn; a touch exactly
	 * at x 320 draws neither.
	 */
	static void drawHelpWindow(int index, int offX) {
		if (index != UI.windowIndex)
			return;
		helpNextIndex = UI.nextIndex;
		final int midX = 640 / 2;

		drawHelpBase(midX);
		isTouchLeft = UI.px < midX;
		isTouchRight = UI.px > midX;
		if (isTouchLeft) {
			runLeft();
			drawHelpLeft(helpIndex, helpNextIndex, midX, helpScale);
		}
		if (isTouchRight) {
			runRight();
			drawHelpRight(helpIndex, helpNextIndex, midX, helpScale);
		}
	}

	/**
	 * During a press or drag, the turn progress is derived from how far the pointer is from the
	 * centre. Because helpScale is an int, offMid / 173 truncates toward zero: a pointer 200 px
	 * right gives 1, 100 px right gives 0, and 200 px left gives -1.
	 */
	private static void drawHelpBase(final int midX) {
		int offMid = UI.dx - midX;
		int offMax = 173;
		if (touchEventAction == ACTION_MOVE || touchEventAction == ACTION_DOWN) {
			helpScale = offMid / offMax;
		}
	}

	/**
	 * Does nothing while the finger is still moving. After release it steps helpScale toward +1
	 * when turning back (target below the current page), otherwise toward -1, at helpPageSpeed per
	 * call through Tools.nearToNum. On reaching ±1 the target page becomes current and helpScale
	 * settles at -1.
	 */
	private static void runLeft() {
		if (touchEventAction == ACTION_MOVE)
			return;
		if (helpNextIndex < helpIndex) {
			helpScale = Tools.nearToNum(helpScale, 1, helpPageSpeed);
		} else {
			helpScale = Tools.nearToNum(helpScale, -1, helpPageSpeed);
		}
		if (Math.abs(helpScale) == 1) {
			helpIndex = UI.nextIndex;
			helpScale = -1;
		}
	}

	/**
	 * Mirrors runLeft for forward turns. A later target pushes helpScale toward -1, otherwise
	 * toward +1. On arrival the page is committed and helpScale settles at +1.
	 */
	private static void runRight() {
		if (touchEventAction == ACTION_MOVE)
			return;
		if (helpNextIndex > helpIndex) {
			helpScale = Tools.nearToNum(helpScale, -1, helpPageSpeed);
		} else {
			helpScale = Tools.nearToNum(helpScale, 1, helpPageSpeed);
		}
		if (Math.abs(helpScale) == 1) {
			helpIndex = UI.nextIndex;
			helpScale = 1;
		}
	}

	/**
	 * Draws the spread for a backward turn. The left half shows the previous page, or the current
	 * page once the turn has settled, and the right half shows the current page. While turning, a
	 * positive scale draws the incoming previous page's right half; on page 0 it falls back to a
	 * mirrored current half.
	 */
	private static void drawHelpLeft(int index, int nextIndex, int x, int scale) {
		boolean isStop = Math.abs(helpScale) == 1;
		if (isStop)
			drawHelpPage(helpIndex, 0, 0, 0, 1);
		else if (helpIndex > 0)
			drawHelpPage(helpIndex - 1, 0, 0, 0, 1);
		drawHelpPage(helpIndex, 1, 0, 1, 1);
		if (isStop)
			return;
		if (scale < 0)
			drawHelpPage(index, 0, 0, 0, scale);
		if (scale > 0) {
			if (index > 0) {
				index--;
				drawHelpPage(index, 1, 0, 1, scale);
			} else
				drawHelpPage(index, 0, 1, 1, scale);
		}
	}

	/**
	 * Mirror of drawHelpLeft for forward turns. UI.dragWindow[7] - 1 is treated as the last page
	 * index, so on the last page the turning half is drawn mirrored from the current page instead
	 * of a following one.
	 */
	private static void drawHelpRight(int index, int nextIndex, int x, int scale) {
		boolean isStop = Math.abs(helpScale) == 1;
		if (isStop)
			drawHelpPage(helpIndex, 1, 0, 1, 1);
		else if (helpIndex < UI.dragWindow[7] - 1)
			drawHelpPage(helpIndex + 1, 1, 0, 1, 1);
		drawHelpPage(helpIndex, 0, 0, 0, 1);
		if (isStop)
			return;
		if (scale > 0)
			drawHelpPage(index, 1, 0, 1, scale);
		if (scale < 0) {
			if (index < UI.dragWindow[7] - 1) {
				index++;
				drawHelpPage(index, 0, 0, 0, scale);
			} else
				drawHelpPage(index, 1, 1, 0, scale);
		}
	}

	/**
	 * page chooses which of the two grid cells (left or right half) of help image index is drawn,
	 * trans 1 flips it, and dir chooses anchor 7 or 1 as the side the page hinges on. The sign of
	 * scale is dropped and the value capped at 1 before it becomes the horizontal scale.
	 */
	private static void drawHelpPage(int index, int page, int trans, int dir, int scale) {
		int temp, skewH, pageW, value;
		int[] skew = null;
		if (Math.abs(scale) > 0 && Math.abs(scale) < 1) {
			int offMax = 173;
			temp = scale / Math.abs(scale);
			skewH = (1 - Math.abs(scale)) * offMax;
			pageW = -Math.abs(scale) * offMax;
			value = skewH / pageW * temp;
			skew = new int[] { 0, value, 2 };
		}
		scale = Math.min(Math.abs(scale), 1);
		final int x = GCanvas.SCREEN_WIDTH / 2;
		final int y = GCanvas.SCREEN_HEIGHT / 2;
		byte anchor = dir == 0 ? (byte) 7 : (byte) 1;
		Tools.addGridImage(21, index, x, y, 2, 1, page == 0 ? 0 : 1, 0, 0, Math.abs(scale), 1, anchor,
				trans == 0 ? (byte) 0 : (byte) 1, 0, null, skew, null);
	}

	/**
	 * Request order matters only for equal layers; the buttons and the blinking title both use
	 * layer 5000.
	 */
	private void drawSeasonChoose() {
		drawUIBg();
		drawSeasonWindow();
		UI.drawButton(5000);
		drawUITitle();
	}

	/**
	 * Fixed layout: seasonX = (640 - 4*104)/2 = 112 centres four season cards. rankX = (640-360)/2
	 * + 60 = 200 is the centre of the first of three 120 px columns, and rankY = 180 - 38 = 142.
	 */
	static short imageSeasonW = 104;
	static short seasonX = (short) ((GCanvas.SCREEN_WIDTH - imageSeasonW * 4) / 2);
	static short imageRankW = 120;
	static short imageRankH = 76;
	static short rankX = (short) ((GCanvas.SCREEN_WIDTH - 3 * imageRankW) / 2
			+ imageRankW / 2);
	static short rankY = (short) (GCanvas.SCREEN_HEIGHT / 2 - imageRankH / 2);

	/**
	 * A true entry in Engine.seasonLock is read as unlocked and draws that season's own frame on
	 * layer 10. Otherwise a shared locked frame plus a lock image 26 px to its right is drawn on
	 * layer 20.
	 */
	private void drawSeasonWindow() {
		int layer = 10;
		int seasonY = GCanvas.SCREEN_HEIGHT / 2 + Map.setOffY + 25;
		for (int i = 0; i < 4; i++) {
			boolean unLock = Engine.seasonLock[i];
			if (!unLock) {
				Tools.addImage(10, 4, seasonX + i * imageSeasonW, seasonY,
						(byte) 1, (byte) 0, 20);
				Tools.addImage(7, 30, seasonX + i * imageSeasonW + 26, seasonY,
						(byte) 1, (byte) 0, 20);
			} else {
				Tools.addImage(10, i, seasonX + i * imageSeasonW, seasonY,
						(byte) 1, (byte) 0, layer);
			}
		}
	}

	private void drawUIBg() {
		int horCount = 26;
		int verCount = 6;
		for (int i = 0; i < horCount + 1; i++) {
			for (int j = 0; j < verCount + 1; j++) {
				Tools.addImage(7, 8, 0 + 24 * i, 0 + 57 * j, (byte) 0,
						(byte) 0, 0);
			}
		}
	}

	/**
	 * The title alternates frames: gameTime%20 in 11..19 shows frame 14, and 0..10 shows frame 15,
	 * so the two phases last 9 and 11 paints.
	 */
	private void drawUITitle() {

		if (gameTime % 20 > 10) {
			Tools.addImage(7, 14, Map.setOffX + GCanvas.SCREEN_WIDTH / 2, 55,
					(byte) 4, (byte) 0, 5000, null);
		} else {
			Tools.addImage(7, 15, Map.setOffX + GCanvas.SCREEN_WIDTH / 2, 55,
					(byte) 4, (byte) 0, 5000, null);
		}
	}

	private void drawChooseBoss() {
		drawUIBg();
		drawUITitle();
		Window.drawWindowGroup();
		UI.drawButton(5100);
	}

	/**
	 * Draws one boss card inside a clip of 139×160 at (250,123), then restores a full-screen clip
	 * on the same layer, so later requests on layer 100 are not cut. A true Rank.rankLock entry
	 * counts as unlocked. Locked levels get the star-requirement panel, and unlocked ones show the
	 * cleared mark when Rank.clearDeck is set plus the best time from Data.rankTime.
	 */
	static void drawClippedBossWindow(int index, int offX) {
		int offY = 40;
		int layer = 100;
		int gameRank = Engine.getGameRank(Engine.gameSeason, index);
		int[] scalePoint = {
				GCanvas.SCREEN_WIDTH / 2 + offX,
				80
		};
		int[] degrees = null;

		Tools.addClip(250, 123, 139, 160, layer);

		Tools.addImage(1, 0,
				GCanvas.SCREEN_WIDTH / 2 + offX,
				70 + offY + 36,
				(byte) 3, (byte) 0, layer);

		Tools.addImage(12, 6, GCanvas.SCREEN_WIDTH / 2 + offX, 180 + 23 + offY,
				(byte) 3, (byte) 0, layer);
		if (Rank.highScore[gameRank] > 0) {
			Tools.addImage(12, 5,
					GCanvas.SCREEN_WIDTH / 2 + offX,
					180 - 12, (byte) 3, (byte) 0,
					layer);
		}

		if (!Rank.rankLock[gameRank]) {
			drawUnlockBossWindow(index, offX, offY, 0, 0, scalePoint,
					degrees, layer);
		} else {
			if (Rank.clearDeck[gameRank]) {
				Tools.addImage(1, 3,
						offX + 336 - 10,
						244 + offY,
						(byte) 2, (byte) 0, layer);
			}
			Tools.addImage(12, 7,
					offX + 148 + 118, 228 + offY,
					(byte) 1, (byte) 0, layer);
			Tools.addNum(Data.rankTime[gameRank],
					12, 8,
					211 + offX + 118,
					228 + offY,
					11, 0, (byte) 1, layer);
		}
		Tools.addGridImage(12, 31, GCanvas.SCREEN_WIDTH / 2 + offX,
				75 + offY + 25, 1, 12, 0, index,
				(byte) 4, (byte) 0, layer);
		Tools.addClip(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT,
				layer);
	}

	/**
	 * Draws one card of the boss carousel shifted by offX and skips cards that are
	 * 2*UI.dragWindow[4] or more away. Opacity index alfId = (640-|offX|)*20/640 gives 20 at the
	 * centre and 10 at 320 px. With int division, scale is 2 only when offX is 0 and 1 otherwise
	 * (assuming dragWindow[4] is positive). The centred card therefore lands on layer 5200 and the
	 * rest on 5100, with locked cards' foreground 20 lower.
	 */
	static void drawBossWindow(int index, int offX) {
		if (Math.abs(offX) >= UI.dragWindow[4] * 2)
			return;
		boolean unLock = Rank.rankLock[Engine.getGameRank(Engine.gameSeason, index)];
		int alfId = (640 - Math.abs(offX)) * 20 / 640;
		int[] skew = null;
		int scale = (UI.dragWindow[4] - Math.abs(offX)) / UI.dragWindow[4] + 1;
		final int layerId = 5000 + scale * 100;
		final int layer = unLock ? layerId : layerId - 20;
		int[] degrees = null;
		int gameRank = Engine.getGameRank(Engine.gameSeason, index);
		
		int[] scalePoint = {
				GCanvas.SCREEN_WIDTH / 2 + offX,
				80
		};
		
		int offY =  40;
		Tools.addImage(1, 0,
				GCanvas.SCREEN_WIDTH / 2 + offX,
				70 + offY,
				Tools.ALPHA[alfId], scale, scale, (byte) 3,
				(byte) 0, layerId, degrees, skew, scalePoint);
		
		// Cycles through five animation frames, each held for two paints.
		Tools.addImage(12,gameTime/2%5, GCanvas.SCREEN_WIDTH / 2 + offX+2, 75+ offY, Tools.ALPHA[alfId], scale, scale, (byte) 3,
				(byte) 0, layer, degrees, skew, scalePoint);
		
		Tools.addImage(12, index+10,GCanvas.SCREEN_WIDTH / 2 + offX, 210+offY, Tools.ALPHA[alfId], scale, scale, (byte) 5, (byte) 0, layer, degrees, skew, scalePoint);
		
		Tools.addImage(12, 6,
				GCanvas.SCREEN_WIDTH / 2 + offX,
				180 + 23 + offY, Tools.ALPHA[alfId], scale, scale,
				(byte) 3, (byte) 0, layerId,
				degrees, skew, scalePoint);
		if (Rank.highScore[gameRank] > 0) {
			Tools.addImage(12, 5,
					282 + offX - 10,
					180 + 64 + offY,
					Tools.ALPHA[alfId],
					scale, scale, (byte) 2,
					(byte) 0, layerId, degrees, skew, scalePoint);
		}

		if (!Rank.rankLock[gameRank]) {
			drawUnlockBossWindow(index, offX, offY,
					alfId, scale, scalePoint, degrees, layerId+10);

		} else {
			if (Rank.clearDeck[gameRank]) {
				Tools.addImage(1, 3, offX + 336 - 10,

						180 + 64 + offY, Tools.ALPHA[alfId], scale, scale,
						(byte) 2, (byte) 0, layerId,
						degrees, skew, scalePoint);
			}
			Tools.addImage(
					12, 7,
					offX + 148, 180 + 48 + offY, Tools.ALPHA[alfId], scale,
					scale, (byte) 1, (byte) 0, layerId,
					degrees, skew, scalePoint);
			Tools.addNum(Data.rankTime[gameRank], 12, 8, 211 + offX,
					180 + 48 + offY,
					11, 0, Tools.ALPHA[alfId], scale, scale,
					(byte) 1, layerId, degrees, skew,
					scalePoint);
		}
		
		
		// Every entry is 1, so nameScale equals scale whatever the frame phase.
		int[] data = {
				1, 1, 1, 1
		};
		int nameScale = data[(gameTime / 3) % 4] * scale;
		Tools.addGridImage(12, 31,
				GCanvas.SCREEN_WIDTH / 2 + offX,
				75 + offY,
				1, 12, 0, index, Tools.ALPHA[alfId], nameScale, nameScale,
				(byte) 4, (byte) 0,
				layerId+10, degrees, skew, scalePoint);
		// The dark mask sits 10 layers under the card's base layer.
		drawWindowMask(offX,offY, scale, scale, degrees, skew, layerId-10);

	}

	/**
	 * Shows the star requirement for a locked level, (index+1)*Rank.NEEDSTAR, so each later boss
	 * needs one more NEEDSTAR step. The earned count is capped at the requirement, so it never
	 * reads higher than the target. Cell 10 of the same 11-cell digit strip sits between the two
	 * numbers at x 328.
	 */
	private static void drawUnlockBossWindow(int index, int offX, int offY,
			int alfId, int scale, int[] scalePoint, int[] degrees, int layerId) {
		
		Tools.addImage(7, 30, offX + GCanvas.SCREEN_WIDTH / 2,
				140 + offY + 15, Tools.ALPHA[alfId],
				scale, scale, (byte) 4, (byte) 0, layerId,
				degrees, null, scalePoint);
		Tools.addImage(1, 4, offX + GCanvas.SCREEN_WIDTH / 2 - 112 + 50 + 7,
				230 + offY, Tools.ALPHA[alfId], scale,
				scale, (byte) 4, (byte) 0, layerId,
				degrees, null, scalePoint);
		int needStar = (index + 1) * Rank.NEEDSTAR;
		Tools.addNum(Math.min(Rank.allScore, needStar), 7, 12,
				318 + offX, 180 + 50 + offY,
				11, 0, Tools.ALPHA[alfId], scale, scale, (byte) 7,
				layerId, degrees, null,
				scalePoint);
		Tools.addGridImage(7, 12,
				328 + offX, 180 + 50 + offY,
				11, 1, 10, 0, Tools.ALPHA[alfId], scale, scale, (byte) 4,
				(byte) 0, layerId, degrees, null,
				scalePoint);

		Tools.addNum(needStar, 7, 12, 338 + offX, 180 + 50 + offY,
				11, 0, Tools.ALPHA[alfId], scale, scale, (byte) 1,
				layerId, degrees, null,
				scalePoint);
	}

	/**
	 * Requests the background, level grid, blinking title and buttons; the grid uses layer 20 and
	 * the title and buttons layer 5000.
	 */
	private void drawChooseRank() {
		drawUIBg();

		drawRankWindow();

		drawUITitle();

		UI.drawButton(5000);
	}

	/**
	 * Lays out nine levels row by row, with rankIndex = i*3 + j. For example, i=1, j=2 gives level
	 * 5 at (440, 218). Locked levels get the lock image two layers above the card.
	 */
	private void drawRankWindow() {
		int layer = 20;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int rankIndex = i * 3 + j;
				int x = rankX + j * imageRankW;
				int y = rankY + i * imageRankH;
				Tools.addImage(1, 7, x, y, (byte) 4, (byte) 0, layer);
				int gameRank = Engine.getGameRank(Engine.gameSeason, rankIndex);
				boolean unLock = Rank.rankLock[gameRank];
				if (Rank.clearDeck[gameRank]) {
					Tools.addImage(1, 10, x, y - 15, (byte) 4, (byte) 0, layer);
					Tools.addImage(1, 24, x - 7, y + 22, (byte) 8, (byte) 0, layer);
					Tools.addImage(1, 24, x + 7, y + 22, (byte) 2, (byte) 1, layer);
				}
				int score = Rank.highScore[gameRank];
				drawRankScore(score, x, y + 20, layer);

				Tools.addNum(rankIndex, 1, 6, x, y - 30, 9, 0, (byte) 3, layer);
				if (!unLock) {
					Tools.addImage(1, 11, x, y, (byte) 4, (byte) 0, layer + 2);
				}
			}
		}
	}

	/**
	 * Draws three star slots: left, a middle one raised 10 px and one layer higher so it overlaps,
	 * and right. Slots below score use frame 8 and the rest frame 9; for example, score 2 fills
	 * the left and middle stars. A score of 0 or less draws no slots at all.
	 */
	static void drawRankScore(int score, int x, int y, int layer) {
		if (score <= 0)
			return;
		int[][] pos = { {-15, 0}, {0, -10}, {15, 0}};
		for (int i = 0; i < pos.length; i++) {
			int img = i < score ? 8 : 9;
			Tools.addImage(1, img, x + pos[i][0], y
					+ pos[i][1], (byte) 4, (byte) 0, layer
					+ (i == 1 ? 1 : 0));
		}
	}
	/**
	 * Places a level card on an elliptical carousel. angle = 3*offX/180, and the sine and cosine
	 * from GMath are divided by 4096. x = 320 + sin*120 and y = 160 + cos*40. The layer is 5000 +
	 * y, so cards lower on the ellipse cover the ones behind. The selected card gets opacity index
	 * scale*20 and the others half of that.
	 */
	static void drawRankCarouselWindow(int index, int offX) {
		boolean isSelect = index == UI.windowIndex;
		int alpha;
		int[] skew = null;
		int gameRank = Engine.getGameRank(Engine.gameSeason, index);
		boolean unLock = Rank.rankLock[gameRank];
		int angle = 3 * offX / 180;
		int sin = GMath.sin(angle) / 4096;
		int cos = GMath.cos(angle) / 4096;
		int scale = ((cos + 1) / 4 + 1);
		alpha = isSelect ? scale * 20 : scale * 20 / 2;
		int r = 120;
		int ox = sin * r;
		int oy = cos * r / 3;
		int x = GCanvas.SCREEN_WIDTH / 2 + ox;
		int y = 160 + oy;
		int[] scalePoint = { x, y };
		int layer = 5000 + y;
		if (Rank.clearDeck[gameRank]) {
			Tools.addImage(1, 12, x, y, Tools.ALPHA[alpha], scale, scale,
					(byte) 4, (byte) 0, layer, null, skew);
		} else {
			Tools.addImage(1, 7, x, y, Tools.ALPHA[alpha], scale, scale,
					(byte) 4, (byte) 0, layer, null, skew);
		}
		int score = Rank.highScore[gameRank];
		drawRankScore(score, x, y + (20 * scale), alpha, scale, layer);

		Tools.addNum(index, 1, 6, x, y - 30, 9, 0, Tools.ALPHA[alpha], scale,
				scale, (byte) 3, layer, null, skew,
				scalePoint);
		if (!unLock) {
			Tools.addImage(1, 11, x, y, Tools.ALPHA[alpha], 0, 0,
					(byte) 4, (byte) 0, layer + 2, null);
		}
	}

	/**
	 * Scaled variant of drawRankScore: the slot offsets are multiplied by scale, so the three
	 * stars spread out with the card.
	 */
	static void drawRankScore(int score, int x, int y, int alpha, int scale,
			int layer) {
		if (score <= 0)
			return;
		int[][] pos = { {-15, 0}, {0, -10}, {15, 0}};
		for (int i = 0; i < pos.length; i++) {
			int img = i < score ? 8 : 9;
			Tools
					.addImage(1, img, x + pos[i][0] * scale, y + pos[i][1]
							* scale, Tools.ALPHA[alpha], scale, scale,
							(byte) 4, (byte) 0, layer
									+ (i == 1 ? 1 : 0), null, null);
		}
	}

	/**
	 * 绘制窗口遮罩
	 */
	static void drawWindowMask(int offX, int offY, int scaleX, int scaleY,
			int[] degrees, int[] skew, int layer) {
		// Scales of zero or less are treated as 1, so the mask never collapses. The mask is
		// 210×150 per unit of scale, centred horizontally on the shifted card, with its top at 75
		// + offY, in semi-transparent black.
		if (scaleX <= 0 || scaleY <= 0) {
			scaleX = 1;
			scaleY = 1;
		}
		int w = 210 * scaleX;
		int h = 150 * scaleY;
		Tools.addMask(SCREEN_WIDTH / 2 - w / 2 + offX, 75
				+ offY, w, h, 0x66000000, layer, degrees, skew);
	}

	/**
	 * Opacity index = (640 - |offX| % 640)*20/640: offX 0 gives 20 and offX 160 gives 15, and the
	 * modulo returns to 20 at exactly 640. f = offX/640 is 0 for any offset under 640, which
	 * leaves scale 1 and the skew amount 0. The cover image of a locked level drops to layer 5000,
	 * under the layer-5010 frame.
	 */
	static void drawRankWindow(int index, int offX) {
		int alpha = (SCREEN_WIDTH - Math.abs(offX) % SCREEN_WIDTH) * 20
				/ SCREEN_WIDTH;
		int f = offX / SCREEN_WIDTH;
		int[] skew = { 0, Math.abs(f), f > 0 ? 5 : 3 };
		int scale = 1 - f;
		int gameRank = Engine.getGameRank(Engine.gameSeason, index);
		boolean unLock = Rank.rankLock[gameRank];
		int layer = 5010;
		int coverLayer = unLock ? layer : 5000;
		Tools.addImage(13, gameRank, SCREEN_WIDTH / 2 + offX, 100 - 18,
				Tools.ALPHA[alpha], scale, scale,
				(byte) 3, (byte) 0, coverLayer, null, skew);
		Tools.addImage(1, 0, SCREEN_WIDTH / 2 + offX, 100 - 30, Tools.ALPHA[alpha], scale, scale, (byte) 3,
				(byte) 0, layer, null, skew);

		int score = Rank.highScore[gameRank];
		// Draws one star image per point of high score, 38 px apart, starting a quarter-screen in
		// from the card offset.
		for (int i = 0; i < score; i++)
			Tools.addImage(1, 4, offX + SCREEN_WIDTH / 4 + i * 38,
					230, Tools.ALPHA[alpha], scale, scale, (byte) 4,
					(byte) 0, layer, null, skew);
		if (Rank.clearDeck[gameRank]) {
			Tools.addImage(1, 3, offX + 299, 173, Tools.ALPHA[alpha],
					(byte) 0, (byte) 0, layer);
		}

		drawUnlockTower(gameRank, offX, 75, layer,
				Tools.ALPHA[alpha], null);

		if (!unLock) {
			Tools.addImage(7, 30, offX + SCREEN_WIDTH / 2,
					140, Tools.ALPHA[alpha], 0, 0,
					(byte) 4, (byte) 0, layer, null);
		}
		drawWindowMask(offX, 0, scale, scale, null, skew, 5000);

	}

	/**
	 * Shows the tower icons a level unlocks, with no output for ranks beyond Data.unlockTower. The
	 * icons are 30 px apart and centred: three towers give x0 = (640-90)/2 + 15 = 290, so they
	 * land at 290, 320 and 350. Each icon is the cell of a 13-cell strip given by that soldier's
	 * icon field.
	 */
	static void drawUnlockTower(int gameRank, int offX, int y, int layer,
			int alf, int[] degrees) {
		if (gameRank >= Data.unlockTower.length)
			return;
		short[] unlockTower = Data.unlockTower[gameRank];
		int[] skew = null;
		int scale = 0;
		int setOffX = 30;
		int x = (SCREEN_WIDTH - setOffX * unlockTower.length) / 2 + offX
				+ setOffX / 2;
		for (int i = 0; i < unlockTower.length; i++) {
			int index = unlockTower[i];

			Tools.addGridImage(1, 5, x + i * setOffX, y, 13, 1,
					Engine.soldier[index].icon, 0, alf, scale, scale,
					(byte) 4, (byte) 0, layer, degrees,
					skew, null);
		}
	}

	/**
	 * Creates 30 particles with six fields each: x, y, clip-rectangle index, rise speed, sway
	 * speed and sway phase.
	 */
	private void initFireStarData() {
		fireStarData = new short[30][6];
		for (int i = 0; i < fireStarData.length; i++) {
			initPerFireData(i);

		}
	}

	short[][] fireStarData;

	/**
	 * A particle starts with y between 360 and 460, at or below the bottom edge, so it rises into
	 * view.
	 */
	private void initPerFireData(int id) {
		fireStarData[id][0] = (short) Tools.nextInt(35, SCREEN_WIDTH + 125);
		fireStarData[id][1] = (short) Tools.nextInt(80 + 280, 80 + 380);
		fireStarData[id][2] = (short) Tools.nextInt(3);
		fireStarData[id][3] = (short) Tools.nextInt(4, 9);
		fireStarData[id][4] = (short) Tools.nextInt(0, 4);
		fireStarData[id][5] = (short) Tools.nextInt(0, 16);
	}

	/**
	 * Source rectangles (x, y, width, height) inside the particle image: one 24 px, one 18 px and
	 * two 12 px squares.
	 */
	byte[][] clipData = {
			{
					0, 0, 24, 24
			}, {
					24, 0, 18, 18
			}, {
					42, 0, 12, 12
			}, {
					42, 12, 12, 12
			}
	};

	/**
	 * Builds the particle data on first use. Each call sways a particle left during phases 0..7
	 * and right during 8..15 of a 16-step cycle and lifts it by its rise speed. A particle is
	 * respawned once it reaches y 0 or above the top.
	 */
	public void drawFireStar(int layer) {
		if (fireStarData == null)
			initFireStarData();
		for (int i = 0; i < fireStarData.length; i++) {
			if (fireStarData[i][5] >= 8) {
				fireStarData[i][0] += fireStarData[i][4];
			} else {
				fireStarData[i][0] -= fireStarData[i][4];
			}
			if (++fireStarData[i][5] >= 16) {
				fireStarData[i][5] = 0;
			}

			fireStarData[i][1] -= fireStarData[i][3];
			if (fireStarData[i][1] <= 0) {
				initPerFireData(i);
			}
			Tools.addImage(10, 19, fireStarData[i][0],
					fireStarData[i][1], clipData[fireStarData[i][2]],
					(byte) 0, (byte) 0,
					layer);
		}

	}

	static String[] loadInfo;

	static boolean keyPressed;

	// 画加载界面
	private void drawLoad(int x, int y) {
		drawLoadBG();
		Tools.addImage(14, 0, x + SCREEN_WIDTH / 2,
				y + SCREEN_HEIGHT / 2, (byte) 4,
				(byte) 0, 8000);


		int index = (gameTime / 3) % 4 ;
		// The loading strip is clipped to a width of 104, 115, 126 or 137 px, growing one step
		// every 3 paints, which animates it in place.
		Tools.addImage(14, 2, x + SCREEN_WIDTH - 140, y + SCREEN_HEIGHT - 5,
				0, 0, 104 + index*11, 21, (byte) 2, (byte) 0, 0);
		index++;
	}
	
	static byte removeCG = -1;
	/**
	 * Folds hardware and keypad codes into the virtual keys. -5, -6 (the same value as KEY_LS) and
	 * '5' become KEY_OK, and the keypad digits 2, 4, 6 and 8 match the arrow codes. Other codes,
	 * such as KEY_RS and KEY_BACK, pass through unchanged.
	 */
	public static int getKey(int key) {
		switch (key) {
		case -6:
		case -5:
		case KEY_5:
			return KEY_OK;

		case KEY_6:
		case -4:
			return KEY_RIGHT;
		case KEY_2:
		case -1:
			return KEY_UP;
		case KEY_8:
		case -2:
			return KEY_DOWN;
		case KEY_4:
		case -3:
			return KEY_LEFT;
		default:
			return key;
		}
	}
	public static boolean confirmKey = false;

	/**
	 * Every state falls through to default and returns, so key presses have no effect here; the
	 * game is driven through the pointer handlers.
	 */
	public void keyPressed(int keyCode) {
		switch (gameStatus) {
		default:
			return;
		}
	}

	/**
	 * Any drag refills the idle budget. On the boss screen the pointer position and its offset
	 * from the press point go to Window. The move only counts as a drag once the horizontal offset
	 * exceeds 5 px, so small jitter still acts as a tap. UI receives every drag in every state.
	 */
	public void pointerDragged(int x, int y) {
		pauseTime = pauseTimeMax;
		if (gameStatus == ST_CHOOSEBOSS ){
			touchEventAction = ACTION_MOVE;
			Window.dx = x;
			Window.dy = y;
			Window.mx = Window.dx - Window.px;
			Window.my = Window.dy - Window.py;
			if (! Window.isDraggedEvent && Math.abs(Window.mx) > 5) {
				Window.isDraggedEvent = true;
			}
		}
		UI.ctrlGame_Dragged(x, y);
		
	}

	/** 触屏坐标 */
	public void pointerPressed(int x, int y) {

		pauseTime = pauseTimeMax;
		// Exceptions from the window or UI handling are caught and logged, so a failing touch does
		// not escape from this callback.
		try {
			// A press on the boss screen restarts the gesture at the touch point. The previous
			// drag offset is added to the accumulated mwx/mwy only when either offset is positive,
			// and the drag flag is cleared before Window.pressWindow runs.
			if (gameStatus == ST_CHOOSEBOSS) {
				touchEventAction = ACTION_DOWN;
				Window.dx = x;
				Window.px = x;
				Window.dy = y;
				Window.py = y;
				if (Window.mx > 0 || Window.my > 0) {
					Window.mwx += Window.mx;
					Window.mwy += Window.my;
				}
				Window.isDraggedEvent = false;
				Window.pressWindow();
			}
			UI.ctrlGame_Pressed(x, y);
		} catch (Exception e) {
			System.out.println("执行keyPressed出错");
		}

	}

	/** 已松开的触屏点坐标 */
	public void pointerReleased(int x, int y) {
		pauseTime = pauseTimeMax;
		try {
			// The release point is stored before Window.releaseWindow runs. The exception is
			// caught and logged as in pointerPressed.
			if (gameStatus == ST_CHOOSEBOSS ) {// 拖动窗口
				touchEventAction = ACTION_UP;
				Window.dx = x;
				Window.dy = y;
				Window.releaseWindow();
				
			}
			UI.ctrlGame_Released(x, y);
		} catch (Exception e) {
			System.out.println("执行keyReleased出错");
		}

	}

	/**
	 * As with keyPressed, every state returns without acting on the key.
	 */
	public void keyReleased(int keyCode) {

		switch (gameStatus) {
		default:
			return;
		}

	}

	// 状态属性

	static byte withStatus;
	/**
	 * The resource type passed to Engine.sourceManager when the ST_LOADNEXT screen finds loading
	 * complete.
	 */
	static byte SM_TYPE;

	// 设置状态
	public static void setST(byte status, int with) {
		// index is reset on every call, even a deferred one, so the current state's counter
		// restarts. with 0 switches at once. with 1 switches at once and sets nextStatus. with 2
		// only stores nextStatus and resets the fade, leaving gameStatus for the fade in paint to
		// commit. Any other value changes no state. Choosing ST_CHOOSEBOSS also rebuilds the drag
		// window with its fixed layout values.
		index = 0;
		lastStatus = gameStatus;
		withStatus = (byte) with;
		// Every state change replaces the effect list, dropping effects still running.
		Effect.EffectV = new Vector();
		Rank.gestureIndex = 0;
		switch (withStatus) {
		case 0:
			gameStatus = status;
			break;
		case 1:
			gameStatus = status;
			nextStatus = status;
			alfIndex = 0;
			break;
		case 2:
			nextStatus = status;
			alfIndex = 0;
			break;
		}
		confirmKey = false;
		Tools.printImageGroup();
		switch (status) {
		case ST_CHOOSEBOSS:
			Window.initDragWindow(ST_CHOOSEBOSS, 0, 12, 0, 0, 0, 0, 139, 112, 30);
			break;
		default:
			break;
		}
	
	}

	/**
	 * Fifteen black overlay shades whose alpha steps from 0x11 to 0xff.
	 */
	static int[] alfCol =
		{ 0x11000000, 0x22000000, 0x33000000, 0x44000000, 0x55000000,
			0x66000000, 0x77000000, 0x88000000, 0x99000000, 0xaa000000,
			0xbb000000, 0xcc000000, 0xdd000000, 0xee000000, 0xff000000, };
	static byte alfIndex;
	static boolean isSkip;

	// 状态切换效果

	public static boolean drawChangeStatusEffect() {
		// Fades in when withStatus is 1 (alpha falls from 0xff to 0x11) and fades out otherwise.
		// For example, alfIndex 0 with withStatus 1 selects alfCol[14], fully opaque. The overlay
		// covers the map screen on layer 8000. The 15th call resets alfIndex and returns true.
		int color = alfCol[withStatus == 1 ? alfCol.length - 1 - alfIndex
				: alfIndex];
		Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth,
				Map.screenHeight, true, (byte) 0, color, 8000);
		if (++alfIndex >= alfCol.length) {
			alfIndex = 0;
			return true;
		}
		return false;
	}

	// 绘制开场

	/** SP的logo */
	Image logo;

	/**
	 * On its first paint it loads the splash image and starts resource set 0. After 20 paints on
	 * white it switches to ST_CP with a fade and loads the second logo into the same field. setST
	 * resets index, so drawCP counts its own 20 paints.
	 */
	private void drawSP(Graphics g) {
		if (index == 0) {
			logo = Tools.createImage("/sp.png");
			Engine.sourceManager((byte) 0);
		}
		drawCleanScreen(g, 0xffffff);
		g.drawImage(logo, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
		if (++index >= 20)
		{

			setST(ST_CP, 1);
			logo = Tools.createImage("/cp.png");
		}
	}

	/**
	 * After 20 paints it waits, with index still rising, until Engine.loadCompleted. Only then
	 * does it create buttons 34 and 35, move to the sound prompt and drop the logo.
	 */
	private void drawCP(Graphics g) {

		drawCleanScreen(g, 0);
		g.drawImage(logo, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
		if (++index >= 20) {

			if (Engine.loadCompleted) {
				UI.initButton(new short[] {
						34, 35
				});
				setST(ST_ISSOUND, 1);
				// 释放logo资源
				logo = null;
			}
		}
	}

	public void drawCleanScreen(Graphics g, int c) {
		g.setColor(c);
		g.fillRect(0, 0, 640, 360);
	}

	// 绘制声音是否开启场景
	private void drawSound() {
		Tools.addImage(6, 6, 320 + Map.setOffX, 180 + Map.setOffY,
				(byte) 4, (byte) 0, 0);
		UI.drawButton(0);
	}

	/**
	 * The prompt text is hidden when gameTime%5 is 0, so it blinks off for one paint in five.
	 */
	private void drawOpen(int lev) {
		drawMenuBG();
		Tools.addImage(6, 0, 0, 0, (byte) 0, (byte) 0, lev);
		// 闪烁的提示文字
		if (gameTime % 5 != 0)
			Tools.addColorString("请点击屏幕继续", SCREEN_WIDTH / 2, 340, (byte) 4,
					0xffeaa854, 0xff9c3502, 0, 18);
	}

	// 绘制菜单
	private void menuDraw(int lev) {
		drawMenuBG();
		Tools.addImage(6, 0, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, lev, null);
		UI.drawButton(lev);
	}

	/**
	 * menuIndex drives the settings-button animation and menuWhether its direction. menuIndex
	 * grows by one per paint while open and shrinks to 0 while closed.
	 */
	static int currentVol;
	static int MaxVol;
	static boolean menuWhether = false;
	static int menuIndex = 0;
	private static int menuIndexMax = 5;

	/**
	 * Toggles the settings panel. When closing, menuIndex is clamped to menuIndexMax so the
	 * retract starts from the fully open position, not from frames counted after it opened. The
	 * buttons are rebuilt before entering ST_SETUP.
	 */
	public static void initMenuStep() {

		menuWhether = !menuWhether;
		if (!menuWhether && menuIndex > menuIndexMax) {
			menuIndex = menuIndexMax;
		}
		UI.initMenuStepButton();
		setST(ST_SETUP,0);
	}

	public static void initQuitButton() {

		UI.initQuitButton();
		setST(ST_QUIT, 0);
	}

	private void drawMenuStep(int lev) {

		Tools.addImage(6, 0, Map.setOffX, Map.setOffY, (byte) 0,
				(byte) 0, lev, null);
		drawStepButton(lev);

		UI.drawButton(lev);
	}

	/**
	 * With int division, scaleY is 0 until menuIndex reaches 5 and then 1, because every entry of
	 * s is 1. Collapsed buttons sit at y 27, rotated by endY*5 (275, 475, 675). Opened ones drop
	 * to 82, 122 and 162 with rotation 0, because y - 27 then equals endY. The first button shows
	 * cell 0 when music is on and cell 5 when it is off.
	 */
	private void drawStepButton(int layer) {
		int scaleX = 1, scaleY;
		if (menuIndex < menuIndexMax)
			scaleY = menuIndex / menuIndexMax;
		else {
			int index = Math.min((menuIndex - menuIndexMax) / 2, 5);
			int[] s = { 1, 1, 1, 1, 1, 1};
			scaleY = s[index];
		}
		int[] buttonId = {
				8, 21, 22
		};
		int[] buttonImg = {
				Sound.openMusic ? 0 : 5, 2, 3
		};
		for (int i = 0; i < buttonId.length; i++) {
			final int endY = 40 * i + 55;
			Button b = UI.getButtonById(buttonId[i]);
			int x = 612 + Map.setOffX;
			final int y = 27 + scaleY * endY + Map.setOffY;
			final int[] degrees = { (endY - y + 27) * 5, x, y};
			final int bScaleX = b.scaleX;
			final int bScaleY = b.scaleY;
			Tools.addGridImage(6, 2, x, y, 6, 1, buttonImg[i], 0, scaleX
					* bScaleX, scaleY * bScaleY, (byte) 4,
					(byte) 0, layer, degrees);
		}

		if (menuWhether)
			menuIndex++;
		else if (menuIndex > 0)
			menuIndex--;
	}

	// 绘制通关
	private void drawPassGame() {
		Map.setOff(0, 0);
		drawMenuBG();
		String[] text = {
				"已通关", "敬请期待下一部", "感谢使用！"
		};
		for (int i = 0; i < text.length; i++) {
			Tools.addString(text[i], 320 + Map.setOffX, 150 + i * 20
					+ Map.setOffY, (byte) 4, -1, 20,
					18);
		}
		if (++index >= 30) {
		}
	}

	byte drawOverIndex = 0;

	
	private void drawOver(int x, int y) {

	}

	// 退出游戏
	private void drawQuit(int x, int y) {

	}

	/*-----------------------------开关特效----------------------- */
	/** 开关门宽度 */
	static byte side = 15;
	/** 开关门index */
	static byte openIndex;

	/**
	 * 绘制开关特效 @return 特效结束时返回 true
	 */
	static boolean drawOpenEft() {
		// Opens the screen as 43 black strips 15 px wide (640/15 + 1). Strip i starts once
		// openIndex reaches i, then slides right 3 px and narrows by 3 px per call from 12 px. For
		// example, strip 0 at openIndex 2 is at x 6 with width 6. Calls return false while
		// openIndex ≤ 48; the next call resets it and returns true.
		byte hyp = (byte) (SCREEN_WIDTH / side + 1);
		byte speed = 3;
		if (openIndex <= hyp + side / speed) {
			for (int i = 0; i < hyp; i++) {
				if (openIndex >= i)
					Tools.addRect(Map.setOffX + speed
							* (openIndex - i) + i * side, Map.setOffY,
							Math.max(0, 12 - (openIndex - i) * speed),
							SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 9999);
				else
					Tools.addRect(Map.setOffX + i * side, Map.setOffY, side,
							SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 9999);
			}
			openIndex++;
			return false;
		} else {
			openIndex = 0;
			return true;
		}
	}

	/** 开始特效 */
	private void drawStartEffect() {

		// When the strip wipe finishes, play starts with a fade-in.
		if (drawOpenEft()) {
			setST(ST_PLAY, 1);
		}

	}

	// 关卡过渡
	private void drawPassEffect() {
		// For index 0..8, black squares grow from the centres of 30 px cells to 32 px across,
		// slightly more than a cell, covering the screen. After that a red fill is drawn and the
		// next step is chosen each paint. The index++ at the end runs even after setST, so
		// ST_PASS_GAME starts with index 1.
		if (index <= 8) {
			int si = side * 2;
			for (int i = 0; i < SCREEN_HEIGHT / si + 1; i++) {
				for (int j = 0; j < SCREEN_WIDTH / si + 1; j++) {
					Tools.addRect(Map.setOffX + j * si + si / 2 - index * 2,
							Map.setOffY + i * si + si / 2 - index * 2,
							index * 4, index * 4, true, (byte) 0, 0xff000000, 8000);
				}
			}
		} else {
			
			Tools.addRect(Map.setOffX, Map.setOffY, SCREEN_WIDTH,
					SCREEN_HEIGHT, true, (byte) 0, 0xff0000, 8000);
			if (Engine.gameFinish)
				setST(ST_PASS_GAME, 1);
			else {
				Engine.tonextST((byte) 20);
			}
		}
		index++;
	}

	/** 菜单背景 */
	public void drawMenuBG() {
		Engine.drawColorScreenBG(0xff000000, 0);
	}

	// 按每段 maxChar 个字符切分字符串
	public static String[] changeString(String str, int maxChar) {
		// Uses ceiling division: a 25-character string with maxChar 10 yields pieces 0-10, 10-20
		// and 20-25. An empty string yields an empty array. The count is stored in a byte, so it
		// holds up to 127 pieces.
		byte len = (byte) ((str.length() + maxChar - 1) / maxChar);
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar,
					Math.min(i * maxChar + maxChar, str.length()));
		}
		return data;
	}

	/**
	 * 系统事件处理函数 event=要设置的事件
	 */
	public static boolean setSystemEvent(byte event, boolean useButton,
			boolean pauseRank) {
		// Only one system event can be open at a time. A second request is logged and refused with
		// false, leaving the existing event and button setting untouched. Rank.setPause runs only
		// when the request succeeds.
		if (isSystemEvent()) {
			System.out.println("event = " + event
					+ ", 系统事件设置失败！当前事件 >> systemEvent = " + systemEvent);
			return false;
		}
		if (pauseRank)
			Rank.setPause();
		systemEvent = event;
		// 是否使用其他按钮
		useOtherButton = useButton;
		
		return true;
	}

	public static byte systemEvent = 0;
	// 系统事件
	static final byte SYS_NULL = 0, SYS_TALK = 2, SYS_TEXT = 3,
			SYS_CHOOSE = 4, SYS_LOADRES = 5, SYS_SHOW = 7,
			SYS_BUYMONEY = 8, SYS_BUYENEMY = 9, SYS_BUYHP = 10,
			SYS_MIDMENU = 11, SYS_BOSSREMIND = 12, SYS_SHOWRANK = 13,
			SYS_GO = 14, SYS_LASTWAVE = 15, SYS_ENEMYREMIND = 16,
			SYS_CLEARDECK = 17, SYS_WIN = 18, SYS_FAIL = 19,
			SYS_CHANGEWAVE = 20, SYS_TEACH = 21, SYS_TOUCHME = 22,
			SYS_SHOP = 23, SYS_SHOWTIMEBAR = 24, SYS_USETOWER = 25,
			SYS_PAYPOINT = 26, SYS_NORECORD = 32, SYS_NEWRECORD = 33;

	/**
	 * @功能 返回系统事件
	 */
	public static byte getSystemEvent() {
		return systemEvent;
	}

	/**
	 * @功能 系统事件清除
	 */
	public static void clearSystemEvent() {
		// Clearing also removes the system buttons, so a new event starts with none.
		System.out.println("clearSystemEvent");
		systemEvent = SYS_NULL;
		Button.removeSystemButton();
	}

	/** 是否有系统事件发生 */
	public static boolean isSystemEvent() {
		return systemEvent != SYS_NULL;
	}

	public static boolean useOtherButton;

	/**
	 * COL_MAX is the line width chooseDraw passes to UI.drawString for the question text.
	 */
	static byte COL_MAX = 12, ROW_MAX = 2;
	static char[][] talkInfo = new char[2][];

	/**
	 * Only SYS_CHOOSE has drawing here; other event ids draw nothing in this method.
	 */
	private void systemEventDraw() {
		switch (systemEvent) {
		case SYS_CHOOSE:
			chooseDraw(Map.setOffX, Map.setOffY, 6000);
			break;
		}

	}

	// 初始化事件： 退回主菜单？等
	public static void initSureReturnButton() {

		// The two buttons match the yes/no labels in the bottom corners, 100×60 each at x 0 and x
		// 540. They are set up even when setSystemEvent refuses because another event is open.
		setSystemEvent(SYS_SURE_RETURN, false, false);
		int[][] sysBnData = {
				{
						0, 300, 100, 60
				}, {
						540, 300, 100, 60
				}
		};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	// 对话系统参数
	static int startIndex;
	static int endIndex;
	static int iconID;
	static int iconPos;
	static int faceID;
	static String speaker;

	static boolean talkKeyPressed;

	// 初始化对话文本
	public static void initTalk(int icon, int pos, int face, String title,
			String text, boolean isBattle, boolean isBI) {
	}

	public static void drawTalk(int x, int y, int lev) {
	}

	/**
	 * Only KEY_OK is acted on, by raising talkKeyPressed; other keys are ignored.
	 */
	void talkCtrl(int key) {
		switch (key) {
		case GCanvas.KEY_OK:
			talkKeyPressed = true;
			break;
		}
	}

	private static void drawSpeaker(int x, int y, int lev) {

	}

	private static void drawHeadIcon(int x, int y, int lev) {
	}

	static void drawTalkBox(int x, int y, int lev) {
	}

	// choose
	static String title;// 标题
	/**
	 * option and title must both be set before SYS_CHOOSE is raised, because chooseDraw reads them
	 * without null checks.
	 */
	static String[] option;
	public static final int chooseMax = 7;
	static boolean canUseRS;
	static int choice;// 选项index

	static void initChoose(String chooseTitle, String[] options, boolean rs) {

	}

	/**
	 * Centres a panel chooseMax*strHeight + 4 wide and one text row per option tall. For example,
	 * with strHeight 20 and 3 options, w = 144 and h = 64, so the panel starts at x+248, y+148.
	 * The highlight row under choice cycles four brown shades, one per paint. The literal string
	 * "null" as title suppresses the question box.
	 */
	public void chooseDraw(int x, int y, int lev) {
		int w = chooseMax * strHeight + 4;
		int h = option.length * strHeight + 4;
		int sx = x + (640 - w) / 2;
		int sy = y + (360 - h) / 2;
		final int cor[] = { 0xff533727, 0xff684531, 0xff7c523a, 0xff684531 };

		Tools.addRect(sx + 3, sy + 3 + choice * strHeight, w - 6,
				(h - 3 - 4) / option.length, true, (byte) 0, cor[gameTime
						% cor.length], lev);
		for (int i = 0; i < option.length; i++) {

			Tools.addString(option[i], sx + w / 2, sy + 2 + strHeight / 2 + i
					* strHeight, (byte) 4,
					(i == choice ? 0xffffffff : 0xff000000), lev, 18);
		}

		if (!title.equals("null")) {
			drawTalkBox(x, y + SCREEN_HEIGHT, lev);
			UI.drawString(
					title,
					x + 10,
					y
					+ SCREEN_HEIGHT
					- 42,
					20, 0xff000000, lev, COL_MAX, (byte) 0);
		}
	}

	// 提醒事件---------------------------------------------------
	static byte remindEvent;
	/**
	 * The reminder event is independent of systemEvent, so an info banner can show on top of an
	 * open system event.
	 */
	static Button[] remindButton;
	static final byte RMD_NULL = 0, RMD_INFO = 1;

	public static boolean isRmdEvent() {
		return remindEvent != RMD_NULL;
	}

	public static void clearRmdEvent() {
		remindEvent = RMD_NULL;
	}

	/**
	 * Each row holds the six values passed to Button.init in order. The call replaces any previous
	 * reminder buttons.
	 */
	public static void initRmdButton(int[][] buttonData) {
		int len = buttonData.length;
		remindButton = new Button[len];

		for (int i = 0; i < len; i++) {
			remindButton[i] = new Button();
			remindButton[i].init(buttonData[i][0], buttonData[i][1],
					buttonData[i][2], buttonData[i][3], buttonData[i][4],
					buttonData[i][5]);
		}
		System.out.println("GCanvas initRmdButton");
	}

	private void systemRemindDraw() {
		switch (remindEvent) {
		case RMD_INFO:
			drawInfo(Map.setOffX, Map.setOffY, 7000);
			break;
		}

	}

	// ----提示信息-------------
	public static final int INFO_MAX = 12;
	public static byte infoTime;
	private static byte infoTimeMax = 7;
	static char[][][] infoStr;

	/**
	 * Restarts the banner slide and converts each text into two rows of chars through
	 * UI.changeString. It then raises RMD_INFO and installs the reminder button.
	 */
	public static void setInfo(String[] text) {
		infoTime = 0;

		int len = text.length;
		infoStr = new char[len][2][];
		for (int i = 0; i < len; i++) {
			UI.changeString(text[i], infoStr[i]);
		}
		remindEvent = RMD_INFO;

		setInfoButton();
	}

	/**
	 * A single reminder button whose size fields are the screen width and height.
	 */
	private static void setInfoButton() {
		int[][] buttonData = { {
				0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0
		}
		};
		initRmdButton(buttonData);
	}
	/**
	 * Horizontal banner offsets by infoTime step: 320, 160 and 80 slide in from the right, 0
	 * holds, and the rest slide out to the left.
	 */
	int[] addX = { 320, 160, 80, 0, -80, -160, -320, -640};

	/**
	 * A single text gets one row per 12 chars of its first row: 30 chars gives 3 rows. Several
	 * texts get one row each. drawInfo advances infoTime only up to 3 and holds there. The
	 * slide-out offsets and the clear at infoTimeMax are reached only if infoTime is moved past 3
	 * outside this method.
	 */
	public void drawInfo(int x, int y, int layer) {
		if (infoStr == null)
			return;
		int row = infoStr.length;
		if (row == 1) {
			int len = infoStr[0][0].length;
			row = (len + INFO_MAX - 1) / INFO_MAX;
		}
		final int offY = strHeight + 4;
		final int h = offY * row;

		y = y + SCREEN_HEIGHT / 2;
		Tools
				.addMask(x + addX[infoTime], y - h
						/ 2, SCREEN_WIDTH, h + 1 + 8, 0x88000000,
						layer);
		x = x + SCREEN_WIDTH / 2 + addX[infoTime];
		y = y - h / 2 + strHeight / 2;

		for (int i = 0; i < infoStr.length; i++) {
			Tools
					.addChars(infoStr[i], x, y + offY * i, strHeight, offY,
							infoStr.length == 1 ? INFO_MAX : 99, strHeight,
							(byte) 3, layer);
		}
		if (infoTime != 3)
			infoTime++;

		if (infoTime == infoTimeMax)
			clearRmdEvent();
	}	
}
