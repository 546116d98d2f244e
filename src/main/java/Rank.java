/*
 * Runs one battle stage of a tower-defence game, kept mostly as static state. initRank,
 * initEnemyData, initDeck and createEnemy load the stage from script values, and init builds the
 * map, loads sprite and bullet images and resets the battle flags. Each frame run() updates
 * script, camera, towers, enemies, decks, bullets and timers, while paint() queues the matching
 * draws through Tools with explicit layer numbers. Key input is routed by rankStatus to a cursor
 * mode or a tower-creation mode. Overlays such as the pause menu, win and fail screens, shop, pay
 * point and tutorial each have an init method that places buttons in engine.sysBn and sets a
 * GCanvas system event; drawSystemEvent then draws them and advances their frame counters, and
 * script steps registered through sender() end when a check calls finish().
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * run, paint, init and the draw helpers are instance methods; all other members are static, so the
 * state below is shared by every caller, and methods that use engine depend on the constructor
 * having set it.
 */
public final class Rank {
	static Engine engine;
	static byte rankID;
	/**
	 * Filled by initRank from script variables; init passes mapDat and decDat to
	 * engine.map.createMap.
	 */
	static String rankName, mapDat, decDat;
	static byte weather, rankMusic;
	/**
	 * initRank casts both values through short, so script values above 32767 wrap before they are
	 * stored.
	 */
	static int money, energy;
	static boolean energyChanged = false;
	/**
	 * curHomeHp starts at homeHpMax. In challenge mode homeHpMax comes from Data.rankTime and
	 * curHomeHp is a countdown lowered by runTime, so the same fields serve as both the home's
	 * health and the remaining time.
	 */
	static int curWave = 0, waveMax, curHomeHp, homeHpMax, awardExp,
			awardMoney;
	/**
	 * Best star score (0 to 3 from getScore) per rank index; addAward keeps the larger of the
	 * stored and the current score.
	 */
	static int[] highScore;
	static int allScore;
	/**
	 * rankLock[i] true means rank i can be played; clearDeck[i] stays true once curDeck reached
	 * deckMax in a finished run of that rank.
	 */
	static boolean[] rankLock, clearDeck;
	/**
	 * curScore is the star count of the last finished run; curDeck counts cleared decks against
	 * deckMax, which initDeckNum sets to deck.length.
	 */
	static int curScore, curDeck, deckMax;

	static short[] enemyID;
	static String[] enemyNames, image;
	/**
	 * isPause ORs these two flags with Message.sendpp. enemyPause is the lighter "spare" pause
	 * used by the shop and is the only one KEY_RS and relieveSparePause touch.
	 */
	private static boolean pause, enemyPause;

	// 地图信息
	static short[][][] path;
	// 特殊信息
	static boolean showEnemy = false;

	// 怪物队伍
	static EnemyTD[] enemy;

	// 怪物排序
	static int[] enemySort;

	/**
	 * Either 1 or 2; ctrlCursor toggles it with KEY_0, init resets it to 1, and runTime subtracts
	 * it from timeIndex so speed 2 drains challenge time twice as fast.
	 */
	static byte gameSpeed = 1;

	// 塔信息
	static Tower[] tower;

	// 星球
	static Deck deck[];
	// 星球血量
	static short deckHp;

	static short awardEquip_perfect;
	static short[] unlocked_rank;

	/**
	 * Set to money in init and then raised by the getMoney of every enemy that createEnemy builds.
	 */
	static int baseMoney;// 初始金钱

	public static boolean noEnoughMoney = false;
	static final byte NEEDSTAR = 9, CURSORSIZE = 32;
	static byte dir, nextDir = -1;
	/**
	 * Only RST_CURSORMOVE and RST_CREATE change how keys are handled; keyPress and keyReleased
	 * ignore keys in every other status.
	 */
	static final byte RST_CURSORMOVE = 0, RST_CREATE = 1, RST_RANKINFO = 2,
			RST_ENEMYFROM = 3, RST_UPDATE = 4, RST_SELL = 5, RST_USESKILL = 6,
			RST_SKILLEFFECT = 7, RST_MIDMENU = 8, RST_FAILFROM = 9,
			RST_VS = 10;
	static byte rankStatus = RST_CURSORMOVE;
	/**
	 * Storing eg in the static engine field is what lets the static methods reach soldiers,
	 * buttons and the map; shopNum is reset to zero each time an instance is built.
	 */
	public Rank(Engine eg) {
		engine = eg;
		initShopNum();
	}

	/** 初始化关卡解锁信息 */
	static void initRankData(int startRank, short rankLen[]) {
		// Array size is startRank plus the sum of all rankLen entries, so ranks are numbered from
		// 0 even below startRank. Example: startRank 1 and rankLen {10, 12} give 23 entries with
		// only rankLock[1] open.
		int len = startRank;
		for (int i = 0; i < rankLen.length; i++)
			len += rankLen[i];
		highScore = new int[len];
		rankLock = new boolean[len];
		clearDeck = new boolean[len];
		rankLock[startRank] = true;
	}

	static boolean openAll = false;

	/**
	 * Opens every season and every rank; lockAllRank undoes it.
	 */
	static void openAllRank() {
		for (int i = 0; i < engine.seasonLock.length; i++)
			engine.seasonLock[i] = true;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = true;
	}

	/**
	 * Leaves only season 0 and rank engine.startRank open; highScore and clearDeck are kept.
	 */
	static void lockAllRank() {
		for (int i = 0; i < engine.seasonLock.length; i++)
			engine.seasonLock[i] = i == 0;
		for (int i = 0; i < rankLock.length; i++)
			rankLock[i] = i == engine.startRank;
	}

	/** 释放资源 */
	static void free() {
		// Drops the stage arrays so their memory can be reclaimed; the bullet list and the effect
		// list are replaced by new empty vectors.
		enemyID = null;
		enemyNames = null;
		image = null;
		path = null;
		tower = null;
		enemy = null;
		deck = null;

		freeBullet();
		Effect.EffectV = new Vector<>();
	}

	/**
	 * True while either pause flag is set or while Message.sendpp holds, so a pending send keeps
	 * the battle paused even after pause and enemyPause are cleared.
	 */
	public static boolean isPause() {
		return enemyPause || pause || Message.sendpp;
	}

	public static void setPause() {
		pause = true;
	}

	public static void setSparePause() {
		enemyPause = true;
	}

	/**
	 * While Message.sendpp is set both relieve methods return false and change nothing, so callers
	 * cannot unpause during a send.
	 */
	public static boolean relieveSparePause() {
		if (Message.sendpp)
			return false;
		enemyPause = false;
		return true;
	}

	/**
	 * Clears both flags, unlike relieveSparePause which clears only enemyPause.
	 */
	public static boolean relievePause() {
		if (Message.sendpp)
			return false;
		pause = false;
		enemyPause = false;
		return true;
	}

	/** 战场主循环 */
	public void run() {
		// Script steps run only while the battle is live: not paused, home above zero, no overlay
		// event and no tower creation or skill drag in progress. The steps that follow run every
		// frame regardless; runEnemySort, runBullet and runTime make their own isPause checks.
		if (!enemyPause && !Message.sendpp && curHomeHp > 0
				&& !GCanvas.isSystemEvent() && !isCreating
				&& !isDraggingSkill) {
			// 运行脚本
			Script.runScript();
		}

		// 移动屏幕
		moveScreen();

		// 运行塔
		runTower();

		// 怪物行动
		runEnemy();

		// 怪物排序
		runEnemySort();

		// 守护星建筑
		runDeck();

		// 屏幕震动处理
		engine.screenShake();

		// 检测波数
		checkWaveOver();

		// 子弹运动
		runBullet();

		// 运行秒表
		runTime();

		// 检查创建
		checkCreated();

		// 按钮释放
		checkReleasedButton();

		// 检查文字显示与选定
		checkSelected();

		// 检查资源够用
		checkRes();
	}

	/** 绘制战场 */
	public void paint(Graphics g) {
		// Draws nothing outside the ST_RANK game status; each draw helper below passes its own
		// layer value to Tools.
		if (GCanvas.gameStatus != GCanvas.ST_RANK)
			return;

		showStart();
		engine.map.paint(g);
		drawTower();
		drawEnemy();
		drawPutTower();
		drawDeck();
		drawRankUI();
		drawStartAndHome();
		drawGradualMask();
		drawBuy();
		drawNotPut();
		drawBullet(g);
		drawTimeBar();
		drawTowerSell();
		drawTouchMe(4000);
		drawSystemEvent();
	}

	/**
	 * Three clip rectangles {x, y, w, h} of the cursor image; gameTime / 4 % 3 picks one, so the
	 * cursor animation changes frame every 4 ticks.
	 */
	int[][] array_cursor = { { 1, 9, 52, 52 }, { 55, 6, 58, 58 },
			{ 115, 1, 68, 68 } };

	public void drawCtrlTower() {
		Tools.addImage(0, 8, slcFloorX,
				slcFloorY, array_cursor[GCanvas.gameTime / 4 % 3],
				(byte) 4, (byte) 0, 999);
		if (rankStatus == RST_CREATE) {
			Tools.addImage(0, 8, slcFloorX,
					slcFloorY, array_cursor[GCanvas.gameTime / 4 % 3],
					(byte) 4, (byte) 0, 999);
		}
	}

	/**
	 * deadIndex is the frame counter of the sell animation, -1 when idle; deadX and deadY hold
	 * where the sold tower stood.
	 */
	private static int deadIndex = -1, deadX, deadY;

	static void initTowerSell(int x, int y) {
		deadIndex = 0;
		deadX = x;
		deadY = y;
	}

	/**
	 * Frame counter of the hint animation drawn by drawTouchMe; -1 means not shown.
	 */
	static int tmIndex = -1;

	static void initTouchMe() {
		// A running animation (counter above 0) is not restarted; only an idle (-1) or
		// just-started (0) counter is set back to 0.
		if (tmIndex > 0)
			return;
		tmIndex = 0;
	}

	/**
	 * Frame phases by tmIndex: 0–9 image 0 grows and fades while sliding 20 px up-left; 10–14 it
	 * wobbles; 15–24 nothing is drawn but the counter keeps running; 25–34 image 1 grows while
	 * sliding up-right; 35–39 image 1 wobbles; at 40 the counter returns to -1. The anchor is the
	 * last point of path 0, 40 px higher.
	 */
	static void drawTouchMe(int layer) {
		if (tmIndex == -1)
			return;
		short[][] pathLine = path[0];
		int aimX = Map
				.getFullTileX(pathLine[pathLine.length - 1][0]), aimY = (Map
				.getFullTileX(pathLine[pathLine.length - 1][1]) - 40);
		int alf = 0, scale = 0, degrees[] = null, x = aimX, y = aimY, imgId = 0;
		if (tmIndex < 10) {
			// Alpha index tmIndex * 2 runs 0..18. Example: tmIndex 5 gives ALPHA[10], scale 5 and
			// an offset of -10, -10 from the anchor.
			alf = Tools.ALPHA[tmIndex * 20 / 10];
			scale = tmIndex;
			x += (-20) * tmIndex / 10;
			y += (-20) * tmIndex / 10;
		} else if (tmIndex < 15) {
			int offDegrees[] = new int[] { 1, 0, -1, 0 };
			degrees = new int[] { offDegrees[GCanvas.gameTime % 4] * 3, aimX,
					aimY };
			x += (-20);
			y += (-20);
		} else if (tmIndex >= 15 && tmIndex < 25) {
			// The gap phase advances the counter and returns early, so nothing is queued for those
			// ten frames.
			tmIndex++;
			return;
		} else if (tmIndex < 35) {
			imgId = 1;
			int index = tmIndex - 25;
			alf = Tools.ALPHA[index * 20 / 10];
			scale = index;
			x += 20 * index / 10;
			y += (-20) * index / 10;
		} else if (tmIndex >= 40) {
			tmIndex = -1;
			return;
		} else {
			imgId = 1;
			int offDegrees[] = new int[] { 1, 0, -1, 0 };
			degrees = new int[] { offDegrees[GCanvas.gameTime % 4] * 3, aimX,
					aimY };
			x += 20;
			y += (-20);
		}
		// The position is passed through Tools.atArea with the bounds 36..444 and 24..296 before
		// drawing.
		x = Tools.atArea(x, 28 + 8, 476 - 32);
		y = Tools.atArea(y, 16 + 8, 304 - 8);
		Tools.addGridImage(4, 46, x, y, 2, 1,
				imgId, 0, alf, scale, scale, (byte) 4, (byte) 0, layer,
				degrees, null, null);
		tmIndex++;
	}

	/**
	 * Frames 0–3 step the clip 84 px to the right per frame; frames 4–8 hold the last clip while
	 * the alpha index (8 - deadIndex) * 4 falls from 16 to 0; after frame 8 the counter is reset
	 * to -1.
	 */
	void drawTowerSell() {
		if (deadIndex == -1)
			return;
		int lev = 2000, alf = 0;
		if (deadIndex > 8) {
			deadIndex = -1;
			return;
		}
		if (deadIndex > 3)
			alf = Tools.ALPHA[(8 - deadIndex) * 20 / 5];
		int index = Math.min(3, deadIndex);
		Tools.addImage(0, 50, deadX, deadY, 21 * 4 * index, 0,
				21 * 4, 21 * 4, alf, (byte) 4, (byte) 0, lev);
		deadIndex++;
	}

	static void resetCursor() {

	}

	/**
	 * dir codes match the key mapping: 0 moves up, 1 right, 2 down, 3 left, each by one tile. The
	 * result is then held at least half a tile inside the map; with tileWidth 40 and mapW 640,
	 * slcFloorX stays within 20..620.
	 */
	static void cursorMove() {
		switch (dir) {
		case 0:
			slcFloorY -= Map.tileHeight;
			break;
		case 1:
			slcFloorX += Map.tileWidth;
			break;
		case 2:
			slcFloorY += Map.tileHeight;
			break;
		case 3:
			slcFloorX -= Map.tileWidth;
			break;
		default:
			break;
		}
		slcFloorX = (short) Math.max(Map.tileWidth / 2, slcFloorX);
		slcFloorX = (short) Math.min(Map.mapW - Map.tileWidth / 2, slcFloorX);
		slcFloorY = (short) Math.max(Map.tileHeight / 2, slcFloorY);
		slcFloorY = (short) Math.min(Map.mapH - Map.tileHeight / 2, slcFloorY);

	}

	/**
	 * The cursor is kept in map coordinates, so every call subtracts Map.setOffX and Map.setOffY
	 * to hand UI screen coordinates.
	 */
	static void ctrlCursor(int keyCode) {
		// KEY_RS toggles the spare pause, and KEY_0 switches gameSpeed between 1 and 2.
		switch (keyCode) {
		case GCanvas.KEY_RS:
			enemyPause = !enemyPause;
			break;
		case GCanvas.KEY_OK:
		case GCanvas.KEY_5:
			// When UI reports the press as aimed at a sell or update control, the press is
			// consumed here and never reaches UI.buttonPressed.
			if (UI.decideCanSellOrUpdatePress(slcFloorX - Map.setOffX, slcFloorY
					- Map.setOffY))
				return;
			UI.buttonPressed(slcFloorX - Map.setOffX, slcFloorY - Map.setOffY);
			break;
		case GCanvas.KEY_0:
			gameSpeed = (byte) (gameSpeed == 1 ? 2 : 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Press events in RST_CREATE go to ctrlCreate, which has an empty body, so in that mode the
	 * work happens on release in ctrlReleasedCreate.
	 */
	static void keyPress(int keyCode) {
		switch (rankStatus) {
		case RST_CURSORMOVE:
			ctrlCursor(keyCode);
			break;
		case RST_CREATE:
			ctrlCreate(keyCode);
			break;
		default:
			break;
		}
	}

	static void keyReleased(int keyCode) {
		System.out.println("rankStatus:" + rankStatus);
		switch (rankStatus) {
		case RST_CURSORMOVE:
			ctrlReleasedCursor(keyCode);
			break;
		case RST_CREATE:
			ctrlReleasedCreate(keyCode);
			break;
		default:
			break;
		}
	}

	/**
	 * OK and 5 try targets in a fixed order: a sell or update control, then an enemy or deck
	 * focus, then tower or floor selection; the previous tower's select flag is cleared before the
	 * new selectUnit call.
	 */
	static void ctrlReleasedCursor(int keyCode) {
		switch (keyCode) {
		case GCanvas.KEY_OK:
		case GCanvas.KEY_5:
			if (UI.decideCanSellOrUpdateReleased())
				return;
			if (selectFocus(slcFloorX - Map.setOffX, slcFloorY - Map.setOffY))
				return;
			selectUnitReleased();
			selectUnit(slcFloorX - Map.setOffX, slcFloorY - Map.setOffY);
			// Selecting a placeable floor switches to creation mode, with the secondary cursor
			// starting on the chosen tile.
			if (isSelectedFloor) {
				rankStatus = RST_CREATE;
				tempSlcFloorX = slcFloorX;
				tempSlcFloorY = slcFloorY;
			}
			break;
		case GCanvas.KEY_RIGHT:
		case GCanvas.KEY_6:
			nextDir = 1;
			dir = 1;
			cursorMove();
			break;
		case GCanvas.KEY_LEFT:
		case GCanvas.KEY_4:
			nextDir = 3;
			dir = 3;
			cursorMove();
			break;
		case GCanvas.KEY_DOWN:
		case GCanvas.KEY_8:
			nextDir = 2;
			dir = 2;
			cursorMove();
			break;
		case GCanvas.KEY_UP:
		case GCanvas.KEY_2:
			nextDir = 0;
			dir = 0;
			cursorMove();
			break;
		default:
			break;
		}
	}

	static void ctrlCreate(int key) {
	}

	/**
	 * In creation mode the arrow keys move tempSlcFloorX/Y one tile only when the target is the
	 * selected floor itself or a position UI.decideCreateTowerReleased accepts, so the secondary
	 * cursor walks between valid choices.
	 */
	static void ctrlReleasedCreate(int key) {
		switch (key) {
		case GCanvas.KEY_LS:
		case GCanvas.KEY_OK:
		case GCanvas.KEY_5:
			System.out.println("Rank.isSelectedFloor:" + isSelectedFloor);
			// createAndPutNewTower builds at slcFloorX/slcFloorY, the selected floor, and the temp
			// position only serves as the UI choice. When no floor is selected the status stays
			// RST_CREATE.
			if (isSelectedFloor) {
				System.out.println("在空地造塔");
				createAndPutNewTower(tempSlcFloorX - Map.setOffX, tempSlcFloorY
						- Map.setOffY);
				tempSlcFloorX = slcFloorX;
				tempSlcFloorY = slcFloorY;
				rankStatus = RST_CURSORMOVE;
				return;
			}
			break;
		case GCanvas.KEY_RIGHT:
		case GCanvas.KEY_6:
			if (tempSlcFloorX + Map.tileWidth == slcFloorX
					&& slcFloorY == tempSlcFloorY
					|| UI.decideCreateTowerReleased(tempSlcFloorX + Map.tileWidth,
							tempSlcFloorY))
				tempSlcFloorX += Map.tileWidth;
			break;
		case GCanvas.KEY_LEFT:
		case GCanvas.KEY_4:
			if (tempSlcFloorX - Map.tileWidth == slcFloorX
					&& slcFloorY == tempSlcFloorY
					|| UI.decideCreateTowerReleased(tempSlcFloorX - Map.tileWidth,
							tempSlcFloorY))
				tempSlcFloorX -= Map.tileWidth;
			break;
		case GCanvas.KEY_DOWN:
		case GCanvas.KEY_8:
			if (slcFloorX == tempSlcFloorX
					&& tempSlcFloorY + Map.tileHeight == slcFloorY
					|| UI.decideCreateTowerReleased(tempSlcFloorX, tempSlcFloorY
							+ Map.tileHeight))
				tempSlcFloorY += Map.tileHeight;
			break;
		case GCanvas.KEY_UP:
		case GCanvas.KEY_2:
			if (slcFloorX == tempSlcFloorX
					&& tempSlcFloorY - Map.tileHeight == slcFloorY
					|| UI.decideCreateTowerReleased(tempSlcFloorX, tempSlcFloorY
							- Map.tileHeight))
				tempSlcFloorY -= Map.tileHeight;
			break;
		default:
			break;
		}
		System.out.println("slcFloorX:" + slcFloorX + "  slcFloorY:"
				+ slcFloorY);
	}

	/**
	 * Secondary cursor used while rankStatus is RST_CREATE.
	 */
	static int tempSlcFloorX, tempSlcFloorY;
	static int createIndex;
	static final byte SOLDIERMAX = 5;
	/**
	 * Parallel arrays for the win-screen particles: position and per-frame velocity of each
	 * titbit.
	 */
	static int[] titbitsX, titbitsY, titbitsSpeedX, titbitsSpeedY;
	static int titbitsDegrees;

	/**
	 * Each row is {x, y, w, h, unused}. Stored button positions have the map offset subtracted and
	 * drawMidButton adds it back, so both sides must change together.
	 */
	private static void initMidMenuButton() {
		System.out.println("Rank initMidMenuButton");
		int[][] sysBnData = { { 170, 150, 140, 50, 0 },
				{ 170, 200, 140, 50, 0 }, { 170, 100, 140, 50, 0 },
				{ 208, 250, 55, 55, 0 } };
		for (int i = 0; i < sysBnData.length; i++)
			engine.sysBn[i].init(i, sysBnData[i][0] - Map.setOffX,
					sysBnData[i][1] - Map.setOffY, sysBnData[i][2],
					sysBnData[i][3], 0);
	}

	/**
	 * Shared by the win and fail screens: button 0 sits at x 240 and button 1 at x 120.
	 */
	private static void initPassButton() {
		System.out.println("Rank initPassButton 重新开始  退出");
		short[][] sysBnData = { { 240, 202, 115, 46, 0 },
				{ 120, 202, 115, 46, 0 } };
		for (int i = 0; i < sysBnData.length; i++)
			engine.sysBn[i].init(i, sysBnData[i][0] - Map.setOffX,
					sysBnData[i][1] - Map.setOffY, sysBnData[i][2],
					sysBnData[i][3], 0);
	}

	/** 绘制系统事件中的按钮 */
	private void drawMidButton(int systemEvent, int layer) {
		// For each event, buttonIndex lists the sysBn slots to draw, and strImg and bgImg give
		// group-4 image ids per listed button; a bgImg entry of -1 skips that background, and
		// strClip holds optional clip rectangles per button.
		byte[] buttonIndex = null, strImg = null, bgImg = null;
		byte[][] strClip = new byte[engine.sysBn.length][];
		byte[][] bgClip = new byte[engine.sysBn.length][];
		int allScale = 1, alf = 0;
		switch (systemEvent) {
		case GCanvas.SYS_SHOW:
			buttonIndex = new byte[] { 0 };
			bgImg = new byte[] { 20, 70 };
			break;
		case GCanvas.SYS_MIDMENU:
			buttonIndex = new byte[] { 2, 0, 1, 3 };
			strImg = new byte[] { 11, 17, 16, 25 };
			bgImg = new byte[] { 19, 19, 19, -1, 19, 19, 19, -1 };
			strClip = new byte[][] { null, null, null,
					{ 56, (byte) (Sound.openMusic ? 0 : 56), 56, 56 },
					{ 0, (byte) (Sound.openSound ? 0 : 56), 56, 56 } };
			break;
		case GCanvas.SYS_WIN:
			buttonIndex = new byte[] { 0, 1 };
			strImg = new byte[] { 11, 5 };
			bgImg = new byte[] { 1, 0, 51, 50 };
			allScale = winScale;
			break;
		case GCanvas.SYS_FAIL:
			buttonIndex = new byte[] { 0, 1 };
			strImg = new byte[] { 6, 5 };
			bgImg = new byte[] { 1, 0, 51, 50 };
			alf = Tools.ALPHA[failIndex * 20 / 10];
			break;
		case GCanvas.SYS_SHOP:
			buttonIndex = new byte[] { 3, 4, 5 };
			strImg = new byte[] { 52, 53, 54 };
			bgImg = new byte[] { 0, 1, 0, 50, 51, 50 };
			allScale = shopOtherScale;
			break;
		case GCanvas.SYS_PAYPOINT: {
			buttonIndex = new byte[] { 0, 1 };
			strImg = new byte[] { 52, 55 };
			bgImg = new byte[] { 0, 1, 50, 51 };
			int timeIndex = GCanvas.gameTime / 2 % 4;
			strClip = new byte[][] { null,
					{ 0, (byte) (28 * timeIndex), 121, 28 } };
			break;
		}
		default:
			break;
		}
		if (buttonIndex == null)
			return;
		// 图片数量为按钮数两倍时, 后半部分为按下状态
		boolean isChangeStr = strImg != null
				&& strImg.length == buttonIndex.length * 2;
		// When an array holds twice as many ids as buttons, a pressed button uses the id at i +
		// buttonIndex.length. Example: the win screen's bgImg {1, 0, 51, 50} draws 51 for pressed
		// button 0; in the mid menu both halves of button 3 are -1, so it has no background.
		boolean isChangeBg = bgImg != null
				&& bgImg.length == buttonIndex.length * 2;
		for (int i = 0; i < buttonIndex.length; i++) {
			int index = buttonIndex[i];
			boolean isPressed = engine.sysBn[index].status == Button.BST_PRESSED;
			int scale = (isPressed ? 1 : 1) * allScale;
			int bw = engine.sysBn[index].w, bh = engine.sysBn[index].h;
			// Button centre, moved back from the stored offset-free position into map coordinates.
			int bx = engine.sysBn[index].x + bw / 2 + Map.setOffX;
			int by = engine.sysBn[index].y + bh / 2 + Map.setOffY;
			if (bgImg != null && bgImg[i] != -1) {
				if (isPressed && isChangeBg)
					Tools.addImage(4, bgImg[i + buttonIndex.length], bx, by,
							alf, scale, scale, bgClip[i], (byte) 4, (byte) 0,
							layer, null);
				else
					Tools.addImage(4, bgImg[i], bx, by, alf, scale, scale,
							bgClip[i], (byte) 4, (byte) 0, layer, null);
			}
			if (strImg != null) {
				if (isPressed && isChangeStr)
					Tools.addImage(4, strImg[i + buttonIndex.length], bx,
							by - 5, alf, scale, scale, strClip[i], (byte) 4,
							(byte) 0, layer, null);
				else
					Tools.addImage(4, strImg[i], bx, by - 5, alf, scale, scale,
							strClip[i], (byte) 4, (byte) 0, layer, null);
			}
		}
	}

	/**
	 * Events without a case return before drawMidButton; for handled events the buttons are drawn
	 * last at layer 6999, above the panels drawn at 5000.
	 */
	public void drawSystemEvent() {
		int systemEvent = GCanvas.getSystemEvent();
		switch (systemEvent) {
		case GCanvas.SYS_SHOW:
			drawShowTower(1, null, 5000);
			break;
		case GCanvas.SYS_BUYMONEY:
			drawBuyMoney(3000);
			break;
		case GCanvas.SYS_MIDMENU:
			drawMidMenu(5000);
			break;
		case GCanvas.SYS_BOSSREMIND:
			drawBossRemind(5000);
			break;
		case GCanvas.SYS_SHOWRANK:
		case GCanvas.SYS_GO:
		case GCanvas.SYS_LASTWAVE:
		case GCanvas.SYS_CLEARDECK:
		case GCanvas.SYS_SHOWTIMEBAR:
			drawMenuEffect(5000);
			break;
		case GCanvas.SYS_ENEMYREMIND:
			drawEnemyRemind(5000);
			break;
		case GCanvas.SYS_WIN:
			showWinPass(5000);
			break;
		case GCanvas.SYS_FAIL:
			showFailPass(5000);
			break;
		case GCanvas.SYS_TEACH:
			drawTeach();
			break;
		case GCanvas.SYS_SHOP:
			drawShop(5000);
			break;
		case GCanvas.SYS_USETOWER:
			drawUseTower(3000);
			break;
		case GCanvas.SYS_PAYPOINT:
			drawPayPoint(5000);
			break;
		default:
			return;
		}
		drawMidButton(systemEvent, 6999);
	}

	/**
	 * Places the four pause-menu buttons first, then opens the mid-menu event with pausing
	 * enabled.
	 */
	static void initMidMenu() {
		initMidMenuButton();
		GCanvas.setSystemEvent(GCanvas.SYS_MIDMENU, false, true);
	}

	/**
	 * A 640×360 mask covers the whole screen area at the current offset before the menu title
	 * image is drawn.
	 */
	private void drawMidMenu(int lev) {
		int sx = Map.setOffX + Map.screenWidth / 2;
		int sy = Map.setOffY + 64 + 20;
		Tools.addMask(Map.setOffX, Map.setOffY, 640, 360, 3342336, lev);
		Tools.addImage(4, 15, sx + 7, sy + 11, (byte) 3, (byte) 0, lev);
	}

	/**
	 * Allocates num particles and seeds each one through initTitbit; the shared rotation restarts
	 * at 0.
	 */
	static void initTitbits(int num) {
		titbitsX = new int[num];
		titbitsY = new int[num];
		titbitsSpeedX = new int[num];
		titbitsSpeedY = new int[num];
		titbitsDegrees = 0;
		for (int i = 0; i < num; i++) {
			initTitbit(i);
		}
	}

	/**
	 * Every particle starts at (240, 166) with random x and y speeds from Tools.nextInt(-5, 5);
	 * the pair is drawn again while both are zero, so each particle moves.
	 */
	static void initTitbit(int i) {
		titbitsX[i] = 240;
		titbitsY[i] = 166;
		titbitsSpeedX[i] = Tools.nextInt(-5, 5);
		titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		while (titbitsSpeedX[i] == 0 && titbitsSpeedY[i] == 0) {
			titbitsSpeedX[i] = Tools.nextInt(-5, 5);
			titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		}
	}

	/**
	 * Each frame moves every particle by its speed and picks a random anchor; a particle that
	 * Tools.isDraw rejects at its new position is reseeded at the centre instead of drawn. All
	 * particles share one rotation around (240, 160) that turns by 2 per frame.
	 */
	static void drawTitbits(int layer) {
		int degrees[] = new int[] { titbitsDegrees, 240, 160 };
		for (int i = 0; i < titbitsX.length; i++) {
			titbitsX[i] += titbitsSpeedX[i];
			titbitsY[i] += titbitsSpeedY[i];
			byte anchor = (byte) Tools.nextInt(3);
			if (!Tools.isDraw(titbitsX[i], titbitsY[i], 8, 8, anchor)) {
				initTitbit(i);
				continue;
			}
			Tools.addGridImage(4, 45,
					titbitsX[i], titbitsY[i], 7, 1, Tools.nextInt(6), 0, 0, 0,
					(byte) 4, anchor, layer, degrees);
		}
		titbitsDegrees -= 2;
	}

	/**
	 * winIndex counts win-screen frames, scoreIndex drives the star reveal, and winScale is the
	 * scale handed to the win images.
	 */
	static int winScale, winIndex, scoreIndex;

	/**
	 * Buttons are placed before the event opens; 120 particles are seeded for the celebration.
	 */
	static void initWinPass() {
		initPassButton();
		GCanvas.setSystemEvent(GCanvas.SYS_WIN, false, true);
		winScale = 1;
		winIndex = 0;
		scoreIndex = 0;
		initTitbits(120);
	}

	/**
	 * Frame order: mask, panels, stars with offTime 12 and stopTime 9, then particles.
	 */
	private void showWinPass(int layer) {
		winIndex++;
		Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
				Map.screenHeight, 3342336, layer);
		drawWinPassUI(winScale, layer);
		drawResult(curScore, 12, 9, layer);
		drawTitbits(layer);
		if (winScale < 1)
			winScale++;
		else
			winScale = 1;
	}

	private void drawWinPassUI(int scale, int lev) {
		Tools.addImage(
				4,
				9,
				320 + Map.setOffX,
				24 + Map.setOffY,
				0,
				scale,
				scale,
				(byte) 3,
				(byte) 0,
				lev,
				null);
		Tools.addImage(
				4,
				8,
				320 + Map.setOffX,
				140 + Map.setOffY,
				0,
				scale,
				scale,
				(byte) 3,
				(byte) 0,
				lev,
				null);
	}

	/**
	 * Three star slots are drawn first. Once winIndex passes 10, star i appears when scoreIndex
	 * exceeds 12 * i; for two frames it shrinks and sharpens, then at scoreIndex 12 * i + 3 it
	 * spawns an effect and shakes the screen, and later frames draw it settled. Only curScore
	 * stars are revealed.
	 */
	private void drawResult(int result, int offTime, int stopTime, int layer) {
		int starPos[][] = { { 180 - Map.setOffX, 100 - Map.setOffY },
				{ 240 - Map.setOffX,
						(90 - Map.setOffY) },
				{ 300 - Map.setOffX, 100 - Map.setOffY } };
		for (int i = 0; i < starPos.length; i++) {
			Tools.addImage(4, 13, starPos[i][0] + Map.setOffX,
					starPos[i][1] + Map.setOffY, 0, winScale, winScale,
					(byte) 4, (byte) 0, layer + 2, null, null);
		}
		if (winIndex <= 10)
			return;
		for (int i = 0; i < result && scoreIndex > offTime * i; i++) {
			int scale, alfId, skew[];
			// Trace for star 0: scoreIndex 1 gives temp 2, scale 12 and alpha index 16; scoreIndex
			// 2 gives temp 1, scale 11 and index 18; scoreIndex 3 fires the effect and draws scale
			// 0 at index 20.
			if (scoreIndex >= i * offTime + offTime - stopTime) {
				if (scoreIndex == i * offTime + offTime - stopTime) {
					Effect.addEffect(starPos[i][0], starPos[i][1], 10, 0,
							layer + 1);
					Engine.shakeTime = 4;
				}
				scale = 0;
				alfId = 20;
				skew = null;
			} else {
				int temp = (offTime - scoreIndex % offTime - stopTime);
				scale = temp * 3 / (offTime - stopTime) + 10;
				alfId = (offTime - temp) * 20 / offTime;
				skew = new int[] { temp * 10, -temp * 10, 2 };
			}
			Tools.addImage(4, i + 1 <= result ? 14 : 13,
					starPos[i][0] + Map.setOffX, starPos[i][1] + Map.setOffY,
					Tools.ALPHA[alfId], scale, scale, (byte) 4,
					(byte) 0, layer + 2, null, skew);
		}
		scoreIndex++;
	}

	/**
	 * Fade-in counter of the fail screen, held at 10 once reached.
	 */
	static int failIndex;

	static void initFailPass() {
		failIndex = 0;
		initPassButton();
		Sound.playmusic(6, 1);
		GCanvas.setSystemEvent(GCanvas.SYS_FAIL, false, true);
	}

	private void showFailPass(int layer) {
		drawFailPassUI(layer);
	}

	/**
	 * The alpha index failIndex * 2 climbs from 0 to 20 over ten frames; the overlay image
	 * alternates between ids 28 and 29 every 3 frames.
	 */
	private void drawFailPassUI(int lev) {
		int alf = Tools.ALPHA[failIndex * 20 / 10];
		Tools.addImage(4, 10, 320
				+ Map.setOffX, 107 + Map.setOffY, alf, (byte) 3,
				(byte) 0, lev);
		Tools.addImage(4, 3, 320
				+ Map.setOffX, 180 + Map.setOffY, alf, (byte) 4,
				(byte) 0, lev);
		Tools.addImage(4,
				GCanvas.gameTime / 3 % 2 == 0 ? 28 : 29,
				320 + Map.setOffX, 107 + Map.setOffY, alf,
				(byte) 3, (byte) 0, lev);
		Tools.addImage(4, 47, 320
				+ Map.setOffX, 30 + Map.setOffY, alf, (byte) 3,
				(byte) 0, lev);
		if (failIndex < 10)
			failIndex++;
	}

	static int lastWaveIndex;

	/**
	 * Starts system event 15 with no follow-up. finishEvent makes drawMenuEffect call finish()
	 * when the effect ends, releasing the script step that requested it.
	 */
	static void initLastWave() {
		initMenuEffect((byte) 15, (byte) 0,
				2, true);
		lastWaveIndex = 0;
		finishEvent = true;
	}

	/**
	 * The image starts above the first point of path 0. While menuSkew is negative it is placed
	 * between screen centre (240, 160) and that point; example: menuSkew -6 with menuSkewMax 10
	 * gives index 4, x = 240 - (240 - aimX) * 4 / 10. While menuSkew is positive it rises 3 px per
	 * frame.
	 */
	private void drawLastWave(int alf, int layer) {
		int aimX = Map.getFullTileX(path[0][0][0]) + Map.setOffX, aimY = (Map
				.getFullTileY(path[0][0][1]) - 20)
				+ Map.setOffY;
		int x = Tools.atArea(aimX, 28 + 21, 476 + 115), y = Tools.atArea(
				Math.max(aimY - lastWaveIndex * 3, 0),
				16 + 5, 304 + 35);
		int scale = 0, degrees[] = null;
		if (menuSkew < 0) {
			int index = menuSkewMax - Math.abs(menuSkew);
			x = 240 - (240 - aimX) * index / menuSkewMax;
			y = 160 - (160 - aimY) * index / menuSkewMax;
			degrees = new int[] { Math.abs(menuSkew) * 30, x, y };
		}
		if (menuSkew > 0)
			lastWaveIndex++;
		Tools.addImage(4, 44, x, y, alf, scale, scale,
				(byte) 4, (byte) 0, layer, degrees);
	}

	static int showIndex;

	/**
	 * showIndex is the engine.soldier index whose card drawShowTower renders.
	 */
	static void initShowTower(int towerIndex) {
		showIndex = towerIndex;
		initShowTowerButton();
		GCanvas.setSystemEvent(GCanvas.SYS_SHOW, false, true);
	}

	private static void initShowTowerButton() {
		System.out.println("Rank initShowTowerButton");
		int buttonData[] = { 187, 274, 106, 44, 0 };
		engine.sysBn[0].init(0, buttonData[0] - Map.setOffX, buttonData[1]
				- Map.setOffY, buttonData[2], buttonData[3], buttonData[4]);
	}

	/**
	 * Card for one soldier: icon, name, the value of showIndex / 3 + 1 drawn with image group 29,
	 * three stat rows and a buff label. Each of atkPow, rangePow and speedPow is passed through
	 * Tools.atArea with the range 1..5 and drawn as that many icons 17 px apart.
	 */
	private void drawShowTower(int scale, int[] degrees, int layer) {
		int x = 320 + Map.setOffX, y = 26 + Map.setOffY;
		Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
				Map.screenHeight, 587201024, layer);
		Tools.addImage(4, 21, x, y, 0, scale, scale,
				(byte) 3, (byte) 0, layer, degrees);
		int icon = engine.soldier[showIndex].icon;
		Tools.addGridImage(4, 26, x, y + 98 - 20, 13, 1,
				icon, 0, 0, 0, (byte) 4, (byte) 0, layer, null);
		// 名字
		String name = engine.soldier[showIndex].name;
		Tools.addColorString(name, x, y + 12, (byte) 3, -1,
				-9622784, layer, 16);

		// 等级
		Tools.addImage(29, showIndex / 3 + 1, x, y + 124,
				(byte) 3, (byte) 0, layer);

		int towerValue[] = { engine.soldier[showIndex].atkPow,
				engine.soldier[showIndex].rangePow,
				engine.soldier[showIndex].speedPow };
		for (int i = 0; i < towerValue.length; i++) {
			int value = Tools.atArea(towerValue[i], 1, 5);
			drawTowerValue(value, 236, 174 + i * 22, 17, layer);
		}

		// 描述
		int buffType = engine.buffData[engine.soldier[showIndex].buffId][3];
		// buffData[buffId][3] picks one of these five labels; entry 0 is empty, so a soldier with
		// buff type 0 shows no label.
		String buffInfo[] = { "", "减速", "中毒", "冰冻", "灼烧" };
		Tools.addColorString(buffInfo[buffType], 261, 245, (byte) 0,
				0xff0000, 0xffffff, layer, 15);
	}

	private void drawTowerValue(int value, int x, int y, int offX, int layer) {
		for (int i = 0; i < value; i++) {
			Tools.addImage(4, 74, x + offX * i, y,
					(byte) 0, (byte) 0, layer);
		}
	}

	// 敌人关卡类型提醒
	static void initEnemyRemind() {
		// Skew settings: limit 10, a 30-frame hold and a step of 2, as traced in drawSkewImg.
		GCanvas.setSystemEvent(GCanvas.SYS_ENEMYREMIND, false, true);
		initSkewImg(10, 30, 2);
	}

	/**
	 * The alpha index (skewMax - |skewRatio|) * 2 is 20 while the image stands straight and 0 at
	 * either end. Once skewRatio reaches skewMax the pause is lifted and the event closes.
	 */
	private void drawEnemyRemind(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg(4, 42, 320
				+ Map.setOffX, 180 + Map.setOffY, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	// BOSS关卡提醒
	static void initBossRemind() {
		GCanvas.setSystemEvent(GCanvas.SYS_BOSSREMIND, false, true);
		initSkewImg(10, 30, 2);
	}

	/** 绘制boss关卡预兆 */
	private void drawBossRemind(int layer) {
		// Same timing and close-out as drawEnemyRemind, with a different image.
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		drawSkewImg(4, 40, 320
				+ Map.setOffX, 180 + Map.setOffY, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	private static int skewRatio, skewMax, skewWait, skewSpeed;

	/**
	 * skewRatio starts at -skewMax, so the image enters skewed.
	 */
	static void initSkewImg(int skewMax, int skewWait, int skewSpeed) {
		Rank.skewMax = skewMax;
		Rank.skewWait = skewWait;
		Rank.skewSpeed = skewSpeed;
		skewRatio = -skewMax;
	}

	/**
	 * Trace with (10, 30, 2): skewRatio rises by 2 each frame from -10 to 0, holds at 0 while
	 * skewWait counts down 30 frames, then rises by 2 each frame to 10, about 40 frames in all.
	 */
	static void drawSkewImg(int group, int imgIndex, int x, int y, int alf,
			byte anchor, int layer) {
		int skew[] = new int[] { skewRatio, 0, 4 };
		Tools.addImage(group, imgIndex, x, y, alf, 0, 0, anchor,
				(byte) 0, layer, null, skew);
		if (skewWait == 0 && skewRatio < skewMax)
			skewRatio += skewSpeed;
		if (skewRatio == 0 && skewWait > 0)
			skewWait--;
		if (skewRatio < 0)
			skewRatio += skewSpeed;
	}

	// 菜单动态效果
	private static int menuSkewMax = 10, menuSkew, menuIndex, menuSpeed;
	/**
	 * menuEvent is the event to chain after the current one (0 for none); finishEvent asks for
	 * finish() when the chain ends.
	 */
	private static byte menuEvent;
	private static boolean finishEvent = false;

	/**
	 * pause goes to GCanvas.setSystemEvent; a chained event is always restarted with pause false.
	 */
	static void initMenuEffect(byte systemEvent, byte nextEvent, int speed,
			boolean pause) {
		GCanvas.setSystemEvent(systemEvent, false, pause);
		menuEvent = nextEvent;
		menuIndex = 0;
		menuSpeed = speed;
		menuSkew = -menuSkewMax;
	}

	/** 执行菜单过场动画 */
	private void drawMenuEffect(int layer) {
		// Nothing is drawn for the first six frames (menuIndex 0–5); then menuSkew climbs from -10
		// to 0 by menuSpeed. After frame 30 it climbs on to menuSkewMax, at which point the event
		// is cleared and either the chained event starts or the pause is lifted and the pending
		// script step finished. With speed 2 the entry takes 5 frames; with speed 1 it takes 10.
		int alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		int skew[] = new int[] { menuSkew, 0 + Map.setOffX, 4 + Map.setOffY };
		if (menuIndex > 5) {
			drawSkewMenu(alf, skew, layer);
			if (menuSkew < 0)
				menuSkew += menuSpeed;
		}
		if (++menuIndex > 30) {
			if (menuSkew < menuSkewMax)
				menuSkew += menuSpeed;
			else {
				GCanvas.clearSystemEvent();
				if (menuEvent != 0) {
					initMenuEffect(menuEvent, (byte) 0, menuSpeed, false);
					return;
				}
				relievePause();
				if (finishEvent) {
					finish();
					finishEvent = false;
				}
			}
		}
	}

	/**
	 * Only the five events routed here from drawSystemEvent share the skew animation.
	 */
	private void drawSkewMenu(int alf, int[] skew, int layer) {
		switch (GCanvas.getSystemEvent()) {
		case GCanvas.SYS_SHOWRANK:
			drawShowRank(alf, skew, layer);
			break;
		case GCanvas.SYS_GO:
			drawShowGo(alf, skew, layer);
			break;
		case GCanvas.SYS_LASTWAVE:
			drawLastWave(alf, layer);
			break;
		case GCanvas.SYS_CLEARDECK:
			drawClearDeck(alf, skew, layer);
			break;
		case GCanvas.SYS_SHOWTIMEBAR:
			drawShowTimeBar(skew, layer);
			break;
		default:
			break;
		}
	}

	/**
	 * Event 13 chains into event 14, the one initShowGo also opens.
	 */
	static void initShowRank() {
		initMenuEffect((byte) 13, (byte) 14, 2, true);
	}

	private void drawShowRank(int alf, int[] skew, int layer) {
		int x = 320 + Map.setOffX, y = 180 + Map.setOffY;
		// Season and rank are shown 1-based, on either side of a separator image.
		Tools.addNum(engine.gameSeason + 1, 4, 36, x - 30, y, 10, 0,
				alf, 0, 0, (byte) 7, layer, null, skew);
		Tools.addImage(4, 37, x, y, alf, 0, 0, (byte) 4,
				(byte) 0, layer, null, skew);
		Tools.addNum(engine.getRankIndex() + 1, 4, 36, x + 30, y, 10, 0,
				alf, 0, 0, (byte) 1, layer, null, skew);
	}

	static void initShowGo() {
		initMenuEffect((byte) 14, (byte) 0, 2, true);
	}

	/**
	 * scale follows |menuSkew|, and while entering the image also rotates by |menuSkew| * 15; the
	 * screen shakes on menuIndex 11.
	 */
	private void drawShowGo(int alf, int[] skew, int layer) {
		int x = 320 + Map.setOffX, y = 180 + Map.setOffY;
		int scale = Math.abs(menuSkew), degrees[] = null;
		if (menuSkew < 0)
			degrees = new int[] { Math.abs(menuSkew * 15), x, y };
		if (menuIndex == 11)
			Engine.shakeTime = 4;
		Tools.addImage(4, 39, x, y, alf, scale, scale,
				(byte) 4, (byte) 0, layer, degrees, null);
	}

	/**
	 * Opens event 17 without pausing the battle.
	 */
	static void initClearDeck() {
		initMenuEffect((byte) 17, (byte) 0, 2, false);
	}

	private void drawClearDeck(int alf, int[] skew, int layer) {
		int x = 320 + Map.setOffX, y = 320 + Map.setOffY;
		int scale = Math.abs(menuSkew), degrees[] = null;
		if (menuSkew < 0)
			degrees = new int[] { Math.abs(menuSkew * 15), x, y };
		if (menuIndex == 11)
			Engine.shakeTime = 4;
		Tools.addImage(4, 27, x, y, alf, scale, scale,
				(byte) 4, (byte) 0, layer, degrees, null);
	}

	// 商店
	static int shopState, shopIndex, shopFocus;
	/**
	 * Owned count per shop item, indexed by SHOP_TOWER, SHOP_MONEY and SHOP_SKILL.
	 */
	static int shopNum[];
	static final byte SHOP_TOWER = 0;
	static final byte SHOP_MONEY = 1;
	static final byte SHOP_SKILL = 2;
	static final byte SHOP_MAX = 3;

	/**
	 * Only the spare pause is set and the event opens with pause false, so freeShop needs only
	 * relieveSparePause.
	 */
	static void initShop() {
		setSparePause();
		shopFocus = 0;
		shopIndex = 0;
		shopState = SHOP_DOWN;
		shopOtherScale = 1;
		GCanvas.setSystemEvent(GCanvas.SYS_SHOP, false, false);
		initShopButton();
	}

	/**
	 * Slots 0–2 are the three item cards; slots 3–5 are the buttons under them, the ones
	 * drawMidButton draws for SYS_SHOP.
	 */
	static void initShopButton() {
		System.out.println("Rank initShopButton");
		short[][] sysBnData = {
				{ 37, 68, 127, 130, 0 },
				{ 177, 68, 127, 130, 0 },
				{ 317, 68, 127, 130, 0 },
				{ 47, 274, 115, 46, 0 },
				{ 189, 274, 115, 46, 0 },
				{ 326, 274, 115, 46, 0 } };
		for (int i = 0; i < sysBnData.length; i++)
			engine.sysBn[i].init(i, sysBnData[i][0] - Map.setOffX,
					sysBnData[i][1] - Map.setOffY, sysBnData[i][2],
					sysBnData[i][3], sysBnData[i][4]);
	}

	/**
	 * Frame limits of the shop stages: drop, stretch, menu reveal and the bar under the items.
	 */
	static int shopIndexDownMax = 5;
	static int shopIndexStretchMax = 10;
	static int shopIndexMenuMax = 8;
	static int shopIndexOtherMax = 3;

	/**
	 * Leaves every item count at zero.
	 */
	static void initShopNum() {
		shopNum = new int[SHOP_MAX];
		for (int i = 0; i < shopNum.length; i++)
			shopNum[i] = 0;
	}

	/** 使用道具 */
	static boolean useShop() throws Exception {
		// Order matters: the shop is closed before the item runs so the use-tower and buy-money
		// overlays can open their own events. The count drops only when the item was used; money
		// items are refused at 5000 money or more, and a tower item needs a free tile.
		if (shopFocus < 0 || shopFocus >= shopNum.length)
			return false;
		if (shopNum[shopFocus] < 1) {
			GCanvas.setInfo(new String[] { "数量不足，请先购买再使用" });
			return false;
		}
		freeShop();
		switch (shopFocus) {
		case SHOP_TOWER:
			if (canUseTower()) {
				initUseTower();
			} else {
				GCanvas.setInfo(new String[] { "没有空余的位置了！" });
				return false;
			}
			break;
		case SHOP_MONEY:
			if (money >= 5000) {
				GCanvas.setInfo(new String[] { "阳光充足,快种植植物防守吧！" });
				return false;
			}
			initBuyMoney();
			break;
		case SHOP_SKILL:
			killAllEnemy();
			break;
		default:
			break;
		}
		shopNum[shopFocus]--;
		return true;
	}

	/** 购买道具 */
	static boolean payShop() {
		// Refuses at 90 or more items. Otherwise it hands item slot + 1 to GCanvas.msg.toSendState
		// (slot 0 becomes 1) and does not change shopNum itself.
		if (shopFocus < 0)
			return false;
		if (shopNum[shopFocus] >= 90) {
			GCanvas.setInfo(new String[] { "道具数量足够多了哟！亲~" });
			return false;
		}
		GCanvas.msg.toSendState(shopFocus + 1);
		return true;
	}

	/** 关闭商店 */
	static void freeShop() {
		// Clears the event but lifts only the spare pause, matching initShop.
		GCanvas.clearSystemEvent();
		relieveSparePause();
	}

	/**
	 * Each stage counts its frames from 0 again.
	 */
	static void setShopState(byte state) {
		shopState = state;
		shopIndex = 0;
	}

	/**
	 * drawShop increments shopIndex before this check, so DOWN draws frames 0–5, STRETCH 0–10 and
	 * SHOWMENU 0–8; SHOWOTHER has no exit and stays until the shop closes.
	 */
	static void checkShopIndex() {
		switch (shopState) {
		case SHOP_DOWN:
			if (shopIndex > shopIndexDownMax)
				setShopState(SHOP_STRETCH);
			break;
		case SHOP_STRETCH:
			if (shopIndex > shopIndexStretchMax)
				setShopState(SHOP_SHOWMENU);
			break;
		case SHOP_SHOWMENU:
			if (shopIndex > shopIndexMenuMax)
				setShopState(SHOP_SHOWOTHER);
			break;
		default:
			break;
		}
	}

	/**
	 * Background, cards and the lower bar are queued in that order, and the stage counter then
	 * advances.
	 */
	private void drawShop(int layer) {
		drawShopBg(layer);
		drawShopMenu(layer);
		drawShopOther(layer);
		shopIndex++;
		checkShopIndex();
	}

	static final byte SHOP_DOWN = 0, SHOP_STRETCH = 1, SHOP_SHOWMENU = 2,
			SHOP_SHOWOTHER = 3;

	/**
	 * During the drop the top edge falls 295 px over five frames: shopIndex 2 gives offY 118, so y
	 * = -177 plus the offset. The lower piece is placed 199 * scaleY below the upper one.
	 */
	public static void drawShopBg(int layer) {
		int offY = 295, alf = 0, degrees[] = null;
		int scaleX = 1, scaleY = 1;
		if (shopState == SHOP_DOWN)
			offY = 295 * shopIndex / shopIndexDownMax;
		int x = 320 + Map.setOffX, y = (-295 + offY)
				+ Map.setOffY;
		// STRETCH indexes the table at shopIndex / 2 and holds its last value, so the vertical
		// scale pulses 3, 1, 1, 1, 2 and then stays at 1.
		if (shopState == SHOP_STRETCH) {
			int scale[] = { 3, 1, 1, 1,
					2, 1 };
			scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
		}
		Tools.addImage(11, 0, x, y, alf, scaleX, scaleY,
				(byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 0, x, y, alf, scaleX, scaleY,
				(byte) 0, (byte) 1, layer, degrees);
		int off = 199 * scaleY;
		Tools.addImage(11, 1, x, y + off, alf, scaleX, scaleY,
				(byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 1, x, y + off, alf, scaleX, scaleY,
				(byte) 0, (byte) 1, layer, degrees);
	}

	/**
	 * Cards sit 140 px apart from x 180. The focused card alternates between images 2 and 4 every
	 * 2 frames; the others use image 3.
	 */
	private void drawShopMenu(int layer) {
		if (shopState < SHOP_SHOWMENU)
			return;
		int startIndex[] = { 0, 1, 2 };
		for (int i = 0; i < startIndex.length; i++) {
			int index = Tools.atArea(shopIndex - startIndex[i], 0, 3);
			int x = 180 + 140 * i, y = 199;
			// During SHOWMENU the index runs through Tools.atArea with the range 0..3, giving
			// scaleY 2 for indexes 0–2 and 3 at index 3; afterwards scaleY is 1.
			int scaleY = shopState == SHOP_SHOWMENU ? index / 3 + 2 : 1;
			int img;
			if (i == shopFocus) {
				img = GCanvas.gameTime / 2 % 2 == 0 ? 2 : 4;
			} else {
				img = 3;
			}
			Tools.addImage(11, img, x + Map.setOffX, y + Map.setOffY,
					0, 1, scaleY, (byte) 5, (byte) 0,
					layer, null);
		}
	}

	private static int shopOtherScale;

	/**
	 * For each item it draws a name image at y 65, an icon at y 134 and a count box at y 181 with
	 * shopNum beside it, then the description image for the focused item.
	 */
	private void drawShopOther(int layer) {
		if (shopState < SHOP_SHOWOTHER)
			return;
		shopOtherScale = Tools.atArea(
				shopIndex / shopIndexOtherMax, 1,
				1);
		int scaleX = shopOtherScale;
		if (shopIndex > shopIndexOtherMax + 1)
			scaleX = 1;
		// 标题
		Tools.addImage(
				11,
				12,
				320 + Map.setOffX,
				4 + Map.setOffY,
				0,
				scaleX,
				1,
				(byte) 3,
				(byte) 0,
				layer,
				null);
		// 商品栏
		for (int i = 0; i < SHOP_MAX; i++) {
			int x = 180 + 140 * i + Map.setOffX;
			Tools.addImage(11, 6 + i, x, 65 + Map.setOffY, 0,
					scaleX, 1, (byte) 3, (byte) 0, layer, null);
			Tools.addImage(11, 14 + i, x, 134 + Map.setOffY, 0,
					scaleX, scaleX, (byte) 4, (byte) 0, layer,
					null);
			Tools.addImage(11, 5, x, 181 + Map.setOffY, 0, scaleX, 1,
					(byte) 4, (byte) 0, layer, null);
			// 拥有量
			Tools.addNum(shopNum[i], 11, 13, x + 21, 181 + Map.setOffY,
					10, 0, scaleX, 1, (byte) 4, layer, null);
		}
		// 道具描述框
		drawShopInfo(shopFocus, layer);
	}

	/**
	 * Four descriptions, one per shop item plus the pay-point offer at index 3. drawShopInfo reads
	 * only the array's length as its index bound and draws image 19 + index.
	 */
	String shopInfo[] = {
			"本关可使用植物中的高富帅【激光火龙果】！|一次购买即可获得10次使用机会，现在购买额外赠送200阳光！",
			"立刻增加1000阳光，造塔升级全靠它！|一次购买即可获得10次使用机会，现在购买额外赠送200阳光！",
			"清扫画面中所有怪物，除了BOSS基本都挡不住。|一次购买即可获得10次使用机会，现在购买额外赠送200阳光！",
			"亲~开通全部关卡折扣中~现在开通加送所有道具各1张哦~不来一发吗？" };
	static final byte T_BUILDTOWER = 0;

	/**
	 * An index outside the array, such as the -1 focus the tutorial sets, draws nothing.
	 */
	private void drawShopInfo(int index, int layer) {
		if (index < 0 || index >= shopInfo.length) {
			return;
		}
		Tools.addImage(
				11,
				19 + index,
				110 + Map.setOffX,
				215 + Map.setOffY,
				(byte) 0,
				(byte) 0,
				layer);
	}

	static final byte T_OPENSHOP = 3;
	static final byte T_TOUCHGIFT = 6;

	/** 开通界面 */
	static void initPayPoint() {
		// The pay point reuses the shop's stage counter and pauses the whole battle, not just
		// enemies.
		shopIndex = 0;
		shopState = SHOP_DOWN;
		GCanvas.setSystemEvent(GCanvas.SYS_PAYPOINT, false, true);
		initPayPointButton();
	}

	static void initPayPointButton() {
		short[][] sysBnData = { { 47, 274, 115, 46, 0 },
				{ 326, 274, 115, 46, 0 }, };
		for (int i = 0; i < sysBnData.length; i++)
			engine.sysBn[i].init(i, sysBnData[i][0] - Map.setOffX,
					sysBnData[i][1] - Map.setOffY, sysBnData[i][2],
					sysBnData[i][3], sysBnData[i][4]);
		System.out.println("Rank initPayPointButton");
	}

	/** 关闭界面 */
	static void freePayPoint() {
		GCanvas.clearSystemEvent();
		relievePause();
	}

	/**
	 * Uses checkSMSIndex, which advances only to SHOWMENU and then stays there.
	 */
	private void drawPayPoint(int layer) {
		drawPayPointBg(layer);
		drawPayPointInfo(layer);
		shopIndex++;
		checkSMSIndex();
	}

	private void checkSMSIndex() {
		switch (shopState) {
		case SHOP_DOWN:
			if (shopIndex > shopIndexDownMax)
				setShopState(SHOP_STRETCH);
			break;
		case SHOP_STRETCH:
			if (shopIndex > shopIndexStretchMax)
				setShopState(SHOP_SHOWMENU);
			break;
		default:
			break;
		}
	}

	private void drawPayPointBg(int layer) {
		int offY = 295, alf = 0, degrees[] = null;
		int scaleX = 1, scaleY = 1;
		if (shopState == SHOP_DOWN)
			offY = 295 * shopIndex / shopIndexDownMax;
		int x = 320, y = (-295 + offY);
		if (shopState == SHOP_STRETCH) {
			int scale[] = { 3, 1, 1, 1, 2,
					1 };
			scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
		}
		Tools.addImage(11, 0, x + Map.setOffX, y + Map.setOffY, alf,
				scaleX, scaleY, (byte) 6, (byte) 0, layer,
				degrees);
		Tools.addImage(11, 0, x + Map.setOffX, y + Map.setOffY, alf,
				scaleX, scaleY, (byte) 0, (byte) 1, layer,
				degrees);
		int off = 199 * scaleY;
		Tools.addImage(11, 1, x + Map.setOffX, y + off + Map.setOffY,
				alf, scaleX, scaleY, (byte) 6, (byte) 0,
				layer, degrees);
		Tools.addImage(11, 1, x + Map.setOffX, y + off + Map.setOffY,
				alf, scaleX, scaleY, (byte) 0, (byte) 1, layer,
				degrees);
	}

	/**
	 * A single panel (image 18) reveals at (320, 210) and the pay-point description from
	 * drawShopInfo(3) is drawn over it.
	 */
	private void drawPayPointInfo(int layer) {
		if (shopState < SHOP_SHOWMENU)
			return;
		if (shopState < SHOP_SHOWMENU)
			return;
		int startIndex[] = { 0 };
		for (int i = 0; i < startIndex.length; i++) {
			int index = Tools.atArea(shopIndex - startIndex[i], 0, 3);
			int x = 320, y = 210;
			int scaleY = shopState == SHOP_SHOWMENU ? index / 3 : 1;
			Tools.addImage(11, 18, x + Map.setOffX, y + Map.setOffY,
					0, 1, scaleY, (byte) 5, (byte) 0, layer,
					null);
		}
		drawShopInfo(3, layer);
	}

	/** 引导窗口位置 */
	static short[][] teachPos = { { 120, 160 }, { 0, 160 }, { 360, 160 }, };
	/**
	 * teachPlace picks an entry of teachPos (0 and 1 enter from the left, 2 from the right);
	 * teachIndex is the tutorial step, twIndex and tcIndex are the window and content fade
	 * counters, and teachTime counts frames in the current step.
	 */
	static int teachPlace, teachId;
	static boolean teachRule;
	static int teachIndex, twIndex, tcIndex, teachTime;

	/** 引导动画帧数上限 */
	static int twIndexMax = 5, tcIndexMax = 5;

	/**
	 * Frame counter of drawUseTower; the tutorial resets it before showing the tower placement.
	 */
	static int useTowerIndex;

	/** 初始化引导界面 */
	public static void initTeach(int id, int pos) {
		// Resets all tutorial counters, places buttons for the chosen id and position, then opens
		// the event with pausing.
		teachRule = true;
		teachId = id;
		teachPlace = pos;
		teachIndex = 0;
		twIndex = 0;
		tcIndex = 0;
		teachTime = 0;
		initTeachButton(teachPos[pos]);
		GCanvas.setSystemEvent(GCanvas.SYS_TEACH, false, true);
	}

	/** 关闭引导界面控制 */
	private static void closeTeach() {
		// Only stops the rule; runTeachRule then winds both counters down and calls freeTeach once
		// both reach zero, so closing is animated.
		teachRule = false;
	}

	/** 关闭引导界面 */
	public static void freeTeach() {
		// finish() ends the script step that started the tutorial, then the pause is lifted.
		GCanvas.clearSystemEvent();
		finish();
		relievePause();
	}

	/** 绘制引导界面动画 */
	private void drawTeach() {
		// runTeachRule goes after drawing, so the counters change for the next frame.
		drawTeachWindow();
		drawTeachButton();
		runTeachRule();
	}

	/** 绘制标签动画 */
	private void drawTeachWindow() {
		// The window slides 240 px as twIndex goes from 0 to 5: twIndex 2 gives an offset of 3 *
		// 240 / 5 = 144. Position 2 slides in from the right and is drawn with trans 0; the others
		// come from the left with trans 1.
		int y = teachPos[teachPlace][1] - 125, x;
		switch (teachPlace) {
		case 2:
			x = teachPos[teachPlace][0]
					+ (twIndexMax - twIndex) * 240 / twIndexMax;
			break;
		default:
			x = teachPos[teachPlace][0]
					- (twIndexMax - twIndex) * 240 / twIndexMax;
			break;
		}

		byte trans = teachPlace == 2 ? (byte) 0 : (byte) 1;
		int alf = 0;
		int tcAlf = Tools.ALPHA[tcIndex * 20 / tcIndexMax];
		int scale = 0;
		int layer = 5000;
		int degrees[] = null;
		int skew[] = null;
		switch (teachId) {
		case 0:
			Tools.addImage(15, 10, x, y, alf, scale,
					scale, (byte) 3, trans, layer, degrees, skew);
			final int tcImg[] = { 0, 0, 1, 2, 2 };
			Tools.addImage(15, tcImg[teachIndex], x, y + 35,
					tcAlf, scale, scale, (byte) 3, (byte) 0,
					layer, degrees, skew);
			// For tutorial 0, step 2 moves on by itself after 20 frames, and resetting tcIndex
			// fades in the next picture.
			switch (teachIndex) {
			case 2:
				if (teachTime > 20) {
					teachIndex = 3;
					tcIndex = 0;
				}
				break;
			default:
				break;
			}
			break;

		case 3:
			drawTeachShop(x, y, tcAlf, scale, trans, layer);
			break;
		default:
			Tools.addImage(15, 10, x, y, alf, scale,
					scale, (byte) 3, trans, layer, degrees, skew);
			Tools.addImage(15, teachId, x, y + 35, alf, scale,
					scale, (byte) 3, (byte) 0, layer, degrees,
					skew);
			break;
		}
	}

	private void drawTeachShop(int x, int y, int alf, int scale, byte trans,
			int layer) {
		int degrees[] = null;
		int skew[] = null;
		switch (teachIndex) {
		case 0:
			Tools.addImage(15, 10, x, y, alf, scale, scale,
					(byte) 3, trans, layer, degrees, skew);
			Tools.addImage(15, teachId, x, y + 35, alf, scale,
					scale, (byte) 3, (byte) 0, layer, degrees,
					skew);
			break;
		case 1:
			// 绘制商店
			drawShop(layer);
			drawMidButton(23, layer);

			// When the shop reaches its last stage, the window moves to position 2, button 0 is
			// placed under it, button 1 covers the first item card, and the tutorial moves on
			// without a tap.
			if (shopState == SHOP_SHOWOTHER && shopIndex > shopIndexOtherMax) {
				twIndex = 0;
				tcIndex = 0;
				teachPlace = 2;
				teachTime = 0;
				short[] teachPos = Rank.teachPos[teachPlace];
				int buttonData[] = {
						teachPos[0] + 46,
						teachPos[1] + 252,
						44,
						32,
						0 };
				System.out.println("初始画按钮坐标--------------");
				engine.sysBn[0].init(0, buttonData[0] - Map.setOffX,
						buttonData[1] - Map.setOffY, buttonData[2],
						buttonData[3], buttonData[4]);
				engine.sysBn[1].init(
						1,
						37 - Map.setOffX,
						68 - Map.setOffY,
						127,
						130,
						0);
				System.out.println("-------------------------");
				teachIndex++;
			}
			break;

		case 2:
			drawShop(layer);
			drawMidButton(23, layer);
			// The mask's alpha index grows with teachTime until it stops at 10.
			Tools.addMask(
					0,
					0,
					480,
					320,
					Tools.ALPHA[Math.min(10, teachTime)],
					layer);
			Tools.addImage(15, 10, x, y, alf, scale,
					scale, (byte) 3, trans, layer, degrees, skew);
			Tools.addImage(
					15,
					7,
					x,
					y + 35,
					alf,
					scale,
					scale,
					(byte) 3,
					(byte) 0,
					layer,
					degrees,
					skew);
			break;
		case 3:
			drawShop(layer);
			drawMidButton(23, layer);
			break;
		case 4:
			drawUseTower(layer);
			break;
		default:
			break;
		}
	}

	private void runTeachRule() {
		if (teachRule) {
			// While the rule holds, Tools.nearToNum moves both counters toward their maximum in
			// steps of 1, otherwise toward 0.
			twIndex = Tools.nearToNum(twIndex, twIndexMax, 1);
			tcIndex = Tools.nearToNum(tcIndex, tcIndexMax, 1);
		} else {
			twIndex = Tools.nearToNum(twIndex, 0, 1);
			tcIndex = Tools.nearToNum(tcIndex, 0, 1);
			if (twIndex == 0 && tcIndex == 0) {
				freeTeach();
			}
		}
		teachTime++;
	}

	/** 引导界面按钮控制 */
	private static void initTeachButton(short[] teachPos) {
		int x = Rank.teachPos[teachPlace][0]
				+ (teachPlace == 2 ? 240 : -240);
		int y = Rank.teachPos[teachPlace][1] - 125;
		System.out.println("Rank initTeachButton teachId:" + teachId);
		// Old system buttons are removed first so no earlier overlay button stays active.
		Button.removeSystemButton();
		// Button 0 sits 80 px below the window anchor, 85×40, with the map offset subtracted like
		// every other system button.
		int buttonData[] = {
				teachPos[0] - Map.setOffX,
				teachPos[1] + 80 - Map.setOffY,
				85,
				40,
				0 };
		switch (teachId) {
		case 0:
			engine.sysBn[0].init(0,
					buttonData[0],
					buttonData[1],
					buttonData[2],
					buttonData[3],
					buttonData[4]);
			engine.sysBn[1].init(1,
					80 - Map.setOffX,
					80 - Map.setOffY,
					40,
					40,
					0);
			break;
		case 3:
			// The shop tutorial grants one tower item so the purchase step has something to use.
			shopNum[0]++;
			engine.sysBn[1].init(1,
					400 - Map.setOffX,
					120 - Map.setOffY,
					40,
					40,
					0);
			break;
		case 6:
			engine.sysBn[0].init(0,
					buttonData[0],
					buttonData[1],
					buttonData[2],
					buttonData[3],
					buttonData[4]);
			engine.sysBn[1].init(1,
					280 - Map.setOffX,
					160 - Map.setOffY,
					80,
					80,
					0);
			break;
		default:
			engine.sysBn[0].init(0,
					buttonData[0],
					buttonData[1],
					buttonData[2],
					buttonData[3],
					buttonData[4]);
			break;
		}
	}

	private void drawTeachButton() {
		// Nothing is drawn until the content has fully faded in (tcIndex at tcIndexMax).
		if (engine.sysBn == null || tcIndex < tcIndexMax)
			return;
		Button sysBn = engine.sysBn[0];
		if (sysBn.w > 0 && sysBn.h > 0) {
			// The pointer on button 0 pulses by scale from this table, changing every 2 frames.
			final int f[] = { 0, 1, 1, 1 };
			int scale = f[GCanvas.gameTime / 2 % 4];
			Tools.addImage(15, 11, sysBn.x + sysBn.w / 2
					+ Map.setOffX, sysBn.y + sysBn.h / 2 + Map.setOffY, 0,
					scale, scale, (byte) 4, (byte) 0, 5001,
					null);
		}
		sysBn = engine.sysBn[1];
		// Which target mark is shown depends on the tutorial; for the shop it is hidden in step 1
		// and delayed 20 frames in step 4.
		switch (teachId) {
		case 0:
			drawSelectMark(sysBn.x + Map.tileWidth / 2, sysBn.y
					+ Map.tileHeight / 2, 1000);
			break;
		case 3:
			switch (teachIndex) {
			case 0:
			case 2:
			case 3:
				drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
						5000);
				break;
			case 4:// 延时显示标记
				if (teachTime > 20)
					drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
							5000);
				break;
			default:
				break;
			}
			break;
		case 6:
			drawSelectMark(sysBn.x + Map.tileWidth, sysBn.y + Map.tileHeight,
					1000);
			break;
		default:
			break;
		}
	}

	public static void teachButtonReleased() throws Exception {
		switch (teachId) {
		case 0:
			buildTowerButtonReleased();
			break;
		case 3:
			teachShopButtonReleased();
			break;
		case 6:
			touchGiftButtonReleased();
			break;
		default:
			break;
		}
	}

	private static void buildTowerButtonReleased() throws Exception {
		System.out.println("Rank buildTowerButtonReleased");
		System.out.println("teachIndex:" + teachIndex);
		// Button 1 is a 40×40 box and +20 reaches its centre. Step 0 selects the tile and shifts
		// the box one tile left; step 1 builds the tower and shifts it right, then falls through
		// to the shared reset. Step 2 sets teachIndex to 3 and then increments it, so it goes on
		// to step 4; step 3 selects again; step 4 upgrades the selected tower and closes the
		// tutorial.
		switch (teachIndex) {
		case 0:
			selectUnit(
					engine.sysBn[1].x + 20,
					engine.sysBn[1].y + 20);
			engine.sysBn[1].init(1,
					engine.sysBn[1].x - 40,
					engine.sysBn[1].y,
					40,
					40,
					0);
			teachIndex++;
			return;

		case 1:
			createAndPutNewTower(
					engine.sysBn[1].x + 20,
					engine.sysBn[1].y + 20);
			engine.sysBn[1].init(1,
					engine.sysBn[1].x + 40,
					engine.sysBn[1].y,
					40,
					40,
					0);
			break;

		case 2:
			teachIndex = 3;
			selectUnit(
					engine.sysBn[1].x + 20,
					engine.sysBn[1].y + 20);
			engine.sysBn[1].init(1,
					engine.sysBn[1].x + 40,
					engine.sysBn[1].y,
					40,
					40,
					0);
			teachIndex++;
			return;
		case 3:
			selectUnit(
					engine.sysBn[1].x + 20,
					engine.sysBn[1].y + 20);
			engine.sysBn[1].init(1,
					engine.sysBn[1].x + 40,
					engine.sysBn[1].y,
					40,
					40,
					0);
			teachIndex++;
			return;

		case 4:
			UI.updateTower(selectUnitIndex);
			closeTeach();
			return;
		default:
			break;
		}
		// Only step 1 reaches here; it restarts the content fade and the step timer before
		// advancing.
		tcIndex = 0;
		teachTime = 0;
		teachIndex++;
	}

	private static void teachShopButtonReleased() {
		System.out.println("Rank teachShopButtonReleased teachIndex.....:"
				+ teachIndex);
		// Step 0 pauses and resets the shop display with no focused item, placing only buttons
		// 3–5; step 2 focuses item 0 and moves button 1 onto its use button; step 3 spends the
		// item and moves button 1 to (240, 240); step 4 places the tower and ends the tutorial.
		// Any other step, including 1, just advances.
		switch (teachIndex) {
		case 0:
			setPause();
			shopIndex = 0;
			shopFocus = -1;
			shopState = SHOP_DOWN;
			shopOtherScale = 1;
			short[][] sysBnData = {
					{ 47, 274, 115, 46, 0 },
					{ 189, 274, 115, 46, 0 },
					{ 326, 274, 115, 46, 0 } };
			for (int i = 0; i < sysBnData.length; i++)
				engine.sysBn[i + 3].init(i + 3,
						sysBnData[i][0] - Map.setOffX, sysBnData[i][1]
								- Map.setOffY, sysBnData[i][2],
						sysBnData[i][3], sysBnData[i][4]);
			break;
		case 2:
			shopFocus = 0;
			engine.sysBn[1].init(1,
					189 - Map.setOffX, 274 - Map.setOffY, 115, 46,
					0);
			break;
		case 3:
			shopNum[0]--;
			teachTime = 0;
			useTowerIndex = 0;
			engine.sysBn[1].init(1,
					240 - Map.setOffX, 240 - Map.setOffY, 40, 40,
					0);
			break;
		case 4:
			// A tower already on the target tile is sold first so the shop tower can go there.
			int putTowerIndex = getTower(engine.sysBn[1].x
					+ Map.setOffX, engine.sysBn[1].y + Map.setOffY);
			if (putTowerIndex != -1)
				sellTower(putTowerIndex);
			useTowerButtonReleased(engine.sysBn[1].x
					+ Map.setOffX, engine.sysBn[1].y + Map.setOffY);
			freeTeach();
			break;
		default:
			break;
		}
		teachIndex++;
	}

	private static void touchGiftButtonReleased() throws Exception {
		switch (teachIndex) {
		case 0:
			selectFocus(
					engine.sysBn[1].x + 20,
					engine.sysBn[1].y + 20);
			closeTeach();
			return;
		default:
			break;
		}
		tcIndex = 0;
		teachTime = 0;
		teachIndex++;
	}

	/** 绘制选中标记 */
	public static void drawSelectMark(int x, int y, int lay) {
		// The mark is drawn as two 50×100 halves with different anchors and trans; gameIndex % 12
		// / 3 picks a clip 0, 50, 100 or 150 px across, changing every 3 frames.
		Tools.addImage(
				15,
				47,
				x + Map.setOffX,
				y + Map.setOffY,
				50 * (GMIDlet.gameIndex % 12 / 3),
				0,
				50,
				100,
				(byte) 7,
				(byte) 0,
				lay);
		Tools.addImage(
				15,
				47,
				x + Map.setOffX,
				y + Map.setOffY,
				50 * (GMIDlet.gameIndex % 12 / 3),
				0,
				50,
				100,
				(byte) 1,
				(byte) 1,
				lay);

		// offXY bounces between 0 and 20 over a 40-frame cycle, moving the hand image diagonally.
		int offXY = Math.abs(GCanvas.gameTime % 40 - 20);
		Tools.addImage(
				15,
				46,
				x + offXY + Map.setOffX,
				y - 17 + offXY + Map.setOffY,
				(byte) 0,
				(byte) 0,
				5000);
	}

	/**
	 * USETOWER_TYPE is the engine.soldier index built by the shop tower item; USETOWER_MODE is its
	 * sprite mode, which initSpriteRes loads first.
	 */
	static byte USETOWER_TYPE = 33, USETOWER_MODE = 11;
	static int buyMoneyIndex;

	/** 是否可以使用塔 */
	static boolean canUseTower() {
		// Scans the 480×320 area one tile at a time and snaps each point to a tile position before
		// testing it.
		for (int i = 0; i < 480; i += Map.tileWidth) {
			for (int j = 0; j < 320; j += Map.tileHeight) {
				int x = Map.getFullTileX(i);
				int y = Map.getFullTileY(j);
				if (canPutTowerOfShop(x, y))
					return true;
			}
		}
		return false;
	}

	/** 使用塔 */
	static void initUseTower() {
		// Counter reset first so drawUseTower starts with the intro image.
		useTowerIndex = 0;
		GCanvas.setSystemEvent(GCanvas.SYS_USETOWER, false, true);
		initUseTowerButton();
		System.out.println("Rank initUseTower");
	}

	static void initUseTowerButton() {
		System.out.println("Rank initUseTowerButton");
		// One button covers the whole 640×360 screen at the current offset, so a tap anywhere
		// reaches useTowerButtonReleased.
		engine.sysBn[0].init(0,
				-Map.setOffX,
				-Map.setOffY,
				640,
				360,
				0);
	}

	static void useTowerButtonReleased(int x, int y) {
		// The tap is snapped to a tile. A tile that fails canPutTowerOfShop leaves the overlay
		// open for another tap.
		x = Map.getFullTileX(x);
		y = Map.getFullTileY(y);
		if (!canPutTowerOfShop(x, y))
			return;
		createTowerIndex = getEmptyTowerIndex();
		// Built from USETOWER_TYPE without putTower, so no money is charged.
		tower[createTowerIndex] = new Tower(createTowerIndex);
		tower[createTowerIndex].initFromSoldier(engine.soldier[USETOWER_TYPE]);
		tower[createTowerIndex].init((byte) -1, x, y);
		GCanvas.clearSystemEvent();
		relievePause();
	}

	private void drawUseTower(int layer) {
		// The first 20 frames show an intro image scaling in over 5 frames; after that every valid
		// tile is marked with the cursor until a tap lands.
		if (useTowerIndex >= 20) {
			// 闪烁框
			int index = Math.min(useTowerIndex - 20, 5), alf = Tools.ALPHA[index
					* 20 / 5];
			int scale = index / 5;
			for (int i = 0; i < 480; i += Map.tileWidth) {
				for (int j = 0; j < 320; j += Map.tileHeight) {
					int x = Map.getFullTileX(i);
					int y = Map.getFullTileY(j);
					if (canPutTowerOfShop(x, y))
						Tools.addImage(
								0,
								8,
								x,
								y,
								array_cursor[GCanvas.gameTime / 4 % 3],
								(byte) 4,
								(byte) 0,
								999);
				}
			}
		} else {
			// 缩放显示塔
			int index = Math.min(useTowerIndex, 5), alf = Tools.ALPHA[index
					* 20 / 5];
			int scale = index / 5;
			Tools.addImage(
					4,
					71,
					320,
					180,
					alf,
					scale,
					scale,
					(byte) 4,
					(byte) 0,
					layer,
					null);
		}
		useTowerIndex++;
	}

	/** 购买阳光动画初始化 */
	static void initBuyMoney() {
		// The event pauses the battle until freeBuyMoney lifts it.
		buyMoneyIndex = 0;
		GCanvas.setSystemEvent(GCanvas.SYS_BUYMONEY, false, true);

	}

	static void drawBuyMoney(int layer) {
		// Ten coins start 4 frames apart and each moves over 10 frames from (320, 180) to the
		// money counter at (40, 280): index 0 gives x = 40 + 10 * 280 / 10 = 320. A coin adds 100
		// on the frame its index equals 10, so the item gives 1000 in all.
		int motion = 10;
		int endX = 40, endY = 280;
		int offX = 320 - endX;
		int offY = 180 - endY;
		for (int i = 0; i < 10; i++) {
			int index = buyMoneyIndex - i * 4;
			// Coin 9 has index buyMoneyIndex - 36, so the overlay closes at buyMoneyIndex 47,
			// after the last coin has paid.
			if (i == 9 && index > motion) {
				freeBuyMoney();
				return;
			}
			if (index > motion || index < 0)
				continue;
			if (index == motion) {
				money += 100;
			}
			int x = endX + (motion - index) * offX / motion;
			int y = endY + (motion - index) * offY / motion;
			int alf = Tools.ALPHA[(motion - index) * 20 / motion];
			drawGetMoney(100, x, y, alf, layer);
		}
		buyMoneyIndex++;
	}

	static void drawGetMoney(int money, int x, int y, int alf, int lev) {
		Tools.addImage(0, 51, x, y, alf,
				(byte) 3, (byte) 0, lev);
		Tools.addNum(money, 0, 2, x + 9, y + 7, 10, -1, alf,
				(byte) 3, lev);
	}

	static void freeBuyMoney() {
		GCanvas.clearSystemEvent();
		relievePause();
	}

	static void killAllEnemy() throws Exception {
		// Deals 4000 damage through hurt to each visible enemy that is not dead; enemies with more
		// health survive.
		if (enemy == null)
			return;
		for (int i = 0; i < enemy.length; i++) {
			if (enemy[i].s.visible && !enemy[i].isDead())
				enemy[i].hurt(4000, -1, -1, -1);
		}
	}

	private void drawBuy() {

	}

	public static void initRank(short[] dat) {
		// dat holds script references, each resolved through Variable with Script.exp; entry 10 is
		// not read.
		rankID = (byte) Variable.getInt(dat[0], Script.exp, Script.bInt);
		rankName = Variable.getString(dat[1], Script.exp);
		mapDat = Variable.getString(dat[2], Script.exp);
		decDat = Variable.getString(dat[3], Script.exp);
		weather = (byte) Variable.getInt(dat[4], Script.exp, Script.bInt);
		rankMusic = (byte) Variable.getInt(dat[5], Script.exp, Script.bInt);
		money = (short) Variable.getInt(dat[6], Script.exp, Script.bInt);
		energy = (short) Variable.getInt(dat[7], Script.exp, Script.bInt);
		waveMax = (short) Variable.getInt(dat[8], Script.exp, Script.bInt);
		// Challenge mode replaces home health with the rank's time value from Data.rankTime.
		if (!engine.isChallengeMode())
			homeHpMax = (short) Variable.getInt(dat[9], Script.exp, Script.bInt);
		else
			homeHpMax = Data.rankTime[engine.gameRank];
		awardMoney = (short) Variable.getInt(dat[11], Script.exp, Script.bInt);
		deckHp = (short) Variable.getInt(dat[12], Script.exp, Script.bInt);
		awardEquip_perfect = (short) Variable.getInt(dat[13], Script.exp,
				Script.bInt);
		// Risk mode lists the next rank to unlock after a win; other modes unlock nothing here.
		if (engine.isRiskMode())
			unlocked_rank = new short[] { (short) (engine.gameRank + 1) };
		else
			unlocked_rank = new short[0];
		engine.initSoldierActivateStatus();
		curHomeHp = homeHpMax;
		timeIndex = 24;
		curWave = 0;
	}

	public static void playRankMusic() {
		if (rankMusic < 0) {
			return;
		}
		// A negative rankMusic plays nothing; stage values 0–5 map to tracks, with 5 sharing track
		// 0.
		int[] musicArray = new int[] { 0, 1, 2, 3, 4, 0 };
		Sound.playmusic(musicArray[rankMusic], -1);
	}

	/** 初始化战场怪兽信息 */
	public static void initEnemyData(short dat[][]) {
		// Builds three parallel arrays indexed by enemy type; createEnemy and addEndLessEnemyData
		// index them by that type number.
		int len = dat.length;
		enemyID = new short[len];
		enemyNames = new String[len];
		image = new String[len];
		for (int i = 0; i < len; i++) {
			enemyID[i] = (short) Variable.getInt(dat[i][0], Script.exp,
					Script.bInt);
			enemyNames[i] = Variable.getString(dat[i][1], Script.exp);
			image[i] = Variable.getString(dat[i][2], Script.exp);
		}
	}

	@SuppressWarnings("unused")
	private static void printEnemyInfo() {
		for (int i = 0; i < enemyID.length; i++) {
			System.out.print(enemyID[i] + ",");
		}
		for (int i = 0; i < enemyNames.length; i++) {
			System.out.print(enemyNames[i] + ",");
		}
		for (int i = 0; i < image.length; i++) {
			System.out.print(image[i] + ",");
		}
	}

	/**
	 * soldierType lists the usable soldier indices followed by a -1 sentinel; soldierTypeNum
	 * counts the entries before it.
	 */
	static int soldierTypeNum = -1, generalNum = -1;
	static short[] soldierType = { -1 };
	static short UsedGerId;

	public void init() throws IOException {
		// The map is built before anything that reads tiles or paths. Images load only on a fresh
		// start, so a restart reuses those already loaded; initDeck must have set deck before this
		// call, since deck.length and the deck drop lists are read.
		engine.map.createMap(mapDat, decDat);
		if (!engine.restart) {
			initRankEXRes(); // 关卡资源资源
			initSpriteRes(); // 怪物和武将资源资源
			initBulletRes(); // 子弹资源资源
		}
		// 96 slots; getEmptyTowerIndex returns a byte, which holds every index of this size.
		tower = new Tower[96];
		soldierTypeNum = getSoldierNum();
		Map.weatherId = weather;
		rankEnd = false;
		// 恢复战场数据
		relievePause();
		GCanvas.clearSystemEvent();
		// 初始化战场按钮数据
		if (soldierTypeNum > 0) {
			initRankButton();
		}

		// Per-run flags go back to their defaults so a restarted stage does not keep the previous
		// run's selection, scrolling or creation state.
		gameSpeed = 1;
		baseMoney = money;
		running = false;
		rankEnd = false;
		pause = false;
		isCheckCreated = false;
		showEnemy = false;
		isMoveScreen = false;
		isCreating = false;
		isDraggingSkill = false;
		isGesture = false;
		isCheckCreated = false;
		isDrawLabel = false;
		isSelected = false;
		isSelectedFloor = false;
		appoint = null;
		focus = 0;
		focusType = FT_NULL;
		initDeckNum(deck.length);

		// The intro differs by mode: challenge mode shows the time bar, otherwise the rank number
		// then the start sign.
		if (engine.isChallengeMode())
			initShowTimeBar();
		else
			initShowRank();
		playRankMusic();
	}

	private void initTestSystem() throws IOException {
	}

	private void initRankEXRes() throws IOException {
	}

	public static void initRankButton() {
		// Each Vector element is an int array of button ids; they are flattened in order into one
		// short array for UI.initButton. Button 31 is added only outside challenge mode.
		Vector buttonVector = new Vector();
		buttonVector.addElement(new int[] { 28, 29, 30, 37 });
		if (!engine.isChallengeMode()) {
			buttonVector.addElement(new int[] { 31 });
		}
		int buttonlength = 0;
		for (int i = 0; i < buttonVector.size(); i++) {
			int dat[] = (int[]) buttonVector.elementAt(i);
			buttonlength += dat.length;
		}
		int temp = 0;
		short[] buttonarray = new short[buttonlength];
		for (int i = 0; i < buttonVector.size(); i++) {
			int dat[] = (int[]) buttonVector.elementAt(i);
			for (int j = 0; j < dat.length; j++) {
				buttonarray[temp] = (short) dat[j];
				temp++;
			}
		}
		System.out.println("Rank initRankButton 初始化关卡按钮");
		UI.initButton(buttonarray);
	}

	public static void resetRankButton() {
		if (engine.isChallengeMode())
			return;
		// 根据老家方向设置按钮位置
		short[][] pathLine = path[0];
		// Places button 31 20 px up-left of the last point of path 0 and reinstalls the buttons in
		// a new order; challenge mode returns before any change.
		int x = Map.getFullTileX(pathLine[pathLine.length - 1][0]), y = (Map
				.getFullTileX(pathLine[pathLine.length - 1][1]));
		Data.buttonData[31][0] = (short) (x - 20);
		Data.buttonData[31][1] = (short) (y - 20);
		System.out.println("Rank resetRankButton 根据老家位置调整按钮位置");
		UI.initButton(new short[] { 28, 30, 31, 37, 29 });
	}

	private int getSoldierNum() {
		// Counts the entries of soldierType before the sentinel, which is the number of soldier
		// types that can be built.
		int num = 0;
		initSoldierType();
		for (int i = 0; i < soldierType.length; i++)
			if (soldierType[i] != -1)
				num++;
		return num;
	}

	private void initSoldierType() {
		Vector v = new Vector();
		// Only every third entry of soldierActivateStatus is read, and only a value of 1 makes a
		// soldier usable. Example: status {1,0,0, 0,0,0, 1,0,0} gives soldierType {0, 6, -1}.
		for (short i = 0; i < engine.soldierActivateStatus.length; i += 3)
			if (engine.soldierActivateStatus[i] == 1)
				v.addElement(new Utils(i));
		v.addElement(new Utils(-1));
		soldierType = new short[v.size()];
		for (int i = 0; i < soldierType.length; i++)
			soldierType[i] = (short) ((Utils) v.elementAt(i)).i;
	}

	private void initSpriteRes() throws IOException {
		// Collects sprite modes as strings, skipping duplicates with Vector.contains: the shop
		// tower mode, 50 (the value of STARTMODE), every activated soldier, every soldier a deck
		// can drop, and every enemy image, then loads them into image group 8.
		Vector v = new Vector();
		v.addElement("" + USETOWER_MODE);
		v.addElement("" + 50);
		for (int i = 0; i < engine.soldierActivateStatus.length; i += 3)
			if (engine.soldierActivateStatus[i] != 0) {
				String model = "" + engine.soldier[i].mode;
				if (!v.contains(model))
					v.addElement(model);
			}

		for (int i = 0; i < deck.length; i++) {
			Vector dropList = deck[i].getDropList();
			for (int j = 0; j < dropList.size(); j++) {
				String model = "" + engine.soldier[(((Utils) dropList
						.elementAt(j)).i)].mode;
				if (!v.contains(model)) {
					v.addElement(model);
				}
			}
		}

		for (int i = 0; i < image.length; i++) {
			String model = "" + image[i];
			if (!v.contains(model))
				v.addElement(model);
		}

		String[] str = new String[v.size()];
		v.copyInto(str);
		v = null;
		Tools.loadImages(8, str);
	}

	/**
	 * Each bullet uses three consecutive images from its imgIndex; the set covers the shop tower,
	 * every activated soldier and every deck drop, deduplicated and loaded into group 28.
	 */
	static void initBulletRes() throws IOException {
		Vector v = new Vector();
		int bulletIndex = engine.soldier[USETOWER_TYPE].bulletIndex;
		int img = engine.bullet[bulletIndex].imgIndex;
		for (int i = img; i < img + 3; i++)
			if (!v.contains(i + ""))
				v.addElement(i + "");

		for (int i = 0; i < engine.soldierActivateStatus.length; i += 3)
			if (engine.soldierActivateStatus[i] != 0) {
				bulletIndex = engine.soldier[i].bulletIndex;
				for (int j = 0; j < 3; j++) {
					String model = ""
							+ (engine.bullet[bulletIndex].imgIndex + j);
					if (!v.contains(model)) {
						v.addElement(model);
					}
				}
			}

		for (int i = 0; i < deck.length; i++) {
			Vector dropList = deck[i].getDropList();
			for (int j = 0; j < dropList.size(); j++) {
				bulletIndex = engine.soldier[(((Utils) dropList
						.elementAt(j)).i)].bulletIndex;
				img = engine.bullet[bulletIndex].imgIndex;
				for (int k = img; k < img + 3; k++)
					if (!v.contains(k + ""))
						v.addElement(k + "");
			}
		}
		String[] str = new String[v.size()];
		v.copyInto(str);
		v = null;
		Tools.loadImages(28, str);
	}

	private void runTower() {
		for (int i = 0; i < tower.length; i++)
			if (tower[i] != null)
				tower[i].run();
	}

	/**
	 * notPutIndex counts down the blink of the no-build mark; putTowerArea is {x, y, w, h} of the
	 * icon grid and putTowerIndex the soldier shown in each grid cell, -1 for empty.
	 */
	private static int notPutIndex;
	static int[] putTowerArea;
	static short[] putTowerIndex;
	/**
	 * The icon grid uses 40 px cells in 3 columns.
	 */
	static byte towerIconOff = 40, towerIconColMax = 3;
	private static int iconScale;

	private static void initNotPut() {
		notPutIndex = 9;
	}

	private static void removeNotPut() {
		notPutIndex = 0;
	}

	private void drawNotPut() {
		if (notPutIndex > 0 && GCanvas.gameTime / 3 % 3 != 0)
			Tools.addImage(0, 22, slcFloorX,
					slcFloorY, (byte) 4, (byte) 0, 2000);
		if (notPutIndex > 0)
			notPutIndex--;
	}

	private static void initPutTower() {
		putTowerArea = getPutTowerArea();
		// slcFloorIndex is the grid cell that covers the selected tile, which getPutTowerIndex
		// leaves empty. Example with two soldier types: the area starts 60 px left and 20 px above
		// the tile, giving 60 / 40 + 0 = cell 1, the middle of the row.
		slcFloorIndex = (slcFloorX - putTowerArea[0]) / towerIconOff
				+ (slcFloorY - putTowerArea[1])
				/ towerIconOff * towerIconColMax;
		putTowerIndex = getPutTowerIndex(slcFloorIndex, soldierType,
				putTowerArea[0], putTowerArea[1]);
		iconScale = 1;
	}

	public static int[] getPutTowerArea() {
		int len = soldierType.length;
		// Rows are counted from soldierType.length including the sentinel; the grid is centred
		// around the tile and kept inside the 640×360 screen by Tools.atArea.
		int w = Math.min(len, towerIconColMax) * towerIconOff;
		int row = (len - 1) / towerIconColMax + 1;
		int h = row * towerIconOff;

		int offH = (row / 2) * towerIconOff + towerIconOff / 2;
		int x = slcFloorX - towerIconColMax * towerIconOff / 2;

		x = Tools.atArea(x, 0, 640 - w);

		int y = slcFloorY - offH;
		y = Tools.atArea(y, 0, 360 - h);
		return new int[] { x, y, w, h };
	}

	private void drawPutTower() {
		if (!isSelectedFloor)
			return;
		if (soldierType.length <= 1) {
			System.out.println("drawPutTower soldierType error: len = "
					+ soldierType.length);
			return;
		}
		drawPutTowerArea(slcFloorIndex, putTowerIndex, putTowerArea[0],
				putTowerArea[1], 5000);
	}

	private static short[] getPutTowerIndex(int slcIndex, short[] soldierIndex,
			int x, int y) {
		// Example: soldierType {a, b, -1} gives 6 cells; with selected cell 1 they become {a, -1,
		// b, -1, -1, -1}. The sentinel itself is never placed.
		int len = (soldierIndex.length / towerIconColMax) * towerIconColMax
				+ towerIconColMax;
		short[] putTowerIndex = new short[len];
		int index = 0;
		for (int i = 0; i < putTowerIndex.length; i++)
			if (i == slcIndex || index >= soldierIndex.length - 1)
				putTowerIndex[i] = -1;
			else
				putTowerIndex[i] = soldierIndex[index++];
		return putTowerIndex;
	}

	private void drawPutTowerArea(int index, short[] putTowerIndex, int x,
			int y, int lev) {
		for (int i = 0; i < putTowerIndex.length; i++) {
			// Cell i is placed by column i % 3 and row i / 3, at the centre of its 40 px square.
			int offX = i % towerIconColMax * towerIconOff + towerIconOff / 2;
			int offY = (i / towerIconColMax) * towerIconOff + towerIconOff / 2;
			// Empty cells draw the cursor on the selected floor. Soldiers use the second row of
			// the icon grid when money is below their build price.
			if (putTowerIndex[i] == -1)
				Tools.addImage(0, 8,
						slcFloorX, slcFloorY, array_cursor[GCanvas.gameTime / 4
								% 3], (byte) 4, (byte) 0, 999);
			else
				drawTowerIcon(money >= engine.soldier[putTowerIndex[i]].priceCreate, engine.soldier[putTowerIndex[i]].icon,
						x + offX, y + offY, iconScale, lev);
		}
		if (iconScale < 1)
			iconScale++;
		else
			iconScale = 1;
	}

	private void drawTowerIcon(boolean b, int icon, int x, int y, int scale,
			int layer) {
		Tools.addGridImage(0, 25, x, y, 13, 2, icon,
				!b ? 1 : 0, scale, scale, (byte) 4,
				(byte) 0, layer, null);
	}

	private void drawTower() {
		for (int i = 0; i < tower.length; i++)
			if (tower[i] != null)
				tower[i].paint();
	}

	private void runEnemy() {
		// Wave activation is checked before the null test; checkRefreshEnemy has its own guard on
		// enemyArray.
		checkRefreshEnemy();
		if (enemy == null)
			return;
		for (int i = 0; i < enemy.length; i++)
			enemy[i].run();
		showEnemy();
	}

	private void showEnemy() {
		if (!showEnemy)
			return;
		if (showEnemyOver()) {
			showEnemy = false;
		}
	}

	private boolean showEnemyOver() {
		for (int i = 0; i < enemy.length; i++) {
			// The intro ends only when every enemy's sprite status is -2.
			if (enemy[i].s.curStatus != -2)
				return false;
		}
		return true;
	}

	private void drawEnemy() {
		if (enemy == null)
			return;
		for (int i = 0; i < enemy.length; i++)
			enemy[i].paint();
	}

	// 设置路径
	static void setPath(int id, short[] pos) {
		// pos holds x,y pairs; each point is stored 20 px right and 20 px up. Example: pos {0, 40}
		// becomes (20, 20). The path array must be allocated before this call.
		path[id] = new short[pos.length / 2][2];
		for (int i = 0; i < path[id].length; i++) {
			path[id][i][0] = (short) (pos[i * 2] + 20);
			path[id][i][1] = (short) (pos[1 + i * 2] - 20);
		}
	}

	/**
	 * Queued enemy groups as {type, count, path} awaiting createEnemy, which turns them into
	 * enemyArray and empties the queue.
	 */
	private static Vector vEnemyData = new Vector();

	private static byte[][] enemyArray;

	private static final byte EMT_ID = 0, EMT_NUM = 1, EMT_PATH = 2;

	/**
	 * enemyWave is the newest active group, enemyNum the enemies counted in active groups, and
	 * enemyMin the level at which the next group activates; WAVE_MAX groups start together.
	 */
	static int enemyNum, enemyMin, enemyWave;
	static final byte WAVE_MAX = 2;

	public static void addEndLessEnemyData() {
		// Tools.nextInt(1) chooses between two groups of num / 2 or one group of num, each of a
		// random type drawn with Tools.nextInt(len). Even waves use path 0 and odd waves path 1.
		int temp = Tools.nextInt(1), len = enemyID.length - 1;
		byte[][] team = null;
		int num = getEndLessNum();
		if (temp == 0)
			team = new byte[][] {
					{
							(byte) Tools.nextInt(len),
							(byte) (num / 2) },
					{
							(byte) Tools.nextInt(len),
							(byte) (num / 2) } };
		else
			team = new byte[][] { { (byte) Tools.nextInt(len),
					(byte) num } };
		for (int i = 0; i < team.length; i++)
			vEnemyData.addElement(new byte[] { team[i][0], team[i][1],
					(byte) (curWave % WAVE_MAX == 0 ? 0 : 1) });
	}

	public static int getEndLessNum() {
		// Grows by 2 every 5 waves and stops at 100: curWave 12 gives 10 + 2 * 2 = 14.
		return Math.min(100, 10 + curWave / 5 * 2);
	}

	public static void addEnemy(int id, int num, int pathID) {
		vEnemyData.addElement(new byte[] { (byte) id, (byte) num, (byte) pathID });
	}

	static void initEnemyWave() {
		// With group sizes {5, 6, 4}, groups 0 and 1 start, enemyNum is 11 and enemyMin 6; once
		// enemyNum drops to 6, checkRefreshEnemy starts group 2, adding 4 and setting enemyMin to
		// 4. A single group starts alone with enemyMin 0.
		if (enemyArray.length < WAVE_MAX)
			enemyWave = enemyArray.length - 1;
		else
			enemyWave = WAVE_MAX - 1;
		enemyMin = getEnemyMin(enemyWave);
		enemyNum = getEnemyNum(enemyWave);
		for (int i = 0; i <= enemyWave; i++)
			refreshEnemy(i);
	}

	static int getEnemyNum(int wave) {
		int num = 0;
		for (int i = 0; i <= wave; i++)
			num += enemyArray[i][EMT_NUM];
		return num;
	}

	static void checkRefreshEnemy() {
		if (enemyArray == null)
			return;
		if (enemyWave >= enemyArray.length - 1)
			return;
		// Nothing happens once the last group is active.
		if (enemyNum <= enemyMin) {
			enemyWave++;
			enemyNum += enemyArray[enemyWave][EMT_NUM];
			enemyMin = getEnemyMin(enemyWave);
			refreshEnemy(enemyWave);// 刷新怪物脚本状态重置
		}
	}

	static void refreshEnemy(int wave) {
		System.out.println("refresh wave = " + wave);
		// Enemy slots are laid out group after group, so a group starts at the sum of earlier
		// counts: group 2 of {5, 6, 4} covers slots 11–14.
		int start = 0;
		for (int i = 0; i < wave; i++)
			start += enemyArray[i][EMT_NUM];
		int end = start + enemyArray[wave][EMT_NUM];
		for (int i = start; i < end; i++)
			enemy[i].refresh = true;
	}

	static int getEnemyMin(int wave) {
		int len = 0;
		if (enemyArray.length < WAVE_MAX)
			return len;
		len = enemyArray[wave][EMT_NUM];
		return len;
	}

	static void setAtStart(int wave) {
		// Uses the same slot range as refreshEnemy, setting ready instead of refresh.
		int start = getStart(wave);
		int end = start + enemyArray[wave][EMT_NUM];
		for (int i = start; i < end; i++)
			enemy[i].ready = true;
	}

	static int getStart(int wave) {
		int start = 0;
		for (int i = 0; i < wave; i++)
			start += enemyArray[i][EMT_NUM];
		return start;
	}

	static void createEnemy() {
		Tools.freeTranImage();
		// An empty queue leaves the previous enemy array in place.
		if (vEnemyData.size() == 0) {
			System.out.println("没有敌人数据");
			return;
		}
		int len = 0;
		for (int i = 0; i < vEnemyData.size(); i++) {
			byte[] dat = (byte[]) vEnemyData.elementAt(i);
			len += dat[EMT_NUM];
		}
		enemy = new EnemyTD[len];
		int start = 0, end = 0;
		for (int i = 0; i < vEnemyData.size(); i++) {
			byte[] dat = (byte[]) vEnemyData.elementAt(i);
			byte emy_id = dat[EMT_ID];
			byte emy_num = dat[EMT_NUM];
			byte emy_path = dat[EMT_PATH];
			// end and start track the slot range of group i; start adds the previous group's
			// count.
			end += emy_num;
			if (i > 0) {
				byte[] tempDat = (byte[]) vEnemyData.elementAt(i - 1);
				start += tempDat[EMT_NUM];
			}
			for (int j = start; j < end; j++) {
				enemy[j] = new EnemyTD();
				short id = enemyID[emy_id];
				short imageIndex = (short) Integer.parseInt(image[emy_id]);
				String name = enemyNames[emy_id];
				enemy[j].init(id, imageIndex, emy_path, name, j, i);
				// Enemies are pushed back from the spawn against their first direction by 8 + j *
				// EnemyTD.GAP, using the overall slot j, so they enter in a queue; base keeps the
				// shifted coordinate.
				switch (enemy[j].s.dir) {
				case 0:
					enemy[j].s.y += 8 + j * EnemyTD.GAP;
					enemy[j].base = enemy[j].s.y;
					break;
				case 1:
					enemy[j].s.x -= 8 + j * EnemyTD.GAP;
					enemy[j].base = enemy[j].s.x;
					break;
				case 2:
					enemy[j].s.y -= 8 + j * EnemyTD.GAP;
					enemy[j].base = enemy[j].s.y;
					break;
				case 3:
					enemy[j].s.x += 8 + j * EnemyTD.GAP;
					enemy[j].base = enemy[j].s.x;
					break;
				default:
					break;
				}
				// Each enemy's reward is added so baseMoney totals start money plus all kill
				// rewards.
				baseMoney += enemy[j].getMoney;
			}
		}
		// The queue is copied before initEnemyWave, which reads enemyArray, and is emptied
		// afterwards for the next stage.
		enemyArray = new byte[vEnemyData.size()][3];
		vEnemyData.copyInto(enemyArray);
		initEnemyWave();
		vEnemyData.removeAllElements();
		// 初始化怪物排序数据
		initEnemySort();
	}

	static byte show_noEnoughMoney = 0;

	private void drawRankUI() {
		int drawLevel = 3000;
		// Bottom-left money panel, its number and the UI buttons, all on layer 3000.
		Tools.addImage(0, 11, 5, 322,
				(byte) 2, (byte) 0, drawLevel);
		Tools.addNum(money, 0, 0, 43, 297, 10, -3, (byte) 1,
				drawLevel);
		UI.drawButton(drawLevel);
	}

	public static void adjustScreen() {
		// Centres the view on (posX, posY) in one step and keeps it within the map. A map narrower
		// than the screen gets a negative offset that centres it: mapW 480 on a 640 screen gives
		// -80.
		Map.setOffX = (short) (posX - adjustX);
		Map.setOffX = (short) Math.max(Map.setOffX, 0);
		if (Map.mapW >= Map.screenWidth)
			Map.setOffX = (short) Math.min(Map.setOffX, Map.mapW
					- Map.screenWidth);
		else
			Map.setOffX = (Map.mapW - Map.screenWidth) / 2;

		Map.setOffY = (short) (posY - adjustY);
		Map.setOffY = (short) Math.max(Map.setOffY, 0);
		if (Map.mapH >= Map.screenHeight)
			Map.setOffY = (short) Math.min(Map.setOffY, Map.mapH
					- Map.screenHeight);
		else
			Map.setOffY = (Map.mapH - Map.screenHeight) / 2;
	}

	/**
	 * Largest camera step per frame, in pixels.
	 */
	static byte SCREEN_MOVE = 32;
	static int adjustX = Map.screenWidth / 2, adjustY = Map.screenHeight / 2;
	static boolean isMoveScreen;
	static int posX, posY;
	static byte createTowerIndex;
	static int createTowerType;
	static byte createDragSkillIndex;
	static boolean isCreating, isDraggingSkill;

	public void moveScreen() {
		if (!isMoveScreen)
			return;
		// The camera closes in 32 px per frame and snaps once the gap is 32 or less: a 100 px gap
		// moves 32, 32, 32 and then 4.
		if (Math.abs(posX - Map.setOffX - adjustX) > SCREEN_MOVE)
			if (posX - Map.setOffX - adjustX >= SCREEN_MOVE)
				Map.setOffX += SCREEN_MOVE;
			else
				Map.setOffX -= SCREEN_MOVE;
		else
			Map.setOffX = (short) (posX - adjustX);
		Map.setOffX = (short) Math.max(Map.setOffX, 0);
		if (Map.mapW >= Map.screenWidth)
			Map.setOffX = (short) Math.min(Map.setOffX, Map.mapW
					- Map.screenWidth);
		else
			Map.setOffX = (Map.mapW - Map.screenWidth) / 2;

		if (Math.abs(posY - Map.setOffY - adjustY) > SCREEN_MOVE)
			if (posY - Map.setOffY - adjustY >= SCREEN_MOVE)
				Map.setOffY += SCREEN_MOVE;
			else
				Map.setOffY -= SCREEN_MOVE;
		else
			Map.setOffY = (short) (posY - adjustY);

		Map.setOffY = (short) Math.max(Map.setOffY, 0);
		if (Map.mapH >= Map.screenHeight)
			Map.setOffY = (short) Math.min(Map.setOffY, Map.mapH
					- Map.screenHeight);
		else
			Map.setOffY = (Map.mapH - Map.screenHeight) / 2;

		if (!isMoveScreen)
			return;
		// checkMoveScreen recomputes the target, and reaching it ends the script step that
		// requested the move.
		if (checkMoveScreen()) {
			isMoveScreen = false;
			finish();
		}
	}

	public boolean checkMoveScreen() {
		// Uses the same clamping as moveScreen, so equality means the camera has settled.
		int tempx = (short) (posX - adjustX);
		tempx = (short) Math.max(tempx, 0);
		if (Map.mapW >= Map.screenWidth)
			tempx = (short) Math.min(tempx, Map.mapW - Map.screenWidth);
		else
			tempx = (short) (Map.mapW - Map.screenWidth) / 2;
		int tempy = (short) (posY - adjustY);
		tempy = (short) Math.max(tempy, 0);
		if (Map.mapH > Map.screenHeight)
			tempy = (short) Math.min(tempy, Map.mapH - Map.screenHeight);
		else
			tempy = (Map.mapH - Map.screenHeight) / 2;
		return Map.setOffX == tempx && Map.setOffY == tempy;
	}

	static void createAndPutNewTower(int x, int y) {
		// x and y arrive in screen coordinates and are moved back to map coordinates for UI; the
		// tower is built at slcFloorX/slcFloorY with createTowerType, then putTower charges for
		// it.
		if (UI.decideCreateTowerReleased(Map.setOffX + x, Map.setOffY + y)) {
			createTowerIndex = getEmptyTowerIndex();
			createTower(createTowerIndex, createTowerType, (byte) -1, slcFloorX,
					slcFloorY);
			putTower();
		}
	}

	static void createSomeTower(int type, short[] pos) {
		int num = pos.length / 2;
		for (int i = 0; i < num; i++) {
			createTowerIndex = getEmptyTowerIndex();
			// pos holds x,y pairs shifted by half a tile right and up to reach tile centres;
			// towers built here cost nothing.
			int x = pos[i * 2] + Map.tileWidth / 2, y = pos[i * 2 + 1]
					- Map.tileHeight / 2;
			createTower(createTowerIndex, type, (byte) -1, x, y);
		}
	}

	static void createTower(int towerIndex, int type, byte st, int x, int y) {
		// The tower copies its stats from the soldier of the given type before init places it.
		tower[towerIndex] = new Tower(towerIndex);
		tower[towerIndex].initFromSoldier(engine.soldier[type]);
		tower[towerIndex].init(st, x, y);
	}

	static int getTower(int x, int y) {
		// The point is snapped to a tile and compared exactly with tower positions.
		x = Map.getFullTileX(x);
		y = Map.getFullTileY(y);
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null)
				if (tower[i].s.x == x && tower[i].s.y == y)
					return i;
		}
		return -1;
	}

	static void sellTower(int index) {
		// Refunds priceSell, starts the sell animation where the tower stood and frees the slot.
		money += tower[index].priceSell;
		initTowerSell(tower[index].s.x, tower[index].s.y);
		tower[index] = null;
	}

	static byte getEmptyTowerIndex() {
		// Returns the lowest free slot, or -1 when all 96 are taken.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null)
				return (byte) i;
		}
		return -1;
	}

	static void removeTower(int index) {
		tower[index] = null;
	}

	static void putTower() {
		// Charges priceCreate with money floored at 0, then clears the creation and
		// floor-selection flags.
		money -= tower[createTowerIndex].priceCreate;
		if (money < 0)
			money = 0;
		isCreating = false;
		isSelectedFloor = false;
	}

	static boolean canPutDownTower(int x, int y) {
		// A tile must hold no other tower, lie off every enemy path and outside the reserved
		// points, and outside challenge mode also away from the home.
		return isNullTile(x, y) && isNotEnemyPath(x, y) && isCanPutPoint(x, y)
				&& (engine.isChallengeMode() || isNotStart(x, y));
	}

	private static boolean isNotStart(int x, int y) {
		short[][] pathLine = path[0];
		// Tests a 40×40 box around the last point of path 0, the home, not the path start.
		int aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]), aimY = Map
				.getFullTileX(pathLine[pathLine.length - 1][1]);
		return !Tools.inArea(new int[] {
				aimX - 20, aimY - 20, 40, 40 }, new int[] { x, y });
	}

	/**
	 * Six tile centres on the row at y 300, three at each side, where towers may not be built.
	 */
	private static short notPutPoint[][] = { { 20, 300 }, { 60, 300 },
			{ 100, 300 }, { 460, 300 }, { 420, 300 }, { 380, 300 } };

	private static boolean isCanPutPoint(int x, int y) {
		for (int i = 0; i < notPutPoint.length; i++) {
			if (x == notPutPoint[i][0] && y == notPutPoint[i][1])
				return false;
		}
		return true;
	}

	private static boolean isNotEnemyPath(int x, int y) {
		if (path == null) {
			return true;
		}
		for (int i = 0; i < path.length; i++) {
			for (int j = 1; j < path[i].length; j++) {
				// Each path segment becomes a box widened by 1 px on every side. Example: segment
				// (20, 20)–(20, 180) gives a box at (19, 19) sized 2×162, which contains the tile
				// centre (20, 100). A null path blocks nothing.
				int x1 = Map.getFullTileX(path[i][j - 1][0]), y1 = Map
						.getFullTileY(path[i][j - 1][1]), x2 = Map
						.getFullTileX(path[i][j][0]), y2 = Map
						.getFullTileY(path[i][j][1]);
				int px = Math.min(x1, x2) - 1, py = Math.min(y1, y2) - 1;
				int pw = Math.abs(x1 - x2) + 2, ph = Math.abs(y1 - y2) + 2;
				if (Tools.inArea(new int[] {
						px, py, pw, ph }, new int[] { x, y }))
					return false;
			}
		}
		return true;
	}

	private static boolean isNullTile(int x, int y) {
		for (int i = 0; i < tower.length; i++) {
			// The slot in createTowerIndex is skipped so the tower being created does not block
			// its own tile.
			if (i == createTowerIndex)
				continue;
			if (tower[i] != null)
				if (tower[i].s.x == x && tower[i].s.y == y)
					return false;
		}
		return true;
	}

	private static boolean canPutTowerOfShop(int x, int y) {
		// Shop placement adds two tests: the tile box may not overlap a deck, and no tower may
		// stand there, including the one in createTowerIndex.
		return canPutDownTower(x, y) && isNotDeck(x, y) && isNotTower(x, y);
	}

	private static boolean isNotDeck(int x, int y) {
		boolean bool = true;
		for (int i = 0; i < deck.length; i++) {
			final int w = Map.tileWidth, h = Map.tileHeight;
			// A deck's y is its bottom edge, so its box runs from y - h down to y.
			if (Tools.hit(x - w / 2, y - h / 2, w, h, deck[i].x, deck[i].y
					- deck[i].h, deck[i].w, deck[i].h)) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	private static boolean isNotTower(int x, int y) {
		boolean bool = true;
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null)
				continue;
			if (tower[i].s.x == x && tower[i].s.y == y) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	static short focus;
	static byte focusType;
	static final byte FT_NULL = 0, FT_ENEMY = 1, FT_DECK = 2;

	static void clearFocus() {
		focus = -1;
		focusType = FT_NULL;
	}

	static boolean selectFocus(int x, int y) {
		// The previous focus type and index are saved before selectEnemy or selectDeck changes
		// them, so towers aimed at the old target can be stopped. The local focusType shadows the
		// static field.
		int focusType = Rank.focusType;
		int lastFocus = focus;
		// Enemies are tested first; decks only when no enemy was hit.
		boolean isSelectFocus = selectEnemy(x, y) || selectDeck(x, y);
		if (!isSelectFocus)
			return false;
		if (focusType == FT_ENEMY) {
			System.out.println("focusType == Rank.FT_ENEMY");
			stopEnemyFocusTower(lastFocus);
		}
		if (focusType == FT_DECK) {
			System.out.println("focusType == Rank.FT_DECK");
			stopDeckFocusTower(lastFocus);
		}
		return true;
	}

	static boolean isEnemyFocus() {
		return focusType == FT_ENEMY && focus > -1;
	}

	static boolean isDeckFocus() {
		return focusType == FT_DECK && focus > -1;
	}

	static boolean selectEnemy(int x, int y) {
		// The hit box is one tile centred on the enemy in screen coordinates, and only enemies
		// whose canAttack holds are tested; tapping the focused enemy again clears the focus.
		byte ew = Map.tileWidth, eh = Map.tileHeight;
		if (enemy == null)
			return false;
		for (short i = 0; i < enemy.length; i++) {
			if (!enemy[i].canAttack())
				continue;
			if (Tools.hit(x, y, 1, 1, enemy[i].s.x - ew / 2 - Map.setOffX,
					enemy[i].s.y - eh / 2 - Map.setOffY, ew, eh)) {
				if (focusType == FT_ENEMY && focus == i) {
					focusType = FT_NULL;
					focus = -1;
				} else {
					focusType = FT_ENEMY;
					focus = i;
				}
				return true;
			}
		}
		return false;
	}

	static boolean selectDeck(int x, int y) {
		if (deck == null)
			return false;
		for (byte i = 0; i < deck.length; i++) {
			if (!deck[i].visible)
				continue;
			if (Tools.hit(x, y, 1, 1, deck[i].x - Map.setOffX, deck[i].y
					- deck[i].h - Map.setOffY, deck[i].w, deck[i].h)) {
				if (focusType == FT_DECK && focus == i) {
					focusType = FT_NULL;
					focus = -1;
				} else {
					focusType = FT_DECK;
					focus = i;
				}
				return true;
			}
		}
		return false;
	}

	private static void stopEnemyFocusTower(int lastFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null)
				continue;
			// aimType 0 marks enemy targets and 1 deck targets; those towers are reset to status
			// -1.
			if (tower[i].aimType == 0
					&& tower[i].aimIndex == lastFocus)
				tower[i].s.setStatus((byte) -1);
		}
	}

	private static void stopDeckFocusTower(int lastFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null)
				continue;
			if (tower[i].aimType == 1
					&& tower[i].aimIndex == lastFocus)
				tower[i].s.setStatus((byte) -1);
		}
	}

	/**
	 * appoint, when set, is the only tower position selectTower accepts; isSelected then blocks
	 * further selection until checkReleasedButton clears it.
	 */
	static byte selectUnitIndex = -1;
	static short[] appoint = null;
	static boolean isSelected, isSelectedTower, isSelectedFloor;
	static int slcFloorX = 220, slcFloorY = 140, slcFloorIndex;
	public static final byte EVENT_NULL = -1;

	static void selectUnit(int x, int y) {
		// A tap while a floor is selected only deselects it.
		if (isSelected)
			return;
		if (isSelectedFloor) {
			isSelectedFloor = false;
			return;
		}

		// Taps outside the screen area around the offset are ignored; taps in the top 80 px are
		// moved 7 px down before snapping.
		if (x <= -Map.setOffX || x >= 640 + Map.setOffX || y <= -Map.setOffY
				|| y >= 360 + Map.setOffY)
			return;

		if (y <= 80) {
			y += 7;
		}

		int dx = Map.getFullTileX(x + Map.setOffX);
		int dy = Map.getFullTileY(y + Map.setOffY);

		// Towers take precedence over the floor beneath them.
		isSelectedTower = selectTower(dx, dy);
		if (isSelectedTower)
			return;

		isSelectedFloor = selectFloor(dx, dy);
		if (isSelectedFloor) {
			System.out.println("选中地板isSelectedFloor:" + isSelectedFloor);
		}
	}

	static boolean selectFloor(int dx, int dy) {
		// The cursor moves even when the tile cannot take a tower, so the no-build blink shows at
		// the tapped tile.
		slcFloorX = dx;
		slcFloorY = dy;
		if (canPutDownTower(dx, dy)) {
			removeNotPut();
			initPutTower();
			return true;
		} else {
			initNotPut();
			return false;
		}
	}

	static boolean selectTower(int dx, int dy) {
		int i;
		for (i = 0; i < tower.length; i++) {
			if (tower[i] == null)
				continue;
			if (tower[i].s.x != dx || tower[i].s.y != dy)
				continue;
			// With an appointed position, a tower at any other tile is skipped.
			if (appoint != null && !(tower[i].s.x == appoint[0] && tower[i].s.y == appoint[1]))
				continue;
			break;
		}
		if (i == tower.length)
			return false;
		selectUnitIndex = (byte) i;
		tower[i].initSelect();
		if (appoint != null)
			isSelected = true;
		return true;
	}

	static void selectUnitReleased() {
		// Safe against no selection or an already removed tower; only the select flag and the
		// index are cleared.
		if (selectUnitIndex == -1 || tower[selectUnitIndex] == null)
			return;
		tower[selectUnitIndex].isSelect = false;
		selectUnitIndex = -1;
		System.out.println("选中的单元格释放");
	}

	static boolean running;
	static Event event;
	static short pathIndex;

	static void sender(Event e, short path) {
		// Holds the script event and path index waiting on this class; finish() reports them once
		// and clears the event, so later calls do nothing.
		event = e;
		pathIndex = path;
	}

	static void finish() {
		if (event != null) {
			event.setEnd(pathIndex);
			event = null;
		}
	}

	static boolean rankEnd;
	static short award_perfect;

	void checkWaveOver() {
		// The wave ends only after every enemy is dead; towers then turn back to direction 2 and
		// running is cleared so this fires once.
		if (!running || enemy == null)
			return;
		for (int i = 0; i < enemy.length; i++) {
			if (!enemy[i].isDead())
				return;
		}
		resetTowerDir();
		finish();
		running = false;
	}

	static void rankEnd() {
		// addAward must run before initWinPass because it sets curScore, which the star reveal
		// reads.
		selectUnitIndex = -1;
		Sound.playmusic(5, 1);
		addAward();
		initWinPass();
	}

	private static int getHighScore(int gamerank) {
		if (curScore > highScore[gamerank])
			return curScore;
		return highScore[gamerank];
	}

	public static byte getOpenRank() {
		// Returns the 1-based number of the first rank with no score. Reaching index 23 with a
		// score returns 21, which is also what an unscored index 23 returns for its own test only
		// if index 23 is zero (24).
		for (int i = 0; i < highScore.length; i++) {
			if (highScore[i] == 0)
				return (byte) (i + 1);
			if (i == 23 || i == 24)
				return 21;
		}
		return 0;
	}

	private static void addAward() {
		// Order: score this run, keep the higher best, total the open ranks, mark decks cleared,
		// unlock ranks and boss ranks, then save.
		award_perfect = -1;
		curScore = getScore();
		highScore[engine.gameRank] = getHighScore(engine.gameRank);
		System.out.println("Rank addAward highScore[" + engine.gameRank + "]:"
				+ highScore[engine.gameRank]);
		allScore = getAllScore();
		// A cleared flag is never reset by a later run.
		if (!clearDeck[engine.gameRank])
			clearDeck[engine.gameRank] = curDeck >= deckMax;
		openRank();
		openBossRank(allScore);
		Record.writeDB();
	}

	static int getAllScore() {
		int score = 0;
		for (int i = 0; i < rankLock.length; i++) {
			if (rankLock[i])
				score += highScore[i];
		}
		return score;
	}

	private static void openRank() {
		if (!engine.isRiskMode())
			return;
		// Risk mode opens each listed rank and the season that contains it.
		for (int i = 0; i < unlocked_rank.length; i++) {
			rankLock[unlocked_rank[i]] = true;
			openSeason(unlocked_rank[i]);
			System.out.println("关卡解锁 >> rank = " + unlocked_rank[i]);
		}
	}

	private static void openSeason(int gameRank) {
		int season = engine.getSeasonIndex(gameRank);
		engine.seasonLock[season] = true;
		System.out.println("季节解锁 >> season = " + season);
	}

	/** 按总星数每9颗解锁一个BOSS关 */
	private static void openBossRank(int allScore) {
		// Example: allScore 20 walks i = 9 and 18, asking for boss entries 0 and 1 of group 4; the
		// loop stops at the first rank index beyond rankLock.
		for (int i = NEEDSTAR; i <= allScore; i += NEEDSTAR) {
			int rank = engine.getGameRank(4, i / 9 - 1);
			if (rank >= rankLock.length) {
				System.out.println("openBossRank error! rank = " + rank
						+ ", rank len = " + rankLock.length);
				break;
			}
			if (!rankLock[rank]) {
				rankLock[rank] = true;
				System.out.println("BOSS关解锁 >> rank = " + rank);
			}
		}
	}

	/** 路点移动数据（路径ID,路点下标,方向,x,y） */
	static short[][] moveData;
	/**
	 * Each moveData row is {pathID, point, dir, x, y}; moveShadowData holds three {dir, x, y}
	 * copies per path.
	 */
	static final byte MOVESTEP = 24;

	/** 存储路点移动数据 */
	static short[][][] moveShadowData;

	/** 初始化怪物移动轨迹数据 */
	static void initMoveData(short[] pathID) {
		// moveData must be filled before the shadows, since each shadow starts as a copy of its
		// path's dir and position.
		moveData = new short[pathID.length][5];
		moveShadowData = new short[pathID.length][3][3];
		for (int i = 0; i < moveData.length; i++) {
			moveData[i][0] = pathID[i];
			resetMoveData(i);
		}
		for (int i = 0; i < moveShadowData.length; i++) {
			for (int j = 0; j < moveShadowData[i].length; j++) {
				moveShadowData[i][j][0] = moveData[i][2];
				moveShadowData[i][j][1] = moveData[i][3];
				moveShadowData[i][j][2] = moveData[i][4];
			}
		}
	}

	/** 重置移动轨迹数据 */
	static void resetMoveData(int i) {
		// Back to point 0 at the path's first coordinates, with the direction taken from the first
		// segment.
		moveData[i][1] = 0;
		moveData[i][3] = path[moveData[i][0]][0][0];
		moveData[i][4] = path[moveData[i][0]][0][1];
		getNextDir(i);
	}

	/** 获取移动的方向 */
	private static void getNextDir(int i) {
		// Directions: 0 when y decreases, 2 when it increases, 1 for x increasing, 3 for x
		// decreasing. At the last point the direction becomes -1; a diagonal segment leaves the
		// old value.
		int curPoint = moveData[i][1];
		int pathID = moveData[i][0];
		if (curPoint >= path[pathID].length - 1) {
			moveData[i][2] = -1;
			return;
		}
		int ox = path[pathID][curPoint][0], oy = path[pathID][curPoint][1];
		int ox1 = path[pathID][curPoint + 1][0], oy1 = path[pathID][curPoint + 1][1];
		if (ox == ox1) {
			moveData[i][2] = oy1 > oy ? (short) 2 : (short) 0;
		} else if (oy == oy1) {
			moveData[i][2] = ox1 > ox ? (short) 1 : (short) 3;
		}
	}

	static boolean showStart = false;
	static byte showStartTime = 0;

	public static void showStart() {
		// The arrow faces along the first segment of path 0.
		int aimX = Map.getFullTileX(path[0][0][0]), aimY = Map
				.getFullTileY(path[0][0][1]),
				ox = path[0][0][0], oy = path[0][0][1],
				ox1 = path[0][1][0], oy1 = path[0][1][1];
		byte dir = 0;
		if (ox == ox1) {
			dir = oy1 > oy ? (byte) 2 : (byte) 0;
		} else if (oy == oy1) {
			dir = ox1 > ox ? (byte) 1 : (byte) 3;
		}

		// Drawn only on every fourth gameIndex, and showStartTime counts only those frames, so the
		// arrow stops after ten draws. showStartTime is not reset here.
		if (showStart && GMIDlet.gameIndex % 4 == 0) {
			switch (dir) {
			case 0:
				Tools.addImage(
						0,
						80,
						aimX,
						aimY,
						(byte) 5,
						(byte) 2,
						1000);
				break;
			case 1:
				Tools.addImage(
						0,
						79,
						aimX,
						aimY,
						(byte) 1,
						(byte) 0,
						1000);
				break;
			case 2:
				Tools.addImage(
						0,
						80,
						aimX,
						aimY,
						(byte) 3,
						(byte) 0,
						1000);
				break;
			case 3:
				Tools.addImage(
						0,
						79,
						aimX,
						aimY,
						(byte) 7,
						(byte) 1,
						1000);
				break;
			default:
				break;
			}
			if (showStartTime++ > 8)
				showStart = false;
		}
	}

	// 挑战模式计时条
	static int showTimeBarIndex;

	public void initShowTimeBar() throws IOException {
		// Event 24 chains into event 14 at speed 1, so this entry takes twice as many frames as
		// the rank intro.
		showTimeBarIndex = 0;
		initMenuEffect((byte) 24, (byte) 14, 1, true);
	}

	private void drawShowTimeBar(int[] skew, int layer) {
		int x = 320 + Map.setOffX, y = 335 + Map.setOffY;
		int alf = 0, scale = 0;
		if (menuIndex <= 10) {
			alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		}
		int degrees[] = null;
		if (menuIndex == 11)
			Engine.shakeTime = 4;
		// 绘制秒表
		// 绘制灰色底框
		int bx = 213 + Map.setOffX;
		// The fill grows from 0 to 213 px as showTimeBarIndex goes 0–10, starting after menuIndex
		// 15.
		int w = showTimeBarIndex * 213 / 10;
		Tools.addImage(
				0,
				12,
				bx,
				y,
				0,
				0,
				213,
				20,
				(byte) 1,
				(byte) 0,
				layer);
		Tools.addImage(
				0,
				12,
				bx,
				y,
				0,
				20,
				w,
				20,
				(byte) 1,
				(byte) 0,
				layer);
		Tools.addImage(
				12,
				7,
				x - 32,
				y,
				alf,
				scale,
				scale,
				(byte) 4,
				(byte) 0,
				layer,
				degrees,
				null);
		Tools.addNum(
				curHomeHp,
				12,
				8,
				x + 32,
				y,
				11,
				0,
				alf,
				scale,
				scale,
				(byte) 4,
				layer,
				degrees,
				null);
		if (menuIndex > 15 && showTimeBarIndex < 10)
			showTimeBarIndex++;
	}

	public void drawTimeBar() {
		// Hidden outside challenge mode and while the intro bar is animating. Fill width is 213 *
		// curHomeHp / homeHpMax: 30 of 60 gives 106 px.
		if (!engine.isChallengeMode() || GCanvas.getSystemEvent() == GCanvas.SYS_SHOWTIMEBAR)
			return;
		int x = 213 + Map.setOffX, y = 335 + Map.setOffY;
		int layer = 5000, alf = 0;
		Tools.addImage(0, 12, x, y, 0, 0, 213, 20, alf,
				(byte) 1, (byte) 0, layer);
		Tools.addImage(0, 12, x, y, 0, 20,
				213 * curHomeHp / homeHpMax, 20, alf, (byte) 1,
				(byte) 0, layer);
		int scale = 0, degrees[] = null;
		Tools.addImage(12, 7, 288 + Map.setOffX, y, alf,
				scale, scale, (byte) 4, (byte) 0, layer,
				degrees, null);
		Tools.addNum(curHomeHp, 12, 8, 352 + Map.setOffX, y,
				11, 0, alf, scale, scale, (byte) 4, layer, degrees,
				null);
	}

	// 创建关卡-开始标志
	static boolean runStart = false;
	/**
	 * Sprite shown at the start of path 0; runStart tracks its animation.
	 */
	static Sprite start;
	final static byte STARTMODE = 50;

	static void initStartSprite() {
		System.out.println("Rank.initStartSprite");
		short[][] pathLine = path[0];
		// Both coordinates go through getFullTileX; the sprite starts hidden.
		int x = Map.getFullTileX(pathLine[0][0]), y = Map
				.getFullTileX(pathLine[0][1]);
		start = new Sprite(STARTMODE);
		start.x = x;
		start.y = y;
		start.visible = false;
	}

	static void runStart() {
		if (!runStart)
			return;
		// Either state ending finishes the waiting script step and stops the check.
		if (start.endThisState((byte) -3, (byte) 8)
				|| start.endThisState((byte) 17, (byte) 9)) {
			runStart = false;
			finish();
		}
	}

	static void startBeginRun() {
		// Challenge mode has no start sign and finishes the step at once. The first call reveals
		// the sprite in state -3; later calls play state 17.
		if (engine.isChallengeMode()) {
			finish();
			return;
		}
		runStart = true;
		if (start.visible)
			start.setStatus((byte) 17);
		else {
			start.setStatus((byte) -3);
			start.visible = true;
		}
	}

	private void drawStartAndHome() {
		if (engine.isChallengeMode())
			return;
		if (moveData == null)
			return;
		// One start and one home drawn for each moving path; the start is layered by its y.
		for (int i = 0; i < moveData.length; i++) {
			short[][] pathLine = path[moveData[i][0]];
			int aimX = Map.getFullTileX(pathLine[0][0]), aimY = Map
					.getFullTileY(pathLine[0][1]);
			drawStart(aimX, aimY, aimX > 320, 1000 + aimY);
			aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
			aimY = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
			drawHome(aimX, aimY);
		}
	}

	private void drawStart(int x, int y, boolean trans, int layer) {
		if (start != null) {
			runStart();
			start.run();
			start.paint(0);
		}
		// Shows the remaining waves, waveMax - curWave, above the start.
		drawChangeRank(waveMax - curWave, x, y - 8, layer);
	}

	// 关卡切换
	public static int changeRankIndex = -1, changeRankMax = 10;
	/**
	 * changeRankIndex is -1 when idle; isChangeRank marks the growing half of the wave-change
	 * animation.
	 */
	public static boolean isChangeRank;

	public static void initChangeRank() {
		// Challenge mode advances the wave at once with no animation.
		if (engine.isChallengeMode()) {
			curWave++;
			return;
		}
		changeRankIndex = 0;
		isChangeRank = true;
	}

	private void drawChangeRank(int wave, int x, int y, int layer) {
		// Idle state draws the plain number.
		if (changeRankIndex == -1) {
			Tools.addNum(
					wave,
					0,
					5,
					x,
					y,
					10,
					0,
					0,
					0,
					0,
					(byte) 4,
					layer,
					null,
					null);
			return;
		}
		int scale = 0, alf = 0;
		// Trace: the index grows 0–10 with alpha index changeRankIndex * 2; at 10 curWave
		// advances, so the number changes at its peak; it then counts back to 0 and returns to -1.
		if (changeRankIndex > 0) {
			scale = 1;
			alf = Tools.ALPHA[changeRankIndex * 20 / changeRankMax];
		}
		Tools.addNum(
				wave,
				0,
				5,
				x,
				y,
				10,
				0,
				alf,
				scale,
				scale,
				(byte) 4,
				layer,
				null,
				null);
		if (isChangeRank) {
			if (changeRankIndex < changeRankMax) {
				changeRankIndex++;
			} else {
				isChangeRank = false;
				curWave++;
			}
		}
		if (!isChangeRank) {
			if (changeRankIndex > 0) {
				changeRankIndex--;
				return;
			} else {
				System.out.println("drawChangeRank finish");
				changeRankIndex = -1;
			}
		}
	}

	/**
	 * Two copies of the home backdrop turn in opposite directions, 3 degrees per frame.
	 */
	int homeDegrees = 0;
	int homeDegreesReverse = 180;
	private void drawHomeBg(int x, int y, int layer) {
		homeDegrees += 3;
		int degrees[] = new int[] { homeDegrees, x, y };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0, 0,
				(byte) 4, (byte) 0, layer, degrees);
		homeDegreesReverse -= 3;
		degrees = new int[] { homeDegreesReverse, x, y };
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0, 0,
				(byte) 4, (byte) 0, layer, degrees);
	}

	/**
	 * Animation frames for the home in three states: full health, damaged, and below half.
	 */
	private int[][] homeMotion = { { 0, 1, 0, 2, },
			{ 0, 1, 0, 2, },
			{ 0, 1, 2, } };

	private int homeIndex;

	private void drawHome(int x, int y) {
		// Example with homeHpMax 20: 15 gives state 1 at speed 4; 9 is below 10 and gives state 2
		// at speed 2.
		int state = 0, speed = 4;
		if (curHomeHp < homeHpMax)
			state++;
		if (curHomeHp < homeHpMax / 2) {
			state++;
			speed = 2;
		}
		// The index is wrapped first since the rows differ in length.
		homeIndex %= homeMotion[state].length;
		// In states 0 and 1 the animation advances only during the first 48 frames of every 80 or
		// while it is mid-cycle, so it rests on frame 0; state 2 keeps moving.
		if (GCanvas.gameTime % 80 < 48 || homeMotion[state][homeIndex] != 0
				|| state == 2) {
			if (GCanvas.gameTime % speed == 0) {
				homeIndex++;
				if (homeIndex >= homeMotion[state].length)
					homeIndex = 0;
			}
		}
		drawHomeBg(x, y - 15, 1000 + y);
		Tools.addGridImage(0, 10, x, y + Map.tileHeight / 2 - 4,
				3, 3, homeMotion[state][homeIndex], state, (byte) 5,
				(byte) 0, 1000 + y);
		drawHomeHp(x, y + Map.tileHeight / 2 - 60 - 22, 1000 + y);
	}

	private void drawHomeHp(int x, int y, int layer) {
		// The health label stays at least 2 px from the top and bobs 3 px every 4 frames.
		y = Math.max(2, y);
		Tools.addGridImage(0, 18, x, y, 1, 2, 0, GCanvas.gameTime / 4 % 2,
				0, 0, (byte) 3, (byte) 0, layer, null);
		Tools.addNum(curHomeHp, 0, 20, x, y + 10
				+ (GCanvas.gameTime / 4 % 2 == 1 ? 3 : 0),
				10, 1, (byte) 3,
				layer);
	}

	/** 挑战模式计时 */
	static int timeIndex = 24;

	/** 渐变遮罩 */
	static boolean isDrawMask;
	/**
	 * maskColor and maskLevel are used by drawGradualMask while isDrawMask is set.
	 */
	static int maskColor;
	static int maskLevel;
	static boolean showHead;
	static byte dialogueIndex;

	void runTime() {
		// Time runs only in challenge mode and not while paused.
		if (!engine.isChallengeMode())
			return;
		if (isPause())
			return;
		// With gameSpeed 2, timeIndex goes 24, 22, … 0 in 12 frames, so one point is lost every 13
		// frames instead of 25.
		if (timeIndex > 0) {
			timeIndex -= gameSpeed;
			return;
		}
		// Running out of time ends the stage as a loss.
		curHomeHp--;
		timeIndex = 24;
		if (curHomeHp <= 0) {
			curHomeHp = 0;
			initFailPass();
		}
	}

	private void drawGradualMask() {
		if (isDrawMask)
			Tools.addMask(
					Map.setOffX,
					Map.setOffY,
					Map.screenWidth,
					Map.screenHeight,
					maskColor,
					maskLevel);
	}

	// 引导动画
	static short[] dialoguePos = new short[2];
	static short[] gesturePos = new short[4];
	static int gestureIndex;
	static byte gestureType;

	static boolean isGesture;

	// 按钮检测
	static short[] createPos = new short[2];
	/**
	 * createPos, towerName and isCheckCreated describe the tower a script step waits for.
	 */
	static String towerName;
	static boolean isCheckCreated, isDrawLabel;
	static byte labelIndex;
	static boolean checkReleased;
	static short releasedButtonId;
	static boolean checkSelected;
	static boolean isCheckRes;

	private void checkCreated() {
		// Skipped while a tower is being created. A tower at createPos with the matching name and
		// a status other than 14 ends the step and stops the gesture.
		if (!isCheckCreated || isCreating)
			return;

		int i;
		for (i = 0; i < tower.length; i++) {
			if (tower[i] == null || tower[i].s.curStatus == 14)
				continue;
			if (tower[i].s.x == createPos[0]
					&& tower[i].s.y == createPos[1]
					&& tower[i].name.equals(towerName))
				break;
		}
		if (i == tower.length)
			return;
		finish();
		isCheckCreated = false;
		isGesture = false;
		gestureIndex = 0;
	}

	private void checkReleasedButton() {
		if (!checkReleased)
			return;
		// The step ends when the released button matches; all tower and floor selections are
		// dropped first.
		if (Button.releasedIndex == releasedButtonId) {
			checkReleased = false;
			isGesture = false;
			isSelected = false;
			isSelectedFloor = false;
			for (int i = 0; i < tower.length; i++)
				if (tower[i] != null)
					tower[i].isSelect = false;
			selectUnitIndex = -1;
			finish();
		}
	}

	private void checkSelected() {
		if (!checkSelected)
			return;
		// Ends once an appointed tower has been selected.
		if (appoint != null && isSelected) {
			checkSelected = false;
			isGesture = false;
			finish();
		}
	}

	/**
	 * Thresholds {money, energy, home health} used by checkRes.
	 */
	static short[] res = new short[3];

	private void checkRes() {
		if (!isCheckRes)
			return;
		// The step finishes only when all three values are below their thresholds.
		if (money < res[0] && energy < res[1] && curHomeHp < res[2]) {
			isCheckRes = false;
			finish();
		}
	}

	// 重置塔朝向
	private void resetTowerDir() {
		// Only towers not already facing direction 2 are reset, with sprite status -1.
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.dir != 2) {
				tower[i].s.setStatus((byte) -1);
				tower[i].s.dir = 2;
			}
		}
	}

	private static int getScore() {
		int value[];
		// Stars from remaining home health. Normal mode with homeHpMax 10: 10 gives 3, 5–9 gives
		// 2, 1–4 gives 1, 0 gives 0. Challenge mode uses a fifth and a tenth of the time: with
		// 300, 60 or more gives 3 and 30 or more gives 2.
		if (engine.isChallengeMode()) {
			value = new int[] { 0, 1, homeHpMax / 10,
					homeHpMax / 5 };
		} else {
			value = new int[] { 0, 1, homeHpMax / 2,
					homeHpMax };
		}
		// The highest threshold met wins, so checking starts from the top.
		for (int i = value.length - 1; i >= 0; i--) {
			if (curHomeHp >= value[i])
				return i;
		}
		return 0;
	}

	static void initEnemySort() {
		if (enemy == null)
			return;
		// Starts with each enemy's index in slot order.
		enemySort = new int[enemy.length];
		for (int i = 0; i < enemy.length; i++) {
			enemySort[i] = enemy[i].index;
		}
	}

	static void runEnemySort() {
		if (isPause())
			return;
		if (enemy == null)
			return;
		int temp;
		// Swaps pairs so the array ends sorted from the enemy furthest along its route: higher
		// curRing first, then higher curPoint, then higher movePos. Every pair is compared each
		// frame while not paused.
		for (int i = 0; i < enemySort.length - 1; i++) {
			for (int j = i + 1; j < enemySort.length; j++) {
				if (enemy[enemySort[i]].curRing > enemy[enemySort[j]].curRing)
					continue;
				if (enemy[enemySort[i]].curRing == enemy[enemySort[j]].curRing
						&& enemy[enemySort[i]].curPoint > enemy[enemySort[j]].curPoint)
					continue;
				if (enemy[enemySort[i]].curRing == enemy[enemySort[j]].curRing
						&& enemy[enemySort[i]].curPoint == enemy[enemySort[j]].curPoint
						&& enemy[enemySort[i]].movePos >= enemy[enemySort[j]].movePos)
					continue;
				temp = enemySort[i];
				enemySort[i] = enemySort[j];
				enemySort[j] = temp;
			}
		}
	}

	// 子弹运动
	public static Vector bullet = new Vector();

	static void freeBullet() {
		bullet = new Vector();
	}

	static void runBullet() {
		if (isPause())
			return;
		// The index steps back after a removal so the next bullet is not skipped.
		for (int i = 0; i < bullet.size(); i++)
			if (((Bullet) bullet.elementAt(i)).outScreen()) {
				bullet.removeElementAt(i);
				i--;
			} else
				((Bullet) bullet.elementAt(i)).move();
	}

	static void drawBullet(Graphics g) {
		for (int i = 0; i < bullet.size(); i++)
			((Bullet) bullet.elementAt(i)).paint(g);
	}

	static void initDeckNum(int num) {
		curDeck = 0;
		deckMax = num;
	}

	static void initDeck(short[][] decData, short[][] objData) {
		if (decData == null)
			return;
		// decData rows are {type, x, y, trans}; each type maps to a row of objData supplying
		// image, draw level, draw offsets and size.
		deck = new Deck[decData.length];
		Deck s;
		for (int i = 0; i < deck.length; i++) {
			s = new Deck();
			s.type = decData[i][0];
			s.x = decData[i][1];
			s.y = decData[i][2];
			s.trans = (byte) decData[i][3];

			// Certain image ids are replaced by a neighbouring id, so several object types share
			// one deck image.
			int objIndex = Map.getObjIndex(s.type);
			s.objIndex = objIndex;
			s.imgIndex = objData[objIndex][1];

			if (s.imgIndex == 1) {
				s.imgIndex = 2;
			}
			if (s.imgIndex == 4)
				s.imgIndex = 3;
			if (s.imgIndex == 5 || s.imgIndex == 7)
				s.imgIndex = 6;
			if (s.imgIndex == 8 || s.imgIndex == 9)
				s.imgIndex = 10;
			if (s.imgIndex == 13)
				s.imgIndex = 11;
			if (s.imgIndex == 14)
				s.imgIndex = 12;
			if (s.imgIndex == 15 || s.imgIndex == 16)
				s.imgIndex = 17;
			if (s.imgIndex == 19 || s.imgIndex == 20)
				s.imgIndex = 18;
			if (s.imgIndex == 21)
				s.imgIndex = 22;
			if (s.imgIndex == 23)
				s.imgIndex = 24;
			if (s.imgIndex == 25 || s.imgIndex == 27)
				s.imgIndex = 26;
			if (s.imgIndex == 28 || s.imgIndex == 30)
				s.imgIndex = 29;
			if (s.imgIndex == 31)
				s.imgIndex = 32;
			if (s.imgIndex == 33)
				s.imgIndex = 34;
			if (s.imgIndex == 36 || s.imgIndex == 37)
				s.imgIndex = 35;
			if (s.imgIndex == 39 || s.imgIndex == 40)
				s.imgIndex = 38;
			if (s.imgIndex == 42 || s.imgIndex == 43)
				s.imgIndex = 41;
			if (s.imgIndex == 45 || s.imgIndex == 46)
				s.imgIndex = 44;

			// Draw level depends on the object's level value and its y position; w and h also set
			// the box used by isNotDeck and selectDeck.
			s.drawLevel = Map.getDeckDrawLevel(
					objData[objIndex][2],
					s.y);
			s.addX = objData[objIndex][3];
			s.addY = objData[objIndex][4];
			s.w = objData[objIndex][5];
			s.h = objData[objIndex][6];

			deck[i] = s;
			deck[i].init(i);
		}
	}

	static void runDeck() {
		if (deck == null)
			return;
		// Every deck runs each frame; drawDeck paints them in the same order.
		for (int i = 0; i < deck.length; i++) {
			deck[i].run();
		}
	}

	static void drawDeck() {
		if (deck == null)
			return;
		for (int i = 0; i < deck.length; i++) {
			deck[i].paint();
		}
	}
}
