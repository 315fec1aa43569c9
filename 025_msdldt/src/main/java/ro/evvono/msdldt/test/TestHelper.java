package ro.evvono.msdldt.test;

import antlr.Token;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.views.CompileOrderViewLabelProvider;
import ro.evvono.msdldt.model.reflection.views.TypesViewLabelProvider;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.MSDLEditorMessages;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;
import ro.evvono.msdldt.ui.editor.actions.MSDLRenameRefactorAction;

@ForTestingOrDebuggingOnly
public class TestHelper extends ro.evvono.dvt.test.TestHelper {

	/**
	 * Runs once, while INSTANCE is initialized, so the M-SDL plugin must already be loaded when
	 * this class is first touched.
	 */
	private TestHelper() {
		super();
		fPreferenceStore = MSDLPlugin.getInstance().getPreferenceStore();
	}

	/** a single instance to be created for the test helper class */
	private static final TestHelper INSTANCE = new TestHelper();

	/**
	 * This getInstance()method must be used from Tests side rather than simple constructors as
	 * class instances will be kept in a single location for better efficiency of resources.
	 * 
	 * @return a single instance of this TestHelper class
	 */
	@ProductSafe
	public static TestHelper getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the number of nodes in the DVT Outline view
	 */
	public static int getOutlineItemsNumber() {
		// An empty or null outline counts as zero without consulting the tree provider for
		// children.
		Object[] elements = getOutlineData();
		if (elements != null && elements.length > 0)
			return getOutlineItemsNumber(elements);
		return 0;
	}

	/**
	 * This method counts recursive all outline children, and returns the total number of children
	 * @param elements - the outline elements
	 * @return - the total number of elements in outline
	 */
	private static int getOutlineItemsNumber(Object[] elements) {
		// Counts every node at every depth: two roots with three children each gives 2 + 3 + 3 =
		// 8.
		int total = elements.length;
		for (Object object : elements) {
			Object[] childElements = getChildren(object);
			if (childElements != null && childElements.length > 0)
				total += getOutlineItemsNumber(childElements);
		}
		return total;
	}

	/**
	 * Returns the UIRfOutlineTreeViewProvider
	 * 
	 * @return DVTOutlineTreeViewProvider object
	 */
	public static IOutlineTreeViewProvider wrp;
	/**
	 * The provider is cached in a static field on first use, so later calls keep returning the one
	 * taken from the editor active at that moment, even after the editor changes. Tests can reset
	 * wrp to null to force a new lookup.
	 */
	static IOutlineTreeViewProvider getUIRfOutlineTreeViewProvider() {
		if (wrp == null)
		{
			// Assumes an active editor whose outline adapter is a DVTLazyOutlinePage; otherwise
			// the cast or a null along the chain throws.
			DVTLazyOutlinePage view = (DVTLazyOutlinePage) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActiveEditor()
					.getAdapter(IContentOutlinePage.class);
			ILabelProvider labelProvider = view.getLabelProvider();
			// If the label provider is of another type, wrp stays null and the next call retries
			// the lookup.
			if (labelProvider instanceof IOutlineTreeViewProvider) {
				wrp = (IOutlineTreeViewProvider) labelProvider;
			} 
		}
		return wrp;
	}

	/** Returns the text value for the given <code>wrapper</code> element */
	public String getText(Object wrapper) {
		// Throws NullPointerException when no outline tree provider could be obtained.
		return getUIRfOutlineTreeViewProvider().getText(wrapper);
	}

	/** Returns the Image value for the given <code>wrapper</code> element */
	public Image getImage(Object wrapper) {
		return getUIRfOutlineTreeViewProvider().getImage(wrapper);
	}

	/**
	 * @return the outline children of the given <code>wrapper</code> element
	 */
	public static Object[] getChildren(Object wrapper) {
		return getUIRfOutlineTreeViewProvider().getChildren(wrapper);
	}
	
	
	/**
	 * Returns the types hierarchy TypesTreeViewProvider
	 * 
	 * @return Returns the label provider of the type hierarchy
	 */
	public static TypesViewLabelProvider wrp2;
	/**
	 * Created lazily once and reused for every later types-view query.
	 */
	static TypesViewLabelProvider getUIRfTypesTreeViewProvider() {
		if (wrp2 == null)
		{
			wrp2 = new TypesViewLabelProvider();
		}
		return wrp2;
	}

	/** Returns the text value for the given <code>wrapper</code> element */
	public String getTypesText(Object wrapper) {
		return getUIRfTypesTreeViewProvider().getText(wrapper);
	}

	/** Returns the Image value for the given <code>wrapper</code> element */
	public Image getTypesImage(Object wrapper) {
		return getUIRfTypesTreeViewProvider().getImage(wrapper);
	}

	/**
	 * @return the children of the given <code>wrapper</code> element
	 */
	public static Object[] getTypesChildren(Object wrapper) {
		// Returns null, not an empty array, both for non-wrappers and for wrappers without
		// children.
		if (!(wrapper instanceof IDVTElementWrapper))
			return null;
		IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) wrapper;
		if (dvtElementWrapper.hasChildren())
			return dvtElementWrapper.getChildren().toArray();
		return null;
	}
	
	/**
	 * @return the children of the given <code>wrapper</code> Wrapper element 
	 */
	public static Object[] getDesignHierarchyChildren(Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper))
			return null;
		IDVTElementWrapper dvtElementWrapper = (IDVTElementWrapper) wrapper;
		if (dvtElementWrapper.hasChildren())
			return dvtElementWrapper.getChildren().toArray();
		return null;
	}
	
	/**
	 * Get the image by name and wrapper. Note that the wrapper class can change but the image name
	 * is always valid for objects represented by the same class.
	 * @param fieldName - the name of the image field
	 * @param obj - the wrapped element associated to the corresponding field
	 * @return the corresponding image
	 */
	public static Image getImageByFieldName(String fieldName, Object obj) {
		// Named elements answer directly; definition elements are resolved to their named element
		// first. Anything else yields null.
		if (obj instanceof IDVTElementWrapper) {
			Object rfElem = ((IDVTElementWrapper) obj).getRfElement();
			if (rfElem instanceof IRfNamedElement) {
				return ((IRfNamedElement) rfElem).testGetImage(fieldName);
			} else
				if (rfElem instanceof IRfDefElement) {
					return ((IRfDefElement) rfElem).getNamedElement().testGetImage(fieldName);
				}
		}
		return null;
	}

	protected List<String> getFieldNameByDescriptor(java.lang.reflect.Field[] fields,
			ImageDescriptor desc) {
		List<String> returnVal = new ArrayList<String>();
		Field fld = null;
		try {
			for (Field field : fields) {
				fld = field;
				if (fld == null)
					continue;
				// Only public fields typed ImageDescriptor qualify, and the match is by identity,
				// not equals. get(null) reads the static value, so an instance field here throws
				// and turns the whole result into null.
				if ((fld.getModifiers() & Modifier.PUBLIC) != 0
						&& fld.getType() == ImageDescriptor.class && fld.get(null) == desc) {
					returnVal.add(fld.getName());
				}
			}
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
		return returnVal;
	}

	public List<String> getImageDescriptors(Image img) {
		List<String> returnVals = new ArrayList<String>();
		// One image may map to several descriptors, and each descriptor to several field names, so
		// the result can list more than one name.
		List<ImageDescriptor> descArray = DVTImages.imageCache.getImageDescriptors(img);
		for (ImageDescriptor imageDescriptor : descArray) {
			// A null result from getFieldNameByDescriptor would make addAll throw.
			returnVals.addAll(getFieldNameByDescriptor(DVTImages.class.getDeclaredFields(),
					imageDescriptor));
		}
		// A marker string replaces an empty list so callers always get at least one entry.
		if (returnVals.isEmpty())
			returnVals.add("IMAGE_WAS_NOT_LOADED");
		return returnVals;
	}

	public static String getFieldNameByImage(Image image, String name) {
		List<String> fieldNames = getInstance().getImageDescriptors(image);
		String retVal = null;
		// An empty name means "any": the first field name is returned. Otherwise only an exact
		// match counts; the last match wins, and no match gives the marker string.
		if (name.equals("") && !fieldNames.isEmpty())
			return (String) fieldNames.get(0);
		for (String imageName : fieldNames) {
			if (name.equals(imageName))
				retVal = imageName;
		}
		if (retVal == null) {
			retVal = "IMAGE_WAS_NOT_LOADED";
		}
		return retVal;
	}
	
	public static void addNameConvention(String section, String nameConvention, String patternName,
			String backgroundPattern, String foregroundPattern, boolean active, IProject iProj)
			throws IOException, CoreException {
		// Fixes the language section to M-SDL for the inherited general overload.
		addNameConvention("M-SDL", section, nameConvention, patternName, backgroundPattern, foregroundPattern, active, iProj);
	}

	public static CompileOrderViewLabelProvider wrp6;

	/**
	 * Lazily created once and reused, like the other view providers.
	 */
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
		// Unlike getTypesChildren, this checks getChildren() for null instead of hasChildren(), so
		// an empty child collection yields an empty array rather than null.
		if (wrapper != null) {
			if (wrapper instanceof IDVTElementWrapper
					&& ((IDVTElementWrapper) wrapper).getChildren() != null) {
				return ((IDVTElementWrapper) wrapper).getChildren().toArray();
			}
			return null;
		}

		return null;
	}
	
	public static IDVTProject getMSDLProject (IProject iProj) {
		return MSDLModelManager.getInstance().getModel().getMSDLProject(iProj);
	}

	/**
	 * This class represents an 'Identifier'. It stores the text and position of a token.
	 */
	public static class Identifier {
		private String		text;
		private String		filename;
		private int			line;
		private int			column;

		/**
		 * Constructor
		 * 
		 * @param token
		 *            the Token to take the text and position from
		 */
		public Identifier(Token token) {
			text = token.getText();
			line = token.getLine();
			column = token.getColumn();
			filename = token.getFilename();
		}

		public String getFilename() {
			return filename;
		}

		public String getText() {
			return text;
		}

		public int getLine() {
			return line;
		}

		public int getColumn() {
			return column;
		}
	}

	/** storage of the collected identifiers in the token stream */
	private static List<Identifier>	fIdentifiers;

	/**
	 * Collector for a token from the token stream e.g. as provided by ANTLR.
	 * 
	 * @param token
	 *            the collected token to process and store as an Identifier in the storage
	 *            internally defined here ; ignore call if initIdentifiers() wasn't first called
	 * @see initIdentifiers
	 */
	@ProductSafe
	public static void collectToken(Token token) {
		// Collection is off until initIdentifiers() creates the list; tokens seen before that are
		// dropped.
		if (fIdentifiers == null) { return; }

		fIdentifiers.add(new Identifier(token));
	}

	/**
	 * Flush/clear the storage of previously collected Identifiers
	 * 
	 * @see getIdentifiers()
	 */
	public static void clearIdentifiers() {
		// Throws NullPointerException if initIdentifiers() was never called.
		fIdentifiers.clear();
	}

	/**
	 * Initiate the storage of collected Identifiers to receive new data
	 * 
	 * @see collectToken(): <BR>
	 *      will store via that method any encountered token as a valid Identifier
	 */
	public static void initIdentifiers() {
		// Replaces any earlier list, so identifiers gathered so far are lost to this class, though
		// callers still holding the old list keep it.
		fIdentifiers = new ArrayList<Identifier>();
	}
	
	/**
	 * @return the collected Identifiers
	 */
	public static List<Identifier> getIdentifiers() {
		// Null until initIdentifiers() has been called.
		return fIdentifiers;
	}

	/**
	 * Method to test doubleClick action on an editor. The action is invoked on the editor and the
	 * actual selected text is compared to a reference.
	 * 
	 * @return an empty string if test passes, otherwise a description of the mismatch
	 */
	public static String doubleClick(int dbClickLineNo, int dbClickOffset, int refStartLineNo,
			int refStartOffset, int refEndLineNo, int refEndOffset) {
		try {
			
			MSDLEditor currentEditor = (MSDLEditor) PlatformUI.getWorkbench().
					 getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			
			IDocument doc = (IDocument) currentEditor.getDocumentProvider()
					.getDocument(currentEditor.getEditorInput());

			// Callers pass 1-based line and column numbers; computeOffset is called with 0-based
			// values.
			int dbClickEditorOffset = getInstance().computeOffset(
					currentEditor, dbClickLineNo - 1, dbClickOffset - 1);

			MSDLSourceViewerConfiguration ddsc = currentEditor.testGetSourceViewerConfiguration();
			ISourceViewer sourceViewer = currentEditor.testGetSourceViewer();
			
			// The strategy is requested for the content type "__dftl_partition_content_type"
			// regardless of where the click lands.
			ITextDoubleClickStrategy doubleClickStrategy = ddsc.getDoubleClickStrategy(sourceViewer,
					"__dftl_partition_content_type");
			
			// this needs to be selected first in the editor (even if the current selection is the same)
			currentEditor.selectAndReveal(dbClickEditorOffset, 1);
			
			// select the word
			doubleClickStrategy.doubleClicked(sourceViewer);
			
			// The actual positions are computed only for the mismatch message; the pass test
			// compares raw offset and length.
			int actStartLineNo, actStartOffset, actEndLineNo, actEndOffset;

			Point point = sourceViewer.getSelectedRange();
			actStartLineNo = doc.getLineOfOffset(point.x) + 1;
			actStartOffset = point.x - doc.getLineOffset(actStartLineNo - 1);
			// The end is the offset just past the selection, so a selection ending at a line break
			// reports the following line.
			actEndLineNo = doc.getLineOfOffset(point.x + point.y) + 1;
			actEndOffset = point.x + point.y
					- doc.getLineOffset(actEndLineNo - 1);

			int refStartOffsetInDoc = getInstance().computeOffset(
					currentEditor, refStartLineNo - 1, refStartOffset - 1);
			int refLength = getInstance().computeLengthInDocument(
					currentEditor, refStartLineNo - 1, refStartOffset - 1, refEndLineNo - 1, refEndOffset - 1);

			// Passing requires the same start offset and the same length as the reference range.
			if (point.x != refStartOffsetInDoc || point.y != refLength) { // if a difference did occur..
				return "Mismatch for double click at  ["
						+ dbClickLineNo + ", " + dbClickOffset + "]"
						+ " :\n"
						+ "Selection reference was : start ["
						+ refStartLineNo + ", " + refStartOffset + "]" + ", end ["
						+ refEndLineNo + ", " + refEndOffset + "]"
						+ "\n"
						+ "Actual  selection was    : start ["
						+ actStartLineNo
						+ ", "
						+ actStartOffset
						+ "]"
						+ ", end ["
						+ actEndLineNo
						+ ", "
						+ actEndOffset
						+ "]"
						+ "\n";
			} else {
				return "";
			}
		}

		catch (Exception e) {
			// Any failure, including a non-MSDL active editor, is returned as text, so a null
			// message yields null instead of a description.
			return e.getMessage();
		}

	}// doubleClick

	/**
	 * Method to simulate selection of text on an editor. Takes caller-provided starting and ending
	 * line/column positions and highlights the corresponding text within the active editor's text
	 * 
	 * @return the length of the selected text
	 */
	public static int selectText(int startLineNo, int startLineCol,
			int endLineNo, int endLineCol) {

		int selectedTextLength = 0;
		
		MSDLEditor currentEditor = (MSDLEditor) PlatformUI.getWorkbench().
						 getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	
		// Inputs are 1-based; the end position is exclusive, so (1,1)-(1,5) selects 4 characters
		// on the first line.
		int startSelOffset = getInstance().computeOffset(
				currentEditor, startLineNo - 1, startLineCol - 1);
		int endSelOffset = getInstance().computeOffset(
				currentEditor, endLineNo - 1, endLineCol - 1);
		// An end before the start gives a negative length, which is passed on unchanged.
		selectedTextLength = endSelOffset - startSelOffset;

		currentEditor.selectAndReveal(startSelOffset, selectedTextLength);

		return selectedTextLength;
	}

	/**
	 * Returns a progress monitor that ignores all progress and is never canceled
	 */
	public static IProgressMonitor getMonitor() {
		IProgressMonitor monitor = new IProgressMonitor() {
			public void worked(int work) {
			}

			public void subTask(String name) {

			}

			public void setTaskName(String name) {

			}

			public void setCanceled(boolean value) {

			}

			// Never reports cancellation, so operations driven with this monitor always run to
			// completion.
			public boolean isCanceled() {

				return false;
			}

			public void internalWorked(double work) {

			}

			public void done() {

			}

			public void beginTask(String name, int totalWork) {

			}

		};
		return monitor;

	}
	
	/**
	 * Take the preference store of the M-SDL plugin
	 * @return - the Preference Store
	 */
	public static IPreferenceStore getPreferenceStore() {
		// Returns the M-SDL plugin store assigned in the private constructor.
		return getInstance().fPreferenceStore;
	}
	
	/**
	 * Execute a refactoring rename in the provided editor
	 * @param editor - the provided editor
	 */
	public static void executeRefactoringRename(DVTEditor editor) {
		// The "RefactorRename." prefix selects the action's resource bundle keys.
		RenameRefactorAction rnf = new  MSDLRenameRefactorAction(MSDLEditorMessages.getResourceBundle(),
				"RefactorRename.", editor);
		rnf.run();
	}

}
