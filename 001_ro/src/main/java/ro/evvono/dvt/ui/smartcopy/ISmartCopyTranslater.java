package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;

/**
 * Writes a smart copy object as source text of one language, through the template of the paste
 * operation.
 */
public interface ISmartCopyTranslater {

	/**
	 * @return the language this translater writes
	 */
	public LanguageKind getLanguageKind();

	/**
	 * @return the text, formatted when asked, or null when the object can't be translated
	 */
	public String translate(SmartCopyIdentity identity, LanguageKind targetLanguage, ISCObject object, boolean format);
}
