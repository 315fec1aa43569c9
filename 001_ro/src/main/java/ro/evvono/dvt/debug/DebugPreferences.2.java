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
 * Process-wide holder of the current launch's arguments; a new launch overwrites only the keys it
 * carries, so values not reset persist.
 */
public enum DebugPreferences {
	INSTANCE;

	private String verbosity;
	private String seed;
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

	public void extractPreferencesFromLaunchArgs(Map<String, Object> args) {
		final Object name = args.get("name");
		// By default the launch is used for elaboration
		isRuntimeElab = name == null || "Launch runtime elab".equals(name);
		if (name instanceof String) {
			launchName = (String) name;
		}

		final Object testName = args.get("testName");
		if (testName instanceof String) {
			// Keeps only the text before the first space, e.g. "my_test +arg" becomes "my_test".
			this.testName = firstWord((String) testName);
			HistoryItem currentTest = XVlogContributorUtils.findTestHistoryItem(LSManager.INSTANCE.getIProject(),
					this.testName);
			if (currentTest != null) {
				// Records the matching test as the current top so the debug thread can pick it up
				// later.
				VHInMemoryTopSaver.INSTANCE.saveTop(currentTest);
			}
		}

		final Object loadModel = args.get("loadModel");
		if (loadModel instanceof Boolean) {
			this.loadModel = (Boolean) loadModel;
		}

		final Object verbosity = args.get("verbosity");
		if (verbosity instanceof String) {
			this.verbosity = (String) verbosity;
		}

		final Object seed = args.get("seed");
		if (seed instanceof String) {
			this.seed = (String) seed;
		}

		final Object builtInDPIC = args.get("builtInDPIC");
		if (builtInDPIC instanceof Boolean) {
			// Defaults to true on first use, but reset sets it to false, so later launches without
			// this key turn it off.
			useBuiltinDPIC = (boolean) builtInDPIC;
		}

		final Object additionalArguments = args.get("additionalArguments");
		if (additionalArguments instanceof String) {
			this.additionalArguments = (String) additionalArguments;
		}

		final Object runArgs = args.get("runArgs");
		if (runArgs instanceof List) {
			List<?> suffixArguments = (List<?>) runArgs;
			// Always true here; the block runs for every list.
			if (suffixArguments == runArgs) {
				// Non-String entries are dropped; e.g. ["+a", 3, "+b"] gives "+a +b", appended
				// after any additionalArguments.
				String args2 = suffixArguments.stream().filter(arg -> arg instanceof String).map(Object::toString)
						.collect(Collectors.joining(" "));
				if (this.additionalArguments != null) {
					args2 = this.additionalArguments + " " + args2;
				}
				this.additionalArguments = args2;
			}
		}

		final Object additionalArgumentsFilePath = args.get("additionalArgumentsFilePath");
		if (additionalArgumentsFilePath instanceof String) {
			this.additionalArgumentsFilePath = (String) additionalArgumentsFilePath;
		}

		final Object params = args.get("params");
		if (params != null) {
			// Converts the untyped map through a JSON tree so it can be read as position params.
			JsonElement jsonElement = new Gson().toJsonTree(params);
			this.params = JSONConverter.INSTANCE.toModel(jsonElement, TextDocumentPositionParams.class);
		}

		final Object runMode = args.get("runMode");
		if (runMode instanceof Boolean) {
			this.runMode = (boolean) runMode;
		}

		final Object createVcd = args.get("createVcd");
		if (createVcd instanceof Boolean) {
			this.createVcd = (boolean) createVcd;
		}

		final Object openWaveViewer = args.get("openWaveViewer");
		if (openWaveViewer instanceof Boolean) {
			this.openWaveViewer = (boolean) openWaveViewer;
		}

		final Object isGenerateDPIC = args.get("isGenerateDPIC");
		if (isGenerateDPIC instanceof Boolean) {
			this.isGenerateDPIC = (boolean) isGenerateDPIC;
		}
	}

	private String firstWord(String str) {
		String[] words = str.split(" ");
		return words[0];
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
	 * Called when the debug thread ends so the next launch starts from cleared values.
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
