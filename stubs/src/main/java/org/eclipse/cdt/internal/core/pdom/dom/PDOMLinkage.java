package org.eclipse.cdt.internal.core.pdom.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.IPDOMVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's PDOMLinkage (org.eclipse.cdt.core, not on Maven Central): the C or C++
 * part of a project's C index, holding the global bindings of that language.
 */
public class PDOMLinkage implements ILinkage, IPDOMNode {

	private final int fLinkageID;
	private final List<PDOMBinding> fBindings = new ArrayList<>();

	public PDOMLinkage(int linkageID) {
		fLinkageID = linkageID;
	}

	@Override
	public int getLinkageID() {
		return fLinkageID;
	}

	@Override
	public String getLinkageName() {
		// Every ID but C++ reads "C" here; CDT names each linkage apart.
		return fLinkageID == CPP_LINKAGE_ID ? "C++" : "C";
	}

	/**
	 * @return the global bindings
	 */
	public List<PDOMBinding> getBindings() {
		return Collections.unmodifiableList(fBindings);
	}

	public void addBinding(PDOMBinding binding) {
		fBindings.add(binding);
	}

	@Override
	public void accept(IPDOMVisitor visitor) throws CoreException {
		for (PDOMBinding binding : new ArrayList<>(fBindings)) {
			if (visitor.visit(binding)) {
				binding.accept(visitor);
			}
			visitor.leave(binding);
		}
	}

	@Override
	public String toString() {
		return getLinkageName();
	}
}
