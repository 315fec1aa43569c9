/*
 * Builds the candidate search files for the one project returned by LSManager. They are the
 * workspace metadata entries whose decoration kind is set and not SKIPPED, converted from file
 * URIs to paths, plus the path of every open editor.
 */
package ro.evvono.dvt.ui.search;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.DecorationKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Computes the _possible_ files to search, for each project.<br/>
 * Files whose metadata is marked as skipped are left out; files open in editors are added.
 */
public class FilesAndProjectsOfScopeCalculator {
	
	public FilesAndProjectsOfScopeCalculator(TextSearchScope scope) {
	}
	

	public Map<IProject, Set<ParserPath>> getFilesByProject() {

		IProject iProject = LSManager.INSTANCE.getIProject();

		Set<ParserPath> collectedPaths;
		// Entries with a null decoration kind are dropped as well as SKIPPED ones; collecting into
		// a set merges URIs that convert to the same path.
		collectedPaths = WorkspaceMetadataManager.INSTANCE.getCurrentMetadata().entrySet().stream()
				.filter(stringFileMetadataEntry -> 
					stringFileMetadataEntry.getValue().getDecorationKind() != null &&
					stringFileMetadataEntry.getValue().getDecorationKind()!= DecorationKind.SKIPPED)
				.map(entry -> {
						String fileUri = entry.getKey();
						String value = LSUtils.INSTANCE.convertFileURIToFilePath(fileUri);
						ParserPath result = new ParserPath(value);
						return result;
				}).collect(Collectors.toSet());
		
		Collection<DVTEditor> editors = LSEditorsManager.INSTANCE.getOpenedEditors();
		
		// Editor paths are added even when their metadata was skipped, and a path already
		// collected is not duplicated.
		if (editors != null) {
			for(DVTEditor editor : editors) {
				collectedPaths.add(editor.getParserPath());
			}
		}		
		
		// The map always has exactly one key, the project LSManager returned.
		return Collections.singletonMap(iProject, collectedPaths);
	}

}
