/*
 * Picks one of three shared DVTNature instances, or one of three compiled-files contributors, by
 * comparing the kind's NATURE_ID with fixed nature id strings. configureProject and
 * deconfigureProject both go through findNature, bind the given Eclipse project to the chosen
 * nature with setProject, and then call configure or deconfigure on it. A CoreException from
 * either step is logged and not rethrown. An unknown nature id makes both project methods do
 * nothing.
 */
package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.ICompiledFilesContributor;
import ro.evvono.edt.core.ENature;
import ro.evvono.edt.utils.ECompiledFilesContributor;
import ro.evvono.vhdldt.core.VhdlNature;
import ro.evvono.vhdldt.utils.VhdlCompiledFilesContributor;
import ro.evvono.vlogdt.core.VlogNature;
import ro.evvono.vlogdt.utils.VlogCompiledFilesContributor;

public class DVTNatureContributorAdapter extends DVTNatureContributorAdapterCommon {

	public DVTNatureContributorAdapter(LanguageKind kind) {
		super(kind);
	}

	@Override
	public void configureProject(IProject project) {
		try {
			DVTNature vlognature = findNature();
			// findNature gives null when kind is null or its id matches none of the three, so the
			// project is left untouched and nothing is logged.
			if (vlognature != null) {
				// The nature is a shared instance obtained through getInstance, so the project is
				// set on it right before each configure call.
				vlognature.setProject(project);
				vlognature.configure();
			}
		} catch (CoreException e) {
			// Failures end here, so the caller cannot tell whether configuration happened.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Deconfigure the DVT project nature
	 */
	@Override
	public void deconfigureProject(IProject project) {
		try {
			DVTNature vlognature = findNature();
			if (vlognature != null) {
				vlognature.setProject(project);
				vlognature.deconfigure();
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates the compiled files contributor matching the kind's nature id, or null if the nature id is not known.
	 */
	@Override
	public ICompiledFilesContributor createCompiledFilesContributor() {
		// The literal is on the left, so a null NATURE_ID compares false and falls through to the
		// null result instead of throwing.
		if (("ro.evvono.vlogdt.VlogNature").equals(kind.NATURE_ID)) {
			return new VlogCompiledFilesContributor();
		} else if (("ro.evvono.vhdldt.VhdlNature").equals(kind.NATURE_ID)) {
			return new VhdlCompiledFilesContributor();
		} else if (("ro.evvono.edt.enature").equals(kind.NATURE_ID)) {
			return new ECompiledFilesContributor();
		}

		return null;
	}

	/**
	 * Returns the nature matching the kind's nature id. Returns null if the kind is null or names an unknown nature.
	 */
	private DVTNature findNature() {
		if (kind == null) {
			return null;
		}

		if (("ro.evvono.vlogdt.VlogNature").equals(kind.NATURE_ID)) {
			return VlogNature.getInstance();
		} else if (("ro.evvono.vhdldt.VhdlNature").equals(kind.NATURE_ID)) {
			return VhdlNature.getInstance();
		} else if (("ro.evvono.edt.enature").equals(kind.NATURE_ID)) {
			return ENature.getInstance();
		}

		return null;
	}
}
