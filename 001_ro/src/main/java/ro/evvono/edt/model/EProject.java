/*
 * Adapts an Eclipse project to the base e project type by supplying the e plugin configuration, UI
 * plugin and notification provider, each a shared singleton. It also fixes two naming prefixes:
 * the public EDT_DIR_PREFIX constant for directories and "__edt__" returned by getFilePrefix().
 * isReady() answers a constant false.
 */
package ro.evvono.edt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEProject;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.floatingwidgets.EFNotificationProvider;

public class EProject extends AbstractEProject {

	/**
	 * Directory prefix
	 */
	public static final String EDT_DIR_PREFIX = ".edt_";

	public EProject(IProject project) {
		super(project);
	}

	@Override
	public DVTFNotificationProvider getNotificationProvider() {
		return EFNotificationProvider.getInstance();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	public String getFilePrefix() {
		return "__edt__";
	}

	@Override
	public AbstractUIPlugin getPlugin() {
		return EDTPlugin.getInstance();
	}
}
