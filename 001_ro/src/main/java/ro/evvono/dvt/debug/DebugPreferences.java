/*
 * Holds settings for the current debug session, filled from a DAP launch argument map. Each key is
 * applied only when its value has the expected type, so a missing or mistyped key leaves the
 * earlier value in place. Other code reads the result through the getters, and
 * resetDebugPreferences clears it between launches. Reading a test name also looks up a history
 * item and saves it as the in-memory top.
 */
package ro.evvono.dvt.debug;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.lazyTree.VHInMemoryTopSaver;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;

/**
 * Launch settings of the current debug session, filled from DAP launch arguments.
 * <p>
 * Process-wide holder of the current launch's arguments; a new launch overwrites only the keys it
 * carries, so values not reset persist.
 */
public enum DebugPreferences {
	INSTANCE;


  private String verbosity;
  private String seed;
  /**
   * Starts true until a launch sets it or a reset clears it.
   */
  private boolean useBuiltinDPIC = true;
  private String additionalArguments;
  private String additionalArgumentsFilePath;
  private boolean loadModel;
  private boolean isRuntimeElab;
  private TextDocumentPositionParams params;
  private String testName;
  private boolean runMode;
  private boolean createVcd;
  private boolean openWaveViewer;
  private boolean isGenerateDPIC;
  private String launchName;

  @SuppressWarnings("unchecked")
  public void extractPreferencesFromLaunchArgs(Map<String, Object> launchArgs) {
    Object arg = launchArgs.get("name");
    // Unlike the other settings, this flag is recomputed on every call: true when no name is given
    // or the name equals "Launch runtime elab", false otherwise.
    isRuntimeElab = arg == null || "Launch runtime elab".equals(arg);
    if (arg instanceof String) {
      launchName = (String) arg;
    }
    arg = launchArgs.get("testName");
    if (arg instanceof String) {
      // Only the first space-separated word is kept; "my_test +opt" gives "my_test".
      testName = firstWord((String) arg);
      HistoryItem historyItem = XVlogContributorUtils.findTestClassHistoryItem(LSManager.INSTANCE.getIProject(), testName);
      // When no history item matches the test, the saved top is left unchanged.
      if (historyItem != null) {
        VHInMemoryTopSaver.INSTANCE.saveTop(historyItem);
      }
    }
    arg = launchArgs.get("loadModel");
    // Values of any other type are ignored, keeping the previous setting; the same holds for each
    // Boolean key below.
    if (arg instanceof Boolean) {
      loadModel = (boolean) arg;
    }
    arg = launchArgs.get("verbosity");
    if (arg instanceof String) {
      verbosity = (String) arg;
    }
    arg = launchArgs.get("seed");
    if (arg instanceof String) {
      seed = (String) arg;
    }
    arg = launchArgs.get("builtInDPIC");
    if (arg instanceof Boolean) {
      useBuiltinDPIC = (boolean) arg;
    }
    arg = launchArgs.get("additionalArguments");
    if (arg instanceof String) {
      additionalArguments = (String) arg;
    }
    // String entries are joined with spaces and appended after additionalArguments, whether those
    // came from this call or an earlier one; with "-a" and ["+x", 5, "+y"], the result is "-a +x
    // +y", and non-strings are dropped.
    arg = launchArgs.get("runArgs");
    List<Object> arguments;
    if (arg instanceof List<?>) {
      if ((arguments = (List<Object>) arg) == arg) {
        String argString = arguments.stream().filter(argument -> argument instanceof String).map(Object::toString).collect(Collectors.joining(" "));
        if (additionalArguments != null) {
          argString = additionalArguments + " " + argString;
        }
        additionalArguments = argString;
      }
    }
    arg = launchArgs.get("additionalArgumentsFilePath");
    if (arg instanceof String) {
      additionalArgumentsFilePath = (String) arg;
    }
    arg = launchArgs.get("params");
    // Any non-null value is accepted; it is turned into a Gson tree and converted to position
    // params, whatever its original shape.
    if (arg != null) {
      Gson gson = new Gson();
      JsonElement jsonObject = gson.toJsonTree(arg);
      params = JSONConverter.INSTANCE.toModel(jsonObject, TextDocumentPositionParams.class);
    }
    arg = launchArgs.get("runMode");
    if (arg instanceof Boolean) {
      runMode = (boolean) arg;
    }
    arg = launchArgs.get("createVcd");
    if (arg instanceof Boolean) {
      createVcd = (boolean) arg;
    }
    arg = launchArgs.get("openWaveViewer");
    if (arg instanceof Boolean) {
      openWaveViewer = (boolean) arg;
    }
    arg = launchArgs.get("isGenerateDPIC");
    if (arg instanceof Boolean) {
      isGenerateDPIC = (boolean) arg;
    }
  }

  private String firstWord(String name) {
    // Splits on single spaces only, so tabs or other whitespace stay inside the returned word.
    return name.split(" ")[0];
  }

  public String getVerbosity() {
    return verbosity;
  }

  public String getSeed() {
    return seed;
  }

  public String getAdditionalArguments() {
    return additionalArguments;
  }

  public String getAdditionalArgumentsFilePath() {
    return additionalArgumentsFilePath;
  }

  public boolean useBuiltInDPICValue() {
    return useBuiltinDPIC;
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean isLoadModel() {
    return loadModel;
  }

  public boolean isRuntimeElab() {
    return isRuntimeElab;
  }

  public TextDocumentPositionParams getParams() {
    return params;
  }

  public String getTestName() {
    return testName;
  }

  public boolean isRunMode() {
    return runMode;
  }

  public boolean isCreateVcd() {
    return createVcd;
  }

  public boolean isOpenWaveViewer() {
    return openWaveViewer;
  }

  public boolean isGenerateDPIC() {
    return isGenerateDPIC;
  }

  public String getLaunchName() {
    return launchName;
  }

  /**
   * Clears every setting to null or false, including the built-in DPI-C flag, which starts as true
   * before any reset.
   */
  public void resetDebugPreferences() {
    verbosity = null;
    seed = null;
    useBuiltinDPIC = false;
    additionalArguments = null;
    additionalArgumentsFilePath = null;
    loadModel = false;
    isRuntimeElab = false;
    params = null;
    testName = null;
    runMode = false;
    createVcd = false;
    openWaveViewer = false;
    isGenerateDPIC = false;
    launchName = null;
  }
}
