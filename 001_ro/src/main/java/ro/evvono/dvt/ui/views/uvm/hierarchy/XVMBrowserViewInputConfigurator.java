package ro.evvono.dvt.ui.views.uvm.hierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * What the verification library browser asks its contributor for: the project, the component whose
 * members are shown, the filters of both lists, whether only the members are refreshed, and the
 * job it runs in.
 */
public class XVMBrowserViewInputConfigurator {

	/**
	 * All fields are final, so each request needs a new configurator.
	 */
	private final IProject project;
	private final IDVTElementWrapper element;
	/**
	 * Filters the components list. The members list has its own matcher, so the two can be
	 * searched apart.
	 */
	private final StringMatcher componentsStringMatcher;
	private final StringMatcher membersStringMatcher;
	/**
	 * True when only the members of the element are to be rebuilt, not the components.
	 */
	private final boolean updateOnlyMembers;
	private final boolean showLanguageNameAsRoot;
	/**
	 * The job the contributor's work runs in.
	 */
	private final UpdateJob updateJob;

	public XVMBrowserViewInputConfigurator(IProject project, IDVTElementWrapper element, StringMatcher componentsStringMatcher,
			StringMatcher membersStringMatcher, boolean updateOnlyMembers, boolean showLanguageNameAsRoot, UpdateJob updateJob) {
		this.project = project;
		this.element = element;
		this.componentsStringMatcher = componentsStringMatcher;
		this.membersStringMatcher = membersStringMatcher;
		this.updateOnlyMembers = updateOnlyMembers;
		this.showLanguageNameAsRoot = showLanguageNameAsRoot;
		this.updateJob = updateJob;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * @return the component whose members are shown, null for none
	 */
	public IDVTElementWrapper getElement() {
		return element;
	}

	public StringMatcher getComponentsStringMatcher() {
		return componentsStringMatcher;
	}

	public StringMatcher getMembersStringMatcher() {
		return membersStringMatcher;
	}

	public boolean getUpdateOnlyMembers() {
		return updateOnlyMembers;
	}

	public boolean isShowLanguageNameAsRootElement() {
		return showLanguageNameAsRoot;
	}

	public UpdateJob getUpdateJob() {
		return updateJob;
	}
}
