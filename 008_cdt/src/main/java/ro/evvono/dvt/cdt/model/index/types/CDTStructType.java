package ro.evvono.dvt.cdt.model.index.types;

import java.util.List;
import java.util.Optional;

import ro.evvono.dvt.model.cindex.ICStructField;
import ro.evvono.dvt.model.cindex.ICStructType;

/**
 * Struct instances are shared through the bridge's cache, so one object may stand for several uses
 * of the same type.
 */
public class CDTStructType extends CDTAbstractType implements ICStructType {

    private final Optional<String> name;
    /**
     * Not final: it stays null until setFields runs, which the bridge does after caching the
     * struct.
     */
    private List<ICStructField> fields;

    /**
     * Only the <code>const</code> qualifier for the struct may be known straight-away.
     * The struct's contents - i.e. its fields - are set later through {@link #setFields(List)},
     * once the {@link CDTTypeBridge} has converted the field types.
     *
     * @param isConst Whether the struct type is <code>const</code> qualified.
     * @param name Name of the struct type.
     */
    public CDTStructType(boolean isConst, String name) {
        super(isConst);
        // A null name means an anonymous struct, exposed as an empty Optional.
        this.name = Optional.ofNullable(name);
    }

    @Override
    public Optional<String> getName() {
        return name;
    }

    /**
     * Sets the struct's field <code>List</code>. This should always be called, even when there are no
     * fields - an empty list.
     *
     * @param fields The struct's fields.
     */
    public void setFields(List<ICStructField> fields) {
        this.fields = fields;
    }

    @Override
    public List<ICStructField> getFields() {
        return fields;
    }

    @Override
    public String print() {
        // Anonymous structs print a placeholder; CDTTypedefType prints its own name instead for
        // that case.
        return constPrefix() + name.orElse("unnamed struct");
    }

    @Override
    public String toString() {
        return print();
    }

}
