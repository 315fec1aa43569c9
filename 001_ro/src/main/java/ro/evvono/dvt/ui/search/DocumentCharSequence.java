/*
 * Exposes an Eclipse document as a CharSequence so regex or text scanning can run directly on
 * editor contents, and answers per-offset questions about whether a position lies in a comment or
 * a literal. Both queries check the document's partitionings in a fixed order (vlog, vhdl, e, pss,
 * msdl) and answer from the first one installed on the document, ignoring the rest. Partition
 * awareness is fixed at construction and only affects isNotComment. A caught location or
 * partitioning error yields the default answer, true for isNotComment and false for isLiteral.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Document Char Sequence.
 *
 */
public class DocumentCharSequence implements CharSequence {

	/**
	 * Read on every call, so length and characters follow edits made after construction.
	 */
	private final IDocument document;
	/**
	 * When false, isNotComment treats every position as code; isLiteral ignores it.
	 */
	private boolean partitionAware;

	public DocumentCharSequence(IDocument document, boolean partitionAware) {
		this.document = document;
		this.partitionAware = partitionAware;
	}
	
	@Override
	public int length() {
		return document.getLength();
	}

	public IDocument getDocument() {
		return this.document;
	}

	@Override
	public char charAt(int index) {
		// getChar's BadLocationException for an offset outside the document becomes
		// IndexOutOfBoundsException, as the CharSequence contract requires.
		try {
			return document.getChar(index);
		} catch (BadLocationException ex) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		// end is exclusive, so the length is end - start; for (3, 7) four characters are read. Any
		// failure, including end before start, becomes IndexOutOfBoundsException.
		try {
			return document.get(start, end - start);
		} catch (Exception ex) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Returns false only when the offset lies in a comment partition of the first installed
	 * partitioning; with no known partitioning the position counts as code.
	 */
	public boolean isNotComment(int position) {
		try {
			if (!partitionAware) {
				return true;
			}

			// getDocumentPartitioner returns null for a partitioning that is not installed, which
			// is how each block below decides whether to answer.
			IDocumentExtension3 partitioner = (IDocumentExtension3) document;

			String partitionType = null;
			
			/** Vlog partitioning */
			IDocumentPartitioner vlogPart = partitioner.getDocumentPartitioner("__vlog_partitioning");
			if (vlogPart != null) {
				// Passing false asks for the partition that owns the offset without favouring an
				// open partition at a boundary, so the first character after a comment belongs to
				// the following partition.
				partitionType = partitioner.getContentType("__vlog_partitioning", position, false);
				// The method returns here in both branches, so once vlog partitioning is present
				// the later partitionings are never consulted.
				if (partitionType.equals("__vlog_ml_comment") || partitionType.equals("__vlog_sl_comment")) {
					return false;
				} else {
					return true;
				}
			}

			/** Vhdl partitioning */
			IDocumentPartitioner vhdlPart = partitioner.getDocumentPartitioner("__vhdl_partitioning");
			if (vhdlPart != null) {
				partitionType = partitioner.getContentType("__vhdl_partitioning", position, false);
				if (partitionType.equals("__vhdl_ml_comment") || partitionType.equals("__vhdl_sl_comment")) {
					return false;
				} else {
					return true;
				}
			}
			
			/** E Partitioning */
			IDocumentPartitioner ePart = partitioner.getDocumentPartitioner("__e_partitioning");
			if (ePart != null) {
				partitionType = partitioner.getContentType("__e_partitioning", position, false);
				// E counts four comment types, one of them for single-line comments inside
				// expansions.
				if (partitionType.equals("__e_ml_comment") 
						|| partitionType.equals("__e_sl_comment")
						|| partitionType.equals("__e_sv_ml_comment")
						|| partitionType.equals("__e_sl_comment_in_expansion")) {
					return false;
				} else {
					return true;
				}
			}
			
			/** PSS Partitioning */
			IDocumentPartitioner pssPart = partitioner.getDocumentPartitioner("__pss_partitioning");
			if (pssPart != null) {
				partitionType = partitioner.getContentType("__pss_partitioning", position, false);
				if (partitionType.equals("__pss_ml_comment") 
						|| partitionType.equals("__pss_sl_comment")) {
					return false;
				} else {
					return true;
				}
			}
			
			/** MSDL Partitioning */
			IDocumentPartitioner msdlPart = partitioner.getDocumentPartitioner("__msdl_partitioning");
			if (msdlPart != null) {
				partitionType = partitioner.getContentType("__msdl_partitioning", position, false);
				if (partitionType.equals("__msdl_ml_comment") 
						|| partitionType.equals("__msdl_sl_comment")) {
					return false;
				} else {
					return true;
				}
			}
			
			// No known partitioning is installed, so the position is treated as code.
			return true;

		} catch (BadLocationException ex) {
			/** if something goes wrong, do nothing... */
		} catch (BadPartitioningException ex) {
			/** if something goes wrong, do nothing... */
		}

		// Reached only after a caught exception; the position is then treated as code rather than
		// skipped.
		return true;
	}
	
	/**
	 * (Over)simplistic literal detection
	 */
	public boolean isLiteral(int position) {
		// Same lookup order as isNotComment, but it runs even when partitionAware is false and is
		// true only for a literal or string partition of the first installed partitioning.
		try {
			IDocumentExtension3 partitioner = (IDocumentExtension3) document;

			String partitionType = null;
			
			/** Vlog partitioning */
			IDocumentPartitioner vlogPart = partitioner.getDocumentPartitioner("__vlog_partitioning");
			if (vlogPart != null) {
				partitionType = partitioner.getContentType("__vlog_partitioning", position, false);
				if (partitionType.equals("__vlog_literal")) {
					return true;
				} else {
					return false;
				}
			}

			/** Vhdl partitioning */
			IDocumentPartitioner vhdlPart = partitioner.getDocumentPartitioner("__vhdl_partitioning");
			if (vhdlPart != null) {
				partitionType = partitioner.getContentType("__vhdl_partitioning", position, false);
				if (partitionType.equals("__vhdl_literal")) {
					return true;
				} else {
					return false;
				}
			}
			
			/** E Partitioning */
			IDocumentPartitioner ePart = partitioner.getDocumentPartitioner("__e_partitioning");
			if (ePart != null) {
				partitionType = partitioner.getContentType("__e_partitioning", position, false);
				// For E, three string partition types count as literals, two of them inside
				// expansions.
				if (partitionType.equals("__e_string")
						|| partitionType.equals("__e_string_in_code_replacement_in_expansion")
						|| partitionType.equals("__e_string_in_code_section_in_expansion")) {
						
						
					return true;
				} else {
					return false;
				}
			}
			
			/** PSS Partitioning */
			IDocumentPartitioner pssPart = partitioner.getDocumentPartitioner("__pss_partitioning");
			if (pssPart != null) {
				partitionType = partitioner.getContentType("__pss_partitioning", position, false);
				if (partitionType.equals("__pss_literal")) {
					return true;
				} else {
					return false;
				}
			}
			
			/** MSDL Partitioning */
			IDocumentPartitioner msdlPart = partitioner.getDocumentPartitioner("__msdl_partitioning");
			if (msdlPart != null) {
				partitionType = partitioner.getContentType("__msdl_partitioning", position, false);
				if (partitionType.equals("__msdl_literal")) {
					return true;
				} else {
					return false;
				}
			}
			
			// No known partitioning is installed, so nothing counts as a literal.
			return false;

		} catch (BadLocationException ex) {
			/** if something goes wrong, do nothing... */
		} catch (BadPartitioningException ex) {
			/** if something goes wrong, do nothing... */
		}

		// Reached only after a caught exception; the position is then not treated as a literal.
		return false;
	}

	
	
}
