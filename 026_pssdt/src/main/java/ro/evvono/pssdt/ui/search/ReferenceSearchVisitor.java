package ro.evvono.pssdt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Searches the PSS files for the references to an element: the matches of the element's pattern
 * at which the element is found.
 */
public class ReferenceSearchVisitor {

	private final TextSearchVisitor fVisitor;

	public ReferenceSearchVisitor(IRfNamedElement rfElement, TextSearchRequestor collector, Pattern searchPattern,
			String searchType, boolean removeComments, boolean includeDeclarations, boolean regexp, String searchString) {
		// Each match of the pattern passes through ReferenceRequestor before it can reach the
		// collector.
		fVisitor = new TextSearchVisitor(new ReferenceRequestor(rfElement, collector), searchPattern, false, false);
	}

	public IStatus search(FileTextSearchScope scope, IProgressMonitor monitor) {
		return fVisitor.search(scope, monitor);
	}

	/**
	 * Hands on to the collector the matches at which the searched element is found.
	 */
	private static class ReferenceRequestor extends TextSearchRequestor {

		private final IRfNamedElement fRfElement;
		private final TextSearchRequestor fCollector;
		private IFile fFile;
		private IDocument fDocument;

		ReferenceRequestor(IRfNamedElement rfElement, TextSearchRequestor collector) {
			fRfElement = rfElement;
			fCollector = collector;
		}

		@Override
		public void beginReporting() {
			fCollector.beginReporting();
		}

		@Override
		public void endReporting() {
			fCollector.endReporting();
		}

		@Override
		public boolean acceptFile(IFile file) throws CoreException {
			// Cleared for each file so its document is rebuilt at its first match.
			fFile = null;
			fDocument = null;
			return fCollector.acceptFile(file);
		}

		@Override
		public boolean reportBinaryFile(IFile file) {
			return fCollector.reportBinaryFile(file);
		}

		@Override
		public boolean acceptPatternMatch(TextSearchMatchAccess matchAccess) throws CoreException {
			// The file's document is made once, at its first match.
			if (matchAccess.getFile() != fFile) {
				fFile = matchAccess.getFile();
				// The whole file content is copied into a Document so the element can be looked up
				// at the match offset.
				fDocument = new Document(matchAccess.getFileContent(0, matchAccess.getFileContentLength()));
			}
			RfWNamedElementAndScope found = RfUtils.getRfElement(fFile, fDocument, matchAccess.getMatchOffset());
			// A match that resolves to nothing, or to another element with the same text, is
			// dropped, and true keeps the search going.
			if (found == null || found.getNamedElement() != fRfElement) {
				return true;
			}
			// The collector's answer decides whether the search goes on.
			return fCollector.acceptPatternMatch(matchAccess);
		}
	}
}
