/*
 * Connects PSS source to the inspect view: it sets up the read-only preview viewer, turns an
 * editor cursor position into an update event in two stages, and builds the text shown for an
 * event. createHistoryItemForElementAtCursor packs the file, reflection project and document into
 * a preliminary event. createEventFromPreliminary later resolves that event into an element event,
 * a number event or a file event. getInput checks the project and passes the event to
 * getInspectContent, which sends named elements, definition elements and diagram selections on to
 * declaration text. getCompileInfo separately reports the compile indices and language syntaxes of
 * a file's parsed instances.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.BaseInspectViewContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.parser.PSSFileInstance;
import ro.evvono.pssdt.parser.PSSFileInstancesMap;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSInspectViewContributor extends BaseInspectViewContributor {

	/**
	 * Atomic actions have no activities to list, so this comment line is shown for them instead;
	 * the trailing platform line separator keeps each merged message on its own line.
	 */
	private final static String ATOMIC_ACTION_MESSAGE = new StringBuilder("// Selection contains an atomic action.").append(System.lineSeparator()).toString();
	/**
	 * One shared instance serves every preview; it is applied to each fresh preview document only
	 * when highlighting is enabled.
	 */
	private static final PSSDocumentSetupParticipant PSS_DOCUMENT_SETUP_PARTICIPANT = new PSSDocumentSetupParticipant();

	@Override
	public void updatePreviewer(final DVTPreviewSourceViewer previewViewer, final IHyperlinkDetector hyperlinkDetector, boolean disableHighlight) {
		// Runs on the display thread because configuring the viewer touches SWT widgets; syncExec
		// makes the caller wait until the viewer is ready.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(() -> {
			// Offers only the detector passed in, reports itself as the inspect-view variant, and
			// uses a state mask of 0 so hyperlinks respond without a modifier key.
			SourceViewerConfiguration configuration = new PSSSourceViewerConfiguration(null) {
				@Override
				public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
					return new IHyperlinkDetector[] { hyperlinkDetector };
				}

				@Override
				protected boolean isInspectView() {
					return true;
				}

				@Override
				public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
					return 0;
				}
			};
			final IPreferenceStore preferenceStore = PSSPlugin.getDefault().getCombinedPreferenceStore();
			// The viewer may already carry an earlier configuration, so it is unconfigured before
			// the new one is installed; the new empty Document then replaces any earlier content.
			previewViewer.unconfigure();
			previewViewer.setEditable(false);
			previewViewer.setPreferenceStore(preferenceStore);
			previewViewer.configure(configuration);
			previewViewer.setDocument(new Document());
			if (!disableHighlight) {
				PSS_DOCUMENT_SETUP_PARTICIPANT.setup(previewViewer.getDocument());
			}
		});
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return (adapted instanceof RfTreeElementWrapper);
	}

	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursorOffset) {
		// Each missing piece (wrong editor type, input, file, project, reflection project,
		// provider or document) yields null, and no history item is produced.
		try {
		
			if (!(editor instanceof PSSEditor)) {
				return null;
			}
			PSSEditor pssEditor = (PSSEditor) editor;
		
			IEditorInput editorInput = pssEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
		
			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return null;
			}
			IProject project = file.getProject();
			if (project == null) {
				return null;
			}
		
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}
		
			IDocumentProvider documentProvider = pssEditor.getDocumentProvider();
			if (documentProvider == null) {
				return null;
			}
			IDocument document = documentProvider.getDocument(editorInput);
			if (document == null) {
				return null;
			}
		
			// Pulls an offset at or past the end back onto the last character, e.g. length 10 with
			// offset 10 gives 9; an empty document gives -1, which findNumberAtOffset later
			// rejects.
			cursorOffset = cursorOffset >= document.getLength() ? document.getLength() - 1 : cursorOffset;
		
			// The order file, reflection project, document must match the indices 0, 1 and 2 that
			// createEventFromPreliminary reads back.
			List<Object> object = Arrays.asList(new Object[] { file, rfProject, document });
			// The PRELIMINARY_EDITOR type holds off the reflection lookup until
			// createEventFromPreliminary resolves this event.
			return new InspectViewUpdateEvent(object, LanguageKind.PSS, cursorOffset, null, project,
					InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR);
			
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent preliminaryEvent) {
		try {
			Object preliminaryEventElement = preliminaryEvent.getElement();
			// Only events built by createHistoryItemForElementAtCursor carry this list; any other
			// element yields null.
			if (!(preliminaryEventElement instanceof List<?>)) {
				return null;
			}
			List<?> preliminaryData = (List<?>)preliminaryEventElement;
			int cursorOffset = preliminaryEvent.getIndex();
			IFile file = (IFile)preliminaryData.get(0);
			RfProject rfProject = (RfProject)preliminaryData.get(1);
			IDocument document = (IDocument)preliminaryData.get(2);
		
			if (file == null || rfProject == null || document == null) {
				return null;
			}
			IRfNamedElement element = null;
			// A named element at the cursor wins; the numeric-literal fallback is tried only when
			// none is found.
			RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(file, document, cursorOffset);
			if (elementAndScope != null && elementAndScope.getIRfNamedElement() != null) {
				element = elementAndScope.getIRfNamedElement();
			} else {
				String number =findNumberAtOffset(cursorOffset, document);	//search if there is a number that should be converted
				RfFileDef defFile = rfProject.getFile(file);
				if (number != null && defFile != null) {
					// Underscores are dropped before display, e.g. "32'h_FF" becomes "32'hFF"; the
					// number event also carries the file's parser path.
					number = number.replace("_", "");
					return new InspectViewUpdateEvent(number, LanguageKind.PSS, cursorOffset, defFile.getParserPath().path, file.getProject(), InspectViewUpdateEventCommon.TYPE.NUMBER);
				}
			} 
			
			InspectViewUpdateEvent returnEvent = null;
			// When there is neither an element nor a number, the event falls back to showing the
			// whole file.
			if (element == null) {
				returnEvent =  new InspectViewUpdateEvent(file, InspectViewUpdateEventCommon.TYPE.FILE);
			} else {
				returnEvent =  new InspectViewUpdateEvent(element, element.getLanguageKind(), cursorOffset, null, rfProject.getProject(), InspectViewUpdateEventCommon.TYPE.EDITOR);
			}
			return returnEvent;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Characters that may appear in a numeric literal, including base letters, quotes, dots,
	 * underscores and '#'; letters in upper and lower case.
	 */
	private final static HashSet<Character> possibleCharacters = new HashSet<>(Arrays.asList('1','2','3','4','5','6','7','8','9','0', 'A','B','C','D','E','F','\'','.','B','S','X','O','D','U','H','"','_','\'', '#',
			'a','b','c','d','e','f','s','x','o','u','h'));
	
	/**
	 * Returns the run of literal characters around the cursor, or null when the cursor sits on
	 * something else.
	 */
	private String findNumberAtOffset(int cursorOffset, IDocument document) throws BadLocationException {
		
		StringBuilder numberAtOffset = new StringBuilder();
		
		// Offsets outside the document give null, which also covers the -1 produced for an empty
		// document.
		if (cursorOffset < 0 || cursorOffset >= document.getLength()) { 
			return null;
		}
		//move to the character from the left that differs from space or nl or tab
		while (cursorOffset >= 0 && (document.getChar(cursorOffset) == '\n' || document.getChar(cursorOffset) == '\t' || document.getChar(cursorOffset) == ' ')) {
			cursorOffset--;
		}
		
		// Whitespace all the way to the start of the document leaves nothing to read.
		if (cursorOffset < 0) {
			return null;
		}
		
		//move to the last character from the left of the number
		int startingPosition  = cursorOffset;
		
		
		int endPosition = cursorOffset;
		char start = '\0';
		char end = '\0';
		
		// Both scans step one position past the character that stops them. In "v=12;" with the
		// cursor on '2' (offset 3), the left scan stops on '=' at offset 1, leaving
		// startingPosition 0, and the right scan stops on ';' at offset 4, leaving endPosition 5.
		while (startingPosition >= 0) {
			start = TextUtils.getCharAt(document, startingPosition);
			startingPosition--;	//increase the length of the number
			if (!possibleCharacters.contains(start)) {
				break;
			}
		}
		while (endPosition < document.getLength()) {
			end = document.getChar(endPosition);
			endPosition++;
			if (!possibleCharacters.contains(end)) {
				break;
			}
		}
		// The +2 and -2 undo that overshoot: in the example above, index runs from 2 to 3 and
		// yields "12". With the cursor on ';' itself the range is empty, so the method returns
		// null.
		for (int index = startingPosition + 2; index <= endPosition - 2; index++) {
			char temp = document.getChar(index);
			numberAtOffset.append(temp);
		}
		return (numberAtOffset.length() > 0) ? numberAtOffset.toString() : null;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		InspectViewInput result = null;

		try {
			// Events from other languages are ignored; the project must also be open, have the PSS
			// nature, have the feature enabled and own a reflection project.
			if (!event.getLanguage().equals(LanguageKind.PSS)) {
				return null;
			}
			IProject iProject = event.getProject();

			if ((iProject == null) || (!iProject.isAccessible()) || (!iProject.hasNature("ro.evvono.pssdt.pssnature"))) {
				return null;
			}

			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(iProject, "F707373")) {
				return null;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(iProject);

			if (rfProject == null) {
				return null;
			}
			result = getInspectContent(event);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// This is reached after success or after a logged exception. A String element, as carried
		// by number events, replaces whatever getInspectContent produced.
		Object element = event.getElement();
		if (element instanceof String) {//a plain text element is shown as it is
			result = new InspectViewInput(element.toString());
		}
		return result;
	}

	private InspectViewInput getInspectContent(final InspectViewUpdateEvent event) {
		// Events that carry go-to information are rendered from that information, before any look
		// at the element.
		if (event.hasGoToInfos()) {
			return createInputFromEvent(event);
		}

		IProject project = event.getProject();
		Object selectedElement = event.getElement();

		// Wrappers are unwrapped only for WRAPPER events; a wrapper carried by any other event
		// type falls through to null.
		if (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER && (selectedElement instanceof IDVTElementWrapper)) {
			selectedElement = ((IDVTElementWrapper) selectedElement).getRfElement();
		}

		if (selectedElement instanceof IRfNamedElement) {
			return processNamedElement(project, ((IRfNamedElement) selectedElement));

		} else if (selectedElement instanceof IRfDefElement) {
			return processDefElement(project, (IRfDefElement) selectedElement);
		} else if (event.getType() == InspectViewUpdateEventCommon.TYPE.DIAGRAM && (selectedElement instanceof Set<?>)) {
			return processActivityDiagramElements(project, (Set<?>) selectedElement);
		}
		return null;
	}

	/*
	 * Collects the inspect content of the selected diagram elements; compound
	 * actions contribute their activities, atomic actions a short message.
	 */
	private InspectViewInput processActivityDiagramElements(IProject project, Set<?> selectedElementPaths) {
		String lineDelimiter = DVTDocumentCommon.getLineSeparatorForProject(project);

		// Starts empty, using the project's line delimiter, and grows as each element's input is
		// merged in.
		InspectViewInput result = new InspectViewInput("", lineDelimiter);
		for (Object element : selectedElementPaths) {
			if (!(element instanceof RfElementPath)) {
				continue;
			}

			IRfNamedElement namedElement = ((RfElementPath) element).toNamedElement(project);

			if (namedElement instanceof RfStruct && ((RfStruct) namedElement).isAction(false)) {
				RfStruct action = ((RfStruct) namedElement);

				// An atomic action adds only the message; a compound action adds the declaration
				// text of each of its activities, in list order.
				if (!action.isCompoundAction()) {
					InspectViewInput atomicActionInput = new InspectViewInput(ATOMIC_ACTION_MESSAGE);
					result.mergeInput(atomicActionInput);
					continue;
				}
				List<RfDefElement> activities = action.getActivities();

				for (RfDefElement activity : activities) {
					InspectViewInput activityInput = processDefElement(project, activity);
					result.mergeInput(activityInput);
				}
			} else {
				// Selected elements that are not actions are shown through their declaration, like
				// an ordinary named element.
				InspectViewInput namedElementInput = processNamedElement(project, namedElement);
				result.mergeInput(namedElementInput);
			}
		}
		return result;
	}

	/**
	 * Shows a named element through its declaration; it is public and static, so it can be called
	 * without a contributor instance.
	 */
	public static InspectViewInput processNamedElement(IProject project, IRfNamedElement element) {
		IRfDefElement declaration = element.getDeclaration();

		return processDefElement(project, declaration);
	}

	private static InspectViewInput processDefElement(IProject project, IRfDefElement declaration) {
		// Only the PSS definition class is rendered; any other declaration, including null, gives
		// null.
		if (!(declaration instanceof RfDefElement)) {
			return null;
		}
		return DVTInspectViewUtils.getInstance().declarationInput(project, declaration, "//", null, 0, null);
	}

	@Override
	public FileCompileInfo getCompileInfo(IFile iFile) {
		// Each missing link in the chain (file, project, reflection project, parser path, instance
		// map, instances) gives null.
		if (iFile == null) {
			return null;
		}
		if (iFile.getProject() == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(iFile.getProject());
		if (rfProject == null) {
			return null;
		}
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(iFile);
		if (parserPath == null) {
			return null;
		}
		PSSFileInstancesMap fileInstancesMap = rfProject.getFileInstancesMap();
		if (fileInstancesMap == null) {
			return null;
		}
		List<PSSFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return null;
		}
		// The two lists are parallel, so entry i of each describes the same file instance.
		List<Integer> compileIndices = new ArrayList<>();
		List<IBuildConfigParserConstants.LanguageSyntax> languageSyntaxes = new ArrayList<>();
		for (PSSFileInstance fileInstance : fileInstances) {
			// Instances with a negative index are skipped; if all are skipped, null is returned
			// rather than an empty info.
			if (fileInstance.getIndex() < 0) {
				continue;
			}
			compileIndices.add(Integer.valueOf(fileInstance.getIndex()));
			languageSyntaxes.add(fileInstance.getLanguageSyntax());
		}
		return compileIndices.isEmpty() ? null : new FileCompileInfo(compileIndices, languageSyntaxes);
	}
}
