/*
 * Holds string identifiers for template context kinds as public constants; the class extends the
 * JFace template context type but adds no behaviour of its own, so these shared keys are its only
 * content.
 */
package ro.evvono.edt.base.templates;

import org.eclipse.jface.text.templates.TemplateContextType;

public class EContextTypeCommon extends TemplateContextType {

    /**
     * Template context type identifiers
     */
    public static final String E_TEMPLATE_CONTEXT_TYPE_ANY =
            "ro.evvono.edt.templates.contextType.unknown";

    /**
     * Each identifier shares one dotted prefix and differs only in its last segment.
     */
    public static final String E_TEMPLATE_CONTEXT_TYPE_STATEMENT =
            "ro.evvono.edt.templates.contextType.statement";

    public static final String E_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER =
            "ro.evvono.edt.templates.contextType.struct_member";

    public static final String E_TEMPLATE_CONTEXT_TYPE_ACTION =
            "ro.evvono.edt.templates.contextType.action";

    public static final String E_TEMPLATE_CONTEXT_FILE_CONTENT =
            "ro.evvono.edt.templates.contextType.file_content";

}
