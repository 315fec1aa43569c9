package ro.evvono.pssdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.hyperlink.DVTCommentHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.HyperlinkTimeoutException;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.utils.PSSLinkResolver;

/**
 * Detects links to PSS elements inside comments: the names of a reference ("pkg::a.b") are looked
 * up from the scopes enclosing the comment (or from the package named), each name among the
 * members of the element the previous one found.
 */
public class CommentHyperlinkDetector extends DVTCommentHyperlinkDetector
{
	public CommentHyperlinkDetector(PSSEditor editor) {
		super(editor, editor.getRfProject());
	}

	@Override
	protected List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> elements, String[] names, IRegion region,
			IDocument document, long deadline) throws HyperlinkTimeoutException {
		List<IHyperlink> ret = new ArrayList<IHyperlink>();
		for (IRfNamedElement element : elements) {
			// Every candidate starts matching at the first name of the reference.
			collectHyperlinks(element, names, 0, ret, region, deadline);
		}
		return ret;
	}

	/**
	 * Looks names[index] up among the members of parent, then the next name among the members of
	 * each element found; the element matching the last name gets a link to its declaration.
	 */
	private void collectHyperlinks(IRfNamedElement parent, String[] names, int index, List<IHyperlink> ret,
			IRegion region, long deadline) throws HyperlinkTimeoutException {
		// Checked on every recursion step, so a wide or deep member search is cut off by
		// HyperlinkTimeoutException instead of blocking the editor.
		if (System.currentTimeMillis() > deadline) {
			throw new HyperlinkTimeoutException();
		}
		if (!(parent instanceof RfNamedElement) || names == null || parent.getRfProject() == null) {
			return;
		}
		RfNamedElement element = (RfNamedElement) parent;
		// All names matched, so this element is the target of the reference.
		if (index >= names.length) {
			RfNamedElementActionHyperlink hyperlink = RfUtils.createOpenAction(element,
					element.getRfProject().getProject(), region, null);
			// Duplicates are dropped by equals, so an element reached through two paths is linked
			// once.
			if (hyperlink != null && !ret.contains(hyperlink)) {
				ret.add(hyperlink);
			}
			return;
		}
		String name = PSSLinkResolver.extractName(names[index]);
		String[] args = PSSLinkResolver.extractArgs(names[index]);
		for (RfNamedElement member : PSSLinkResolver.getCandidatesInScope(element, element.getRfProject())) {
			// A member matches either by exact name or as an element with generic parameters.
			if (names[index].equals(member.getName())
					|| PSSLinkResolver.isElementWithGenericParams(member, names[index], args, name)) {
				// Every matching member is followed, so several elements with the same name can
				// each yield a link.
				collectHyperlinks(member, names, index + 1, ret, region, deadline);
			}
		}
	}

	@Override
	protected Collection<IRfNamedElement> findCandidateElements(IDocument document, int offset) {
		IRfScope scope = RfUtils.getRfScope(getEditor(), document, offset);
		if (scope == null) {
			// A null result means no link is searched from the enclosing scopes.
			return null;
		}
		return PSSLinkResolver.getInitialCandidatesInScope(scope);
	}

	@Override
	protected boolean isCommentAt(IDocument document, int offset) {
		ITypedRegion region = RfUtils.getTypedRegion(document, offset);
		return region != null
				&& ("__pss_sl_comment".equals(region.getType()) || "__pss_ml_comment".equals(region.getType()));
	}

	@Override
	protected List<IRfNamedElement> findMatchingElements(ParseCommentResult result) {
		IRfSingleLangProject project = getProject();
		// Only a PSS project can resolve a package qualifier; other projects give null.
		if (!(project instanceof RfProject)) {
			return null;
		}
		return PSSLinkResolver.getPackageCandidatesFromProject(result.getQualifier(), (RfProject) project);
	}
}
