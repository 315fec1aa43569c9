package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Defines instance of specified port with modport restrictions
 */
public class ELInterfacePortInstance {

    /**
     * The semantic instance of the interface
     */
    private final ELInstance instance;

    /**
     * Modport used in interface port instance
     */
    private final String modport;

    /**
     * Create new instance
     * 
     * @param instance the semantic instance
     * @param modport the modport used
     */
    public ELInterfacePortInstance(ELInstance instance, String modport) {
        this.instance = instance;
        this.modport = modport;
    }

    /**
     * Get the semantic instance for this port
     * 
     * @return the semantic instance
     */
    public ELInstance getInstance() {
        return instance;
    }

    /**
     * Get the port
     * 
     * @return the port
     */
    public IRfNamedElement getPort() {
        IRfNamedElement element = instance.getNamedElement(false);
        // Modport access assumes the named element is an IRfDesignElement; any other type throws
        // ClassCastException.
        return (modport == null) ? element : ((IRfDesignElement) element).getModportWithPrefix(modport, 1);
    }

    /**
     * The interface port instance supplier
     */
    public interface InterfacePortInstanceSupplier {

        /**
         * Create the interface port instance
         * 
         * @param path the path for which instance should be created
         * @return the interface port instance
         */
        ELInterfacePortInstance create(ElementPath path);
    }
}
