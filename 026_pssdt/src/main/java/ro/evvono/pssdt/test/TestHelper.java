/*
 * Provides test access, as one shared instance, to the language editor's UI and model: outline,
 * types and compile-order tree labels and children, and image lookups that map a shown image back
 * to the names of its descriptor fields. It also drives editor actions (double-click selection,
 * text selection, rename refactoring) and checks their results against 1-based line and column
 * numbers. Naming conventions, solver console text and tokens collected during parsing are also
 * handled here. The label providers are created or fetched lazily and cached in static fields, so
 * later calls reuse the first ones. The outline ones come from the active editor, so an editor
 * must be open and active before the outline methods run.
 */
package ro.evvono.pssdt.test;

import antlr.Token;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.reflection.elaboration.util.SolverConsole;
import ro.evvono.pssdt.model.reflection.elaboration.util.SolverConsoleRegistry;
import ro.evvono.pssdt.model.reflection.views.CompileOrderViewLabelProvider;
import ro.evvono.pssdt.model.reflection.views.TypesViewLabelProvider;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.PSSEditorMessages;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;
import ro.evvono.pssdt.ui.editor.actions.PSSRenameRefactorAction;

@ForTestingOrDebuggingOnly
public class TestHelper extends ro.evvono.dvt.test.TestHelper {


  /**
   * Created eagerly with the class, so the plugin's preference store must be available when the
   * class is loaded.
   */
  static private TestHelper instance = new TestHelper();

  static public final TestHelper getInstance() {
    return instance;
  }

  /**
   * Filled lazily by getUIRfOutlineTreeViewProvider from the first active editor's outline page,
   * then kept for all later calls.
   */
  public static IOutlineTreeViewProvider wrp;
  public static TypesViewLabelProvider wrp2;
  public static CompileOrderViewLabelProvider wrp6;

  private TestHelper() {
    // The constructor takes the plugin's preference store once; getPreferenceStore returns this
    // store through the shared instance.
    fPreferenceStore = PSSPlugin.getDefault().getPreferenceStore();
  }

  /**
   * The root the types view shows: the object the base helper reports as the current one.
   */
  public Object getTypesRoot() {
    return ro.evvono.dvt.test.TestHelper.getInstance().getCurrentObject();
  }


  /**
   * Counts every node of the outline tree, not only the roots; an editor with no outline roots
   * gives 0.
   */
  public static int getOutlineItemsNumber() {


    Object[] rootElements = getOutlineData();

    if (rootElements != null && rootElements.length > 0) {
      return getOutlineItemsNumber(rootElements);
    }

    return 0;
  }

  /**
   * The roots of the active editor's outline: the outline children of the edited file.
   */
  static Object[] getOutlineData() {
    DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getActivePage().getActiveEditor();
    return getInstance().getChildren(editor.getFile());
  }

  /**
   * Adds this level's count to the counts of all descendants found through getChildren. For
   * example, two roots where one has three leaf children give 2 + 3 = 5.
   */
  private static int getOutlineItemsNumber(Object[] elements) {
    int number = elements.length;

    for (Object element : elements) {
      Object[] nodeChildren = getInstance().getChildren(element);
      if (nodeChildren != null && nodeChildren.length > 0) {
        number += getOutlineItemsNumber(nodeChildren);
      }
    }

    return number;
  }

  /**
   * The first call needs the active editor's outline adapter to be a DVTLazyOutlinePage. If its
   * label provider is not an IOutlineTreeViewProvider, nothing is cached and null is returned,
   * which getText, getImage and getChildren then dereference.
   */
  static IOutlineTreeViewProvider getUIRfOutlineTreeViewProvider() {

    if (wrp == null) {

      DVTLazyOutlinePage pssOutlinePage = (DVTLazyOutlinePage) PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getActivePage().getActiveEditor()
          .getAdapter(IContentOutlinePage.class);

      ILabelProvider labelProvider = (ILabelProvider) pssOutlinePage.getLabelProvider();

      if (labelProvider instanceof IOutlineTreeViewProvider) {

        wrp = (IOutlineTreeViewProvider) labelProvider;

      }



    }

    return wrp;
  }

  public String getText(Object wrapper) {

    return getUIRfOutlineTreeViewProvider().getText(wrapper);
  }

  public Image getImage(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getImage(wrapper);
  }


  @Override
  public Object[] getChildren(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getChildren(wrapper);
  }

  static TypesViewLabelProvider getUIRfTypesTreeViewProvider() {
    if (wrp2 == null) {
      wrp2 = new TypesViewLabelProvider();
    }

    return wrp2;
  }

  public String getTypesText(Object wrapper) {

    return getUIRfTypesTreeViewProvider().getText(wrapper);

  }

  public Image getTypesImage(Object wrapper) {
    return getUIRfTypesTreeViewProvider().getImage(wrapper);
  }

  /**
   * Returns null both for objects that are not element wrappers and for wrappers without children,
   * so callers cannot tell an empty wrapper from an unknown object.
   */
  public static Object[] getTypesChildren(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }

    IDVTElementWrapper rfElement = (IDVTElementWrapper) wrapper;

    if (rfElement.hasChildren()) {
      return rfElement.getChildren().toArray();
    }

    return null;
  }



  public static Object[] getDesignHierarchyChildren(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }

    IDVTElementWrapper rfElement = (IDVTElementWrapper) wrapper;

    if (rfElement.hasChildren()) {
      return rfElement.getChildren().toArray();
    }

    return null;
  }


  /**
   * Only wrapped elements are looked at. A named element answers directly, a definition element
   * answers through its named element, and anything else yields null.
   */
  public static Image getImageByFieldName(String fieldName, Object with) {
    Image image = null;
    if (with instanceof IDVTElementWrapper) {
      Object element = ((IDVTElementWrapper) with).getRfElement();

      if (element instanceof IRfNamedElement) {
        image = ((IRfNamedElement) element).testGetImage(fieldName);

      } else if (element instanceof IRfDefElement) {
        image = ((IRfDefElement) element).getNamedElement().testGetImage(fieldName);
      }
    }

    return image;
  }


  /**
   * Reads only the static value of each public field (get(null)) and matches by identity (==), not
   * equals, so only the very descriptor instance registered in the field matches. Access or
   * argument errors make the whole result null instead of a partial list.
   */
  protected List<String> getFieldNameByDescriptor(Field[] ourFields,
      ImageDescriptor imageDescriptor) {
    List<String> resultFieldName = new ArrayList<String>();

    try {
      for (Field ourField : ourFields) {
        if (ourField != null && (ourField.getModifiers() & Modifier.PUBLIC) != 0) {
          if (ourField.getType() == ImageDescriptor.class
              && ourField.get(null) == imageDescriptor) {
            resultFieldName.add(ourField.getName());
          }
        }
      }
    } catch (IllegalArgumentException ignores) {
      return null;
    } catch (IllegalAccessException ignores) {
      return null;
    }

    return resultFieldName;
  }

  public List<String> getImageDescriptors(Image image) {
    List<String> result = new ArrayList<String>();

    // The image cache maps the image back to the descriptors it was created from.
    List<ImageDescriptor> imageDescriptors = DVTImages.imageCache.getImageDescriptors(image);

    for (ImageDescriptor imageDescriptor : imageDescriptors) {

      // Several fields may hold the same descriptor instance, so one image can give more than one
      // field name.
      result.addAll(getFieldNameByDescriptor(DVTImages.class.getDeclaredFields(), imageDescriptor));
    }

    if (result.isEmpty()) {
      // The placeholder keeps the list non-empty, so callers can always read its first element.
      result.add("IMAGE_WAS_NOT_LOADED");
    }

    return result;
  }

  public static String getFieldNameByImage(Image image, String imageDescriptorFieldNameExpected) {
    List<String> imageDescriptorFieldNameList = TestHelper.getInstance()
        .getImageDescriptors(image);

    String imageDescriptorFieldName = null;

    // Because getImageDescriptors never returns an empty list, an empty expected name always
    // yields the first name found, or the placeholder.
    if (imageDescriptorFieldNameExpected.equals("") && !imageDescriptorFieldNameList.isEmpty()) {
      return imageDescriptorFieldNameList.get(0); 
    }
    
    // Only confirms that the expected name is among the found names; the returned value is either
    // that name or the placeholder.
    for (String imageName : imageDescriptorFieldNameList) {
      if (imageDescriptorFieldNameExpected.equals(imageName)) {
        imageDescriptorFieldName = imageName;
      }
    }

    if (imageDescriptorFieldName == null) {
      imageDescriptorFieldName = "IMAGE_WAS_NOT_LOADED";
    }


    return imageDescriptorFieldName;
  }





  public static void addNameConvention(String nameConvType, String nameConvKind, String pattern,
      String exp, String errorMsg, boolean activate, IProject iproject)
      throws IOException, CoreException {

    addNameConvention("PSS", nameConvType, nameConvKind, pattern, exp, errorMsg, activate,
        iproject);
  }


  /**
   * Adds a naming convention of the language to the project's conventions and saves them.
   */
  private static void addNameConvention(String language, String nameConvType, String nameConvKind,
      String pattern, String exp, String errorMsg, boolean activate, IProject iproject)
      throws IOException, CoreException {
    // The existing project conventions are loaded first, so the saved list holds them plus the new
    // one rather than replacing them.
    List<Convention> conventions = new ArrayList<>();
    ConventionStoreUtil.loadProjectConventions(conventions, iproject);
    ConventionStoreUtil.addConvention(conventions,
        new Convention(pattern, errorMsg, nameConvType, language, nameConvKind, activate, exp));
    ConventionStoreUtil.saveConventions(conventions, iproject);
  }

  static CompileOrderViewLabelProvider getLoadOrderViewProvider() {
    if (wrp6 == null) {
      wrp6 = new CompileOrderViewLabelProvider();
    }
    return wrp6;
  }

  public static String getLoadOrderName(Object wrapper) {
    return getLoadOrderViewProvider().getText(wrapper);
  }

  public static Object[] getCompileOrderChildren(Object wrapper) {
    Object[] childrenElements = null;

    if (wrapper == null) {
      return null;
    }


    // Unlike getTypesChildren, a wrapper whose child collection is empty but not null yields an
    // empty array here, not null.
    if (wrapper instanceof IDVTElementWrapper
        && ((IDVTElementWrapper) wrapper).getChildren() != null) {
      childrenElements = ((IDVTElementWrapper) wrapper).getChildren().toArray();
    }

    return childrenElements;
  }

  public static IDVTProject getPSSProject(IProject iProject) {
    return PSSModelManager.getInstance().getPSSModel().getPSSProject(iProject);
  }


  // parser test data handling begin

  private static List<Identifier> fIdentifiers;

  public static class Identifier {

    private String text;
    private String filename;
    private int line, column;

    public Identifier(Token aToken) {
      text = aToken.getText();
      line = aToken.getLine();
      column = aToken.getColumn();
      filename = aToken.getFilename();
    }

    public String getFilename() {
      return filename;
    }

    public String getText() {
      return text;
    }

    /**
     * @return the line
     */
    public int getLine() {
      return line;
    }

    /**
     * @return the column
     */
    public int getColumn() {
      return column;
    }

  }

  @ProductSafe
  public static void collectToken(Token aToken) {
    // first check if we are actually interested in this token
    if (fIdentifiers == null)
      return;
    // A token's text, line, column and file name are copied when it arrives, so later changes to
    // the token do not affect the collected list.
    Identifier crtId = new Identifier(aToken);

    fIdentifiers.add(crtId);
  }

  public static void clearIdentifiers() {
    // initIdentifiers must have run first; until it does the list is null.
    fIdentifiers.clear();
  }

  /**
   * Until this runs, collectToken drops every token; calling it again starts a fresh list and
   * discards the old one.
   */
  public static void initIdentifiers() {
    fIdentifiers = new ArrayList<Identifier>();
  }

  public static List<Identifier> getIdentifiers() {
    return fIdentifiers;
  }


  // parser test data handling end

  /**
   * Performs a double click action at a given location, and checks for the result
   * 
   * @param dbClickLineNo double click line number
   * @param dbClickOffset double click offset
   * @param refStartLineNo expected reference start line number
   * @param refStartOffset expected reference start line offset
   * @param refEndLineNo expected reference end line number
   * @param refEndOffset expected reference end line offset
   * @return an empty string if no errors where encountered, otherwise an error message
   */
  public static String doubleClick(int dbClickLineNo, int dbClickOffset, int refStartLineNo,
      int refStartOffset, int refEndLineNo, int refEndOffset) {
    try {
      PSSEditor editor = (PSSEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
          .getActivePage().getActiveEditor();

      IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());


      // Arguments are 1-based; getOffsetIn takes 0-based line and column, hence the -1.
      int dbCLickOffset =
          TestHelper.getInstance().getOffsetIn(editor, dbClickLineNo - 1, dbClickOffset - 1);

      PSSSourceViewerConfiguration configuration = editor.testGetSourceViewerConfiguration();

      ISourceViewer sourceViewer = editor.testGetSourceViewer();

      ITextDoubleClickStrategy ds =
          configuration.getDoubleClickStrategy(sourceViewer, IDocument.DEFAULT_CONTENT_TYPE);

      // A one-character selection places the caret at the click position before the strategy runs,
      // since the strategy works on the viewer's current selection.
      editor.selectAndReveal(dbCLickOffset, 1);
      
      ds.doubleClicked(sourceViewer);

      // x is the start offset of the new selection and y its length.
      Point selRange = sourceViewer.getSelectedRange();

      int actualStartLineNo = doc.getLineOfOffset(selRange.x) + 1;
      int actualStartOffset = selRange.x - doc.getLineOffset(actualStartLineNo - 1);

      // The end position is the offset just past the selection, x + y, turned into a line and
      // column the same way.
      int actualEndLineNo = doc.getLineOfOffset(selRange.x + selRange.y) + 1;
      int actualEndOffset =
          selRange.x + selRange.y - doc.getLineOffset(actualEndLineNo - 1);

      // The reference start and length are computed with the same offset function as the click
      // position, so both sides use the editor's own line and column to offset mapping.
      int refStartOffsetInDoc =
          TestHelper.getInstance().getOffsetIn(editor, refStartLineNo - 1, refStartOffset - 1);
      int refLength = TestHelper.getInstance().computeLengthInDocument(editor, refStartLineNo - 1,
          refStartOffset - 1, refEndLineNo - 1, refEndOffset - 1);

      // A match needs both the start offset and the length to agree; the actual line and column
      // values are used only in the mismatch message.
      if (selRange.x == refStartOffsetInDoc && selRange.y == refLength) {
        return "";
      } else {
        return new StringBuilder()
            .append("Mismatch for double click at ") //$NON-NLS-1$
            .append(" [") //$NON-NLS-1$
            .append(dbClickLineNo).append(", ") //$NON-NLS-1$
            .append(dbClickOffset) //
            .append("] :\n") //$NON-NLS-1$
            .append("Selection reference was : ") //$NON-NLS-1$
            .append("start [").append(refStartLineNo) //$NON-NLS-1$
            .append(", ").append(refStartOffset) //$NON-NLS-1$
            .append("], end [") //$NON-NLS-1$
            .append(refEndLineNo).append(", ") //$NON-NLS-1$
            .append(refEndOffset) //
            .append("]\n") //$NON-NLS-1$
            .append("Actual  selection was    : ") //$NON-NLS-1$
            .append("start [") //$NON-NLS-1$
            .append(actualStartLineNo).append(", ") //$NON-NLS-1$
            .append(actualStartOffset) //
            .append("], end [") //$NON-NLS-1$
            .append(actualEndLineNo).append(", ") //$NON-NLS-1$
            .append(actualEndOffset) //
            .append("]\n") //$NON-NLS-1$
            .toString();
      }
    } catch (Exception ex) {
      // Any failure, such as a cast error when the active editor is not of the expected type, is
      // turned into its message and returned in place of a mismatch report.
      return ex.getMessage();
    }
  }

  /**
   * Selects text in PssEditor.
   * 
   * @param startLineNo
   *          - selection starting line number.
   * @param startLineCol
   *          - column number start of selection.
   * @param endLineNo
   *          - end line number of selection.
   * @param endLineCol
   *          - end column number of selection.
   * @return length of the selected text
   */
  public static int selectText(int startLineNo, int startLineCol, int endLineNo, int endLineCol) {
    int selectedTextLength = 0;

    PSSEditor vhdlEditor = (PSSEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getActivePage().getActiveEditor();

    int startSelOffset =
        TestHelper.getInstance().getOffsetIn(vhdlEditor, startLineNo - 1, startLineCol - 1);
    int endSelOffset =
        TestHelper.getInstance().getOffsetIn(vhdlEditor, endLineNo - 1, endLineCol - 1);

    // The length is the difference of the two document offsets. For example, start offset 100 and
    // end offset 112 select 12 characters; an end before the start gives a negative length.
    selectedTextLength = endSelOffset - startSelOffset;

    vhdlEditor.selectAndReveal(startSelOffset, selectedTextLength);
    return selectedTextLength;
  }

  /**
   * Length in the document of the range from the start line and column to the end line and
   * column (0-based).
   */
  int computeLengthInDocument(DVTEditor editor, int startLine, int startColumn, int endLine,
      int endColumn) {
    return getOffsetIn(editor, endLine, endColumn) - getOffsetIn(editor, startLine, startColumn);
  }

  @Override
  public IPreferenceStore getPreferenceStore() {
    // Reads the store of the shared instance, so every caller gets the plugin's store taken in the
    // constructor.
    return getInstance().fPreferenceStore;
  }

  public static void executeRefactoringRename(DVTEditor targetEditor) {

    // The action runs at once against the given editor; which element it renames is decided by
    // that editor's current state.
    RenameRefactorAction rra = new PSSRenameRefactorAction(PSSEditorMessages.getResourceBundle(),
        "RefactorRename.", targetEditor); //$NON-NLS-1$

    // run the action
    rra.run();

  }

  public static void clearSolverConsole(IProject iProject) {
    // Getting the console from the registry for the project is all that is done; cleaning it has
    // no other preconditions here.
    SolverConsole console = SolverConsoleRegistry.getConsole(iProject);
    console.clean();
  }

  public Collection<? extends String> getSolverConsoleContent(IProject iProject) {
    SolverConsole console = SolverConsoleRegistry.getConsole(iProject);
    String consoleContent = console.testGetConsoleContent();
    // String.split drops trailing empty strings, so a final newline adds no empty line, while
    // empty content yields a single empty string.
    return Arrays.asList(consoleContent.split("\n"));
  }


}
