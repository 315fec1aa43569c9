package ro.evvono.dvt.comment.formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface ICommentLinkResolver {
	public LanguageKind getLanguageKind();
	
	/**
	 *  Resolves the target of a {@link ITextEditor} link tag. The text may hold the target
	 *  followed by a label; without a label the target itself is used as label.
	 */
	public default String resolveDocLink(IRfNamedElement element, String text, ITextEditor editor){
		if (element == null || text == null || text.isEmpty())
			return "";
		
		// With no whitespace in the text, the whole text is both the target and the label.
		String equals = text;
		
		// On a two-way split the first word is the target and the rest is the label, so "Foo the
		// foo class" links Foo with label "the foo class".
		String[] pieces = DVTStringUtil.split2(DVTStringUtil.whitespacePattern, text);
		if (pieces.length == 2){
			equals = pieces[1];
			text = pieces[0];
		}
		
		return linkInternalDocumentation( element, text, equals, editor);
	}
	
	public default String resolveDocLinkFormatted(IRfNamedElement element, String text, ITextEditor editor, boolean escapeHtml){
		if (element == null || text == null || text.isEmpty())
			return "";

		String txt = text.trim();
		Matcher m = CommentConstants.anchorTagPattern.matcher(txt);
		if (m.matches()) {
			String equals = "";
			// The label is the text between the first "&gt;" and the following "&lt;". This takes
			// for granted that the anchor pattern has already matched the escaped form of the tag.
			int idx1 = txt.indexOf("&gt;");
			int idx2 = txt.indexOf("&lt;",idx1);
			equals = txt.substring(idx1+"&gt;".length(), idx2);
			
			String scheme = m.group(2);
			String location = m.group(1);
			// An anchor with an empty label shows its location as the label.
			if(equals == null || equals.isEmpty()) equals = location;
			if (scheme.isEmpty() || scheme.equals("file://"))
				return resolveFileLink(element, location, equals, escapeHtml);
			else
				return CommentUtils.getInstance().toLink(location, equals, escapeHtml);
		} else {
			String equals = txt;
			
			String[] pieces = DVTStringUtil.split2(DVTStringUtil.whitespacePattern, txt);
			if (pieces.length == 2){
				equals = pieces[1];
				txt = pieces[0];
			}
			
			return linkInternalDocumentation( element, txt, equals, editor);
		}
	}
	
	
	/**
	 *  Resolves a comment link given as "label separator location".<br/>
	 *  Web addresses and file locations are linked directly, e-mail addresses get a mail link,
	 *  anything else is first looked up as an element and then as a file.
	 */
	public default String resolveCommentLink(final IRfNamedElement element, String text, ITextEditor editor){
		if (element == null || text == null || text.isEmpty()) return "";
		
		String equals = text;
		
		// Here the label comes first and the location second, the reverse of the order in doc
		// links.
		String[] pieces = DVTStringUtil.split2(CommentConstants.locationSeparatorPattern, text);
		if (pieces.length == 2){
			equals = pieces[0];
			text = pieces[1];
		}
		
		if (text.contains("http://") || text.contains("https://")){
			return CommentUtils.getInstance().toLink(text, equals, false);
		}
		else if (text.contains("file://")){
			return resolveFileLink(element, text, equals, false);
		}
		else if (DVTStringUtil.matches2(CommentConstants.emailPattern, text)){
			return CommentUtils.getInstance().toMailLink(text, equals);
		}
		else {
			// An element match takes precedence. Only when it yields an empty string is the text
			// tried as a file.
			String link = linkInternalDocumentation(element, text, equals, editor);
			if (!link.isEmpty()) return link;
			else return resolveFileLink(element, text, equals, false);
		}
	}
	
	/**
	 *  Looks up the element named by text, optionally qualified as "package::path",
	 *  and returns a link to it, or an empty string if nothing is found.
	 */
	public default String linkInternalDocumentation(IRfNamedElement element, String text, String equals, ITextEditor editor){
		boolean isPackageScoped = false;
		String packageName = "";
		
		int scopeIdx = text.indexOf("::");
		// A "::" at index 0 is not a package scope, and a prefix that contains a dot is not one
		// either. In both cases the text is kept whole.
		if (scopeIdx > 0){
			packageName = text.substring(0, scopeIdx);
			if (!packageName.isEmpty() && !packageName.contains(".")){
				text = text.substring(scopeIdx + 2);
				isPackageScoped = true;
			}
		}
		
		if (CommentUtils.getInstance().hasSpecialTag(text))
			return "";
		
		// A quoted name can only be a single simple name. It drops its first character and returns
		// empty when it has more than one path piece.
		boolean isQuoted = text.contains("`");
		if (isQuoted)
			text = text.substring(1);
		
		String[] pieces = DVTStringUtil.split2(CommentConstants.invalidLinkCharPattern, DVTStringUtil.unescapeXml(text, true));
		if (pieces.length == 0 || (isQuoted && pieces.length > 1))
			return "";
		
		String[] matchedPieces = CommentUtils.getInstance().normalizeSymbolNames(pieces);
		if (element.getRfProject() == null)
			return "";
		
		IProject project = element.getRfProject().getProject();
		if (project == null || project.getLocation() == null)
			return "";
		
		// An empty or null package result leads to the unscoped search, with the package name put
		// back as the first path piece. For example, "a::b" is searched as pieces [a, b].
		Collection<IRfNamedElement> candidates = isPackageScoped ? getPackageCandidates(packageName, project)
				: getInitialCandidates(element, editor);
		if ((candidates == null || candidates.isEmpty()) && isPackageScoped){
			// no such package: use its name as the first piece of the path instead
			candidates = getInitialCandidates(element, editor);
			matchedPieces = (String[]) ArrayUtils.add(matchedPieces, 0, packageName);
			isPackageScoped = false;
		}
		if (candidates == null)
			candidates = new ArrayList<>();
		// The commented element is always added as a candidate unless the search is package
		// scoped.
		if (!isPackageScoped)
			candidates.add(element);
		
		try {
			// The search has a 500 ms deadline from now. A failure is logged and then treated as
			// not found.
			IRfNamedElement found = solveHyperlinkForAllCandidates(element, candidates, matchedPieces,
					System.currentTimeMillis() + 500L);
			if (found != null)
				return createLinkToElement(found, equals);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// retry without a trailing 's' (plural form of the name)
		if (text.endsWith("s"))
			return linkInternalDocumentation(element, text.substring(0, text.length() - 1), equals, editor);
		
		return "";
	}
	
	/**
	 *  Resolves a file location, absolute or relative to the project or to one of its
	 *  linked build configuration locations. An anchor after '#' is kept in the link.
	 */
	public default String resolveFileLink(IRfNamedElement element, String location, String equals, boolean escapeHtml){
		
		String localPath = location;
		String anchor = "";
		// The prefix is removed only for the disk lookup. A link to an absolute path keeps the
		// original location, anchor included.
		if (localPath.contains("file://"))
			localPath = location.substring("file://".length());
		
		if (localPath.contains("#")){
			// The anchor begins at the first '#' and keeps the '#'. It is added back only to links
			// built from the project and build config paths.
			anchor = localPath.substring(localPath.indexOf('#'));
			localPath = localPath.substring(0, localPath.indexOf('#'));
		}
		
		
		File lF = new File(localPath);
		
		//if file not found try finding it relative to the project
		if (lF.exists())
			return CommentUtils.getInstance().toLink(location, equals, escapeHtml);
		else {
			if (element.getRfProject() == null) return "";
			
			IProject iProject = element.getRfProject().getProject();
			if (iProject == null || iProject.getLocation() == null)
				return "";
			File project = iProject.getLocation().toFile();
			
			
			
			// A path that does not exist as given is tried relative to the project location. After
			// that, each linked build config location is tried in order, and the first path that
			// exists wins.
			File refFile = new File(project, localPath);
			if (refFile.exists())
				return CommentUtils.getInstance().toLink(refFile.toString()+anchor, equals, escapeHtml);
			else {
				//check if file in linked cgs
				for (String cg : BuildConfigManager.getLinkedSetCg(iProject)){
					File pCg = new File(cg, localPath);
					if (pCg.exists())
						return CommentUtils.getInstance().toLink(pCg.toString()+anchor, equals, escapeHtml);
				}
			}
		}
	
		
		return "";
	}

	public DVTTooltipContent getCommentFromLink(String href, IProject p);
	public void goToDeclarationOfElementFromLink(String elementPath, IProject p);

	public IFile getFile(IRfNamedElement rfElement, IProject project);
	public IFile getIFileFromElement(IRfNamedElement rfElement);
	
	/**
	 * Given a package name tries to find and return all the elements (modules, packages) in the given project. 
	 * @param packageName
	 * @param project
	 * @return the list of found elements
	 */
	public List<IRfNamedElement> getPackageCandidates(String packageName, IProject project);


	public IRfNamedElement getNamedElementFromPath(String path, IProject p);
	
	public String createLinkToElement(IRfNamedElement candidate, String equals);
	
	public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement commentedElement, ITextEditor editor);
	
	public IRfNamedElement recursiveFindElement(IRfNamedElement linkerPosition, String[] piecesOfMatched, int startIdx, long timeout) throws Exception;
	
	public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement commentedElement, Collection<IRfNamedElement> candidates, String[] matchedPieces, long timeout);

}
