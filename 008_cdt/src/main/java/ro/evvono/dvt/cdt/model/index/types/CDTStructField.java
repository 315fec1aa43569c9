/*
 * One named member of a converted struct, pairing the field name with its converted type.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICStructField;
import ro.evvono.dvt.model.cindex.ICType;

public class CDTStructField implements ICStructField {

    private final String name;
    private final ICType type;

    public CDTStructField(String name, ICType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ICType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The name comes first, so a field next of type pointer to struct node prints "next
        // node*".
        return name + " " + type.toString();
    }

}
