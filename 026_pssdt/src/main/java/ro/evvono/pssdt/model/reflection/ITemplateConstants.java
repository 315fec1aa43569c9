/*
 * Holds five template context type identifiers (any, component, file content, member, action) as
 * string constants, which are implicitly public static final because they are interface fields.
 */
package ro.evvono.pssdt.model.reflection;

public interface ITemplateConstants {
	static final String PSS_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.pssdt.templates.contextType.unknown";
	static final String PSS_TEMPLATE_CONTEXT_TYPE_COMPONENT = "ro.evvono.pssdt.templates.contextType.component";
	static final String PSS_TEMPLATE_CONTEXT_TYPE_FILE_CONTENT = "ro.evvono.pssdt.templates.contextType.file_content";
	static final String PSS_TEMPLATE_CONTEXT_TYPE_MEMBER = "ro.evvono.pssdt.templates.contextType.member";
	static final String PSS_TEMPLATE_CONTEXT_TYPE_ACTION = "ro.evvono.pssdt.templates.contextType.action";
}
