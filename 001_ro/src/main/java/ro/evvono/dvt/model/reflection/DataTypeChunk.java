/*
 * A serializable piece of a data type: an interned name with a source offset, plus an optional
 * list of select and argument HID objects that accumulates across calls. Equality and hashing use
 * only name and offset.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DataTypeChunk implements Serializable {

	private static final long			serialVersionUID	= 1L;
	public String						name;
	public int							offset;
	private List<IHidObject>			selectsAndArgs;

	/**
	 * The name is interned, so equal chunk names share one String instance.
	 */
	public DataTypeChunk(String str, int start, int offset) {
		this.name = DVTStringUtil.intern(str);
		this.offset = offset;
	}

	public List<IHidObject> getSelectsAndArgs() {
		return selectsAndArgs;
	}

	/**
	 * Null input is ignored. The list is created on the first non-null add, so getSelectsAndArgs
	 * returns null until then.
	 */
	public void addSelectsAndArgs(List<IHidObject> objects) {
		if (objects == null) {
			return;
		}

		if(selectsAndArgs == null) {
			selectsAndArgs = new ArrayList<>();
		}

		selectsAndArgs.addAll(objects);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// selectsAndArgs is left out, so chunks differing only in selects are equal. Example: a
		// null name with offset 5 hashes to 31*(31*1+0)+5 = 966.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + offset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataTypeChunk other = (DataTypeChunk) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (offset != other.offset)
			return false;
		return true;
	}



}
