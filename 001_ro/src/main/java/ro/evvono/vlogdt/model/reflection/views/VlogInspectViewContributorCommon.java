/*
 * Builds the Verilog inspect-view content. An update event first passes checks that its project is
 * an accessible Verilog project with the required feature and reflection model. Then a builder is
 * picked by payload type: named or declared elements, why-view elements, preprocessor macro
 * regions, macro calls and definitions with their expansions, or predefined functions. Editor
 * clicks arrive in two stages: createHistoryItemForElementAtCursor packs the file, reflection
 * project and document into a PRELIMINARY_EDITOR event, and createEventFromPreliminary reads that
 * list back in the same order to resolve a preprocessed macro, a named element, a number literal
 * or the file itself. Macro sections are appended into one InspectViewInput, so each section's
 * positions are shifted by the text length gathered before it.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.preproc.PreprocConst;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.trace.connections.WhyViewElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.BaseInspectViewContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;
import ro.evvono.dvt.ui.views.inspect.IWaveformViewerInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.inspect.InspectViewInputBuilder;
import ro.evvono.dvt.ui.views.inspect.InspectViewPosition;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IWithDocument;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * Contributor for the inspect view, which builds the input
 * 
 * 
 */
public abstract class VlogInspectViewContributorCommon extends BaseInspectViewContributor implements IWaveformViewerInspectViewInputContributor{
	
	/** Compiled regex whitespace pattern */
	private final static Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
	
	/** Compiled regex number pattern */
	private final static Pattern NUMBER_PATTERN = Pattern.compile("([\\d]*'s?[bBdDoOhH] *)?[0-9A-Fa-fxXzZ_.?-]+");
	
	/* Characters which may appear in numbers */
	private final static HashSet<Character> NUMBER_CHARS = new HashSet<Character>(Arrays.asList('1', '2', '3', '4', '5', '6',
			'7', '8', '9', '0', 'a', 'b', 'c', 'd', 'e', 'f', '\'', 'h', 's', 'o', 'd', 'x', '_', 'A', 'B', 'C', 'D', 'E', 'F',
			'H', 'S', 'O', 'D', 'X', 'z', 'Z', '.', '?'));
	/* Header of the predefined function input */
	private final static String	PREDEFINED_FUNCTION_HEADER	= "// Predefined function\n";;

	/** Maximum length of a comment line */
	private final static int COMMENT_LINE_WIDTH = 40;
	
	/** Maximum number of macro lines to display in inspect view */
	private static final int MAX_MACRO_LINES = 1000;

	/**
	 * Marks this contributor as the Verilog one; getInput separately rejects events whose language
	 * is not VLOG.
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	
	/**
	 * Runs the cheap checks in order (event language, project accessibility and nature, feature
	 * flag, existence of the Verilog reflection project) and returns null at the first failure.
	 * Any exception from these checks or from resolveInput is logged and becomes a null input.
	 */
	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		InspectViewInput input = null;
		
		try {
			if (!event.getLanguage().equals(LanguageKind.VLOG)){
				return null;
			}
			
			IProject project = event.getProject();
			
			// Only accessible Verilog projects with the feature enabled are handled
			if(project == null || !project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")){
				return null;
			}
			
			if(!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376")){
				return null;
			}
			
			if(RfManager.getInstance().getVlogProject(project) == null){
				return null;
			}
			
			input = resolveInput(event);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return input;
	}

	/**
	 * Explicit go-to locations on the event take priority over the payload. For WRAPPER events,
	 * the power-domain name and rule name are read first, then the wrapper is replaced by its
	 * reflection element, so the type dispatch below sees the underlying element.
	 */
	private InspectViewInput resolveInput(InspectViewUpdateEvent event) {		
		if(event.hasGoToInfos()){
			return createInputFromEvent(event);
		}
		
		IProject project = event.getProject();		
		Object payload = event.getPayload();
		String lowPowerInfo = null;
		String retentionRule = null;
		if (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER){
			
			if(payload instanceof IDVTElementWrapper){
				lowPowerInfo = (String) ((IDVTElementWrapper)payload).getAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_NAME);
				retentionRule = (String) ((IDVTElementWrapper)payload).getAdditionalInfo(IDVTElementWrapper.Attribute.PF_RULE_NAME);
				// The rule text is labelled by whether a clamp value exists: rule R with clamp 0
				// becomes "Isolation strategy: R [Clamp value: 0]", and without a clamp it becomes
				// "Retention rule: R".
				if (retentionRule != null) {
					String clampValue = (String) ((IDVTElementWrapper)payload).getAdditionalInfo(IDVTElementWrapper.Attribute.CLAMP_VALUE);
					if (clampValue != null) {
						retentionRule = "Isolation strategy: " + retentionRule + " [Clamp value: " + clampValue + "]";
					} else {
						retentionRule = "Retention rule: " + retentionRule;
					}
				}
				payload = ((IDVTElementWrapper)payload).getRfElement();
			}
		}
				
		// IRfNamedElement is tested before IRfDefElement, so a payload implementing both goes to
		// buildElementInput. Payloads of no listed type, and why-view elements with neither a
		// statement nor a path point element, fall through to null.
		if (payload instanceof IRfNamedElement){
			return buildElementInput(project, (IRfNamedElement)payload, event, lowPowerInfo, retentionRule);
		}else if(payload instanceof IRfDefElement){
			IRfDefElement rfDefElement = (IRfDefElement)payload;
			return DVTInspectViewUtils.getInstance().declarationInput(project, rfDefElement, "//", lowPowerInfo, 0, null);
		}else if (payload instanceof WhyViewElement){
			WhyViewElement wve = (WhyViewElement)payload;
			// A why-view statement's go-to info is preferred; the path point element's declaration
			// is shown only when there is no statement.
			if(wve.getStatement() != null){
				return DVTInspectViewUtils.getInstance().buildInput(Arrays.asList(new InspectViewGoToInfo[]{new InspectViewGoToInfo(wve.getStatement().goToInfo)}), project, LanguageKind.VLOG);
			}else if(wve.pathPoint != null && wve.pathPoint.element != null){
				return DVTInspectViewUtils.getInstance().declarationInput(project, wve.pathPoint.element.getDeclaration(), "//", lowPowerInfo, 0, null);
			}
		}else if(payload instanceof PreprocDiffManager.PreprocMacro){
			// The event label is handed on as the path of the preprocessed file.
			return buildPreprocMacroInput(project, (PreprocDiffManager.PreprocMacro) payload, event.getLabel());
		}
		
		return null;
	}
	
	/**
	 * Build the input for PredefinedFunction
	 * @param project
	 * @param rfPredefinedFunction
	 * @return
	 */
	protected static InspectViewInput buildPredefinedFunctionInput(IProject project, RfPredefinedFunction rfPredefinedFunction) {
		// The text is the fixed header, the comment wrapped into // lines, a newline and the
		// signature. The header alone gets a text position, and the selection starts right after
		// it. Line count 2 with null lines means no file line numbers are supplied.
		String commentBlock = formatCommentLines(rfPredefinedFunction.getComment());
		String functionPrototype = rfPredefinedFunction.getSignature();
		String text = PREDEFINED_FUNCTION_HEADER + (commentBlock) + "\n" + functionPrototype;
		text = DVTInspectViewUtils.getInstance().alignTabs(text, project, true);
		
		InspectViewInput input = new InspectViewInput(text);
		input.addTextPosition(new DVTPosition(0 , PREDEFINED_FUNCTION_HEADER.length()));
		input.addSelectionPosition(new DVTPosition(PREDEFINED_FUNCTION_HEADER.length(), text.length()));
	
		input.setLineCount(2);
		input.setLines((String)null);
		
		return input;
	}

	/**
	 * Get the comment formated
	 * @param comment
	 * @return
	 */
	private static String formatCommentLines(String comment) {
		
		// Null and empty comments both produce null.
		if(comment == null || comment != null && comment.isEmpty()){
			return null;
		}
		
		StringBuilder commentBlock = new StringBuilder("// ");
		
		// Cuts the comment into 40-character chunks at character positions, not word boundaries,
		// each ending with a newline; "// " is added after a chunk only while more text follows.
		// For a 90-character comment, chunks 0-40 and 40-80 are full, at i=80 the length is
		// trimmed to 10, and the result is three // lines with no trailing "// ".
		for(int i = 0; i < comment.length(); i+=COMMENT_LINE_WIDTH){
			int curLenght = COMMENT_LINE_WIDTH;
			
			if(i >= comment.length() - COMMENT_LINE_WIDTH){
				curLenght = Math.min(COMMENT_LINE_WIDTH, comment.length()-i);
			}
			
			String commentSubstring = comment.substring(i, i+curLenght);
			commentBlock.append(commentSubstring).append("\n").append(i < (comment.length()-COMMENT_LINE_WIDTH) ? "// " : "");
		}
		return commentBlock.toString();
	}

	/**
	 * Builds a macro call input info. Expands the macro
	 * 
	 * @param project The project
	 * @param macro the macro info that is displayed
	 * @param macroCallOffset the macro call offset
	 * @param callerFilePath the file where macroCall appears, may be null
	 * @return the input.
	 */
	public static InspectViewInput buildMacroCallInput(final IProject project, VlogMacroInfo macro, final int macroCallOffset, final String callerFilePath) {
		
		// A negative offset means no call site is known, so the definition is shown together with
		// its own expansion.
		if (macroCallOffset < 0) {
			// no call offset, show the definition only
			return buildMacroDefinitionInput(project, macro, true);
		}
		
		try {
			
			IFile file; 
			
			// The caller's file comes from the given path, or otherwise from the active editor,
			// which must be a Verilog editor; any other editor gives null.
			if (callerFilePath != null){
				file = DVTFileUtils.getInstance().getFile(project, callerFilePath);
			}else{
				IEditorPart editor = DVTInspectViewUtils.getInstance().getActiveEditor();
				if(!(editor instanceof VlogEditor)){
					return null;
				}
				VlogEditor vlogEditor = (VlogEditor)editor;	
				file = (IFile) vlogEditor.getAdapter(IResource.class);
			}
			
			if (file == null){
				return null;
			}
				
			final ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			// All work runs inside the document callback, whose result becomes this method's
			// result; the document supplies both the call line and the call text.
			return DVTFileUtils.getInstance().withFileDocument(file, new IWithDocument<InspectViewInput>() {

				@Override
				public InspectViewInput doStuffWithDocument(IDocument document) {
					String commentSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
					// Accumulates sections in order: the macro definition without its own
					// expansion, the macro call, then the expansion. Each section's positions are
					// offset by text.getTextLength() measured before that section is appended.
					InspectViewInput text = new InspectViewInput("", commentSeparator);
					int line = DVTFileUtils.getInstance().getLineNumber(file, macroCallOffset);
					
					RfProject rfProject = RfManager.getInstance().getVlogProject(project);

					if (rfProject == null){
						return null;
					}
					
					text.appendInput(buildMacroDefinitionInput(project, macro, false));
					
					// Moves the offset back to the backtick that starts the macro call, searching
					// from the start of the call's line up to the call offset; if the lookup
					// throws, the original offset is kept.
					int offset2tokenMatch = macroCallOffset;
					try {
						IRegion lineInfo = document.getLineInformationOfOffset(macroCallOffset);
						offset2tokenMatch = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "`", lineInfo.getOffset(), macroCallOffset, false);
					}
					catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					// The call region is limited to MAX_MACRO_LINES; a null region falls back to
					// the definition view with its expansion.
					IRegion callRegion = RfBatchUtils.getCallRegion(rfProject, parserPath, document, offset2tokenMatch, MAX_MACRO_LINES);
					
					String macroExpansion = null;
					if (callRegion != null){
						TextSelection selection = new TextSelection(document, callRegion.getOffset(), callRegion.getLength());
						String macroCallText = DVTInspectViewUtils.getInstance().alignTabs(selection.getText(), project, false);
						String label = DVTInspectViewUtils.getInstance().fileHeader(project, "Macro call", file, "//", -1);
						InspectViewInput macroCall = new InspectViewInput(label + macroCallText);
						
						// filePositions gives a text position for the header and an inspect
						// position linking to the file line; both are shifted past the sections
						// already in text.
						Position[] pos = DVTInspectViewUtils.getInstance().filePositions(text.getTextLength(), label, file, line);
						if (pos != null) {
							macroCall.addTextPosition(pos[0]);
							macroCall.addInspectPosition((InspectViewPosition)pos[1]);
						}

						// calculate number of lines for the macro call
						int lineCount = macroCallText.split(commentSeparator).length;
						
						// The selection covers only the call text, starting after its header label
						// in the combined text.
						macroCall.addSelectionPosition(new DVTPosition(text.getTextLength() + label.length(), macroCallText.length()));
						
						macroCall.setLineCount(DVTInspectViewUtils.getInstance().digitCount(line));
						macroCall.setLines(DVTInspectViewUtils.getInstance().lineNumbers(line, line+lineCount-1, true, label));
						text.appendInput(macroCall);
						
						VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
						// Without a top file instance in the preprocessing table, the whole input
						// is dropped, not just the expansion.
						if (topFileInstance == null){
							return null;
						}
						
						try {
							// Expands first with a limit of 1. If scanning that result still finds
							// macro calls, the call text is expanded again with Integer.MAX_VALUE,
							// so the unlimited pass runs only when nested macros remain. Expander
							// errors are logged and leave macroExpansion null, which leads to the
							// definition fallback below.
							macroExpansion = MacroExpander.expand(new MacroScanner(), null, topFileInstance, macroCallText, rfProject, "__vlog_partitioning", 1, line, parserPath, true, false);
							List<?> offsets = new MacroScanner().scanMacros(macroExpansion, rfProject, line, parserPath, new HashSet<>(), false);
							if (offsets != null && !offsets.isEmpty() ){
								macroExpansion = MacroExpander.expand(new MacroScanner(), null, topFileInstance, macroCallText, rfProject, "__vlog_partitioning", Integer.MAX_VALUE, line, parserPath, true, false);
							}
						}
						catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
					else {
						return buildMacroDefinitionInput(project, macro, true);
					}
					
					if (macroExpansion == null || macroExpansion.isEmpty() ){
						return buildMacroDefinitionInput(project, macro, true);
					}
					
					String preExpansionText = "// Macro expansion \n";
					
					String desc = "Number : ";
					boolean showUVMElaboration = false;
					// numberComment may return an empty string, in which case the raw expansion is
					// kept.
					String formatAlign = DVTInspectViewUtils.getInstance().numberComment(macroExpansion, LanguageKind.VLOG, desc, showUVMElaboration);
					if (!formatAlign.isEmpty())
						macroExpansion = formatAlign;
					InspectViewInput expansion = new InspectViewInput(preExpansionText + DVTInspectViewUtils.getInstance().alignTabs(macroExpansion, project, false), commentSeparator);
					
					// The expansion header gets a text position and the expansion body is
					// selected; unlike the call section, no inspect position is added here.
					Position[] pos = DVTInspectViewUtils.getInstance().filePositions(text.getTextLength(), preExpansionText, file, line);
					if (pos != null) {
						expansion.addTextPosition(pos[0]);
						expansion.addSelectionPosition(new DVTPosition(text.getTextLength() + preExpansionText.length(), macroExpansion.length()));
					}

					text.appendInput(expansion);
					return text;
				}
			});
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Builds a macro definition input info
	 * 
	 * @param project The project
	 * @param macro the macro info that is displayed
	 * @return the input, or <code>null</code> if the macro info does not have the position info available.
	 */
	private static InspectViewInput buildMacroDefinitionInput(IProject project, VlogMacroInfo macro, boolean inspectViewCall) {
		// Negative lines or an end before the beginning mean no usable position, so null is
		// returned.
		int macroBeginLine = macro.getLine();
		int macroEndLine = macro.getEndLine();
		
		if (macroBeginLine < 0 || macroEndLine < 0 || macroBeginLine > macroEndLine){
			return null;
		}
		
		int contextBefore = 0 ;
		
		// Only single-line macros get surrounding context, with the same line count before and
		// after; multi-line definitions show just their own lines.
		if(macroBeginLine == macroEndLine){
			contextBefore = DVTInspectViewUtils.getInstance().getContextLineCount();
		}
		
		// Long definitions are capped so the end line is at most MAX_MACRO_LINES past the start
		// line.
		if(macroEndLine - macroBeginLine +1 > MAX_MACRO_LINES){
			macroEndLine = macroBeginLine + MAX_MACRO_LINES;
		}
		
		
		// A comment block above the macro moves the start line up to the comment, so the comment
		// is displayed and selected with the definition, as long as the comment does not start
		// after the end line.
		if(macro.getCommentBlock() != null){
			int line = macro.getCommentBlock().getAboveCommentStartLine();
			if(line >= 0 && line <= macroEndLine){
				macroBeginLine = line;
			}
		}
		
		boolean shouldDisplayContext = (macroBeginLine>=(contextBefore + 1) && (contextBefore > 0));
		int contextBeforeLineFile = shouldDisplayContext ? macroBeginLine - contextBefore : macroBeginLine;
		int contextAfterLineFile = macroEndLine + contextBefore;
		
		IFile file = DVTFileUtils.getInstance().getFile(project, macro.getFileInstance().getParserPath().path);
		if (file == null){
			return null;
		}
		
		// Reads the displayed line range from the macro's file; null or empty text gives null.
		String macroText = DVTFileUtils.getInstance().getLinesText(file, contextBeforeLineFile, contextAfterLineFile, null);
		if (macroText == null || macroText.equals("")){
			return null;
		}

		String label = DVTInspectViewUtils.getInstance().fileHeader(project, "Macro definition", file, "//", -1);
		macroText = label+macroText+"\n";
		macroText = DVTInspectViewUtils.getInstance().alignTabs(macroText, project, true);
		
		InspectViewInput input = new InspectViewInput(macroText);
		
		// The file position points at the macro's own line, not at the comment or context start.
		Position[] pos = DVTInspectViewUtils.getInstance().filePositions(0, label, file, macro.getLine());
		if (pos != null) {
			input.addTextPosition(pos[0]);
			input.addInspectPosition((InspectViewPosition)pos[1]);
		}

		
		// Only the standalone view appends an expansion; buildMacroCallInput passes false because
		// it builds its own expansion from the call text. The expansion follows a separating
		// newline, and its text position starts at the expansion header with a length equal to the
		// offset of the first newline in the expansion text.
		if(inspectViewCall){
			String macroExpansionText = getMacroExpansionText(macro, project, file, contextBeforeLineFile);
	
			if (!macroExpansionText.isEmpty()) {
				String macroExpansionHeader = DVTStringUtil.concat("// Macro expansion", "\n", macroExpansionText) ;
				int offsetStart = macroText.length() + "\n".length();
				input.addTextPosition(new DVTPosition(offsetStart, macroExpansionText.indexOf("\n")));
				input.setText(macroText + "\n" + macroExpansionHeader);
			}
		}
		
		// Selected lines, relative to the first displayed line
		int selectionStartLine = shouldDisplayContext ? (macroBeginLine - contextBeforeLineFile) + 1 : 1 ;
		int selectionEndLine = shouldDisplayContext ? (macroEndLine - contextBeforeLineFile) + 1 : (macroEndLine-macroBeginLine) + 1;
		
		input.addSelectionPositions(DVTInspectViewUtils.getInstance().linePositions(new Document(macroText), selectionStartLine, selectionEndLine));
		
		// The gutter width follows the last displayed line, and the labels run from the first to
		// the last displayed file line.
		input.setLineCount(DVTInspectViewUtils.getInstance().digitCount(contextAfterLineFile));
		input.setLines(DVTInspectViewUtils.getInstance().lineNumbers(contextBeforeLineFile, contextAfterLineFile, true, label));

		return input;
	}
	
	/**
	 * Get the macro expansion text
	 * 
	 * @param macro	the macro info that is displayed
	 * @param project The project
	 * @param file		represents the file
	 * @param macroLine	the macro call
	 * @return	the expansion text
	 */
	private static String getMacroExpansionText(VlogMacroInfo macro, IProject project, IFile file, int macroLine){
		// Expands a bare backtick reference to the macro by name, using the same limit-1 pass
		// followed by the unlimited retry as buildMacroCallInput; expander errors are logged.
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
		String macroText = "`" + macro.getName();
		
		String macroExpansionText = null;
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
		
		try {
			macroExpansionText = MacroExpander.expand(new MacroScanner(), null, topFileInstance, macroText, rfProject, "__vlog_partitioning", 1, 15000, parserPath, true, false);
			List<?> offsets = new MacroScanner().scanMacros(macroExpansionText, rfProject, macroLine, parserPath, new HashSet<>(), false);
			if (offsets != null && !offsets.isEmpty() ){
				macroExpansionText = MacroExpander.expand(new MacroScanner(), null, topFileInstance, macroText, rfProject, "__vlog_partitioning", Integer.MAX_VALUE, 15000, parserPath, true, false);
			}	
		} catch (VlogException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Semicolons and spaces are removed before numberComment formats the text, so "8'hFF ;"
		// becomes "8'hFF".
		if(macroExpansionText != null)
			macroExpansionText = macroExpansionText.replace(";", "");
		if(macroExpansionText != null)
			macroExpansionText = macroExpansionText.replace(" ", "");
		
		String desc = "Number : ";
		boolean showUVMElaboration = false;
		return DVTInspectViewUtils.getInstance().numberComment(macroExpansionText, LanguageKind.VLOG, desc, showUVMElaboration);
	}
	
	/**
	 * Build the input for PreprocMacro
	 * 
	 * @param project The project
	 * @param macro the preprocessor macro that is displayed
	 * @param filePath the parser path of the file
	 */
	private static InspectViewInput buildPreprocMacroInput(IProject project, PreprocDiffManager.PreprocMacro macro, String filePath) {

		
		// The label names the preprocessed file, and its type decides which mapped file holds the
		// macro region; a missing type, mapped path, mapped file or label each give null.
		PreprocConstCommon.PreprocFileType type = PreprocUtils.getInstance().getFileType(project, new ParserPath(filePath));
		
		if (type == null){ 
			return null;
		}
		
		PreprocConstCommon.PreprocFileType mappedFileType = type.getMappedFileType();
		String mappedFilePath = type.getMappedFilePath(project, filePath);
		
		if (mappedFilePath == null){
			return null;
		}
		
		IFile mappedFile = DVTFileUtils.getInstance().resolveRelativeFile(project, mappedFilePath);
		if (mappedFile == null){
			return null;
		}
		
		// Whether the region is empty in the mapped file decides both the header label and whether
		// code follows it.
		boolean isEmptyRegion = macro.isEmptyRegion(mappedFileType);
		
		String label = PreprocConst.getLabel(type, isEmptyRegion);
		
		if (label == null){
			return null;
		}

		String macroLabel = DVTInspectViewUtils.getInstance().fileHeader(project, label, mappedFile, "//", -1);
		int line = DVTFileUtils.getInstance().getLineNumber(mappedFile, macro.getStartOffset(mappedFileType));
		Position[] pos = DVTInspectViewUtils.getInstance().filePositions(0, macroLabel, mappedFile, line);
		
		// Both the header text position and the inspect link are needed, so any other array length
		// gives null.
		if (pos == null || pos.length != 2) {
			return null;
		}
		
		//check if empty region
		if (isEmptyRegion) {
			
			// An empty region shows only the header, still linked to its file line.
			InspectViewInput input = new InspectViewInput(macroLabel); 		
			input.addTextPosition(pos[0]);
			input.addInspectPosition((InspectViewPosition)pos[1]);
			return input;
		}
		
		//displays the macro code region
		String commentSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
		String macroText = PreprocDiffManager.INSTANCE.getPreprocMacroCodeRegion(macro, mappedFileType, mappedFilePath);

		if (macroText == null ) {
			return null;
		}

		// Line numbers start at the file line of the region's start offset and cover as many lines
		// as the code splits into on the project separator.
		int lineCount = macroText.split(commentSeparator).length;
		InspectViewInput macroCall = new InspectViewInput(macroLabel + macroText, commentSeparator);	

		//create the position for displaying the label & code of the macro
		macroCall.addTextPosition(pos[0]); 		

		//create the position for inspecting the clicked macro
		macroCall.addInspectPosition((InspectViewPosition)pos[1]); 
		
		//create the position for selecting macro code
		macroCall.addSelectionPosition(new DVTPosition(macroLabel.length(), macroText.length())); 
		// The gutter width here uses line plus lineCount, one past the last numbered line.
		macroCall.setLineCount(DVTInspectViewUtils.getInstance().digitCount(line+lineCount));

		//set line index - line number
		macroCall.setLines(DVTInspectViewUtils.getInstance().lineNumbers(line, line+lineCount-1, true, macroLabel)); 
		
		
		return macroCall;
	}

	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent preliminaryEvent){
		
		// Reads the list built by createHistoryItemForElementAtCursor: file, reflection project
		// and document at indexes 0, 1 and 2. A non-list payload gives null, and any cast or index
		// failure is logged and gives null.
		try{
			Object preliminaryPayload = preliminaryEvent.getPayload();
			if(!(preliminaryPayload instanceof List<?>)){
				return null;
			}
			List<?> listPayloadObjects = (List<?>) preliminaryPayload;

			IFile file = (IFile) listPayloadObjects.get(0);
			RfProject rfProject = (RfProject) listPayloadObjects.get(1);
			IDocument document = (IDocument) listPayloadObjects.get(2);
			int offset = preliminaryEvent.getIndex();
			
			if( file == null || rfProject == null || document == null){
				return null;
			}
			
			IProject project = file.getProject();
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
				
			// Preprocessed files are checked first: a macro region at the offset wins; otherwise
			// resolution continues on the normal path below.
			if(PreprocUtils.getInstance().isPOrGFile(project, parserPath)){
				String absolutePath = parserPath.path;
				
				PreprocDiffManager.PreprocMacro preprocMacro = PreprocDiffManager.INSTANCE.computePVlogMacroAtOffset(project, absolutePath, offset);
				
				if(preprocMacro != null){
					return new InspectViewUpdateEvent(preprocMacro, LanguageKind.VLOG, offset, absolutePath, project, InspectViewUpdateEventCommon.TYPE.EDITOR);
				}
			}
			
			// Element resolution needs the file's reflection definition and parser path; a file
			// unknown to the model gives null.
			RfFileDef rfFileDef = rfProject.getFile(file);
			if(rfFileDef == null || rfFileDef.getParserPath() == null){
				return null;
			}
			
			String absolutePath = rfFileDef.getParserPath().path;
			
			IRfNamedElement namedElement = null;
			//checks for number  -> this should not be done if there is some named element required
			RfWNamedElementAndScope rfNamedElement = RfBatchUtils.resolveElementInFile(rfProject, file, document, offset, null, false, null);
			
			// A resolved named element wins. Only when none is found is the text under the cursor
			// tried as a number literal, and a literal yields a NUMBER event carrying that text.
			if(rfNamedElement != null && rfNamedElement.getIRfNamedElement() != null){
				namedElement = rfNamedElement.getIRfNamedElement();
			}
			else {
				String number = getNumberLiteralAt(offset, document);
				// A parse result equal to the Float.MAX_VALUE passed as the fallback is treated as
				// no number, and the event falls back to the file.
				if (number == null || DVTStringUtil.parseNumber(number, Float.MAX_VALUE, true).floatValue() == Float.MAX_VALUE){
					namedElement = null;
				}
				else {
					return new InspectViewUpdateEvent(number, LanguageKind.VLOG, offset, absolutePath, file.getProject(), InspectViewUpdateEventCommon.TYPE.NUMBER);
				}
			}
			
			InspectViewUpdateEvent event = null;
			
			// Nothing at the offset gives a FILE event for the whole file; an element gives an
			// EDITOR event in the element's own language.
			if(namedElement == null){
				event = new InspectViewUpdateEvent(file, InspectViewUpdateEventCommon.TYPE.FILE);
			}else{
				event = new InspectViewUpdateEvent(namedElement, namedElement.getLanguageKind(), offset, absolutePath, file.getProject(), InspectViewUpdateEventCommon.TYPE.EDITOR);
			}
			
			return event;
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	@Override
	public FileCompileInfo getCompileInfo(IFile file) {

		// Each missing link in the chain (file, project, reflection project, parser path,
		// preprocessing table, top file instance) yields null.
		if(file == null){
			return null;
		}
		
		if(file.getProject() == null){
			return null;
		}
		
		RfProject rfProject = RfManager.getInstance().getVlogProject(file.getProject());
		if (rfProject == null){
			return null;
		}
		
		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if (path == null){
			return null;
		}
		
		VlogPreprocessingInfo preprocessingInfo = rfProject.getPreprocessingTable();
		if (preprocessingInfo == null){
			return null;
		}
		
		VlogFileInstance fileInstance = preprocessingInfo.getTopFileInstance();
		if (fileInstance == null){
			return null;
		}
		
		// A file may occur several times in the preprocessing tree. Each instance with a
		// non-negative index adds its index and language syntax at the same list position, and
		// null is returned when none qualifies.
		List<VlogFileInstance> instanceList = fileInstance.getFileInstances(path);
		if (instanceList == null || instanceList.isEmpty()){
			return null;
		}

		List<Integer> indexList = new ArrayList<Integer>();
		List languageList = new ArrayList<>();
		for (VlogFileInstance instance : instanceList){
			if (instance.getIndex() < 0){
				continue;//the file in the instance is not in the compile list
			}
			indexList.add(instance.getIndex());
			languageList.add(instance.getLanguageSyntax());
		}
		
		return indexList.isEmpty() ? null : new FileCompileInfo(indexList, languageList);
	}

	/**
	 * Method for computing the number literal as appears in the code
	 * 
	 * @param realOffset
	 * @param doc
	 * @return the number or null if not found or offset is not within a number
	 * @throws BadLocationException
	 */
	private String getNumberLiteralAt(int realOffset, IDocument doc) throws BadLocationException {
		// Scans outward from the offset over number characters to find the literal's bounds, then
		// strips whitespace and checks the pattern. Spaces join the literal only when an
		// apostrophe is involved, so plain digit runs separated by spaces stay apart.
		if(doc == null || realOffset < 0){
			return null;
		}
		
		int len = doc.getLength();
		
		int startOffset = realOffset;
		int endOffset = realOffset;

		// Looks backwards from the offset, across spaces as well, for an apostrophe; its result
		// lets spaces around a base specifier count as part of the literal.
		boolean isContaineTick = hasTickInNumberRun(startOffset, doc);

		// hasTick - set once an apostrophe has been passed while scanning
		boolean hasTick = false;
		// For "x = 8'hFF;" with the cursor on the first F at offset 7, the backward scan passes F,
		// h, the tick, 8, and the space once the tick has been seen, then stops at '=' with
		// startOffset 2. The forward scan stops at ';' with endOffset 9.
		for (; startOffset >= 0; startOffset--) {
			char c = doc.getChar(startOffset);
			hasTick |= (c == '\'');
			if (NUMBER_CHARS.contains(c) || (' ' == c && hasTick && isContaineTick)){
				continue;
			}
			else {
				break;
			}
		}

		hasTick = false;
		for (; endOffset < len; endOffset++) {
			char c = doc.getChar(endOffset);
			hasTick |= (c == '\'');
			if (NUMBER_CHARS.contains(c) || (' ' == c && (hasTick || isContaineTick))){
				continue;
			}
			else {
				break;
			}
		}
		
		// Equal offsets mean neither loop moved past the character at the offset, so no literal is
		// there. Otherwise both offsets sit one outside the literal, so the text starts at
		// startOffset+1 with length endOffset-startOffset-1. In the example that is offset 3,
		// length 6, " 8'hFF", which becomes "8'hFF" after whitespace removal.
		if (startOffset == endOffset) {
			//we didn't find a number
			return null;
		}
		
		String number = doc.get(startOffset + 1, endOffset - startOffset - 1);
		number = DVTStringUtil.replaceAll2(WHITESPACE_PATTERN, number, "");
		// The stripped text must match NUMBER_PATTERN: an optional size, apostrophe, optional s
		// and base letter, then a run of digits, hex letters, x, z, underscore, dot, question mark
		// or minus.
		if(isNumberLiteral(number)){
			return number;
		}
		return null;
	}

	/**
	 * Checks if there is an apostrophe in the run of number characters
	 * @param startOffset
	 * @param doc
	 * @return
	 * @throws BadLocationException
	 */
	private boolean hasTickInNumberRun(int startOffset, IDocument doc) throws BadLocationException {
	
		// Unlike the main scans, spaces always continue this run, so an apostrophe separated from
		// the offset by spaces is still found; the scan only moves backwards.
		int len = doc.getLength();
		
		boolean hasTick = false;
		for (int i = startOffset; i >= 0 && i < len ; i--) {
			char c = doc.getChar(i);
			if (NUMBER_CHARS.contains(c) || ' ' == c){
				hasTick |= (c == '\'');
				
				continue;
			}
			else {
				break;
			}
		}
		return hasTick;
	}
	
	private boolean isNumberLiteral(String text) {
		if (text == null) {
			return false;
		}

		if(DVTStringUtil.matches2(NUMBER_PATTERN, text)){
			return true;
		}
		
		return false;
	}
	
	@Override
	public List<String> getElementNames(Object input) {

		// Only OVM compliance check hits produce names, "id: title" followed by the description;
		// any other input gives an empty list rather than null.
		List<String> sendInfo = new ArrayList<String>();
		
		if(input instanceof OVMComplianceCheckHit){
			
			OVMComplianceCheckHit hit = (OVMComplianceCheckHit)input;
			OVMComplianceCheck check = hit.getCheck();
			
			sendInfo.add(check.getId() + ": " + check.getTitle());
			sendInfo.add(check.getDescription());
		}
		
		return sendInfo;
	}
	
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor dvtEditor, int offset) {

		try{
			if (!(dvtEditor instanceof VlogEditor)){
				return null;
			}

			VlogEditor vlogEditor = (VlogEditor) dvtEditor;

			IEditorInput editorInput = vlogEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}

			IFile file = editorInput.getAdapter(IFile.class);

			if(file == null){
				return null;
			}
			
			IProject project = file.getProject();

			if(project == null){
				return null;
			}

			RfProject rfProject = RfManager.getInstance().getVlogProject(project);

			if(rfProject == null){
				return null;
			}
			IDocumentProvider dp = vlogEditor.getDocumentProvider();

			if(dp == null){
				return null;
			}

			IDocument doc = dp.getDocument(editorInput);

			if(doc  == null){
				return null;
			}
			
			if (offset >= doc.getLength()) {
				// adjust offset, if after end of code
				// (Document.getChar() fails in this case)
				offset = doc.getLength() - 1;
			}

			// The payload order (file, reflection project, document) is the order
			// createEventFromPreliminary reads back by index. Resolution is deferred to that
			// method.
			List<Object> event = Arrays.asList(new Object[]{file, rfProject, doc});
			return new InspectViewUpdateEvent(event, LanguageKind.VLOG, offset, null, project, InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR);

		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	@Override
	public boolean adaptsTo(Object event) {
		
		return event instanceof RfTreeElementWrapper;
		
	}
	
	@Override
	public IRfNamedElementAndScope getNamedElementAndScope(IEditorPart activeEditor, int offset) {
		
		// Only Verilog editors are resolved, and here the editor itself is passed to
		// resolveElementInFile, whereas the preliminary-event path passes null.
		if(activeEditor instanceof VlogEditor){
			VlogEditor vlogEditor = (VlogEditor)activeEditor;

			RfProject rfProject = vlogEditor.getRfProject();
			
			if(rfProject == null){
				return null;
			}

			IFile file = vlogEditor.getFile2();
			
			if(file == null){
				return null;
			}
			
			IDocument document = DVTFileUtils.getInstance().getDocument2(vlogEditor);
			
			if(document == null){
				return null;
			}

			RfWNamedElementAndScope namedElement = RfBatchUtils.resolveElementInFile(rfProject, file, document, offset, null, false, vlogEditor);
			return namedElement;
		}
		
		return null;
	}
	
	/**
	 * Builds and returns the input for RfNamedElement
	 * 
	 * @param project The project to which the Rf model belongs
	 * @param rfNamedElement the element
	 * @param lowPowerInfo The low power information
	 * @param retentionRule The retention rule
	 * @return the input, or <code>null</code> if the element is unsupported
	 */
	public InspectViewInput buildElementInput(IProject project, IRfNamedElement rfNamedElement, InspectViewUpdateEvent event, String lowPowerInfo, String retentionRule){
		
		// Without an event, the offset is -1 and the file path is empty, so a macro is then shown
		// through buildMacroCallInput as its definition with expansion.
		int itemOffset = event != null ? event.getIndex() : -1;
		String filePath = event != null ? event.getLabel() : "";
		ElementPath elementPath = null;
		
		// Only wrapper events supply an element path, which is later passed to getInputForElement.
		if((event != null) && (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER)) {
			Object payload = event.getPayload();
			
			if(payload instanceof IDVTElementWrapper){
				IDVTElementWrapper elemW = (IDVTElementWrapper)payload;
				elementPath = (ElementPath) elemW.getAdditionalInfo(IDVTElementWrapper.Attribute.ELEMENT_PATH);
			}
		}
		
		// Aliases of structs, fields whose resolved type is a struct, and instance lists with an
		// associated type are rebuilt for a type taken from them (the translated or associated
		// type), using the same event.
		if (rfNamedElement instanceof VlogMacroInfo) {
			return buildMacroCallInput(project, (VlogMacroInfo) rfNamedElement, itemOffset, filePath);
		} else if (rfNamedElement instanceof RfTypeAlias && ((RfTypeAlias) rfNamedElement).getTranslatedType() instanceof RfStruct) {
			return buildElementInput(project, ((RfTypeAlias) rfNamedElement).getTranslatedType(), event, lowPowerInfo, retentionRule);
		}		
		else if(rfNamedElement instanceof RfField && ((RfField)rfNamedElement).getResolvedType(true) instanceof RfStruct){
			return buildElementInput(project, ((RfField)rfNamedElement).getAssociatedType(), event, lowPowerInfo, retentionRule);
		}
		else if (rfNamedElement instanceof RfInstance.RfInstanceList && ((RfInstance.RfInstanceList)rfNamedElement).getAssociatedType() != null) {
			return buildElementInput(project, ((RfInstance.RfInstanceList)rfNamedElement).getAssociatedType(), event, lowPowerInfo, retentionRule);
		}else{
			// The declaration defaults to the element's own; the branches below may replace it,
			// return early or fill in low-power text.
			RfDefElement rfDefElement = (RfDefElement) rfNamedElement.getDeclaration();
			InspectViewInput defInput = null;
			
			if(rfNamedElement instanceof RfPredefinedFunction){
				// Build portion of input for the predefined function
				return buildPredefinedFunctionInput(project, (RfPredefinedFunction) rfNamedElement);
			} else if (rfNamedElement instanceof RfFunction){
				RfFunction rfFunction = (RfFunction)rfNamedElement;
				if (rfFunction.isExtern()) {
					// We must set the implementation instead
					rfDefElement = rfFunction.getImplementation();
				}
			} else if(lowPowerInfo == null && (rfNamedElement instanceof RfInstance || rfNamedElement instanceof RfPort)){
				// build portion of input for low power 
				IEditorPart editor = DVTInspectViewUtils.getInstance().getActiveEditor();
				// For instances and ports with no low-power text from the wrapper, the text
				// becomes the breadcrumb name resolved in the active editor at the event offset.
				// It is filled in only when that editor is a Verilog editor and the element
				// resolves there.
				if(editor instanceof DVTEditor){
					
					IDocument doc = DVTFileUtils.getInstance().getDocument2((ITextEditor) editor);
					RfWNamedElementAndScope namedEnAndScope = RfBatchUtils.resolveElementInFile((RfProject) rfNamedElement.getRfProject(), ((DVTEditor)editor).getFile2(), doc, itemOffset, null, false, (DVTEditor)editor);
					
					if(namedEnAndScope != null && editor instanceof VlogEditor){
						lowPowerInfo = DVTPFUtils.resolveBreadcrumbName((VlogEditor) editor, rfNamedElement, "\n", itemOffset, namedEnAndScope.getScope());
					}
				}
			} else if (rfNamedElement instanceof IRfFieldElement){
				IRfFieldElement rfFieldElement = (IRfFieldElement) rfNamedElement;
				if (rfFieldElement.isEnumRangeElement()){
					// do not build input for enum range field elements (`[..])
					return null;
				}
				// Generic or constant fields get their field input ahead of the element input
				// instead of the declaration section built for other elements.
				if (ELUtils.isGenericOrConstant(rfNamedElement)){
					return new InspectViewInputBuilder()
						.append(DVTInspectViewUtils.getInstance().fieldInput(rfFieldElement, project, event, "//"))
						.append(getInputForElement(project, rfNamedElement, itemOffset, elementPath)).getInput();
				}
			}
			// Low-power text gets a heading line; a retention rule is then appended between
			// project line separators, and stands alone if there was no low-power text.
			if (lowPowerInfo != null && !lowPowerInfo.isEmpty()) {
				lowPowerInfo = "Low Power Information:\n" + lowPowerInfo;
			}
			
			if(retentionRule != null){
				String commentSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
				lowPowerInfo = (lowPowerInfo == null ? "" : lowPowerInfo) + commentSeparator + retentionRule + commentSeparator;
			}
			
			// Ports show all their declarations. When that yields null, or for any other element,
			// the single declaration chosen above is used.
			if(rfNamedElement instanceof RfPort){
				defInput = DVTInspectViewUtils.getInstance().declarationsInput(rfNamedElement.getDeclarations(), project, "//", lowPowerInfo, 0, null);
			}
			
			if(defInput == null){
				defInput = DVTInspectViewUtils.getInstance().declarationInput(project, rfDefElement, "//", lowPowerInfo, 0, null);
			}

			// The declaration section comes first, followed by whatever getInputForElement
			// contributes for this element.
			return new InspectViewInputBuilder().append(defInput).append(getInputForElement(project, rfNamedElement, itemOffset, elementPath)).getInput();
		}
	}	
	
}
