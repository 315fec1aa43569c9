package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ai.model.EditorPosition;

/**
* Tracks the editor positions where the user was present or has recently edited, and
* keeps track of the files that were recently accessed by the user.
*/

public abstract class HotspotManagerCommon
{
	/**
	 * Oldest positions beyond 500 are dropped.
	 */
	private static final int MAX_POSITIONS = 500;
	private static final int MAX_PATHS = 50;

	private LinkedList<String> recentPaths = new LinkedList<String>();

	/**
	* Records a path that is candidate for the hotspot paths
	* @param path
	* 	the full path to the file
	*/
	public void recordPath(String path)
	{
		if(path == null)
		{
			return;
		}
		// normalize the path
		String normalizedPath = AIPathUtils.INSTANCE.normalizePath(path);
		// update recency queue
		recentPaths.remove(normalizedPath);
		recentPaths.addFirst(normalizedPath);

		// constraint the size of the queue
		if(recentPaths.size() > MAX_PATHS)
		{
			// At most one entry is over the cap, because each call adds exactly one path.
			recentPaths.removeLast();
		}
	}

	/**
	 * Callers must pass a normalized path; recorded paths are stored normalized.
	 */
	public boolean isRecentPath(String path)
	{
		for(String rPath: recentPaths)
		{
			if(rPath.equals(path))
			{
				return true;
			}
		}
		return false;
	}

	/**
	* @return
	* 	the allowed paths for hotspot position. If such set is returned, all hotspot positions will
	* be filtered only to the files that are included in this list.
	* If one edited a file that is not within this set, will not be considered as a hotspot
	*/
	protected abstract Set<String> getAllowedPaths();

	/** a queue with recent positions. New ones are added at the beginning, and old ones are removed from the end */
	private LinkedList<EditorPosition> recentPositions = new LinkedList<EditorPosition>();

	/**
	* Records a position that is candidate as hotspot position
	*/
	public void recordPosition(EditorPosition position)
	{
		// update recency queue
		recentPositions.addFirst(position);
		// constraint the size
		if(recentPositions.size() > MAX_POSITIONS)
		{
			recentPositions.removeLast();
		}
	}
	/**
	* Filters the recorded positions, keeping only those from recently accessed paths
	* that are not protected
	*
	* @return
	*  the list of hotspot positions among those that were previously recorded from editor
	*/
	public List<EditorPosition> getUnprotectedPositions()
	{
		List<EditorPosition> filteredPositions = new ArrayList<EditorPosition>();
		for(EditorPosition pos: recentPositions)
		{
			String path = pos.getFilePath();
			if(path == null)
			{
				continue;
			}

			// Positions are kept only if their file is among the 50 most recently recorded paths.
			if(!isRecentPath(AIPathUtils.INSTANCE.normalizePath(path)))
			{
				continue;
			}

			// skip positions from protected files
			if(AIProtectManager.INSTANCE.areFilesProtected(
							Collections.singletonList(path), AIUtils.getInstance().getActiveProject()).get(0).booleanValue())
			{
				continue;
			}
			filteredPositions.add(pos);
		}
		return filteredPositions;
	}

	/**
	* Filters the recorded editor positions, keeping only those from unprotected files
	* within the set of allowed paths
	*
	* @return
	* 	the list of hotspot positions in allowed paths. If no allowed paths were specified, an empty
	* list is returned
	*/
	public List<EditorPosition> getPositionsForAllowedPaths()
	{
		List<EditorPosition> filteredPositions = new ArrayList<EditorPosition>();
		Set<String> viablePaths = getAllowedPaths();
		if(viablePaths == null || viablePaths.isEmpty())
		{
			return filteredPositions;
		}

		for(EditorPosition pos: recentPositions)
		{
			String path = pos.getFilePath();
			if(path == null)
			{
				continue;
			}

			// skip positions from protected files
			if(AIProtectManager.INSTANCE.areFilesProtected(
							Collections.singletonList(path), AIUtils.getInstance().getActiveProject()).get(0).booleanValue())
			{
				continue;
			}

			// Allowed paths are compared in normalized form, so getAllowedPaths must return
			// normalized paths.
			if(viablePaths.contains(AIPathUtils.INSTANCE.normalizePath(path)))
			{
				filteredPositions.add(pos);
			}

		}
		return filteredPositions;
	}
}
