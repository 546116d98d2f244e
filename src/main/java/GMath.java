/** Sine and cosine of whole degrees, times 4096. */
public final class GMath {
	static int sin(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 4096);
	}

	static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees)) * 4096);
	}
}
