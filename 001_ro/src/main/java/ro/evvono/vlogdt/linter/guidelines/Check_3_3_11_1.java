/*
 * Checks that each sequence created into a field, through the factory or with new, gets a
 * constructed string name equal to the field name. The matching itself is done by
 * checkCreatedInstanceNames from AbstractCreatedInstanceNameCheck. This class only supplies the
 * project's sequence classes, an element word and three tuning options. The options are declared
 * as check parameters with annotation defaults, held in fields and read on each runCheck. Together
 * they set how strictly a name must match: whether hierarchical handles are skipped, which extra
 * suffix is tolerated, and whether a concatenated name is accepted.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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

@CheckVersion("3.1")
@CheckID("XVM.3.3.11.1")
@CheckName("XVM.3.3.11.1")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.FIELD, RuleLabel.NAME, RuleLabel.VERIFICATION, RuleLabel.EXTEND })
@CheckTitle("For all fields of a type extending from xvm_sequence, the constructed string name must match the field name")
@CheckDescription("" +
		"The constructed string name (with either factory create or new) must exactly match the name of the class member that is being created, because XVM builds the hierarchy tree for instance overrides based on the provided string names.\n\n"
		+ "Implementation Notes:\n"
		+ "For all new and create calls, if the created field is a XVM sequence, perform the check.\n"
		+ "The check is performed only if the field class type has a constructor with the first argument 'name'.\n"
		+ "When suffixPattern is specified and the additional suffix of the constructed string name contains format specifiers (eg: %d, %s etc), "
		+ "the check will replace only those which have explicit values in the list of arguments.\n"
		+ "In order to match the rest, the user must specify in the suffixPattern the same format specifiers as in the string name construction.\n"
		+ "\nExamples:\n"
		+ "m_my_ifc_seq_h = new(\"m_my_ifc_seq_h\", this);\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create(\"m_my_ifc_seq_h\", this);\n"
		+ "m_my_ifc_seq_h[ndx] = my_ifc_seq::type_id::create($psprintf(\"m_my_ifc_seq_h[%0d]\",ndx), this);\n"
		+ "m_my_ifc_seq_h[e_ndx] = my_ifc_seq::type_id::create($psprintf(\"m_my_ifc_seq_h[%s]\",e_ndx.name()),this);\n"
		+ "//IFF allowConcatenation = true\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create({\"m_my_ifc\", \"_seq_h\"}, this);\n"
		+ "//IFF suffixPattern = _suffix_%0d or suffixPattern = _[a-z]+_%0d\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create($sformatf(\"m_my_ifc_seq_h_%s_%0d\", \"suffix\", i), ,this.get_full_name());\n"
		+ "m_my_ifc_seq_h[ndx] = my_ifc_seq::type_id::create($sformatf(\"m_my_ifc_seq_h_%s_%0d[%0d]\", \"suffix\", i, ndx), ,this.get_full_name());\n"
		+ "Not allowed:\n"
		+ "m_my_ifc_seq_h = new(\"my_ifc_seq\", this);\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create(\"my_ifc_seq\", this);\n"
		+ "m_my_ifc_seq_h = my_ifc_seq::type_id::create($sformatf(\"%s\", \"m_my_ifc_seq_h\"), this);\n"
		+ "\nCheck supports pre-waiving."
		+ "")
public class Check_3_3_11_1 extends AbstractCreatedInstanceNameCheck {

	// Defaults to false, so assignments through hierarchical handles are checked like any other;
	// this class only forwards the flag, and its effect is decided in checkCreatedInstanceNames.
	@CheckParameter(description = "When true, ignore assignments to hierarchical handles.", name = "ignoreHierarchicalHandles", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	protected boolean ignoreHierarchicalHandles;

	// Declared with the REGEX parameter type and held as a compiled Pattern, which is forwarded
	// unchanged on each run.
	@CheckParameter(
			description = "Define the pattern of the additional suffix of the constructed string name." ,
			name = "suffixPattern",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.REGEX,
			defaultValue = "")
	protected Pattern suffixPattern;

	// Defaults to false, so without it a name assembled by concatenation is not accepted, even
	// when the joined text equals the field name.
	@CheckParameter(
			description = "When true, allow string concatenation for the constructed string name.",
			name = "allowConcatenation",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN,
			defaultValue = "false")
	protected boolean allowConcatenation;

	public Check_3_3_11_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Returns before the name check when the project has no sequence classes, since no created
		// field could then be of a sequence type.
		if (project.sequenceClasses.isEmpty()) {
			return;
		}

		// The arguments are positional: the sequence map, two nulls, the element word "sequence",
		// then the three options in their field order. Swapping ignoreHierarchicalHandles and
		// allowConcatenation here would silently swap the meaning of the two booleans, because
		// both are plain booleans and the compiler cannot tell them apart.
		checkCreatedInstanceNames(
				project.sequenceClasses,
				null,
				null,
				"sequence",
				ignoreHierarchicalHandles,
				suffixPattern,
				allowConcatenation);
	}

}
