/*
 * Flags each package whose defining file does not sit in a directory named after the package. For
 * every package in the project model, it takes the name and, when the name ends in "_pkg", a
 * variant without that suffix. It compares both, as a prefix test, against the parent directory of
 * the declaring file and, if that fails, against the grandparent directory. A hit is raised
 * through addHit only when neither level matches. Packages with no name, declaration or defining
 * file are skipped without a hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * PKLD rule implementation
 */
@CheckVersion("3.1")
@CheckID("PKLD")
@CheckName("PKLD")
@CheckLabel(labels = { RuleLabel.PACKAGE, RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("Legal Directory Name")
@CheckDescription("Verify that the package directory is named consistently with the package name.\n\n" +
		  "Implementation details:\nAssuming a package test_pkg is defined in test_pkg.sv (the file name is irrelevant for this check):\n" +
		  "- .../test_pkg/test_pkg.sv // LEGAL\n" +
		  "- .../test/test_pkg.sv // LEGAL, _pkg is stripped\n" +
		  "- .../test_pkg/sv/test_pkg.sv // LEGAL, one sub-folder is allowed for 'sv' or 'src'\n" +
		  "- .../test_pkg/sv/test_pkg.sv // LEGAL, _pkg is stripped and subfolder is legal\n" +
		  "- .../test_pkg/blabla/test_pkg.sv // LEGAL, _pkg is stripped and subfolder is legal\n"+
		  "- .../bla/test_pkg.sv // ILLEGAL\n" +
		  "- .../bla/sv/test_pkg.sv // ILLEGAL")
public class CheckPKLD extends OVMComplianceCheck {

	public CheckPKLD(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A null list means there are no packages to examine, so the check ends with no hits.
		List<RfPackage> packages = project.getRfProject().getAllPackages(true);
		if(packages == null)
			return;
		for(RfPackage pack : packages) {
			if((null == pack) || (null == pack.getName())) {
				continue;
			}
			// This runs inside the loop, so the timeout is checked between packages rather than
			// once per run.
			checkTimeout();

			String packName = pack.getName();
			String strippedPackName = null;
			// Example: "test_pkg" has length 8, so substring(0, 4) gives "test". For names without
			// the suffix, strippedPackName stays null and only the full name is tried.
			if((packName != null) && packName.endsWith("_pkg")) {
				strippedPackName = packName.substring(0, packName.length() - 4);
			}

			// get the path of the file that contains this..
			RfDefElement declaration = pack.getDeclaration();
			if(null == declaration)
				continue;
			RfFileDef defFile = declaration.getDefFile();
			if(null == defFile)
				continue;
			ParserPath path = defFile.getParserPath();
			File file = new File(path.path);

			String dirName = file.getParentFile().getName();
			// The match is a prefix test. For package "test_pkg", the directories "test_pkg",
			// "test" and also "testbench" all pass here and end the check for this package.
			if((null == dirName) || dirName.startsWith(packName) || ((strippedPackName != null) && dirName.startsWith(strippedPackName))) {
				continue;
			}

			// one sub-folder is allowed, so the directory above it may also match the package name
			dirName = file.getParentFile().getParentFile().getName();
			if(null == dirName) {
				String msg = "Enclosing directory of '" + createLink(path.path, path.path, 0)
						+ "' must be named consistently with the package!";
				addHit(pack, msg);
				continue;
			}

			// The same prefix rules apply one level up. In ".../test_pkg/sv/test_pkg.sv" the
			// parent "sv" fails, but the grandparent "test_pkg" passes.
			boolean isGood = dirName.startsWith(packName);
			if(!isGood) {
				if((strippedPackName != null) && dirName.startsWith(strippedPackName)) {
					isGood = true;
				}
			}

			// Example: ".../bla/sv/test_pkg.sv" fails at both levels ("sv", then "bla") and is
			// reported once, with the file path shown as a link.
			if(!isGood) {
			  String msg = "Enclosing directory of '" + createLink(path.path, path.path, 0)
			  		 + "' must be named consistently with the package!";
			  addHit(pack, msg);
			}
		}

	}

}
