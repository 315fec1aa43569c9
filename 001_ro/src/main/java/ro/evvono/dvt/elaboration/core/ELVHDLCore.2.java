package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public interface ELVHDLCore {

	/**
	 * Returns the first rule, in collection order, whose component matches the design; null when
	 * rules are null or empty or the design is null.
	 */
	static IRfConfigurationRule findInstanceRule(IRfInstanceElement instance, IRfDesignElement design,
			Collection<? extends IRfConfigurationRule> rules) {
		if (rules == null || rules.isEmpty()) {
			return null;
		}
		if (design == null) {
			return null;
		}
		// Instances named by earlier LIST rules, so a later OTHERS rule skips them; this relies on
		// LIST rules coming before OTHERS in the collection.
		List<IRfInstanceElement> processedInstances = new ArrayList<>();
		for (IRfConfigurationRule rule : rules) {
			if (!rule.isBlockRule() && design.equals(rule.getComponentElement())) {
				switch (rule.getRuleCoverage()) {
				case LIST:
					if (instance == null) {
						break;
					}
					List<IRfInstanceElement> specificationInstances = rule.getSpecificationInstances();
					if (specificationInstances == null) {
						break;
					}
					for (IRfInstanceElement specificationInstance : specificationInstances) {
						// Instances checked before a match are recorded too, so order inside the
						// list does not matter for a later OTHERS check.
						if (instance.equals(specificationInstance)) {
							return rule;
						}
						processedInstances.add(specificationInstance);
					}
					break;
				// OTHERS matches any non-null instance not already named by an earlier LIST rule
				// for the same component.
				case OTHERS:
					if (instance == null) {
						break;
					}
					if (processedInstances.contains(instance)) {
						break;
					}
					return rule;
				// ALL matches even a null instance.
				case ALL:
					return rule;
				case DEFAULT:
				case CELL:
				case INSTANCE:
				default:
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds the first block rule mapped to this block; for loop generate blocks the rule must also
	 * accept the current loop index.
	 */
	static IRfConfigurationRule findBlockRule(IRfBlockElement block, ELParamValues indexValues,
		   ELParamValues extraGenerateParams, ELManager manager,
			Collection<? extends IRfConfigurationRule> rules) {
		if (block == null || rules == null || rules.isEmpty()) {
			return null;
		}
		for (IRfConfigurationRule rule : rules) {
			if (!rule.isBlockRule()) {
				continue;
			}
			IRfNamedElement design = rule.getResolvedDesignMapping(null);
			if (design instanceof IRfBlockElement && block.equals(design)) {
				if (block.isLoopGenerate() && !isRuleValidForLoopIndex(rule, indexValues, extraGenerateParams, manager)) {
					continue;
				}
				return rule;
			}
		}
		return null;
	}

	/**
	 * Only the first entry of indexValues is read, so with several entries the result depends on
	 * the map's iteration order. Empty or null values reject the rule.
	 */
	static boolean isRuleValidForLoopIndex(IRfConfigurationRule rule, ELParamValues indexValues,
			ELParamValues extraGenerateParams, ELManager manager) {
		if (indexValues == null || indexValues.b()) {
			return false;
		}
		Map.Entry<?, ?> firstEntry = indexValues.d().entrySet().iterator().next();
		DVTNumber value = ((IELParamValue) firstEntry.getValue()).e();
		// A non bit-vector index value makes the rule invalid rather than throwing.
		if (!(value instanceof VlogBitVector)) {
			return false;
		}
		return rule.isValidForIndex(value.d(), extraGenerateParams, manager);
	}

	/**
	 * Binding order: an explicit configuration rule first, then a predefined gate, then a library
	 * search over the liblist.
	 */
	static void bindVhdlInstance(ELInstanceInContext instanceInContext, ELManager elManager) {
		ELInstance childInstance = instanceInContext.a;
		ELInstance parentInstance = instanceInContext.b;
		IRfInstanceElement instance = childInstance.a();
		String typename = instance.getAssociatedTypeName();
		IRfDesignElement instanceDesign = instance.getVHDLPreElaborationDesign();
		// Configuration rules are only looked up for component instantiations, since
		// findInstanceRule matches on the component element.
		if (!DesignUtils.isVHDLComponent(instanceDesign)) {
			instanceDesign = null;
		}
		
		IRfConfiguration config = parentInstance.g();
		ElementPath instancePath = childInstance.b();
		
		IRfNamedElement design = null;
		IRfConfigurationRule rule = null;
		Collection implicitUsedPackages = null;
		if (instanceDesign != null && !(config instanceof DVTImplicitConfiguration)) {
			rule = findInstanceRule(instance, instanceDesign, parentInstance.h());
			if (rule != null) {
				design = rule.getResolvedDesignMapping(instancePath);
				implicitUsedPackages = ELUtils.a(rule);
			}
		}
		ELLiblist liblist = ELUtils.a(parentInstance, config);
		// With no usable liblist the child keeps the parent configuration, gets the marker
		// constant and is reported; no design is bound.
		if (liblist == null || liblist.a()) {
			childInstance.a(config);
			childInstance.a(ELConstants.i);
			elManager.a(ElaborationDebugZone.FIRST_PASS, false, "INVALID_LIBLIST: Liblist is empty for ''{0}''",
					instance, instancePath, instance.getName());
			return;
		}
		if (design == null) {
			design = instance.getPredefinedGate();
		}
		if (design == null) {
			// The enclosing library of the parent's design is passed to the search, or null when
			// the parent has no design.
			IRfNamedElement currentDesign = parentInstance.a(false);
			BindingRuleWrapper bindingRule = ELCore.a(instance, typename, instancePath,
				liblist, config, (currentDesign != null) ? currentDesign.getEnclosingLibrary() : null,
				ELUtils.a((IRfScopeElement) instance));
			if (bindingRule != null) {
				design = bindingRule.design;
				rule = bindingRule.rule;
			}
		}
		ELCore.a(childInstance, parentInstance, instance, design, typename, liblist, config, rule,
				implicitUsedPackages, instanceInContext.f(), instanceInContext.c,elManager);
	}

}
