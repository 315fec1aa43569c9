/*
 * Turns a dotted reference written inside a VHDL comment into hyperlinks that open the element it
 * names. findCandidateElements gathers starting elements from the model scope at the cursor. It
 * adds the element declared by the code just after the comment, which findEnclosingScope finds by
 * scanning past the comment lines. createHyperlinks then walks each start through resolveElement,
 * matching one link segment per level of nesting, and each full match becomes an open action
 * labelled by describeElement. isCommentAt uses the document partition to decide whether an offset
 * lies in a comment.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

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
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.hyperlink.DVTCommentHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.HyperlinkTimeoutException;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.utils.VHDLLinkResolver;

public class CommentHyperlinkDetector extends DVTCommentHyperlinkDetector {
	
	public CommentHyperlinkDetector(VhdlEditor editor) {
		super(editor, editor.getRfProject());
	}

	public CommentHyperlinkDetector(IRfSingleLangProject project) {
		super(project);
	}

	@Override
	protected List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> resolved, String[] links,
			IRegion reg, IDocument doc, long deadline) throws HyperlinkTimeoutException {
		// A single result list is shared by all starting elements, so resolveElement can skip a
		// hyperlink that an earlier path already produced.
		List<IHyperlink> result = new ArrayList<IHyperlink>();
		
		for(IRfNamedElement e : resolved) {
			resolveElement(e, links, 0, result, reg, deadline);
		}
		
		return result;
	}
	
	/**
	 * Depth-first match starting at segment pos: every candidate in the current element's scope
	 * that matches links[pos] is followed with pos+1, and reaching links.length turns the current
	 * element into a hyperlink. For links {"pkg","f"}, a candidate named PKG matches at pos 0, its
	 * child f matches at pos 1, and the call at pos 2 builds the link.
	 */
	protected void resolveElement(IRfNamedElement element, String[] links, int pos, List<IHyperlink> result, 
			IRegion reg, long deadline) throws HyperlinkTimeoutException {
		// The check runs on every call, so a deep or wide search stops partway; the exception
		// leaves createHyperlinks, and hyperlinks found so far are not returned.
		if(System.currentTimeMillis() > deadline) {
			throw new HyperlinkTimeoutException();
		}
		// Only elements of this language's model can be searched further; any other element ends
		// this branch with no hyperlink.
		if(!(element instanceof RfNamedElement) || links==null){
			return;
		}
		RfNamedElement namedOrigin = (RfNamedElement) element;
		if(namedOrigin instanceof RfAlias) {
			((RfAlias)namedOrigin).getDeclarations();
		}
		if (pos < links.length) {
			Collection<RfNamedElement> candidates = VHDLLinkResolver.getCandidatesInScope(namedOrigin);
			// An element with no scope to search ends this branch.
			if (candidates==null){
				return;
			}
			// The plain name and the generic argument list are taken once per segment, outside the
			// candidate loop.
			String extractName = VHDLLinkResolver.extractName(links[pos]);
			String[] genericArgs = VHDLLinkResolver.extractArgs(links[pos]);
			for (RfNamedElement otherElem : candidates) {
				// A segment matches on its whole text ignoring case, or through generic
				// parameters; several candidates, such as overloads, can match and each one is
				// explored.
				if (links[pos].equalsIgnoreCase(otherElem.getName()) ||
						VHDLLinkResolver.isElementWithGenericParams(otherElem,links[pos],genericArgs,extractName)) {
					resolveElement(otherElem, links , pos+1, result, reg, deadline);
				}
			}
			
		} else {
			// all link segments matched: open the element reached
			RfNamedElementActionHyperlink hyperlink = RfUtils.createOpenAction(
				namedOrigin.getDeclaration(), namedOrigin.getRfProject().getProject(), reg, describeElement(namedOrigin) 
			);
			
			// contains uses RfNamedElementActionHyperlink.equals, so a link with the same text and
			// region as one already found is not added twice; a null from createOpenAction is
			// skipped.
			if(hyperlink != null && !result.contains(hyperlink)) {
				result.add(hyperlink);
			}
		}
	}

	@Override
	protected boolean isCommentAt(IDocument doc, int offset) {
        // Only the single-line and multi-line comment partitions count as comment.
        String type = RfUtils.getTypedRegion(doc, offset).getType();
        if(!"__vhdl_sl_comment".equals(type) &&
        		!"__vhdl_ml_comment".equals(type)) {
        	return false;
        }
        
        return true;
	}

	@Override
	protected Collection<IRfNamedElement> findCandidateElements(IDocument doc, int offset) throws BadLocationException {
		// Without a model scope at the cursor there is nothing to start from, and null is
		// returned.
		IRfScope containingScope = RfUtils.getRfScope(getEditor(), doc, offset);
		if(containingScope == null) {
			return null;
		}
		
		Collection<IRfNamedElement> initialCandidates = VHDLLinkResolver.getInitialCandidatesInScope(containingScope);
		
		// The element declared right after the comment is added only when it differs from the
		// containing scope and is a definition element, so a comment above a declaration can link
		// into its members.
		IRfScope localScope = findEnclosingScope(getEditor(), doc, offset);
		if(localScope != null && !localScope.equals(containingScope) && localScope instanceof RfDefElement) {
			initialCandidates.add(((RfDefElement)localScope).getNamedElement());
		}
		
		return initialCandidates;
	}
	
	/**
	 * Finds the scope of the code that follows the comment at the given offset.
	 */
	private IRfScope findEnclosingScope(ITextEditor textEditor, IDocument doc, int offset)
			throws BadLocationException {
		// Steps one line at a time past consecutive comment lines; beforeCurrentLine ends as the
		// last comment line. If comments reach the last line, getLineOffset throws
		// BadLocationException, and this loop lies outside the try, so the exception reaches the
		// caller.
		int beforeCurrentLine = doc.getLineOfOffset(offset);
		while(isCommentAt(doc, offset)) {
			beforeCurrentLine = doc.getLineOfOffset(offset);
			offset = doc.getLineOffset(beforeCurrentLine + 1);
		}
		try {
			if(offset < 0) {
				return null;
			}
			// Reads forward from the start of the first line that is not comment.
			DVTCharacterScanner characterScanner = new DVTCharacterScanner(100, doc, offset, true);
			// the end of the text is read as (char) -1
			char ch = (char) characterScanner.read();
			if(ch=='\uffff') {
				return null;
			}
			// Skips whitespace, blank lines included, up to the first code character; reaching the
			// end of the text means no code follows the comment.
			do {
				if(!Character.isWhitespace(ch)) {
					break;
				}
				ch = (char) characterScanner.read();
				if(ch=='\uffff') {
					return null;
				}
			} while (true);
			
			IRfSingleLangProject project = getProject();
			if (!(project instanceof RfProject)) {
				return null;
			}
			// The build configuration limits how many empty lines may separate the comment from
			// the code. With a limit of 1, code three lines below the last comment line gives 3 >
			// 2 and is not linked.
			int maxNoEmptyLines = (int) BuildConfigManager.getDirectiveValue(
					project.getProject(), 
					IBuildConfigParserConstants.Directive.extractCommentAboveMaxEmptyLines);
			if(doc.getLineOfOffset(characterScanner.getOffset()) - beforeCurrentLine > maxNoEmptyLines + 1) {
				return null;
			}
			// Another comment after the gap means the code belongs to that comment, not to this
			// one.
			if(isCommentAt(doc, characterScanner.getOffset())) {
				return null;
			}
			// skip the first word and the whitespace after it
			do {
				if (!Character.isJavaIdentifierPart(ch)) {
					break;
				}
				ch = (char) characterScanner.read();
				if(ch=='\uffff') {
					return null;
				}
			} while (true);
			do {
				if(!Character.isWhitespace(ch)) {
					break;
				}
				ch = (char) characterScanner.read();
				if(ch=='\uffff') {
					return null;
				}
			} while (true);
			// The scope is looked up at the scanner position reached after the first word and the
			// whitespace after it.
			offset = characterScanner.getOffset();
			return RfUtils.getRfScope(textEditor, doc, offset);
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return RfUtils.getRfScope(textEditor, doc, offset);
		}
	}

	@Override
	protected List<IRfNamedElement> findMatchingElements(ParseCommentResult parseRes) {
		IRfSingleLangProject project = getProject();
		
		// Only this language's project type can supply package candidates; any other project
		// yields null.
		if (!(project instanceof RfProject)) {
			return null;
		}
		
		return VHDLLinkResolver.getPackageCandidatesFromProject(parseRes.getQualifier(), (RfProject)project);
	}
	
	/**
	 * These kinds count as enclosing names in a hyperlink label; describeElement stops prefixing
	 * at the first scope of another kind.
	 */
	private boolean isScopeKind(RfNamedElement element) {
		return (element instanceof IRfVhdlTypeElement ||
				element instanceof IRfDesignElement ||
				element instanceof IRfPackageElement ||
				element instanceof IRfBlockElement);
	}
	
	/**
	 * Builds the label from the inside out. For function f in package p it gives "Open ", the kind
	 * name, then "p::f(" plus the arguments, ")", and " : " with the return type when there is
	 * one.
	 */
	private String describeElement(RfNamedElement element) {
		RfNamedElement scope = element.getEnclosingScope();
		DVTStringBuilder result = new DVTStringBuilder();
		
		result.append(element.getName());
		
		if(element instanceof RfFunction) {
			RfFunction f = (RfFunction)element;
			// A function with no arguments still gets empty parentheses.
			result.append("(").append(f.hasArguments() ? f.getArgs(true, true, false) : "").append(")");
			
			String returnType = f.getAssociatedTypeName();
			
			if(returnType != null && !returnType.isEmpty()) {
				result.append(" : ").append(returnType);
			}
		} else if(element instanceof RfAlias) {
			RfAlias a = (RfAlias)element;
			result.append(" of ").append(DataType.getFullTypeName(a.getAliasedDataType(), false));
		}
		
		while(scope != null && isScopeKind(scope)) {
			// The separator depends on the enclosing scope: "::" after a package name and "."
			// after any other scope kind. So x in block b inside entity e reads "e.b.x".
			result.prepend(scope instanceof RfPackage ? "::" : ".");
			result.prepend(scope.getName());
			scope = scope.getEnclosingScope();
		}
		
		result.prepend("Open " + element.getKindName() + " ");
		
		return result.toString();
	}
}
