/*
 * Answers the framework's language-level queries with SLN values: the language kind, nature id,
 * plugin instance and indexer class, plus the reflection, model, semantic-error and name-checker
 * managers. Each method returns either a fixed value or the result of that type's getInstance, so
 * no state is kept here. Subclasses add the preference, formatting and UI hooks.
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

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.SLN;
	}
	
	@Override
	public String getNatureId() {
		return SLNDTPlugin.NATURE_ID;
	}

	@Override
	public AbstractRfManager getRfManager() {
		return RfManager.getInstance();
	}

	@Override
	public AbstractEModelManager getEModelManager() {
		return SLNModelManager.getInstance();
	}

	@Override
	public AbstractUIPlugin getPlugin() {
		return SLNDTPlugin.getInstance();
	}

	@Override
	public ISemanticErrorsManager getSemanticErrorsManager() {
		return SemanticErrorsManager.getInstance();
	}

	@Override
	public AbstractNameCheckerWarningsManager getNameCheckerWarningsManager() {
		return NameCheckerWarningsManager.getInstance();
	}

	@Override
	public Class<? extends IdentifierIndexerEBase> getIndexerClass() {
		// The indexer is given as a class rather than an instance; IdentifierIndexer keys its
		// index as sln_index.
		return IdentifierIndexer.class;
	}

	@Override
	public String getPluginIdentifier() {
		// This identifier string is separate from PLUGIN_ID and the nature id.
		return "__sln__";
	}

}
