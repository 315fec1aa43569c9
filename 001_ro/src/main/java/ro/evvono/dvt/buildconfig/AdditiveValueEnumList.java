package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class storing a list of enum values of a certain kind.
 *
 * @param <T>
 *            - Enum extending type
 */
public class AdditiveValueEnumList<T extends Enum> implements Serializable, Iterable<T> {

	private static final long serialVersionUID = 1L;
	private final Class<T> type;
	private final List<T> data;

	/**
	 * Class constructor
	 * 
	 * @param type
	 *            - Type of the contained enum kind
	 */
	public AdditiveValueEnumList(Class<T> type) {
		this.data = new ArrayList<T>();
		this.type = type;
	}

	/**
	 * Class constructor
	 * 
	 * @param data
	 *            - List of enum values
	 * @param type
	 *            - Type of the enum values
	 */
	public AdditiveValueEnumList(List<T> data, Class<T> type) {
		// Copies the list, so later changes to the caller's list do not affect this one.
		this.data = new ArrayList<T>(data);
		this.type = type;
	}

	/**
	 * @return length of the enum list
	 */
	public int length() {
		return data.size();
	}

	/**
	 * @return raw list of values stored in this list
	 */
	public List<T> getData() {
		// Returns the internal list itself, so changes made through it alter this object,
		// including its equality and hash.
		return data;
	}

	/**
	 * @return type of the values stored in the array
	 */
	public Class<T> getType() {
		return type;
	}

	@Override
	public Iterator<T> iterator() {
		return data.iterator();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("unchecked")
		AdditiveValueEnumList<T> other = (AdditiveValueEnumList<T>) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints constant names in stored order, e.g. two values A and B give "{A, B}".
		return "{" + data.stream().map(Enum::name).collect(Collectors.joining(", ")) + "}";
	}

	/**
	 * Returns all of the possible values that can be present in the array
	 * 
	 * @return string representation of all the values that can be put in the
	 *         array
	 */
	public String getPossibleValues() {
		// Lists every constant of the enum type, not just the ones stored here.
		return DVTStringUtil.joinArray(type.getEnumConstants(), ", ");
	}

}
