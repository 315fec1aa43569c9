package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;

/** 
 * Class containing methods to create unique entries in the history. 
 */
public class VHHistoryItem extends HistoryItem {
	/**
	 * The component where the symbol resides
	 */
	private String fComponentName;
	/** The name of the project */
	private String fProjectName;

	/**
	 * The langauge kind for the symbol
	 */
	private LanguageKind fLanguageKind;

	/**
	 * Private constructor for this object.
	 * 
	 * @param projectname
	 *            The project name
	 * @param componentname
	 *            The componentname
	 * @param languagekind
	 *            The language kind.
	 */
	private VHHistoryItem(String projectname, String componentname,
			LanguageKind languagekind) {
		// The label passed to the base item is "[project] component", e.g. "[core] top" for
		// project "core" and component "top".
		super("[" + projectname + "] " + componentname);

		fProjectName = projectname;
		fComponentName = componentname;
		fLanguageKind = languagekind;
	}

	/**
	 * Returns a history entry built from the given parameters. Method
	 * does not do complete parsing of parameters (names, types, etc). Instead,
	 * only null checks are done on names and the rest is set for
	 * HistoryItemList sorting and equals operator.
	 * 
	 * @param projectName
	 *            The name of the project where this element is
	 * @param componentName
	 *            The name of the component where this element is located.
	 * @param languageKind
	 *            The language kind of this element
	 * @return the history entry if method parameters are valid, null otherwise
	 */
	public static HistoryItem parseHistoryItem(String projectName,
			String componentName, LanguageKind languageKind) {
		// check parameters for correct strings
		if (projectName == null || componentName == null) {
			// A null name would make equals and hashCode throw, so such entries are never built.
			return null;
		}
		VHHistoryItem item = new VHHistoryItem(projectName, componentName,
				languageKind);

		return item;
	}

	/**
	 * The language where the component and project name reside
	 * 
	 * @return A <code>LanguageKind</code> value.
	 */
	@Override
	public LanguageKind getLanguage() {
		return fLanguageKind;
	}

	/**
	 * Gets the name of the element.
	 * 
	 * @return a <code>String</code> value
	 */
	public String getComponentName() {
		return fComponentName;
	}

	/**
	 * Gets the name of the project that the component is contained within
	 * 
	 * @return a <code>String</code> value
	 */
	public String getProjectName() {
		return fProjectName;
	}

	@Override
	public boolean equals(Object hi) {
		// Equality looks only at project and component names; the language kind is ignored, so two
		// items differing only in language count as duplicates.
		if (hi instanceof VHHistoryItem) {
			VHHistoryItem vhi = (VHHistoryItem) hi;
			if (!fProjectName.equals(vhi.fProjectName))
				return false;
			if (!fComponentName.equals(vhi.fComponentName))
				return false;
			return true;
		} else
			return false;
	}

	/**
	 * Returns the hash code value for this symbol.
	 * 
	 * @return integer value for symbol hash code
	 */
	@Override
	public int hashCode() {
		// Adds the base hash, which equals does not compare, so equal items could hash apart
		// unless the base hash depends only on the shared label.
		return super.hashCode() + fProjectName.hashCode()
				+ fComponentName.hashCode();
	}

	@Override
	public String toString() {
		return fComponentName;
	}

	/**
	 * Return an IProject for this current entry.
	 * 
	 * @return a <code>IProject</code> value
	 */
	public IProject getProject() {
		// Always false for items built through parseHistoryItem, which rejects null names.
		if (fProjectName == null) {
			return null;
		}
		return Utils.getBatchProjectFor(fProjectName);
	}
}
