/*
 * Renders queued Tools items onto an offscreen black image in one call on the game's thread, then
 * reads pixels back. It checks layer order, the bottom-right anchor, mask alpha, scaling, fading,
 * mirroring, clipping and grid cells.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The draw queue's rules: layers, anchors, transparency, scale, mirroring and clips. */
public class DrawTest extends GameTest {
	/**
	 * Created once and reused, because draw paints it black each time.
	 */
	static Image screen;

	static int pixel(int x, int y) {
		int[] p = new int[1];
		screen.getRGB(p, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so checks compare plain RGB.
		return p[0] & 0xffffff;
	}

	/** Draws the queued items on a black screen, between two frames of the game. */
	static void draw(Runnable queue) {
		onGame(() -> {
			if (screen == null)
				screen = Image.createImage(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
			// A zero map offset keeps queued coordinates equal to screen pixels.
			Map.setOff(0, 0);
			Graphics g = screen.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
			queue.run();
			Tools.drawAll(g);
		});
	}

	@Test
	public void layersAnchorsAndColours() {
		draw(() -> {
			// The red square on layer 5 lies over the blue one on layer 1 even though it was
			// queued first.
			Tools.addRect(0, 0, 10, 10, true, (byte) 0, 0xff0000, 5);
			Tools.addRect(0, 0, 20, 20, true, (byte) 0, 0x0000ff, 1);
			// Anchor 8 puts the green square up and to the left of (100, 100), so (95, 95) is
			// green and (100, 100) stays black.
			Tools.addRect(100, 100, 10, 10, true, (byte) 8, 0x00ff00, 1);
			// A zero-alpha mask leaves black, while half-alpha white gives about 0x80, within 2.
			Tools.addMask(200, 0, 10, 10, 0x00ffffff, 1);
			Tools.addMask(220, 0, 10, 10, 0x80ffffff, 1);
		});
		assertEquals("the higher layer on top", 0xff0000, pixel(5, 5));
		assertEquals(0x0000ff, pixel(15, 15));
		assertEquals("anchored bottom-right", 0x00ff00, pixel(95, 95));
		assertEquals(0, pixel(100, 100));
		assertEquals("no alpha, no mask", 0, pixel(205, 5));
		assertEquals(0x80, pixel(225, 5) & 0xff, 2);
		assertEquals("the queue is emptied", 0, Tools.queue.size());
	}

	@Test
	public void imagesScaledFadedMirroredAndClipped() {
		// A 2 x 1 picture: red on the left, green on the right.
		Tools.images.put("/img/99/0.png", Image.createRGBImage(new int[] { 0xffff0000, 0xff00ff00 }, 2, 1, true));
		draw(() -> {
			Tools.addImage(99, 0, 0, 0, (byte) 0, (byte) 0, 1);
			Tools.addImage(99, 0, 0, 10, (byte) 0, (byte) 1, 1);
			// Scaled 3 x 2, the red half spans columns 0 to 2 and green starts at column 3.
			Tools.addImage(99, 0, 0, 20, 0, 3, 2, (byte) 0, (byte) 0, 1, null);
			Tools.addImage(99, 0, 0, 30, Tools.ALPHA[10], (byte) 0, (byte) 0, 1);
			// The 1 x 1 clip at (0, 40) on layer 2 lets only the left pixel of the layer-2 image
			// show.
			Tools.addClip(0, 40, 1, 1, 2);
			Tools.addImage(99, 0, 0, 40, (byte) 0, (byte) 0, 2);
			Tools.addGridImage(99, 0, 10, 50, 2, 1, 1, 0, (byte) 0, (byte) 0, 3);
		});
		assertEquals(0xff0000, pixel(0, 0));
		assertEquals("mirrored", 0x00ff00, pixel(0, 10));
		assertEquals("scaled 3 x 2", 0xff0000, pixel(2, 21));
		assertEquals(0x00ff00, pixel(3, 21));
		assertEquals("half see-through", 0x7f, pixel(0, 30) >> 16 & 0xff, 2);
		assertEquals(0xff0000, pixel(0, 40));
		assertEquals("clipped", 0, pixel(1, 40));
		assertEquals("the second cell", 0x00ff00, pixel(10, 50));
		assertEquals(0, pixel(11, 50));
	}
}
