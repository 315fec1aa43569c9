/*
 * Tracks the partition type at a bracket matcher's start offset and answers whether later offsets
 * share it. attach fixes the document and that type. findMatchingOffset steps through the
 * document, jumping over partitions of other types. matchesBracketAt tests one character against
 * both the bracket and the type. getPartitionAt caches the last partition it looked up, and reset
 * clears all state.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Resolves document partitions so that bracket matching only considers
 * characters inside partitions of the same type as the starting one.
 * */
public class DVTPairMatcherAccessor {

	protected String currentType;

	protected ITypedRegion cachedRegion;

	protected IDocument document;

	protected String partitioningId;

	protected String defaultType;

	public void attach(IDocument document, int offset) {
		// A null document resets all state; otherwise the cache is cleared first so a partition
		// from the previous document is not reused for the new one.
		if (document == null) {
			reset();
			return;
		}

		this.document = document;
		this.cachedRegion = null;

		ITypedRegion region = getPartitionAt(offset);
		if (region == null) {
			currentType = defaultType;
			return;
		}

		this.currentType = region.getType();
		// Cleared again after reading the start type, so the next lookup queries the document
		// afresh.
		this.cachedRegion = null;
	}

	protected boolean isSameType(ITypedRegion region) {
		if (region == null || currentType == null) {
			return false;
		}

		return currentType.equals(region.getType());
	}

	/**
	 * Example: scanning forward from 5 inside a foreign partition at offset 3 with length 10 jumps
	 * to 13, its end; backward from 5 returns 2, just before its start. Same-type or unknown
	 * partitions move by one.
	 */
	public int findMatchingOffset(int offset, boolean forward) {
		ITypedRegion region = getPartitionAt(offset);
		if (region == null || isSameType(region)) {
			return adjacentOffset(offset, forward);
		}

		int test;
		if (forward) {
			test = region.getOffset() + region.getLength();
			if (offset < test) {
				return test;
			}
		} else {
			test = region.getOffset();
			if (offset > test) {
				return test - 1;
			}
		}

		return adjacentOffset(offset, forward);
	}

	protected ITypedRegion getPartitionAt(int offset) {
		// no partitioning defined
		if (document == null || partitioningId == null) {
			return null;
		}

		// Queries the document only when the offset lies outside the cached region; the
		// IDocumentExtension3 path uses the named partitioning, otherwise the document's default
		// one.
		if (cachedRegion == null || !regionContains(cachedRegion, offset)) {
			try {
				if (document instanceof IDocumentExtension3) {
					IDocumentExtension3 extension = (IDocumentExtension3) document;
					cachedRegion = extension.getPartition(partitioningId, offset, false);
				} else {
					cachedRegion = document.getPartition(offset);
				}
			} catch (Exception e) {
				// Any lookup failure counts as no partition, which findMatchingOffset treats as a
				// one-step move.
				cachedRegion = null;
			}
		}

		return cachedRegion;
	}

	public boolean isInMatchingPartition(int offset) {
		ITypedRegion region = getPartitionAt(offset);
		return isSameType(region);
	}

	protected int adjacentOffset(int offset, boolean forward) {
		return offset + (forward ? 1 : -1);
	}

	public boolean matchesBracketAt(char bracket, int offset, char document_char) {
		if (document == null) {
			return false;
		}

		try {

			// The character is compared first, so the partition lookup runs only for an equal
			// character; exceptions are logged and count as no match.
			if (bracket == document_char && isInMatchingPartition(offset)) {
				return true;
			}
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
		return false;
	}

	public void reset() {
		currentType = null;
		cachedRegion = null;
		document = null;
	}

	/**
	 * Checks whether the given <code>region</code> contains <code>offset</code>.
	 *
	 * @param region
	 *            the given region
	 * @param offset
	 *            the offset that might be in the region
	 * @return <code>true</code> iff <code>offset</code> is within
	 *         <code>region</code>
	 */
	protected static boolean regionContains(IRegion region, int offset) {
		int regionOffset = region.getOffset();
		// Half-open range: a region at 4 of length 3 contains 4, 5 and 6 but not 7.
		if (regionOffset <= offset && offset < regionOffset + region.getLength()) {
			return true;
		}

		return false;
	}
}
