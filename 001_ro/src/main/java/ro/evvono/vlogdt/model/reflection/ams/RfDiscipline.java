/*
 * Models a Verilog-AMS discipline, which refers to a potential nature and a flow nature. The
 * nature names are set as strings, and getPotential and getFlow resolve them lazily in the
 * enclosing scope, caching the RfNature in transient fields. removeDef clears both the names and
 * those caches. getAccessFunction looks for an "access" attribute on the potential nature first,
 * then on the flow nature, and compares its value with the requested name. As a type, a discipline
 * borrows packing, bit size and bit-vector evaluation from the scalar LOGIC type.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * Used for Verilog_AMS
 * Discipline (discipline discipline_name; enddiscipline)
 */
public class RfDiscipline extends RfMembersHolder implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public RfDiscipline(String name, boolean isAnonymousScopeElement) {
    super(name, isAnonymousScopeElement);
	}
	
  @Override
  public void removeDef(IncrementalDeltaContainer deltaC, RfDefElement def) {
    // Clearing the names as well as the cached natures makes getPotential and getFlow return null
    // until new names are set, instead of returning natures resolved earlier.
    this.potentialNatureName = null;
    this.potentialNature = null;
    this.flowNatureName = null;
    this.flowNature = null;
    
    super.removeDef(deltaC, def);
  }

  @Override
  public String getSignature(RfTypesResolver typesResolver) {
    return "discipline " + printScope() + getName();
	}

  @Override
  public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
    return null;
  }

  @Override
  protected void resolveHids(ConfigInfo configuration, Set<Class<? extends IRfScopeElement>> untouchableClazzes,
      byte updateMode, boolean isIncrementalBuild, boolean inlinePackagesAndIncludes, boolean doInVoteMode)
      throws BuildCancelException {
  }
	
	private String potentialNatureName;
	private String flowNatureName;
	/**
	 * Transient caches are not serialized, so after deserialization they start as null and are
	 * resolved again on first access.
	 */
	private transient RfNature potentialNature;
	private transient RfNature flowNature;
	
	public void setPotentialNatureName(String potentialNatureName) {
		this.potentialNatureName = potentialNatureName;
	}
	
	public String getPotentialNatureName() {
		return potentialNatureName;
	}
	
	public void setFlowNatureName(String flowNatureName) {
		this.flowNatureName = flowNatureName;
	}
	
	public String getFlowNatureName() {
		return flowNatureName;
	}
	
	/**
	 * 
	 * @return a resolved RfNature to which the potential of this discipline is bound to
	 */
	public RfNature getPotential() {
		if (potentialNatureName == null) {
			return null;
		}
		
		if (potentialNature != null) {
			return potentialNature;
		}
		
		// If the lookup yields null, nothing is cached, and the next call repeats the lookup.
		potentialNature = getEnclosingScope().getLocalMember(RfNature.class, potentialNatureName, true);
		
		return potentialNature;
	}
	
	/**
	 * 
	 * @return a resolved RfNature to which the flow of this discipline is bound to
	 */
	public RfNature getFlow() {
		if (flowNatureName == null) {
			return null;
		}
		
		if (flowNature != null) {
			return flowNature;
		}
		
		flowNature = getEnclosingScope().getLocalMember(RfNature.class, flowNatureName, true);
		
		return flowNature;
	}
	
	/**
	 * 
	 * @param nature the name of the expected acccess function
	 * @return true if this discipline has an access function associated to the given nature
	 */
	public boolean hasAccessFunction(String nature) {
		// Delegates to getAccessFunction, so the same potential-then-flow search order applies.
		return getAccessFunction(nature) != null;
	}
	
	/**
	 * 
	 * @param nature the name of the expected access function
	 * @return the associated access function for the given nature
	 */
	public RfNatureAttr getAccessFunction(String nature) {
		RfNature potential = getPotential();
		if (potential != null) {
			RfNatureAttr rfNatureAttr = potential.getLocalMember(RfNatureAttr.class, "access", true);
			// The nature argument must not be null, because equals is called on it. Example: with
			// potential access V and flow access I, asking for "I" fails here and returns the
			// flow's attribute below.
			if (rfNatureAttr != null && nature.equals(rfNatureAttr.getAttrValue())) {
				return rfNatureAttr;
			}
		}
		
		RfNature flow = getFlow();
		if (flow != null) {
			RfNatureAttr rfNatureAttr = flow.getLocalMember(RfNatureAttr.class, "access", true);
			if (rfNatureAttr != null && nature.equals(rfNatureAttr.getAttrValue())) {
				return rfNatureAttr;
			}
		}
		
		// Also reached when neither name is set or neither nature has a matching "access"
		// attribute.
		return null;
	}
	
	@Override
	public boolean isPacked() {
		// Packing and bit size are the same as for the LOGIC scalar type.
		return RfBitVectorScalarType.LOGIC.isPacked();
	}
	
	@Override
	public int getBitSize() {
		return RfBitVectorScalarType.LOGIC.getBitSize();
	}
	
	@Override
	public BitVectorContext getBitVectorContext(IHidEvaluator hidEvaluator, IHidEvaluationGuardian guardian, IRfNamedElement startRef) {
		BitVectorContext bitVectorContext = RfBitVectorScalarType.LOGIC.getBitVectorContext(hidEvaluator, guardian, startRef);
		// The numeric value comes from the LOGIC context, but the type is rebound to this
		// discipline and the given start reference.
		return BitVectorContext.forNumberWithType(bitVectorContext.getNumber(), this, startRef);
	}


   private transient RfNature cachedPotential;
   private transient RfNature cachedFlow;
}
