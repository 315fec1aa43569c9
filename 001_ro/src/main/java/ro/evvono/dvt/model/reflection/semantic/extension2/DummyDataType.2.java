package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Data type that wraps one named element. SDataAbstracts uses it for its placeholder types, and
 * its name is the wrapped element's name.
 */
public class DummyDataType implements ISDataType {

    private static final long serialVersionUID = 1L;
    private IRfNamedElement type;

    public DummyDataType(IRfNamedElement type) {
        this.type = type;
    }

    @Override
    public LanguageKind getLanguageKind() {
        // No language is attached, so SDataAbstracts.getOperandCategory falls back to VLOG for
        // these types.
        return null;
    }

    @Override
    public IRfNamedElement getType() {
        return type;
    }

    @Override
    public Collection<IRfNamedElement> getTypes() {
        // Always a one-element list; a null type gives a list holding one null.
        return Arrays.asList(type);
    }

    public static DummyDataType of(IRfNamedElement type) {
        return new DummyDataType(type);
    }

    @Override
    public String getName() {
        return getName(false);
    }

    /**
     * compactString is ignored. The wrapped type must not be null, or this throws.
     */
    @Override
    public String getName(boolean compactString) {
        return type.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
