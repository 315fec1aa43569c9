/*
 * Models a declared field-like element whose role is set by a FieldModifier and whose visibility
 * is set by an AccessKind, both assigned after construction through setters that replace null with
 * NONE and PUBLIC. The modifier drives the text from getSignature, the outline icon from getImage
 * and the modifier predicates, while access drives isDeclarable, isInstanceable and isReplaceable.
 * reportDuplicates runs its own check for parameters whose parent scope is an RfMethod, defers to
 * the inherited check in every other case, and reports through RfProject.addSemanticError using
 * getDuplicateMessage. Many interface predicates here return a constant false or -1.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfField extends RfAssociatedType implements IRfFieldElement {

    /**
     * Shared instance named "[*]" with a null data type; modifier and access are per-instance
     * fields, so calling setModifier or setAccess on it changes it for every holder of WILDCARD.
     */
    public final static RfField WILDCARD = new RfField("[*]", null);
    
    /**
     * NONE makes getSignature fall through to the "field" or "variable" text and getImage to the
     * outline field icon until setModifier is called.
     */
    private FieldModifier modifier = FieldModifier.NONE;

    /**
     * PUBLIC by default, so a field whose access is never set is declarable but neither
     * instanceable nor replaceable.
     */
    private AccessKind access = AccessKind.PUBLIC;
    
    public RfField(String _name, DataType _type) {
        super(_name, _type);
    }

    /**
     * Each of the three access predicates is true for exactly one AccessKind (PUBLIC here,
     * PROTECTED and PRIVATE below), so at most one of them holds for any field.
     */
    @Override
    public boolean isDeclarable() {
        if (access == AccessKind.PUBLIC) {
            return true;
        } else  {
            return false;
        }
    }

    @Override
    public boolean isInstanceable() {
        if (access == AccessKind.PROTECTED) {
            return true;
        } else  {
            return false;
        }
    }

    @Override
    public boolean isReplaceable() {
        if (access == AccessKind.PRIVATE) {
            return true;
        } else  {
            return false;
        }
    }
    
    
    /**
     * Returns the inherited clone narrowed to RfField; a result of another class would fail the
     * cast with ClassCastException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (RfField) super.clone();
    }

    /**
     * Builds one line from a keyword chosen by the modifier, the name, the getRange2 text, " : "
     * and the associated type name, plus " = value" when getInitialValue is non-null. Example: a
     * RAND field "speed" with empty range and type "int" gives "field rand speed : int". Because
     * getInitialValue here returns null, the suffix only appears if a subclass overrides it.
     */
    @Override
    public String getSignature() {
        String initValue = getInitialValue(false);
        String initValueText = "";

        if (initValue != null) {
            initValueText = " = " + initValue;
        }

        switch (modifier) {
        case RAND:
            return "field rand" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        case PARAMETER:
            return "parameter" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        case COVERGROUP_PORT:
            return "covergroup argument" + " " + getName() + getRange2()
                    + " : " + this.getAssociatedTypeName() + initValueText;

        // An inline covergroup instance shows neither range nor type.
        case COVERGROUP_INLINE:
            return "covergroup inline instance" + " " + getName()
                    + initValueText;

        case COVERPOINT:
            return "coverpoint" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        case COVERCROSS:
            return "covercross" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        case CONST:
            return "field const" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        case STATIC_CONST:
            return "field static const" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName() + initValueText;

        // A scenario invocation never gets the initial-value suffix.
        case SCENARIO_INVOCATION:
            return "scenario invocation" + " " + getName() + getRange2() + " : "
                    + this.getAssociatedTypeName();
        case NONE:
        default:
            break;
        }
        // For NONE, the only fall-through case, the label depends on placement: "variable" inside
        // a method, "field" elsewhere.
        if (this.isInMethod())  {
            return "variable" + " " + getName() + getRange2() + " : "
            + this.getAssociatedTypeName() + initValueText;            
        }
        return ("field" + " " + getName() + getRange2()
                + " : " + this.getAssociatedTypeName() + initValueText);
    }

   
    /**
     * True when the enclosing-scope lookup for RfMethod returns a non-null owner.
     */
    private boolean isInMethod() {
    	RfMethod _method = this.getEnclosingScope(RfMethod.class);
    	if (_method != null) {
    		return true;
    	}
		return false;
    }

	public boolean isScenarioInvocation() {
        if (modifier == FieldModifier.SCENARIO_INVOCATION) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isCovercross() {
        if (modifier == FieldModifier.COVERCROSS) {
            return true;
        } else {
            return false;
        }

    }

    @Override
	public boolean isCoverpoint() {
        if (modifier == FieldModifier.COVERPOINT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always null, which keeps the " = " suffix out of getSignature for this class.
     */
    @Override
    public String getInitialValue(boolean visibleOnly) {
        return null;
    }

    
    @Override
    public boolean isRand() {
        if (modifier == FieldModifier.RAND) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isArgument() {
        return false;
    }

    @Override
    public boolean isLinkage() {
        return false;
    }

    @Override
    public boolean isBuffer() {
        return false;
    }

    @Override
    public boolean isInput() {
        return false;
    }

    @Override
    public boolean isInout() {
        return false;
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public boolean isRef() {
        return false;
    }

    @Override
    public boolean isTypeParameter() {
        return false;
    }

    @Override
    public boolean isParameterNoDataType() {
        return false;
    }

    public FieldModifier getModifier() {
        return modifier;
    }

    @Override
    public int getFieldKind() {
        return -1;
    }

    @Override
    public int getInterfaceKind() {
        return -1;
    }

    @Override
    public String getScopeName() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    /**
     * Parameters of a method skip the inherited check entirely; if context is null or not
     * exported, nothing is reported for them at all.
     */
    @Override
    public void reportDuplicates(RfProject project, RfDefElement context) {
        if ((modifier == FieldModifier.PARAMETER)
                && (getParentScope() instanceof RfMethod)) {

            // method parameters are checked here only; the default check is skipped
            if (context != null && context.isExported()) {
                List params = getSortedDeclarations();
                // With fewer than two sorted declarations there cannot be an earlier one to clash
                // with.
                if (params.size() <= 1) {
                    return;
                }

                for (RfDefElement currDecl : getParentScope()
                        .getSortedDeclarations()) {
                    List parList = new ArrayList();

                    // A null child collection becomes an empty set, so no earlier parameter can
                    // qualify for that declaration.
                    Set contextChildren = currDecl.getChildren() == null ? Collections
                            .emptySet() : new HashSet(currDecl.getChildren());

                    for (RfDefElement parDecl : ((List<RfDefElement>) params)) {
                        // The walk stops at context, so only declarations sorted before it are
                        // candidates, and only when they share a child set with context.
                        if (parDecl == context) {
                            break;
                        } else {
                            // add the declarations only from the same scope to
                            // the potentially duplicate list
                            if (contextChildren.contains(context)
                                    && contextChildren.contains(parDecl)) {
                                parList.add(parDecl);
                            }
                        }
                    }

                    // When at least one candidate exists, one error is added for each entry of
                    // params, all placed at context's offset and spanning the name's length
                    // (offset 120 with name "x" gives 120 to 121), each naming that entry's line
                    // and path as the earlier definition.
                    if (!parList.isEmpty()) {

                        for (RfDefElement parDecl : ((List<RfDefElement>) params)) {
                            int duplicateStart = context.getStartOffset();
                            int duplicateEnd = duplicateStart
                                    + getName().length();

                            int duplicateLine = context.getStartLine();
                            ParserPath duplicatePath = context.getParserPath();

                            int definedLine = parDecl.getStartLine();
                            ParserPath definedPath = parDecl.getParserPath();

                            project.addSemanticError(
                                    1,
                                    getDuplicateMessage(),
                                    null, // no suffix
                                    duplicateStart,
                                    duplicateEnd,
                                    null, // no attribute
                                    duplicateLine,
                                    duplicatePath,
                                    getName(), definedLine, definedPath);
                        }
                    }
                }
            }
        } else {
            super.reportDuplicates(project, context); // default check
        }
    }

    /**
     * PARAMETER and COVERGROUP_PORT share the argument icon; NONE, CONST and STATIC_CONST are not
     * listed and get the same outline field icon as RAND.
     */
    @Override
    public Image getImage() {
    	switch (modifier) {
    	case RAND :
    		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    	case PARAMETER : 
    		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
    	case COVERGROUP_PORT : 
    		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);  
    	case COVERGROUP_INLINE :
    		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE); 
    	case COVERPOINT :
    		return DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);    
    	case COVERCROSS :
    		return DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
    	case SCENARIO_INVOCATION :
    		return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO_INVOCATION);
    	}
    	RfNamedElement elem = getResolvedType2();
    	while (elem instanceof RfTypeAlias) {
    		elem = ((RfTypeAlias)elem).getResolvedType2();
    	}
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    }

    /**
     * Mapping null to NONE keeps the switches in getSignature and getImage from ever receiving
     * null, which would throw NullPointerException.
     */
    public void setModifier(FieldModifier _modifier) {
        modifier = (_modifier == null ? FieldModifier.NONE : _modifier);
    }

    /**
     * Null falls back to PUBLIC, the same value as the field default.
     */
    public void setAccess(AccessKind _access) {
    	access = (_access == null ? AccessKind.PUBLIC : _access);
    }
    
    @Override
    public void deepClean() {
        super.deepClean();
    }

    @Override
    public String getDuplicateMessage() {
        return "DUPLICATE_FIELD: Duplicate field ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

    @Override
    public boolean isEnumElement() {
        return false;
    }

	@Override
	public boolean isPhysicalUnit() {
		return false;
	}

	@Override
	public boolean isParameter() {
		return false;
	}

	/**
	 * Looks at the field's own resolved type, not its enclosing scope: true only when that type is
	 * directly an RfStruct of kind ACTOR; a type alias is not unwrapped here.
	 */
	public boolean isInActor() {
		RfNamedElement _resolvedType2 = this.getResolvedType2();
		if (_resolvedType2 instanceof RfStruct) {
			RfStruct _struct = (RfStruct)_resolvedType2;
			if (_struct.getStructKind() == StructKind.ACTOR) {
				return true;
			}
		}
		return false;
	}

}
