/*
 * Reports member or index keys that repeat within one assignment pattern on the right side of an
 * assignment. This applies only when the assignment's left side resolves to a struct or list type.
 * runCheck visits every non-predefined project element whose file exists and is not waived. It
 * passes one shared LocalHidVisitor to that element's HID traversal. For each assignment, the
 * visitor resolves the target type through resolveLhsElement, then gathers pattern keys per
 * pattern in a set. Each repeat is reported at the outer assignment's occurrence, under the path
 * the visitor received through setParserPath.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Rule: There should not be duplicate structure/array patterns keys.
 */
@CheckVersion("20.1.36")
@CheckID("SVTB.9.3")
@CheckName("SVTB.9.3")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.STRUCT, RuleLabel.ARRAY })
@CheckTitle("Do not use the same structure/array pattern key in assignment patterns")
@CheckDescription("This check flags duplicate structure/array pattern key in the same assignment pattern.\n"
		+ "Example:\n"
		+ "struct { int x, y; } s = '{x: 0, y: 0, x: 0}; // NOT ALLOWED\n"
		+ "int array[10] = '{3: 1, 3: 2, default: 0}; // NOT ALLOWED\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_9_3 extends OVMComplianceCheck {

	public Check_SVTB_9_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// Without a project model there is nothing to traverse, so the check ends with no hits.
		if (rfProject == null) {
			return;
		}

		// One visitor instance serves all elements. Its only state, parserPath, comes from
		// setParserPath, not from the file looked up below.
		LocalHidVisitor localHidVisitor = new LocalHidVisitor();
		rfProject.accept(element -> {
			// Predefined elements are skipped, and every branch of the lambda returns true.
			if (!element.isPredefined()) {
				RfFileDef file = element.getFile();
				// Without a file there is no path to test for waivers, so the element is skipped.
				if (file == null) {
					return true;
				}
				if (isWaived(file.getParserPath())) {
					return true;
				}
				element.visitHidObject(rfProject, localHidVisitor);
			}
			return true;
		});
	}

	/**
	 * @param parserPath path of the file to check
	 * @return true if the path is null or the file at the given path is waived
	 *         for this check
	 */
	public boolean isWaived(ParserPath parserPath) {
		if (parserPath == null)
			return true;
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {

		/**
		 * The duplicated key text is appended to this prefix, for example "...duplicate
		 * member/index key: x".
		 */
		private static final String DUPLICATE_KEY_MESSAGE = "Assignment pattern contains duplicate member/index key: ";
		/**
		 * The hits added in visit carry this path, so they are reported against whatever file
		 * setParserPath last supplied.
		 */
		private ParserPath parserPath;

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			if (!(hidObject instanceof RfHidOperator)) {
				return true;
			}

			RfHidOperator hidOperator = (RfHidOperator) hidObject;
			// Only assignment operators can carry a pattern on their right side; everything else
			// is passed over.
			if (!hidOperator.isAssignment()) {
				return true;
			}

			// Timeout polling happens only for assignments, after the cheapest filters.
			checkTimeout();

			IRfNamedElement lhsElement = resolveLhsElement(hidOperator);
			// Targets whose resolved type is neither a struct nor a list type, or that resolve to
			// null, are not checked.
			if (!(lhsElement instanceof RfStruct) && !(lhsElement instanceof RfListType)) {
				return true;
			}

			ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return true;
			}

			for (IHidObject rhValue : rhValues) {
				// A right-hand value that is not an operator ends the whole assignment with return
				// true, skipping any later values. A non-pattern operator only moves on to the
				// next value.
				if (!(rhValue instanceof RfHidOperator)) {
					return true;
				}

				RfHidOperator assignmentPattern = (RfHidOperator) rhValue;
				if (!assignmentPattern.isAssignmentPattern()) {
					continue;
				}

				ListContainer<IHidObject> patternValues = assignmentPattern.getRHValues();
				if (patternValues == null || patternValues.isEmpty()) {
					continue;
				}

				// A fresh set is made per pattern, so equal keys in two different patterns of the
				// same assignment are not flagged.
				Set<String> keys = new HashSet<String>();
				for (IHidObject patternValue : patternValues) {
					if (!(patternValue instanceof RfHidOperator)) {
						continue;
					}

					RfHidOperator patternOperator = (RfHidOperator) patternValue;
					// Only pattern-value operators hold a key, which is read as their left-hand
					// value.
					if (!patternOperator.hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER)) {
						continue;
					}

					IHidObject keyObject = patternOperator.getLHValue();
					if (keyObject == null) {
						continue;
					}

					String keyText = null;
					if (keyObject instanceof RfHidImplicit) {
						keyText = ((RfHidImplicit) keyObject).getName();
					}
					// RfHid is tested after RfHidImplicit, so its name wins if an object matches
					// both. Keys of neither kind yield null and are skipped below.
					if (keyObject instanceof RfHid) {
						keyText = ((RfHid) keyObject).getName();
					}

					if (keyText == null) {
						continue;
					}

					// For keys x, y, x, the third key finds x already in the set and adds one hit.
					// A fourth x would add another, so each repeat after the first reports once.
					if (keys.contains(keyText)) {
						// The hit points at the outer assignment's occurrence, not at the repeated
						// key.
						addHit(parserPath, hidOperator.getOccurrence(),
								DUPLICATE_KEY_MESSAGE + keyText);
					}
					// Adding after the test keeps the first occurrence unreported. Re-adding a
					// name already in the set leaves it unchanged.
					keys.add(keyText);
				}
			}
			return true;
		}

		/**
		 * Resolves the type declared for the assignment target, or returns null when it cannot be
		 * found. It tries, in order: implicit targets through the operator's resolved type, select
		 * accesses through their own type, other accesses through their parent HID, and finally
		 * fields through their declared type.
		 */
		private IRfNamedElement resolveLhsElement(RfHidOperator hidOperator) {
			IHidObject lhval = hidOperator.getLHValue();
			if (lhval == null) {
				return null;
			}
			if (!(lhval instanceof RfHid) && !(lhval instanceof RfHidAccess) && !(lhval instanceof RfHidImplicit)) {
				return null;
			}

			if (lhval instanceof RfHidImplicit) {
				ISDataAbstract operatorResolvedType = hidOperator.getOperatorResolvedType();
				// A missing or DummyDataType resolved type means the target type is unknown, so
				// the assignment is not checked.
				if (operatorResolvedType == null || operatorResolvedType instanceof DummyDataType) {
					return null;
				}
				return SDataUtils.getDataType(operatorResolvedType).getType();
			}

			// A select access carries its own associated type, which is returned as is without
			// alias resolution.
			if (lhval instanceof RfHidAccess && ((RfHidAccess) lhval).isSelect()) {
				return ((RfHidAccess) lhval).getAssociatedType();
			}

			// A non-select access falls back to its parent HID only when that parent is an RfHid.
			// Otherwise the access stays and fails the RfHid test below.
			if (lhval instanceof RfHidAccess && ((RfHidAccess) lhval).getParentHid() instanceof RfHid) {
				lhval = ((RfHidAccess) lhval).getParentHid();
			}

			if (!(lhval instanceof RfHid)) {
				return null;
			}

			IRfNamedElement element = ((RfHid) lhval).getElement();
			// Only a resolved field has a declared type to inspect; any other element yields null.
			if (element == null || !(element instanceof RfField)) {
				return null;
			}

			IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
			// A type alias is resolved so that a typedef naming a struct or list type is still
			// recognised by the caller.
			if (associatedType instanceof RfTypeAlias) {
				return ((RfTypeAlias) associatedType).getResolvedType(true);
			}
			return associatedType;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
}
