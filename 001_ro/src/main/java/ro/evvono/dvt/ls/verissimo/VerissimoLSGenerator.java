/*
 * Produces Verissimo ruleset artifacts on disk for the language server and hands back their
 * absolute paths. generate dispatches on the requested generation type to the documentation or XML
 * writer, and generateRulesetEditor is called on its own. Each writer resolves a RulesetKind from
 * the ruleset string, then either builds a temporary OVMProject or extracts a bundled resource,
 * and afterwards checks or constructs the output file. Handled failures are logged, shown to the
 * client as an error popup and turned into a null result, so callers must treat null as "nothing
 * produced". Output defaults to the workspace root for documentation and the editor, and to the
 * JVM temp directory for XML.
 */
package ro.evvono.dvt.ls.verissimo;

import java.io.File;
import org.eclipse.lsp4j.MessageType;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoGenerateParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoOpenRulesetEditorParams;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.doc.LinterDocGenerator;
import ro.evvono.vlogdt.linter.generate.ruleset.editor.RulesetEditorGenerator;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

/**
 * Singleton that writes Verissimo ruleset artifacts (HTML documentation, ruleset XML, ruleset
 * editor) and returns the absolute path of the result, or null on failure.
 * <p>
 * Class to generate various items (documentation, XML files, etc...)
 */
public enum VerissimoLSGenerator {
	INSTANCE;


    /**
     * JVM temporary directory; generateRulesetXML uses it as the default output and compares
     * against it by string equality to decide whether the extracted file is removed at JVM exit.
     */
    private static final String tempDir = System.getProperty("java.io.tmpdir");

    /* public API */
    public String generate(VerissimoGenerateParams params) {
        // Stays null for any generation type other than the two handled below, so other types
        // yield null without an error popup.
        String result = null;

        if (params.getGenerationType() == VerissimoGenerateParams.VerissimoGenerationType.GENERATE_RULESET_DOCUMENTATION) {
            result = generateRulesetDocumentation(params.getRuleset(), params.getOutputDir());

        } else if (params.getGenerationType() == VerissimoGenerateParams.VerissimoGenerationType.GENERATE_RULESET_XML) {
            result = generateRulesetXML(params.getRuleset(), params.getOutputDir());

        }

        return result;
    }

    /**
     * Builds a throwaway OVMProject from the ruleset and renders its HTML documentation into
     * outputDir, under the file name the kind supplies through getHMTL.
     */
    public String generateRulesetDocumentation(String ruleset, String outputDir) {
        if (outputDir == null) {
            outputDir = LSManager.INSTANCE.getRootPath();
        }

        try {
            RulesetKind kind = RulesetKind.from(ruleset);

            // A string naming no predefined kind is treated as a path to a custom ruleset XML,
            // which is why the same string is also passed as a File below.
            if (kind == null) {
                kind = RulesetKind.CUSTOM;
            }

            LintConfigurationContainer lintConfigurationContainer = new LintConfigurationContainer("",
                    RfMixedLangManager.BATCH_PROJECT,
                    kind,
                    new File(ruleset),
                    OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
                    null,
                    null,
                    -1,
                    null,
                    null);

            OVMProject project = new OVMProject(lintConfigurationContainer, false);

            File file = new File(outputDir, kind.getHMTL());

            // The generator's outcome isn't read back; the file's existence afterwards is the only
            // check, so a missing file or a directory maps to null.
            LinterDocGenerator.generateRulesetDoc(project, (String) null, file.toString());

            if ((!file.exists()) || (!file.isFile())) {
                return null;
            }

            return file.getAbsolutePath();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset documentation cannot be generated)!");
            return null;
        }
    }

    /**
     * Only predefined kinds have a bundled XML, so an unknown name is rejected before any
     * extraction; the resource named by the kind is copied out of the jar next to RulesetKind into
     * outputDir.
     */
    public String generateRulesetXML(String ruleset, String outputDir) {
        if (outputDir == null) {
            outputDir = tempDir;
        }
        RulesetKind kind = RulesetKind.from(ruleset);
        if (kind == null) {
            LClient.INSTANCE.showPopupMessage(MessageType.Error, "Error: Provided ruleset is not predefined!");
            return null;
        }

        try {
            JarUtils.extractResource(kind.getXML(), RulesetKind.class, outputDir, false);
            File file = new File(outputDir, kind.getXML());

            // Copies in the shared temp directory are scheduled for deletion at JVM exit; files
            // written to a caller-chosen directory are kept.
            if (outputDir.equals(tempDir))
                file.deleteOnExit();

            return file.getAbsolutePath();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset XML cannot be generated)!");
            return null;
        }
    }

    /**
     * Generates the HTML ruleset editor from the full UVM check set, plus the custom ruleset when
     * a path is given, and returns the editor page path or null.
     */
    public String generateRulesetEditor(VerissimoOpenRulesetEditorParams params) {
        String customRuleset = params.getCustomRulesetPath();
        String outputDir = params.getOutputDir();

        if (outputDir == null) {
            outputDir = LSManager.INSTANCE.getRootPath();
        }

        LintConfigurationContainer lintConfigurationContainer = new LintConfigurationContainer("",
                RfMixedLangManager.BATCH_PROJECT,
                RulesetKind.VERISSIMO_ALL_UVM,
                null,
                OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
                null,
                null,
                -1,
                null,
                null);

        // Built outside the try, so an exception while constructing this baseline project reaches
        // the caller instead of producing the popup.
        OVMProject allUVMProject = new OVMProject(lintConfigurationContainer, false);

        try {
            OVMProject customProject = null;
            // A null or empty path means no custom ruleset; the editor then receives a null custom
            // project.
            if (customRuleset != null && !("").equals(customRuleset)) {
                lintConfigurationContainer = new LintConfigurationContainer("",
                        RfMixedLangManager.BATCH_PROJECT,
                        RulesetKind.CUSTOM,
                        new File(customRuleset),
                        OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
                        null,
                        null,
                        -1,
                        null,
                        null);

                customProject = new OVMProject(lintConfigurationContainer, false);
            }

            RulesetEditorGenerator.generateRulesetEditor(allUVMProject, customProject, outputDir, HTML5ReportGenerator::logError);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset editor cannot be generated)!");
            return null;
        }

        // The editor is written into a verissimo_ruleset_editor subfolder of outputDir and is
        // located by this fixed name, since the generator call returns nothing.
        File file = new File(outputDir + "/verissimo_ruleset_editor", "Verissimo_Ruleset_Editor.html");
        if (file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        }
        return null;
    }

}
