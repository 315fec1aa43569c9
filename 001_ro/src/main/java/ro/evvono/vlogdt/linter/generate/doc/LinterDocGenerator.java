package ro.evvono.vlogdt.linter.generate.doc;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.LinterGeneratorUtils;

/**
 *         Class that generates the Ruleset documentation and the Ruleset xml.
 */
public class LinterDocGenerator {
    /**
     * Default output names, used only when the caller gives no file name.
     */
    public static final String rulesetDocFileName = "Verissimo_Linter_Ruleset_Doc.html";
    public static final String rulePoolDocFileName = "Verissimo_Linter_Rule_Pool_Doc.html";
    public static final String rulePoolXmlFileName = "verissimo_rule_pool.xml";
    public static final String rulesetXmlFileName = "verissimo_ruleset.xml";
    public static final String docResourcesPath = "/resources/verissimo_doc";
    public static final String templateDirectory = "/templates/freemarkers/verissimo/";
    /**
     * Template paths are resolved inside the jar, so both derived names keep the leading slash of
     * templateDirectory.
     */
    public static final String rulesetDocTemplate = templateDirectory + "main_ruleset_doc.ftl";
    public static final String rulesetXmlTemplate = templateDirectory + "main_ruleset_xml.ftl";

    /**
     * Method that generates the ruleset documentation for the given project.
     * 
     * @param project - the OVMProject that contains the ruleset
     * @param outDir - the output directory prefix, used when no file name is given
     * @param outFileName - the file name of the ruleset documentation
     * @throws IOException
     * @throws TemplateException
     */
    public static void generateRulesetDoc(OVMProject project, String outDir, String outFileName) throws IOException, TemplateException {
        // A non-empty outFileName is used as given and outDir is ignored; otherwise outDir is
        // prepended verbatim, so it must end with a separator (e.g. "out/" gives
        // "out/Verissimo_Linter_Ruleset_Doc.html").
        LinterGeneratorUtils.generateDocument(project, null, rulesetDocTemplate, (outFileName != null && !outFileName.isEmpty()) ? outFileName
                : outDir + rulesetDocFileName, OVMComplianceCheck.ParametersDescriptionParser.RULESET_DOC, null, false);
    }

    /**
     * Method that generates the ruleset xml for the given project, ruleset and output file
     * @param project - the OVMProject that contains the ruleset
     * @param rulesetNames - the ruleset names passed to the template
     * @param outFileName - the filename for the generated xml 
     * @throws IOException
     * @throws TemplateException
     */
    public static void generateRulesetXml(OVMProject project, List<String> rulesetNames, String outFileName) throws IOException,
            TemplateException {
        // A null or empty outFileName falls back to rulesetXmlFileName, a bare name that resolves
        // against the working directory.
        LinterGeneratorUtils.generateDocument(project, null, rulesetXmlTemplate, (outFileName != null && !outFileName.isEmpty()) ? outFileName
                : rulesetXmlFileName, OVMComplianceCheck.ParametersDescriptionParser.RULESET_XML, rulesetNames, false);
    }
}
