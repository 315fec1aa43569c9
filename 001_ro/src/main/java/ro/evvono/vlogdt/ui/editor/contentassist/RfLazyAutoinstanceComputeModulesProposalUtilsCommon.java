/*
 * Collects module names from library files and records them on an RfProject, keyed by library
 * path. scanModules takes one of two routes: it parses the library path itself as a single root
 * file, or it parses each regular file directly inside that folder. addModulesForPath runs the
 * module phase for a single path instead. Subclasses supply resolveFile, and every entry point
 * calls it to turn an OS path into a workspace file before the model lookup.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import antlr.Token;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.VlogModule;
import ro.evvono.vlogdt.model.reflection.RfProject;

public abstract class RfLazyAutoinstanceComputeModulesProposalUtilsCommon {

	public void scanModules(IProgressMonitor monitor, RfProject project, String libPath,
			int scanMode) {
		
		IPath ipath = Path.fromOSString(libPath);
		IFile rootFile = resolveFile(ipath);
		// In mode 5 the library path serves as both the library key and the source key. Otherwise
		// each file's absolute path is the source key, paired with the sorted keys that
		// collectModules found.
		if (scanMode == 5) {
			Map<String, Map<Token, Token>> modulesMap = collectModules(monitor, rootFile);
			project.addModulesByLibrary(libPath, libPath, new TreeSet<>(modulesMap.keySet()));
		} else {
			// scan every regular file directly inside the library folder
			File[] files = ipath.toFile().listFiles();
			// A path that listFiles cannot list yields no files. Subfolders are skipped, so the
			// scan goes one level deep.
			Set<String> children = Stream.of(files == null ? new File[0] : files).filter(file -> !file.isDirectory())
					.map(File::getAbsolutePath).collect(Collectors.toSet());
			for (String path : children) {

				// Cancellation stops the scan between files, and the files already processed stay
				// recorded.
				if (monitor.isCanceled()) {

					break;
				}
				ipath = Path.fromOSString(path);
				rootFile = resolveFile(ipath);
				Map<String, Map<Token, Token>> modulesMap = collectModules(monitor, rootFile);
				project.addModulesByLibrary(libPath, path, new TreeSet<>(modulesMap.keySet()));
			}
		}
	}
	
	
	/**
	 * Runs the model module's phase for the file and fills a fresh map whose keys the callers
	 * record. When no module exists, the result is an empty map, so nothing gets added.
	 */
	protected Map<String,Map<Token,Token>> collectModules(IProgressMonitor monitor, IFile mainFile) {
		IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule( mainFile );
		if( module == null ){
		    return new HashMap<>();
		}
		Map<String,Map<Token,Token>> fileModuleMap = new HashMap<String,Map<Token,Token>>();
		
		((VlogModule)module).runPhaseWithMap( fileModuleMap, monitor );
		return fileModuleMap;
	}
	
	public void addModulesForPath(String libPath, String path, IProgressMonitor monitor) {
		if( path == null ){
			return;
		}
    	IPath ipath = Path.fromOSString( path );
    	IFile rootFile = resolveFile(ipath);
    	registerModules(libPath, rootFile, monitor);
	}

	/**
	 * Unlike collectModules, passes the library path into the phase and keeps no result here. A
	 * file with no module is skipped silently.
	 */
	private void registerModules(String libPath, IFile mainFile, IProgressMonitor monitor) {
		IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule( mainFile );
		if( module == null ){
		    return ;
		}
		
		((VlogModule)module).runPhase( monitor, libPath );
	}

	protected abstract IFile resolveFile(IPath ipath);
}
