/*
 * Reports fields in sequence classes whose type derives from the project's sequence item class but
 * not from the sequence base class. runCheck gathers the direct children and specializations of
 * the sequence class, plus one more level of children. It keeps only unwaived classes whose parent
 * or grandparent has the sequence class's full name. Each class kept is handed to a
 * LocalNamedElementVisitor, which raises one hit per offending field.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.1.22")
@CheckID("R.1248")
@CheckName("R.1248")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.FIELD, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("In a sequence use the built-in transaction variables req and rsp")
@CheckDescription("Sequences that directly extend from xvm_sequence and child classes of such sequences "
		+ "must not have fields of type extending from xvm_sequence_item.\n" + "\n" + "Examples:\n" + "\n"
		+ "class my_sequence extends xvm_sequence#(my_sequence_item);\n"
		+ "    my_sequence_item my_item;     // not allowed\n" + "endclass\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1248 extends OVMComplianceCheck {

	public Check_R_1248(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass sequenceClass = project.sequenceClass;
		RfClass sequenceItemClass = project.sequenceItemClass;
		// Find the sequence base
		RfClass sequenceBase = project.getRfProject().getClass(
				OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::")
						+ OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_sequence_base"),
				true);
		// If any of the three reference classes is missing, nothing can be checked. The sequence
		// base is looked up by a qualified name built from the project's library kind, for both
		// the package part and the class part.
		if (sequenceClass == null || sequenceItemClass == null || sequenceBase == null)
			return;
		// Collect all subclasses and specializations of the sequence class
		Collection<RfClass> classes = new HashSet<RfClass>();
		Collection<RfClass> children = sequenceClass.getChildren();
		if (children != null && !children.isEmpty())
			classes.addAll(children);
		// If the sequence class has no direct children the check stops here, even when
		// specializations exist, because those are only added afterwards.
		if (classes.isEmpty())
			return;
		// Specializations mainly feed their children into the second level. Their own fields are
		// checked only if their parent's full name matches the sequence class.
		classes.addAll(sequenceClass.getSpecializations());
		// add level 2 subclasses
		Collection<RfClass> classesLevel2 = new HashSet<RfClass>();
		// Children are gathered before the waiver test, so subclasses of a waived class are still
		// examined in the second loop.
		for (RfClass cls : classes) {
			checkTimeout();
			children = cls.getChildren();
			if (children != null && !children.isEmpty())
				classesLevel2.addAll(children);
			if (isWaived(cls.getFile()))
				continue;
			// A class counts as a direct child when its parent's full name equals the sequence
			// class's full name; object identity is not compared.
			if (cls.getParent() != null && cls.getParent().getFullName().equals(sequenceClass.getFullName())) {
				cls.accept(null, new LocalNamedElementVisitor(cls, sequenceItemClass, sequenceBase));
			}
		}
		for (RfClass cls : classesLevel2) {
			checkTimeout();
			if (isWaived(cls.getFile()))
				continue;
			// Only grandchildren of the sequence class are checked here. Deeper descendants are
			// never visited by this check.
			if (cls.getParent() != null && cls.getParent().getParent() != null
					&& cls.getParent().getParent().getFullName().equals(sequenceClass.getFullName())) {
				cls.accept(null, new LocalNamedElementVisitor(cls, sequenceItemClass, sequenceBase));
			}
		}
	}

	// Holds the class being checked and the two reference classes, so that each reported field can
	// name its owning class.
	private class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		private RfClass owner;
		private RfClass itemBase;
		private RfClass sequenceBase;

		public LocalNamedElementVisitor(RfClass owner, RfClass itemBase, RfClass sequenceBase) {
			this.owner = owner;
			this.itemBase = itemBase;
			this.sequenceBase = sequenceBase;
		}

		@Override
		public boolean visit(RfNamedElement e) {
			if (!(e instanceof RfField))
				return true;
			RfField f = (RfField) e;
			if (!f.isField())
				return true;
			RfClass type = LintUtils.getClassOfField(f);
			// A field typed by a class that also descends from the sequence base is exempt, even
			// when that class descends from the item base too.
			if (type != null && LintUtils.hasAncestor(type, itemBase) && !LintUtils.hasAncestor(type, sequenceBase)) {
				addHit(f, "Sequence item field '" + f.getName() + "' in '" + owner.getName() + "' class!");
			}
			return true;
		}

	}

	// A class without a file is treated as not waived.
	private boolean isWaived(RfFileDef file) {
		if (file == null)
			return false;
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
