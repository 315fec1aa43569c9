package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/** Data type that only wraps a placeholder element */
public class DummyDataType implements ISDataType {
    private static final long serialVersionUID = 1L;
    
    private IRfNamedElement type;

    public DummyDataType(IRfNamedElement type) {
        this.type = type;
    }
    
    /**
     * Language kind does not apply to this element.
     */
    @Override
    public LanguageKind getLanguageKind() {
        return null;
    }

    @Override
    public IRfNamedElement getType() {
        return type;
    }

    /**
     * @return A single element list holding the wrapped type
     */
    @Override
    public Collection<IRfNamedElement> getTypes() {
        // Arrays.asList gives a fixed-size list, so adding or removing throws. A null type still
        // yields a one-element list that holds null.
        return Arrays.asList(type);
    }

    public static DummyDataType of(IRfNamedElement kind) {
        return new DummyDataType(kind);
    }

    @Override
    public String getName() {
        return getName(false);
    }

    @Override
    public String getName(boolean asVerilog) {
        // The flag is ignored, so both naming forms return the wrapped element's name. A null
        // wrapped type throws here.
        return type.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
