package ro.evvono.dvt.test;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.json.JSONObject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Common functionalities for all {@link TestHelperCommon} derived classes.
 *
 */
@ForTestingOrDebuggingOnly
@SuppressWarnings("all")
public abstract class TestHelperCommon {

  /**
   * Unification of built-in console IDs.
   */
  public enum ConsoleID {

    BUILD_CONSOLE,
    SIM_CONSOLE;
  }

  @ProductSafe
  public final static PrintStream stdOut = System.out;
  @ProductSafe
  public final static PrintStream out = stdOut;
  @ProductSafe
  public final static PrintStream stdErr = System.err;
  public static final String pluginPath = System.getenv("DVT_TEST_PLUGIN_PATH");
  public static final boolean pluginPathSet = pluginPath != null;
  public static final boolean debugMode = (pluginPath != null) || (System.getenv("DVT_DEBUG_MODE") != null);
  @ProductSafe
  public static final String regressionArtifactsDirectory = System.getenv("DVT_REGRESSION_RUNNER_EDA_ARTIFACTS_DIRECTORY");
  public static final String dhTestsInElabModeVarName = "DVT_DH_TESTS_IN_ELAB_MODE";
  protected static boolean dhTestsInElabMode;
  /** When true, enables elaboration context debugging for all problem markers added to JavaEditors */
  protected static boolean elabContextTestMode;
  
  public static final String lsTestModeVarName = "DVT_LS_TEST_MODE";
  private static final String swtBotSuiteVarName = "SWTBOT_SUITE";
  public static final boolean restoreAfterBuild = Boolean.parseBoolean(System.getenv("DVT_TEST_RESTORE_AFTER_BUILD"));
  
  public static final String expandOneLevelInlineCommand = "ro.evvono.vlogdt.ui.editor.MacrosExpandOneLevelInline";
  public static final String expandAllLevelsInlineCommand = "ro.evvono.vlogdt.ui.editor.MacrosExpandAllLevelsInline";
  public static final String collapseInlineExpansionCommand = "ro.evvono.vlogdt.ui.editor.MacrosCollapseInlineExpansion";
  public static final String expandAllInlineCommand = "ro.evvono.vlogdt.ui.editor.MacrosExpandAllInline";
  public static final String expandAllCommand = "ro.evvono.vlogdt.ui.editor.MacrosExpandAll";
  public static final String collapseAllInlineExpansionsCommand = "ro.evvono.vlogdt.ui.editor.MacrosCollapseAllInlineExpansions";
  public static final String expandAllLevelsInlineBaseCommand = "ro.evvono.edt.base.ui.editor.MacrosExpandAllLevelsInline";

  /**
   * Compared against InetAddress.getLocalHost().getHostName() exactly, so entries must match the
   * name the host reports, not a fully qualified or aliased form.
   */
  private static final Set<String> fastHosts = Stream.of(
      "host-a.example",
      "host-b1.example", "host-b2.example", "host-b3.example", "host-b4.example", "host-b5.example",
      "host-c.example", "host-c1.example", "host-c2.example", "host-c3.example", "host-c4.example", "host-c5.example", "host-c6.example"
  ).collect(Collectors.toSet());

  private static final Set<String> secondaryHosts = Stream.of(
      "host-d.example", "host-e.example", "host-f.example"
  ).collect(Collectors.toSet());
  
  public static final String problemMarkerId = "org.eclipse.core.resources.problemmarker";  
  public static final String createFromFormat = "Create from '%s'";

  /** Test-only problem attribute to hold the problem-specific elaboration contexts */
  @ProductSafe
  public static final String elabContextProblemAttribute = "TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE";
  
  private static TestEnvironmentStore environmentStore = TestEnvironmentStore.getShared();

  @ProductSafe
  public double ratio;
  @ProductSafe
  public long elapsedMillis;

  public String lastValue;
  
  public static String testsRootDir;
  public static String edtTestsDir;
  public static String vlogdtTestsDir;
  public static String vhdldtTestsDir;
  public static String pssdtTestsDir;
  public static String msdldtTestsDir;
  public static String dvtMixedTestsDir;
  public static String batchTestsDir;
  public static String predefinedProjectsDir;
  public static String webviewsUtilsDir;
  public static String aiScenariosDir;
  public static String vscodeLogViewerScenariosDir;
  
  private static final String memMonitorRegressionVarName="MEM_MONITOR_REGRESSION";

  public static final TestSyncHelper syncHelper = TestSyncHelper.instance;

  static {
    // Every tests directory is a sibling of the plugin path's parent: with
    // DVT_TEST_PLUGIN_PATH=/w/ro.evvono.dvt.test, edtTestsDir becomes /w/ro.evvono.edt.tests.
    if (pluginPath != null) {
      // getParent() returns null for a single-segment path, so a plugin path without a parent
      // directory fails class initialization here.
      Path parent = Paths.get(pluginPath).getParent();
      testsRootDir = parent.toString();
      edtTestsDir = parent.resolve("ro.evvono.edt.tests").toString();
      vlogdtTestsDir = parent.resolve("ro.evvono.vlogdt.tests").toString();
      vhdldtTestsDir = parent.resolve("ro.evvono.vhdldt.tests").toString();
      pssdtTestsDir = parent.resolve("ro.evvono.pssdt.tests").toString();
      msdldtTestsDir = parent.resolve("ro.evvono.msdldt.tests").toString();
      dvtMixedTestsDir = parent.resolve("ro.evvono.dvtmixed.tests").toString();
      batchTestsDir = parent.resolve("ro.evvono.dvt.batch.tests").toString();
      predefinedProjectsDir = parent.resolve("ro.evvono.dvt.predefined_projects").toString();
      webviewsUtilsDir = parent.resolve("ro.evvono.dvt.webviews.tests").resolve("utils").toString();
      aiScenariosDir = parent.resolve("ro.evvono.dvt.ai").resolve("test").resolve("scenarios").toString();
      vscodeLogViewerScenariosDir = parent.resolve("ro.evvono.dvt.vscode")
                                          .resolve("test").resolve("automation").resolve("src").resolve("dvt").resolve("logViewer").resolve("scenarios").toString();
    } else {
      testsRootDir = "";
      edtTestsDir = "";
      vlogdtTestsDir = "";
      vhdldtTestsDir = "";
      pssdtTestsDir = "";
      msdldtTestsDir = "";
      dvtMixedTestsDir = "";
      batchTestsDir = "";
      predefinedProjectsDir = "";
      webviewsUtilsDir = "";
      aiScenariosDir = "";
      vscodeLogViewerScenariosDir = "";
    }
    // Must run after the directory fields are assigned; the map stores the current String values,
    // and later changes to the public fields are not reflected in it.
    registerPluginDirs();
  }

  private static void registerPluginDirs() {
    pluginDirs = new HashMap<>();
    pluginDirs.put("ro.evvono.edt.tests", edtTestsDir);
    pluginDirs.put("ro.evvono.vlogdt.tests", vlogdtTestsDir);
    pluginDirs.put("ro.evvono.vhdldt.tests", vhdldtTestsDir);
    pluginDirs.put("ro.evvono.pssdt.tests", pssdtTestsDir);
    pluginDirs.put("ro.evvono.msdldt.tests", msdldtTestsDir);
    pluginDirs.put("ro.evvono.dvtmixed.tests", dvtMixedTestsDir);
    pluginDirs.put("ro.evvono.dvt.batch.tests", batchTestsDir);
    pluginDirs.put("ro.evvono.dvt.predefined_projects", predefinedProjectsDir);
  }

  public String getLastValue() {
    return lastValue;
  }

  public void setLastValue(String value) {
    this.lastValue = value;
  }

  @ProductSafe
  public static boolean isPluginPathSet() {
    return pluginPathSet;
  }

  @ProductSafe
  public static boolean isVscodeTestMode() {
    // True only when a plugin path is set and DVT_VSCODE_TEST_MODE is present; setting that
    // variable to any value, even "false", turns this mode on.
    return (pluginPathSet && (System.getenv("DVT_VSCODE_TEST_MODE") != null));
  }

  /** Test mode in which the plugin is not exited when the test code exits */
  @ProductSafe
  public static boolean isTestModeNoExit() {
      return (pluginPathSet && (System.getenv("DVT_TEST_MODE_NO_EXIT") != null));
    }
  
  @ProductSafe  
  public static boolean isDebugMode() {
    return debugMode;
  }

  public static void awaitSync(long millis) {
    syncHelper.sleepPumpingEvents(millis);
  }

  @ProductSafe
  public static boolean isLsTestMode() {
    // Boolean.parseBoolean is case-insensitive and yields false for an unset variable or any value
    // other than "true".
    return Boolean.parseBoolean(System.getenv(lsTestModeVarName));
  }

  @ProductSafe
  public static boolean isSwtBotSuite() {
    return Boolean.parseBoolean(System.getenv(swtBotSuiteVarName));
  }

  private static boolean runStateFlag;

  public static void setRunStateFlag(boolean value) {
    runStateFlag = value;
  }

  @ProductSafe
  public static boolean isRunStateFlag() {
    return runStateFlag;
  }

  public abstract List<String> findNamesByImage(Image image);
  
  /**
   * Only public static ImageDescriptor fields are matched: field.get(null) throws
   * NullPointerException for an instance field, and that exception is not caught. A null static
   * value also throws NullPointerException on equals.
   */
  protected List<String> findDescriptorFieldNames(Field[] fields, ImageDescriptor image) {
    List<String> fieldNames = new ArrayList<>();
    try {
        for (Field field : fields) {
            if (field == null) {
                continue;
            }
            

            if (((field.getModifiers() & Modifier.PUBLIC) != 0) && (field.getType() == ImageDescriptor.class) && (field.get(null).equals(image))) {
                fieldNames.add(field.getName());
            }
        }
    } catch (IllegalArgumentException | IllegalAccessException e) {
        // Returns null rather than a partial list when any field cannot be read, so callers must
        // handle null as well as an empty list.
        return null;
    }
    
    return fieldNames;
}

  @ProductSafe
  public abstract void prepare();

  public static void setElabContextTestMode(boolean elabContextTestMode) {
    TestHelperCommon.elabContextTestMode = elabContextTestMode;
  }

  @ProductSafe
  public static boolean isElabContextTestMode() {
    // Outside plugin-path runs this is always false, whatever value setElabContextTestMode stored.
    return TestHelper.isPluginPathSet() ? (elabContextTestMode) : false;
  }

  @ProductSafe
  public static boolean isUsingMaxIntSemanticIssuesPerFile() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.usingMaxIntSemanticIssuesPerFile);
  }

  @ProductSafe
  public static boolean isComputingLazyTreeNodesFixedSize() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.computingLazyTreeNodesFixedSize);
  }

  @ProductSafe
  public static boolean isComputingLazyTreeNodesFullSize() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.computingLazyTreeNodesFullSize);
  }
  
  @ProductSafe
  public static boolean isBuildingOnlyWithAutoconfig() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.buildingOnlyWithAutoconfig);
  }
  
  @ProductSafe
  public static boolean isComputeElaborationContextForProblems() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.computeElaborationContextForProblems);
  }

  @ProductSafe
  public static boolean isParallelParseTesting() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.parallelParseTesting);
  }
  
  public static boolean isWaitingForErrors() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.waitingForErrors);
  }
  
  @ProductSafe
  public static void setUsingMaxIntSemanticIssuesPerFile(boolean flag) {
    environmentStore.set(TestEnvironmentVarNames.usingMaxIntSemanticIssuesPerFile, flag);
  }
  
  @ProductSafe
  public static void setComputeElaborationContextForProblems(boolean flag) {
    environmentStore.set(TestEnvironmentVarNames.computeElaborationContextForProblems, flag);
  }
  
  @ProductSafe
  public static void setParallelParseTesting(boolean flag) {
    environmentStore.set(TestEnvironmentVarNames.parallelParseTesting, flag);
  }
  
  @ProductSafe
  public static int getLazyTreeNodesFixedSize() {
    return environmentStore.getInt(TestEnvironmentVarNames.lazyTreeNodesFixedSize);
  }

  @ProductSafe public static boolean isIgnoringTimeouts() {
      // Timeouts are ignored only in plugin-path runs; the stored flag alone has no effect.
      if ((isPluginPathSet()) && (environmentStore.getBoolean(TestEnvironmentVarNames.ignoringTimeouts))) {
          return true;
      }
      return false;
  }
  
  public static Set<String> getExploratoryWaivers() {
	  // Unchecked cast; the element type is not verified here, so a set holding non-String values
	  // fails only when its elements are used.
	  return (Set<String>) environmentStore.getSet(TestEnvironmentVarNames.exploratoryWaivers);
	}

  @ProductSafe
  public static boolean isPerformanceTest() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.performanceTest);
  }

  @ProductSafe
  public static boolean isXplMode() {
    return environmentStore.getBoolean(TestEnvironmentVarNames.xplMode);
  }
  
  public static boolean isRunningOnFastHost() {
    try {
      if (isPluginPathSet()) {
        // The host lookup runs on every call; a failed lookup counts as not a fast host.
        if (fastHosts.contains(InetAddress.getLocalHost().getHostName())) {
          return true;
        }
      }
    } catch (UnknownHostException exc) {
    }
    
    return false;
  }
  
  public static boolean isOnSecondaryHost() {
    try {
      if (isPluginPathSet()) {
        if (secondaryHosts.contains(InetAddress.getLocalHost().getHostName())) {
          return true;
        }
      }
    } catch (UnknownHostException exc) {
    }
    
    return false;
  }

  @ProductSafe
  public static boolean isDhTestsInElabMode() {
		// Outside plugin-path runs this is always false, whatever value setDhTestsInElabMode
		// stored.
		return TestHelper.isPluginPathSet() ? (dhTestsInElabMode) : false;
  }

  public static void setDhTestsInElabMode(boolean dhTestsInElabMode) {
    TestHelperCommon.dhTestsInElabMode = dhTestsInElabMode;
  }

  public List<ITestHelperListener> listeners;

  /**
   * The list is created on the first listener; until then notifications do nothing. Duplicates are
   * kept and notified once per add.
   */
  public void addListener(ITestHelperListener listener) {
    if (listeners == null) {
      listeners = new ArrayList<>();
    }

    listeners.add(listener);
  }

  public abstract ICompletionProposal[] getCompletionProposals(int line, int column);
  
  public String readFileContent(File file) throws IOException {
    return FileUtils.readFileToString(file);
  }
  
  public String readPathContent(Path path) throws IOException {
    return readFileContent(path.toFile());
  }
  
  public String readFileContentFromPath(String fileName) throws IOException {
    return readPathContent(Paths.get(fileName));
  }
  
  public boolean openHyperlink(int line, int column, int hyperlinkIndex, String expectedHyperlinkLabel) {
    return openHyperlinkInMode(line, column, hyperlinkIndex, expectedHyperlinkLabel, false);
  }
  
  /**
   * The line and column are 1-based here and passed on 0-based, so line 1, column 1 becomes (0,
   * 0).
   */
  public boolean openHyperlinkInMode(int line, int column, int hyperlinkIndex, String expectedHyperlinkLabel, boolean inlineMode) {
    IHyperlink[] hyperlinks;
    
    if (!isLsTestMode()) {
      if (inlineMode) {
        hyperlinks = getInlineHyperlinks(line -1, column -1);
      } else {
        hyperlinks = getHyperlinks(line -1, column -1);
      }
    } else {
      // In LS test mode links are looked up by their label, and a single match is always opened
      // whatever index was requested; the label is not asserted in this mode.
      hyperlinks = getHyperlinksByText(line -1, column -1, expectedHyperlinkLabel);
      if ((hyperlinks != null) && (hyperlinks.length == 1)) {
        hyperlinkIndex = 0;
      }
    }
    // An index past the end, or no links at all, returns false instead of throwing.
    if ((hyperlinks != null) && (hyperlinks.length > hyperlinkIndex)) {
      if (!isLsTestMode()) {
        String label = hyperlinks[hyperlinkIndex].getHyperlinkText();
        if (expectedHyperlinkLabel != null) {
          Assert.isTrue(label.equals(expectedHyperlinkLabel), 
              "Hyperlink label is wrong .... Expected [ " + expectedHyperlinkLabel + " ] "+ "but actually, was [ " + label + " ] !");
        }
      }
      hyperlinks[hyperlinkIndex].open();
      return true;
    }
    return false;
  }

  public abstract IHyperlink[] getHyperlinks(int line, int column);

  public abstract IHyperlink[] getInlineHyperlinks(int line, int column);

  public abstract IHyperlink[] getHyperlinksByText(int line, int column, String text);
  
  public abstract void cleanup();

  public abstract boolean hasPendingWork();

  /**
   * Performs editing functionality in the test application simulating editor key inputs
   * @param numBackspaces The number of backspace pressed
   * @param numDeletes The number of delete pressed
   * @throws Exception
   */
  public abstract void performEdit(int numBackspaces, int numDeletes) throws Exception;

  /**
   * Moves the caret to a line an offset from a given position
   * @param line The line from where the caret move started
   * @param offset The number of characters the caret moved right from the line start (0 is start of line)
   * @throws Exception
   */
  public abstract void moveCaret(int line, int offset) throws Exception;

  /**
   * Obtains the names of the projects in the workbench
   */
  public abstract List<String> getProjectNames();

  public abstract String getCurrentFileName();

  public abstract int getCaretOffset();

  public abstract IProject getProject();

  public abstract void selectRange(int startLine, int endLine);

 /**
  * Closes all the open editors in the test application
  */
  public abstract void closeEditors();

  /**
   * Opens an editor in the workbench
   * @param filePath
   * @param line
   * @throws Exception
   */
  public final void openEditor(String filePath, int line) throws Exception {
    openFileAt(filePath, line, false);
  }

  public abstract void openFileAt(String filePath, int line, boolean setFocus) throws Exception;

  public double computePercentageDifference(double expected, double actual) {
    // The difference is relative to the actual value: expected 90 and actual 100 give 10.0. An
    // actual of 0 gives Infinity or NaN.
    return Math.abs(actual - expected) / actual * 100.0;
  }

  public abstract String getLabel(Object element);

  public abstract Image getImage(Object element);
  
  public abstract String getDescription(Object element);

  public abstract Object[] getChildren(Object element);
  
  public abstract String getTooltip(Object element);

  public abstract Image getIconImage(Object element);

  public abstract String getTypeName(Object element);

  /**
   * Restore the initial state of the test application
   */
  public abstract void resetState();

  /**
   * Configures the active preferences for the DVT plugin
   * @param verbose
   * @param smartParsing
   * @param designNature
   */
  public abstract void configureOptions(boolean verbose, boolean smartParsing, boolean designNature);
  
  /**
   * Opens a DVT project in the workbench.
   * @param project The project to be opened
   * @throws PartInitException
   */
  public abstract void openProject(IProject project) throws PartInitException;
  
  /**
   * Retrieves the text in a given line with a given offset and length
   * @param lineNumber
   * @param offset
   * @param length
   * @throws BadLocationException 
   */
  public abstract String getTextAt(String filePath, int lineNumber, int offset, int length) throws BadLocationException;

  public abstract void refreshViews();
  
  /**
   * Clear console's content
   */
  public abstract void clearConsole();
  
  /**
   * Obtains the console's content
   */
  public abstract String getConsoleText();

  /**
   * Retrieves the JSON found or computed at text index in the current setting
   * @param line
   * @param column
   * @param in
   */
  public abstract JSONObject getJsonAt(int line, int column, boolean in);

  public void notifyObjectAdded(Object o) {
    if (listeners != null) {
      listeners.forEach(l -> l.objectAdded(o));
    }
  }

  public void notifyObjectRemoved(Object o) {
    if (listeners != null) {
      listeners.forEach(l -> l.objectRemoved(o));
    }
  }

  public abstract void setVerbose(boolean verbose);

  public abstract void startDebugger();

  public abstract void stopDebugger();

  public abstract void resetDebugger();

  /**
   * Scrolls the current Java Editor to the given zero based line and column position.
   */
  public abstract void scrollTo(int line, int column);

  /**
   * Place caret at the given zero based line and column position.
   */
  public abstract void setCaretPosition(int line, int column);

  public abstract boolean hasObjections(Objection... objections);

  public abstract boolean dropObjections(Objection... objections);

  public abstract Object[] getSelectionChildren(Object element);

  public abstract Image getSelectionImage(Object element);

  public abstract String getSelectionName(Object element);

  public abstract void runProjectWithObjections(IProject project, String generatedPath, Objection... objections)
      throws CoreException;

  public abstract void runTestScenario(String testSuiteName, String baseRefDirRelXML, boolean overwriteXML,
      String generatedDirRel, boolean overwriteGenerated,
      String fileRestRef, String verifyRegex) throws Exception;

  public abstract void runAllTests() throws Exception;

  public abstract void registerView(ViewPart vp);

  public abstract void applyEdit(int offset, int length, int type, AbstractTextEditor textEditor) throws BadLocationException;

  public abstract void setEditorVisible(boolean visible);
  
  public abstract ICompletionProposal[] getProposalsAt(int line, int column);
  
  public abstract int getOffsetIn(DVTEditor editor, int line, int column);

  public abstract void selectNode(String nodeName);

  public abstract org.eclipse.ui.console.IHyperlink getConsoleHyperlink(String text, int index);

  public abstract Object getCurrentObject();

  public abstract IViewPart findView(String viewId);

  public abstract List<String> getStringResults();

  private static Map<String, String> pluginDirs;

  public static void startSync() {
    syncHelper.pause();
  }

  public static void endSync() {
    syncHelper.resume();
  }

  /**
   * Gets the DVTLazyView with the specified name.
   * 
   * @param viewName The name of the view to find
   * @return The DVTLazyView corresponding to the specified name, or null if not found
   */
  public DVTLazyView getLazyView(String viewName) {
    IViewPart viewPart = TestHelper.getInstance().findView(viewName);
    return viewPart instanceof DVTLazyView ? (DVTLazyView) viewPart : null;
  }

  /**
   * Finds and selects (scrolls to and selects) an item programmatically in a DVTLazyView.
   * 
   * @param viewName The name of the view containing the tree
   * @param labelRegex The regex to match against item labels
   * @param colIndex The column index to check the label in
   * @return True if the node was found and selected, false otherwise
   */
  public boolean selectLazyNode(String viewName, String labelRegex, int colIndex) {
    DVTLazyView view = getLazyView(viewName);
    if (view == null) {
      return false;
    }
    ILazyTreeTestUtils lazyUtils = view.getLazyTreeTestUtils();
    if (lazyUtils == null) {
      return false;
    }
    return lazyUtils.selectNode(labelRegex, colIndex);
  }

  /**
   * Finds and expands a lazy node in a DVTLazyView by its label.
   *
   * @param viewName The name of the view containing the tree
   * @param labelRegex The regex to match against node labels
   * @param colIndex The column index to check the label in
   * @return True if the node was found and expanded, false otherwise
   */
  public boolean expandLazyNode(String viewName, String labelRegex, int colIndex) {
    DVTLazyView view = getLazyView(viewName);
    if (view == null) {
      return false;
    }
    ILazyTreeTestUtils lazyUtils = view.getLazyTreeTestUtils();
    if (lazyUtils == null) {
      return false;
    }
    return lazyUtils.expandNode(labelRegex, colIndex);
  }

  /**
   * Checks whether a tree node is visible by obtaining a reference to the containing view in the running application.
   * @param viewId
   * @param regex Regular expression
   */
  public abstract boolean isNodeVisible(String viewId, String regex);

  /**
   * Multiple selection programmatically.
   */
  public abstract void selectItems(String... itemLabels);

  /**
   * Forces the refresh of the currently selected view/editor
   */
  public abstract void refresh();

  /**
   * Provides access to the Preference Store in DVT
   */
  public IPreferenceStore getPreferenceStore() {
    return DVTPlugin.getInstance().getLsPreferenceStore();
  }

  public abstract void replaceText(IDocument document, int offset, int length, String string) throws BadLocationException;

  /**
   * Names store: setNames replaces the stored list, addNames appends to it; storage is left to
   * subclasses.
   */
  public abstract boolean isFileOpen(String fileName);

  public abstract IViewPart openView(String viewId);
  
  //
  // Store of lists of names. Single instance called "names" available for storing strings
  // 
  
  public void setNames(String... names) {
    setNameList(Arrays.asList(names));
  }
  
  public abstract void setNameList(Collection<String> names);
  
  public void addNames(String... newNames) {
    addNameList(Arrays.asList(newNames));
  }
  
  public abstract void addNameList(Collection<String> moreNames);
  
  public abstract List<String> getStoredNames();

  @ProductSafe
  public static boolean isUsingMemoryMonitor() {
    // Memory monitoring is used only in plugin-path runs, when MEM_MONITOR_REGRESSION is unset and
    // the store flag is false; the flag is negated, so true turns monitoring off.
    if (!TestHelper.isPluginPathSet()) {
      return false;
    }
    
    if (System.getenv(memMonitorRegressionVarName) != null) {
      return false;
    }
    return !environmentStore.getBoolean(TestEnvironmentVarNames.usingMemoryMonitorInTests);
  }

  private static boolean initialized;

  public static boolean isInitialized() {
    return initialized;
  }

  public static void markInitialized() {
    initialized = true;
  }

  /**
   * Analyzes a "|"-separated list of contexts and creates a list of subcontexts.
   * Application: analyzing several elaboration contexts computed for a problem
   * (in case of a problem there can be several elaboration contexts and we want
   * to show the common ones separately from the uncommon ones)
   * @param elabContexts A string containing zero, one, or several comma-separated paths separated by "|"
   * @return A list of maps, where each map has one key (string) which is the name of the subcontext,
   *         and the value is the list of paths in this subcontext with each path represented by a list of string elements
   */
  public static List<Map<String, List<String>>> parseContexts(Object elabContexts) {
    List<Map<String, List<String>>> result = new ArrayList<>();
    // The argument must be a String, or a ClassCastException is thrown; a null argument throws
    // NullPointerException.
    List<String> temp = new ArrayList<>(Arrays.asList(((String) elabContexts).split("\\|")));
    // Extract the "..."
    boolean hasEllipsis = temp.removeIf(str -> str.contains("..."));

    // Each path becomes an ordered set of its comma-separated elements, so repeats within one path
    // collapse. Identical paths collapse into one because the result is a set; its iteration order
    // is not the sorted order.
    Set<Set<String>> paths = temp.stream().filter(str -> !str.equals("...")).sorted()
                          .map(path -> new LinkedHashSet<>(Arrays.asList(path.split(","))))
                          .collect(Collectors.toSet());
    // An input that is empty or holds only "..." entries throws instead of returning an empty
    // list.
    if (paths.isEmpty()) {
      throw new RuntimeException("No contexts");
    }
    // at this point we are sure we have at least one path

    Set<String> commonPath = new LinkedHashSet<>(paths.iterator().next());
    // For "a,b,c|a,b,d" the common part is [a, b], leaving the subpaths [c] and [d].
    for (Set<String> p : paths) {
      commonPath.retainAll(p);
    }
    // Find the remaining path_i for each initial path_i but keeping the original order
    for (Set<String> p : paths) {
      // Removing elements changes the hash codes of sets already stored in a HashSet; this is
      // harmless only because the set is iterated, never searched, afterwards.
      p.removeAll(commonPath);
    }
    List<Set<String>> subPaths = new ArrayList<>();
    subPaths.add(commonPath);
    for (Set<String> p : paths) {
      if (!p.isEmpty()) {
        subPaths.add(p);
      }
    }
    int number = 0;
    for (Set<String> strings : subPaths) {
      String name;
      // With a single distinct path nothing remains after removing the common part, so that path
      // is labelled "Context1" rather than "Common".
      if (subPaths.size() == 1) {
        name = "Context1";
      } else if (number == 0) {
        name = "Common";
      } else {
        name = "Context" + number;
      }

      Map<String, List<String>> map = Collections.singletonMap(
          name, strings.stream()
                        .map(s -> s.strip())
                        .collect(Collectors.toList())
      );
      // An empty common part still uses index 0, so the first distinct remainder is always named
      // "Context1".
      if (!strings.isEmpty()) {
        result.add(map);
      }
      number++;
    }
    if (hasEllipsis) {
      result.add(Collections.singletonMap("...", List.of()));
    }
    return result;
  }

  /** Compute a description of the problem such as "k=3,debug_level=LEADER" if the problem
   * was attached to a node having params.
   */
  @ProductSafe
  public static void addContextToProblem(ELManager elmanager, Map<String, Object> attrs) {
    if (attrs == null) {
      return;
    }
    // The element-path attribute is comma-separated, and only its last component is used as the
    // instance path.
    String instancePathAttribute = (String) attrs.get("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
    if (instancePathAttribute == null) {
      return;
    }
    IELMemory memory = elmanager.getMemory();
    String[] components = instancePathAttribute.split(",");
    String instancePath = components[components.length - 1];
    // Null means the instance is unknown, has no named element, or has no parameters; the
    // attributes are then left unchanged.
    String ctStr = describeElementParams(instancePath, memory);
    if (ctStr == null) {
      // No params on node or general problem
      return;
    }
    String context = (String) attrs.get(elabContextProblemAttribute);
    List<String> temp = new ArrayList<>();
    if (context != null) {
      temp.addAll(Arrays.asList(context.split("\\|")));
    }
    temp.add(ctStr);
    // Contexts are kept sorted and joined with "|", the format parseContexts reads. The same
    // description added twice is stored twice.
    String string = String.join("|", temp.stream().sorted().collect(Collectors.toList()));
    attrs.put(elabContextProblemAttribute, string);
  }

  /** Compute a description of the problem such as "k=3,debug_level=LEADER" if the problem is attached to a line
   * belonging to an element having params
   * */
  private static String describeElementParams(String instancePath, IELMemory memory) {
    // The instance path is dot-separated, as in "top.u1.u2".
    ELInstance instance = memory.getInstance(ElementPath.from(instancePath, "."));
    if (instance == null) {
      return null;
    }
    if (instance.getNamedElement(true) == null) {
      return null;
    }
    ELParamValues paramValues = instance.getParamValues();
    Map<String, IELParamValue> map = paramValues == null ? Collections.emptyMap() : paramValues.getValueMap();
    Set<String> texts = new LinkedHashSet<>();
    for (Map.Entry<String, IELParamValue> kv : map.entrySet()) {
      // Values are formatted in the radix from preferences, so the same parameter can read "k=3"
      // or another form under another radix setting.
      texts.add(kv.getKey() + "=" + kv.getValue().toDisplayString(null, PrefConst.getParameterValueRadix(), false, false));
    }
    if (texts.isEmpty()) {
      return null;
    }
    return StringUtils.join(texts, ",");
  }

  public static void setEnvironmentStore(TestEnvironmentStore store) {
    environmentStore = store;
  }

  @ProductSafe
  public static TestEnvironmentStore getEnvironmentStore() {
    return environmentStore;
  }

  public static String getPluginDirectory(String pluginName) {
      // Only the eight test plugins registered at class initialization are known; any other name
      // gives null.
      return pluginDirs.get(pluginName);
  }
  
  public static Path getCodeFactoryPath(String name) {
      // With no plugin path this resolves relative to the working directory, as in
      // dvt_code_factory/name.
      return Paths.get(predefinedProjectsDir, "dvt_code_factory", name);
  }
  
  /** 
   * Is the current runtime java version Java 24 or later?
   */
  public static boolean isJava24OrLater() {
      if (Runtime.version().feature() >= 24) {
          return true;
      }
      return false;
  }
}
