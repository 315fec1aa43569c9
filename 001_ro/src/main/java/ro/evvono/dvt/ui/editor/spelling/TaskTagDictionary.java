package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Dictionary of the task tags of comments (TODO, FIXME...), read from the "taskTags" preference
 * (tags separated by ';') of the language's store each time, so changes apply at once.
 */
public class TaskTagDictionary {

	private final IPreferenceStore fStore;

	public TaskTagDictionary(IPreferenceStore store) {
		fStore = store;
	}

	public boolean isCorrect(String word) {
		if (word == null || fStore == null) {
			return false;
		}
		for (String tag : fStore.getString("taskTags").split(";")) {
			if (!tag.isBlank() && tag.trim().equals(word)) {
				return true;
			}
		}
		return false;
	}
}
