/*
 * Static helpers that unwrap an ISDataAbstract, either a variable holding a type or a bare type,
 * and test it by identity against the shared sentinel types of SDataAbstracts.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class SDataUtils {

    private SDataUtils() {
        /* utility class */
    }

    public final static ISDataType getDataType(ISDataAbstract ele) {
        // A variable is unwrapped to its type field and any other value is cast, so null gives
        // null and an argument of another kind throws ClassCastException.
        if (ele instanceof SDataVariable) {
            return ((SDataVariable) ele).type;
        }

        return (ISDataType) ele;
    }

    public final static SDataVariable getVariable(ISDataAbstract ele) {
        return ele instanceof SDataVariable ? (SDataVariable) ele
                : null;
    }
    
    public final static IRfNamedElement getVariableElement(ISDataAbstract ele) {
        return ele instanceof SDataVariable ? ((SDataVariable) ele).getVariable()
                : null;
    }

    public final static String getVariableName(ISDataAbstract ele, IHidObject hidObject) {
        String varName = "unknown";
        if (ele instanceof SDataVariable) {
            varName = ((SDataVariable) ele).getVariableName();
        }
        if (!"unknown".equals(varName)) {
            return varName;
        }
        
        // if still unknown, fall back to the hid text
        String varData = HidUtils.toStringBuilder(hidObject, true, true, true, true, false, false).toString();
        
        // Long text is cut to 30 characters plus "...", so a 45-character hid gives 33 characters;
        // empty text falls back to "unknown".
        if (varData.length() > 30) {
            varData = varData.substring(0, 30) + "...";
        }
        if (varData.isEmpty()) {
            varData = "unknown";
        }
        return varData;
    }
    
    public final static boolean isIllegalDataType(ISDataAbstract ele) {
        // Reference equality means only the shared instances match, not another DummyDataType
        // wrapping the same element.
        return (ele == SDataAbstracts.ILLEGAL) | (ele == SDataAbstracts.NON_STANDARD);
    }
    
    /**
     * @return True if the argument is {@link SDataAbstracts#UNDEFINED} or {@link SDataAbstracts#TYPE_UNDEFINED}
     */
    public final static boolean isUndefinedDataType(ISDataAbstract ele) {
        return ele == SDataAbstracts.UNDEFINED | ele == SDataAbstracts.TYPE_UNDEFINED;
    }
    
    public final static ISDataAbstract getUndefinedDataType(ISDataAbstract ele) {
        // Returns the argument itself when it is one of the five sentinels and null otherwise, so
        // a non-null result marks an undefined, illegal, non-standard or untyped-parameter type.
        return ele == SDataAbstracts.UNDEFINED | ele == SDataAbstracts.TYPE_UNDEFINED | ele == SDataAbstracts.ILLEGAL | ele == SDataAbstracts.NON_STANDARD | ele == SDataAbstracts.PARAMETER_UNTYPED ? ele : null;
    }
}
