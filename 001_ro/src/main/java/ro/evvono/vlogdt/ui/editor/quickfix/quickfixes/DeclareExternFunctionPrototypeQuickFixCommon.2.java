/*
 * Inserts an extern function or task prototype into the class that encloses the function under the
 * marker. prepareChange checks for an editor, an enclosing function, an enclosing class and that
 * class's declaration, and cancels with CoreException if any is missing. It then inserts the built
 * prototype at the start of the line holding the class declaration's end offset. finishChange
 * applies the single-edit change through DVTTextChangePerformer. The task flag selects only the
 * label and icon, not the prototype text.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * QuickFix to declare an extern function/task prototype.
 *
 */
public abstract class DeclareExternFunctionPrototypeQuickFixCommon extends DeclareFieldQuickFix {
  /**
   * Chooses between task and function wording in the label and icon.
   */
  private boolean task;
  /**
   * Set by prepareChange and used to build the prototype text.
   */
  private RfFunction enclosingFunction;

  protected DeclareExternFunctionPrototypeQuickFixCommon(IMarker marker, ITextViewer viewer, RfNamedElement proxy, boolean task,
      boolean prefereLocalResource) {
    super(marker, viewer, proxy, prefereLocalResource);
    this.task = task;
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    this.document = document;
    // The editor is stored before delegating, and finishChange later uses it.
    this.editor = getOrInitEditor(resource);
    super.initDocument(document);
  }

  @Override
  public void prepareChange(IDocument document, boolean showImportPosititions) throws Exception {
    sourceEditor = getOrInitEditor(resource);
    if (sourceEditor == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    this.document = document;
    // Unlike the constraint variant, this cast has no instanceof check, so defElement must already
    // be an RfDefElement.
    enclosingFunction = ((RfDefElement) defElement).getEnclosingScope(RfFunction.class);

    if (enclosingFunction == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    RfClass rfClass = (RfClass) VlogQuickFixUtil.getInstance().getEnclosingElement((RfDefElement) defElement, RfClass.class);
    if (rfClass == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    if (rfClass.getDeclaration() == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    int line = rfClass.getDeclaration().getEndOffset();
    // An end offset of -1 falls back to the enclosing function's start.
    if (line == -1) {
      line = enclosingFunction.getStartOffset();
    }
    // Snapping to the line start lets the prototype carry its own indentation and pushes the
    // existing line down.
    line = this.document.getLineInformationOfOffset(line).getOffset();

    index = line;
    label = buildPrototypeText(enclosingFunction, index);
    textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit edit = new InsertEdit(index, label);
    textChange.addEdit(edit);
  }

  @Override
  public void finishChange(IDocument document, boolean showImportPosititions) throws Exception {
    // The editor and this.document are used here; the document argument is ignored.
    DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);
  }

  /**
   * Builds a function prototype based on rfFunctionDef using editor.
   * 
   * @param rfFunctionDef
   *          the source used to create the implementation
   * @param startOffset
   *          the offset in the document
   * @return the prototype text that includes the current indentation
   */
  private String buildPrototypeText(RfFunction rfFunctionDef, int startOffset) {
    // A function whose direct scope is not a class gets an empty prototype, so the insert edit
    // adds no text.
    if (!(rfFunctionDef.getEnclosingScope() instanceof RfClass)) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    String indentUnit = DVTDocumentUtils.getIndentUnit(sourceEditor, VlogPlugin.getDefault().getPreferenceStore());
    // The prefix is the indentation of the line at startOffset plus one indent unit from the
    // plugin preferences.
    String layerIndentation = DVTDocumentUtils.getLineIndent(startOffset, document) + indentUnit;

    builder.append(layerIndentation + VlogFunctionSignatureUtils.buildPrototype(editor, rfFunctionDef, startOffset, false));
    return builder.toString();
  }

  @Override
  public String getDisplayString() {
    if (task)
      return "Declare extern task prototype '" + elementName + "'";
    else
      return "Declare extern function prototype '" + elementName + "'";
  }

  @Override
  public Image getImage() {
    if (task)
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
    else
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
  }

  /**
   * Returns the files affected by this change.
   */
  @Override
  public IFile[] getAffectedFiles() throws Exception {
    Object[] objects = textChange.getAffectedObjects();
    // Slots for affected objects that are not IFile instances stay null.
    IFile[] result = new IFile[objects.length];
    for (int i = 0; i < objects.length; i++) {
      Object object = objects[i];
      if (object instanceof IFile) {
        result[i] = (IFile) object;
      }
    }
    return result;
  }

  @Override
  protected String getGroupName() {
    return "QuickFixCategory_" + this.toString();
  }
}
