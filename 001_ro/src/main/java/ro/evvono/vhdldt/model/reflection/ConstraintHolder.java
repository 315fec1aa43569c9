package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;

public class ConstraintHolder {

	private RfType type;
	private String variableName;

	protected List<IndexConstraint> constraints;

	public static final String ALREADY_CONSTRAINED = "already_constrained";


	public ConstraintHolder() {
		this.constraints = new ArrayList<IndexConstraint>();
	}

	public ConstraintHolder(List<IndexConstraint> constraints) {
		this.constraints = constraints;
	}

	public ConstraintHolder(RfType type) {
		this.constraints = new ArrayList<IndexConstraint>();
		this.type = type;
	}

	/**
	 * Returns a copy with fresh list or map containers; the IndexConstraint entries themselves are
	 * shared with the source.
	 */
	public static ConstraintHolder copyOf(ConstraintHolder parent) {
		if (parent == null) {
			return null;
		}
		ConstraintHolder result=null;
		if (parent instanceof RecordConstraintHolder) {
			// A record holder keeps its field constraints in a map, so it is copied as a record
			// holder rather than as a plain list holder.
			RecordConstraintHolder resultRecord = new RecordConstraintHolder(new HashMap<>(((RecordConstraintHolder) parent).memberConstraints));
			result=resultRecord;
		} else {
			// Unlike copyOf, the list-taking constructor stores the list it is given without
			// copying it.
			result = new ConstraintHolder(new ArrayList<>(parent.getConstraints()));
		}
		result.setType(parent.getType());
		result.setVariableName(parent.getVariableName());
		return result;
	}

	public void addConstraint(IndexConstraint constraint) {
		if (constraints != null) {
			constraints.add(constraint);
		}
	}

	/**
	 * Consumes a constraint corresponding to the unconstrained type of the
	 * signal/variable. The previously added constraints will be consumed. The
	 * consumed constraints will be removed.
	 * The return value is true only if the constraint was consumed, and it was
	 * possible to extract it. 
	 * @param constraint
	 *            The constraint the previously added constraints will be
	 *            constrained against.
	 * @return
	 */
	public boolean consumeConstraint(IndexConstraint constraint) {
		// Returns false without touching the list when nothing non-open remains to consume.
		if (constraint == null || isFullyConstrained()) {
			return false;
		}
		// The argument is matched only against the first pending constraint; on success that entry
		// is dropped, so constraints are consumed strictly front to back.
		if (!constraints.get(0).consumeConstraint(constraint)) {
			return false;
		}
		constraints.remove(0);
		return true;
	}

	/**
	 * Tells if all the indexes of the type were extracted. A variable is fully
	 * constrained if it doesn't have constraints, or all of its constraints
	 * are open constraints.
	 * 
	 * @return
	 */
	public boolean isFullyConstrained() {
		// Open constraints never count as pending, so a list holding only open constraints is
		// treated as fully constrained.
		if ((constraints == null) || (constraints.isEmpty())) {
			return true;
		}
		for (IndexConstraint constr : constraints) {
			if (constr instanceof OpenIndexConstraint) {
				continue;
			}
			return false;
		}
		return true;
	}

	public List<IndexConstraint> getConstraints() {
		return constraints;
	}


	public String consumeConstraints(IndexConstraint indexConstraint) {
		// With nothing left to consume, an open constraint is accepted silently and any other is
		// reported as already constrained.
		if (isFullyConstrained()) {
			return indexConstraint.isOpen() ? null : ALREADY_CONSTRAINED;
		}
		if (indexConstraint.isVariadicConstraint()) {
			List<IndexConstraint> unpackVariadicConstraint = indexConstraint
					.unpackVariadicConstraint();
			// Unpacked parts are walked from last to first; each success removes one pending
			// entry, so the walk stops once the holder becomes fully constrained.
			for (int q = unpackVariadicConstraint.size() - 1; q >= 0; --q) {
				IndexConstraint constr = unpackVariadicConstraint.get(q);
				if (isFullyConstrained()) {
					return null;
				}
				if (consumeConstraint(constr)) {
					continue;
				}
				// On the first part that fails, it is remembered on the argument and the name of
				// the type the pending constraint resolves to is returned as the mismatch.
				indexConstraint.setLastPeeledConstraint(constr);
				IRfNamedElement res = constraints.get(0)
						.getConstraintResolvedType();
				return res != null ? res.getName() : null;
			}
		} else {
			boolean consumed = consumeConstraint(indexConstraint);
			// A failed match is reported only when the pending constraint's hid is resolved;
			// unresolved ones yield null so no error is raised on incomplete code.
			if (!consumed && HidUtils.isResolved(constraints.get(0).getHidObject())) {
				if (constraints.get(0) instanceof OpenIndexConstraint) {
					return ALREADY_CONSTRAINED;
				}
				IRfNamedElement res = constraints.get(0)
						.getConstraintResolvedType();
				return res != null ? res.getName() : null;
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
		return constraints!=null?constraints.toString():"[]";
	}


}
