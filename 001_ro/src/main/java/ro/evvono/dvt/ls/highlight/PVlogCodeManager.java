package ro.evvono.dvt.ls.highlight;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.extendedDataTypes.CodeBackgroundResult;
import ro.evvono.dvt.ls.extendedDataTypes.CodeBackgroundResult.CodeBackgroundHighlightType;
import ro.evvono.dvt.ls.extendedDataTypes.EnableCodeHighlightValue;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * 
 * A class that provides functions to highlight preprocessed and generated code.
 *
 */
public enum PVlogCodeManager {
	INSTANCE;
	
	
	/**
	 * This method updates the preprocessed and generated code background of all opened editors and sends the background data to the {@link LanguageClientExtension} client.
	 */
	public void updatePVlogCodeForOpenEditors() {
		Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		if ((openedEditors == null) || openedEditors.isEmpty()) {
			return;
		}
		
		// Preprocessed and generated backgrounds are sent as two separate messages per editor;
		// each one is gated by its own preference flag.
		for (DVTEditor editor : openedEditors) {
			ParserPath path = editor.getParserPath();
			IDocument document = editor.getDocument();
			
			// background for preprocessed code
			preprocCodeBackground(document, path);
			
			// background for generated code
			generatedCodeBackground(document, path);
		}
	}
	
	/**
	 * This method applies a background for preprocessed code.
	 * @param document - the editor document
	 * @param parserPath - the editor parserpath
	 */
	public void preprocCodeBackground(IDocument document, ParserPath parserPath) {
		JsonElement enableCodeHighlight = LSPreferencesManager.INSTANCE.getCurrentPreferenceValue("DVT.textEditor.highlight.enableCodeHighlight");
				
		// The preference is re-read on each call, so a changed setting takes effect on the next
		// update without restarting. An unset or unparsable preference leaves the highlight enabled.
		EnableCodeHighlightValue enableCodeHighlightValue = JSONConverter.INSTANCE.toModel(enableCodeHighlight, EnableCodeHighlightValue.class);
		if (enableCodeHighlightValue != null && !enableCodeHighlightValue.isPreprocessedCodeEnabled()) {
			return;
		}
		
		applyBackground(document, parserPath, CodeBackgroundHighlightType.PREPROCESSED_CODE);
	}
	
	/**
	 * This method applies a background for generated code.
	 * @param document - the editor document
	 * @param parserPath - the editor parserpath
	 */
	public void generatedCodeBackground(IDocument document, ParserPath parserPath) {
		JsonElement enableCodeHighlight = LSPreferencesManager.INSTANCE.getCurrentPreferenceValue("DVT.textEditor.highlight.enableCodeHighlight");
		
		EnableCodeHighlightValue enableCodeHighlightValue = JSONConverter.INSTANCE.toModel(enableCodeHighlight, EnableCodeHighlightValue.class);
		if (enableCodeHighlightValue != null && !enableCodeHighlightValue.isGeneratedCodeEnabled()) {
			return;
		}
		
		applyBackground(document, parserPath, CodeBackgroundHighlightType.GENERATED_CODE);
	}
	
	
	private void applyBackground(IDocument document, ParserPath parserPath, CodeBackgroundHighlightType codeBackgroundHighlightType) {
		try {
			
			if ((document == null) || (parserPath == null) || (codeBackgroundHighlightType == null)) {
				return;
			}
			
			// Only the Verilog project is consulted, so files of other languages never get these
			// backgrounds.
			IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
			if (project == null) {
				return;
			}
			
			IProject iProject = LSManager.INSTANCE.getIProject();
			List<Range> ranges = new ArrayList<Range>();
			String parserPathStr = LSUtils.INSTANCE.normalizePath(parserPath.getCanonicalPath());
			PreprocFileType parserPathFileType = PreprocUtils.getInstance().getFileType(iProject, parserPath);
						
			// check if the parserpath type is not the same with type of highlight
			if (shouldSkipType(codeBackgroundHighlightType, parserPathFileType)) {
				sendBackground(codeBackgroundHighlightType, parserPathStr, ranges);
				return;
			}
			
			String pFilePath = parserPathFileType.getPFilePath(iProject, parserPathStr);
			List<PreprocMacro> preprocMacros = PreprocDiffManager.INSTANCE.getPreprocMacros(pFilePath);
			if (preprocMacros == null) {
				sendBackground(codeBackgroundHighlightType, parserPathStr, ranges);
				return;
			}
			
			// create a list of positions for macros code
			for (PreprocMacro preprocMacro : preprocMacros) {
				if (preprocMacro == null) {
					continue;
				}
				
				int start = preprocMacro.getStartOffset(parserPathFileType);
				int end = preprocMacro.getEndOffset(parserPathFileType);
				// An empty macro span in a generated file is skipped; in a preprocessed file it
				// still yields a one-line range.
				if ((start == end) && (parserPathFileType == PreprocFileType.G_FILE)) {
					continue;
				}
				
				// Offsets outside the document throw BadLocationException, which aborts the whole
				// file and logs it without sending anything.
				int startLine = document.getLineOfOffset(start);
				int endLine = document.getLineOfOffset(end);
				
				// Ranges are whole lines: both ends use column 0, so the end line itself is only
				// the boundary. A macro spanning offsets on lines 4 to 7 becomes the range 4:0 to
				// 7:0.
				ranges.add(new Range(new Position(startLine, 0), new Position(endLine, 0)));
			}
			
			// send the computed background to the LS Client
			sendBackground(codeBackgroundHighlightType, parserPathStr, ranges);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns true unless a preprocessed file is asked for preprocessed highlighting or a
	 * generated file for generated highlighting; an unknown or null file type is always skipped.
	 */
	private boolean shouldSkipType(CodeBackgroundHighlightType codeBackgroundHighlightType, PreprocFileType parserPathFileType) {
		if (parserPathFileType == null) {
			return true;
		}
		
		switch (parserPathFileType) {
			case P_FILE:
			{
				if (codeBackgroundHighlightType != CodeBackgroundHighlightType.PREPROCESSED_CODE) {
					return true;
				}
				break;
			}
			case G_FILE:
			{
				if (codeBackgroundHighlightType != CodeBackgroundHighlightType.GENERATED_CODE) {
					return true;
				}
				break;
			}
			default:
				return true;
		}
		
		return false;
	}
	
	private void sendBackground(CodeBackgroundHighlightType codeBackgroundHighlightType, String parserPathStr, List<Range> ranges) {	
		String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(parserPathStr);
		CodeBackgroundResult codeBackgroundResult = new CodeBackgroundResult(codeBackgroundHighlightType, new TextDocumentIdentifier(fileUri), ranges);
		
		// The result is handed to the client callback; nothing is sent back to the caller.
		LClient.INSTANCE.run(client -> client.setEditorBackground(codeBackgroundResult));
	}
	
	
}
