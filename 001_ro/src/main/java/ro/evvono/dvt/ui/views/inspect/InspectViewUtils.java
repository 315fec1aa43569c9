package ro.evvono.dvt.ui.views.inspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.LSProblemWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.InspectViewEditorContent;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Enum with a single constant, used as a stateless singleton reached through INSTANCE.
 */
public enum InspectViewUtils {
	INSTANCE;

	/**
	 * Collects the problems reported at the cursor position of the active editor
	 * 
	 * @return the inspect contents of the problems, or null if there are none
	 */
	@SuppressWarnings("unchecked")
	public List<InspectViewEditorContent> collectProblemsAtCursor() {

		// get the active editor
		DVTEditor editor = DVTFileUtils.getInstance().getActiveEditor2();
		if (editor == null) {
			return null;
		}

		// check the depth
		int depth = editor.getCursor();
		// A depth of -1 means there is no usable cursor offset. Any other value is used as the
		// document offset of the cursor.
		if (depth == -1) {
			return null;
		}

		// check for problem at the cursor position
		Position position = LSUtils.INSTANCE.convertOffsetToPosition(editor.getDocument(), depth);
		String filePath = editor.getFilePath();
		List<LSProblemWrapper> problems = DiagnosticsManager.INSTANCE.getReportedProblemAtCursorPosition(filePath, position);
		// Returns null rather than an empty list when nothing is reported at the cursor.
		if (problems == null || problems.isEmpty()) {
			return null;
		}

		// convert problems to inspect input
		List<InspectViewEditorContent> ret = new ArrayList<>();
		for (LSProblemWrapper wrapper : problems) {
			Map<String, Object> inspectData = null;

			// The left side of the wrapper holds a DVT problem and the right side holds a lint
			// hit.
			if (wrapper.isLeft()) {
				// a DVT problem
				DVTProblem problem = wrapper.getLeft();
				// The problem's own attribute map is filled in place. putIfAbsent keeps any value
				// it already carries for these keys.
				inspectData = problem.getAttributes();
				inspectData.putIfAbsent("lineNumber", Integer.valueOf(problem.getLine()));
				inspectData.putIfAbsent("message", problem.getMessage());
				if (problem.getSeverity() == Severity.ERROR) {
					inspectData.putIfAbsent("severity", Integer.valueOf(IMarker.SEVERITY_ERROR));
				} else {
					inspectData.putIfAbsent("severity", Integer.valueOf(IMarker.SEVERITY_WARNING));
				}
				inspectData.putIfAbsent("file", new File(problem.getPath(), LSManager.INSTANCE.getIProject()));
			} else {
				// a lint problem
				OVMComplianceCheckHit lintProblem = wrapper.getRight();

				inspectData = new HashMap<>();
				inspectData.putIfAbsent("lineNumber", Integer.valueOf(lintProblem.getLine()));

				OVMComplianceCheck normalizeCheck = lintProblem.getCheck();
				// The result is the check id, a colon, then the message, with details appended
				// directly. For example "ID: msg" plus "detail" gives "ID: msgdetail".
				String message = normalizeCheck.getId() + ": " + lintProblem.getPlainText();
				if (lintProblem.getDetails() != null && !lintProblem.getDetails().isEmpty()) {
					message += lintProblem.getDetails();
				}
				inspectData.putIfAbsent("message", message);
				CheckStatus status = lintProblem.getStatus();
				if (status == CheckStatus.ERROR) {
					inspectData.putIfAbsent("severity", Integer.valueOf(IMarker.SEVERITY_ERROR));
				} else {
					inspectData.putIfAbsent("severity", Integer.valueOf(IMarker.SEVERITY_WARNING));
				}
				inspectData.putIfAbsent("severity", Integer.valueOf(status.ordinal()));
				inspectData.putIfAbsent("file", new File(lintProblem.getPath().path, LSManager.INSTANCE.getIProject()));
				inspectData.putIfAbsent("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute", lintProblem);
			}

			// Inputs that come back null are skipped, so the result can be empty even though
			// problems were found.
			InspectViewInput input = DVTInspectViewUtils.getInstance().createProblemInput(inspectData, LSManager.INSTANCE.getIProject());
			if (input != null) {
				ret.add(convertInspectInputToInspectEditorContent("yaml", input));
			}
		}

		return ret;
	}

	/**
	 * Converts an {@link InspectViewInput} to a {@link InspectViewEditorContent}
	 * 
	 * @param editorContentType - the type of the editor content.
	 * @param inspectInput - the input from inspect that must be converted.
	 * @return the document being converted to be sent to the editor.
	 */
	public InspectViewEditorContent convertInspectInputToInspectEditorContent(String editorContentType, InspectViewInput inspectInput) {

		// get the inspect designated content
		String content = inspectInput.getText();

		// initialize the editor document
		Document document = new Document();
		document.set(content);

		// Get the document content
		List<String> lines = inspectInput.getLines(0).lines().toList();

		List<LocationLink> list = inspectInput.getInspectPositions().stream().map(pos -> toLocationLink(pos, document)).collect(Collectors.toList());
		// Return a set of information to build the Inspect Editor correctly

		return new InspectViewEditorContent(false, content, lines, editorContentType, list, inspectInput.getLabel());
	}

	private LocationLink toLocationLink(InspectViewPosition pos, Document document) {

		// Positions without a file, or whose path has no URI, map to a null link.
		IFile file = pos.getFile();
		if (file == null) {
			return null;
		}
		String path = LSUtils.INSTANCE.convertFilePathToFileURI(file.getPath());
		if (path == null) {
			return null;
		}

		// compute the expected range (that will be highlighted) for the given element
		Range targetRange = new Range(new Position(pos.getLine() - 1, 0), new Position(pos.getLine() - 1, Integer.MAX_VALUE));
		Range targetSelectionRange = targetRange;
		// The origin range covers offset to offset+length inside the inspect text. For offset 5
		// and length 3, that is offsets 5 to 8.
		Range originSelectionRange = new Range(LSUtils.INSTANCE.convertOffsetToPosition(document, pos.getOffset()), LSUtils.INSTANCE.convertOffsetToPosition(document, pos.getOffset() + pos.getLength()));
		return new LocationLink(path, targetRange, targetSelectionRange, originSelectionRange);
	}
}
