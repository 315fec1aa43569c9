/*
 * Command-line helper that runs a batch compile in a given working directory and then prints, on
 * stdout after a marker line, a JSON object saying whether any build-config invocation or its
 * parent is of an auto kind. With -print_bc_dirs, the JSON also carries the build-config
 * directories. runCompilation must set printBcDirs before it calls createDefaultCompilerArgs,
 * because that override reads the flag to turn on reportBuildConfigDirs. createArgumentsParser
 * supplies the helper parser so both options are recognised, and getLanguages builds the language
 * set from the -lang values.
 */
package ro.evvono.dvt.main.autoFilters.helper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersUtils;

public class AutoFiltersHelperMain extends Main {

	private static final String APP_NAME = "DVT CLI Helper";
	/**
	 * False until runCompilation sets it; createDefaultCompilerArgs depends on it being set first.
	 */
	private boolean printBcDirs;

	public AutoFiltersHelperMain(String[] args) {
		super(args);
	}

	protected AutoFiltersHelperArgumentsParser newHelperArgumentsParser() {
		return new AutoFiltersHelperArgumentsParser();
	}

	public static void main(String[] args) {
		setAppData("c");
		new AutoFiltersHelperMain(args).runFromCommandLine();
	}

	@Override
	protected boolean runCompilation() throws Exception {

		// The flag counts as set whenever getOption returns a non-null value for it.
		printBcDirs = getOption("-print_bc_dirs") != null;
		// Changes user.dir for the rest of the process before compiling; -working_dir needs a
		// value, since System.setProperty throws NullPointerException on null.
		System.setProperty("user.dir", getOption("-working_dir"));
		BatchCompilerArgs compilerArgs = createDefaultCompilerArgs();
		getBatchCompiler().compile(compilerArgs);

		JSONObject cliJson = new JSONObject();

		cliJson.put("IS_BUILD_CONFIG_KIND_AUTO_KEY", hasAutoInvocation());
		if (printBcDirs) {
			cliJson.put("RESOURCE_FILTERS_KEY", AutoFiltersUtils.INSTANCE.getBuildConfigDirs(RfMixedLangManager.BATCH_PROJECT));
		}
		// The marker lets a caller find the JSON on the next stdout line; neither line is printed
		// if compile throws.
		System.out.println("### CLI_JSON_DATA ###");
		System.out.println(cliJson.toString());
		return true;
	}

	@Override
	protected BatchCompilerArgs createDefaultCompilerArgs() {
		BatchCompilerArgs ret = super.createDefaultCompilerArgs();

		if (printBcDirs) {
			ret.reportBuildConfigDirs = true;
		}

		return ret;
	}

	/**
	 * True when any invocation, or its direct parent, has kind AUTO or AUTO_GLUE; only one parent
	 * level is checked. A null list gives false, and invocations or parents with null state are
	 * skipped.
	 */
	private boolean hasAutoInvocation() {
		List<Invocation> invocations = BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT);
		if (invocations == null)
			return false;
		// check that at least one invocation is auto invoke 
		InvocationKind invocationKind = InvocationKind.REGULAR;
		for (Invocation invocation : invocations) {
			if (invocation.getState() == null)
				continue;
			invocationKind = invocation.getState().fKind;
			// regular auto invocation
			if (invocationKind == InvocationKind.AUTO || invocationKind == InvocationKind.AUTO_GLUE)
				return true;
			// invocation whose parent is an auto invocation
			Invocation parentInvocation = invocation.getState().fParentInvocation;
			if (parentInvocation == null || parentInvocation.getState() == null)
				continue;
			invocationKind = parentInvocation.getState().fKind;
			if (invocationKind == InvocationKind.AUTO || invocationKind == InvocationKind.AUTO_GLUE)
				return true;
		}
		return false;
	}

	@Override
	protected String getProductName() {
		return APP_NAME;
	}

	@Override
	protected List<String> getLicenseFeatures() {
		return Collections.emptyList();
	}

	/**
	 * Each -lang value goes through LanguageKind.from; values it maps to null are dropped,
	 * duplicates collapse in the EnumSet, and no -lang option gives an empty set.
	 */
	@Override
	public Set<LanguageKind> getLanguages() {
		Set<LanguageKind> supportedLanguages = EnumSet.noneOf(LanguageKind.class);
		List<String> langOptions = getOptionValues("-lang");
		if (langOptions == null) {
			return supportedLanguages;
		}
		LanguageKind language;
		for (String langOption : langOptions) {
			language = LanguageKind.from(langOption);
			if (language == null)
				continue;
			supportedLanguages.add(language);
		}

		return supportedLanguages;
	}

	@Override
	protected ArgumentsParser createArgumentsParser() {
		return newHelperArgumentsParser();
	}

}
