/*
 * Reports enums whose base type, after following type aliases, is a one-bit logic. This covers a
 * plain scalar logic, or a logic with exactly one packed dimension written as 1 or as a range
 * whose two bounds have identical text. runCheck walks the project model with a visitor lambda and
 * ignores everything that is not an enum, or that sits in a waived file. Enums with any other base
 * type, including the implicit integer, are left alone.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

@CheckName("SVTB.5.9.9")
@CheckVersion("18.1.27")
@CheckID("SVTB.5.9.9")
@CheckDescription("Do not use enum logic of 1 bit width because randomization may not work in every tool." +
		"\n\nExamples:" +
		"\nenum {a, b, c} good_enum; // allowed, implicit integer" +
		"\nenum logic {d, e, f} bad_enum; // not allowed" +
		"\n\nCheck supports pre-waiving.")
@CheckTitle("Do not use enum logic of 1 bit width")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.ENUM})
public class Check_SVTB_5_9_9 extends OVMComplianceCheck {

	// Matched against the resolved base type name, so a bit or reg base is never reported.
	private static final String LOGIC_TYPE_NAME = "logic";
	// Separates the bounds of a packed range text such as 3:0.
	private static final String RANGE_SEPARATOR = ":";

	public Check_SVTB_5_9_9(OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck()
	{
		// The lambda returns true for every element, whether it is an enum or not.
		project.getRfProject().accept(project.getRfProject(), element -> {
			if (!(element instanceof RfStruct)) {
				return true;
			}

			RfStruct rfEnum = (RfStruct) element;
			if (!rfEnum.isEnum()) {
				return true;
			}

			checkTimeout();

			if (isExcludedFile(element.getFile()))
				return true;

			IRfNamedElement baseType = rfEnum.getEnumBaseType();

			// Follows chains of typedefs. For example, typedef t1 t2 with typedef logic t1
			// resolves t2 to logic.
			while (baseType instanceof RfTypeAlias) {
				baseType = ((RfTypeAlias) baseType).getAssociatedType();
			}

			// The scalar case with no packed dimension, enum logic {d, e, f}, is one bit wide.
			// Other scalar bases return without a hit.
			if (baseType instanceof RfBitVectorScalarType) {
				if (LOGIC_TYPE_NAME.equals(baseType.getName())) {
					addHit(element, "Enum logic has 1 bit width!");
				}
				return true;
			}

			if (baseType instanceof RfListType) {
				DataType type = ((RfListType) baseType).getDataType();
				if (type == null) {
					return true;
				}

				// The vector's element type must itself resolve to logic; a vector of bit is
				// skipped.
				if (!LOGIC_TYPE_NAME.equals(LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) baseType).getName())) {
					return true;
				}

				// Only a single packed dimension is judged. Something like logic [1:0][0:0] has
				// two and is not reported.
				if (type.getPackedDimension() == null || type.getPackedDimension().size() != 1) {
					return true;
				}

				String range = type.getPackedDimension().get(0).getType();
				if (range == null || range.isEmpty()) {
					return true;
				}

				// With no colon, the dimension is a size. Only the exact text 1 counts as one bit
				// wide, while 2 or an expression is skipped.
				if (!range.contains(RANGE_SEPARATOR)) {

					if (range.equals("1")) {
						addHit(element, "Enum logic has 1 bit width!");
					}

					return true;
				}

				// Splits at the first colon. For 3:0, min is 3 and max is 0, which differ and give
				// no hit. For 0:0 or 7:7 the texts match and the enum is reported. The comparison
				// is textual, so 1-1:0 is not reported.
				String min = range.substring(0, range.indexOf(RANGE_SEPARATOR));
				String max = range.substring(range.indexOf(RANGE_SEPARATOR) + 1);

				if (min == null || max == null) {
					return true;
				}

				if (min.equals(max))
				{
					addHit(element, "Enum logic has 1 bit width!");
				}
			}

			return true;
		});

	}

	// A null file is treated as not waived, so the enum is still checked.
	private boolean isExcludedFile(RfFileDef file) {
		if(file == null)
			return false;
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
