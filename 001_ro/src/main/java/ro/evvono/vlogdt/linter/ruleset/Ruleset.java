/*
 * Turns the project's configured ruleset XML file into the project's live categories and checks.
 * setProject must run first, since it records the project and the ruleset file that loadChecks
 * reads. loadChecks asks loadModel to parse the file, and loadModel calls buildModel to merge
 * included rulesets ahead of the main file. loadChecks then copies the configuration into the
 * project and converts the categories into checks. When nothing was loaded it falls back to the
 * built-in rules plus the custom rules. Malformed rulesets surface as XMLException, while other
 * failures are only logged.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.impl.CustomRulesTestRuleset;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

public class Ruleset {
    /** An object encapsulating the project for the ruleset */
    private OVMProject project;

    /** The XML file that stores the ruleset */
    private File file;

    /**
     * Sets the project and reads the ruleset file from its lint configuration. If the project or its underlying
     * IProject is null, it will throw an exception.
     *
     * @param project
     *            the new project
     */
    public void setProject(OVMProject project) throws IllegalArgumentException {
        // The field is assigned before the null checks, so a rejected project still replaces the
        // previous one.
        this.project = project;
        if (this.project == null)
            throw new IllegalArgumentException("OVMProject can't be null");
        if (this.project.getProject() == null)
            throw new IllegalArgumentException("IProject can't be null");

        // The ruleset file comes from the project's lint configuration and can be replaced later
        // through setFile.
        this.file = this.project.getConfiguration().getRulesetFile();
    }

    /**
     * Loads model from the file
     */
    private RulesetModel loadModel() {
        // Returns null when there is no project, no file, or the file does not exist, and
        // loadChecks treats null as no ruleset.
        RulesetModel ruleset = null;

        if (project != null && file != null) {
            if (!file.exists()) {
                return ruleset;
            }

            Map versionMap = new LinkedHashMap<>();
            Map<String, Set<String>> nonExistingFiles = new LinkedHashMap<>();
            Map<String, Map<String,String>> invalidSinceFormats = new LinkedHashMap<>();
            // The parser keeps static state, such as the unresolved variables read below, so it is
            // reset before this file is parsed.
            RulesetXMLParser.reset();
            String urlPath = file.toURI().getPath();
            String fileName = RulesetXMLParser.resolvePath(urlPath, null, false);

            // Creating the parser fills the maps of missing files and invalid since values passed
            // in here. Those maps and the unresolved variables are then reported as project
            // issues.
            RulesetXMLParser parser = RulesetXMLParser.createFileParser(versionMap, project, fileName, null, nonExistingFiles, invalidSinceFormats);
            final Map<String, String> unresolvedVariables = RulesetXMLParser.getUnresolvedVariables();

            OVMUtils.reportIssues(project.getProject(), unresolvedVariables, "unresolved environment variables", true, true);
            OVMUtils.reportIssues(project.getProject(), nonExistingFiles, "non existent files", true, true);
            OVMUtils.reportIssues(project.getProject(), invalidSinceFormats, "invalid since format (valid date format is yyyy-MM-dd, valid version format is MM.M.m)", true, true);

            try {
                ruleset = buildModel(parser);

                // A custom ruleset that yields no categories, from itself or from any include, is
                // raised as an XMLException that points at the file with line and column 0.
                if (ruleset != null && ruleset.getCategories().isEmpty() && project.getConfiguration().getRulesetKind() == RulesetKind.CUSTOM) {
                    String errorMessage = parser.getIncludedParsers().isEmpty() ?
                            "No 'category' elements detected in this ruleset!" :
                            "No 'category' elements detected in either this ruleset or included ones!";
                    SAXParseException exception = new SAXParseException(errorMessage,
                            file.getAbsolutePath(), file.getAbsolutePath(), 0, 0);
                    throw new XMLException(exception, file.getAbsolutePath());
                }
            } catch (XMLException xe) {
                throw xe;
            } catch (Exception xe) {
                DVTLogger.INSTANCE.logError(xe);
            }

        }

        return ruleset;
    }

    /**
     * Internal method to build rules, categories and configuration to a single model.
     *
     * @param parser
     *        The parser to use when building the model.
     *
     * @return the resulting ruleset model
     */
    private RulesetModel buildModel(RulesetXMLParser parser) throws Exception {
        if (parser == null) {
            return null;
        }
        RulesetModel ruleset = new RulesetModel();
        Map<RulesetXMLParser, Integer> parsers = parser.getIncludedParsers();

        // Add categories from an accessory file
        final String basePath = file != null ? file.getAbsolutePath() : System.getProperty("user.dir");
        // Each included ruleset is built recursively, and every category it brings takes the
        // priority its include was given, overriding its own. Its configuration is merged with
        // paths resolved against the main ruleset file, or against the working directory when
        // there is no file.
        for (Map.Entry<RulesetXMLParser, Integer> subParser : parsers.entrySet()) {
            RulesetModel rs = buildModel(subParser.getKey());
            final Integer priority = subParser.getValue();
            rs.getCategories().forEach(cat -> cat.setPriority(priority));

            ruleset.mergeConfiguration(rs.getConfiguration(), basePath);
            ruleset.addCategories(rs.getCategories());
        }

        // Add categories from main file
        RulesetModel mainModel = parser.createModel(null);
        ruleset.mergeConfiguration(mainModel.getConfiguration(), basePath);
        ruleset.addCategories(mainModel.getCategories());

        // Sorts by ascending priority. For example, an include at 2, an include at 0 and main
        // categories at 1 end up ordered as include-0, then main, then include-2.
        ruleset.getCategories().sort((f, s) -> Integer.compare(f.getPriority(), s.getPriority()));

        return ruleset;
    }

    /**
     * Loads the checks from the configured ruleset, falling back to the default ruleset and the custom rules when no
     * ruleset could be loaded. The resulting categories and checks populate the project's lists.
     */
    public void loadChecks() {
        // Hits are cleared on the previous checks while they can still be reached, before the
        // lists below are emptied.
        ArrayList<OVMComplianceCheck> allChecks = project.getChecks();
        ArrayList<OVMComplianceCategory> allCategories = project.getComplianceCategories();
        RulesetConfiguration config = project.getRulesetConfiguration();

        for (OVMComplianceCheck ch : allChecks) {
            ch.clearHits();
        }

        // Clear old values
        allChecks.clear();
        allCategories.clear();

        // Process default ruleset
        List<OVMComplianceCategory> default_checks = null;
        List<RulesetCategoryModel> default_checks_settings = null;
        Map<String, DVTPair<Integer, Integer>> lineRanges = null;
        Set<String> allIgnoredRules = null;
        RulesetKind defaultRuleset = project.getConfiguration().getRulesetKind();

        // Registered test rules replace the configured ruleset entirely. The file is not read and
        // none of its configuration is applied.
        if (CustomRulesTestRuleset.hasTestRules()) {
            default_checks = CustomRulesTestRuleset.createTestCategories(project);
        } else {
            RulesetModel ruleset = loadModel();
            if (ruleset != null) {

                RulesetConfiguration rulesetConfig = ruleset.getConfiguration();
                if (rulesetConfig != null) {
                    ////////////////////////////////////////////////////////////////////
                    //                   Apply the configuration                      //
                    ////////////////////////////////////////////////////////////////////
                    RulesetArchitecture arch = rulesetConfig.getArchitecture();
                    if (arch != null) {                        
                        List<RulesetComponent> components = rulesetConfig.getArchitecture().getComponents();
                        // check for duplicate configuration component types
                        RulesetComponent.ComponentType duplicatedType = null;
                        // EnumSet.add returns false for a type already seen, so the loop stops at
                        // the first repeat. For AGENT, DRIVER, AGENT it stops at the second AGENT
                        // and an XMLException is raised.
                        Set<RulesetComponent.ComponentType> componentTypes = EnumSet.noneOf(RulesetComponent.ComponentType.class);
                        for (RulesetComponent rulesetComponent: components) {
                            if (!componentTypes.add(rulesetComponent.getType())) {
                                duplicatedType = rulesetComponent.getType();   
                                break;
                            }
                        }
                        
                        if (duplicatedType != null) {
                            final String configFileName = file != null ? file.getAbsolutePath() : System.getProperty("user.dir");
                            SAXParseException exception = new SAXParseException("Duplicate configuration component with the same type " 
                                    + duplicatedType.toString() + "!", configFileName, configFileName, 0, 0);
                            throw new XMLException(exception, configFileName);
                        }
                    }
                    // The ruleset's settings overwrite the project's ruleset configuration field
                    // by field, null values included, and replace whatever an earlier load set.
                    config.setArchitecture(rulesetConfig.getArchitecture());
                    config.setModuleName(rulesetConfig.getModuleName());
                    config.setModulePath(rulesetConfig.getModulePath());

                    config.setAnnotations(rulesetConfig.getAnnotations());

                    config.setStrict(rulesetConfig.isStrict());
                    config.setVerbose(rulesetConfig.isVerbose());
                    config.setReportOnly(rulesetConfig.isReportOnly());
                    config.setMaxLineLength(rulesetConfig.getMaxLineLength());
                    config.setMaxNameLength(rulesetConfig.getMaxNameLength());

                    // Line ranges and ignored rules are not stored on the project. They are only
                    // handed to the conversion below, and they stay null when the ruleset has no
                    // configuration.
                    lineRanges = rulesetConfig.getLineRanges();
                    allIgnoredRules = rulesetConfig.getIgnoredRules();
                }

                final List<RulesetCategoryModel> ruleset_checks = ruleset.getCategories();
                if (ruleset_checks != null) {
                    default_checks = RulesetConvertor.convertCategories(project, ruleset_checks, lineRanges, allIgnoredRules);
                }
                // The parsed model is emptied after conversion, and only the converted categories
                // are used from here on.
                ruleset.clear();
            }

            // A custom kind has no fallback. If its file produced no category list, loading fails
            // instead of using the built-in rules.
            if (default_checks == null && defaultRuleset == RulesetKind.CUSTOM) {
                final String fileName = file != null ? file.getAbsolutePath() : System.getProperty("user.dir");
                SAXParseException exception = new SAXParseException("There was an error reading the XML file, no rules detected!",
                        fileName, fileName, 0, 0);
                throw new XMLException(exception, fileName);
            }
        }

        // Fallback for any other kind when nothing was loaded, including a missing file or a
        // logged parse failure: the built-in rules for the configured kind, plus the custom rules
        // category. In headless mode the built-in part is empty.
        if (default_checks == null) {
            default_checks_settings = DefaultRuleset.loadDefaultRules(project);
            default_checks = RulesetConvertor.convertCategories(project, default_checks_settings, null, null);

            List<OVMComplianceCategory> custom_checks = RuleFactory.INSTANCE.getCustomRulesCategory(project);
            default_checks.addAll(custom_checks);
        }

        allCategories.addAll(default_checks);

        // Add each check from all categories into compliance checks list
        for (OVMComplianceCategory cat : allCategories) {
            List<OVMComplianceCheck> chlist = cat.getChecks();
            if (chlist == null)
                continue;
            for (OVMComplianceCheck check : chlist) {
                check.validateParameters();
                allChecks.add(check);
            }
        }
    }

    /**
     * Gets the file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the file.
     *
     * @param file
     *            the new file
     */
    public void setFile(File file) {
        this.file = file;
    }
}
