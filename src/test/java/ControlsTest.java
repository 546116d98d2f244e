/*
 * Tests speed, pause, the soft keys, the mid-menu, leaving a rank and the idle pause in rank 6.
 * step() measures speed by turning a change in an enemy's movePos into quarter pixels per frame,
 * read on the game's thread at two points 2 frames apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Speed, pause, the mid-menu, the way back to the menu and the idle pause. */
public class ControlsTest extends GameTest {

	/** Quarter pixels the first walking enemy goes in a frame. */
	static int step() {
		// It makes up to 20 tries. A sample counts only if the enemy stayed on one path point
		// between reads and can still attack.
		for (int k = 0; k < 20; k++) {
			int[] a = new int[4], b = new int[4];
			Condition on = () -> BattleTest.firstOnField() != null;
			waitFor("an enemy", on);
			EnemyTD e = BattleTest.firstOnField();
			onGame(() -> { a[0] = e.movePos; a[1] = e.curPoint; a[2] = GMIDlet.gameIndex; });
			frames(2);
			onGame(() -> { b[0] = e.movePos; b[1] = e.curPoint; b[2] = GMIDlet.gameIndex; });
			if (a[1] == b[1] && e.canAttack())
				return (b[0] - a[0]) / (b[2] - a[2]);
		}
		throw new AssertionError("no enemy walked a straight line");
	}

	@Test
	public void speedPauseMidMenu() {
		BattleTest.play(6);
		int slow = step();
		assertEquals(1, Rank.gameSpeed);
		tapButton(29);
		assertEquals(2, Rank.gameSpeed);
		// Speed 2 doubles the step; while paused the step is 0.
		assertEquals(2 * slow, step());
		frames(4);
		tapButton(29);
		assertEquals(1, Rank.gameSpeed);
		tapButton(30);
		assertTrue(Rank.isPause());
		assertEquals(0, step());
		tapButton(30);
		assertFalse(Rank.isPause());
		// The soft keys: a press and its release switch the pause and the speed once.
		onGame(() -> { Rank.keyPress(-7); Rank.keyReleased(-7); Rank.keyPress(48); Rank.keyReleased(48); });
		assertTrue(Rank.isPause());
		assertEquals(2, Rank.gameSpeed);
		onGame(() -> { Rank.keyPress(-7); Rank.keyPress(48); });
		assertFalse(Rank.isPause());
		assertEquals(1, Rank.gameSpeed);
		// The mid-menu over a paused field.
		tapButton(28);
		assertEquals(GCanvas.SYS_MIDMENU, GCanvas.systemEvent);
		assertTrue(Rank.isPause());
		boolean music = Sound.openMusic;
		// Slot 3 switches music and is tapped twice to restore it; slot 2 closes the menu and ends
		// the pause.
		tapSlot(3);
		assertEquals(!music, Sound.openMusic);
		tapSlot(3);
		tapSlot(2);
		assertEquals(0, GCanvas.systemEvent);
		assertFalse(Rank.isPause());
		Rank.money = 1000;
		BattleTest.build(4, 2, 0);
		tapButton(28);
		// Slot 0 restarts the rank, so the tower on tile (4, 2) is gone.
		tapSlot(0);
		waitFor("the rank again", () -> GCanvas.gameStatus == GCanvas.ST_RANK && Rank.tower != null);
		assertEquals(-1, Rank.getTower(180, 100));
		waitFor("intro", () -> GCanvas.systemEvent == 0);
		tapButton(28);
		// Slot 1 asks to confirm: there, slot 1 returns to the rank unpaused, and slot 0 goes to
		// the menu and drops the tower array.
		tapSlot(1);
		assertEquals(GCanvas.ST_SURE_RETURN, GCanvas.gameStatus);
		tapSlot(1);
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		assertFalse(Rank.isPause());
		tapButton(28);
		tapSlot(1);
		tapSlot(0);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		assertNull(Rank.tower);
	}

	@Test
	public void idleBattlePauses() {
		BattleTest.play(6);
		// A count of 30 makes the idle pause come soon, and pauseSt keeps the rank state to return
		// to.
		GCanvas.me.pauseTime = 30;
		waitFor("idle pause", () -> GCanvas.gameStatus == GCanvas.ST_PAUSE);
		assertEquals(GCanvas.ST_RANK, GCanvas.pauseSt);
		tap(320, 180);
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		// The delta of 5 allows for frames counted down after the touch.
		assertEquals("a touch refills the count", GCanvas.pauseTimeMax, GCanvas.me.pauseTime, 5);
	}
}
