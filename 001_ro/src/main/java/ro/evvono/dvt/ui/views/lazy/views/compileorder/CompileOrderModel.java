package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The Compile Order view's tree: the compiled files of all the compile order contributors, searched
 * with the view's search segments.
 */
public class CompileOrderModel extends CompileOrderModelCommon {

	public CompileOrderModel(DVTBaseLabelProvider labelProvider, IProject project, IRfFilterableTreeAccessor accessor,
			boolean includeLibraries) {
		// Unlike BCCompileOrderModel, this keeps every contributor the superclass collected.
		super(labelProvider, project, accessor, includeLibraries);
	}

	@Override
	protected boolean[] getTreeSearchStrictness() {
		// With no accessor, both the strictness and the segments are null, not empty arrays.
		return accessor == null ? null : accessor.getTreeSearchStrictness();
	}

	@Override
	protected StringMatcher[] getTreeSearchSegments() {
		return accessor == null ? null : accessor.getTreeSearchSegments();
	}
}
