/*
 * Reads the code highlight preference, gathers the lines of inactive code for one file and sends
 * them to the client as an inactive-code background result. For E files the lines come from the
 * project's inactive code info for the open editor's parser path. For Verilog files they come from
 * preprocessor line ranges computed against the given document. VHDL and any other language get an
 * empty list, which is still sent. updateInactiveCodeForOpenEditors runs the same flow once for
 * each open editor.
 */
package ro.evvono.dvt.ls.highlight;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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
import ro.evvono.dvt.ls.extendedDataTypes.CodeBackgroundResult;
import ro.evvono.dvt.ls.extendedDataTypes.EnableCodeHighlightValue;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.model.reflection.RfInactiveCodeFileInfo;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.utils.Utils;

public enum InactiveCodeManager {
	INSTANCE;
	
	/**
	 * Computes inactive code information and notifies the front end
	 * @param document
	 * @param filePath
	 * @param languageKind
	 */	
	public void inactiveCodeBackground(final IDocument document, final String filePath, final LanguageKind languageKind) {
		// check if the user disabled inactive code highlight. If yes we have no business here.
		JsonElement configHighlightEnableJson = LSPreferencesManager.INSTANCE
				.getCurrentPreferenceValue("DVT.textEditor.highlight.enableCodeHighlight");
		EnableCodeHighlightValue highlightToggleValue = JSONConverter.INSTANCE.toModel(configHighlightEnableJson,
				EnableCodeHighlightValue.class);
		// An unset or unparsable preference leaves inactive code highlight enabled.
		if (highlightToggleValue != null && !highlightToggleValue.isInactiveCode()) {
			return;
		}

		// The normalized path is used both for the lookups and for the URI sent to the client, so
		// both use the same form of the path.
		final String realFilePath = LSUtils.INSTANCE.normalizePath(filePath);

		// get rfProject for the current language
		final IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(languageKind);
		// With no project nothing is sent at all, unlike the empty-ranges case below, which still
		// sends a result.
		if (rfProject == null) {
			return;
		}
		List<Range> ranges = new ArrayList<>();
		switch (languageKind) {
		case E:
			ranges = getInactiveCodeRanges(rfProject, realFilePath);
			break;
		case VHDL:
			break;
		case VLOG:
			ranges = getPreprocLineRanges(rfProject, document, realFilePath);
			break;
		default:
			break;
		}

		final String fileURI = LSUtils.INSTANCE.convertFilePathToFileURI(realFilePath);
		CodeBackgroundResult result = new CodeBackgroundResult(CodeBackgroundResult.CodeBackgroundHighlightType.INACTIVE_CODE, new TextDocumentIdentifier(fileURI), ranges);
		LClient.INSTANCE.run(client -> client.setEditorBackground(result));
	}
	
	/**
	 * The parser path comes from the open editor, so a file with no open editor, a missing map or
	 * no entry for the path all give an empty list.
	 */
	private List<Range> getInactiveCodeRanges(final IRfSingleLangProject rfProject, final String realFilePath) {
		final List<Range> ranges = new ArrayList<>();
		final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(realFilePath);
		if (editor == null) {
			return ranges;
		}
		final ParserPath realParserPath = editor.getParserPath();
		
		// The cast requires the project for this language to be the E RfProject type.
		final Map<ParserPath, RfInactiveCodeFileInfo> inactiveCodeMap = ((RfProject)rfProject).getInactiveCodeInfos();
		if (inactiveCodeMap == null) {
			return ranges;
		}

		final RfInactiveCodeFileInfo inactiveCodeFileInfo = inactiveCodeMap.get(realParserPath);
		if (inactiveCodeFileInfo == null) {
			return ranges;
		}

		final List<RfInactiveCodeFileInfo.RfInactiveCodeLineInfo> lineInfos = inactiveCodeFileInfo.getLineInfos();

		for (RfInactiveCodeFileInfo.RfInactiveCodeLineInfo rfInactiveCodeLineInfo : lineInfos) {
			Position startPosition = new Position(rfInactiveCodeLineInfo.getStartLine() - 1, 0);
			Position endPosition = new Position(rfInactiveCodeLineInfo.getEndLine() - 1, 0);

			Range range = new Range(startPosition, endPosition);
			ranges.add(range);
		}
		return ranges;
	}

	private List<Range> getPreprocLineRanges(final IRfSingleLangProject rfProject, final IDocument document,
			final String realFilePath) {

		final List<Range> ranges = new ArrayList<>();
		final ro.evvono.vlogdt.model.reflection.RfProject vlogProject = (ro.evvono.vlogdt.model.reflection.RfProject) rfProject;
		// Missing preproc info for the path leaves the ranges null, and the method returns an
		// empty list.
		final CodePreprocFileInfo preprocInfo = Utils.getInstance().getPreprocInfoByPath(vlogProject, realFilePath);
		final List<List<Integer>> preprocLinesRanges = preprocInfo != null
				? preprocInfo.getPreprocLinesRangesForDocument(document)
				: null;
		if (preprocLinesRanges != null) {
			for (final List<Integer> rangesList : preprocLinesRanges) {
				// Each inner list holds the start row at index 0 and the end row at index 1, used
				// as LSP lines with no shift, unlike the E path.
				int startRow = rangesList.get(0);
				int endRow = rangesList.get(1);
				Position startPosition = new Position(startRow, 0);
				Position endPosition = new Position(endRow, 0);
				Range range = new Range(startPosition, endPosition);
				ranges.add(range);
			}
		}
		
		return ranges;
	}
	
	/**
	 * Updates the inactive code information for all opened editors
	 */
	public void updateInactiveCodeForOpenEditors() {
		final Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		// With no open editors nothing is sent to the client.
		if (openedEditors == null || openedEditors.isEmpty()) {
			return;
		}
		
		// loop over the editors and highlight inactive code for each of them
		for(final DVTEditor editor: openedEditors) {
			IDocument document = editor.getDocument();
			String filePath = editor.getFilePath();
			// Each editor triggers its own preference check and its own result to the client.
			INSTANCE.inactiveCodeBackground(document, filePath, editor.getLanguageKind());
		}
	}


}
