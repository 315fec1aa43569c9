/*
 * Provides a TestHelperCommon whose overrides do no work. Void methods return at once, and queries
 * answer null, zero, false or an empty list, so a call through this class has no side effects. A
 * single instance is created when the class loads and is returned by getInstance. Timing figures
 * sit in public fields that other code writes. Two static checks read process environment
 * variables to decide unlimited cache size and test mode.
 */
package ro.evvono.dvt.test;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.json.JSONObject;

import ro.evvono.dvt.ui.editor.DVTEditor;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {

	/**
	 * The constructor is protected rather than private so that subclasses can be created. Outside
	 * them, getInstance is the only way to get an object.
	 */
	protected TestHelper() {}
	
	/**
	 * Built eagerly when the class initialises, so getInstance needs no locking and always returns
	 * this same object.
	 */
	private static final TestHelper INSTANCE = new TestHelper();
	
	@ProductSafe
	public static TestHelper getInstance() {
		return INSTANCE;
	}
	
	@ProductSafe
	public static long value;

	/** Time of the last parse of a build, in ms; set by the build contributors. */
	@ProductSafe
	public static double fParseTime;

	/** Time spent creating auto-linked resources, in ms, summed over the builds. */
	@ProductSafe
	public static double fAutoLinkTime;

	/** Time of the last auto-indent edit, in ms. */
	@ProductSafe
	public double fAutoIndentTime;

	/** When the keyword rule scanned its last token (System.currentTimeMillis()). */
	@ProductSafe
	public static long fLastTokenTime;

	/** The preference store of the language plugin; set by the language test helpers. */
	protected IPreferenceStore fPreferenceStore;
	
	/**
	 * Returns null rather than an empty list, so a caller must check for null before iterating.
	 * The other list and array queries here do the same, except getStringResults.
	 */
	@Override
	public List<String> findNamesByImage(Image image) {
		return null;
	}
	
	@Override
	@ProductSafe
	public void prepare() {
	}

	@Override
	public void addListener(ITestHelperListener listener) {
	}

	@Override
	public ICompletionProposal[] getCompletionProposals(int row, int col) {
		return null;
	}
	
	@Override
	public void cleanup() {

	}

	/**
	 * Answers false, so a caller that polls this for pending work sees none on its first call.
	 */
	@Override
	public boolean hasPendingWork() {
		return false;
	}

	@Override
	public void performEdit(int offset, int length) {
	}

	@Override
	public void moveCaret(int offset, int length) {

	}

	@Override
	public List<String> getProjectNames() {
		return null;
	}

	@Override
	public String getCurrentFileName() {
		return null;
	}

	/**
	 * Offset 0 is also the start of a document, so a caller cannot tell this answer from a caret
	 * really placed there.
	 */
	@Override
	public int getCaretOffset() {
		return 0;
	}

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public void selectRange(int caretOffset, int i) {
	}

	@Override
	public void closeEditors() {
	}

	@Override
	public void openFileAt(String filePath, int offset, boolean openInMultipleEditorsTogether) {
	}

	/**
	 * Returns 0 for any pair of sizes, which reads as no difference even for 100 against 80.
	 */
	@Override
	public double computePercentageDifference(double currentSize, double restoredSize) {
		return 0;
	}

	@Override
	public String getLabel(Object item) {
		return null;
	}

	@Override
	public Image getImage(Object item) {
		return null;
	}

	@Override
	public String getDescription(Object item) {
		return null;
	}

	@Override
	public Object[] getChildren(Object selected) {
		return null;
	}

	@Override
	public String getTooltip(Object item) {
		return null;
	}

	@Override
	public Image getIconImage(Object item) {
		return null;
	}

	@Override
	public String getTypeName(Object item) {
		return null;
	}

	@Override
	public void resetState() {

	}

	@Override
	public void configureOptions(boolean updateDefs, boolean updateOnStart, boolean autoBuild) {
	}

	@Override
	public void openProject(IProject runner) {
	}

	/**
	 * Ignores the timeout and returns null at once instead of waiting for any text.
	 */
	@Override
	public String getTextAt(String file, int start, int length, int timeout) {
		return null;
	}

	@Override
	public void clearConsole() {
	}

	@Override
	public String getConsoleText() {
		return null;
	}

	@Override
	public JSONObject getJsonAt(int start, int length, boolean copyAll) {
		return null;
	}

	@Override
	public void setVerbose(boolean b) {
	}

	@Override
	public void startDebugger() {

	}

	@Override
	public void stopDebugger() {

	}

	@Override
	public void resetDebugger() {
	}


	@Override
	public void scrollTo(int start, int length) {
	}

	@Override
	public void setCaretPosition(int start, int length) {
	}

	/**
	 * Answers false for any list, including an empty one, so no objection is ever reported as
	 * raised through this class.
	 */
	@Override
	public boolean hasObjections(Objection ... list) {
		return false;
	}

	/**
	 * Drops nothing and answers false for every list.
	 */
	@Override
	public boolean dropObjections(Objection ... list) {
		return false;
	}

	@Override
	public Object[] getSelectionChildren(Object selected) {
		return null;
	}

	@Override
	public Image getSelectionImage(Object item) {
		return null;
	}

	@Override
	public String getSelectionName(Object item) {
		return null;
	}

	/**
	 * Does nothing and never throws the CoreException it declares.
	 */
	@Override
	public void runProjectWithObjections(IProject runner, String project, Objection... list) throws CoreException {
	}

	@Override
	public void runTestScenario(String testName, String symbolName, boolean waitForProblems, String launcherName,
			boolean optimized, String launchName, String guiType) throws Exception {
	}

	@Override
	public void runAllTests() throws Exception {
	}

	@Override
	public void registerView(ViewPart viewPart) {
	}

	@Override
	public void applyEdit(int start, int length, int numberOfLines, AbstractTextEditor editor) {
	}

	@Override
	public void setEditorVisible(boolean visible) {
	}

	/**
	 * Returns null straight away, whatever the timeout.
	 */
	@Override
	public ICompletionProposal[] getProposalsAt(int start, int timeout) {
		return null;
	}

	@Override
	public int getOffsetIn(DVTEditor editor, int start, int timeout) {
		return 0;
	}

	@Override
	public void selectNode(String name) {
	}

	@Override
	public IHyperlink getConsoleHyperlink(String text, int timeout) {
		return null;
	}

	@Override
	public Object getCurrentObject() {
		return null;
	}

	@Override
	public IViewPart findView(String viewName) {
		return null;
	}

	@Override
	public boolean isNodeVisible(String glob, String projectName) {
		return false;
	}

	@Override
	public void selectItems(String... items) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void replaceText(IDocument iDFADocument, int offset, int length, String newText) {
	}

	@Override
	public boolean isFileOpen(String name) {
		return false;
	}

	@Override
	public IViewPart openView(String viewId) {
		return null;
	}

	@Override
	public void setNameList(Collection<String> list) {
	}

	@Override
	public List<String> getStoredNames() {
		return null;
	}

	@Override
	public void addNameList(Collection<String> list) {
	}

	/**
	 * Whether the test run asks for the model's cached lists without a size limit, through
	 * DVT_TEST_UNLIMITED_CACHE_SIZE=true.
	 */
	@ProductSafe
	public static boolean isUnlimitedCacheSize() {
		// Boolean.parseBoolean gives true only for the text true in any letter case. An unset
		// variable yields null, which parses as false, and so does any other text such as 1 or
		// yes.
		return Boolean.parseBoolean(System.getenv("DVT_TEST_UNLIMITED_CACHE_SIZE"));
	}

	/**
	 * Reads the flag and the environment again on every call with no caching, so a change to
	 * pluginPathSet shows in the next answer.
	 */
	@ProductSafe
	public static boolean isTestMode() {
		// Test mode needs the inherited plugin path flag set and DVT_VSCODE_TEST_MODE unset; if that
		// variable is present at all, even empty, the result is false.
		if (pluginPathSet && System.getenv("DVT_VSCODE_TEST_MODE") == null ) {
			return true;
		}
		return false;
	}

	@Override
	public org.eclipse.jface.text.hyperlink.IHyperlink[] getHyperlinks(int start, int timeout) {
		return null;
	}

	@Override
	public org.eclipse.jface.text.hyperlink.IHyperlink[] getInlineHyperlinks(int start, int timeout) {
		return null;
	}

	@Override
	public org.eclipse.jface.text.hyperlink.IHyperlink[] getHyperlinksByText(int start, int timeout, String targetText) {
		return null;
	}

	@Override
	public void refreshViews() {
	}

	/**
	 * Unlike the queries that return null, this one gives an immutable empty list. Iterating over
	 * it works, but adding to it throws UnsupportedOperationException.
	 */
	@Override
	public List<String> getStringResults() {
		return Collections.emptyList();
	}
	
	
}
