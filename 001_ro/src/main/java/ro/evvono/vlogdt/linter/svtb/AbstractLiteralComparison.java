/*
 * Finds comparison expressions in the project's semantic expression trees and hands their
 * classified operands to the subclass through reportLiteralComparison. runCheck first walks every
 * hid object with operatorVisitor, which keeps only operators whose type is in
 * comparisonOperators, and then walks the named elements with caseItemVisitor, which checks the
 * conditions of case and case-item blocks. Both paths skip waived paths and OVM files and call
 * checkTimeout before each comparison; the operator path also skips assignments, operators without
 * a named scope, and those inside a constraint or a `with` block. checkComparison either pairs up
 * the elements of two equal-length concatenations or classifies each side as one hid.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class AbstractLiteralComparison extends OVMComplianceCheck {

	/**
	 * classifyHid in this class yields only LITERAL, ENUM_ELEMENT, FIELD_WITH_ENUM_DATATYPE and
	 * UNDETERMINED; the other values are left for subclasses that override it.
	 */
	public enum Type {
		ENUM_ELEMENT, LITERAL, FIELD_WITH_ENUM_DATATYPE, UNDETERMINED, LITERAL_NULL, PRIMITIVE, LIST, OBJECT, PRIMITIVE_LIST
	}

    /**
     * Unmodifiable and shared by every getLHHids and getRHHids call in checkComparison.
     */
    private static final Set<HidFlatteningOption> flatteningOptions = Collections.unmodifiableSet(EnumSet
    		.of(
    				HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS
    				));
	
	/**
	 * With the declared default of true, checkComparison never tries the concatenation pairing and
	 * compares whole operand sides instead.
	 */
	@CheckParameter(name = "skipConcatenationComparison", description = "When true, comparisons of concatenation expressions will not be checked.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true", isVisible = false)
	private boolean skipConcatenationComparison;

	public AbstractLiteralComparison(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// operator types of the comparisons that get checked
	private final static Set<Integer> comparisonOperators = new HashSet<Integer>(
			Arrays.asList(new Integer[] { 
					482, 483, 484, 485, 502,
					504, 486, 487, 488,
					489 }));

	/**
	 * scope and parserPath are read from the HidOperatorVisitor base; every exit returns true,
	 * whether or not the operator was checked.
	 */
	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {
		@Override
		public boolean visit(HidOperator operator) {
			int operatorType = operator.getOperatorType();
			if (!comparisonOperators.contains(operatorType)) {
				return true;
			}

			// isInConstraintOrWith walks RfNamedElement scopes, so an operator whose scope is null
			// or of another kind is left alone.
			if (scope == null || !(scope instanceof RfNamedElement)) {
				return true;
			}

			if (operator.isAssignment()) {
				return true;
			}

			if (isExcludedPath(parserPath)) {
				return true;
			}

			if (isInConstraintOrWith((RfNamedElement) scope)) {
				return true;
			}

			if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) {
				return true;
			}

			checkTimeout();
			checkComparison(parserPath, operator);
			return true;
		}

		// Walks outward through getEnclosingScope until null; a comparison inside an action block
		// qualified WITH, which in turn sits in a function, returns true at that block, while one
		// in a plain function body reaches null and returns false.
		private boolean isInConstraintOrWith(RfNamedElement scope) {
			RfNamedElement directScope = scope;
			while (directScope != null) {
				if (directScope instanceof RfConstraint) {
					return true;
				}

				if (directScope instanceof RfActionBlock) {
					RfActionBlock rfActionBlock = (RfActionBlock) directScope;
					if (rfActionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH)) {
						return true;
					}
				}

				directScope = directScope.getEnclosingScope();
			}
			return false;
		};
	};

	/**
	 * Only action blocks that are a case or a case item are examined; their hid holder is walked
	 * with a new visitor whose parserPath field is filled only through setParserPath.
	 */
	IRfNamedElementVisitor caseItemVisitor = new IRfNamedElementVisitor() {

		@Override
		public boolean visit(RfNamedElement element) {
			if (!(element instanceof RfActionBlock)) {
				return true;
			}

			if (((RfActionBlock) element).isCase() || ((RfActionBlock) element).isCaseItem()) {
				final RfHidHolder hidHolder = element.getHidHolder();
				if (hidHolder == null) {
					return true;
				}

				hidHolder.visitHidObject(project.getRfProject(), new IHidVisitor<IHidObject>() {

					ParserPath parserPath;

					@Override
					public boolean visit(IHidObject hidObject) {
						// Keeps only operators marked as a case item condition; they reach the
						// same checkComparison with no operator type filter and no constraint or
						// `with` scope test.
						if (!(hidObject instanceof RfHidOperator) || !((RfHidOperator) hidObject).isCaseItemCondition())
							return true;

						if (isExcludedPath(parserPath)) {
							return true;
						}
						
						checkTimeout();

						if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) {
							return true;
						}

						checkComparison(parserPath, (RfHidOperator) hidObject);
						return true;
					}

					@Override
					public Class<IHidObject> getType() {
						return IHidObject.class;
					}

					@Override
					public void setParserPath(ParserPath parserPath) {
						this.parserPath = parserPath;
					}
				});
			}
			return true;
		}
	};

	/**
	 * An implicit hid not named "default" is a LITERAL; a hid referring to a field whose type,
	 * after following any alias chain, is an enum struct becomes ENUM_ELEMENT when the field is
	 * itself an enum element and FIELD_WITH_ENUM_DATATYPE otherwise, with the enum type as the
	 * pair value; anything else is UNDETERMINED with a null value.
	 */
	protected DVTPair<Type, Object> classifyHid(IHid hid) {
		if (hid instanceof RfHidImplicit && !hid.getName().equals("default")) {
			return new DVTPair<AbstractLiteralComparison.Type, Object>(Type.LITERAL, null);
		}
		
		if (hid instanceof RfHid && ((RfHid) hid).getElement() instanceof RfField) {
			RfField field = (RfField) ((RfHid) hid).getElement();
			// check if field has enum datatype
			IRfNamedElement associatedType = field.getAssociatedType();
			// Unwinds nested aliases, so a field declared with an alias of an alias of an enum
			// still resolves to the enum struct.
			while (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
			}
			if (associatedType instanceof RfStruct && ((RfStruct) associatedType).isEnum()) {
				return new DVTPair<AbstractLiteralComparison.Type, Object>(
						field.isEnumElement() ? Type.ENUM_ELEMENT : Type.FIELD_WITH_ENUM_DATATYPE, associatedType);
			}
		}
		return new DVTPair<AbstractLiteralComparison.Type, Object>(Type.UNDETERMINED, null);
	}
	
	private void checkComparison(ParserPath parserPath, HidOperator hidOperator) {
		IHid lh = null;
		DVTPair<Type, Object> lhl = null;
		IHid rh = null;
		DVTPair<Type, Object> rhl = null;

		DVTPair<ListContainer<IHidObject>, ListContainer<IHidObject>> concatenationPair = null;
		// The assignment runs only when skipConcatenationComparison is false; when a pair is
		// found, each aligned element pair is reported on its own and the whole-side comparison
		// below is not done.
		if (!skipConcatenationComparison && (concatenationPair = getConcatenationValues(hidOperator)) != null) {
			ListContainer<IHidObject> lvalues = concatenationPair.getKey();
			ListContainer<IHidObject> rvalues = concatenationPair.getValue();
			Iterator<IHidObject> liter = lvalues.iterator();
			Iterator<IHidObject> riter = rvalues.iterator();
			IHidObject k; IHidObject v;
			// Both iterators advance together, so a pair where either element is not an IHid is
			// skipped without shifting later pairs out of line; getConcatenationValues has already
			// made both lists the same size.
			while (liter.hasNext() && riter.hasNext()) {
				k = liter.next(); v = riter.next();
				if (!(k instanceof IHid && v instanceof IHid)) {
					continue;
				}
								
				IHid lhconcat = (IHid) k;
				DVTPair<Type, Object> peldebla = classifyHid(lhconcat);
				
				IHid rhconcat = (IHid) v;
				DVTPair<Type, Object> debla = classifyHid(rhconcat);
				
				reportLiteralComparison(parserPath, hidOperator, lhconcat, peldebla, rhconcat, debla);
			}
			
			return;
		}
		
        // A side is classified only when it flattens to exactly one hid; with zero or several
        // hids, such as a side holding two different signals, lh and lhl stay null and are passed
        // on as null.
        final Set<IHid> lhs = hidOperator.getLHHids(flatteningOptions);
		if (lhs != null && lhs.size() == 1) {
            lh = lhs.iterator().next();
            lhl = classifyHid(lh);
        }

        final Set<IHid> rhs = hidOperator.getRHHids(flatteningOptions);
		if (rhs != null && rhs.size() == 1) {
            rh = rhs.iterator().next();
            rhl = classifyHid(rh);
        }

		reportLiteralComparison(parserPath, hidOperator, lh, lhl, rh, rhl);
	}

	/**
	 * Returns the operands of a comparison between two concatenations with the same number of elements.
	 * 
	 * @param hidOperator the comparison operator
	 * @return DVTPair<lvalues,rvalues> or null
	 */
	private DVTPair<ListContainer<IHidObject>, ListContainer<IHidObject>> getConcatenationValues(HidOperator hidOperator) {
		// Both sides must be concatenation operators, the right one taken from the first
		// right-hand value; the operands of each are its right-hand values, and a null list or a
		// size mismatch such as {a, b} against {x, y, z} yields null.
		if (!(hidOperator.getLHValue() instanceof RfHidOperator)) {
			return null;
		}
		
		RfHidOperator lh = (RfHidOperator) hidOperator.getLHValue();
		if (!lh.isVLOGConcatenation(false)) {
			return null;
		}
		
		if (!(hidOperator.getFirstRHValue() instanceof RfHidOperator)) {
			return null;
		}
		
		RfHidOperator rh = (RfHidOperator) hidOperator.getFirstRHValue();
		if (!rh.isVLOGConcatenation(false)) {
			return null;
		}
		
		ListContainer<IHidObject> lvalues = lh.getRHValues();
		ListContainer<IHidObject> rvalues = rh.getRHValues();
		
		if (lvalues == null || rvalues == null) {
			return null;
		}
		
		if (lh.getRHValues().size() != rh.getRHValues().size()) {
			return null;
		}
		
		return new DVTPair<ListContainer<IHidObject>, ListContainer<IHidObject>>(lvalues, rvalues);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		// Operator comparisons are visited before case item conditions, so within one run their
		// reports come in that order.
		rfProject.visitHidObject(null, operatorVisitor);
		rfProject.accept(caseItemVisitor);
	}

	public boolean isExcludedPath(ParserPath path) {
		// A null path counts as excluded, which both visitors rely on to skip operators that have
		// no path.
		return (path == null) ? true : project.getProjectWaivers().isPathWaived(path, this);
	}

	/**
	 * 
	 * @param parserPath
	 * @param hidOperator
	 * @param lh
	 * @param lhl key: classification of the left operand, value: some extra info e.g. for enum datatype; null when the left operand is not a single hid
	 * @param rh
	 * @param rhl key: classification of the right operand, value: some extra info e.g. for enum datatype; null when the right operand is not a single hid
	 */
	protected abstract void reportLiteralComparison(ParserPath parserPath, HidOperator hidOperator, IHid lh, DVTPair<Type, Object> lhl,
			IHid rh, DVTPair<Type, Object> rhl);
}
