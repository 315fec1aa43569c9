/*
 * Supplies the constraint-specific hooks for the signature insertion provider it extends. Only
 * RfConstraint elements are eligible, and each is rendered through VlogConstraintUtils, as an
 * override implementation by formatArgument or as a prototype by formatLine. The two
 * createProvider overrides build new instances of this subclass, so any provider made from this
 * one keeps the constraint behaviour. Elements of any other kind make both formatters return null.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/** Class responsible to provide the configuration used to insert user-specified constraints in file.
 * */
public class VlogConstraintsInsertConfigurationProvider extends VlogSignaturesInsertConfigurationProvider {


	/**
	 * Passes every argument straight to the matching constructor; expectedArgSize becomes the
	 * expected constraint size.
	 */
	@Override public VlogSignaturesInsertConfigurationProvider createProvider(RfClass cls, List<? extends RfNamedElement> availableProperties,
													DVTEditor editor, int fromLine, int expectedArgSize, boolean onlyDeclaration) {
		return new VlogConstraintsInsertConfigurationProvider(cls, availableProperties, editor, fromLine, expectedArgSize, onlyDeclaration);
	}

	@Override public VlogSignaturesInsertConfigurationProvider createProvider(RfClass cls, List<? extends RfNamedElement> availableProperties,
			DVTEditor editor, int fromLine, boolean onlyDeclaration) {
		return new VlogConstraintsInsertConfigurationProvider(cls, availableProperties, editor, fromLine, onlyDeclaration);
	}
	
	public VlogConstraintsInsertConfigurationProvider(RfClass cls, List<? extends RfNamedElement> availableProperties, DVTEditor editor, int offset,
											int expectedConstraintSize, boolean onlyDeclaration) {
		super(cls, availableProperties, editor, offset, expectedConstraintSize, onlyDeclaration);
	}

	/**@param cls The parameter class where the parsing and inserting takes place.
	 * @param availableConstraints The constraints from this class.
	 * @param editor The editor where the form takes place
	 * @param offset The offset in the document where the form is to be used */
	protected VlogConstraintsInsertConfigurationProvider(RfClass cls, List<? extends RfNamedElement> availableConstraints, DVTEditor editor, int offset, boolean useArguments) {
		super(cls, availableConstraints, editor, offset, useArguments);
	}

	//############################################################################################//
	@Override protected boolean isEligible(RfNamedElement namedElement) {
		return namedElement instanceof RfConstraint;
	}
	
	//############################################################################################//
	@Override protected String formatArgument(RfTypesResolver resolver, RfNamedElement cls, RfNamedElement namedElement, int offset) {
		if (! (namedElement instanceof RfConstraint)) {
			return null;
		}
		// With arguments enabled, the constraint name is qualified with the cls scope, and false
		// goes in as the root-constraint flag. The result is the empty string when the inherited
		// editor is not a DVTEditor or has no document.
		return VlogConstraintUtils.createOverrideImplementation(cls, (RfConstraint) namedElement, offset, editor, isArgumentsEnabled(), false);
	}
	
	//############################################################################################//
	@Override protected String formatLine(RfNamedElement namedElement, int offset, boolean onlyDeclaration) {
		if (!(namedElement instanceof RfConstraint)) {
			return null;
		}
		// Here isArgumentsEnabled() sets the extern modifier, the root flag and extra blank lines
		// are off, giving 0 trailing blank lines, and onlyDeclaration turns on trailing trimming;
		// a null document falls back to the editor's own document.
		return VlogConstraintUtils.createConstraintPrototypeWithOptions(editor, document, (RfConstraint) namedElement, offset, isArgumentsEnabled(), false, false, onlyDeclaration);
	}

}
