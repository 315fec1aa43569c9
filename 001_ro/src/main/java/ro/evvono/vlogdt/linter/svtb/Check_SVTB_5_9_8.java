/*
 * Reports enum items whose declaration assignment contains a numeric literal with an X or Z digit.
 * With the constraint option off, runCheck passes every enum in the project to checkEnumValues.
 * With it on, LocalEnumItemsVisitor first walks every constraint and fills enumItemNamesByStruct
 * with the enum items it references, grouped by their enclosing enum. Only those enums are
 * checked, and only the items named in the map. The map therefore has to be filled before
 * checkEnumValues runs in that mode, and unregisterCache empties it between runs.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckName("SVTB.5.9.8")
@CheckVersion("17.1.38")
@CheckID("SVTB.5.9.8")
@CheckDescription("Do not use enum values containing X, Z" +
		"\n\nExamples:" +
		"\nenum integer {A = 1, B = 2, C = 3} good_example; // allowed" +
		"\n\nenum bit[3:0] {D = 'b0x1, E = 'z, F = 'x, G = 'b0z11} bad_example; // not allowed" +
		"\n\nCheck supports pre-waiving.")
@CheckTitle("Do not use enum values containing X, Z")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.ENUM, RuleLabel._4_STATE})
public class Check_SVTB_5_9_8 extends OVMComplianceCheck {

	// Chooses between the two modes in runCheck. It also decides whether checkEnumValues filters
	// items by name through enumItemNamesByStruct.
	@CheckParameter(
			name = "checkOnlyEnumItemsInConstraints",
			description = "When true, check only the enum items that are used in contraints.",
			defaultValue = "false",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
	)
	private boolean onlyEnumItemsInConstraints;

	// Walks the hids of one constraint and records each reference to an enum item in the shared
	// enumItemNamesByStruct map.
	class LocalEnumItemsVisitor extends RfHidVisitor {
		/**
		 * Returns true on every path, including for null or non-enum hids, so the rest of the
		 * constraint is still visited.
		 */
		public boolean collectEnumItem(RfHid hid) {
			if (hid == null) return true;
			Object element = hid.getElement();

			if (!(element instanceof RfField))
				return true;

			RfField enumValue = (RfField) element;
			checkTimeout();
			if(!enumValue.isEnumElement()) return true;
			// The enum that owns the item becomes the map key; an item with no enclosing struct is
			// not recorded.
			RfStruct enumElement = enumValue.getEnclosingScope(RfStruct.class);
			if(enumElement == null) return true;

			// Creates the name set the first time an enum is seen. Names go into a set, so an item
			// used in several constraints is stored once.
			if (!enumItemNamesByStruct.containsKey(enumElement)) {
				enumItemNamesByStruct.put(enumElement, new HashSet<>());
			}
			enumItemNamesByStruct.get(enumElement).add(enumValue.getName());
			return true;
		}

		@Override
		public boolean visit(IHidObject object) {
			return collectEnumItem((RfHid) object);
		}
	}

	// Keyed by enum, holding the names of its items that are used in constraints; it is filled
	// only when the constraint option is on.
	Map<RfStruct, Set<String>> enumItemNamesByStruct = new HashMap<>();

	public Check_SVTB_5_9_8(OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		if (!onlyEnumItemsInConstraints) {
			for (RfStruct struct : project.getRfProject().getAllStructsUnionsEnums()) {
				if (!struct.isEnum()) continue;
				checkEnumValues(struct);
			}
		} else {
			for (RfNamedElement namedElement : project.getAllConstraints()) {
				if (isExcludedFile(namedElement.getFile())) continue;
				namedElement.visitHidObject(null, new LocalEnumItemsVisitor());
			}

			// Only enums with at least one referenced item are checked. This also guarantees the
			// map lookup in checkEnumValues finds a set.
			for(RfStruct struct : enumItemNamesByStruct.keySet()) {
				checkEnumValues(struct);
			}
		}
	}

	private void checkEnumValues(RfStruct enumElement) {

		if(isExcludedFile(enumElement.getFile()))
			return;

		// Gets the declaration assignments of the enum's items, such as D = 'b0x1. Each one is
		// reported at most once.
		List<IHidOperator> assignments = enumElement.getHidOperators(
								new HidOperatorQualifier[]{HidOperatorQualifier.IS_DECLARATION_ASSIGN},
								true,
								false);

		if(assignments == null)
			return;

		checkTimeout();
		for(IHidOperator assignment : assignments) {
			if(!(assignment instanceof RfHidOperator))
				continue;

			IHidObject lhValue = assignment.getLHValue();
			if(!(lhValue instanceof RfHidImplicit))
				continue;

			// In constraint mode, an item never referenced from a constraint is skipped even if
			// its value holds X or Z.
			if(onlyEnumItemsInConstraints
					&& !enumItemNamesByStruct.get(enumElement).contains(((RfHidImplicit) lhValue).getName()))
				continue;

			boolean foundForbiddenValue = false;
			// A hit needs only one numeric literal on the right-hand side; the first forbidden
			// literal ends the scan.
			for (IHid hid : assignment.getRHHids(EnumSet.of(HidFlatteningOption.IGNORE_HIDS))) {
				if (!(hid instanceof RfHidImplicit))
					continue;

				if (isForbiddenValue((RfHidImplicit) hid)) {
					foundForbiddenValue = true;
					break;
				}
			}

			if(foundForbiddenValue) {
				addHit(
						enumElement.getDeclaration().getParserPath(),
						assignment.getOccurrence(),
						"Do not assign forbidden values containing 'X' or 'Z' to the enum item '"
								+ ((RfHidImplicit)lhValue).getName() + "'!");
			}
		}
	}

	private boolean isForbiddenValue(RfHidImplicit hid) {

		// Only number literals are examined; identifiers or other operands on the right-hand side
		// never cause a hit.
		if(!hid.isNumber())
			return false;

		if(hid.getType() == 283)
			return false;

		// The match ignores case. For example, 'b0x1 upper-cases to 'B0X1, which contains X, and
		// 'z becomes 'Z.
		String value = hid.getName();
		if(value.toUpperCase().contains("X") || value.toUpperCase().contains("Z"))
			return true;

		return false;
	}

	// A null file is treated as not waived, so its enums are still checked.
	private boolean isExcludedFile(RfFileDef file) {
		if(file == null)
			return false;
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	// Clears the item map collected in constraint mode so that a later run starts empty.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		enumItemNamesByStruct.clear();
	}
}
