package ro.evvono.vlogdt.model.problems;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.parser.VlogProblem;

/**
 * Class used to create {@link DVTProblem} instances from {@link VlogProblem} instances
 */
public class Bridge {

	/**
	 * Method used to create a DVTProblem from a VlogProblem
	 * @param project The project in which the problem is reported
	 * @param vp The vlogProblem
	 * @param currentParsedFile The current parsed file
	 * @param isBuildConfig Passed on to the created DVTProblem
	 * @return The DVTProblem having the same attributes of the VlogProblem
	 */
	public static DVTProblem createProblem(IProject project, VlogProblem vp, String currentParsedFile, boolean isBuildConfig) {
		// A severity that is neither warning nor error keeps the DEFAULT kind, for semantic and
		// syntax problems alike.
		DVTProblemKind kind = DVTProblemKinds.DEFAULT;
		String message = "";
		boolean isObsolete = false;
		// A VlogProblem's severity is 1 for an error and 2 for a warning (not the IMarker values).
		if ( vp instanceof RfSemanticError) {
			message = vp.getMessage(false);
			if (vp.getSeverity() == 2) {
				kind = VlogProblemKinds.semanticWarningKind;
			} else if (vp.getSeverity() == 1) {
				kind = VlogProblemKinds.semanticErrorKind;
			}
			isObsolete = ((RfSemanticError) vp).isObsolete();
		} else {
			message = vp.getMessage(true);
			if (vp.getSeverity() == 2) {
				kind = VlogProblemKinds.syntaxWarningKind;
			} else if (vp.getSeverity() == 1) {
				kind = VlogProblemKinds.syntaxErrorKind;
			}
		}

		// Only with a known parsed file can a problem be placed outside it; a null file leaves the
		// problem on its own file.
		boolean outsideProject = false;
		if (currentParsedFile != null) {
			IPath problemPath = Path.fromOSString(vp.getFileName());
			IPath parsedFilePath = Path.fromOSString(currentParsedFile);
			// The problem lies in another file (such as an included one), so it is reported on the
			// parsed file and its real location kept in attributes.
			outsideProject = !problemPath.equals(parsedFilePath);
		}

		// The marker goes on the parsed file when the problem lies elsewhere.
		String fileName = outsideProject ? currentParsedFile : vp.getFileName();
		int initLine = vp.getLine();
		int start = vp.getOffsetStart();
		int end = vp.getOffsetEnd();

		if (outsideProject) {
			message = "[Outside Project] " + message;
		}

		if (vp.getReparseInfo() != null) {
			message = message + " [Right click to show macro trace]";
		}
		DVTProblem p = new DVTProblem(
				project, 
				kind, 
				fileName, 
				isBuildConfig,  
				initLine, new String[] { message });
		p.setObsolete(isObsolete);
		p.setSourceProblem(vp);
		if (outsideProject) {
			// Keeps the real file and line of a problem reported on the parsed file instead.
			p.setAttribute("ro.evvono.dvt.file_name", vp.getFileName());
			p.setAttribute("ro.evvono.dvt.line_number", vp.getLine());			
		}
		if (vp.getReparseInfo() != null) {
			// These attributes are set only when reparse info exists, matching the macro trace
			// hint added to the message.
			p.setAttribute("ro.evvono.dvt.ui.editor.MacroStackTrace", vp.toString());
			p.setAttribute("ro.evvono.dvt.ui.editor.MacroPluginID", "ro.evvono.vlogdt");
			p.setAttribute("ro.evvono.dvt.ui.editor.MacroProjectName", project.getName());
		}
		// Character range attributes are set only for a non-empty range; start equal to end, or an
		// inverted range, leaves the marker line-based.
		if (end > start) {
			p.setAttribute(IMarker.CHAR_START, start);
			p.setAttribute(IMarker.CHAR_END, end);
		}
		// Attributes from the source problem are added last, so on a key clash they can replace
		// the ones set above.
		p.addAttributes(vp.getAttributes());
		p.setFileIndex(vp.getFileIndex());
		p.setInvocationNumber(vp.getInvocNumber());
		return p;
	}
}
