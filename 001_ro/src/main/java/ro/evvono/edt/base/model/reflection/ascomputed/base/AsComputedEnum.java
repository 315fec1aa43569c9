/*
 * Base for enum-like constants, each identified by a name and an integer value; subclasses supply
 * the ordered constant list that comparison uses, and a set of names. Equality and hashing use the
 * runtime class, the name and the value. Both clone methods return the same instance, so constants
 * are shared rather than copied.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public abstract class AsComputedEnum implements Serializable, Comparable<AsComputedEnum>, IAsComputedEnum, IRfCloneable {

    private static final long serialVersionUID = 1L;

    public String fName;
    public int fValue;

    public abstract List<? extends AsComputedEnum> getEnumList();
    public abstract Set<String> getNonGeneratableSet();

    @Override
    public String toString() {
        return fName;
    }

    public __etools_string to_string() {
        return new __etools_string(fName);
    }

    @Override
    public Object clone_copy() throws Exception {
        return this;
    }


    @Override
    public Object clone_deep() throws Exception {
        return this;
    }

    // Orders constants by their position in the enum list
    @Override
    public int compareTo(AsComputedEnum other) {
        // indexOf relies on equals, so a constant missing from the list gets -1 and sorts before
        // every listed one.
        List<? extends AsComputedEnum> list = getEnumList();
        return ((Integer) list.indexOf(this)).compareTo(list.indexOf(other));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal constants get equal hashes.
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result + fValue;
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
        AsComputedEnum other = (AsComputedEnum) obj;
        if (fName == null) {
            if (other.fName != null)
                return false;
        } else if (!fName.equals(other.fName))
            return false;
        if (fValue != other.fValue)
            return false;
        return true;
    }

}
