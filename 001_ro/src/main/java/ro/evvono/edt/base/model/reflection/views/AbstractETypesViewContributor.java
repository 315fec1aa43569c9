/*
 * Types-view contributor in which every override opts out. It adapts to nothing, has no language
 * kind or members input, and ignores member navigation. getPluginConfig returns null rather than
 * the config passed to the superclass constructor.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;

public abstract class AbstractETypesViewContributor extends AbstractETypesViewContributorCommon {

	protected AbstractETypesViewContributor(IEPluginConfig pluginConfig) {
		super(pluginConfig);
	}

	@Override
	public boolean adaptsTo(Object element) {
		return false;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return null;
	}

	@Override
	public MembersViewInput getMembersInput(Object element, StringMatcher nameFilter) {
		return null;
	}

	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper wrapper) {
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return null;
	}

}
