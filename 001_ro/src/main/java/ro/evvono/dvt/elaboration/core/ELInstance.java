package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.function.Predicate;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Represents a semantic instance (it's state is mutable)
 */
public class ELInstance {

    /**
     * The element core description, must not be null
     */
    private final IRfInstanceElement element;

    /**
     * The instance specialization, typically, the target design of the instance.
     */
    private ELSpecialization specialization;

    /**
     * The hierarchical instance path
     */
    private final ElementPath path;

    /**
     * May be null when the instance is made by the short create overload.
     */
    private IRfConfiguration configuration;

    private ELLiblist liblist;

    private IRfConfigurationRule rule;

    private Collection<? extends IRfConfigurationRule> rules;

    /**
     * Short form: every optional field stays null and the specialization wraps no design.
     */
    public static ELInstance create(IRfInstanceElement element, ElementPath path, ELManager manager) {
        if (element == null) {
            throw new IllegalArgumentException("Instance description cannot be null");
        }
        if (path == null) {
            throw new IllegalArgumentException("Hierarchy path cannot be null");
        }
        if (manager == null) {
            throw new IllegalArgumentException("Manager cannot be null");
        }
        // Counted before construction, so every instance made through create shows up in the
        // manager state.
        manager.state.countInstance();
        ELInstance semanticInstance = new ELInstance(element, path);
        // A specialization is always set, so methods that use it do not need a null check until
        // release.
        semanticInstance.specialization = ELSpecialization.forDesign((IELDesign) null);
        return semanticInstance;
    }

    /**
     * Full form: only element, path and manager are checked; every other argument may be null.
     */
    public static ELInstance create(IRfInstanceElement element, ElementPath path, IELDesign specialization, IRfConfiguration configuration,
        ELLiblist liblist, IRfConfigurationRule rule, Collection<? extends IRfConfigurationRule> rules,
        ELManager manager) {
        if (element == null) {
            throw new IllegalArgumentException("Instance description cannot be null");
        }
        if (path == null) {
            throw new IllegalArgumentException("Hierarchy path cannot be null");
        }
        if (manager == null) {
            throw new IllegalArgumentException("Manager cannot be null");
        }
        manager.state.countInstance();
        ELInstance semanticInstance = new ELInstance(element, path);
        semanticInstance.specialization = ELSpecialization.forDesign(specialization);
        semanticInstance.configuration = configuration;
        semanticInstance.liblist = liblist;
        semanticInstance.rule = rule;
        semanticInstance.rules = rules;
        return semanticInstance;
    }

    /**
     * Copy an instance. The copy will share the same design.
     *
     * @param instance              the original instance
     * @param path                  the new path
     * @param shallowSpecialization if the specialization object should be shared with the copy
     * @return the copied instance
     */
    public static ELInstance copy(ELInstance instance, ElementPath path, boolean shallowSpecialization) {
        // Keeps the original element and changes only the path.
        return copy(instance, instance.element, path, shallowSpecialization);
    }

    /**
     * Configuration, liblist, rule and rules are shared by reference with the original, never
     * copied.
     */
    public static ELInstance copy(ELInstance instance, IRfInstanceElement element, ElementPath path, boolean shallowSpecialization) {
        ELInstance copy = new ELInstance(element, path);
        // A shallow copy shares the specialization, so changes through one instance show in the
        // other.
        if (shallowSpecialization) {
            copy.specialization = instance.specialization;
        } else if (instance.specialization != null) {
            // A deep copy gets a fresh specialization with the same design and interface ports.
            copy.specialization = ELSpecialization.forDesignWithPorts((IELDesign) instance.specialization.getElement(false),
                instance.specialization.getInterfacePorts());
        } else {
            copy.specialization = ELSpecialization.forDesign((IELDesign) null);
        }
        copy.configuration = instance.configuration;
        copy.liblist = instance.liblist;
        copy.rule = instance.rule;
        copy.rules = instance.rules;
        return copy;
    }

    // constructs

    @NotNull
    static ELInstance createRoot(RootDesignElement root, ELLiblist liblist, IRfConfiguration configuration) {
        // The root has no real instance element, so a dummy named $root wraps the root design.
        ELInstance semanticInstance = new ELInstance(DummyInstance.of("$root", root), ElementPath.$ROOT_NAME_PATH);
        semanticInstance.specialization = ELSpecialization.forDesign(root);
        semanticInstance.configuration = configuration;
        semanticInstance.liblist = liblist;
        return semanticInstance;
    }

    private ELInstance(IRfInstanceElement element, ElementPath path) {
        this.element = element;
        this.path = path;
    }

    // processing and getters

    /**
     * The instance core description
     *
     * @return the instance core description
     */
    @NotNull
    public IRfInstanceElement getElement() {
        return element;
    }


    /**
     * The hierarchical instance path
     *
     * @return the hierarchical instance path
     */
    @NotNull
    public ElementPath getPath() {
        return path;
    }

    /**
     * Returns the specialization design element
     *
     * @param root the flag passed to the specialization
     * @return the named element
     */
    public IRfNamedElement getNamedElement(boolean root) {
        return specialization.getElement(root);
    }

    /**
     * Changes the specialization and also re-parents the element to the new design.
     */
    public void setDesign(IELDesign design) {
        specialization = ELSpecialization.forDesign(design);
        element.setParentScope(design);
    }

    /**
     * Sets the specialization
     *
     * @param specialization the specialization
     */
    void setSpecialization(ELSpecialization specialization) {
        this.specialization = specialization;
    }

    /**
     * @return the specialized design
     */
    public ELSpecialization getSpecialization() {
        return specialization;
    }

    /**
     * The VHDL pre-elaboration design of the element
     *
     * @return the pre-elaboration design
     */
    IRfDesignElement getPreElaborationDesign() {
        return element.getVHDLPreElaborationDesign();
    }

    /**
     * Return the rule that matched this instance
     *
     * @return the matched rule or null
     */
    public IRfConfigurationRule getRule() {
        return rule;
    }

    void setRule(IRfConfigurationRule rule) {
        this.rule = rule;
    }

    /**
     * Get the lib list
     *
     * @return the lib list
     */
    public ELLiblist getLiblist() {
        return liblist;
    }

    void setLiblist(ELLiblist liblist) {
        this.liblist = liblist;
    }

    /**
     * Return the current configuration of the instance
     *
     * @return the configuration of the instance, or null
     */
    public IRfConfiguration getConfiguration() {
        return configuration;
    }

    void setConfiguration(IRfConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Return the rules to apply for nested instances
     *
     * @return the rules to apply or null
     */
    public Collection<? extends IRfConfigurationRule> getRules() {
        return rules;
    }

    void setRules(Collection<? extends IRfConfigurationRule> rules) {
        this.rules = rules;
    }

    void setFlag(byte flag) {
        // Delegates to the specialization, so instances sharing it through a shallow copy see the
        // same change.
        this.specialization.setSemanticEnable2(flag);
    }

    String getName() {
        return specialization.getDefaultNetType2();
    }

    /**
     * Get the instance parameter values (that is, default + applied if any)
     *
     * @return the parameter values
     */
    public ELParamValues getParamValues() {
        // The element must be an IRfScopeElement or the cast throws ClassCastException.
        return specialization.getParamValues(ELUtils.isVhdlElement((IRfScopeElement) element));
    }

    /**
     * Get the instance parameter values (that is, default + applied if any), filtered by the specified predicate
     *
     * @return the parameter values
     */
    public ELParamValues getParamValues(Predicate<String> predicate) {
        return specialization.getFilteredParamValues(predicate, ELUtils.isVhdlElement((IRfScopeElement) element));
    }

    /**
     * Gets the port instance
     *
     * @param portName   the interface port name
     * @return the port instance
     */
    public ELInterfacePortInstance getPortInstance(String portName) {
        return specialization.getInterfacePortInstance(path, portName);
    }

    /**
     * Sets the interface port instance supplier
     *
     * @param portName the interface port name
     * @param supplier the interface port supplier
     */
    public void putPortInstanceSupplier(String portName, ELInterfacePortInstance.InterfacePortInstanceSupplier supplier) {
        specialization.putInterfacePort(portName, supplier);
    }

    /**
     * After this call, methods that use the specialization throw NullPointerException; the element
     * and path are kept.
     */
    void release() {
        specialization.cleanElaboration();
        specialization = null;
        configuration = null;
        liblist = null;
        rule = null;
        rules = null;
    }

    /**
     * If an instance is resolved
     *
     * @return true|false
     */
    boolean isResolved() {
        // Resolution state lives in the specialization, so instances sharing it report the same
        // value.
        return specialization.isArrayOfInstances();
    }

    /**
     * If an instance is locked
     *
     * @return true|false
     */
    boolean isLocked() {
        return specialization.isDefault();
    }

    /**
     * If an instance is top level
     *
     * @return true|false
     */
    public boolean isTopLevel() {
        // A path of length 1 is a top level instance.
        if (path.length() == 1) {
            return true;
        }
        return false;
    }

    /**
     * If an instance is encrypted.
     *
     * @return true|false
     */
    public boolean isEncrypted() {
        IRfInstanceElement element = getElement();
        if (element != null && element.isInsideEncrypted()) {
            return true;
        }
        return false;
    }

    /**
     * Return true if it's a block instance.
     *
     * @return true|false
     */
    public boolean isBlock() {
        // Checks for null because release clears the specialization.
        if (specialization != null && DesignUtils.isBlock(specialization.getElement(false))) {
            return true;
        }
        return false;
    }

    void applyDependencies() {
        element.setDependencies(specialization.getElement(false), rule);
    }

    public String describe() {
        IRfInstanceElement element = getElement();
        StringBuilder sb = new StringBuilder();
        sb.append(element);

        // Throws NullPointerException after release, because the specialization is gone.
        IRfNamedElement namedElement = getNamedElement(false);
        sb.append(" : ").append(namedElement.getNameAndEnclosing());

        return sb.toString();
    }

    @Override
    public String toString() {
        // toString as the element is used to describe the instance
        return "" + getElement();
    }

    /**
     * Hash and equality use only the path, so two instances at the same path are equal even with
     * different designs.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ELInstance other = (ELInstance) obj;
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    /**
     * Stricter than equals: it also compares element, rules and specialization.
     */
    boolean matches(Object obj, boolean matchElaboration) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ELInstance other = (ELInstance) obj;
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (element == null) {
            if (other.element != null) {
                return false;
            }
        } else if (!element.equals(other.element)) {
            return false;
        }
        // Configurations are compared by reference, not by equals.
        if (configuration != other.configuration) {
            return false;
        }
        if (rule == null) {
            if (other.rule != null) {
                return false;
            }
        } else if (!rule.equals(other.rule)) {
            return false;
        }
        if (rules == null) {
            if (other.rules != null) {
                return false;
            }
        } else if (!rules.equals(other.rules)) {
            return false;
        }
        if (specialization == null) {
            if (other.specialization != null) {
                return false;
            }
        } else if (!specialization.matches(other.specialization, true, matchElaboration, true)) {
            return false;
        }
        return true;
    }
}
