/*
 * Provides one lazily created, shared manager for name-checker warnings, built on EPluginConfig
 * and applying only to conventions whose language string equals "e Language". Creating it also
 * registers a problems UI updater for the name-checking category.
 */
package ro.evvono.edt.ui.namechecker;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;
import ro.evvono.edt.core.EPluginConfig;

public class NameCheckerWarningsManager extends AbstractNameCheckerWarningsManager {

    /**
     * Volatile makes the double-checked null test in getInstance see a fully constructed object,
     * so the updater registration in the constructor runs only once.
     */
    private static volatile NameCheckerWarningsManager instance;
    private static final Object lock = new Object();

    public static NameCheckerWarningsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NameCheckerWarningsManager();
                }
            }
        }

        return instance;
    }

    private NameCheckerWarningsManager() {
        super(EPluginConfig.getInstance());
        DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(EProblemCategories.eNameCheckingCategory));
    }

    @Override
    public boolean isApplicable(Convention convention) {
        // Putting the constant first makes a null language return false instead of throwing.
        return "e Language".equals(convention.getLanguage());
    }
}
