/** Resolves a script argument: an index into the constants, or below 0 a script variable. */
public final class Variable {
	static int getInt(short arg, String[] exp, int[] bInt) {
		if (arg < 0)
			return bInt[-arg - 1];
		String s = exp[arg];
		return s.startsWith("0x") ? (int) Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
	}

	static String getString(short arg, String[] exp) {
		return exp[arg];
	}
}
