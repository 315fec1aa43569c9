package ro.evvono.dvt.resources.properties;

import org.eclipse.core.runtime.QualifiedName;

public class PropertyTypes {
    public static final String IMPORTED_FILE = "ImportedFile";
    /**
     * Keys are the string form of a QualifiedName under the "ro.evvono.dvt" qualifier, and that
     * string is the kind stored in the properties.
     */
    public static final String IMPORTED_FILE_KEY = new QualifiedName( "ro.evvono.dvt", IMPORTED_FILE ).toString();

    public static final String TEST_FILE = "TestFile";
    public static final String TEST_FILE_KEY = new QualifiedName( "ro.evvono.dvt", TEST_FILE ).toString();

    public static final String ACTIVE_TEST_FILE = "ActiveTestFile";
    public static final String ACTIVE_TEST_FILE_KEY = new QualifiedName( "ro.evvono.dvt", ACTIVE_TEST_FILE ).toString();

    public static final String ENCRYPTED_FILE = "EncryptedFile";
    public static final String ENCRYPTED_FILE_KEY = new QualifiedName( "ro.evvono.dvt", ENCRYPTED_FILE ).toString();

    public static final String DEFAULT_EDITOR = "DefaultEditor";
    public static final String DEFAULT_EDITOR_KEY = new QualifiedName( "ro.evvono.dvt", DEFAULT_EDITOR ).toString();

    public static final String PRECOMPILED = "Precompiled";
    public static final String PRECOMPILED_KEY = new QualifiedName( "ro.evvono.dvt", PRECOMPILED ).toString();

    /**
     * Key of the id of the language syntax a file was last parsed with (readers pass it to
     * getProperty as it is).
     */
    public static final String LANGUAGE_SYNTAX = new QualifiedName( "ro.evvono.dvt", "LanguageSyntax" ).toString();

    /**
     * These two plain strings are not qualified keys.
     */
    public static final String SN_TYPE = "SN";
    public static final String DVT_TYPE = "DVT";
}
