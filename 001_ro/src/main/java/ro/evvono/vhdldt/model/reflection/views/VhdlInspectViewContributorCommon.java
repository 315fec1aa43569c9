/*
 * Supplies the VHDL side of the inspect view, turning a cursor position in a VHDL editor into view
 * content. Work happens in two stages. First, a cheap preliminary event records the file, the
 * reflection project and the document. Later that event is resolved into an element event, a
 * number-literal event or a whole-file event. Resolved events pass through project and feature
 * checks before input is built, and named elements are normalised before their declaration and
 * element details are joined. A separate path reports, for a file, the compile indexes and
 * syntaxes of its parsed instances.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.BaseInspectViewContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;
import ro.evvono.dvt.ui.views.inspect.IWaveformViewerInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.inspect.InspectViewInputBuilder;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;

public abstract class VhdlInspectViewContributorCommon extends BaseInspectViewContributor implements IWaveformViewerInspectViewInputContributor {

	/**
	 * Characters accepted as part of a number literal when scanning around the cursor. Repeated
	 * entries in the list collapse into one in the set.
	 */
	private static final HashSet<Character> literalChars = new HashSet<>(
			Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'A', 'B', 'C', 'D', 'E', 'F', '\'', '.', 'B', 'b', 'S', 's', 'X', 'x', 'O', 'o',
					'D', 'd', 'U', 'u', '\"', '_', '\'', '#', 'a', 'c', 'e', 'f'));
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public boolean adaptsTo(Object element) {
		return element instanceof RfTreeElementWrapper;
	}

	/**
	 * Each lookup step returns null at the first missing link, and any exception is logged and
	 * turned into null.
	 */
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor,
			int index) {
		try {
			if(!(editor instanceof VhdlEditor))
				return null;
			
			IEditorInput editorInp = ((VhdlEditor) editor).getEditorInput();
			if(editorInp == null)
				return null;
			
			IFile file = editorInp.getAdapter(IFile.class);
			if(file == null)
				return null;
			
			IProject project = file.getProject();
			if(project == null)
				return null;
			
			RfProject rfProj = RfManager.getInstance().getRfProject(project);
			if(rfProj == null)
				return null;
			
			IDocument document = editor.getDocument();
			if(document == null)
				return null;
			
			// Clamps a cursor at or past the end onto the last character, so a cursor after the
			// final character of a ten-character document becomes index 9.
			if(index >= document.getLength())
				index = document.getLength() -1;
			
			// The payload order (file, project, document) is what createEventFromPreliminary
			// relies on when it unpacks by position.
			List<Object> pld = Arrays.asList(file, rfProj, document);
			return new InspectViewUpdateEvent(pld, LanguageKind.VHDL, index, null, project, InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Resolves a preliminary event in a fixed order of preference: the named element under the
	 * cursor, then a number literal there, then the whole file.
	 */
	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(
			InspectViewUpdateEvent preliminary) {
		try {
			if(!(preliminary.getPayload() instanceof List<?>))
				return null;

			int index = preliminary.getIndex();
			List<?> pld = (List<?>) preliminary.getPayload();
			// Positions 0, 1 and 2 must match the list built in
			// createHistoryItemForElementAtCursor, or these casts fail and the exception is
			// logged.
			IFile file = (IFile) pld.get(0);
			RfProject rfProj = (RfProject) pld.get(1);
			IDocument document = (IDocument) pld.get(2);

			if(file == null || rfProj == null || document == null)
				return null;

			RfFileDef rfFile = rfProj.getFile(file);
			if(rfFile == null || rfFile.getParserPath() == null)
				return null;
			String filePath = rfFile.getParserPath().path;
			
			IRfNamedElement rfElement = null;
			RfWNamedElementAndScope rfNamedElAndScope = RfUtils.getRfElement(file, document, index);
			
			InspectViewUpdateEvent res;
			if(rfNamedElAndScope != null && rfNamedElAndScope.getIRfNamedElement() != null) {
				rfElement = rfNamedElAndScope.getIRfNamedElement();
			} else {
				// The literal scan is reached only when no named element was found, including when
				// a wrapper exists but holds no element.
				String literal = getNumberLiteralAt(index, document);
				if(literal != null) {
					// For example, 16#FF_FF# is sent on as 16#FFFF#.
					literal = literal.replace("_", ""); //replace only the separators for key-like info
					res = new InspectViewUpdateEvent(literal, LanguageKind.VHDL, index, filePath, file.getProject(), InspectViewUpdateEventCommon.TYPE.NUMBER);
					return res;
				}
			}

			if(rfElement == null)
				res = new InspectViewUpdateEvent(file, InspectViewUpdateEventCommon.TYPE.FILE);
			else
				res = new InspectViewUpdateEvent(rfElement, rfElement.getLanguageKind(), index, filePath, rfProj.getProject(), InspectViewUpdateEventCommon.TYPE.EDITOR);

			return res;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}
	
	/**
	 * Extracts the run of literalChars around the cursor. It returns null when the index is
	 * outside the document, when everything before it is whitespace, or when the cursor sits on a
	 * character outside the set.
	 */
	private String getNumberLiteralAt(int index, IDocument document) throws BadLocationException {
		StringBuilder res = new StringBuilder();
		if(index < 0 || index >= document.getLength())
			return null;
		//skip whitespace before the cursor
		while (index >= 0 && (document.getChar(index) == '\n' || document.getChar(index) == '\t'
			|| document.getChar(index) == ' '))
		index--;
		if(index < 0)
			return null;
		int start = index;
		int end = index;
		int offsetLine = 0;
		int beginningOffset = 0;
	
		// The index is decremented before the test, so after the break the first literal character
		// is at start + 2. In x = 255; with the cursor on the middle 5 (index 5), the scan stops
		// with start at 2, giving a first character at 4.
		while (start >= 0) {
			char chara = TextUtils.getCharAt(document, start);
			char charb = document.getChar(start);
			start--;
			if (!literalChars.contains(chara)) {
				break;
			}
		}
		// Likewise the index is incremented before the test, so the last literal character is at
		// end - 2. Continuing the example, the ; at index 7 stops the scan with end at 8, and the
		// result is indexes 4 to 6, which is 255.
		while (end < document.getLength()) {
			char chara = document.getChar(end);
			end++;
			if (!literalChars.contains(chara)) {
				break;
			}
		}
		// When the cursor character itself is not a literal character, start + 2 is one past end -
		// 2, so nothing is appended.
		for (int i = start + 2; i <= end - 2; i++) {
			res.append(document.getChar(i));
		}
		return res.length() > 0 ? res.toString() : null;
	}

	/**
	 * Gatekeeper for every input request. It passes only VHDL events for an accessible project
	 * that has the VHDL nature, has the checked feature enabled and has a reflection project. Any
	 * failure is logged and yields null.
	 */
	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		InspectViewInput res = null;
		try {
			if (!event.getLanguage().equals(LanguageKind.VHDL))
				return null;
			
			IProject project = event.getProject();
			if (project == null || !project.isAccessible()
					|| !project.hasNature("ro.evvono.vhdldt.VhdlNature"))
				return null;
			
			if(!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C"))
				return null;
			
			RfProject rfProj = RfManager.getInstance().getRfProject(project);
			if(rfProj == null)
				return null;
			
			res = buildInput(event);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return res;
	}
	
	/**
	 * Events carrying go-to information bypass payload handling entirely. Otherwise the payload
	 * decides: a wrapper is first unwrapped to its element, a named element gets full processing,
	 * a bare definition gets only declaration input, and anything else yields null.
	 */
	private InspectViewInput buildInput(InspectViewUpdateEvent event) {
		if(event.hasGoToInfos()) { //special case for goTo infos
			return createInputFromEvent(event);
		}
		IProject project = event.getProject();
		Object payload2 = event.getPayload();
		if(event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER && payload2 instanceof IDVTElementWrapper)
			payload2 = ((IDVTElementWrapper) payload2).getRfElement();
		if(payload2 instanceof IRfNamedElement) {
			IRfNamedElement rfElement = (IRfNamedElement) payload2;
			return processNamedElement(project, rfElement, event, null, null);
		} else if(payload2 instanceof IRfDefElement) {
			IRfDefElement defElement = (IRfDefElement) payload2;
			return DVTInspectViewUtils.getInstance()
					.declarationInput(project, defElement, "--", null, 0, null);
		}
		return null;
	}

	/**
	 * Looks up the element and scope at a cursor position. It returns null unless the editor is a
	 * VHDL editor with both a file and a document.
	 */
	@Override
	public IRfNamedElementAndScope getNamedElementAndScope(IEditorPart editor,
			int cursorPos) {
		if(!(editor instanceof VhdlEditor) || !(editor == (VhdlEditor)editor))
			return null;						

			IFile file = ((VhdlEditor)editor).getFile2();
			if(file == null)
				return null;

			IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor) editor);
			if(document == null)
				return null;

			return RfUtils.getRfElement(file, document, cursorPos);

		}
	
	/**
	 * Builds the view for a named element, joining its declaration block and its element-specific
	 * block in that order. The event may be null, in which case the cursor position is -1 and no
	 * element path is used.
	 */
	public InspectViewInput processNamedElement(IProject project, IRfNamedElement rfElement, InspectViewUpdateEvent event, String msg1, String msg2) {
		int cursorPos = event != null ? event.getIndex() : -1;
		//get the ElementPath if event is wrapper
		ElementPath elementPath = null;
		// Only wrapper events can supply an element path; the path is read from the wrapper's
		// additional information.
		if(event != null && event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			if(event.getPayload() instanceof IDVTElementWrapper && (IDVTElementWrapper)event.getPayload() == (IDVTElementWrapper)event.getPayload()) {
				IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getPayload();
				elementPath = (ElementPath) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.ELEMENT_PATH);
			}
		}	
		if(rfElement instanceof RfFunction) { //a prototype is replaced by its implementation
			RfFunction function = (RfFunction) rfElement;
			if(function.isPrototype())
				rfElement = function.getImplementation();
		} else if (rfElement instanceof RfFunctionsHolder) {
			RfFunctionsHolder funcsHolder = (RfFunctionsHolder) rfElement;
			if(funcsHolder.hasMultipleFunctions())
				return DVTInspectViewUtils.getInstance().elementsInput(project, funcsHolder.getLocalMembers(RfFunction.class));
			else
				rfElement = funcsHolder.getLastDefinedFunction();
		} else if(rfElement instanceof IRfFieldElement && ELUtils.isGenericOrConstant(rfElement)) {
			InspectViewInput fieldInfo = DVTInspectViewUtils.getInstance().fieldInput((IRfFieldElement)rfElement, project, event, "--");
			InspectViewInput eInputForElement = getInputForElement(project, rfElement, cursorPos, elementPath);
			return new InspectViewInputBuilder()
					.append(fieldInfo)
					.append(eInputForElement)
					.getInput();
		}
		// A non-empty msg1 gains a header line. msg2 is then appended, with the project's line
		// separator before and after it.
		if(msg1 != null && !msg1.isEmpty())
			msg1 = "Low Power Information:\n" + msg1;
		if(msg2 != null) {
			String linebreak = DVTDocumentCommon.getLineSeparatorForProject(project);
			msg1 = msg1 + linebreak + msg2 + linebreak;
		}
		// This runs after the substitutions above, so a prototype shows its implementation's
		// declaration.
		IRfDefElement declaration = rfElement.getDeclaration();
		InspectViewInput declInfo = DVTInspectViewUtils.getInstance()
				.declarationInput(project, declaration, "--", msg1, 0, null);
		InspectViewInput eInputForElement = getInputForElement(project, rfElement, cursorPos, elementPath);
		return new InspectViewInputBuilder()
				.append(declInfo)
				.append(eInputForElement)
				.getInput();
	}
	
	/**
	 * Returns null at the first missing step: file, project, reflection project, parser path,
	 * instance map, or a non-empty instance list.
	 */
	@Override
	public FileCompileInfo getCompileInfo(IFile file) {
		if(file == null)
			return null;
		if(file.getProject() == null)
			return null;
		RfProject rfProj = RfManager.getInstance().getRfProject(file.getProject());
		if(rfProj == null)
			return null;
		ParserPath filePath = DVTFileUtils.getInstance().toParserPath(file);
		if(filePath == null)
			return null;
		VhdlFileInstancesMap instancesMap = rfProj.getFileInstancesMap();
		if(instancesMap == null)
			return null;
		List<VhdlFileInstance> instances = instancesMap.getFileInstances(filePath);
		if(instances == null || instances.isEmpty())
			return null;
		List<Integer> list = new ArrayList<>();
		List<LanguageSyntax> syntaxes = new ArrayList<>();
		// Instances with a negative index are skipped. Index and syntax are added together, so
		// both lists stay aligned position by position.
		for (VhdlFileInstance inst : instances) {
			if(inst.getIndex() < 0)
				continue;
			list.add(inst.getIndex());
			syntaxes.add(inst.getLanguageSyntax());
		}
		// If all instances were skipped, the result is null rather than an empty info.
		return list.isEmpty() ? null : new FileCompileInfo(list, syntaxes);
	}
}
