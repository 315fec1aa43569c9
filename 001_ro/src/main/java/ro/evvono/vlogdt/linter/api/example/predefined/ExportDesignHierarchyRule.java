/*
 * Linter rule that writes one line per elaborated design instance under the configured top, in the
 * form "path : type", and sends the text to the console, to a file, or both. run reads all five
 * properties, asks the model for the instances, keeps only instances whose type name is listed
 * when a list is given, builds the whole text, and then exports it. The linter passed to run is
 * kept in a field and used for printing and for reporting info and fail hits.
 */
package ro.evvono.vlogdt.linter.api.example.predefined;

import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.api.ICustomRule;
import ro.evvono.vlogdt.linter.api.ILinter;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleDate;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleDescription;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleID;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleName;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleProperties;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleProperty;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleTitle;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleVersion;
import ro.evvono.vlogdt.linter.api.model.IElaboratedInstance;
import ro.evvono.vlogdt.linter.api.model.ISourceElement;
import ro.evvono.vlogdt.linter.api.model.IType;

/**
 * A linter rule that exports the design hierarchy for a specified top.
 */
@CustomRuleDate("2021-10-27")
@CustomRuleVersion("21.1.46")
@CustomRuleID("ExportDesignHierarchy")
@CustomRuleName("ExportDesignHierarchy")
@CustomRuleTitle("Export design hierarchy for specified top")
@CustomRuleDescription("This rule exports the design hierarchy for the top specified by the <designPath> parameter.")
@CustomRuleProperties({ //
		@CustomRuleProperty( //
				key = "designPath", //
				value = "", //
				description = "Exported design hierarchy's top. It can be a module name or an instance path. When a module name is specified, the "
						+ "first design hierarchy instance of that module will be used. When empty, all tops declared in build configuration will be used."), //
		@CustomRuleProperty( //
				key = "dumpTo", value = "file", //
				description = "Comma separated list of output options: console, file."), //
		@CustomRuleProperty( //
				key = "filePath", //
				value = "", //
				description = "Output file's path, used when dumpTo is set to file. The path can contain environment variables."), //
		@CustomRuleProperty( //
				key = "dumpAbsoluteDesignPaths", //
				value = "false", //
				description = "When true, the exported design hierarchy paths will be absolute."), //
		@CustomRuleProperty( //
				key = "designInstanceNames", //
				value = "", //
				description = "Comma separated list of module or interface names. Only paths to instances of this design element will be printed.") }) //
public class ExportDesignHierarchyRule implements ICustomRule {

	private static final String CONSOLE_OPTION = "console";
	private static final String FILE_OPTION = "file";
	// Created anew on each run, because its pattern depends on the operating system.
	private SimpleDateFormat timestampFormat;
	private ILinter linter;

	@Override
	public void run(ILinter linter) {
		this.linter = linter;

		String os = System.getProperty("os.name");
		// Colons are not allowed in Windows file names, so there the time part of the default
		// output file name uses underscores.
		String separator = (os != null && os.toLowerCase().contains("win")) ? "_" : ":";

		timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH" + separator + "mm" + separator + "ss");

		String designPath = linter.getProperties().get("designPath");
		Set<String> dumpTargets = parse(linter.getProperties().get("dumpTo"));
		String filePath = linter.getProperties().get("filePath");
		// Anything other than a case-insensitive "true", including a missing value, gives relative
		// paths.
		boolean absolute = Boolean.parseBoolean(linter.getProperties().get("dumpAbsoluteDesignPaths"));
		Set<String> instanceNames = parse(linter.getProperties().get("designInstanceNames"));

		try {
			Set<IElaboratedInstance> instances = this.linter.getModel().getElaboratedInstances(designPath);

			// build output
			StringBuilder output = new StringBuilder();
			for (IElaboratedInstance instance : instances) {
				String hierarchyPath = absolute ? instance.getHierarchyPath() : instance.getRelativeHierarchyPath();
				IType type = instance.getType();

				// An empty designInstanceNames means no filter. Otherwise an instance whose type
				// is not an ISourceElement has no name and is skipped, because parse never puts
				// null in the set.
				if (!instanceNames.isEmpty()) {
					String name = null;
					if (type instanceof ISourceElement) {
						name = ((ISourceElement) type).getName();
					}
					if (!instanceNames.contains(name)) {
						continue;
					}
				}

				// The type part is left out when the instance has no type; otherwise the type's
				// toString text follows the path.
				output.append(hierarchyPath)
					.append(type != null ? " : " + type : "")
					.append(System.lineSeparator());
			}

			// export output
			if (dumpTargets.contains(CONSOLE_OPTION)) {
				this.linter.print(output.toString());
				this.linter.infoHit(null, "Design Hierarchy exported to console!");
			}

			if (dumpTargets.contains(FILE_OPTION)) {
				String timestamp = timestampFormat.format(new Timestamp(System.currentTimeMillis()));
				// With no filePath, the file is named from the timestamp, as
				// dh_yyyy-MM-dd_HH_mm_ss.txt on Windows and with colons in place of the time
				// underscores elsewhere.
				if (filePath.isEmpty()) {
					filePath = "dh_" + timestamp + ".txt";
				}
				// The info hit reports the path actually written, as returned by the linter.
				String outputPath = this.linter.printToFile(filePath, output.toString());
				this.linter.infoHit(null, "Design Hierarchy exported to " + outputPath + "!");
			}

		} catch (IllegalArgumentException | FileNotFoundException e) {
			// Either exception, raised at any step of the try block, becomes a fail hit carrying
			// its message instead of leaving run.
			this.linter.failHit(null, e.getMessage());
		}
	}

	// Splits a comma-separated property into trimmed tokens, so "console, file" gives {console,
	// file}. Null or empty input gives an empty set, and duplicates collapse.
	public Set<String> parse(String value) {
		Set<String> set = new HashSet<String>();
		if (value == null || value.isEmpty()) {
			return set;
		}

		for (String string : value.split(",")) {
			set.add(string.trim());
		}

		return set;
	}
}
