package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorDesignElementUtils;

/**
 * Common quick-fix for adding a new element to the design element called.
 */
public abstract class BaseAddQuickFix extends BaseAbstractQuickFix {
  /**
   * Used parameters
   */
  protected List<IRfNamedElement> parameters;

  /**
   * Helper flag set by parameter calculation
   */
  protected boolean hasParameters;

  /**
   * The design element to which the item is added.
   */
  protected IRfDesignElement designElement;

  /**
   * The element of the instance element in which design element is referred.
   */
  protected IRfInstanceElement instanceElement;

  /**
   * Design element containing an instance of designElement.
   */
  protected IRfDesignElement containerElement;

  /**
   * Names being tracked (e.g. in case of linked mode).
   */
  protected Set<String> names;
  /**
   * Track if we've connected the buffer or not.
   */
  protected boolean bufferConnected;

  /**
   * Set only when the design element lives in a different file from the instance.
   */
  protected ITextFileBufferManager bufferManager;
  /**
   * Regions to be used in context of linked modes.
   */
  protected List<IRegion> linkedRegions;

  /**
   * File of the design element, set by prepareTargetFile. createTextChange keeps only changes to
   * this file.
   */
  protected IFile file;
  /**
   * Flag set by {@link #validateFix(IDocument)} - true if the design element is instantiated
   * more than once; false otherwise.
   */
  protected boolean hasMultipleDeclarations;
  /**
   * Input of the wizards of subclasses, containing information how to add element within context.
   */
  protected VhdlRefactorAddWizardInput wizardInput;
  /**
   * Path and kind used both to look up the buffer and to disconnect it later.
   */
  private IPath filePath;
  private LocationKind locationKind;

  protected BaseAddQuickFix(IMarker marker, ITextViewer textViewer) {
    super(marker, textViewer);
  }

  @Override
  public void initDocument(IDocument doc) throws Exception {
    // With no project, hasMultipleDeclarations keeps its earlier value, which is false by default.
    IRfSingleLangProject project_ = instanceElement.getRfProject();
    if (project_ == null) {
      return;
    }
    RfProject rfProject = RfManager.getInstance().getRfProject(project_.getProject());
    // The instanceof check also rejects a null result.
    if (rfProject instanceof RfProject) {
      Collection<?> instances = VhdlRefactorDesignElementUtils
              .findInstancesOf(rfProject, designElement);
      setFinished(instances.size() > 1);
    }
  }

  @Override
  public void prepareChange(IDocument document, boolean positionsAreRelativeToThisDocument) throws Exception {
    // Must run first because createTextChange reads wizardInput. prepareTargetFile must also
    // precede createTextChange, since it sets file.
    initWizardInput();
    // With several instances no change is built, so textChange stays unset.
    if (!hasMultipleDeclarations) {
      // resolve the target file, document and editor
      try {
        prepareTargetFile();
        // collect parameters
        collectParameters();
        textChange = createTextChange();
        if (textChange == null) {
          throw new CoreException(Status.CANCEL_STATUS);
        }
      } catch (Exception e) {
        disconnectBuffer();
        throw e;
      }
    }
  }

  /**
   * Disconnect the buffer if this fix connected it.
   */
  private void disconnectBuffer() throws CoreException {
    if (bufferConnected) {
      bufferConnected = false;
      bufferManager.disconnect(filePath, locationKind, null);
    }
  }

  /**
   * Resolve the file of the design element and, if it differs from the file of the instance,
   * its document and editor.
   */
  private void prepareTargetFile() throws CoreException {
    IResource fa_ = designElement.getFileAdapter();
    IResource fa = instanceElement.getFileAdapter();
    // Both file adapters are required; otherwise the fix is cancelled.
    if (fa_ != null && fa != null) {
      file = (IFile) fa_;
      // Same file as the instance: document and editor are left as they are.
      if ((fa_.equals(fa))) {
        // same file as the instance
        return;
      }
      bufferManager = FileBuffers.getTextFileBufferManager();
      bufferConnected = false;
      TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
      filePath = bufferInfo.getPath();
      locationKind = bufferInfo.getLocationKind();
      // Connects only when no buffer exists yet. bufferConnected records that this fix owns the
      // connection, so enterLinkedMode disconnects only that one.
      ITextFileBuffer buffer = bufferManager.getTextFileBuffer(filePath, locationKind);
      if (buffer == null) {
        bufferManager.connect(filePath, locationKind, null);
        bufferConnected = true;
        buffer = bufferManager.getTextFileBuffer(filePath, locationKind);
      }
      if (buffer != null) {
        document = buffer.getDocument();
      }
      // Cancels if no document could be obtained, even after connecting.
      if (document == null) {
        throw new CoreException(Status.CANCEL_STATUS);
      }
      editor = getEditorForResource(fa_);
      return;
    } else {
      throw new CoreException(Status.CANCEL_STATUS);
    }
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    if (!hasMultipleDeclarations) {
      Object[] aos = textChange.getAffectedObjects();
      // The array has one slot per affected object, and entries that are not IFiles stay null.
      IFile[] ret = new IFile[aos.length];
      for (int i = 0; i < aos.length; i++) {
        Object object = aos[i];
        if (object instanceof IFile) {
          ret[i] = (IFile) object;
        }
      }
      return ret;
    }
    return new IFile[0];
  }

  /**
   * Collect parameters for the design element.
   */
  private void collectParameters() {
    // RfVariable entries count only when marked as parameters, while any other element is always
    // kept. The list is appended to, not cleared.
    Collection<?> params = designElement.getLocalParameters();
    if (params != null) {
      for (Object object : params) {
        IRfNamedElement element = (IRfNamedElement) object;
        if ((element instanceof RfVariable)) {
          if (((RfVariable) element).isParameter()) {
            parameters.add(element);
          }
        } else {
          parameters.add(element);
        }
      }
    }
    hasParameters = parameters != null && !parameters.isEmpty();
  }

  protected abstract void setFinished(boolean finished);

  /**
   * Enter linked mode.
   */
  protected void enterLinkedMode() throws BadLocationException, BadPositionCategoryException, CoreException {
    // Scans the text of each insert or replace edit for every tracked name, and turns each hit
    // into a linked region relative to the edit's offset.
    try {
      TextEdit[] tes = null;
      TextEdit edit = textChange.getEdit();
      if (edit instanceof MultiTextEdit) {
        tes = ((MultiTextEdit) edit).getChildren();
      }
      if (tes != null) {
        for (TextEdit textEdit : tes) {
          String editText = "";
          if (textEdit instanceof InsertEdit) {
            editText = ((InsertEdit) textEdit).getText();
          } else if (textEdit instanceof ReplaceEdit) {
            editText = ((ReplaceEdit) textEdit).getText();
          }
          if (!editText.isEmpty()) {
            int off = textEdit.getOffset();
            // Edits with a negative offset are skipped.
            if (off >= 0) {
              for (String name : names) {
                linkedRegions.addAll(VhdlQuickFixUtil.findWordRegions(editText, name, off));
              }
            }
          }
        }
        // Linked mode is set up only when at least one region was found. Its exit position uses the
        // cursor of the source editor.
        if (!linkedRegions.isEmpty()) {
          linkedPositions = new DVTLinkedPositionProvider(sourceEditor, editor, linkedModel, getQuickFixCategory(), true,
                  true, textChange);
          for (IRegion lr : linkedRegions) {
            linkedPositions.addRegion(lr.getOffset(), lr.getLength(), document);
          }
          DVTExitPolicyConfig exitPolicyConfig = new DVTExitPolicyConfig(true, sourceEditor.getCursor(),
                  "__vhdl_partitioning");
          linkedPositions.addExitEdit(document, exitPolicyConfig);
        }
      }
    } finally {
      // Disconnects only a buffer that prepareTargetFile connected itself. This runs whether or not
      // linked mode was entered.
      disconnectBuffer();
    }
  }

  /**
   * Initialize wizard input, being used for calculating connection targets,
   * and the names tracked for linked mode.
   */
  public abstract void initWizardInput();

  protected abstract DVTTextFileChange createTextChange() throws Exception;

  public abstract String getQuickFixCategory();

}
