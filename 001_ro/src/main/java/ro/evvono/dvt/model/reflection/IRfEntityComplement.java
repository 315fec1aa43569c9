package ro.evvono.dvt.model.reflection;

/**
 * This interface is assigned to all the configuration and module/program instance elements that contain 2 names - a predicate name, and entity name
 */
public interface IRfEntityComplement {

    /**
     * Resolved design for the entity name; getEntityName gives the text before resolution.
     */
    IRfDesignElement getEntity();

    /**
     * @return the un-resolved name of the entity
     */
    String getEntityName();
}
