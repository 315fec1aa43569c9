/*
 * Renders a morphed VHDL model object into text by running a FreeMarker template chosen from the
 * smart-copy identity, and can format the output as VHDL. translate validates the arguments, picks
 * a template loader through configurationFor, and gets the template file name from templateName.
 * It then exposes the model object to the template and returns the rendered string. Any failure,
 * including an IllegalTranslateException from the checks, is logged and becomes a null result.
 */
package ro.evvono.vhdldt.ui.smartcopy;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.StringWriter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.externaltools.compilescript.FreemarkerFileTemplateLoader;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyTranslater;
import ro.evvono.dvt.ui.smartcopy.IllegalTranslateException;
import ro.evvono.dvt.ui.smartcopy.SmartCopyIdentity;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class SmartCopyTranslater implements ISmartCopyTranslater {
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}
	
	private static void throwTranslateFailure() {
		throw new IllegalTranslateException();
	}
	
	private static void checkArguments(Object ...theObject) {
		SmartCopyUtilsCommon.validateNoNullTranslateArgs(theObject);
	}
   
   @Override
   public String translate(SmartCopyIdentity rightIdentity, LanguageKind rightType,
   		ISCObject morphResult, boolean format) {
      	
      StringWriter out = null;
      try {
         /* Preconditions */
      	checkArguments(rightIdentity, rightType, morphResult);
      	// Only the identity's language has to be VHDL; rightType is checked for null but never
      	// compared.
      	if (rightIdentity.languageKind != getLanguageKind())
      		throwTranslateFailure();
         
         /* Process */
         Template template = configurationFor(rightIdentity).getTemplate(templateName(rightIdentity));
         
         /* Rename the root of the template */ 
         out = new StringWriter();
         SimpleHash root = new SimpleHash();
         // Templates reach the morphed object under the single key root.
         root.put("root", morphResult);
         template.process(root, out);
         String result = out.toString();
         
         if (format) {
         	// Formatting uses the VHDL editor's source viewer configuration, supplied through a
         	// lambda that builds it with a null argument.
         	result = Utils.formatText(() -> new VhdlSourceViewerConfiguration(null), 
         			result, null, "", true);
         }
         
         // Only formatText can make the result null, since StringWriter.toString does not. That
         // case raises IllegalTranslateException, which the catch below logs before null is
         // returned.
         if(result != null){
         	/* Postcondition */
         	return result;
         } else {
         	throwTranslateFailure();
         }
         
      }
      catch (Exception ex) {
         DVTLogger.INSTANCE.logError(ex);
      }
      finally {
      	// out is still null if the template lookup failed, so the close call may receive null.
      	DVTUtilsCommon.INSTANCE.closeClosable(out);
      }
      
      return null;
   }
   
   /**
    * A null template name throws IllegalTranslateException, which translate catches and logs.
    */
   public String templateName(SmartCopyIdentity rightIdentity) {
   	checkArguments(rightIdentity);
   	String result = SmartCopyUtilsCommon.getTemplateFileName(rightIdentity);
   	if (result == null)
   		throwTranslateFailure();
   	return result;
   }
   
   /**
    * Pasting from a user template loads files through FreemarkerFileTemplateLoader with no
    * auto-imports, while built-in templates come from the bundle through SmartCopyTemplateLoader.
    */
   private Configuration configurationFor(SmartCopyIdentity rightIdentity) {
   	Configuration configuration = null;
   	
   	// Configuration used to process custom templates.   	
   	if (rightIdentity.operation == ISmartCopyConstants.SmartCopyOperation.PASTE_FROM_TEMPLATE) {
   		configuration = new Configuration();
   		configuration.setTemplateLoader(new FreemarkerFileTemplateLoader());
   	}
   	
   	// Configuration used to process built in templates.
   	else {
   		configuration = new Configuration();
   		configuration.setTemplateLoader(new SmartCopyTemplateLoader());
   		/* 
   		 * The templates invoke the common library.
   		 * Having a tag like <#include "/common/...."> in the templates is a mess
   		 * because the path is awkward and inconsistent and without any usage context 
   		 * Auto-import is much better.
   		 */
   		
         configuration.addAutoImport("common", "_dvt_freemarkers_common_library.ftl");
         // Built-in templates can call these library macros through the namespaces common and vhdl
         // without an include directive.
         configuration.addAutoImport("vhdl", "_dvt_freemarkers_vhdl_library.ftl");
   	}
   	
   	return configuration;
   }
   
}
