/*
 * Builds a quick fix, labelled as adding a use clause for a type, whose text change targets the
 * file that declares a given element; it opens that file in an editor and then links the first
 * changed region for editing. The constructor sets the case of the label's keywords and type name
 * from two formatting preferences. The calls must come in order: initDocument records the active
 * editor as the trigger, prepareChange opens the target editor and builds the change and the
 * linked-position provider, and finishChange performs the change and then adds linked positions.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.ui.editor.quickassist.util.MSDLQuickAssistUtil;
import ro.evvono.msdldt.ui.refactor.MSDLTextFileChange;

public class ImportQuickFix extends BaseImportOrFullyQualifyQuickFix {

  private static final String NEW_LINE = System.lineSeparator();

  /**
   * These are instance fields rather than constants because the constructor may upper-case them to
   * follow the keyword preference.
   */
  private String USE = "use ";
  private String LIBRARY = "library ";
  private String ALL = "all";

  /**
   * prepareChange derives the target file, and from it the target editor, from this element's
   * defining file.
   */
  private RfDefElement fElementToImportAbove;
  private RfNamedElement fTypeToImport;
  private String fLibraryName;
  private String fTypeName;

  /**
   * Passed to the linked-position provider built in prepareChange.
   */
  private LinkedModeModel fLinkedProposalModel;
  private DVTLinkedPositionProvider fLinkedPositionMaker;
  private MSDLTextFileChange fTextFileChange;
  /**
   * Cursor location in the trigger editor; it is registered with that editor's document so the
   * document updates it as the edit shifts text.
   */
  private Position fOriginalCursorPosition;

  /**
   * The trigger editor is the one active when the fix was invoked, and the target editor is the
   * one opened on the declaring file; the two may differ.
   */
  private DVTEditor fTriggerEditor;
  private DVTEditor fTargetEditor;
  private IDocument fTargetDocument;
  /**
   * Raw preference values: only 2 and 3 are acted on, and any other value leaves the case
   * unchanged.
   */
  private int fCapsPreferenceKeywords;
  private int fCapsPreferenceDataTypes;
  private RfFileDef fElementDeclarationFileDef;
  private IResource fFileDefAdapter;

  public ImportQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement typeToImport,
      RfDefElement elementToImportAbove, String importString, String libraryName) {
    super(marker, viewer, importString);

    fTypeToImport = typeToImport;
    fTypeName = fTypeToImport.getName();
    fElementToImportAbove = elementToImportAbove;
    fLibraryName = libraryName;

    fCapsPreferenceKeywords = MSDLPlugin.getInstance().getPreferenceStore().getInt("format.capitalization.keywords");
    fCapsPreferenceDataTypes =
        MSDLPlugin.getInstance().getPreferenceStore().getInt("format.capitalization.data_types");

    // 2 = upper case, 3 = lower case
    if (fCapsPreferenceKeywords == 2) {
      LIBRARY = LIBRARY.toUpperCase();
      USE = USE.toUpperCase();
      ALL = ALL.toUpperCase();
    }

    // Example: a type named 'Signed' becomes 'SIGNED' under 2 and 'signed' under 3.
    if (fCapsPreferenceDataTypes == 2) {
      fTypeName = fTypeName.toUpperCase();
    } else if (fCapsPreferenceDataTypes == 3) {
      fTypeName = fTypeName.toLowerCase();
    }

    fLinkedProposalModel = new LinkedModeModel();
  }

  @Override
  public String getDisplayString() {
    // Built from the cased keywords and type name, so it matches the chosen capitalization;
    // performChanges uses the same string as the change's title.
    return new StringBuilder("Add '").append(USE).append(fImportName).append(ALL).append("' to import '")
        .append(fTypeName).append("' type").toString();
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    // The cast requires the active editor to be a DVTEditor; any other editor type throws
    // ClassCastException.
    fTriggerEditor = (DVTEditor) DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
  }

  public void finishChange(IDocument document, boolean editorChanged) throws Exception {
    // The change is performed first because the linked regions are read from it; a failure while
    // linking is only logged and does not undo the change.
    performChanges();

    try {
      addLinkedPositions(editorChanged);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns false without building anything while insertOffset is negative; otherwise it creates
   * an empty change for the declaring file, with a MultiTextEdit root.
   */
  private boolean createChanges() throws BadLocationException {
    int insertOffset = -1;
    StringBuilder importLine = new StringBuilder();

    if (insertOffset < 0) {
      return false;
    }

    fTextFileChange = new MSDLTextFileChange(fElementDeclarationFileDef.getName(),
        (IFile) fFileDefAdapter);
    fTextFileChange.setEdit(new MultiTextEdit());

    return true;
  }

  private void performChanges() {

    try {
      // Adding the position to the trigger document lets the document keep it current as the edit
      // shifts offsets.
      fOriginalCursorPosition = new DVTPosition(position.getOffset());
      fTriggerEditor.getDocument().addPosition(fOriginalCursorPosition);
      DVTTextChangePerformer.getInstance().perform(fTargetEditor, fTargetDocument, getDisplayString(),
          fTextFileChange);
    } catch (CoreException | BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  private void addLinkedPositions(boolean editorChanged) throws Exception {

    Collection<IRegion> absoluteRegions = fTextFileChange.getAllRegions();
    // With no regions there is nothing to link, so linked mode is skipped.
    if (absoluteRegions.isEmpty()) {
      return;
    }

    // Only the first region the collection yields becomes a linked position: with regions at 120
    // and 300, only 120 is linked.
    IRegion region = absoluteRegions.iterator().next();

    fLinkedPositionMaker.addRegion(region.getOffset(), region.getLength(), fTargetDocument);

    DVTExitPolicyConfig config = new DVTExitPolicyConfig(true, sourceEditor.getCursor(), "__msdl_partitioning");

    fLinkedPositionMaker.addExitEdit(fTargetDocument, config);
  }

  private String getCategory() {
    // Derived from this instance's toString, which ties the category to this particular fix
    // object.
    return new StringBuilder("QuickFixCategory_").append(this.toString()).toString();
  }

  public void prepareChange(IDocument document, boolean editorChanged) throws Exception {

    // The cast requires the element's defining file to be an RfFileDef.
    fElementDeclarationFileDef = (RfFileDef) fElementToImportAbove.getDefFile();
    fFileDefAdapter = fElementDeclarationFileDef.getFileAdapter();

    // Each early return leaves the change unset, so getAffectedFiles and finishChange then fail
    // on null.
    if (fFileDefAdapter != null && fFileDefAdapter instanceof IFile) {
      // IDE.openEditor opens the declaring file, or activates it if it is already open, so the
      // change can be applied through its document.
      fTargetEditor = (DVTEditor) IDE
          .openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) fFileDefAdapter);
    } else {
      return;
    }

    if (fTargetEditor == null) {
      return;
    }

    fTargetDocument = fTargetEditor.getDocument();
    if (fTargetDocument == null) {
      return;
    }

    if (!createChanges()) {
      // The user sees an error titled with this fix's label.
      MSDLQuickAssistUtil.showError(getDisplayString());
      return;
    }

    // The linked regions are recorded on the change made by createChanges.
    fLinkedPositionMaker = new DVTLinkedPositionProvider(fTriggerEditor, fTargetEditor, fLinkedProposalModel,
        getCategory(), true, true, fTextFileChange);
  }

  public IFile[] getAffectedFiles() throws Exception {

    List<IFile> affectedFiles = new ArrayList<IFile>();

    // Only IFile objects reported by the change are kept; any other affected objects are dropped.
    for (Object o : fTextFileChange.getAffectedObjects()) {
      if (o instanceof IFile) {
        affectedFiles.add((IFile) o);
      }
    }

    return affectedFiles.toArray(new IFile[affectedFiles.size()]);
  }
}
