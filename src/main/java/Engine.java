/**
 * The game's shared state: ranks and seasons, the screen changes (tonextST), loading, the tower
 * and bullet prototypes and the system event slots.
 */
public final class Engine {
	static Rank rank;
	static Map map;
	/** Slots of the buttons of the current system event. */
	static Button[] sysBn = new Button[8];
	static boolean loadCompleted, restart, gameFinish;
	static int gameSeason, gameRank, startRank = 0;
	/** Ranks per season: four seasons of 9, then 12 boss ranks. */
	static final short[] rankLen = { 9, 9, 9, 9, 12 };
	static boolean[] seasonLock = new boolean[rankLen.length];
	static int shakeTime;
	/** Tower prototypes: kind * 3 + level, the shop tower at 33. */
	static Tower[] soldier;
	static Bullet[] bullet;
	/** {power, frames, interval, type}: type 0 none, 1 slow, 2 poison, 3 freeze, 4 burn. */
	static short[][] buffData = { { 0, 0, 0, 0 }, { 50, 40, 0, 1 },
			{ 6, 60, 10, 2 }, { 0, 25, 0, 3 }, { 12, 30, 5, 4 } };
	/** Every third entry (a kind's first level) is 1 when that kind can be built. */
	static byte[] soldierActivateStatus = new byte[(Data.towerKind.length - 1) * 3];

	public Engine() {
		Rank.initRankData(startRank, rankLen);
		seasonLock[0] = true;
		rank = new Rank(this);
		map = new Map();
		Button.removeSystemButton();
		// Level l of a kind hits harder, reaches further and costs more; the last row of
		// Data.towerKind is the shop tower.
		soldier = new Tower[soldierActivateStatus.length + 1];
		for (int i = 0; i < soldier.length; i++) {
			short[] k = Data.towerKind[i / 3];
			int l = i % 3;
			Tower t = soldier[i] = new Tower(i);
			t.type = i;
			t.name = Data.towerName[i / 3];
			t.icon = t.mode = i / 3;
			t.atk = k[0] * (2 + l) / 2;
			t.range = k[1] + 10 * l;
			t.speed = k[2];
			t.buffId = k[3];
			t.bulletIndex = k[4];
			t.priceCreate = k[5] * (2 + l) / 2;
			t.priceSell = k[5] * (l + 1) * (l + 4) / 8;
			t.atkPow = k[6] + l;
			t.rangePow = k[7] + l / 2;
			t.speedPow = k[8];
		}
		bullet = new Bullet[Data.bulletData.length];
		for (int i = 0; i < bullet.length; i++)
			bullet[i] = new Bullet(Data.bulletData[i]);
	}

	static int getGameRank(int season, int index) {
		int r = startRank + index;
		for (int i = 0; i < season; i++)
			r += rankLen[i];
		return r;
	}

	static int getSeasonIndex(int gameRank) {
		int season = 0;
		while (season < rankLen.length - 1 && gameRank >= getGameRank(season + 1, 0))
			season++;
		return season;
	}

	static int getRankIndex() {
		return gameRank - getGameRank(gameSeason, 0);
	}

	/** The boss ranks, played against the time bar. */
	static boolean isChallengeMode() {
		return gameSeason == rankLen.length - 1;
	}

	static boolean isRiskMode() {
		return !isChallengeMode();
	}

	/** Kinds unlocked by Data.unlockTower up to this rank can be built. */
	static void initSoldierActivateStatus() {
		for (int i = 0; i < soldierActivateStatus.length; i++)
			soldierActivateStatus[i] = 0;
		for (int r = 0; r <= gameRank && r < Data.unlockTower.length; r++)
			for (int i = 0; i < Data.unlockTower[r].length; i++)
				soldierActivateStatus[Data.unlockTower[r][i]] = 1;
	}

	/** Changes screen; the codes are those Button and GCanvas send. */
	static void tonextST(byte code) {
		switch (code) {
		case 1:
			gameSeason = getSeasonIndex(Math.max(0, Rank.getOpenRank() - 1));
			initChooseRank();
			break;
		case 2:
		case 6:
		case 7:
		case 10:
		case 23:
			UI.initMenuButton();
			GCanvas.setST(GCanvas.ST_MENU, 1);
			break;
		case 3:
		case 22:
		case 33:
			UI.initButton(new short[] { 5, 38, 39, 40, 0, 2 });
			GCanvas.setST(GCanvas.ST_SEASON, 1);
			break;
		case 4:
			UI.initButton(new short[] { 23 });
			GCanvas.setST(GCanvas.ST_HELP, 1);
			break;
		case 5:
			UI.initButton(new short[] { 32 });
			GCanvas.setST(GCanvas.ST_ABOUT, 1);
			break;
		case 11:
			initChooseRank();
			break;
		case 13:
			gameSeason = rankLen.length - 1;
			UI.initButton(new short[] { 16, 17, 19, 20, 18 });
			GCanvas.setST(GCanvas.ST_CHOOSEBOSS, 1);
			break;
		case 20:
		case 31:
			Rank.free();
			GCanvas.SM_TYPE = 1;
			loadCompleted = true;
			GCanvas.setST(GCanvas.ST_LOADNEXT, 1);
			break;
		case 30:
			GCanvas.moreTimeIndex = 0;
			UI.initButton(new short[] { 50, 49, 51, 52, 36 });
			GCanvas.setST(GCanvas.ST_MORE_GAME, 1);
			break;
		default:
			break;
		}
	}

	private static void initChooseRank() {
		UI.initButton(new short[] { 6, 41, 42, 43, 44, 45, 46, 47, 48, 12, 13 });
		GCanvas.setST(GCanvas.ST_CHOOSERANK, 1);
	}

	/** Plays the rank again: script and map anew, the loaded art kept. */
	static void restartRank() {
		restart = true;
		tonextST((byte) 20);
	}

	/**
	 * Type 0 loads the menu art; type 1 runs the set-up part of rank gameRank's script, starts
	 * the rank and shows the battle.
	 */
	static void sourceManager(byte type) {
		try {
			if (type == 0) {
				for (int g = 6; g <= 7; g++)
					for (int i = 0; i < 32; i++)
						Tools.getImage(g, i);
			} else {
				gameSeason = getSeasonIndex(gameRank);
				Script.load(gameRank);
				rank.init();
				restart = false;
				GCanvas.setST(GCanvas.ST_RANK, 1);
			}
			loadCompleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			loadCompleted = false;
		}
	}

	/** Shakes the view while shakeTime lasts. */
	void screenShake() {
		if (shakeTime <= 0)
			return;
		shakeTime--;
		Map.setOffX += Tools.nextInt(-3, 4);
		Map.setOffY += Tools.nextInt(-3, 4);
	}

	/** A white flash over the screen while it shakes. */
	static void drawScreenFlash() {
		if (shakeTime > 0)
			Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
					Map.screenHeight, shakeTime * 0x10 << 24 | 0xffffff, 8500);
	}

	static void drawColorScreenBG(int color, int layer) {
		Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth,
				Map.screenHeight, true, (byte) 0, color, layer);
	}
}
