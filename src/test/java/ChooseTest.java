/*
 * Walks the choose screens in method-name order, and menu() puts each test back at the menu first.
 * It covers the season buttons, the rank grid, continue, the boss windows under taps and drags,
 * and the sliding banner. It also checks that progress survives a restart of the MIDlet. banner()
 * reads the text from GCanvas.infoStr while a remind event is up, and closeBanner waits for the
 * banner to settle before touching it away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Common;

/** Seasons, rank grid, boss windows, continue, the banner and saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChooseTest extends GameTest {

	@Before
	public void menu() {
		toMenu();
	}

	static String banner() {
		// Returns null when no remind event shows, so an assert on the text also checks that a
		// banner came up.
		return GCanvas.isRmdEvent() ? new String(GCanvas.infoStr[0][0]) : null;
	}

	/** Touches the banner away. */
	static void closeBanner() {
		// infoTime reaches 3 once the banner has slid in, holds there until a touch, then rises
		// past 3 as it leaves.
		waitFor("banner in", () -> GCanvas.infoTime == 3);
		tap(320, 180);
		waitFor("banner out", () -> !GCanvas.isRmdEvent());
	}

	@Test
	public void aSeasons() {
		tapButton(1);
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		// Button 38 belongs to season 1, which is still locked, so it raises a banner and the
		// season screen stays.
		tapButton(38);
		assertEquals("前一大关卡未完成", banner());
		closeBanner();
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		tapButton(0);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		tapButton(1);
		tapButton(5);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
		assertEquals(0, Engine.gameSeason);
		// Button 12 leads back to the seasons, and button 2 opens the boss windows, which set
		// season 4.
		tapButton(12);
		tapButton(2);
		assertEquals(GCanvas.ST_CHOOSEBOSS, GCanvas.gameStatus);
		assertEquals(4, Engine.gameSeason);
	}

	@Test
	public void bRankGrid() {
		tapButton(1);
		tapButton(5);
		// Button 41 is rank 1, still locked here, so it raises the banner for an unfinished rank.
		tapButton(41);
		assertEquals("前一小关卡未完成", banner());
		closeBanner();
		tapButton(12);
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		tapButton(5);
		tapButton(13);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		tapButton(1);
		tapButton(5);
		tapButton(6);
		waitFor("rank 0", () -> GCanvas.gameStatus == GCanvas.ST_RANK);
		assertEquals(0, Engine.gameRank);
	}

	@Test
	public void cContinue() {
		// Ranks 0 to 10 get one star and ranks 1 to 11 open, so continue lands on season 1, where
		// rank 11 is newest.
		for (int i = 0; i < 11; i++) {
			Rank.highScore[i] = 1;
			Rank.rankLock[i + 1] = true;
		}
		Engine.seasonLock[1] = true;
		tapButton(7);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
		assertEquals(1, Engine.gameSeason);
		tapButton(42);
		waitFor("rank 11", () -> GCanvas.gameStatus == GCanvas.ST_RANK);
		assertEquals(11, Engine.gameRank);
	}

	/** A drag on the boss screen from x to x + dx. */
	static void drag(int x, int dx) {
		// The press, two half moves 2 frames apart and the release give the boss screen a moving
		// touch instead of a tap.
		screen().pointerPressed(x, 200);
		for (int i = 1; i <= 2; i++) {
			frames(2);
			screen().pointerDragged(x + dx * i / 2, 200);
		}
		frames(2);
		screen().pointerReleased(x + dx, 200);
		frames(2);
	}

	@Test
	public void dBossWindows() {
		tapButton(1);
		tapButton(2);
		tapButton(17);
		tapButton(17);
		waitFor("slide to 2", () -> Window.windowIndex == 2);
		tapButton(16);
		waitFor("slide to 1", () -> Window.windowIndex == 1);
		// A drag of 200 to the left from 500 sets nextIndex one window on, while a drag of 30 to
		// the right goes back one and opens nothing.
		drag(500, -200);
		assertEquals(2, Window.nextIndex);
		waitFor("slide to 2", () -> Window.windowIndex == 2);
		drag(300, 30);
		assertEquals(1, Window.nextIndex);
		assertEquals("a drag never selects", GCanvas.ST_CHOOSEBOSS, GCanvas.gameStatus);
		waitFor("slide to 1", () -> Window.windowIndex == 1);
		// Button 19 on a locked boss raises the star banner; after lock 37 is set, it opens rank
		// 37 in challenge mode.
		tapButton(19);
		assertEquals("星星数量未满足", banner());
		closeBanner();
		Rank.rankLock[37] = true;
		tapButton(19);
		waitFor("boss rank 1", () -> GCanvas.gameStatus == GCanvas.ST_RANK);
		assertEquals(37, Engine.gameRank);
		assertTrue(Engine.isChallengeMode());
		toMenu();
		tapButton(1);
		tapButton(2);
		// From the boss windows, button 20 leads to the seasons and button 18 to the menu.
		tapButton(20);
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		tapButton(2);
		tapButton(18);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}

	@Test
	public void eBanner() {
		tapButton(1);
		tapButton(39);
		// Just after the tap the banner is still sliding in, so infoTime is under 3.
		assertTrue("slides in", GCanvas.infoTime < 3);
		waitFor("in", () -> GCanvas.infoTime == 3);
		frames(20);
		assertEquals("it stays", 3, GCanvas.infoTime);
		// While the banner shows, the tap on button 0 goes to it: the state stays, and infoTime
		// passes 3 as the banner slides out.
		tapButton(0);
		assertEquals("touches go to it", GCanvas.ST_SEASON, GCanvas.gameStatus);
		assertTrue(GCanvas.infoTime > 3);
		waitFor("out", () -> !GCanvas.isRmdEvent());
		tapButton(0);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}

	@Test
	public void fProgressKept() {
		tapButton(1);
		tapButton(5);
		tapButton(6);
		waitFor("rank 0", () -> GCanvas.gameStatus == GCanvas.ST_RANK);
		// Full home hp and all decks cleared before rankEnd give 3 stars and clearDeck[0];
		// shopNum[2] at 7 shows shop counts are saved too.
		Rank.curHomeHp = Rank.homeHpMax;
		Rank.curDeck = Rank.deckMax;
		Rank.shopNum[2] = 7;
		Rank.rankEnd();
		assertEquals(3, Rank.highScore[0]);
		// Start the MIDlet again on the same record stores, its state as a new start has it.
		GMIDlet.quitApp();
		GCanvas.me = null;
		GCanvas.gameStatus = GCanvas.ST_SP;
		Engine.loadCompleted = false;
		((Common) host).initMIDlet(true);
		waitFor("sound prompt", () -> GCanvas.me != null && GCanvas.gameStatus == GCanvas.ST_ISSOUND);
		// Every value here comes back from the records loaded at the new start.
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
		assertTrue(Rank.clearDeck[0]);
		assertFalse(Rank.clearDeck[1]);
		assertEquals(7, Rank.shopNum[2]);
		assertTrue(Engine.seasonLock[0]);
	}
}
