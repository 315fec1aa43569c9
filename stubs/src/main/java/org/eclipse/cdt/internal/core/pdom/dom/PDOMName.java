package org.eclipse.cdt.internal.core.pdom.dom;

import java.util.Objects;

import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.internal.core.index.IIndexFragmentBinding;
import org.eclipse.cdt.internal.core.index.IIndexFragmentName;

/**
 * Stand-in for Eclipse CDT's PDOMName (org.eclipse.cdt.core, not on Maven Central): where in an
 * indexed file a binding is declared or defined.
 */
public class PDOMName implements IIndexFragmentName {

	private final PDOMBinding fBinding;
	private final PDOMFile fFile;
	private final int fOffset;
	private final int fLength;
	private final boolean fDefinition;

	/**
	 * @param offset
	 *            character offset of the name in the file, or its line number when length is -1
	 */
	public PDOMName(PDOMBinding binding, PDOMFile file, int offset, int length, boolean definition) {
		fBinding = binding;
		fFile = file;
		fOffset = offset;
		fLength = length;
		fDefinition = definition;
	}

	@Override
	public IIndexFragmentBinding getBinding() {
		return fBinding;
	}

	@Override
	public IIndexFile getFile() {
		return fFile;
	}

	@Override
	public int getNodeOffset() {
		return fOffset;
	}

	@Override
	public int getNodeLength() {
		return fLength;
	}

	public boolean isDefinition() {
		return fDefinition;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PDOMName)) {
			return false;
		}
		PDOMName other = (PDOMName) obj;
		return fBinding == other.fBinding && fFile == other.fFile && fOffset == other.fOffset && fLength == other.fLength;
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(fBinding), System.identityHashCode(fFile), fOffset, fLength);
	}

	@Override
	public String toString() {
		return fBinding.getName() + " @ " + fFile + ":" + fOffset;
	}
}
