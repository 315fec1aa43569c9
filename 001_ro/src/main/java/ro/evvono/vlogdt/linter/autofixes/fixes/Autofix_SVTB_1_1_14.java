/*
 * Trims a run of blank lines that ends at a hit line down to the configured maximum, maxNofLines,
 * by deleting the surplus lines at the end of the run. Each hit is handled on its own and produces
 * one delete edit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 * more than N consecutive empty lines
 *
 */
public class Autofix_SVTB_1_1_14 extends VerissimoAutofix {

	private int maxNofLines;
	
	/**
	 * Constructor
	 * @param check
	 * @param complianceCheckHits
	 */
	public Autofix_SVTB_1_1_14(OVMComplianceCheck check, List<OVMComplianceCheckHit> complianceCheckHits) {
		super(check, complianceCheckHits);
		
		this.maxNofLines = VerissimoAutofixUtils.getInstance().getIntParameter(check, "maxNofLines"); //$NON-NLS-1$
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits,
			IFile file, IDocument doc) {
		try {
			if (hits == null || hits.isEmpty()) {
				return;
			}
			
			OVMComplianceCheckHit hit;
			int endOffset;
			int offset1;
			int offset2;  
			for(int i = 0; i < hits.size(); i++) {
				hit = hits.get(i);
				// Converts the 1-based hit line to a 0-based document line. endOffset is the end
				// of that line including its delimiter, so the hit line itself falls inside the
				// deleted range.
				final int offset = hit.getLine() - 1;
				endOffset = doc.getLineOffset(offset) + doc.getLineLength(offset);
				// determine the first empty line of the run that ends at the hit line
				offset1 = offset;
				// The hit line is counted as blank without being tested; only the earlier lines
				// are checked with trim().
				int precedingLineOffset = offset1 - 1;
				while(precedingLineOffset >= 0) {
					if (!doc.get(doc.getLineOffset(precedingLineOffset), doc.getLineLength(precedingLineOffset)).trim().isEmpty()) {
						// we reached a non-empty line
						break;
					}
					offset1 = precedingLineOffset--;
				}
				offset2 = doc.getLineOffset(offset1 + maxNofLines);
				addEdit(hit, file, new DeleteEditParameters(this, offset2, endOffset - offset2));
			}
		} catch (BadLocationException e) {
			// A bad line offset stops all remaining hits, because the catch sits outside the loop.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
