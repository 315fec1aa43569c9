/*
 * Holds one template parameter: its name, current value, default value, description and enabled
 * flag. The two-argument constructor uses the name as the starting value, except for the names
 * "date", "year" and "user", which are replaced by the current date text, the current year or the
 * system user name. Both constructors set the value and the default value to the same string.
 * setValues later resets both together with the description, while setValue changes only the
 * current value.
 */
package ro.evvono.dvt.wizards.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A template parameter with its value, description and default value.
 * 
 */
public class AttributeElement {

	private String name;
	private String value;

	private String description;
	private String defaultValue;
	private boolean enabled;

	public AttributeElement(String name, boolean enabled) {
		// The name also serves as the raw value, so an unrecognised name such as "title" gets
		// "title" as both its value and its default value.
		this(name, resolveValue(name), "", enabled);
	}

	/**
	 * The match is exact and case-sensitive. Calling equals on the argument means a null name
	 * throws NullPointerException.
	 */
	private static String resolveValue(String value) {
		if (value.equals("date")) {
			Calendar c = Calendar.getInstance();
			Date date = c.getTime();
			value = date.toString();
		} else if (value.equals("year")) {
			Calendar c = Calendar.getInstance();
			value = Integer.toString(c.get(Calendar.YEAR));
		} else if (value.equals("user")) {
			// This can be null if the system property is not set.
			value = System.getProperty("user.name");
		}
		return value;
	}

	public AttributeElement(String name, String value, String description, boolean enabled) {
		this.setName(name);
		this.setDescription(description);
		this.setValue(value);
		this.setDefaultValue(value);
		this.setEnabled(enabled);
	}

	public void setValues(String val, String desc) {
		this.setValue(val);
		this.setDefaultValue(val);
		this.setDescription(desc);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
