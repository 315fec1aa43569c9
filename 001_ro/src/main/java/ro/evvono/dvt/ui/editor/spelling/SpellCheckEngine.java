package ro.evvono.dvt.ui.editor.spelling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The spell checker shared by all editors: a word is correct when one of the registered
 * dictionaries holds it.
 */
public class SpellCheckEngine {

	private static final SpellCheckEngine INSTANCE = new SpellCheckEngine();

	/**
	 * Lets isCorrect iterate while another thread registers a dictionary. The same dictionary
	 * registered twice is asked twice.
	 */
	private final List<TaskTagDictionary> fDictionaries = new CopyOnWriteArrayList<>();

	private SpellCheckEngine() {
	}

	public static SpellCheckEngine getInstance() {
		return INSTANCE;
	}

	public void registerDictionary(TaskTagDictionary dictionary) {
		fDictionaries.add(dictionary);
	}

	/**
	 * With no dictionaries registered every word is reported incorrect.
	 */
	public boolean isCorrect(String word) {
		for (TaskTagDictionary dictionary : fDictionaries) {
			if (dictionary.isCorrect(word)) {
				return true;
			}
		}
		return false;
	}
}
