package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.SpecadorLivePreviewArgs;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GenerateLivePreviewParams;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorConfiguration;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorGeneratedComment;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLanguageKind;
import ro.evvono.dvt.ls.extendedDataTypes.SpecadorLibraryWrapper;

/**
 * JSON-RPC endpoints under the "specador/" prefix; each method name string must match what the
 * client sends.
 */
public interface SpecadorService {

	/**
	 * Requests return a future answered to the client, while notifications return nothing and get
	 * no reply.
	 */
	@JsonRequest("specador/generateDocumentation")
	CompletableFuture<String> generateDocumentation(SpecadorConfiguration params);
	
	@JsonRequest("specador/generateMarkdownFile")
	CompletableFuture<String> generateMarkdownFile(SpecadorConfiguration params);
	
	@JsonRequest("specador/generatePreview")
	CompletableFuture<GenerateLivePreviewParams> generatePreview(SpecadorConfiguration params);
	
	/**
	 * Sent as a notification, so the client gets no confirmation that the preferences were
	 * applied.
	 */
	@JsonNotification("specador/editPreferences")
	void editPreferences(final SpecadorConfiguration params);

	/**
	 * Returns one wrapper per library for the given language kind.
	 */
	@JsonRequest("specador/getLibrariesAPI")
	CompletableFuture<List<SpecadorLibraryWrapper>> getLibrariesAPI(final SpecadorLanguageKind languageKind);
	
	@JsonRequest("specador/getELangPackages")
	CompletableFuture<List<String>> getELangPackages();
	
	@JsonRequest("specador/getHTMLFromMarkdown")
	CompletableFuture<SpecadorGeneratedComment> getHTMLFromMarkdown(final SpecadorGeneratedComment rootComment);
	
	@JsonRequest("specador/hasTopModulesDeclared")
	CompletableFuture<Boolean> hasTopModulesDeclared();
	
	/**
	 * The Java method name differs from the wire name; renaming either breaks the client binding
	 * independently.
	 */
	@JsonRequest("specador/livePreviewAdditionalInfo")
	CompletableFuture<SpecadorLivePreviewArgs> getSpecadorPreviewAdditionalInfo();
	
	@JsonRequest("specador/livePreviewFullPath")
	CompletableFuture<String> getSpecadorPreviewFullPath();
	
	@JsonRequest("specador/isProjectBuilt")
	CompletableFuture<Boolean> isProjectBuilt();
	
	@JsonRequest("specador/isLatexmkInstalled")
	CompletableFuture<Boolean> isLatexmkInstalled();
	
	@JsonRequest("specador/isMakeInstalled")
	CompletableFuture<Boolean> isMakeInstalled();
	
	/**
	 * Fire-and-forget; the client cannot tell whether a listener was registered.
	 */
	@JsonNotification("specador/unregisterListener")
	void unregisterListener();
}
