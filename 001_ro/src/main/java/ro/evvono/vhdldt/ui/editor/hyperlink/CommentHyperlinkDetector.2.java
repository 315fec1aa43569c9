/*
 * Finds hyperlink targets for names written inside VHDL comments. findElements gathers starting
 * candidates from the scope at the cursor, plus the element declared right after the comment block
 * when it lies in a different scope. createHyperlinks then matches the name pattern segment by
 * segment, one scope level per segment, and turns each full match into an Open action whose label
 * shows the container path. Each recursive step checks a deadline and throws
 * HyperlinkTimeoutException once it has passed; lookupElements resolves package names across the
 * project.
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
    protected List<IHyperlink> createHyperlinks(Collection<IRfNamedElement> elements, String[] pattern,
            IRegion dirtyRegion, IDocument document, long deadline) throws HyperlinkTimeoutException {
        List<IHyperlink> hyperlinks = new ArrayList<IHyperlink>();

        for (IRfNamedElement e : elements) {
            // Each starting element is matched from segment 0, so pattern[0] is looked up among
            // that element's in-scope candidates rather than compared with the element itself.
            collectHyperlinks(e, pattern, 0, hyperlinks, dirtyRegion, deadline);
        }
        return hyperlinks;
    }

    /**
     * Depth-first match: a segment matches a candidate by case-insensitive name or by the
     * generic-parameter check, and each match recurses with the next segment. Example: with
     * segments [p, f] starting from E, candidates of E named p recurse with index 1, their
     * candidates named f recurse with index 2, and that call creates the link.
     */
    protected void collectHyperlinks(IRfNamedElement elem, String[] pattern, int patternStartIndex,
            List<IHyperlink> hyperlinks, IRegion region, long deadline) throws HyperlinkTimeoutException {
        // Checked on every call, so a deep or wide search stops as soon as the deadline passes
        // instead of finishing the walk.
        if (System.currentTimeMillis() > deadline) {
            throw new HyperlinkTimeoutException();
        }
        if (!(elem instanceof RfNamedElement)) {
            return;
        }

        if (pattern == null) {
            return;
        }

        RfNamedElement namedElement = ((RfNamedElement) elem);
        if (namedElement instanceof RfAlias) {
            RfAlias alias = (RfAlias) namedElement;
            alias.getDeclarations();
        }
        // All segments are consumed, so this element is the target; the link opens its declaration
        // in the element's own project.
        if (patternStartIndex >= pattern.length) {
            RfNamedElementActionHyperlink link = RfUtils.createOpenAction(namedElement.getDeclaration(), namedElement
                    .getRfProject().getProject(), region, buildHyperlinkText(namedElement));
            // A link already in the list by equals is not added again, so one target reached by
            // several paths yields a single link.
            if(link != null && !hyperlinks.contains(link))
            	hyperlinks.add(link);
            
            return;
        }
        Collection<IRfNamedElement> elements = VHDLLinkResolver.getCandidatesInScope(namedElement);
        if (elements == null) {
            return;
        }

        // The segment's name and argument parts feed only the generic-parameter check; plain names
        // match through the case-insensitive comparison.
        String name = VHDLLinkResolver.extractName(pattern[patternStartIndex]);
        String[] args = VHDLLinkResolver.extractArgs(pattern[patternStartIndex]);

        for (IRfNamedElement it : elements) {
            if ((pattern[patternStartIndex].equalsIgnoreCase(it.getName()))
                    || (VHDLLinkResolver.isElementWithGenericParams((RfNamedElement) it, pattern[patternStartIndex], args, name))) {
                collectHyperlinks(it, pattern, patternStartIndex + 1, hyperlinks, region, deadline);
            }
        }
    }

    @Override
	protected boolean isInComment(IDocument document, int offset) {
		// Only the two VHDL comment partition types count as comment; any other content type
		// returns false.
		String contentType = RfUtils.getTypedRegion(document, offset).getType();

        if ((!"__vhdl_sl_comment".equals(contentType)) &&
                (!"__vhdl_ml_comment".equals(contentType))) {
            return false;
        }

        return true;
    }

    @Override
    protected Collection<IRfNamedElement> findElements(IDocument document, int offset) throws BadLocationException {
        IRfScope scope = RfUtils.getRfScope(getEditor(), document, offset);
        if (scope == null) {
            return null;
        }
        
        Collection<IRfNamedElement> result = VHDLLinkResolver.getInitialCandidatesInScope(scope);
        
        // This scope is added only when it is non-null, differs from the cursor scope and is an
        // RfDefElement; a null cursor scope already returned null above.
        IRfScope secondScope = findScopeAfterComment(getEditor(), document, offset);

        if (secondScope != null && !secondScope.equals(scope) && secondScope instanceof RfDefElement) {
            result.add(((RfDefElement) secondScope).getNamedElement());
        }

        return result;
    }

    /**
     *
     * @param editor
     * @param document
     * @param offset
     * @return - returns the scope after the comment, or null if comment has a bad syntax
     * @throws BadLocationException
     */
    private IRfScope findScopeAfterComment(ITextEditor editor, IDocument document, int offset) throws BadLocationException {
        // Steps line by line until the offset leaves the comment; ln ends as the last comment
        // line, the base for the distance check below.
        int ln = document.getLineOfOffset(offset);
        while (isInComment(document, offset)) {
            ln = document.getLineOfOffset(offset);
            offset = document.getLineOffset(ln + 1);
        }

        // skip whitespace, the first identifier and the whitespace after it
        try {
            if (offset < 0) {
                return null;
            }

            DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
            char testChar = (char) scanner.read();
            // This char value is treated as end of input, giving no scope.
            if (testChar == '\uffff') {
                return null;
            }
            while (true) {
                if (!Character.isWhitespace(testChar)) {
                    IRfSingleLangProject prj = getRfProject();
                    if (!(prj instanceof RfProject)) {
                        return null;
                    }
                    int allowedNewLines = (Integer) BuildConfigManager.getDirectiveValue(((RfProject) prj).getProject(), IBuildConfigParserConstants.Directive.MAX_LINES_AFTER_COMMENT);

                    if (document.getLineOfOffset(scanner.getOffset()) - ln > allowedNewLines + 1) {
                        return null;
                    } else {
                        // Another comment directly after this one yields no scope.
                        if (isInComment(document, scanner.getOffset())) {
                            return null;
                        }
                        while (true) {
                            if (!Character.isJavaIdentifierPart(testChar)) {
                                while (true) {
                                    if (!Character.isWhitespace(testChar)) {
                                        // offset now points at the first non-whitespace character
                                        // after the first identifier, where the scope lookup below
                                        // is made.
                                        offset = scanner.getOffset();
                                        break;
                                    }
                                    testChar = (char) scanner.read();

                                    if (testChar == '\uffff') {
                                        return null;
                                    }
                                }
                                break;
                            }
                            testChar = (char) scanner.read();

                            if (testChar == '\uffff') {
                                return null;
                            }
                        }
                    }
                    break;
                }

                testChar = (char) scanner.read();

                if (testChar == '\uffff') {
                    return null;
                }
            }
        } catch (Exception e) {
            // After a logged failure the scope lookup still runs at the last offset reached.
            DVTLogger.INSTANCE.logError(e);
        }
        return RfUtils.getRfScope(editor, document, offset);
    }

    @Override
    protected List<IRfNamedElement> lookupElements(ParseCommentResult pcResult) {
        IRfSingleLangProject project = getRfProject();
        // Package names are resolved across the whole project; a project that is not an RfProject
        // gives null.
        if (!(project instanceof RfProject)) {
            return null;
        }
        
		return VHDLLinkResolver.getPackageCandidatesFromProject(pcResult.getText(), (RfProject) project);
    }

    /**
     * Type, design, package and block elements count as containers, whose names are prefixed onto
     * hyperlink labels.
     */
    private boolean isContainerElement(RfNamedElement elem) {
        if (elem instanceof IRfVhdlTypeElement) {
            return true;
        }
        if (elem instanceof IRfDesignElement) {
            return true;
        }
        if (elem instanceof IRfPackageElement) {
            return true;
        }
        if (elem instanceof IRfBlockElement) {
            return true;
        }

        return false;
    }
    
    /**
     * Builds the label from the inside out: the element's name, then its signature for functions
     * or aliased type for aliases, then each enclosing container name, stopping at the first
     * non-container ancestor. Example: function f without arguments returning t inside package p
     * gives "Open <kind> p::f() : t".
     */
    private String buildHyperlinkText(RfNamedElement elem) {
        RfNamedElement parent = elem.getEnclosingScope();
        DVTStringBuilder hyperlinkText = new DVTStringBuilder().append(elem.getName());
        if (elem instanceof RfFunction) {
            RfFunction function = (RfFunction) elem;
            hyperlinkText.append("(").append(function.hasArguments()? function.getArgs(true, true, false) : "").append(")");
            String chn = function.getAssociatedTypeName();
            if (chn != null && !chn.isEmpty()) {
                hyperlinkText.append(" : ").append(chn);
            }
        } else if (elem instanceof RfAlias) {
            RfAlias alias = (RfAlias) elem;
            hyperlinkText.append(" of ").append(DataType.getFullTypeName(alias.getAliasedDataType(), false));
        }
        
        while (parent != null && isContainerElement(parent)) {
            // The separator depends on the parent: "::" after a package and "." after any other
            // container, so a design element top holding sig gives top.sig.
            hyperlinkText.prepend(parent instanceof RfPackage? "::" : ".");
            hyperlinkText.prepend(parent.getName());
            parent = parent.getEnclosingScope();
        }
        hyperlinkText.prepend("Open " + elem.getKindName() + " ");
        
        return hyperlinkText.toString();
    }
}
