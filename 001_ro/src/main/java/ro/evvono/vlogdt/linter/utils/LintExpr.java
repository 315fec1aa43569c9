/*
 * Holds an operand element with its declared type, scope and dimensions so that two operands can
 * be compared. getResolvedType follows an associated type through list types and aliases.
 * compareTypes compares the resolved types, then the dimensions, and returns a numeric result with
 * the two texts that differ. equals builds on compareTypes, so two distinct instances are equal
 * when their types and dimensions match.
 */
package ro.evvono.vlogdt.linter.utils;

import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * An operand expression together with its type, scope and dimensions, used to compare the types of operands.
 */
public class LintExpr {

	private RfNamedElement element;
	private RfNamedElement typeElement;
	/**
	 * Null means no dimensions; compareTypes treats null on one side differently from null on both
	 * sides.
	 */
	private DataTypeDimensions dimensions;
	private IRfNamedElementAndScope scope;

	public LintExpr(RfNamedElement element, RfNamedElement typeElement, IRfNamedElementAndScope scope,
			DataTypeDimensions dim) {
		super();
		this.element = element;
		this.typeElement = typeElement;
		this.scope = scope;
		this.dimensions = dim;
	}

	public RfNamedElement getElement() {
		return element;
	}

	public RfNamedElement getTypeElement() {
		return typeElement;
	}

	public RfNamedElement getResolvedType() {

		IRfNamedElement type = typeElement;
		// Any other type element is returned without resolving.
		if (typeElement instanceof RfAssociatedType) {
			// prevent looping on cyclic list types or type aliases
			Set<String> resolved = new HashSet<>();

			RfTypesResolver typeResolver = RfTypesResolver.forProject(typeElement,
					typeElement.getRfProject(), 6);

			type = ((RfAssociatedType) typeElement).getAssociatedType(typeResolver);
			// Each pass unwraps a list type to its associated type and then, in the same pass, an
			// alias to its translated type with this operand's dimensions. A name that was seen
			// before stops the loop, so a cycle ends on a type that may still be a list or an
			// alias.
			while (type != null && (type instanceof RfListType || type instanceof RfTypeAlias)
					&& !resolved.contains(type.getName())) {
				if (type instanceof RfListType) {
					resolved.add(type.getName());
					type = ((RfListType) type).getAssociatedType(typeResolver);
				}
				if (type instanceof RfTypeAlias) {
					resolved.add(type.getName());
					type = ((RfTypeAlias) type).getTranslatedType(typeResolver, false, dimensions, null);
				}
			}
		}

		// A result that is not an RfNamedElement, or no result at all, becomes null.
		return (type instanceof RfNamedElement) ? (RfNamedElement) type : null;
	}

	public IRfNamedElementAndScope getScope() {
		return scope;
	}

	public Deque<? extends IRfNamedElementAndScope> getScopeStack() {
		return scope == null ? null : scope.getElementAndScopeStack();
	}

	public LintExprTypeCompareResult compareTypes(LintExpr o2) {

		if (o2 == null)
			return null;

		RfNamedElement resolvedType1 = getResolvedType();
		RfNamedElement resolvedType2 = o2.getResolvedType();

		// An unresolved side gives code 1 and is reported as "unknown".
		if (resolvedType1 == null || resolvedType2 == null) {
			return new LintExprTypeCompareResult(1,
					resolvedType1 != null ? resolvedType1.getName() : "unknown",
							resolvedType2 != null ? resolvedType2.getName() : "unknown");
		}
		// Unequal types also give 1, but report the full names of the declared, unresolved type
		// elements.
		if (!resolvedType1.checkEquals(resolvedType2)) {
			return new LintExprTypeCompareResult(1, typeElement.getFullName(),
					o2.typeElement.getFullName());

		} else {
			// With equal types, no dimensions on either side gives 0 and dimensions on only one
			// side gives 2. When both sides have them, unpacked dimensions are checked (4) before
			// packed ones (3).
			if (dimensions == null && o2.dimensions == null) {
				return new LintExprTypeCompareResult(0, null, null);
			} else if (dimensions != null && o2.dimensions != null) {
				if (!dimensions.isUnpackedEqual(o2.dimensions)) {
					return new LintExprTypeCompareResult(4, dimensions.getUnpackedString(),
							o2.dimensions.getUnpackedString());
				}
				if (!dimensions.isPackedEqual(o2.dimensions)) {
					return new LintExprTypeCompareResult(3, dimensions.getPackedString(),
							o2.dimensions.getPackedString());
				}
				return new LintExprTypeCompareResult(0, null, null);

			} else {
				return new LintExprTypeCompareResult(2,
						dimensions != null ? dimensions.toString() : "unknown",
								o2.dimensions != null ? o2.dimensions.toString() : "unknown");
			}
		}
	}

	/**
	 * Equality uses type comparison, and an expression always equals itself; hashCode is constant to stay
	 * consistent with it.
	 */
	@Override
	public boolean equals(Object o2) {
		if (this == o2)
			return true;
		if (!(o2 instanceof LintExpr))
			return false;
		LintExprTypeCompareResult res = compareTypes((LintExpr) o2);
		return res != null && res.fMatch == 0;
	}

	@Override
	public int hashCode() {
		// In hash collections every instance shares one bucket, so each lookup falls back to
		// equals.
		return 0;
	}

}
