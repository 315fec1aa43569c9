package ro.evvono.dvt.ai.search.constraints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.ConstraintsWalker;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.edt.base.ui.search.constraints.BaseEConstraintsSearchQuery;
import ro.evvono.edt.base.ui.search.constraints.ConstraintLineElement;
import ro.evvono.etools.eparser.EAST;

/**
 * A SearchQuery that searches for all constraints for a given element name.
 *
 */
public class ConstraintsSearchQuery extends BaseEConstraintsSearchQuery {

    /**
     * Filled by addConstraint during the search; calls that match nothing leave no entries.
     */
    private final List<GetFieldConstraintsAITool.ConstraintLocation> constraintLocations;

    /**
     * Constructs a ConstraintsSearchQuery by calling the super constructor
     * @param rfElement - {@link RfNamedElement}
     */
    public ConstraintsSearchQuery(RfNamedElement rfElement)
    {
        super(rfElement);
        constraintLocations = new ArrayList<>();
    }

    /**
     * Get all constraint locations.
     * @return List of {@link GetFieldConstraintsAITool.ConstraintLocation}
     */
    public List<GetFieldConstraintsAITool.ConstraintLocation> getConstraintLocations()
    {
        // Each call runs the search again and appends to the same list, so calling it twice yields
        // duplicate locations.
        run(new NullProgressMonitor());
        return constraintLocations;
    }

    /**
     * Add constraint in the List.
     */
    @Override
    protected void addConstraintMatch(
            ConstraintsWalker walker,
            EAST node,
            RfConstraintKind constraintKind) {
        String scopeInfo;
        String closureInfo;
        String startLine;
        LineInfo parsedLine;
        int lineNumber;
        int offset;
        int realOffset;
        ParserPath parserPath = walker.getParserPath();
        // With no searched element or no project, nothing is recorded for this node.
        RfNamedElement element = (RfNamedElement) resolveElement();
        if (element == null) {
            return;
        }

        if (element.getRfProject_2() == null) {
            return;
        }

        boolean matchFound = false;
        boolean addedUnSafeInfo = false;
        IFile file = DVTFileUtils.getInstance().resolveRelativeFile(
                getProject(),
                parserPath.path);
        parsedLine = walker.getMacroSafeLine(node);
        realOffset = parsedLine.realOffset;
        // A reparse stack means the node text may come from macro expansion, so the name is looked
        // up in the real source line instead.
        if (node.getReparseStack() != null) {
            addedUnSafeInfo = true;
            startLine = getMacroText(parserPath, parsedLine);
            if (!startLine.isEmpty()) {
                int index = startLine.indexOf(element.getName());
                // Stops at the first whole-word occurrence, e.g. for name "a" in "ab = a", index 0
                // is skipped and index 5 is taken.
                while (index != -1 && !matchFound) {
                    // If the previous character is an identifier character
                    // skip this index.
                    boolean isValidStart =
                            (index == 0)
                            ||
                            !Character.isJavaIdentifierPart(startLine.charAt(index - 1));
                    // If the next character is an identifier character
                    // skip this index.
                    boolean isValidEnd =
                            (index + element.getName().length() == startLine.length())
                            ||
                            !Character.isJavaIdentifierPart(
                                    startLine.charAt(
                                            index + element.getName().length()));
                    if (isValidStart && isValidEnd) {
                        matchFound = true;
                        // Moves the offset from the line start to the name, e.g. 5 characters into
                        // the line above.
                        realOffset += index;
                    }
                    index = startLine.indexOf(element.getName(), index + 1);
                }
            } else {
                // An empty source line gives nothing to match against, so it falls back to the
                // normal node-based path.
                addedUnSafeInfo = false;
            }
        }

        lineNumber = DVTFileUtils.getInstance().getLineNumber(file, realOffset);
        // No whole-word match in the macro-expanded line, so the original parsed line and its
        // number are shown instead.
        if (!matchFound && addedUnSafeInfo) {
            // Since element.getName() is not found in the line, we can
            // infer that the node.getText() is not safe, so we have to
            // display the original line. To do that, the
            // line number and line text inside lineElement are not the
            // right ones.
            // So we have to search for the right line number where
            // the node.getText() happens.
            startLine = DVTFileUtils.getInstance().getLineText(
                    file,
                    parsedLine.line);
            lineNumber = parsedLine.line;
        } else {
            startLine = DVTFileUtils.getInstance().getLineText(file, lineNumber);
        }

        scopeInfo = RfSearchUtils.getScopeInfo(
                getProject(),
                parserPath,
                parsedLine.line,
                parsedLine.realOffset,
                false);
        closureInfo = "";

        LineElement lineElement = new ConstraintLineElement(
                file,
                lineNumber,
                realOffset,
                startLine,
                scopeInfo,
                constraintKind);

        // getLineOffset takes lineNumber - 1, so the line number is 1-based while offsets are
        // 0-based.
        offset = DVTFileUtils.getInstance().getLineOffset(file, lineNumber - 1);

        // Spaces are counted before trimming, so the match column still lines up with the trimmed
        // text.
        int leadingSpacesNo = indexOfFirstNonWhitespace(startLine);
        startLine = startLine.trim();
        String matchInfoText;
        if (!matchFound && addedUnSafeInfo && node.getReparseStack() != null) {
            // use the trimmed original line as match text
            matchInfoText = startLine;
        } else {
            matchInfoText = node.getText();
        }
        // The column is relative to the trimmed line: realOffset minus the line start minus the
        // leading spaces.
        lineElement.setMatchInfo(
                matchInfoText,
                realOffset - offset - leadingSpacesNo,
                false);

        // Records the line number stored in the line element, which may be the fallback line
        // chosen above.
        constraintLocations.add(new GetFieldConstraintsAITool.ConstraintLocation(parserPath.path, lineElement.getLineNumber()));
    }

}
