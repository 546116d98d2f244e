/**
 * A tower on the field, or a prototype in Engine.soldier that initFromSoldier copies. It shoots
 * the focus when it is in range, else the most advanced enemy in range.
 */
public final class Tower {
	Sprite s;
	String name;
	int icon, mode, atkPow, rangePow, speedPow, buffId, bulletIndex, priceCreate, priceSell;
	/** Soldier index (kind * 3 + level), damage, reach in pixels and frames between shots. */
	int type, atk, range, speed, cool;
	/** What it shoots: 0 an enemy, 1 a deck, by index; -1 nothing. */
	int aimType, aimIndex = -1;
	boolean isSelect;
	int index;

	Tower(int index) {
		this.index = index;
	}

	void initFromSoldier(Tower t) {
		type = t.type;
		name = t.name;
		icon = t.icon;
		mode = t.mode;
		atkPow = t.atkPow;
		rangePow = t.rangePow;
		speedPow = t.speedPow;
		buffId = t.buffId;
		bulletIndex = t.bulletIndex;
		priceCreate = t.priceCreate;
		priceSell = t.priceSell;
		atk = t.atk;
		range = t.range;
		speed = t.speed;
		if (s != null)
			s.mode = (short) mode;
	}

	void init(byte status, int x, int y) {
		s = new Sprite((short) mode);
		s.x = x;
		s.y = y;
		s.dir = 2;
		s.setStatus(status);
	}

	void initSelect() {
		isSelect = true;
	}

	private boolean inRange(int x, int y) {
		int dx = x - s.x, dy = y - s.y;
		return dx * dx + dy * dy <= range * range;
	}

	private boolean canAim(int type, int i) {
		if (type == 0)
			return Rank.enemy != null && Rank.enemy[i].canAttack()
					&& inRange(Rank.enemy[i].s.x, Rank.enemy[i].s.y);
		Deck d = Rank.deck[i];
		return d.visible && inRange(d.x + d.w / 2, d.y - d.h / 2);
	}

	void run() {
		if (Rank.isPause())
			return;
		s.run();
		if (cool > 0) {
			cool -= Rank.gameSpeed;
			return;
		}
		int type = 0, i = -1;
		if (Rank.isEnemyFocus() && canAim(0, Rank.focus))
			i = Rank.focus;
		else if (Rank.isDeckFocus() && canAim(1, Rank.focus)) {
			type = 1;
			i = Rank.focus;
		} else if (Rank.enemy != null)
			for (int k = 0; k < Rank.enemySort.length && i == -1; k++)
				if (canAim(0, Rank.enemySort[k]))
					i = Rank.enemySort[k];
		aimIndex = i;
		if (i == -1)
			return;
		aimType = type;
		Rank.bullet.addElement(new Bullet(this));
		cool = speed;
		s.setStatus((byte) 1);
	}

	void paint() {
		s.paint(1000 + s.y);
		if (!isSelect)
			return;
		// Range, then the upgrade mark on the right and the sell mark on the left.
		Tools.addMask(s.x - range, s.y - range, range * 2, range * 2, 0x33ffffff, 1999);
		if (type % 3 != 2 && type != Rank.USETOWER_TYPE)
			Tools.addImage(0, 23, s.x + Map.tileWidth, s.y, (byte) 4, (byte) 0, 2001);
		Tools.addImage(0, 24, s.x - Map.tileWidth, s.y, (byte) 4, (byte) 0, 2001);
	}
}
