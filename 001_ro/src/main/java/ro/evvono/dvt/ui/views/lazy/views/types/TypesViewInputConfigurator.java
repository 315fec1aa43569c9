/*
 * Carries the settings one types-view input computation needs: project, name matcher, exact-match,
 * restricted and include-hidden flags, the filterable tree accessor and an optional progress
 * monitor. It is built either from explicit values or from a SymbolCollectorConfigurator, whose
 * project, matcher, strict flag and tree accessor it copies. Whether the project is
 * build-configured is read once at construction. shouldStop lets long-running work poll for
 * cancellation from the monitor, the accessor's update job or the base configurator.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.symbolcollector.BaseSymbolInputConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class TypesViewInputConfigurator extends BaseSymbolInputConfigurator {

	// ========================================
	// Constants
	// ========================================

	private final IProject project;

	// needed for filtering
	private final StringMatcher matcher;
	private final boolean exactMatch;
	private final boolean restricted;

	private final boolean includeHidden;

	/**
	 * Snapshot of BuildConfigManager.isBuildConfigured taken in the constructor; later changes to
	 * the project's configuration are not seen by this instance.
	 */
	private final boolean buildConfigured;

	private final IRfFilterableTreeAccessor treeAccessor;

	private final IProgressMonitor progressMonitor;

	// ========================================
	// Constructor
	// ========================================

	protected TypesViewInputConfigurator(final IRfFilterableTreeAccessor treeAccessor, final IProject project, final StringMatcher matcher, final boolean exactMatch, final boolean restricted, final boolean includeHidden, final IProgressMonitor progressMonitor) {
		this.project = project;
		this.matcher = matcher;
		this.exactMatch = exactMatch;
		this.restricted = restricted;
		this.includeHidden = includeHidden;
		this.buildConfigured = BuildConfigManager.isBuildConfigured(this.project);
		this.treeAccessor = treeAccessor;
		this.progressMonitor = progressMonitor;
	}

	/**
	 * Built from a collector configurator, the restricted and include-hidden flags are always
	 * false and there is no progress monitor, so shouldStop depends only on the update job and
	 * isCancelled.
	 */
	protected TypesViewInputConfigurator(SymbolCollectorConfigurator configurator) {
		super(configurator);
		this.project = super.getProject();
		this.matcher = super.getMatcher();
		this.exactMatch = super.isStrictMatch();
		this.restricted = false;
		this.includeHidden = false;
		this.buildConfigured = BuildConfigManager.isBuildConfigured(this.project);
		this.treeAccessor = super.getTreeAccessor();
		this.progressMonitor = null;
	}
	
	// ========================================
	// Getters
	// ========================================

	public StringMatcher getMatcher() {
		return matcher;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public UpdateJob getUpdateJob() {
		// Requires a non-null tree accessor, since the update job is read from it on each call,
		// including every shouldStop poll that gets past the monitor check.
		return treeAccessor.getUpdateJob();
	}

	public boolean isIncludeHidden() {
		return includeHidden;
	}

	public boolean isBuildConfigured() {
		return buildConfigured;
	}

	@Override
	public IRfFilterableTreeAccessor getTreeAccessor() {
		return treeAccessor;
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	// ========================================
	// Helpers
	// ========================================

	public boolean shouldStop() {
		// If the input is canceled, stop the processing.
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			return true;
		}
		// Otherwise stop only when the update job or the input was canceled.
		if (!ViewsUtils.isCanceled(getUpdateJob()) && !isCancelled()) {
			return false;
		}

		return true;
	}
}
