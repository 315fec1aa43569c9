/*
 * Reports assignments that fill a variable-sized array or queue from a concatenation instead of an
 * assignment pattern. runCheck walks every non-predefined project element whose file is not waived
 * and runs LocalHidVisitor over its HID objects. For each assignment whose left side resolves to
 * an RfListType with a variable-sized last unpacked dimension, the visitor checks the right-hand
 * values. An empty queue, an invalid assignment pattern (isAssignPatternValid) or an invalid
 * concatenation (isConcatValid) each trigger a report. The two validators recurse into each other,
 * and the first failure gives one report per assignment.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.4.1.6.1
 * 
 */
@CheckID("SVTB.4.1.6.1")
@CheckName("SVTB.4.1.6.1")
@CheckTitle("Do not assign array from concatenation")
@CheckDescription("Use array assignment patterns instead of concatenation for assigning arrays, dynamic arrays, associative arrays or queues.\n" +
		"Concatenation braces {...} are used to construct and deconstruct simple bit vectors.\n" +
		"Array assignment patterns '{...} are used to support the construction of arrays.\n" +
		"\n" +
		"Examples:\n" +
		"int arr1[], arr2[];\n" +
		"int arr3[][];\n" +
		"int q1[$], q2[$];\n" +
		"arr1 = {1, 2, 3};\t// not allowed\n" +
		"arr2 = '{4, 5, 6}; // allowed\n" +
		"arr1 = {arr2[0], arr2[1]}; // not allowed\n" +
		"arr3 ='{'{1,2}, '{3,4}}; // allowed\n" +
		"arr3 = '{{1,2}, {3,4}}; // not allowed\n" +
		"arr3[0] = '{3,4,5}; // allowed\n" +
		"arr3[0] = {3,4,5}; // not allowed\n" +
		"q1 = {7,8,9}; // not allowed\n" +
		"q1 = '{7,8,9}; // allowed\n" +
		"q2 = {q1[0:$-2], 10, q1[$-1]}; // not allowed\n" +
		"\n" +
		"Implementation Notes:\n" +
		"Concatenation is allowed only if the concatenated elements are queues or arrays:\n" +
		"int q1[$], q2[$], q3[$];\n" +
		"int arr1[], arr2[], arr3[];\n" +
		"int arr4[][];\n" +
		"q1 = {q2, q3}; // allowed\n" +
		"q1 = {q2, 10}; // not allowed\n" +
		"arr1 = {arr2, arr3}; // allowed\n" +
		"arr1 = {arr2, 5}; // not allowed\n" +
		"arr1 = {'{1,2}, '{3,4}}; // allowed\n" +
		"arr1 = {{1,2}, {3,4}}; // not allowed\n" +
		"\n" +
		"Check supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.ARRAY, RuleLabel.ASSIGNMENT, RuleLabel.CONCATENATION})
@CheckVersion("3.1")
public class Check_SVTB_4_1_6_1 extends OVMComplianceCheck {

	// When true, an empty-queue right-hand value is accepted in a declaration assignment of a
	// function argument, as decided by isDeclarationArgument.
	@CheckParameter(name = "allowAsDefaultValue", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "When true, empty concatenation is allowed as default value for method arguments.")
	private boolean allowAsDefaultValue;

	
	public Check_SVTB_4_1_6_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// This local shadows the inherited project field, so inside runCheck project is the
		// RfProject; a null one ends the run with no hits.
		RfProject project = this.project.getRfProject();
		if (project == null) {
			return;
		}
		// One visitor serves every element. Its parserPath and holderScope are replaced through
		// setParserPath and setHolder, so each visit reports against the values set last.
		final LocalHidVisitor visitor = new LocalHidVisitor();
		project.accept(element -> {
			// Predefined elements and elements without a file are skipped; the lambda returns true
			// on every path, so the walk always goes on.
			if (!element.isPredefined()) {
				RfFileDef rfFileDef = element.getFile();
				if (rfFileDef == null) {
					return true;
				}
				// A waived file path skips the whole element; isIgnoredPath also treats a null
				// path as waived.
				if (isIgnoredPath(rfFileDef.getParserPath()))
				 {
					return true;
				}
				element.visitHidObject(project, visitor);
			}
			return true;
		});
	}

	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {

		private ParserPath parserPath;
		/**
		 * MessageFormat replaces {0} with the kind-and-name prefix, giving e.g. Queue 'q1' is
		 * assigned from concatenation! when the target renders as q1.
		 */
		private static final String concatMessage = "{0} is assigned from concatenation!";
		
		/**
		 * Set from the holder's scope by setHolder; isDeclarationArgument reads it to tell whether
		 * the assignment sits in a function.
		 */
		private RfNamedElement holderScope;
		
		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			// The casts assume the holder is an RfHidHolder whose scope is an RfNamedElement.
			holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			if (!(object instanceof RfHidOperator)) {
				return true;
			}
			RfHidOperator operator = (RfHidOperator) object;
			if (!operator.isAssignment()) {
				return true;
			}

			// The timeout is checked once per assignment operator, before the type is resolved.
			checkTimeout();

			IRfNamedElement lhsType = resolveLhsType(operator);

			// A null type fails the instanceof test, so unresolved targets are never reported;
			// only list types whose last unpacked dimension is variable sized go on.
			if (!(lhsType instanceof RfListType) || !isVariableSized(((RfListType) lhsType).getUnpackedDimension())) {
				return true;
			}

			ListContainer<IHidObject> rhses = operator.getRHValues();
			if (rhses == null || rhses.isEmpty()) {
				return true;
			}

			// Built once per assignment, before the loop, so any hit from this operator carries
			// the same prefix.
			String mainMsg = describeArrayKind(lhsType) + " '" + HidUtils.toNiceString(operator.getLHValue()) + "'";

			for (IHidObject rhsSubHid : rhses) {
				// An empty queue on the right is reported at once, unless allowAsDefaultValue is
				// on and isDeclarationArgument holds; in that case only this value is skipped and
				// the loop goes on.
				if (rhsSubHid instanceof RfHidImplicit && ((RfHidImplicit) rhsSubHid).isEmptyQueue()) {
					if (allowAsDefaultValue && isDeclarationArgument(operator)) {
						continue;
					} else {
						addHits(this.parserPath, operator, operator.getQualifiers(), MessageFormat.format(concatMessage, mainMsg));
						return true;
					}
				}
				// Plain references, accesses and other implicit values are not concatenations and
				// pass.
				if (!(rhsSubHid instanceof RfHidOperator)) {
					continue;
				}
				RfHidOperator subOperator = (RfHidOperator) rhsSubHid;
				if (!subOperator.isConcatOrAssignPatternOperator()) {
					continue;
				}
				// Patterns and concatenations each go to their own validator; the first invalid
				// one reports through addHits and ends the visit, so one assignment gives one
				// message.
				if (subOperator.isAssignmentPattern()) {
					if (!isAssignPatternValid(subOperator)) {
						addHits(this.parserPath, operator, operator.getQualifiers(), MessageFormat.format(concatMessage, mainMsg));
						return true;
					}
				} else if (subOperator.isVLOGConcatenation(true)) {
					if (!isConcatValid(subOperator)) {
						addHits(this.parserPath, operator, operator.getQualifiers(), MessageFormat.format(concatMessage, mainMsg));
						return true;
					}
				}
			}
			return true;
		}
		
		
		/**
		 * True only when all of these hold: the enclosing scope is an RfFunction, the operator
		 * carries IS_DECLARATION_ASSIGN, the left side is an RfHidImplicit, and the function finds
		 * an argument for that name through getArgumentWithPrefix.
		 */
		private boolean isDeclarationArgument(RfHidOperator operator) {
			if (!(holderScope instanceof RfFunction)) {
				return false;
			}
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				return false;
			}
			RfFunction f = (RfFunction) holderScope;
			if (!(operator.getLHValue() instanceof RfHidImplicit)) {
				return false;
			}
			RfHidImplicit lhsHid = (RfHidImplicit) operator.getLHValue();
			if (f.getArgumentWithPrefix(lhsHid.getName(), 1) != null) {
				return true;
			}
			
			return false;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}
	
	/**
	 * Resolves the type of the operator's left-hand side.
	 */
	private IRfNamedElement resolveLhsType(RfHidOperator operator) {
		IHidObject hidObject = operator.getLHValue();
		
		// Only RfHid, RfHidAccess and RfHidImplicit targets are resolved; any other left side, or
		// none, gives null and the visit skips the assignment.
		if (hidObject == null || !(hidObject instanceof RfHid || hidObject instanceof RfHidAccess || hidObject instanceof RfHidImplicit)) {
			return null;
		}
		// An implicit target has no element to look up, so the operator's resolved type is used
		// instead; a missing or DummyDataType result gives null.
		if (hidObject instanceof RfHidImplicit) {
			ISDataAbstract constRHSData = operator.getOperatorResolvedType();
			if (constRHSData == null || constRHSData instanceof DummyDataType) {
				return null;
			}
			return SDataUtils.getDataType(constRHSData).getType();
		}
		// A select access takes its own associated type; any other access whose parent is an RfHid
		// is resolved through that parent.
		if (hidObject instanceof RfHidAccess && ((RfHidAccess) hidObject).isSelect()) {
			return ((RfHidAccess) hidObject).getAssociatedType();
		}
		if (hidObject instanceof RfHidAccess &&  ((RfHidAccess) hidObject).getParentHid() instanceof RfHid) {
			hidObject = ((RfHidAccess) hidObject).getParentHid();
		}
		if (!(hidObject instanceof RfHid)) {
			return null;
		}
		// The element must be a field; its declared type is returned, with a type alias resolved
		// through getResolvedType(true).
		IRfNamedElement namedElement = ((RfHid)hidObject).getElement();
		if (namedElement == null || !(namedElement instanceof RfField)) {
			return null;
		}
		IRfNamedElement type = ((RfField) namedElement).getAssociatedType();
		if (type instanceof RfTypeAlias) {
			return ((RfTypeAlias) type).getResolvedType(true);
		}
		return type;

	}
	
	
	// A null pattern counts as valid, while a pattern with no values is invalid. Each value must
	// be an implicit value, RfHid, RfHidAccess or operator. Nested patterns recurse, and a nested
	// concatenation is held to the stricter isConcatValid rules.
	private boolean isAssignPatternValid(RfHidOperator subOperator) {
		if (subOperator == null) {
			return true;
		}
		ListContainer<IHidObject> rhses = subOperator.getRHValues();
		if (rhses == null || rhses.isEmpty()) {
			return false;
		}
		for (IHidObject hidObject : rhses) {
			if (!(hidObject instanceof RfHidImplicit) && !(hidObject instanceof RfHid) && !(hidObject instanceof RfHidOperator) && !(hidObject instanceof RfHidAccess)) {
				return false;
			}
			if (!(hidObject instanceof RfHidOperator)) {
				continue;
			}
			RfHidOperator op = (RfHidOperator) hidObject;
			if (op.isVLOGConcatenation(true) && !isConcatValid(op)) {
				return false;
			}
			if (op.isAssignmentPattern() && !isAssignPatternValid(op)) {
				return false;
			}
			// For a ':' operator, only its right-hand values are inspected, and only the nested
			// patterns and concatenations among them; other operators pass.
			if (!op.getOperatorText().equals(":")) {
				continue;
			}
			ListContainer<IHidObject> subRhses = op.getRHValues();
			if (subRhses == null || subRhses.isEmpty()) {
				continue;
			}
			for (IHidObject subRhs : subRhses) {
				if (!(subRhs instanceof RfHidOperator)) {
					continue;
				}
				if (((RfHidOperator) subRhs).isAssignmentPattern() && !isAssignPatternValid((RfHidOperator) subRhs)) {
					return false;
				}
				if (((RfHidOperator) subRhs).isVLOGConcatenation(true) && !isConcatValid((RfHidOperator) subRhs)) {
					return false;
				}
			}
		}

		return true;
	}

	// Stricter than isAssignPatternValid. A null concatenation counts as valid and an empty one is
	// invalid. Each element must be an RfHid, RfHidAccess or RfHidOperator, so any other kind,
	// including RfHidImplicit, makes it invalid.
	private boolean isConcatValid(RfHidOperator subOperator) {
		if (subOperator == null) {
			return true;
		}
		ListContainer<IHidObject> rhses = subOperator.getRHValues();
		if (rhses == null || rhses.isEmpty()) {
			return false;
		}
		for (IHidObject hidObject : rhses) {
			if (!(hidObject instanceof RfHid) && !(hidObject instanceof RfHidAccess) && !(hidObject instanceof RfHidOperator)) {
				return false;
			}
			if (!(hidObject instanceof RfHidOperator)) {
				IRfNamedElement hidType = null;
				if (hidObject instanceof RfHid) {
					IRfNamedElement element = ((RfHid) hidObject).getElement();
					// A reference that does not resolve to a field is let through rather than
					// rejected.
					if (element == null || !(element instanceof RfField)) {
						continue;
					}
					hidType = ((RfField) element).getAssociatedType();
				}
				else if (hidObject instanceof RfHidAccess) {
					hidType = ((RfHidAccess) hidObject).getAssociatedType();
				}
				// Follows the alias chain through getAssociatedType until a non-alias type
				// remains.
				while (hidType instanceof RfTypeAlias) {
					hidType = ((RfTypeAlias) hidType).getAssociatedType();
				}
				// Each referenced element must be a list type. Queues pass outright; other lists
				// pass only if isVariableSized accepts their last unpacked dimension.
				if (hidType == null || !(hidType instanceof RfListType)) {
					return false;
				}
				if (!((RfListType) hidType).isQueue()) {
					if (!isVariableSized(((RfListType) hidType).getUnpackedDimension())) {
						return false;
					}
				}
				continue;
			}
			RfHidOperator op = (RfHidOperator) hidObject;
			// A nested operator leaves the concatenation valid only when it is a valid assignment
			// pattern.
			if (op.isAssignmentPattern() && isAssignPatternValid(op)) {
				continue;
			}
			if (!op.getOperatorText().equals(":")) {
				return false;
			}
			ListContainer<IHidObject> subRhses = op.getRHValues();
			if (subRhses == null || subRhses.isEmpty()) {
				continue;
			}
			for (IHidObject subRhs : subRhses) {
				if (!(subRhs instanceof RfHidOperator)) {
					continue;
				}
				if (((RfHidOperator) subRhs).isAssignmentPattern() && !isAssignPatternValid((RfHidOperator) subRhs)) {
					return false;
				}
				if (((RfHidOperator) subRhs).isVLOGConcatenation(true) && !isConcatValid((RfHidOperator) subRhs)) {
					return false;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if array is variable sized (ex: [$])
	 * @param string - string that represents the array dimensions
	 */
	public boolean isVariableSized(String string) {
		// Null or empty dimension text means the array is not variable sized.
		if (string == null || string.isEmpty()) {
			return false;
		}

		// Only the text from the last '[' is examined, so for "[3][$]" just "[$]" is judged.
		String lastDim = string.substring(string.lastIndexOf("["), string.length());
		// a last dimension without a range counts as variable sized
		int idx = lastDim.lastIndexOf(":");
		if (idx == -1) {
			return true;
		}
		String left = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, (CharSequence) lastDim.substring(1, idx), ""); // first index of the range
		String right = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, (CharSequence) lastDim.substring(idx + 1, lastDim.length() - 1), ""); // last index of the range

		// If either whitespace strip comes back null, the dimension is treated as variable sized.
		if (left == null || right == null) {
			return true;
		}

		// After whitespace is stripped, a range whose two bounds are the same text, such as "[ 0 :
		// 0 ]" giving "0" and "0", returns false.
		return !left.equals(right);
	}
	
	// Tests run in the order queue, dynamic, associative, so a type that matches more than one
	// gets the first label; other list types read "Array" and non-list types get an empty string.
	private String describeArrayKind(IRfNamedElement type) {
		if (!(type instanceof RfListType)) {
			return "";
		}
		if (((RfListType) type).isQueue()) {
			return "Queue";
		}
		if (((RfListType) type).isDynamicArray()) {
			return "Dynamic array";
		}
		if (((RfListType) type).isAssociativeArray()) {
			return "Associative array";
		}

		return "Array";
	}

	
	// A null path counts as waived, so elements without a parser path are skipped; otherwise the
	// project's waivers decide for this check.
	public boolean isIgnoredPath(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
