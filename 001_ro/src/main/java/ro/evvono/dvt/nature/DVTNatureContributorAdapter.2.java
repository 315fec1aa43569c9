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

/**
 * Implementation of the INatureContributor interface that
 * delegates the configure() and deconfigure() methods to the
 * DVTNature implementation.
 */
public class DVTNatureContributorAdapter extends DVTNatureContributorAdapterCommon {

	/**
	 * @param kind the kind of contributor
	 */
	public DVTNatureContributorAdapter(LanguageKind kind) {
		super(kind);
	}
	
	/**
	 * Find this contributor's DVTNature implementation.
	 * Returns null if not found
	 * */
	private DVTNature findNature() {
		// A contributor built with a null kind resolves to no nature, so configure and deconfigure
		// become no-ops for it.
		if (this.kind == null) return null;

		// Only the Verilog, VHDL and e nature ids map to a nature; any other kind, such as SLN or
		// PSS, falls through to null.
		if ("ro.evvono.vlogdt.VlogNature".equals(this.kind.NATURE_ID))
			return VlogNature.getInstance();
		
		if ("ro.evvono.vhdldt.VhdlNature".equals(this.kind.NATURE_ID))
			return VhdlNature.getInstance();

		if ("ro.evvono.edt.enature".equals(this.kind.NATURE_ID))
			return ENature.getInstance();
		
		return null;
	}
	
	@Override
	public void configureProject(IProject project) {
		try {
			// The lookup sits inside the try so a CoreException from configure is logged instead
			// of propagating to the caller; the project argument is not used.
			DVTNature nature = findNature();
			if (nature != null)
				nature.configure();
		} catch (CoreException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public void deconfigureProject(IProject project) {
		try {
			// Mirrors configureProject: a failure to deconfigure is logged, and kinds with no
			// nature are silently skipped.
			DVTNature nature = findNature();
			if (nature != null)
				nature.deconfigure();
		} catch (CoreException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public ICompiledFilesContributor createCompiledFilesContributor() {
		// Unlike findNature there is no null check on kind, so a null kind throws
		// NullPointerException here. Kinds other than the three listed return null, which callers
		// must handle.
		if ("ro.evvono.vlogdt.VlogNature".equals(this.kind.NATURE_ID))
			return new VlogCompiledFilesContributor();
		if ("ro.evvono.vhdldt.VhdlNature".equals(this.kind.NATURE_ID))
			return new VhdlCompiledFilesContributor();
		if ("ro.evvono.edt.enature".equals(this.kind.NATURE_ID))
			return new ECompiledFilesContributor();
		return null;
	}
}
