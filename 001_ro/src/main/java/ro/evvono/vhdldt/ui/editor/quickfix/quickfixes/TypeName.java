/*
 * Pairs a named element with range strings derived from its type's constraints. The constructor
 * computes the ranges once, and only for RfType elements. computeRanges recurses into constrained
 * record members and renders each index constraint through describeConstraint, falling back to "1
 * to 10" when nothing better is known. Equality and hashing use only the element, so two instances
 * for the same element are equal whatever their ranges.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.vhdldt.model.reflection.ConstraintHolder;
import ro.evvono.vhdldt.model.reflection.IndexConstraint;
import ro.evvono.vhdldt.model.reflection.OpenIndexConstraint;
import ro.evvono.vhdldt.model.reflection.RecordConstraintHolder;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

public class TypeName {
	
	/**
	 * Wraps a DummyElement, which is not an RfType, so its ranges are null and hasConstraints is
	 * false.
	 */
	public static final TypeName INTEGER_TYPE = new TypeName(new DummyElement("integer"));
	
	private static final String DEFAULT_RANGE = "1 to 10";
	
	private IRfNamedElement element;
	private List<String> ranges;
	
	public TypeName(IRfNamedElement element) {
		this.element = element;
		// Non-type elements, including null, get null ranges rather than an empty list.
		this.ranges = element instanceof RfType? computeRanges((RfType) element) : null;
	}
	
	public String getFilteredName() {
		// Null when there is no element; otherwise the name as filtered by
		// SEvaluator.filterTypeName.
		return element != null? SEvaluator.filterTypeName(element.getName()) : null;
	}
	
	public boolean hasConstraints() {
		// False for both null and empty ranges.
		return this.ranges == null || this.ranges.isEmpty()? false : true;
	}
	
	public List<String> getRanges() {
		// Returns the stored list itself, which may be null or the immutable empty list from
		// computeRanges.
		return this.ranges;
	}

	/**
	 * Never returns null: a type without a constraint holder gets an immutable empty list, and
	 * every other type gets a new ArrayList.
	 */
	public static List<String> computeRanges(RfType elemType) {
		ConstraintHolder constraintHolder = elemType.getConstraintHolder();
		if(constraintHolder == null) {
			return Collections.emptyList();
		}
		
		List<String> ranges = new ArrayList<>();
		
		// For records, each member adds one entry only if the record's constraint for it is fully
		// constrained and the member's own type yields ranges.
		if(constraintHolder instanceof RecordConstraintHolder) {
			RecordConstraintHolder recordConstraintHolder = (RecordConstraintHolder) constraintHolder;
			List<? extends IRfNamedElement> members = elemType.getLocalMembers(RfVariable.class);
			if(members != null) {
				for (RfVariable member : (List<RfVariable>) members) {
					String memberName = member.getName();
					ConstraintHolder memberConstraintHolder = recordConstraintHolder.getMemberConstraintHolder(memberName);
					if(memberConstraintHolder == null || !memberConstraintHolder.isFullyConstrained()) {
						continue;
					}
					
					IRfNamedElement memberType = member.getAssociatedType();
					if(memberType instanceof RfType) {
						List<String> memberRanges = computeRanges((RfType)memberType);
						if(memberRanges == null || memberRanges.isEmpty()) {
							continue;
						}
						
						// Joins the member's ranges with ", " inside parentheses; member m with
						// ranges "1 to 10" and "1 to 10" gives "m(1 to 10, 1 to 10)".
						StringBuilder sb = new StringBuilder(memberName).append("(");
						for(int i=0; i<memberRanges.size(); i++) {
							sb.append(memberRanges.get(i)).append(i == memberRanges.size()-1? "" : ", ");
						}						
						sb.append(")");						
						ranges.add(sb.toString());
					}
				}
			}						
		} else {
			List<IndexConstraint> constraints = constraintHolder.getConstraints();
			if(constraints == null || constraints.isEmpty()) {
				// Without index constraints, only list types get the placeholder range; other
				// types return an empty list.
				if(elemType instanceof RfListType) {
					ranges.add(DEFAULT_RANGE);
				}
				return ranges;
			}
			
			for (IndexConstraint constraint : constraints) {
				// Open constraints are skipped, so a type whose constraints are all open yields no
				// ranges.
				if(constraint instanceof OpenIndexConstraint) {
					continue;
				}
				ranges.add(describeConstraint(constraint));
			}
		}
		
		return ranges;
	}
	
	
	/**
	 * A null constraint, or a base type that is not scalar, falls back to DEFAULT_RANGE; a scalar
	 * base type named natural gives "natural'LOW to natural'HIGH".
	 */
	public static @NotNull String describeConstraint(IndexConstraint constraint) {
		if(constraint == null) {
			return DEFAULT_RANGE;
		}
		
		IRfNamedElement baseType = STransformer.INSTANCE.getBaseType(constraint.getConstraintResolvedType(), true);
		
		if(baseType instanceof RfScalarType) {
			return new StringBuilder(baseType.getName()).append("'LOW to ").append(baseType.getName()).append("'HIGH").toString();
		}		
		
		return DEFAULT_RANGE;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Only element is hashed, matching equals, which also ignores ranges.
		result = PRIME * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TypeName other = (TypeName) obj;
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;
		return true;
	}
}
