/*
 * Keeps two in-memory lists, newest first: recently viewed files (normalized paths, no duplicates,
 * at most 50) and editor hotspots (at most 500, duplicates allowed). It also offers filtered views
 * of the hotspots, limited either to recent files or to editors the subclass reports as open. Both
 * filtered views drop hotspots whose files are protected in the selected project.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ai.model.EditorPosition;

/**
 * Keeps track of recently viewed files and recent editor hotspots
 */
public abstract class HotspotManagerCommon {
	private static final int MAX_NUMBER_OF_HOTSPOTS = 500;
	private static final int MAX_NUMBER_OF_RECENT_FILES = 50;

	private LinkedList<String> recentFiles = new LinkedList<String>();

	/**
	 * Removing the entry before re-adding it moves a repeated file to the front. For example, [B,
	 * A] plus A gives [A, B]. The 51st distinct file pushes out the oldest one.
	 */
	public void addRecentFile(String filePath) {
		if (filePath == null) {
			return;
		}

		var normalizedFile = AIPathUtils.INSTANCE.normalizePath(filePath);

		recentFiles.remove(normalizedFile);
		recentFiles.addFirst(normalizedFile);

		if (recentFiles.size() > MAX_NUMBER_OF_RECENT_FILES) {
			recentFiles.removeLast();
		}
	}

	/**
	 * Compares exactly against the stored normalized paths, so callers must normalize first.
	 */
	public boolean isFileRecent(String filePath) {
		for (String recentFile : recentFiles) {
			if (recentFile.equals(filePath))
				return true;
		}

		return false;
	}

	/**
	 * Subclasses return normalized paths; a null or empty set gives an empty open-editor hotspot
	 * list.
	 */
	protected abstract Set<String> getOpenEditorsNormalizedPaths();

	private LinkedList<EditorPosition> recentHotpots = new LinkedList<>();

	/**
	 * Not deduplicated; the 501st entry drops the oldest.
	 */
	public void addRecentHotspot(EditorPosition editorPosition) {
		recentHotpots.addFirst(editorPosition);
		if (recentHotpots.size() > MAX_NUMBER_OF_HOTSPOTS) {
			recentHotpots.removeLast();
		}
	}
	
	/**
	 * Keeps newest-first order and skips hotspots with no full path. Protection is checked with
	 * one single-file call per hotspot, and get(0) is that file's answer.
	 */
	public List<EditorPosition> getRecentHotspots() {
		var filteredHotspots = new ArrayList<EditorPosition>();
		for (var hotspot : recentHotpots) {
			var fullPath = hotspot.getFullPath();
			if (fullPath != null) {

				if (isFileRecent(AIPathUtils.INSTANCE.normalizePath(fullPath))) {
					if (!AIProtectManager.INSTANCE
							.areFilesProtected(Collections.singletonList(fullPath), AIUtils.getInstance().getSelectedProject())
							.get(0)) {
						filteredHotspots.add(hotspot);
					}
				}

			}
		}

		return filteredHotspots;
	}

	/**
	 * Same filtering as getRecentHotspots, except that an open editor stands in for the
	 * recent-file test; protection is checked before the open-editor test.
	 */
	public List<EditorPosition> getRecentHotspotsFromOpenEditors() {
		var filteredHotspots = new ArrayList<EditorPosition>();
		var openEditorsNormalizedPaths = getOpenEditorsNormalizedPaths();

		if (openEditorsNormalizedPaths == null || openEditorsNormalizedPaths.isEmpty()) {
			return filteredHotspots;
		}

		for (var hotspot : recentHotpots) {
			var fullPath = hotspot.getFullPath();
			if (fullPath != null) {
				if (!AIProtectManager.INSTANCE
						.areFilesProtected(Collections.singletonList(fullPath), AIUtils.getInstance().getSelectedProject())
						.get(0)) {
					if (openEditorsNormalizedPaths.contains(AIPathUtils.INSTANCE.normalizePath(fullPath))) {
						filteredHotspots.add(hotspot);
					}
				}
			}
		}

		return filteredHotspots;
	}
}
