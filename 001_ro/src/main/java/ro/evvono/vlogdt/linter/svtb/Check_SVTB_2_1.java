/*
 * Reports files that hold more than one top-level entity. runCheck gathers the top entities from
 * onElement into a map from file path to the distinct entities found in that file, skipping waived
 * paths and entities without a declaration. A second pass adds the enclosing scope of each extern
 * function or task to the file that holds its implementation, so an implementation placed in
 * another file makes that file list the class as well. The filled map is then passed to
 * reportMultipleEntities.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1")
@CheckID("SVTB.2.1")
@CheckName("SVTB.2.1")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.CLASS, RuleLabel.INTERFACE, RuleLabel.PACKAGE, RuleLabel.MODULE})
@CheckTitle("Only One class, interface, package, or module per File and Extern Implementations")
@CheckDescription("All files shall contain one and only one class, interface, package, or module.\n"

		+ "\n"
		+ "Extern implementations are accepted in the same file with the class declaration, for example:\n"
		+ "\n"
		+ " class c;\n"
		+ "   extern function int foo();\n"
		+ " endclass\n"
		+ " function int c::foo();\n"
		+ " endfunction\n"
		+ "\n"
		+ "Inner entities are allowed, for example:\n"
		+ "\n"
		+ " package p1;\n"
		+ "   class c1;\n"
		+ "   endclass\n"
		+ " endpackage\n"
		+ "\n"
		+ " class c2;\n"
		+ "   class c3;\n"
		+ "   endclass\n"
		+ " endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_2_1 extends AbstractOneEntityPerFileCheck {

	public Check_SVTB_2_1(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		// Keyed by file path; each list holds entities with distinct declarations, plus the
		// enclosing scopes added for extern implementations.
		HashMap<ParserPath, ArrayList<RfNamedElement>> map = new HashMap<ParserPath, ArrayList<RfNamedElement>>();

		// Functions and tasks of every non-waived top entity, scanned for externs once the first
		// pass is done.
		NullProtectedList<RfNamedElement> functions = new NullProtectedList<RfNamedElement>();

		NullProtectedList<? extends RfNamedElement> allTopEntities = onElement();

		if (allTopEntities.isEmpty()) {
			return;
		}

		boolean found = false;

		// group top entities by file, ignoring entities with an already collected declaration
		for (RfNamedElement element : allTopEntities) {

			ParserPath parserPath = element.getFile().getParserPath();

			// A waived file contributes neither entities nor functions to either pass.
			if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
				continue;
			}

			functions.addAll(element.getLocalFunctions());
			functions.addAll(element.getLocalTasks());

			ArrayList<RfNamedElement> elements = map.get(parserPath);

			// A new list enters the map only below, and only when the element is actually added to
			// it.
			if (elements == null) {
				elements = new ArrayList<RfNamedElement>();
			}

			found = false;

			RfDefElement declaration = element.getDeclaration();

			// The functions and tasks of this element were already collected above, so its externs
			// are still scanned in the second pass.
			if (declaration == null) {
				continue;
			}

			for (RfNamedElement otherElement : elements) {

				RfDefElement otherDeclaration = otherElement.getDeclaration();

				if (otherDeclaration == null) {
					continue;
				}

				// Entries that share a declaration count once, so the same entity seen twice in a
				// file is not reported as a second entity.
				if (declaration.equals(otherDeclaration) == true) {
					found = true;
					break;
				}
			}

			if (!found) {

				elements.add(element);
				map.put(parserPath, elements);
			}
		}
		checkTimeout();

		// extern implementations count as their enclosing scope in the file where they are implemented
		for (RfNamedElement element : functions) {
			if (element.isExtern() == false) {
				continue;
			}

			Collection<RfDefElement> declaration = element.getDeclarations();

			if (declaration == null) {
				continue;
			}

			Iterator<RfDefElement> iter = declaration.iterator();

			// Only a prototype plus one implementation is handled; all other sizes are skipped. If
			// the first entry is the prototype, the second is taken, so parserPath is the
			// implementation's file in either order.
			if (declaration.size() == 2) {
				RfDefElement def = iter.next();

				if ((def instanceof RfFunctionDef) && (((RfFunctionDef) def).isPrototype())) {
					def = iter.next();
				}

				ParserPath parserPath = def.getParserPath();

				if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
					continue;
				}

				ArrayList<RfNamedElement> elements = map.get(parserPath);

				if (elements == null) {
					elements = new ArrayList<RfNamedElement>();
				}

				RfNamedElement enclosingScope = element.getEnclosingScope();

				// Example: with class c in a.sv and foo implemented in b.sv, c is added to the
				// list for b.sv. If foo is implemented in a.sv and c was collected there in the
				// first pass, c is not added twice.
				if (elements.contains(enclosingScope) == false) {
					elements.add(enclosingScope);
				}

				map.put(parserPath, elements);
			}

		}
		checkTimeout();
		reportMultipleEntities(map);
	}
}
