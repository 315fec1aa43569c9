/*
 * Shared PSS search-contributor behaviour: enabling by project nature, installing the PSS
 * partitioner and deciding whether a document offset lies in default content under the
 * "__pss_partitioning" partitioning.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.pssdt.core.PSSNature;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;

public abstract class PSSSearchContributorCommon implements ISearchContributor {

	@Override
	public boolean isEnabled(IProject prj) {
		// Any exception from the nature query, such as for a closed project, disables the
		// contributor instead of propagating.
		try {
			return prj.hasNature(PSSNature.NATURE_ID);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getNature() {
		return PSSNature.NATURE_ID;
	}

	@Override
	public void installPartitionerForFile(IDocument doc) {
		new PSSDocumentSetupParticipant().setup(doc);
	}

	@Override
	public boolean validContentType(IDocument doc, int offset) {
		try {
			// Offsets at or past the end and -1 are rejected up front; other negative offsets
			// reach getContentType and surface as IndexOutOfBoundsException.
			if (offset >= doc.getLength()) {
				return false;
			}
			if (offset == -1) {
				return false;
			}
			String[] partTypes = ((IDocumentExtension3) doc).getPartitionings();
			if (partTypes == null)
				return false;

			// Confirms the partitioning is registered first, so a document without it yields false
			// rather than an exception.
			boolean found = false;
			for (String type : partTypes) {
				if (type.equals("__pss_partitioning")) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
			if (((IDocumentExtension3) doc).getContentType("__pss_partitioning", offset, false).equals(IDocument.DEFAULT_CONTENT_TYPE))
				return true;
			else
				return false;
		} catch (BadLocationException e) {
			throw new IndexOutOfBoundsException();
		} catch (BadPartitioningException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public boolean hasValidPartitioner(IDocument doc) {
		try {
			// A document that does not implement IDocumentExtension3 fails the cast, which the
			// catch turns into false.
			if (((IDocumentExtension3) doc).getDocumentPartitioner("__pss_partitioning") == null)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}
}
