/*
 * Models one component of the verification hierarchy view as a tree node. Each node holds its
 * parent, its child components and a separate list of ports. A node is built either from an
 * elaborated hierarchy component or from stored values. Display names come from the SystemVerilog
 * type, with any scope prefix and parameter list removed. The tree is written to XML in two forms:
 * appendPath gives a light structure, and appendDetails writes every attribute through appendTo.
 * Both recurse into the merged children and ports, and clearRecursive empties the whole subtree.
 */
package ro.evvono.vlogdt.interpreter.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXVHObject;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHComponent;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;

public class XXVMComponent extends XXVMObject implements IXXVMComponent {

    /**
     * Used to extract generic part of the name.
     */
    protected static final Pattern namePattern = Pattern
            .compile("(?:.*::)?(([a-zA-Z_$][a-zA-Z\\d_$]*_)*+[a-zA-Z_$][a-zA-Z\\d_$]*)#.*");

    /**
     * Set only by the value constructor and by setNamedElement; the constructor that takes a
     * component leaves it null, so getNamedElement and getProject then return null.
     */
    protected RfElementPathInProject elementPath;
    protected final IXXVMComponent parent;
    protected final List<IXXVMComponent> children;
    /**
     * A second list of nodes that is merged with children during serialization; both lists are
     * created empty in every constructor and are never reassigned.
     */
    protected final List<IXXVMComponent> ports;
    private String label;
    private String scopeName;
    private String createCall;

    /**
     * Fixed at construction and written out as the is-factory-overriden attribute.
     */
    private final boolean factoryOverridden;

    /**
     * Creates an <code>XXVMComponent</code> based on the given {@link XVHComponent}.
     * 
     * @param component
     *            the component to be translated.
     * @param parent
     *            the parent of the translated component.
     */
    public XXVMComponent(XVHComponent component, IXXVMComponent parent) {
        // The declaration location is derived from the named element, while the creation location
        // comes from the component itself.
        this.namedElement = IXVHObject.getNamedElement(component);
        this.declarationInfo = GoToInfo.sourceOf(namedElement);
        this.createInfo = component.getGoToInfo();
        this.name = component.getName();
        this.fullNameParts = IXSerializedModelUtils.splitDottedPath(component.getFullName());
        this.type = component.getTypeName();
        this.svType = component.getHolder().getQualifiedTypeName();
        this.parent = parent;
        this.children = new ArrayList<>();
        this.ports = new ArrayList<>();
        // The component counts as overridden only when its override collection is present and
        // holds at least one element.
        this.factoryOverridden = component.getOverrideElements() != null && !component.getOverrideElements().isEmpty();
    }

    /**
     * Creates a <code>XXVMComponent</code> instance with the given data.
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
     *            {@link GoToInfo} instance that refers to the creation location of this component.
     * @param parent
     *            the parent of the component.
     * @param factoryOverridden
     *            whether or not this component is factory overriden.
     */
    public XXVMComponent(String name, String[] fullNameParts, String type, String svType, GoToInfo createInfo,
            GoToInfo declarationInfo, // attributes
            RfElementPathInProject elementPath, IRfNamedElement namedElement, // named element attributes
            IXXVMComponent parent, boolean factoryOverridden) {
        // No lookup happens here: every value, including the element path, is stored exactly as
        // given.
        this.namedElement = namedElement;
        this.declarationInfo = declarationInfo;
        this.createInfo = createInfo;
        this.name = name;
        this.fullNameParts = fullNameParts;
        this.type = type;
        this.svType = svType;
        this.elementPath = elementPath;
        this.parent = parent;
        this.factoryOverridden = factoryOverridden;

        this.children = new ArrayList<>();
        this.ports = new ArrayList<>();
    }

    public boolean hasChildren() {
        // Counts sub-components only, so a node that has ports but no children returns false.
        return this.children != null && !this.children.isEmpty();
    }

    /////////////
    // METHODS //
    /////////////

    @Override
    public GoToInfo getDefinitionInfo() {
        return createInfo;
    }

    @Override
    public GoToInfo getDeclarationInfo() {
        return declarationInfo;
    }

    @Override
    public void addChild(IXXVMComponent child) {
        // The child is appended with no duplicate or parent check, so adding the same node twice
        // lists it twice.
        this.children.add(child);
    }

    @Override
    public List<IXXVMComponent> getAllChildren() {
        return this.children;
    }

    @Override
    public String getDisplayName(LanguageKind languageKind, boolean safe) {
        // Without a SystemVerilog type, the plain name is returned only when safe is true;
        // otherwise the caller gets null.
        if (svType == null) {
            return safe ? name : null;
        }
        // For E and SLN the type is returned unchanged. For other languages the generic part is
        // removed, so "pkg::my_env#(T)" shows as "my_env", and a type that does not match the
        // pattern is shown whole.
        if (languageKind != LanguageKind.E && languageKind != LanguageKind.SLN) {
            Matcher matcher = namePattern.matcher(svType);
            if (matcher.matches()) {
                return matcher.group(1);
            }
            return svType;
        }
        return svType;
    }

    @Override
    public void removeChild(IXXVMComponent child) {
        this.ports.add(child);
    }

    @Override
    public List<IXXVMComponent> getChildren() {
        return this.ports;
    }

    @Override
    public IRfNamedElement getDeclaration() {
        return namedElement;
    }

    @Override
    public IXXVMComponent getParent() {
        return parent;
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
        return null;
    }

    /**
     * Checks whether the parent of this component is a TLM FIFO.
     * 
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean isTlmFifo() {
        // Only a parent of this class is checked, by passing its display name for this object's
        // language to the TLM FIFO test; any other parent, or a null one, gives false.
        if (!(parent instanceof XXVMComponent))
            return false;
        return XXVMBuilder.checkIsTLMFifo(this.parent.getDisplayName(getLanguage(), false));
    }

    @Override
    public String toString() {
        return this.name + " : " + this.type;
    }

    @Override
    public void setNamedElement(IRfNamedElement namedElement) {
        // The given element becomes the class element, and its project path is stored so that
        // getNamedElement and getProject can resolve it later.
        this.namedElementClass = namedElement;
        this.elementPath = RfElementPath.pathInProject(namedElement);
    }

    @Override
    public IRfNamedElement getNamedElement() {
        // Resolves through the stored path on every call instead of returning a field, so the
        // result is null until an element path exists.
        return this.elementPath == null ? null : this.elementPath.toNamedElement();
    }

    @Override
    public IProject getProject() {
        return this.elementPath == null ? null : this.elementPath.project;
    }

    /**
     * Each child and port of this class is cleared depth-first before this node's own lists are
     * emptied, so the whole subtree loses its links. Nodes of other types are dropped from the
     * lists without being descended into. The lock is held on this node only.
     */
    public synchronized void clearRecursive() {
        // remove all children
        if (this.children != null && !this.children.isEmpty()) {

            for (IXXVMComponent child: this.children) {
                if (!(child instanceof XXVMComponent))
                    continue;
                XXVMComponent component = (XXVMComponent) child;
                component.clearRecursive();
            }

            this.children.clear();
        }

        if (this.ports != null && !this.ports.isEmpty()) {

            for (IXXVMComponent child: this.ports) {
                if (!(child instanceof XXVMComponent))
                    continue;
                XXVMComponent component = (XXVMComponent) child;
                component.clearRecursive();
            }

            this.ports.clear();
        }
    }

    @Override
    public void appendPath(StringBuilder path, StringBuilder pathDetails, String ident) {
        // Light XML form: only name, type, sv-type and, when known, the creation location,
        // followed by nested nodes or a self-closing end.
        path.append("\n" + ident + "<xvm-component");

        path.append(" name='").append(XXVMBuilder.escapeForXML(name)).append("'");
        path.append(" type='").append(XXVMBuilder.escapeForXML(type)).append("'");
        path.append(" sv-type='").append(XXVMBuilder.escapeForXML(svType)).append("'");

        if (createInfo != null) {
            path.append(" created='")
                    .append(XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfo(createInfo)))
                    .append("'");
        }

        if (((children != null && !children.isEmpty()) || (ports != null && !ports.isEmpty()))) {
            // When there are sub-components, or there are no ports, children and ports are merged
            // and sorted by name. The else branch runs only when children are empty and ports are
            // not, and ports are then written in insertion order.
            if ((children != null && !children.isEmpty()) || ports == null || ports.isEmpty()) {
                path.append(">");

                // list is sorted
                List<IXXVMComponent> sortedChildren = new ArrayList<>();
                sortedChildren.addAll(children);

                if (ports != null && !ports.isEmpty()) {
                    sortedChildren.addAll(ports);
                }

                // Each node's name is the sort key, so every child and port needs a non-null name,
                // or the comparison's compareTo call throws.
                sortedChildren = sortedChildren.stream()
                        .sorted(Comparator.comparing(IXXVMObject::getName)).collect(Collectors.toList());

                // Each nested node is written one tab deeper, and its own appendPath decides its
                // form.
                for (IXXVMComponent child: sortedChildren) {
                    if (child instanceof XXVMPortComponent) {
                        XXVMPortComponent component = (XXVMPortComponent) child;
                        component.appendPath(path, pathDetails, ident + "\t");
                    } else {
                        // non-port component
                        child.appendPath(path, pathDetails, ident + "\t");
                    }
                }

                path.append("\n" + ident + "</xvm-component>");
            } else {
                path.append(">");

                for (IXXVMComponent child: this.ports) {
                    child.appendPath(path, pathDetails, ident + "\t");
                }

                path.append("\n" + ident + "</xvm-component>");
            }
        } else {
            // A node with neither children nor ports is closed as an empty element.
            path.append("/>");
        }
    }

    public String getLabel() {
        return this.label;
    }

    public String getScopeName() {
        return this.scopeName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    @Override
    public void appendDetails(StringBuilder sbDetails, StringBuilder path, String ident) {
        // Full form: appendTo supplies all attributes, then children and ports are always merged
        // and sorted by name, with no insertion-order case as in appendPath.
        XXVMBuilder.appendToSBUtils(sbDetails, "\n", ident, "<", "xvm-component");
        appendTo(sbDetails);
        if (((children != null && !children.isEmpty()) || (ports != null && !ports.isEmpty()))) {
            XXVMBuilder.appendToSBUtils(sbDetails, ">");
            // list is sorted
            List<IXXVMComponent> sortedChildren = new ArrayList<>();
            if (children != null && !children.isEmpty()) {
                sortedChildren.addAll(children);
            }
            if (ports != null && !ports.isEmpty()) {
                sortedChildren.addAll(ports);
            }
            sortedChildren = sortedChildren.stream()
                    .sorted(Comparator.comparing(IXXVMObject::getName)).collect(Collectors.toList());

            for (IXXVMComponent child: sortedChildren) {
                if (child instanceof XXVMPortComponent) {
                    XXVMPortComponent component = (XXVMPortComponent) child;
                    component.appendDetails(sbDetails, path, ident + "\t");
    
                } else {
                    // non-port component
                    child.appendDetails(sbDetails, path, ident + "\t");
                }
            }
            XXVMBuilder.appendToSBUtils(sbDetails, "\n", ident, "<", "/", "xvm-component", ">");
        } else {
            XXVMBuilder.appendToSBUtils(sbDetails, "/", ">");
        }
    }

    @Override
    public void appendTo(StringBuilder sb) {
        // Compared with the base version, this one also writes is-factory-overriden and writes
        // named-element only when an element path exists.
        XXVMBuilder.appendToSBUtils(sb, " ", "name", "=", "\'", XXVMBuilder.escapeForXML(this.name), "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "full-name", "=", "\'",
                XXVMBuilder.escapeForXML(DVTStringUtil.joinArray(fullNameParts, ".")), "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "type", "=", "\'", XXVMBuilder.escapeForXML(type), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "sv-type", "=", "\'", XXVMBuilder.escapeForXML(svType), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "is-factory-overriden", "=", "\'", String.valueOf(factoryOverridden),
                "\'");

        XXVMBuilder.appendToSBUtils(sb, " ", "create-call", "=", "\'",
                XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfo(createInfo)), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "declaration-class", "=", "\'",
                XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfo(declarationInfo)), "\'");
        // named-element is written from the class element only when the stored path wraps an
        // RfElementPath; any other path kind is logged as an error and the attribute is left out.
        if (elementPath != null && elementPath.elementPath instanceof RfElementPath) {
            XXVMBuilder.appendToSBUtils(sb, " ", "named-element", "=", "\'",
                    RfElementPath.path(namedElementClass).toString(), "\'");
        } else if (elementPath != null) {
            DVTLogger.INSTANCE.logError("Unknown Serializable Named Element" + elementPath.getClass());
        }
        // named-element-class is written only for a class element; any other non-null element is
        // logged at debug level and left out.
        if (namedElement instanceof RfClass) {
            XXVMBuilder.appendToSBUtils(sb, " ", "named-element-class", "=", "\'",
                    RfElementPath.path(namedElement).toString(), "\'");
        } else if (namedElement != null) {
            DVTLogger.INSTANCE.logDebug("Unknown Serializable RfClass Element" + namedElement.getClass());
        }
    }

    /**
     * The text stored here is what getPath returns; until it is set, getPath gives null.
     */
    public void setCreateCall(String createCall) {
        this.createCall = createCall;
    }

    /** The component hierarchy diagram file written for this (root) component's build. */
    private String chdDiagramPath;
    private String chdDiagramName;
    private String chdDiagramTimeStamp;

    public void setCHDDiagramPath(String chdDiagramPath) {
        this.chdDiagramPath = chdDiagramPath;
    }

    public void setCHDDiagramName(String chdDiagramName) {
        this.chdDiagramName = chdDiagramName;
    }

    public void setCHDDiagramTimeStamp(String chdDiagramTimeStamp) {
        this.chdDiagramTimeStamp = chdDiagramTimeStamp;
    }

    @Override
    public String getPath() {
        return this.createCall;
    }

    @Override
    public boolean isTopLevel() {
        return this.factoryOverridden;
    }

    @Override
    public String getDisplayText() {
        return "component";
    }

    @Override
    public List<? extends IRfVHBreadcrumbElement> getAllVHChildren() {
        // Returns the live children list without the ports and without copying it, so changes to
        // the result change this node.
        return getAllChildren();
    }
}
