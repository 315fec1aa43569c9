/*
 * Replaces the deprecated package name at the marker with numeric_std, matching the case of its
 * first letter. prepareChange builds one replace edit over exactly the marker range, and
 * finishChange applies it under the display string. getReplacementName supplies both the new text
 * and the wording of the display string.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class DeprecatedPkgReplaceQuickFix extends BaseAbstractQuickFix {

  private String replacementText;

  public DeprecatedPkgReplaceQuickFix(IMarker marker, ITextViewer editor) {
    super(marker, editor);
  }

  @Override
  public String getDisplayString() {
    return "Replace deprecated package '" + sourcePath + "' with '" + getReplacementName() + "'";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
  }

  /**
   * Only the first character sets the case: "STD_X" or "Std_x" give "NUMERIC_STD", while "std_x"
   * gives "numeric_std"; a null or empty name gives null.
   */
  public String getReplacementName() {
    if (sourcePath == null || sourcePath.length() == 0)
      return null;

    if (Character.isUpperCase(sourcePath.charAt(0)))
      return "NUMERIC_STD";
    else
      return "numeric_std";
  }

  @Override
  public void finishChange(IDocument document, boolean isFinalVersion) throws Exception {
    DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
  }

  @Override
  public void prepareChange(IDocument document, boolean isFinalVersion) throws Exception {
    // Kept in a field, although the edit below is built from this same value.
    replacementText = getReplacementName();
    textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
    textChange.setEdit(new MultiTextEdit());
    ReplaceEdit replaceEdit = new ReplaceEdit(position.getOffset(), position.getLength(), replacementText);
    textChange.addEdit(replaceEdit);
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // The affected file comes from the element's file adapter, not from the file field used for
    // the edit.
    IResource resource = defElement.getFileAdapter();
    if (resource != null && resource instanceof IFile) {
      List<IFile> list = new ArrayList<IFile>();
      list.add((IFile) resource);
      return list.toArray(new IFile[1]);
    }
    return null;
  }

}
