/*
 * Holds the semantic data of a variable: its type and whether it is final, optionally tied to a
 * named reflection element. Instances come only from the two static of factories, which return
 * null when a required argument is null. The named factory returns SAmbiguousVariable when the
 * type holds more than one entry, and a plain named variable otherwise. The base class gives
 * neutral defaults to the variable queries, and the named subclass overrides them by consulting
 * its element. Equality and hashing use only type, isFinal and the runtime class.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;

public class SDataVariable implements Serializable, ISDataAbstract {
    private static final long serialVersionUID = 1L;

    /**
     * Never null for instances built here, since both factories reject a null type before reaching
     * the private constructors.
     */
    public final ISDataType type;
    public final boolean isFinal;

    private SDataVariable(ISDataType type,
            boolean isFinal
    ) {
        super();
        this.type = type;
        this.isFinal = isFinal;
    }

    /**
     * Unnamed form: null for a null type, otherwise a base instance whose variable queries all
     * give the defaults further down.
     */
    public static final SDataVariable of(ISDataType type, boolean isFinal) {
        if (type == null) {
            return null;
        }
        return new SDataVariable(type, isFinal);
    }

    public static final SDataVariable of(ISDataType type,
            IRfNamedElement variable,
            boolean isFinal
    ) {
        if ((type == null) || (variable == null)) {
            return null;
        }

        // Example: a type whose getTypes holds two entries gives SAmbiguousVariable; one or zero
        // entries gives SDataNamedVariable.
        if (type.getTypes().size() > 1) {
            return new SAmbiguousVariable(type, variable, isFinal);
        } else {
            return new SDataNamedVariable(type, variable, isFinal, false);
        }
    }

    /**
     * Adds no behaviour; its separate runtime class is the marker, and equals therefore never
     * matches it against a plain named variable with the same type.
     */
    public static class SAmbiguousVariable extends SDataNamedVariable {
        private static final long serialVersionUID = 1L;

        private SAmbiguousVariable(ISDataType type,
                IRfNamedElement variable,
                boolean isFinal
        ) {
            super(type, variable, isFinal, false);
        }
    }

    private static class SDataNamedVariable extends SDataVariable {
        private static final long serialVersionUID = 1L;

        /**
         * Non-null whenever built through the factory, so getVariableName dereferences it without
         * a check.
         */
        public final IRfNamedElement variable;

        private SDataNamedVariable(ISDataType type,
                IRfNamedElement variable,
                boolean isFinal,
                boolean regLocalVariable
        ) {
            super(type, isFinal);
            this.variable = variable;
        }

        @Override
        public IRfNamedElement getVariable() {
            return variable;
        }

        @Override
        public String getVariableName() {
            return variable.getName();
        }

        @Override
        public IRfNamedElement getEnumLiteral() {
            // field kind 8 marks an enum literal
            if ((variable instanceof IRfFieldElement) && (((IRfFieldElement) variable).getFieldKind() == 8)) {
                return variable;
            }

            return null;
        }

        @Override
        public boolean isEnumDeclarationAssign(HidOperator assign) {
            if (!assign.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
                return false;
            }
            if ((variable instanceof IRfFieldElement) && ((IRfFieldElement) variable).getFieldKind() == 8) {
                return true;
            }

            return false;
        }
    }

    /**
     * Defaults for a variable with no bound element; SDataNamedVariable overrides all four
     * queries.
     */
    public IRfNamedElement getVariable() {
        return null;
    }

    public String getVariableName() {
        return "unknown";
    }

    public IRfNamedElement getEnumLiteral() {
        return null;
    }

    public boolean isEnumDeclarationAssign(HidOperator op) {
        return false;
    }

    @Override
    public LanguageKind getLanguageKind() {
        return type == null ? null : type.getLanguageKind();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Variable ").append(getVariableName()).append("]");
        sb.append("[type ").append(type.toString()).append("]");

        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (isFinal ? 1231 : 1237);
        // Only type and isFinal feed the hash, matching equals, so the bound element affects
        // neither.
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match: base, named and ambiguous instances are never equal to one another,
        // even with the same type and finality.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SDataVariable other = (SDataVariable) obj;
        if (isFinal != other.isFinal) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }


}
