/*
 * Base of the diagram's containers and ports. It has a fixed id, name, display name, qualifier and
 * parent, plus changeable selection, visibility, enabled state and a flag set. Equality and
 * hashing rest on name and id only, so objects with the same pair but different parents or
 * qualifiers are equal. Labels depend on the language: some languages show the display name whole,
 * and others reduce it to one identifier.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

public abstract class CHObject implements ICHElement {
	/**
	 * Captures the last identifier after any "scope::" prefixes and ignores whatever follows it,
	 * so "pkg::cls #(8)" yields "cls".
	 */
	protected static final Pattern NAME_PATTERN = Pattern.compile("^(?:[a-zA-Z_$][a-zA-Z\\d_$]*::)*([a-zA-Z_$][a-zA-Z\\d_$]*)\\s*#*.*");

	private final String id;
	private final String name;
	private final String displayName;
	private final String qualifier;
	private final CHContainer parent;
	private boolean selected;

	private boolean visible = true;
	private boolean enabled = true;

	private CHParameters parameters;

	protected CHObject(String id, String name, String displayName, String qualifier, CHContainer parent) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.qualifier = qualifier;
		this.parent = parent;
		this.parameters = CHParameters.create();
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Assigns only when condition is true; otherwise visibility stays as it was.
	 */
	public void setVisibleIf(boolean visible, boolean condition) {
		this.visible = condition ? visible : this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Restores only visibility and enabled state; selection and flags are left as they are.
	 */
	public void reset() {
		this.visible = true;
		this.enabled = true;
	}

	/**
	 * After setParameters(null), this returns a new empty set on each call, so changes made
	 * through it are lost.
	 */
	public CHParameters getParameters() {
		return this.parameters != null ? this.parameters : CHParameters.create();
	}

	public void setParameters(CHParameters params) {
		this.parameters = params;
	}

	/**
	 * Does nothing when parameters were set to null.
	 */
	public void addFlag(CHParameters.CHParametersFlag flag) {
		if (this.parameters != null) {
			this.parameters.set(flag);
		}
	}

	public void removeFlag(CHParameters.CHParametersFlag flag) {
		if (this.parameters != null) {
			this.parameters.clear(flag);
		}
	}

	/**
	 * Sets the flag when it is clear and clears it when it is set.
	 */
	public void toggleFlag(CHParameters.CHParametersFlag flag) {
		if (hasFlag(flag)) {
			removeFlag(flag);
		} else {
			addFlag(flag);
		}
	}

	/**
	 * Asks the drawing of this element to be updated. The model itself keeps no listeners, so
	 * nothing is sent from here.
	 */
	public void requestNotify() {
	}

	public boolean hasFlag(CHParameters.CHParametersFlag flag) {
		if (this.parameters != null) {
			return this.parameters.has(flag);
		}
		return false;
	}

	/**
	 * Without a display name, returns the name or null, depending on fallbackToName. For E and SLN
	 * the display name is kept whole. For other languages the pattern reduces it, and a display
	 * name not starting with an identifier, such as "[0]", is returned unchanged.
	 */
	public String getLabel(LanguageKind language, boolean fallbackToName) {
		if (this.displayName == null) {
			return fallbackToName ? this.name : null;
		} else if (language == LanguageKind.E || language == LanguageKind.SLN) {
			return this.displayName;
		} else {
			Matcher m = NAME_PATTERN.matcher(this.displayName);
			if (!m.matches())
				return this.displayName;
			else
				return m.group(1);
		}
	}

	/**
	 * Only for VLOG is the name cut at the first "[", so "data[7:0]" gives "data". A name starting
	 * with "[" stays whole, because the index must be above zero.
	 */
	public String getBaseName(LanguageKind language) {
		if (language != LanguageKind.VLOG)
			return this.name;

		int startIndex = this.name.indexOf("[");
		if (startIndex > 0) {
			return this.name.substring(0, startIndex);
		} else {
			return this.name;
		}
	}

	public String getQualifier() {
		return qualifier;
	}

	public CHContainer getParent() {
		return parent;
	}

	@Override
	public GoToInfo getGoTo() {
		return null;
	}

	/**
	 * Walks up the parents and returns true at the first CHDesign ancestor, or false at a
	 * parentless root; the object itself is not tested.
	 */
	public boolean isInDesign() {
		CHContainer current = getParent();
		while (current != null) {
			if (current instanceof CHDesign) {
				return true;
			} else {
				current = current.getParent();
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHObject other = (CHObject) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
