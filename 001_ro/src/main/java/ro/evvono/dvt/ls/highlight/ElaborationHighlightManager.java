package ro.evvono.dvt.ls.highlight;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.CodeBackgroundResult;
import ro.evvono.dvt.ls.extendedDataTypes.EnableCodeHighlightValue;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.elaborationhighlight.ElaborationHighlightJob;
import ro.evvono.dvt.ui.editor.elaborationhighlight.ElaborationHighlighter;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

/**
 * Single shared instance that computes elaboration highlights and pushes them to the client as
 * editor backgrounds.
 */
public enum ElaborationHighlightManager {
	INSTANCE;
	
	/**
	 * Update the elaboration highlight (use the last built design elaboration) 
	 * for ALL opened files in the editor.
	 */
	public void updateElaborationHighlightInAllOpenedFiles() {
		// A null or empty collection means no editor is open, so there is nothing to refresh.
		final Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		if (openedEditors == null || openedEditors.isEmpty()) {
			return;
		}
		
		// loop over the editors and highlight elaboration for each of them
		openedEditors.forEach(editor -> highlightCodeInEditor(editor, true));
	}
	
	/**
	 * Responsible for actually highlighting the code in an editor.
	 *
	 * @param editor - the {@link DVTEditor} instance
	 * @param refreshDesignPaths - should design path manager refresh its structure
	 */
	public void highlightCodeInEditor(final DVTEditor editor, final boolean refreshDesignPaths) {
		// check if the user disabled elaboration highlight. If yes we have no business here.
		JsonElement configHighlightEnableJson = LSPreferencesManager.INSTANCE
				.getCurrentPreferenceValue("DVT.textEditor.highlight.enableCodeHighlight");
		EnableCodeHighlightValue highlightToggleValue = JSONConverter.INSTANCE.toModel(configHighlightEnableJson,
				EnableCodeHighlightValue.class);
		// A missing or unparsable preference counts as disabled, so nothing is sent to the client.
		if (highlightToggleValue == null || !highlightToggleValue.isElaboration()) {
			return;
		}

		// make sure editor was specified and it allow us to highlight for elaboration the code in it
		if (editor == null) {
			return;
		}
		// Only Verilog and VHDL editors get elaboration highlighting; every other language returns
		// before any project lookup.
		if (editor.getLanguageKind() != LanguageKind.VLOG && editor.getLanguageKind() != LanguageKind.VHDL) {
			return;
		}

		// we got an editor that allow elaboration highlighting. We now need to get the fileDef
		// for this a rfProject is needed
		final ParserPath parserPath = new ParserPath(editor.getFilePath());
		final LanguageKind languageKind = editor.getLanguageKind();
		final IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(languageKind);
		// Without a project for the language there is no file definition, and the editor is left
		// without highlights.
		final IRfFileDef fileDef = rfProject != null ? rfProject.getFileDefUsingParserPath(parserPath) : null;
		if (fileDef == null) {
			return;
		}

		// get the document from the editor, this is used for computing the correct positions
		final IDocument document = editor.getDocument();
		if (document == null) {
			return;
		}
		
		// Registering the editor gives the design path manager a region tree for it, when it has
		// none yet.
		if (refreshDesignPaths) {
			DesignPathManager.getInstance().registerHost(editor);
		}

		// now that we got the fileDef, we can highlight the editor
		ElaborationHighlighter elaborationHighlighter = new ElaborationHighlighter(editor);
		// The highlighter fills its position list as a side effect; the positions are only read
		// after this call.
		elaborationHighlighter.highlight(fileDef, new ElaborationHighlightJob());

		// we got the highlights, convert them to LSP ranges and notify the client to highlight these
		final List<Position> docHighlights = elaborationHighlighter.getHighlights();
		List<Range> ranges = new ArrayList<>();
		for (Position pos : docHighlights) {
			// get start and end offsets
			final int startOffset = pos.getOffset();
			// Exclusive end: a position at offset 10 with length 5 ends at 15, the first character
			// not highlighted.
			final int endOffset = pos.getOffset() + pos.getLength();

			// convert to LSP positions
			final org.eclipse.lsp4j.Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
			final org.eclipse.lsp4j.Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);
			
			// move the end line one line up, but never before the start line
			end.setLine(Math.max(end.getLine() - 1, start.getLine()));
			
			// create a range and add it to the ranges list
			final Range range = new Range(start, end);
			ranges.add(range);
		}
		
		final String fileURI = LSUtils.INSTANCE.convertFilePathToFileURI(editor.getFilePath());
		CodeBackgroundResult result = new CodeBackgroundResult(CodeBackgroundResult.CodeBackgroundHighlightType.ELABORATION, new TextDocumentIdentifier(fileURI), ranges);
		// The full range list replaces the elaboration background for this file on the client; an
		// empty list is still sent.
		LClient.INSTANCE.run(client -> client.setEditorBackground(result));
	}

}
