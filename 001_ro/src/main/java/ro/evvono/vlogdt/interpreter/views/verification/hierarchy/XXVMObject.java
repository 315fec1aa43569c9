package ro.evvono.vlogdt.interpreter.views.verification.hierarchy;

import java.util.List;

import ro.evvono.dvt.interpreter.IXVHObject;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHObject;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * Base class for all classes containing data about the objects.
 * 
 */
public class XXVMObject implements IXXVMObject {
    /**
     * The {@link IRfNamedElement} representing the class of the object.
     */
    protected IRfNamedElement namedElement;
    /**
     * The {@link IRfNamedElement} representing the object.
     */
    protected IRfNamedElement namedElementClass;
    /**
     * Where the object was created.
     */
    protected GoToInfo createInfo;
    /**
     * The location where the object is declared.
     */
    protected GoToInfo declarationInfo;
    /**
     * The name of the object.
     */
    protected String name;
    /**
     * The name of the object including all the hierarchy components.
     */
    protected String[] fullNameParts;
    /**
     * The type of the object.
     */
    protected String type;
    /**
     * The system verilog type of the object.
     */
    protected String svType;

    /**
     * No-argument constructor; every field stays null until set.
     */
    public XXVMObject() {
    }

    /**
     * Creates a <code>XXVMObject</code> instance with the given data.
     * 
     * @param name
     *            the name of this model object.
     * @param fullNameParts
     *            the model object's full name parts.
     * @param type
     *            the type of this object.
     * @param svType
     *            the SystemVerilog type of this object.
     * @param declarationInfo
     *            {@link GoToInfo} instance that refers to this object declaration.
     * @param createInfo
     *            {@link GoToInfo} instance that refers to the creation location of this object.
     */
    public XXVMObject(String name, String[] fullNameParts, String type, String svType, // attributes
            IRfNamedElement namedElementClass, IRfNamedElement namedElement, // named elements
            GoToInfo createInfo, GoToInfo declarationInfo) {

        this.name = name;
        this.fullNameParts = fullNameParts;
        this.type = type;
        this.svType = svType;

        this.namedElementClass = namedElementClass;
        this.namedElement = namedElement;

        this.createInfo = createInfo;
        this.declarationInfo = declarationInfo;
    }

    /**
     * Creates an instance of this class based on the given {@link XVHObject}.
     * 
     * @param object
     *            the object from which this instance will be generated.
     * @param parentName
     *            the full name of the parent of this object.
     */
    public XXVMObject(XVHObject object, String parentName) {
        name = object.getName();

        // if the full name is just the object's name, use the given parent name instead
        String fullName = object.getFullName();
        // When the full name equals only the object's own name, the parent name is used, unless
        // the two are the same.
        if (fullName != null && fullName.equals(this.name) && !fullName.equals(parentName)) {
            fullName = parentName;
        }
        this.fullNameParts = IXSerializedModelUtils.splitDottedPath(fullName);
        this.type = object.getTypeName();
        this.svType = object.getHolder().getQualifiedTypeName();

        this.namedElement = IXVHObject.getNamedElement(object);
        this.namedElementClass = this.namedElement;
        this.createInfo = object.getGoToInfo();
        // The declaration location is taken from the resolved named element.
        this.declarationInfo = GoToInfo.sourceOf(this.namedElement);
    }

    @Override
    public String getType() {
        // Returns the SV hierarchy type, not the type name; use getTypeName for that.
        return svType;
    }

    public String getTypeName() {
        return this.type;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getFullName() {
        return DVTStringUtil.joinArray(fullNameParts, ".");
    }

    /**
     * The root and its first child must be XXVMComponent, and that child needs a non-null
     * declaration; otherwise this throws.
     */
    @Override
    public String getKind() {
        if (fullNameParts == null || fullNameParts.length == 0) {
            return "";
        }

        IXXVMComponent rootComp = XXVMBuilder.INSTANCE.getXVMRootComponent();
        if (rootComp == null) {
            return "";
        }
        List<IXXVMComponent> rootChildren = ((XXVMComponent) rootComp).getAllChildren();

        // With no root children, the full name is returned unchanged.
        if (rootChildren == null || rootChildren.isEmpty()) {
            return DVTStringUtil.joinArray(fullNameParts, ".");
        }

        // replace the first part with the name of the root's first child
        StringBuilder fullName = new StringBuilder();
        // Replaces the first name part with the declaration name of the root's first child, for
        // example env.agent becomes top_test.agent.
        fullName.append(rootChildren.get(0).getDeclaration().getName());

        for (int i = 1; i < fullNameParts.length; i++) {
            fullName.append(".").append(fullNameParts[i]);
        }

        return fullName.toString();
    }

    @Override
    public GoToInfo getDefinitionInfo() {
        return this.createInfo;
    }

    @Override
    public GoToInfo getDeclarationInfo() {
        return this.declarationInfo;
    }

    @Override
    public void appendTo(StringBuilder sb) {
        XXVMBuilder.appendToSBUtils(sb, " ", "name", "=", "\'", XXVMBuilder.escapeForXML(this.name), "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "full-name", "=", "\'",
                XXVMBuilder.escapeForXML(DVTStringUtil.joinArray(fullNameParts, ".")), "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "type", "=", "\'", XXVMBuilder.escapeForXML(type), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "sv-type", "=", "\'", XXVMBuilder.escapeForXML(svType), "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "create-call", "=", "\'",
                XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfo(createInfo)), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "declaration-class", "=", "\'",
                XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfo(declarationInfo)), "\'");

        // Unlike the component version, this path is written for namedElementClass without any
        // type check.
        XXVMBuilder.appendToSBUtils(sb, " ", "named-element", "=", "\'",
                RfElementPath.path(namedElementClass).toString(), "\'");
        if (namedElement instanceof RfClass) {
            XXVMBuilder.appendToSBUtils(sb, " ", "named-element-class", "=", "\'",
                    RfElementPath.path(namedElement).toString(), "\'");
        } else if (namedElement != null) {
            DVTLogger.INSTANCE.logDebug("Unknown Serializable RfClass Element" + namedElement.getClass());
        }
    }

    @Override
    public String getDisplayText() {
        return "object";
    }
}
