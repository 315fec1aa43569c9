/*
 * Gathers Verissimo lint helpers for the language server: turning session parameters into
 * command-line arguments or LintConfigurationContainer objects, reading hits and checks from the
 * Verilog project's OVMProject, forwarding status to the client, and parsing CLI option strings
 * back into session parameters. Several methods reach the current OVMProject through LSManager's
 * Verilog reflection project and return null when the project or its OVMProject is absent. The CLI
 * parsers treat their input as one comma-separated string of key=value pairs searched by
 * substring, through extractValue and collectValues.
 */
package ro.evvono.dvt.ls.verissimo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParamsWr;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoStateInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.launch.LintingMode;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;

public enum VerissimoLSUtils {
    INSTANCE;

    /**
     * Builds the batch lint argument list in a fixed order: build command file and error-tolerance
     * flags, then ruleset, waivers, baseline and language. Example: VERISSIMO_BASIC_UVM with empty
     * waivers and no baseline ends with -ignore_compile_errors -basic -uvm.
     */
    public List<String> createParameters(VerissimoSessionParams params) {
        List<String> parameters = new ArrayList<>();

        parameters.add("-cmd");
        parameters.add(".dvt/" + BuildConfigManager.getActiveBuildConfigName(LSManager.INSTANCE.getIProject()) + ".build");
        parameters.add("-ignore_build_config_errors");
        parameters.add("-ignore_compile_errors");

        /* ruleset */
        String ruleset = params.getRuleset();
        RulesetKind kind = RulesetKind.from(params.getRuleset());
        // A string that isn't a predefined kind name is passed through as a ruleset file path;
        // predefined kinds map to flags, and a kind with no case here adds no ruleset flag.
        if (kind == null) {
            parameters.add("-ruleset");
            parameters.add(ruleset);
        } else {
            switch (kind) {
                case VERISSIMO_ALL_OVM:
                    parameters.add("-all");
                    parameters.add("-ovm");
                    break;
                case VERISSIMO_ALL_UVM:
                    parameters.add("-all");
                    parameters.add("-uvm");
                    break;
                case VERISSIMO_BASIC_OVM:
                    parameters.add("-basic");
                    parameters.add("-ovm");
                    break;
                case VERISSIMO_BASIC_UVM:
                    parameters.add("-basic");
                    parameters.add("-uvm");
                    break;
                case SV_OVM_COMPLIANCE:
                    parameters.add("-compliance");
                    parameters.add("-ovm");
                    break;
                case SV_UVM_COMPLIANCE:
                    parameters.add("-compliance");
                    parameters.add("-uvm");
                    break;
                case VERISSIMO_RTL:
                    parameters.add("-rtl");
                    break;
                case VERISSIMO_DEAD_CODE:
                    parameters.add("-dead_code");
                    break;
                case VERISSIMO_UVM_IEEE:
                    parameters.add("-uvm_ieee");
                    break;
                case VERISSIMO_PERFORMANCE:
                    parameters.add("-performance");
                    break;
                case VERISSIMO_NON_STANDARD:
                    parameters.add("-non_standard");
                    break;
                default:
                    break;
            }
        }

        /* waivers */
        String waivers = params.getWaivers();
        // getWaivers must not be null, since both the File constructor and length() need a value;
        // the flag is added only for a non-empty path that exists on disk.
        File waiversFile = new File(params.getWaivers());
        if (waivers.length() != 0 && waiversFile.exists()) {
            parameters.add("-waivers");
            parameters.add(waivers);
        }

        /* baseline html report*/
        String baselineHTMLReport = params.getBaselineHTMLReport();
        if (baselineHTMLReport != null && !baselineHTMLReport.isEmpty()) {
            parameters.add("-baseline_report");
            parameters.add(baselineHTMLReport);
            // The pre-waive flag is emitted only inside the baseline branch, so it never appears
            // without -baseline_report.
            if (params.getPrewaiveUnchangedFiles()) {
                parameters.add("-prewaive_unchanged_files");
            }
        }
        
        /* sv/vhdl language kind */
        if (DVTNature.hasNature(LSManager.INSTANCE.getIProject(), "ro.evvono.vhdldt.VhdlNature")) {
        	parameters.add("-lang");
        	parameters.add(LanguageKind.VHDL.DISPLAY_NAME);
        }
        
        return parameters;
    }

    /**
     * Flattens every check's visible hits into one list; returns null, not an empty list, when
     * there is no Verilog RfProject or no OVMProject, and an empty list when no check has visible
     * hits.
     */
    public Collection<OVMComplianceCheckHit> getVerissimoHits() {
        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
        if (!(rfProject instanceof RfProject)) {
            return null;
        }

        OVMProject ovmProject = ((RfProject) rfProject).getOvmProject();
        if (ovmProject == null) {
            return null;
        }

        List<OVMComplianceCheckHit> results = new ArrayList<>();
        for (OVMComplianceCheck check : ovmProject.getChecks()) {
            ArrayList<OVMComplianceCheckHit> checkHits = check.getVisibleHits();

            if (checkHits == null || checkHits.isEmpty()) {
                continue;
            }

            results.addAll(checkHits);
        }

        return results;
    }

    public String computeHitSignature(String filePath, int line, String macroPath, String text) {
        return MessageFormat.format("[file:{0},line:{1},macroPath:{2},details:{3}]", filePath, line, macroPath, text);
    }

    public boolean isHitEquivalentToCodeActionParams(OVMComplianceCheckHit hit,
                                                     VerissimoCodeActionOnErrorParams params) {
        // Matches on four fields: plain text against details, line, canonical path against the
        // document URI converted to a file path, and the hit's details against the macro path;
        // lines are compared directly, so both sides must count from the same base.
        return hit.getPlainText().equals(params.getDetails()) &&
                hit.getLine() == params.getTextDocumentPosition().getPosition().getLine() &&
                hit.getPath().getCanonicalPath().equals(
                        LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocumentPosition().getTextDocument().getUri())
                ) &&
                hit.getDetails().equals(params.getMacroPath())
                ;
    }

    /* verissimo utils */
    public LintConfigurationContainer computeImportLintConfig(VerissimoImportSessionParams params) {
        // Builds an import configuration from the IMPORT_FROM_HTML kind, the report's parent
        // directory as container directory, and the session's baseline report name, or an empty
        // string when none is set.
        String reportPath = params.getReportPath();
        String containerDir = new File(reportPath).getParent();

        RulesetKind kind = RulesetKind.IMPORT_FROM_HTML;
        // A relative File built only from the kind's XML name; nothing here resolves it against a
        // directory.
        File rulesetXmlFile = new File(kind.getXML());
        File waiversXmlFile = OVMUtils.getProjectFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml");
        String reportFileName = params.getSessionParams().getBaselineHTMLReport();
        return new LintConfigurationContainer("",
                RfMixedLangManager.BATCH_PROJECT,
                kind,
                rulesetXmlFile,
                waiversXmlFile,
                null,
                null,
                containerDir,
                (reportFileName != null) ? reportFileName : "",
                -1,
                null,
                null,
                false,
                false,
                false,
                LintingMode.LINT_PROJECT,
                0,
                0,
                0,
                false,
                false
        );
    }

    /**
     * A predefined kind resolves to its bundled ruleset URL; any other string becomes a CUSTOM
     * kind pointing at that path. Null waivers fall back to the workspace's default waivers file.
     */
    public LintConfigurationContainer computeLintFileConfig(VerissimoSessionParams params) {
        RulesetKind rulesetKind = RulesetKind.from(params.getRuleset());
        File rulesetFile = null;

        if (rulesetKind != null) {
            URL url = OVMUtils.getRulesetUrl(rulesetKind);
            // URL.getFile returns the path part without decoding it, so the File path matches the
            // URL text exactly.
            rulesetFile = new File(url.getFile());
        } else {
            rulesetKind = RulesetKind.CUSTOM;
            rulesetFile = new File(params.getRuleset());
        }

        File waiversFile = (params.getWaivers() == null) ? new File(getDefaultVerissimoWaiversPath())
                : new File(params.getWaivers());

        return new LintConfigurationContainer("",
                RfMixedLangManager.BATCH_PROJECT,
                rulesetKind,
                rulesetFile,
                waiversFile,
                null,
                null,
                null,
                "",
                -1,
                null,
                null,
                false,
                false,
                false,
                LintingMode.LINT_PROJECT,
                0,
                0,
                0,
                false,
                false
        );
    }

    public String getCurrentRulesetFile() {
        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
        if (!(rfProject instanceof RfProject))
            return null;

        OVMProject ovmProject = ((RfProject) rfProject).getOvmProject();
        if (ovmProject == null)
            return null;

        return ovmProject.getRulesetFile();
    }

    public void notifyClient(VerissimoStateInfo info) {
        // Each notify method passes a callback to LClient.run that invokes one report method on
        // the client extension it receives.
        LClient.INSTANCE.run(extension -> extension.reportVerissimoStatus(info));
    }

    public void notifyClientFileStatus(boolean dirtyFiles) {
        LClient.INSTANCE.run(extension -> extension.reportVerissimoDirtyFiles(dirtyFiles));
    }

    public void notifyClientSessionParams(VerissimoSessionParamsWr params) {
        LClient.INSTANCE.run(extension -> extension.reportVerissimoSessionParams(params));
    }

    /**
     * Returns predefined kind names for the client and leaves out IMPORT_FROM_HTML, the kind
     * computeImportLintConfig uses for report import.
     */
    public List<String> getPredefinedRulesets() {
        List<String> result = new ArrayList<>();
        for (RulesetKind kind : RulesetKind.getAll()) {
            if (kind.isPredefined() && !RulesetKind.IMPORT_FROM_HTML.equals(kind))
                result.add(kind.toString());
        }
        return result;
    }

    public List<String> getRulesetChecks() {

        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
        if (rfProject == null)
            return null;

        OVMProject ovmProject = ((RfProject) rfProject).getOvmProject();
        // Returns null both when the OVMProject is missing and when it has no check list; an empty
        // check list yields an empty result.
        if (ovmProject == null || ovmProject.getChecks() == null)
            return null;

        List<String> checks = new ArrayList<>();
        for (OVMComplianceCheck check : ovmProject.getChecks()) {
            checks.add(check.getId());
        }
        return checks;
    }

    public OVMProject getCurrentOVMProject() {
        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
        if (rfProject == null)
            return null;

        return ((RfProject) rfProject).getOvmProject();
    }

    public void cleanBuildConsole() {
        DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject()).clear();
    }

    public void setupBuildConsole() {
        DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject()).beginBuild();
    }

    /**
     * Resolves to the root path joined with .dvt/verissimo_waivers.xml; isDefaultWaivers
     * recognizes this location by its last two path elements.
     */
    public String getDefaultVerissimoWaiversPath() {
        return Paths.get(
                LSManager.INSTANCE.getRootPath(),
                ".dvt",
                "verissimo_waivers.xml"
        ).toString();
    }

    public boolean isRulesetPredefined(String ruleset) {
        return (RulesetKind.from(ruleset) != null) ? true : false;
    }

    public boolean isDefaultWaivers(String waiversPath) {
        // Path.endsWith compares whole name elements, so /w/.dvt/verissimo_waivers.xml matches but
        // /w/.dvt/old_verissimo_waivers.xml does not.
        return Paths.get(waiversPath).endsWith(Paths.get(".dvt", "verissimo_waivers.xml"));
    }

    /**
     * Returns null for a null or empty string; otherwise it first calls OVMUtils.initializeFile
     * for the project's .dvt ruleset and waivers files, then reads options by substring search.
     */
    public VerissimoSessionParams getSessionParamsFromCLI(String cli) {
        if (cli == null || cli.isEmpty()) {
            return null;
        }

        OVMUtils.initializeFile("ruleset.xml",
                new File(LSManager.INSTANCE.getIProject().getLocation().toOSString()
                        + File.separator + ".dvt" + File.separator + "verissimo_ruleset.xml"));

        OVMUtils.initializeFile("waivers.xml",
                new File(LSManager.INSTANCE.getIProject().getLocation().toOSString()
                        + File.separator + ".dvt" + File.separator + "verissimo_waivers.xml"));

        VerissimoSessionParams params = new VerissimoSessionParams();
        // Chooses among per-library ruleset variants; stays uvm unless library_kind=ovm appears
        // anywhere in the string.
        String visualisationLib = "uvm";
        if (cli.contains("library_kind=ovm")) {
            visualisationLib = "ovm";
        }

        /* check first for custom ruleset before predefined rulesets */
        if (cli.contains("ruleset_kind=custom")) {
            String ruleset = extractValue(cli, "ruleset=");
            // extractValue returns an empty string, not null, when ruleset= is followed directly
            // by a comma or the end, so an empty ruleset is kept instead of the project default.
            if (ruleset != null) {
                params.setRuleset(ruleset);
            } else { /* we will init it with the project verissimo ruleset */
                params.setRuleset(OVMUtils.getVerissimoFile(LSManager.INSTANCE.getIProject(), "verissimo", "ruleset.xml").getAbsolutePath());
            }
        } else if (cli.contains("ruleset_kind=all")) {
            params.setRuleset(RulesetKind.getFullRulesetFor(visualisationLib).toString());
        } else if (cli.contains("ruleset_kind=compliance")) {
            params.setRuleset(RulesetKind.getComplianceRulesetFor(visualisationLib).toString());
        } else if (cli.contains("ruleset_kind=rtl")) {
            params.setRuleset(RulesetKind.getRtlRulesetFor().toString());
        } else if (cli.contains("ruleset_kind=dead_code")) {
            params.setRuleset(RulesetKind.getDeadCodeRulesetFor().toString());
        } else if (cli.contains("ruleset_kind=uvm_ieee")) {
            params.setRuleset(RulesetKind.getUVMIEEERulesetFor().toString());
        } else if (cli.contains("ruleset_kind=performance")) {
            params.setRuleset(RulesetKind.getPerformanceRulesetFor().toString());
        } else if (cli.contains("ruleset_kind=non_standard")) {
            params.setRuleset(RulesetKind.getNonStandardRulesetFor().toString());
        } else { /* default is basic ruleset */
            params.setRuleset(RulesetKind.getBasicRulesetFor(visualisationLib).toString());
        }

        /* waivers */
        String waivers = extractValue(cli, "waivers=");
        // Same rule: waivers= with no value sets an empty path, and only an absent key falls back
        // to the project waivers file.
        if (waivers != null) {
            params.setWaivers(waivers);
        } else { /* we will init it with the project verissimo waivers */
            params.setWaivers(OVMUtils.getVerissimoFile(LSManager.INSTANCE.getIProject(), "verissimo", "waivers.xml").getAbsolutePath());
        }

        /* include_html_code */
        String includeHtmlCode = extractValue(cli, "include_html_code=");
        if (includeHtmlCode != null) {
            // Only an explicit true, in any case, enables sources in the report; any other value
            // leaves the params untouched.
            if (includeHtmlCode.equalsIgnoreCase("true")) {
                params.setIncludeSourcesInHTMLReport(true);
            }
        }

        /* baseline html report */
        String baselineHTMLReport = extractValue(cli, "baseline_report=");
        if (baselineHTMLReport != null && !baselineHTMLReport.isEmpty()) {
            params.setBaselineHTMLReport(baselineHTMLReport);
            // Read only when a non-empty baseline is given; the flag is then always set
            // explicitly, false for anything but true.
            String prewaveUnchangedFiles = extractValue(cli, "prewaive_unchanged_files=");
            if (prewaveUnchangedFiles != null && prewaveUnchangedFiles.equalsIgnoreCase("true")) {
                params.setPrewaiveUnchangedFiles(true);
            } else {
                params.setPrewaiveUnchangedFiles(false);
            }
        }

        String htmlReportLocation = extractValue(cli, "baseline_html_report_location=");
        // The report location is applied only when LSStateManager reports an MCP CLI endpoint.
        if (htmlReportLocation != null && !htmlReportLocation.isEmpty() && LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
            params.setHtmlReportLocation(htmlReportLocation);
        }

        String overrideHtml = extractValue(cli, "override_html_report=");
        // Any non-empty override_html_report value marks the session finished; the value itself
        // isn't stored.
        if (overrideHtml != null && !overrideHtml.isEmpty()) {
            params.setFinished(true);
        }

        /* compilation check */
        Set<String> compilationChecks = collectValues(cli, "lint_on=");
        if (compilationChecks != null && !compilationChecks.isEmpty()){
            params.setCompilationChecks(new ArrayList<>(compilationChecks));
        }

        return params;
    }

    /**
     * Reads verissimo.html.report in the open_report= directory: index 1 is waivers, 2 a possible
     * predefined kind name, 3 the custom ruleset used when 2 isn't predefined, 4 the baseline.
     * Returns null when the key, the file or its reading is missing.
     */
    public VerissimoImportSessionParams getImportSessionParamsFromCLI(String cli) {
        if (cli == null || cli.isEmpty()) {
            return null;
        }

        String outputDir = extractValue(cli, "open_report=");
        if (outputDir == null) {
            return null;
        }

        String path = outputDir + File.separator + "verissimo.html.report";
        File file = new File(path);

        /* try to read the verissimo.html.report */
        if (!file.exists() || !file.canRead()) {
            return null;
        }

        List<String> contents = null;
        try {
            contents = FileUtils.readLines(file);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        VerissimoSessionParams baseSessionParams = new VerissimoSessionParams();
        baseSessionParams.setWaivers((contents.size() > 1) ? contents.get(1) : null);

        /* check if we have a predefined ruleset */
        RulesetKind kind = RulesetKind.from((contents.size() > 2) ? contents.get(2) : null);
        String ruleset = null;
        if (kind != null) {
            ruleset = kind.toString();
        } else {
            ruleset = (contents.size() > 3) ? contents.get(3) : null;
        }
        baseSessionParams.setRuleset(ruleset);

        /* check if we have a baseline report */
        boolean hasBaseline = (contents.size() > 4) ? true : false;

        // The baseline comes from index 4 only when there are at least five lines and index 0 is
        // non-empty; index 0 serves only as this gate.
        baseSessionParams.setBaselineHTMLReport((hasBaseline && !contents.get(0).isEmpty()) ? contents.get(4) : null);
        baseSessionParams.setAutoExportHTMLReport(false);

        VerissimoImportSessionParams importParams = new VerissimoImportSessionParams();
        importParams.setSessionParams(baseSessionParams);
        importParams.setReportPath(path);
        importParams.setFromCLI(true);

        return importParams;
    }

    /**
     * Returns the text after the first occurrence of key up to the next comma. Example:
     * a=1,waivers=w.xml,b=2 with key waivers= gives w.xml; matches aren't anchored, so x= also
     * matches inside ax=.
     */
    private String extractValue(String data, String key) {
        int index = data.indexOf(key);
        if (index == -1) {
            return null;
        }

        String result = data.substring(index + key.length());
        int separatorIndex = result.indexOf(',');
        if (separatorIndex != -1) {
            result = result.substring(0, separatorIndex);
        }

        return result;
    }

    /**
     * Works like extractValue over every occurrence, resuming after each matched key, and returns
     * null instead of an empty set when the key never appears.
     */
    private Set<String> collectValues(String data, String key) {
        Set<String> result = new HashSet<>();

        int searchIndex = 0;
        while ((searchIndex = data.indexOf(key, searchIndex)) != -1) {
            searchIndex += key.length();
            String parsedValue = data.substring(searchIndex);
            int separatorIndex = parsedValue.indexOf(',');
            if (separatorIndex != -1) {
                parsedValue = parsedValue.substring(0, separatorIndex);
            }
            result.add(parsedValue);
        }

        return result.isEmpty() ? null : result;
    }
}
