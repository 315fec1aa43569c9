/*
 * Turns names written in comments into hyperlinks through the hook methods of
 * DVTCommentHyperlinkDetector. findCandidateElements gathers start elements from the scope at the
 * offset plus the element that owns the comment, and findMatchingElements gets package candidates
 * by qualifier. createHyperlinks walks each candidate's scope one level per name part, linking the
 * declarations reached, and for a single-part name also tries a macro. Labels read "Open", the
 * kind name and the full name, and the walk throws HyperlinkTimeoutException once its deadline
 * passes.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.hyperlink.DVTCommentHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.HyperlinkTimeoutException;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.utils.VlogLinkResolver;

public class CommentHyperlinkDetector extends DVTCommentHyperlinkDetector {

	public CommentHyperlinkDetector(VlogEditor editor) {
		// The project comes from the editor for the superclass.
		super(editor, editor.getRfProject());
	}

	public CommentHyperlinkDetector(IRfSingleLangProject project) {
		super(project);
	}

	/**
	 * Links from the scope walk come first in ret; a macro link, if any, is appended after them.
	 */
	@Override
	protected List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> elements, String[] parts, IRegion region,
			IDocument document, long timeoutTimestamp) throws HyperlinkTimeoutException {

		List<IHyperlink> ret = new ArrayList<IHyperlink>();
		for (IRfNamedElement e : elements) {
			collectHyperlinks(e, parts, 0, ret, region, timeoutTimestamp);
		}

		// or if there is one part we also can look for macro
		if (parts.length == 1 && !elements.isEmpty()) {
			// A lone package candidate gets no macro search, only the scope walk above.
			IRfNamedElement firstElement = elements.iterator().next();
			if (elements.size() == 1 && firstElement instanceof IRfPackageElement) {
				return ret;
			}

			// At most one macro link is added: the loop stops at the first one not already in ret.
			for (IRfNamedElement e : elements) {
				RfNamedElement macro = VlogLinkResolver.searchForMacro(e, parts[0], region.getOffset(), document);

				if (macro == null) {
					continue;
				}

				RfNamedElementActionHyperlink hyperlink = RfUtils.createHyperlinkWithText(macro,
						macro.getRfProject().getProject(), region, getHyperlinkLabel(macro));
				if (hyperlink != null && !ret.contains(hyperlink)) {
					ret.add(hyperlink);
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Search for element with names[idx] as name within the scope of parent element; then will try to look recursively within the scope of
	 * the searched element for the next name
	 * 
	 * @param parent
	 *            - Element inside which the search is performed
	 * @param names
	 *            - array containing names of identifiers that should be searched for
	 * @param idx
	 *            - index of the name that should be searched for
	 * @throws HyperlinkTimeoutException 
	 */
	protected void collectHyperlinks(IRfNamedElement parent, String[] names, int idx,
			List<IHyperlink> ret, IRegion region, long timeoutTimestamp) throws HyperlinkTimeoutException {
		
		// The deadline is checked on every recursive call, so a long walk ends with an exception
		// and the links found so far go unreturned.
		if (System.currentTimeMillis() > timeoutTimestamp) {
			throw new HyperlinkTimeoutException();
		}

		// Only an RfNamedElement with a project can be walked; anything else adds nothing.
		if ((parent instanceof RfNamedElement == false) || names == null) {
			return;
		}

		if (parent.getRfProject() == null) {
			return;
		}
		RfNamedElement elem = (RfNamedElement) parent;

		// All names are consumed, so this element's declaration is linked. For names a and b from
		// candidate X, each child b of each child a of X ends here at idx 2.
		if (idx >= names.length) {
			RfNamedElementActionHyperlink hyperlink = RfUtils.createDefHyperlinkFull(elem.getDeclaration(),
					elem.getName(), elem.getRfProject().getProject(), region, getHyperlinkLabel(elem));
			if (hyperlink != null && !ret.contains(hyperlink)) {
				ret.add(hyperlink);
			}
			return;
		}

		// find children that have requested name
		Collection<RfNamedElement> scopeCandidates = VlogLinkResolver.getCandidatesInScope(elem);
		if (scopeCandidates == null) {
			return;
		}

		// A child matches by exact name, or when isElementWithGenericParams accepts it given the
		// type names and class name taken from the part.
		String[] typeNames = VlogLinkResolver.extractTypeNames(names[idx]);
		String className = VlogLinkResolver.extractClassName(names[idx]);
		for (RfNamedElement namedElement : scopeCandidates) {
			if (names[idx].equals(namedElement.getName())
					|| VlogLinkResolver.isElementWithGenericParams(namedElement, names[idx], typeNames, className)) {
				collectHyperlinks(namedElement, names, idx + 1, ret, region, timeoutTimestamp);
			}
		}
	}

	@Override
	protected Collection<IRfNamedElement> findCandidateElements(IDocument document, int offset) throws BadLocationException {
		Collection<IRfNamedElement> ret = null;

		// No scope at the offset gives null, not an empty collection.
		IRfScope rse = RfUtils.getScope3(getEditor(), document, offset);
		if (rse == null) {
			return null;
		}

		// collect candidates in scope
		ret = VlogLinkResolver.getInitialCandidatesFromScope(rse);

		// The element owning the comment is added when its scope is an RfDefElement other than
		// rse, so ret must accept add here.
		IRfScope rse_comment = VlogLinkResolver.getRfScopeOfElementForCommentOffset(getEditor(), document,
				offset, getProject());
		if (rse_comment != null && !rse_comment.equals(rse) && rse_comment instanceof RfDefElement) {
			ret.add(((RfDefElement) rse_comment).getNamedElement());
		}
		return ret;
	}

	@Override
	protected boolean isCommentAt(IDocument document, int offset) {
		return VlogLinkResolver.isInCommentPartition(document, offset);
	}

	@Override
	protected List<IRfNamedElement> findMatchingElements(ParseCommentResult pcom_result) {
		// Stays null when the project is not an RfProject.
		List<IRfNamedElement> ret = null;
		IRfSingleLangProject prj = getProject();
		if (!(prj instanceof RfProject)) {
			return ret;
		}
		ret = VlogLinkResolver.getPackageCandidatesFromProject(pcom_result.getQualifier(), (RfProject) prj);
		return ret;
	}

	private String getHyperlinkLabel(RfNamedElement elem) {
		StringBuilder sb = new StringBuilder();
		sb.append("Open ").append(elem.getKindName()).append(" ").append(elem.getFullName());

		return sb.toString();
	}
}
