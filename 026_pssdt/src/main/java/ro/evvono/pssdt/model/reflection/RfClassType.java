/*
 * Keeps a single-parent type hierarchy linked both ways: setParent stores the parent and joins its
 * children, unless the ancestor walk reaches this type, in which case the CIRCULAR_INHERITANCE
 * sentinel becomes the parent. removeLayer, once no definitions remain, and deepClean remove this
 * type from its parent's children. isPacked and isLike recurse up the parent chain.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RfClassType extends RfMembersContainer implements
		IRfClassType {

	/**
	 * Its no-op addChild keeps cyclic types out of any children set.
	 */
	public static final RfStruct CIRCULAR_INHERITANCE = new RfStruct(
			"[CIRCULAR INHERITANCE]") {
		// do nothing -- circular inheritance!
		@Override
		public void addChild(IRfClassType child) {
		}

	};

	private IRfClassType parent;
	/**
	 * Created lazily by addChild, so getChildren returns null until a first child is added.
	 */
	private Set<IRfClassType> children;

	public RfClassType(String name) {
		super(name);
	}

	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}

	@Override
	public void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);

		if (hasNoDefs(false)) {
			// uncouple from parent class when removing last def layer
			if (parent != null) {
				Collection<IRfClassType> parentChildren = parent.getChildren();
				if (parentChildren != null)
					parentChildren.remove(this);
				parent = null;
			}
		}
	}

	@Override
	public void setParent(IRfClassType parent) {
		if (parent == null)
			return;

		// walk up the ancestors to detect circular inheritance
		this.parent = parent;
		IRfClassType grandParent = parent;
		// If B's parent is A and A.setParent(B) runs, the walk sees B, then A itself, so A gets
		// the sentinel; A.setParent(A) is caught on the first pass.
		do {
			if (grandParent == this) {
				this.parent = CIRCULAR_INHERITANCE;
				return;
			}
		} while ((grandParent = grandParent.getParent()) != null);

		this.parent.addChild(this);

	}

	public void addChild(IRfClassType child) {
		if (children == null)
			children = new HashSet<IRfClassType>();
		children.add(child);
	}

	public IRfClassType getParent() {
		return parent;
	}

	@Override
	public boolean isPacked() {
		if (isAddrRegPkgMember() && "packed_s".equals(getName()))
			return true;

		// recurse to parent:
		if (parent == null)
			return false;
		return parent.isPacked();
	}

	@Override
	public List<IRfClassType> getParentInterfaces() {
		return null;
	}

	@Override
	public Collection<IRfClassType> getChildren() {
		return children;
	}

	@Override
	public boolean isInterfaceClass() {
		return false;
	}

	public void deepClean() {
		super.deepClean();

		// delete this class' parent
		if (parent != null) {
			Collection<IRfClassType> parentChildren = parent.getChildren();
			if (parentChildren != null) {
				parentChildren.remove(this);
			}
			parent = null;
		}
		children = null;
	}

	public boolean isLike(IRfClassType likeClassType) {
		if (parent == null || likeClassType == null)
			return false;

		// Only ancestors count: with C under B under A, C.isLike(A) checks B, then B.isLike(A)
		// finds A.
		if (parent == likeClassType) {
			return true;
		} else {
			return parent.isLike(likeClassType);
		}
	}

}
