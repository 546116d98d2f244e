/**
 * Stand-in for the SMS billing service the game buys through, which cannot be had here. It
 * takes no payment and answers every request unpaid; only a test sets paid.
 */
public final class SmsBilling {
	static boolean paid = false;

	/** Whether the purchase of point was paid. */
	static boolean pay(int point) {
		System.out.println("SmsBilling stand-in: purchase " + point + (paid ? " paid" : " unpaid"));
		return paid;
	}
}
