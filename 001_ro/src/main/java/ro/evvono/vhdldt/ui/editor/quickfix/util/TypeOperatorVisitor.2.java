package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * 
 * Checks if the operator contains an element of a particular type compared to a hid.  
 * 
 * 
 */
public class TypeOperatorVisitor implements IHidVisitor {

	private String name;
	private String[] expectedTypes;

	public TypeOperatorVisitor(String name) {
		// The expected type name is read once from the shared util when the visitor is created.
		expectedTypes = new String[] { VhdlQuickFixUtil.getInstance().getExpectedTypeName() };
		this.name = name;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		
	}
	
	@Override
	public void setHolder(IHidHolder holder) {
		
	}
	

	/**
	 * Both loops stop at their first match and the method returns false, so the traversal stops;
	 * otherwise it returns true and the traversal goes on.
	 */
	public boolean checkOperator(HidOperator operator) {
		//check if a left hand side hid has the expected name and the right hand side has hids of the expected types
		Set lhHids = operator.getLHHids(VhdlQuickFixUtil.HID_FILTER);
		Set rhHids = operator.getRHHids(VhdlQuickFixUtil.HID_FILTER);
		// The filtered hid sets are cast unchecked to IHid; non-hid entries are skipped by
		// HidUtils.isHid.
		for (IHid lhHid : (Set<IHid>) lhHids) {
			if (!HidUtils.isHid(lhHid)) {
				continue;
			}
			if (lhHid.getName().equals(name)) {
				if (VhdlQuickFixUtil.getInstance().containsHidOfTypes(rhHids, expectedTypes)) {
					return false;
				}
			}
		}

		//check if a right hand side hid has the expected name and the left hand side has hids of the expected types
		for (IHid rhHid : (Set<IHid>) rhHids) {
			if (!HidUtils.isHid(rhHid)) {
				continue;
			}
			if (rhHid.getName().equals(name)) {
				if (VhdlQuickFixUtil.getInstance().containsHidOfTypes(lhHids, expectedTypes)) {
					return false;
				}
			}
		}

		return true;
	}

	

	/**
	 * Returns the expectedType.
	 * 
	 * @return the expectedType
	 */
	public String getExpectedType() {
		return expectedTypes[0];
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

	

    @Override
    public boolean visit(IHidObject hidObject) {
        // The cast assumes only HidOperator objects arrive, as declared by getType.
        return checkOperator((HidOperator) hidObject);
    }
}
