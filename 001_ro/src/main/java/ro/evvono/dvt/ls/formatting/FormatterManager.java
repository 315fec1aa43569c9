package ro.evvono.dvt.ls.formatting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4j.ConfigurationItem;
import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.FormattingOptions;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageKindDispatcher;
import ro.evvono.dvt.ls.preferences.PreferenceMapper;
import ro.evvono.dvt.ls.preferences.PreferenceValuesMapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.edt.base.ui.editor.EAutoEditStrategy;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vhdldt.ui.editor.edit.strategy.VhdlCodeAutoEditStrategy;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogAutoInsertBracketsStrategy;

/**
 * DVT Language Server add-on formatter module that contains methods to edit
 * contents using document formatting rules.
 * 
 *
 */
public enum FormatterManager {

	/**
	 * This single constant makes the formatter a process-wide singleton, so the edit strategies
	 * below are shared by every request.
	 */
	INSTANCE;
	
	private static final VlogAutoInsertBracketsStrategy vlogBracketsStrategy;
	private static final VhdlCodeAutoEditStrategy vhdlEditStrategy;
	private static final EAutoEditStrategy eEditStrategy;
	
	static {
		vlogBracketsStrategy = new VlogAutoInsertBracketsStrategy();
		// These strategies are built without an editor or viewer context and are reused for every
		// document.
		vhdlEditStrategy = new VhdlCodeAutoEditStrategy(null, null);
		eEditStrategy = new EAutoEditStrategy(EPluginConfig.getInstance(), null, null);
	}
    
    /**
	 * Method for formatting.
	 *
	 * @param isCancelled Represents if current request has been cancelled from
	 *                    client
	 * @param params      the document formatting request parameters
	 */
	public List<? extends TextEdit> formatting(BooleanSupplier isCancelled, DocumentFormattingParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		String uri = params.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		// Formats the whole document, from offset 0 to its full length.
		TextEdit textEdit = computeEdit(editor, document, uri, 0, document.getLength(), params.getOptions());
		if (textEdit == null) {
			return null;
		}

		return Collections.singletonList(textEdit);
	}

	/**
	 * Method for formatting a range of text.
	 *
	 * @param isCancelled Represents if current request has been cancelled from
	 *                    client
	 * @param params      the range formatting request parameters
	 * @return a list with one text edit holding the whole formatted document, or null
	 */
	public List<? extends TextEdit> rangeFormatting(BooleanSupplier isCancelled, DocumentRangeFormattingParams params) {
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		String uri = params.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		Range range = params.getRange();

		// Converts the LSP positions to document offsets; the edit still replaces the whole
		// document, not only the range.
		int startOffset = LSUtils.INSTANCE.convertPositionToOffset(document, range.getStart());
		int endOffset = LSUtils.INSTANCE.convertPositionToOffset(document, range.getEnd());
		TextEdit textEdit = computeEdit(editor, document, uri, startOffset, endOffset, params.getOptions());
		if (textEdit == null) {
			return null;
		}

		return Collections.singletonList(textEdit);
	}

	/**
	 * Helper method to compute the formatted file contents.
	 * 
	 * @param editor      - The current editor
	 * @param document    - The document to be formatted
	 * @param uri         - The uri of the file to format
	 * @param startOffset - The offset in document where the formatting should start
	 * @param endOffset   - The offset in document where the formatting should end
	 * @param options     - The formatting options (tab size, insert spaces etc.)
	 * @return a text edit containing the edited contents
	 */
	private TextEdit computeEdit(DVTEditor editor, IDocument document, String uri, int startOffset, int endOffset,
			FormattingOptions options) {
		int startLine = -1, endLine = -1;

		try {
			startLine = document.getLineOfOffset(startOffset);
			endLine = document.getLineOfOffset(endOffset);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		// When the plugin path is set for tests, a threshold of 0 turns the line limit off.
		int lineNumberThreshold = TestHelper.isPluginPathSet() ? 0 : PrefConst.getDisableCodeFormatting();
		// Counts lines inclusively; for example, lines 10 to 19 make 10 lines, which is over a
		// threshold of 9.
		if (lineNumberThreshold != 0 && ((endLine - startLine + 1) > lineNumberThreshold)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Formatter threshold of " + lineNumberThreshold + " lines exceeded!");
			return null;
		}

		// The formatter edits the live document in place, so the text is saved here and written
		// back afterwards.
		String documentContentsBackup = document.get();
		// Taken before formatting, so the range covers the original document that the client
		// holds.
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, 0),
				endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, document.getLength());

		TextEdit textEdit = null;

		SourceViewerConfiguration configuration = editor.getSourceViewerConfiguration();
		if (!(configuration instanceof DVTSourceViewerConfiguration)) {
			return null;
		}

		DVTSourceViewerConfiguration dvtSourceViewerConfiguration = (DVTSourceViewerConfiguration) configuration;
		// Options have to be applied before the formatter is fetched and run, so that they take
		// effect for this run.
		applyOptions(dvtSourceViewerConfiguration, uri, options, editor);
		DVTContentFormatter formatter = (DVTContentFormatter) dvtSourceViewerConfiguration.getContentFormatter2();
		if (formatter == null) {
			return null;
		}

		formatter.formatFile(document, new Region(startOffset, endOffset - startOffset), editor.getFile2());

		/* Keeps the formatted contents unless the formatting failed */
		if (!formatter.isFormatReverted()) {
			// The edit replaces the client's whole original text with the formatted text.
			textEdit = new TextEdit(new Range(startPosition, endPosition), document.get());
		} else {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Error while formatting!");
		}

		/* Restores initial contents of the document */
		document.set(documentContentsBackup);

		return textEdit;
	}

	/**
	 * Helper method that configures the formatter with preferences collected from
	 * client-side or default client values for formatting.
	 * 
	 * @param dvtSourceViewerConfiguration - current source view configuration
	 * @param uri                          - the uri of the current file
	 * @param options                      - the client's formatting options
	 * @param editor                       - the editor that prompted the
	 *                                     formatting request
	 */
	private void applyOptions(DVTSourceViewerConfiguration dvtSourceViewerConfiguration, String uri,
			FormattingOptions options, DVTEditor editor) {
		if (editor == null) {
			return;
		}

		String rootUri = LSManager.INSTANCE.getWorkspaceFileUri();
		int noOfWorkspaces = LSManager.INSTANCE.getNofWorkspaceFolders();

		// Client-side preferences are requested only when a workspace is open; the tab options
		// below apply in any case.
		if (rootUri != null && noOfWorkspaces > 0) {
			ConfigurationItem configurationItem = new ConfigurationItem();
			configurationItem.setScopeUri(uri);
			configurationItem.setSection(getConfigurationSection(editor));

			ConfigurationParams configurationParams = new ConfigurationParams(Arrays.asList(configurationItem));
			LClient.INSTANCE.run(languageClientExtension -> {
				try {
					// Blocks until the client answers, so the preferences are set before
					// formatting goes on.
					List<Object> uriConfigs = languageClientExtension.configuration(configurationParams).get();
					applyPreferences(editor, uriConfigs);
				} catch (InterruptedException | ExecutionException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
		}

		int tabSize = options.getTabSize();
		boolean spacesForTabs = options.isInsertSpaces();

		dvtSourceViewerConfiguration.setTabSize(tabSize);
		
		IPreferenceStore preferenceStore = LanguageKindDispatcher.INSTANCE.getPreferenceStore(editor);
		if(preferenceStore == null) {
			return;
		}

		// These keys are written straight into the store for this language kind, so they persist
		// past this request.
		preferenceStore.setValue("spacesForTabs", spacesForTabs);
		preferenceStore.setValue("tabWidth", tabSize);
	}

	/**
	 * Helper method to identify a formatting configuration section based on the
	 * current language kind.
	 * 
	 * @param editor - the current editor
	 * @return the corresponding configuration section for this editor or null
	 */
	private String getConfigurationSection(DVTEditor editor) {
		if (editor == null) {
			return null;
		}

		LanguageKind languageKind = editor.getLanguageKind();
		if (languageKind == null) {
			return null;
		}

		switch (languageKind) {
		case VLOG:
			// These section names are the prefix of every client option name that is looked up in
			// PreferenceMapper.
			return "DVT.textEditor.systemVerilog.formatting";
		case VHDL:
			return "DVT.textEditor.vHDL.formatting";
		default:
			return null;
		}
	}
	
	private boolean isSkippedPreference(String dvtPreferenceName) {
		// This preference is never taken from the client, whatever value the client sends.
		if (dvtPreferenceName.equals("format.indent.skip.ml.macro.definitions")) {
			return true;
		}
		return false;
	}

	/**
	 * Helper method that transforms VHDL or Vlog formatting preferences obtained
	 * from client into a map of DVT preference names and their corresponding values
	 * that can later be applied as formatting rules.
	 * 
	 * @param editor    - the current editor
	 * @param uriConfig - a list of elements containing the client's formatting
	 *                  preferences
	 * @return a hash map or null if there's no formatting preference available
	 */
	private HashMap<String, Object> getPreferenceMap(DVTEditor editor, List<Object> uriConfig) {
		if (uriConfig == null) {
			return null;
		}
		// Only the first item is read, matching the single ConfigurationItem that was sent. An
		// empty list throws here.
		Object record = uriConfig.get(0);
		if (!(record instanceof JsonObject)) {
			return null;
		}

		LanguageKind languageKind = editor.getLanguageKind();
		if (languageKind == null) {
			return null;
		}

		String configurationSection = getConfigurationSection(editor);
		HashMap<String, Object> preferenceMap = new HashMap<String, Object>();

		for (Map.Entry<String, JsonElement> configEntry : ((JsonObject) record).entrySet()) {
			String category = configEntry.getKey();
			JsonElement element = configEntry.getValue();

			if (!(element instanceof JsonObject)) {
				continue;
			}

			for (Map.Entry<String, JsonElement> indentationOptionEntry : ((JsonObject) element).entrySet()) {

				String option = indentationOptionEntry.getKey();
				if (option == null) {
					continue;
				}

				// Builds a key such as "section.category.option" from the two nested levels of the
				// client's JSON.
				String fullOptionName = configurationSection + "." + category + "." + option;
				String dvtPreferenceName = PreferenceMapper.INSTANCE.getDVTPreferenceName(fullOptionName);
				if (dvtPreferenceName == null) {
					continue;
				}

				JsonElement clientPreferenceValue = indentationOptionEntry.getValue();
				if (clientPreferenceValue == null) {
					continue;
				}

				Object dvtPreferenceValue = PreferenceValuesMapper.INSTANCE.getDVTPreferenceValue(dvtPreferenceName,
						clientPreferenceValue, languageKind);
				if (dvtPreferenceValue == null) {
					continue;
				}

				preferenceMap.put(dvtPreferenceName, dvtPreferenceValue);
			}
		}
		return preferenceMap;
	}

	/**
	 * Helper method that interprets the map of all collected preferences and their
	 * values from the editor and stores them in the editor's preference store,
	 * skipping the preferences that must not be changed from the client.
	 * 
	 * @param editor    - the current editor holding client document
	 * @param uriConfig - a list of elements containing the client's formatting
	 *                  preferences
	 */
	private void applyPreferences(DVTEditor editor, List<Object> uriConfig) {
		if (editor.getLanguageKind() == null) {
			return;
		}
		
		IPreferenceStore preferenceStore = LanguageKindDispatcher.INSTANCE.getPreferenceStore(editor);
		if(preferenceStore == null) {
			return;
		}
		
		HashMap<String, Object> preferenceMap = getPreferenceMap(editor, uriConfig);
		if(preferenceMap == null) {
			return;
		}
		
		for (Map.Entry<String, Object> preferenceEntry : preferenceMap.entrySet()) {
			String preferenceName = preferenceEntry.getKey();
			if(isSkippedPreference(preferenceName)) {
				continue;
			}
			
			Object preferenceValue = preferenceEntry.getValue();

			// Only Boolean, String and Integer values are stored; values of any other type are
			// dropped silently.
			if (preferenceValue instanceof Boolean) {
				preferenceStore.setValue(preferenceName, (boolean) preferenceValue);
			}
			if (preferenceValue instanceof String) {
				preferenceStore.setValue(preferenceName, (String) preferenceValue);
			}
			if (preferenceValue instanceof Integer) {
				preferenceStore.setValue(preferenceName, (int)preferenceValue);
			}
		}
	}
	

	public List<? extends TextEdit> onTypeFormatting(BooleanSupplier isCancelled,
			DocumentOnTypeFormattingParams params) {

		if (isCancelled.getAsBoolean()) {
			return null;
		}

		String uri = params.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());
		String documentPartition = editor.getEditorKind();

		String contentType;
		try {
			// Assumes the document supports partitions; on-type edits are never made inside
			// comments.
			contentType = ((IDocumentExtension3) document).getContentType(documentPartition, offset, false);
			
			if(LSUtils.INSTANCE.isCommentPartition(contentType)) {
				return null;
			}
		} catch (BadLocationException | BadPartitioningException exception) {
			return null;
		}
		
		if (isCancelled.getAsBoolean()) {
			return null;
		}

		// Simulates typing the character as a zero-length insert at the cursor position.
		DocumentCommand documentCommand = new DocumentCommand() {};
		documentCommand.text = params.getCh();
		documentCommand.offset = offset;
		documentCommand.length = 0;

		boolean result = true;
		LanguageKind languageKind = editor.getLanguageKind();
		if (languageKind == null) {
			return null;
		}

		switch (languageKind) {
		case VLOG:
			vlogBracketsStrategy.handleTyping(document, documentCommand);
			break;
		case VHDL:
			vhdlEditStrategy.transformTypedOperators(document, documentCommand);
			break;
		case E:
			eEditStrategy.handleTyping(document, documentCommand);
			break;
		default: {
			result = false;
			break;
		}
		}

		// A positive length means the strategy chose to replace text. The range is widened by one
		// character on each side.
		if (result && documentCommand.length > 0) {
			// For example, offset 10 and length 3 give the range 9 to 14.
			int startOffset = documentCommand.offset - 1;
			int endOffset = startOffset + documentCommand.length + 1;

			Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
			Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

			Range range = new Range(startPosition, endPosition);
			return Collections.singletonList(new TextEdit(range, documentCommand.text));
		}
		
		// For e-language code, when the strategy replaced nothing, its own computed edits are
		// returned instead.
		if(LanguageKind.E.equals(languageKind)) {
			return eEditStrategy.computeSemicolonEdits(document, documentCommand);
		}
		
		return null;
	}
}
