/*
 * Finds references to a target element inside @see, @param and @link tags of the comment above
 * each visited definition. For each definition whose comment contains '@', it finds every
 * occurrence of the target name and takes the document line that holds it. It then runs the tag
 * pattern on that line and resolves the dotted path against candidates from the enclosing scope,
 * plus an optional package. A hit is reported to the listener when the resolved element matches
 * the target.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;
import ro.evvono.vlogdt.utils.VlogLinkResolver;

public class ReferenceCommentDefElementVisitor implements IRfDefElementVisitor {

    /**
     * Splits a matched path such as "a.b.foo" into ["a", "b", "foo"].
     */
    private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

    private static final String PATH_GROUP = "path";
    private static final String ELEMENT_NAME_GROUP = "elementName";
    private static final String PACKAGE_NAME_GROUP = "packageName";

    private Pattern commentPattern;
    private String targetName;
    private IRfNamedElement targetElement;
    private IReportHitsListener<SearchHit> listener;
    private DocumentManager documentManager;
    private IProject project;
    private RfProject rfProject;

    /**
     * Passed to matchesReference to choose how strictly the resolved element must equal the
     * target.
     */
    private boolean strictMatch;

    public ReferenceCommentDefElementVisitor(IRfNamedElement targetElement, DocumentManager documentManager, RfProject rfProject,
                                             IReportHitsListener<SearchHit> listener, boolean strictMatch) {
        super();
        this.listener = listener;
        this.targetElement = targetElement;
        this.targetName = targetElement.getName();
        this.documentManager = documentManager;
        this.rfProject = rfProject;
        this.project = rfProject.getProject();
        this.strictMatch = strictMatch;
        StringBuilder regex = new StringBuilder();
        // Only '$' in the target name is escaped. The trailing \b stops "@see foobar" from
        // matching target "foo", and the package prefix with "::" is optional.
        regex.append("(?<tag>(?:@see|@param|@link)\\h+)(")
                .append("(?<").append(PACKAGE_NAME_GROUP).append(">[\\w\\$]+)::)?")
                .append("(?<").append(PATH_GROUP).append(">").append("(?:[\\w\\$]+\\.)*")
                .append("(?<").append(ELEMENT_NAME_GROUP).append(">")
                .append(targetName.replace("$", "\\$"))
                .append("\\b))");

        commentPattern = Pattern.compile(regex.toString());
    }

    @Override
    public boolean preVisit(RfDefElement element) throws Exception {
        return true;
    }

    @Override
    public void visit(RfDefElement element) throws Exception {
        CommentBlock commentBlock = element.getCommentBlock();
        if (commentBlock == null) {
            return;
        }

        String rawUntrimmedAboveComment = commentBlock.getRawUntrimmedAboveComment();
        // These cheap string checks run before any document is loaded.
        if (rawUntrimmedAboveComment == null || rawUntrimmedAboveComment.isEmpty()) {
            return;
        }
        if (rawUntrimmedAboveComment.indexOf('@') < 0) {
            return;
        }

        IDocument document = null;
        ParserPath parserPath = element.getParserPath();
        if (parserPath == null) {
            return;
        }
        document = documentManager.getDocument(parserPath, project);
        if (document == null) {
            return;
        }
        int indexOfTargetName = -1;
        // The comment start line is reduced by one to match the zero-based line numbers of
        // IDocument.
        int aboveCommentStartLineOffset = document.getLineOffset(commentBlock.getAboveCommentStartLine() - 1);
        // Each occurrence of the name in the raw comment maps to a document offset and its line.
        // The loop ends when indexOf finds nothing further.
        while ((indexOfTargetName = rawUntrimmedAboveComment.indexOf(targetName, indexOfTargetName + 1)) > 0) {
            int offset = aboveCommentStartLineOffset + indexOfTargetName + 1;
            int line = document.getLineOfOffset(offset);
            IRegion lineInformation = document.getLineInformation(line);
            // A missing line, a negative offset or an empty line ends the scan of the whole
            // comment, not just the current occurrence.
            if (lineInformation == null) {
                break;
            }
            int fileLineOffset = lineInformation.getOffset();
            if (fileLineOffset < 0) {
                break;
            }
            String lineText = document.get(fileLineOffset, lineInformation.getLength());
            if (lineText == null || lineText.isEmpty()) {
                break;
            }
            Matcher matcher = commentPattern.matcher(lineText);
            while (matcher.find()) {
                String packageName = matcher.group(PACKAGE_NAME_GROUP);

                // An empty candidate set skips this tag match, since the path cannot be resolved.
                Collection<IRfNamedElement> initialCandidates = collectCandidates(packageName, rfProject, element.getEnclosingScope());
                if (initialCandidates == null || initialCandidates.isEmpty()) {
                    continue;
                }
                String path = matcher.group(PATH_GROUP);
                String[] pathComponents = DVTStringUtil.split2(DOT_PATTERN, path);
                IRfNamedElement resolvedElement = VlogLinkResolver.resolveNamedElementFromCandidates(initialCandidates, pathComponents, offset, document);
                // Each element is compared using a types resolver built for its own enclosing
                // scope and project.
                boolean matchesReference = VlogRfReferencesUtils.matchesReference(targetElement, RfTypesResolver.forProject(targetElement.getEnclosingScope(), targetElement.getRfProject(), 8),
                        resolvedElement, RfTypesResolver.forProject(resolvedElement.getEnclosingScope(), resolvedElement.getRfProject(), 8), strictMatch, null);
                if (matchesReference) {
                    // The hit points at the element name in the file: for a line at offset 200
                    // whose name group starts at 9, the hit lands at 209 with the target name's
                    // length.
                    VlogSearchHit hit = new VlogSearchHit(parserPath, line, fileLineOffset + matcher.start(ELEMENT_NAME_GROUP), lineText, targetName.length(), project, null);
                    hit.setEnabled(true);
                    listener.addMatch(hit);
                }
            }
        }
    }

    /**
     * Returns the scope candidates, or an empty list if the scope, the project or the candidate
     * set is missing. With a package prefix, package candidates come first and the scope
     * candidates are appended to that list, which must therefore be modifiable.
     */
    private Collection<IRfNamedElement> collectCandidates(String packageName, RfProject rfProject, IRfScopeElement scope) {
        if (scope == null || rfProject == null) {
            return Collections.emptyList();
        }
        Collection<IRfNamedElement> initialCandidates = VlogLinkResolver.getInitialCandidatesFromScope(scope);
        if (initialCandidates == null || initialCandidates.isEmpty()) {
            return Collections.emptyList();
        }
        if (packageName == null || packageName.isEmpty()) {
            return initialCandidates;
        }
        List<IRfNamedElement> candidatesFromPackages = VlogLinkResolver.getPackageCandidatesFromProject(packageName, rfProject);
        candidatesFromPackages.addAll(initialCandidates);
        return candidatesFromPackages;
    }

    @Override
    public void postVisit(RfDefElement element) throws Exception {
    }
}
