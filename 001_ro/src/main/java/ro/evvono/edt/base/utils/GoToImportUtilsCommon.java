/*
 * Collects hyperlinks to every import directive in a project that refers to the current module,
 * and builds the message shown when a module is a top file. Each module's import paths have their
 * system variables replaced and their leading "." and ".." segments dropped. They are then
 * compared with the matching number of trailing segments of the current module path, with or
 * without an added ".e" extension.
 */
package ro.evvono.edt.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.ImportFilePath;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class GoToImportUtilsCommon {
		
	public static List<IActionHyperlink> createImportHyperlinks(IEPluginConfig config, IProject prj, IPath currentModulePath)
	{
		List<IActionHyperlink> impDirectivesHlinks = new ArrayList<>();
		
		RfProject rfProject = config.getRfManager().getRfProject(prj);
		// A null result means the project has no reflection model or no modules, while an empty
		// list means modules exist but no import matched.
		if (rfProject == null)
			return null;
		
		Collection<RfModule> allModules = rfProject.getAllModules();
		if (allModules == null || allModules.isEmpty())
			return null;
		
		for (RfModule module : allModules)
		{
			List<ImportFilePath> importedFilePaths = module.getImportedFilePaths(); 
			if (importedFilePaths == null || importedFilePaths.isEmpty())
				continue;
			
			for (ImportFilePath atImportedFilApath : importedFilePaths)
			{
				//the device of the current module path is kept only if the import path has one
				boolean hasDevice = atImportedFilApath.getFilePath().getDevice() != null;
				
				IPath thisPath = atImportedFilApath.getFilePath();
				// System variables are resolved through the project's build configuration using
				// the last-invocation value; a variable with no value stays in the text as
				// written.
				String replacedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(thisPath.toOSString(), DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, (sysVar)->
				{
					return BuildConfigManager.getEnvVarByPolicy(prj, sysVar, BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
				});
				thisPath = Path.fromOSString(replacedPath);

				// For example, "../lib/foo.e" becomes "lib/foo.e", so it can be matched against
				// the end of the module path.
				while (thisPath.segmentCount() > 0 && (thisPath.segment(0).equals("..") || thisPath.segment(0).equals(".")))
					thisPath = thisPath.removeFirstSegments(1);

            // For a module path "/w/prj/lib/foo.e" (4 segments) and an import "lib/foo.e" (2
            // segments), two leading segments are removed, leaving "lib/foo.e".
            int toRemove = currentModulePath.segmentCount() - thisPath.segmentCount();
            
            IPath currentImportPath = toRemove > 0 ? currentModulePath.removeFirstSegments(toRemove) : currentModulePath;
            
            if (!hasDevice)
            	   currentImportPath = currentImportPath.setDevice(null);
            		
				if (currentImportPath.equals(thisPath) || //check if the import path is the same with current module path
					currentImportPath.equals(thisPath.addFileExtension("e")) //the import path may omit the file extension
					)
				{
					// The hyperlink region is fixed at offset 0 and length 1, and null links are
					// not added.
					RfNamedElementActionHyperlink hyperlink = RfUtils.createOpenActionToImportDirective(config, module, prj, new Region(0, 1), atImportedFilApath);
					if (hyperlink != null)
						impDirectivesHlinks.add(hyperlink);
				}
			}
		}
		
		return impDirectivesHlinks;
	}
	
	public static String getTopFileMessage(String module_name)
	{
		return "The operation is not available for the current module.\nModule '" + module_name + "' is a top file.";
	}
}
