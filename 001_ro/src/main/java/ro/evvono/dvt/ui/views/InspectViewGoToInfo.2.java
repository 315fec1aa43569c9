package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class InspectViewGoToInfo {
	private GoToInfo goToInfo;
	private ElementPath elementPath;
	private String text;
	/**
	 * Set only through the query-key constructor, and it then stays null in the other
	 * constructors.
	 */
	private String key;// special key to search on

	public InspectViewGoToInfo(GoToInfo goToInfo) {
		this(goToInfo, null, null);
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, ElementPath elementPath) {
		this(goToInfo, elementPath, null);
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, ElementPath elementPath,
			final String text) {
		super();
		this.goToInfo = goToInfo;
		this.elementPath = elementPath;
		this.text = text;
	}

	public InspectViewGoToInfo(GoToInfo goToInfo, String queryKey) {
		super();
		this.goToInfo = goToInfo;
		key = queryKey;
	}

	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	public ElementPath getElementPath() {
		return elementPath;
	}

	public String getText() {
		// Never returns null; an empty string stands in for missing text.
		return text != null ? text : "";
	}

	public String getKey() {
		return key;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only goToInfo and key take part in hashing and equality. elementPath and text are
		// ignored, so entries differing only in those count as equal.
		result = prime * result + ((goToInfo == null) ? 0 : goToInfo.hashCode());
		// The key hash is added without a second multiply, so goToInfo and key contribute
		// asymmetrically. That stays consistent with equals.
		result = result + ((key == null) ? 0 : key.hashCode());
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
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (other.key == null) {
			return false;
		} else if (!key.equals(other.key))
			return false;
		if (goToInfo == null) {
			if (other.goToInfo != null)
				return false;
		} else if (!goToInfo.equals(other.goToInfo))
			return false;
		return true;
	}
}
