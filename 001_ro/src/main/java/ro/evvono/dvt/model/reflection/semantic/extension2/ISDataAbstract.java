package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.LanguageKind;

public interface ISDataAbstract {

    /**
     * Shared text for an unknown value or type.
     */
    String UNKNOWN = "unknown";

    /**
     * Returns the language that is associated with this data type.
     */
    public LanguageKind getLanguageKind();
}
