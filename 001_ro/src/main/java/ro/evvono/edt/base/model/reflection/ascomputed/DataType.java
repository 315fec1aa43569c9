package ro.evvono.edt.base.model.reflection.ascomputed;

/**
 * Computed data type described by a base type name, a list nesting depth and an optional list key.
 * e.g. base name "int" with one list level gives EList<int>.
 */
public class DataType {

	private String baseName;
	private int listLevels;
  private String listKey;

	public DataType(String baseName, int listLevels, String listKey) {
		this.baseName = baseName;
		this.listLevels = listLevels;
    this.listKey = listKey;
	}

	public String getBaseName() {
		return this.baseName;
	}

	/**
	 * Each list level wraps the name once more, e.g. base "int" with two levels and a key gives
	 * EKeyedList<EKeyedList<int>>; zero or negative levels return the bare base name.
	 */
	public String getTypeName() {
		if (listLevels > 0) {
			String s = baseName;
			for (int i = 0; i < listLevels; i++) {
        if (listKey == null) {
          s = "EList<" + s + ">";
        } else {
          s = "EKeyedList<" + s + ">";
        }
			}
			return s;
		} else {
			return baseName;
		}
	}

  /**
   * Generic arguments are dropped because a class literal cannot carry them, e.g. "Map<K,V>" gives
   * "Map.class"; a '<' at index 0 is kept as is.
   */
  public String getDotClassBase() {
    int indexOfLt = baseName.indexOf('<');
    if (indexOfLt > 0) {
      // keep clean from generic definition
      return baseName.substring(0, indexOfLt) + ".class";
    } else {
      return baseName + ".class";
    }
  }

  /**
   * Any list depth yields only the outer list class, since the element type is erased at runtime.
   */
  public String getDotClassFull() {
    if (listLevels > 0) {
      if (listKey == null) {
        return "EList.class";
      } else {
        return "EKeyedList.class";
      }
    } else {
      return getDotClassBase();
    }
  }

  public int listDepth() {
		return listLevels;
	}

	public void setList(int nestling) {
		listLevels = nestling;
	}

	@Override
	public String toString() {
		return getTypeName();
	}

  public String getListKey() {
    return listKey;
  }

}
