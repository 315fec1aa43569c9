/*
 * Holds a found element with its search depth, a flag and an owner; only the flag can change after
 * construction.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Wraps a searched element together with its depth, a flag and an owner
 * element. Equality and hash code only consider the wrapped element.
 */
public class SearchedElementWrapper {

	private IRfNamedElement element;
	private int depth;
	private boolean flag;
	private IRfNamedElement owner;

	public SearchedElementWrapper(IRfNamedElement element, int depth,
			boolean flag, IRfNamedElement owner) {
		super();
		this.element = element;
		this.depth = depth;
		this.flag = flag;
		this.owner = owner;
	}

	/**
	 * Shorter form for an instance owner, setting the flag to true.
	 */
	public SearchedElementWrapper(IRfNamedElement element, int depth,
			IRfInstanceElement owner) {
		this(element, depth, true, owner);
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public int getDepth() {
		return depth;
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * Changing the flag leaves hashCode and equals unchanged, so a hashed wrapper stays findable.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public IRfNamedElement getOwner() {
		return owner;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For an element with hash h the result is 31 + h; a null element gives 31.
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals this one.
		if (getClass() != obj.getClass())
			return false;
		SearchedElementWrapper other = (SearchedElementWrapper) obj;
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;

		return true;
	}

}
