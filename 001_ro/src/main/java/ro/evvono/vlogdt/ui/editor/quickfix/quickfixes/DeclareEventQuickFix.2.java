/*
 * Declares a missing event by inserting an "event name;" line next to the line of defElement2,
 * using that line's indentation. When the fix is not pending and the named element is not a field,
 * the declaration goes on its own line before that line. Otherwise it is appended after the end of
 * that line. When showImportPosititions is true, the text carries a "${}" marker after the
 * semicolon.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class DeclareEventQuickFix extends DeclareFieldQuickFix {

  public DeclareEventQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement proxy) {
    super(marker, viewer, proxy, false);
  }

  @Override
  public String getDisplayString() {
    return "Declare event '" + elementName + "'";
  }

  @Override
  public void prepareChange(IDocument document, boolean showImportPosititions) throws Exception {
    index = defElement2.getStartOffset();

    String indent = DVTDocumentUtils.getLineIndent(index, document);
    IRegion info = document.getLineInformationOfOffset(index);
    // The "${}" suffix is added only when import positions are requested; otherwise the text is
    // plain.
    String suffix = showImportPosititions ? "${}" : "";

    label = null;
    if (!pending && !(defElement2.getNamedElement() instanceof RfField)) {
      // Inserted at the start of the line. With indent "  " and name e the text is "  event e;\n",
      // which pushes the existing line down.
      index = info.getOffset();
      label = indent + "event " + elementName + ";" + suffix + "\n";
    } else {
      // The line length excludes the line delimiter, so "\n  event e;" is placed before the
      // existing newline, just after the line's last character.
      index = info.getOffset() + info.getLength();
      label = "\n" + indent + "event " + elementName + ";" + suffix;
    }

    textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit edit = new InsertEdit(index, label);
    textChange.addEdit(edit);
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
  }

  @Override
  protected String getGroupName() {
    return "QuickFixCategory_" + this.toString();
  }
}
