package ro.evvono.dvt.utils;

import java.util.LinkedList;

/**
 * This class has a similar API with the StringBuilder, but optimised for the cases like:
 * <br> 1. A string is made of large parts
 * <br> 2. Sometimes the started string needs to be prepended
 * <br> 3. A few characters need to be removed from the start or the end
 */
public class DVTStringBuilder {

	/**
	 * Invariant: every stored part is non-empty, so the first and last characters always sit in
	 * the first and last parts; the empty check in append and prepend keeps this true.
	 */
	private LinkedList<String> parts;
	/**
	 * Sum of all part lengths, kept in step on every add and remove so the length is known without
	 * joining the parts.
	 */
	private int charCount;

	public DVTStringBuilder() {
		parts = new LinkedList<String>();
	}

	public DVTStringBuilder(String str) {
		this();
		append(str);
	}

	public DVTStringBuilder(CharSequence str) {
		this();
		append(str);
	}

	/**
	 * Calls String.valueOf(object) and appends the resulting string to this.
	 *
	 * @param obj
	 *            an Object.
	 * @return a reference to this object.
	 */
	public DVTStringBuilder append(Object obj) {
		// A null argument becomes the four characters "null" before reaching append(String), so
		// only a String-typed null is ignored.
		return append(String.valueOf(obj));
	}

	public DVTStringBuilder append(String str) {
		// Empty strings are skipped to keep the no-empty-part invariant; a null String is also
		// skipped, unlike append(Object), which turns null into "null".
		if (str == null || str.isEmpty()) {
			return this;
		}
		parts.addLast(str);
		charCount += str.length();
		return this;
	}

	/**
	 * Appends the specified StringBuffer to this sequence.
	 * <p>
	 * The characters of the StringBuffer argument are appended, in order, to this sequence, increasing the length of this sequence by the length of the
	 * argument. If sb is null, then the four characters "null" are appended to this sequence.
	 * <p>
	 * Let n be the length of the old character sequence, the one contained in the StringBuffer just prior to execution of the append method. Then the
	 * character at index k in the new character sequence is equal to the character at index k in the old character sequence, if k is less than n; otherwise,
	 * it is equal to the character at index k-n in the argument sb.
	 *
	 * @param sb
	 *            the StringBuffer to append.
	 * @return a reference to this object.
	 */
	public DVTStringBuilder append(StringBuffer sb) {
		append(String.valueOf(sb));
		return this;
	}

	/**
	 * Appends the specified CharSequence to this sequence.
	 * <p>
	 * The characters of the CharSequence argument are appended, in order, increasing the length of this sequence by the length of the argument.
	 * <p>
	 *
	 * For a non-null argument the result of this method is exactly the same as if it were an invocation of this.appendRange(s, 0, s.length());
	 *
	 * <p>
	 * If s is null, then the four characters "null" are appended.
	 *
	 * @param s
	 *            the CharSequence to append.
	 * @return a reference to this object.
	 */
	public DVTStringBuilder append(CharSequence s) {
		append(String.valueOf(s));
		return this;
	}

	/**
	 * Appends a subsequence of the specified CharSequence to this sequence.
	 * <p>
	 * Characters of the argument s, starting at index start, are appended, in order, to the contents of this sequence up to the (exclusive) index end. The
	 * length of this sequence is increased by the value of end - start.
	 * <p>
	 * Let n be the length of this character sequence just prior to execution of the append method. Then the character at index k in this character sequence
	 * becomes equal to the character at index k in this sequence, if k is less than n; otherwise, it is equal to the character at index k+start-n in the
	 * argument s.
	 * <p>
	 * If s is null, nothing is appended.
	 *
	 * @param s
	 *            the sequence to append.
	 * @param start
	 *            the starting index of the subsequence to be appended.
	 * @param end
	 *            the end index of the subsequence to be appended.
	 * @return a reference to this object.
	 */
	public DVTStringBuilder appendRange(CharSequence s, int start, int end) {
		if (s == null) {
			return this;
		}
		// Same bounds rules as CharSequence.subSequence; for "abcde" with start 1, end 4, the part
		// "bcd" of 3 chars is added, and start == end adds nothing.
		if (start < 0 || start > end || end > s.length()) {
			throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", s.length() " + s.length());
		}
		// Characters are copied one by one so the stored part is a String whatever the
		// CharSequence type.
		StringBuilder sb = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			sb.append(s.charAt(i));
		}
		append(sb.toString());
		return this;
	}

	/**
	 * Appends the string representation of the char array argument to this sequence.
	 * <p>
	 * The characters of the array argument are appended, in order, to the contents of this sequence. The length of this sequence increases by the length of
	 * the argument.
	 * <p>
	 *
	 * The overall effect is exactly as if the argument were converted to a string by the method {@link String#valueOf(char[])},
	 * <p>
	 * and the characters of that string were then {@link #append(String) appended} to this character sequence.
	 *
	 * @param str
	 *            the characters to be appended.
	 * @return a reference to this object.
	 */
	public DVTStringBuilder append(char[] str) {
		append(String.valueOf(str));
		return this;
	}

	/**
	 * Appends the string representation of a subarray of the char array argument to this sequence.
	 * <p>
	 * Characters of the char array str, starting at index offset, are appended, in order, to the contents of this sequence. The length of this sequence
	 * increases by the value of len.
	 * <p>
	 *
	 * The overall effect is exactly as if the arguments were converted to a string by the method {@link String#valueOf(char[],int,int)},
	 * <p>
	 *
	 * and the characters of that string were then {@link #append(String) appended} to this character sequence.
	 *
	 * @param str
	 *            the characters to be appended.
	 * @param offset
	 *            the index of the first char to append.
	 * @param len
	 *            the number of chars to append.
	 * @return a reference to this object.
	 * @throws IndexOutOfBoundsException
	 *             if <code>offset < 0</code> or <code>len < 0</code> or <code>(offset+len) > str.length</code>.
	 */
	public DVTStringBuilder appendRange(char[] str, int offset, int len) {
		// String.valueOf checks offset and len and throws IndexOutOfBoundsException before
		// anything is changed.
		append(String.valueOf(str, offset, len));
		return this;
	}

	public DVTStringBuilder append(boolean b) {
		append(String.valueOf(b));
		return this;
	}

	public DVTStringBuilder append(char c) {
		append(String.valueOf(c));
		return this;
	}

	public DVTStringBuilder append(int i) {
		append(String.valueOf(i));
		return this;
	}

	public DVTStringBuilder append(long l) {
		append(String.valueOf(l));
		return this;
	}

	public DVTStringBuilder append(float f) {
		append(String.valueOf(f));
		return this;
	}

	public DVTStringBuilder append(double d) {
		append(String.valueOf(d));
		return this;
	}

	public DVTStringBuilder prepend(Object obj) {
		prepend(String.valueOf(obj));
		return this;
	}

	public DVTStringBuilder prepend(String str) {
		// Same null and empty rules as append(String).
		if (str == null || str.isEmpty()) {
			return this;
		}
		// Adding at the head of the list is O(1), which is why prepending is cheap here, unlike
		// inserting at index 0 of a StringBuilder.
		parts.addFirst(str);
		charCount += str.length();
		return this;
	}

	public DVTStringBuilder prepend(char[] str) {
		prepend(String.valueOf(str));
		return this;
	}

	public DVTStringBuilder prepend(CharSequence str) {
		prepend(String.valueOf(str));
		return this;
	}

	public DVTStringBuilder prependRange(CharSequence s, int start, int end) {
		if (s == null) {
			return this;
		}
		// Same bounds check and copy as appendRange, except that the slice goes to the front.
		if (start < 0 || start > end || end > s.length()) {
			throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", s.length() " + s.length());
		}
		StringBuilder sb = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			sb.append(s.charAt(i));
		}
		prepend(sb.toString());
		return this;
	}

	public DVTStringBuilder prepend(boolean b) {
		prepend(String.valueOf(b));
		return this;
	}

	public DVTStringBuilder prepend(char c) {
		prepend(String.valueOf(c));
		return this;
	}

	public DVTStringBuilder prepend(int i) {
		prepend(String.valueOf(i));
		return this;
	}

	public DVTStringBuilder prepend(long l) {
		prepend(String.valueOf(l));
		return this;
	}

	public DVTStringBuilder prepend(float f) {
		prepend(String.valueOf(f));
		return this;
	}

	public DVTStringBuilder prepend(double d) {
		prepend(String.valueOf(d));
		return this;
	}

	@Override
	public String toString() {
		// The parts are joined only here, so each call copies all charCount characters; callers
		// that need the text several times should keep the result.
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public int getCharCount() {
		return charCount;
	}

	public char getFirstChar() {
		// Relies on the no-empty-part invariant; throws NoSuchElementException when nothing has
		// been added.
		return parts.getFirst().charAt(0);
	}

	public char getLastChar() {
		String last = parts.getLast();
		// The last part is never empty, so length() - 1 is a valid index; an empty builder throws
		// NoSuchElementException instead.
		return last.charAt(last.length() - 1);
	}

	public DVTStringBuilder removeFirstChar() {
		// Removing only from the head part costs O(length of that part) rather than rebuilding the
		// whole text.
		String str = parts.removeFirst().substring(1);
		charCount--;
		// A part that becomes empty is dropped, not put back, so getFirstChar still finds a
		// character at index 0 of the next part.
		if (str.isEmpty()) {
			return this;
		}
		parts.addFirst(str);
		return this;
	}

	public DVTStringBuilder removeLastChar() {
		String str = parts.removeLast();
		str = str.substring(0, str.length() - 1);
		charCount--;
		// Same rule as removeFirstChar: an emptied part is left out, so the last part stays
		// non-empty.
		if (str.isEmpty()) {
			return this;
		}
		parts.addLast(str);
		return this;
	}

	public void clear() {
		// A fresh list is made instead of emptying the old one, so charCount and parts both start
		// over.
		parts = new LinkedList<String>();
		charCount = 0;
	}

}
