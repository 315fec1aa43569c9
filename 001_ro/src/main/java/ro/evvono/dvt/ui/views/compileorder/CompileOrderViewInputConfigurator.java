package ro.evvono.dvt.ui.views.compileorder;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The settings the compile order view asks its contributors for input with: the project, the
 * search, the scope and the tree it fills.
 */
public class CompileOrderViewInputConfigurator {

	private final IProject fProject;
	private final StringMatcher[] fSearchSegments;
	private final boolean[] fSearchStrictness;
	private final boolean fFullScope;
	private final boolean fIncludeLibraries;
	private final IRfFilterableTreeAccessor fTreeAccessor;

	/**
	 * @param filters
	 *            the search segments, null for no search
	 * @param matchesAnywhere
	 *            per segment, whether it may match anywhere in a label
	 */
	public CompileOrderViewInputConfigurator(IProject project, StringMatcher[] filters, boolean[] matchesAnywhere,
			boolean fullScope, boolean includeLibraries, IRfFilterableTreeAccessor accessor) {
		// The arrays are kept as given: filters[i] pairs with matchesAnywhere[i], and the caller
		// keeps both the same length.
		fProject = project;
		fSearchSegments = filters;
		fSearchStrictness = matchesAnywhere;
		// Reported by isIgnoreFilters.
		fFullScope = fullScope;
		// Reported by isIncludeSubViewAvailable.
		fIncludeLibraries = includeLibraries;
		fTreeAccessor = accessor;
	}

	public IProject getProject() {
		return fProject;
	}

	/**
	 * @return the search segments, null or empty for no search
	 */
	public StringMatcher[] getSearchSegments() {
		return fSearchSegments;
	}

	public boolean[] getSearchStrictness() {
		return fSearchStrictness;
	}

	public IRfFilterableTreeAccessor getTreeAccessor() {
		return fTreeAccessor;
	}

	/**
	 * @return the job that fills the tree, or null
	 */
	public UpdateJob getUpdateJob() {
		// Without a tree accessor there is no job, and isCanceled then reports false.
		return fTreeAccessor == null ? null : fTreeAccessor.getUpdateJob();
	}

	/**
	 * @return true when the whole scope is shown: the GUI filters hide nothing
	 */
	public boolean isIgnoreFilters() {
		return fFullScope;
	}

	/**
	 * @return true when the files included from libraries are shown under their own node
	 */
	public boolean isIncludeSubViewAvailable() {
		return fIncludeLibraries;
	}

	/**
	 * The view of the program has no flat-list setting: included files nest under the file that
	 * includes them.
	 */
	public boolean isFlatList() {
		return false;
	}

	/**
	 * @return the root build-file instances by name; the program builds none, so the map is empty
	 */
	public Map<String, ?> getRootInstances() {
		// Collections.emptyMap is immutable: callers must not put into it.
		return Collections.emptyMap();
	}

	/**
	 * The view of the program has no "files with problems only" setting: all files are shown.
	 */
	public boolean hasShowFilesWithErrors() {
		return false;
	}

	/**
	 * @return true when the project has more than one language, so that each language's files go
	 *         under a root element of the language
	 */
	public boolean isShowLanguageNameAsRootElement() {
		// Computed on every call, not stored.
		return ViewsUtils.hasMultipleNatures(fProject);
	}

	/**
	 * @return true when the job filling the tree stopped
	 */
	public boolean isCanceled() {
		UpdateJob job = getUpdateJob();
		return job != null && ViewsUtils.isCanceled(job);
	}
}
