package ro.evvono.vhdldt.model.reflection;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ConstraintHolder for Type Resolved Record Accesses (like rec_inst.rec_ptr.integer) 
 */
public class RecordConstraintHolder extends ConstraintHolder {


	/** Map of Record member and associated constraints */
	protected Map<String, ConstraintHolder> memberConstraints;


	/**
	 * Constructor. Initialize a new map of record constraints
	 */
	public RecordConstraintHolder() {
		// Must be initialised here because addRecordConstraint and the getters dereference the map
		// without a null check.
		memberConstraints = new HashMap<String, ConstraintHolder>();
	}


	/**
	 * Constructor
	 * 
	 * @param memberConstraints Record members and their constraints
	 */
	public RecordConstraintHolder(Map<String, ConstraintHolder> memberConstraints) {
		// The map is stored as given, so later additions also change the caller's map, and a null
		// map makes every other method throw.
		this.memberConstraints = memberConstraints; 
	}


	/**	
	 * Add a new record constraint 
	 *  
	 * @param recName Record member name
	 * @param constraints Constraints on the record member
	 */
	public void addRecordConstraint(String recName, ConstraintHolder constraints) {
		// A repeated member name replaces the earlier constraints.
		memberConstraints.put(recName, constraints);
	}


	/**	
	 * Get Record Constraint Holder 
	 * 
	 * @param recName Name of the record member
	 * @return Constraint holder
	 */
	public ConstraintHolder getMemberConstraintHolder(String recName) {
		return memberConstraints.get(recName);
	}


	/**	
	 * Get list of Constraints for the record member named recName
	 * 
	 * @param recName Name of the record member
	 * @return Collection of constraints
	 */
	public List<IndexConstraint> getRecordConstraints(String recName) {
		ConstraintHolder constraintHolder = memberConstraints.get(recName);
		if (constraintHolder != null) {
			return constraintHolder.getConstraints();
		} 
		// An unknown member yields an immutable empty list, so callers must not add to the result.
		return Collections.emptyList();
	}
}
