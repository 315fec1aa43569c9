/*
 * Represents a VHDL configuration rule and lazily derives, from its hid holder, the specification
 * operator with its coverage, target and instances. These results are cached in fields that
 * deepClean and removeDef clear. Block rules resolve to the configured block element, other rules
 * to the configured component element, and member and import lookups are delegated to whichever of
 * these is found. isValidForDesign and isValidForIndex decide whether a block rule applies to a
 * design element or to a generate index, evaluating index expressions through the elaboration
 * utilities. checkImplicitPortConnections compares entity and component ports and reports
 * mismatches to the project.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * Stores a VHDL configuration rule
 */
public class RfConfigurationRule extends RfRulesContainer implements Serializable, IRfConfigurationRule {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared initial data type given to every new rule by the constructor, which also starts the
	 * binding kind as ASSOC_UNKNOWN.
	 */
	private static final DataType emptyDataType = new DataType("");
	
	public RfConfigurationRule(String name) {
		super(name, emptyDataType, IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN);
	}

	@Override
	public ConfigCoverage getRuleCoverage() {
		return internalGetCoverage();
	}

	@Override
	public ConfigKind getRuleKind() {
		// Always USE, for block rules as well as binding rules.
		return ConfigKind.USE;
	}
	
	public IRfAssociatedType.AssocTypeKind getBindingKind() {
		return getAssociatedTypeKind();
	}
	
	public DataType getBindingDataType() {
		return getDataType();
	}
				
	@Override 
	public List<Identifier> list() { return null; }

	@Override
	public void setResolvedLiblist(List<IRfLibraryElement> resolvedLiblists) {}
	
	@Override
	public void setResolvedDesignMapping(IRfNamedElement resolvedDesignMapping) {}

	@Override
	public IRfNamedElement getResolvedDesignMapping(ElementPath elementPath) {
		// Block rules map to the configured block, which is null when the specification target
		// does not resolve to a block element.
		if (isBlockRule()) {
			return getBlockElement();
		}
		
		// An entity is mapped to its architecture, when it has one
		IRfNamedElement resolvedElement = getAssociatedType();
		if (resolvedElement instanceof RfEntity) {
			RfArchitecture arch = ((RfEntity) resolvedElement).getArchitecture();
			if (arch != null) {
				return arch;
			}
		}
		
		// A configuration is not returned itself but asked for its sub-configuration at the given
		// element path.
		if (resolvedElement instanceof IRfConfiguration) {
			return ((IRfConfiguration)resolvedElement).getRelativeConfig(elementPath);
		}
		
		return resolvedElement;	
	}
	
	@Override
	public ElementPath getElementDescription() { return null; }
	@Override 
	public List<IRfLibraryElement> getResolvedLiblist() { return null; }
	
	@Override
	public void deepClean() {
		super.deepClean();
		
		// Clears every cached specification result, so the next getter visits the hid holder again
		// instead of returning stale values.
		specification = null;
		specificationTarget = null;
		specificationTargetElement = null;
		specificationCoverage = null;
		specificationInstances = null;
	}
	
	@Override 
	public void removeDef(RfDefElement elem) {
		super.removeDef(elem);
		
		// Same cache reset as deepClean, so the specification is resolved again against the
		// remaining definitions.
		specification = null;
		specificationTarget = null;
		specificationTargetElement = null;
		specificationCoverage = null;
		specificationInstances = null;
	}
	
	@Override
	public String toString() {
		// Produces "<name ** bindingKind ** dataType>", or "<name ** bindingKind>" when the
		// binding data type is null.
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(getName());
		sb.append(" ** ").append(getBindingKind());
		DataType dataType = getBindingDataType();
		if(dataType != null) {
			sb.append(" ** ").append(dataType);
		}
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 * Acts as the cache marker: null means not yet resolved, and all four fields below are derived
	 * from it.
	 */
	private IHidOperator specification;
	private ConfigCoverage specificationCoverage;
	private IHidObject specificationTarget;
	private IRfNamedElement specificationTargetElement;
	private List<RfInstance> specificationInstances;
	
	/**
	 * Finds the configuration rule specification and derives its coverage, target and instances
	 */
	private void resolveSpecification() {
		// Only a found specification is cached; when none exists, every call repeats the visit
		// over the hid holder.
		if(specification != null) return;
		RfHidHolder hidlist = getHidHolder();
		if(hidlist == null) return;
		
		// The visitor walks only IRfHidOperatorLayer objects (see getType) and returning false
		// ends the walk at the first config rule specification.
		hidlist.visitHidObject(null, new IHidVisitor() {
			@Override
			public boolean visit(IHidObject object) {
				return findConfigRuleSpecification((IRfHidOperatorLayer)object);
			}
			
			// Stops the visit once the specification is found
			public boolean findConfigRuleSpecification(IRfHidOperatorLayer hidOperator) {
				if(hidOperator.isConfigRuleSpecification()) {
					specification = hidOperator;
					return false;
				}
				return true;
			}
			
			@Override
			public Class<IRfHidOperatorLayer> getType() {
				return IRfHidOperatorLayer.class;
			}
		});
		// Derived fields are reset before recomputing, so a target element set earlier through
		// setSpecificationTargetElement is discarded here.
		if(specification != null) {
			specificationTarget = null;
			specificationTargetElement = null;
			specificationCoverage = null;
			specificationInstances = null;
			
			switch(specification.getOperatorKind()) {
			// A unary specification covers all instances; its left value becomes the target only
			// when it is a plain hid or an access.
			case UNARY_OPERATOR:
				specificationCoverage = ConfigCoverage.ALL;
				IHidObject target = specification.getLHValue();
				switch(target.getHidKind()) {
				case HID:
				case ACCESS:
					specificationTarget = target;
					break;
				default:
					break;
				}
				break;
			default:
				// Otherwise the left value selects the covered instances and the right values hold
				// the target.
				IHidObject hidValue = specification.getLHValue();
				if(hidValue != null) {
					switch(hidValue.getHidKind()) {
					case HID:
					case OPERATOR:
					{
						// Hids and operators are flattened without implicits and only elements
						// that are RfInstance are kept, so two hids of which one names an instance
						// yield a one-element list.
						specificationCoverage = ConfigCoverage.LIST;
						List<RfInstance> instList = new ArrayList<RfInstance>();
						for(IHid hid : HidUtils.flattenToHids(hidValue, HidFlatteningOption.IMPLICITS_EXCLUDED)) {
							IRfNamedElement elem = hid.getElement();
							if(elem instanceof RfInstance) {
								instList.add((RfInstance)elem);
							}
						}
						specificationInstances = instList;
						break;
					}
					case IMPLICIT:
					{
						// An implicit left value sets ALL or OTHERS; if it is neither, coverage
						// stays null.
						RfHidImplicit implicit = (RfHidImplicit) hidValue;
						if(implicit.isAll()) {
							specificationCoverage = ConfigCoverage.ALL;
						} else if(implicit.isOthers()) {
							specificationCoverage = ConfigCoverage.OTHERS;
						}
						break;
					}
					default:
						break;
					}
				}

				ListContainer list = specification.getRHValues();
				// A target is taken only when there is exactly one right value; zero or several
				// leave it null.
				if((list != null) && (list.size() == 1)) {
					specificationTarget = (IHidObject)list.get(0);
				}
				break;
			}
		}
	}

	@Override
	public List<RfInstance> getSpecificationInstances() {
		resolveSpecification();
		return specificationInstances;
	}

	public ConfigCoverage internalGetCoverage() {
		resolveSpecification();
		return specificationCoverage;
	}
	
	public IHidOperator getSpecification() {
		resolveSpecification();
		return specification;
	}

	public IRfNamedElement getSpecificationTargetElement() {
		resolveSpecification();
		
		// Derived lazily and cached; while the target is null or of another hid kind it stays null
		// and is recomputed on every call.
		if(specificationTargetElement == null) {
			if(specificationTarget != null) {
				switch(specificationTarget.getHidKind()) {
				case HID:
					specificationTargetElement = ((Hid)specificationTarget).getElement();
					break;
				case ACCESS:
					// For an access the parent hid's element is the default target.
					specificationTargetElement = ((HidAccess)specificationTarget).getParentHid().getElement();
					// A block selected through the access takes precedence over its parent
					List<IHidObject> selects = ((HidAccess)specificationTarget).getSelects();
					if(selects != null && !selects.isEmpty()) {
						IHidObject targetChild = selects.get(0);
						if(HidUtils.isHid(targetChild)) {
							IRfNamedElement elem = ((Hid)targetChild).getElement();
							if(elem instanceof RfBlock) {
								specificationTargetElement = elem;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
		
		return specificationTargetElement;
	}
	
	public IHidObject getSpecificationTarget() {
		resolveSpecification();
		return specificationTarget;
	}
	
	protected void setSpecificationTargetElement(IRfNamedElement elem) {
		specificationTargetElement = elem;
	}
	
	public IRfBlockElement getBlockElement() {
		// Non-block rules never have a block element, even when the target resolves to one.
		if (!isBlockRule()) {
			return null;
		}
		
		IRfNamedElement block = getSpecificationTargetElement();
		return (block instanceof IRfBlockElement ? (IRfBlockElement) block : null);
	 }

	@Override
	public RfComponent getComponentElement() {
		// Block rules never have a component element; otherwise the target element is returned
		// only when DesignUtils recognises it as a VHDL component.
		if (isBlockRule()) {
			return null;
		}
		
		IRfNamedElement specificationTargetElement = getSpecificationTargetElement();
		return (DesignUtils.isVHDLComponent(specificationTargetElement) ? (RfComponent) specificationTargetElement : null);
	}
	
	/**
	 * Returns the block element for block rules, otherwise the component element
	 */
	public RfNamedElement getSpecificationElement() {
		// A block element that is not an RfNamedElement falls through to getComponentElement,
		// which returns null for block rules.
		IRfBlockElement specEl = getBlockElement();
		if (specEl instanceof RfNamedElement) {
			return (RfNamedElement) specEl;
		}
		return getComponentElement();
	}
	
	/**
	 * Checks if this is a non-block rule without a binding data type
	 */
	public boolean isIncrementalConfiguration() { 
		return (getBindingDataType() == null && !isBlockRule()); }
	
	@Override
	public boolean isBlockRule() {
		// The binding kind alone decides whether this is a block rule.
		if (getBindingKind() == IRfAssociatedType.AssocTypeKind.ASSOC_BLOCK)  { return true; }
		return false; 
	}

	/**
	 * Returns the block element when this block rule applies to the given design element (its architecture or
	 * entity), the element itself when no block element is known and it is a Verilog element, null otherwise
	 */
	@Override
	public IRfDesignElement isValidForDesign(IRfDesignElement scope) {
		// Non-block rules and a null scope always give null.
		if (isBlockRule() && scope != null) {
			IRfBlockElement blkEl = getBlockElement();
			
			if (blkEl == null) {
				// With no known block element only a Verilog scope is accepted, and it is returned
				// as is.
				return (scope.getLanguageKind() == LanguageKind.VLOG ? scope : null);
			}

			// An architecture scope matches when it equals the block element, an entity scope when
			// it equals the block's entity; either way the block element is returned.
			return 
					((DesignUtils.getDesignKind(scope) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE && scope.equals(blkEl))
					|| (DesignUtils.getDesignKind(scope) == IRfNamedElement.ElementKind.VHDL_ENTITY && scope.equals(blkEl.getEntity()))
					? blkEl
					: null);
		}
		return null;
	}
	
	@Override
	public boolean isValidForIndex(int forGenerateIndex, ELParamValues paramValues, ELManager elabManager) {
		// The block element lookup also resolves the specification, so it is checked before the
		// specification is read below.
		if (!isBlockRule()) {
			return false;
		}
		if (getBlockElement() == null) {
			return false;
		}
		// Only unary specifications can match a generate index; all other operator kinds give
		// false.
		if (specification.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
			IHidObject target = specification.getLHValue();
			switch(target.getHidKind()) {
				case HID:
					// A plain hid carries no index, so it applies to every generate index.
					return true;
				case ACCESS: {
						List<IHidObject> selects = ((HidAccess)target).getSelects();
						if (selects != null && !selects.isEmpty()) {
							IHidObject iter = selects.get(0);
							if (!HidUtils.isHid(iter)) {
								// The selection is an index expression; evaluate it and compare with the generate index
								IELParamValue evalValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(iter,
										(IHidEvaluator) paramValues.createHidEvaluator(this, null, elabManager),
										(BitVectorContext) null,
										ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.GENERATE_BLOCK,
												this, null, false, elabManager)));
								// An undefined result cannot be compared with the index and never
								// matches.
								if (ELUtils.isUndefined(evalValue)) {
									return false;
								}

								DVTNumber number = evalValue.getNumber();
								if (number.hasUnknownBits()) {
									return false;
								}
									
								// For example, a select evaluating to 3 matches forGenerateIndex 3
								// and rejects 2.
								if ((number != null) && (number.intValue2() == forGenerateIndex)) {
									return true;
								}
								return false;
							}
							// A select that names a block, or any other hid, does not match an
							// index.
							if (((Hid)iter).getElement() instanceof RfBlock) {
								return false;
							}
						}
						return false;
				}
				case OPERATOR:
					return false;
				default:
					break;
			}
		}
		return false;
	}
	
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members, Class<T> filterType, String member,
			List<String> param, int paramType, boolean local, IRfNamedElement.AccessModifier modifiers, IRfElementFilter filter)
			throws MaxSizeReachedException {
				
		// Lookups for configuration rules use this rule's own container; every other type is
		// looked up in the specified element.
		if (filterType == RfConfigurationRule.class) {
			super.getLocalMembers(members, filterType, member, param, paramType, local, modifiers, filter);
			return;
		}
		
		// Other members are looked up in the specified element
		RfNamedElement specificationElement = getSpecificationElement();
		// With no block or component element there is nothing to search and the collection is left
		// unchanged.
		if (specificationElement == null) {
			return;
		}
		
		specificationElement.getLocalMembers(members, filterType, member, param, paramType, local, modifiers, filter);
	}
	
	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(boolean flatten, Class<T> filterType) {
				
		if (filterType == RfConfigurationRule.class) {
			return super.getLocalMembers(flatten, filterType);
		}
		
		RfNamedElement specificationElement = getSpecificationElement();
		if (specificationElement == null) {
			// Unlike the collection variant, this returns null rather than an empty list when no
			// element is specified.
			return null;
		}

		return specificationElement.getLocalMembers(flatten, filterType);
	}
	
	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, 
			IRfNamedElement p) {
				
		// Named lookups always go to the specified element, whatever classes are requested.
		RfNamedElement specificationElement = getSpecificationElement();
		if (specificationElement == null) {
			return null;
		}

		return specificationElement.getLocalMember(classes, name, p);
	}
	
	@Override
	public List<ImportInfo> getWildcardUse() {
		// The rule's own imports come first, followed by those of the configured block when it is
		// an RfBlock; the result is never null, possibly empty.
		List<ImportInfo> import_list = new ArrayList<ImportInfo>(2);
		
		List<ImportInfo> imports = super.getWildcardUse();
		if ((imports != null) && !imports.isEmpty()) {
			import_list.addAll(imports);
		}
		
		// Imports visible in the configured block are also visible here
		IRfBlockElement blkElement = getBlockElement();
		imports = (blkElement instanceof RfBlock ? ((RfBlock) blkElement).getWildcardUse() : null);
		if ((imports != null) && !imports.isEmpty()) {
			import_list.addAll(imports);
		}
		
		return import_list;
	}
	
	
	@Override
	public List<ImportInfo> getExplicitUse() {
		List<ImportInfo> import_list = new ArrayList<ImportInfo>(2);
		
		List<ImportInfo> imports = super.getExplicitUse();
		if ((imports != null) && !imports.isEmpty()) {
			import_list.addAll(imports);
		}
		
		IRfBlockElement blkElement = getBlockElement();
		// Same merge order as getWildcardUse: rule imports first, then the block's explicit
		// imports.
		imports = (blkElement instanceof RfBlock ? ((RfBlock) blkElement).getExplicitUse() : null);
		if ((imports != null) && !imports.isEmpty()) {
			import_list.addAll(imports);
		}
		
		return import_list;
	}
	
		
	@Override
	public Map<String,HidOperatorWrapper> getParameterOverrides(boolean resolve, boolean fullPath) {
		RfProject rfPrj = getRfProject();
		
		// The configuration info is built for this rule's project and enclosing library, and the
		// overrides are transformed against the design resolved for this rule.
		ConfigInfo configInfo = new ConfigInfo(false, rfPrj, getEnclosingLibrary(),
				true, IBuildConfigParserConstants.ToolCompat.DVT);
		
		return getAndTransformParameterOverrides(
				ELUtils.getResolvedDesign(this),
				resolve, 
				rfPrj,
				configInfo);
	}

	@Override 
	public List<HidOperatorWrapper> getPortConnections(boolean useInstance, 
			boolean useAttrInstances, boolean only_ports) {
		// Collects hid operators under the port connection qualifiers that
		// HidOperatorVisitorWithPaths finds for this rule.
		return HidOperatorVisitorWithPaths.getHidOperators(this, 
				ELConstants.portConnectionQualifiers, 
				true, 
				false
			);
	}
	
	@Override
	protected void internalResolveType(ConfigInfo configInfo, RfProject rfPrj, 
			boolean keepUnknowns, boolean includeIntScope, boolean enableRecovery) {
		// Delegates to the container's type resolution unchanged.
		super.internalResolveType(configInfo, rfPrj, keepUnknowns, includeIntScope, enableRecovery);
	}
	
	/**
	 * Reports ports of the entity and of the configured component that do not match when the ports are mapped implicitly
	 */
	protected void checkImplicitPortConnections(IRfDesignElement implEntity, 
			Map<String,IRfPortElement> entityPorts, ParserPath specifiedEntity, 
			boolean hasAliases, RfProject rfPrj) {
				
		// Any null argument ends the check silently, as does a rule without aliases.
		if (implEntity == null || entityPorts == null || specifiedEntity == null || rfPrj == null) {
			return;
		}
		
		if (!hasAliases) {
			return;
		}
		
		IRfDesignElement implElement = getComponentElement();
		// Only rules that resolve to a component can be compared; block rules return here.
		if (implElement == null) {
			return;
		}
		
		// Union of lower-case names of component and entity ports, so a name present on both sides
		// is checked only once.
		HashSet<String> expectedPorts = new HashSet<String>();
		List<? extends IRfPortElement> implPorts = implElement.getLocalPortsNoAliases();
		if (implPorts != null) {
			for (IRfNamedElement port : implPorts) {
				expectedPorts.add(port.getLowerCaseName());
			}
		}
		for (IRfNamedElement port : entityPorts.values()) {
			expectedPorts.add(port.getLowerCaseName());
		}
		
		int coloff = getOffset();
		// Reports span from the rule offset over the name length for implicit configuration rules,
		// and over three columns otherwise.
		int colend = coloff + (this instanceof RfImplicitConfigurationRule 
			? ((RfImplicitConfigurationRule) this).getName().length() : 3);
		int linenum = getLine();
		// Each name falls into one case: missing from the component, missing from the entity, a
		// type mismatch, or a direction mismatch.
		for (String port : expectedPorts) {
			IRfPortElement entiportProbe = entityPorts.get(port);
			IRfPortElement compportProbe = implElement.getPortWithPrefix(port, 9);

			if (compportProbe == null) {
				// Entity ports with a default value may be left unconnected
				String initValue = entiportProbe.getInitialValue(true);
				// A port with an empty or absent initial value must be present on the component.
				if (initValue == null || initValue.isEmpty()) {
					String direction = DVTStringUtil.toDisplayString(entiportProbe.getDirectionString());
									
					// A missing input port is reported as INVALID_IMPLICIT_PORT_MAP with first
					// argument 1; any other direction as IMPLICIT_PORT_MAP with first argument 2.
					if (entiportProbe.isInput()) {
						rfPrj.addSemanticError(1,
								"INVALID_IMPLICIT_PORT_MAP: {0} {1} port ''{2}.{3}'' not in the list of {4} ''{5}'' ports",
								getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity, "Entity", 
								direction, implEntity.getName(), entiportProbe.getName(), 
								"component", implElement.getName());
					} else {
						rfPrj.addSemanticError(2,
								"IMPLICIT_PORT_MAP: {0} {1} port ''{2}.{3}'' not in the list of {4} ''{5}'' ports",
								getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity, "Entity", 
								direction, implEntity.getName(), entiportProbe.getName(), 
								"component", implElement.getName());
					}
				}
			} else {
				if (entiportProbe == null) {
					// A component port with no entity counterpart is reported and skipped, because
					// the checks below need both ports.
					String direction = DVTStringUtil.toDisplayString(compportProbe.getDirectionString());
					
					rfPrj.addSemanticError(1,
						"INVALID_IMPLICIT_PORT_MAP: {0} {1} port ''{2}.{3}'' not in the list of {4} ''{5}'' ports",
						getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity, "Component", 
						direction, implElement.getName(), compportProbe.getName(), 
						"entity", implEntity.getName());
					continue;
				}

				// Type compatibility is checked before direction, so a port pair with mismatched
				// types gets no direction report.
				if (!RfInstance.internalCheckImplicitConfigurationCompatibility(entiportProbe, compportProbe)) {
					// Unresolved types are reported elsewhere
					IRfNamedElement type1 = STransformer.INSTANCE.getBaseType(entiportProbe, false);
					IRfNamedElement type2 = STransformer.INSTANCE.getBaseType(compportProbe, false);
					// A type mismatch is reported only when both base types are resolved.
					if (!(type1 instanceof RfAssociatedType.RfUnresolvedInfo)
							&& !(type2 instanceof RfAssociatedType.RfUnresolvedInfo)) {
						rfPrj.addSemanticError(1,
							"INVALID_IMPLICIT_PORT_MAP: Type mismatch between ''{0}'' of component port ''{1}.{2}'' and ''{3}'' of entity port ''{4}.{2}''",
							getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity,
							((RfAssociatedType) compportProbe).getAssociatedTypeName(), implElement.getName(),
							entiportProbe.getName(), ((RfAssociatedType) entiportProbe).getAssociatedTypeName(), 
							implEntity.getName());
					}
				} else if (compportProbe.isInput() && !entiportProbe.isInput()) {
					String comp_direction = DVTStringUtil.toDisplayString(compportProbe.getDirectionString());
					String ent_direction = DVTStringUtil.toDisplayString(entiportProbe.getDirectionString());
					rfPrj.addSemanticError(1,
						"INVALID_IMPLICIT_PORT_MAP: ''{0}'' component port ''{1}.{2}'' associated with ''{3}'' entity port ''{4}.{2}''",
						getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity,
						comp_direction, implElement.getName(), compportProbe.getName(),
						ent_direction, implEntity.getName());
				} else if (compportProbe.isOutput() && !entiportProbe.isOutput()) {
					String comp_direction = DVTStringUtil.toDisplayString(compportProbe.getDirectionString());
					String ent_direction = DVTStringUtil.toDisplayString(entiportProbe.getDirectionString());
					rfPrj.addSemanticError(1,
						"INVALID_IMPLICIT_PORT_MAP: ''{0}'' component port ''{1}.{2}'' associated with ''{3}'' entity port ''{4}.{2}''",
						getLibPkgScope(), coloff, colend, null, linenum, specifiedEntity,
						comp_direction, implElement.getName(), compportProbe.getName(), ent_direction,
							implEntity.getName());
				}
			}
		}
	}
}
