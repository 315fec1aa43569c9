/*
 * Pairs a name with an optional determinant and an optional struct kind, and prints them as a
 * dotted qualified name. Equality compares all three fields, while the hash uses only name and
 * determinant.
 */
package ro.evvono.edt.base.model.reflection;

public class FullName {
    
    private String                         name;
    private Determinant                    determinant;
    private RfStruct.KIND                kind;
    
    public FullName(String name, Determinant determinant,
            final RfStruct.KIND kind) {
        super();
        this.name=name;
        this.determinant=determinant;
        this.kind=kind;
    }
    
    public FullName(String name, Determinant determinant) {
        // Kind is left null, so this instance equals only other FullNames whose kind is also null.
        this(name, determinant, null);
    }


    public Determinant getDeterminant() {
        return determinant;
    }
    
    public String getName() {
        return name;
    }

    public RfStruct.KIND getKind() {
        return kind;
    }
    
    @Override
    public String toString() {
        // With determinant "a" and name "b" this prints "a.b"; with a null determinant it prints
        // just "b".
        return (determinant!=null?determinant.toString()+".":"")+name;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((determinant == null) ? 0 : determinant.hashCode());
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
        final FullName other = (FullName)obj;

        // Kind is compared by reference, which is enough for enum constants; two null kinds match.
        if (kind != other.kind)
            return false;

        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (determinant == null) {
            if (other.determinant != null)
                return false;
        } else if (!determinant.equals(other.determinant))
            return false;
        return true;
    }

    /**
     * Changing the determinant changes hashCode, so call this only while the instance is not a key
     * in a hashed collection.
     */
    public void setDeterminant(Determinant determinant) {
        this.determinant=determinant;
    }
}
