package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a property found inside a DVT BuildConfig File.
 */
public class BuildConfigProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * PATH
     */
    public static final int PATH = 0;
    /**
     * DEFINE
     */
    public static final int DEFINE = 1;
    /**
     * INCDIR
     */
    public static final int INCDIR = 2;
    /**
     * LIBEXT
     */
    public static final int LIBEXT = 3;
    /**
     * LIBDIR
     */
    public static final int LIBDIR = 4;
    /**
     * LIBFILE
     */
    public static final int LIBFILE = 5;
    /**
     * READLIB
     */
    public static final int READLIB = 6;
    /**
     * SHELL
     */
    public static final int SHELL = 7;
    /**
     * INCRBUILD
     */
    public static final int INCRBUILD = 8;
    /**
     * FULLBUILD
     */
    public static final int FULLBUILD = 9;
    /**
     * LIBRESCAN
     */
    public static final int LIBRESCAN = 10;
    /**
     * DVT_CONFIG
     */
    public static final int DVT_CONFIG = 11;

    /**
     * CMD_FILE_CALL
     */
    public static final int CMD_FILE_CALL = 12;

    /**
     * ENV_VAR_DEFS
     */
    public static final int ENV_VAR_DEFS = 13;

    /**
     * LIBMAP
     */
    public static final int LIBMAP = 14;

    /**
     * ELAB_TOP
     */
    public static final int ELAB_TOP = 15;

    /**
     * KEYWORDSET_SETTINGS
     */
    public static final int KEYWORDSET_SETTINGS = 16;

    /**
     * ATTRIBUTE_HOLDER
     */
    public static final int ATTRIBUTE_HOLDER = 17;

    /**
     * UNDEFINE
     */
    public static final int UNDEFINE = 18;

    /**
     * UPF_FILE
     */
    public static final int POWER_FORMAT_FILE = 19;

    /**
     * PKGSEARCH
     */
    public static final int PKGSEARCH = 20;

    /**
     * LIBLIST
     */
    public static final int LIBLIST = 21;

    public static final int VERIFICATION_TOP = 22;

    public static final int COMPILE_WAIVERS_FILE = 23;

    public static final int TIMESCALE = 24;

    public static final int OVERRIDE_TIMESCALE = 25;

    /**
     * The value of the property.
     */
    private String fValue;

    /**
     * The name of the property.
     */
    private String fName;

    /**
     * The kind of the property.
     */
    private int fKind;

    /**
     * Attributes for buildConfigProperty
     *
     * @see #setAttribute(String, Serializable)
     */
    private Map<String, Serializable> fAttributes;

    {
        // Instance initializer; it runs for both constructors, so fAttributes is never null after
        // construction.
        fAttributes = new HashMap<>();
    }

    public BuildConfigProperty(int propKind, String propName, String propValue) {
        fKind = propKind;
        fName = propName;
        fValue = propValue;
    }

    /**
     * The name stays null with this constructor.
     */
    public BuildConfigProperty(int propKind, String propValue) {
        fKind = propKind;
        fValue = propValue;
    }

    public BuildConfigProperty setName(String name) {
        fName = name;
        return this;
    }

    /**
     * Returns the kind of the property.
     */
    public int getKind() {
        return fKind;
    }

    /**
     * Returns the name of the property. Can be <code>null</code>.
     */
    public String getName() {
        return fName;
    }

    /**
     * Returns the value of the property.
     */
    public String getValue() {
        return fValue;
    }

    public void setValue(String value) {
        fValue = value;
    }

    public void setKind(int kind) {
        fKind = kind;
    }

    /**
     * @param key
     *     The key mapping to the attribute
     * @return <code>null</code> if <code>defaultValue</code> is <code>null</code>; otherwise the attribute if it is an instance of
     *     <code>defaultValue</code>'s class, else <code>defaultValue</code>. Casting inside the call is allowed because we already check if
     *     the class matches the defaultValue field's.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String key, T defaultValue) {
        // A null default makes lookup impossible, because the type check relies on the default's
        // runtime class.
        if (defaultValue == null) {
            return null;
        }
        Object ret = fAttributes.get(key);
        // isInstance also rejects a null stored value, so a missing key returns the default. A
        // subclass of the default's class is accepted.
        if (defaultValue.getClass().isInstance(ret)) {
            return (T) ret;
        }
        return defaultValue;
    }

    /**
     * @param key
     *     The key mapping to the attribute
     */
    public Object getAttribute(String key) {
        return fAttributes.get(key);
    }

    /**
     * @return <code>true</code> if an attribute with the given key exists
     */
    public boolean hasAttribute(String key) {
        return fAttributes.containsKey(key);
    }

    /**
     * This allows storing arbitrary metadata to {@link BuildConfigProperty}.
     *
     * @param key
     *     The key of the attribute
     * @param value
     *     The value of the attribute
     */
    public BuildConfigProperty setAttribute(String key, Serializable value) {
        // Values must be Serializable because the property is serialized with its attributes.
        fAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return kindName(fKind) + " : " //$NON-NLS-1$
                + fName + ' ' + fValue
                + ", Attr:" + fAttributes;
    }

    private static String kindName(int kind) {
        // Kinds 18, 20, 21 and 23 to 25 fall to "UNKNOWN"; POWER_FORMAT_FILE prints as "UPF_FILE".
        switch (kind) {
            case PATH:
                return "PATH"; //$NON-NLS-1$
            case DEFINE:
                return "DEFINE"; //$NON-NLS-1$
            case INCDIR:
                return "INCDIR"; //$NON-NLS-1$
            case LIBEXT:
                return "LIBEXT"; //$NON-NLS-1$
            case LIBDIR:
                return "LIBDIR"; //$NON-NLS-1$
            case LIBFILE:
                return "LIBFILE"; //$NON-NLS-1$
            case READLIB:
                return "READLIB"; //$NON-NLS-1$
            case SHELL:
                return "SHELL"; //$NON-NLS-1$
            case INCRBUILD:
                return "INCRBUILD"; //$NON-NLS-1$
            case FULLBUILD:
                return "FULLBUILD"; //$NON-NLS-1$
            case LIBRESCAN:
                return "LIBRESCAN"; //$NON-NLS-1$
            case DVT_CONFIG:
                return "DVT_CONFIG"; //$NON-NLS-1$
            case CMD_FILE_CALL:
                return "CMD_FILE_CALL"; //$NON-NLS-1$
            case ENV_VAR_DEFS:
                return "ENV_VAR_DEFS"; //$NON-NLS-1$
            case LIBMAP:
                return "LIBMAP"; //$NON-NLS-1$
            case ELAB_TOP:
                return "ELAB_TOP"; //$NON-NLS-1$
            case KEYWORDSET_SETTINGS:
                return "KEYWORDSET_SETTINGS"; //$NON-NLS-1$
            case ATTRIBUTE_HOLDER:
                return "ATTRIBUTE_HOLDER"; //$NON-NLS-1$
            case POWER_FORMAT_FILE:
                return "UPF_FILE"; //$NON-NLS-1$
            case VERIFICATION_TOP:
                return "VERIFICATION_TOP";
            default:
                return "UNKNOWN"; //$NON-NLS-1$
        }
    }

    public Map<String, Serializable> getAttributes() {
        return fAttributes;
    }

    /**
     * It hashes the same fields that equals compares, keeping both consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fAttributes == null) ? 0 : fAttributes.hashCode());
        result = prime * result + fKind;
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        // Because value and attributes are mutable, changing them changes the hash of a property
        // held in a hash set.
        result = prime * result + ((fValue == null) ? 0 : fValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildConfigProperty)) {
            return false;
        }
        BuildConfigProperty other = (BuildConfigProperty) obj;
        if (fAttributes == null) {
            if (other.fAttributes != null) {
                return false;
            }
        } else if (!fAttributes.equals(other.fAttributes)) {
            return false;
        }
        if (fKind != other.fKind) {
            return false;
        }
        if (fName == null) {
            if (other.fName != null) {
                return false;
            }
        } else if (!fName.equals(other.fName)) {
            return false;
        }
        if (fValue == null) {
            if (other.fValue != null) {
                return false;
            }
        } else if (!fValue.equals(other.fValue)) {
            return false;
        }
        return true;
    }

}
