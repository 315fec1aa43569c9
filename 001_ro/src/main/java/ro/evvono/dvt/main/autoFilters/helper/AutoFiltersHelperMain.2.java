package ro.evvono.dvt.main.autoFilters.helper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersUtils;

public class AutoFiltersHelperMain extends Main {

    private static final String APP_NAME = "DVT CLI Helper";

    private boolean printBuildConfigDirs;

    public AutoFiltersHelperMain(String[] args) {
        super(args);
    }

    protected AutoFiltersHelperArgumentsParser createArgumentsParser() {
        return new AutoFiltersHelperArgumentsParser();
    }

    public static void main(String[] args) {
        Main.setAppData("c");

        AutoFiltersHelperMain autoFiltersHelperMain = new AutoFiltersHelperMain(args);
        autoFiltersHelperMain.run();
    }

    @Override
    protected boolean execute() throws Exception {
        // Must be set before createBatchCompilerArgs(), which reads this flag to copy it into the
        // compiler arguments.
        printBuildConfigDirs = getArgumentValue("-print_bc_dirs") != null;
        String workingDir = getArgumentValue("-working_dir");

        // Runs before compiling, so code that reads user.dir, such as a location taken from that
        // property, sees the requested directory. A missing -working_dir gives null here, and
        // setProperty throws NullPointerException.
        System.setProperty("user.dir", workingDir);

        BatchCompilerArgs batchCompilerArgs = createBatchCompilerArgs();
        MixedBatchCompiler batchCompiler = getBatchCompiler();
        batchCompiler.compile(batchCompilerArgs);

        JSONObject json = new JSONObject();

        // The AUTO check reads the invocations produced by the compile above, so it has to come
        // after it.
        json.put("IS_BUILD_CONFIG_KIND_AUTO_KEY", hasAutoInvocation());

        if (printBuildConfigDirs) {
            json.put("RESOURCE_FILTERS_KEY",
                    AutoFiltersUtils.INSTANCE.getBuildConfigDirs(RfMixedLangManager.BATCH_PROJECT));
        }

        // The JSON object is printed on the line right after this marker, so a caller can find it
        // in mixed output.
        System.out.println("### CLI_JSON_DATA ###");
        System.out.println(json.toString());

        return true;
    }

    @Override
    protected BatchCompilerArgs createBatchCompilerArgs() {
        BatchCompilerArgs batchCompilerArgs = super.createBatchCompilerArgs();
        if (printBuildConfigDirs) {
            batchCompilerArgs.printBuildConfigDirs = true;
        }
        return batchCompilerArgs;
    }

    /**
     * Returns true if any invocation of the batch project, or its parent
     * invocation, is of kind AUTO or AUTO_GLUE.
     */
    private boolean hasAutoInvocation() {
        // A null list means the batch project has no invocations, so the result is false.
        List<Invocation> invocations =
                BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT);
        if (invocations == null) {
            return false;
        }
        BuildConfigParser.InvocationKind invocationKind = BuildConfigParser.InvocationKind.REGULAR;
        for (Invocation invocation : invocations) {
            // Invocations without a state are skipped, and only one level of parent is checked,
            // not the whole ancestor chain.
            if (invocation.getState() == null) {
                continue;
            }
            invocationKind = invocation.getState().fKind;
            if (invocationKind == BuildConfigParser.InvocationKind.AUTO
                    || invocationKind == BuildConfigParser.InvocationKind.AUTO_GLUE) {
                return true;
            }
            // check parent invocations also
            Invocation parent = invocation.getState().fParentInvocation;
            if (parent != null
                    && parent.getState() != null) {
                invocationKind = parent.getState().fKind;
                if (invocationKind == BuildConfigParser.InvocationKind.AUTO
                        || invocationKind == BuildConfigParser.InvocationKind.AUTO_GLUE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getAppName() {
        return APP_NAME;
    }

    @Override
    protected List<String> getFeatures() {
        return Collections.emptyList();
    }

    @Override
    public Set<LanguageKind> getLanguages() {
        // With no -lang option the set is empty; names that LanguageKind.from cannot map are
        // dropped rather than failing.
        Set<LanguageKind> languageKinds = EnumSet.noneOf(LanguageKind.class);

        List<String> languageArgs = getArgumentValues("-lang");
        if (languageArgs == null) {
            return languageKinds;
        }

        for (String languageArg : languageArgs) {
            LanguageKind kind = LanguageKind.from(languageArg);
            if (kind != null) {
                languageKinds.add(kind);
            }
        }

        return languageKinds;
    }

    @Override
    protected ArgumentsParser initArgumentsParser() {
        return createArgumentsParser();
    }
}
