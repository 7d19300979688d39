/*
 * Checked exception that carries the rejected length and appends it in parentheses to `toString`,
 * e.g. "(7)".
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.exceptions;

public class IllegalLengthException extends Exception {

	private static final long serialVersionUID = 4308346832747363394L;

	private int length;
	
	public IllegalLengthException(int length) {
		this.length = length;
	}
	
	public int getLength() {
		return this.length;
	}
	
	@Override
	public String toString() {
		return super.toString() + "(" + this.length + ")";
	};
}
