/*
 * Gathers the directories a project's build setup points at: the folders of the loaded build
 * config files and, for each invocation, its compilation root, include directories, library
 * directories, the folders of library files and the resolved Specman path sources. Paths go into a
 * set that is sorted and deduplicated by OS string, and come back in that order as OS strings. A
 * project whose invocation list is null yields an empty list.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;

public enum AutoFiltersUtils {
	INSTANCE;

	public List<String> getBuildConfigDirs(IProject project) {
		List<Invocation> invocationList = BuildConfigManager.getInvocations(project);

		if (invocationList == null) {
			return new ArrayList<>();
		}

		// Two paths count as the same directory when their OS strings match after a trailing
		// separator is dropped, e.g. "/a/b/" and "/a/b"; the TreeSet keeps whichever was added
		// first.
		Comparator<IPath> pathComparator = (IPath path1, IPath path2) -> {
			String node1 = path1.removeTrailingSeparator().toOSString();
			String node2 = path2.removeTrailingSeparator().toOSString();
			return node1.compareTo(node2);
		};
		Set<IPath> pathSet = new TreeSet<>(pathComparator);

		// add the directories of all loaded build configs
		List<BuildConfigProperty> loadedBuildConfigs = BuildConfigManager.getBuildConfigFileProperties(project);
		for (BuildConfigProperty buildConfigProperty : loadedBuildConfigs) {
			IPath path = Path.fromOSString(buildConfigProperty.getValue());
			// A build config file contributes its parent directory, not the file itself.
			pathSet.add(path.removeLastSegments(1));
		}

		for (Invocation invocation : invocationList) {
			// add compilation root
			String compilationRoot = invocation.getState().fCompilationRoot;
			pathSet.add(Path.fromOSString(compilationRoot));

			// add include directories
			List<String> incList = BuildConfigManager.getIncdirPaths(project, invocation);
			for (String inc : incList) {
				pathSet.add(Path.fromOSString(inc));
			}

			// add paths given by the invocation's build config properties
			List<BuildConfigProperty> fileList = invocation.getProperties();
			for (BuildConfigProperty buildConfigProperty : fileList) {
				if (buildConfigProperty.getKind() == BuildConfigProperty.LIBDIR) {
					IPath path = Path.fromOSString(buildConfigProperty.getValue());
					pathSet.add(path);
				} else if (buildConfigProperty.getKind() == BuildConfigProperty.LIBFILE) {
					IPath path = Path.fromOSString(buildConfigProperty.getValue());
					pathSet.add(path.removeLastSegments(1));
				}
			}
			
			// The paths resolved for these five source kinds are each added as they are.
			List<String> specmanPathSources = BuildConfigManager.resolveSpecmanPathSourcesDefault(project, invocation, IBuildConfigParserConstants.SpecmanPathSource.SPECMAN_PATH, IBuildConfigParserConstants.SpecmanPathSource.DVT_SPECMAN_PATH, IBuildConfigParserConstants.SpecmanPathSource.COMPILATION_ROOT, IBuildConfigParserConstants.SpecmanPathSource.PERSPEC_PATH, IBuildConfigParserConstants.SpecmanPathSource.SVR_PATH);
			for (String specmanPathItem : specmanPathSources) {
				IPath path = Path.fromOSString(specmanPathItem);
				pathSet.add(path);
			}
		}

		List<String> pathList = new ArrayList<>();
		pathSet.forEach(c -> pathList.add(c.toOSString()));

		return pathList;
	}
}
