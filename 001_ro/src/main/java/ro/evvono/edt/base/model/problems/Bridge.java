/*
 * Turns parser exceptions and semantic errors into DVTProblem objects that carry a problem kind,
 * resource path, line, message and marker attributes. Each public method builds one problem
 * independently. The isSLN flag switches every kind to its SLN variant, and in fromToolsException
 * it also switches the plugin id stored for macro traces. fromToolsException builds its message
 * with describeError and, when the exception text mentions a macro, stores the trace produced by
 * formatMacroTrace.
 */
package ro.evvono.edt.base.model.problems;

import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.EToolsWarning;

/**
 * Transforms exceptions and warnings into problems.
 */
public class Bridge {
	/**
	 * Matched against the exception's error code to decide whether a quick-fix for a missing
	 * import is attached.
	 */
	private static final String	IMPORTED_FILE_NOT_FOUND_CODE	= "IMPORTED_FILE_NOT_FOUND";

	public static DVTProblem fromSemanticError(IProject proj, RfSemanticError semanticError, boolean buildProblem,
			boolean isSLN) {

		// Severities other than the error and warning types keep the default kind.
		DVTProblemKind kind = DVTProblemKinds.DEFAULT; // used for unknown severities
		if (semanticError.getSeverity() == RfSemanticError.ERROR_TYPE) {
			kind = isSLN ? EProblemKinds.slnSemanticError : EProblemKinds.eSemanticError;
		} else if (semanticError.getSeverity() == RfSemanticError.WARNING_TYPE) {
			kind = isSLN ? EProblemKinds.slnSemanticWarning : EProblemKinds.eSemanticWarning;
		}
		int startChar = semanticError.getOffsetStart();
		int endChar = semanticError.getOffsetEnd();

		DVTProblem problem = new DVTProblem(proj, kind, semanticError.getResourcePath(), buildProblem, semanticError
				.getLineNumber(), new String[] { semanticError.getMessage() });
		problem.setObsolete(semanticError.isObsolete()); //flag to be used to mark problem as obsolete
		problem.setSourceProblem(semanticError);
		// A character range is set only when it is non-empty, so a start of 10 and an end of 10
		// leaves only the line number for locating the marker.
		if (endChar > startChar) {
			problem.setAttribute(IMarker.CHAR_START, startChar);
			problem.setAttribute(IMarker.CHAR_END, endChar);
		}
		problem.addAttributes(semanticError.getAttributes());

		return problem;
	}

	private static String describeError(EToolsException exception) {
		return exception.getErrorCode() + ": " + exception.getMessage();
	}

	private static String formatMacroTrace(String exceptionDetail) {
		StringBuilder strMacroTrace = new StringBuilder();
		try {
			String[] tokens = DVTStringUtil.split2(DVTStringUtil.newlinePattern, exceptionDetail);
			for (int i = 0; i < tokens.length; i++) {
				if (i != 0) {
					strMacroTrace.append('\n');
				}
				String token = tokens[i];
				int startPos = token.indexOf("Detected at line"); //$NON-NLS-1$
				if (startPos != -1 && i + 1 < tokens.length) {
					String newToken = token.substring(0, startPos) + "detected at line"
							+ token.substring(startPos + "Detected at line".length()); //$NON-NLS-1$
					strMacroTrace.append(newToken);
					startPos = tokens[i + 1].indexOf("in"); //$NON-NLS-1$
					strMacroTrace.append(" in '" + Utils.normalizePath(tokens[i + 1].substring(startPos + "in".length()).trim()) + "'"); //$NON-NLS-1$
					// the location line has been consumed together with the current one
					i++;
				} else
					strMacroTrace.append(token);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return strMacroTrace.toString();
	}

	public static DVTProblem fromToolsException(IProject proj, EToolsException exc, String file, boolean buildProblem,
			boolean isSLN) {
		DVTProblem problem = null;
		DVTProblemKind kind = null;

		// Warnings map to syntax-warning kinds; every other exception maps to syntax-error kinds.
		if (exc instanceof EToolsWarning) // put the correct priority
			if (isSLN) {
				kind = EProblemKinds.slnSyntaxWarning;
			} else {
				kind = EProblemKinds.eSyntaxWarning;
			}
		else {
			if (isSLN) {
				kind = EProblemKinds.slnSyntaxError;
			} else {
				kind = EProblemKinds.eSyntaxError;
			}
		}

		// true when the exception was raised in a file other than the given one
		boolean insideProject = false;
		if (file != null)
			insideProject = Path.fromOSString(exc.getFilename()).equals(Path.fromOSString(file)) ? false : true;
		// When the exception's file differs from the given file, the problem is placed on the
		// given file, and the real location is saved below as the file_name and line_number
		// attributes.
		String resourcepath = insideProject ? file : exc.getFilename();

		int line = exc.getLine();

		String errorMsg = describeError(exc);

		if (insideProject) {
			errorMsg = "[Outside Project] " + errorMsg;
		}

		String excStr = exc.toString();
		// The full exception text, not just the message, is searched, so macro context appended by
		// toString is detected.
		boolean showMacroTrace = excStr.contains("inside macro");
		if (showMacroTrace) {
			errorMsg += " [Right click to show macro trace]"; //$NON-NLS-1$
		}

		problem = new DVTProblem(proj, kind, resourcepath, buildProblem, line, new String[] { errorMsg });
		problem.setSourceProblem(new ro.evvono.edt.base.model.problems.EToolsExceptionWrapper(exc));

		if (insideProject) {
			problem.setAttribute("ro.evvono.dvt.file_name", exc.getFilename());
			problem.setAttribute("ro.evvono.dvt.line_number", exc.getLine());
		}

		if (showMacroTrace) {
			//full macro stack trace
			problem.setAttribute("ro.evvono.dvt.ui.editor.MacroStackTrace", formatMacroTrace(excStr));
			//plugin id
			problem.setAttribute("ro.evvono.dvt.ui.editor.MacroPluginID", isSLN ? "ro.evvono.slndt" : "ro.evvono.edt");
			//project name
			problem.setAttribute("ro.evvono.dvt.ui.editor.MacroProjectName", proj.getName());
		}

		// Only non-SLN syntax errors get the import quick-fix, because SLN errors use a different
		// kind.
		if (kind == EProblemKinds.eSyntaxError) {
			String code = exc.getErrorCode();
			if (IMPORTED_FILE_NOT_FOUND_CODE.equals(code)) {
				//extract the quoted name of the missing import from the message
				String excMsg = exc.getMessage();
				// Takes the text between the first two single quotes, so a message of cannot find
				// 'foo.e' yields foo.e. A message without two quotes makes substring throw.
				int index = excMsg.indexOf('\'');
				String importToken = excMsg.substring(index + 1, excMsg.indexOf('\'', index + 1));
				HashMap<String, Object> attrs = new HashMap<String, Object>(2);
				attrs.put("QUICKFIX_ELEMENT_NAME", importToken);
				attrs.put("QUICKFIX_KIND", 39);
				problem.addAttributes(attrs);
			}
		}

		return problem;
	}
}
