/*
 * Flags assignments to queues whose right side uses an array part select, an empty-queue value,
 * concatenation or an assignment pattern instead of queue methods. runCheck visits each
 * non-predefined element outside waived files and walks its hierarchical identifiers with one
 * shared LocalHidVisitor. That visitor keeps the parser path given through setParserPath for the
 * hits it records. visit narrows the walk to assignment operators whose left side
 * isQueueAssignment accepts, then inspects each right-hand value in order. checkAssignmentPattern
 * and checkConcatenation call each other to validate nested patterns and concatenations. The
 * allowQueueConcatenation parameter decides whether a concatenation is flagged outright or only
 * when one of its operands is not a queue or an array with unpacked dimensions.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("SVTB.6.7.4")
@CheckName("SVTB.6.7.4")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARRAY,
		RuleLabel.CONCATENATION, RuleLabel.SELECT})
@CheckTitle("Use queue methods rather than unpacked array concatenation or array part select")
@CheckDescription(
		"This rule checks that all queues are updated using specific methods:\n" +
				"[queue].insert(), [queue].delete(), [queue].pop_front(), [queue].pop_back(), [queue].push_front(), [queue].push_back()\n" +
				"instead of unpacked array concatenation or array part select.\n" +
				"Queue methods are more clear, more maintainable, and more readable than unpacked array concatenation or array part select.\n" +
				"\n" +
				"Use this code as a guide:\n" +
				"int q[$];\n" +
				"int old_q[$];\n" +
				"int e, pos, junk;\n" +
				"// NOT ALLOWED // ALLOWED\n" +
				"q = { q, 6 }; // q.push_back(6)\n" +
				"q = { e, q }; // q.push_front(e)\n" +
				"q = q[1:$]; // q.pop_front(junk) or q.delete(0)\n" +
				"q = q[0:$-1]; // q.pop_back(junk) or q.delete(q.size-1)\n" +
				"q = { q[0:pos-1], e, q[pos:$] }; // q.insert(pos, e)\n" +
				"q = { q[0:pos], e, q[pos+1:$] }; // q.insert(pos+1, e)\n" +
				"q = {'}; // q.delete()\n" +
				"\n" +
				"Direct indexing of individual elements is allowed:\n" +
				"e = q[ndx];\n" +
				"q[ndx] = e;\n" +
				"Likewise, direct array assignment from a queue is allowed:\n" +
				"q = old_q;\n" +
				"\n" +
				"// IFF allowQueueConcatenation = true\n" +
				"int q1[$], q2[$], q3[$];\n" +
				"int arr1[], arr2[];\n" +
				"q1 = {q2, q3}; // allowed\n" +
				"q1 = {q2, 5}; // not allowed\n" +
				"q1 = {arr1, arr2}; // allowed\n" +
				"q1 = {arr1, 3}; // not allowed\n" +
				"q1 = {q1, arr1}; // allowed\n" +
				"\n" +
				"Check supports pre-waiving.")
public class Check_SVTB_6_7_4 extends OVMComplianceCheck {

	// Declared as an optional boolean check parameter with default false; while false, any
	// concatenation on the right side of a queue assignment is a hit.
	@CheckParameter(	name = "allowQueueConcatenation", type = CheckParameterType.BOOLEAN, defaultValue = "false", 
			required = CheckParameterRequired.OPTIONAL, description = "When true, queues can be updated using unpacked array concatenation of other queues or arrays.")
	private boolean allowQueueConcatenation;

	
	public Check_SVTB_6_7_4(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void runCheck() {

		RfProject crtProject = project.getRfProject();

		// Without a reflection project there is nothing to walk and the check records nothing.
		if(null == crtProject)
		{
			return;
		}
		// One visitor instance serves every element, so its parserPath field is state shared
		// across all the per-element walks.
		LocalHidVisitor hidVisitor = new LocalHidVisitor();

		crtProject.accept((rfElement) -> {

			// Predefined elements are never checked, and the waiver test is made on each element's
			// own file.
			if (!rfElement.isPredefined())
			{
				if(isWaived(rfElement.getFile()))
				{
					return true;
				}
				rfElement.visitHidObject(crtProject, hidVisitor);
			}

			return true;

		});

	}

	final private class LocalHidVisitor implements IHidVisitor<IHidObject> {

		private static final String QUEUE_METHODS_MESSAGE = "Array literal assignments used instead of queue methods!";
		/**
		 * In checkConcatenation, MessageFormat replaces {0} with the offending operand's name or
		 * printed access text.
		 */
		private static final String NON_ARRAY_CONCAT_MESSAGE = "Array literal assignments used instead of queue methods, concatenation is allowed only for queues and arrays, {0} is neither!";

		private ParserPath parserPath;

		@Override
		public void setParserPath(ParserPath parserPath) {

			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidObject) {

			// return if this is not an operator
			if(!(hidObject instanceof RfHidOperator)) {
				return true;
			}

			// return when the operator is not "="
			RfHidOperator operator = (RfHidOperator)hidObject;
			// Only assignment operators continue; checkTimeout runs after these two type filters,
			// so it is called only for assignments.
			if(!operator.isAssignment()) {
				return true;
			}

			checkTimeout();

			// check whether this is assignment to a queue
			if(!isQueueAssignment(operator)) {
				return true;
			}

			// A queue assignment with no right-hand values has nothing to inspect and passes.
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if(null == rhValues || true == rhValues.isEmpty())
			{
				return true;
			}

			// Values are tested in order. The first value that trips a rule ends the visit; values
			// after it are not examined.
			for(IHidObject hidElementValue: rhValues)
			{
				//array part select used for this queue
				if(hidElementValue instanceof RfHidAccess && ((RfHidAccess)hidElementValue).isSelect())
				{
					// A select counts as a part select only when one of its select objects is a
					// range or part-select operator. In the description's q = q[1:$] this records
					// a hit, while a plain index like q[ndx] does not.
					for(IHidObject selectObject: ((RfHidAccess)hidElementValue).getSelects())
					{
						if(selectObject instanceof RfHidOperator && 
								((RfHidOperator)selectObject).isRangeOrPartSelect())
						{
							addHits(parserPath, operator, operator.getQualifiers(), QUEUE_METHODS_MESSAGE);
							return true;
						}
					}
				}

				// empty queue used for the right hand-side
				if(hidElementValue instanceof RfHidImplicit && ((RfHidImplicit)hidElementValue).isEmptyQueue())
				{
					// An empty-queue value on the right side stands in for a delete and is
					// reported on the whole assignment.
					addHits(parserPath, operator, operator.getQualifiers(), QUEUE_METHODS_MESSAGE);
					return true;
				}

				//assignment pattern used for this queue
				if(!(hidElementValue instanceof RfHidOperator ) 
						|| !((RfHidOperator)hidElementValue).isConcatOrAssignPatternOperator())
				{
					// Values that are neither concatenations nor assignment patterns, such as a
					// plain queue-to-queue assignment, are allowed and skipped.
					continue;
				}

				//allowQueueConcatenation parameter is false and it's a concatenation on RHS
				if(!allowQueueConcatenation && ((RfHidOperator)hidElementValue).isVLOGConcatenation(true))
				{
					// With the parameter false, any concatenation is reported at once, as in q =
					// {q, 6}, without looking at its operands.
					addHits(parserPath, operator, operator.getQualifiers(), QUEUE_METHODS_MESSAGE);
					return true;
				}

				//check if assignment pattern is used correctly
				if(((RfHidOperator)hidElementValue).isAssignmentPattern() && false == checkAssignmentPattern((RfHidOperator)hidElementValue))
				{
					// A failing pattern ends the visit. Any hits were recorded inside the helper,
					// which records none for an empty pattern or an element of an unknown kind.
					return true;
				}

				//check for the concatenation
				if(((RfHidOperator)hidElementValue).isVLOGConcatenation(true) && false == checkConcatenation((RfHidOperator)hidElementValue))
				{
					// A concatenation reaches here only when allowQueueConcatenation is true;
					// checkConcatenation then decides by operand types and records its own hit on
					// failure.
					return true;
				}
			}

			return true;
		}

		/**
		 * Returns true when every pattern element is an implicit, identifier, operator or access
		 * value and every nested concatenation or pattern passes. A null operator passes, while an
		 * empty one fails. A nested failure is reported again on the nested operator, on top of
		 * any hit the nested check recorded itself.
		 */
		private boolean checkAssignmentPattern(RfHidOperator operator) {

			if(null == operator)
			{
				return true;
			}

			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if(null == rhValues || true == rhValues.isEmpty())
			{
				return false;
			}

			for(IHidObject hidElementValue: rhValues)
			{
				if(!(hidElementValue instanceof RfHidImplicit) && 
						!(hidElementValue instanceof RfHid) && 
						!(hidElementValue instanceof RfHidOperator) &&
						!(hidElementValue instanceof RfHidAccess))
				{
					// Any other kind of element fails the pattern without a hit being recorded
					// here.
					return false;
				}

				//check for assignment pattern/concatenation inside
				if(hidElementValue instanceof RfHidOperator)
				{
					RfHidOperator subOperator = (RfHidOperator) hidElementValue;
					if(subOperator.isVLOGConcatenation(true) && false == checkConcatenation(subOperator))
					{
						addHits(parserPath, subOperator, subOperator.getQualifiers(), QUEUE_METHODS_MESSAGE);
						return false;
					}
					if(subOperator.isAssignmentPattern() && false == checkAssignmentPattern(subOperator))
					{
						addHits(parserPath, subOperator, subOperator.getQualifiers(), QUEUE_METHODS_MESSAGE);
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * Returns true when each operand is an identifier or access whose type, after unwrapping
		 * aliases, is a queue or has a non-empty unpacked dimension. Otherwise it fails with a hit
		 * on the concatenation. An empty operand list fails without a hit, and a null operator
		 * passes.
		 */
		private boolean checkConcatenation(RfHidOperator operator) {

			if(null == operator)
			{
				return true;
			}

			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if(null == rhValues || true == rhValues.isEmpty())
			{
				return false;
			}

			IRfNamedElement fieldElement = null;
			String fieldElementName = "";

			for(IHidObject hidElementValue: rhValues)
			{
				// Reset for each operand so a type resolved for an earlier operand never carries
				// over; the name is not reset.
				fieldElement = null;

				// Operands that are not identifiers, accesses or operators fail the whole
				// concatenation immediately.
				if(!(hidElementValue instanceof RfHid) && !(hidElementValue instanceof RfHidAccess) && !(hidElementValue instanceof RfHidOperator))
				{
					addHits(parserPath, operator, operator.getQualifiers(), QUEUE_METHODS_MESSAGE);
					return false;
				}

				if(hidElementValue instanceof RfHidOperator)
				{
					RfHidOperator subOperator= (RfHidOperator) hidElementValue;
					// A nested operator ends the loop either way. If it is a passing assignment
					// pattern, true is returned at once without examining later operands; any
					// other nested operator fails the concatenation.
					if(subOperator.isAssignmentPattern() && true == checkAssignmentPattern(subOperator))
					{
						return true;
					}
					addHits(parserPath, operator, operator.getQualifiers(), QUEUE_METHODS_MESSAGE);
					return false;
				}

				if(hidElementValue instanceof RfHid)
				{
					IRfNamedElement namedElement = ((RfHid) hidElementValue).getElement();

					// Identifiers with no element, or whose element is not a field, are skipped
					// rather than reported.
					if(null == namedElement)
					{
						continue;
					}

					if(!(namedElement instanceof RfField))
					{
						continue;
					}

					fieldElement = ((RfField)namedElement).getAssociatedType();
					fieldElementName = namedElement.getName();
				}
				else if(hidElementValue instanceof RfHidAccess)
				{
					fieldElement = ((RfHidAccess)hidElementValue).getAssociatedType();
					// For an access, the reported name is its printed form from HidUtils rather
					// than a plain field name.
					fieldElementName = HidUtils.toNiceString(hidElementValue); 
				}

				// Aliases are unwrapped in a loop until a non-alias type, or null, is reached.
				while(fieldElement instanceof RfTypeAlias)
				{
					fieldElement = ((RfTypeAlias)fieldElement).getAssociatedType();
				}

				boolean isQueue = fieldElement instanceof RfListType && ((RfListType)fieldElement).isQueue();
				// An operand passes if its underlying list type is a queue or has a non-empty
				// unpacked dimension; both flags are false for any type that is not an RfListType.
				boolean hasUnpackedDimensions = fieldElement instanceof RfListType && null != ((RfListType)fieldElement).getUnpackedDimension() && 
						true != ((RfListType)fieldElement).getUnpackedDimension().isEmpty();

				// allow queues/arrays only
				if(null == fieldElement || false == isQueue && false == hasUnpackedDimensions)
				{
					// An access whose associated type is null also lands here and is reported with
					// its printed name.
					addHits(parserPath, operator, operator.getQualifiers(), MessageFormat.format(NON_ARRAY_CONCAT_MESSAGE, fieldElementName));
					return false;
				}
			}

			return true;
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class<IHidObject> getType() {
			// The raw cast lets the class literal satisfy the generic return type.
			return (Class)IHidObject.class;
		}

	}
	// Decides whether the left side of an assignment has queue type, testing in order. An implicit
	// left side is judged by the operator's resolved type, and a select by its associated type.
	// Any other access is replaced by its parent identifier, and an identifier is judged by its
	// field's associated type, unwrapping one alias level.
	protected boolean isQueueAssignment(RfHidOperator operator) {

		IHidObject lhValue = operator.getLHValue();
		if(null == lhValue || !(lhValue instanceof RfHid || lhValue instanceof RfHidAccess || lhValue instanceof RfHidImplicit))
		{
			return false;
		}

		if(lhValue instanceof RfHidImplicit)
		{
			ISDataAbstract operatorResolvedType = operator.getOperatorResolvedType();
			// A null resolved type, or a DummyDataType, yields false.
			if(null != operatorResolvedType && !(operatorResolvedType instanceof DummyDataType))
			{
				return RfListType.isQueue(SDataUtils.getDataType(operatorResolvedType).getType());
			}
			return false;
		}

		if(lhValue instanceof RfHidAccess && ((RfHidAccess) lhValue).isSelect())
		{
			return RfListType.isQueue(((RfHidAccess) lhValue).getAssociatedType());
		}

		// A non-select access is judged by its parent only when that parent is an RfHid; otherwise
		// the test below rejects it.
		if(lhValue instanceof RfHidAccess && ((RfHidAccess)lhValue).getParentHid() instanceof RfHid)
		{
			lhValue = ((RfHidAccess)lhValue).getParentHid();
		}

		if(!(lhValue instanceof RfHid))
		{
			return false;
		}

		IRfNamedElement element = ((RfHid) lhValue).getElement();
		if(null == element || !(element instanceof RfField))
		{
			return false;
		}

		IRfNamedElement associatedType = ((RfField)element).getAssociatedType();
		// Only one alias level is unwrapped here, unlike the unwrapping loop in
		// checkConcatenation.
		if(null != associatedType && 
				(RfListType.isQueue(associatedType) || 
						associatedType instanceof RfTypeAlias && 
						RfListType.isQueue(((RfTypeAlias)associatedType).getAssociatedType())))
		{
			return true;
		}

		return false;
	}
	
	private boolean isWaived(RfFileDef rfFileDef) {
		
		if(rfFileDef == null) 
		{
			return false;
		}
		
		// Waivers are matched on the file's parser path for this particular check.
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
