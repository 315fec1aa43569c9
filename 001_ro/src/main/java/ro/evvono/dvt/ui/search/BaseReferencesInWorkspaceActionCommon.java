/*
 * Builds the list of file-name patterns a workspace text search should scan for a project.
 * collectSourceFiles reads the project's nature IDs and, for each of six recognised natures, adds
 * the extensions registered for the matching content type. It then merges in the extensions of
 * files the project's language models actually compile, which collectFileExtensions gathers. A
 * HashSet drops duplicates, so the returned array has no repeated entry and no fixed order. The
 * class is abstract and only forwards its constructor to TextEditorAction, so concrete search
 * actions inherit these static helpers.
 */
package ro.evvono.dvt.ui.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Search text functionality.
 *
 */
public abstract class BaseReferencesInWorkspaceActionCommon extends TextEditorAction {

	/**
	 * Passes bundle, prefix and editor unchanged to TextEditorAction, which uses the prefix to
	 * look up the action's label and related keys in the bundle.
	 */
	public BaseReferencesInWorkspaceActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Resolves the platform project behind a single-language model and returns the patterns for
	 * the whole project, not only for that model's own language.
	 */
	public static String[] getSourceFiles(IRfSingleLangProject rfProj) throws CoreException {
		IProject project = rfProj.getProject();
		return collectSourceFiles(project);
	}

	/**
	 * Entries from the content-type lists are added as returned, while entries from
	 * collectFileExtensions have the form "*." plus an extension; both go into one set, so an
	 * identical string appears once.
	 */
	public static String[] collectSourceFiles(IProject project) throws CoreException {

		/** variables for building extensions string */
		boolean eBuild = false;
		boolean slnBuild = false;
		boolean msdlBuild = false;
		boolean pssBuild = false;
		boolean vhdlBuild = false;
		boolean vlogBuild = false;
		// Each array stays null until filled below; a null lookup result is later treated as an
		// empty list through the matching length variable.
		String[] eSources = null;
		String[] slnSources = null;
		String[] msdlSources = null;
		String[] pssSources = null;
		String[] vhdlSources = null;
		String[] vlogSources = null;

		// Zero means no extensions, which makes the matching branch below add nothing.
		int eSourcesLength = 0;
		int slnSourcesLength = 0;
		int msdlSourcesLength = 0;
		int pssSourcesLength = 0;
		int vhdlSourcesLength = 0;
		int vlogSourcesLength = 0;

		/** Get the nature ids of the project */
		String[] builderIDs = BaseReferencesInWorkspaceAction.getProjectNatures(project.getProject());

		// All six content-type lists are fetched whether or not the project has the nature; only
		// those whose nature flag is set are used below.
		eSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.edt.ESource", true);
		slnSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.slndt.SLNSource", true);
		msdlSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", true);
		pssSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", true);
		vhdlSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", true);
		vlogSources = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", true);
		// A null list gives length 0, so its branch is skipped and Arrays.asList never receives
		// null.
		eSourcesLength = eSources == null ? 0 : eSources.length;
		slnSourcesLength = slnSources == null ? 0 : slnSources.length;
		msdlSourcesLength = msdlSources == null ? 0 : msdlSources.length;
		pssSourcesLength = pssSources == null ? 0 : pssSources.length;
		vhdlSourcesLength = vhdlSources == null ? 0 : vhdlSources.length;
		vlogSourcesLength = vlogSources == null ? 0 : vlogSources.length;

		/**
		 * Check what natures are used to get specific extensions from plugin
		 * extensions
		 */
		for (String builderID : builderIDs) {
			// Flags are set by exact, case-sensitive match, and the VHDL and Verilog IDs are mixed
			// case; an unmatched ID is ignored and a repeated ID sets the same flag again.
			if("ro.evvono.edt.enature".equals(builderID))
				eBuild=true;
			else if("ro.evvono.slndt.slnnature".equals(builderID))
				slnBuild=true;
			else if("ro.evvono.msdldt.msdlnature".equals(builderID))
				msdlBuild=true;
			else if("ro.evvono.pssdt.pssnature".equals(builderID))
				pssBuild=true;
			else if("ro.evvono.vhdldt.VhdlNature".equals(builderID))
				vhdlBuild=true;
			else if("ro.evvono.vlogdt.VlogNature".equals(builderID))
				vlogBuild=true;
		}
		
		// A shared set, so an entry listed for two languages, or again by collectFileExtensions,
		// is kept once.
		Set<String> builders = new HashSet<String>();

		/** computes available extensions */
		if (eBuild && eSourcesLength > 0) {
			// A project with this nature but no registered extensions adds nothing here.
			builders.addAll(Arrays.asList(eSources));
		} 
		if (slnBuild && slnSourcesLength > 0) {
			builders.addAll(Arrays.asList(slnSources));
		}
		if (msdlBuild && msdlSourcesLength > 0) {
			builders.addAll(Arrays.asList(msdlSources));
		}
		if (pssBuild && pssSourcesLength > 0) {
			builders.addAll(Arrays.asList(pssSources));
		}
		if (vhdlBuild && vhdlSourcesLength > 0) {
			builders.addAll(Arrays.asList(vhdlSources));
		}
		if (vlogBuild && vlogSourcesLength > 0) {
			builders.addAll(Arrays.asList(vlogSources));
		}

		// Compiled-file extensions are added even for natures whose flag stayed false, so a
		// compiled file with an unregistered extension is still covered.
		builders.addAll(collectFileExtensions(project));

		// toArray fills the exactly sized array and returns it; the order follows HashSet
		// iteration, not language order.
		String[] result = new String[builders.size()];
		return builders.toArray(result);
	}

	/**
	 * Returns one "*."-prefixed entry per distinct extension among the files compiled by five
	 * single-language models, the same nature IDs as above without the MSDL one. A null project or
	 * a project without a mixed-language model gives an immutable empty set; otherwise a new
	 * HashSet, possibly empty.
	 */
	public static Set<String> collectFileExtensions(IProject project) { 
		if (project == null) {
			return Collections.emptySet();
		}
		// A null model is handled on the next line by returning the empty set.
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if(rfProject == null) {
			return Collections.emptySet();
		}
		
		Set<String> result = new HashSet<String>();
		// Each of the five blocks repeats the same steps for one nature ID: skip a missing model,
		// treat a null or empty file set as nothing, skip entries without a path and add the
		// extension.
		IRfSingleLangProject vlogRfProject = rfProject.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
		if(vlogRfProject != null) {
			Set<ParserPath> allFiles = vlogRfProject.getCompiledFilesSet();
			if(allFiles == null || allFiles.isEmpty()) {
				allFiles = null;
			}
			if(allFiles != null) {			
				for(ParserPath p : allFiles) {
					// Path.fromOSString needs a string, so entries without a path are skipped.
					if(p.path == null) {
						continue;
					}

					// getFileExtension takes the text after the last dot of the last segment; for
					// /work/top.sv it gives sv, stored as *.sv.
					String extension = Path.fromOSString(p.path).getFileExtension();
					result.add("*." + extension);
				}
			}
		}

		// Same steps for the VHDL nature.
		IRfSingleLangProject vhdlRfProject = rfProject.getSingleLangProject("ro.evvono.vhdldt.VhdlNature");
		if(vhdlRfProject != null) {
			Set<ParserPath> allFiles = vhdlRfProject.getCompiledFilesSet();
			if(allFiles == null || allFiles.isEmpty()) {
				allFiles = null;
			}
			if(allFiles != null) {			
				for(ParserPath p : allFiles) {
					if(p.path == null) {
						continue;
					}

					String extension = Path.fromOSString(p.path).getFileExtension();
					result.add("*." + extension);
				}
			}
		}
		
		// Same steps for the E nature.
		IRfSingleLangProject eRfProject = rfProject.getSingleLangProject("ro.evvono.edt.enature");
		if(eRfProject != null) {
			Set<ParserPath> allFiles = eRfProject.getCompiledFilesSet();
			if(allFiles == null || allFiles.isEmpty()) {
				allFiles = null;
			}
			if(allFiles != null) {			
				for(ParserPath p : allFiles) {
					if(p.path == null) {
						continue;
					}

					String extension = Path.fromOSString(p.path).getFileExtension();
					result.add("*." + extension);
				}
			}
		}
		
		// Same steps for the SLN nature.
		IRfSingleLangProject slnRfProject = rfProject.getSingleLangProject("ro.evvono.slndt.slnnature");
		if(slnRfProject != null) {
			Set<ParserPath> allFiles = slnRfProject.getCompiledFilesSet();
			if(allFiles == null || allFiles.isEmpty()) {
				allFiles = null;
			}
			if(allFiles != null) {			
				for(ParserPath p : allFiles) {
					if(p.path == null) {
						continue;
					}

					String extension = Path.fromOSString(p.path).getFileExtension();
					result.add("*." + extension);
				}
			}
		}
		
		// Same steps for the PSS nature.
		IRfSingleLangProject pssRfProject = rfProject.getSingleLangProject("ro.evvono.pssdt.pssnature");
		if(pssRfProject != null) {
			Set<ParserPath> allFiles = pssRfProject.getCompiledFilesSet();
			if(allFiles == null || allFiles.isEmpty()) {
				allFiles = null;
			}
			if(allFiles != null) {			
				for(ParserPath p : allFiles) {
					if(p.path == null) {
						continue;
					}

					String extension = Path.fromOSString(p.path).getFileExtension();
					result.add("*." + extension);
				}
			}
		}
		
		
		return result;
	}

}
