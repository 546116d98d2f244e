import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop, the pay point and purchases through the billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameTest {

	@After
	public void unpaid() {
		SmsBilling.paid = false;
	}

	static void openShop() {
		tapButton(37);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.systemEvent);
	}

	/** The banner's text once it has come in, touched away. */
	static String banner() {
		waitFor("banner", () -> GCanvas.isRmdEvent() && GCanvas.infoTime == 3);
		String s = ChooseTest.banner();
		ChooseTest.closeBanner();
		return s;
	}

	/** Buys the focused item or the pay point; the request is pending first. */
	static String buy(int slot) {
		tapSlot(slot);
		assertTrue(Message.sendpp);
		assertTrue(Rank.isPause());
		return banner();
	}

	@Test
	public void aShop() {
		BattleTest.play(6);
		openShop();
		assertTrue(Rank.isPause());
		tapSlot(5);
		assertEquals(0, GCanvas.systemEvent);
		assertFalse(Rank.isPause());
		tapButton(31);
		assertEquals("the shop by the home", GCanvas.SYS_SHOP, GCanvas.systemEvent);
		tapSlot(1);
		assertEquals(1, Rank.shopFocus);
		tapSlot(4);
		assertEquals("数量不足，请先购买再使用", banner());
		// Buying: pending, the stand-in answers unpaid, nothing is granted.
		int money = Rank.money;
		assertEquals("购买失败，未付费", buy(3));
		assertEquals(0, Rank.shopNum[1]);
		assertEquals(money, Rank.money);
		Rank.shopNum[1] = 90;
		tapSlot(3);
		assertFalse(Message.sendpp);
		assertEquals("道具数量足够多了哟！亲~", banner());
		// The money item: ten coins, a thousand.
		Rank.money = 100;
		tapSlot(4);
		assertEquals(GCanvas.SYS_BUYMONEY, GCanvas.systemEvent);
		waitFor("coins", () -> GCanvas.systemEvent == 0);
		assertEquals(1100, Rank.money);
		assertEquals(89, Rank.shopNum[1]);
		openShop();
		tapSlot(1);
		Rank.money = 5000;
		tapSlot(4);
		assertEquals("阳光充足,快种植植物防守吧！", banner());
		// The skill hits every enemy on the field.
		Rank.shopNum[2] = 1;
		waitFor("enemies", () -> BattleTest.firstOnField() != null);
		EnemyTD e = BattleTest.firstOnField();
		openShop();
		tapSlot(2);
		tapSlot(4);
		assertTrue(e.isDead());
		// The tower item: a tap on a free tile places the shop tower, and none goes on a tower
		// that was built after one that is sold.
		BattleTest.build(4, 2, 0);
		BattleTest.build(4, 3, 0);
		BattleTest.tapMap(180, 100);
		BattleTest.tapMap(140, 100);
		Rank.shopNum[0] = 1;
		openShop();
		tapSlot(0);
		tapSlot(4);
		assertEquals(GCanvas.SYS_USETOWER, GCanvas.systemEvent);
		BattleTest.tapMap(100, 100);
		assertEquals("a road tile takes none", GCanvas.SYS_USETOWER, GCanvas.systemEvent);
		BattleTest.tapMap(180, 140);
		assertEquals("a tower's tile takes none", GCanvas.SYS_USETOWER, GCanvas.systemEvent);
		BattleTest.tapMap(180, 100);
		assertEquals(0, GCanvas.systemEvent);
		assertEquals(Rank.USETOWER_TYPE, Rank.tower[Rank.getTower(180, 100)].type);
		assertEquals(0, Rank.shopNum[0]);
	}

	@Test
	public void bPayPoint() {
		BattleTest.play(3);
		waitFor("a lesson", () -> GCanvas.systemEvent == GCanvas.SYS_TEACH && Rank.tcIndex == Rank.tcIndexMax);
		tapSlot(0);
		waitFor("the pay point", () -> GCanvas.systemEvent == GCanvas.SYS_PAYPOINT);
		assertEquals("购买失败，未付费", buy(0));
		assertFalse(Rank.rankLock[20]);
		tapSlot(1);
		assertEquals(0, GCanvas.systemEvent);
		assertFalse(Rank.isPause());
	}

	@Test
	public void cPaidPurchasesGrantAndSave() {
		BattleTest.play(6);
		SmsBilling.paid = true;
		openShop();
		tapSlot(2);
		int money = Rank.money;
		assertEquals("购买成功", buy(3));
		assertEquals(10, Rank.shopNum[2]);
		assertEquals(money + 200, Rank.money);
		tapSlot(5);
		onGame(() -> Rank.initPayPoint());
		assertEquals("购买成功", buy(0));
		for (int i = 0; i < Rank.rankLock.length; i++)
			assertTrue(Rank.rankLock[i]);
		assertEquals(11, Rank.shopNum[2]);
		Rank.shopNum[2] = 0;
		Rank.rankLock[20] = false;
		Record.initDB();
		assertEquals(11, Rank.shopNum[2]);
		assertTrue(Rank.rankLock[20]);
	}
}
