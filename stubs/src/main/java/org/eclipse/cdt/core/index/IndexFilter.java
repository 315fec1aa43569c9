package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMBinding;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IndexFilter (org.eclipse.cdt.core, not on Maven Central): chooses the
 * bindings an index query returns.
 */
public abstract class IndexFilter {

	/** Bindings that have a declaration or definition in an indexed file. */
	public static final IndexFilter ALL_DECLARED = new IndexFilter() {
		@Override
		public boolean acceptBinding(IBinding binding) throws CoreException {
			return binding instanceof PDOMBinding && ((PDOMBinding) binding).hasDeclaration();
		}
	};

	/** Declared bindings as well as those only implied by their uses (macros always count). */
	public static final IndexFilter ALL_DECLARED_OR_IMPLICIT = new IndexFilter() {
		@Override
		public boolean acceptBinding(IBinding binding) throws CoreException {
			return binding != null;
		}
	};

	/**
	 * Abstract in this stub, unlike CDT, where acceptBinding has a body that accepts every
	 * binding.
	 */
	public abstract boolean acceptBinding(IBinding binding) throws CoreException;
}
