/*
 * Drives single ranks from start to end through the GameTest helpers. play and playBoss set the
 * lock flags, then tap through the menus until a rank is live. build, tapMap and winByScript then
 * act on the field as a player or the script would. Every test begins at the menu, so tests share
 * the running game and its statics but need no set order. Checks read the game's static fields
 * only after waitFor or frames has let the loop finish its step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Playing a rank. */
public class BattleTest extends GameTest {

	/** Opens rank r (of seasons 0..3) from the menu as a player does, past its intro. */
	static void play(int r) {
		toMenu();
		// Unlocking the rank and its season first makes the taps below open it instead of raising
		// a lock banner.
		Rank.rankLock[r] = true;
		Engine.seasonLock[r / 9] = true;
		tapButton(1);
		// r / 9 picks the season's button from the four listed, e.g. rank 11 gives index 1 and so
		// button 38.
		tapButton(new int[] { 5, 38, 39, 40 }[r / 9]);
		// A season's first rank uses button 6 and the others use 40 + r % 9, so rank 6 taps 46 and
		// rank 11 taps 42.
		tapButton(r % 9 == 0 ? 6 : 40 + r % 9);
		// Waiting for intro() to turn false lets the rank number, GO and time bar pass, so callers
		// act on a live field.
		waitFor("intro", () -> GCanvas.gameStatus == GCanvas.ST_RANK && Engine.gameRank == r
				&& !intro());
	}

	/** The rank number, GO or time bar is on. */
	static boolean intro() {
		int e = GCanvas.systemEvent;
		return e == GCanvas.SYS_SHOWRANK || e == GCanvas.SYS_GO || e == GCanvas.SYS_SHOWTIMEBAR;
	}

	/** Opens boss rank i from the boss windows. */
	static void playBoss(int i) {
		toMenu();
		// Boss ranks follow the 36 normal ranks in rankLock, so boss i is entry 36 + i.
		Rank.rankLock[36 + i] = true;
		tapButton(1);
		tapButton(2);
		// Each tap on button 17 moves the windows one step, and the wait on windowIndex lets the
		// slide end before button 19 opens the window in view.
		for (int k = 0; k < i; k++)
			tapButton(17);
		waitFor("slide", () -> Window.windowIndex == i);
		tapButton(19);
		waitFor("boss intro", () -> GCanvas.gameStatus == GCanvas.ST_RANK && !intro());
	}

	/** A touch on a map point of the battlefield. */
	static void tapMap(int x, int y) {
		// setOffX and setOffY are the field's scroll, so subtracting them turns a map point into
		// the screen point tap expects.
		tap(x - Map.setOffX, y - Map.setOffY);
	}

	/** Builds soldier kind at tile (c, r) through the build panel. */
	static Tower build(int c, int r, int kind) {
		// Tiles are 40 map pixels, so tile (c, r) has its centre at (40c + 20, 40r + 20); tile (4,
		// 2) is (180, 100).
		tapMap(c * 40 + 20, r * 40 + 20);
		assertTrue(Rank.isSelectedFloor);
		int cell = 0;
		// putTowerIndex lists the kinds the panel offers, so this finds the cell holding the
		// wanted kind.
		while (Rank.putTowerIndex[cell] != kind)
			cell++;
		// Cells run in rows of three from the putTowerArea corner, so cell 4 is column 1, row 1,
		// and its centre lies 60 right and 60 down.
		tapMap(Rank.putTowerArea[0] + cell % 3 * 40 + 20, Rank.putTowerArea[1] + cell / 3 * 40 + 20);
		return Rank.tower[Rank.getTower(c * 40 + 20, r * 40 + 20)];
	}

	/**
	 * Returns the first entry of Rank.enemy whose canAttack holds. It returns null when the array
	 * is missing or no entry qualifies.
	 */
	static EnemyTD firstOnField() {
		EnemyTD[] e = Rank.enemy;
		for (int i = 0; e != null && i < e.length; i++)
			if (e[i] != null && e[i].canAttack())
				return e[i];
		return null;
	}

	/** Wins the rank through its script: the skill item clears each wave. */
	static void winByScript() {
		Rank.gameSpeed = 2;
		// killAllEnemy runs on the game's thread every 3 frames until the win event shows, which
		// also catches groups that appear later.
		while (GCanvas.systemEvent != GCanvas.SYS_WIN) {
			onGame(() -> {
				try {
					Rank.killAllEnemy();
				} catch (Exception e) {
					// Any exception is rethrown unchecked, so the Runnable can pass it on.
					throw new RuntimeException(e);
				}
			});
			frames(3);
		}
	}

	@Test
	public void rankPlays() {
		toMenu();
		Rank.rankLock[6] = true;
		tapButton(1);
		tapButton(5);
		tapButton(46);
		// Either the loading state or the rank state is accepted, since loading may already be
		// over when this is checked.
		waitFor("loading", () -> GCanvas.gameStatus == GCanvas.ST_LOADNEXT || GCanvas.gameStatus == GCanvas.ST_RANK);
		waitFor("rank number", () -> GCanvas.systemEvent == GCanvas.SYS_SHOWRANK);
		waitFor("go", () -> GCanvas.systemEvent == GCanvas.SYS_GO);
		waitFor("go ends", () -> GCanvas.systemEvent == 0);
		waitFor("start arrow", () -> Rank.showStart);
		waitFor("start sprite", () -> Rank.start.visible);
		assertEquals(0, Rank.curWave);
		waitFor("enemies", () -> firstOnField() != null);
		assertEquals("two groups come first", 1, Rank.enemyWave);
		EnemyTD e = firstOnField();
		// The position is recorded and compared 3 frames later to show the enemy moves.
		int x = e.s.x, y = e.s.y;
		frames(3);
		assertTrue("it walks", e.s.x != x || e.s.y != y);
		assertEquals(10, Rank.curHomeHp);
		Rank.gameSpeed = 2;
		// At double speed an enemy reaches the home and lowers its hp from 10.
		waitFor("an enemy at the home", () -> Rank.curHomeHp < 10);
		assertTrue(e.isDead() || e.curPoint > 0);
	}

	@Test
	public void buildUpgradeSell() {
		play(6);
		// The field is paused first, so the checks that follow run on a still field.
		onGame(() -> Rank.setPause());
		int money = Rank.money;
		Tower t = build(4, 2, 0);
		assertEquals(0, t.type);
		assertEquals(money - Engine.soldier[0].priceCreate, Rank.money);
		assertFalse(Rank.isSelectedFloor);
		// A tap elsewhere closes the panel; too dear a kind is not built.
		tapMap(180, 140);
		assertTrue(Rank.isSelectedFloor);
		tapMap(20, 20);
		assertFalse(Rank.isSelectedFloor);
		tapMap(180, 140);
		// With only 10 money, the tap on the panel's first cell builds nothing, and tile (4, 3)
		// stays empty.
		Rank.money = 10;
		tapMap(Rank.putTowerArea[0] + 20, Rank.putTowerArea[1] + 20);
		assertEquals(-1, Rank.getTower(180, 140));
		// A path tile is refused (home and reserved tiles lie under buttons).
		tapMap(100, 100);
		assertFalse(Rank.isSelectedFloor);
		assertEquals(100, Rank.slcFloorX);
		// Select, upgrade (refused while money is short), sell.
		tapMap(180, 100);
		assertTrue(t.isSelect);
		tapMap(220, 100);
		assertEquals(0, t.type);
		Rank.money = 1000;
		tapMap(220, 100);
		assertEquals(1, t.type);
		// Upgrading to type 1 costs soldier[1].priceCreate, and selling a type 1 tower returns
		// soldier[1].priceSell.
		assertEquals(1000 - Engine.soldier[1].priceCreate, Rank.money);
		tapMap(140, 100);
		assertEquals(-1, Rank.getTower(180, 100));
		assertEquals(1000 - Engine.soldier[1].priceCreate + Engine.soldier[1].priceSell, Rank.money);
	}

	@Test
	public void focusShootAndDecks() {
		play(6);
		Rank.money = 5000;
		Tower ice = build(3, 3, 3);
		Tower arrow = build(7, 4, 0);
		build(1, 3, 0);
		waitFor("enemies", () -> Rank.enemy != null);
		// An empty call on the game's thread makes sure the enemy array read next is the one the
		// step filled in.
		onGame(() -> {});
		EnemyTD[] e = Rank.enemy;
		waitFor("a shot", () -> Rank.bullet.size() > 0);
		// Holds as soon as any enemy has lost hp.
		waitFor("a hit", () -> { for (int i = 0; i < e.length; i++) if (e[i].hp < e[i].hpMax) return true; return false; });
		waitFor("a slowed enemy", () -> { for (int i = 0; i < e.length; i++) if (e[i].buffTime > 0) return true; return false; });
		int money = Rank.money;
		waitFor("a kill pays", () -> Rank.money > money);
		Rank.gameSpeed = 2;
		waitFor("the next group", () -> Rank.enemyWave >= 2);
		// Focus on an enemy, then clear it.
		waitFor("an enemy in range", () -> firstOnField() != null && firstOnField().s.y < 200);
		EnemyTD f = firstOnField();
		onGame(() -> Rank.setPause());
		// While paused, the first tap on the enemy sets focus to its index and the second tap
		// clears it.
		tapMap(f.s.x, f.s.y);
		assertTrue(Rank.isEnemyFocus());
		assertEquals(f, Rank.enemy[Rank.focus]);
		tapMap(f.s.x, f.s.y);
		assertFalse(Rank.isEnemyFocus());
		// Focus on the gift: the towers shoot it and it leaves its tower; the last deck shows the
		// clear banner.
		onGame(() -> Rank.relievePause());
		// Map point (300, 120) holds a deck on this rank, which the test calls the gift.
		tapMap(300, 120);
		assertTrue(Rank.isDeckFocus());
		Deck gift = Rank.deck[Rank.focus];
		waitFor("towers on the gift", () -> ice.aimType == 1 || arrow.aimType == 1);
		waitFor("the gift goes", () -> !gift.visible);
		// The destroyed gift leaves a type 12 tower on the tile whose point is 20 right of and 20
		// above the deck's x, y.
		assertEquals(12, Rank.tower[Rank.getTower(gift.x + 20, gift.y - 20)].type);
		// Every deck still shown is hurt by its full hp on the game's thread, after which curDeck
		// must equal deckMax.
		for (int i = 0; i < Rank.deck.length; i++)
			if (Rank.deck[i].visible) {
				Deck d = Rank.deck[i];
				onGame(() -> d.hurt(d.hp));
			}
		assertEquals(Rank.deckMax, Rank.curDeck);
		waitFor("clear banner", () -> GCanvas.systemEvent == GCanvas.SYS_CLEARDECK);
		winByScript();
		assertTrue(Rank.clearDeck[6]);
	}

	@Test
	public void win() {
		play(8);
		// Locking rank 9 and season 1 again lets the test see that winning rank 8, the last of
		// season 0, opens both.
		Rank.rankLock[9] = false;
		Engine.seasonLock[1] = false;
		winByScript();
		// A win with the home at full hp scores 3 stars.
		assertEquals(3, Rank.highScore[8]);
		assertTrue(Rank.rankLock[9]);
		assertTrue(Engine.seasonLock[1]);
		tapSlot(1);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
		play(8);
		// With the home at 4 of 10 the win scores 1, while highScore keeps the better 3.
		Rank.curHomeHp = 4;
		winByScript();
		assertEquals("the high score stays", 3, Rank.highScore[8]);
		assertEquals(1, Rank.curScore);
		// Slot 0 after a win goes to the next rank, rank 9, in season 1.
		tapSlot(0);
		waitFor("rank 9", () -> GCanvas.gameStatus == GCanvas.ST_RANK && Engine.gameRank == 9);
		assertEquals(1, Engine.gameSeason);
		// Boss ranks open every 9 stars.
		for (int i = 0; i < 36; i++)
			Rank.highScore[i] = 0;
		Rank.highScore[0] = 3;
		Rank.highScore[1] = 3;
		Rank.rankLock[1] = true;
		Rank.rankLock[36] = Rank.rankLock[37] = false;
		play(5);
		winByScript();
		assertTrue(Rank.rankLock[36]);
		assertFalse(Rank.rankLock[37]);
		// After the last rank, the all-cleared screen, then the menu.
		playBoss(11);
		winByScript();
		tapSlot(1);
		assertEquals("back to the boss windows", GCanvas.ST_CHOOSEBOSS, GCanvas.gameStatus);
		playBoss(11);
		winByScript();
		// Slot 0 after the last rank leads to the all-cleared state and sets gameFinish; a touch
		// in the screen's middle then returns to the menu.
		tapSlot(0);
		assertEquals(GCanvas.ST_PASS_GAME, GCanvas.gameStatus);
		assertTrue(Engine.gameFinish);
		tap(320, 180);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}

	@Test
	public void homeBelowHalfAndBuffDeaths() {
		play(6);
		waitFor("enemies", () -> firstOnField() != null);
		EnemyTD e = firstOnField();
		// A throw inside the Runnable would leave onGame waiting until it times out, so any paint
		// error is caught here and checked afterwards.
		Throwable[] thrown = { null };
		int[] enemyNum = new int[2];
		onGame(() -> {
			// The home's picture, at every frame of the full-hp motion, then below half.
			Graphics g = Image.createImage(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT).getGraphics();
			int time = GCanvas.gameTime;
			try {
				// gameTime 0, 4, 8 and 12 with full hp, then 1, 5, 9 and 13 with hp 1, paint the
				// home at each motion frame both above and below half.
				for (int i = 0; i < 4; i++) {
					Rank.curHomeHp = Rank.homeHpMax;
					GCanvas.gameTime = 4 * i;
					Engine.rank.paint(g);
					Rank.curHomeHp = 1;
					GCanvas.gameTime = 4 * i + 1;
					Engine.rank.paint(g);
				}
			} catch (Throwable t) {
				thrown[0] = t;
			}
			// The real time is put back and drawAll empties what the paints queued.
			GCanvas.gameTime = time;
			Tools.drawAll(g);
			// A poison tick kills an enemy on the step that would reach the home.
			short[][] p = Rank.path[e.pathId];
			int n = p.length - 1;
			e.curPoint = n - 1;
			// movePos counts quarter pixels, so 4 times the last segment's length, less 1, puts
			// the enemy one step short of the home; a 40-pixel segment gives 159.
			e.movePos = 4 * (Math.abs(p[n][0] - p[n - 1][0]) + Math.abs(p[n][1] - p[n - 1][1])) - 1;
			e.hp = 1;
			// With hp at 1, buff 2 is applied, so its tick during the next run kills the enemy.
			e.hurt(0, 2, Engine.buffData[2][2] + Rank.gameSpeed, -1);
			Rank.curHomeHp = 5;
			// enemyNum is read just before and just after run(), to show the death is counted
			// once.
			enemyNum[0] = Rank.enemyNum;
			e.run();
			enemyNum[1] = Rank.enemyNum;
		});
		assertNull(thrown[0]);
		assertTrue(e.isDead());
		assertEquals("no hit point for a dead enemy", 5, Rank.curHomeHp);
		assertEquals("counted once", enemyNum[0] - 1, enemyNum[1]);
	}

	@Test
	public void fail() {
		play(6);
		Rank.money = 5000;
		build(4, 2, 0);
		// With the home at 1 hp, the first enemy to reach it fails the rank.
		Rank.curHomeHp = 1;
		Rank.gameSpeed = 2;
		waitFor("fail", () -> GCanvas.systemEvent == GCanvas.SYS_FAIL);
		assertEquals(0, Rank.curHomeHp);
		// Slot 0 plays the rank again on a new map: no towers, hp 10, wave 0, restart cleared.
		tapSlot(0);
		waitFor("again", () -> GCanvas.gameStatus == GCanvas.ST_RANK && Rank.tower != null);
		assertNull("a new map", Rank.tower[0]);
		assertEquals(10, Rank.curHomeHp);
		assertEquals(0, Rank.curWave);
		assertFalse(Engine.restart);
		Rank.curHomeHp = 1;
		Rank.gameSpeed = 2;
		waitFor("fail", () -> GCanvas.systemEvent == GCanvas.SYS_FAIL);
		// Slot 1 after a failure goes back to the rank grid.
		tapSlot(1);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
	}

	@Test
	public void bossAgainstTime() {
		playBoss(0);
		assertTrue(Engine.isChallengeMode());
		// In challenge mode curHomeHp counts the time left, starting at Data.rankTime[36].
		assertEquals(Data.rankTime[36], Rank.homeHpMax);
		int time = Rank.curHomeHp;
		waitFor("time runs", () -> Rank.curHomeHp < time);
		// Setting the time to 2 makes it run out within a few frames.
		Rank.curHomeHp = 2;
		waitFor("out of time", () -> GCanvas.systemEvent == GCanvas.SYS_FAIL);
		tapSlot(0);
		waitFor("again", () -> GCanvas.gameStatus == GCanvas.ST_RANK && GCanvas.systemEvent == 0);
		winByScript();
		int left = Rank.curHomeHp, max = Rank.homeHpMax;
		// At least a fifth of the time left gives 3 stars, a tenth gives 2, and less gives 1; with
		// max 600 and 100 left, 100 >= 120 fails and 100 >= 60 holds, so 2.
		assertEquals("stars from the time left", left >= max / 5 ? 3 : left >= max / 10 ? 2 : 1, Rank.curScore);
	}
}
