package ro.evvono.vlogdt.model.reflection;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;

public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope{


	
	/**
	 * Contains the name of the element.
	 */
	private String fName;

	/**
	 * Indicates whether this element name is escaped.
	 */
	private boolean fEscaped;
	
	/**
	 * Auxiliary list to keep the scope's definitions.
	 */
	protected transient ListContainer<RfDefElement> fDefs;

	// sets of element classes used for filtering
	protected final static Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS = new HashSet<>();
	/**
	 * A superset of NAMED_ACTIONS_OR_EXPECTS that also admits fields and functions, including
	 * their autodefined variants. When a class is added to the smaller set it should also be added
	 * here to keep that relation.
	 */
	protected final static Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS = new HashSet<>();
	/**
	 * A subset of NAMED_ACTIONS_OR_EXPECTS that leaves out RfAssertExpect.
	 */
	protected final static Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS = new HashSet<>();
	
	/**
	 * Private and filled only in the static block below, with no reader in this class.
	 */
	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<>();
	
	/**
	 * Nested class holding the NamedElement's names cache.
	 */
	public final static class NamesCache implements Serializable
	{
		/**
		 * Serializable with a fixed version id, so the cache can be written out with its owner.
		 * Changing the field layout needs a new id to avoid loading incompatible data.
		 */
		private static final long serialVersionUID = 1L;
		
		private Set<String> fActionBlockNames;
		private Set<String> fPureFuncNames;
		/**
		 * Maps each name to its element, unlike the other fields, which only record whether a name
		 * is present.
		 */
		private Map<String, RfNamedElement> fEnumNames;
		private Set<String> fParamNames;
		private Set<String> fTypeParamNames;
		private Set<String> fVirtualFuncNames;
		
		public Set<String> getfActionBlockNames(){return fActionBlockNames;}
		public Set<String> getfPureFuncNames(){return fPureFuncNames;}
		public Map<String, RfNamedElement> getfEnumNames(){return fEnumNames;}
		public Set<String> getfParamNames(){return fParamNames;}
		public Set<String> getfTypeParamNames(){return fTypeParamNames;}
		public Set<String> getfVirtualFuncNames(){return fVirtualFuncNames;}
		public void setfEnumNames(Map<String, RfNamedElement> fEnumNames) {this.fEnumNames = fEnumNames;}
	}
	
	
	static {
		NAMED_ACTIONS_OR_EXPECTS.add(RfActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS.add(RfNamedActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS.add(RfAssertExpect.class);
		
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfNamedActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAssertExpect.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfField.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAutodefinedField.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfFunction.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAutodefinedFunction.class);
		// Only the two action block classes go in here, so an assert expect is not accepted by a
		// filter that uses this set.
		NAMED_ACTIONS.add(RfActionBlock.class);
		NAMED_ACTIONS.add(RfNamedActionBlock.class);

		// RfPrimitive is added twice to this set; the second add has no effect because the
		// collection is a HashSet.
		namedElementClasses.add(RfPackage.class);
		namedElementClasses.add(RfClass.class);
		namedElementClasses.add(RfPrimitive.class);
		namedElementClasses.add(RfInterface.class);
		namedElementClasses.add(RfModule.class);
		namedElementClasses.add(RfChecker.class);
		namedElementClasses.add(RfProgram.class);
		namedElementClasses.add(RfCuname.class);
		namedElementClasses.add(RfPrimitive.class);
		namedElementClasses.add(RfFunction.class);
	
	    DVTRfUtils.MEMBERS_DESIGN.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfModule.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfProgram.class);

	    
	    DVTRfUtils.MEMBERS_METHOD.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfPredefinedFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfDeprecatedFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfNonStandardFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfUserDefinedSystemFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfAutodefinedFunction.class);
	    

	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedEventType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfVirtualClockingBlock.class);
	    

	    
	    // Same membership as MEMBERS_TYPES except that fields, the predefined event type, and the
	    // virtual modport and clocking block classes are left out.
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfDiscipline.class);


	    // Same membership as MEMBERS_TYPES except that every type alias class, the packages, the
	    // compilation unit class and the predefined event type are left out; fields are kept.
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfVirtualClockingBlock.class);

	    
	    
	    
	    // The widest of these sets. It covers types, functions, instances, blocks, constraints and
	    // the analog mixed-signal elements, so a filter built on it accepts almost every named
	    // member.
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAssertExpect.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfGenerateBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfGeneratesContainer.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModport.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutodefinedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModportFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNonStandardFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfUserDefinedSystemFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfDeprecatedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInstance.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInstance.RfBindInstance.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfClockingBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfConstraint.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutoDefinedConstraint.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPropertySequence.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNamedActionBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNature.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfConnectRules.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfParamset.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfField.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPort.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCovercross.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfVirtualClockingBlock.class);
	    
	    // Lists the elements that can carry parameters, including the specialized class and
	    // specialized virtual interface.
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfSpecializedClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfModule.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfLibrary.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfAutodefinedFunction.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfActionBlock.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfGenerateBlock.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfSpecializedVirtualInterface.class);
	    
	    // Only the specialized forms go here; their generic bases are registered in
	    // MEMBERS_GENERIC_TYPE_ELEMENTS below.
	    DVTRfUtils.MEMBERS_SPECIALIZED.add(RfSpecializedClass.class);
	    DVTRfUtils.MEMBERS_SPECIALIZED.add(RfSpecializedVirtualInterface.class);
	    
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfInterface.class);
	    
	    DVTRfUtils.MEMBERS_CONFIG.add(RfConfiguration.class);
	    // Copies the current contents of IncrementalDeltaContainer.scopeElementClasses at the
	    // moment this block runs. Classes added to that set afterwards are not picked up here.
	    RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.addAll(IncrementalDeltaContainer.scopeElementClasses);
	}
	


	@Override
	public boolean isInsideEncrypted()
	{
		// A null or empty definitions list means there is nothing to vouch for the element, so it
		// is treated as not encrypted rather than vacuously encrypted.
		if (fDefs != null && !fDefs.isEmpty())
		{
			// Holds only when there is at least one definition and every one of them reports being
			// inside an encrypted region; a single unencrypted definition makes the whole element
			// count as not encrypted.
			Iterator iterator = fDefs.iterator();
			while (iterator.hasNext())
			{
				// Stops at the first unencrypted definition, so the cost is proportional to how
				// far that definition sits in the list, not to the list length.
				if (!((RfDefElement) iterator.next()).isInsideEncrypted())
					return false;
			}
		}
		else return false;
		
		// Reached only after every definition was checked and none returned false.
		return true;
	}
	
}
