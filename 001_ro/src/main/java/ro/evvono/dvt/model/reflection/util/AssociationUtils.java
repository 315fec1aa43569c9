/*
 * Reads the two sides of an association operator, chosen by an occurrence qualifier: the formal
 * part, which is the operator's left-hand value, and the actual part, which is its first
 * right-hand value. The Raw getters keep implicit markers for connected, unconnected, open and
 * dot-star associations, while the Nice getters drop some of them. Predicates combine both views
 * to classify an association. Resolve methods map an access to the hid it stands for. The text
 * builders test these classifications in a fixed order and return the first match.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class AssociationUtils {

    /* checks if the operator has the given qualifier */
    private static final boolean hasOperatorOccurrence(IHidObject object, long qualifier) {
        if ((object instanceof IHidOperator) && ((IHidOperator) object).hasOccurrence(qualifier)) {
            return true;
        }
        return false;
    }

    /**
     * True when a formal part exists and is not a connected, unconnected or dot-star marker; an
     * open marker still counts.
     */
    static final boolean hasNiceFormalPart(IHidObject op, long qualifier) {
        if (getNiceFormalPart(op, qualifier) != null) {
            return true;
        }

        return false;
    }

    /* same as getFormalPartRaw but makes sure that it does not return the implicit associations (connected, unconnected, dot_star) */
    public static final IHidObject getNiceFormalPart(IHidObject op, long qualifier) {
        IHidObject formal = getFormalPartRaw(op, qualifier);

        // A null raw formal, as for an operator lacking the qualifier, fails all three checks
        // because instanceof is false for null, so null comes back unchanged.
        if (isConnectedType(formal) || isUnconnectedType(formal) || isDotStarType(formal)) {
            return null;
        } else {
            return formal;
        }
    }

    /* return the formal part of an operator, including the implicit associations;
     * returns null if the operator does not have the given qualifier */
    public static final IHidObject getFormalPartRaw(IHidObject obj, long qualifier) {
        // This guard makes the cast below legal: only an IHidOperator carrying the qualifier
        // reaches it.
        if (!hasOperatorOccurrence(obj, qualifier)) {
            return null;
        }
        return ((IHidOperator) obj).getLHValue();
    }

    /**
     * Resolves the given object: hids and implicit objects are returned as they are. For an access with a resolved parent
     * it returns the hid of its single argument value or of its type conversion, if any; otherwise it returns the parent
     * hid when lookThrough is set, or the access itself. Other objects give null.
     */
    static final IHidObject resolveHidObject(IHidObject obj, boolean lookThrough) {
        if (obj == null) {
            return null;
        }

        switch (obj.getHidKind()) {
        case HID:
            return obj;
        case IMPLICIT:
            return obj;
        case ACCESS: {
            // Fallback result when the access cannot be narrowed: the parent hid when looking
            // through, otherwise the access itself.
            IHidObject preAnchor = (lookThrough ? ((HidAccess) obj).getParentHid() : obj);
            Hid parentHid = ((HidAccess) obj).getParentHid();
            // Narrowing applies only to accesses with arguments whose parent hid is resolved; an
            // unresolved parent goes straight to the fallback.
            if ((obj instanceof IHidAccessArgs) && HidUtils.isResolved(parentHid)) {
                List<? extends IHidObject> args = ((IHidAccessArgs) obj).getArgumentValues();
                if ((args != null) && (args.size() == 1)) {
                    Set<? extends IHidObject> ss = MethodCallUtils.getValueHids(args.get(0), HidFlatteningOption.NONE_EXCLUDED);
                    // Exactly one value hid is needed. Zero or several leave the choice open, and
                    // the code moves on to the type conversion.
                    if (ss.size() == 1) {
                        return HidUtils.getHidFrom(ss.iterator().next());
                    }
                }

                //treat implicit type conversion, e.g. (val2.accessD).limit[0...]
                IHid fromTypeName = HidUtils.getHidFrom(((HidAccess) obj).getTypeConversionValue());
                if (fromTypeName != null) {
                    return fromTypeName;
                }
            }
            return preAnchor;
        }
        default:
            break;
        }
        return null;
    }

    /* will call the resolveHidObject method but it will assume that the return is only hids */
    static final IHid getFormalHid(IHidObject op, long qualifier) {
        IHidObject obj = getFormalPartRaw(op, qualifier);
        // lookThrough is true, so an access that cannot be narrowed to an argument or conversion
        // hid yields its parent hid rather than the access.
        return (IHid) resolveHidObject(obj, true);
    }

    /* will call the resolveHidObject method but it will assume that the return can be both hids and anchors */
    static final IHidObject getFormalObject(IHidObject op, long qualifier) {
        IHidObject obj = getFormalPartRaw(op, qualifier);
        // lookThrough is false, so an access that cannot be narrowed is returned itself, which is
        // why the result stays an IHidObject.
        return resolveHidObject(obj, false);
    }

    /**
     * Returns the name of the resolved nice formal part, or an empty string if there is none.
     */
    @NotNull
    static final String getFormalName(IHidObject op, long qualifier) {
        // Starts from the nice formal part, so a marker formal, or an operator lacking the
        // qualifier, resolves to null and the empty fallback applies.
        IHid obj = (IHid) resolveHidObject(getNiceFormalPart(op, qualifier), true);
        return (obj != null && obj.getName() != null) ? obj.getName() : "";
    }

    /**
     * Unlike the formal side, an object without the qualifier is returned by getActualPartRaw
     * itself. It therefore counts as having an actual part unless it is null or is itself a
     * marker.
     */
    static final boolean hasActualPart(IHidObject op, long qualifier) {
        if (AssociationUtils.getNiceActualPart(op, qualifier) != null) {
            return true;
        }

        return false;
    }

    /* same as getActualPartRaw but makes sure that it does not return the implicit associations (connected, unconnected, open) */
    static final IHidObject getNiceActualPart(IHidObject op, long qualifier) {
        IHidObject actual = AssociationUtils.getActualPartRaw(op, qualifier);

        // The filter differs from the formal side: open markers are dropped here, but dot-star
        // markers are kept.
        if (AssociationUtils.isConnectedType(actual) ||
        AssociationUtils.isUnconnectedType(actual) || AssociationUtils.isOpenUnconnectedType(actual)) {
            return null;
        } else {
            return actual;
        }
    }

    /* will return the actual part of the association. For open, dot_star, etc actual part will return the implicit objects */
    static public final IHidObject getActualPartRaw(IHidObject obj, long qualifier) {
        // When the qualifier is missing, the object itself is the result. So null here means an
        // operator that has the qualifier but no right-hand values.
        if (!hasOperatorOccurrence(obj, qualifier)) {
            //does not have the requested qualifier
            return obj;
        }

        ListContainer operands = ((IHidOperator) obj).getRHValues();

        // Only the first right-hand value is used; any further operands are ignored.
        if ((operands != null) && !operands.isEmpty()) {
            return (IHidObject) operands.get(0);
        }
        return null;
    }

    /* return all the hids from the actual part of the association, skipping the implicit associations */
    @NotNull
    static public final Set<IHid> getActualPartHids(IHidObject op, long qualifier, final Set<HidFlatteningOption> decompositionRequests) {
        // Insertion-ordered set: hids keep the flattening order, and a hid reached twice is stored
        // once.
        final LinkedHashSet<IHid> hids = new LinkedHashSet<IHid>();
        HidUtils.flattenToObjects(flattened -> {
            IHid hid = HidUtils.getHidFrom(flattened);
            // Markers are re-checked on each flattened hid, because the nice actual part only
            // screens the top-level object. Connected and unconnected also match plain hids by
            // their implicit names, while open matches only implicit objects.
            if ((hid != null) && !AssociationUtils.isConnectedType(hid) && !AssociationUtils.isUnconnectedType(hid)
                    && !AssociationUtils.isOpenUnconnectedType(hid)) {
                hids.add(hid);
            }
            // Returning true keeps the flattening going over every object.
            return true;
        }, getNiceActualPart(op, qualifier), decompositionRequests);
        return hids;
    }

    /**
     * Each occurrence reader returns -1 when the object is not an operator with the qualifier;
     * otherwise it reads the matching position from the operator's occurrence.
     */
    static final int getOccurrenceOffset(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getOffset();
        }
    }

    /* useful in case of macros when getting the offset of the occurence will fail to provide a correct result. In this case will use the offset outside of the macro */
    static final int getOccurrenceOffsetOutsideMacro(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getOffsetOutsideMacro();
        }
    }

    static final int getOccurrenceVirtualOffset(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getVirtualOffset();
        }
    }

    static final int getOccurrenceLine(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getLine();
        }
    }

    static final int getOccurrenceCloseBoundary(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getCloseBoundary();
        }
    }

    static final int getOccurrenceOpenBoundary(IHidObject op, long qualifier) {
        if (!hasOperatorOccurrence(op, qualifier)) {
            return -1;
        } else {
            return ((IHidOperator) op).getOccurrence().getOpenBoundary();
        }
    }

    /**
     * Returns the text of the association described by the given operator.
     */
    public static final String toStringBuilder(HidOperator operator, long qualifier, boolean full, boolean showOcc, boolean showScope,
            boolean showArgs, boolean showType, boolean showLiterals, LanguageKind lang) {
        String result = operator.getOperatorText();
        // Special case for matches with wildcards
        if (AssociationUtils.isOpenActual(operator, qualifier)) {
            if (AssociationUtils.isOrderedUnconnected(operator,qualifier)) {
                return "open";
            }
            if (AssociationUtils.isDotStarWithUnconnectedActual(operator, qualifier)) {
                return AssociationUtils.formatOperatorCall(result, HidUtils
                                .toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString(), "open");
            }
        }
        // Covers both a missing formal and an unconnected-marker formal; the text is a single
        // space.
        if (AssociationUtils.isOrderedUnconnected(operator, qualifier)) {
            return " ";
        }
        // The test above already claims a null formal, so this branch is reached only for a
        // connected-marker formal, and only the actual part is printed.
        if (AssociationUtils.isOrderedConnected(operator, qualifier)) {
            return HidUtils.toStringBuilder(AssociationUtils.getNiceActualPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString();
        }
        // A dot-star marker formal prints as ".*" whatever the actual part is.
        if (AssociationUtils.isDotStarFormal(operator, qualifier)) {
            return ".*";
        }
        // A real formal with a connected-marker actual prints as a dot before the formal, e.g.
        // formal a gives ".a".
        if (AssociationUtils.isDotStarWithConnectedActual(operator, qualifier)) {
            String formal = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString();
            return new StringBuilder().append(".").append(formal).toString();
        }
        // A real formal with an unconnected or open actual gives empty parentheses in the call
        // layout, e.g. operator text "." and formal a give ".a()".
        if (AssociationUtils.isDotStarWithUnconnectedActual(operator, qualifier)) {
            String formal = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString();
            return AssociationUtils.formatOperatorCall(result, formal, null);
        }
        // General case of a real formal and a real actual, e.g. "=>" with a and b gives "a => b".
        if (AssociationUtils.hasDotStarAndActual(operator, qualifier)) {
            String formal = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString();
            String actual = HidUtils.toStringBuilder(AssociationUtils.getNiceActualPart(operator, qualifier), full, showOcc, showScope, showArgs, showType, showLiterals, lang).toString();
            return AssociationUtils.formatOperatorCall(result, formal, actual);
        }
        // Reached when a real formal has no right-hand value at all.
        return "";
    }

    /**
     * Uses the same order of tests as toStringBuilder, but has no dot-star-formal or
     * connected-actual branches, so those cases end in the empty string. The pattern layout puts
     * the formal before the operator text.
     */
    public static final String patternToStringBuilder(HidOperator operator, long qualifier, boolean showQualifier, boolean showOccurrence, boolean showScope,
            boolean showArgs, boolean showType, boolean showLiterals, LanguageKind lang) {
        String result = operator.getOperatorText();
        if (AssociationUtils.isOpenActual(operator, qualifier)) {
            if (AssociationUtils.isOrderedUnconnected(operator, qualifier)) {
                return "open";
            }
            if (AssociationUtils.isDotStarWithUnconnectedActual(operator, qualifier)) {
                return AssociationUtils.formatPatternOperator(result, HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), showQualifier, showOccurrence, showScope,
                    showArgs, showType, showLiterals, lang).toString(), "open");
            }
        }
        if (AssociationUtils.isOrderedUnconnected(operator, qualifier)) {
            return " ";
        }
        if (AssociationUtils.isOrderedConnected(operator, qualifier)) {
            return HidUtils.toStringBuilder(AssociationUtils.getNiceActualPart(operator, qualifier), showQualifier, showOccurrence, showScope, showArgs,
                showType, showLiterals, lang).toString();
        }
        if (AssociationUtils.isDotStarWithUnconnectedActual(operator, qualifier)) {
            String formal = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), showQualifier,
                    showOccurrence, showScope, showArgs, showType, showLiterals, lang).toString();
            return AssociationUtils.formatPatternOperator(result, formal, null);
        }
        if (AssociationUtils.hasDotStarAndActual(operator, qualifier)) {
            String formal = HidUtils.toStringBuilder(AssociationUtils.getNiceFormalPart(operator, qualifier), showQualifier,
                showOccurrence, showScope, showArgs, showType, showLiterals, lang).toString();
            String actual = HidUtils.toStringBuilder(AssociationUtils.getNiceActualPart(operator, qualifier), showQualifier,
                showOccurrence, showScope, showArgs, showType, showLiterals, lang).toString();
            return AssociationUtils.formatPatternOperator(result, formal, actual);
        }
        return "";

    }

    /**
     * For "=>" the layout is formal, operator and actual separated by spaces. Otherwise it is
     * operator text, formal, then the actual in parentheses. A null actual prints as nothing, e.g.
     * ("->", "x", null) gives "->x()".
     */
    static final String formatOperatorCall(String operatorText, String formalAsString, String actualAsString) {
        if ("=>".equals(operatorText)) {
            return new StringBuilder().append(formalAsString).append(" ").append(operatorText).append(" ").append(actualAsString != null ? actualAsString : "").toString();
        } else {
            return new StringBuilder().append(operatorText).append(formalAsString).append("(").append(actualAsString != null ? actualAsString : "").append(")").toString();
        }
    }

    /**
     * Same as formatOperatorCall for "=>"; otherwise formal, operator text and actual run together
     * without parentheses, e.g. (".", "x", "y") gives "x.y".
     */
    static final String formatPatternOperator(String operatorText, String formalAsString, String actualAsString) {
        if ("=>".equals(operatorText)) {
            return new StringBuilder().append(formalAsString).append(" ").append(operatorText).append(" ").append(actualAsString != null ? actualAsString : "").toString();
        } else {
            return new StringBuilder().append(formalAsString).append(operatorText).append(actualAsString != null ? actualAsString : "").toString();
        }
    }

    /* if is an unconnected association */
    public static final boolean isUnconnectedType(IHidObject hid) {
        // Implicit objects answer for themselves, and a plain hid matches when its name equals the
        // implicit unconnected name. Null and any other object give false.
        if (hid instanceof IHidImplicit) {
            return ((IHidImplicit) hid).isUnconnectedAssociation();
        } else if (hid instanceof IHid) {
            if (IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING.equals(((IHid) hid).getName())) {
                return true;
            }
        }
        return false;
    }

    /* if is an open association */
    public static final boolean isOpenUnconnectedType(IHidObject hid) {
        // Only implicit objects can be open; unlike the connected and unconnected tests, no name
        // match is tried for plain hids.
        if ((hid instanceof IHidImplicit) && (((IHidImplicit) hid).isOpenAssociation())) {
            return true;
        }
        return false;
    }

    public static final boolean isConnectedType(IHidObject hid) {
        if (hid instanceof IHidImplicit) {
            return ((IHidImplicit) hid).isConnectedAssociation();
        } else if (hid instanceof IHid) {
            if (IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING.equals(((IHid) hid).getName())) {
                return true;
            }
        }
        return false;
    }

    static final boolean isDotStarType(IHidObject hid) {
        // As with open, only implicit objects can be dot-star markers.
        if ((hid instanceof IHidImplicit) && (((IHidImplicit) hid).isDotStarAssociation())) {
            return true;
        }
        return false;
    }

    /**
     * A missing formal counts, so an object lacking the qualifier, or an operator with no
     * left-hand value, also gives true.
     */
    public static final boolean isOrderedUnconnected(IHidObject op, long qualifier) {
        IHidObject formal = getFormalPartRaw(op, qualifier);
        if ((formal == null) || AssociationUtils.isUnconnectedType(formal)) {
            return true;
        }
        return false;
    }

    /**
     * An object without the qualifier has a null formal, and it passes when hasActualPart falls
     * back to the object itself.
     */
    public static final boolean isOrderedConnected(IHidObject op, long qualifier) {
        IHidObject formal = getFormalPartRaw(op, qualifier);
        if (((formal == null) || AssociationUtils.isConnectedType(formal)) && hasActualPart(op, qualifier)) {
            return true;
        }

        return false;
    }

    static final boolean isDotStarFormal(IHidObject op, long qualifier) {
        return isDotStarType(getFormalPartRaw(op, qualifier));
    }

    static final boolean isOpenActual(IHidObject op, long qualifier) {
        return isOpenUnconnectedType(getActualPartRaw(op, qualifier));
    }

    static final boolean isDotStarWithConnectedActual(IHidObject op, long qualifier) {
        // The formal side must be a non-marker formal, while the actual side is tested raw for a
        // connected marker.
        if (hasNiceFormalPart(op, qualifier) && isConnectedType(getActualPartRaw(op, qualifier))) {
            return true;
        }

        return false;
    }

    static final boolean isDotStarWithUnconnectedActual(IHidObject op, long qualifier) {
        IHidObject actual = getActualPartRaw(op, qualifier);
        if (hasNiceFormalPart(op, qualifier) && (isUnconnectedType(actual) || isOpenUnconnectedType(actual))) {
            return true;
        }

        return false;
    }

    static final boolean hasDotStarAndActual(IHidObject op, long qualifier) {
        if (hasNiceFormalPart(op, qualifier) && hasActualPart(op, qualifier)) {
            return true;
        }

        return false;
    }

    /* true if the actual part is unconnected or open */
    static final boolean isActualUnconnectedOrOpen(IHidObject op, long qualifier) {
        IHidObject actual = getActualPartRaw(op, qualifier);
        if (isUnconnectedType(actual) || isOpenUnconnectedType(actual)) {
            return true;
        }
        return false;
    }

    /* an association is ordered when it has no formal part or its formal part is an implicit connected/unconnected one */
    static public boolean isOrdered(IHidObject op, long qualifier) {
        // Example: a dot-star or open marker formal, or any real formal, makes the association
        // unordered.
        IHidObject formalPart = getFormalPartRaw(op, qualifier);

        if (formalPart == null || isConnectedType(formalPart) || isUnconnectedType(formalPart)) {
            return true;
        } else {
            return false;
        }
    }


	/**
	 * Same test as hasOperatorOccurrence; it guards the casts in the getOperator position readers
	 * below.
	 */
	private static final boolean isOperatorWithOccurrence (IHidObject object, long occurrenceType)
	{
		return object instanceof IHidOperator
				&& ((IHidOperator) object).hasOccurrence (occurrenceType);
	}
	
	/**
	 * Same result as hasNiceFormalPart.
	 */
	static final boolean hasFormalPart (IHidObject object, long occurrenceType)
	{
		return getNiceFormalPart (object, occurrenceType) != null ;
	}
	
	/**
	 * Resolves the same way as resolveHidObject, with isAssociationFormat in the role of
	 * lookThrough. When it is set, an access that cannot be narrowed yields its parent method hid;
	 * otherwise it yields the access itself. An operator gives null.
	 */
	static final IHidObject resolveSource (IHidObject object, boolean isAssociationFormat)
	{
		if (object == null)
			return null;
		
		switch (object.getHidKind())
		{
			case IMPLICIT:
			{
				return object;
			}
			case HID:
			{
				return object;
			}
			case ACCESS:
			{
				Hid methodHid = ((HidAccess) object).getParentHid();
				if (object instanceof IHidAccessArgs
					&& HidUtils.isResolved (methodHid)
				)
				{
					List<? extends IHidObject> argument = ((IHidAccessArgs) object).getArgumentValues();
					
					if (argument != null && argument.size () == 1)
					{
						Set<IHid> actuals = MethodCallUtils.getValueHids ( argument.get(0)
												,	HidFlatteningOption.NONE_EXCLUDED
												);
						
						if (actuals.size() == 1)
						{
							return HidUtils.getHidFrom (actuals.iterator().next());
						}
					}
					
					IHid conversionType = HidUtils.getHidFrom (((HidAccess) object).getTypeConversionValue());
					
					if (conversionType != null)
					{
						return conversionType;
					}
				}
				
				return isAssociationFormat ? methodHid : object;
			}
			case OPERATOR:
				break;
		}
		
		return null;
	}
	

	/**
	 * These readers return the same values as the getOccurrence readers: -1 without the qualifier,
	 * otherwise the occurrence's offset, offset outside the macro, virtual offset, line or
	 * boundaries.
	 */
	static final int getOperatorOffset  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOffset();
	}
	
	static final int getOperatorOffsetOutsideMacro  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOffsetOutsideMacro();
	}
	
	static final int getOperatorVirtualOffset  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getVirtualOffset();
	}
	
	static final int getOperatorLine  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getLine();
	}
	
	static final int getOperatorCloseBoundary  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getCloseBoundary();
	}
	
	static final int getOperatorOpenBoundary  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOpenBoundary();
	}
	
	/**
	 * Same layouts as formatOperatorCall, e.g. ("=>", "a", null) gives "a => " with a trailing
	 * space.
	 */
	static final String formatAssociation (String operator, String formal, String actual)
	{
		return "=>".equals (operator)
				? new StringBuilder ().append (formal).append (" ").append (operator).append (" ")
						.append (actual == null ? "" : actual).toString ()
				: new StringBuilder ().append (operator).append (formal).append ("(")
						.append (actual == null ? "" : actual).append (")").toString ();
		
	}
	
	/**
	 * Same layouts as formatPatternOperator.
	 */
	static final String formatPatternAssociation (String operator, String formal, String actual)
	{
		return "=>".equals (operator)
				? new StringBuilder ().append (formal).append (" ").append (operator).append (" ")
						.append (actual == null ? "" : actual).toString ()
				: new StringBuilder ().append (formal).append (operator)
						.append (actual == null ? "" : actual).toString ();
	}


	/*
	 * True for an implicit marking a dot star association
	 */
	static final boolean isDotStarAssociation2 (IHidObject object)
	{
		if (object instanceof IHidImplicit)
			return ((IHidImplicit) object).isDotStarAssociation ();
		
		return false;
	}

	
	static final boolean isDotStarOrdered (IHidObject object, long occurrenceType)
	{
		// The parameter is replaced by the raw formal, so a missing qualifier yields null and
		// therefore false.
		object = getFormalPartRaw (object, occurrenceType);
		return isDotStarAssociation2 (object);
	}
	

	static final boolean hasOpenActual (IHidObject object, long occurrenceType)
	{
		// An object without the qualifier is tested itself, because getActualPartRaw returns it
		// unchanged.
		object = getActualPartRaw (object, occurrenceType);
		return isOpenUnconnectedType (object);
	}
	
	
	/**
	 * This and the next two methods repeat isDotStarWithConnectedActual,
	 * isDotStarWithUnconnectedActual and hasDotStarAndActual, with the formal side checked through
	 * hasFormalPart.
	 */
	static final boolean isDotStarToConnected (IHidObject object, long occurrenceType)
	{
		return hasFormalPart (object, occurrenceType)
				&& isConnectedType (getActualPartRaw (object, occurrenceType));
				
	}
	
	static final boolean isDotStarToUnconnected (IHidObject object, long occurrenceType)
	{
		IHidObject actual = getActualPartRaw (object, occurrenceType);
		return hasFormalPart (object, occurrenceType)
				&& (isUnconnectedType (actual) 
					|| isOpenUnconnectedType (actual));
	}

	static final boolean isDotStarWithActual (IHidObject object, long occurrenceType)
	{
		return hasFormalPart (object, occurrenceType)
				&& hasActualPart (object, occurrenceType);
	}

	static final boolean hasUnconnectedActual (IHidObject object, long occurrenceType)
	{
		// Same result as isActualUnconnectedOrOpen.
		object = getActualPartRaw (object, occurrenceType);
		
		return isUnconnectedType (object) || isOpenUnconnectedType (object); 
		
	}

}
