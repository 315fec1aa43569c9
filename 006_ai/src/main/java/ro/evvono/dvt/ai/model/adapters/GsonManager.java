/*
 * Registers an EnumTypeAdapter with a Gson builder for each of nine model types, so Gson instances
 * built from that builder read and write those types through the adapter instead of Gson's default
 * handling. The enum's single constant INSTANCE gives one shared manager.
 */
package ro.evvono.dvt.ai.model.adapters;

import com.google.gson.GsonBuilder;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse;

public enum GsonManager {
	INSTANCE;

	/**
	 * Must run before gsonBuilder.create(), because a Gson instance that is already built does not
	 * pick up adapters registered afterwards.
	 */
	public void configureGson(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapter(SnippetSelectionType.class, new EnumTypeAdapter<SnippetSelectionType>(SnippetSelectionType.class));
		gsonBuilder.registerTypeAdapter(SnippetOutlineOfSelectedType.class, new EnumTypeAdapter<SnippetOutlineOfSelectedType>(SnippetOutlineOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(SnippetDependenciesOfSelectedType.class,new EnumTypeAdapter<SnippetDependenciesOfSelectedType>(SnippetDependenciesOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(DependenciesExpansionStrategy.class, new EnumTypeAdapter<DependenciesExpansionStrategy>(DependenciesExpansionStrategy.class));
		gsonBuilder.registerTypeAdapter(ProblemsFromSelectedType.class, new EnumTypeAdapter<ProblemsFromSelectedType>(ProblemsFromSelectedType.class));
		gsonBuilder.registerTypeAdapter(LogSeverity.class, new EnumTypeAdapter<LogSeverity>(LogSeverity.class));
		gsonBuilder.registerTypeAdapter(LogTarget.class, new EnumTypeAdapter<LogTarget>(LogTarget.class));
		gsonBuilder.registerTypeAdapter(LangId.class, new EnumTypeAdapter<LangId>(LangId.class));
		// The nested result enum needs its own registration, since a type adapter applies only to
		// the exact class it is registered for.
		gsonBuilder.registerTypeAdapter(ApplyFileEditsResponse.ApplyFileEditsResult.class, new EnumTypeAdapter<ApplyFileEditsResponse.ApplyFileEditsResult>(ApplyFileEditsResponse.ApplyFileEditsResult.class));
	}

}
