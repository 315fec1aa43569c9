/*
 * Coverage element built on RfVar. Its signature text is chosen by kind: a regular item, a cross
 * or a transition. Type resolution does nothing here, and equality also accepts a field of the
 * same owner struct with the same name.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfCoverItem extends RfVar {

	/**
	 * Defaults to a regular item until setKind changes it.
	 */
	private int kind = 0;
	private List<String> coverCrossItems;

	public RfCoverItem(RfProject proj, RfModule module, RfStruct owner, String name, WrapperType type, boolean forceNew) {
		super(proj, module, owner, name, type, forceNew);
	}

	public RfCoverItem(RfProject proj, String itemName) {
		super(proj, itemName);
	}

	@Override
	public String getSignature() {
		switch (kind) {
			case 0:
				// For a type kind of 13, angle brackets are escaped as HTML entities. For example,
				// int with list depth 2 becomes "coverage item x : list of list of int".
				String assocType = getAssociatedFullTypeName();
				if (assocType != null && getAssociatedTypeKind() == 13)
					assocType = assocType.replace("<", "&lt;").replace(">", "&gt;");
				// Each pass wraps the current text, so depth n adds n "list of" prefixes.
				for (int i = 0; i < getAssociatedTypeList(); i++)
					assocType = DVTStringUtil.concat("list of ", assocType); //$NON-NLS-1$
				return "coverage item " + getName() + (assocType == null ? "" : " : " + assocType); //$NON-NLS-1$
			case 1:
				return "coverage cross" + " " + getName(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Kind 2 and any other value except 0 and 1 produce the transition text.
		return "coverage transition" + " " + getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reports false and resolves nothing.
	 */
	@Override
	public boolean resolveType(boolean resolveOffsets, ParserPath parserPath, RfProject proj, IRfScope scopeParent) {
		return false;
	}
	
	@Override
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	@Override
	public void setCoverCrossItems(List<String> internalFields) {
		coverCrossItems = internalFields;
	}
	
	public List<String> getCoverCrossItems() {
		return coverCrossItems;
	}
	
	/**
	 * 0 - regular item <br>
	 * 1 - coverage cross <br>
	 * 2 - coverage transition
	 */
	@Override
	public int getKind() {
		return kind;
	}
	
	@Override
	public boolean checkEquals(Object subType) {
		// The owner struct is compared by identity and the name by equals; everything else goes to
		// RfVar.
		if (subType instanceof RfField && ((RfField) subType).getParentStruct() == ownerStruct && getName().equals(((RfField) subType).getName()))
			return true;
		
		return super.checkEquals(subType);
	}
}
