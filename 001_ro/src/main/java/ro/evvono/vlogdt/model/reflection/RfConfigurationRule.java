/*
 * Holds one configuration rule: its coverage, kind, target element path and library identifiers,
 * plus semantic results set later (the resolved library list and the resolved design mapping),
 * which are transient and so are not serialized. The mapping drives the lookups.
 * getResolvedDesignMapping falls back to an unresolved marker and can narrow a configuration by an
 * instance path, and getParameterOverrides goes on only when the mapping is a design element.
 * Parameter overrides and port connections both walk the parameter value holder of the rule's data
 * type with a path-collecting visitor, and differ only in the qualifiers given to it.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;

/**
 * Reflection model of a SystemVerilog design configuration rule.
 */
public class RfConfigurationRule extends RfAssociatedType implements Serializable, IRfConfigurationRule {
	
	private static final long serialVersionUID = 2L;

	/**
	 * Description of the target element 
	 */
	private ElementPath elementDescription;

	/**
	 * The rule coverage
	 */
	private ConfigCoverage ruleType;
	
	/**
	 * The rule kind 
	 */
	private ConfigKind ruleKind;
	
	/**
	 * The identifiers of the rule's library list
	 */
	private List<Identifier> identifiersList;

	/**
	 * Transient Values - Semantic data
	 */
	transient private List<IRfLibraryElement> resolvedLibList;
	/**
	 * Being transient, the mapping is not written with the object; getResolvedDesignMapping treats
	 * a null value as unresolved.
	 */
	transient private IRfNamedElement resolvedDesignMapping;
	
	/**
	 * Shared fallback handed to the superclass when the constructor gets a null data type, so the
	 * superclass always receives a non-null type.
	 */
	private static final DataType emptyDataType = new DataType("");
	
	public RfConfigurationRule(String name,
					ConfigCoverage ruleType,
					ConfigKind ruleKind, 
					ElementPath elemDescription,
					List<Identifier> identifiersList, DataType dataType) {
		
		super(name, false, (dataType != null) ? dataType : emptyDataType);
		
		this.ruleType = ruleType;
		this.ruleKind = ruleKind;
		this.identifiersList = identifiersList;
		this.elementDescription = elemDescription;
	}

	@Override
	public ConfigCoverage getRuleCoverage() {
		return ruleType;
	}

	@Override
	public ConfigKind getRuleKind() {
		return ruleKind;
	}
	
	@Override
	public List<Identifier> list() {
		return identifiersList;
	}
	
	@Override
	public void setResolvedLiblist(List<IRfLibraryElement> list) {
		resolvedLibList = list;
	}
	
	@Override
	public void setResolvedDesignMapping(IRfNamedElement obj) {
		resolvedDesignMapping = obj;
	}
	
	@Override
	public IRfNamedElement getResolvedDesignMapping(ElementPath path) {
		if (resolvedDesignMapping == null) {
			// A rule whose mapping was never set answers with the shared unresolved marker instead
			// of null.
			return ELConstants.unresolvedTypeElement;
		}

		// get the corresponding configuration element, if an instance path is being used
		if (resolvedDesignMapping instanceof IRfConfiguration && path != null) {
			// Only a configuration can be narrowed by an instance path; with a null path, or with
			// any other kind of element, the mapping itself is returned.
			return ((IRfConfiguration) resolvedDesignMapping).getRelativeConfig(path);
		}
		
		return resolvedDesignMapping;
	}

	@Override
	public ElementPath getElementDescription() {
		return elementDescription;
	}
	
	@Override
	public List<IRfLibraryElement> getResolvedLiblist() {
		return resolvedLibList;
	}

	@Override
	public String getSignature(RfTypesResolver context) {
		return "config rule";
	}

	@Override
	public Map<String, HidOperatorWrapper> getParameterOverrides(boolean resolve, boolean withMessages) {
		// Passing null skips the instance-path narrowing, so only a mapping that is itself a
		// design element gets past the check below.
		IRfNamedElement rule = getResolvedDesignMapping(null);
		if (!(rule instanceof IRfDesignElement)) {
			return null;
		}
		
		DataType dataTypeFull = getDataType();
		if (dataTypeFull != null && dataTypeFull.fParamValuesHolder != null) {
			 
			// collect the HidOperator objects in the parameter value assignments of the used design element
			HidOperatorVisitorWithPaths ho = new HidOperatorVisitorWithPaths(ELConstants.genericValueQualifiers, withMessages);
			// The visitor gathers the operators matching genericValueQualifiers together with
			// their paths; these are then matched against the parameters collected from the design
			// element's port list.
			dataTypeFull.fParamValuesHolder.visitHidObject(null, ho);
			
			// match the collected param values against the parameters of the design element
			return internalGetParameterOverrides((IRfDesignElement) rule, 
														ELUtils.collectPortListParameters((IRfDesignElement) rule, this),  
														resolve, 
														ho.getObjectsWithPaths());
		}
		
		// Null, not an empty map, when the data type carries no parameter values.
		return null;
	}	
	
	@Override
	public List<HidOperatorWrapper> getPortConnections(boolean resolve,
			boolean separate, boolean withMessages) {

		DataType dataTypeFull = getDataType();
		if (dataTypeFull != null && dataTypeFull.fParamValuesHolder != null) {
			// collect the HidOperator objects in the port connections of the used design element
			HidOperatorVisitorWithPaths ho = new HidOperatorVisitorWithPaths(ELConstants.portConnectionQualifiers, withMessages);
			dataTypeFull.fParamValuesHolder.visitHidObject(null, ho);
			
			return ho.getObjectsWithPaths();
		}
		
		return null;		
	}

	@Override
	public String toString() {
		return ruleType.toString() + " rule " + ruleKind.toString() + " for: " + elementDescription; 
	}

}
