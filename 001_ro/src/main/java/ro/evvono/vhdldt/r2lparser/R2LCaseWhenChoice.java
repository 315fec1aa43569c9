/*
 * Wraps an existing enum literal as a case/when choice proposal, copying its name, field kind and
 * parent enum type, and delegating context type and signature to the wrapped literal.
 */
package ro.evvono.vhdldt.r2lparser;

import ro.evvono.vhdldt.model.reflection.RfEnum;

/**
 * A choice proposal for a case/when statement. 
 * 
 */
public class R2LCaseWhenChoice extends RfEnum {
    private static final long serialVersionUID = 1L;
    private RfEnum enumElement;

    public R2LCaseWhenChoice(RfEnum enumElement) {
        // The enum literal is dereferenced here, so a null argument throws before the field is
        // set.
        super(enumElement.getName(), -1, enumElement.getFieldKind(), enumElement.getParentEnumType());
        this.enumElement = enumElement;
    }

    public RfEnum getEnumElement() {
        return enumElement;
    }

    @Override
    public String getContextType() {
        return enumElement.getContextType();
    }

    @Override
    public String getSignature() {
        return enumElement.getSignature();
    }
}
