/*
 * Reads a version-2 lint ruleset XML from the parser's URL and builds a RulesetModel that holds
 * one configuration plus categories of rule checks. parseRuleset walks the DOM from the top down.
 * It validates the root element, reads the single configuration block, expands include elements
 * into filtered categories of default rules, then visits each category's rule and override-rule
 * elements in source-line order. Each check is filled by applyCheckAttributes through the small
 * parse helpers, and the global failed severity, check timeout and effort-level table from the
 * configuration reach every rule element that way. Structural and value errors throw XMLException
 * wrapping a SAXParseException with the file path and line, while a few numeric settings fall back
 * to defaults or are only logged.
 */
package ro.evvono.vlogdt.linter.ruleset;

import static ro.evvono.dvt.utils.XMLValidator.checkAttributes;
import static ro.evvono.dvt.utils.XMLValidator.checkChildElements;
import static ro.evvono.dvt.utils.XMLValidator.checkPathResolved;
import static ro.evvono.dvt.utils.XMLValidator.checkRegexPatterns;
import static ro.evvono.dvt.utils.XMLValidator.forbidMultipleChildElements;
import static ro.evvono.dvt.utils.XMLValidator.getLineNumber;
import static ro.evvono.dvt.utils.XMLValidator.requireChildElement;
import static ro.evvono.dvt.utils.XMLValidator.getMandatoryAttribute;
import static ro.evvono.dvt.utils.XMLValidator.requireSingleRootElement;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCheckFilters;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.Annotation;
import ro.evvono.vlogdt.linter.annotations.AnnotationCcField;
import ro.evvono.vlogdt.linter.annotations.AnnotationField;
import ro.evvono.vlogdt.linter.annotations.AnnotationFsField;
import ro.evvono.vlogdt.linter.annotations.AnnotationGitField;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationP4Field;
import ro.evvono.vlogdt.linter.annotations.AnnotationSvnField;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAIAutofixManager;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * getUrl, getFilePath and getProject are inherited from RulesetXMLParser, and getFilePath labels
 * every validation error raised here.
 */
public class RulesetXMLParser2 extends RulesetXMLParser {
	public static final String VERSION = "2";

	private static final String LIBRARY_ATTRIBUTE = "library";
	private static final String LINT_LIBRARY_CONTENTS_ATTRIBUTE = "lintLibraryContents";
	private static final String ID_ATTRIBUTE = "id";
	private static final String DISABLE_ATTRIBUTE="disable";
	private static final String SEVERITY_ATTRIBUTE = "severity";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String TITLE_ATTRIBUTE = "title";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	/**
	 * The -append names are built by suffixing the base name, so these two constants are
	 * description-append and value-append.
	 */
	private static final String DESCRIPTION_APPEND_ATTRIBUTE = DESCRIPTION_ATTRIBUTE + "-append";
	private static final String KEY_ATTRIBUTE = "key";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String VALUE_APPEND_ATTRIBUTE = VALUE_ATTRIBUTE + "-append";
	private static final String LEVEL_ATTRIBUTE = "level";
	private static final String TIME_ATTRIBUTE = "time";
	private static final String TIMEOUT_ATTRIBUTE = "timeout";
	private static final String EFFORT_LEVEL_ATTRIBUTE = "effort-level";
	private static final String AUTOCORRECT_ATTRIBUTE = "autocorrect";
	/**
	 * Resolves to autocorrect-skip-sanity-checks, which parseAutocorrectSkipSanityChecks reads as
	 * a true/false flag.
	 */
	private static final String AUTOCORRECT_SKIP_SANITY_CHECKS_ATTRIBUTE = AUTOCORRECT_ATTRIBUTE + "-skip-sanity-checks";
	private static final String INTERVAL_ATTRIBUTE = "interval";
	private static final String DELAY_ATTRIBUTE = "delay";
	private static final String RULES_ATTRIBUTE = "rules";
	private static final String AI_BLUEPRINT_ATTRIBUTE = "ai-blueprint";

	private static final String RULESET_ELEMENT = "ruleset";
	private static final String CATEGORY_ELEMENT = "category";
	private static final String RULE_ELEMENT = "rule";
	private static final String PROPERTY_ELEMENT = "property";
	/**
	 * Resolves to autocorrect-input, the child element whose key/value pairs become the check's
	 * autofix inputs.
	 */
	private static final String AUTOCORRECT_INPUT_ELEMENT = AUTOCORRECT_ATTRIBUTE + "-input";
	private static final String TAG_ELEMENT = "tag";
	private static final String EFFORT_ELEMENT = "effort";
	private static final String THREAD_DUMP_ELEMENT = "thread-dump";
	private static final String HISTOGRAM_DUMP_ELEMENT = "histogram-dump";
	private static final String ARCHITECTURE_ELEMENT = "architecture";
	private static final String CONFIGURATION_ELEMENT = "configuration";
	private static final String COMPONENT_ELEMENT = "component";
	private static final String BASE_CLASS_ATTRIBUTE = "base-class";
	private static final String ANNOTATION_ELEMENT = "annotation";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String SHOW_IN_ATTRIBUTE = "show-in";
	private static final String FS_FIELD_ATTRIBUTE = "fs-field";
	private static final String GIT_FIELD_ATTRIBUTE = "git-field";
	private static final String P4_FIELD_ATTRIBUTE = "p4-field";
	private static final String SVN_FIELD_ATTRIBUTE = "svn-field";
	private static final String CC_FIELD_ATTRIBUTE = "cc-field";
	private static final String TAG_KEY_ATTRIBUTE = "tag-key";
	private static final String SKIP_FILE_ELEMENT = "skip-file";
	private static final String SKIP_FILE_NAME_PATTERN_ATTRIBUTE = "name-pattern";
	private static final String SKIP_ELEMENT_ELEMENT = "skip-element";
	/**
	 * Same literal as SKIP_FILE_NAME_PATTERN_ATTRIBUTE, because both skip elements take a
	 * name-pattern attribute.
	 */
	private static final String SKIP_ELEMENT_NAME_PATTERN_ATTRIBUTE = "name-pattern";
	private static final String FAILED_ELEMENT = "failed";
	private static final String INCLUDE_HTML_CODE_ELEMENT = "include-html-code";
	private static final String INCLUDE_CREATION_DATE_ELEMENT = "include-creation-date";
	/**
	 * Resolves to effort-levels, the configuration child that holds one effort element per named
	 * level.
	 */
	private static final String EFFORT_LEVELS_ELEMENT = EFFORT_ELEMENT + "-levels";
	/**
	 * Shares the literal timeout with TIMEOUT_ATTRIBUTE, so the same name is a configuration child
	 * element and a per-rule attribute.
	 */
	private static final String TIMEOUT_ELEMENT = TIMEOUT_ATTRIBUTE;
	/**
	 * CHECK_ELEMENT, SESSION_ELEMENT and PROCESS_ELEMENT are used as attribute names on the
	 * configuration timeout element, not as elements.
	 */
	private static final String CHECK_ELEMENT = "check";
	private static final String SESSION_ELEMENT = "session";
	private static final String PROCESS_ELEMENT = "process";
	private static final String PRE_WAIVER_ELEMENT = "pre-waiver";
	private static final String INCLUDE_PATH_ATTRIBUTE = "include-path";
	private static final String EXCLUDE_PATH_ATTRIBUTE = "exclude-path";

	/**
	 * Only rule elements accept allow-override; it is absent from
	 * OVERRIDE_RULE_ALLOWED_ATTRIBUTES.
	 */
	private static final String ALLOW_OVERRIDE_ATTRIBUTE = "allow-override";
	private static final String OVERRIDE_RULE_ELEMENT = "override-rule";
	private static final String OVERRIDE_CONFIGURATION_ELEMENT = "override-configuration";

	/**
	 * Splits on a comma with any surrounding whitespace, so "a , b,c" yields a, b and c.
	 */
	private static final Pattern COMMA_SEPARATOR_PATTERN = Pattern.compile("\\s*,\\s*");

	/**
	 * Child elements allowed under a rule element. override-rule allows the same set except tag.
	 */
	private static final Set<String> MULTI_VALUED_CHECK_CHILDREN = new HashSet<String>(
			Arrays.asList(TAG_ELEMENT, PROPERTY_ELEMENT, AUTOCORRECT_INPUT_ELEMENT, PRE_WAIVER_ELEMENT));

	/**
	 * A rule accepts id, allow-override and ai-blueprint on top of the attributes an override-rule
	 * accepts.
	 */
	private static final Set<String> RULE_ALLOWED_ATTRIBUTES = new HashSet<String>(Arrays.asList(ID_ATTRIBUTE,DISABLE_ATTRIBUTE, SEVERITY_ATTRIBUTE, NAME_ATTRIBUTE,
			TITLE_ATTRIBUTE, DESCRIPTION_ATTRIBUTE, DESCRIPTION_APPEND_ATTRIBUTE, EFFORT_LEVEL_ATTRIBUTE, TIMEOUT_ATTRIBUTE,
			AUTOCORRECT_ATTRIBUTE, AUTOCORRECT_SKIP_SANITY_CHECKS_ATTRIBUTE, ALLOW_OVERRIDE_ATTRIBUTE,
			AI_BLUEPRINT_ATTRIBUTE));

	private static final Set<String> OVERRIDE_RULE_ALLOWED_CHILDREN = new HashSet<String>(
			Arrays.asList(PROPERTY_ELEMENT, AUTOCORRECT_INPUT_ELEMENT, PRE_WAIVER_ELEMENT));

	/**
	 * override-rule has no id attribute, so its name attribute, stored as the check id by
	 * applyCheckAttributes, identifies the rule it overrides.
	 */
	private static final Set<String> OVERRIDE_RULE_ALLOWED_ATTRIBUTES = new HashSet<String>(Arrays.asList(DISABLE_ATTRIBUTE, SEVERITY_ATTRIBUTE, NAME_ATTRIBUTE,
			TITLE_ATTRIBUTE, DESCRIPTION_ATTRIBUTE, DESCRIPTION_APPEND_ATTRIBUTE, EFFORT_LEVEL_ATTRIBUTE, TIMEOUT_ATTRIBUTE,
			AUTOCORRECT_ATTRIBUTE, AUTOCORRECT_SKIP_SANITY_CHECKS_ATTRIBUTE));

	/**
	 * Cache filled lazily by loadAiBlueprintNames and kept for the lifetime of this parser
	 * instance, so blueprints are not fetched again for each rule.
	 */
	private Set<String> aiBlueprintNames = new HashSet<String>();

	public RulesetXMLParser2(OVMProject project, URL rulesetUrl) {
		super(project, rulesetUrl);
	}

	/**
	 * When ruleContainer is non-null, every check from every category goes into it instead of into
	 * its own category model, but the category models are still created and returned.
	 */
	@Override
	public RulesetModel parseRuleset(RulesetCategoryModel ruleContainer) throws Exception {
		RulesetModel rulesetModel = new RulesetModel();
		List<RulesetCategoryModel> rulesetCategoryModelList = new ArrayList<RulesetCategoryModel>();

		// The whole document is read into a DOM before the stream is closed. The line numbers
		// later used for ordering and error messages are read back from the elements
		// PositionalXMLReader produced.
		InputStream iStream = new BufferedInputStream(getUrl().openStream());
		Document document = PositionalXMLReader.readXML(iStream);
		iStream.close();

		// Defaults taken from the configuration and handed to each rule: a null severity means no
		// global severity, a checkTimeout of 0 is the fallback per-rule timeout, and an empty
		// effortLevels map turns effort limits off.
		Boolean produceHtmlCode = null;
		Boolean includeCreationDate = null;
		String severity = null;
		Integer checkTimeout = 0;
		Map<String, Integer> effortLevels = new HashMap<String, Integer>();
		int interval = 0, delay = 0, line = 0;
		Map<String, DVTPair<Integer, Integer>> lineRanges = new HashMap<String, DVTPair<Integer, Integer>>();
		Set<String> ignoredRules = new HashSet<String>();

		// getElementsByTagName searches the whole document, and requireSingleRootElement makes
		// sure exactly one ruleset element exists before item(0) is used.
		NodeList rulesetRootList = document.getElementsByTagName(RULESET_ELEMENT);
		requireSingleRootElement(rulesetRootList, RULESET_ELEMENT, this.getFilePath());
		Element rulesetRoot = (Element) rulesetRootList.item(0);
		Set<String> allowedElements = new HashSet<String>(
				Arrays.asList(CATEGORY_ELEMENT, OVERRIDE_CONFIGURATION_ELEMENT, CONFIGURATION_ELEMENT, "include"));
		checkChildElements(rulesetRoot, allowedElements, this.getFilePath());
		Set<String> allowedAttributes = new HashSet<String>(Arrays.asList("version", NAME_ATTRIBUTE, LIBRARY_ATTRIBUTE,
				LINT_LIBRARY_CONTENTS_ATTRIBUTE));
		checkAttributes(rulesetRoot, allowedAttributes, this.getFilePath());
		// The project's ruleset name is replaced only when the name attribute is non-blank, and it
		// is stored trimmed.
		String rulesetPath = rulesetRoot.getAttribute(NAME_ATTRIBUTE);
		if (rulesetPath != null && !rulesetPath.trim().isEmpty()) {
			getProject().setRulesetName(rulesetPath.trim());
		}
		// An OVM library sets library kind 1 and a UVM library sets kind 2. Any other value leaves
		// the project's library kind unchanged.
		RulesetModel.LibraryName library = RulesetModel.LibraryName.from(rulesetRoot.getAttribute(LIBRARY_ATTRIBUTE));
		if (library == RulesetModel.LibraryName.OVM) {
			getProject().setLibraryKind(1);
		} else if (library == RulesetModel.LibraryName.UVM){
			getProject().setLibraryKind(2);
		}
		// An absent attribute reads as an empty string, so Boolean.parseBoolean yields false. Only
		// "true" in any letter case turns the setting on.
		getProject().setLintLibraryContents(Boolean.parseBoolean(rulesetRoot.getAttribute(LINT_LIBRARY_CONTENTS_ATTRIBUTE)));

		// override-configuration is looked up first. configuration is read only when no
		// override-configuration exists, so a document with both uses the override one. Each may
		// appear at most once.
		String configurationTagName = OVERRIDE_CONFIGURATION_ELEMENT;
		NodeList configuration = rulesetRoot.getElementsByTagName(configurationTagName);
		forbidMultipleChildElements(configuration, configurationTagName, RULESET_ELEMENT, rulesetRoot, this.getFilePath());
		if (configuration.getLength() == 0) {
			configurationTagName = CONFIGURATION_ELEMENT;
			configuration = rulesetRoot.getElementsByTagName(configurationTagName);
			forbidMultipleChildElements(configuration, configurationTagName, RULESET_ELEMENT, rulesetRoot, this.getFilePath());
		}
		Element configurationRoot = null;
		RulesetConfiguration rulesetConfigurationModel = new RulesetConfiguration();
		// The model is active only when an override-configuration element was chosen. With neither
		// element present the tag name has fallen back to configuration, so active is false.
		rulesetConfigurationModel.setActive(configurationTagName.equals(OVERRIDE_CONFIGURATION_ELEMENT));
		// Without a configuration element none of the settings below are applied, and severity,
		// checkTimeout and effortLevels keep their defaults for every rule.
		if (configuration.getLength() > 0) {
			configurationRoot = (Element) configuration.item(0);
			allowedElements = new HashSet<String>(
					Arrays.asList(ARCHITECTURE_ELEMENT, SKIP_FILE_ELEMENT, SKIP_ELEMENT_ELEMENT, FAILED_ELEMENT, ANNOTATION_ELEMENT,
							INCLUDE_HTML_CODE_ELEMENT, INCLUDE_CREATION_DATE_ELEMENT, EFFORT_LEVELS_ELEMENT, TIMEOUT_ELEMENT,
							THREAD_DUMP_ELEMENT, HISTOGRAM_DUMP_ELEMENT));
			checkChildElements(configurationRoot, allowedElements, this.getFilePath());
			NodeList architecture = configurationRoot.getElementsByTagName(ARCHITECTURE_ELEMENT);
			forbidMultipleChildElements(architecture, ARCHITECTURE_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			Element architectureRoot = null;
			RulesetArchitecture rulesetArchitectureModel = new RulesetArchitecture();
			// architecture is optional, but when present requireChildElement makes at least one
			// component mandatory.
			if (architecture.getLength() > 0) {
				architectureRoot = (Element) architecture.item(0);
				allowedElements = new HashSet<String>(Arrays.asList(COMPONENT_ELEMENT));
				checkChildElements(architectureRoot, allowedElements, this.getFilePath());
				NodeList component = architectureRoot.getElementsByTagName(COMPONENT_ELEMENT);
				requireChildElement(component, COMPONENT_ELEMENT, ARCHITECTURE_ELEMENT, architectureRoot, this.getFilePath());
				for (int i = 0; i < component.getLength(); i++) {
					Element componentRoot = (Element) component.item(i);
					allowedAttributes = new HashSet<String>(Arrays.asList(BASE_CLASS_ATTRIBUTE, TYPE_ATTRIBUTE));
					checkAttributes(componentRoot, allowedAttributes, this.getFilePath());
					// Every component's type is validated, even one without base-class, yet only
					// components that carry base-class are added to the architecture model.
					RulesetComponent.ComponentType type = parseComponentType(componentRoot);
					String baseClass = null;
					if (componentRoot.hasAttribute(BASE_CLASS_ATTRIBUTE)) {
						baseClass = null;
						if (componentRoot.hasAttribute(BASE_CLASS_ATTRIBUTE)) {
							baseClass = componentRoot.getAttribute(BASE_CLASS_ATTRIBUTE);
						}
						RulesetComponent rulesetComponent = new RulesetComponent();
						rulesetComponent.setType(type);
						rulesetComponent.setBaseClass(baseClass);
						rulesetArchitectureModel.addComponent(rulesetComponent);
					}
				}
			}
			rulesetConfigurationModel.setArchitecture(rulesetArchitectureModel);

			// A fresh AnnotationManager is built per parse. parseAnnotation checks each annotation
			// against those already added, so document order decides which of two duplicates
			// raises the error.
			AnnotationManager annotationManager = new AnnotationManager();
			NodeList annotation = configurationRoot.getElementsByTagName(ANNOTATION_ELEMENT);
			for (int i = 0; i < annotation.getLength(); i++) {
				Element annotationRoot = (Element) annotation.item(i);
				parseAnnotation(annotationRoot, annotationManager);
			}
			rulesetConfigurationModel.setAnnotations(annotationManager);

			// The skip-file name-pattern must compile as a regular expression. A non-empty pattern
			// is stored with setModuleName.
			NodeList skipFile = configurationRoot.getElementsByTagName(SKIP_FILE_ELEMENT);
			forbidMultipleChildElements(skipFile, SKIP_FILE_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (skipFile.getLength() > 0) {
				Element skipFileRoot = (Element) skipFile.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(SKIP_FILE_NAME_PATTERN_ATTRIBUTE));
				checkAttributes(skipFileRoot, allowedAttributes, this.getFilePath());
				String skipFileNamePattern = skipFileRoot.getAttribute(SKIP_FILE_NAME_PATTERN_ATTRIBUTE);
				checkRegexPatterns(skipFileNamePattern, SKIP_FILE_NAME_PATTERN_ATTRIBUTE, this.getFilePath(), getLineNumber(skipFileRoot));
				if (skipFileNamePattern != null && !skipFileNamePattern.isEmpty()) {
					rulesetConfigurationModel.setModuleName(skipFileNamePattern);
				}
			}

			// skip-element works like skip-file, except that its pattern is stored with
			// setModulePath.
			NodeList skipElement = configurationRoot.getElementsByTagName(SKIP_ELEMENT_ELEMENT);
			forbidMultipleChildElements(skipElement, SKIP_ELEMENT_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (skipElement.getLength() > 0) {
				Element skipElementRoot = (Element) skipElement.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(SKIP_ELEMENT_NAME_PATTERN_ATTRIBUTE));
				checkAttributes(skipElementRoot, allowedAttributes, this.getFilePath());
				String skipElementNamePattern = skipElementRoot.getAttribute(SKIP_ELEMENT_NAME_PATTERN_ATTRIBUTE);
				checkRegexPatterns(skipElementNamePattern, SKIP_ELEMENT_NAME_PATTERN_ATTRIBUTE, this.getFilePath(), getLineNumber(skipElementRoot));
				if (skipElementNamePattern != null && !skipElementNamePattern.isEmpty()) {
					rulesetConfigurationModel.setModulePath(skipElementNamePattern);
				}
			}

			// The failed severity becomes the default status for rule elements through
			// parseSeverity. An empty value is normalised to null so it means no default.
			// override-rule elements never receive it.
			NodeList failed = configurationRoot.getElementsByTagName(FAILED_ELEMENT);
			forbidMultipleChildElements(failed, FAILED_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (failed.getLength() > 0) {
				Element failedNode = (Element) failed.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(SEVERITY_ATTRIBUTE));
				checkAttributes(failedNode, allowedAttributes, this.getFilePath());
				severity = failedNode.getAttribute(SEVERITY_ATTRIBUTE);
				if (severity == null || severity.equals("")) {
					severity = null;
				}
			}

			// Only the presence of include-html-code matters; its attributes are not read and it
			// calls setStrict(true).
			NodeList includeHtmlCode = configurationRoot.getElementsByTagName(INCLUDE_HTML_CODE_ELEMENT);
			forbidMultipleChildElements(includeHtmlCode, INCLUDE_HTML_CODE_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (includeHtmlCode.getLength() > 0) {
				produceHtmlCode = true;
				rulesetConfigurationModel.setStrict(produceHtmlCode);
			}

			// Only the presence of include-creation-date matters; it calls setVerbose(true).
			NodeList includeCreationDateList = configurationRoot.getElementsByTagName(INCLUDE_CREATION_DATE_ELEMENT);
			forbidMultipleChildElements(includeCreationDateList, INCLUDE_CREATION_DATE_ELEMENT, configurationTagName, configurationRoot,
					this.getFilePath());
			if (includeCreationDateList.getLength() > 0) {
				includeCreationDate = true;
				rulesetConfigurationModel.setVerbose(includeCreationDate);
			}

			// Each effort element maps a trimmed, lower-cased level to seconds from parseDuration.
			// For example level="High" time="1h 30m" stores high -> 5400. A level with a blank
			// time or an unparsable time is dropped, and a repeated level overwrites the earlier
			// one.
			NodeList effortLevelsList = configurationRoot.getElementsByTagName(EFFORT_LEVELS_ELEMENT);
			forbidMultipleChildElements(effortLevelsList, EFFORT_LEVELS_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (effortLevelsList.getLength() > 0) {
				Element effortLevelsRoot = (Element) effortLevelsList.item(0);
				NodeList effortLevelList = effortLevelsRoot.getElementsByTagName(EFFORT_ELEMENT);
				for (int i = 0; i < effortLevelList.getLength(); i++) {
					Element effortLevelRoot = (Element) effortLevelList.item(i);
					allowedAttributes = new HashSet<String>(Arrays.asList(LEVEL_ATTRIBUTE, TIME_ATTRIBUTE));
					checkAttributes(effortLevelRoot, allowedAttributes, this.getFilePath());
					String level = effortLevelRoot.getAttribute(LEVEL_ATTRIBUTE);
					if (level != null && !level.trim().isEmpty()) {
						String time = effortLevelRoot.getAttribute(TIME_ATTRIBUTE);
						if (time != null && !time.trim().isEmpty()) {
							try {
								effortLevels.put(level.trim().toLowerCase(), parseDuration(time.trim()));
							} catch (Exception e) {
								// Time was not well formatted. Skip this effort level
							}
						}
					}
				}
			}
			// Report-only mode is switched on whenever at least one effort level survived parsing.
			rulesetConfigurationModel.setReportOnly(!effortLevels.isEmpty());

			// thread-dump is not checked for duplicates, so only the first one counts. interval
			// defaults to 200 and delay to 0, and each listed rule maps to that pair. For example
			// rules="a, b" with no numbers gives a -> (200, 0) and b -> (200, 0).
			NodeList threadDumpList = configurationRoot.getElementsByTagName(THREAD_DUMP_ELEMENT);
			if (threadDumpList.getLength() > 0) {
				Element threadDumpRoot = (Element) threadDumpList.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(INTERVAL_ATTRIBUTE, DELAY_ATTRIBUTE, RULES_ATTRIBUTE));
				checkAttributes(threadDumpRoot, allowedAttributes, this.getFilePath());
				// A non-numeric interval or delay throws before the loop. The error is logged and
				// no rule from this element gets an entry.
				try {
					String intervalParam = threadDumpRoot.getAttribute(INTERVAL_ATTRIBUTE);
					interval = intervalParam.isEmpty() ? 200 : Integer.parseInt(intervalParam);
					String delayParam = threadDumpRoot.getAttribute(DELAY_ATTRIBUTE);
					delay = delayParam.isEmpty() ? 0 : Integer.parseInt(delayParam);
					String[] rulesList = DVTStringUtil.split2(DVTStringUtil.commaPattern, threadDumpRoot.getAttribute(RULES_ATTRIBUTE));
					for (int i = 0; i < rulesList.length; i++) {
						lineRanges.put(rulesList[i].trim(), new DVTPair<Integer, Integer>(interval, delay));
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			// The line-range map is set even when empty, as long as a configuration element
			// exists.
			rulesetConfigurationModel.setLineRanges(lineRanges);

			// Like thread-dump, only the first histogram-dump is read. Its comma-separated rule
			// names, trimmed, go into the ignored-rules set.
			NodeList histogramDumpList = configurationRoot.getElementsByTagName(HISTOGRAM_DUMP_ELEMENT);
			if (histogramDumpList.getLength() > 0) {
				Element histogramDumpRoot = (Element) histogramDumpList.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(RULES_ATTRIBUTE));
				checkAttributes(histogramDumpRoot, allowedAttributes, this.getFilePath());
				try {
					String[] rulesList = DVTStringUtil.split2(DVTStringUtil.commaPattern, histogramDumpRoot.getAttribute(RULES_ATTRIBUTE));
					for (int i = 0; i < rulesList.length; i++) {
						ignoredRules.add(rulesList[i].trim());
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			rulesetConfigurationModel.setIgnoredRules(ignoredRules);

			// On timeout, check becomes the default per-rule timeout, session is passed to
			// setMaxLineLength and process to setMaxNameLength. A non-integer value falls back to
			// 0 and is not logged.
			NodeList timeoutList = configurationRoot.getElementsByTagName(TIMEOUT_ELEMENT);
			forbidMultipleChildElements(timeoutList, TIMEOUT_ELEMENT, configurationTagName, configurationRoot, this.getFilePath());
			if (timeoutList.getLength() > 0) {
				Element timeoutRoot = (Element) timeoutList.item(0);
				allowedAttributes = new HashSet<String>(Arrays.asList(CHECK_ELEMENT, SESSION_ELEMENT, PROCESS_ELEMENT));
				checkAttributes(timeoutRoot, allowedAttributes, this.getFilePath());
				String timeoutParam = timeoutRoot.getAttribute(CHECK_ELEMENT);
				if (timeoutParam != null && !timeoutParam.isEmpty()) {
					try {
						checkTimeout = Integer.parseInt(timeoutParam);
					} catch (NumberFormatException e) {
						checkTimeout = 0; //set to default if error was encountered
					}
				}
				timeoutParam = timeoutRoot.getAttribute(SESSION_ELEMENT);
				if (timeoutParam != null && !timeoutParam.isEmpty()) {
					try {
						rulesetConfigurationModel.setMaxLineLength(Integer.parseInt(timeoutParam));
					} catch (NumberFormatException e) {
						rulesetConfigurationModel.setMaxLineLength(0); //set to default if error was encountered
					}
				}
				timeoutParam = timeoutRoot.getAttribute(PROCESS_ELEMENT);
				if (timeoutParam != null && !timeoutParam.isEmpty()) {
					try {
						rulesetConfigurationModel.setMaxNameLength(Integer.parseInt(timeoutParam));
					} catch (NumberFormatException e) {
						rulesetConfigurationModel.setMaxNameLength(0); //set to default if error was encountered
					}
				}
			}
		}
		// The configuration model is always attached, with its own defaults when the document has
		// no configuration element.
		rulesetModel.setConfiguration(rulesetConfigurationModel);

		// Each include turns its since and label attributes into filters. Only when at least one
		// filter results does it create a category and fill it with the default rules.
		NodeList include = rulesetRoot.getElementsByTagName("include");
		for (int i = 0; i < include.getLength(); i++) {
			Element root = (Element) include.item(i);
			allowedAttributes = new HashSet<String>(Arrays.asList("since", "label", "file", "relative",
					"optional"));
			checkAttributes(root, allowedAttributes, this.getFilePath());

			// The category name grows with each filter. For example label="x, y" with no since
			// gives "Rules labeled with x, y".
			StringBuilder fileName = new StringBuilder("Rules");
			// An EnumMap keyed by FilterField, so filters are held per field, at most one each, in
			// enum order.
			Map filterMap = new EnumMap<>(RulesetCategoryModel.FilterField.class);
			String since = root.getAttribute("since");
			if (since != null && !since.isEmpty()) {
				// A date-shaped since is parsed with the project date format into a DATE filter.
				// If parsing fails the error is logged and the name text has already been
				// appended, but no filter is added.
				if (LintUtils.DATE_PATTERN.matcher(since).matches()) {
					try {
						fileName.append(" added since ").append(since);
						Date sinceDate = OVMProject.getDateFormat().parse(since);
						filterMap.put(RulesetCategoryModel.FilterField.DATE, OVMComplianceCheckFilters.beforeDate(sinceDate));
					} catch (ParseException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				// A version-shaped since always extends the name, but adds a VERSION filter only
				// when that version is a key in the known versions map.
				if (LintUtils.VERSION_PATTERN.matcher(since).matches()) {
					fileName.append(" added since ").append(since);
					if (DVTUtilsCommon.INSTANCE.getVersionsMap().containsKey(since)) {
						filterMap.put(RulesetCategoryModel.FilterField.VERSION, OVMComplianceCheckFilters.versionBefore(since));
					}
				}
			}
			String labelsAttribute = root.getAttribute("label");
			if (labelsAttribute != null && !labelsAttribute.isEmpty()) {
				// Every label is trimmed and resolved through RuleLabel.valueOfString. One unknown
				// label aborts the whole parse.
				String[] labelsList = DVTStringUtil.split2(DVTStringUtil.commaPattern, labelsAttribute);
				if (labelsList != null && labelsList.length != 0) {
					Set<RuleLabel> labels = EnumSet.noneOf(RuleLabel.class);
					for (int j = 0; j < labelsList.length; j++) {
						RuleLabel rl = RuleLabel.valueOfString(labelsList[j].trim());
						if (rl == null) {
							SAXParseException spe = new SAXParseException("The specified label '" + labelsList[j] + "' does not exist",
									this.getFilePath(), this.getFilePath(), line, 0);
							throw new XMLException(spe, this.getFilePath());
						}
						labels.add(rl);
					}
					// The LABEL filter is stored as the negation of hasAnyLabel over the listed
					// labels.
					filterMap.put(RulesetCategoryModel.FilterField.LABEL,
							OVMComplianceCheckFilters.hasAnyLabel(labels).negate());
					fileName.append(" labeled with ").append(labelsAttribute);
				}
			}

			// An include whose since and label give no filter adds no category at all.
			if (!filterMap.isEmpty()) {
				RulesetCategoryModel category = new RulesetCategoryModel(fileName.toString(), "", "", getLineNumber(root), filterMap);
				DefaultRuleset.loadDefaultRulesInto(this.getProject(), category);
				rulesetModel.addCategory(category);
			}
		}

		// A category may hold tag, rule and override-rule children. Its ai-blueprint is validated
		// by parseAiBlueprint in the same way as a rule's.
		NodeList category = rulesetRoot.getElementsByTagName(CATEGORY_ELEMENT);
		for (int i = 0; i < category.getLength(); i++) {
			Element categoryRoot = (Element) category.item(i);
			allowedElements = new HashSet<String>(Arrays.asList(TAG_ELEMENT, RULE_ELEMENT, OVERRIDE_RULE_ELEMENT));
			checkChildElements(categoryRoot, allowedElements, this.getFilePath());
			allowedAttributes = new HashSet<String>(Arrays.asList(NAME_ATTRIBUTE, DESCRIPTION_ATTRIBUTE, AI_BLUEPRINT_ATTRIBUTE));
			checkAttributes(categoryRoot, allowedAttributes, this.getFilePath());
			String ruleCategoryName = categoryRoot.getAttribute(NAME_ATTRIBUTE);
			String ruleCategoryDescription = categoryRoot.getAttribute(DESCRIPTION_ATTRIBUTE);
			RulesetCategoryModel ruleCategory = new RulesetCategoryModel(ruleCategoryName, ruleCategoryDescription,
					this.parseAiBlueprint(categoryRoot), getLineNumber(categoryRoot));
			rulesetCategoryModelList.add(ruleCategory);

			// LinkedHashMap keeps tag keys in document order. Passing categoryRoot as parent
			// limits this pass to tags that are direct children of the category, leaving out tags
			// nested inside rules.
			Map<String, List<String>> tagList = new LinkedHashMap<String, List<String>>();
			NodeList tag = categoryRoot.getElementsByTagName(TAG_ELEMENT);
			parseTags(tag, categoryRoot, tagList);

			NodeList rules = categoryRoot.getElementsByTagName(RULE_ELEMENT);
			NodeList overrideRules = categoryRoot.getElementsByTagName(OVERRIDE_RULE_ELEMENT);

			// rule and override-rule elements are merged into one line-ordered map, so checks are
			// added in source order whatever their kind. A category with neither throws.
			TreeMap<Integer, Element> rulesOrderedByLineNumber = collectChecksByLine(rules, overrideRules, categoryRoot);

			RulesetCategoryModel checkContainer = ruleContainer == null ? ruleCategory : ruleContainer;

			for (Map.Entry<Integer, Element> ruleEntry : rulesOrderedByLineNumber.entrySet()) {
				int currentLineNumber = ruleEntry.getKey();
				Element ruleRoot = ruleEntry.getValue();

				if (RULE_ELEMENT.equals(ruleRoot.getTagName())) {
					// rule elements receive the global severity and timeout and apply the default
					// effort level.
					RulesetDeclarationCheckModel ruleCheck = new RulesetDeclarationCheckModel(ruleRoot, checkContainer);

					applyCheckAttributes(ruleCheck, MULTI_VALUED_CHECK_CHILDREN, RULE_ALLOWED_ATTRIBUTES, severity, checkTimeout, effortLevels, true);

					// id is mandatory for rule elements, and an empty id is treated as missing.
					// The error line comes from the TreeMap key.
					String id = this.getNonEmptyAttribute(ruleRoot, ID_ATTRIBUTE);
					if (id == null || id.isEmpty()) {
						SAXParseException spe = new SAXParseException("There is no id attribute specified for the rule tag", this.getFilePath(), this.getFilePath(), currentLineNumber, 0);
						throw new XMLException(spe, this.getFilePath());
					}
					ruleCheck.setRuleId(id);
					// Without allow-override the check is enabled, and "none" in any case disables
					// it. parseAllowOverride throws on any other value.
					ruleCheck.setEnabled(this.parseAllowOverride(ruleRoot));

					// The rule works on a copy of the category tags, so its value-append entries
					// do not leak into later rules. Passing a null parent reads every tag
					// descendant of the rule.
					Map<String, List<String>> currentRuleTagList = new LinkedHashMap<String, List<String>>(tagList);
					parseTags(ruleRoot.getElementsByTagName(TAG_ELEMENT), null, currentRuleTagList);
					ruleCheck.setParameters2(currentRuleTagList);

					checkContainer.addCheck(ruleCheck);
				}
				if (OVERRIDE_RULE_ELEMENT.equals(ruleRoot.getTagName())) {
					// override-rule elements get no global severity and no default timeout, and
					// because applyDefaultEffortLevel is false their effort limit is always null.
					RulesetOverrideCheckModel ruleCheck = new RulesetOverrideCheckModel(ruleRoot, checkContainer);

					applyCheckAttributes(ruleCheck, OVERRIDE_RULE_ALLOWED_CHILDREN, OVERRIDE_RULE_ALLOWED_ATTRIBUTES, null, null, effortLevels, false);

					// add override-rule tag to the model; applyCheckAttributes stored the name attribute as
					// the id
					String nameAttribute = ruleCheck.getId();
					if (nameAttribute == null || nameAttribute.isEmpty()) {
						SAXParseException spe = new SAXParseException("There is no name attribute specified for the override-rule tag", this.getFilePath(),
								this.getFilePath(), ruleCheck.getOrder(), 0);
						throw new XMLException(spe, this.getFilePath());
					}
					checkContainer.addCheck(ruleCheck);
				}

			}
		}
		// Categories are added only after all their checks are built. Include categories were
		// added earlier through addCategory.
		rulesetModel.addCategories(rulesetCategoryModelList);

		return rulesetModel;
	}

	/**
	 * Collect all rule and override-rule elements from the given elements lists and sort them by line number
	 *
	 * @param rules
	 *        the rules nodes
	 * @param overrideRules
	 *        the override-rules nodes
	 * @param categoryRoot
	 *        the parent node element. Used to throw a correct exception if all lists are empty
	 * @return the sorted elements by line number
	 * @throws XMLException
	 *         if all lists are empty
	 */
	private TreeMap<Integer, Element> collectChecksByLine(NodeList rules, NodeList overrideRules, Element categoryRoot) {
		Element ruleRoot;
		int line = 0;
		// Keys are line numbers, so elements that share a line keep only the last one put.
		// override-rule elements are put after rule elements.
		TreeMap<Integer, Element> elements = new TreeMap<Integer, Element>();
		if (rules != null) {
			for (int i = 0; i < rules.getLength(); i++) {
				ruleRoot = (Element) rules.item(i);
				elements.put(getLineNumber(ruleRoot), ruleRoot);
			}
		}
		if (overrideRules != null) {
			for (int i = 0; i < overrideRules.getLength(); i++) {
				ruleRoot = (Element) overrideRules.item(i);
				elements.put(getLineNumber(ruleRoot), ruleRoot);
			}
		}
		// Both lists empty means the category has no checks, which is rejected with the category's
		// own line number.
		if (elements.size() == 0) {
			line = getLineNumber(categoryRoot);
			String allowedChildTag = RULE_ELEMENT + " or " + OVERRIDE_RULE_ELEMENT;
			SAXParseException spe = new SAXParseException("Element '" + categoryRoot + "' must contain at least one '" + allowedChildTag + "' element",
					getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}
		return elements;
	}

	/**
	 * Fills a check from its element. name becomes the id, title the name, description the
	 * description and description-append the title, and the element's line becomes both the order
	 * and the error position.
	 */
	private void applyCheckAttributes(RulesetCheckModel check, Set<String> allowedChildElements, Set<String> allowedAttributes, String severity, Integer checkTimeout, Map<String, Integer> effortLevels, boolean applyDefaultEffortLevel) {
		Element ruleRoot = check.getElement();
		checkChildElements(ruleRoot, allowedChildElements, getFilePath());
		checkAttributes(ruleRoot, allowedAttributes, getFilePath());

		int checkLineNumber = getLineNumber(ruleRoot);
		check.setGroup(getFilePath());
		check.setOrder(checkLineNumber);

		check.setId(getNonEmptyAttribute(ruleRoot, NAME_ATTRIBUTE));
		check.setName(getNonEmptyAttribute(ruleRoot, TITLE_ATTRIBUTE));
		check.setDescription(getNonEmptyAttribute(ruleRoot, DESCRIPTION_ATTRIBUTE));
		check.setTitle(getNonEmptyAttribute(ruleRoot, DESCRIPTION_APPEND_ATTRIBUTE));

		// The threshold comes from parseTimeout and the limit from parseEffortLevel, each falling
		// back to the defaults passed in by the caller.
		check.setThreshold(parseTimeout(checkTimeout, ruleRoot));
		check.setLimit(parseEffortLevel(effortLevels, ruleRoot, applyDefaultEffortLevel));

		check.setAiBlueprint(parseAiBlueprint(ruleRoot));
		// Status is first taken from severity and then forced to DISABLED by disable="true".
		// Swapping these two steps would let severity undo a disable.
		check.setStatus(this.parseSeverity(severity, ruleRoot));
		check.setAutoCorrect(parseAutocorrect(ruleRoot));
		check.setAutoFix(parseAutocorrectSkipSanityChecks(ruleRoot));

		// parseDisable throws on values other than true or false, so a bad disable attribute fails
		// the parse after the other attributes are already applied.
		if (parseDisable(checkLineNumber, ruleRoot)) {
			check.setStatus(CheckStatus.DISABLED);
		}

		// The pre-waiver include path is stored with setPath and the exclude path with
		// setPosition. Each may be null.
		DVTPair<String, String> preWaiverData = parsePreWaiver(ruleRoot);
		if (preWaiverData != null) {
			check.setPath(preWaiverData.getKey());
			check.setPosition(preWaiverData.getValue());
		}

		// parameters receive each property's value and options receive its value-append. Both maps
		// are keyed by the property key.
		Map<String, String> parameters = new HashMap<String, String>();
		Map<String, String> options = new HashMap<String, String>();
		parseProperties(ruleRoot, parameters, options);
		check.setParameters(parameters);
		check.setOptions(options);

		check.setAutofixInputs(parseAutocorrectInputs(ruleRoot));
	}

	private boolean parseAllowOverride(Element ruleRoot) {
		String value = ruleRoot.getAttribute(ALLOW_OVERRIDE_ATTRIBUTE);
		if (value == null || value.isEmpty()) {
			return true;
		}
		if (value.equalsIgnoreCase("none")) {
			return false;
		} else {
			SAXParseException spe = new SAXParseException("Invalid " + ALLOW_OVERRIDE_ATTRIBUTE + " attribute: " + value + " for rule tag", getFilePath(), getFilePath(), getLineNumber(ruleRoot), 0);
			throw new XMLException(spe, getFilePath());
		}
	}

	/**
	 * Read autocorrect-input parameters from the input ruleRoot
	 *
	 * @param ruleRoot
	 *        the rule element
	 * @return the autocorrect-input parameters
	 */
	private Map<String, String> parseAutocorrectInputs(Element ruleRoot) {
		// getElementsByTagName returns all descendants, not only direct children. Keys are trimmed
		// and blank ones skipped, values are kept untrimmed ("" when absent), and a repeated key
		// overwrites the earlier value.
		Map<String, String> autofixInputs = new HashMap<String, String>();
		NodeList inputElements = ruleRoot.getElementsByTagName(AUTOCORRECT_INPUT_ELEMENT);
		Set<String> allowedAttributes;
		for (int i = 0; i < inputElements.getLength(); i++) {
			Element autocorrectInputRoot = (Element) inputElements.item(i);
			allowedAttributes = new HashSet<String>(Arrays.asList(KEY_ATTRIBUTE, VALUE_ATTRIBUTE));
			checkAttributes(autocorrectInputRoot, allowedAttributes, getFilePath());
			String key = autocorrectInputRoot.getAttribute(KEY_ATTRIBUTE);
			if (key != null) {
				key = key.trim();
				if (!key.isEmpty()) {
					String value = autocorrectInputRoot.getAttribute(VALUE_ATTRIBUTE);
					autofixInputs.put(key, value);
				}
			}
		}
		return autofixInputs;
	}

	/**
	 * Read property parameters from the input ruleRoot. A property key may be defined only once per element.
	 *
	 * @param ruleRoot
	 *        the rule or override-rule element
	 * @param parameters
	 *        the property tags parameters
	 * @param valueAppendParameters
	 *        the property tags value-append parameters
	 */
	private void parseProperties(Element ruleRoot, Map<String, String> parameters, Map<String, String> valueAppendParameters) {
		NodeList properties = ruleRoot.getElementsByTagName(PROPERTY_ELEMENT);
		Set<String> allowedAttributes;
		for (int i = 0; i < properties.getLength(); i++) {
			Element propertyRoot = (Element) properties.item(i);
			allowedAttributes = new HashSet<String>(Arrays.asList(KEY_ATTRIBUTE, VALUE_ATTRIBUTE, VALUE_APPEND_ATTRIBUTE));
			checkAttributes(propertyRoot, allowedAttributes, getFilePath());
			// key is mandatory, and a key repeated in the same element fails rather than
			// overwriting.
			String key = getMandatoryAttribute(propertyRoot, KEY_ATTRIBUTE, getFilePath());
			if (parameters.containsKey(key)) {
				int line = getLineNumber(propertyRoot);
				SAXParseException spe = new SAXParseException(
						"Element '" + RULE_ELEMENT + "' contains the parameter '" + key + "' specified multiple times", getFilePath(), getFilePath(),
						line, 0);
				throw new XMLException(spe, getFilePath());
			}

			// A missing value attribute is stored as an empty string, because DOM getAttribute
			// returns "" for absent attributes.
			parameters.put(key, propertyRoot.getAttribute(VALUE_ATTRIBUTE));

			// getAttributeNode separates an absent value-append from an empty one, so
			// value-append="" still records key -> "" in the options map.
			if (propertyRoot.getAttributeNode(VALUE_APPEND_ATTRIBUTE) != null) {
				String valueAppend = propertyRoot.getAttribute(VALUE_APPEND_ATTRIBUTE);
				if (valueAppend != null) {
					valueAppendParameters.put(key, valueAppend);
				}
			}
		}
	}

	/**
	 * Returns null when the attribute is absent so the check keeps its own setting. "on" in any
	 * case gives true, and anything else, such as "off" or "yes", gives false.
	 */
	private Boolean parseAutocorrect(Element ruleRoot) {
		String autocorrect = ruleRoot.getAttribute(AUTOCORRECT_ATTRIBUTE);
		if (autocorrect == null || autocorrect.isEmpty()) {
			return null;
		}
		return "on".equalsIgnoreCase(autocorrect);
	}

	/**
	 * Returns null when absent. "true" in any case gives true, and every other value gives false.
	 */
	private Boolean parseAutocorrectSkipSanityChecks(Element ruleRoot) {
		String checks = ruleRoot.getAttribute(AUTOCORRECT_SKIP_SANITY_CHECKS_ATTRIBUTE);
		if (checks == null || checks.isEmpty()) {
			return null;
		}
		return "true".equalsIgnoreCase(checks);
	}

	/**
	 * For example, with levels {low=60, default=300}, effort-level="HIGH" misses, falls back to
	 * default and returns 300. With no default entry it returns 1, and with an empty table it
	 * returns null.
	 */
	private Integer parseEffortLevel(Map<String, Integer> effortLevels, Element ruleRoot, boolean applyDefaultEffortLevel) {
		if(effortLevels == null || effortLevels.isEmpty()) {
			return null;
		}
		String effortLevel = ruleRoot.getAttribute(EFFORT_LEVEL_ATTRIBUTE);
		Integer value = null;
		if (effortLevel != null && !effortLevel.trim().isEmpty()) {
			value = effortLevels.get(effortLevel.trim().toLowerCase());
		}
		// Callers that pass false always get null here, even when the element's own effort-level
		// matched a level.
		if (!applyDefaultEffortLevel) {
			return null;
		}
		if (value == null) {
			value = effortLevels.get("default"); //value from configuration
		}
		//no effort level recognized, and no default configured for ruleset, so return default value, if there are any other defined levels
		if (value == null) {
			value = 1;
		}
		return value;
	}

	/**
	 * The element's timeout overrides the passed default. For example, a default of 0 with
	 * timeout="30" gives 30, while timeout="abc" is logged and the result stays 0. For
	 * override-rule elements the default is null.
	 */
	private Integer parseTimeout(Integer timeout, Element ruleRoot) {
		String timeoutParam = ruleRoot.getAttribute(TIMEOUT_ATTRIBUTE);
		Integer value = timeout;
		if (timeoutParam != null && !timeoutParam.isEmpty()) {
			try {
				value = Integer.parseInt(timeoutParam);
			} catch (NumberFormatException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return value;
	}

	/**
	 * Turns both a missing and an empty attribute into null, so the setters can tell an unset
	 * value from a set one.
	 */
	private String getNonEmptyAttribute(Element ruleRoot, String name) {
		String attr = ruleRoot.getAttribute(name);
		if (attr == null || attr.isEmpty()) {
			return null;
		}
		return attr;
	}

	/**
	 * "true" in any case returns true, while absent, empty or "false" in any case returns false.
	 * Any other text, such as "yes", throws with the check's line.
	 */
	private boolean parseDisable(int checkLineNumber, Element ruleRoot) {
		String disable = ruleRoot.getAttribute(DISABLE_ATTRIBUTE);
		if (disable != null && disable.equalsIgnoreCase("true")) {
			return true;
		} else if (disable != null && !disable.isEmpty() && !disable.equalsIgnoreCase("false")) {
			SAXParseException spe = new SAXParseException(
					"Invalid " + DISABLE_ATTRIBUTE + " attribute: " + disable + " for rule tag", getFilePath(), getFilePath(), checkLineNumber, 0);
			throw new XMLException(spe, getFilePath());
		}
		return false;
	}

	/**
	 * In batch mode while no build is running, blueprints are neither read nor validated and "" is
	 * returned.
	 */
	private String parseAiBlueprint(Element ruleRoot) {
		if(getProject().isInBatchMode() && !DVTStartupConstants.buildRunning.get()) {
			return "";
		}
		
		String blueprint = ruleRoot.getAttribute(AI_BLUEPRINT_ATTRIBUTE);
		if (blueprint.isEmpty()) {
			return "";
		}
		// A non-empty name must be one of the blueprints the AI manager reports. A null set means
		// AI is unavailable, and both cases throw with the element's line.
		Set<String> aiBlueprintNames = loadAiBlueprintNames();
		if (aiBlueprintNames == null) {
			// AI is not available
			SAXParseException spe = new SAXParseException(
					"The specified blueprint cannot be found. AI models are not available", getFilePath(), getFilePath(),
					getLineNumber(ruleRoot), 0);
			throw new XMLException(spe, getFilePath());
		}
		if (!aiBlueprintNames.contains(blueprint)) {
			SAXParseException spe = new SAXParseException(
					"The specified blueprint named '" + blueprint + "' does not exist!", getFilePath(), getFilePath(),
					getLineNumber(ruleRoot), 0);
			throw new XMLException(spe, getFilePath());
		}
		return blueprint;
	}

	/**
	 * Load blueprint names to avoid reading them multiple times
	 *
	 * @return set of blueprint names or null if AI is not available
	 */
	private Set<String> loadAiBlueprintNames() {
		// The cache is tested with isEmpty, so an empty blueprint list is fetched again on the
		// next call, while a non-empty list is reused.
		if (!this.aiBlueprintNames.isEmpty()){
			return this.aiBlueprintNames;
		}
		List<String> bps = VerissimoAIAutofixManager.getInstance4().getBlueprints(getProject().isInBatchMode(), DVTStartupConstants.buildRunning.get());
		if (bps == null) {
			this.aiBlueprintNames = null;
		} else {
			this.aiBlueprintNames.addAll(bps);
		}
		return this.aiBlueprintNames;
	}

	/**
	 * The element's own severity wins over the global one from failed. Both strings are passed to
	 * CheckStatus.valueOf exactly as written, without trimming, and null means no severity
	 * anywhere.
	 */
	private CheckStatus parseSeverity(String globalSeverity, Element element) {
		String severity = element.getAttribute(SEVERITY_ATTRIBUTE);
		if (!severity.isEmpty()) {
			return CheckStatus.valueOf(severity);
		}
		if(globalSeverity!=null) {
			return CheckStatus.valueOf(globalSeverity);
		}
		return null;
	}

	/**
	 * Read pre-waiver parameters from the input ruleRoot. Only one valid pre-waiver parameters can be set
	 *
	 * @param ruleRoot
	 *        the rule or override-rule element
	 * @return the pre-waiver include and exclude paths or null if there is no pre-waiver element
	 */
	private DVTPair<String, String> parsePreWaiver(Element ruleRoot) {
		// Only the first pre-waiver descendant is used. Each path must be a valid regex, then has
		// system variables replaced from the project's build configuration using last-invocation
		// priority, and checkPathResolved compares the result with the raw attribute.
		NodeList preWaiverElements = ruleRoot.getElementsByTagName(PRE_WAIVER_ELEMENT);
		Set<String> allowedAttributes;
		if (preWaiverElements.getLength() > 0) {
			Element preWaiverRoot = (Element) preWaiverElements.item(0);
			allowedAttributes = new HashSet<String>(Arrays.asList(INCLUDE_PATH_ATTRIBUTE, EXCLUDE_PATH_ATTRIBUTE));
			checkAttributes(preWaiverRoot, allowedAttributes, getFilePath());
			String includePath = preWaiverRoot.getAttribute(INCLUDE_PATH_ATTRIBUTE);
			checkRegexPatterns(includePath, INCLUDE_PATH_ATTRIBUTE, getFilePath(), getLineNumber(preWaiverRoot));
			includePath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(includePath,
					DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL,
					it -> BuildConfigManager.getEnvVarByPolicy(this.getProject().getProject(), it,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
			checkPathResolved(includePath, preWaiverRoot.getAttribute(INCLUDE_PATH_ATTRIBUTE), getFilePath(), getLineNumber(preWaiverRoot));
			String excludePath = preWaiverRoot.getAttribute(EXCLUDE_PATH_ATTRIBUTE);
			checkRegexPatterns(excludePath, EXCLUDE_PATH_ATTRIBUTE, getFilePath(), getLineNumber(preWaiverRoot));
			excludePath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(excludePath,
					DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL,
					it -> BuildConfigManager.getEnvVarByPolicy(this.getProject().getProject(), it,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
			checkPathResolved(excludePath, preWaiverRoot.getAttribute(EXCLUDE_PATH_ATTRIBUTE), getFilePath(), getLineNumber(preWaiverRoot));
			// An empty resolved path becomes null, so the returned pair can carry one path, both
			// paths, or neither.
			return new DVTPair<String, String>(includePath.isEmpty() ? null : includePath, excludePath.isEmpty() ? null : excludePath);
		}
		return null;
	}

	private RulesetComponent.ComponentType parseComponentType(Element componentRoot) {
		String type = componentRoot.getAttribute(TYPE_ATTRIBUTE);
		// The line number is read from the element's lineNumber user data when it is a String, and
		// is 0 otherwise.
		Object lineNumber = componentRoot.getUserData("lineNumber");
		int line = 0;
		if (lineNumber instanceof String) {
			line = Integer.parseInt((String) lineNumber);
		}
		SAXParseException spe = null;
		// type is mandatory and must map to a ComponentType through ComponentType.from. A missing
		// and an unknown type raise different messages.
		if (type == null || type.equals("")) {
			spe = new SAXParseException("There is no type attribute specified for the component tag", getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}
		RulesetComponent.ComponentType cType = RulesetComponent.ComponentType.from(type);
		if (cType == null) {
			spe = new SAXParseException("Invalid type attribute: " + type + " specified for the component tag", getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}
		return cType;
	}

	private void parseAnnotation(Element annotationRoot, AnnotationManager annotationManager) {
		Object lineNumber = annotationRoot.getUserData("lineNumber");
		int line = 0;
		if (lineNumber instanceof String) {
			line = Integer.parseInt((String) lineNumber);
		}
		SAXParseException spe = null;
		// The name is trimmed, and a blank name fails before any other attribute is checked.
		String name = annotationRoot.getAttribute(NAME_ATTRIBUTE);
		String annotationName;
		if (name == null || (annotationName = name.trim()).isEmpty()) {
			spe = new SAXParseException("There is no name attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}

		// Duplicate names are checked against all annotations already added, of every type. The
		// error points back to the first one's detail and line.
		Optional<Annotation> nameAnnotation = annotationManager.getAnnotations().stream().filter(t -> t.getText().equals(annotationName)).findFirst();
		if (nameAnnotation.isPresent()) {
			spe = new SAXParseException("Duplicate name: " + annotationName + " specified for the annotation \n\tIn "
					+ nameAnnotation.get().getDetail() + " at line " + nameAnnotation.get().getOffset(), getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}

		String type = annotationRoot.getAttribute(TYPE_ATTRIBUTE);
		if (type == null || type.equals("")) {
			spe = new SAXParseException("There is no type attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}
		// An unknown type string fails here, so each branch below handles only a recognised
		// AnnotationType.
		AnnotationType aType = AnnotationType.from(type);
		if (aType == null) {
			spe = new SAXParseException("Invalid type attribute: " + type + " specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}

		Set<AnnotationLocation> locations = null;
		try {
			// show-in is parsed into a set of locations. Any failure from fromWithException is
			// rethrown as an XMLException that includes its message.
			locations = AnnotationLocation.fromWithException(annotationRoot.getAttribute(SHOW_IN_ATTRIBUTE));
		} catch (Exception e) {
			spe = new SAXParseException("Invalid location attribute inside: " + e.getMessage() + " specified for the annotation", getFilePath(),
					getFilePath(), line, 0);
			throw new XMLException(spe, getFilePath());
		}

		// FS, GIT, P4, SVN and CC each require their own field attribute, which must name a valid
		// constant of that field enum before the annotation is added.
		if (aType == AnnotationType.FS) {
			String fsField = annotationRoot.getAttribute(FS_FIELD_ATTRIBUTE);
			if (fsField == null || fsField.isEmpty()) {
				spe = new SAXParseException("There is no fs-field attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			AnnotationFsField fsAnnotationField = AnnotationField.fromString(AnnotationFsField.class, fsField);
			if (fsAnnotationField == null) {
				spe = new SAXParseException("Invalid fs-field attribute: " + fsField + " specified for the annotation tag", getFilePath(), getFilePath(), line,
						0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, fsAnnotationField, getFilePath(), line);
		} else if (aType == AnnotationType.GIT) {
			String gitField = annotationRoot.getAttribute(GIT_FIELD_ATTRIBUTE);
			if (gitField == null || gitField.isEmpty()) {
				spe = new SAXParseException("There is no git-field attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			AnnotationGitField gitAnnotationField = AnnotationField.fromString(AnnotationGitField.class, gitField);
			if (gitAnnotationField == null) {
				spe = new SAXParseException("Invalid git-field attribute: " + gitField + " specified for the annotation tag", getFilePath(), getFilePath(), line,
						0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, gitAnnotationField, getFilePath(), line);
		} else if (aType == AnnotationType.P4) {
			String p4Field = annotationRoot.getAttribute(P4_FIELD_ATTRIBUTE);
			if (p4Field == null || p4Field.isEmpty()) {
				spe = new SAXParseException("There is no p4-field attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			AnnotationP4Field p4AnnotationField = AnnotationField.fromString(AnnotationP4Field.class, p4Field);
			if (p4AnnotationField == null) {
				spe = new SAXParseException("Invalid p4-field attribute: " + p4Field + " specified for the annotation tag", getFilePath(), getFilePath(), line,
						0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, p4AnnotationField, getFilePath(), line);
		} else if (aType == AnnotationType.SVN) {
			String svnField = annotationRoot.getAttribute(SVN_FIELD_ATTRIBUTE);
			if (svnField == null || svnField.isEmpty()) {
				spe = new SAXParseException("There is no svn-field attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			AnnotationSvnField svnAnnotationField = AnnotationField.fromString(AnnotationSvnField.class, svnField);
			if (svnAnnotationField == null) {
				spe = new SAXParseException("Invalid svn-field attribute: " + svnField + " specified for the annotation tag", getFilePath(), getFilePath(), line,
						0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, svnAnnotationField, getFilePath(), line);
		} else if (aType == AnnotationType.CC) {
			String ccField = annotationRoot.getAttribute(CC_FIELD_ATTRIBUTE);
			if (ccField == null || ccField.isEmpty()) {
				spe = new SAXParseException("There is no cc-field attribute specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			AnnotationCcField ccAnnotationField = AnnotationField.fromString(AnnotationCcField.class, ccField);
			if (ccAnnotationField == null) {
				spe = new SAXParseException("Invalid cc-field attribute: " + ccField + " specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, ccAnnotationField, getFilePath(), line);
		} else if (aType == AnnotationType.TAG) {
			String tagKey = annotationRoot.getAttribute(TAG_KEY_ATTRIBUTE);
			if (tagKey == null || tagKey.equals("")) {
				return;
			}
			if (annotationManager.findByType(AnnotationType.TAG).stream()
					.anyMatch(t -> annotationRoot.getAttribute(NAME_ATTRIBUTE).equals(t.getText()))) {
				spe = new SAXParseException("Duplicate name: " + annotationName + " specified for the annotation tag", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			// Two TAG annotations may not share a tag key, and the key is compared with the stored
			// value of each existing TAG annotation.
			if (annotationManager.findByType(AnnotationType.TAG).stream().anyMatch(t -> tagKey.equals(t.getValue()))) {
				spe = new SAXParseException("Duplicate tag key: " + tagKey + " specified for the annotation tag key", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, tagKey, getFilePath(), line);
		} else if (aType == AnnotationType.LABEL) {
			// At most one LABEL annotation may exist, and it is stored without a field value.
			if (!annotationManager.findByType(AnnotationType.LABEL).isEmpty()) {
				spe = new SAXParseException("More than one label annotation", getFilePath(), getFilePath(), line, 0);
				throw new XMLException(spe, getFilePath());
			}
			annotationManager.addAnnotation(annotationName, aType, locations, null, getFilePath(), line);
		}
	}

	/**
	 * Parse a duration given either as a plain number of seconds or as a combination of h/m/s units.
	 *
	 * @param time
	 *        the duration text
	 * @return the duration in seconds
	 */
	static int parseDuration(String time) {
		// An all-digit string is read as seconds. Otherwise, after removing whitespace, each
		// number+unit token is summed, so "1h 30m 15s" gives 3600 + 1800 + 15 = 5415.
		if (time.matches("[0-9]+")) {
			return Integer.parseInt(time);
		}
		time = time.replaceAll("\\s", "");
		Pattern pattern = Pattern.compile("\\d+[hmsHMS]");
		Matcher parse = pattern.matcher(time);
		int duration = 0;
		// Text matching no token contributes nothing, so "abc" yields 0. A number too large for
		// int makes Integer.parseInt throw, and the effort-level caller then drops that level.
		while (parse.find()) {
			String temp = parse.group();
			if (temp.matches(".*[hH]")) {
				duration += 3600 * Integer.parseInt(temp.replaceAll("[hH]", ""));
			} else if (temp.matches(".*[mM]")) {
				duration += 60 * Integer.parseInt(temp.replaceAll("[mM]", ""));
			} else if (temp.matches(".*[sS]")) {
				duration += Integer.parseInt(temp.replaceAll("[sS]", ""));
			}
		}
		return duration;
	}

	/**
	 * Read and validate tag parameters
	 *
	 * @param tag
	 *        the tag elements to read
	 * @param parent
	 *        if tag elements are immediate children of parent, then read tag elements
	 * @param tagList
	 *        the list of already defined tags that might have values appended or overridden. It must not be null
	 */
	private void parseTags(NodeList tag, Element parent, Map<String, List<String>> tagList) throws Exception {
		for (int i = 0; i < tag.getLength(); i++) {
			Element tagRoot = (Element) tag.item(i);
			// With a parent, only direct children of it count, which keeps tags nested inside
			// rules out of the category tags. A null parent takes every element in the list.
			if (parent == null || tagRoot.getParentNode().equals(parent)) {
				int line = getLineNumber(tagRoot);

				Set<String> allowedAttributes;
				allowedAttributes = new HashSet<String>(Arrays.asList(KEY_ATTRIBUTE, VALUE_ATTRIBUTE, VALUE_APPEND_ATTRIBUTE));
				// key is read as mandatory before the attributes are checked, so a missing key is
				// reported ahead of an unknown attribute.
				String key = getMandatoryAttribute(tagRoot, KEY_ATTRIBUTE, getFilePath());
				checkAttributes(tagRoot, allowedAttributes, getFilePath());
				List<String> tagFormattedList = new ArrayList<String>();
				String tagValue = tagRoot.getAttribute(VALUE_ATTRIBUTE);
				if (tagValue != null) {
					tagValue = tagValue.trim();
				}
				String tagValueAppend = tagRoot.getAttribute(VALUE_APPEND_ATTRIBUTE);
				if (tagValueAppend != null) {
					tagValueAppend = tagValueAppend.trim();
				}

				// At least one of value and value-append must be non-blank after trimming. When
				// both are set, value wins and value-append is ignored.
				if ((tagValue == null || tagValue.isEmpty()) && (tagValueAppend == null || tagValueAppend.isEmpty())) {
					SAXParseException spe = new SAXParseException(
							"Tag element is either missing a value/value-append attribute or the attribute is"
									+ " not valid. At least one of those attributes must be set!",
							getFilePath(), getFilePath(), line, 0);
					throw new XMLException(spe, getFilePath());
				} else if (tagValue != null && !tagValue.isEmpty()) {
					// value replaces any list already stored under the key. For example value="a,
					// ,b" stores [a, b] because blank items are dropped.
					String[] tagValueList = COMMA_SEPARATOR_PATTERN.split(tagValue);
					for (String s : tagValueList) {
						s = s.trim();
						if (!s.isEmpty()) {
							tagFormattedList.add(s);
						}
					}
					tagList.put(key, tagFormattedList);
				} else if (tagValueAppend != null && !tagValueAppend.isEmpty()) {
					String[] tagValueList = COMMA_SEPARATOR_PATTERN.split(tagValueAppend);
					for (String s : tagValueList) {
						s = s.trim();
						if (!s.isEmpty()) {
							tagFormattedList.add(s);
						}
					}
					// value-append extends a copy of the existing list instead of mutating it. If
					// category tag k is [a, b], a rule with value-append="c" sees [a, b, c] while
					// the category keeps [a, b].
					List<String> tagAppendFormattedList = tagList.get(key);
					if (tagAppendFormattedList != null) {
						tagAppendFormattedList = new ArrayList<String>(tagAppendFormattedList);
						tagAppendFormattedList.addAll(tagFormattedList);
						tagList.put(key, tagAppendFormattedList);
					} else {
						tagList.put(key, tagFormattedList);
					}
				}
			}
		}
	}
}
