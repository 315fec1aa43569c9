package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.ui.editor.quickassist.util.PSSQuickAssistUtil;
import ro.evvono.pssdt.ui.refactor.PSSTextFileChange;

/**
 * Quick fix that imports a type through a use clause in the file of fElementToImportAbove, then
 * enters linked mode on the first changed region.
 */
public class ImportQuickFix extends BaseImportOrFullyQualifyQuickFix {

	/**
	 * Keyword texts are instance fields because the constructor may upper-case them according to
	 * the keyword capitalization preference.
	 */
	private String USE = "use ";
	private String LIBRARY = "library ";
	private String ALL = "all";
	private static final String NEW_LINE = System.lineSeparator();
	
	private RfDefElement fElementToImportAbove;
	private RfNamedElement fTypeToImport;
	private String fLibraryName;
	private String fTypeName;

	private LinkedModeModel fLinkedProposalModel;
	private DVTLinkedPositionProvider fLinkedPositionMaker;

	private Position fOriginalCursorPosition;

	// The editor where the quick assist is opened
	private DVTEditor fTriggerEditor;

	// The editor where the changes will take place
	private DVTEditor fTargetEditor;

	// The document (of fTargetEditor) used in this quick fix
	private IDocument fTargetDocument;

	private int fCapsPreferenceKeywords;
	private int fCapsPreferenceDataTypes;

	// The file def of the element to import above
	// ...and its resource adapter
	private RfFileDef fElementDeclarationFileDef;
	private IResource fFileDefAdapter;

	public ImportQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement elementToImport, RfDefElement importElement, String scopeToImport, String libName) {
		super(marker, textViewer, scopeToImport);
		fTypeToImport = elementToImport; 
		fTypeName = fTypeToImport.getName();
		fElementToImportAbove = importElement;
		fLibraryName = libName;
		// Keywords only react to the upper-case value; any other value keeps the lower-case
		// defaults. The type name reacts to both values, and any other value keeps it as declared.
		fCapsPreferenceKeywords = PSSPlugin.getDefault().getPreferenceStore().getInt("format.capitalization.keywords");
		fCapsPreferenceDataTypes =PSSPlugin.getDefault().getPreferenceStore().getInt("format.capitalization.data_types");

		// 2: upper case, 3: lower case
		if (fCapsPreferenceKeywords == 2) {
			LIBRARY = LIBRARY.toUpperCase();
			USE = USE.toUpperCase();
			ALL = ALL.toUpperCase();
		}
		
		if (fCapsPreferenceDataTypes == 2) {
			fTypeName = fTypeName.toUpperCase();
		} else if (fCapsPreferenceDataTypes == 3) {
			fTypeName = fTypeName.toLowerCase();
		}
		
		fLinkedProposalModel = new LinkedModeModel();
	}

	@Override
	public String getDisplayString() {
		// USE keeps its trailing space, while fImportName is placed directly before ALL with
		// nothing in between.
		return new StringBuilder().append("Add '").append(USE).append(fImportName).append(ALL).append("' to import '").append(fTypeName).append("' type").toString();
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		// Must run before prepareChange, which hands fTriggerEditor to the linked position
		// provider; opening the target file there can make a different editor active.
		fTriggerEditor = (DVTEditor) DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		// A failure entering linked mode is only logged, so the text change already performed
		// stays in place.
		performChanges();

		try {
			addLinkedPositions(updateDocument);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates the necessary changes to the PSS model, and sets them in the
	 * textChange attribute
	 * 
	 * @return true if succeeded
	 * @throws BadLocationException
	 */
	private boolean createChanges() throws BadLocationException {
		// The offset where to add the import statement
		int importOffset = -1;
		new StringBuilder();
		if (importOffset < 0) {
			return false;
		}

		textChange = new PSSTextFileChange(
				fElementDeclarationFileDef.getName(),
				(IFile) fFileDefAdapter);
		textChange.setEdit(new MultiTextEdit());

		return true;
	}

	/**
	 * Performs the quick fix changes in the file
	 */
	private void performChanges() {
		try {
			// Registered as a document position so the document shifts it along with the inserted
			// text.
			fOriginalCursorPosition = new DVTPosition(position.getOffset());
			fTriggerEditor.getDocument().addPosition(fOriginalCursorPosition);

			DVTTextChangePerformer.getInstance().perform(
					fTargetEditor, fTargetDocument, getDisplayString(),
					textChange);
		} catch (CoreException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Used to add 1 position to linked mode.
	 * 
	 * Adds the first changed region to linked mode and enters linked mode.
	 * 
	 * @param updateDocument
	 * @throws Exception
	 */
	private void addLinkedPositions(boolean updateDocument) throws Exception {
		// Only the first region becomes a linked position; with no regions linked mode is not
		// entered at all.
		Collection<IRegion> absoluteRegions = textChange.getAllRegions();
		if (absoluteRegions.isEmpty()) {
			return;
		}
		
		IRegion region = absoluteRegions.iterator().next();
		fLinkedPositionMaker.addRegion(region.getOffset(), region.getLength(), fTargetDocument);
		DVTExitPolicyConfig config = new DVTExitPolicyConfig(true,
				sourceEditor.getCursor(), "__pss_partitioning");
		fLinkedPositionMaker.addExitEdit(fTargetDocument, config);
	}

	private String getCategory() {
		return new StringBuilder().append("QuickFixCategory_").append(this.toString()).toString();
	}

	@Override
	public void prepareChange(IDocument document,
			boolean updateDocument) throws Exception {
		fElementDeclarationFileDef = fElementToImportAbove.getDefFile();
		fFileDefAdapter = fElementDeclarationFileDef.getFileAdapter();
		
		// Only a workspace file can be opened in an editor; otherwise nothing is prepared here.
		if (fFileDefAdapter != null && fFileDefAdapter instanceof IFile) {
			fTargetEditor = (DVTEditor) IDE.openEditor(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), (IFile) fFileDefAdapter);
		
			if (fTargetEditor == null) {
				return;
			}
			
			fTargetDocument = fTargetEditor.getDocument();
			if (fTargetDocument == null) {
				return;
			}

			boolean success = createChanges();

			// Uses both editors, so fTriggerEditor must already be set by initDocument; the linked
			// regions are recorded on the change made by createChanges.
			fLinkedPositionMaker = new DVTLinkedPositionProvider(fTriggerEditor,
					fTargetEditor, fLinkedProposalModel, getCategory(), true, true, textChange);
			if (!success) {
				PSSQuickAssistUtil.showError(getDisplayString());
			}
		}
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		List<IFile> affectedFiles = new ArrayList<IFile>();
		// Reads textChange, so prepareChange must have set it first.
		for (Object o : textChange.getAffectedObjects()) {
			if (o instanceof IFile) {
				affectedFiles.add((IFile) o);
			}
		}

		return affectedFiles.toArray(new IFile[affectedFiles.size()]);
	}

}
