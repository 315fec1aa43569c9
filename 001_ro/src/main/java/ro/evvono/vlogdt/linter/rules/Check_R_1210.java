/*
 * Reports import declarations that repeat within a module, interface, package or class, and it
 * counts the imports of every enclosing scope too. For each such scope in a non-waived file, the
 * imports of the scope and all its outer scopes are gathered into one list, outermost first. That
 * list is fed in order into a map keyed by the imported name. An import whose key is already in
 * the map gets a hit that points to the earlier import, by line and by a link to its file. The map
 * is new for each scope checked.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Duplicate imports inside current scope
 */
@CheckVersion("23.1.9")
@CheckID("R.1210")
@CheckName("R.1210")
@CheckLabel(labels = { RuleLabel.PACKAGE, RuleLabel.IMPORT, RuleLabel.DUPLICATE_CODE })
@CheckTitle("Duplicate Imports")
@CheckDescription("This check flags the use of duplicate imports inside modules, packages, interfaces and classes.\n" + "Example:\n"
		+ "  import foo::a;\n" + "  import foo::a;  // NOT ALLOWED\n\n" + "Check supports pre-waiving.")
public class Check_R_1210 extends OVMComplianceCheck {

	public Check_R_1210(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		/*
		 * Take all modules and interfaces, packages and classes and see if duplicate import statements are used inside them
		 */
		List<? extends RfNamedElement> modules = this.project.getAllModules();
		// Each of the four kinds of scope is checked in its own loop. When an inner scope is
		// checked, its outer scopes' imports are gathered again.
		for (RfNamedElement mod : modules) {
			checkScope(mod);
		}
		List<? extends RfNamedElement> interfaces = this.project.getAllInterfaces();
		for (RfNamedElement iface : interfaces) {
			checkScope(iface);
		}
		Collection<? extends RfNamedElement> packages = this.project.getAllPackages();
		for (RfNamedElement pack : packages) {
			checkScope(pack);
		}
		List<RfClass> classes = this.project.getAllClasses();
		for (RfClass rfclass : classes) {
			checkScope(rfclass);
		}
	}

	private void reportDuplicate(ImportInfo imp, ImportInfo other) {
		// The hit sits on the later import's file and line. The message cites the earlier import's
		// line and a link built from its file name and path.
		addHit(imp.getParserPath(), imp.getLine(), "Duplicate import with the one from line " + other.getLine() + " and file "
				+ createLink(LintUtils.getFileName(other.getParserPath().path), other.getParserPath().path, other.getLine()) + "!", null);
	}

	private void checkImport(ImportInfo imp, Map<String, ImportInfo> importInfoMap) {
		if (imp instanceof ExplicitImportInfo) {
			// Explicit imports use the key package::element, so import foo::a gives "foo::a".
			// Wildcard imports use the bare package name, which keeps the two kinds apart in one
			// map.
			String key = imp.getPackageName() + "::" + ((ExplicitImportInfo) imp).getElementName();
			// explicit import
			if (importInfoMap.containsKey(key)) {
				ImportInfo oldImportInfo = importInfoMap.get(key);
				// A repeated explicit import is reported against the first one and is then not
				// compared with any wildcard.
				reportDuplicate(imp, oldImportInfo);
			} else {
				importInfoMap.put(key, imp);
				// Also look up the wildcard import of the same package, to catch
				// cases when 'foo::*' and foo::a are declared
				key = imp.getPackageName();
				// Example: import foo::*; followed by import foo::a; stores "foo" first, so the
				// explicit import finds it and is reported. In the opposite order the explicit
				// import is stored under "foo::a", and the later wildcard looks up only "foo", so
				// no hit is added.
				if (importInfoMap.containsKey(key)) {
					ImportInfo oldImportInfo = importInfoMap.get(key);
					reportDuplicate(imp, oldImportInfo);
				}
			}
		} else {
			// wildcard import
			String key = imp.getPackageName();
			// A second wildcard import of the same package is reported, and the first one stays in
			// the map as the reference.
			if (importInfoMap.containsKey(key)) {
				ImportInfo oldImportInfo = importInfoMap.get(key);
				reportDuplicate(imp, oldImportInfo);
			} else {
				importInfoMap.put(key, imp);
			}
		}
	}

	private void checkScope(RfNamedElement element) {
		if (isFileWaived(element.getFile())) {
			return;
		}
		checkTimeout();
		// The loop walks outward through enclosing scopes and puts each outer scope's imports
		// before those already gathered. For a class inside package P, the list ends as P's
		// imports followed by the class's imports.
		List<ImportInfo> importInfoList = element.getAllImportDeclarations();
		while (element.getEnclosingScope() != null) {
			RfNamedElement enclosingScope = element.getEnclosingScope();
			List<ImportInfo> enclosingImports = enclosingScope.getAllImportDeclarations();
			enclosingImports.addAll(importInfoList);
			importInfoList = enclosingImports;
			// Moving element outward is what ends the loop at the outermost scope, which has no
			// enclosing scope.
			element = enclosingScope;
		}
		// Because the list runs outermost first, an inner import that repeats an outer one is the
		// import that gets the hit.
		Map<String, ImportInfo> importInfoMap = new HashMap<String, ImportInfo>();
		for (ImportInfo imp : importInfoList) {
			checkImport(imp, importInfoMap);
		}
	}

	// A null file returns false, so a scope without a file is still checked. Otherwise the project
	// waivers decide by the file's parser path.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
