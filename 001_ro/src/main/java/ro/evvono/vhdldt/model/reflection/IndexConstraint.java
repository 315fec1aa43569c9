/*
 * Wraps one index constraint expression together with the name it is associated by, and decides
 * whether another constraint matches it. ofList wraps a list, giving a name to elements that are
 * access expressions with a parent and not a one-step attribute access; all other elements get
 * NO_NAME. consumeConstraint matches on name first and then on type compatibility. Named and
 * variadic constraints unpack into their selects or right-hand values through ofList.
 * lastPeeledConstraint is only stored here and set through its setter.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Represents an index constraint.
 *
 */
public class IndexConstraint implements Serializable {
	private static final long serialVersionUID = 2L;

	/**
	 * Name of a constraint that has no name of its own.
	 */
	private static final String NO_NAME = "__NONAME__";
	private IHidObject constraint;
	private String constraintName;
	private IndexConstraint lastPeeledConstraint;

	public IndexConstraint(IHidObject constraint) {
		this.constraint = constraint;
		this.constraintName = NO_NAME;
	}

	public IndexConstraint(IHidObject constraint, String name) {
		this(constraint);
		// A null name becomes "", which differs from NO_NAME, so an access expression built this
		// way still counts as named.
		this.constraintName = name == null ? "" : name;
	}

	/**
	 * @return a list of {@link IndexConstraint} wrapping <b>elements</b>, or an empty list if <b>elements</b> is
	 *         null or empty
	 */
	public static List<IndexConstraint> ofList(List<IHidObject> elements) {
		if (elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}
		List<IndexConstraint> wrappedElements = new ArrayList<IndexConstraint>();
		for (IHidObject element : elements) {
			// The name comes from the parent of the access, so formals such as those in a named
			// association pair with their constraint.
			if (HidUtils.isHidAccess(element)
					&& ((HidAccess) element).getParentHid() != null
					&& !((RfHidAccess) element).isAttributeAccess1Step()) {
				wrappedElements.add(new IndexConstraint(element, ((HidAccess) element).getParentHid().getName()));
			} else {
				wrappedElements.add(new IndexConstraint(element));
			}
		}
		return wrappedElements;
	}

	public boolean isOpen() {
		return HidUtils.isHidImplicit(this.constraint)
				&& ((HidImplicit) this.constraint).isOpenAssociation();
	}

	/**
	 * Names must match exactly, and two unnamed constraints match since both hold NO_NAME. If
	 * either constraint is open the result is false. A chunk whose type is unresolved or a dummy
	 * is accepted; otherwise the chunk's type is checked against this one's, which may be null.
	 */
	public boolean consumeConstraint(IndexConstraint chunkConstraint) {
		if (!this.constraintName.equals(chunkConstraint.getConstraintName())) {
			return false;
		}
		if (!this.isOpen() && !chunkConstraint.isOpen()) {
			IRfNamedElement resolvedType = this.getConstraintResolvedType();
			IRfNamedElement chunkResolvedType = chunkConstraint.getConstraintResolvedType();
			if (chunkResolvedType != null && !(chunkResolvedType instanceof RfDummyElement)) {
				return chunkResolvedType.checkTypeCompatibility(resolvedType);
			} else {
				return true;
			}
		}
		return false;
	}

	public boolean isNamedConstraint() {
		if (!HidUtils.isHidAccess(this.constraint) || NO_NAME.equals(this.getConstraintName())) {
			return false;
		}
		return true;
	}

	public boolean isVariadicConstraint() {
		return HidUtils.isOperatorOfKind(this.constraint, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
	}

	/**
	 * @return a list of IndexConstraints, empty if this is not a variadic constraint
	 */
	public List<IndexConstraint> unpackVariadicConstraint() {
		if (!this.isVariadicConstraint()) {
			return Collections.emptyList();
		} else {
			// The right-hand values of the variadic operator are rewrapped individually, so named
			// parts keep their names.
			return IndexConstraint.ofList(OptimizedUtils.listContainerToList(((HidOperator) this.constraint).getRHValues(), false));
		}
	}

	public void setLastPeeledConstraint(IndexConstraint constraint) {
		this.lastPeeledConstraint = constraint;
	}

	public IndexConstraint getLastPeeledConstraint() {
		return lastPeeledConstraint;
	}

	/**
	 * checks if this constraint is valid such that it represents a non-composite range (either integral or enum)
	 *
	 */
	public boolean isNonCompositeValidConstraint() {
		// Only literal ranges qualify: open constraints, non-operators, other operators and ranges
		// whose first right-hand value is a box are rejected.
		if (isOpen()) {
			return false;
		} else if (!(constraint instanceof RfHidOperator)) {
			return false;
		}
		RfHidOperator operator = (RfHidOperator) constraint;
		if (!operator.isLiteralRange()) {
			return false;
		} else {
			IHidObject value = operator.getFirstRHValue();
			if (value instanceof IRfHidImplicitLayer
					&& ((IRfHidImplicitLayer) value).isBox()) {
				return false;
			}
		}
		return true;
	}

	public String getConstraintName() {
		return constraintName;
	}

	public IHidObject getHidObject() {
		return this.constraint;
	}

	/**
	 * Returns the resolved type of the constraint, or null when it is undefined.
	 *
	 */
	public IRfNamedElement getConstraintResolvedType() {
		IRfNamedElement resolvedElement = HidUtils.getResolvedElement(constraint);
		// UNDEFINED_ELEMENT is mapped to null so callers need to test only for null.
		return resolvedElement != SDataAbstracts.UNDEFINED_ELEMENT ? resolvedElement : null;
	}

	@Override
	public String toString() {
		// Produces "name  ;;  constraint  ;;  typeName", with "null" shown when the type is
		// unresolved.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(constraintName);
		stringBuilder.append("  ;;  ");
		stringBuilder.append(constraint);
		stringBuilder.append("  ;;  ");
		IRfNamedElement element = getConstraintResolvedType();
		stringBuilder.append(element != null ? element.getName() : "null");
		return stringBuilder.toString();
	}

	/**
	 * @return a list of IndexConstraints, or null if this is not a named constraint
	 */
	public List<IndexConstraint> unpackNamedConstraint() {
		// Returns null here, unlike unpackVariadicConstraint, which returns an empty list.
		if (!this.isNamedConstraint()) {
			return null;
		}
		return IndexConstraint.ofList(((HidAccess) this.constraint).getSelects());
	}
}
