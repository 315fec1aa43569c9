package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Turns the top file patterns of path sets that include content into path patterns: every file of
 * the project that fits a top file pattern adds a pattern for all files below the top file's folder,
 * the content the top file pulls in.
 */
public class DVTGUIFiltersTopFilePatternExpander
{
	/**
	 * Changes the path sets of the given filters in place; filters whose path set does not include
	 * content are left as they are.
	 */
	public static void expand(List<GUIFilter> filters, IProject project)
	{
		if (filters == null || project == null || project.getLocation() == null)
		{
			return;
		}
		List<StringMatcher> topPatterns = new ArrayList<StringMatcher>();
		for (GUIFilter filter : filters)
		{
			PathSet paths = filter.getPathSet();
			if (paths != null && paths.isIncludeContent())
			{
				for (String pattern : paths.getFilePatterns())
				{
					topPatterns.add(new StringMatcher(pattern, File.separatorChar == '\\', false, true));
				}
			}
		}
		if (topPatterns.isEmpty())
		{
			return;
		}
		List<String> topFiles = new ArrayList<String>();
		// The project folder is walked once and the files fitting any top pattern are kept for all
		// filters.
		try (Stream<Path> files = Files.walk(project.getLocation().toFile().toPath()))
		{
			files.filter(Files::isRegularFile).map(Path::toString)
					.filter(p -> topPatterns.stream().anyMatch(m -> m.match(p))).forEach(topFiles::add);
		}
		catch (IOException | RuntimeException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return;
		}
		for (GUIFilter filter : filters)
		{
			PathSet paths = filter.getPathSet();
			if (paths == null || !paths.isIncludeContent())
			{
				continue;
			}
			for (String pattern : new ArrayList<String>(paths.getFilePatterns()))
			{
				StringMatcher matcher = new StringMatcher(pattern, File.separatorChar == '\\', false, true);
				for (String topFile : topFiles)
				{
					// Each top file is tested against this filter's own patterns, so a folder goes
					// only to the path set whose file pattern found it.
					String folder = new File(topFile).getParent();
					String folderPattern = folder + File.separator + "*";
					// A pattern already present is not added again, so expanding the same filters
					// twice adds nothing more.
					if (folder != null && matcher.match(topFile) && !paths.getPathPatterns().contains(folderPattern))
					{
						paths.addPathPattern(folderPattern);
					}
				}
			}
		}
	}
}
