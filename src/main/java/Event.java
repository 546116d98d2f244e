/** A wait of the rank script; once it ends the script goes on at line next. */
public final class Event {
	boolean end;
	short next;

	void setEnd(short next) {
		this.next = next;
		end = true;
	}
}
