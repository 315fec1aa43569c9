/*
 * Implements the IEPluginConfig members that tie the SLN language to its singletons: language
 * kind, nature ID, the reflection, model, semantic-error and name-checker managers, the indexer
 * class, and a top path prefix. Each getter returns a constant or the current getInstance or
 * getDefault result, so nothing is cached here. getPlugin returns null whenever SLNDTPlugin has
 * not been constructed or has been stopped.
 */
package ro.evvono.slndt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;
import ro.evvono.slndt.model.SLNModelManager;
import ro.evvono.slndt.model.indexer.IdentifierIndexer;
import ro.evvono.slndt.model.reflection.RfManager;
import ro.evvono.slndt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.slndt.ui.namechecker.NameCheckerWarningsManager;

public abstract class SLNPluginConfigCommon implements IEPluginConfig {

    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    public String getNature() {
        return SLNDTPlugin.NATURE_ID;
    }

    public AbstractRfManager getRfManager() {
        return RfManager.getInstance();
    }

    public AbstractEModelManager getModelManager() {
        return SLNModelManager.getInstance();
    }

    public AbstractUIPlugin getPlugin() {
        return SLNDTPlugin.getDefault();
    }

    public ISemanticErrorsManager getSemanticErrorManager() {
        return SemanticErrorsManager.getInstance();
    }

    public AbstractNameCheckerWarningsManager getNameCheckerWarningsManager() {
        return NameCheckerWarningsManager.getInstance();
    }

    /**
     * Returns the indexer class rather than an instance, leaving its construction to the caller.
     */
    public Class<? extends IdentifierIndexerEBase> getIndexerClass() {
        return IdentifierIndexer.class;
    }

    public String getTopPathPrefix() {
        return "__sln__";
    }
}
