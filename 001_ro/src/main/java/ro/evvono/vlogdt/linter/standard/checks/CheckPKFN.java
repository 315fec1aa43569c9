/*
 * Reports source files whose name starts neither with the name of their package nor with that name
 * minus a trailing _pkg. runCheck first maps the file of each package declaration to the package
 * name. It then collects the files holding classes derived from the optional skipBaseClasses list.
 * Finally it walks every imported file, skips waived and derived-class files, resolves the file's
 * package through the map or the file's own elements, and compares the file name. Files with no
 * resolvable package are never reported.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion("3.1")
@CheckID("PKFN")
@CheckName("PKFN")
@CheckLabel(labels = { RuleLabel.PACKAGE, RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("Valid File Names")
@CheckDescription("Verify that all source code files in a package have a name that starts with the package name.\n\nCheck supports pre-waiving.")
public class CheckPKFN extends OVMComplianceCheck {

	// Full class names whose derived classes' files are exempt; null or empty means no exemptions.
	@CheckParameter(name = "skipBaseClasses", type = CheckParameterType.CSL_STRING, description = "Comma separated list of class full names for which the files that contain inherited classes are skipped.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	protected Set<String> skipBaseClasses;

	public CheckPKFN(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	public void runCheck() {
		// Keyed by the file in which a package is declared.
		HashMap<ParserPath, String> parserPathToPackageName = new HashMap<>();
		
		// build the parser path -> package name map
		List<RfPackage> allPackages = project.getRfProject().getAllPackages(true);
		if (allPackages != null) {
			for (RfPackage rfPackage : allPackages) {
				if (rfPackage == null)
					continue;

				String packageName = rfPackage.getName();
				RfDefElement defElement = rfPackage.getDeclaration();
				if (defElement == null)
					continue;

				RfFileDef rfFileDef = defElement.getDefFile();
				if (rfFileDef == null)
					continue;

				ParserPath parserPath = rfFileDef.getParserPath();

				// When one file declares several packages, the first one listed by getAllPackages
				// is kept.
				if (!parserPathToPackageName.containsKey(parserPath))
					parserPathToPackageName.put(parserPath, packageName);
			}
		}

		// build the list of files seen by derived classes
		Set<RfClass> rfClassesSeenByDerivedClasses = new HashSet<>();
		Set<ParserPath> parserPathsSeenByDerivedClasses = new HashSet<>();
		
		if (skipBaseClasses != null && !skipBaseClasses.isEmpty()) {
			// build list of RF base classes from input configuration
			for (String className : skipBaseClasses) {
				// Names are looked up by full name; names that do not resolve are dropped without
				// a message.
				RfClass rfClass = project.getRfProject().getClass(className, false);
				if (rfClass == null)
					continue;
				
				rfClassesSeenByDerivedClasses.add(rfClass);
			}
			
			for (RfClass rfBaseClass : rfClassesSeenByDerivedClasses) {
				// Only the classes returned by getChildren for each listed base are used, and
				// their whole files are exempt whatever else those files contain.
				Collection<RfClass> rfDerivedClasses = rfBaseClass.getChildren();
				if (rfDerivedClasses != null && !rfDerivedClasses.isEmpty()) {
					for (RfClass rfDerivedClass : rfDerivedClasses) {
						parserPathsSeenByDerivedClasses.add(rfDerivedClass.getFile().getParserPath());
					}
				}
			}
		}
		
		for (ParserPath parserPath : project.getAllImportedFiles()) {
			checkTimeout();

			if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
				continue;
			}

			String packageName = null;
			String alternativePackageName = null;
			
			// Waived files were skipped just above, so this exemption applies only to files that
			// are not waived.
			if (skipBaseClasses != null && !skipBaseClasses.isEmpty() && parserPathsSeenByDerivedClasses.contains(parserPath)) {
				continue;
			}

			// check to see the package name that should match the file name against
			// if already filled into the map, get it
			if (parserPathToPackageName.containsKey(parserPath)) {
				packageName = parserPathToPackageName.get(parserPath);
			}
			// if not in map, try to get the package name from RF
			else {
				// A file absent from the map takes the name of the first named RfPackage among its
				// definition's elements; if there is none, packageName stays null and the file is
				// not reported.
				RfFileDef rfFileDef = project.getRfProject().getFileDefUsingParserPath(parserPath);
				if (rfFileDef != null) {
					List<RfNamedElement> fileNamedElements = rfFileDef.getNamedElements();
					if (fileNamedElements != null) {
						for (int i = 0; i < fileNamedElements.size(); ++i) {
							RfNamedElement rfNamedElement = fileNamedElements.get(i);
							if (rfNamedElement != null) {
								if ((rfNamedElement instanceof RfPackage) && (rfNamedElement.getName() != null)) {
									packageName = rfNamedElement.getName();
									break;
								}
							}
						}
					}
				}
			}
			
			if (packageName != null) {
				// Example: package eth_pkg gives the alternative eth, so eth_driver.sv passes on
				// the second test.
				if (packageName.endsWith("_pkg")) {
					alternativePackageName = packageName.substring(0, packageName.length() - "_pkg".length());
				}
			}

			// if package name was found, report file if not match package name
			if (packageName != null) {
				// Only the last path segment is compared, so the directory layout has no effect.
				String fileName = new File(parserPath.path).getName();

				if (!fileName.startsWith(packageName)) {
					// try alternative
					if (alternativePackageName == null || !fileName.startsWith(alternativePackageName)) {
						// Example: drv.sv in package eth_pkg gets the message 'drv.sv' 's name
						// should start with 'eth_pkg' or 'eth'!, while a package without the _pkg
						// suffix names only itself.
						addHit(parserPath, 0, "'" + fileName + "' 's name should start with '" + packageName + (alternativePackageName == null ? "'!" : "' or '" + alternativePackageName + "'!"), null);
					}
				}
			}
		}
	}
}
