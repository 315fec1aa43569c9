package ro.evvono.dvt.model.indexer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Holds one identifier indexer per project and indexer class, created on first request. The
 * queries look a file up by its path, the key the parsers give to startFile.
 */
public class IdentifierIndexerManager
{

	private static final IdentifierIndexerManager INSTANCE = new IdentifierIndexerManager();

	/**
	 * Concurrent at both levels, so parallel callers share one indexer per project and class.
	 */
	private final Map<IProject, Map<Class<?>, AbstractIdentifierIndexer>> indexers = new ConcurrentHashMap<>();

	public static IdentifierIndexerManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The project's indexer of the given class; a new one is made with the class's no-argument
	 * constructor and bound to the project.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractIdentifierIndexer> T getIndexer(Class<? extends T> indexerClass, IProject project)
	{
		Map<Class<?>, AbstractIdentifierIndexer> byClass = indexers.computeIfAbsent(project, p -> new ConcurrentHashMap<>());
		// computeIfAbsent runs the factory at most once per key; if it throws, no entry is kept
		// and the next call tries again. The cast is unchecked but holds, since the stored indexer
		// was made from indexerClass.
		return (T) byClass.computeIfAbsent(indexerClass, c -> {
			try
			{
				// Needs a no-argument constructor the caller can invoke; otherwise this ends in
				// IllegalStateException.
				AbstractIdentifierIndexer indexer = indexerClass.getDeclaredConstructor().newInstance();
				// Bound before it enters the map, so no caller ever gets an indexer without its
				// project.
				indexer.setProject(project);
				return indexer;
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("Cannot create identifier indexer " + indexerClass.getName(), e);
			}
		});
	}

	public IIdentifierIndexerExtension getProjectIndexer(Class<? extends AbstractIdentifierIndexer> indexerClass, IProject project)
	{
		return getIndexer(indexerClass, project);
	}

	/**
	 * True when the file holds one of the identifiers; when none is held as written and
	 * useMatcher is set (the names are patterns or may be escaped), the matcher is tried on the
	 * file's identifiers.
	 */
	public boolean hasHits(Class<? extends AbstractIdentifierIndexer> indexerClass, ParserPath path, IProject project,
			String[] identifiers, Matcher matcher, boolean useMatcher)
	{
		AbstractIdentifierIndexer indexer = getIndexer(indexerClass, project);
		String filePath = path.toString();
		// Exact names are tried first; the matcher runs only when none of them is found as
		// written.
		if (identifiers != null && indexer.containsAny(filePath, identifiers))
		{
			return true;
		}
		// With useMatcher false or no matcher, only exact names count.
		return useMatcher && matcher != null && indexer.hasMatch(filePath, matcher);
	}

	public boolean hasHits(Class<? extends AbstractIdentifierIndexer> indexerClass, IFile file, String[] identifiers,
			Matcher matcher, boolean useMatcher)
	{
		// A file without a local location cannot be looked up by path and counts as no hit.
		if (file == null || file.getLocation() == null)
		{
			return false;
		}
		return hasHits(indexerClass, new ParserPath(file.getLocation().toOSString()), file.getProject(), identifiers, matcher,
				useMatcher);
	}

	public boolean containsIdentifiers(Class<? extends AbstractIdentifierIndexer> indexerClass, IFile file, String[] identifiers,
			Matcher matcher, boolean useMatcher)
	{
		// The same test as hasHits, under another name.
		return hasHits(indexerClass, file, identifiers, matcher, useMatcher);
	}

	public boolean matchesIdentifiers(Class<? extends AbstractIdentifierIndexer> indexerClass, IFile file, String[] identifiers,
			Matcher matcher, boolean useMatcher)
	{
		return hasHits(indexerClass, file, identifiers, matcher, useMatcher);
	}

	/**
	 * Where the identifier occurs in the project: file index, line and column of each occurrence.
	 */
	public Collection<GreyCodePair> getIdentifierPairs(IProject project, Class<? extends AbstractIdentifierIndexer> indexerClass,
			String identifier)
	{
		return getIndexer(indexerClass, project).getOccurrences(identifier);
	}

	/**
	 * File paths share the identifiers' index, so a file index is read back as an identifier.
	 */
	public String getFileName(IProject project, Class<? extends AbstractIdentifierIndexer> indexerClass, int fileIndex)
	{
		return getIndexer(indexerClass, project).getIdentifier(fileIndex);
	}
}
