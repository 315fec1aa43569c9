/*
 * Base for named elements that own members. It stores the members map, a names cache,
 * imports/exports and a hid holder, and exposes them through the internal getters and setters
 * overridden from `RfNamedElement`. `deepClean` also drops the names cache. `isBitStream` decides
 * recursively whether every field member has a bit-stream type, using a shared set to stop at
 * cycles.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Abstract base class which enables and wraps/implements some functionality used by all named element types which have their own members (for e.g. packages, modules..)
 */
public abstract class RfMembersHolder extends RfNamedElement {
	private static final long serialVersionUID = 1L;
	
	protected DVTLinkedHashMap<String, RfNamedElement> fMembers;
	protected NamesCache fNamesCache;
	protected ImportsExports fImportsExports;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization until set again.
	 */
	private transient RfHidHolder hidHolder;

	protected RfMembersHolder(String name, boolean toLower) {
		super(name, toLower);
	}
	
	@Override
	protected final ImportsExports internalGetImportsExports() {
		return fImportsExports;
	}

	@Override
	public final void internalSetImportsExports(ImportsExports importsExports) {
		fImportsExports = importsExports;
	}
	
	@Override
	protected DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
		return fMembers;
	}
	
	@Override
	protected void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
		fMembers = members;
	}
	
	@Override
	protected final NamesCache internalGetNamesCache() {
		return fNamesCache;
	}
	
	@Override
	protected final void internalSetNamesCache(NamesCache namesCache) {
		fNamesCache = namesCache;
	}
	
	@Override
	protected final RfHidHolder internalGetHidHolder() {
		return hidHolder;
	}

	@Override
	protected final void internalSetHidHolder(RfHidHolder hidHolder) {
		this.hidHolder = hidHolder;
	}
	
	@Override
	public void deepClean() {
		super.deepClean();
		// Cleared after the superclass clean so the names cache is rebuilt on next use.
		fNamesCache = null;
	}
	
	/**
	 * Returns true only if every `RfField` member's type is bit-stream, and members that are not
	 * fields are skipped. It returns false when this holder is already in `setBeingComputed`, or
	 * when the members map is null. An empty map yields true. Example: struct A with a field of
	 * type A adds A to the set, and the recursive call sees A already there and returns false, so
	 * A is false.
	 */
	protected boolean isBitStream(Set<IRfNamedElement> setBeingComputed) {
		boolean res = true;
		DVTLinkedHashMap<String, RfNamedElement> children = internalGetMembers();
		
		if (setBeingComputed.contains(this) || children == null)
			return false;
		
		for (RfNamedElement field : children) {
			if (!(field instanceof RfField)) 
				continue;
			
			RfField rfField = (RfField) field;
			
			IRfNamedElement fdType;
			fdType = rfField.getAssociatedType();
			// A typedef is replaced by its translated type, unwrapping one level, before the
			// checks.
			if (fdType instanceof RfTypeAlias)
				fdType = ((RfTypeAlias) fdType).getTranslatedType();
			
			if ((!(fdType instanceof RfStruct)) && (!(fdType instanceof RfClass))) {
				// A field with no associated type counts as not bit-stream.
				if (null == fdType ? true : fdType.isBitStream() == false) {
					res = false; 
					break;
				}
			}
			else {
				// This holder is added before recursing so that a type referring back to it ends
				// the recursion with false, and it is removed after a successful check.
				setBeingComputed.add(this);
				if (((RfMembersHolder)fdType).isBitStream(setBeingComputed) == false) {
					res = false;
					break;
				}
				setBeingComputed.remove(this);
			}
		}
		return res;
	}
}
