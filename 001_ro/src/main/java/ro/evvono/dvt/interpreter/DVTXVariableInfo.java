/*
 * Pairs a variable name with its type; equality and hashing use both, while ordering uses the name
 * alone.
 */
package ro.evvono.dvt.interpreter;

public class DVTXVariableInfo implements Comparable {
    private DVTXVariableType type;
    private String name;
    
    public DVTXVariableInfo(String name, DVTXVariableType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @return the type
     */
    public DVTXVariableType getType() {
        return type;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Throws NullPointerException when this name is null; a null name in other also fails inside
     * String.compareTo.
     */
    public int compareByName(DVTXVariableInfo other){
        return name.compareTo(other.name);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof DVTXVariableInfo))
            return false;
        DVTXVariableInfo other = (DVTXVariableInfo) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // Types are compared by reference, not with equals.
        if (type != other.type)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(name)).append("@").append(type).toString();
    }

    /**
     * Two entries with the same name but different types compare as 0 yet are not equal, so a
     * sorted set keeps only one of them; any argument that is not a DVTXVariableInfo throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((DVTXVariableInfo) o);
    }
}
