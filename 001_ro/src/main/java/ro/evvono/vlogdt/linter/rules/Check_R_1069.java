/*
 * Visits HID operators and keeps only foreach conditions. It follows each condition's array
 * reference to the declared element and that element's type. When the type is an associative
 * array, the index type is sorted into a category: string, integral (bit-vector scalar or packed
 * struct), class, or unpacked struct. A hit naming the array is reported unless that category is
 * missing from arrayIndexType. Each lookup that cannot be resolved returns early with no hit. An
 * index type that fits none of the four categories passes every branch and is reported whatever
 * the parameter holds.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

@CheckVersion("21.1.43")
@CheckID("R.1069")
@CheckName("R.1069")
@CheckLabel(labels = { RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.LOOP, RuleLabel.ARRAY, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use foreach to iterate over associative arrays")
@CheckDescription("Ordering of associative arrays with indexes of type class and unpacked struct is not defined by the standard and tools may implement it differently.\n"
		+ "Objects can get ordered depending on their memory location which can differ from run to run.\n"
		+ "For such cases it is recommended to use an explicit sorting before iterating.\n"
		+ "Furthermore, when iterating over associative arrays, no matter their index type, some users may expect the sorted order, "
		+ "while others might expect the insert order.\n"
		+ "\n"
		+ "Example:\n"
		+ "\n"
		+ "my_class assoc_arr[my_class];\n"
		+ "foreach (assoc_arr[class_index]) begin // not allowed\n"
		+ "...\n"
		+ "my_class class_array[my_class];\n"
		+ "my_class idx_instances_q[$];\n"
		+ "idx_instances_q = class_array.find_index() with (1);\n"
		+ "idx_instances_q.sort(idx_inst) with ( (idx_inst != null) ? idx_inst.id : -1 ); // allowed\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1069 extends OVMComplianceCheck {

	// Entries are compared with contains against the exact words "string", "integral", "class" and
	// "struct". Any other word in the list never matches a branch below.
	@CheckParameter(defaultValue = "struct, class", description = "The associative array index type. Possible values: integral, string, struct, class", name = "arrayIndexType", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private Set<String> arrayIndexType;

	public Check_R_1069(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {
				// Runs once per visited operator, ahead of the waiver and foreach filters.
				checkTimeout();
				// The path comes from the visitor's current state. isWaived treats a null path as
				// waived, so operators without a path are skipped.
				if (isWaived(parserPath)) {
					return true;
				}

				if (!operator.isForeachCondition()) {
					return true;
				}

				// Only an RfHidAccess left value is followed. Its parent HID supplies the element
				// whose declared type is examined below.
				IHidObject lHValue = operator.getLHValue();
				if (!(lHValue instanceof RfHidAccess)) {
					return true;
				}

				Hid parentHid = ((RfHidAccess) lHValue).getParentHid();
				if (parentHid == null) {
					return true;
				}

				IRfNamedElement element = parentHid.getElement();
				if (!(element instanceof RfAssociatedType)) {
					return true;
				}

				// The associated type is the element's declared type. It must be a list type, and
				// that list must report itself as associative, or the loop is ignored.
				IRfNamedElement associatedType = ((RfAssociatedType) element).getAssociatedType();
				if (associatedType instanceof RfListType == false) {
					return true;
				}

				if (!((RfListType) associatedType).isAssociativeArray()) {
					return true;
				}

				// An index type that cannot be resolved leaves the category unknown, so the loop
				// is skipped rather than reported.
				IRfNamedElement indexType = ((RfListType) associatedType).getIndexType();
				if (indexType == null) {
					return true;
				}

				// Branch order matters. Packed structs are caught by the integral branch before
				// the unpacked-struct branch is tried. With the default "struct, class", a
				// packed-struct index needs "integral" in the list, so it gives no hit.
				if (indexType instanceof RfStringType) {
					if (!arrayIndexType.contains("string")) {
						return true;
					}
				}
				else if ((indexType instanceof RfBitVectorScalarType
						|| (indexType instanceof RfStruct && ((RfStruct) indexType).isPacked()))) {
					if (!arrayIndexType.contains("integral")) {
						return true;
					}
				}
				else if (indexType instanceof RfClass) {
					if (!arrayIndexType.contains("class")) {
						return true;
					}
				}
				else if (indexType instanceof RfStruct && !((RfStruct) indexType).isPacked()) {
					if (!arrayIndexType.contains("struct")) {
						return true;
					}
				}

				// The cast assumes the declared element is an RfNamedElement, which is needed for
				// the name in the message.
				addHit(parserPath, operator.getOccurrence(),
						"Foreach is used to iterate over associative array '" + ((RfNamedElement) element).getName()
								+ "'!");
				return true;
			}

		});
	}

	// Returning true for a null path makes operators that have no parser path behave as waived.
	public boolean isWaived(ParserPath path) {
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
