/*
 * Derives a contributor's names, kind and nature check from the single LanguageKind given at
 * construction, leaving configuration and the compiled-files contributor to subclasses.
 */
package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;

/**
 * common part of DVTNatureContributorAdapter
 */
public abstract class DVTNatureContributorAdapterCommon implements INatureContributor {
	protected final LanguageKind kind;
	
	/**
	 * @param kind the kind of contributor
	 */
	protected DVTNatureContributorAdapterCommon (LanguageKind kind) {
		this.kind = kind;
	}

	@Override
	public String getLongName() {
		return kind.LONG_NAME;
	}

	@Override
	public String getKindName() {
		return kind.toString();
	}

	@Override
	public LanguageKind getKind() {
		return this.kind;
	}

	@Override
	public boolean hasNature(IProject project) {
		// A closed or nonexistent project reports no nature without asking DVTNature.
		if (!project.isAccessible()) return false;
		return DVTNature.hasNature(project, kind.NATURE_ID);
	}
}
