/*
 * MSDL side of the inspect view. It prepares the read-only preview viewer, turns a cursor position
 * in an MSDL editor into an inspect event, builds view input from reflection declarations, and
 * reports compile indices for a file. Events are made in two calls.
 * createHistoryItemForElementAtCursor packs the file, reflection project and document into a
 * preliminary event, and createEventFromPreliminary unpacks that list by position and resolves it
 * to an element, a number or the file. getInput filters events by language, project nature and
 * feature, then maps an element or wrapper to its declaration, and most failures are logged and
 * become null results.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.parser.MSDLFileInstance;
import ro.evvono.msdldt.parser.MSDLFileInstancesMap;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * MSDL Language specific methods for the inspect view
 */
public class MSDLInspectViewContributor extends BaseInspectViewContributor {

	/**
	 * One instance is reused for every preview document that updatePreviewer prepares for
	 * highlighting.
	 */
	private static final MSDLDocumentSetupParticipant MSDL_DOCUMENT_SETUP_PARTICIPANT = new MSDLDocumentSetupParticipant();

    /**
     * Characters findNumberAtOffset accepts as part of a number: digits, both cases of a to f, the
     * letters s, x, o, u and h in both cases, plus quote, double quote, dot, underscore and hash;
     * a scan stops at the first character outside this set.
     */
    private static final HashSet<Character> possibleCharacters =  new HashSet<>(Arrays.asList('1','2','3','4','5','6','7','8','9','0',
            'A','B','C','D','E','F','\'','.','B','S','X','O','D','U','H','"','_','\'','#',
            'a','b','c','d','e','f','s','x','o','u','h'));
	
	@Override
	public void updatePreviewer(
			final DVTPreviewSourceViewer previewViewer,
			final IHyperlinkDetector hyperlinkDetector,
			final boolean disableHighlight) {
		// Configure the previewer in the UI thread
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(() -> {
            // The anonymous configuration sends every hyperlink request to the given detector and
            // marks the viewer as an inspect view; because syncExec waits for this block, the
            // viewer is ready when the method returns.
            SourceViewerConfiguration configuration = new MSDLSourceViewerConfiguration(null) {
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
				    // A state mask of 0 lets hyperlinks activate without a modifier key held down.
				    return 0;
			    }
		    };

            // Drops any earlier configuration so that configure below can apply the new one to a
            // reused viewer.
            previewViewer.unconfigure();
		    previewViewer.setEditable(false);
		    previewViewer.setPreferenceStore(MSDLPlugin.getInstance().getSharedPreferenceStore());
		    previewViewer.configure(configuration);
		    // Each call starts from a new empty document.
		    previewViewer.setDocument(new Document());

		    // Full highlighting
		    if(!disableHighlight) {
                // Skipped when disableHighlight is set, which leaves the empty document without
                // the MSDL setup.
                MSDL_DOCUMENT_SETUP_PARTICIPANT.setup(previewViewer.getDocument());
		    }
		});
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		// Only RfTreeElementWrapper instances are handled by this contributor.
		return adapted instanceof RfTreeElementWrapper;
	}
	
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, final int cursorOffset) {
		// Returns null as soon as any link from the editor to its document is missing, so no
		// preliminary event is built from partial data.
		try {
			MSDLEditor pssEditor;
			if (editor instanceof MSDLEditor) {
				pssEditor = (MSDLEditor) editor;
			} else {
				return null;
			}

			IEditorInput editorInput = pssEditor.getEditorInput();
			if (editorInput == null)
				return null;

			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null)
				return null;

			IProject project = file.getProject();
			if (project == null)
				return null;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return null;

			IDocumentProvider documentProvider = pssEditor.getDocumentProvider();
			if (documentProvider == null)
				return null;

			IDocument document = documentProvider.getDocument(editorInput);
			if (document == null)
				return null;


			IDocument finalDocument = document;
			// An offset at or past the end is moved to the last character; for example, a length
			// of 10 and an offset of 10 gives 9.
			int finalCursorOffset = cursorOffset >= finalDocument.getLength() ? finalDocument.getLength() - 1 : cursorOffset;
			// The order file, project, document is fixed, because createEventFromPreliminary reads
			// the list back by positions 0, 1 and 2.
			List<Object> object = Arrays.asList(file,rfProject,document);
			// This event holds only the raw inputs; createEventFromPreliminary later resolves it
			// to an element, number or file event.
			return new InspectViewUpdateEvent(object,LanguageKind.MSDL, finalCursorOffset,null,project, InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent preliminaryEvent) {
		try {
			Object preliminaryEventElement = preliminaryEvent.getElement();
			if (!(preliminaryEventElement instanceof List)) {
				return null;
			}
			@SuppressWarnings("unchecked")
			List<Object> preliminaryData = (List<Object>) preliminaryEventElement;		//Safe cast since next lines parse the List in the exact same order

			int cursorOffset = preliminaryEvent.getIndex();
			IFile file = (IFile) preliminaryData.get(0);
			RfProject rfProject = (RfProject) preliminaryData.get(1);
			IDocument document = (IDocument) preliminaryData.get(2);

			if ((file == null) || rfProject == null || document == null){
				return null;
			}

			IRfNamedElement element = null;
			// Resolution order: a named element at the cursor wins, then a number under the
			// cursor, then the whole file.
			RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(file, document, cursorOffset);
			if (elementAndScope!=null && elementAndScope.getIRfNamedElement()!=null) {						//If there's an element at cursor, use it
				element = elementAndScope.getIRfNamedElement();
			}else {																	//If no element at cursor but we find a number at cursor, generate number event
				String number = findNumberAtOffset(cursorOffset, document);
				if (number!=null){
					// Underscores are only separators, so 1_000 becomes 1000 before the event is
					// built; the event also carries the file's parser path.
					number = number.replace("_","");
					return new InspectViewUpdateEvent(number,LanguageKind.MSDL, cursorOffset,rfProject.getFile(file).getParserPath().path,file.getProject(), InspectViewUpdateEventCommon.TYPE.NUMBER);
				}
			}
			InspectViewUpdateEvent returnEvent = null;
			if (element == null) {// element not found
				// Reached when neither an element nor a number is at the cursor, so the view shows
				// the file itself.
				returnEvent = new InspectViewUpdateEvent(file, InspectViewUpdateEventCommon.TYPE.FILE);
			} else {
				// The language kind is taken from the element itself rather than fixed to MSDL.
				returnEvent = new InspectViewUpdateEvent(element,element.getLanguageKind(), cursorOffset,null,rfProject.getProject(), InspectViewUpdateEventCommon.TYPE.EDITOR);
			}
			return returnEvent;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the run of number characters around the offset, or null when the offset is outside
	 * the document, only whitespace lies at and before it, or the character reached is outside
	 * possibleCharacters.
	 */
	private String findNumberAtOffset(int cursorOffset, IDocument document) throws BadLocationException {
		StringBuilder numberAtOffset = new StringBuilder();
		if(cursorOffset >=0 && cursorOffset < document.getLength()){
			// Steps left over spaces, tabs and newlines, so a cursor placed just after a number
			// and a space still finds that number.
			while(cursorOffset >=0 && (document.getChar(cursorOffset)=='\n' || document.getChar(cursorOffset)=='\t' || document.getChar(cursorOffset)==' ')){
				cursorOffset = cursorOffset -1;
			}
			if(cursorOffset < 0){
				return null;
			}
			int startingPosition = cursorOffset;
			int endPosition = cursorOffset;
			char start = 0,end = 0;
			// Walks left; the decrement happens before the check, so when the scan stops,
			// startingPosition sits two before the first number character.
			while(startingPosition>=0){
				start = TextUtils.getCharAt(document,startingPosition);
				document.getChar(startingPosition);
				startingPosition--;
				if(!possibleCharacters.contains(start)){
					break;
				}
			}
			// Walks right the same way, so when the scan stops, endPosition is two past the last
			// number character.
			while(endPosition< document.getLength()){
				end = document.getChar(endPosition);
				endPosition++;
				if(!possibleCharacters.contains(end)){
					break;
				}
			}
			// A scan that reached the document bounds stopped on a valid character
			int firstIndex = possibleCharacters.contains(start) ? startingPosition +1 : startingPosition +2;
			int lastIndex = possibleCharacters.contains(end) ? endPosition -1 : endPosition -2;
			// If the starting character is itself outside the set, firstIndex is one past it and
			// lastIndex one before it, so nothing is appended and null is returned.
			for(int index = firstIndex;index<=lastIndex;index++){
				char temp = document.getChar(index);
				numberAtOffset.append(temp);
			}
			return  numberAtOffset.length()>0?numberAtOffset.toString():null;
		} else {
			return null;
		}
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		InspectViewInput result = null;
		try {
			// Each check returns null before any content is built: wrong language, a missing or
			// closed project, no MSDL nature, a disabled feature, or no reflection project.
			if(!event.getLanguage().equals(LanguageKind.MSDL)) {
				return null;
			}
			IProject iProject = event.getProject();
			if (iProject == null || !iProject.isAccessible() ||
					!iProject.hasNature("ro.evvono.msdldt.msdlnature")) {
				return null;
			}

			if(!DVTPlugin.getInstance().collect().isFeatureEnabled(iProject, "F73646C")){
				return null;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
			if (rfProject == null)
				return null;
			result = getInspectContent(event);
		} catch (Exception e) {
			// On any failure, result stays null.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	private InspectViewInput getInspectContent(InspectViewUpdateEvent event) {
		// Events that carry go-to information skip the element lookup.
		if (event.hasGoToInfos()) {
			return createInputFromEvent(event);
		}
		IProject project = event.getProject();
		Object selectedElement = event.getElement();
		// Wrapper events are unwrapped to their reflection element before the type checks below.
		if (event.getType()== InspectViewUpdateEventCommon.TYPE.WRAPPER &&
				selectedElement instanceof IDVTElementWrapper) {
			selectedElement = ((IDVTElementWrapper) selectedElement).getRfElement();
		}
		if (selectedElement instanceof IRfNamedElement) {
			IRfNamedElement element = (IRfNamedElement) selectedElement;
			return processNamedElement(project, element);
		} else if (selectedElement instanceof IRfDefElement) {
			IRfDefElement def = (IRfDefElement) selectedElement;
			return processDefElement(project,def);
		}
		return null;
	}


	/**
	 * Resolves a named element to its declaration and builds input for it; a declaration that is
	 * not an RfDefElement gives null.
	 */
	public static InspectViewInput processNamedElement(IProject project, IRfNamedElement element){
		IRfDefElement def = element.getDeclaration();
		return processDefElement(project, def);
	}

	private static InspectViewInput processDefElement(IProject project, IRfDefElement def) {
		// Only RfDefElement declarations produce input; a null declaration also fails this test
		// and yields null.
		if (!(def instanceof RfDefElement)) {
			return null;
		}
		return DVTInspectViewUtils.getInstance().declarationInput(project,def,"//",null,0,null);
	}


	@Override
	public FileCompileInfo getCompileInfo(IFile iFile) {
		// Each missing link from the file to its instances returns null.
		if(iFile == null){
			return null;
		}
		if(iFile.getProject() == null){
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(iFile.getProject());
		if(rfProject == null){
			return null;
		}
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(iFile);
		if(parserPath == null){
			return null;
		}
		MSDLFileInstancesMap fileInstancesMap = rfProject.getFileInstancesMap();
		if(fileInstancesMap == null)
			return null;
		List<MSDLFileInstance> fileInstances = fileInstancesMap.getFileInstances(parserPath);
		if(fileInstances == null || fileInstances.isEmpty()){
			return null;
		}
		List<Integer> compileIndices = new ArrayList<>();
		List<IBuildConfigParserConstants.LanguageSyntax> languageSyntaxes = new ArrayList<>();
		for(MSDLFileInstance fileInstance : fileInstances){
			// Instances with a negative index are left out; each kept instance adds its index and
			// syntax at the same position in both lists.
			if(fileInstance.getIndex() < 0){
				continue;
			}
			compileIndices.add(fileInstance.getIndex());
			languageSyntaxes.add(fileInstance.getLanguageSyntax());
		}
		// Null when every instance was skipped.
		return compileIndices.isEmpty()?null:new FileCompileInfo(compileIndices,languageSyntaxes);
	}
}
