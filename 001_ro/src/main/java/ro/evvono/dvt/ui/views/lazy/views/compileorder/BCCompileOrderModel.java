package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.BCCompileOrderViewContributorCommon;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The Compile Order view's tree while its build configuration filter is active: only the files
 * the build configuration contributor lists.
 */
public class BCCompileOrderModel extends CompileOrderModelCommon {

	/** Whether the view shows this model (its build configuration filter is active). */
	private boolean enabled;

	public BCCompileOrderModel(DVTBaseLabelProvider labelProvider, IProject project,
			IRfFilterableTreeAccessor accessor, boolean includeLibraries) {
		super(labelProvider, project, accessor, includeLibraries);
		// Keeps only the build configuration contributors from the list the superclass filled, so
		// this relies on super having set contributors first.
		contributors = contributors.stream()
				.filter(contributor -> contributor instanceof BCCompileOrderViewContributorCommon)
				.collect(Collectors.toList());
	}

	@Override
	protected boolean[] getTreeSearchStrictness() {
		// Null when the model has no accessor, not an empty array.
		return accessor == null ? null : accessor.getTreeSearchStrictness();
	}

	@Override
	protected StringMatcher[] getTreeSearchSegments() {
		return accessor == null ? null : accessor.getTreeSearchSegments();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Turns the build configuration filter of the view on or off, which shows or hides this model.
	 */
	public void setFiltered(boolean filtered) {
		// The filter state is the enabled state: turning the filter on enables this model, and
		// turning it off disables it.
		this.enabled = filtered;
	}
}
