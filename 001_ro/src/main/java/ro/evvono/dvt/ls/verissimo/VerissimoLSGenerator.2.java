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
 * Class to generate various items (documentation, XML files, etc...)
 */
public enum VerissimoLSGenerator {
	INSTANCE;

	/** The temporary directory */
	private final static String tempDir = System.getProperty("java.io.tmpdir");

	/**
	 * Generate item described by the parameters.
	 * 
	 * @param params      the parameters for the generation.
	 * @return the absolute path to the generated file/directory or null in case of
	 *         errors.
	 */
	public String generate(VerissimoGenerateParams params) {
		String result = null;
		// Generation types other than the two handled here fall through and yield null, the same
		// value used for errors.
		if (params.getGenerationType() == VerissimoGenerateParams.VerissimoGenerationType.GENERATE_RULESET_DOCUMENTATION) {
			result = generateRulesetDocumentation(params.getRulesetPath(), params.getOutputDirectory());
		} else if (params.getGenerationType() == VerissimoGenerateParams.VerissimoGenerationType.GENERATE_RULESET_XML) {
			result = generateRulesetXML(params.getRulesetPath(), params.getOutputDirectory());
		}
		return result;
	}

	/**
	 * Generate the ruleset documentation.
	 * 
	 * @param rulesetPath     path to the selected ruleset.
	 * @param outputDirectory path to the directory where to generate the
	 *                        documentation.
	 * @return the path to the file if it was generated successfully or null
	 *         otherwise.
	 */
	public String generateRulesetDocumentation(String rulesetPath, String outputDirectory) {
		if (outputDirectory == null) {
			// A null output directory means the documentation is written under the workspace root
			// rather than the temp directory.
			outputDirectory = LSManager.INSTANCE.getRootPath();
		}
		try {
			// A path that does not match a predefined ruleset is treated as a custom ruleset file,
			// so documentation can still be produced.
			RulesetKind rulesetKind = RulesetKind.from(rulesetPath);
			if (rulesetKind == null) {
				rulesetKind = RulesetKind.CUSTOM;
			}
			// The lint configuration only carries the ruleset to the documentation generator; it
			// targets the batch project with its default waivers file and no other settings.
			OVMProject dummyLintConfig = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, rulesetKind, 
					new File(rulesetPath), OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
					null, null, -1, null, null), false);
			File htmlFile = new File(outputDirectory, rulesetKind.getHMTL());
			LinterDocGenerator.generate(dummyLintConfig, (String) null, htmlFile.toString());
			// The generator is not trusted to report success, so the file is checked on disk and
			// null is returned if nothing was written.
			if (htmlFile.exists() && htmlFile.isFile()) {
				return htmlFile.getAbsolutePath();
			} else {
				return null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset documentation cannot be generated)!");
			return null;
		}
	}

	/**
	 * Generate the ruleset XML.
	 * 
	 * @param rulesetPath     path to the selected ruleset.
	 * @param outputDirectory path to the directory where to generate the XML.
	 * @return the path to the file if it was generated successfully or null
	 *         otherwise.
	 */
	public String generateRulesetXML(String rulesetPath, String outputDirectory) {
		if (outputDirectory == null) {
			// Without an output directory the XML is extracted to the system temp directory, which
			// also makes it eligible for deletion at exit below.
			outputDirectory = tempDir;
		}
		RulesetKind rulesetKind = RulesetKind.from(rulesetPath);
		// Only predefined rulesets are bundled in the jar, so a custom ruleset path cannot be
		// exported as XML.
		if (rulesetKind == null) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Error: Provided ruleset is not predefined!");
			return null;
		} else {
			try {
				JarUtils.extractFromJar(rulesetKind.getXML(), RulesetKind.class, outputDirectory, false);
				File xmlFile = new File(outputDirectory, rulesetKind.getXML());
				// Files written into the temp directory are removed when the JVM exits; files in a
				// caller-chosen directory are kept.
				if (outputDirectory.equals(tempDir)) {
					xmlFile.deleteOnExit();
				}
				return xmlFile.getAbsolutePath();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset XML cannot be generated)!");
				return null;
			}
		}
	}

	/**
	 * Generate the ruleset editor.
	 * 
	 * @param params      the params needed to generate the ruleset editor.
	 * @return the path to the file if it was generated successfully or null
	 *         otherwise.
	 */
	public String generateRulesetEditor(VerissimoOpenRulesetEditorParams params) {
		String customRulesetPath = params.getCustomRulesetPath();
		String outputDirectory = params.getOutputDirectory();
		if (outputDirectory == null) {
			outputDirectory = LSManager.INSTANCE.getRootPath();
		}
		// The full UVM ruleset is always loaded as the base of the editor, and a custom ruleset,
		// when given, is passed alongside it.
		OVMProject dummyLintConfig = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_ALL_UVM, null, OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
				null, null, -1, null, null), false);
		OVMProject dummyCustomConfig = null;
		try {
			// An empty path is treated the same as a missing one, so no custom configuration is
			// built.
			if (customRulesetPath != null && !"".equals(customRulesetPath)) {
				dummyCustomConfig = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
						RulesetKind.CUSTOM, new File(customRulesetPath), 
						OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
						null, null, -1, null, null), false);
			}
			RulesetEditorGenerator.generate(dummyLintConfig, dummyCustomConfig, outputDirectory, HTML5ReportGenerator::copyResources);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error (ruleset editor cannot be generated)!");
			return null;
		}
		// The editor page is looked up under a fixed subfolder of the output directory; if the
		// generator writes elsewhere, null is returned.
		File htmlFile = new File(outputDirectory + "/verissimo_ruleset_editor", "Verissimo_Ruleset_Editor.html");
		if (htmlFile.exists() && htmlFile.isFile()) {
			return htmlFile.getAbsolutePath();
		} else {
			return null;
		}
	}

}
