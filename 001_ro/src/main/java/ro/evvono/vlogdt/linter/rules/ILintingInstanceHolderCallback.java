/*
 * Declares the callbacks that a linting pass can call: a liveness notification, a check of a
 * field's collected elements for being unused, and registration of an operator against a parser
 * path.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Map;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public interface ILintingInstanceHolderCallback {
	void notifyCheckAlive();

	/**
	 * The map keys each element to be checked to its UnusedCheck entry, and the flag tells whether
	 * an instance holder is present.
	 */
	void lintingCheckUnused(RfProject rfProject, RfField sourceField,
			Map<IRfNamedElement, RfInstanceHolder.UnusedCheck> elementsToCheck, boolean hasInstanceHolder, LibraryPackageScope libraryPackageScope);

	void addOperator(ParserPath pPath, RfHidOperator rfHidOperator);
	
	
}
