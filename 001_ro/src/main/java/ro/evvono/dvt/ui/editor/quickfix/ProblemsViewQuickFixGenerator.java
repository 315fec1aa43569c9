package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Problems view counterpart of {@link EditorQuickFixProcessor}: the quick fixes of a problem
 * marker, by its QUICKFIX_KIND, QUICKFIX_ELEMENT_NAME and QUICKFIX_HIERARCHICAL_ID attributes, at
 * the marker's own position. There is no editor, so the proposals get no text viewer; those that
 * can run on a marker (marker resolutions) are offered.
 */
public abstract class ProblemsViewQuickFixGenerator implements IMarkerResolutionGenerator2 {

	public abstract List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position position, String elementName);

	public abstract IRfScopeElement getRfScope(IResource file, int offset);

	@Override
	public boolean hasResolutions(IMarker marker) {
		// The same test as getResolutions except for the resource check, so a marker without a
		// resource may report resolutions and still get none.
		return marker.getAttribute("QUICKFIX_KIND", -1) != -1 && marker.getAttribute("QUICKFIX_ELEMENT_NAME", null) != null;
	}

	/**
	 * The quick fixes of the marker; a marker without a kind, element name or resource has none.
	 */
	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		int quickFixKind = marker.getAttribute("QUICKFIX_KIND", -1);
		String elementName = marker.getAttribute("QUICKFIX_ELEMENT_NAME", null);
		IResource resource = marker.getResource();
		if (quickFixKind == -1 || elementName == null || resource == null) {
			return new IMarkerResolution[0];
		}
		boolean isHierarchical = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
		int start = marker.getAttribute(IMarker.CHAR_START, -1);
		int end = marker.getAttribute(IMarker.CHAR_END, -1);
		// A marker without CHAR_START is fixed at offset 0.
		int offset = Math.max(start, 0);
		// A position only when both ends are valid: start 40 and end 52 give length 12. A missing
		// start, or an end before the start, gives null.
		Position position = (start >= 0 && end >= start) ? new Position(start, end - start) : null;

		List<IMarkerResolution> resolutions = new ArrayList<>();
		try {
			IRfScopeElement scope = getRfScope(resource, offset);
			// There is no editor here, so the viewer passed is null.
			List<ICompletionProposal> proposals = getProposalsByKind(quickFixKind, isHierarchical, marker, null, scope,
					offset, position, elementName);
			if (proposals != null) {
				for (ICompletionProposal proposal : proposals) {
					// Only proposals that can also run as marker resolutions are kept; the others
					// are dropped.
					if (proposal instanceof IMarkerResolution) {
						resolutions.add((IMarkerResolution) proposal);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and yields no resolutions rather than an error.
			DVTLogger.INSTANCE.logError(e);
		}
		return resolutions.toArray(new IMarkerResolution[resolutions.size()]);
	}
}
