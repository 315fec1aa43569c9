/*
 * Reports simple assignments and port connections where both sides name fields whose declared
 * dimensions run in different directions. runCheck hands an AssignmentVisitor to the project-wide
 * walk, and checkAssignment relies on the scope and path stored through setHolder and
 * setParserPath. checkAssignment collects each field's packed and then unpacked range objects and
 * classifies each range as ascending or descending. It reports when the two ordered lists differ.
 * Any range it cannot classify cancels the check for that assignment.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.2.14")
@CheckID("R.1403")
@CheckName("R.1403")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.ASSIGNMENT, RuleLabel.RANGE})
@CheckTitle("Do not assign different endianness arrays")
@CheckDescription("This check flags assignments where the left part array has different endianess declaration then "
                + "the right part.\n\n"
                + "Example:\n"
                + "bit [7:0] A [0:3];\n"
                + "bit [7:0] B [3:0];\n"
                + "bit [7:0] C [0:3];\n"
                + "A = B;  \t\t\t\t\t// not allowed\n"
                + "A = C;\t\t\t\t\t// allowed\n\n"
                + "Check supports pre-waiving.")
public class Check_R_1403 extends OVMComplianceCheck {

	// Both placeholders are filled with the RfField objects' string forms, and the doubled quotes
	// render as literal single quotes.
	private static final String ENDIANNESS_MESSAGE = "Arrays ''{0}'' and ''{1}'' have different endianess declarations!";

	public Check_R_1403(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project == null) {
			return;
		}
		project.getRfProject().visitHidObject(project.getRfProject(), new AssignmentVisitor());
	}

	// Holds the current holder's scope and parser path as mutable state, so checkAssignment reads
	// whatever setHolder and setParserPath last stored.
	private class AssignmentVisitor implements IHidVisitor {

		private RfNamedElement scopeElement;
		private ParserPath path;

		/**
		 * Always returns true, so a skipped or reported assignment never stops the walk.
		 */
		public boolean checkAssignment(RfHidOperator assignment) {
			if (assignment == null) {
				return true;
			}

			// A null path is treated like a waived one and skipped.
			if (isPathAllowed(path)) {
				return true;
			}

			checkTimeout();

			// do not report checks in predefined elements
			if (scopeElement.isPredefined()) {
				return true;
			}

			// consider only simple assignments and port connections
			if (!assignment.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
					&& !assignment.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
				return true;
			}

			// Only the first right value is considered, and both sides must be direct references
			// resolving to fields; any other expression or element is skipped.
			IHidObject lhs = assignment.getLHValue();
			IHidObject rhs = assignment.getFirstRHValue();

			if (!(lhs instanceof RfHid && rhs instanceof RfHid)) {
				return true;
			}

			IRfNamedElement lhsElement = ((RfHid) lhs).getElement();
			IRfNamedElement rhsElement = ((RfHid) rhs).getElement();
			if (!(lhsElement instanceof RfField && rhsElement instanceof RfField)) {
				return true;
			}

			RfField lhsField = (RfField) lhsElement;
			// A field with no range objects has nothing to compare, so the assignment is skipped.
			List<IHidObject> lhsRanges = getIndexRanges(lhsField);
			if (lhsRanges.isEmpty()) {
				return true;
			}

			RfField rhsField = (RfField) rhsElement;
			List<IHidObject> rhsRanges = getIndexRanges(rhsField);
			if (rhsRanges.isEmpty()) {
				return true;
			}

			// all ranges must have the same endianness

			List<Boolean> lhsEndianness = new ArrayList<>();
			List<Boolean> rhsEndianness = new ArrayList<>();

			// for each range we first check if it is in [a; b] or [b; a] format
			// next we check if we successfully determined how it is ordered
			for (IHidObject range : lhsRanges) {
				// One unclassifiable range on either side cancels the whole comparison instead of
				// comparing a partial list.
				Boolean endianness = isAscendingRange(range);
				if (endianness == null) {
					return true;
				}
				lhsEndianness.add(endianness);
			}

			for (IHidObject range : rhsRanges) {
				Boolean endianness = isAscendingRange(range);
				if (endianness == null) {
					return true;
				}
				rhsEndianness.add(endianness);
			}

			// do not report if there is nothing to compare
			if (lhsEndianness.isEmpty() || rhsEndianness.isEmpty()) {
				return true;
			}

			// no hit if all is good
			if (lhsEndianness.equals(rhsEndianness)) {
				return true;
			}

			// List equality compares position by position, so a different dimension count also
			// yields a hit. For A = B in the description, A gives [false, true] from [7:0] then
			// [0:3], and B gives [false, false], so the assignment is reported.
			addHit(path, assignment.getOccurrence(),
					MessageFormat.format(ENDIANNESS_MESSAGE, lhsField, rhsField));

			return true;
		}

		/**
		 * Returns true for ascending, false for descending, and null when the range cannot be
		 * classified. Equal bounds such as [5:5] count as ascending, a dimension given as an
		 * implicit value counts as ascending, and any operator that is not a range or part select
		 * counts as descending.
		 */
		private Boolean isAscendingRange(IHidObject range) {

			if (range instanceof RfHidOperator) {

				if (((RfHidOperator) range).isRangeOrPartSelect()) {

					List<Integer> rangeBounds = getRangeBounds((RfHidOperator) range);
					if (rangeBounds == null || rangeBounds.size() != 2) {
						return null;
					}

					if (rangeBounds.get(0) <= rangeBounds.get(1)) {
						// [a; b] format
						return true;
					} else {
						// [b; a] format
						return false;
					}

				} else {
					// all other operators are considered not ascending
					return false;
				}

			} else if (range instanceof RfHidImplicit) {
				// implicit values are considered ascending
				return true;
			}

			return null;
		}

		/**
		 * Returns null unless both bounds are implicit values. If either name does not parse as an
		 * int, the error is logged and an empty list is returned; isAscendingRange treats that as
		 * unclassifiable because its size is not 2. Bounds are added only after both parse.
		 */
		private List<Integer> getRangeBounds(RfHidOperator range) {
			List<Integer> bounds = new ArrayList<>();

			IHidObject lhValue = range.getLHValue();
			IHidObject rhValue = range.getFirstRHValue();

			if (!(lhValue instanceof RfHidImplicit && rhValue instanceof RfHidImplicit)) {
				return null;
			}

			try {
				int lhBound = Integer.parseInt(((RfHidImplicit) lhValue).getName());
				int rhBound = Integer.parseInt(((RfHidImplicit) rhValue).getName());

				bounds.add(lhBound);
				bounds.add(rhBound);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return bounds;
		}

		/**
		 * Packed dimensions come before unpacked ones, so the order of this list is part of the
		 * comparison; dimensions without a range object are dropped.
		 */
		private List<IHidObject> getIndexRanges(RfAssociatedType field) {
			List<IHidObject> result = new ArrayList<>();

			DataType type = field.getDataType();
			if (type == null) {
				return result;
			}

			List<IndexType> allDimensions = getAllDimensions(type);
			if (allDimensions == null || allDimensions.isEmpty()) {
				return result;
			}

			for (var dimension : allDimensions) {

				IHidObject baseRangeObject = dimension.getRangeObject();
				if (baseRangeObject == null) {
					continue;
				}

				result.add(baseRangeObject);
			}

			return result;
		}

		private List<IndexType> getAllDimensions(DataType type) {
			List<IndexType> result = new ArrayList<>();

			if (type.getPackedDimension() != null) {
				result.addAll(type.getPackedDimension());
			}

			if (type.getUnpackedDimension() != null) {
				result.addAll(type.getUnpackedDimension());
			}

			return result;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.path = parserPath;
		}

		/**
		 * visit casts each visited object to this type.
		 */
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkAssignment((RfHidOperator) object);
		}

		/**
		 * Stores the holder's scope; the casts assume the holder is an RfHidHolder whose scope is
		 * an RfNamedElement.
		 */
		@Override
		public void setHolder(IHidHolder scope) {
			scopeElement = (RfNamedElement) ((RfHidHolder) scope).getScope();
		}

	}

	// Returns true to mean skip: null paths and pre-waived paths produce no hit.
	public boolean isPathAllowed(ParserPath hierarchyPath) {
		// ignore rule hits outside of a hierarchy path
		if (hierarchyPath == null) {
			return true;
		}

		// check if the hit is waived by a pre-waiver
		return project.getProjectWaivers().isPathWaived(hierarchyPath, this);
	}

}
