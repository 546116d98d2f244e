import javax.microedition.lcdui.Graphics;

/** A shot flying at its tower's aim; reaching it, it hurts it. Prototypes sit in Engine.bullet. */
public final class Bullet {
	/** The first of its three pictures in group 28, and pixels a frame. */
	int imgIndex, speed;
	int x, y, atk, buffId, frame;
	EnemyTD enemy;
	Deck deck;
	boolean done;

	Bullet(short[] data) {
		imgIndex = data[0];
		speed = data[1];
	}

	Bullet(Tower t) {
		imgIndex = Engine.bullet[t.bulletIndex].imgIndex;
		speed = Engine.bullet[t.bulletIndex].speed;
		x = t.s.x;
		y = t.s.y - Map.tileHeight / 2;
		atk = t.atk;
		buffId = t.buffId;
		if (t.aimType == 0)
			enemy = Rank.enemy[t.aimIndex];
		else
			deck = Rank.deck[t.aimIndex];
	}

	void move() {
		if (enemy != null ? !enemy.canAttack() : !deck.visible) {
			done = true;
			return;
		}
		int ax = enemy != null ? enemy.s.x : deck.x + deck.w / 2;
		int ay = enemy != null ? enemy.s.y : deck.y - deck.h / 2;
		int dx = ax - x, dy = ay - y, step = speed * Rank.gameSpeed;
		int dist = (int) Math.sqrt(dx * dx + dy * dy);
		frame++;
		if (dist > step) {
			x += dx * step / dist;
			y += dy * step / dist;
			return;
		}
		done = true;
		if (enemy != null)
			enemy.hurt(atk, buffId, -1, 0);
		else
			deck.hurt(atk);
	}

	boolean outScreen() {
		return done || x < 0 || y < 0 || x > Map.mapW || y > Map.mapH;
	}

	void paint(Graphics g) {
		Tools.addImage(28, imgIndex + frame % 3, x, y, (byte) 4, (byte) 0, 2500);
	}
}
