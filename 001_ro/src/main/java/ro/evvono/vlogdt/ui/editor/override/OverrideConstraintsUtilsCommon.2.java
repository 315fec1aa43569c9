package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintsInsertConfigurationProvider;

public interface OverrideConstraintsUtilsCommon extends OverrideUtils<RfConstraint> {

	/**
	 * Return a map of all inherited constraints of the given class, in
	 * hierarchical order: if class C extends B, extends A, the returned map
	 * will contain, in this order: C : [constraints] (can be empty), B :
	 * [constraints], A : [constraints]
	 * 
	 * @return linked map of class to list of constraints
	 */
	default Map<RfClass, List<RfConstraint>> getConstraintsByClass(RfClass classDecl) {
		// use LinkedHashMap to keep insertion order, i.e., it keeps the order of hierarchy
		Map<RfClass, List<RfConstraint>> constraintsMap = new LinkedHashMap<>();

		if (classDecl == null) {
			return constraintsMap;
		}
		
		// get local members, such that we don't propose overrides for constraints already present locally
		List<RfConstraint> localConstraints = classDecl.getLocalMembers(RfConstraint.class);
		// repeat for the class and all parents
		List<RfConstraint> candidateMethods = getConstraintsOfClass(classDecl);

		// group the inherited constraints by their declaring class
		for (RfConstraint constraintDecl : candidateMethods) {
			// Constraints already declared locally are skipped so they are not offered for
			// override again.
			if (constraintDecl == null
					|| (localConstraints != null && localConstraints.contains(constraintDecl))) {
				continue;
			}
			// The cast assumes every constraint's enclosing scope is a class.
			RfClass parent = ((RfClass) constraintDecl.getEnclosingScope());
			List<RfConstraint> constraintsList = constraintsMap.get(parent);
			if (constraintsList == null) {
				constraintsList = new ArrayList<>();
				constraintsMap.put(parent, constraintsList);
			}
			constraintsList.add(constraintDecl);
		}
		return constraintsMap;
	}


	static List<RfConstraint> getConstraintsOfClass(RfClass classDecl) {
		// Empty prefix returns constraints of every name; the numeric arguments are passed through
		// unchanged.
		return classDecl.getConstraintsWithPrefix("", 2, 2);
	}
	
	default InsertSignaturesInfo getInsertSignatureInfo(RfElementPathInProject scopePath, ITextEditor editor, int indentLevel,
			List<RfConstraint> selections, List<RfClass> orderedKeys, boolean asJavadocSeeLink, int startLine) {
		// Null selections give null; otherwise the selection list is sorted in place, which
		// changes the caller's list.
		if (selections == null) {
			return null;
		}

		if (!(editor instanceof DVTEditor)) {
			// expecting a Vlog editor
			return null;
		}

		// sort by contraint order
		Collections.sort(selections, (o1, o2) -> compareByClassOrder(orderedKeys, o1, o2));

		IRfNamedElement context = scopePath.toNamedElement();
		// Insertion is only possible when the scope path resolves to a class.
		if (!(context instanceof RfClass)) {
			return null;
		}
		
		VlogConstraintsInsertConfigurationProvider overrideConfigurationProvider = new VlogConstraintsInsertConfigurationProvider(
				(RfClass)context, selections, (DVTEditor) editor,
				startLine, indentLevel, asJavadocSeeLink);
		VlogOveriddenElementInserter inserter = VlogOveriddenElementInserter.getInstance();
		return inserter.createInsertSignaturesInfo(overrideConfigurationProvider);
	}


	/**
	 * Checks if there exists a constraint whose name matches a filter, in a class
	 * 
	 * @param classDecl class to search
	 * @param element filter text
	 * @return <code>true</code> if such a constraint exists, <code>false</code> otherwise
	 */
	public static boolean hasConstraintMatching(RfClass classDecl, String element) {
		// Filter matching follows the views settings; an empty map gives false at once.
		Map<RfClass, List<RfConstraint>> constraintsByClass = OverrideConstraintsUtils.INSTANCE.getConstraintsByClass(classDecl);		
		
		if (constraintsByClass.isEmpty()) {
			return false;
		}

		StringMatcher filterMatcher = ViewsUtils.createFilterMatcher(element, true, true);

		for (List<RfConstraint> constraints : constraintsByClass.values()) {
			for (RfConstraint c : constraints) {
				if (ViewsUtils.matchesFilter(filterMatcher, c.getName())) {
					return true;
				}
			}
		}

		return false;
	}
}
