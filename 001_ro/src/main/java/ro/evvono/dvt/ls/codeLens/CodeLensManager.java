package ro.evvono.dvt.ls.codeLens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.CollapseMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.ExpandMacroParams;
import ro.evvono.dvt.ls.macros.MacrosManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.preproc.PreprocConst;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * Manager for code lenses feature.
 */
public enum CodeLensManager {
	INSTANCE;

	public List<? extends CodeLens> codeLens(BooleanSupplier cancelSupplier, CodeLensParams params) {

		// if no code lens is enabled return
		if (!isAnyCodeLensEnabled()) {
			// Returns null, not an empty list, when no lens feature is enabled; every early exit
			// below does the same.
			return null;
		}

		// Cancellation is checked between the costlier steps so a cancelled request stops before
		// doing more work.
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}

		// get associated editor
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		// get document
		IDocument doc = editor.getDocument();
		// if doc is null or it is not an LSDocument, return null
		if (!(doc instanceof LSDocument)) {
			return null;
		}

		if (cancelSupplier.getAsBoolean()) {
			return null;
		}

		List<CodeLens> result = new ArrayList<CodeLens>();

		LSDocument lsDoc = (LSDocument) doc;
		// get expand macro code lenses
		if (isExpandCollapseMacrosEnabled() && LanguageKind.VLOG.equals(editor.getLanguageKind())) {
			List<CodeLens> macroCodeLenses = getMacroCodeLenses(lsDoc);
			if (macroCodeLenses != null) {
				result.addAll(macroCodeLenses);
			}

			if (cancelSupplier.getAsBoolean()) {
				return null;
			}
			
			// get collapse macro code lenses
			List<CodeLens> collapseMacroCodeLenses = getCollapseExpansionCodeLenses(lsDoc);
			if (collapseMacroCodeLenses != null) {
				result.addAll(collapseMacroCodeLenses);
			}

		}

		if (isShowConstraintsEnabled()) {
			// get constraints code lenses
			List<CodeLens> constraintsCodeLenses = getConstraintCodeLenses(lsDoc);
			if (constraintsCodeLenses != null) {
				result.addAll(constraintsCodeLenses);
			}
		}

		// show build configuration quick reference on build configs
		if (isShowBuildConfigQuickReferenceEnabled() &&
			LSUtils.INSTANCE.isBuildConfigFile(filePath)) {
			// create code lens
			CodeLens codeLens = new CodeLens();
			// A single lens at the very top of a build configuration file.
			codeLens.setRange(new Range(new Position(0, 0), new Position(0, 0)));
			codeLens.setCommand(new Command("Show build configuration quick reference",
											LSConstants.DVTCommands.SHOW_BC_QUICK_REFERENCE.getId()));
			result.add(codeLens);
		}

		// get pverilog to verilog diff associated code
		if (isShowPVerilogAssociatedSectionEnabled()) {
			List<CodeLens> pverilogMacroCodeLenses = getPreprocMacroCodeLenses(lsDoc);
			if (pverilogMacroCodeLenses != null) {
				// remove code lenses that overlap the ranges of the preproc code lenses
				result = filterLensesByRanges(result, pverilogMacroCodeLenses);

				result.addAll(pverilogMacroCodeLenses);
			}
		}

		return result;
	}

	/**
	 * Return constraints associated code lenses for provided document.
	 */
	private List<CodeLens> getConstraintCodeLenses(LSDocument lsDoc) {
		if (lsDoc == null) {
			return null;
		}

		// store named elements per line number
		Map<Integer, List<RfNamedElement>> lineCodeLenses = new HashMap<Integer, List<RfNamedElement>>();

		// get all reference use elements and store them per line
		IRfNamedElementVisitor visitor = (element) -> {
			if (VlogRfReferencesUtils.isRandomizable(element)) {
				// get declaration
				RfDefElement declaration = element.getDeclaration();
				if (declaration == null) {
					return true;
				}

				// check if declaration belongs to current doc
				ParserPath declarationParserPath = declaration.getParserPath();
				if (declarationParserPath == null || declarationParserPath.path == null) {
					return true;
				}

				// check path matches
				if (!declarationParserPath.path.equals(lsDoc.getFilePath())) {
					return true;
				}

				// get line
				int line = element.getLine();
				// Constraint references are grouped by line so the title can tell apart several
				// references sharing one line.
				lineCodeLenses.putIfAbsent(line, new ArrayList<>());
				lineCodeLenses.get(line).add(element);
			}
			return true;
		};

		// get associated reflection project
		if (!(LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG) instanceof RfProject project)) {
			return null;
		}

		project.accept(visitor);

		// Returns null rather than an empty list when nothing matched; the caller skips null
		// lists.
		if (lineCodeLenses.isEmpty()) {
			return null;
		}

		List<CodeLens> result = new ArrayList<>();
		for (Map.Entry<Integer, List<RfNamedElement>> entry : lineCodeLenses.entrySet()) {
			List<RfNamedElement> elements = entry.getValue();
			if (elements == null || elements.isEmpty()) {
				continue;
			}

			for (RfNamedElement element : elements) {

				// create code lens position
				Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, element.getDeclaration()
																						   .getLabelStartOffset());
				// Column 0 keeps the lens anchored at the start of the declaration's line whatever
				// the column of the label.
				startPos.setCharacter(0);
				Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, element.getDeclaration()
																						 .getEndOffset());
				endPos.setCharacter(0);

				// get command parameter
				Position commandPos = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, element.getStartOffset());

				TextDocumentPositionParams args = new TextDocumentPositionParams(new TextDocumentIdentifier(
						LSUtils.INSTANCE.convertFilePathToFileURI(lsDoc.getFilePath())), commandPos);

				// create code lens
				CodeLens codeLens = new CodeLens();
				codeLens.setRange(new Range(startPos, endPos));
				// With more than one reference on the line each title names its element so the
				// lenses can be told apart; a single reference gets the generic title.
				codeLens.setCommand(new Command(elements.size() != 1 ? ("Show " + element.getName() + " constrains")
						: "Show constraints", LSConstants.DVTCommands.SHOW_CONSTRAINTS.getId(),
						Collections.singletonList(args)));
				result.add(codeLens);
			}
		}
		return result;
	}

	/**
	 * Return associated expand macro code lenses for provided document.
	 */
	private List<CodeLens> getMacroCodeLenses(LSDocument lsDoc) {

		if (lsDoc == null) {
			return null;
		}

		// get associated macro list
		List<MacroScanner.Match> macroList = MacrosManager.INSTANCE.getMacroMatches(lsDoc);
		if (macroList == null || macroList.isEmpty()) {
			return null;
		}

		// group macro matches per line
		Map<Integer, List<MacroScanner.Match>> codeLenses = new HashMap<Integer, List<MacroScanner.Match>>();
		try {
			for (MacroScanner.Match match : macroList) {
				int lineNo = lsDoc.getLineOfOffset(match.getStart());
				codeLenses.putIfAbsent(lineNo, new ArrayList<>());
				codeLenses.get(lineNo).add(match);
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		List<CodeLens> result = new ArrayList<>();

		for (List<MacroScanner.Match> lineCodeLenses : codeLenses.values()) {
			if (lineCodeLenses == null || lineCodeLenses.isEmpty()) {
				continue;
			}

			// Several macros on one line share the same lens row, so their titles are prefixed
			// with the macro name to keep them distinct.
			boolean multipleMacrosPerLine = lineCodeLenses.size() > 1 ? true : false;

			// Each match yields four lenses over the same range: one or all levels, inline or as
			// end-of-line comment; the boolean arguments of ExpandMacroParams encode these
			// choices.
			for (MacroScanner.Match match : lineCodeLenses) {
				// get Position using start and end offsets
				Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, match.getStart());
				pos1.setCharacter(0);
				Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, match.getEnd());
				pos2.setCharacter(0);

				Range range = new Range(pos1, pos2);

				// prefix titles with the macro name when the line has several macros
				String macroNamePrefix = multipleMacrosPerLine ? "'" + match.getName() + "' " : "";

				// add code lens for one level inline expansion
				CodeLens codeLens1 = new CodeLens();
				codeLens1.setRange(range);
				ExpandMacroParams args1 = new ExpandMacroParams(lsDoc.getFilePath(), match.getStart(), match.getEnd(),
						false, true, false);
				codeLens1.setCommand(new Command("Expand " + macroNamePrefix + "One Level Inline", "dvt/macros/expand",
						Collections.singletonList(args1)));

				// add code lens for all levels inline expansion
				CodeLens codeLens2 = new CodeLens();
				codeLens2.setRange(range);
				ExpandMacroParams args2 = new ExpandMacroParams(lsDoc.getFilePath(), match.getStart(), match.getEnd(),
						true, true, false);
				codeLens2.setCommand(new Command("Expand " + macroNamePrefix + "All Levels Inline",
						"dvt/macros/expand", Collections.singletonList(args2)));

				// add code lens for one level EOL comment expansion
				CodeLens codeLens3 = new CodeLens();
				codeLens3.setRange(range);
				ExpandMacroParams args3 = new ExpandMacroParams(lsDoc.getFilePath(), match.getStart(), match.getEnd(),
						false, false, false);
				codeLens3.setCommand(
						new Command("Expand " + macroNamePrefix + "One Level", "dvt/macros/expand", Collections
								.singletonList(args3)));

				// add code lens for all levels EOL comment expansion
				CodeLens codeLens4 = new CodeLens();
				codeLens4.setRange(range);
				ExpandMacroParams args4 = new ExpandMacroParams(lsDoc.getFilePath(), match.getStart(), match.getEnd(),
						true, false, false);
				codeLens4.setCommand(
						new Command("Expand " + macroNamePrefix + "All Levels", "dvt/macros/expand", Collections
								.singletonList(args4)));

				result.add(codeLens1);
				result.add(codeLens2);
				result.add(codeLens3);
				result.add(codeLens4);
			}
		}
		return result;
	}

	/**
	 * Return associated collapse macro code lenses for provided document.
	 */
	private List<CodeLens> getCollapseExpansionCodeLenses(LSDocument lsDoc) {
		if (lsDoc == null) {
			return null;
		}

		// get all macro expansions
		List<MacroExpansionScanner.Expansion> expansions = MacrosManager.INSTANCE.getAllMacroExpansions(lsDoc);
		if (expansions == null || expansions.isEmpty()) {
			return null;
		}

		List<CodeLens> result = new ArrayList<>();
		for (MacroExpansionScanner.Expansion expansion : expansions) {
			// place the code lens on the line after the expansion header
			Position pos = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, expansion.getStartOffset());
			// The lens goes on the line below the expansion header, at column 0.
			pos.setLine(pos.getLine() + 1);
			pos.setCharacter(0);

			// create code lens
			CodeLens codeLens1 = new CodeLens();
			codeLens1.setRange(new Range(pos, pos));
			// The collapse target is three characters before the expansion's start offset; the
			// shown code does not clamp it, so an expansion starting at offset 0..2 yields a
			// negative offset.
			CollapseMacroParams args1 = new CollapseMacroParams(lsDoc.getFilePath(), expansion.getStartOffset() - 3, false);
			codeLens1.setCommand(new Command("Collapse Expansion", "dvt/macros/collapse",
					Collections.singletonList(args1)));

			result.add(codeLens1);
		}

		return result;
	}

	/**
	 * Return associated reveal in pverilog code lenses for provided document.
	 */
	private List<CodeLens> getPreprocMacroCodeLenses(LSDocument lsDoc) {

		if (lsDoc == null) {
			return null;
		}

		String filePath = lsDoc.getFilePath();
		String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);

		final IProject iProject = LSManager.INSTANCE.getIProject();
		PreprocConstCommon.PreprocFileType fileType = PreprocUtils.getInstance()
											   .getFileType(iProject, new ParserPath(filePath));
		if (fileType == null) {
			return null;
		}

		// Preproc macros are looked up by the mapped file path, while their offsets are converted
		// against the current document using fileType.
		String p_filePath = fileType.getPFilePath(iProject, filePath);
		String codeLensCommandTitle = PreprocConst.getShowLabel(fileType);

		List<PreprocDiffManager.PreprocMacro> macroList = PreprocDiffManager.INSTANCE.getPreprocMacros(p_filePath);
		if (macroList == null || macroList.isEmpty()) {
			return null;
		}

		List<CodeLens> result = new ArrayList<>();
		for (PreprocDiffManager.PreprocMacro macro : macroList) {
			// get Position using start and end offsets
			Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, macro.getStartOffset(fileType));
			pos1.setCharacter(0);
			Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(lsDoc, macro.getEndOffset(fileType));
			pos2.setCharacter(0);

			Range range = new Range(pos1, pos2);

			// create code lens
			CodeLens codeLens = new CodeLens();
			codeLens.setRange(range);
			// The command argument points at the first line of the macro section in the current
			// file.
			TextDocumentPositionParams args = new TextDocumentPositionParams(new TextDocumentIdentifier(fileUri), pos1);
			// The command id uses dots instead of slashes, unlike the other macro command ids in
			// this class.
			codeLens.setCommand(new Command(codeLensCommandTitle, "dvt/hyperlinks/showPVlogMappedFile".replace('/', '.'),
					Collections.singletonList(args)));

			result.add(codeLens);

		}
		return result;
	}

	/**
	 * Returns true if expand collapse macros is enabled.
	 */
	private boolean isExpandCollapseMacrosEnabled() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.codeLens.expandCollapseMacros");
	}

	/**
	 * Returns true if show constraints is enabled.
	 */
	private boolean isShowConstraintsEnabled() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.codeLens.showConstraints");
	}

	/**
	 * Returns true if show build configuration quick reference is enabled.
	 */
	private boolean isShowBuildConfigQuickReferenceEnabled() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.codeLens.showBuildConfigurationQuickReference");
	}

	/**
	 * Returns true if show pverilog associated section is enabled.
	 */
	private boolean isShowPVerilogAssociatedSectionEnabled() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.codeLens.showPVerilogAssociatedSection");
	}

	/**
	 * Returns true if any code lens feature is enabled.
	 */
	private boolean isAnyCodeLensEnabled() {
		// True as soon as any one of the four code lens preferences is on.
		if (!isExpandCollapseMacrosEnabled() && !isShowConstraintsEnabled() &&
			!isShowBuildConfigQuickReferenceEnabled() && !isShowPVerilogAssociatedSectionEnabled()) {
			return false;
		}

		return true;
	}

	/**
	 * Given two lists of code lenses, remove from first one all elements that start inside the line range of
	 * one of the elements of the second list. The second lens is expected to be created over multiple lines.
	 */
	private List<CodeLens> filterLensesByRanges(List<CodeLens> codeLenses1, List<CodeLens> codeLenses2) {
		if (codeLenses1 == null || codeLenses1.isEmpty()) {
			return codeLenses1;
		}

		if (codeLenses2 == null || codeLenses2.isEmpty()) {
			return codeLenses1;
		}

		CodeLens crtCodeLens = codeLenses2.get(0);
		int crtCodeLenIndex2 = 0;
		int prevLine = 0;

		List<CodeLens> result = new ArrayList<>();
		for (CodeLens codeLens1 : codeLenses1) {

			int codeLen1Start = codeLens1.getRange()
										 .getStart()
										 .getLine();

			// lenses are not sorted by line, restart the scan of the second list
			if (codeLen1Start < prevLine) {
				crtCodeLenIndex2 = 0;
				crtCodeLens = codeLenses2.get(0);
			}

			// already past all ranges of the second list
			if (crtCodeLenIndex2 >= codeLenses2.size()) {
				result.add(codeLens1);
			}

			while (crtCodeLenIndex2 < codeLenses2.size()) {
				int crtCodeLenStartLine = crtCodeLens.getRange()
													.getStart()
													.getLine();
				int crtCodeLenEndLine = crtCodeLens.getRange()
												  .getEnd()
												  .getLine();

				// A lens starting above the current range lies in no range at this point of the
				// scan and is kept.
				if (codeLen1Start < crtCodeLenStartLine) {
					result.add(codeLens1);
					break;
				}

				// The end line is exclusive: a lens starting on the range's last line is not
				// inside it and moves on to the next range. Example: range lines 10..15 removes
				// lenses starting on 10..14 and keeps one on 15.
				if (codeLen1Start < crtCodeLenEndLine) {
					break;
				}

				crtCodeLenIndex2++;
				if (crtCodeLenIndex2 >= codeLenses2.size()) {
					result.add(codeLens1);
					break;
				}

				crtCodeLens = codeLenses2.get(crtCodeLenIndex2);
			}

			prevLine = codeLen1Start;

		}

		return result;
	}
	
}
