/*
 * Registers a type adapter for each listed enum on a GsonBuilder supplied by the caller. Gson
 * instances built from that builder then read and write those enums through EnumTypeAdapter
 * instead of Gson's default enum handling. The single method keeps no state and changes only the
 * builder passed in, so it must run before the caller calls create(). Enums that are not listed
 * here keep Gson's default handling.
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
import ro.evvono.dvt.ai.model.WaitForIncrementalResult;
import ro.evvono.dvt.ai.model.params.UpdateAcknowledgmentStateParams;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse;

/**
 * A one-constant enum provides a single shared instance, reached as GsonManager.INSTANCE.
 */
public enum GsonManager {
	INSTANCE;

	// Custom configuration for the Gson instance
	public void configureGson(GsonBuilder gsonBuilder) {
		
		// Each call pairs an enum class with an adapter constructed for that same class. An enum
		// that needs the same wire form is added with one more line of this shape.
		gsonBuilder.registerTypeAdapter(SnippetSelectionType.class, new EnumTypeAdapter<>(SnippetSelectionType.class));
		gsonBuilder.registerTypeAdapter(SnippetOutlineOfSelectedType.class, new EnumTypeAdapter<>(SnippetOutlineOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(SnippetDependenciesOfSelectedType.class, new EnumTypeAdapter<>(SnippetDependenciesOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(DependenciesExpansionStrategy.class, new EnumTypeAdapter<>(DependenciesExpansionStrategy.class));
		gsonBuilder.registerTypeAdapter(ProblemsFromSelectedType.class, new EnumTypeAdapter<>(ProblemsFromSelectedType.class));
		gsonBuilder.registerTypeAdapter(LogSeverity.class, new EnumTypeAdapter<>(LogSeverity.class));
		gsonBuilder.registerTypeAdapter(LogTarget.class, new EnumTypeAdapter<>(LogTarget.class));
		gsonBuilder.registerTypeAdapter(LangId.class, new EnumTypeAdapter<>(LangId.class));
		gsonBuilder.registerTypeAdapter(ApplyFileEditsResponse.ApplyFileEditsResult.class, new EnumTypeAdapter<>(ApplyFileEditsResponse.ApplyFileEditsResult.class));
		gsonBuilder.registerTypeAdapter(WaitForIncrementalResult.class, new EnumTypeAdapter<>(WaitForIncrementalResult.class));
		gsonBuilder.registerTypeAdapter(UpdateAcknowledgmentStateParams.AcknowledgmentState.class, new EnumTypeAdapter<>(UpdateAcknowledgmentStateParams.AcknowledgmentState.class));
	}

}
