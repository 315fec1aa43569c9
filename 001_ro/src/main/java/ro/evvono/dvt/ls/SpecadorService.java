/*
 * Declares the documentation-generation operations that a language-server client can invoke over
 * JSON-RPC through lsp4j annotations. Methods marked as requests answer asynchronously through a
 * CompletableFuture that the client waits on. The two notifications return void and send no reply.
 * Several calls take the same SpecadorConfiguration type, but the interface enforces no order
 * between them.
 */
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
 * <p>
 * JSON-RPC endpoints under the "specador/" prefix; the annotation strings are the method names the
 * client sends and must stay in sync with it.
 */
public interface SpecadorService {


	@JsonRequest("specador/generateDocumentation")
	public CompletableFuture<String> generateDocumentation(SpecadorConfiguration configuration);
	
	@JsonRequest("specador/generateMarkdownFile")
	public CompletableFuture<String> generateMarkdownFile(SpecadorConfiguration configuration);

	/**
	 * Unlike the two generate calls above, which answer with a String, this one answers with a
	 * structured live-preview payload.
	 */
	@JsonRequest("specador/generatePreview")
	public CompletableFuture<GenerateLivePreviewParams> generatePreview(SpecadorConfiguration configuration);
	
	/**
	 * As a notification, it gives the client no acknowledgement and no error result.
	 */
	@JsonNotification("specador/editPreferences")
	public void editPreferences(SpecadorConfiguration configuration);

	@JsonRequest("specador/getLibrariesAPI")
	CompletableFuture<List<SpecadorLibraryWrapper>> getLibrariesAPI(final SpecadorLanguageKind languageKind);
	
	@JsonRequest("specador/getELangPackages")
	public CompletableFuture<List<String>> getELangPackages();
	
	/**
	 * Takes and returns the same comment type, so the client receives its comment back in
	 * converted form rather than a bare String.
	 */
	@JsonRequest("specador/getHTMLFromMarkdown")
	CompletableFuture<SpecadorGeneratedComment> getHTMLFromMarkdown(final SpecadorGeneratedComment rootComment);
	
	@JsonRequest("specador/hasTopModulesDeclared")
	public CompletableFuture<Boolean> hasTopModulesDeclared();

	@JsonRequest("specador/livePreviewAdditionalInfo")
	public CompletableFuture<SpecadorLivePreviewArgs> getSpecadorPreviewAdditionalInfo();
	
	@JsonRequest("specador/livePreviewFullPath")
	public CompletableFuture<String> getSpecadorPreviewFullPath();
	
	@JsonRequest("specador/isProjectBuilt")
	public CompletableFuture<Boolean> isProjectBuilt();

	/**
	 * Like hasTopModulesDeclared and isProjectBuilt, this takes no parameters and answers only
	 * with a Boolean.
	 */
	@JsonRequest("specador/isLatexmkInstalled")
	public CompletableFuture<Boolean> isLatexmkInstalled();

	@JsonRequest("specador/isMakeInstalled")
	public CompletableFuture<Boolean> isMakeInstalled();
	
	/**
	 * Carries no parameters and expects no reply, so nothing in the message identifies a
	 * particular listener.
	 */
	@JsonNotification("specador/unregisterListener")
	public void unregisterListener();
}
