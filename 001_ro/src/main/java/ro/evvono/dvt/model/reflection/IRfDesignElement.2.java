package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 *
 * Description: <br>
 *          This interface defines the available information about a design.
 *          A design type can be: entity, module, program or interface.
 *          <p>
 *          The concrete objects that implement this interface must implement
 *          getKind() method like this:
 *
 * <pre>
 * <code>
 *  public ElementKind getKind(){
 *      return ElementKind.MODULE ;
 *  }
 * </code>
 * </pre>
 *
 */

public interface IRfDesignElement extends IRfNamedElement {

    /**
     * Values for the semantic-check level; the default level turns checks off.
     */
    byte ELAB_NO_CHECKS = 0;
    /**
     * Reduced level of elaboration checks.
     */
    byte ELAB_REDUCED_CHECKS = 1;
    /**
     * Full checks; the value 3 has bits 1 and 2 both set.
     */
    byte ELAB_FULL_CHECKS = 3;

    /**
     * @return the type of element (might be a Module, Interface, Program or Entity)
     */
    ElementKind getKind();

    /**
     * @return the list of local instances in this Design
     */
    Collection<? extends IRfInstanceElement> getLocalInstances();

    /**
     * @return the list of local instances that have the given prefix; max size results
     */
    Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int maxSize);

    /**
     * @return the map of local block elements in this Design
     */
    Collection<? extends IRfBlockElement> getLocalGenerateBlocks();

    /**
     * @return all local ports (VHDL) or ANSI ports (SV/Verilog)
     */
    List<? extends IRfPortElement> getLocalPorts();

    default List<? extends IRfPortElement> getLocalPortsNoAliases() {
        // Returns all local ports by default, so aliases are removed only by implementations that
        // override this.
        return getLocalPorts();
    }

    /**
     * @return the list of local ports name that starts with the given prefix
     */
    List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int maxSize);

    /**
     * @return the modport whose name starts with the given prefix, or null by default
     */
    default IRfModportElement getModportWithPrefix(String prefix, int maxSize) {
        // Null by default, meaning no modport matches the prefix.
        return null;
    }

    /**
     * @return the map of local signals in this Design
     */
    Collection<? extends IRfFieldElement> getLocalSignals();

    /**
     * @return the list of action blocks in this element.
     */
    Collection<? extends IRfActionBlockElement> getLocalActionBlocks();

    /**
     * Resolves the local port by name prefix
     *
     * @return port specification or <b>null</b> if the port is not found
     */
    IRfPortElement getPortWithPrefix(String prefix, int maxSize);

    /**
     * returns a named element from generics or parameters list.
     *
     * @return the generic or the parameter with that name or null if there is no generic or parameter with that name
     */
    IRfNamedElement getParameterWithPrefix(String prefix, int maxSize);

    /**
     * Resolves the local block by name prefix
     *
     * @return block or <b>null</b> if the block is not found
     */
    IRfBlockElement getBlockWithPrefix(String prefix, int maxSize);

    /**
     * @return the same IRfDesignElement object.
     *         This method is usefull when the design unit is a configuration and you need to get effective resolved design.
     *
     * @deprecated UnifiedConfigurationRuleElement env is not fully ready after this is called => BUGS for each that is using this
     */
    @Deprecated
    default IRfDesignElement getResolvedElement() {
        // Returns this object itself by default.
        return this;
    }

    /**
     * @return the architecture block if any, else null
     */
    default IRfDesignElement getArchitecture() {
        // Null by default, meaning there is no architecture block.
        return null;
    }

    default List<? extends IRfBlockElement> getArchitectures() {
        // Null by default rather than an empty list; callers must check for null.
        return null;
    }

    /**
     * Checks are off by default; implementations keep the value set by setSemanticEnable.
     */
    default byte getSemanticEnableRaw() {return ELAB_NO_CHECKS;}

    /**
     * Allows fast disabling of elaboration checks
     *
     * @param rule
     */
    default void setSemanticEnable(byte rule) {
    }

    /**
     * No-op by default, so bind instances are dropped unless an implementation stores them.
     */
    default void addBindInstance(IRfInstanceElement instance) {
    }

    /**
     * @return true if the parameter port list is missing
     */
    default boolean hasMissingParameterPortList() {
        // False by default, so a parameter port list is assumed present.
        return false;
    }

    /**
     * @return the default net type; always a referenced literal, no need to use a temporary string
     */
    default String getDefaultNetType(IRfNamedElement resolveParent) {
        // Returns "wire" when no default net type is given.
        return "wire";
    }

    /**
     * Returns effective time scale - the last time scale in normal hierarchy scope or time precision in case the unit does not have a timeunit and a timeprecision defined One of timeunit or timeprecision may not be present!
     * @return effective timecale or null
     */
    @Override
    default HidImplicit[] getEffectiveTimescale() {
        // Null by default, meaning no effective timescale is known.
        return null;
    }

    default Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean recursive, boolean localVariablesOnly,
        //map of localVar(T can be Implicit thrown element from semantic) to initialization
                                                                                   ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> inlineDefaults) {
        // Null by default rather than an empty map; callers must check for null.
        return null;
    }

    default IELMemory elaborateLocal(ELBuildPhase buildPhase, ELManagerConfiguration elCfg,
                                     ELConstantsManager prefferedConstantsManager, EnumSet<ElaborationDebugZone> zones, IProgressMonitor pm) {
        // Returns null rather than elaborating when the configuration is missing.
        if (elCfg == null) return null;
        // No elaboration without a constants manager.
        if (prefferedConstantsManager == null) return null;
        IRfSingleLangProject project = this.getRfProject();
        // A design with no project cannot be elaborated, so null is returned.
        if (project == null) return null;
        // Each call builds a new manager on the mixed-language parent project, so elaboration
        // state is not shared between calls.
        ELManager elab = new ELManager(project.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, buildPhase, elCfg, prefferedConstantsManager, zones);
        return elab.elaborate(this,pm);
    }

    /**
     * Explicitly computes the values of all the constants in this elements inner blocks
     */
    default void elaborateInnerScopesConstans(ELParamValues holder, final ELInstance context, final ELManager elab) {
    }

    default boolean hasDirectiveTimeprecision() {
        // False by default, meaning no timeprecision directive is present.
        return false;
    }

    default boolean hasDirectiveTimeunit() {
        // False by default, meaning no timeunit directive is present.
        return false;
    }

    /**
     * X FEATURE to flag when a signal is declared inside clocking foo; clocking bar; inout foo.bar; -- the signal foo.bar should be marked inout automatically to prevent driver constraints
     */
    default void xCollectClockingEqAssigns(List<IHidOperator> klist, XInstValueHolder currentIvh, IHidEvaluationGuardian guard) {
    }
}
