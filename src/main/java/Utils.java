/** An int kept in a Vector. */
public final class Utils {
	int i;

	Utils(int i) {
		this.i = i;
	}
}
