package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Interface for data declarations checks   
 *
 */
public interface IDataDeclarationCheck {
	
	/**
	 * Check a particular field
	 * @param field field to check
	 */
	void checkField(RfField field);
	
	/**
	 * Called before each top-level element of the project is checked.
	 */
	void onElement();
}
