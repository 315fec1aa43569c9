/*
 * History entry for a verification hierarchy top, keyed by project and component name, whose
 * display label is built from both. The parseHistoryItem factory is the only way to create one, so
 * both names are always non-null, which equals and hashCode depend on.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;

/**
 * History item specific for verification hierarchy.
 * Identified by the project and component name.
 *
 */
public class VHHistoryItem extends HistoryItem{
	private String fComponentName;
	private String fProjectName;
	private LanguageKind fLanguageKind;
	
	private VHHistoryItem(String projectName, String componentName, LanguageKind languageKind) {
		// For project "p1" and component "top", the label passed up is "[p1] top".
		super("[" + projectName + "] " + componentName);
		fProjectName = projectName;
		fComponentName = componentName;
		fLanguageKind = languageKind;
	}
	
	/**
	 * Returns null when either name is null; a null languageKind is accepted and stored.
	 */
	public static HistoryItem parseHistoryItem(String projectName, String componentTop, LanguageKind languageKind) {
		if (projectName == null || componentTop == null) {
			return null;
		}

		return new VHHistoryItem(projectName, componentTop, languageKind);
	}

	public LanguageKind getLanguage() {
		return fLanguageKind;
	}
	
	public String getComponentName() {
		return fComponentName;
	}
	
	public String getProjectName() {
		return fProjectName;
	}
	
	@Override
	public boolean equals(Object hi) {
		// The language kind is not compared, so items that differ only by language are equal.
		if(hi instanceof VHHistoryItem) {
			VHHistoryItem vhi = (VHHistoryItem) hi;
			if (fProjectName.equals(vhi.fProjectName) && fComponentName.equals(vhi.fComponentName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode()+ fProjectName.hashCode()+ fComponentName.hashCode();
	}
	
	@Override
	public String toString() {
		// Only the component name is returned; VHTopDialogLabelProvider uses this as the dialog
		// text.
		return fComponentName;
	}

	public IProject getProject() {
		if(fProjectName == null) {
			return null;
		}
		return Utils.getBatchProjectFor(fProjectName);
	}
}
