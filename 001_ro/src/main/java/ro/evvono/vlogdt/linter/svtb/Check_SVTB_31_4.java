/*
 * Flags class fields, class parameters, function and task arguments and local variables that are
 * never read or written, skipping methodology library classes and waived files. For each remaining
 * class, a ClassHidVisitor is run over the class body, and then every candidate element is passed
 * to markUsed and appended to the inherited fieldQueue. Only after all classes are processed does
 * a second pass compare each queued element against the inherited usedFields map, keyed by full
 * name, and report those not found. The analysis port class is looked up once, before the class
 * loop, and kept in currentClass.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <b>SVTB.31.4</b><br>
 * <font color="#5C6D60"> Pre-waivable </font><br>
 * Do not have unused class fields, function (task) variables and function
 * (task) arguments.
 * 
 *
 */
@CheckVersion("20.1.31")
@CheckID("SVTB.31.4")
@CheckName("SVTB.31.4")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.ARGUMENT })
@CheckTitle("Class variables and members not read or written")
@CheckDescription("Flags class fields, function variables and arguments that are not read or written.\n\n" + //$NON-NLS-1$
		"Check supports pre-waiving.") //$NON-NLS-1$
@CheckReapplyDisable
public class Check_SVTB_31_4 extends AbstractUnusedFields {

	public Check_SVTB_31_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {


		String analysis_port_name = OVMUtils.getMethodologyClassName(project.getLibraryKind(), "_analysis_port");
		// This is set once, before any class is visited, so it is in place for every
		// ClassHidVisitor created in the loop below.
		currentClass = project.getRfProject().getClass(analysis_port_name, false);

		for (RfClass rc : project.getRfProject().getAllClasses()) {

			// Classes that belong to the methodology library are never checked.
			if (project.isOVMElement(rc)) {
				continue;
			}

			// The timeout is checked once per class, so a large project can be stopped between
			// classes.
			checkTimeout();

			RfFileDef fileDef = rc.getFile();
			// A class with no file is not skipped here; only a class whose file path is waived for
			// this check is.
			if (fileDef != null && project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this)) {
				continue;
			}

			// The visitor runs over the whole class before any of its elements are queued.
			rc.visitHidObject(null, new ClassHidVisitor());

			// Process class fields
			List<RfField> list = rc.getFields();
			if (list != null && !list.isEmpty()) {
				for (RfField field : list) {
					markUsed(field);
				}
				fieldQueue.addAll(list);
			}

			// Process parameterized class fields
			List<RfField> parameterList = rc.getParametersWithPrefix("", 128, 2, 1);
			if (parameterList != null && !parameterList.isEmpty()) {
				for (RfField field : parameterList) {
					// Type parameters are still queued below, but they are not passed to markUsed.
					if (!field.isTypeParameter()) {
						markUsed(field);
					}
				}
				fieldQueue.addAll(parameterList);
			}

			// Process functions local variables and arguments
			for (RfFunction function : rc.getLocalFunctions()) {

				if (function.isPredefined()) {
					continue;
				}

				List<RfField> argList = function.getArgumentsWithPrefix("", 2);
				List<RfField> localVarList = function.getFields();

				if (argList != null && !argList.isEmpty()) {
					// Arguments of a method that is not its original declaration count as read
					boolean argRead = false;
					// An argument of a method that overrides a parent declaration cannot be
					// dropped, because the parent fixes the signature, so it is recorded as read
					// up front.
					if (LintUtils.getParentOverride(function) != function) {
						argRead = true;
					}
					for (RfField field : argList) {
						if (argRead) {
							recordRead(field);
						}
						markUsed(field);
					}
					fieldQueue.addAll(argList);
				}

				if (localVarList != null && !localVarList.isEmpty()) {
					for (RfField localVar : localVarList) {
						markUsed(localVar);
					}
					fieldQueue.addAll(localVarList);
				}

			}

			// Unlike the function loop above, this loop has no isPredefined filter.
			for (RfFunction task : rc.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC)) {
				List<RfField> argList = task.getArgumentsWithPrefix("", 2);
				List<RfField> localVar = task.getFields();

				if (argList != null && !argList.isEmpty()) {
					// Arguments of a task that is not its original declaration count as read
					boolean argRead = false;
					if (LintUtils.getParentOverride(task) != task) {
						argRead = true;
					}
					for (RfField field : argList) {
						if (argRead) {
							recordRead(field);
						}
						markUsed(field);
					}
					fieldQueue.addAll(argList);
				}

				if (localVar != null && !localVar.isEmpty()) {
					for (RfField localVar2 : localVar) {
						markUsed(localVar2);
					}
					fieldQueue.addAll(localVar);
				}
			}

		}

		// This second pass runs only after every class has been visited, so uses found anywhere in
		// the project are counted before any element is reported.
		for (RfField field : fieldQueue) {

			// Fields that come from an embedded covergroup definition are never reported.
			if (field.isFromEmbeddedCovergroupDef()) {
				continue;
			}

			Set<RfField> set = usedFields.get(field.getFullName());
			// An element is reported when no set exists for its full name, or when the set for
			// that name does not contain this exact element; several elements with the same full
			// name are told apart by set membership.
			if ((set == null) || (!set.contains(field))) {
				reportUnused(field);
			} else {
				// A matched element is taken out of its set once it has been checked.
				set.remove(field);
			}
		}
	}

	@Override
	protected boolean isTrackedScope(RfNamedElement scope) {
		// Tasks are also RfFunction instances, as the task loop above shows, so both kinds of
		// method count as tracked scopes.
		if (scope instanceof RfClass || scope instanceof RfFunction) {
			return true;
		}
		return false;
	}

	// Associations are ignored by this check.
	@Override
	protected void handleAssociation(RfHidOperator association, IRfNamedElement scope, IRfNamedElement left_assoc, IRfNamedElement right_assoc) {

	}

}
