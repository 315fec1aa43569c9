/*
 * Adds a new enumerator to an enum declaration. prepareChange finds the closing '}' between the
 * enum's start and end offsets and inserts ", name = enum_value" before it. It records the
 * placeholder value as a region so it can be edited in linked mode. The constructor passes the
 * enum's enclosing scope to the base class and keeps the enum itself in defElement2.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * QuickFix to declare a enum.
 *
 */
public class DeclareEnumQuickFix extends BaseDeclareEnumAndFieldQuickFix {

  private static final String DEFAULT_VALUE_NAME = "enum_value";

  public DeclareEnumQuickFix(IMarker marker, ITextViewer viewer, RfStructDef defElement) {
    super(marker, viewer, defElement.getEnclosingScope());
    this.defElement2 = defElement;
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
  }

  @Override
  public void prepareChange(IDocument document, boolean showImportPosititions) throws Exception {
    index = defElement2.getEndOffset();
    index = VlogQuickFixUtil.getInstance().indexOfToken(document, "}", defElement2.getStartOffset(), index, true, true);

    // Example: the name IDLE gives ", IDLE = enum_value"; the leading comma assumes the body
    // already has at least one enumerator.
    label = ", " + sourcePath + " = " + DEFAULT_VALUE_NAME;
    textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit insertEdit = new InsertEdit(index, label);
    

    // The region covers just the placeholder value inside the label: offset 9 and length 10 for ",
    // IDLE = enum_value".
    textChange.addRegionEdit(insertEdit, new Region(label.indexOf(DEFAULT_VALUE_NAME), DEFAULT_VALUE_NAME.length()));
    
  }

  @Override
  public String getDisplayString() {
    return "Declare enum '" + sourcePath + "'";
  }
  
  @Override
  protected String getGroupName() {
    // Including toString keeps the group name distinct for each quick fix instance.
    return "QuickFixCategory_" + this.toString();
  }
}
