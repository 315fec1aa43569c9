package ro.evvono.vlogdt.linter.svtb;

/**
 * Reference state of one element for the linter: a ReferenceEnum plus three flags, starting as
 * NO_REFERENCE with all flags false.
 */
public class ReferencedInfo {

	/** The enumeration for all the possible references that an RfElement can have */
	public static enum ReferenceEnum {
		REF_AS_IN_PORT,
		REF_AS_OUT_PORT,
		REF_AS_INOUT_PORT,
		REF_AS_IN_PORT_PARENT,
		REF_AS_OUT_PORT_PARENT,
		REF_AS_INOUT_PORT_PARENT,

		REFERENCED,
		NO_REFERENCE,
	}

	private ReferenceEnum fReferenced;

	/** Some candidates (like the Port Connections) don't have a direction for them. Then the following resolving
	 * methods will be applied:
	 * <ul>
	 * <li> If the candidate has at least one reference which is change (like modport io/output, only_output fields from
	 * included instances of an class, non constant value for constant reference, etc.) then the hasChangedReferences
	 * will be set</li>
	 * <li> Else (the candidates don't have references or the references are not changed) then the fReferenced will be
	 * set </li>
	 * </ul> */
	private boolean hasChangedReferences;

	/** Marks that this object has more drivers POJO <code>true</code> if this object has multiple outputs */
	private boolean hasMultipleOutputs;
	/** Marks that this object has more readers POJO <code>true</code> if this object has more multiple inputs */
	private boolean hasMultipleInputs;

	/** Constructor for the ReferencedInfo object; the initial state is {@link ReferenceEnum#NO_REFERENCE} */
	public ReferencedInfo() {
		fReferenced = ReferenceEnum.NO_REFERENCE;
	}

	/** Flag to know if something is already referenced
	 * 
	 * @return the current fReferenced state */
	public boolean isReferenced() {
		// Only REFERENCED counts; every port direction and its _PARENT form yields false here.
		if (fReferenced == ReferenceEnum.REFERENCED) {
			return true;
		}
		return false;
	}

	/** Method that sets the referencing property.
	 * 
	 * @param aReferenced - new referencing state */
	public void setReference(ReferenceEnum aReferenced) {
		fReferenced = aReferenced;
	}

	/** Method that gets the referencing enum.
	 * 
	 * @return the current referencing state */
	public ReferenceEnum getReference() {
		return fReferenced;
	}

	/** Method that returns true in hasChangedReferences is set. Otherwise it returns false.
	 * 
	 * @return the hasChangedReferences state */
	public boolean getHasChangedReference() {
		return hasChangedReferences;
	}

	/** Method that sets the changed references flag.
	 * 
	 * @param aHasChanged - <code>true</code> if has changed references / <code>false</code> otherwise. If has changed
	 *            references is set the fReferenced state will be marked. */
	public void setHasChangedReference(boolean aHasChanged) {
		// Passing true also forces REFERENCED, overwriting any port state. Passing false leaves
		// fReferenced untouched, so the element stays referenced.
		if (aHasChanged) {
			fReferenced = ReferenceEnum.REFERENCED;
		}
		hasChangedReferences = aHasChanged;
	}

	/** Method that returns <code>true</code> if the candidate is referenced in a port connection or has changed
	 * references in continuous assignment having no modport information. Otherwise it returns <code>false</code>.
	 * 
	 * @return <code>true</code> if the candidate is referenced in a port connection or has changed references in
	 *         continuous assignment having no modport information / <code>false</code> otherwise. */
	public boolean isReferencedInPortConnOrContAssign() {
		// Both must hold: REFERENCED set through setReference without the changed flag yields
		// false, while setHasChangedReference(true) alone is enough because it also sets
		// REFERENCED.
		if (isReferenced() && hasChangedReferences) {
			return true;
		}
		return false;
	}

	/** Method that returns <code>true</code> if then object has multiple drivers POJO
	 * 
	 * @return <code>true</code> if the object has multiple drivers <code>false</code> otherwise */
	public boolean hasMultipleOutputs() {
		return this.hasMultipleOutputs;
	}

	/** Method that sets the has multiple drivers flag for this object MUX-DMUX POJO
	 * 
	 * @param aHasMultipleOutputs - flag for multiple drivers */
	public void setHasMultipleOutputs(boolean aHasMultipleOutputs) {
		this.hasMultipleOutputs = aHasMultipleOutputs;
	}

	/** Method that returns <code>true</code> if the object has multiple readers MUX-DMUX POJO */
	public boolean hasMultipleInputs() {
		return this.hasMultipleInputs;
	}

	/** Method that sets the has multiple readers MUX-DMUX POJO
	 * 
	 * @param aHasMultipleInputs - flag for multiple readers */
	public void setHasMultipleInputs(boolean aHasMultipleInputs) {
		this.hasMultipleInputs = aHasMultipleInputs;
	}

	/** Method that resets the flags for the linter rules */
	public void resetLinterFlags() {
		// fReferenced is not reset, so an element marked REFERENCED or with a port state keeps it
		// after this call.
		hasChangedReferences = false;
		hasMultipleInputs = false;
		hasMultipleOutputs = false;

	}
}
