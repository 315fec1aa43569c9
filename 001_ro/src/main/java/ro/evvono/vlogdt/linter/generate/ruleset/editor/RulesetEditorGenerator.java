package ro.evvono.vlogdt.linter.generate.ruleset.editor;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.LinterGeneratorUtils;

/**
 *         Class containing utility methods for generating a ruleset
 *         editor from a rulepool or a ruleset.
 */
public class RulesetEditorGenerator {
    public static final String rulesetEditorDocFileName = "Verissimo_Ruleset_Editor.html";
    public static final String rulesetEditorTemplate = "/templates/freemarkers/verissimo/ruleset_editor.ftl";

    /**
     * Generates a ruleset editor from a rulepool.
     *
     * @param rulepoolProject  main project for the rulepool
     * @param rulesetProject   custom ruleset project
     * @param outDir           output directory
     * @param statusConsumer   message consumer, in case something unexpected happens;
     *                         a type of reporter basically
     */
    public static void generateRulesetEditor(OVMProject rulepoolProject, OVMProject rulesetProject,
            String outDir, Consumer<String> statusConsumer)
    throws IOException, TemplateException {
        File outDirectory;
        if (outDir != null && !"".equals(outDir)) {
            // The editor always goes into a fixed subdirectory, under outDir when given and under
            // the working directory otherwise.
            outDirectory = new File(outDir + "/verissimo_ruleset_editor");
        } else {
            outDirectory = new File("verissimo_ruleset_editor");
        }
        String outPath = outDirectory.getAbsolutePath();

        // Each failure below is reported through statusConsumer and ends the method without
        // throwing, so callers must watch the consumer rather than rely on exceptions.
        if (outDirectory.exists()) {
            if (!outDirectory.isDirectory()) {
                statusConsumer.accept("ERROR: Can't create Ruleset Editor directory '" + outPath + "', it is an existing file!");
                return;
            }
            if (!outDirectory.canWrite()) {
                statusConsumer.accept("ERROR: Can't create Ruleset Editor directory '" + outPath + "', it exists and has no write access!");
                return;
            }
            statusConsumer.accept("WARNING: Ruleset Editor directory '" + outPath + "' exists, contents will be overwritten!");
            try {
                // The whole existing tree is removed so no stale files from an earlier run remain
                // beside the new ones.
                DVTFileUtils.getInstance().deleteTree(outDirectory.toPath());
            } catch (IOException e) {
                statusConsumer.accept("ERROR: Can't remove existing Ruleset Editor directory '" + outPath + "'!");
                return;
            }
        }
        // mkdirs returns false if the directory already exists, which is why the old tree must be
        // deleted first.
        if (!outDirectory.mkdirs()) {
            statusConsumer.accept("ERROR: Can't create Ruleset Editor directory '" + outPath + "'!");
            return;
        }

        // retrieve static files directory and paste all files to the final location
        try {
            // Static assets are copied before the HTML is generated so the page lands in an
            // already populated directory.
            JarUtils.extractResources("/resources/verissimo_ruleset_editor", RulesetEditorGenerator.class, true, outDirectory.toString(), false);
        } catch (IOException e) {
            statusConsumer.accept("ERROR: Can't write Ruleset Editor contents!");
            return;
        }

        // Both projects are passed so the editor can combine the rule pool with the custom
        // ruleset.
        LinterGeneratorUtils.generateDocument(rulepoolProject, rulesetProject, rulesetEditorTemplate, outPath
                + "/" + rulesetEditorDocFileName, OVMComplianceCheck.ParametersDescriptionParser.RULESET_DOC, null, true);
    }
}
