package ro.evvono.dvt.wizards.newfile;

/**
 * Enum which contains the types of the quick fixes/code/modify assist which require opening the NewFileWizard in order to create a
 * new file. We do this in order to be able to create different wizard pages with a certain operation when opening NewFileWizard.
 */
public enum QuickFixOrAssistType implements IOperationType {
    // Possible types to be chosen *****************************************************************************************
    /**
     * When a quick fix/code assist/modify assist was applied in order to create a new file for an extracted module.
     */
    EXTRACT_TO_MODULE_TYPE("New File for Extracted Module", "Fill in New File for Extracted Module Name and Location",
            "Creates a new file containing the extracted module."),

    /**
     * When a modify assist was executed in order to move the selected content to a new file in a certain location.
     */
    MOVE_SELECTION_TO_NEW_FILE_TYPE("New File for Selection", "Fill in New File Name and Location",
            "A new file containing the selection will be created in the specified location.\n"
                    + "The selection will be replaced by an `include of the new file."),

    /** When a code assist was applied to create a class that doesn't exist yet. */
    CREATE_CLASS_IN_NEW_FILE("New file for created class", "Fill in New File for Class Name and Location", "Creates a new file containing"
            + " the currently non-existing class."),
    /** When a code assist was applied to create an interface class that doesn't exist yet. */
    CREATE_INTERFACE_CLASS_IN_NEW_FILE("New file for created interface class", "Fill in New File for Interface Class Name and Location",
            "Creates a new file containing"
                    + " the currently non-existing interface class.");

    // Object's variables and methods for this enum object. *************************************************************
    /** Used for the patterns we have each filled with what kind of string they represent. */
    private String pattern;
    /** Shorter name of the operation. */
    private String subtitle;
    /** Contains a short description about the QuickFixOrAssistType. */
    private String description;

    /**
     * Create an enum without setting its pattern, subtitle or description.
     */
    QuickFixOrAssistType() {
        // No constant uses this constructor, so in practice every constant has a pattern, subtitle
        // and description that are not null.
        this.pattern = null;
    }

    /**
     * Create a new enum type with the specified pattern, subtitle and description.
     *
     * @param pattern
     *            pattern associated with the operation.
     * @param subtitle
     *            shorter name of the operation.
     * @param description
     *            small description of the feature.
     */
    QuickFixOrAssistType(final String pattern, final String subtitle, final String description) {
        // Argument order is pattern, subtitle, description. The pattern doubles as the wizard
        // title, such as "New File for Selection".
        this.pattern = pattern;
        // The subtitle is the prompt shown to the user, such as "Fill in New File Name and
        // Location".
        this.subtitle = subtitle;
        // The description may contain "\n", as MOVE_SELECTION_TO_NEW_FILE_TYPE does, so whatever
        // displays it has to cope with multiple lines.
        this.description = description;
    }

    /*
     * (non-Javadoc)
     *
     * @see ro.evvono.dvt.wizards.newfile.IOperationType#getPattern()
     */
    @Override
    public String getPattern() {
        return this.pattern;
    }

    /*
     * (non-Javadoc)
     *
     * @see ro.evvono.dvt.wizards.newfile.IOperationType#getSubtitle()
     */
    @Override
    public String getSubtitle() {
        return this.subtitle;
    }

    /*
     * (non-Javadoc)
     *
     * @see ro.evvono.dvt.wizards.newfile.IOperationType#getDescription()
     */
    @Override
    public String getDescription() {
        return this.description;
    }
}
