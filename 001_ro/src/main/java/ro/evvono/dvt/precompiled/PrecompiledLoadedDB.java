/*
 * Holds a loaded single-language project model together with the PrecompiledDbStats recorded for
 * it; the setters replace either reference, and the getters return the stored references as they
 * are.
 */
package ro.evvono.dvt.precompiled;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public class PrecompiledLoadedDB {

	private IRfSingleLangProject project;
	private PrecompiledDbStats stats;

	public PrecompiledLoadedDB(IRfSingleLangProject project, PrecompiledDbStats stats) {
		this.project = project;
		this.stats = stats;
	}

	public IRfSingleLangProject getProject() {
		return project;
	}

	public void setProject(IRfSingleLangProject project) {
		this.project = project;
	}

	public PrecompiledDbStats getStats() {
		return stats;
	}

	public void setStats(PrecompiledDbStats stats) {
		this.stats = stats;
	}
}
