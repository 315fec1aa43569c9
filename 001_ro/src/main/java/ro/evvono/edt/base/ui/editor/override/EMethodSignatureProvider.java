package ro.evvono.edt.base.ui.editor.override;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;

public class EMethodSignatureProvider {

    public static final String lineSeparator = System.lineSeparator();
    private static final Object todoComment = "// TODO Auto-generated method stub";

    public static String buildSignature(IEPluginConfig config, ESignatureProviderConfigurator signatureConfigurator) {
        IEditorPart editor = signatureConfigurator.getEditor();
        boolean showImplementation = signatureConfigurator.isWithBody();
        String textBefore = signatureConfigurator.getSuffix();
        String returnTypeText = signatureConfigurator.getReturnType();
        String methodName = signatureConfigurator.getName();
        boolean isTCM = signatureConfigurator.isTcm();
        String eventText = signatureConfigurator.getEvent();
        boolean hasAnnotation = signatureConfigurator.isAnnotationPresent();
        String annotationText = signatureConfigurator.getAnnotationValue();
        String parameters = signatureConfigurator.getArgs();

        String returnAccessModifiersText = "";
        final String after = " ";
        String accessModifier = signatureConfigurator.getAccessModifier();
        // Modifiers are joined in the fixed order access, static, final, each followed by a space;
        // an empty access modifier adds nothing, so a private static method gets "private static
        // ".
        if (accessModifier != null) {
            returnAccessModifiersText = returnAccessModifiersText
                    .concat(accessModifier.isEmpty() ? "" : accessModifier + after);
        }
        returnAccessModifiersText = returnAccessModifiersText.concat(signatureConfigurator.isStatic() ? "static" + after : "");
        returnAccessModifiersText = returnAccessModifiersText.concat(signatureConfigurator.isFinal() ? "final" + after : "");

        StringBuilder result = new StringBuilder();
        // This local separator, taken from the editor's document, shadows the class constant for
        // the rest of the method.
        String lineSeparator = DVTDocumentCommon.getLineSeparator(editor);
        if (((DVTEditor) editor).getDocument() == null) {
            return "";
        }
        final int defaultTab = 4;
        int usedTab = defaultTab;
        if (editor instanceof DVTEditor) {
            usedTab = (((DVTEditor) editor).getTabSize());
        }

        // Tabs in the formatter indent unit are expanded with the editor tab size (4 when the
        // editor is not a DVTEditor), and four spaces are used when the result is null.
        String indent = DVTDocumentUtils.getIndentUnit((DVTEditor) editor, config.getFormatterPreferences());
        indent = TextUtils.expandTabs(indent, usedTab);
        if (indent == null) {
            indent = "    ";

        }
        StringBuilder build = new StringBuilder();
        if (showImplementation) {
            build.append(lineSeparator);
        }
        // Example without body: name "foo", args "x : int", return type "int", TCM on event "clk"
        // and no annotation give "foo(x : int) : int @clk is {". An empty or "void" return type
        // drops " : type" and the space before the event.
        build.append((showImplementation ? indent : ""))
                .append(returnAccessModifiersText.isEmpty() ? "" : returnAccessModifiersText)
                .append(methodName)
                .append("(")
                .append(parameters)
                .append(")")
                .append(((returnTypeText != null && (!returnTypeText.isEmpty() && !"void".equals(returnTypeText))) ? " : "
                        .concat(returnTypeText)
                        : ""))
                .append(((returnTypeText != null && (!returnTypeText.isEmpty() && !"void".equals(returnTypeText))) && isTCM
                        ? " "
                        : ""))

                .append((isTCM ? "@" + eventText : ""));
        // An annotation text replaces the keyword "is" between the header and the opening brace.
        build.append(" ").append((hasAnnotation ? annotationText : "is")).append(" ").append("{");
        build.append(lineSeparator);
        result.append(build.toString());
        result.append((showImplementation ? indent : "")).append(indent).append(todoComment)
                .append(lineSeparator);
        result.append((showImplementation ? indent : "")).append("};");
        result.append(lineSeparator);
        if (showImplementation) {
            result.append(textBefore);
        }
        return result.toString();
    }
}
