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

/**
 * Elaboration of VHDL instances:
 * - resolves component configuration rules
 * - searches a binding in the liblist when no rule resolves the design
 */
public interface ELVHDLCore {


	/**
	 * Binds one VHDL instance: a component configuration rule is tried first, then a predefined
	 * gate, then a liblist search. An empty or missing liblist stops elaboration with
	 * INVALID_LIBLIST before any binding is attempted.
	 */
	public static void elaborateVhdlInstance(ELInstanceInContext ctx, ELManager elManager) {

		ELInstance instance = ctx.source;
		ELInstance ctxInstance = ctx.context;
		IRfInstanceElement rfInstance = instance.getElement();
		String targetName = rfInstance.getAssociatedTypeName();

		// get the pre-elaboration design first, in order to quickly check for a component
		IRfDesignElement targetBlock = rfInstance.getVHDLPreElaborationDesign();
		// Component rules only apply when the pre-elaboration design is a VHDL component; for
		// direct entity instances targetComponent stays null and no rule is searched.
		IRfDesignElement targetComponent = DesignUtils.isVHDLComponent(targetBlock) ? targetBlock : null;

		IRfConfiguration defaultConfig = ctxInstance.getConfiguration();
		ElementPath cePath = instance.getPath();
		IRfNamedElement resolvedBlock = null;
		IRfConfigurationRule rule = null;
		Collection<? extends IRfConfigurationRule> subRuleBlocks = null;

		// --------------------------------------
		// identify a deterministic configuration for this instance
		// --------------------------------------
		if (null != targetComponent
				&& !(defaultConfig instanceof DVTImplicitConfiguration)) {
			// search for an instance specific rule matching this cemim process, if there's a component
			rule = findInstanceRule(rfInstance, targetComponent, ctxInstance.getRules());
			if (null != rule) {
				// The rule may exist yet resolve nothing for this path; resolvedBlock then stays
				// null and the predefined gate and liblist search below still run.
				resolvedBlock = rule.getResolvedDesignMapping(cePath);

				// get the blocks from all resolutions
				subRuleBlocks = ELUtils.getSingleBlockRuleLocals(rule);
			} // else no valid match
		} // else no component, or an implicit configuration


		// Checked even when a rule already resolved the block, so an empty liblist rejects the
		// instance regardless of the rule.
		ELLiblist cemimLlist = ELUtils.resolveLiblist(ctxInstance, defaultConfig);

		if (null == cemimLlist || cemimLlist.isEmpty()) {
			// no liblist to search for a binding
			instance.setConfiguration(defaultConfig);
			instance.setDesign(ELConstants.unresolvedTypeElement);

			elManager.logElementError(
					ElaborationDebugZone.FIRST_PASS,
					false,
					"INVALID_LIBLIST: Liblist is empty for ''{0}''",
					rfInstance,
					cePath,
					rfInstance.getName());
			return;
		}

		// --------------------------------------
		// search for a binding in the stored liblist using the algos
		// --------------------------------------
		if (null == resolvedBlock) {
			// A predefined gate is used only when no configuration rule resolved a design.
			resolvedBlock = rfInstance.getPredefinedGate();
		}
		if (null == resolvedBlock) {
			// get the enclosing design of the instance, to start the binding search
			IRfNamedElement enclDesign = ctxInstance.getNamedElement(false);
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
				// The rule from the liblist search replaces the configuration rule, while
				// subRuleBlocks keeps the blocks of the earlier rule.
				rule = bindResult.rule;
			}
		}

		ELCore.elaborateInstance(
				instance,
				ctxInstance,
				rfInstance,
				resolvedBlock,
				targetName,
				cemimLlist,
				defaultConfig,
				rule,
				subRuleBlocks,
				ctx.isProgramContext(),
				ctx.visited,
				elManager);
	}


	/**
	 * Finds the first non-block rule of the given component which covers this instance:
	 * an instance list containing it, an "others" rule when it was not listed before,
	 * or an "all" rule.
	 *
	 */
	public static IRfConfigurationRule findInstanceRule(IRfInstanceElement rfInstance, IRfDesignElement targetCmp,
			Collection<? extends IRfConfigurationRule> instanceRules) {

		if (null == instanceRules || instanceRules.isEmpty() || null == targetCmp) {
			return null;
		}

		// Collects every instance named in LIST rules seen so far, so that a later OTHERS rule
		// skips instances already given their own rule. Rule order therefore matters.
		List<IRfNamedElement> palreadyDeclaredInMatchList = new ArrayList<IRfNamedElement>();

		for (IRfConfigurationRule r : instanceRules) {
			if (r.isBlockRule()) {
				// filter rules which target a design block
				continue;
			}
			// Rules for other components are skipped before coverage is checked, so their instance
			// lists never count toward OTHERS.
			if (!targetCmp.equals(r.getComponentElement())) {
				continue;
			}

			switch (r.getRuleCoverage()) {
				case LIST:
					// Without an instance, LIST and OTHERS rules never match; only ALL can.
					if (null == rfInstance) {
						continue;
					}

					// search for an instance specification matching this CEMIM
					List<? extends IRfInstanceElement> specInstances = r.getSpecificationInstances();
					if (null == specInstances) {
						continue;
					}
					for (IRfInstanceElement rsi : specInstances) {
						if (rfInstance.equals(rsi)) {
							// instance matches config
							return r;
						} else {
							palreadyDeclaredInMatchList.add(rsi);
						}
					}
					// A LIST rule that does not contain the instance falls through to the next
					// rule, after its instances have been recorded.
					break;
				case OTHERS:
					if (null != rfInstance && !palreadyDeclaredInMatchList.contains(rfInstance)) {
						// instance is not part of a previously checked instance list
						return r;
					}
					continue;
				case ALL:
					return r;
				default:
					continue;
			}
		}

		return null;
	}


	/**
	 * Find the first block rule which resolves to the given block.
	 * For a loop generate block, the rule must also be valid for the loop index.
	 *
	 */
	public static IRfConfigurationRule findBlockRule(IRfBlockElement rfBlock, ELParamValues instanceParamValues,
			ELParamValues parentParamValues, ELManager elManager,
			Collection<? extends IRfConfigurationRule> blockRules) {

		if (null == blockRules || null == rfBlock || blockRules.isEmpty()) {
			return null;
		}

		for (IRfConfigurationRule r : blockRules) {
			if (!r.isBlockRule()) {
				// filter rules which target an instance
				continue;
			}

			// Block rules are resolved without an instance path.
			IRfNamedElement resolvedRuleBlock = r.getResolvedDesignMapping(null);

			if (resolvedRuleBlock instanceof IRfBlockElement && rfBlock.equals(resolvedRuleBlock)) {
				// For loop generates several rules can map the same block; the first one valid for
				// the current loop index wins.
				if (rfBlock.isLoopGenerate()) {
					if (!matchesLoopIndex(r, instanceParamValues, parentParamValues, elManager)) {
						continue;
					}
				}

				// we reached here - we have found the target!!!
				return r;
			}
		}
		return null;
	}

	/**
	 * Identify whether a configuration rule targets a specific generate loop index value
	 *
	 */
	static boolean matchesLoopIndex(IRfConfigurationRule rule, ELParamValues instanceParamValues,
			ELParamValues parentParamValues, ELManager man) {
		// Without parameter values the loop index is unknown, so no rule matches.
		if (null == instanceParamValues || instanceParamValues.isEmpty()) {
			return false;
		}

		// The first entry of the instance parameter values is taken as the loop index.
		IELParamValue loopParamValue = instanceParamValues.getValueMap().entrySet().iterator().next().getValue();
		DVTNumber loopItemValue = loopParamValue.getNumber();

		if (!(loopItemValue instanceof VlogBitVector)) {
			// only bit vector values can be matched against a loop index
			return false;
		}
		// For example, a bit vector holding 3 is checked as index 3 against the rule's index
		// range, evaluated with the parent parameter values.
		int itemInt = loopItemValue.intValue2();
		return rule.isValidForIndex(itemInt, parentParamValues, man);
	}

	/**
	 * Only the first entry of indexValues is read, so with several entries the result depends on
	 * the map's iteration order. Empty or null values reject the rule.
	 */
	static boolean isRuleValidForLoopIndex(IRfConfigurationRule rule, ELParamValues indexValues,
			ELParamValues extraGenerateParams, ELManager manager) {
		if (indexValues == null || indexValues.isEmpty()) {
			return false;
		}
		Map.Entry<?, ?> firstEntry = indexValues.getValueMap().entrySet().iterator().next();
		DVTNumber value = ((IELParamValue) firstEntry.getValue()).getNumber();
		// A non bit-vector index value makes the rule invalid rather than throwing.
		if (!(value instanceof VlogBitVector)) {
			return false;
		}
		return rule.isValidForIndex(value.intValue2(), extraGenerateParams, manager);
	}

	/**
	 * Binding order: an explicit configuration rule first, then a predefined gate, then a library
	 * search over the liblist.
	 */
	static void bindVhdlInstance(ELInstanceInContext instanceInContext, ELManager elManager) {
		ELInstance childInstance = instanceInContext.source;
		ELInstance parentInstance = instanceInContext.context;
		IRfInstanceElement instance = childInstance.getElement();
		String typename = instance.getAssociatedTypeName();
		IRfDesignElement instanceDesign = instance.getVHDLPreElaborationDesign();
		// Configuration rules are only looked up for component instantiations, since
		// findInstanceRule matches on the component element.
		if (!DesignUtils.isVHDLComponent(instanceDesign)) {
			instanceDesign = null;
		}
		
		IRfConfiguration config = parentInstance.getConfiguration();
		ElementPath instancePath = childInstance.getPath();
		
		IRfNamedElement design = null;
		IRfConfigurationRule rule = null;
		Collection implicitUsedPackages = null;
		if (instanceDesign != null && !(config instanceof DVTImplicitConfiguration)) {
			rule = findInstanceRule(instance, instanceDesign, parentInstance.getRules());
			if (rule != null) {
				design = rule.getResolvedDesignMapping(instancePath);
				implicitUsedPackages = ELUtils.getSingleBlockRuleLocals(rule);
			}
		}
		ELLiblist liblist = ELUtils.resolveLiblist(parentInstance, config);
		// With no usable liblist the child keeps the parent configuration, gets the marker
		// constant and is reported; no design is bound.
		if (liblist == null || liblist.isEmpty()) {
			childInstance.setConfiguration(config);
			childInstance.setDesign(ELConstants.unresolvedTypeElement);
			elManager.logElementError(ElaborationDebugZone.FIRST_PASS, false, "INVALID_LIBLIST: Liblist is empty for ''{0}''",
					instance, instancePath, instance.getName());
			return;
		}
		if (design == null) {
			design = instance.getPredefinedGate();
		}
		if (design == null) {
			// The enclosing library of the parent's design is passed to the search, or null when
			// the parent has no design.
			IRfNamedElement currentDesign = parentInstance.getNamedElement(false);
			BindingRuleWrapper bindingRule = ELCore.resolveBinding(instance, typename, instancePath,
				liblist, config, (currentDesign != null) ? currentDesign.getEnclosingLibrary() : null,
				ELUtils.isVlogElement((IRfScopeElement) instance));
			if (bindingRule != null) {
				design = bindingRule.design;
				rule = bindingRule.rule;
			}
		}
		ELCore.elaborateInstance(childInstance, parentInstance, instance, design, typename, liblist, config, rule,
				implicitUsedPackages, instanceInContext.isProgramContext(), instanceInContext.visited,elManager);
	}

}
