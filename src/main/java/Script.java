import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A rank script, /rank/<gameRank>.txt: one command a line, # comments. Each argument becomes a
 * short: an index into exp (the file's constants, as text), or for $n (below 0) script variable
 * n of bInt: $0 the rank, $1 its season, $2 its index in the season. The lines before init run
 * at load; the rest run from Rank.run() until a command waits for the battle.
 */
public final class Script {
	static String[] exp;
	static int[] bInt;
	/** Per line: the command, then its arguments. */
	static short[][] cmd;
	static int pc;
	static Event event;

	static final String[] NAMES = { "init", "initRank", "initEnemyData", "path",
			"initMoveData", "initStartSprite", "addEnemy", "addEndLessEnemyData",
			"setAtStart", "createEnemy", "startBeginRun", "running",
			"initChangeRank", "rankEnd", "initTeach", "initBossRemind",
			"initEnemyRemind", "initLastWave", "initShowTower", "initPayPoint",
			"initTouchMe", "createSomeTower", "moveScreen", "adjustScreen",
			"resetRankButton", "mask", "showStart", "waitCreate", "waitButton",
			"waitSelect", "waitRes" };

	static String[] readLines(String path) throws IOException {
		InputStream in = Script.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException("no " + path);
		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		String text = new String(out.toByteArray(), "UTF-8");
		Vector v = new Vector();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != '\n') {
				b.append(c);
				continue;
			}
			String line = b.toString().trim();
			b.setLength(0);
			if (line.length() > 0 && line.charAt(0) != '#')
				v.addElement(line);
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/** The words of a line, split at spaces and tabs. */
	static String[] split(String line) {
		Vector v = new Vector();
		int start = -1;
		for (int i = 0; i <= line.length(); i++) {
			boolean space = i == line.length() || line.charAt(i) <= ' ';
			if (space && start >= 0) {
				v.addElement(line.substring(start, i));
				start = -1;
			} else if (!space && start < 0)
				start = i;
		}
		String[] words = new String[v.size()];
		v.copyInto(words);
		return words;
	}

	/** Reads the script of a rank and runs its set-up lines. */
	static void load(int gameRank) throws IOException {
		String[] lines = readLines("/rank/" + gameRank + ".txt");
		Vector consts = new Vector();
		cmd = new short[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			String[] w = split(lines[i]);
			cmd[i] = new short[w.length];
			for (int k = 0; k < NAMES.length; k++)
				if (NAMES[k].equals(w[0]))
					cmd[i][0] = (short) k;
			for (int k = 1; k < w.length; k++) {
				if (w[k].charAt(0) == '$') {
					cmd[i][k] = (short) -(Integer.parseInt(w[k].substring(1)) + 1);
					continue;
				}
				if (!consts.contains(w[k]))
					consts.addElement(w[k]);
				cmd[i][k] = (short) consts.indexOf(w[k]);
			}
		}
		exp = new String[consts.size()];
		consts.copyInto(exp);
		bInt = new int[] { gameRank, Engine.gameSeason, Engine.getRankIndex() };
		pc = 0;
		event = null;
		Rank.sender(null, (short) 0);
		run(true);
	}

	static void runScript() {
		if (event != null) {
			if (!event.end)
				return;
			pc = event.next;
			event = null;
			Rank.appoint = null;
		}
		run(false);
	}

	/** Runs lines until one waits or opens a system event (the battle holds the script then). */
	private static void run(boolean setUp) {
		while (pc < cmd.length && event == null && !GCanvas.isSystemEvent()) {
			short[] c = cmd[pc++];
			if (c[0] == 0 && setUp)
				return;
			exec(c);
		}
	}

	private static int arg(short[] c, int i) {
		return Variable.getInt(c[i], exp, bInt);
	}

	/** The arguments from i on, as numbers. */
	private static short[] args(short[] c, int i) {
		short[] a = new short[c.length - i];
		for (int k = 0; k < a.length; k++)
			a[k] = (short) arg(c, i + k);
		return a;
	}

	/** The script waits until Rank.finish() ends this wait. */
	private static void waitEvent() {
		event = new Event();
		Rank.sender(event, (short) pc);
	}

	private static void exec(short[] c) {
		switch (c[0]) {
		case 1: {
			short[] dat = new short[c.length - 1];
			System.arraycopy(c, 1, dat, 0, dat.length);
			Rank.initRank(dat);
			break;
		}
		case 2: {
			short[][] dat = new short[(c.length - 1) / 3][3];
			for (int i = 0; i < dat.length; i++)
				for (int k = 0; k < 3; k++)
					dat[i][k] = c[1 + i * 3 + k];
			Rank.initEnemyData(dat);
			break;
		}
		case 3: {
			int id = arg(c, 1);
			if (Rank.path == null || Rank.path.length <= id) {
				short[][][] p = new short[id + 1][][];
				for (int i = 0; Rank.path != null && i < Rank.path.length; i++)
					p[i] = Rank.path[i];
				Rank.path = p;
			}
			Rank.setPath(id, args(c, 2));
			break;
		}
		case 4:
			Rank.initMoveData(args(c, 1));
			break;
		case 5:
			Rank.initStartSprite();
			break;
		case 6:
			Rank.addEnemy(arg(c, 1), arg(c, 2), arg(c, 3));
			break;
		case 7:
			Rank.addEndLessEnemyData();
			break;
		case 8:
			Rank.setAtStart(arg(c, 1));
			break;
		case 9:
			Rank.createEnemy();
			break;
		case 10:
			waitEvent();
			Rank.startBeginRun();
			break;
		case 11:
			waitEvent();
			Rank.running = true;
			break;
		case 12:
			Rank.initChangeRank();
			break;
		case 13:
			Rank.rankEnd();
			break;
		case 14:
			waitEvent();
			Rank.initTeach(arg(c, 1), arg(c, 2));
			break;
		case 15:
			Rank.initBossRemind();
			break;
		case 16:
			Rank.initEnemyRemind();
			break;
		case 17:
			waitEvent();
			Rank.initLastWave();
			break;
		case 18:
			Rank.initShowTower(arg(c, 1));
			break;
		case 19:
			Rank.initPayPoint();
			break;
		case 20:
			Rank.initTouchMe();
			break;
		case 21:
			Rank.createSomeTower(arg(c, 1), args(c, 2));
			break;
		case 22:
			waitEvent();
			Rank.posX = arg(c, 1);
			Rank.posY = arg(c, 2);
			Rank.isMoveScreen = true;
			break;
		case 23:
			Rank.posX = arg(c, 1);
			Rank.posY = arg(c, 2);
			Rank.adjustScreen();
			break;
		case 24:
			Rank.resetRankButton();
			break;
		case 25:
			Rank.maskColor = arg(c, 1);
			Rank.maskLevel = arg(c, 2);
			Rank.isDrawMask = Rank.maskColor != 0;
			break;
		case 26:
			Rank.showStart = true;
			Rank.showStartTime = 0;
			break;
		case 27:
			// Tile points are given as the tile's left and bottom edges, as for paths.
			waitEvent();
			Rank.createPos = new short[] { (short) (arg(c, 1) + Map.tileWidth / 2),
					(short) (arg(c, 2) - Map.tileHeight / 2) };
			Rank.towerName = Variable.getString(c[3], exp);
			Rank.isCheckCreated = true;
			break;
		case 28:
			waitEvent();
			Button.releasedIndex = -1;
			Rank.releasedButtonId = (short) arg(c, 1);
			Rank.checkReleased = true;
			break;
		case 29:
			waitEvent();
			Rank.appoint = new short[] { (short) (arg(c, 1) + Map.tileWidth / 2),
					(short) (arg(c, 2) - Map.tileHeight / 2) };
			Rank.checkSelected = true;
			break;
		case 30:
			waitEvent();
			Rank.res = args(c, 1);
			Rank.isCheckRes = true;
			break;
		default:
			break;
		}
	}
}
