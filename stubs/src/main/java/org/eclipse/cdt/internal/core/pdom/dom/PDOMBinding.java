package org.eclipse.cdt.internal.core.pdom.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.IPDOMVisitor;
import org.eclipse.cdt.internal.core.index.IIndexFragmentBinding;
import org.eclipse.cdt.internal.core.pdom.PDOM;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's PDOMBinding (org.eclipse.cdt.core, not on Maven Central): a binding
 * of a project's C index, with the names that declare it and the bindings nested in it (fields of
 * a struct, members of a namespace).
 */
public abstract class PDOMBinding implements IIndexFragmentBinding, IPDOMNode {

	private final PDOM fPDOM;
	private final PDOMLinkage fLinkage;
	private final String fName;
	private final List<PDOMName> fNames = new ArrayList<>();
	private final List<PDOMBinding> fChildren = new ArrayList<>();

	protected PDOMBinding(PDOM pdom, PDOMLinkage linkage, String name) {
		fPDOM = pdom;
		fLinkage = linkage;
		fName = name;
	}

	public PDOM getPDOM() {
		return fPDOM;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public ILinkage getLinkage() {
		return fLinkage;
	}

	/**
	 * @return true when an indexed file declares or defines the binding
	 */
	public boolean hasDeclaration() {
		return !fNames.isEmpty();
	}

	/**
	 * @return the declarations and definitions, in the order they were indexed
	 */
	public List<PDOMName> getNames() {
		return Collections.unmodifiableList(fNames);
	}

	public void addName(PDOMName name) {
		if (!fNames.contains(name)) {
			fNames.add(name);
		}
	}

	public List<PDOMBinding> getChildren() {
		return Collections.unmodifiableList(fChildren);
	}

	public void addChild(PDOMBinding child) {
		fChildren.add(child);
	}

	@Override
	public void accept(IPDOMVisitor visitor) throws CoreException {
		for (PDOMBinding child : new ArrayList<>(fChildren)) {
			if (visitor.visit(child)) {
				child.accept(visitor);
			}
			visitor.leave(child);
		}
	}

	@Override
	public String toString() {
		return fName;
	}
}
