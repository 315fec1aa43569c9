/*
 * Holds one build configuration entry: an int kind taken from the constants below, an optional
 * name, a string value and a map of serializable attributes. The name and attribute setters return
 * the property itself so calls can be chained. Equality and hashing cover kind, name, value and
 * attributes together, so a property changed after it was put into a hash set or map key can no
 * longer be found there.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * BuildConfigProperty is module API class to carry all property related
 * information
 */

public class BuildConfigProperty implements Serializable {

	/**
	 * With the id fixed, serialized properties stay readable by this class for as long as the
	 * value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kind codes are distinct ints from 0 to 25. Callers compare getKind() against them, for
	 * example DVT_CONFIG or CMD_FILE_CALL.
	 */
	public static final int PATH = 0;
	public static final int DEFINE = 1;
	public static final int INCDIR = 2;
	public static final int LIBEXT = 3;
	public static final int LIBDIR = 4;
	public static final int LIBFILE = 5;
	public static final int READLIB = 6;
	public static final int SHELL = 7;
	public static final int INCRBUILD = 8;
	public static final int FULLBUILD = 9;
	public static final int LIBRESCAN = 10;
	public static final int DVT_CONFIG = 11;
	public static final int CMD_FILE_CALL = 12;
	public static final int ENV_VAR_DEFS = 13;
	public static final int LIBMAP = 14;
	public static final int ELAB_TOP = 15;
	public static final int KEYWORDSET_SETTINGS = 16;
	public static final int ATTRIBUTE_HOLDER = 17;
	public static final int UNDEFINE = 18;
	public static final int POWER_FORMAT_FILE = 19;
	public static final int PKGSEARCH = 20;
	public static final int LIBLIST = 21;
	public static final int VERIFICATION_TOP = 22;
	public static final int COMPILE_WAIVERS_FILE = 23;
	/**
	 * Specifies the global timescale to be added in build db.
	 */
	public static final int TIMESCALE = 24;
	/**
	 * Specifies a timescale that will override modules timescales.
	 */
	public static final int OVERRIDE_TIMESCALE = 25;

	private String fValue;

	private String fName;

	/**
	 * setKind does not check the range, so any int can be stored here.
	 */
	private int fKind;

	private Map<String, Serializable> fAttributes = new HashMap<String, Serializable>();

	public BuildConfigProperty(int kind, String name, String value) {
		fKind = kind;
		fName = name;
		fValue = value;
	}

	/**
	 * The name stays null, so toString prints "null" in its place.
	 */
	public BuildConfigProperty(int kind, String value) {
		fKind = kind;
		fValue = value;
	}

	public BuildConfigProperty setName(String name) {
		this.fName = name;
		return this;
	}

	public int getKind() {
		return fKind;
	}

	public String getName() {
		return fName;
	}

	public String getValue() {
		return fValue;
	}

	public void setValue(String value) {
		fValue = value;
	}

	public void setKind(int kind) {
		this.fKind = kind;
	}

	/**
	 * Return the attribute with <code>name</code>. If the <code>defValue</code> is
	 * <code>null</code>, <code>null</code> is returned. If the attribute value is not an
	 * instance of the <code>defValue</code>'s type, the <code>defValue</code> is returned.<br>
	 * 
	 * @return the attribute value if it matches the type of <code>defValue</code>, otherwise
	 *         <code>defValue</code><br>
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAttribute(String name, T defValue) {
		// The runtime class of defValue decides the type. For example, getAttribute("n", 0)
		// returns 5 when the stored value is Integer 5, but returns 0 when it is the String "5" or
		// absent. With an ArrayList default and a LinkedList stored, the default is returned.
		if(defValue == null)
			return null;

		Object attr = fAttributes.get(name);
		if(defValue.getClass().isInstance(attr)) {
			return (T) attr;
		}
		return defValue;
	}

	public Object getAttribute(String name) {
		return fAttributes.get(name);
	}

	public boolean hasAttribute(String name) {
		return fAttributes.containsKey(name);
	}

	public BuildConfigProperty setAttribute(String name, Serializable attributeObject) {
		fAttributes.put(name, attributeObject);
		return this;
	}

	/**
	 * For values typed as a collection, map or token: the value must be serializable at run time
	 * (HashMap, ArrayList, BuildConfigToken, ...), because properties are saved with the
	 * invocations. Any other value is refused with an IllegalArgumentException.
	 */
	public BuildConfigProperty setAttribute(String name, Object attributeObject) {
		// A null value passes this check and is stored, so hasAttribute then gives true while
		// getAttribute(name) gives null.
		if (attributeObject != null && !(attributeObject instanceof Serializable))
			throw new IllegalArgumentException("Attribute " + name + " is not serializable: " + attributeObject.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		fAttributes.put(name, (Serializable) attributeObject);
		return this;
	}

	@Override
	public String toString() {
		// Yields for example "PATH : null a.sv, Attr:{}" for a two-argument property.
		return kindName(fKind) + " : " + fName + " " + fValue + ", Attr:" + fAttributes;
	}

	/**
	 * POWER_FORMAT_FILE prints as UPF_FILE. Kinds without a case here, such as LIBLIST or
	 * TIMESCALE, print as UNKNOWN.
	 */
	private static String kindName(int kind) {
		switch (kind) {
			case PATH:
				return "PATH";
			case DEFINE:
				return "DEFINE";
			case INCDIR:
				return "INCDIR";
			case LIBEXT:
				return "LIBEXT";
			case LIBDIR:
				return "LIBDIR";
			case LIBFILE:
				return "LIBFILE";
			case READLIB:
				return "READLIB";
			case SHELL:
				return "SHELL";
			case INCRBUILD:
				return "INCRBUILD";
			case FULLBUILD:
				return "FULLBUILD";
			case LIBRESCAN:
				return "LIBRESCAN";
			case DVT_CONFIG:
				return "DVT_CONFIG";
			case CMD_FILE_CALL:
				return "CMD_FILE_CALL";
			case ENV_VAR_DEFS:
				return "ENV_VAR_DEFS";
			case LIBMAP:
				return "LIBMAP";
			case ELAB_TOP:
				return "ELAB_TOP";
			case KEYWORDSET_SETTINGS:
				return "KEYWORDSET_SETTINGS";
			case ATTRIBUTE_HOLDER:
				return "ATTRIBUTE_HOLDER";
			case POWER_FORMAT_FILE:
				return "UPF_FILE";
			case VERIFICATION_TOP:
				return "VERIFICATION_TOP";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * The live map is returned, so changes made through it alter equals and hashCode of this
	 * property.
	 */
	public Map<String, Serializable> getAttributes() {
		return fAttributes;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal properties always give equal
		// hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fAttributes == null) ? 0 : fAttributes.hashCode());
		result = prime * result + fKind;
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + ((fValue == null) ? 0 : fValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		// An instanceof test rather than a class comparison lets a subclass instance equal a plain
		// property with the same fields.
		if (! (obj instanceof BuildConfigProperty))
			return false;
		
		BuildConfigProperty other = (BuildConfigProperty) obj;
		if(fAttributes == null) {
			if(other.fAttributes != null)
				return false;
		} else if(!fAttributes.equals(other.fAttributes))
			return false;
		
		if(fKind != other.fKind)
			return false;
		
		if(fName == null) {
			if(other.fName != null)
				return false;
		} else if(!fName.equals(other.fName))
			return false;
		
		if(fValue == null) {
			if(other.fValue != null)
				return false;
		} else if(!fValue.equals(other.fValue))
			return false;
		
		return true;
	}


    {
        // Runs after the field initializers and before any constructor body, so every property
        // starts with its own empty map.
        fAttributes = new HashMap<>();
    }
	
	
}
