/*
 * Concrete project-template model using the shared generation steps unchanged.
 */
package ro.evvono.dvt.wizards.templates;

public class TemplateProjectModel extends TemplateProjectModelCommon {

}
