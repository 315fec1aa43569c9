/*
 * Infers the type of a named element from operator expressions that use it. When the name stands
 * as an identifier on one side of an operator, the identifiers on the other side are passed to
 * MSDLQuickFixUtil.updateVarTypeFromHids, which may write a type name. The result builds up in a
 * one-slot array across visits and is read with getTypeName.
 */
package ro.evvono.msdldt.ui.editor.quickfix.util;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Helper visitor class that can be used in model to visit specific elements
 */
public class TypeOperatorVisitor implements IHidVisitor<HidOperator> {
	private String elementName;
	/**
	 * A one-element array so updateVarTypeFromHids can store a new name in place; it starts at the
	 * default so getTypeName has a value before any match.
	 */
	private String[] typeName = { MSDLQuickFixUtil.getDefaultTypeName() };

	public TypeOperatorVisitor(String elementName) {
		this.elementName = elementName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setHolder
	 * (ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder)
	 */
	public void setHolder(IHidHolder holder) {
		// Ignored; only the operators passed to visit are used.
		;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setParserPath
	 * (ro.evvono.dvt.model.reflection.ParserPath)
	 */
	public void setParserPath(ParserPath path) {
		;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(
	 * ro.evvono.dvt.model.reflection.semantic.extension.IHid)
	 */
	public boolean visit(HidOperator hid) {
		final Set<IHid> lhHids = hid.getLHHids(MSDLQuickFixUtil.FLATTENING_OPTIONS);
		final Set<IHid> rhHids = hid.getRHHids(MSDLQuickFixUtil.FLATTENING_OPTIONS);
		for (IHid lhHid : lhHids) {
			// A match on the left takes its type from the right-hand identifiers; the loop stops
			// at the first match whose update reports success.
			if (HidUtils.isHid(lhHid) && lhHid.getName().equals(elementName)) {
				if (MSDLQuickFixUtil.updateVarTypeFromHids(rhHids, typeName)) {
					break;
				}
			}
		}
		// Mirror case, with the type taken from the left side; this loop runs whatever the first
		// one found.
		for (IHid rhHid : rhHids) {
			if (HidUtils.isHid(rhHid) && rhHid.getName().equals(elementName)) {
				if (MSDLQuickFixUtil.updateVarTypeFromHids(lhHids, typeName)) {
					break;
				}
			}
		}
		// Always true, so the walk goes on to later operators.
		return true;
	}

	/**
	 * @return the typeName of hid
	 */
	public String getTypeName() {
		return typeName[0];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
	 */
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
