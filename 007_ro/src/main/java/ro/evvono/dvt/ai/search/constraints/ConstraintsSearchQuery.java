/*
 * Collects the places where constraints refer to one field, each as a file path and line, by
 * running the inherited constraint search on the calling thread. run installs a progress monitor
 * that reports nothing, calls computeMatches and returns the list that addMatch fills. addMatch is
 * the override through which the base search reports each hit. A hit produced by macro expansion
 * is moved to the field name when it appears as a whole word in the macro call text. Otherwise the
 * macro's own line is used.
 */
package ro.evvono.dvt.ai.search.constraints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool.ConstraintLocation;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.views.ConstraintsWalker;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.edt.base.ui.search.constraints.BaseEConstraintsSearchQuery;
import ro.evvono.edt.base.ui.search.constraints.ConstraintLineElement;
import ro.evvono.etools.eparser.EAST;

public class ConstraintsSearchQuery extends BaseEConstraintsSearchQuery
{
	/**
	 * Only addMatch adds to this private list and it is never cleared, so a later call to run
	 * appends to the results of earlier calls.
	 */
	private final List<ConstraintLocation> constraintsMatches = new ArrayList<>();

	public ConstraintsSearchQuery(RfNamedElement field)
	{
		super(field);
	}

	public List<ConstraintLocation> run()
	{
		setMonitor(new NullProgressMonitor());
		computeMatches();
		return constraintsMatches;
	}

	@Override
	protected void addMatch(ConstraintsWalker walker, EAST searchNode, RfConstraintKind kind)
	{
		ParserPath parserPath = walker.getParserPath();

		RfNamedElement field = (RfNamedElement) getField();
		// A hit is dropped when the searched field or its project is null.
		if (field == null)
			return;
		RfProject rfProject = field.getRfProject();
		if (rfProject == null)
			return;

		IFile file = DVTFileUtils.getInstance().getFile(getProject(), parserPath.path);
		LineInfo lineInfo = walker.getMacroSafeLine(searchNode);
		int realOffset = lineInfo.realOffset;

		boolean isHitInMacroAndCall = false;
		boolean isHitInMacro = false;

		// A non-null reparse stack marks a hit that came from a macro expansion.
		if (searchNode.getReparseStack() != null) {
			isHitInMacro = true;

			String call = getMacroCall(parserPath, lineInfo);
			// Empty call text leaves isHitInMacro false, so the hit is handled like an ordinary
			// one from here on.
			if (call.isEmpty() == false) {
				// This is a whole-word search. For field "addr" in call "M(base_addr, addr)",
				// index 7 is rejected because '_' comes before it. The next search finds index 13,
				// which has a space before it and ')' after it. realOffset is then moved forward
				// by 13.
				int index = call.indexOf(field.getName());
				while (index != -1) {
					boolean charBeforeIsOk = index == 0 || !Character.isJavaIdentifierPart(call.charAt(index - 1));
					boolean charAfterIsOK = index + field.getName().length() == call.length()
																		|| !Character.isJavaIdentifierPart(call.charAt(index + field.getName().length()));
					if (charBeforeIsOk && charAfterIsOK) {
						realOffset += index;
						isHitInMacroAndCall = true;
						break;
					}
					index = call.indexOf(field.getName(), index + 1);
				}
			}
			else {
				isHitInMacro = false;
			}
		}

		int line = DVTFileUtils.getInstance().getLineNumber(file, realOffset);
		String lineContents = "";

		// For a macro hit with no whole-word match, the line comes from lineInfo instead of the
		// one derived from the offset.
		if (!isHitInMacroAndCall && isHitInMacro) {
			lineContents = DVTFileUtils.getInstance().getLineText(file, lineInfo.line);
			line = lineInfo.line;
		}
		else {
			lineContents = DVTFileUtils.getInstance().getLineText(file, line);
		}

		String scopeInfo = RfSearchUtils.getScopeInfo(getProject(), parserPath, lineInfo.line, lineInfo.realOffset, false);

		LineElement element = new ConstraintLineElement(file, line, realOffset, lineContents, scopeInfo, kind);

		int lineOffset = DVTFileUtils.getInstance().getLineOffset(file, line - 1);
		// Leading whitespace is counted before trimming so that the column set below stays
		// relative to the trimmed text.
		int counter = countStartWS(lineContents);
		lineContents = lineContents.trim();

		String matchString = searchNode.getText();
		// For a macro hit with no call match, the whole trimmed line becomes the highlighted text
		// instead of the node text.
		if (!isHitInMacroAndCall && isHitInMacro) {
			if (searchNode.getReparseStack() != null) {
				matchString = lineContents;
			}
		}

		// Column = realOffset minus the line's start offset minus the leading whitespace count.
		element.setSearchedElement(matchString, realOffset - lineOffset - counter, false);
		// Only the path and the element's line are kept in the result.
		constraintsMatches.add(new ConstraintLocation(parserPath.path, element.getLine()));
	}
}
