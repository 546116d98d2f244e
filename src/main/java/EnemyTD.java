/**
 * An enemy walking its path of Rank.path, its kind (hit points, speed, money) from
 * Data.enemyData. Positions along the path are kept in quarter pixels in movePos; a negative
 * movePos is the way still to go to the path's start.
 */
public final class EnemyTD {
	/** Pixels between enemies lined up behind the start. */
	static final int GAP = 20;
	Sprite s;
	int base, index, group, getMoney, curRing, curPoint, movePos;
	/** ready: held in sight at the start until its group comes; refresh: its group comes. */
	boolean ready, refresh;
	int hp, hpMax, speed, pathId, buffId, buffTime;
	String name;

	void init(short id, short image, byte path, String name, int index, int group) {
		hp = hpMax = Data.enemyData[id][0];
		speed = Data.enemyData[id][1];
		getMoney = Data.enemyData[id][2];
		this.name = name;
		this.index = index;
		this.group = group;
		pathId = path;
		s = new Sprite(image);
		s.setStatus((byte) -2);
		s.visible = false;
		place();
	}

	/** Puts the sprite at curPoint and movePos of its path, facing the way it walks. */
	private void place() {
		short[][] p = Rank.path[pathId];
		int i = Math.min(curPoint, p.length - 2);
		int dx = sign(p[i + 1][0] - p[i][0]), dy = sign(p[i + 1][1] - p[i][1]);
		s.x = p[i][0] + dx * movePos / 4;
		s.y = p[i][1] + dy * movePos / 4;
		s.dir = dy < 0 ? 0 : dx > 0 ? 1 : dy > 0 ? 2 : 3;
	}

	private static int sign(int v) {
		return v > 0 ? 1 : v < 0 ? -1 : 0;
	}

	void run() {
		if (refresh) {
			refresh = false;
			short[] start = Rank.path[pathId][0];
			movePos = ready ? 0 : -4 * Math.abs(base - start[s.dir % 2 == 0 ? 1 : 0]);
			curPoint = 0;
			s.setStatus((byte) 0);
			s.visible = true;
			place();
		}
		if (isDead())
			return;
		if (s.curStatus == -2) {
			if (ready) {
				s.visible = true;
				movePos = 0;
				place();
			}
			return;
		}
		if (Rank.isPause())
			return;
		s.run();
		int step = speed * Rank.gameSpeed;
		if (buffTime > 0) {
			short[] b = Engine.buffData[buffId];
			buffTime -= Rank.gameSpeed;
			if (b[3] == 1)
				step = step * (100 - b[0]) / 100;
			else if (b[3] == 3)
				step = 0;
			else if (b[2] > 0 && buffTime % b[2] < Rank.gameSpeed)
				damage(b[0]);
		}
		if (isDead())
			return;
		movePos += step;
		short[][] p = Rank.path[pathId];
		for (int len; curPoint < p.length - 1 && movePos >= (len = 4 * (Math.abs(p[curPoint + 1][0]
				- p[curPoint][0]) + Math.abs(p[curPoint + 1][1] - p[curPoint][1]))); curPoint++)
			movePos -= len;
		if (curPoint >= p.length - 1)
			reachEnd();
		else
			place();
	}

	/** At the home an enemy costs a hit point; in the challenge it goes round again. */
	private void reachEnd() {
		curPoint = 0;
		movePos = 0;
		if (Engine.isChallengeMode()) {
			curRing++;
			place();
			return;
		}
		die();
		if (Rank.curHomeHp > 0 && --Rank.curHomeHp == 0)
			Rank.initFailPass();
	}

	private void die() {
		hp = 0;
		s.visible = false;
		s.setStatus((byte) -2);
		Rank.enemyNum--;
	}

	private void damage(int atk) {
		hp -= atk;
		if (hp > 0)
			return;
		Rank.money += getMoney;
		Effect.addEffect(s.x, s.y, 0, 0, 3000);
		die();
	}

	/** A blow of atk that leaves the buff buffId (for buffTime frames, its own if below 0). */
	void hurt(int atk, int buffId, int buffTime, int effect) {
		if (isDead())
			return;
		if (buffId > 0) {
			this.buffId = buffId;
			this.buffTime = buffTime < 0 ? Engine.buffData[buffId][1] : buffTime;
		}
		if (effect >= 0)
			Effect.addEffect(s.x, s.y, effect, 0, 2600);
		damage(atk);
	}

	boolean isDead() {
		return hp <= 0;
	}

	/** On its path and alive. */
	boolean canAttack() {
		return !isDead() && s.curStatus != -2 && movePos >= 0;
	}

	void paint() {
		if (!s.visible || isDead())
			return;
		int layer = 1000 + s.y;
		s.paint(layer);
		Tools.addRect(s.x - 15, s.y - 26, 30 * hp / hpMax, 3, true, (byte) 0,
				buffTime > 0 ? 0x00ccff : 0xff0000, layer);
		if (Rank.isEnemyFocus() && Rank.enemy[Rank.focus] == this)
			Tools.addImage(0, 21, s.x, s.y - 30, (byte) 5, (byte) 0, 2000);
	}
}
