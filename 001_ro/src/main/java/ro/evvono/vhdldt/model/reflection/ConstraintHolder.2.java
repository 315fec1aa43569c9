/*
 * Tracks the index constraints still waiting to be satisfied for a type or variable declaration
 * and consumes incoming constraints against them from the front. A holder counts as fully
 * constrained when its list is null, empty or holds only open index constraints.
 * consumeConstraints returns null on success or when nothing more is needed. It returns
 * ALREADY_CONSTRAINED when a non-open constraint arrives for a full holder, or else the name of
 * the type the first pending constraint expects.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;

public class ConstraintHolder {
	private RfType type;

	/**
	 * when, for example, parsing a variable declaration :
	 * 	<code>var v_name (size_calculated + 1 downto size_calculated)</code> && <code>i_type = legal_type(x downto 1)</code>
	 * where <code>legal_type = v_type(80 downto 45)</code>
	 *  
	 * `variableName` holds "v_name" and `type = legal_type` 
	 *  
	 */
	private String variableName;

	protected List<IndexConstraint> constraints;

	/**
	 * Sentinel result of consumeConstraints, returned in place of a type name.
	 */
	public static final String ALREADY_CONSTRAINED = "already_constrained";

	public ConstraintHolder() {
		this.constraints = new ArrayList<>();
	}

	public ConstraintHolder(List<IndexConstraint> constraints) {
		// Stores the given list itself; a null list makes addConstraint do nothing and
		// isFullyConstrained return true.
		this.constraints = constraints;
	}

	public ConstraintHolder(RfType type) {
		this.constraints = new ArrayList<>();
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public static ConstraintHolder copyOf(ConstraintHolder holder) {
		if (holder == null)
			return null;
		
		ConstraintHolder copy = null;

		if (holder instanceof RecordConstraintHolder) {

			copy = new RecordConstraintHolder(new HashMap<>(((RecordConstraintHolder) holder).memberConstraints));
		} else {
			copy = new ConstraintHolder(new ArrayList<>(holder.getConstraints()));
		}

		copy.setType(holder.getType());
		copy.setVariableName(holder.getVariableName());

		return copy;
	}

	public void addConstraint(IndexConstraint constraint) {
		if (constraints != null)
			constraints.add(constraint);
	}

	/**
	 * just consume a constraint until our total number of constraints are consume
	 * 
	 * @param constraint
	 * @return true if the given constraint was consumed, false if it was ignored
	 */
	public boolean consumeConstraint(IndexConstraint constraint) {
		if (constraint != null && !isFullyConstrained()) {
			// A holder that is not fully constrained has a non-empty list, so index 0 exists; the
			// head is removed only when it accepts the constraint, so pending [A, B] becomes [B].
			if (constraints.get(0).consumeConstraint(constraint)) {
				constraints.remove(0);
				return true;
			} else
				return false;
		} else
			return false;
	}

	public boolean isFullyConstrained() {
		if (constraints != null && !constraints.isEmpty()) {
			for (IndexConstraint constraint : constraints)
				if (!(constraint instanceof OpenIndexConstraint))
					return false;
			return true;
		} else
			return true;
	}

	public List<IndexConstraint> getConstraints() {
		return constraints;
	}

	public String consumeConstraints(IndexConstraint indexConstraint) {
		// On a full holder an open constraint is accepted without comment (null), and any other
		// constraint reports ALREADY_CONSTRAINED.
		if (isFullyConstrained()) {
			return !indexConstraint.isOpen() ? ALREADY_CONSTRAINED : null;
		}

		if (indexConstraint.isVariadicConstraint()) {

			List<IndexConstraint> parts = indexConstraint.unpackVariadicConstraint();
			// Parts are consumed from the last to the first, and once the holder fills up the
			// remaining parts are ignored. The first rejected part is recorded as the last peeled
			// constraint, and the resolved type name of the pending head is returned.
			for (int part = parts.size() - 1; part >= 0; part--) {
				IndexConstraint toConsume = parts.get(part);
				if (isFullyConstrained()) {
					return null;
				}
				if (!consumeConstraint(toConsume)) {
					indexConstraint.setLastPeeledConstraint(toConsume);
					IRfNamedElement fst = constraints.get(0).getConstraintResolvedType();
					return (fst != null ? fst.getName() : null);
				}
			}
		} else if (!consumeConstraint(indexConstraint) && HidUtils.isResolved(constraints.get(0).getHidObject())) {
			if (constraints.get(0) instanceof OpenIndexConstraint) {
				return ALREADY_CONSTRAINED;
			} else {
				IRfNamedElement fst = constraints.get(0).getConstraintResolvedType();
				return (fst != null ? fst.getName() : null);
			}
		}
		return null;
	}

	public RfType getType() {
		return type;
	}

	public void setType(RfType type) {
		this.type = type;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	@Override
	public String toString() {
		// A null list prints as "[]".
		return constraints != null ? constraints.toString() : "[]";
	}
}
