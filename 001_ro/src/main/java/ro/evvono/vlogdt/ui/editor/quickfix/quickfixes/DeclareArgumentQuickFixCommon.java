/*
 * Builds the change that adds a missing argument to the enclosing function or task declaration.
 * prepareChange calls prepare, which finds the enclosing function and resolves the type and packed
 * range of the undeclared name. prepare then records one insert edit for each declaration of that
 * function and, when it is virtual, for each overriding function. Edits for the same file share
 * one VlogTextFileChange in fileChanges. buildChange wraps those per-file changes in a
 * CompositeChange, ordered by their edit offsets. Subclasses later call linkPositions to turn the
 * declaring file's recorded regions into linked positions.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class DeclareArgumentQuickFixCommon extends AbstractVariableQuickFix {

  /**
   * Created again on each linkPositions call and bound to the declaring file's change.
   */
  protected DVTLinkedPositionProvider linkedPositionProvider;

  /**
   * One linked-mode model per quick fix instance, shared with every provider that instance
   * creates.
   */
  protected LinkedModeModel linkedModeModel = new LinkedModeModel();

  /**
   * Text changes keyed by file resource. Insertion order is kept, and several declarations in one
   * file add their edits to the same change. The map is replaced on each prepare that gets past
   * the scope and project checks.
   */
  protected LinkedHashMap<IResource, VlogTextFileChange> fileChanges;

  /**
   * File of the function definition found in the marker's resource; its change is the one that is
   * linked and applied.
   */
  protected IResource declarationResource;

  /**
   * Document passed to prepare; linked positions are registered against it.
   */
  protected IDocument activeDocument;

  protected DVTEditor activeEditor;

  protected DeclareArgumentQuickFixCommon(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
  }

  @Override
  public String getDisplayString() {
    return "Declare argument '" + sourcePath + "'";
  }

  @Override
  public void prepareChange(IDocument document, boolean showImportPosititions) throws Exception {
    // When prepare returns false, buildChange is skipped and compositeChange keeps whatever value
    // it already had.
    if (!prepare(document, showImportPosititions)) {
      return;
    }

    buildChange();
  }

  /**
   * Sets up the linked positions of the inserted argument declarations.
   * 
   * @param document
   *          the document the linked positions are added to.
   * @throws Exception
   */
  protected void linkPositions(IDocument document) throws Exception {
    // Only the declaring file's change takes part in linking; regions from other files' changes
    // are not linked.
    VlogTextFileChange vlogTextFileChange = fileChanges.get(declarationResource);
    linkedPositionProvider = new DVTLinkedPositionProvider(activeEditor, linkedModeModel, getCategory(), true, fileChanges.get(declarationResource));
    // The regions are copied into a new list before being handed to the provider.
    linkedPositionProvider.addSortedRegions(new ArrayList<>(vlogTextFileChange.getAllRegions()), this.activeDocument, -1);

    linkedPositionProvider.addExitEdit(document, null);
  }

  private void buildChange() {

    // Rebuilt from scratch each time, so changes from an earlier preparation are not carried over.
    compositeChange = new CompositeChange("Quick fix add argument changes");
    List<VlogTextFileChange> changesList = new ArrayList<VlogTextFileChange>(fileChanges.values());
    // Sorts ascending by the offset of each change's root edit, so the composite's order does not
    // depend on map insertion order.
    Collections.sort(changesList, (c1, c2) -> (c1.getEdit().getOffset() - c2.getEdit().getOffset()));
    for (VlogTextFileChange vlogTextFileChange : changesList) {
      compositeChange.add(vlogTextFileChange);
    }
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    Object[] objects = compositeChange.getAffectedObjects();
    // The result has the same length as the affected objects; any object that is not an IFile
    // leaves its slot null.
    IFile[] result = new IFile[objects.length];
    for (int i = 0; i < objects.length; i++) {
      Object object = objects[i];
      if (object instanceof IFile) {
        result[i] = (IFile) object;
      }
    }

    return result;
  }

  /**
   * Identifies the information needed for the change. Fills the <b>fileChanges</b> member variable.
   * 
   * @param document
   *          the document on which the analysis will be made.
   * @param showImportPositions
   *          not used by this method
   * @return <code>True</code> if all the info and changes are OK.
   * @throws QuickFixException
   */
  public final boolean prepare(IDocument document, boolean showImportPositions) throws QuickFixException {
    // Requires defElement to be an RfDefElement; the argument is added to the nearest enclosing
    // function.
    RfFunction enclosingScope = ((RfDefElement) defElement).getEnclosingScope(RfFunction.class);

    if (enclosingScope == null) {
      return false;
    }

    RfProject rfProject = enclosingScope.getRfProject();
    if (rfProject == null) {
      return false;
    }

    IProject project = rfProject.getProject();
    // The early returns above happen before this reset, so fileChanges then still holds whatever
    // an earlier call stored.
    fileChanges = new LinkedHashMap<>();

    // Looks for the function definition inside the marker's own file; if none is found, nothing is
    // prepared.
    RfFunctionDef declMod = VlogQuickFixUtil.getInstance().findFunctionDefInFile(enclosingScope, kind, marker.getResource());
    if (declMod == null) {
      return false;
    }

    declarationResource = declMod.getFileAdapter();
    TypeName typeName = VlogQuickFixUtil.getInstance().resolveSizedTypeName(declMod.getNamedElement(), sourcePath, position.offset, true, true);
    String varType = typeName.getName();
    // A type without a packed range contributes an empty string, so the inserted text simply ends
    // with the name.
    String varDim = typeName.getRange() == null ? "" : typeName.getRange();
    this.activeDocument = document;

    // For a virtual function, each overriding function gets the same argument; the list returned
    // here must accept additions, because the enclosing function is appended last.
    List<RfNamedElement> elements = enclosingScope.isVirtual() ? VlogRfReferencesUtils.collectOverridingFunctions(enclosingScope, true) : new ArrayList<RfNamedElement>();
    elements.add(enclosingScope);

    DocumentManager documentManager = new DocumentManager();
    try {
      // The manager stays active while documents are fetched for each declaration; the finally
      // block deactivates it even on an early false return or an exception.
      documentManager.activate();
      for (RfNamedElement rfNamedElement : elements) {
        Collection<RfDefElement> declarations = ((RfFunction)rfNamedElement).getDeclarations();
        // Functions with no declarations are skipped without failing the whole preparation.
        if (declarations == null || declarations.isEmpty()) {
          continue;
        }
        for (RfDefElement declaration : declarations) {
          // One declaration without a usable change stops preparation; edits already recorded for
          // earlier declarations remain in fileChanges.
          if (!addDeclarationEdit(project, varType, varDim, documentManager, declaration)) {
            return false;
          }
        }
      }
    } finally {
      documentManager.deactivate();
    }
    return true;
  }

  /**
   * Adds the argument declaration edit and its region into the final change (<b>fileChanges</b> member variable).
   * 
   * @param project
   *          the project of the current change
   * @param varType
   *          the argument type
   * @param varDim
   *          the argument size (if the argument is simple type, this parameter will be empty)
   * @param documentManager
   *          the document manager instance. Will be used to get a document for the path which need to be changed
   * @param rfDefElement
   *          the function declaration
   * @return <code>true</code> if a change could be created for the declaration file.
   * @throws QuickFixException
   */
  private boolean addDeclarationEdit(IProject project, String varType, String varDim, DocumentManager documentManager, RfDefElement rfDefElement)
      throws QuickFixException {

    IResource resource = rfDefElement.getFileAdapter();

    VlogTextFileChange vlogTextFileChange = fileChanges.get(resource);
    // The first declaration seen in a file creates that file's change; later declarations in the
    // same file reuse it.
    if (vlogTextFileChange == null) {
      vlogTextFileChange = VlogQuickFixUtil.getInstance().getVlogTextFileChange(rfDefElement);
      fileChanges.put(resource, vlogTextFileChange);
    }

    if (vlogTextFileChange == null) {
      return false;
    }

    // The document is resolved from the declaration's parser path through the active manager, not
    // from the editor.
    IDocument document = documentManager.getDocumentForPath(rfDefElement.getParserPath(), project);
    insertArgument(rfDefElement, varType, varDim, document, vlogTextFileChange);

    return true;
  }

  /**
   * Builds the text for one declaration and inserts it at the end of the existing argument list,
   * or after the header when there is none. The edit is recorded together with the position of the
   * type inside the inserted text.
   */
  private void insertArgument(RfDefElement rfDefElement, String varType, String varDim, IDocument defElementDoc, VlogTextFileChange vlogTextFileChange)
      throws QuickFixException {
    
    InsertEdit edit = null;
    boolean hasArguments = false;
    // Arguments count only when they are declared inside this declaration's own start and end
    // offsets.
    List<RfField> args = rfDefElement.getArgumentsWithPrefix("", 2);
    main_loop:
    if (args != null && !args.isEmpty()) {
      for (RfField rfField : args) {
        if(VlogQuickFixUtil.getInstance().isDeclaredInRange(rfField, rfDefElement.getStartOffset(), rfDefElement.getEndOffset(), rfDefElement.getDefFile())) {
          hasArguments = true;
          break main_loop;
        }
      }
    }

    String replace = null;
   
    if (hasArguments) {
      // Example: with type "int", name "n" and no range, this gives ", int n" after existing
      // arguments and "(int n)" otherwise.
      replace = ", " + varType + " " + sourcePath + varDim;
    } else {
      replace = "(" + varType + " " + sourcePath + varDim + ")";
    }

    IDocument doc = defElementDoc;
    int startOffset = rfDefElement.getStartOffset();
    int offsetStart = startOffset;
    VlogQuickFixUtil vlogQuickFixUtil = VlogQuickFixUtil.getInstance();
    // The insertion point defaults to one before the result of searching for ';' from the
    // declaration start to 1000 characters past its end offset.
    int offsetEnd = vlogQuickFixUtil.findTokenEnd(doc, ";", offsetStart, rfDefElement.getEndOffset() + 1000, false) - 1;
    // If a ')' lies strictly between the start and that point, the text goes before it instead.
    // Parenthesised text is then unwrapped, so "(int n)" becomes "int n" inside an existing "()".
    int indexL = vlogQuickFixUtil.indexOfTokenSimple(doc, ")", offsetStart, offsetEnd, false);
    if (indexL > offsetStart && indexL < offsetEnd) {
      offsetEnd = indexL;
      if(replace.charAt(0) == '(' && replace.charAt(replace.length() -1) == ')') {
      replace = replace.substring(1, replace.length() - 1);
      }
    }
    
    // A final insertion point of -1 aborts this declaration with QuickFixException.
    if (offsetEnd == -1) {
      throw new QuickFixException();
    }

    edit = new InsertEdit(offsetEnd, replace);
    // The region offset is relative to the inserted text. For ", int n" it is 2, with length 3. If
    // the type does not occur in the text, the offset falls back to 0.
    int imageOffset = replace.indexOf(varType);
    if (imageOffset == -1) {
      imageOffset = 0;
    }

    vlogTextFileChange.addRegionEdit(edit, new Region(imageOffset, varType.length()));

  }

  protected String getCategory() {
    // Including toString keeps the category distinct for each quick fix instance.
    return "QuickFixCategory_" + this.toString();
  }

}
