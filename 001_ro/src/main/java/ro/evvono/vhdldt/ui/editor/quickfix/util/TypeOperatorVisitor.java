/*
 * Visits operators and, when a hid on one side carries the given name, asks VhdlQuickFixUtil to
 * resolve the other side's hids against a one-element array holding the standard-logic type name.
 * The constructor fills that array, and getNature returns its only entry. visit casts each object
 * to HidOperator, the class that getType reports.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

public class TypeOperatorVisitor implements IHidVisitor {
	private String name;

	private String[] natureIds;

	public TypeOperatorVisitor(String name) {
		this.name = name;

		// natureIds holds exactly one entry, the name read from the shared VhdlQuickFixUtil
		// instance at construction, so getNature's index 0 is always present.
		this.natureIds = new String[] { VhdlQuickFixUtil.getInstance()
				.getStdLogicTypeName() };
	}

	@Override
	public void setHolder(IHidHolder holder) {
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
	}

	public boolean checkOperands(HidOperator operator) {
		Set lhsHids = operator
				.getLHHids(VhdlQuickFixUtil.IGNORED_FLATTENING_OPTIONS);
		Set rhsHids = operator
				.getRHHids(VhdlQuickFixUtil.IGNORED_FLATTENING_OPTIONS);

		// Non-hid entries are skipped. The loop ends at the first left-hand hid named like name
		// whose right-hand resolution returns true, or when the iterator runs out.
		for (Iterator lhsHidsIter = lhsHids.iterator(); true;) {
			if (!lhsHidsIter.hasNext())
				break;

			IHid lhsHid = (IHid) lhsHidsIter.next();
			if (!HidUtils.isHid(lhsHid))
				continue;

			if (lhsHid.getName().equals(name)) {
				boolean found = VhdlQuickFixUtil.getInstance()
						.resolveTypeNames(rhsHids, natureIds);
				if (found) {
					break;
				}
			}
		}

		// This mirrors the loop above with the sides swapped: a matching right-hand hid resolves
		// the left-hand set.
		for (Iterator rhsHidsIter = rhsHids.iterator(); true;) {
			if (!rhsHidsIter.hasNext())
				break;

			IHid rhsHid = (IHid) rhsHidsIter.next();
			if (!HidUtils.isHid(rhsHid))
				continue;

			if (rhsHid.getName().equals(name)) {
				boolean found = VhdlQuickFixUtil.getInstance()
						.resolveTypeNames(lhsHids, natureIds);
				if (found) {
					break;
				}
			}
		}

		// The result is true in every case, so visiting an operator never stops the traversal.
		return true;
	}

	public String getNature() {
		return natureIds[0];
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

	@Override
	public boolean visit(IHidObject objectHid) {
		return checkOperands((HidOperator) objectHid);
	}
}
