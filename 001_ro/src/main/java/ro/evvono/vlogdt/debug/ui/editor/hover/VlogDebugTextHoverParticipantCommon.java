/*
 * Turns the text under the mouse into a debugger expression and evaluates it in the suspended
 * thread. buildHoverText first resolves the reflection project and the named element and scope at
 * the hover offset, then extracts the expression region. It then calls collectBracketScopes, which
 * walks every bracket index recursively and resolves a scope for each, and passes that map to the
 * debug target with the expression. Subclasses supply the file through getHoverFile, which is
 * called both for the project lookup and for bracket resolution. Any exception is logged and
 * yields no hover.
 */
package ro.evvono.vlogdt.debug.ui.editor.hover;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpValue;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

public abstract class VlogDebugTextHoverParticipantCommon extends ITextHoverParticipant {

	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

	protected String buildHoverText(ITextViewer textViewer, IRegion hoverRegion,
			IntrpDebugTarget debugTarget) {
		try {
			IDocument document = textViewer.getDocument();
			if (document == null)
				return null;

			int offset = hoverRegion.getOffset();

			IRfScopeElement scope = null;
			IRfNamedElementAndScope elementScope = null;
			final ITextEditor activePart = editor;
			Object forcedClassRef = null;
			RfProject rfProject = null;

			// Outside a DVTEditor no file, project or scope is resolved, so rfProject and scope
			// stay null and the expression is still evaluated.
			if (activePart instanceof DVTEditor) {
				IFile file = getHoverFile();
				if (file == null)
					return null;
				final IProject project = file.getProject();
				if (project == null)
					return null;

				rfProject = RfManager.getInstance().getVlogProject(project);
				if (rfProject == null)
					return null;

				elementScope = RfUtils.getNamedElementAndScope(rfProject, file, document,
						offset, (DVTEditor) activePart);
				if (elementScope != null) {
					final IRfNamedElement namedElement = elementScope.getIRfNamedElement();
					// Hovering a method yields no debug text.
					if (namedElement instanceof IRfMethodElement) {
						return null;
					}
					scope = elementScope.getScope();
				}
			}

			String expr = "";
			IRegion wordRegion = null;

			// A document that is not an IDocumentExtension3 throws here and ends in the catch
			// block, which returns null.
			final String contentType = ((IDocumentExtension3) document).getContentType(
					"__vlog_partitioning", offset, false);
			if ("__vlog_escaped_id".equals(contentType)) {
				final ITypedRegion partitionAt = VlogWordFinder.getInstance().getPartitionAt(
						document, offset);
				// Inside an escaped identifier the whole partition is used except its first
				// character.
				wordRegion = new Region(partitionAt.getOffset() + 1, partitionAt.getLength() - 1);

			} else {
				wordRegion = VlogWordFinder.getInstance().findExpressionRegion(document, offset);
			}
			if (wordRegion == null)
				return null;

			expr = document.get(wordRegion.getOffset(), wordRegion.getLength());
			if (expr == null || expr.isEmpty()) {
				return null;
			}

			String newExpr = expr + ";";
			newExpr = newExpr.trim();

			// offset of the first non-whitespace character of the expression
			int emptySpace = expr.length() - newExpr.length();
			// Example: expr "  a" gives newExpr "a;", so emptySpace is 1 and startPos is the
			// region offset plus 2, the position of a. The appended ";" keeps trailing whitespace
			// from being counted.
			int startPos = wordRegion.getOffset() + (emptySpace + 1);

			newExpr = expr.trim();
			Map<String, IRfNamedElementAndScope> arrayAccessParameters = collectBracketScopes(
					rfProject, getHoverFile(), document, newExpr, startPos,
					activePart instanceof DVTEditor ? (DVTEditor) activePart : null);

			// Only space characters are removed, and only after bracket scopes are collected,
			// because that scan needs offsets that match the document.
			newExpr = newExpr.replace(" ", "");

			final IntrpDebugThread suspendedThread = debugTarget.getSuspendedThread();
			// Without a suspended thread or its frames the hover shows the bare expression with no
			// value.
			if (suspendedThread != null && suspendedThread.getStackFrames() != null) {

				final IWatchExpressionResult result = debugTarget.evaluateExpression(newExpr, elementScope,
						scope, suspendedThread.getStackFrames(), arrayAccessParameters);

				// N/A is shown when evaluation returns nothing or reports errors.
				String strVal = "N/A";
				if (result != null && !result.hasErrors()) {
					final IValue value = result.getValue();
					strVal = ((IntrpValue) value).getValueString();
				}
				newExpr += " = " + strVal;
			}

			return "<b>" + newExpr + "</b>";

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Maps the content of each outermost bracket pair, with all whitespace removed, to the scope
	 * resolved at its last non-whitespace character. It then merges the maps found by recursing
	 * into that content. start is the document offset of expr's first character. Inner entries are
	 * added after the outer one, so an equal key ends up with the inner scope. With no '[' the map
	 * is empty.
	 */
	public Map<String, IRfNamedElementAndScope> collectBracketScopes(IRfSingleLangProject rfProject,
			IFile filePath, IDocument document, String expr, int start, DVTEditor dvtEditor) {
		Map<String, IRfNamedElementAndScope> accesses = new HashMap<String, IRfNamedElementAndScope>();
		int startIndex = expr.indexOf('[');
		if (startIndex == -1) {
			return accesses;
		}
		String access = "";
		int openBrackets = 0;
		for (int i = startIndex; i < expr.length(); i++) {
			char c = expr.charAt(i);

			// The counter drops before the test, so reaching zero marks the ']' that closes an
			// outermost bracket.
			if (c == ']') {
				openBrackets--;
			}

			if (c == ']' && openBrackets == 0) {
				String current = access.toString();

				int accessStart = start + i;
				// Prepending ";" lets trim strip only trailing whitespace, so spacesCount equals
				// the trailing whitespace count. For "a[i ]" the ']' is at index 4 and content "i
				// " gives 1, so accessStart becomes start + 2, the i.
				int spacesCount = current.length() - (";" + current).trim().length() + 1;
				accessStart -= spacesCount + 1;

				RfWNamedElementAndScope currentAccessScope = RfUtils
						.getNamedElementAndScope(rfProject, filePath, document, accessStart,
								dvtEditor);
				Map<String, IRfNamedElementAndScope> innerAccesses = collectBracketScopes(rfProject,
						filePath, document, current, start + i - current.length(), dvtEditor);

				String trimmed = current.trim();

				Matcher whiteSpaceMatcher = WHITESPACE_PATTERN.matcher(trimmed);

				trimmed = whiteSpaceMatcher.replaceAll("");

				accesses.put(trimmed, currentAccessScope);

				accesses.putAll(innerAccesses);
			} else {
				if (c == '[') {
					openBrackets++;
				}

				// An outermost '[' starts a fresh content. Nested brackets and their contents are
				// kept, as are characters after a closing bracket until the next outermost '['.
				if (c == '[' && openBrackets == 1) {
					access = "";
				} else {
					access += c;
				}
			}
		}
		return accesses;
	}

	abstract protected IFile getHoverFile();
}
