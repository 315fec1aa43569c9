/*
 * Reports the project's first field typed as a generic payload class when no component subclass
 * has a function that takes such a payload as input and produces a sequence item.
 * LocalRfHidVisitor walks the project's HIDs and stops at the first field whose class descends
 * from the payload class. runCheck then scans the local, non-predefined functions of every
 * subclass of the project's component class; the first function meeting both conditions ends the
 * check without a hit. At most one hit is produced per run.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.16")
@CheckID("R.1330")
@CheckName("R.1330")
@CheckLabel(labels = {RuleLabel.SEQUENCE_ITEM, RuleLabel.TRANSLATOR, RuleLabel.VERIFICATION})
@CheckTitle("Every Bus UVC should provide translators between GP and specific bus function")
@CheckDescription("If there is GP usage, then there must be a translator between the GP variable and the sequence item.\n"
		+ "A translator is a class that extends from uvm_component and has a function with input GP and output sequence item.\n\n"
		+ "Example:\n\n"
		+ "class translator extends uvm_component;\n"
		+ "    function translate(my_payload payload, my_sequence_item sequence_item);\n"
		+ "        // implementation\n"
		+ "    endfunction\n"
		+ "endclass\n\n"
		+ "function foo();\n"
		+ "    payload = new(); // allowed\n"
		+ "endfunction\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1330 extends OVMComplianceCheck {

	// Full name used to look up the payload class; if the project does not have it, the check does
	// nothing.
	private static final String GP_CLASS_NAME = "uvm_pkg::uvm_tlm_generic_payload";

	// Location and field of the first payload-typed field found; runCheck reports on the field.
	static class HitInfo {
		private ParserPath path;
		private RfField field;

		public HitInfo(ParserPath path, RfField field) {
			this.path = path;
			this.field = field;
		}

		public RfField getField() {
			return field;
		}

		public ParserPath getPath() {
			return path;
		}

	}

	public Check_R_1330(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);

	}

	// Finds the first field whose declared class derives from the GP class;
	// visiting stops once a hit is stored.
	class LocalRfHidVisitor extends RfHidVisitor {

		/**
		 * Payload class that a field's class must descend from.
		 */
		private RfClass targetClass;
		/**
		 * Null until the first match; once set, checkHid returns false for every later HID.
		 */
		private HitInfo hit;

		public LocalRfHidVisitor(RfClass rc) {
			this.targetClass = rc;
		}

		public boolean checkHid(RfHid hid) {
			// Stop once the first hit was found
			if (getHit() != null) {
				return false;
			}
			
			IRfNamedElement element = hid.getElement();
			if (element == null) {
				return true;
			}
			if (element instanceof RfField) {

				// Waivers are checked only for field references, using the current parserPath.
				if (isFiltered(parserPath)) {
					return true;
				}
				
				checkTimeout();
				IRfNamedElement associatedClass = LintUtils.resolveAssociatedElement((RfField) element);
				// hasAncestor already walks every ancestor of the field's own class, so a field
				// whose class has no parent is ignored.
				if (associatedClass instanceof RfClass
						&& LintUtils.hasAncestor((RfClass) associatedClass, targetClass)) {
					// Only the first match is kept, so the report points at whichever payload
					// field the traversal reaches first.
					hit = new HitInfo(parserPath, (RfField) element);
					return false;
				}
			}
			return true;
		}

		public HitInfo getHit() {
			return hit;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHid((RfHid) obj);
		}
	}

	@Override
	public void runCheck() {
		var rc = project.getRfProject().getClass(GP_CLASS_NAME, true);
		if (rc == null) {
			return;
		}
		// Without a resolved component class or sequence item class there is nothing to test
		// translators against, so the check is skipped silently.
		if (project.componentClass == null || project.sequenceItemClass == null) {
			return;
		}
		LocalRfHidVisitor v = new LocalRfHidVisitor(rc);
		project.getRfProject().visitHidObject(null, v);

		HitInfo hit = v.getHit();
		if (hit == null) {
			return;
		}
		// Every subclass of the component class is a translator candidate; with none, the payload
		// field is reported at once.
		Set<RfClass> specializations = project.getAllXVMSubClasses(project.componentClass);
		if (specializations == null || specializations.isEmpty()) {
			addHit(hit.getField(), "There is no translator between the GP variable and the sequence item!");
			return;
		}
		for (RfClass specialization : specializations) {
			List<? extends RfFunction> functions = specialization.getLocalFunctions();
			if (functions == null || functions.isEmpty()) {
				continue;
			}
			for (RfFunction function : functions) {
				if (function.isPredefined()) {
					continue;
				}
				List<? extends IRfFieldElement> fields = function.getArguments();
				// Functions without arguments are skipped even when their return type is a
				// sequence item, since the payload input must come from an argument.
				if (fields == null || fields.isEmpty()) {
					continue;
				}
				// Both flags are reset for each function, so the input and output must be found in
				// the same function.
				boolean hasGPInput = false, hasSdOutput = false;

				//check the return type
				IRfNamedElement returnType = function.getResolvedType(true);
				// A sequence item return type counts as the output, so an argument then only needs
				// to supply the payload input.
				if (returnType instanceof RfClass && LintUtils.hasAncestor((RfClass) returnType, project.sequenceItemClass)) {
					hasSdOutput = true;
				}

				// Example: translate(input my_payload p, output my_item i) sets hasGPInput on p
				// and hasSdOutput on i, and the check returns with no hit.
				for (IRfFieldElement field : fields) {
					if (!(field instanceof RfAssociatedType)) {
						continue;
					}
					IRfNamedElement type = LintUtils.resolveAssociatedElement((RfAssociatedType) field);
					if (!(type instanceof RfClass)) {
						continue;
					}
					RfClass classType = (RfClass) type;
					// An argument counts only in its own direction: a payload-typed output or a
					// sequence-item-typed input sets neither flag.
					if (!hasGPInput && field.isInput() && LintUtils.hasAncestor(classType, rc)) {
						hasGPInput = true;
					}
					if (!hasSdOutput && field.isOutput() && LintUtils.hasAncestor(classType, project.sequenceItemClass)) {
						hasSdOutput = true;
					}
					if (hasGPInput && hasSdOutput) {
						return;
					}
				}
			}
		}

		// Reached only when no candidate function had both a payload input and a sequence item
		// output.
		addHit(hit.getField(), "There is no translator between the GP variable and the sequence item!");

	}

	private boolean isFiltered(ParserPath p) {
		return project.getProjectWaivers().isPathWaived(p, this);
	}

}
