package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Value of a list directive: a list of strings that "+name_add+a+b" extends and "+name_clear"
 * empties, next to the plain "+name+a+b" that replaces it.
 */
public class AdditiveValueStringList implements Serializable, Iterable<String> {

	private static final long serialVersionUID = 1L;

	private final List<String> data;

	public AdditiveValueStringList(String... values) {
		// Copied into an ArrayList because the Arrays.asList view cannot grow, and add has to
		// work.
		this.data = new ArrayList<String>(Arrays.asList(values));
	}

	/**
	 * Copies the list, so later changes to the caller's list do not affect this one.
	 */
	public AdditiveValueStringList(List<String> values) {
		this.data = new ArrayList<String>(values);
	}

	public int length() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public boolean contains(String value) {
		return data.contains(value);
	}

	public void add(String value) {
		data.add(value);
	}

	public void addAll(Iterable<String> values) {
		// Appends in iteration order and keeps duplicates.
		for (String value : values)
			data.add(value);
	}

	public void clear() {
		data.clear();
	}

	/**
	 * @return the list itself, so changes made through it alter this object
	 */
	public List<String> getData() {
		return data;
	}

	public String[] toArray() {
		return data.toArray(new String[data.size()]);
	}

	@Override
	public Iterator<String> iterator() {
		return data.iterator();
	}

	@Override
	public int hashCode() {
		// Hash and equality follow content and order, so the same values in another order are not
		// equal.
		return data.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Because of the getClass check, an instance of a subclass never equals an instance of
		// this class.
		if (obj == null || getClass() != obj.getClass())
			return false;
		return data.equals(((AdditiveValueStringList) obj).data);
	}

	/**
	 * The values joined by '+', as they are written after the directive name.
	 */
	@Override
	public String toString() {
		// An empty list gives "", e.g. [a, b] gives "a+b".
		return String.join("+", data);
	}
}
