/*
 * Loads WaveDrom descriptions from files named in diagram comments and splices their text into the
 * comment. loadDescription expands variables in the path and checks its extension against the
 * project's diagram extensions. It then reads an absolute path directly, or tries each diagram
 * search path and finally the project location; its result carries the payload or an error type.
 * expandDescriptions calls it for every file reference it finds, and subclasses supply the
 * character threshold that getThresholdMessage reports.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class WaveDromManagerCommon {

    public static final String INVALID_EXTENSION_MESSAGE = "WaveDrom description file does not have a valid extension!";
    public static final String NOT_FOUND_MESSAGE = "WaveDrom description file not found!";
    /**
     * Same opening words as the message built by getThresholdMessage.
     */
    public static final String EXCEEDS_LIMIT_MESSAGE = "WaveDrom description exceeds";

    /**
     * Returns an empty result, neither payload nor error, when reading throws an IOException; for
     * an absolute path this includes a missing file, since it is read without an existence check.
     */
    public JavascriptDiagramCommentParser.ParserResult<WavedromPayload> loadDescription(String filePath) {
        try {
            IProject project = RfMixedLangManager.getInstance().getProject();
            // Variables with no value are left as written; environment variables come from the
            // project build config, with the last invocation taking priority.
            String resolvedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(filePath,
                    DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                    (envVarName) -> BuildConfigManager.getEnvVarByPolicy(
                            RfMixedLangManager.getInstance().getProject(),
                            envVarName, BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION)
            );

            // A suffix test on the resolved path: with an extension json, "waves/clk.json" passes
            // and "clk.jsonx" does not.
            boolean validExtension = BuildConfigManager.getDiagramFileExtensions(project).stream()
                    .filter(ext -> resolvedPath.endsWith("." + ext))
                    .findAny()
                    .isPresent();

            if (validExtension) {
                Path p1 = Paths.get(resolvedPath);

                if (p1 != null && p1.isAbsolute()) {
                    // Bytes are decoded with the platform default charset, as in the other reads
                    // below.
                    return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofPayload(new WavedromPayload(new String(Files.readAllBytes(p1))));
                } else {
                    // Look the file up in the configured search paths first, then relative to the project
                    for (String searchPath : BuildConfigManager.getDiagramSearchPaths(RfMixedLangManager.getInstance().getProject())) {
                        File file = new File(searchPath + File.separator + resolvedPath);
                        // The first search path holding the file wins; a read error there is
                        // logged and the next path is tried.
                        if (!file.exists()) {
                            continue;
                        }
                        try {
                            p1 = Paths.get(file.getCanonicalPath());
                            return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofPayload(new WavedromPayload(new String(Files.readAllBytes(p1))));
                        } catch (IOException e) {
                            DVTLogger.INSTANCE.logError(e);
                        }
                    }

                    IPath projPath = RfMixedLangManager.getInstance().getProject().getLocation();

                    // A project with no local location reports the file as not found.
                    if (projPath == null) {
                        return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofError(
                                new JavascriptDiagramCommentParser.ParserError(JavascriptDiagramCommentParser.ParserErrorType.FILE_NOT_FOUND, NOT_FOUND_MESSAGE)
                        );
                    }

                    File file = new File(projPath.toOSString() + File.separator + resolvedPath);
                    if (!file.exists()) {
                        return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofError(
                                new JavascriptDiagramCommentParser.ParserError(JavascriptDiagramCommentParser.ParserErrorType.FILE_NOT_FOUND, NOT_FOUND_MESSAGE)
                        );
                    }
                    /* read file */
                    return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofPayload(new WavedromPayload(new String(Files.readAllBytes(file.toPath()))));
                }
            } else {
                return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>ofError(
                        new JavascriptDiagramCommentParser.ParserError(JavascriptDiagramCommentParser.ParserErrorType.WRONG_FILE_EXT, INVALID_EXTENSION_MESSAGE)
                );
            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // Reached only after a logged IOException.
        return JavascriptDiagramCommentParser.ParserResult.<WavedromPayload>empty();
    }

    public String expandDescriptions(String comment) {
        Matcher matcher = JavascriptDiagramCommentParser.FILE_REFERENCE_PATTERN.matcher(comment);
        while (matcher.find()) {
            String diagPath = matcher.group(1);
            JavascriptDiagramCommentParser.ParserResult<WavedromPayload> result = loadDescription(diagPath);
            if (result.isSuccess()) {
                String description = "@WAVEDROM_START\n" + result.getPayload().getContent() + "@WAVEDROM_END";
                comment = comment.replace(matcher.group(0), description);
            } else {
                comment = comment.replace(matcher.group(0), "");
            }
        }
        return comment;
    }

    /**
     * Builds an HTML message whose link target ends in "?openPreferenceDialog", naming the
     * threshold the subclass returns for this trigger.
     */
    public String getThresholdMessage(JavascriptDiagramCommentParser.JavascriptDiagramTrigger trigger) {
        return "WaveDrom description exceeds the " + this.getThreshold(trigger) + " characters threshold.<br>" +
                "You can change the threshold value from <a href=\"" + "ro.evvono.dvt.EditorsPreferencePage" + "?openPreferenceDialog\">Editors Preference Page</a>.";
    }

    public abstract int getThreshold(JavascriptDiagramCommentParser.JavascriptDiagramTrigger trigger);

    /**
     * Same extension suffix test as loadDescription, without resolving variables; an empty
     * extension list gives false.
     */
    public boolean hasValidExtension(IProject project, String svgFile) {
        for (String ext : BuildConfigManager.getDiagramFileExtensions(project)) {
            if (svgFile.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }


}
