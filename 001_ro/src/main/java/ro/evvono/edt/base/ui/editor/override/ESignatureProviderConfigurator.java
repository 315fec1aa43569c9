/*
 * Holds the settings for printing one method stub: name, arguments, return type, modifiers, TCM
 * event, annotation text, body flag and context. The constructor reads most of them from an
 * RfMethod and the caller's options, and EMethodSignatureProvider later reads them through the
 * getters. The setters let a caller adjust any value in between. Fields the constructor does not
 * set, such as offset, tag and isFinal, keep Java defaults until their setter is called.
 */
package ro.evvono.edt.base.ui.editor.override;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class ESignatureProviderConfigurator {
    private RfMethod method;
    private RfStructLayer layer;
    private IEditorPart editor;
    private String suffix;
    private int offset;
    private String name;
    private String returnType;

    private String args;
    private boolean withBody;

    private boolean hasAccessModifier;
    private String accessModifier;
    private boolean isStatic;
    private boolean isFinal;
    private String tag;
    private boolean annotationPresent;
    private String annotationValue;
    private boolean isTcm;
    private String event;

    private boolean noLayersFlag;
    private boolean hasNoLayers;

    public ESignatureProviderConfigurator(RfMethod method, String eventText, RfStructLayer layer, IEditorPart editor,
            String textBefore, boolean isImplemented, boolean isCreatedInsideStruct) {

        // method must not be null, since its getters are called at once.
        this.method = method;
        this.name = method.getName();
        this.args = method.getArgs();
        // A non-void type is wrapped in "list of " once per level counted by
        // getAssociatedTypeList, so "int" with a count of 2 becomes "list of list of int". "void"
        // becomes an empty string, which the builder treats as no return type.
        this.returnType = method.getAssociatedFullTypeName();
        if (!"void".equals(returnType)) {
            for (int i = 0; i < method.getAssociatedTypeList(); i++) {
                this.returnType = DVTStringUtil.concat(new Object[] { "list of ", returnType });
            }
        } else {
            this.returnType = "";
        }

        this.isStatic = method.isStatic();

        // The event is read only for TCMs; for other methods isTcm stays false and event stays
        // null.
        if (method.isTCM()) {
            this.isTcm = true;
            this.event = method.getEvent();
        }

        // A non-empty event text from the caller becomes the annotation, which replaces "is" in
        // the printed header; null or empty text leaves no annotation.
        if (eventText != null && !eventText.isEmpty()) {
            this.annotationPresent = true;
            this.annotationValue = eventText;
        }

        // Any access modifier code other than 16 counts as present. When none of private,
        // protected or package applies, accessModifier stays null and no modifier is printed.
        hasAccessModifier = (method.getAccessModifier() != 16);
        if (hasAccessModifier) {
            if (method.isPrivate()) {
                accessModifier = "private";
            } else if (method.isProtected()) {
                accessModifier = "protected";
            } else if (method.isPackage()) {
                accessModifier = "package";
            }
        }
        // Both fields start from the same value but are stored separately, so a setter on one
        // leaves the other unchanged.
        hasNoLayers = method.hasNoLayers();
        this.noLayersFlag = method.hasNoLayers();

        // layer, editor, suffix and withBody are taken from the caller unchanged; the suffix is
        // appended only after a stub built with a body.
        this.layer = layer;
        this.editor = editor;
        this.suffix = textBefore;
        this.withBody = isImplemented;
    }

    public RfMethod getMethod() {
        return method;
    }

    public void setMethod(RfMethod method) {
        this.method = method;
    }

    public IEditorPart getEditor() {
        return editor;
    }

    public void setEditor(IEditorPart editor) {
        this.editor = editor;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setWithBody(boolean isImplemented) {
        this.withBody = isImplemented;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public boolean hasAccessModifier() {
        return hasAccessModifier;
    }

    public void setHasAccessModifier(boolean hasAccessModifier) {
        this.hasAccessModifier = hasAccessModifier;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public String getAccessModifier() {
        return accessModifier;
    }

    public void setAccessModifier(String accessModifierText) {
        this.accessModifier = accessModifierText;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads the same field as isStatic, and setStaticCopy writes it like setStatic.
     */
    public boolean isStaticCopy() {
        return isStatic;
    }

    public void setStaticCopy(boolean isStaticCopy) {
        this.isStatic = isStaticCopy;
    }

    public boolean isAnnotationPresent() {
        return annotationPresent;
    }

    public void setAnnotationPresent(boolean hasAnnotation) {
        this.annotationPresent = hasAnnotation;
    }

    public String getAnnotationValue() {
        return annotationValue;
    }

    public void setAnnotationValue(String annotationValue) {
        this.annotationValue = annotationValue;
    }

    public boolean isTcm() {
        return isTcm;
    }

    public void setTcm(boolean isTCM) {
        this.isTcm = isTCM;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String eventText) {
        this.event = eventText;
    }

    public boolean isNoLayersFlag() {
        return noLayersFlag;
    }

    public void setNoLayersFlag(boolean isNoLayers) {
        this.noLayersFlag = isNoLayers;
    }

    public boolean getHasNoLayers() {
        return hasNoLayers;
    }

    public void setHasNoLayers(boolean hasNoLayers) {
        this.hasNoLayers = hasNoLayers;
    }

    public RfStructLayer getLayer() {
        return layer;
    }

    public void setLayer(RfStructLayer layer) {
        this.layer = layer;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public boolean isWithBody() {
        return withBody;
    }

}
