/*
 * Connects the registers view to the register hierarchy held by the XXVMBuilder singleton, which
 * is the shared state behind the register queries here. fillSettings writes that hierarchy out as
 * register-hierarchy XML under the contributor id, and restoreState parses such XML back into
 * blocks and registers and hands them to the builder. Tree queries then read root blocks and
 * children from the builder and sort them, either with the interface's simple sort or with the
 * kind-aware comparator below. getRootPaths and getSortedRootPaths return null until
 * hierarchyLoaded is true, and refresh clears both flags.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.ui.views.registers.IXRegistersContributor;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegister;

public abstract class XVlogRegistersViewContributorCommon implements IXRegistersContributor, IVlogRegistersViewContributor {

    protected boolean active;//flag to check if the contributor is enabled

    //flag to manage the delay in loading of hierarchy
    protected boolean hierarchyLoaded;

    /**
     * Sorts with a comparator that puts non-register blocks before registers. Two registers
     * compare by name, then by full name on a tie. A register against another kind returns 1 when
     * o1 is the register, so registers sort last. Two non-registers compare by full name. Any pair
     * where either item is not an IXXVMRegBlock compares equal. Example: a block named "ctrl" and
     * a register named "a" end up as ctrl, then a.
     */
    static void sortRegisterBlocks(List<? extends Object> list) {
        Collections.sort(list, (o1, o2) -> {
            if ((o1 instanceof IXXVMRegBlock) && (o2 instanceof IXXVMRegBlock)) {
                IXXVMRegBlock.RegisterKind pk1 = ((IXXVMRegBlock)o1).getKind();
                IXXVMRegBlock.RegisterKind pk2 = ((IXXVMRegBlock)o2).getKind();
                if ((pk1 == IXXVMRegBlock.RegisterKind.REGISTER) && (pk2 == IXXVMRegBlock.RegisterKind.REGISTER)) {
                    int result = ((IXXVMRegBlock)o1).getName().compareTo(((IXXVMRegBlock)o2).getName());
                    if (result == 0) {
                        return ((IXXVMRegBlock)o1).getFullName().compareTo(((IXXVMRegBlock)o2).getFullName());
                    } else {
                        return result;
                    }
                } else if ((pk1 == IXXVMRegBlock.RegisterKind.REGISTER) != (pk2 == IXXVMRegBlock.RegisterKind.REGISTER)) {
                    return (pk1 == IXXVMRegBlock.RegisterKind.REGISTER) ? 1 : -1;
                } else if ((o1 instanceof IXXVMRegBlock) && (o2 instanceof IXXVMRegBlock)) {
                    return ((IXXVMRegBlock)o1).getFullName().compareTo(((IXXVMRegBlock)o2).getFullName());
                } else {
                    return 0;
                }
            }
            return 0;
        });
    }

    /**
     * Return the view id of the contributed view.
     */
    @Override
    public String getContributorId() {
        return "ro.evvono.dvt.ui.views.RegistersView";
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Enable/Disable the contributor.
     */
    @Override
    public void setRefreshing(boolean active) {
        this.active = active;
    }

    /**
     * Refresh the contributor status.
     */
    @Override
    public void refresh() {
        //flag for the hierarchy status
        this.active = false;
        // getRootPaths and getSortedRootPaths return null until hierarchyLoaded is set again, so
        // after a refresh the tree has no root paths.
        this.hierarchyLoaded = false;
    }

    @Override
    public void fillSettings(Map<String, String> contentMap, String path) {
        List<? extends IXXVMRegBlock> registers = XXVMBuilder.INSTANCE.getRootBlockRegisters();
        // A null list and an empty list both store the NO_REGISTERS marker instead of XML, so
        // serializeRegisters is reached from here only with a non-empty list.
        if (registers == null || registers.isEmpty()) {
            contentMap.put(getContributorId(), XVMBuildPhaseXMLParser.NO_REGISTERS);
        } else {
            contentMap.put(getContributorId(), serializeRegisters());
        }
    }

    /* (non-Javadoc)
     *
     * custom description for UVM elaboration model
     */
    @Override
    public String describeHistoryItem(HistoryItem historyItem) {
        if (historyItem == null) {
            return "";
        }

        String realname = historyItem.getText();
        // Only the last dot-separated component of the item text is kept; for text "top.env.regs"
        // in project "p" the title is "[p] regs [UVM Elaboration Model]".
        String[] comps = DVTStringUtil.splitLiteral(".", realname);
        String title = "["+historyItem.getProject().getName()+"] "+ comps[comps.length-1] + " [UVM Elaboration Model]";
        return title;
    }

    private String serializeRegisters() {
        StringBuilder sb = new StringBuilder();
        // The hierarchy is wrapped in a register-hierarchy element, and each root block writes its
        // own markup between the opening and closing pieces, indented with two tabs.
        XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "<", "register-hierarchy", ">");
        List<? extends IXXVMRegBlock> registers = XXVMBuilder.INSTANCE.getRootBlockRegisters();
        if (registers == null) {
            throw new IllegalStateException("Unknown to serialize null registers list!");
        }
        for (IXXVMRegBlock ins : registers) {
            // Only XXVMRegBlock instances may be serialized; any other element type aborts with
            // IllegalStateException and no string is returned.
            if (ins instanceof XXVMRegBlock) {
                ins.serialize(sb,"\t\t");
            } else {
                throw new IllegalStateException("Unknown to serialize this type of element!");
            }
        }
        XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "<", "/", "register-hierarchy", ">");
        return sb.toString();
    }

    @Override
    public void restoreState(Element e, IProject iproject, String runId) {
        NodeList nodeList = e.getChildNodes();
        if (nodeList == null) {
            return;
        }
        List<IXXVMRegBlock> bList = new LinkedList<>();
        // A null parent makes parseRegisterNodes put top-level elements into bList; nested ones
        // are attached to their parent blocks instead.
        parseRegisterNodes(bList, nodeList, null, iproject);
        XXVMBuilder.INSTANCE.loadRegisters(bList);
    }

    /**
     * Walks DOM child nodes and turns xvm-reg-block and xvm-register elements into model objects,
     * recursing into block children so nested blocks and registers hang under their block.
     * Elements parsed with a null parent go into ret, the others into parent's children. Elements
     * with any other name are skipped together with their subtrees.
     */
    public void parseRegisterNodes(List<IXXVMRegBlock> ret, NodeList nodeList, IXXVMRegBlock parent, IProject prj) {
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Node type 1 is the DOM element type, so text and comment nodes between elements are
            // skipped.
            if (node != null && node.getNodeType() == 1) {
                NamedNodeMap attributes = node.getAttributes();
                IXXVMRegBlock newbl = null;
                // A block element needs its name, create-call, named-element, named-element-class
                // and comment attributes, since their values are read directly.
                if ("xvm-reg-block".equals(node.getNodeName())) {
                    Node nodeName = attributes.getNamedItem("name");
                    Node createCallLink = attributes.getNamedItem("create-call");
                    Node namedElementNode = attributes.getNamedItem("named-element");
                    Node namedElementClassNode = attributes.getNamedItem("named-element-class");
                    Node commentNode = attributes.getNamedItem("comment");

                    newbl = new XXVMRegBlock(nodeName.getNodeValue(), null);
                    ((XXVMRegBlock)newbl).setGoToInfo(IXSerializedModelUtils.parseGoToInfo(createCallLink.getNodeValue()));

                    if (namedElementNode.getNodeValue() != null && !namedElementNode.getNodeValue().isEmpty()) {
                        RfElementPath elementPath = RfElementPath.fromString(namedElementNode==null?"":namedElementNode.getNodeValue(),
                                        XVlogRegistersViewContributorCommon.class);
                        newbl.setNamedElement(elementPath.toNamedElement(prj));
                    }
                    if (namedElementClassNode.getNodeValue() != null && !namedElementClassNode.getNodeValue().isEmpty()) {
                        RfElementPath elementPath = RfElementPath.fromString(namedElementClassNode==null?"":namedElementClassNode.getNodeValue(),
                                        XVlogRegistersViewContributorCommon.class);
                        newbl.setNamedElementClass(elementPath.toNamedElement(prj));
                    }
                    // A comment equal to the literal text "null" is treated as absent and leaves
                    // the block's comment unset.
                    if (commentNode.getNodeValue() != null && !"null".equals(commentNode.getNodeValue())) {
                        newbl.setComment(commentNode == null ? "" : commentNode.getNodeValue());
                    }

                    // Children are parsed with the new block as their parent before the block
                    // itself is attached below.
                    parseRegisterNodes(ret, node.getChildNodes(), newbl, prj);
                }

                if ("xvm-register".equals(node.getNodeName())) {
                    Node nodeName = attributes.getNamedItem("name");
                    Node createCallLink = attributes.getNamedItem("create-call");
                    Node fullName = attributes.getNamedItem("full-name");
                    Node regAddress = attributes.getNamedItem("address");
                    Node rights = attributes.getNamedItem("rights");
                    Node sequencer = attributes.getNamedItem("sequencer");
                    Node namedElementNode = attributes.getNamedItem("named-element");
                    Node namedElementClassNode = attributes.getNamedItem("named-element-class");

                    Node commentNode = attributes.getNamedItem("comment");

                    // Register elements may omit named-element and named-element-class: an absent
                    // attribute becomes an empty path string, and a null path leaves that
                    // reference null.
                    RfElementPath elementPath = RfElementPath.fromString(namedElementNode==null?"":namedElementNode.getNodeValue(),
                                    XVlogRegistersViewContributorCommon.class);
                    IRfNamedElement namedElement = null;
                    if (elementPath != null) {
                        namedElement = elementPath.toNamedElement(prj);
                    }
                    elementPath = RfElementPath.fromString(namedElementClassNode==null?"":namedElementClassNode.getNodeValue(),
                                    XVlogRegistersViewContributorCommon.class);
                    IRfNamedElement elClass = null;
                    if (elementPath != null) {
                        elClass = elementPath.toNamedElement(prj);
                    }

                    // A null result from parseNumber becomes IELParamValue.EMPTY as the register
                    // address.
                    DVTNumber addrNum = XVlogContributorUtils.parseNumber(regAddress.getNodeValue(), null, false);

                    newbl = new XXVMRegister(nodeName==null?"":nodeName.getNodeValue(),
                            fullName==null?"":fullName.getNodeValue(),
                            addrNum==null? IELParamValue.EMPTY :ELParamValues.ParamValueNumber.ofNumber(addrNum),
                            rights==null?"":rights.getNodeValue(), sequencer==null?"":sequencer.getNodeValue(),
                            commentNode==null?"":commentNode.getNodeValue(), parent, namedElement, elClass);
                    ((XXVMRegister)newbl).setGoToInfo(IXSerializedModelUtils.parseGoToInfo(createCallLink.getNodeValue()));
                    // Each parsed register raises the builder's total, which getElementCount
                    // reports.
                    XXVMBuilder.INSTANCE.incrementRegisterCount();

                }
                if (newbl != null) {
                    if (parent == null) {
                        ret.add(newbl);
                    } else {
                        parent.addChild(newbl);
                    }
                }
            }
        }
    }

    /** {@inheritDoc}} */
    @Override
    public void populateBlocks(List<IXXVMRegBlock> flatBlocks, boolean isSimpleView) {

        // The simple view uses the interface's shared sort; the full view uses sortRegisterBlocks,
        // so registers follow sub-blocks.
        if (isSimpleView) {
            IRegistersViewContributor.sortRegBlocks(flatBlocks);
        } else {//specific sort criteria
            sortRegisterBlocks(flatBlocks);
        }

    }

    @Override
    public synchronized List<TreePath> getRootPaths(final IProgressMonitor pm, final IProject prj) {
        // Null, not an empty list, signals that the hierarchy is not loaded yet or the request was
        // cancelled; an empty list means there are no root blocks.
        if (!hierarchyLoaded) {
            return null;
        }

        if(pm.isCanceled()) {
            return null;
        }

        List<? extends IXXVMRegBlock> flatBlocks = this.getRegBlocks(prj,pm);
        if (flatBlocks == null || flatBlocks.isEmpty()) {
            return Collections.emptyList();
        }

        // Root paths use the simple sort whatever the view mode.
        IRegistersViewContributor.sortRegBlocks(flatBlocks);

        List<TreePath> pathsList = new ArrayList<TreePath>();
        TreePath path;
        for (int i=0; i<flatBlocks.size(); i++) {
            // Each root block becomes one segment under ROOT, keyed by its full name and its index
            // after sorting, with the block itself attached as the path element.
            path = TreePath.appendSegment(TreePath.ROOT, flatBlocks.get(i).getFullName(), i);
            path.setElement(flatBlocks.get(i));
            pathsList.add(path);
        }

        return pathsList;
    }

    @Override
    public List<TreePath> getSortedRootPaths(final IProgressMonitor pm, final IProject prj, final boolean isSimpleMode) {

        if (!hierarchyLoaded) {
            return null;//if hierarchy is not yet loaded
        }
        return IVlogRegistersViewContributor.super.getSortedRootPaths(pm, prj, isSimpleMode);
    }

    /**
     * Collects the sorted children of a register block.
     */
    @Override
    public synchronized List<Object> collectItems(Object parent, boolean isSimpleMode, IProject prj, IProgressMonitor pm) {
        // Null is returned when the feature is off, the monitor is cancelled, or parent is not an
        // XXVMRegBlock.
        if(!isFeatureEnabled(prj)) {
            return null;
        }

        if (pm.isCanceled()) {
            return null;
        }

        if (!(parent instanceof XXVMRegBlock)) {
            return null;
        }
        List<IXXVMRegBlock> ret = new ArrayList<IXXVMRegBlock>();
        for (IXXVMRegBlock ch : ((XXVMRegBlock)parent).getChildren()) {
            if (pm.isCanceled()) {
                // On a cancel during the loop, the children gathered so far are returned unsorted.
                return new ArrayList<>(ret);
            }
            ret.add(ch);
        }
        populateBlocks(ret, isSimpleMode);
        // Copying into a new ArrayList also turns the List<IXXVMRegBlock> into the List<Object>
        // the signature requires.
        return new ArrayList<>(ret);
    }

    @Override
    public TreePath findGoToPathInViews(GoToInfo goToInfo, IInterpreterViews iview, IRfNamedElement ideOToFind) {
        // The view argument is not used; the lookup goes through findGoToPath.
        return this.findGoToPath(goToInfo, ideOToFind);
    }

    @Override
    public List<XXVMRegister> getAllRegBlocks(IProject prj, IProgressMonitor pm) {
        // Returns the builder's flat register list rather than the root blocks; the project and
        // monitor are not used.
        return XXVMBuilder.INSTANCE.computeRegistersFlat();
    }

    @Override
    public List<? extends IXXVMRegBlock> getRegBlocks(IProject prj, IProgressMonitor pm) {
        return XXVMBuilder.INSTANCE.getRootBlockRegisters();
    }

    @Override
    public void activate() {
        XXVMBuilder.INSTANCE.deepCleanRegistersElements();
    }

    @Override
    public boolean isApplicableTo(IProject prj) {
        return IVlogRegistersViewContributor.super.isFeatureEnabled(prj);
    }

    @Override
    public boolean isSimpleMode() {
        return false;
    }

    @Override
    public GoToInfo getGoToInfo(TreePath treePath) {
        return null;
    }

    @Override
    public void clearCache(IProject project) {
        // nothing to do
    }

    @Override
    public boolean hasRegisters(IProject prj){
        // Reports registers for every project, even before any hierarchy is loaded.
        return true;
    }

    @Override
    public TreePath findGoToPath(GoToInfo goToInfo, IRfNamedElement ideOToFind) {
        return IVlogRegistersViewContributor.super.findTreePath(goToInfo, ideOToFind);
    }

    @Override
    public long getElementCount() {
        // Counts registers added through the builder, including each one parsed by
        // parseRegisterNodes.
        return XXVMBuilder.INSTANCE.getTotalRegistersCount();
    }

}
