/*
 * Turns a project's active build configuration into a space-separated string of the defines it
 * declares, minus test name, verbosity and seed arguments. getFilteredArguments resolves the
 * configuration file path and hands it to collectArguments. collectArguments parses it through a
 * temporary dummy project and discards that project's build state afterwards.
 */
package ro.evvono.dvt.interpreter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.cli.DummyProject;

public class DVTXUtils {

	
    public static final String UVM_VERBOSITY_PREFIX = "+UVM_VERBOSITY=";
    public static final String OVM_VERBOSITY_PREFIX = "+OVM_VERBOSITY=";
    public static final String OVM_TESTNAME_PREFIX = "+OVM_TESTNAME=";
    public static final String UVM_TESTNAME_PREFIX = "+UVM_TESTNAME=";
    public static final String SEED_PREFIX = "+SEED=";
    public static final String ARGS_PREFIX = "+ARGS=";
    public static final String CREATE_VCD_FLAG = "+dvt_sim_create_vcd";
    public static final String OPEN_WAVE_VIEWER_FLAG = "+open_wave_viewer";
    public static final String RUN_MODE_FLAG = "+dvt_sim_run_mode";

    /**
     * Prefixes are stored without '=' and in upper case, because getFilteredArguments upper-cases
     * each argument before a startsWith test; '+seed=7' and '+SEEDX' are both dropped.
     */
    public enum IGNORED_ARGUMENTS {
        UVM_TESTNAME("+UVM_TESTNAME"), UVM_VERBOSITY("+UVM_VERBOSITY"), SEED("+SEED");
        String name;

        IGNORED_ARGUMENTS(final String prefix) {
            name = prefix;
        }
    };

    /**
     * compilerArgs is handed to createDefaultBuildConfig for a dummy project rooted at the JVM
     * working directory, with only Verilog enabled. The defines are then read back from that
     * project's parser, and an absent parser yields an empty set.
     */
    public static Set<String> collectArguments(final String compilerArgs) {
        final DummyProject dummyProject = DummyProject.create(
                Path.fromOSString(System.getProperty("user.dir")),
                ResourcesPlugin.getWorkspace());
        try {
            BuildConfigManager.createDefaultBuildConfig(dummyProject, compilerArgs,
                    EnumSet.of(LanguageKind.VLOG));
            final BuildConfigParser parser = BuildConfigManager.getBuildConfigParser(dummyProject);
            if (parser == null) {
                return Collections.emptySet();
            }
            return parser.getDefines();
        } finally {
            // Clearing caches and the active config in finally keeps the dummy project's parse
            // state from lingering, including after an exception or the early empty return.
            BuildConfigManager.clearCaches(dummyProject, 10);
            BuildConfigManager.removeActiveConfig(dummyProject);
        }
    }

    public static String getFilteredArguments(final IProject project) {
        final ActiveBuildConfig activeConfig = BuildConfigManagerCommon.getActiveBuildConfig(project);
        if (activeConfig == null) {
            return "";
        }
        final IPath projectLocation = project.getLocation();
        final String activeConfigName = activeConfig.getPath();
        if (projectLocation == null || activeConfigName == null) {
            return "";
        }
        // The active config path is resolved under the project location before parsing, and an
        // absent config, location or path returns an empty string above.
        final Set<String> arguments = collectArguments(projectLocation.append(activeConfigName).toOSString());
        return arguments.stream()
                .filter(s -> Arrays.stream(IGNORED_ARGUMENTS.values())
                        .noneMatch(arguments1 -> s.toUpperCase().startsWith(arguments1.name)))
                .collect(Collectors.joining(" "));
    }

}
