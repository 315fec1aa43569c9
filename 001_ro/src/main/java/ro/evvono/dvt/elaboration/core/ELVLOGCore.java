/*
 * Binds one Verilog instance to a design and hands the result to ELCore.elaborateInstance. Rule
 * lookup uses the parent instance's configuration: a USE rule gives the design directly, and a
 * LIBLIST rule gives the liblist to search. Without either, the liblist comes from
 * ELUtils.resolveLiblist. When no design is known yet, a predefined gate is tried, then
 * ELCore.resolveBinding over the liblist. elaborateVlogInstance/findVlogRule and
 * bindVlogInstance/findConfigRule follow the same steps and fallbacks.
 */
package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface ELVLOGCore {


	public static void elaborateVlogInstance(ELInstanceInContext ctx, ELManager elManager) {

		ELInstance instance = ctx.source;
		ELInstance ctxInstance = ctx.context;
		IRfInstanceElement rfInstance = instance.getElement();
		String targetName = rfInstance.getAssociatedTypeName();

		// --------------------------------------
		// resolve configuration override rules for this instance
		// --------------------------------------

		IRfConfiguration defaultConfig = ctxInstance.getConfiguration();
		ElementPath cePath = instance.getPath();
		ELLiblist cemimLlist = null;
		IRfNamedElement resolvedBlock = null;
		IRfConfigurationRule rule = null;

		// A null or implicit configuration skips all rule lookup, so the rule stays null and the
		// liblist comes only from the context.
		if (null != defaultConfig && !(defaultConfig instanceof DVTImplicitConfiguration)) {
			/* check for a valid use rule */

			// get use rules override, search the CE MIM path or type name
			// if there is a use cell override, look for a target lib
			rule = findVlogRule(defaultConfig, IRfConfigurationRule.ConfigKind.USE, cePath, targetName);

			// A USE rule wins over LIBLIST rules, which are then not looked up, so the liblist
			// still comes from the context below.
			if (rule != null) {
				// a valid use rule is found
				resolvedBlock = rule.getResolvedDesignMapping(cePath);
			} else {
				// look for liblist overrides
				rule = findVlogRule(defaultConfig, IRfConfigurationRule.ConfigKind.LIBLIST, cePath, targetName);
				if (rule != null) {
					// A LIBLIST rule replaces the context liblist for this instance;
					// ELUtils.resolveLiblist is then not called.
					cemimLlist = ELLiblist.of(rule.getResolvedLiblist(), true);
				}
			}
		}

		if (null == cemimLlist) {
			cemimLlist = ELUtils.resolveLiblist(ctxInstance, defaultConfig);
		}

		// Both null and empty liblists stop here, even when a USE rule has already resolved a
		// design. The instance keeps the parent's configuration, gets the unresolved type element,
		// and the error is logged in the FIRST_PASS zone; elaborateInstance is not called.
		if (null == cemimLlist || cemimLlist.isEmpty()) {
			// no liblist to search for a binding
			instance.setConfiguration(defaultConfig);
			instance.setDesign(ELConstants.unresolvedTypeElement);

			elManager.logElementError(
					ElaborationDebugZone.FIRST_PASS,
					false,
					"INVALID_LIBLIST: Liblist is empty for ''{0}''",
					rfInstance,
					instance.getPath(),
					rfInstance.getName());
			return;
		}

		// --------------------------------------
		// search for a binding in the stored liblist using the algos
		// --------------------------------------
		if (null == resolvedBlock) {
			// This is reached only when no USE rule resolved a design.
			resolvedBlock = rfInstance.getPredefinedGate();
		}
		if (null == resolvedBlock) {
			// get the enclosing design of the instance, to start the binding search
			IRfNamedElement enclDesign = ctxInstance.getNamedElement(false);
			// The search starts from the library of the parent's named element, or null when there
			// is none.
			BindingRuleWrapper bindResult = ELCore.resolveBinding(
					rfInstance,
					targetName,
					cePath,
					cemimLlist,
					defaultConfig,
					enclDesign != null ? enclDesign.getEnclosingLibrary()
							: null, // the library of the context configuration/design
					ELUtils.isVlogElement((IRfScopeElement) rfInstance));
			if (bindResult != null) {
				resolvedBlock = bindResult.design;
				// A found binding overwrites any LIBLIST rule kept in rule; with no binding,
				// resolvedBlock stays null and the LIBLIST rule, if any, is passed on.
				rule = bindResult.rule;
			}
		}

		// Null is passed for the sub-rule blocks, since this path collects none.
		ELCore.elaborateInstance(
				instance,
				ctxInstance,
				rfInstance,
				resolvedBlock,
				targetName,
				cemimLlist,
				defaultConfig,
				rule,
				null,
				ctx.isProgramContext(),
				ctx.visited,
				elManager);
	}


	/**
	 * The lookup goes from most to least specific: a rule keyed by instance path beats one keyed
	 * by cell type name. With both an instance rule and a cell rule of the kind present, the
	 * instance rule is returned; with neither, null is returned.
	 */
	public static IRfConfigurationRule findVlogRule(IRfConfiguration config, IRfConfigurationRule.ConfigKind ruleKind,
			ElementPath instPath, String cellType) {
		// run a check from the most precise (instance) to the most generic (cell)
		IRfConfigurationRule invalidRule = config.getInstanceRule(ruleKind, instPath);
		if (null != invalidRule) {
			return invalidRule;
		}

		invalidRule = config.getCellRule(ruleKind, cellType);
		if (null != invalidRule) {
			return invalidRule;
		}

		return null;
	}

	
	/**
	 * Same lookup order as findVlogRule: instance path first, then cell type name.
	 */
	static IRfConfigurationRule findConfigRule(IRfConfiguration config, IRfConfigurationRule.ConfigKind configKind,
			ElementPath instancePath, String typename) {
		IRfConfigurationRule rule = null;
		rule = config.getInstanceRule(configKind, instancePath);
		if (rule != null) {
			return rule;
		}
		rule = config.getCellRule(configKind, typename);
		if (rule != null) {
			return rule;
		}
		return null;
	}

	static void bindVlogInstance(ELInstanceInContext contextInfo, ELManager elManager) {
		ELInstance childInstance = contextInfo.source;
		ELInstance parentInstance = contextInfo.context;
		IRfInstanceElement instance = childInstance.getElement();
		String typename = instance.getAssociatedTypeName();
		IRfConfiguration config = parentInstance.getConfiguration();
		ElementPath instancePath = childInstance.getPath();
		IRfConfigurationRule rule = null;
		IRfNamedElement design = null;
		ELLiblist liblist = null;
		// The same branch as elaborateVlogInstance: an explicit configuration only, with a USE
		// rule before a LIBLIST rule.
		if (config != null && !(config instanceof DVTImplicitConfiguration)) {
			rule = findConfigRule(config, IRfConfigurationRule.ConfigKind.USE, instancePath, typename);
			if (rule != null) {
				design = rule.getResolvedDesignMapping(instancePath);
			} else {
				rule = findConfigRule(config, IRfConfigurationRule.ConfigKind.LIBLIST, instancePath, typename);
				if (rule != null) {
					liblist = ELLiblist.of(rule.getResolvedLiblist(), true);
				}
			}
		} 
		if (liblist == null) {
			liblist = ELUtils.resolveLiblist(parentInstance, config);
		}
		if (liblist == null || liblist.isEmpty()) {
			childInstance.setConfiguration(config);
			childInstance.setDesign(ELConstants.unresolvedTypeElement);
			elManager.logElementError(ElaborationDebugZone.FIRST_PASS, false, "INVALID_LIBLIST: Liblist is empty for ''{0}''",
					instance, childInstance.getPath(), instance.getName());
			return;
		}
		if (design == null) {
			design = instance.getPredefinedGate();
		}
		if (design == null) {
			IRfNamedElement currentDesign = parentInstance.getNamedElement(false);
			BindingRuleWrapper bindingRule = ELCore.resolveBinding(instance, typename, instancePath,
				liblist, config, (currentDesign != null) ? currentDesign.getEnclosingLibrary() : null,
				ELUtils.isVlogElement((IRfScopeElement) instance));
			if (bindingRule != null) {
				design = bindingRule.design;
				rule = bindingRule.rule;
			}
		}
		// As in elaborateVlogInstance, null is passed for the sub-rule blocks.
		ELCore.elaborateInstance(childInstance, parentInstance, instance, design, typename, liblist, config, rule, null,
				contextInfo.isProgramContext(), contextInfo.visited,elManager);
	}


}
