/*
 * Supplies the PSS-specific parts of a search contributor. Projects count only when they carry the
 * PSS nature. Documents get the PSS partitioner from PSSDocumentSetupParticipant. An offset is
 * accepted only when the document's "__pss_partitioning" partitioning reports
 * "__dftl_partition_content_type" there. Both partition checks need a document that implements
 * IDocumentExtension3 and on which installPartitionerForFile, or an equivalent setup, has already
 * run.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;

/**
 * Common search contributor behaviour for PSS projects and documents
 */
public abstract class PSSSearchContributorCommon implements ISearchContributor {
	
	@Override
	public boolean isEnabled(IProject project) {
		// hasNature throws CoreException for a project that is missing or closed, and that case is
		// reported as not enabled.
		try {
			return project.hasNature("ro.evvono.pssdt.pssnature");
		} catch (Exception e) {
		 return false;
		}
	}
	
	@Override
	public String getNature() {
		return "ro.evvono.pssdt.pssnature";
	}
	

	@Override
	public void installPartitionerForFile(IDocument document) {
		PSSDocumentSetupParticipant setupParticipant = new PSSDocumentSetupParticipant();
		setupParticipant.setup(document);
	}
	
	@Override
	public boolean validContentType(IDocument document, int textOffset) {
		try {
			// Offsets at or past the document's end are rejected before any partition lookup.
			if (textOffset >= document.getLength()) {
				return false;
			}
			
			if (textOffset == -1) {
				return false;
			}
			
			// This cast requires the document to implement IDocumentExtension3.
			String[] partitionings = ((IDocumentExtension3) document).getPartitionings();
			if (partitionings == null) {
				return false;
			}
			
			// The partitioning must be registered before getContentType is asked, because an
			// unknown partitioning name raises BadPartitioningException.
			boolean hasPartition = false;
			for (String partitioning : partitionings) {
				if (partitioning.equals("__pss_partitioning")) {
					hasPartition = true;
					break;
				}
			}
			if (!hasPartition) {
				return false;
			}
			
			String contentType = ((IDocumentExtension3) document).getContentType("__pss_partitioning", textOffset, false);
			if (contentType.equals("__dftl_partition_content_type")) {
				return true;
			}
			return false;
			
		} catch (BadLocationException e) {
			// Both checked exceptions reach callers as an unchecked IndexOutOfBoundsException, so
			// the method declares none.
			throw new IndexOutOfBoundsException();
		} catch (BadPartitioningException e1) {
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public boolean hasValidPartitioner(IDocument document) {
		try {
			IDocumentExtension3 extension3 = ((IDocumentExtension3) document);
			// A null partitioner means the PSS setup has not been run on this document.
			IDocumentPartitioner partitioner = extension3.getDocumentPartitioner("__pss_partitioning");
			if (partitioner == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// This also absorbs the ClassCastException from documents without IDocumentExtension3.
			return false;
		}
	}
}
