package ro.evvono.vlogdt.ui.editor.utils;

import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/** Class responsible to provide the configuration used to insert user-specified methods in file.
 * */
public class VlogMethodsInsertConfigurationProvider extends VlogSignaturesInsertConfigurationProvider {


	/**
	 * Factory override so the base provider can build another method provider with the same
	 * settings.
	 */
	@Override public VlogSignaturesInsertConfigurationProvider createProvider(RfClass cls, List<? extends RfNamedElement> availableProperties,
													DVTEditor editor, int fromLine, int expectedArgSize, boolean onlyDeclaration) {
		return new VlogMethodsInsertConfigurationProvider(cls, availableProperties, editor, fromLine, expectedArgSize, onlyDeclaration);
	}

	@Override public VlogSignaturesInsertConfigurationProvider createProvider(RfClass cls, List<? extends RfNamedElement> availableProperties,
			DVTEditor editor, int fromLine, boolean onlyDeclaration) {
		return new VlogMethodsInsertConfigurationProvider(cls, availableProperties, editor, fromLine, onlyDeclaration);
	}
	
	public VlogMethodsInsertConfigurationProvider(RfClass cls, List<? extends RfNamedElement> availableProperties, DVTEditor editor, int offset,
											int expectedArgSize, boolean onlyDeclaration) {
		super(cls, availableProperties, editor, offset, expectedArgSize, onlyDeclaration);
	}

	/**@param cls The parameter class where the parsing and inserting takes place.
	 * @param availableMethods The methods from this class
	 * @param editor The editor where the form takes place
	 * @param offset The offset in the document where the form is to be used */
	public VlogMethodsInsertConfigurationProvider(RfClass cls, List<? extends RfNamedElement> availableMethods, DVTEditor editor, int offset, 
												 boolean useArguments) {
		super(cls, availableMethods, editor, offset, useArguments);
	}

	@Override protected boolean isEligible(RfNamedElement namedElement) {
		// Only functions are offered; other elements in the list are skipped.
		return namedElement instanceof RfFunction;
	}
	
	//############################################################################################//
	@Override protected String formatArgument(RfTypesResolver resolver, RfNamedElement cls, RfNamedElement namedElement, int offset) {
		// Non-functions yield null, which callers must treat as no text.
		if (! (namedElement instanceof RfFunction)) {
			return null;
		}
		// Always builds the body as generated and with noBodyRequest set; the argument flag
		// controls scoping.
		return VlogFunctionSignatureUtils.createOverrideBody(resolver, cls, (RfFunction) namedElement, offset, editor, true, true, isArgumentsEnabled());
	}
	
	//############################################################################################//
	@Override protected String formatLine(RfNamedElement namedElement, int offset, boolean onlyDeclaration) {
		// Same null contract for elements that are not functions.
		if (!(namedElement instanceof RfFunction)) {
			return null;
		}
		// onlyDeclaration is passed as the extra-newlines flag of the prototype.
		return VlogFunctionSignatureUtils.createMethodPrototype( editor, (RfFunction) namedElement, offset, onlyDeclaration);
	}

}
