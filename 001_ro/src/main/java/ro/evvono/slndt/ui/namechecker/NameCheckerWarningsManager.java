/*
 * Manages SLN name-checking warnings on top of the shared base, bound to the SLN config. Creating
 * the instance registers a problems UI updater for the SLN name-checking category. Only
 * conventions whose language is SLN apply.
 */
package ro.evvono.slndt.ui.namechecker;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;
import ro.evvono.slndt.core.SLNPluginConfig;

public class NameCheckerWarningsManager extends AbstractNameCheckerWarningsManager {

	private static volatile NameCheckerWarningsManager instance = null;
	private static final Object LOCK = new Object();

	public static NameCheckerWarningsManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new NameCheckerWarningsManager();
			}
		}
		return instance;
	}

	private NameCheckerWarningsManager() {
		super(SLNPluginConfig.getInstance());
		// The updater is registered as part of creating the manager, which happens through
		// getInstance.
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(EProblemCategories.slnNameCheckingCategory));
	}

	/**
	 * Whether the language of the convention is the one of this manager: exactly "SLN".
	 */
	@Override
	public boolean isApplicable(Convention rule) {
		// A null language gives false without an exception, and the match is case-sensitive.
		return "SLN".equals(rule.getLanguage());
	}

}
