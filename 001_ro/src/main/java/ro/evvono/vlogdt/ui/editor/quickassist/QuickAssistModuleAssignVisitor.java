package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Collects, for a selected block of code, the continuous assigns in it and the fields given a
 * value at declaration, skipping operators outside the selection's file or inside the selection.
 */
public class QuickAssistModuleAssignVisitor implements IHidVisitor<RfHidOperator> {
	private int selectionStartOffset;
	private int selectionEndOffset;
	private ParserPath selectionParserPath;
	protected ParserPath parserPath;

	private Map<RfHidOperator, Set<IRfNamedElement>> elementsReferencedOutsideSelectionByAssign =
			new HashMap<RfHidOperator, Set<IRfNamedElement>>();

	private List<IHid> fieldsAssignedAtDeclaration = new ArrayList<IHid>();

	public QuickAssistModuleAssignVisitor(int selectionStartOffset, int selectionEndOffset, ParserPath selectionParserPath) {
		this.selectionStartOffset = selectionStartOffset;
		this.selectionEndOffset = selectionEndOffset;
		this.selectionParserPath = selectionParserPath;
	}

	/* (non-Javadoc)
	 * @see IHidVisitor#visit(IHidObject)
	 */
	@Override
	public boolean visit(RfHidOperator hidOperator) {
		//operators which includes the selected block should be kept
		if(selectionStartOffset >= hidOperator.getOpenBoundary() &&
				selectionEndOffset <= hidOperator.getCloseBoundary()) {
			return true;
		}
		//if this qualifier is not declared in the same file, return false - dependent variable
		if(! parserPath.equals(selectionParserPath)) {
			// Operators from another file are not descended into.
			return false;
		}
		//all operators inside the selected block should be removed
		if(DVTQuickFixUtil.isOperatorInRange(hidOperator, selectionStartOffset, selectionEndOffset)) {
			// Operators inside the selection are pruned here, so they are never recorded.
			return false;
		}

		// record the fields assigned at declaration like: wire x = 0;
		if(hidOperator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
			Set<IHid> lhHids = hidOperator.getLHHids(HidFlatteningOption.NONE_EXCLUDED);
			if(lhHids == null) {
				// Without left-hand ids the declaration records nothing but traversal continues.
				return true;
			}
			fieldsAssignedAtDeclaration.addAll(lhHids);
		}

		//we care and choose to move only continuous assign statements
		if(! hidOperator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN)) {
			return true;
		}

		//for all operators that are in the moved block, store the elements
		Set<IRfNamedElement> setOfAssign = getElementsReferencedOutsideSelectionByAssign().get(hidOperator);
		if(setOfAssign == null) {
			setOfAssign = new HashSet<IRfNamedElement>();
			getElementsReferencedOutsideSelectionByAssign().put(hidOperator, setOfAssign);
		}
		// Both sides are stored, so the set holds every element the assign reads or writes.
		for(IHid hid : hidOperator.getLHHids(HidFlatteningOption.NONE_EXCLUDED)) {
			setOfAssign.add(hid.getElement());
		}
		for(IHid hid : hidOperator.getRHHids(HidFlatteningOption.NONE_EXCLUDED)) {
			setOfAssign.add(hid.getElement());
		}
		return true;
	}

	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public Map<RfHidOperator, Set<IRfNamedElement>> getElementsReferencedOutsideSelectionByAssign() {
		return elementsReferencedOutsideSelectionByAssign;
	}

	/**
	 * @return the fieldsAssignedAtDeclaration
	 */
	public List<IHid> getFieldsAssignedAtDeclaration() {
		return fieldsAssignedAtDeclaration;
	}

}
