/*
 * Checks where the methodology macros file is included; its name and the package name both come
 * from the methodology prefix of the project's library kind. runCheck first gathers, for each
 * file, a module, package or interface that imports the methodology package, limited to the kinds
 * in elementKinds. pruneImporters then walks the include tree depth-first from the top file
 * instance. It reports includes of the macros file that sit inside a design element or in a file
 * with no allowed kind, and removes each file with an accepted include from the shared importers
 * map. Entries left in the map are reported afterwards, depending on containsNoAllowedKind.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;

/**
 * Tests if the methodology macros file is included only in global scope, in files
 * that declare one of the allowed element kinds
 *
 */
@CheckVersion("20.1.12")
@CheckID("XVM.9.2.9")
@CheckName("XVM.9.2.9")
@CheckLabel(labels = {RuleLabel.NAME_SPACE, RuleLabel.GLOBAL, RuleLabel.INCLUDE, RuleLabel.VERIFICATION})
@CheckTitle("Include xvm_macros.svh only in global scope")
@CheckDescription("xvm_macros.svh should be included only in global scope and in files that contain any of the types specified in the <elementKind> parameter\n"
        + "This check also flags files that contain any of the specified types that import the XVM package, but do not include the xvm_macros.svh\n" + "\n" + "Check supports pre-waiving.")
public class Check_9_2_9 extends OVMComplianceCheck {
	// Read once when the class loads; Boolean.parseBoolean gives true only for the text "true" in
	// any letter case, and false when DVT_DEBUG_VERISSIMO is unset. It only adds debug log lines.
	private static final boolean DEBUG_ENABLED = Boolean.parseBoolean(System.getenv("DVT_DEBUG_VERISSIMO"));

	// Kind names compared by exact string equality, both with the literals in
	// collectImportingElements and with getKindName() in containsNoAllowedKind; also listed in the
	// global-scope hit message.
	@CheckParameter(defaultValue = "package, module, interface", description = "Comma separated list of package, module, interface. One of these types of elements should be declared in files that include xvm_macros.svh", name = "elementKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> elementKinds;

	public Check_9_2_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runCheck() {

		// A prefix of xvm gives xvm_macros.svh and xvm_pkg. The top file instance is the root of
		// the include tree; when it is null, importers are still collected but the method returns
		// before any hit.
		VlogFileInstance instance = project.getRfProject().getPreprocessingTable().getTopFileInstance();

		//the prefix of the methodology (xvm, xrm, ...)
		String prefix = OVMUtils.getMethodologyPrefix(project.getLibraryKind(), "");
		//macros file name (xvm_macros.svh, xbm_macros.svh,...)
		String methodFileName = prefix + "_macros.svh";

		//collect the importers
		HashMap<ParserPath, RfNamedElement> importers = collectImportingElements(prefix);

		// no top file instance
		if (instance == null)
			return;

		if (DEBUG_ENABLED) {
			DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: All project imports:");
			for (Map.Entry<ParserPath, RfNamedElement> entry : importers.entrySet()) {
				DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: Importing in file '" + entry.getKey().path + "' and element '" + entry.getValue().getFullName() + "'");
			}
		}

		// check the includes and remove the importers whose files include the macros file
		pruneImporters(instance, methodFileName, importers);

		// now analyze the importers
		checkTimeout();

		// Entries left here are files whose macros include was not found or not accepted. Each is
		// reported only when containsNoAllowedKind is false for its file. That covers a file
		// declaring an allowed kind, and also a file that cannot be resolved or whose first child
		// has no named element.
		for (Map.Entry<ParserPath, RfNamedElement> entry : importers.entrySet()) {
			if (!containsNoAllowedKind(entry.getKey())) // the file of the element imports the package but does not include the macros file
				addHit(entry.getValue(),
						"The " + entry.getValue().getName() + " " + entry.getValue().getKindName() + " imports 'uvm_pkg' but the file does not include '" + (methodFileName) + "'!");
		}

	}

	// Keyed by parser path, so each file keeps one element: modules are put first, then packages,
	// then interfaces. A file holding both an importing package and an importing interface keeps
	// the interface, and hits name it. Kinds missing from elementKinds are not scanned.
	public HashMap<ParserPath, RfNamedElement> collectImportingElements(String prefix) {
		HashMap<ParserPath, RfNamedElement> importers = new HashMap<ParserPath, RfNamedElement>();

		//look for imports in the module
		if (elementKinds.contains("module")) {
			for (RfModule m : project.getRfProject().getAllModules()) {
				for (ImportInfo ii : m.getAllImportDeclarations()) {
					// Explicit import declarations are skipped; only the other import declarations
					// of prefix_pkg record the element.
					if (ii instanceof ExplicitImportInfo)
						continue;
					if (ii.getPackageName().equals(prefix + "_pkg")) {
						importers.put(m.getFile().getParserPath(), m);
					}
				}
			}
		}
		//check the imports in the packages
		if (elementKinds.contains("package")) {
			for (RfPackage p : project.getRfProject().getAllPackages(true)) {
				for (ImportInfo ii : p.getAllImportDeclarations()) {
					if (ii instanceof ExplicitImportInfo)
						continue;
					if (ii.getPackageName().equals(prefix + "_pkg")) {
						importers.put(p.getFile().getParserPath(), p);
					}
				}
			}
		}
		//check the imports in the interfaces
		if (elementKinds.contains("interface")) {
			for (RfInterface intf : project.getRfProject().getAllInterfaces()) {
				for (ImportInfo ii : intf.getAllImportDeclarations()) {
					if (ii instanceof ExplicitImportInfo)
						continue;
					if (ii.getPackageName().equals(prefix + "_pkg")) {
						importers.put(intf.getFile().getParserPath(), intf);
					}
				}
			}
		}
		return importers;
	}

	// All included instances are visited before the instance itself is examined, and each visit
	// may add hits or remove entries from the caller's importers map.
	public void pruneImporters(VlogFileInstance instance, String methodFileName, HashMap<ParserPath, RfNamedElement> importers) {
		checkTimeout();
		List<? extends VlogFileInstance> includedInstances = instance.getIncludedInstances();
		if (includedInstances != null && !includedInstances.isEmpty()) {
			for (VlogFileInstance inst : includedInstances) {
				// skip excluded files, except the macros file itself
				String module = LintUtils.getFileName(inst.getParserPath().path);
				// Included library files are not descended into, except the macros file itself,
				// which must be visited so its including file and scope can be judged.
				if (!module.equals(methodFileName) && project.isOVMFile(module)) continue;
				pruneImporters(inst, methodFileName, importers);
			}
		}
		if (DEBUG_ENABLED)
			DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: Checking file '" + instance.getShortFileName() + "' index '" + instance.getIndex() + "'");
		// ignore files with no parser path
		if (instance.getParserPath() == null)
			return;

		// A null scope or an RfLibrary counts as global scope; any other scope means the include
		// sits inside a design element.
		RfNamedElement instanceScope = instance.getSemanticScope();
		if(DEBUG_ENABLED)
			DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: Above file is included in element " + (instanceScope == null? "null":(LintUtils.describeElementKind(instanceScope) + " " + instanceScope.getFullName())));

		// the macros file is included
		if (instance.getShortFileName().equals(methodFileName)) {
			VlogFileInstance includingInstance = instance.getIncludingFileInfo();
			VlogIncludingScope includingScope = instance.getIncludingScope();

			// Both the including file and the include location are needed to report or prune. A
			// waived including file returns before either, so its importer entry stays in the map
			// for runCheck.
			if (includingInstance != null && includingScope != null) {
				// ignore waived files
				if (project.getProjectWaivers().isPathWaived(includingInstance.getParserPath(), this))
					return;

				// The hit is placed on the include line, and the importer entry is not removed, so
				// runCheck can report the same file again.
				if (instanceScope != null && !(instanceScope instanceof RfLibrary)) {
					// the scope is not the global one
					addHit(includingInstance.getParserPath(), includingScope.getIncludingLine(),
							"'" + methodFileName + "' is included in " + LintUtils.describeElementKind(instanceScope) + " '" + instanceScope.getName() + "'!", null);
				} else {
					if (containsNoAllowedKind(includingInstance.getParserPath())) {
						// the global scope is wrong
						addHit(includingInstance.getParserPath(), includingScope.getIncludingLine(),
								"'" + methodFileName + "' is included in global scope in a file that doesn't contain any of the following: " + DVTStringUtil.joinArray(elementKinds.toArray(), ", ")
										+ "!", null);
					} else {
						// The include is accepted here, also when the including file cannot be
						// resolved, and that file's importer entry is removed, so runCheck does
						// not report it.
						if(DEBUG_ENABLED)
							DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: Removed import '" + includingInstance.getParserPath().path + "'");
						// ok....don't create a hit
						importers.remove(includingInstance.getParserPath());
					}
				}
			}
		}

	}

	// Returns true only when the file resolves to a definition with children, every child
	// inspected has a named element, and none of their kind names is in elementKinds. An unknown
	// file or empty children give false.
	public boolean containsNoAllowedKind(ParserPath path) {
		RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(path);
		if (fileDef == null)
			return false;
		Collection<?> defElements = fileDef.getChildren();


		if (defElements == null || defElements.isEmpty())
			return false;

		for (Object e : defElements) {
			RfNamedElement element = ((RfDefElement) e).getNamedElement();
			// A child without a named element stops the scan with false, without looking at the
			// remaining children.
			if(element == null)
				return false;

			if(DEBUG_ENABLED)
				DVTLogger.INSTANCE.logDebug("VERISSIMO_DEBUG: Checking element " + element.getFullName() + " in file " + path.path);
			if (elementKinds.contains(element.getKindName()))
				return false;
		}
		return true;
	}

}
