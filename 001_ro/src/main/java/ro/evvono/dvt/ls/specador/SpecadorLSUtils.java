package ro.evvono.dvt.ls.specador;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;

/**
 * Utility class for operations used in {@link SpecadorLSManager}.
 *
 */
public enum SpecadorLSUtils {

	INSTANCE;

	/**
	 * Message reported when a cancel request arrives while no generation is running.
	 */
	protected static final String CANCEL_GENERATION_FAILED = "No documentation generation is in progress!";

	/**
	 * Loads the arguments used when calling Specador both via LS or via the command line.
	 *
	 * @param preferencesPath 	the preferences path retrieved from the user
	 *
	 * @return a list of strings representing the arguments for Specador
	 */
	public List<String> createParameters(String preferencesPath) {
		List<String> args = new ArrayList<>();

		args.add("-cmd");
		// The build file comes from the project's configuration name; a configuration named
		// "default" gives ".dvt/default.build".
		args.add(".dvt/" + BuildConfigManager.getActiveBuildConfigName(LSManager.INSTANCE.getIProject()) + ".build");
		// Generation continues despite build-config and compile errors.
		args.add("-ignore_build_config_errors");
		args.add("-ignore_compile_errors");

		File preferencesFile = new File(preferencesPath);
		// The option is added only for a non-empty path to an existing file; otherwise it is left
		// out.
		if (preferencesPath.length() != 0 && preferencesFile.exists() ) {
			args.add("-preferences");
			args.add(preferencesPath);
		}

		// One "-lang" pair is added per nature the project has, so a mixed-language project passes
		// several.
		if(DVTNature.hasNature(LSManager.INSTANCE.getIProject(), "ro.evvono.vlogdt.VlogNature")) {
			args.add("-lang");
			args.add(LanguageKind.VLOG.toString());
		}
		if(DVTNature.hasNature(LSManager.INSTANCE.getIProject(), "ro.evvono.vhdldt.VhdlNature")) {
			args.add("-lang");
			args.add(LanguageKind.VHDL.toString());
		}
		if(DVTNature.hasNature(LSManager.INSTANCE.getIProject(), "ro.evvono.edt.enature")) {
			args.add("-lang");
			args.add(LanguageKind.E.toString());
		}
		
		return args;
	}

	/**
	 * Checks the current compilation status of the build.
	 *
	 * @return true if the build was cancelled, false otherwise.
	 */
	public boolean isBuildCancelled() {
		IMixedBatchCompilerConstants.CompileStatus currentCompilationStatus = 
				BuildManager.INSTANCE.getCurrentCompilationStatus();
		
		// A null status, or any status other than these three, counts as cancelled. Errors still
		// count as a completed build.
		if (currentCompilationStatus != null && (IMixedBatchCompilerConstants.CompileStatus.Status.OK.equals(currentCompilationStatus.getStatus()) ||
				IMixedBatchCompilerConstants.CompileStatus.Status.BC_ERRORS.equals(currentCompilationStatus.getStatus()) ||
				IMixedBatchCompilerConstants.CompileStatus.Status.COMPILE_ERRORS.equals(currentCompilationStatus.getStatus()))) {
				return false;
		}
		
		return true;
	}

	/**
	 * Retrieves the named element at a particular location.
	 *
	 * @param location
	 * @return the element if found, null otherwise
	 */
	public IRfNamedElement getNamedElementAtLocation(Location location) {
		String uri = location.getUri();
		// Null when the URI cannot be converted to a file path.
		uri = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (uri == null) return null;

		// Only documents already known to the document manager can be resolved.
		IDocument document = LSDocumentManager.INSTANCE.getDocument(uri);
		if (document == null) {
			return null;
		}

		Range range = location.getRange();
		if (range == null) {
			return null;
		}

		// Only the start of the range selects the element.
		Position position = range.getStart();
		if (position == null) {
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);

		IRfScopeElement rfScopeElement = LSUtils.INSTANCE.getScopeAtOffset(document, offset);
		if (rfScopeElement == null) {
			return null;
		}

		// Maps the enclosing scope to the element Specador previews, which need not be the scope
		// itself.
		IRfNamedElement nameElement = SpecadorGenerator.getElementForPreview(rfScopeElement);
		return nameElement;
	}

	/**
	 * Retrieves the {@link IRfFileDef} from a particular location.
	 *
	 * @param project 	the current project
	 * @param location 	the location we want to retrieve the file definition from
	 * @return the element if found, null otherwise
	 */
	public IRfFileDef getFileDefFromLocation(IProject project, Location location) {
		// Only the path part of the URI is kept, so the scheme and any query are dropped.
		ParserPath srcLocation = new ParserPath(URI.create(location.getUri()).getPath());
		return RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).getFile(null, srcLocation);
	}
}
