package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Flags a file whose first code line holds `ifndef and whose last code line holds `endif.
 */
@CheckVersion("18.1.5")
@CheckID("SVTB.2.16")
@CheckName("SVTB.2.16")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD })
@CheckTitle("Do not use `include guards")
@CheckDescription("Do not use `include guards.\n"
	+ "\n" + "Not allowed:\n" + "`ifndef FILE_NAME_DEFINE\n" + "`define FILE_NAME_DEFINE\n"
	+ " ... // code here\n" + "`endif // FILE_NAME_DEFINE\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_2_16 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// check parameters
	@CheckParameter(name = "checkOnlyFilesIncludedInPackage", //
		description = "Check only files included in a package.", //
		required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	private boolean onlyPackageFiles;

	public Check_SVTB_2_16(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// get all files
		HashSet<ParserPath> allPaths = null;

		// A LinkedHashSet keeps the include-tree visiting order, so hits come out in the order
		// files were found.
		if (onlyPackageFiles) {
			allPaths = new LinkedHashSet<>();
			collectTopFiles(allPaths);
		} else {
			allPaths = project.getAllImportedFiles();
		}

		for (ParserPath path : allPaths) {
			checkTimeout();

			// check waivers
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			// find out the line boundaries
			Integer startLine = getWhitespaceParser().getFirstCodeLine(path);
			// The first and last code lines come from the whitespace parser, so comments and blank
			// lines around the guard are ignored.
			if (startLine == null || startLine < 1) {
				continue; // something's wrong
			}
			Integer endLine = getWhitespaceParser().getLastCodeLine(path);
			if (endLine == null || endLine < 1) {
				continue; // empty file or something's wrong
			}

			// used to store the name of the `ifndef directive
			String ifndefDirective = null;
			// read the file and check the first line to make sure it has `ifndef
			File file = new File(path.path);
			if (!file.canRead()) {
				continue;
			}

			try (BufferedReader br = new BufferedReader(new FileReader(file))) {

				// use line number to determine whether we're at start, middle or end of file
				int lineNumber = 0;
				// use this flag to indicate whether we are searching for the opening `ifndef or the
				// closing
				// `endif.
				boolean lookingForAnnex = true;

				String line;
				while ((line = br.readLine()) != null) {

					lineNumber += 1;

					// After the opening `ifndef every line is skipped until the last code line,
					// whose text alone decides the hit.
					if (!lookingForAnnex) {
						// we're looking for `endif
						if (lineNumber == endLine) {
							// is a closing `endif?
							if (line.contains("`endif")) {
								// file contains include guard
								addHit(path, startLine,
									"File contains include guard '" + ifndefDirective + "'!", null);
							}
							// stop parsing after we've found `endif
							break;
						}
						continue;
					} // else, look for `ifndef at the beginning of the file

					// Any line other than the first code line is skipped while searching, and a
					// first code line without `ifndef ends the file.
					if (lineNumber == startLine) {
						if (line.contains("`ifndef")) {
							// file opens with `ifndef
							// update the ifndefDirective string
							ifndefDirective = line;
							// update the looking for flag, so we know we must search
							// for `endif at the end of the file
							lookingForAnnex = false;
							continue;// move to the next line
						}
						// `ifndef is not at start of file, so ignore and break
						break;
					}

				}// end file parsing
			} catch (IOException e) {
				// A read failure is recorded against this check and logged, and the remaining
				// files are still checked.
				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			}

		} // end for

	}// end check()

	// Only files included into a package scope are collected, starting from the preprocessing top
	// file; with no top file the set stays empty.
	public void collectTopFiles(HashSet<ParserPath> paths) {
		VlogFileInstance topFileInstance = project.getRfProject().getPreprocessingTable()
			.getTopFileInstance();

		if (topFileInstance != null) {
			collectIncludedFiles(topFileInstance, paths);
		}
	}

	private void collectIncludedFiles(VlogFileInstance file, HashSet<ParserPath> paths) {
		List<VlogFileInstance> includedFileInstances = file.getIncludedInstances();
		if ((includedFileInstances != null) && !includedFileInstances.isEmpty()) {
			for (VlogFileInstance includedFileInstance : includedFileInstances) {
				// The recursion goes on below files that are not package-scoped, so package files
				// included through them are still found.
				if (includedFileInstance.getSemanticScope() instanceof RfPackage) {
					paths.add(includedFileInstance.getParserPath());
				}
				collectIncludedFiles(includedFileInstance, paths);
			}
		}
	}

}
