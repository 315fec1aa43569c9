/*
 * Turns each constraint hit reported by the base query into a ConstraintFileMatch. For a node
 * reparsed from a macro, it looks for the searched name as a whole word in the macro text to
 * refine the column, and falls back to the constraint's first line when the name is absent. The
 * line text, scope label and highlight span all follow from that column.
 */
package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.ConstraintsWalker;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.etools.eparser.EAST;

public class ConstraintsSearchQuery extends BaseEConstraintsSearchQuery {

	public ConstraintsSearchQuery(RfNamedElement base) {
		super(base);
	}

	@Override
	protected void addConstraintMatch(ConstraintsWalker walker, EAST ast, RfConstraintKind kind) {

		ParserPath path = walker.getParserPath();
		RfNamedElement base = (RfNamedElement) resolveElement();
		if (base == null) {
			return;
		}

		if (base.getRfProject_2() == null) {
			return;
		}

		IFile f = DVTFileUtils.getInstance().getFile(getProject(), path.path);
		LineInfo lineInfo = walker.getMacroSafeLine(ast);
		// column starts at the node's real file offset; for a macro hit the word's index inside
		// the macro text is added to it.
		int column = lineInfo.realOffset;
		String lineText = ""; //$NON-NLS-1$
		boolean foundInText = false;
		boolean searchInText = false;
		if (ast.getReparseStack() != null) {
			/*
			 * the node was reparsed from a macro: look for a whole-word
			 * occurrence of the searched name inside the macro text
			 */
			searchInText = true;
			String reparseText = getMacroText(path, lineInfo);
			if (!reparseText.isEmpty()) {
				int index = reparseText.indexOf(base.getName());
				while (index != -1) {
					// Whole-word test: no identifier character may touch the occurrence, so
					// searching "x" in "max + x" rejects index 2 and accepts index 6.
					boolean preceeded = (index == 0 || !Character.isJavaIdentifierPart(reparseText.charAt(index - 1)));
					boolean succeeded = ((index + base.getName().length() == reparseText.length()) || !Character.isJavaIdentifierPart(reparseText
							.charAt(index + base.getName().length())));
					if (preceeded && succeeded) {
						column += index;
						foundInText = true;
						break;
					}
					index = reparseText.indexOf(base.getName(), index + 1);
				}
			} else {
				// no macro text, use the position of the node itself
				searchInText = false;
			}
		}

		int lineNumber = DVTFileUtils.getInstance().getLineNumber(f, column);

		String lineLabel;
		// When the name was sought in the macro text and missed, the line number and line text
		// come from the constraint's starting line.
		if (!foundInText && searchInText) {
			// take the first line (the line of the constraint beginning)
			lineText = DVTFileUtils.getInstance().getLineText(f, lineInfo.line);
			lineNumber = lineInfo.line;
		} else {
			lineText = DVTFileUtils.getInstance().getLineText(f, lineNumber);
		}

		lineLabel = RfSearchUtils.getScopeInfo(getProject(), path, lineInfo.line, lineInfo.realOffset, false);
		LineElement elem = new ConstraintLineElement(f, lineNumber, column, lineText, lineLabel, kind);

		// The highlight column subtracts the line start and the leading whitespace, so it indexes
		// into the trimmed line text.
		int firstLineOffset = DVTFileUtils.getInstance().getLineOffset(f, lineNumber - 1);
		int firstWSCount = indexOfFirstNonWhitespace(lineText);
		String trimmedLineText = lineText.trim();

		String matchText = ast.getText();
		// In that missed macro case the whole trimmed line is highlighted instead of the node
		// text.
		if (!foundInText && searchInText) {
			if (ast.getReparseStack() != null) {
				matchText = trimmedLineText;
			}
		}

		elem.setMatchInfo(matchText, column - firstLineOffset - firstWSCount, false);
		ConstraintFileMatch match = new ConstraintFileMatch(f, column, matchText.length(), false, elem, ""); //$NON-NLS-1$
		getTextSearchResult().addMatch(match);
	}

}
