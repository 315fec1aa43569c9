package ro.evvono.slndt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEProject;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.model.floatingwidgets.SLNFNotificationProvider;

/**
 * SLN DT project
 * 
 * @see ro.evvono.edt.base.model.AbstractEProject
 */
public class SLNProject extends AbstractEProject {

  /**
   * The prefix of SLN DT project settings.
   */
  public static final String SLNDT_PROJECT_SETTINGS_PREFIX = ".slndt_";

	/**
	 * Constructor
	 * 
	 * @param iProject the underlying project
	 */
	public SLNProject(final IProject iProject) {
		super(iProject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilePrefix() {
		// Top paths for this project carry this prefix, which sets them apart from other
		// languages' entries.
		return "__sln__";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractUIPlugin getPlugin() {
		return SLNDTPlugin.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DVTFNotificationProvider getNotificationProvider() {
		return SLNFNotificationProvider.getInstance();
	}

	/**
	 * Parser interruption is not tracked; always returns false.
	 */
  public boolean isParserInterrupted() {
    // Always false: this project never reports its parser as interrupted.
    return false;
  }
}
