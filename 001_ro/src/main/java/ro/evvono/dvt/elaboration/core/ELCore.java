package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Elaboration engine
 *
 */
public interface ELCore {

    /**
     * Initializes the given instance with its type design, configuration,
     * liblist and configuration rules. If the design is a configuration, its
     * first top design is used as target and the liblist and cell rules are
     * taken from it. A design already present in the ancestor history is
     * replaced by the recurrence type element.
     *
     * @param instance
     *        the instance being elaborated
     * @param parentInst
     *        the parent instance
     * @param modInstance
     *        the instance declaration
     * @param design
     *        can be denoted by the configured name, or by the config design
     *        target
     * @param typeName
     * @param liblist
     * @param parentConf
     * @param configTarget
     * @param cellRules
     * @param strictElaboration
     *        if true, instances of non-checker designs are reported when the
     *        instance is resolved (program context)
     * @param targetInterParentHistory
     *        the designs of the ancestors of the current instance
     * @param manager
     */
    static void elaborateInstance(ELInstance instance, ELInstance parentInst, IRfInstanceElement modInstance,
            IRfNamedElement design, String typeName, ELLiblist liblist, IRfConfiguration parentConf,
            IRfConfigurationRule configTarget, Collection<? extends IRfConfigurationRule> cellRules,
            boolean strictElaboration, Set<IRfNamedElement> targetInterParentHistory, ELManager manager) {
        IRfConfiguration newConf = parentConf;
        IRfDesignElement genericEntity = null; //either entity or module can be the generic parent
        String specificType = typeName;
        // A configuration as the design replaces the liblist, target and cell rules with its own
        // before binding.
        if (design instanceof IRfConfiguration) {
            newConf = (IRfConfiguration) design;
            //if design is found from config, update cells LIBLIST
            liblist = ELUtils.resolveLiblist(parentInst, newConf);

            //update TARGET
            design = ELUtils.resolveConfiguredDesign(newConf, newConf.getFirstDesignTop(), instance.getPath());

            //Create the list of directly instance-supplied rules
            cellRules = ELUtils.getBlockConfigRules(newConf, instance.getPath());
        }

        if (design != null) {
            // For a VHDL entity the architecture becomes the type design, while the entity is kept
            // as generic parent for param creation.
            if (DesignUtils.isVHDLEntity(design)) {
                // the architecture is what defines the type design element
                genericEntity = (IRfDesignElement) design;
                design = ((IRfDesignElement) design).getArchitecture();
            }


            //we check if this architecture was previously encountered
            if (design != null && targetInterParentHistory.contains(design)) {
                if (canBindInBlock(modInstance, design, instance.getPath(), manager)) {
                    specificType = ELUtils.unwrapEntityComplement(design).getName();
                    design = ELConstants.recurrenceTypeElement;
                }
            }

            // The history is shared and mutated by the caller's recursion, so each added design
            // stays visible to descendants.
            if (design != null) {
                // store the design element into the history (the ancestors of the current parent)
                targetInterParentHistory.add(design);
            }
        }

        if (configTarget != null) {
            configTarget.validate(manager.isSemanticErrorsEnabled(), manager.isIdlePhase());
        }

        instance.setDesign(ELUtils.asDesign(design));
        instance.setConfiguration(newConf);
        instance.setLiblist(liblist);
        instance.setRule(configTarget);
        instance.setRules(cellRules);

        // A resolved instance needs no binding error; in strict mode a non-checker target is
        // reported on the instance name.
        if (ELUtils.isDesignInstance(instance)) {
            if (strictElaboration) {
                if (DesignUtils.getDesignKind(design) != IRfNamedElement.ElementKind.VLOG_CHECKER) {
                    IRfDefElement callable = modInstance.getDeclaration();

                    if (callable != null) {
                        String els = DesignUtils.getDesignKindInstanceText(design);
                        String nme = modInstance.getName();
                        // set the error on instance name
                        int startOffset = callable.getLabelStartOffset();
                        // The error range spans the instance name from the label start; e.g. label
                        // at 120 and name "u1" give 120 to 122.
                        int endOffset = startOffset + nme.length();
                        int startLine = callable.getStartLine();
                        Map<String, Object> quickFixData = new HashMap<>(4);
                        quickFixData.put("QUICKFIX_ELEMENT_NAME", nme);
                        quickFixData.put("QUICKFIX_KIND", 63);
                        manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.FIRST_PASS, false,
                                "NON_CHECKER_INSTANCE_INSIDE_PROGRAM: {0} instance ''{1}'' not allowed inside program",
                                modInstance, callable, startOffset, endOffset, startLine, quickFixData,
                                instance.getPath(), DVTStringUtil.capitalize(els), nme);
                    }
                }
            }
            return;
        }

        // Report why the current instance could not be bound
        ELUtils.reportInstanceError(design, genericEntity, modInstance, specificType, configTarget, instance.getPath(), manager);
    }

    /**
     * Checks whether the design may be set as type of the given instance
     * according to the parent hierarchy
     *
     * @param modInstance
     * @param design the module or architecture being set as type of the given instance
     * @param sourcePath the source path of the current instance
     * @param manager the ELManager where the instance is set
     * @return false if the instance is inside a block and the manager rejects the design
     */
    static boolean canBindInBlock(IRfInstanceElement modInstance, IRfNamedElement design, ElementPath sourcePath, ELManager manager) {
        // Outside a block any design is accepted.
        if (DesignUtils.isBlock(modInstance.getEnclosingScope())
                && !manager.isRecursionLimitReached(design, sourcePath)) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the binding of an instance using the given liblist and the
     * default liblist of the parent configuration. If the parent configuration
     * has a cell rule for the bound design, the binding is taken from that rule.
     *
     * @param modInstance
     * @param bindingType
     * @param sourcePath
     * @param defaultLiblist
     * @param parentConfig
     * @param sourceLibrary
     * @param strictElaboration
     * @return the binding, or null if any of the instance, binding type or liblist is null
     */
    static BindingRuleWrapper resolveBinding(IRfInstanceElement modInstance, String bindingType, ElementPath sourcePath,
            ELLiblist defaultLiblist, IRfConfiguration parentConfig, IRfLibraryElement sourceLibrary,
            boolean strictElaboration) {

        if (modInstance == null || bindingType == null || defaultLiblist == null) {
            return null;
        }

        List<IRfLibraryElement> liblistNames = null;
        // A dummy configuration contributes no default liblist and no cell rules.
        if (parentConfig != null && !parentConfig.isDummyConfig()) {
            liblistNames = parentConfig.getDefaultLiblist();
        }

        BindingRuleWrapper boundType = modInstance.elaborateBinding(bindingType, sourcePath,
                defaultLiblist.libraries, defaultLiblist.complete, liblistNames, sourceLibrary,
                strictElaboration);

        // The logic should resolve a configuration target into a design target,
        // if a cellrule exists for that specific instance
        if (boundType != null && boundType.design != null) {
            if (parentConfig != null && !parentConfig.isDummyConfig()) {
                // enclosingLibrary is the library of the enclosing scope
                IRfLibraryElement enclosingLibrary = boundType.design.getEnclosingLibrary();
                IRfConfigurationRule cellTarget = parentConfig.getCellRule(enclosingLibrary,
                        bindingType);
                // A cell rule for the bound design's library and binding type overrides the
                // liblist result.
                if (cellTarget != null) {
                    // create a new BindingRuleWrapper for the cell rule found for this binding
                    boundType = BindingRuleWrapper.fromRule(cellTarget, sourcePath);
                }
            }
        }
        return boundType;
    }
}
