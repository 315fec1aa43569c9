package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Flags local or protected fields of sequence item classes, optionally excusing those assigned in
 * pre_randomize.
 */
@CheckVersion("17.1.24")
@CheckID("XVM.3.1.10")
@CheckName("XVM.3.1.10")
@CheckLabel(labels = {
		RuleLabel.UVM_SEQUENCE,
		RuleLabel.FIELD,
		RuleLabel.SEQUENCE_ITEM,
		RuleLabel.VERIFICATION
})
@CheckTitle("Sequence item fields shall not be local or protected")
@CheckDescription(
	"The fields of sequence item are accessed by other components like drivers and monitors but drivers and monitors are not derived from sequence items. "+
	"So in order to have access to the fields of sequence items by other components, the fields must not be local or protected. "+
	"Also on fields which are local or protected, procedure constraints cannot be applied as those fields are not visible outside the class.\n" +
	"\n" +
	"Check supports pre-waiving."
)
public class Check_3_1_10 extends OVMComplianceCheck {

	@CheckParameter(
		name = "skipPrerandomizedFields",
		required = CheckParameterRequired.OPTIONAL,
		type = CheckParameterType.BOOLEAN,
		description = "When true, skip fields which are assigned inside pre_randomize().",
		defaultValue = "false"
	)
	private boolean skipPrerandomizedFields;

	public Check_3_1_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<String, RfClass> sequenceItemClasses = project.sequenceItemClasses;

		if (sequenceItemClasses == null)
			return;

		for (RfClass rfClass : sequenceItemClasses.values()) {

			// Waived files are skipped; a class with no file is never treated as excluded.
			if (isExcludedFile(rfClass.getFile()))
				continue;

			List<RfField> fields = rfClass.getFields();

			if (fields == null)
				continue;

			checkTimeout();

			// Get all fields which are local or protected
			final Set<RfField> nonPublicFields = new HashSet<>();

			for (RfField field : fields) {
				// Every field that is not public is collected, so local and protected fields are
				// treated alike.
				if (!field.isPublic()) {
					nonPublicFields.add(field);
				}
			}

			// If there are no non-public fields, continue
			if (nonPublicFields.isEmpty())
				continue;

			if (skipPrerandomizedFields) {
				// Search pre_randomize
				RfFunction pre_randomize = rfClass.getFunctionWithPrefix("pre_randomize", 1, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
				// When skipping is enabled and no pre_randomize exists, the class gets no hits at
				// all, even for non-public fields.
				if (pre_randomize == null)
					continue;

				// Parse pre_randomize to find non-public fields which are modified. Those fields will be removed from the nonPublicFields set.
				IHidVisitor visitor = new IHidVisitor() {

					@Override
					public Class<RfHidOperator> getType() {
						return RfHidOperator.class;
					}

					@Override
					public boolean visit(IHidObject obj) {
						return visitAssignment((RfHidOperator) obj);
					}

					public boolean visitAssignment(RfHidOperator hidOperator) {

						if (!hidOperator.isAssignment()) { // Not an assignment
							return true;
						}

						IHidObject assignObject = hidOperator.getLHValue();

						// Only direct field assignments are matched; writes through an access hid
						// such as a member select are not RfHid left values, so those fields stay
						// reported.
						if (!(assignObject instanceof RfHid)) { // Not an RfHid object so it's not a field or instance member the assignment. Ignore
							return true;
						}

						IRfNamedElement assignTo = ((RfHid) assignObject).getElement();

						if (!(assignTo instanceof RfField)) {
							return true;
						}

						if (nonPublicFields.contains(assignTo)) {
							// This field is modified in pre_randomize, remove from the set
							nonPublicFields.remove(assignTo);
						}

						// Keep searching
						return true;
					}
				};

				pre_randomize.visitHidObject(project.getRfProject(), visitor);
			}

			// Generate hits
			for (RfField field : nonPublicFields) {
				addHit(field, "Sequence item field '" + ((RfNamedElement) field).getName() + "' is not public!");
			}
		}
	}

	/**
	 * Checks whether the containing file is waived for this check.
	 */
	private boolean isExcludedFile(RfFileDef fileDef) {
		if (fileDef == null) {
			return false;
		}
		// A null parser path is passed through to the waiver lookup as is.
		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

}
