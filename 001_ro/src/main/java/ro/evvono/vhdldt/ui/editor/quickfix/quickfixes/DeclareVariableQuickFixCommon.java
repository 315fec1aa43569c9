/*
 * Builds an edit that inserts a VHDL declaration "VARIABLE name : type := INITIAL_VALUE;" for the
 * name held in sourcePath, placed according to the enclosing process or function and any
 * declaration found before the use. prepareChange first finds the enclosing scope and calls
 * resolveDeclaration, which sets the anchor element, the target file and the unresolved flag. It
 * then picks one of three placements and records where the type and the placeholder sit inside the
 * inserted text. createLinkedPositions must run afterwards, because it reads those regions back
 * from textChange and turns them into editable linked positions. getAffectedFiles reports the one
 * file the edit targets.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public abstract class DeclareVariableQuickFixCommon extends AbstractVariableQuickFix {

  /**
   * Literal text inserted as the initial value; its region becomes a linked position so the user
   * can overwrite it.
   */
  private static final String initialValuePlaceholder = "INITIAL_VALUE";
  /**
   * Document offset where the declaration text goes; set to -1 when the search for the scope's
   * 'begin' fails.
   */
  protected int insertOffset;
  /**
   * Anchor element for the insertion, set by resolveDeclaration; it is separate from the inherited
   * use-site element, which this class reads as super.defElement.
   */
  private IRfDefElement defElement;
  /**
   * Set when no declaration precedes the use, which sends the insert to just before the scope's
   * 'begin'.
   */
  private boolean unresolved;

  protected DeclareVariableQuickFixCommon(IMarker marker, ITextViewer editor) {
    super(marker, editor);
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
  }

  @Override
  public String getDisplayString() {
    // sourcePath holds the name that would be declared.
    return "Declare variable '" + sourcePath + "'";
  }

  @Override
  public void prepareChange(IDocument document, boolean isFinalVersion) throws Exception {
    boolean insertOnTheLine = false;
    // The inherited element is the use being fixed; nothing is produced unless it exists and its
    // named element is an RfNamedElement.
    RfDefElement useElement = (RfDefElement) super.defElement;
    if (super.defElement != null && super.defElement.getNamedElement() instanceof RfNamedElement) {
      // The nearest enclosing process or function; its declaration is the fallback anchor and the
      // scope that the 'begin' search must match.
      RfNamedElement suElement = VhdlQuickFixUtil.getInstance().findEnclosingScopeOfTypes(useElement, RfProcess.class,
          RfFunction.class);
      // The edit goes to the file of the fix's scope unless resolveDeclaration redirects it.
      file = (IFile) resource;
      // Must run before defElement or unresolved are read below, since it sets both.
      resolveDeclaration(suElement);

      // Indent taken from the anchor's line so that the new declaration lines up with it.
      String lineIndent = DVTDocumentUtils.getLineIndent(defElement.getStartOffset(), document);
      // Type looked up for the name within the scope, then capitalized; when it is empty no type
      // linked position is recorded, but the " : " and " := " text is still inserted.
      String typeName = VhdlQuickFixUtil.getInstance().applyCapitalization(
          VhdlQuickFixUtil.getInstance().getTypeName((IRfNamedElement) suElement, sourcePath), true);
      boolean addTypeLinkedPos = DVTStringUtil.isNotEmpty(typeName);
      // Despite its name, this is an indent string built from the spaces-for-tabs preference and
      // the editor tab width; it indents the declaration after a line break that is added in front
      // of it.
      String newLine = TextUtils.makeIndent(TextUtils.isSpacesForTabs(VhdlPlugin.getInstance().getLsPreferenceStore()), editor.getTabSize());
      // Starts at the anchor; for an existing variable the end offset is used instead, so that
      // inserLine is the line where that declaration ends.
      insertOffset = defElement.getStartOffset();
      if (defElement.getNamedElement() instanceof RfVariable)
        insertOffset = defElement.getEndOffset();
      IRegion inserLine = document.getLineInformationOfOffset(insertOffset); //line where the indicated variable is

      String variableString = VhdlQuickFixUtil.getInstance().applyCapitalization("VARIABLE ", false);

      // Keys "typeName" and "initialValue" map to regions whose offsets count from the start of
      // the inserted string, because each offset is taken from isString.length() just before that
      // text is appended.
      Map<String, List<IRegion>> keyToRegionsMap = new HashMap<String, List<IRegion>>();
      StringBuilder isString = new StringBuilder();

      // Three placements follow: before 'begin' when nothing is declared, next to an existing
      // variable, or above a non-variable declaration.
      if (unresolved) {
        //we are declaring a variable which is referenced for the first time here. insert it before the 'begin' keyword
        insertOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, "begin", defElement.getStartOffset(),
            super.defElement.getEndOffset(), false);
        // Scope at the 'begin' found; the loop skips any 'begin' that belongs to a nested scope
        // until the scope equals the enclosing process or function declaration.
        IRfScope varBeginScope = RfUtils.getRfScope(editor, document, insertOffset);
        //we need to have insertOffset placed accordingly in order to have everything between begin and end under the same scope
        while (suElement.getDeclaration() != null && !suElement.getDeclaration().equals(varBeginScope)) {
          insertOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, "begin", insertOffset, super.defElement.getEndOffset(), false);
          // A 'begin' at or past the end of the use element means this scope has none before the
          // use, so no textChange is created.
          if (insertOffset < 0 || insertOffset >= super.defElement.getEndOffset()) {
            insertOffset = -1;
            //no matching 'begin' found
            return;
          }
          varBeginScope = RfUtils.getRfScope(editor, document, insertOffset);
          // With no scope at this offset the loop stops and the current 'begin' is accepted.
          if (varBeginScope == null)
            break;
        }
        if (insertOffset < 0)
          return;
        // scanForKeywordEnd returns the offset just after the keyword, so this moves back to where
        // 'begin' starts; for example an end at 125 gives an insert at 120.
        insertOffset -= "begin".length();
        int lineStartOffset = document.getLineOffset(document.getLineOfOffset(insertOffset));
        // True when only whitespace precedes 'begin' on its line, as in "  begin"; then no line
        // break is put in front of the declaration.
        insertOnTheLine = document.get(lineStartOffset, insertOffset - lineStartOffset).trim().isEmpty();

        // When 'begin' shares its line with other text, a line break and an indent come first; the
        // trailing separator plus lineIndent leaves 'begin' on its own indented line.
        isString.append((insertOnTheLine ? "" : VhdlQuickFixUtil.LINE_SEPARATOR + newLine) + lineIndent + variableString + sourcePath + " : ");
        if (addTypeLinkedPos)
          keyToRegionsMap.put("typeName", Collections.singletonList((IRegion) new Region(isString.length(), typeName.length())));
        isString.append(typeName + " := ");
        keyToRegionsMap.put("initialValue", Collections.singletonList((IRegion) new Region(isString.length(), initialValuePlaceholder.length())));
        isString.append(initialValuePlaceholder + ";" + VhdlQuickFixUtil.LINE_SEPARATOR + lineIndent);

      } else if (defElement.getNamedElement() instanceof RfVariable) {
        //we are declaring a variable which is not referenced for the first time in the program
        int lastVarOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", defElement.getStartOffset(), super.defElement.getEndOffset(),
            false);
        // The use lies between the start of that declaration and its ';', so the new variable must
        // be declared above it.
        if (position.getOffset() >= defElement.getStartOffset() && position.getOffset() <= lastVarOffset) {
          //variable is used inside its own declaration statement (or in other var declarations which use the current variable for initialization)
          insertOffset = inserLine.getOffset();//will place above
          // insertOffset is already a line start, so the text before it is empty and
          // insertOnTheLine is true; no line break is prepended.
          int lineStartOffset = document.getLineOffset(document.getLineOfOffset(insertOffset));
          insertOnTheLine = document.get(lineStartOffset, insertOffset - lineStartOffset).trim().isEmpty();

          isString.append((insertOnTheLine ? "" : VhdlQuickFixUtil.LINE_SEPARATOR + newLine) + lineIndent + variableString + sourcePath + " : ");
          if (addTypeLinkedPos)
            keyToRegionsMap.put("typeName", Collections.singletonList((IRegion) new Region(isString.length(), typeName.length())));
          isString.append(typeName + " := ");
          keyToRegionsMap.put("initialValue", Collections.singletonList((IRegion) new Region(isString.length(), initialValuePlaceholder.length())));
          // The trailing line separator pushes the existing line down below the new declaration.
          isString.append(initialValuePlaceholder + ";" + VhdlQuickFixUtil.LINE_SEPARATOR);
        } else {
          //we are declaring a variable below an existing one
          insertOffset = inserLine.getOffset() + inserLine.getLength();//will place below

          isString.append(VhdlQuickFixUtil.LINE_SEPARATOR + lineIndent + variableString + sourcePath + " : ");
          if (addTypeLinkedPos)
            keyToRegionsMap.put("typeName", Collections.singletonList((IRegion) new Region(isString.length(), typeName.length())));
          isString.append(typeName + " := ");
          keyToRegionsMap.put("initialValue", Collections.singletonList((IRegion) new Region(isString.length(), initialValuePlaceholder.length())));
          // No trailing separator is needed, because the original line break follows the inserted
          // text.
          isString.append(initialValuePlaceholder + ";");
        }
      } else {
        //the found declaration is not a variable: insert above its line
        insertOffset = inserLine.getOffset();//will place above
        int lineStartOffset = document.getLineOffset(document.getLineOfOffset(insertOffset));
        // As in the branch above, the offset is a line start, so insertOnTheLine comes out true.
        insertOnTheLine = document.get(lineStartOffset, insertOffset - lineStartOffset).trim().isEmpty();

        isString.append((insertOnTheLine ? "" : VhdlQuickFixUtil.LINE_SEPARATOR + newLine) + lineIndent + variableString + sourcePath + " : ");
        if (addTypeLinkedPos)
          keyToRegionsMap.put("typeName", Collections.singletonList((IRegion) new Region(isString.length(), typeName.length())));
        isString.append(typeName + " := ");
        keyToRegionsMap.put("initialValue", Collections.singletonList((IRegion) new Region(isString.length(), initialValuePlaceholder.length())));
        isString.append(initialValuePlaceholder + ";" + VhdlQuickFixUtil.LINE_SEPARATOR);
      }

      // Targets file, which resolveDeclaration may have switched to the resource that holds the
      // found declaration.
      textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
      textChange.setEdit(new MultiTextEdit());
      InsertEdit insertEdit = new InsertEdit(insertOffset, isString.toString());
      // Regions are stored under their keys together with the insert, for createLinkedPositions to
      // read later.
      textChange.addEditRegions(insertEdit, keyToRegionsMap);
    }
  }

  /**
   * When no declaration is found before the use offset, the scope's own declaration becomes the
   * anchor and the insert goes before 'begin'. A declaration in another resource redirects the
   * edit to that file. If the found element has no def file, the edit stays in the current file.
   */
  private void resolveDeclaration(RfNamedElement useElement) {
    // Looks for a declaration of the name between -1 and the use position, so only declarations
    // before the use count.
    IRfDefElement defEl = VhdlQuickFixUtil.getInstance().findDeclarationInRange(useElement, -1, position.getOffset());
    if (defEl == null) {
      unresolved = true;
      defElement = useElement.getDeclaration();
    } else if (defEl.getDefFile() != null) {
      IResource resource = (IResource) defEl.getDefFile().getAdapter(IResource.class);
      // Reference comparison; when the resource is the marker's own, file keeps the value set in
      // prepareChange.
      if (resource != marker.getResource())
        file = (IFile) resource;
      defElement = defEl;
    } else {
      defElement = defEl;
    }
  }

  /**
   * Must run after prepareChange has filled textChange. Both region groups are applied, then
   * an exit policy is installed on the file document.
   */
  protected void createLinkedPositions() throws BadLocationException, BadPositionCategoryException {
    // The category string from getCategory ties these positions to this fix instance.
    linkedPositions = new DVTLinkedPositionProvider(editor, editor, linkedModel, getCategory(), true, true, textChange);

    //manually creating groups and regions for insert edit
    Collection<IRegion> list = textChange.getRegionsForKey("typeName");
    // The typeName list is absent when no type name was found.
    if (list != null && !list.isEmpty()) {
      for (IRegion region : list) {
        linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
      }
    }

    list = textChange.getRegionsForKey("initialValue");
    if (list != null && !list.isEmpty()) {
      for (IRegion region : list) {
        linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
      }
    }

    linkedPositions.insertExitPolicy(document, null);
  }

  public String getCategory() {
    // Derived from this object's toString, so the category depends on what that returns for the
    // instance.
    return "QuickFixCategory_" + this.toString();
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // Returns a one-element array holding the target file, or null when none was set.
    if (file != null) {
      List<IFile> list = new ArrayList<IFile>();
      list.add(file);
      return list.toArray(new IFile[1]);
    }
    return null;
  }

}
