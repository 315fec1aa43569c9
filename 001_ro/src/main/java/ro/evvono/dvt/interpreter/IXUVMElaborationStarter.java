/*
 * Declares the contract for building, validating, starting, stopping and finishing an elaboration
 * run for a project, and provides two helpers that any implementation can use. A setup object
 * comes from createSetup or createSetupForRun and is then passed to the validate, start, stop and
 * finish methods. findElaborationModels collects the model XML files under one of two project
 * folders. extractOptionValue reads a key's value out of a list of command-line style options.
 * getRuntimeSettings returns null unless an implementation overrides it.
 */
package ro.evvono.dvt.interpreter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IXUVMElaborationStarter {
	/**
	 * Compared, without a leading dot, against each walked file's extension using case-sensitive
	 * equals, so "m.xml" matches and "m.XML" does not.
	 */
	public static final String EXTENSION = "xml";
	public static final String BUILD_PHASE_REFERENCE_MODELS_FOLDER = "dvt_uvm_build_phase_reference_models";
	public static final String ELABORATION_MODELS_FOLDER = "dvt_uvm_elaboration_models";
	public static final String UVM_TESTNAME_KEY = "UVM_TESTNAME";
	public static final String OVM_TESTNAME_KEY = "OVM_TESTNAME";
	
	public void startElaboration(XUVMElaborationSetup setup);

	public void stopElaboration(XUVMElaborationSetup setup);
	
	public void setTestName(IProject prj, String testPath);
	
	public IXDPITypePackerManager getTypePackerManager(); 
	
	/**
	 * fromBuildPhase picks the reference-models folder, otherwise the elaboration-models folder.
	 * The method returns every regular .xml file anywhere below that folder. If the folder is
	 * absent, or if an I/O or workspace error occurs, it returns an empty list, and errors are
	 * logged first.
	 */
	public default List<File> findElaborationModels(IProject prj, boolean fromBuildPhase) {
		List<File> allModels;
		try {
			IFolder modelsFolder = null;
			if (fromBuildPhase) {
				modelsFolder = prj.getFolder(BUILD_PHASE_REFERENCE_MODELS_FOLDER);
			} else {
				modelsFolder = prj.getFolder(ELABORATION_MODELS_FOLDER);
			}
			if (!modelsFolder.exists()) {
				// nothing to do here
				return Collections.emptyList();
			}
			
			// Syncs the workspace resource tree one level deep; the walk below reads the
			// filesystem directly through the folder's OS path.
			modelsFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			
			// Files.walk recurses with no depth limit and includes the start directory, which the
			// isFile check drops; try-with-resources closes the stream and its open directory
			// handles.
			try (Stream<Path> walk = Files.walk(Paths.get(modelsFolder.getLocation().toOSString()))) {
				allModels = walk.filter(
					p -> 
					EXTENSION.equals(FilenameUtils.getExtension(p.toFile().getName())) && p.toFile().isFile())
					.map(Path::toFile).collect(Collectors.toList());
			}
			
		} catch (IOException | CoreException ex) {
			DVTLogger.INSTANCE.logError(ex);
			// log and fall back to no models
			return Collections.emptyList();
		}
		return allModels;
	}
	
	public default UVMRuntimeSettings getRuntimeSettings(IProject prj, String configName) {
		return null;
	}
	
	/**
	 * Returns the value of the first non-null option that starts with any key; matching is by
	 * prefix, so a key also matches longer names that begin with it. A null or empty options list
	 * gives null. With removeOption set, the matched entry is removed through the iterator, so the
	 * list must be modifiable. Any exception is logged and yields null.
	 */
	public static String extractOptionValue(List<String> options, List<String> keys, boolean removeOption) {
		try {
			if (options == null || options.isEmpty()) {
				return null;
			}
			
			Iterator<String> it = options.iterator();
			
			while(it.hasNext()) {
				String found = it.next();
				if (found == null) {
					continue;
				}

				boolean wasFound = false;
				for (String key: keys) {
					if (found.startsWith(key)) {
						wasFound = true;
						break;
					}
				}
			
				if (wasFound) {
					if (removeOption) {
						it.remove();
					}					
					// Examples: "+UVM_TESTNAME=t1" returns "t1"; "UVM_TESTNAME" returns the whole
					// entry; "A=b=c" splits into three parts and returns "A"; "A=" loses its
					// trailing empty part and returns "A".
					String[] keyValue =  found.split("=");
					if (keyValue == null  || keyValue.length == 0) {
						return null;
					} else if (keyValue.length == 2) {
						return keyValue[1];
					}
					return keyValue[0];
				}
			}
			
			return null;
			
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}
	
	public XUVMElaborationSetup createSetup(String[] filters, IProject prj, String tbName, boolean qvl, boolean fast, boolean showMsg, boolean forceStart);

	public XUVMElaborationSetup createSetupForRun(String[] filters, IProject prj, String tbName, boolean qvl, boolean fast, boolean showMsg, boolean forceStart);
	
	public void finishElaboration(XUVMElaborationSetup setup);

	public IStatus validateSetup(XUVMElaborationSetup setup);

	public IStatus validateTestName(IProject prj, String testName);

	public void addModelFile(IProject prj, File modelFile);
	
	public IBuildEventManagerListener getBuildListener();

	public LanguageKind getLanguageKind();
	
	public IStatus applyRuntimeSettings(IProject prj, UVMRuntimeSettings settings);

	public IStatus validateProject(IProject prj);
}
