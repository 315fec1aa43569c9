package ro.evvono.dvt.wizards.newfile;

/**
 * Interface used to implement provider of info about certain operations types.
 */
public interface IOperationType {

    /**
     * @return the pattern associated with this operation.
     */
    public String getPattern();

    /**
     * Get the subtitle associated with this operation.
     *
     * @return the subtitle of the operation.
     */
    public String getSubtitle();

    /**
     * Get the description associated with this operation.
     *
     * @return the description of the operation.
     */
    public String getDescription();
}
