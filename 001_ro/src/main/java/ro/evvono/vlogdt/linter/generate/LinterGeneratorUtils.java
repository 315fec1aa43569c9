package ro.evvono.vlogdt.linter.generate;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.Annotation;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.generate.doc.LinterDocTemplateLoader;
import ro.evvono.vlogdt.linter.generate.ruleset.editor.RulesetEditorTemplateLoader;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generator with which to create docs and resources of Verissimo.
 * 
 */
public class LinterGeneratorUtils {
	/**
	 * Rulepool file name.
	 */
	public static final String RULE_POOL_FILE_NAME = "verissimo_rule_pool.xml";
	/** The Constant DOC_TITLE. */
	public static final String DOC_TITLE = "Verissimo Rulepool Documentation";
	/**
	 * A counter for all elements (category and rule) to be documented.
	 */
	private static int categoryIndex;

	/**
	 * Adds attributes and data then generates the document.
	 *
	 * @param project
	 *            the project
	 * @param projectForXmlRulePool
	 *            the project for xml rule pool
	 * @param path
	 *            the template path
	 * @param outputFile
	 *            the output file
	 * @param labels
	 *            the parameters description parser
	 * @param attributes
	 *            the attributes
	 * @param rulesetGenerator
	 *            the ruleset generator
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws TemplateException
	 *             the template exception
	 */
	public static void generateDocument(OVMProject project, OVMProject projectForXmlRulePool, String path, String outputFile,
			OVMComplianceCheck.ParametersDescriptionParser labels, List<String> attributes, boolean rulesetGenerator)
			throws IOException, TemplateException {

		// A fresh configuration is created on each call, so the template loader choice does not
		// leak between ruleset and doc generation.
		Configuration cfg = new Configuration();

		if (rulesetGenerator) {
			cfg.setTemplateLoader(new RulesetEditorTemplateLoader());
		} else {
			cfg.setTemplateLoader(new LinterDocTemplateLoader());
		}

		// A zero delay makes the template source be rechecked on every request rather than served
		// from a stale cache.
		cfg.setTemplateUpdateDelay(0);
		// This is the shared static bean wrapper, so the simple-map setting applies to every user
		// of that instance. It lets Java maps be read as template hashes.
		BeansWrapper wrap = (BeansWrapper) ObjectWrapper.BEANS_WRAPPER;
		wrap.setSimpleMapWrapper(true);
		cfg.setObjectWrapper(wrap);
		Template template = cfg.getTemplate(path);
		Map<String, Object> map = new HashMap<>();

		try (Writer out = new BufferedWriter(
				new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outputFile))))) {
			// In ruleset mode the template root holds "all" and, optionally, "custom". In doc mode
			// the model itself is the root.
			Map<String, Object> model = buildTemplateModel(project, outputFile, labels, attributes, !rulesetGenerator, false,
					path);
			if (rulesetGenerator) {
				map.put("all", model);
				// "custom" is left out entirely when there is no rule pool project, so the
				// template must handle its absence.
				if (projectForXmlRulePool != null) {
					map.put("custom", buildTemplateModel(projectForXmlRulePool, outputFile, labels, attributes, false, true,
							path));
				}
			} else {
				map = model;
			}
			template.process(map, out);
		}
	}

	/**
	 * Builds the map that will be used to generate the document. It contains all the
	 * necessary variables and String values needed for building the document.
	 *
	 * @param project
	 *            the project
	 * @param fileName
	 *            the file name
	 * @param labels
	 *            the parameters description parser
	 * @param attributes
	 *            the attributes
	 * @param resPath
	 *            whether the resources path is added
	 * @param rulesetGenerator
	 *            the ruleset generator
	 * @param path
	 *            the path
	 * @return the map
	 */
	public static Map<String, Object> buildTemplateModel(OVMProject project, String fileName,
			OVMComplianceCheck.ParametersDescriptionParser labels, List<String> attributes, boolean resPath,
			boolean rulesetGenerator, String path) {
		// The index counter restarts for each model and numbers categories and rules in one
		// sequence. For example, the first category gets 1, its two rules get 2 and 3, and the
		// next category gets 4.
		categoryIndex = 1;
		// The counter is reset before this check, so even a null project leaves it at 1.
		if (project == null) {
			return null;
		}
		Map<String, Object> model = new HashMap<>();
		Map<String, Integer> rules = new HashMap<>();
		model.put("children",
				buildCategories(project.getComplianceCategories(), fileName, labels, rules, rulesetGenerator, path));
		model.put("attributes", attributes);
		RulesetKind rulesetKind = project.getConfiguration().getRulesetKind();
		String ruleset;
		// Only this exact file name swaps in the fixed documentation title for the project's
		// ruleset name.
		if (fileName.equals("Verissimo_Linter_Rule_Pool_Doc.html")) {
			ruleset = DOC_TITLE;
		} else {
			ruleset = project.getRulesetName();
		}
		// Fallback order: ruleset name, then the kind's text, then VERISSIMO_ALL_UVM if the result
		// is empty.
		if (ruleset == null) {
			ruleset = rulesetKind.toString();
		}
		if (ruleset.isEmpty()) {
			ruleset = RulesetKind.VERISSIMO_ALL_UVM.toString();
		}
		String rulesetVersion = "2";
		boolean custom = false;
		if (rulesetKind == RulesetKind.CUSTOM) {
			custom = true;
		}
		model.put("ruleset", ruleset);
		model.put("rulesetVersion", rulesetVersion);
		// Only an xvm value of 1 selects "ovm"; every other value yields "uvm".
		model.put("xvm", project.getLibraryKind() == 1 ? "ovm" : "uvm");
		model.put("custom", custom);
		model.put("date", Calendar.getInstance().getTime().toString());
		model.put("user", System.getProperty("user.name"));
		model.put("version", Utils.getVersion());
		if (resPath) {
			model.put("resources_path", "/resources/" + "verissimo_doc");
		}
		if (rulesetGenerator) {
			AnnotationManager annotationManager = project.getRulesetConfiguration().getAnnotations();
			if (annotationManager != null) {
				Set<Annotation> annotations = annotationManager.getAnnotations();
				// The "annotations" key is added only when at least one annotation exists.
				if (annotations != null && !annotations.isEmpty()) {
					List<Map<String, Object>> annotationList = new ArrayList<>();
					for (Annotation a : annotations) {
						Map<String, Object> ann = new HashMap<>();
						ann.put("name", a.getText());
						ann.put("type", a.getType());
						if (a.getValue() != null) {
							ann.put("arg", a.getValue());
						}
						Set<AnnotationLocation> locations = a.getLocations();
						List<String> locationList = new ArrayList<>();
						for (AnnotationLocation l : locations) {
							locationList.add(l.toString());
						}
						ann.put("locations", locationList);
						annotationList.add(ann);
					}
					if (!annotationList.isEmpty()) {
						model.put("annotations", annotationList);
					}
				}
			}
		}

		// Labels are de-duplicated and then sorted through the TreeSet, so the template lists them
		// in a stable order.
		Set<String> lbls = RuleLabel.getLabelsFromCategories(project.getComplianceCategories()).stream()
				.map(RuleLabel::getValue).collect(Collectors.toSet());
		model.put("labels", new TreeSet<>(lbls));

		return model;
	}

	/**
	 * Builds the categories.
	 *
	 * @param children
	 *            the children
	 * @param fileName
	 *            the file name
	 * @param labels
	 *            the parameters description parser
	 * @param rules
	 *            the rules
	 * @param rulesetGenerator
	 *            the ruleset generator
	 * @param path
	 *            the path
	 * @return the list
	 */
	public static List<Object> buildCategories(List<OVMComplianceCategory> children, String fileName,
			OVMComplianceCheck.ParametersDescriptionParser labels, Map<String, Integer> rules, boolean rulesetGenerator,
			String path) {
		List<Object> categoryModel = new ArrayList<>();
		if (children == null || children.isEmpty()) {
			return categoryModel;
		}

		for (OVMComplianceCategory category : children) {
			Map<String, Object> categoriesMap = new HashMap<>();
			// Categories with no checks are skipped and do not consume an index. The "Manual"
			// category is also skipped when the target is the rule pool file.
			if ((category.getChecks() == null || category.getChecks().isEmpty()
					|| (LinterGeneratorUtils.RULE_POOL_FILE_NAME.equals(fileName)
							&& "Manual".equals(category.getName())))) {
				continue;
			}
			categoriesMap.put("index", categoryIndex++);
			categoriesMap.put("type", "category");
			categoriesMap.put("name", category.getName());
			categoriesMap.put("description", category.getDescription());
			categoriesMap.put("children", buildRules(category.getChecks(), path, labels, rules, rulesetGenerator));
			categoryModel.add(categoriesMap);
		}
		return categoryModel;
	}

	/**
	 * Builds the rules for each category.
	 *
	 * @param children
	 *            the children
	 * @param fileName
	 *            the file name
	 * @param labels
	 *            the parameters description parser
	 * @param rules
	 *            the rules
	 * @param rulesetGenerator
	 *            the ruleset generator
	 * @return the list
	 */
	public static List<Object> buildRules(List<OVMComplianceCheck> children, String fileName,
			OVMComplianceCheck.ParametersDescriptionParser labels, Map<String, Integer> rules, boolean rulesetGenerator) {
		List<Object> rulesModel = new ArrayList<>();

		if (children == null || children.isEmpty()) {
			return rulesModel;
		}

		for (OVMComplianceCheck rule : children) {
			Map<String, Object> ruleMap = new HashMap<>();
			ruleMap.put("index", categoryIndex++);
			ruleMap.put("type", "rule");
			ruleMap.put("id", rule.getCheckId());

			if (rulesetGenerator) {
				// Repeated check ids are numbered through the shared map. The first occurrence has
				// no rulesetId, the second gets 1 and the third gets 2.
				if (rules.containsKey(rule.getCheckId())) {
					ruleMap.put("rulesetId", rules.get(rule.getCheckId()));
					rules.put(rule.getCheckId(), rules.get(rule.getCheckId()) + 1);
				} else {
					rules.put(rule.getCheckId(), 1);
				}
				// The autocorrect flag is emitted only for rules that have an autofix, so
				// templates must treat the key as optional.
				if (rule.supportsAutofix()) {
					ruleMap.put("hasAutocorrectEnabled", rule.isAutoCorrectEnabled());
				}
				ruleMap.put("descriptionAppend", rule.getDescriptionSuffix());
				Map<String, List<String>> ht = rule.getFileGroups();
				// Each file-group entry becomes a tag with its key and value list. The "tags" key
				// is omitted when there are none.
				if (ht != null && !ht.isEmpty()) {
					List<Map<String, Object>> tags = new ArrayList<>();
					for (Map.Entry<String, List<String>> t : ht.entrySet()) {
						Map<String, Object> tag = new HashMap<>();
						tag.put("tagKey", t.getKey());
						tag.put("tagValues", t.getValue());
						tags.add(tag);
					}
					if (!tags.isEmpty()) {
						ruleMap.put("tags", tags);
					}
				}
			}

			ruleMap.put("name", rule.getId());
			ruleMap.put("title", rule.getTitle());
			ruleMap.put("categoryName", rule.getCategory().getName());
			ruleMap.put("label",
					RuleLabel.getValues(rule.getLabels() == null || rule.getLabels().isEmpty() ? null : rule.getLabels()));

			// Severity comes from the current status, then from the default status, and finally
			// falls back to fixed text.
			ruleMap.put("severity", rule.getStatus() != null ? rule.getStatus().name()
					: (rule.getDefaultStatus() != null ? rule.getDefaultStatus().name()
							: "Severity of the compilation failures"));
			// Ruleset output uses the plain description, while documentation uses the full
			// description.
			ruleMap.put("description", rulesetGenerator ? rule.getDescription() : rule.getDocumentation());
			ruleMap.put("parameters", rule.describeParameters(labels));
			ruleMap.put("parameterMap", rule.getParameters());
			ruleMap.put("isAutocorrectable", rule.supportsAutofix());
			ruleMap.put("autocorrectParameters", rule.describeAutofixParameters(labels));
			ruleMap.put("autocorrectParameterMap", rule.getAutofixParameters());
			ruleMap.put("date", rule.getVersionName());
			ruleMap.put("version", rule.getVersionNumber());
			ruleMap.put("disable", !rule.isCheckEnabled());
			ruleMap.put("rulesetInfo", rule.getAboutInfo());
			rulesModel.add(ruleMap);
		}
		return rulesModel;
	}
}
