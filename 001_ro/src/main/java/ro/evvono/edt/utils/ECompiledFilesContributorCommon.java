/*
 * Lists the files an E project compiles, taken as the canonical parser paths of the modules
 * imported by the project's reflection model.
 */
package ro.evvono.edt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.ICompiledFilesContributor;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.core.EPluginConfig;

/**
 * @see ICompiledFilesContributor
 */
public abstract class ECompiledFilesContributorCommon implements ICompiledFilesContributor {
    @Override
    public List<File> getCompiledFiles(IProject project) {
        if (project == null) {
            // A null project, or one without a reflection project, yields an immutable empty list,
            // while the normal path returns a new modifiable ArrayList.
            return Collections.emptyList();
        }

        RfProject p = EPluginConfig.getInstance().getRfManager().getRfProject(project);
        if (p == null) {
            return Collections.emptyList();
        }

        List<File> filesList = new ArrayList<File>();
        // Files follow the order of getImportedModules, and duplicate paths are kept.
        Arrays.asList(p.getImportedModules()).stream().map(m -> m.getParserPath().getCanonicalPath()).forEach(path -> filesList.add(new File(path)));

        return filesList;
    }

    public LanguageKind getCompiledFilesLanguage() {
        return LanguageKind.E;
    }
}
