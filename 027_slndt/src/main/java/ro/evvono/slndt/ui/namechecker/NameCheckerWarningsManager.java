package ro.evvono.slndt.ui.namechecker;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * SLN name checking manager; building it also registers the problems updater for SLN name
 * checking.
 */
public class NameCheckerWarningsManager extends AbstractNameCheckerWarningsManager
{
    private static volatile NameCheckerWarningsManager fInstance;
    private static final Object fSyncInstance = new Object();

    /**
     * Double-checked locking on a volatile field, so the constructor, and with it the updater
     * registration, runs at most once per class loader.
     */
    public static NameCheckerWarningsManager getInstance()
    {
        if (fInstance == null)
        {
            synchronized (fSyncInstance)
            {
                if (fInstance == null)
                {
                    fInstance = new NameCheckerWarningsManager();
                }
            }
        }
        return fInstance;
    }

    /**
     * Empty constructor which registers a <code>DVTProblemsUiUpdater</code> for SLN name checking
     */
    private NameCheckerWarningsManager()
    {
        // The superclass is bound to the SLN plugin config before the updater is registered.
        super(SLNPluginConfig.getInstance());
        // Create a DVTProblemsUiUpdater object and register it
        DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(EProblemCategories.SLN_NAME_CHECKING));
    }

    /**
     * Checks whether the language of the <code>rule</code> is supported by this extension
     * @param rule <code>Convention</code> object
     * @return <code>true</code> if the language of the <code>rule</code> is supported, <code>false</code> otherwise
     */
    @Override
    public boolean checkLanguage(Convention rule)
    {
        // Exact, case-sensitive match; a rule with a null language or "sln" is rejected, while a
        // null rule throws.
        return "SLN".equals(rule.getLanguage());
    }
}
