/*
 * Five template context type identifiers that share one dotted prefix; the last segment tells
 * apart any, component, file content, member and action. As interface fields they are implicitly
 * public, static and final.
 */
package ro.evvono.msdldt.model.reflection;

public interface ITemplateConstants {

    String MSDL_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.msdldt.templates.contextType.unknown";
    String MSDL_TEMPLATE_CONTEXT_TYPE_COMPONENT = "ro.evvono.msdldt.templates.contextType.component";
    String MSDL_TEMPLATE_CONTEXT_TYPE_FILE_CONTENT = "ro.evvono.msdldt.templates.contextType.file_content";
    String MSDL_TEMPLATE_CONTEXT_TYPE_MEMBER = "ro.evvono.msdldt.templates.contextType.member";
    String MSDL_TEMPLATE_CONTEXT_TYPE_ACTION = "ro.evvono.msdldt.templates.contextType.action";

}
