/*
 * Supplies the base notification provider with the SLN hooks it needs, namely the model manager it
 * reads from and the language kind it reports, through one lazily created shared instance.
 */
package ro.evvono.slndt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.edt.base.model.floatingwidgets.AbstractEFNotificationProvider;
import ro.evvono.slndt.model.SLNModelManager;

/**
 * Implements the AbstractEFNotificationProvider for SLN
 */
public class SLNFNotificationProvider extends AbstractEFNotificationProvider {


    private static SLNFNotificationProvider INSTANCE;

    /**
     * Singleton
     */
    public static synchronized SLNFNotificationProvider getInstance() {
        // The method is synchronized, so the null check and the assignment happen as one step and
        // concurrent callers all receive the same instance.
        if(INSTANCE == null){
            INSTANCE = new SLNFNotificationProvider();
        }
        return INSTANCE;
    }

    @Override
    protected DVTModelManager getModelManager() {
        return SLNModelManager.getInstance();
    }

    @Override
    protected LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

}
