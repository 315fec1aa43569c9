/*
 * Expands a template directory into a target location by replacing placeholders of the form
 * __name__ or x_name_x. scan walks the source tree once, depth first, and records every readable
 * entry in files, with the root first and each directory before its children. While walking, it
 * collects placeholder identifiers from the root path, entry names and text contents as
 * attributes, then fills their values from template.config and after that from
 * template-config.xml, so XML values win. computeTargetPath maps each recorded entry to a
 * substituted target path, and writeFiles then creates, copies, rewrites or relinks every entry.
 * Filters loaded from the XML config decide, per path, which placeholders are ignored.
 */
package ro.evvono.dvt.wizards.templates;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.FilterElement;
import ro.evvono.dvt.wizards.util.TemplateConfigReaderWriter;

/**
 * Class that holds configuration and performs
 * template processing steps
 *
 */
public final class TemplateEngine {

	private static final String CONFIG_FILE = "template.config";
	private static final String XML_CONFIG_FILE = "template-config.xml";

	private static final String LINE_MACRO = "__LINE__";
	private static final String FILE_MACRO = "__FILE__";

	/**
	 * Both the scan and the target computation list directories through this filter, so config
	 * files and .project are never collected or written.
	 */
	private static final String[] IGNORED_NAMES = new String[] { CONFIG_FILE, ".project", XML_CONFIG_FILE };

	private static final FilenameFilter IGNORE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// skip the template configuration and project files
			return !Arrays.asList(IGNORED_NAMES).contains(name);
		}
	};

	/**
	 * The reluctant quantifier stops at the first closing delimiter, so "__a__b__" yields
	 * identifier "a" rather than "a__b".
	 */
	private static final String IDENTIFIER_REGEX = "[a-zA-Z][a-zA-Z0-9_]*?";

	private static final String SEPARATOR_REGEX = "[,;]";

	private static final String COMMENT_PREFIX = "#";

	/**
	 * Group 1 is the whole token and group 2 the bare identifier; the shared matchers are reset on
	 * each new input before use.
	 */
	private static final List<Matcher> PLACEHOLDER_MATCHERS = new ArrayList<Matcher>() {
		private static final long serialVersionUID = 1L;
		{
			add(Pattern.compile("(__(" + IDENTIFIER_REGEX + ")__)").matcher(""));
			add(Pattern.compile("(x_(" + IDENTIFIER_REGEX + ")_x)").matcher(""));
		}
	};

	private String baseDir = ""; // canonical path of the source's parent directory
	private String sourcePath = ""; // path to source
	private String targetDir = ""; // path to target

	/**
	 * Index 0 is always the template root once scan has run; getTargetPath and computeTargetPath
	 * rely on this.
	 */
	private List<FileElement> files;
	/**
	 * Keyed by the lowercased identifier; insertion order keeps the order in which placeholders
	 * were first found.
	 */
	private Map<String, AttributeElement> attributes;
	private List<FilterElement> filters;

	public TemplateEngine() {
		setFiles(new ArrayList<>());
		setAttributes(new LinkedHashMap<>());
		filters = new ArrayList<>();
	}

	public void setPaths(String source, String target) {
		this.sourcePath = source;
		this.targetDir = target;
	}

	/**
	 * Clears all collected state first, so repeated calls rescan from scratch; sourcePath must
	 * have a parent directory for baseDir to be derived.
	 */
	public void scan() {
		try {
			files.clear();
			attributes.clear();
			filters.clear();

			File rootFile = new File(sourcePath);
			baseDir = rootFile.getParentFile().getCanonicalPath();
			
			// add the root to the list of files/directories
			files.add(new FileElement(rootFile.getCanonicalPath()));

			TemplateConfigReaderWriter reader = readConfig(sourcePath);

			// add all filters to the engine's list
			if (reader != null) {
				// Filters must be loaded before any attribute collection because isRejected
				// consults them on every placeholder found.
				filters.addAll(reader.getFilterElements());
			}

			// collect attributes, including file/dir names
			collectAttributes(sourcePath, sourcePath, true);

			// collect file, dir names and add default attributes for all file
			// names under source/ and attributes from their contents
			collectFiles(sourcePath);

			// read attributes from template.config if present
			readTemplateConfig(sourcePath);

			// update attribute properties from template-config file
			// this has to be done after attributes are collected
			if (reader != null) {
				applyAttributes(reader.getAttributeElements());
			}

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Example: baseDir "/t", root "/t/__name__" and name "demo" give subPath "/__name__", which
	 * becomes targetDir + "/demo"; the leading separator kept from subPath joins the two.
	 */
	public void computeTargetPath() {
		if (files == null || files.isEmpty()) {
			return;
		}

		FileElement root = files.get(0);

		int offset = baseDir.length();
		String subPath = root.getPath().substring(offset);

		StringBuilder dirName = substitutePlaceholders(subPath, root.getPath());
		root.setTarget(dirName.insert(0, targetDir).toString());

		computeChildTargets(root.getPath(), root.getTarget());
	}

	/**
	 * Walks the disk again, giving a target only to children that scan recorded, found by absolute
	 * path; symbolic-link directories are not entered, since their contents were never collected.
	 */
	private void computeChildTargets(String parentPath, String targetPath) {
		File parentDir = new File(parentPath);

		String[] names = parentDir.list(IGNORE_FILTER);
		if (names == null) {
			return;
		}

		for (String name : names) {
			File child = new File(parentDir, name);

			FileElement element = findElement(child);

			if (element != null) {
				StringBuilder elementTarget = substitutePlaceholders(name, parentPath + File.separator + name);
				element.setTarget(targetPath + File.separator + elementTarget.toString());

				if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
					computeChildTargets(child.getAbsolutePath(), element.getTarget());
				}
			}
		}
	}

	/**
	 * Linear search, so computing targets costs one pass over files per listed child.
	 */
	private FileElement findElement(File file) {
		for (FileElement element : files) {
			if (element.getPath().equals(file.getAbsolutePath())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Requires computeTargetPath to have set every target. Directories come before their children
	 * in files, so each directory is created before its contents are written. Any exception stops
	 * the remaining entries and is only logged.
	 */
	public void writeFiles() {
		try {
			File targetRoot = new File(targetDir);
			// Returns quietly when the target root cannot be created.
			if (!targetRoot.exists() && !targetRoot.mkdirs()) {
				return;
			}

			String lineMarker = DVTDocumentCommon.getLineSeparatorForProject((IProject) null);

			for (FileElement element : files) {
				File source = new File(element.getPath());
				File target = new File(element.getTarget());

				if (element.isSymbolic()) {
					createSymlink(source, target);

				} else if (source.isDirectory()) {
					target.mkdirs();

				} else if (source.isFile()) {
					if (DVTFileUtils.getInstance().isBinaryFile(source)) {
						DVTFileUtils.getInstance().copyFile(source, target);
					} else {

						try (BufferedReader reader = new BufferedReader(new FileReader(source));
								BufferedWriter writer = new BufferedWriter(new FileWriter(target));) {
							String line;

							// readLine drops the line terminators, so every written line,
							// including the last, ends with lineMarker whatever endings the source
							// used.
							while ((line = reader.readLine()) != null) {
								writer.append(substitutePlaceholders(line, element.getPath()).append(lineMarker));
							}
						}

						// make executable or writable if required
						if (source.canExecute()) {
							target.setExecutable(true);
						}
						if (source.canWrite()) {
							target.setWritable(true);
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void createSymlink(File source, File target) throws IOException {

		// The link's stored target is read and its placeholders are substituted; the empty path
		// passed as filter context means only filters that match "" apply.
		Path linkTarget = Files.readSymbolicLink(Paths.get(source.getAbsolutePath()));
		Path localTarget = Paths.get(substitutePlaceholders(linkTarget.toString(), "").toString());

		// A link that resolves outside the template source keeps its original target unchanged.
		if (!source.getCanonicalFile().toPath().startsWith(sourcePath)) {
			localTarget = linkTarget;
		}

		// the link for the symbolic link is the target
		Path link = target.exists() ? target.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS)
				: Paths.get(target.getAbsolutePath());

		// Any existing file or link at the target is removed first, so regenerating over earlier
		// output replaces the link.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, localTarget);
	}

	/**
	 * Substitutes placeholders in the last name component of the source root only.
	 */
	public String substitutedFileName() {
		File sourceFile = new File(sourcePath);
		StringBuilder name = substitutePlaceholders(sourceFile.getName(), sourcePath);

		return name.toString();
	}

	/**
	 * Only the first occurrence of an identifier is stored, so "__Name__" then "__NAME__" give one
	 * entry under key "name" that keeps the spelling "Name" and the first filename flag. __FILE__
	 * and __LINE__ are reserved and never become attributes.
	 */
	private void collectAttributes(String source, String path, boolean filename) {
		for (Matcher matcher : PLACEHOLDER_MATCHERS) {
			matcher.reset(source);

			while (matcher.find()) {
				String whole = matcher.group(1);

				if (!whole.equalsIgnoreCase(FILE_MACRO) && !whole.equalsIgnoreCase(LINE_MACRO)
						&& !isRejected(path, whole)) {
					String identifier = matcher.group(2);
					String key = identifier.toLowerCase();

					if (!attributes.containsKey(key)) {
						attributes.put(key, new AttributeElement(identifier, filename));
					}
				}
			}
		}

	}

	private boolean matchesFilter(FilterElement filter, String input) {
		return new StringMatcher(filter.getPath(), false, false).match(input);
	}

	/**
	 * Filters are checked from last to first, and the first one whose path pattern matches
	 * decides, so a later ALLOW overrides an earlier REJECT for the same path. An empty identifier
	 * pattern matches every placeholder. The pattern is tested against the whole lowercased token,
	 * delimiters included, such as "__name__".
	 */
	private boolean isRejected(String path, String id) {
		for (int k = filters.size() - 1; k >= 0; --k) {
			FilterElement filter = filters.get(k);

			if (matchesFilter(filter, path)) {
				StringMatcher idMatcher = new StringMatcher(filter.getIdentifier(), false, false);

				if (filter.getType().equals("REJECT")) {
					if (filter.getIdentifier().isEmpty() || idMatcher.match(id.toLowerCase())) {
						return true;
					}
				} else if (filter.getType().equals("ALLOW")) {
					if (filter.getIdentifier().isEmpty() || idMatcher.match(id.toLowerCase())) {
						return false;
					}
				}
			}
		}

		return false;
	}

	/**
	 * With value "demo", __NAME__ becomes "DEMO", __Name__ becomes "Demo" and __name__ stays
	 * "demo".
	 */
	public StringBuilder substitutePlaceholders(String source, String path) {
		for (Matcher matcher : PLACEHOLDER_MATCHERS) {
			matcher.reset(source);

			while (matcher.find()) {
				String whole = matcher.group(1);

				if (!whole.equalsIgnoreCase(FILE_MACRO) && !whole.equalsIgnoreCase(LINE_MACRO)
						&& !isRejected(path, whole)) {
					String identifier = matcher.group(2);

					if (identifier == null) {
						continue;
					}

					AttributeElement attr = attributes.get(identifier.toLowerCase());

					if (attr == null) {
						continue;
					}

					String value = attr.getDefaultValue();

					// Placeholders with no attribute or an empty value are left in the text as
					// they are.
					if (value == null || value.isEmpty()) {
						continue;
					}

					if (identifier.compareTo(identifier.toUpperCase()) == 0) {
						value = value.toUpperCase();
					} else if (identifier.substring(0, 1).compareTo(identifier.substring(0, 1).toUpperCase()) == 0) {
						value = value.substring(0, 1).toUpperCase() + value.substring(1);
					}

					// Replaces every occurrence of the token. The matcher keeps scanning the
					// original input, so a repeated token only triggers a replace that has no
					// effect, and the second pattern runs on the already substituted text.
					source = source.replace(whole, value);
				}
			}
		}

		return new StringBuilder(source);
	}

	/**
	 * Each element is added before its directory is recursed into, which gives files its
	 * parent-before-child order. Binary files contribute placeholders only through their names.
	 */
	private void collectFiles(String fullPath) throws IOException {
		File folder = new File(fullPath);

		// get all non root items under the template folder
		String[] names = folder.list(IGNORE_FILTER);

		// names is null when fullPath is not a readable directory, so there is nothing to collect.
		if (names == null) {
			return;
		}
		for (String itemName : names) {
			File candidate = new File(fullPath, itemName);

			// check read rights
			if (!candidate.canRead()) {
				// Unreadable entries are skipped entirely, so they are neither collected nor
				// written.
				continue;
			}

			// collect attributes from file names
			FileElement element = new FileElement(candidate.getCanonicalPath());

			files.add(element);

			collectAttributes(itemName, element.getPath(), false);

			if (candidate.isFile()) {
				if (Files.isSymbolicLink(candidate.toPath())) {
					// The canonical path resolves the link, so the path is reset to the link's own
					// location; writeFiles then recreates the link instead of copying what it
					// points to.
					element.setPath(candidate.getAbsolutePath());
					element.markSymbolic();
				} else {
					if (!DVTFileUtils.getInstance().isBinaryFile(candidate) == true) {
						try (BufferedReader reader = new BufferedReader(new FileReader(candidate))) {
							String line;
							while ((line = reader.readLine()) != null) {
								collectAttributes(line, element.getPath(), false);
							}
						}
					}
				}
			} else if (candidate.isDirectory()) {
				if (Files.isSymbolicLink(candidate.toPath())) {
					element.markSymbolic();
					element.setPath(candidate.getAbsolutePath());
				} else {
					collectFiles(candidate.getCanonicalPath());
				}
			}
		}

	}

	/**
	 * Returns null when the XML config is absent, unreadable or fails to load; load failures are
	 * logged.
	 */
	private TemplateConfigReaderWriter readConfig(String path) {
		try {
			File xmlConfigFile = new File(path, XML_CONFIG_FILE);
			if (xmlConfigFile.exists() && xmlConfigFile.isFile() && xmlConfigFile.canRead()) {
				TemplateConfigReaderWriter reader = new TemplateConfigReaderWriter();
				reader.load(xmlConfigFile);
				return reader;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Lookup uses the name exactly as configured, so an entry only updates an attribute whose name
	 * equals the lowercased identifier key; names not collected during scan are ignored.
	 */
	private void applyAttributes(List<AttributeElement> attrs) {
		for (AttributeElement attr : attrs) {
			AttributeElement element = attributes.get(attr.getName());
			if (element != null) {
				element.setValues(attr.getValue(), attr.getDescription());
			}
		}
	}

	/**
	 * Each line holds name, value and an optional description, split on ',' or ';'; for example
	 * "project;demo;Project name" sets attribute "project". Lines starting with '#', names of one
	 * character and lines without a value are skipped.
	 */
	private void readTemplateConfig(String path) {
		try {
			File configFile = new File(path, CONFIG_FILE);

			if (configFile.exists() && configFile.isFile() && configFile.canRead()) {
				try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
					String line = null;

					while ((line = reader.readLine()) != null) {
						line = line.trim();

						if (line.startsWith(COMMENT_PREFIX)) {
							continue;
						}

						// At most three fields: name, value, and a description that may itself
						// contain separators; a line with only a name is skipped.
						String[] fields = line.split(SEPARATOR_REGEX, 3);
						if (fields[0].length() <= 1 || fields.length < 2) {
							continue;
						}

						AttributeElement attr = attributes.get(fields[0]);
						if (attr != null) {
							attr.setValues(fields[1], fields.length > 2 ? fields[2] : "");
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Needs a prior scan: it returns only attributes already collected that template.config names,
	 * in file order. Matching XML entries then replace them with the XML objects rather than the
	 * engine's own. Unlike readTemplateConfig, a line with only a name still counts.
	 */
	public Map<String, AttributeElement> readAttributes(String path) {
		File configFile = new File(path, CONFIG_FILE);
		File xmlConfigFile = new File(path, XML_CONFIG_FILE);

		Map<String, AttributeElement> attrs = new LinkedHashMap<>();

		try {
			if (configFile.exists() && configFile.isFile() && configFile.canRead()) {
				try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
					String line = null;

					while ((line = reader.readLine()) != null) {
						line = line.trim();

						if (line.startsWith(COMMENT_PREFIX)) {
							continue;
						}

						String[] fields = line.split(SEPARATOR_REGEX, 3);
						if (fields[0].length() <= 1) {
							continue;
						}

						AttributeElement attr = attributes.get(fields[0]);
						if (attr != null) {
							attrs.put(fields[0], attr);
						}
					}
				}
			}

			if (xmlConfigFile.exists() && xmlConfigFile.isFile() && xmlConfigFile.canRead()) {
				TemplateConfigReaderWriter reader = readConfig(path);
				if (reader != null) {
					reader.load(xmlConfigFile);
					List<AttributeElement> attributeList = reader.getAttributeElements();
					for (AttributeElement attr : attributeList) {
						if (attrs.containsKey(attr.getName())) {
							attrs.put(attr.getName(), attr);
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return attrs;
	}

	public Map<String, AttributeElement> getAttributes() {
		return attributes;
	}

	/**
	 * Throws when files is empty, so it must follow a scan.
	 */
	public String getTargetPath() {
		return files.get(0).getTarget();
	}

	/**
	 * scan clears collections in place, so a map passed here is emptied by the next scan.
	 */
	public void setAttributes(Map<String, AttributeElement> attributes) {
		this.attributes = attributes;
	}

	public void setFiles(List<FileElement> files) {
		this.files = files;
	}

	public void setFilters(List<FilterElement> filters) {
		this.filters = filters;
	}

	/**
	 * Recomputes baseDir after setPaths without rescanning; computeTargetPath strips this prefix
	 * from the root path.
	 */
	public void updateBaseDir() {
		File rootFile = new File(sourcePath);
		try {
			baseDir = rootFile.getParentFile().getCanonicalPath();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
