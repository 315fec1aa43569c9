/*
 * Holds one navigation target for an inspect view: a GoToInfo together with either an element path
 * and optional suffix, or a name. Identity rests only on the GoToInfo and the name, so two entries
 * that differ only in path or suffix are equal and hash alike.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class InspectViewGoToInfo {
	private GoToInfo goToInfo;

	private ElementPath elementPath;

	private String suffix;

	private String name;

	public InspectViewGoToInfo(GoToInfo goToInfo) {
		this(goToInfo, null, null);
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, ElementPath elementPath) {
		this(goToInfo, elementPath, null);
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, ElementPath elementPath, String suffix) {
		super();
		this.goToInfo = goToInfo;
		this.elementPath = elementPath;
		this.suffix = suffix;
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, String name) {
		super();
		this.goToInfo = goToInfo;
		this.name = name;
	}

	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	public ElementPath getElementPath() {
		return elementPath;
	}

	public String getSuffix() {
		// A missing suffix reads as an empty string, so callers can append it without a null
		// check.
		return suffix != null ? suffix : "";
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((goToInfo == null) ? 0 : goToInfo.hashCode());
		// The name's hash is added without multiplying by the prime; equals compares exactly these
		// two fields, so equal entries still share a hash.
		result = result + ((name == null) ? 0 : name.hashCode());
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
		InspectViewGoToInfo other = (InspectViewGoToInfo) obj;
		// A null name on one side and a set name on the other never compare equal, which keeps
		// name-based entries apart from path-based ones.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (other.name == null)//different kind of items
			return false;
		else if (!name.equals(other.name))
			return false;
		if (goToInfo == null) {
			if (other.goToInfo != null)
				return false;
		} else if (!goToInfo.equals(other.goToInfo))
			return false;
		return true;

	}

}
