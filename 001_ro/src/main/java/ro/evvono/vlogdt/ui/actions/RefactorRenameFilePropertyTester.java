/*
 * Answers the "onVerilogCompiledFile" property for a file: true only when the file's imported-file
 * property maps to a language syntax of kind VLOG. Other property names, non-file receivers, a
 * missing property or an unrecognised syntax give false, and any exception is logged and also
 * gives false.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * {@link PropertyTester} for renaming a Verilog file
 * 
 *
 */
public class RefactorRenameFilePropertyTester extends PropertyTester 
{
	// handlers for tester
	private static final String ON_VERILOG_COMPILED_FILE = "onVerilogCompiledFile"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) 
	{
		try 
		{
			if(ON_VERILOG_COMPILED_FILE.equals(property) && (receiver instanceof IFile))
			{
				IFile file = (IFile)receiver;

				String qn = PropertiesManager.getProperty(file, PropertyTypes.IMPORTED_FILE_KEY);
				// No imported-file property on the file means there is no syntax to test.
				if(qn == null)
					return false;
				
				IBuildConfigParserConstants.LanguageSyntax langSyntax = IBuildConfigParserConstants.LanguageSyntax.from(qn);
				// A value that from() cannot map is treated as not Verilog.
				if(langSyntax == null)
					return false;
						
				if(langSyntax.languageKind == LanguageKind.VLOG)
					return true;
				else
					return false;
			}
		} 
		catch (Exception e) 
		{
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

}
