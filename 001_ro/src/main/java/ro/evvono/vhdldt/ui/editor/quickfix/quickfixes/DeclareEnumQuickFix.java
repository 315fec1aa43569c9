/*
 * Quick fix that appends a new literal, taken from sourcePath, to an enumeration type declaration
 * at an offset stored on the marker. initDocument first switches the target resource and editor to
 * the file named by the marker. prepareChange then builds the ', value' insert, and finishChange
 * applies it and selects the new text. The offset and text fields carry state between these steps.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Quick fix that declares a new enum type value (appends it to the type declaration).
 *
 */
public class DeclareEnumQuickFix extends BaseAbstractQuickFix {

  /**
   * Offset read from the marker; -1 when the attribute is absent.
   */
  private int insertOffset;
  private String insertText;

  public DeclareEnumQuickFix(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public String getDisplayString() {
    return "Declare enum type value '" + sourcePath + "'";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
  }

  @Override
  public void prepareChange(IDocument document, boolean preview) throws Exception {

    // The offset is computed elsewhere and stored on the marker, so no document search is done
    // here.
    insertOffset = marker.getAttribute("QUICKFIX_ENUM_INSERT_OFFSET", -1);

    // For the value RED the insert is ', RED', 5 characters, placed right after the previous
    // literal.
    insertText = ", " + sourcePath;

    textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit insert = new InsertEdit(insertOffset, insertText);
    textChange.addRegionEdit(insert, new Region(insertText.length(), insertText.length()));

  }

  @Override
  public void initDocument(IDocument document) throws Exception {

    // The target file is given relative to the marker's project; without it, or without a marker
    // resource, the target resource and the editor stay as they were.
    String relTargetFile = marker.getAttribute("QUICKFIX_INSERT_FILE", null);

    if (relTargetFile != null && marker.getResource() != null) {
      IResource targetRes = getProjectFile(marker.getResource().getProject(), relTargetFile);
      resource = targetRes;
      // The editor is looked up from the document so that finishChange can apply the edit and make
      // the selection through it.
      editor = DVTUiUtils.getEditorForDocument(document);
    }
  }

  /**
   * The selection starts at insertOffset and spans all of insertText, so it covers the leading
   * comma and space as well.
   */
  @Override
  public void finishChange(IDocument document, boolean preview) throws Exception {
    // Apply the dynamic change
    DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);

    // Select and reveal the inserted text
    editor.selectAndReveal(insertOffset, insertText.length());
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // Returns the current resource, possibly the one set by initDocument, as a one-element array,
    // or null when it is not a file.
    IResource ifile = resource;

    if (ifile != null && ifile instanceof IFile) {
      List<IFile> files = new ArrayList<IFile>();
      files.add((IFile) ifile);

      return files.toArray(new IFile[1]);
    } else {
      return null;
    }
  }

  @Override
  public String getFilePathToBeFocusedAfterApply() {
    // Absolute filesystem path of the resource, not the project-relative path used for the change.
    return resource.getLocation().toOSString();
  }

}
