/*
 * Inserts an extern constraint prototype into the class that encloses the constraint under the
 * marker. prepareChange first checks that an editor, an RfDefElement, an enclosing constraint, an
 * enclosing class and that class's declaration all exist, and cancels with CoreException if any is
 * missing. It then picks the start of the line holding the class declaration's end offset and
 * inserts the built prototype there. finishChange hands the single-edit change to
 * DVTTextChangePerformer together with the editor and document kept in fields.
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * QuickFix to declare an extern constraint prototype.
 *
 */
public class DeclareExternConstraintPrototypeQuickFix extends DeclareFieldQuickFix {
  // whether to generate an explicit prototype
  protected boolean explicit;
  
  /**
   * The explicit flag only reaches the prototype builder; prefereLocalResource goes to the parent
   * unchanged.
   */
  public DeclareExternConstraintPrototypeQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement proxy,
      boolean prefereLocalResource, boolean explicit) {
    super(marker, viewer, proxy, prefereLocalResource);
    this.explicit = explicit;
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    // The document and editor are stored before delegating, and finishChange later uses this
    // editor.
    this.document = document;
    this.editor = getOrInitEditor(resource);
    super.initDocument(document);
  }

  @Override
  public void prepareChange(IDocument document, boolean showImportPosititions) throws Exception {
    sourceEditor = getOrInitEditor(resource);
    if (sourceEditor == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    // Offsets below are taken from this document, and it replaces the one stored by initDocument.
    this.document = document;
    if (!(defElement instanceof RfDefElement)) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    RfConstraint rfConstraint = ((RfDefElement) defElement).getEnclosingScope(RfConstraint.class);

    if (rfConstraint == null) {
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
    // An end offset of -1 falls back to the constraint's own start.
    if (line == -1) {
      line = rfConstraint.getStartOffset();
    }
    // Snapping to the line start means the inserted text brings its own indentation and the
    // existing line is pushed down.
    line = this.document.getLineInformationOfOffset(line).getOffset();

    index = line;
    label = buildPrototypeText(rfConstraint, index);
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

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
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
  
  /**
   * Builds a constraint prototype based on rfConstraint using editor.
   * 
   * @param rfConstraint
   *          the source used to create the implementation
   * @param startOffset
   *          the offset in the document
   * @return the prototype text that includes the current indentation
   */
  private String buildPrototypeText(RfConstraint rfConstraint, int startOffset) {
    // The prefix is the indentation of the line at startOffset plus one indent unit from the
    // plugin preferences. Example: an unindented line and a two-space unit give a two-space prefix
    // before the prototype.
    StringBuilder builder = new StringBuilder();
    String indentUnit = DVTDocumentUtils.getIndentUnit(sourceEditor, VlogPlugin.getDefault().getPreferenceStore());
    String layerIndentation = DVTDocumentUtils.getLineIndent(startOffset, document) + indentUnit;

    builder.append(layerIndentation + VlogConstraintUtils.buildPrototype(editor, document, rfConstraint, startOffset, explicit, false, false, false));
    return builder.toString();
  }
}
