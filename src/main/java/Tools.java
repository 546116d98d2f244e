import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The draw queue: every add* call queues one item with its layer, and drawAll draws the frame's
 * items by ascending layer (in queue order within a layer) and empties the queue. Positions are
 * map positions; the screen shows them shifted by Map.setOffX / setOffY. Anchors are a 3x3 grid,
 * anchor = column * 3 + row. MIDP cannot rotate or shear, so degrees, skew and scalePoint are
 * accepted and drawn upright.
 */
public final class Tools {
	/** Transparency by index: ALPHA[20] is opaque, ALPHA[0] invisible. */
	static final int[] ALPHA = new int[21];
	static {
		for (int i = 0; i < ALPHA.length; i++)
			ALPHA[i] = 255 * (20 - i) / 20;
	}
	static final byte IMG = 0, RECT = 1, MASK = 2, TEXT = 3, CLIP = 4;
	/** Trans 0 none, bit 0 mirrored left-right, bit 1 upside down, as MIDP transforms. */
	static final int[] TRANS = { 0, 2, 1, 3 };
	static Vector queue = new Vector();
	static Hashtable images = new Hashtable();
	static Hashtable tranImages = new Hashtable();
	static Random random = new Random();

	/** Loads /img/group/index.png on first use; null when there is no such picture. */
	static Image getImage(int group, int index) {
		String path = "/img/" + group + "/" + index + ".png";
		Object o = images.get(path);
		if (o == null) {
			o = createImage(path);
			images.put(path, o == null ? (Object) path : o);
		}
		return o instanceof Image ? (Image) o : null;
	}

	static Image createImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	static void loadImages(int group, String[] names) {
		for (int i = 0; i < names.length; i++)
			getImage(group, Integer.parseInt(names[i]));
	}

	static void printImageGroup() {
		System.out.println("Tools images loaded: " + images.size());
	}

	/** Drops the scaled and faded copies made for drawing. */
	static void freeTranImage() {
		tranImages.clear();
	}

	/** The left edge of a w wide area anchored at x: column anchor / 3 is left, centre or right. */
	static int left(int x, int w, byte anchor) {
		return x - anchor / 3 * w / 2;
	}

	/** The top edge of an h high area anchored at y: row anchor % 3 is top, centre or bottom. */
	static int top(int y, int h, byte anchor) {
		return y - anchor % 3 * h / 2;
	}

	private static void add(int[] p, Object o) {
		queue.addElement(new Object[] { p, o });
	}

	/** All image forms end here; a clip width below 0 means the whole picture. */
	static void addImage(int group, int index, int x, int y, int cx, int cy,
			int cw, int ch, int alpha, int scaleX, int scaleY, byte anchor,
			byte trans, int layer) {
		Image img = getImage(group, index);
		if (img == null || alpha >= 255)
			return;
		if (cw < 0) {
			cx = cy = 0;
			cw = img.getWidth();
			ch = img.getHeight();
		}
		cw = Math.min(cw, img.getWidth() - cx);
		ch = Math.min(ch, img.getHeight() - cy);
		if (cx < 0 || cy < 0 || cw <= 0 || ch <= 0)
			return;
		scaleX = Math.max(scaleX, 1);
		scaleY = Math.max(scaleY, 1);
		int w = cw * scaleX, h = ch * scaleY;
		add(new int[] { IMG, layer, left(x, w, anchor),
				top(y, h, anchor), w, h, cx, cy, cw, ch, alpha, scaleX,
				scaleY, trans & 3 }, img);
	}

	static void addImage(int group, int index, int x, int y, byte anchor,
			byte trans, int layer) {
		addImage(group, index, x, y, 0, 0, -1, -1, 0, 1, 1, anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, byte anchor,
			byte trans, int layer, int[] degrees) {
		addImage(group, index, x, y, anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, int alpha,
			byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, 0, 0, -1, -1, alpha, 1, 1, anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, int alpha,
			int scaleX, int scaleY, byte anchor, byte trans, int layer,
			int[] degrees) {
		addImage(group, index, x, y, 0, 0, -1, -1, alpha, scaleX, scaleY,
				anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, int alpha,
			int scaleX, int scaleY, byte anchor, byte trans, int layer,
			int[] degrees, int[] skew) {
		addImage(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees);
	}

	static void addImage(int group, int index, int x, int y, int alpha,
			int scaleX, int scaleY, byte anchor, byte trans, int layer,
			int[] degrees, int[] skew, int[] scalePoint) {
		addImage(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees);
	}

	static void addImage(int group, int index, int x, int y, int cx, int cy,
			int cw, int ch, byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, cx, cy, cw, ch, 0, 1, 1, anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, int cx, int cy,
			int cw, int ch, int alpha, byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, cx, cy, cw, ch, alpha, 1, 1, anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, int[] clip,
			byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, layer);
	}

	static void addImage(int group, int index, int x, int y, byte[] clip,
			byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, 0, 1, 1, clip, anchor, trans, layer, null);
	}

	static void addImage(int group, int index, int x, int y, int alpha,
			int scaleX, int scaleY, byte[] clip, byte anchor, byte trans,
			int layer, int[] degrees) {
		if (clip == null)
			addImage(group, index, x, y, 0, 0, -1, -1, alpha, scaleX, scaleY, anchor, trans, layer);
		else
			addImage(group, index, x, y, clip[0] & 0xff, clip[1] & 0xff,
					clip[2] & 0xff, clip[3] & 0xff, alpha, scaleX, scaleY,
					anchor, trans, layer);
	}

	/** Cell (col, row) of a picture cut into cols x rows equal cells. */
	static void addGridImage(int group, int index, int x, int y, int cols,
			int rows, int col, int row, int alpha, int scaleX, int scaleY,
			byte anchor, byte trans, int layer, int[] degrees, int[] skew,
			int[] scalePoint) {
		Image img = getImage(group, index);
		if (img == null)
			return;
		int cw = img.getWidth() / cols, ch = img.getHeight() / rows;
		addImage(group, index, x, y, col * cw, row * ch, cw, ch, alpha, scaleX,
				scaleY, anchor, trans, layer);
	}

	static void addGridImage(int group, int index, int x, int y, int cols,
			int rows, int col, int row, byte anchor, byte trans, int layer) {
		addGridImage(group, index, x, y, cols, rows, col, row, 0, 1, 1, anchor, trans, layer, null, null, null);
	}

	static void addGridImage(int group, int index, int x, int y, int cols,
			int rows, int col, int row, int scaleX, int scaleY, byte anchor,
			byte trans, int layer, int[] degrees) {
		addGridImage(group, index, x, y, cols, rows, col, row, 0, scaleX, scaleY, anchor, trans, layer, null, null, null);
	}

	/** A number drawn from a strip of cells (cell d is digit d), gap pixels between digits. */
	static void addNum(int num, int group, int index, int x, int y,
			int cells, int gap, int alpha, int scaleX, int scaleY,
			byte anchor, int layer, int[] degrees, int[] skew, int[] scalePoint) {
		Image img = getImage(group, index);
		if (img == null)
			return;
		String s = String.valueOf(Math.abs(num));
		int cw = img.getWidth() / cells, ch = img.getHeight();
		int dw = cw * Math.max(scaleX, 1) + gap;
		int w = s.length() * dw - gap, h = ch * Math.max(scaleY, 1);
		x = left(x, w, anchor);
		y = top(y, h, anchor);
		for (int i = 0; i < s.length(); i++)
			addImage(group, index, x + i * dw, y, (s.charAt(i) - '0') * cw, 0,
					cw, ch, alpha, scaleX, scaleY, (byte) 0, (byte) 0, layer);
	}

	static void addNum(int num, int group, int index, int x, int y,
			int cells, int gap, byte anchor, int layer) {
		addNum(num, group, index, x, y, cells, gap, 0, 1, 1, anchor, layer, null, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y,
			int cells, int gap, int alpha, byte anchor, int layer) {
		addNum(num, group, index, x, y, cells, gap, alpha, 1, 1, anchor, layer, null, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y,
			int cells, int gap, int scaleX, int scaleY, byte anchor,
			int layer, int[] degrees) {
		addNum(num, group, index, x, y, cells, gap, 0, scaleX, scaleY, anchor, layer, null, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y,
			int cells, int gap, int alpha, int scaleX, int scaleY,
			byte anchor, int layer, int[] degrees, int[] skew) {
		addNum(num, group, index, x, y, cells, gap, alpha, scaleX, scaleY, anchor, layer, null, null, null);
	}

	/** A frame made of clips: each row of frameData holds (clip, dx, dy) triples. */
	static void addFrame(int group, int index, byte[][] frameData,
			byte[][] clipData, int x, int y, int frame, boolean mirror,
			byte anchor, int layer) {
		byte[] f = frameData[frame];
		for (int i = 0; i + 2 < f.length; i += 3)
			addImage(group, index, x + (mirror ? -f[i + 1] : f[i + 1]), y + f[i + 2],
					clipData[f[i]], anchor, (byte) (mirror ? 1 : 0), layer);
	}

	/** A colour whose top byte is 0 is drawn opaque. */
	static void addRect(int x, int y, int w, int h, boolean fill, byte anchor,
			int color, int layer) {
		add(new int[] { RECT, layer, left(x, w, anchor),
				top(y, h, anchor), w, h, color, fill ? 1 : 0 }, null);
	}

	/** An ARGB fill: a top byte of 0 draws nothing. */
	static void addMask(int x, int y, int w, int h, int argb, int layer) {
		if ((argb >>> 24) != 0)
			add(new int[] { MASK, layer, x, y, w, h, argb }, null);
	}

	static void addMask(int x, int y, int w, int h, int argb, int layer,
			int[] degrees, int[] skew) {
		addMask(x, y, w, h, argb, layer);
	}

	/** Clips the items queued after it on the same layer. */
	static void addClip(int x, int y, int w, int h, int layer) {
		add(new int[] { CLIP, layer, x, y, w, h }, null);
	}

	static Font getFont(int size) {
		return size >= 24 ? GCanvas.FONT_LARGE : size >= 18 ? GCanvas.FONT_MEDIUM : GCanvas.FONT_SMALL;
	}

	/** Text in an outline colour when outline is set; size picks the nearest MIDP font. */
	static void addColorString(String s, int x, int y, byte anchor, int color,
			int outline, int layer, int size) {
		addText(s, x, y, anchor, color, outline, true, layer, size);
	}

	static void addText(String s, int x, int y, byte anchor, int color,
			int outline, boolean hasOutline, int layer, int size) {
		Font f = getFont(size);
		int w = f.stringWidth(s), h = f.getHeight();
		add(new int[] { TEXT, layer, left(x, w, anchor),
				top(y, h, anchor), w, h, color, outline,
				hasOutline ? 1 : 0, size }, s);
	}

	static void addString(String s, int x, int y, byte anchor, int color,
			int layer, int size) {
		addText(s, x, y, anchor, color, 0, false, layer, size);
	}

	static void addString(String s, int x, int y, byte anchor, int color,
			int layer) {
		addString(s, x, y, anchor, color, layer, 0);
	}

	/** The text of chars[0], perLine characters a line, lineH apart. */
	static void addChars(char[][] chars, int x, int y, int charW, int lineH,
			int perLine, int size, byte anchor, int layer) {
		String s = new String(chars[0]);
		for (int i = 0; i * perLine < s.length(); i++)
			addString(s.substring(i * perLine, Math.min(s.length(), (i + 1) * perLine)),
					x, y + i * lineH, anchor, 0xffffff, layer, size);
	}

	static void drawAll(Graphics g) {
		Object[] items = new Object[queue.size()];
		queue.copyInto(items);
		queue.removeAllElements();
		// A stable insertion sort keeps queue order within a layer.
		for (int i = 1; i < items.length; i++) {
			Object t = items[i];
			int layer = ((int[]) ((Object[]) t)[0])[1], j = i - 1;
			for (; j >= 0 && ((int[]) ((Object[]) items[j])[0])[1] > layer; j--)
				items[j + 1] = items[j];
			items[j + 1] = t;
		}
		int lastLayer = Integer.MIN_VALUE;
		for (int i = 0; i < items.length; i++) {
			int[] p = (int[]) ((Object[]) items[i])[0];
			Object o = ((Object[]) items[i])[1];
			if (p[1] != lastLayer)
				g.setClip(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
			lastLayer = p[1];
			int x = p[2] - Map.setOffX, y = p[3] - Map.setOffY;
			switch (p[0]) {
			case IMG:
				Image img = (Image) o;
				if (p[10] == 0 && p[11] == 1 && p[12] == 1)
					g.drawRegion(img, p[6], p[7], p[8], p[9], TRANS[p[13]], x, y, Graphics.TOP | Graphics.LEFT);
				else
					g.drawRegion(tranImage(img, p), 0, 0, p[4], p[5], TRANS[p[13]], x, y, Graphics.TOP | Graphics.LEFT);
				break;
			case RECT:
				int a = p[6] >>> 24;
				if (a != 0 && a != 255 && p[7] == 1) {
					drawMask(g, x, y, p[4], p[5], p[6]);
					break;
				}
				g.setColor(p[6] & 0xffffff);
				if (p[7] == 1)
					g.fillRect(x, y, p[4], p[5]);
				else
					g.drawRect(x, y, p[4], p[5]);
				break;
			case MASK:
				drawMask(g, x, y, p[4], p[5], p[6]);
				break;
			case TEXT:
				g.setFont(getFont(p[9]));
				String s = (String) o;
				if (p[8] == 1) {
					g.setColor(p[7] & 0xffffff);
					for (int k = 0; k < 4; k++)
						g.drawString(s, x + (k == 0 ? -1 : k == 1 ? 1 : 0), y + (k == 2 ? -1 : k == 3 ? 1 : 0), Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(p[6] & 0xffffff);
				g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			case CLIP:
				g.setClip(x, y, p[4], p[5]);
				break;
			}
		}
		g.setClip(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
	}

	/** A see-through fill, drawn as a picture since the host's drawRGB does not blend. */
	private static void drawMask(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0)
			return;
		String key = w + "x" + h + ":" + argb;
		Image mask = (Image) tranImages.get(key);
		if (mask == null) {
			int[] rgb = new int[w * h];
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = argb;
			mask = Image.createRGBImage(rgb, w, h, true);
			tranImages.put(key, mask);
		}
		g.drawImage(mask, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** A scaled and faded copy of an image item's clip, kept until freeTranImage. */
	private static Image tranImage(Image img, int[] p) {
		String key = img.hashCode() + "," + p[6] + "," + p[7] + "," + p[8] + ","
				+ p[9] + "," + p[10] + "," + p[11] + "," + p[12];
		Image t = (Image) tranImages.get(key);
		if (t == null) {
			int cw = p[8], w = p[4], h = p[5];
			int[] src = new int[cw * p[9]], dst = new int[w * h];
			img.getRGB(src, 0, cw, p[6], p[7], cw, p[9]);
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++) {
					int c = src[j / p[12] * cw + i / p[11]];
					dst[j * w + i] = (c >>> 24) * (255 - p[10]) / 255 << 24 | c & 0xffffff;
				}
			t = Image.createRGBImage(dst, w, h, true);
			tranImages.put(key, t);
		}
		return t;
	}

	/** 0 to n, both included. */
	static int nextInt(int n) {
		return Math.abs(random.nextInt()) % (n + 1);
	}

	/** from up to, but not including, to. */
	static int nextInt(int from, int to) {
		return from + Math.abs(random.nextInt()) % (to - from);
	}

	static int getMotionValue(byte[] data, int index) {
		return data[index];
	}

	static boolean inArea(int[] area, int[] point) {
		return point[0] >= area[0] && point[0] < area[0] + area[2]
				&& point[1] >= area[1] && point[1] < area[1] + area[3];
	}

	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Whether an anchored w x h area at (x, y) is on the screen. */
	static boolean isDraw(int x, int y, int w, int h, byte anchor) {
		return hit(left(x, w, anchor), top(y, h, anchor), w, h,
				Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight);
	}

	static int atArea(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** One step of at most step from value toward aim. */
	static int nearToNum(int value, int aim, int step) {
		return value < aim ? Math.min(aim, value + step) : Math.max(aim, value - step);
	}
}
