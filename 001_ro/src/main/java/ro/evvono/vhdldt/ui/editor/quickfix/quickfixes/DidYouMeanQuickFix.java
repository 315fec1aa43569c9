/*
 * Offers a suggested name for the text at the marker and, when chosen, replaces that text in the
 * target file. The full constructor supplies the suggestion, icon and target file, and
 * prepareChange builds one replace edit over the marker range. getAffectedFiles reads textChange,
 * so it depends on prepareChange having run first. finishChange applies the change to the document
 * held by the instance and logs any failure instead of throwing it.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class DidYouMeanQuickFix extends BaseAbstractQuickFix {

  private RfFileDef targetFile;
  private String suggestion;
  private Image suggestionImage;

  /**
   * Leaves suggestion, image and target file null; prepareChange reads targetFile.
   */
  public DidYouMeanQuickFix(IMarker marker, ITextViewer editor) {
    super(marker, editor);
  }

  public DidYouMeanQuickFix(IMarker marker, ITextViewer editor, String suggestion, Image image, RfFileDef targetFile) {
    super(marker, editor);
    this.suggestionImage = image;
    this.targetFile = targetFile;
    this.suggestion = suggestion;
  }

  @Override
  public void prepareChange(IDocument document, boolean isFinalVersion) throws Exception {
    // The change is named after the target file and bound to the IFile taken from its adapter.
    textChange = new VhdlTextFileChange(targetFile.getName(), (IFile) targetFile.getFileAdapter());

    textChange.setEdit(new MultiTextEdit());
    ReplaceEdit replaceEdit = new ReplaceEdit(position.getOffset(), position.getLength(), suggestion);
    textChange.addEdit(replaceEdit);
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    List<IFile> files = new ArrayList<IFile>();
    Object[] o;
    // Keeps only the affected objects that are IFile, so a change that touches nothing gives an
    // empty array rather than null.
    for (int length = (o = textChange.getAffectedObjects()).length, i = 0; i < length; i++) {
      Object obj = o[i];
      if (obj instanceof IFile) {
        files.add((IFile) obj);
      }
    }
    return files.toArray(new IFile[files.size()]);
  }

  @Override
  public void finishChange(IDocument document, boolean isFinalVersion) throws Exception {
    // Uses the document field of this instance, not the parameter passed in.
    IDocument cacheDocument = this.document;

    try {
      DVTTextChangePerformer.getInstance().perform(editor, cacheDocument, getDisplayString(), textChange);
    } catch (Exception e) {
      // Failures are logged and not rethrown, so the caller sees no error.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public String getDisplayString() {
    return "Did you mean '" + suggestion + "'?";
  }

  @Override
  public Image getImage() {
    return suggestionImage;
  }

}
