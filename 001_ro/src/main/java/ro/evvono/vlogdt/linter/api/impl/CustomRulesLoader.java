package ro.evvono.vlogdt.linter.api.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.ICustomRule;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleDate;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleDescription;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleID;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleName;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleProperties;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleProperty;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleSeverity;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleTitle;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleVersion;
import ro.evvono.vlogdt.linter.api.annotations.Severity;

/**
 * <p>
 * This class is responsible for loading the <code>Custom Rules</code> packages and create {@link ICustomRule} instances for them.
 * </p>
 */
public class CustomRulesLoader {

	/**
	 * <code>ClassLoader</code> used to load the resources from packages
	 */
	private final URLClassLoader classLoader;

	/**
	 * Set of available rule IDs
	 */
	private final Set<String> ruleIds;

	/**
	 * Map of {@link ICustomRule} classes keyed by the rule Ids
	 */
	private final Map<String, Class<?>> customRules;

	/**
	 * Creates a <code>Custom Rules Loader</code> that will operate in &quot;testing&quot; mode.
	 */
	public CustomRulesLoader() {
		// setup fields in testing mode
		this.classLoader = null;
		// In testing mode every field stays null, so createCheck and createCategories cannot be
		// used on this instance; tests go through the static buildCheck instead.
		this.ruleIds = null;
		this.customRules = null;
	}

	/**
	 * Creates a <code>Custom Rules Loader</code> that will operate in &quot;production&quot; mode.
	 * 
	 * @param internalRuleIds
	 *            Internal rule IDs
	 */
	public CustomRulesLoader(final Collection<String> internalRuleIds) {
		// The class loader must exist before rule IDs are collected, since the classpath scan
		// reads its URLs, and the IDs must exist before classes are loaded.
		this.classLoader = createClassLoader();
		this.ruleIds = collectRuleIds();
		this.customRules = loadCustomRules(internalRuleIds);
	}

	/**
	 * Creates a <code>classLoader</code> to load resources from the packages.
	 * 
	 * @return <code>classLoader</code> instance
	 */
	protected URLClassLoader createClassLoader() {
		final HashSet<URI> uris = new HashSet<URI>();
		final List<URL> urls = new ArrayList<URL>();

		final String paths = getPackagePath();
		if (paths != null) {
			File packageFile = null;
			URL url = null;
			URI uri = null;
			// Paths are joined with the platform path separator, so on Unix "a.jar:rules" names
			// two packages; blank entries are skipped silently.
			for (final String path : paths.split(File.pathSeparator)) {
				if (!path.trim().isEmpty()) {
					// package file has been set by the user
					packageFile = new File(path);
					if (!packageFile.canRead()) {
						DVTLogger.INSTANCE.logError("Custom Rules Package '" + path + "' is not readable!");
						continue;
					}
					// Only regular files ending in ".jar" and directories are accepted; any other
					// readable file is logged and skipped.
					if ((packageFile.getName().endsWith(".jar") && packageFile.isFile()) || packageFile.isDirectory()) {
						// create a URL from package File
						uri = packageFile.toURI();
						// Duplicates are detected by URI, so the same package listed twice under
						// equal paths is added only once.
						if (uris.contains(uri)) {
							DVTLogger.INSTANCE.logError("Custom Rules Package '" + path + "' is already used!");
							continue;
						}
						try {
							url = packageFile.toURI().toURL();
						} catch (MalformedURLException e) {
							// IMPOSSIBLE => we are working with a concrete file
							DVTLogger.INSTANCE.logError("Custom Rules Package '" + path + "' is not readable!", e);
							continue;
						}
						uris.add(uri);
						urls.add(url);
					} else {
						DVTLogger.INSTANCE.logError("Custom Rules Package '" + path + "' is not a jar nor a directory!");
						continue;
					}
				}
			}
		}
		// create a class loader from the URL list
		return new URLClassLoader(urls.toArray(new URL[urls.size()]), getClass().getClassLoader());
	}

	/**
	 * Collects the <code>Custom Rules</code> IDs.
	 * 
	 * @return the set with IDs
	 */
	private Set<String> collectRuleIds() {
		// IDs from every source are merged into one set, so an ID declared in several places is
		// loaded only once.
		final HashSet<String> ruleIds = new HashSet<String>();
		// if we should use the declaration files
		if (usesDeclarationFiles()) {
			// read the rule list
			ruleIds.addAll(readRuleIdList());
			// read rule declaration files
			ruleIds.addAll(readRuleIdsFromFiles());
		} else {
			// search for rule declaration files or NOT
			ruleIds.addAll(scanRuleIdsFromClasspath());
		}
		return ruleIds;
	}

	/**
	 * Reads the rule list.
	 * 
	 * @return the found IDs
	 */
	private Set<String> readRuleIdList() {
		final HashSet<String> ruleIds = new HashSet<String>();
		final String list = getPackageList();
		if (list != null) {
			// The rule list uses the same path separator as the package paths, and entries are
			// kept untrimmed, so surrounding spaces stay part of the class name.
			for (final String id : list.split(File.pathSeparator)) {
				if (!id.trim().isEmpty()) {
					ruleIds.add(id);
				}
			}
		}
		return ruleIds;
	}

	/**
	 * Reads the rule IDs from rule declaration files.
	 * 
	 * @return the found IDs
	 */
	private Set<String> readRuleIdsFromFiles() {
		final HashSet<String> ruleIds = new HashSet<String>();
		final String filePaths = getDeclarationFilePath();
		if (filePaths != null) {
			BufferedReader reader = null;
			for (final String filePath : filePaths.split(File.pathSeparator)) {
				if (!filePath.trim().isEmpty()) {
					// declaration file has been set by the user
					final File declarationFile = new File(filePath);
					if (!declarationFile.canRead()) {
						DVTLogger.INSTANCE.logError("Custom Rules Declaration File '" + declarationFile + "' is not readable!");
						continue;
					}
					try {
						// The same reader variable is reused across files; the finally block
						// closes the one opened in this iteration.
						reader = new BufferedReader(new FileReader(declarationFile));
						ruleIds.addAll(readRuleIds(reader));
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					} finally {
						DVTUtilsCommon.INSTANCE.closeClosable(reader);
					}
				}
			}
		}

		return ruleIds;
	}

	/**
	 * Searches the classpath for <code>Custom Rule</code> declaration files.
	 * 
	 * @return found IDs
	 */
	private Set<String> scanRuleIdsFromClasspath() {
		final HashSet<String> ruleIds = new HashSet<String>();

		File file = null;
		// Each classpath URL is expected to hold a "custom-rules" declaration at its root;
		// packages without one only log an error.
		for (URL url : getClassLoader().getURLs()) {

			try {
				file = new File(url.toURI());

				// check if we have a jar
				if (file.getName().endsWith(".jar") && file.isFile()) {
					ruleIds.addAll(readRuleIdsFromJar(file));
				} else if (file.isDirectory()) {
					ruleIds.addAll(readRuleIdsFromDirectory(file));
				}
			} catch (URISyntaxException e) {
				// should never happen
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return ruleIds;
	}

	/**
	 * Reads the rule IDs from a <code>jar</code> file.
	 * 
	 * @param jarFile
	 *            the jar file
	 * @return the found IDs
	 */
	private Set<String> readRuleIdsFromJar(File jarFile) {
		final HashSet<String> ruleIds = new HashSet<String>();
		JarFile jar = null;
		BufferedReader reader = null;
		try {
			jar = new JarFile(jarFile);
			ZipEntry declaration = jar.getEntry("custom-rules");
			if (declaration == null) {
				DVTLogger.INSTANCE.logError("Custom Rules Package '" + jarFile.toString() + "' does not contain 'custom-rules' file!");
				// Closing here and again in finally means the jar is closed twice on this path.
				jar.close();
				return ruleIds;
			}
			reader = new BufferedReader(new InputStreamReader(jar.getInputStream(declaration)));
			ruleIds.addAll(readRuleIds(reader));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
			DVTUtilsCommon.INSTANCE.closeZipFile(jar);
		}
		return ruleIds;
	}

	/**
	 * Reads the rule IDs from a directory.
	 * 
	 * @param directory
	 *            the directory
	 * @return the found IDs
	 */
	private Set<String> readRuleIdsFromDirectory(File directory) {
		final HashSet<String> ruleIds = new HashSet<String>();
		BufferedReader reader = null;
		try {
			File declarationFile = new File(directory, "custom-rules");
			if (!declarationFile.canRead()) {
				DVTLogger.INSTANCE.logError("Custom Rules Package '" + directory.toString() + "' does not contain a readable 'custom-rules' file!");
				return ruleIds;
			}
			reader = new BufferedReader(new FileReader(declarationFile));
			ruleIds.addAll(readRuleIds(reader));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
		}
		return ruleIds;
	}

	/**
	 * Reads the rule IDs from the <code>reader</code>.
	 * 
	 * @param reader
	 *            the reader
	 * @return the IDs
	 * @throws IOException
	 *             if an IO error occurs
	 */
	private Set<String> readRuleIds(final BufferedReader reader) throws IOException {
		final HashSet<String> ruleIds = new HashSet<String>();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Lines are trimmed and those starting with "#" are comments; blank lines are not
			// skipped, so an empty ID can enter the set and then fail to load as a class.
			line = line.trim();
			if (line.startsWith("#")) {
				continue;
			}
			ruleIds.add(line);
		}

		return ruleIds;
	}

	/**
	 * Loads the <code>Custom Rules</code> classes from the packages and stores them keyed by the rule ID.
	 * 
	 * @param internalRuleIds
	 *            set with internal rule IDs
	 * @return the map
	 */
	private Map<String, Class<?>> loadCustomRules(final Collection<String> internalRuleIds) {
		final HashMap<String, Class<?>> customRules = new HashMap<String, Class<?>>();
		String className = null;
		for (final String ruleId : getRuleIds()) {
			// Each rule ID in the declaration files is a fully qualified class name; the ID used
			// as the map key comes from the class's CustomRuleID annotation instead.
			className = ruleId;
			registerRuleClass(customRules, internalRuleIds, "Custom Rule", getClassLoader(), className);
		}
		return customRules;
	}

	/**
	 * Loads a <code>Custom Rule</code> class.
	 * 
	 * @param customRules
	 *            map where to add the class
	 * @param internalRuleIds
	 *            internal rule IDs
	 * @param ruleType
	 *            rule type string
	 * @param loader
	 *            <code>ClassLoader</code> used to load the class
	 * @param className
	 *            class name
	 */
	static void registerRuleClass(final Map<String, Class<?>> customRules, final Collection<String> internalRuleIds, final String ruleType,
			final ClassLoader loader, final String className) {
		try {
			// Only the classes listed are loaded; a missing class is logged and the other rules
			// still load.
			final Class<?> ruleClass = loader.loadClass(className);
			// check if the class is of a valid type
			boolean is_custom_rule = false;
			// check if it implements ICustomRule directly
			for (final Class<?> rule : ruleClass.getInterfaces()) {
				if (rule == ICustomRule.class) {
					is_custom_rule = true;
					break;
				}
			}
			if (!is_custom_rule) {
				DVTLogger.INSTANCE.logError(ruleType + " '" + className + "' must implement '" + ICustomRule.class.getCanonicalName() + "'!");
				return;
			}
			// obtain the ID from the class
			final CustomRuleID id = ruleClass.getAnnotation(CustomRuleID.class);
			if (id == null) {
				DVTLogger.INSTANCE.logError(ruleType + " '" + className + "' must have the ID declared using '" + CustomRuleID.class.getCanonicalName()
						+ "' annotation!");
				return;
			}
			final String ruleId = id.value();
			final Class<?> realRuleClass = customRules.get(ruleId);
			// The first class registered under an ID wins; later classes with the same annotated
			// ID are logged and dropped, so the outcome depends on HashSet iteration order.
			if (realRuleClass != null) {
				DVTLogger.INSTANCE.logError(ruleType + " '" + className + "' has the same ID with '" + realRuleClass + "' custom rule!");
				return;
			}
			// it was not found. Check if the id is also declare in "internal-rules"
			if (internalRuleIds.contains(ruleId)) {
				DVTLogger.INSTANCE.logError(ruleType + " '" + className + "' has the same ID with an internal rule!");
				return;
			}
			// store in parsed set
			customRules.put(ruleId, ruleClass);
		} catch (ClassNotFoundException e) {
			DVTLogger.INSTANCE.logError(ruleType + " '" + className + "' not found!", e);
		} catch (SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates a check for a given category and returns it.
	 * 
	 * @param ruleId
	 *            Rule ID
	 * @param project
	 *            a {@link OVMProject} instance
	 * @param category
	 *            a {@link OVMComplianceCategory} instance
	 * 
	 * @return new {@link OVMComplianceCheck} instance
	 */
	public OVMComplianceCheck createCheck(String ruleId, OVMProject project, OVMComplianceCategory category) {
		final Class<?> ruleClass = getCustomRules().get(ruleId);
		return buildCheck(ruleClass, ruleId, project, category);
	}

	/**
	 * Returns null for an unknown ID. Shared with the test ruleset, so it must not depend on
	 * instance state.
	 */
	static OVMComplianceCheck buildCheck(final Class<?> ruleClass, final String ruleId, final OVMProject project, final OVMComplianceCategory category) {
		if (ruleClass == null) {
			return null;
		}
		// get the values from annotations
		final CustomRuleSeverity severityAnnotation = ruleClass.getAnnotation(CustomRuleSeverity.class);
		// A missing severity defaults to ERROR; the severity name must match a CheckStatus
		// constant, otherwise valueOf throws IllegalArgumentException.
		final Severity ruleSeverity = severityAnnotation == null ? Severity.ERROR : severityAnnotation.value();
		final CheckStatus ruleStatus = CheckStatus.valueOf(ruleSeverity.name());

		final CustomRuleName nameAnnotation = ruleClass.getAnnotation(CustomRuleName.class);
		final String ruleName = nameAnnotation == null ? "" : nameAnnotation.value();

		final CustomRuleTitle titleAnnotation = ruleClass.getAnnotation(CustomRuleTitle.class);
		final String ruleTitle = titleAnnotation == null ? "" : titleAnnotation.value();

		final CustomRuleDescription descAnnotation = ruleClass.getAnnotation(CustomRuleDescription.class);
		final String ruleDescription = descAnnotation == null ? "" : descAnnotation.value();

		final CustomRuleDate dateAnnotation = ruleClass.getAnnotation(CustomRuleDate.class);
		final String ruleDate = dateAnnotation == null ? "" : dateAnnotation.value();

		final CustomRuleVersion versionAnnotation = ruleClass.getAnnotation(CustomRuleVersion.class);
		final String ruleVersion = versionAnnotation == null ? "" : versionAnnotation.value();

		final CustomRuleProperties propertiesAnnotation = ruleClass.getAnnotation(CustomRuleProperties.class);
		final CustomRuleProperty[] properties = propertiesAnnotation == null ? new CustomRuleProperty[0] : propertiesAnnotation.value();

		// convert Properties to a normal Map
		Map<String, String> propertiesMap = null;
		if (properties != null && properties.length > 0) {
			for (CustomRuleProperty property : properties) {
				// Properties with a blank key or null value are dropped; keys are trimmed, and a
				// repeated key keeps its last value at its first position.
				if (property == null || property.key() == null || property.key().trim().isEmpty() || property.value() == null) {
					continue;
				}
				if (propertiesMap == null) {
					// use a LinkedHashMap in order to keep the order
					propertiesMap = new LinkedHashMap<String, String>();
				}
				propertiesMap.put(property.key().trim(), property.value());
			}
		}
		// if it was not set ( has no values ) set an empty collection
		if (propertiesMap == null) {
			// The map handed on is never null; with no valid properties it is an immutable empty
			// map.
			propertiesMap = Collections.emptyMap();
		}

		Object instance = null;

		try {
			// newInstance needs an accessible no-argument constructor; on failure the error is
			// logged and instance stays null.
			instance = ruleClass.newInstance();
		} catch (InstantiationException e) {
			DVTLogger.INSTANCE.logError("Could not instantiate rule with ID '" + ruleId + "' implemented by class '" + ruleClass.getCanonicalName() + "'!", e);
		} catch (IllegalAccessException e) {
			DVTLogger.INSTANCE.logError("Could not instantiate rule with ID '" + ruleId + "' implemented by class '" + ruleClass.getCanonicalName() + "'!", e);
		}

		if (!(instance instanceof ICustomRule)) {
			DVTLogger.INSTANCE.logError("Could not instantiate rule with  ID '" + ruleId + "' implemented by class '" + ruleClass.getCanonicalName() + "', it must implement '"
					+ ICustomRule.class.getCanonicalName() + "'!");
		}

		// If instantiation failed, the cast of null succeeds and the wrapper is built with a null
		// rule.
		final ICustomRule rule = (ICustomRule) instance;

		// Add the Custom Check
		return new CustomRuleWrapper(project, category, rule, ruleId, ruleStatus, ruleName, ruleTitle, ruleDate, ruleVersion, ruleDescription, propertiesMap,
				properties);
	}

	/**
	 * Creates categories containing the <code>Custom Rules</code>.
	 * 
	 * @param project
	 *            a {@link OVMProject} instance
	 * 
	 * @return new categories created
	 */
	public ArrayList<OVMComplianceCategory> createCategories(final OVMProject project) {
		final ArrayList<OVMComplianceCategory> categories = new ArrayList<OVMComplianceCategory>();

		final OVMComplianceCategory category = new OVMComplianceCategory("Custom Rules", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		for (final String ruleId : getCustomRules().keySet()) {
			// The returned checks are not kept here; the category is passed into each check and
			// keeps it.
			createCheck(ruleId, project, category);
		}

		categories.add(category);
		return categories;
	}

	/**
	 * @return the packagePath
	 */
	private String getPackagePath() {
		return APIUtils.getCustomRulesArg();
	}

	/**
	 * @return <code>true</code> if we should use declaration files, <code>false</code> otherwise
	 */
	private boolean usesDeclarationFiles() {
		return APIUtils.isDebugCustomRules();
	}

	/**
	 * @return the list of rule IDs that we should use
	 */
	private String getPackageList() {
		return APIUtils.getDebugCustomRulesArg();
	}

	/**
	 * @return the paths to the declaration file
	 */
	private String getDeclarationFilePath() {
		return APIUtils.getDebugCustomRulesFromFileArg();
	}

	/**
	 * @return the classLoader
	 */
	private URLClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * @return the ruleIDs
	 */
	private Set<String> getRuleIds() {
		return ruleIds;
	}

	/**
	 * @return the customRules
	 */
	private Map<String, Class<?>> getCustomRules() {
		return customRules;
	}

}
