/*
 * Callback that supplies the changed delta files on demand, as built by
 * createChangedFilesCallback.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.Set;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;

interface IncrementalDeltaFilesCallback {
	Set<DeltaFileWrapper> getDeltaFiles();
}
