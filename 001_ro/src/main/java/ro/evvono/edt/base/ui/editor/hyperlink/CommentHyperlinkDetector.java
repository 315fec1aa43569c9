/*
 * Turns dotted names written inside comments into hyperlinks that open model elements.
 * findCandidateElements gathers the starting elements from the scope at the comment and from the
 * definition that follows the comment. createHyperlinks then matches each path segment against
 * child scopes recursively and, for one-word paths, also looks for a macro of that name.
 * isCommentAt decides which partitions are comments; both the base detector and the forward scan
 * past a comment block use it. Every recursion step checks a deadline and aborts the whole search
 * with HyperlinkTimeoutException once it has passed.
 */
package ro.evvono.edt.base.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.hyperlink.DVTCommentHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.HyperlinkTimeoutException;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.utils.EDTBaseLinkResolver;

public class CommentHyperlinkDetector extends DVTCommentHyperlinkDetector {

	private IEPluginConfig pluginConfig;

	public CommentHyperlinkDetector(IEPluginConfig pluginConfig, AbstractEEditor e) {
		super(e, e.getRfProject3());
		this.pluginConfig = pluginConfig;
	}

	@Override
	protected List<IHyperlink> createHyperlinks(final Collection<IRfNamedElement> candidates, final String[] path,
			final IRegion region, final IDocument document, long start) throws HyperlinkTimeoutException {
		List<IHyperlink> hl = new ArrayList<>();

		// search path in each candidate
		for (IRfNamedElement element : candidates) {
			// Index 0 starts matching the first segment against each candidate's children. All
			// candidates add into the same list, so a link found twice is kept once.
			addHyperlinks(element, path, 0, hl, region, start);
		}

		// Check if WORD is macro reference
		if (path.length == 1 && !candidates.isEmpty()) {
			// The first candidate decides the package case. If it is the only candidate and is a
			// package, a macro of the same name is not offered.
			IRfNamedElement el = candidates.iterator().next();
			if (candidates.size() == 1 && RfStruct.isPackageElement(el, false))
				// For packages there may be a macro with the same name, but this
				// does not represent a reference
				return hl;
			for (IRfNamedElement element : candidates) {
				RfNamedElement macro = EDTBaseLinkResolver.searchForMacro(element, path[0]);
				if (macro != null) {
					String label = buildOpenLabel(macro);
					RfNamedElementActionHyperlink hyperlink = RfUtils.createOpenAction(pluginConfig, macro,
							macro.getRfProject_2().getProject(), region, label);
					if (hyperlink != null && !hl.contains(hyperlink)) {
						hl.add(hyperlink);

						// Only the first new macro link is added. A candidate whose macro gives a
						// null or duplicate link lets the loop try the next candidate.
						break; // we found our macro
					}
				}
			}
		}

		return hl;
	}

	/**
	 * Depth-first match of path[index..] below element. Once index passes the last segment, every
	 * segment has matched and the element gets a link to its declaration. Example: for path {a, b}
	 * from X, children of X named a recurse at index 1, and their children named b recurse at
	 * index 2, where the links are created.
	 */
	protected void addHyperlinks(final IRfNamedElement element, final String[] path, final int index,
			final List<IHyperlink> hyperlinks, final IRegion region, long start) throws HyperlinkTimeoutException {
		// start is compared with the current time, so it acts as a deadline in milliseconds.
		// Passing it ends the whole search, not just this branch.
		if (System.currentTimeMillis() > start) {
			throw new HyperlinkTimeoutException();
		}

		// Only RfNamedElement can be searched for children. Any other element silently ends this
		// branch.
		if (!(element instanceof RfNamedElement) || path == null)
			return;

		RfNamedElement namedElement = (RfNamedElement) element;
		if (index >= path.length) {
			String label = buildOpenLabel(namedElement);
			RfNamedElementActionHyperlink hyperlink = RfUtils.createOpenAction(pluginConfig,
					namedElement.getDeclaration(), namedElement.getRfProject_2().getProject(), region, false, label);
			if (hyperlink != null && !hyperlinks.contains(hyperlink))
				hyperlinks.add(hyperlink);
			return;
		}

		Collection<RfNamedElement> children = new ArrayList<>();
		children.addAll(EDTBaseLinkResolver.getCandidatesInScope(namedElement));
		if (children.isEmpty())
			return;

		// A segment may carry generic arguments. Its bare name and arguments let a child match
		// that way as well as by exact name.
		String[] generics = EDTBaseLinkResolver.extractArgs(path[index]);
		String name = EDTBaseLinkResolver.extractName(path[index]);

		for (RfNamedElement rfNamedElement : children) {
			if (path[index].equals(rfNamedElement.getName())
					|| EDTBaseLinkResolver.isElementWithGenericParams(rfNamedElement, generics, name)) {
				addHyperlinks(rfNamedElement, path, index + 1, hyperlinks, region, start);
			}
		}

	}

	@Override
	protected Collection<IRfNamedElement> findCandidateElements(IDocument document, int lineOffset)
			throws BadLocationException {
		IRfScopeElement scopeElement = RfUtils.getRfScope(pluginConfig.getRfManager(), getEditor(), document,
				lineOffset, document.getLineOfOffset(lineOffset));

		// Without a scope at the comment, null is returned instead of an empty collection.
		if (scopeElement == null)
			return null;

		// Start with this element's scope
		Collection<IRfNamedElement> candidateElements = EDTBaseLinkResolver.getInitialCandidatesInScope(scopeElement);

		// Get the element declared after the comment
		IRfScopeElement insideElement = findEnclosingScope(getEditor(), document, lineOffset);
		// The definition after the comment is added only when it differs from the comment's own
		// scope and is a definition element, so resolution can also start from the documented
		// item.
		if (insideElement != null && !insideElement.equals(scopeElement))
			if (insideElement instanceof RfDefElement)
				// Append the named element of that definition
				candidateElements.add(((RfDefElement) insideElement).getNamedElement());

		return candidateElements;
	}

	/**
	 * Skips the comment lines, then whitespace. It gives up if too many empty lines follow or
	 * another comment starts. Otherwise it skips one word and the spaces after it and asks for the
	 * scope there. Scanner failures are logged and fall back to the scope at the last offset
	 * reached.
	 */
	private IRfScopeElement findEnclosingScope(ITextEditor editor, IDocument document, int lineOffset)
			throws BadLocationException {
		int initialLine = document.getLineOfOffset(lineOffset);

		// Each pass moves to the start of the next line, so initialLine ends as the last comment
		// line and is used below to count blank lines.
		while (isCommentAt(document, lineOffset)) {
			// try next line
			initialLine = document.getLineOfOffset(lineOffset);
			lineOffset = document.getLineOffset(initialLine + 1);
		}

		try {

			if (lineOffset < 0)
				return null;

			DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, lineOffset, true);
			char ch = (char) scanner.read();
			// '\uffff' marks the end of the scanned text
			if (ch == '\uffff')
				return null;

			// Step 1: Skip white spaces
			while (Character.isWhitespace(ch)) {
				ch = (char) scanner.read();
				if (ch == '\uffff')
					return null;
			}

			// Check if we are in the next line
			IRfSingleLangProject project = getProject();
			if (!(project instanceof RfProject))
				return null;

			int extractCommentAboveMaxEmptyLines = (Integer) BuildConfigManager.getDirectiveValue(
					project.getProject(),
					IBuildConfigParserConstants.Directive.extractCommentAboveMaxEmptyLines);

			if (document.getLineOfOffset(scanner.getOffset()) - initialLine > extractCommentAboveMaxEmptyLines + 1)
				// Too many empty lines after the comment
				return null;

			if (isCommentAt(document, scanner.getOffset()))
				return null;

			// Skip the first word and the white spaces after it
			while (Character.isJavaIdentifierPart(ch)) {
				ch = (char) scanner.read();
				if (ch == '\uffff')
					return null;
			}

			while (Character.isWhitespace(ch)) {
				ch = (char) scanner.read();
				if (ch == '\uffff')
					return null;
			}

			lineOffset = scanner.getOffset();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return RfUtils.getRfScope(pluginConfig.getRfManager(), editor, document, lineOffset,
				document.getLineOfOffset(lineOffset));
	}

	/**
	 * Only three partition types count as comments. Any other partition is treated as code.
	 */
	@Override
	protected boolean isCommentAt(IDocument document, int offset) {
		// determine the type of the partition on the offset
		String partitionType = RfUtils.getTypedRegion(document, offset).getType();

		if ("__e_sl_comment".equals(partitionType)
				|| "__e_ml_comment".equals(partitionType)
				|| "__e_sv_ml_comment".equals(partitionType))
			return true;
		return false;
	}

	@Override
	protected List<IRfNamedElement> findMatchingElements(ParseCommentResult parseResult) {
		IRfSingleLangProject project = getProject();
		// Maps the parsed qualifier to package candidates of the current project. If the project
		// is not an RfProject, null is returned.
		if (project instanceof RfProject) {
			return EDTBaseLinkResolver.getPackageCandidatesFromProject(parseResult.getQualifier(),
					(RfProject) project);
		}
		return null;
	}
	
	/**
	 * Builds the label "Open <kind> <name>". Elements without a module use their plain name.
	 * Otherwise the full name is used without its leading dot, prefixed with the package and "::"
	 * unless the element is a macro. Example: full name ".foo" in package p gives "Open <kind>
	 * p::foo".
	 */
	private String buildOpenLabel(RfNamedElement macro) {
		RfModule currentModule = macro.getModule();
		String newString = macro.getName();
		if (currentModule != null) {
			String fullName = macro.getFullName().toString();
			if (fullName.charAt(0) == '.')
				fullName = fullName.substring(1);
			
			if (macro instanceof RfMacro)
				newString = fullName;
			else
				newString = macro.getModule().getPackageName() + "::" + fullName;
		}
		
		return "Open " + macro.getKindName() + " " + newString;
	}
}
