/*
 * Declares a VHDL template context type that adds nothing beyond its base class and
 * ITemplateConstants.
 */
package ro.evvono.vhdldt.templates;

import org.eclipse.jface.text.templates.TemplateContextType;

import ro.evvono.vhdldt.model.reflection.ITemplateConstants;

public class VhdlContextType extends TemplateContextType implements ITemplateConstants {
	
}
