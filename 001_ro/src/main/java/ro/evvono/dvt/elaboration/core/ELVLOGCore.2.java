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
	
	/**
	 * Instance rules take precedence over cell rules for the same kind; returns null when neither
	 * exists.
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

	/**
	 * A USE rule fixes the design directly and stops the liblist lookup; only when no USE rule
	 * exists is a LIBLIST rule consulted.
	 */
	static void bindVlogInstance(ELInstanceInContext contextInfo, ELManager elManager) {
		ELInstance childInstance = contextInfo.a;
		ELInstance parentInstance = contextInfo.b;
		IRfInstanceElement instance = childInstance.a();
		String typename = instance.getAssociatedTypeName();
		IRfConfiguration config = parentInstance.g();
		ElementPath instancePath = childInstance.b();
		IRfConfigurationRule rule = null;
		IRfNamedElement design = null;
		ELLiblist liblist = null;
		if (config != null && !(config instanceof DVTImplicitConfiguration)) {
			rule = findConfigRule(config, IRfConfigurationRule.ConfigKind.USE, instancePath, typename);
			if (rule != null) {
				design = rule.getResolvedDesignMapping(instancePath);
			} else {
				rule = findConfigRule(config, IRfConfigurationRule.ConfigKind.LIBLIST, instancePath, typename);
				if (rule != null) {
					// A liblist from a rule replaces the one inherited from the parent.
					liblist = ELLiblist.a(rule.getResolvedLiblist(), true);
				}
			}
		} 
		if (liblist == null) {
			liblist = ELUtils.a(parentInstance, config);
		}
		// Also covers an empty liblist resolved from a rule; the instance is then left unbound and
		// reported.
		if (liblist == null || liblist.a()) {
			childInstance.a(config);
			childInstance.a(ELConstants.i);
			elManager.a(ElaborationDebugZone.FIRST_PASS, false, "INVALID_LIBLIST: Liblist is empty for ''{0}''",
					instance, childInstance.b(), instance.getName());
			return;
		}
		if (design == null) {
			design = instance.getPredefinedGate();
		}
		if (design == null) {
			IRfNamedElement currentDesign = parentInstance.a(false);
			BindingRuleWrapper bindingRule = ELCore.a(instance, typename, instancePath,
				liblist, config, (currentDesign != null) ? currentDesign.getEnclosingLibrary() : null,
				ELUtils.a((IRfScopeElement) instance));
			if (bindingRule != null) {
				design = bindingRule.design;
				rule = bindingRule.rule;
			}
		}
		// Verilog binding passes no implicit used packages.
		ELCore.a(childInstance, parentInstance, instance, design, typename, liblist, config, rule, null,
				contextInfo.f(), contextInfo.c,elManager);
	}


}
