package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Data type chunk.
 */
public class DataTypeChunk implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int offset;
	public String name;
	private List<IHidObject> selectsAndArgs;

	/**
	 * resStart is ignored; the chunk's offset is the end of the name range.
	 */
	public DataTypeChunk(String name1, int resStart, int resEnd) {
		this.name = DVTStringUtil.intern(name1);
		this.offset = resEnd;
	}

	public List<IHidObject> getSelectsAndArgs() {
		return selectsAndArgs;
	}
	
	/**
	 * The list is created on the first non-null addition, so it stays null until hids are added.
	 */
	public void addSelectsAndArgs(List<IHidObject> hids) {
		if (hids == null) {
			return;
		}
		if (selectsAndArgs == null) {
			selectsAndArgs = new ArrayList<>();
		}
		selectsAndArgs.addAll(hids);
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use only name and offset; the selects and arguments are ignored.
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
