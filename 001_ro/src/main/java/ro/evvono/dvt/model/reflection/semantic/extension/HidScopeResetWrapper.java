/*
 * Wraps an IHid as a holder that contains nothing: adds return null, merges do nothing, removals
 * report true, and the holder always reports itself empty and registrable. Identity rests only on
 * the wrapped hid, so two wrappers of equal hids are equal. unwrap gets the hid back from a
 * wrapper and returns any other object unchanged.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class HidScopeResetWrapper implements IHidHolder {
	/**
	 * Returns null for a null hid, so callers get no wrapper rather than one that wraps null.
	 */
	public static HidScopeResetWrapper of(IHid hid) {
		if(hid == null) return null;
		return new HidScopeResetWrapper(hid);
	}
	
	public static IHidObject unwrap(IHidObject object) {
		return object instanceof HidScopeResetWrapper ? ((HidScopeResetWrapper)object).getHid() : object;
	}
	
	private final IHid hid;
	
	@Override
	public boolean isRegisterHid(boolean forceRegistration, int index, IDVTFileInstance fileInstance) {
		return true;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
		return null;
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest,
			HidAccess isImplicit) {
		return null;
	}

	@Override
	public boolean removeIdentifier(String identifierName) {
		return true;
	}

	@Override
	public void addIdentifiers(IHidHolder other) {
	}
	
	@Override
	public void addOperators(IHidHolder other) {
	}

	@Override
	public void updateHolder(IHidHolder other) {
	}
	
	
	@Override
	public boolean isHidObjectsEmpty() {
		return true;
	}
	private HidScopeResetWrapper(IHid hid) {
		this.hid = hid;
	}

	public IHid getHid() {
		return hid;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject visitor, IHidVisitor<?> visitScheme) {
		// Returns false without visiting anything, since the holder has no contents.
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the wrapped hid, so equal wrappers hash alike, as equals requires.
		result = prime * result + ((hid == null) ? 0 : hid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HidScopeResetWrapper other = (HidScopeResetWrapper) obj;
		if (hid == null) {
			if (other.hid != null)
				return false;
		} else if (!hid.equals(other.hid))
			return false;
		return true;
	}

	@Override
	public HidKind getHidKind() {
		return HidKind.HOLDER;
	}

}
