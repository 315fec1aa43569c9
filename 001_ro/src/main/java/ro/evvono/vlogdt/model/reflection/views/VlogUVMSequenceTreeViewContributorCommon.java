/*
 * Builds and prunes a tree of wrappers that shows how a UVM or OVM sequence class's body task
 * starts other sequences and calls tasks. createSequenceTreeRoot accepts a class only if it
 * derives from uvm_sequence or ovm_sequence and has a body task. buildChildWrappers then walks
 * that task according to the type of the current VlogSequenceTreeNode, collecting sequence-macro
 * references, start calls and other task calls found by an RfHidVisitor, and nested begin or fork
 * action blocks; each hit recurses into the called body or task. An identity set of the elements
 * on the current path stops cycles, and a set of task-and-offset keys, copied at each level, keeps
 * one call site from being expanded twice in a branch. Child lists are sorted by source offset,
 * and isPrunable with shouldShowWrapper later drop nodes by kind, sequence scope and GUI filters,
 * which initFilters must load first.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher.GUIFilterResult;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersTopFilePatternExpander;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper.Attribute;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.uvmsequencetree.SequenceTreeNodeType;
import ro.evvono.vlogdt.model.reflection.NamedElementAndString;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.views.MethodCallAdditionalInfo.CallType;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Instance fields carry the display setting and filter state read while trees are built and
 * pruned, so every call made on one instance shares them.
 */
public abstract class VlogUVMSequenceTreeViewContributorCommon
{
    /**
     * Used only to produce the label text that the named-element GUI filter matcher checks in
     * shouldShowWrapper; the text is passed as a supplier rather than computed up front.
     */
    protected VlogUVMSequenceTreeViewLabelProvider labelProvider = new VlogUVMSequenceTreeViewLabelProvider();
    /**
     * When true, wrapElement tags each wrapper it creates with PREPEND_TEXT "package"; wrappers
     * built directly with new, such as action blocks and the recurrence marker, never get it.
     */
    protected boolean                              showPackagePrefix;
    /**
     * Set to true by shouldShowWrapper when both an element and its parent are caught by a GUI
     * filter; nothing in this class sets it back to false.
     */
    protected boolean                              hasFilterMatch;

    /**
     * Filled by initFilters; while it is null, isVisibleFunction returns false for every function,
     * which affects both shouldShowWrapper and getSequenceItemArgType.
     */
    protected List<GUIFilter>                      guiFilters;

    /**
     * Base sequence names: a class counts as a sequence when it is a subclass of the class found
     * under either name from its own scope.
     */
    public static final String                     UVM_SEQUENCE_NAME  = "uvm_sequence";
    public static final String OVM_SEQUENCE_NAME = "ovm_sequence";
    /**
     * Name of the task whose contents become a sequence's children; shouldShowWrapper also keeps a
     * function with this name visible.
     */
    private static final String BODY_TASK_NAME = "body";
    /**
     * Item base names, accepted by getSequenceItemArgType either by subclass or by exact name, and
     * counted as sequence scope by isInSequenceScope.
     */
    private static final String UVM_SEQUENCE_ITEM_NAME = "uvm_sequence_item";
    private static final String OVM_SEQUENCE_ITEM_NAME = "ovm_sequence_item";
    /**
     * Register base names, used only by isInSequenceScope to treat their methods as being in
     * sequence scope.
     */
    private static final String OVM_REG_NAME = "ovm_reg";
    private static final String UVM_REG_NAME = "uvm_reg";
    
    /**
     * collectMacroRefsByScope keeps only references to these macro names, matched exactly through
     * HashSet.contains; the set holds the same 14 names in a uvm_ form and an ovm_ form, so both
     * methodologies are tracked.
     */
    public static final HashSet<String> SEQUENCE_MACRO_NAMES     = new HashSet<String>( Arrays.asList(
            "uvm_do",
            "uvm_do_pri",
            "uvm_do_with",
            "uvm_do_pri_with",
            "uvm_do_on",
            "uvm_do_on_pri",
            "uvm_do_on_with",
            "uvm_do_on_pri_with",
            "uvm_send",
            "uvm_send_pri",
            "uvm_rand_send",
            "uvm_rand_send_pri",
            "uvm_rand_send_with",
            "uvm_rand_send_pri_with",
            
            "ovm_do",
            "ovm_do_pri",
            "ovm_do_with",
            "ovm_do_pri_with",
            "ovm_do_on",
            "ovm_do_on_pri",
            "ovm_do_on_with",
            "ovm_do_on_pri_with",
            "ovm_send",
            "ovm_send_pri",
            "ovm_rand_send",
            "ovm_rand_send_pri",
            "ovm_rand_send_with",
            "ovm_rand_send_pri_with"
            )
    );
    
    /**
     * Every class or task node created for a call goes through here, so the package prefix setting
     * is applied in one place.
     */
    protected RfTreeElementWrapper wrapElement(IRfNamedElement element) {
        RfTreeElementWrapper ret =  new RfTreeElementWrapper(element);
        if (showPackagePrefix) {
            ret.setAdditionalInfo(Attribute.PREPEND_TEXT, "package");
        }
        return ret;
    }

    /**
     * Returns null, not an empty wrapper, for a null class, for a class not derived from
     * uvm_sequence or ovm_sequence, and for a class without a public body task, so callers must
     * handle null. Otherwise the result is the class wrapper, whose children come from expanding
     * body.
     */
    protected IDVTElementWrapper createSequenceTreeRoot(RfProject project, String suffix, RfClass rc) {
        RfTreeElementWrapper wrapper = null;
        
        if (rc == null) {
            return wrapper;
        }
        // Either base name qualifies the class, so OVM and UVM sequences take the same path from
        // here on.
        if (!rc.isSubClass(rc.getClassWithPrefix(UVM_SEQUENCE_NAME, 1, 3)) && !rc.isSubClass(rc.getClassWithPrefix(OVM_SEQUENCE_NAME, 1, 3))) {
            // don't add to the tree, this is not a sequence class
            return wrapper;
        }
        
        RfFunction gl_task = rc.getTaskWithPrefix(BODY_TASK_NAME, 1, 2, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
        if (gl_task == null) {
            // don't add to the tree, this is not a sequence class because there is no "body" task
            return null;
        }
        
        // The root node is typed SEQUENCE and gets null where call nodes get their parent node, so
        // the first buildChildWrappers call takes the SEQUENCE branch; its position is the class
        // declaration's line and start offset.
        VlogSequenceTreeNode treeNode = new VlogSequenceTreeNode(null, rc, rc.getName(), rc.getLine(), rc.getStartOffset(), rc.getFile().getParserPath(), SequenceTreeNodeType.SEQUENCE);
        wrapper = wrapElement(rc);
        wrapper.setUserData(treeNode);

        // add the "body" task
        List<RfClass> sequence_classes = new ArrayList<RfClass>();

        // Fresh for each root, so deduplication of task calls never crosses from one tree to
        // another.
        HashSet<String> seenCalls = new HashSet<String>();
        // Sequence-macro references inside body, grouped by innermost scope; for this first call,
        // the map the SEQUENCE branch recomputes covers the same task.
        HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map = collectMacroRefsByScope(gl_task, project);
        // The active-element set compares by identity through IdentityHashMap, so recurrence is
        // detected only when the very same element object is re-entered on the current path, not
        // an equal one.
        List<RfTreeElementWrapper> children = buildChildWrappers(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), 
                treeNode, gl_task, project, macro_refs_map, seenCalls);
        sortByOffset(children);
        wrapper.addChildren(children);

        // The class comment is shortened by ViewsUtils.abbreviateText with a limit of 100 before
        // it is stored on the root for display.
        wrapper.setAdditionalInfo(Attribute.SEQ_TREE_ROOT_COMMENT, ViewsUtils.abbreviateText(rc.getComment(), 100, true));

        return wrapper;
    }

    /**
     * Expands one element (a body, a task or an action block) into child wrappers according to
     * parentTreeNode's type: PROCESS and SEQUENCE scan for macro calls, hid calls and nested
     * blocks, while FORK returns one fork wrapper holding a branch for each call or block. Any
     * other node type yields an empty list. The result is sorted by offset, except for the early
     * returns.
     */
    protected List<RfTreeElementWrapper> buildChildWrappers(Set<IRfNamedElement> activeElements, VlogSequenceTreeNode parentTreeNode, RfNamedElement clausesElement, RfProject project, 
            HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map,
            Set<String> seenCalls) {
        // An immutable empty list is returned for null input or for an element without a
        // declaration.
        if (clausesElement == null || project == null)
            return Collections.emptyList();

        RfDefElement clausesElementDef = clausesElement.getDeclaration();
        if (clausesElementDef == null) {
            return Collections.emptyList();
        }

        List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();

        // Macro references whose innermost scope is this element's declaration; when the map has
        // no entry for it, get returns null, which buildMacroCallWrappers treats as no macros and
        // the line and offset skip checks ignore.
        List<RfMacroRefInfo> local_sequence_macro_refs = macro_refs_map != null && !macro_refs_map.isEmpty() ? macro_refs_map.get(clausesElementDef) : new ArrayList<RfMacroRefInfo>();
        // A copy, so call keys recorded while expanding this element reach its own passes and
        // descendants but not the caller's set; blocks expanded side by side from the same caller
        // therefore do not see each other's keys.
        HashSet<String> local_seenCalls = new HashSet<String>(seenCalls);

        // Example: the body of sequence A starts B, and B's body starts A again; when A's body is
        // reached a second time it is still in the active set, so a single "[...recurrence
        // detected]" dummy is returned instead of expanding without end.
        if (activeElements.contains(clausesElement)) {
            // avoid entering recurrent actions
            RfTreeElementWrapper recurrent = new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]"));
            wrappers.add(recurrent);
            return wrappers;
        }

        // Added only after the recurrence check and removed after the switch, so the set holds
        // just the elements on the current expansion path; the same element reached through two
        // separate branches is expanded in both.
        activeElements.add(clausesElement);

        try {
            switch (parentTreeNode.getNodeType()) {
                // PROCESS reuses the caller's macro map: the block lies inside the enclosing task,
                // so its references were collected with that task and are looked up by this
                // block's declaration.
                case PROCESS:
                    // check the sequence macros list for the element to see if there is any uvm_do macro. 
                    List<RfTreeElementWrapper> macroCallWrappers = buildMacroCallWrappers(
                            activeElements, local_sequence_macro_refs, project, parentTreeNode, clausesElement, macro_refs_map, local_seenCalls);
                    if (macroCallWrappers != null) {
                        wrappers.addAll(macroCallWrappers);
                    }

                    // check if there are any start calls for sequences on the statements present in the current action block
                    List<RfTreeElementWrapper> hidCallWrappers = buildHidCallWrappers(activeElements, parentTreeNode, clausesElement, 
                            project, local_sequence_macro_refs, macro_refs_map, local_seenCalls);
                    if (hidCallWrappers != null) {
                        wrappers.addAll(hidCallWrappers);
                    }
                    // between each call there can be action blocks or fork blocks that should be searched for start calls
                    List<RfTreeElementWrapper> localBlocksWrappers = buildLocalBlockWrappers(activeElements, parentTreeNode, clausesElement, 
                            project, macro_refs_map, local_sequence_macro_refs, local_seenCalls);
                    if (localBlocksWrappers != null) {
                        wrappers.addAll(localBlocksWrappers);
                    }
                    break;

                // FORK yields one wrapper for the fork's action block, located at the fork node's
                // path and line, whose children are the branches that buildActionBlockWrappers
                // builds from this element's directly nested action blocks.
                case FORK:
                    RfTreeElementWrapper actionBlockTreeElement = new RfTreeElementWrapper(parentTreeNode.getActionBlock());
                    MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(parentTreeNode.getPath().path,
                            project.getProject(), parentTreeNode.getLine(),
                            null, null, CallType.FORK_OR_PROCESS);
                    actionBlockTreeElement.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                    actionBlockTreeElement.setUserData(parentTreeNode);
                    List<RfTreeElementWrapper> hidCallChildren = buildActionBlockWrappers(activeElements, parentTreeNode, clausesElement, 
                            project, clausesElement.getLocalMembers(RfActionBlock.class), macro_refs_map,
                            local_sequence_macro_refs, local_seenCalls);
                    actionBlockTreeElement.addChildren(hidCallChildren);
                    wrappers.add(actionBlockTreeElement);
                    break;
                // SEQUENCE marks a body or task just entered through a call, so its macro
                // references are collected afresh from its own implementation, and the new map
                // replaces the caller's for everything below.
                case SEQUENCE:
                    // collect the sequence macros found inside the element
                    HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map2 = collectMacroRefsByScope(clausesElement, project);
                    // collectMacroRefsByScope never returns null, so an empty map means there are
                    // no sequence macros here, and the local list keeps the value computed above.
                    if (macro_refs_map2 != null && !macro_refs_map2.isEmpty()) {
                        local_sequence_macro_refs = macro_refs_map2.get(clausesElementDef);

                        macroCallWrappers = buildMacroCallWrappers(
                                activeElements, local_sequence_macro_refs, project, parentTreeNode, clausesElement, macro_refs_map2, local_seenCalls);
                        if (macroCallWrappers != null) {
                            wrappers.addAll(macroCallWrappers);
                        }
                    }

                    // check if there are any start calls for sequences on the statements present in the current action block
                    hidCallWrappers = buildHidCallWrappers(activeElements, parentTreeNode, clausesElement, 
                            project, local_sequence_macro_refs, macro_refs_map2, local_seenCalls);
                    if (hidCallWrappers != null) {
                        wrappers.addAll(hidCallWrappers);
                    }
                    // between each call there can be action blocks or fork blocks that should be searched for start calls
                    localBlocksWrappers = buildLocalBlockWrappers(activeElements, parentTreeNode, clausesElement, 
                            project, macro_refs_map2, local_sequence_macro_refs, local_seenCalls);
                    if (localBlocksWrappers != null) {
                        wrappers.addAll(localBlocksWrappers);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception during resolution is logged and swallowed; the wrappers gathered
            // before it are still returned, and the element is still removed from the active set
            // below.
            DVTLogger.INSTANCE.logError(e);
        }
        // remove from active elements so that recurrent verification works correctly
        activeElements.remove(clausesElement);
        // Sorted in place by each wrapper's tree-node offset; the same list object is returned.
        return sortByOffset(wrappers);
    }

    /**
     * Builds the branches under a fork. Each macro or hid call found directly in the element
     * becomes its own branch wrapper around the fork's action block, and each nested action block
     * not on a macro line becomes a branch expanded by buildChildWrappers. seenCalls is used as
     * given, not copied, so keys added here reach the caller's copy.
     */
    private List<RfTreeElementWrapper> buildActionBlockWrappers(Set<IRfNamedElement> activeElements, VlogSequenceTreeNode parentTreeNode, RfNamedElement clausesElement, 
            RfProject project, List<RfActionBlock> actionBlocks, 
            HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map,
            List<RfMacroRefInfo> local_sequence_macro_refs, Set<String> seenCalls) {
        List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();
        // check the sequence macros list for the element to see if there is any uvm_do macro. 
        List<RfTreeElementWrapper> macroCallWrappers = buildMacroCallWrappers(
                activeElements, local_sequence_macro_refs, project, parentTreeNode, clausesElement, macro_refs_map, seenCalls);
        if (macroCallWrappers != null) {
            for (RfTreeElementWrapper macroCallWrapper: macroCallWrappers) {
                // A branch node labelled "process" is made from the call's own tree node, and the
                // call wrapper is nested under a wrapper for the fork's action block, so each
                // direct call shows as a separate process of the fork.
                VlogSequenceTreeNode macroNode = new VlogSequenceTreeNode((VlogSequenceTreeNode) macroCallWrapper.getUserData(), "process", SequenceTreeNodeType.PROCESS);
                RfTreeElementWrapper macroCallWrapper2 = new RfTreeElementWrapper(parentTreeNode.getActionBlock());
                macroCallWrapper2.setUserData(macroNode);
                macroCallWrapper2.addChild(macroCallWrapper);
                wrappers.add(macroCallWrapper2);
            }
        }
        
        // check if there are any start calls for sequences on the statements present in the current action block
        List<RfTreeElementWrapper> hidCallWrappers = buildHidCallWrappers(activeElements, parentTreeNode, clausesElement, 
                project, local_sequence_macro_refs, macro_refs_map, seenCalls);
        if (hidCallWrappers != null) {
            for (RfTreeElementWrapper hidCallWrapper:hidCallWrappers) {
                // The same branch wrapping as for macro calls, applied here to start calls and
                // task calls.
                VlogSequenceTreeNode macroNode = new VlogSequenceTreeNode((VlogSequenceTreeNode) hidCallWrapper.getUserData(), "process", SequenceTreeNodeType.PROCESS);
                RfTreeElementWrapper hidCallWrapper2 = new RfTreeElementWrapper(parentTreeNode.getActionBlock());
                hidCallWrapper2.setUserData(macroNode);
                hidCallWrapper2.addChild(hidCallWrapper);
                wrappers.add(hidCallWrapper2);
            }
        }
        
        if (actionBlocks != null) {
            for (RfActionBlock actionBlockItem: actionBlocks) {
                
                // skip action blocks that are on the same line as a sequence macro reference
                boolean recursion_detected = false;
                // A block whose line equals the line of any local sequence-macro reference is
                // skipped; only line numbers are compared, so an unrelated block written on the
                // same line as a macro call is skipped too.
                if (local_sequence_macro_refs != null && !local_sequence_macro_refs.isEmpty()) {
                    for (RfMacroRefInfo macroRefInfoItem: local_sequence_macro_refs) {
                        if (actionBlockItem.getLine() == macroRefInfoItem.getLine()) {
                            recursion_detected = true;
                            break;
                        }
                    }
                }
                
                if (recursion_detected) {
                    continue;
                }

                RfTreeElementWrapper actionBlockTreeElement = new RfTreeElementWrapper(actionBlockItem);
                VlogSequenceTreeNode actionBlockNode;
                // A block containing fork/join becomes a FORK node, and the recursion returns a
                // nested fork wrapper; any other block becomes a PROCESS node scanned like a plain
                // block.
                if (actionBlockItem.hasForkJoin()) {
                    actionBlockNode = new VlogSequenceTreeNode(parentTreeNode.getRfClass(), null, actionBlockItem, SequenceTreeNodeType.FORK);
                }
                else {
                    actionBlockNode = new VlogSequenceTreeNode(parentTreeNode.getRfClass(), null, actionBlockItem, SequenceTreeNodeType.PROCESS);
                }
                // Location info for the block: the node's path and line, with neither hid nor
                // field attached.
                MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(actionBlockNode.getPath().path,
                        project.getProject(), actionBlockNode.getLine(),
                        null, null, CallType.FORK_OR_PROCESS);
                actionBlockTreeElement.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                List<RfTreeElementWrapper> hidCallChildren = buildChildWrappers(activeElements, actionBlockNode, actionBlockItem, 
                        project, macro_refs_map, seenCalls);
                actionBlockTreeElement.addChildren(hidCallChildren);
                // The user data is replaced after the recursion, which used actionBlockNode; the
                // wrapper ends up holding a "process" node built from it, and that node is the one
                // sortByOffset reads.
                actionBlockTreeElement.setUserData(new VlogSequenceTreeNode(actionBlockNode, "process", SequenceTreeNodeType.PROCESS));
                wrappers.add(actionBlockTreeElement);
            }
        }
        return sortByOffset(wrappers);
    }

    /**
     * Handles blocks nested directly in a PROCESS or SEQUENCE element. The block itself gets no
     * wrapper and its results are spliced into the caller's list, so a plain begin/end block adds
     * only what it contains, while a fork block contributes the single wrapper built in the FORK
     * branch. The list is not sorted here; the caller sorts it.
     */
    private List<RfTreeElementWrapper> buildLocalBlockWrappers(Set<IRfNamedElement> activeElements, VlogSequenceTreeNode parentTreeNode, RfNamedElement clausesElement, 
            RfProject project, HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map,
            List<RfMacroRefInfo> local_sequence_macro_refs, Set<String> seenCalls) {
        List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();
        List<RfActionBlock> gl_actionBlocks = clausesElement.getLocalMembers(RfActionBlock.class);
        if (gl_actionBlocks == null) {
            return Collections.emptyList();
        }
        for (RfActionBlock actionBlock : gl_actionBlocks) {

            // skip action blocks that are on the same line as a sequence macro reference
            boolean recursion_detected = false;
            // The same macro-line skip as in buildActionBlockWrappers, compared against this
            // element's local references.
            if (local_sequence_macro_refs != null && !local_sequence_macro_refs.isEmpty()) {
                for (RfMacroRefInfo macroRefInfoItem: local_sequence_macro_refs) {
                    if (actionBlock.getLine() == macroRefInfoItem.getLine()) {
                        recursion_detected = true;
                        break;
                    }
                }
            }

            if (recursion_detected) {
                continue;
            }

            VlogSequenceTreeNode actionBlockNode;
            if (actionBlock.hasForkJoin()) {
                actionBlockNode = new VlogSequenceTreeNode(parentTreeNode.getRfClass(), null, actionBlock, SequenceTreeNodeType.FORK);
            }
            else {
                actionBlockNode = new VlogSequenceTreeNode(parentTreeNode.getRfClass(), null, actionBlock, SequenceTreeNodeType.PROCESS);
            }
            wrappers.addAll(buildChildWrappers(activeElements, actionBlockNode, actionBlock, project, macro_refs_map, seenCalls));
        }
        return wrappers;
    }
    
    /**
     * Returns an empty map, never null, when the element or project is null or when the
     * preprocessing table has no references for the file. Otherwise it keeps the references named
     * in SEQUENCE_MACRO_NAMES whose start offset lies strictly between the implementation's start
     * and end, grouped by the innermost scope found one character before the reference. Example:
     * for an implementation spanning 100 to 500, a uvm_do at 240 is kept under the scope at 239,
     * and a reference at exactly 100 or 500 is dropped.
     */
    private HashMap<IRfScopeElement, List<RfMacroRefInfo>> collectMacroRefsByScope(RfNamedElement rne, RfProject project) {
        HashMap<IRfScopeElement, List<RfMacroRefInfo>> ret = new HashMap<IRfScopeElement, List<RfMacroRefInfo>>();
        if (rne == null || project == null) {
            return ret;
        }
        // The reference table is keyed by the parser path of the file that defines the
        // implementation, so references in other files are not considered.
        ParserPath pp = rne.getImplementation().getDefFile().getParserPath();
        List<RfMacroRefInfo> macro_refs_list = project.getPreprocessingTable().getMacroRefsMapByFile().get(pp);
        if (macro_refs_list == null) {
            return ret;
        }
        
        // get the macro references that were found for the current file
        int startOffset = rne.getImplementation().getStartOffset();
        int endOffset = rne.getImplementation().getEndOffset();
        for (RfMacroRefInfo macroRefInfo: macro_refs_list) {
            if (SEQUENCE_MACRO_NAMES.contains(macroRefInfo.getMacroName()) && 
                    macroRefInfo.getStartOffset() > startOffset &&
                    macroRefInfo.getStartOffset() < endOffset) {
                // add this macro reference to the macro map
                RfDefElement scope = rne.getImplementation().getDefFile().getScope(macroRefInfo.getStartOffset() - 1, true);
                if (!ret.containsKey(scope)) {
                    ret.put(scope, new ArrayList<RfMacroRefInfo>());
                }
                ret.get(scope).add(macroRefInfo);
            }
        }

        return ret;
    }
    
    /**
     * For each macro reference, resolves the sequence classes named by the macro's first argument
     * and returns one SEQUENCE wrapper per class, each expanded through that class's public body
     * task. A null reference list gives an empty mutable list.
     */
    private List<RfTreeElementWrapper> buildMacroCallWrappers(Set<IRfNamedElement> activeElements, List<RfMacroRefInfo> local_sequence_macro_refs, RfProject project, 
            VlogSequenceTreeNode parentTreeNode, RfNamedElement clausesElement, 
            HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map,
            Set<String> seenCalls) {
        List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();

        if (local_sequence_macro_refs == null) {
            return wrappers;
        }

        // Each reference is resolved with an empty prefix, which selects argument-based resolution
        // in resolveSequenceClasses.
        for (RfMacroRefInfo macroRefInfo: local_sequence_macro_refs) {
            // resolve the macro: if the element has a class type, continue the tree
            UVMSequenceTreeClassInfo sequence_classInfo = resolveSequenceClasses(project, parentTreeNode.getRfClass(), "", clausesElement, macroRefInfo);
            List<RfClass> sequence_classes = sequence_classInfo.getSequencesClass();
            for (RfClass sequenceClassItem: sequence_classes) {
                // The node is built from the resolved class and the macro reference, not from the
                // parent tree node.
                VlogSequenceTreeNode macroCallNode = new VlogSequenceTreeNode(sequenceClassItem, sequenceClassItem.getName(), macroRefInfo, SequenceTreeNodeType.SEQUENCE);

                RfTreeElementWrapper sequenceClassTreeElement = wrapElement(sequenceClassItem);
                RfFunction body_task = sequenceClassItem.getTaskWithPrefix("body", 1, 2, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
                // If the class has no public body task, body_task is null and buildChildWrappers
                // returns an empty list, which leaves a childless class node.
                List<RfTreeElementWrapper> hidCallChildren = buildChildWrappers(activeElements, macroCallNode, body_task, project, macro_refs_map, seenCalls);
                sequenceClassTreeElement.addChildren(hidCallChildren);
                sequenceClassTreeElement.setUserData(macroCallNode);

                // add property info to the tree in order to be able to open the package file from the view
                RfField macro_element = null; 
                // Only the first resolved field is attached, and it is attached to every class
                // found for this macro; the file and line come from the macro reference.
                if (!sequence_classInfo.getSequencesField().isEmpty()) {
                    macro_element = sequence_classInfo.getSequencesField().get(0);
                }
                MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(macroRefInfo.getParserPath().path,
                        project.getProject(), macroRefInfo.getLine(),
                        null, macro_element, CallType.MACRO);
                sequenceClassTreeElement.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                wrappers.add(sequenceClassTreeElement);
            }
        }

        return wrappers;
    }

    /**
     * Works in two modes. An empty prefix resolves classes from the fields named by the macro's
     * first argument and returns parallel class and field lists; any other prefix is taken as a
     * type name and resolves to at most one class, with an empty field list. The new info object
     * is returned untouched when enclosing_class is null, and in name mode when the name resolves
     * to nothing.
     */
    private UVMSequenceTreeClassInfo resolveSequenceClasses(RfProject project, RfClass enclosing_class, String prefix, RfNamedElement clausesElement, RfMacroRefInfo macroRefInfo) {
        UVMSequenceTreeClassInfo sequence_classInfo = new UVMSequenceTreeClassInfo();
        if (enclosing_class == null) {
            return sequence_classInfo;
        }
        List<RfClass> sequence_classes = new ArrayList<RfClass>();
        List<RfField> sequence_variables = new ArrayList<RfField>();
        if (prefix.equals("")) {
            List<RfField> macro_elements = findMacroArgumentFields(project, clausesElement, macroRefInfo);
            for (RfField macroElementItem: macro_elements) {
                // A new resolver is made for each field, bound to clausesElement and the project.
                RfTypesResolver typesResolver = RfTypesResolver.forProject(clausesElement, project, 14);
                // find the referenced type for this macro argument
                IRfNamedElement macroElementType = macroElementItem.getAssociatedType(typesResolver);
                if (macroElementType == null) 
                    continue;
                // if the element type is an alias, resolve the alias to get the real type
                if (macroElementType instanceof RfTypeAlias) {
                    // Aliases are followed until a non-alias or null is reached, so typedef chains
                    // of any depth end at the underlying type.
                    RfTypeAlias temp_rta = (RfTypeAlias)macroElementType;
                    macroElementType = temp_rta.getAssociatedType(typesResolver);
                    while (macroElementType instanceof RfTypeAlias) {
                        temp_rta = (RfTypeAlias) macroElementType;
                        macroElementType = temp_rta.getAssociatedType(typesResolver);
                    }
                }
                // if the element is a list of objects, get the base type
                if (macroElementType instanceof RfListType) {
                    // For a list type only the element type is kept, so an array of sequences
                    // resolves to the sequence class.
                    macroElementType = ((RfListType) macroElementType).getAssociatedBaseType(typesResolver);
                }
                if (macroElementType == null)
                    continue;

                // resolve the class by the name of the type
                String classTypeName = macroElementType.getName();
                // Only the type's name is carried forward and looked up again from
                // enclosing_class's scope, so a class not visible from there is skipped.
                RfClass macroRefClass = enclosing_class.getClassWithPrefix(classTypeName, 1, 3);
                if (macroRefClass == null) {
                    continue;
                }
                // The class and its field are appended together, so index i of each list refers to
                // the same macro argument.
                sequence_classes.add(macroRefClass);
                // also keep the field that refers the class
                sequence_variables.add(macroElementItem);
            }
        }
        else {
            RfClass macroRefClass = enclosing_class.getClassWithPrefix(prefix, 1, 3);
            if (macroRefClass == null) {
                return sequence_classInfo;
            }
            sequence_classes.add(macroRefClass);
        }
        sequence_classInfo.setSequencesClass(sequence_classes);
        sequence_classInfo.setSequencesField(sequence_variables);
        return sequence_classInfo;
    }

    /**
     * Finds the variable named by the macro's first parameter. It looks first in the scope at the
     * macro's offset, using a lookup by name at that offset; if that finds nothing, it searches
     * the fields visible from clausesElement, private ones included. The result may be empty.
     */
    private List<RfField> findMacroArgumentFields(RfProject project, RfNamedElement clausesElement, RfMacroRefInfo macroRefInfo) {
        List<RfField> ret = new ArrayList<RfField>();
        // The file definition is found through the macro reference's parser path, which may differ
        // from clausesElement's file.
        IRfScopeElement macro_scope = project.getFileDefUsingParserPath(macroRefInfo.getParserPath()).getScope(macroRefInfo.getStartOffset());
        String macro_param_name = macroRefInfo.getParams()[0];
        if (macro_param_name == null) {
            return Collections.emptyList();
        }
        // get only the first piece of the macro parameter
        String[] params_split = NamedElementAndString.splitTrailingBrackets(macro_param_name);
        // When splitTrailingBrackets returns parts, element 0 becomes the name used for both
        // lookups.
        if (params_split != null) {
            String temp_macro_param_name = params_split[0];
            if (!macro_param_name.equals(temp_macro_param_name)) {
                macro_param_name = temp_macro_param_name;
            }
        }
        
        if (macro_scope instanceof RfDefElement) {
            RfDefElement def_scope = (RfDefElement) macro_scope;
            RfField macro_arg_field = def_scope.getVarWithPrefix(macroRefInfo.getStartOffset(), macro_param_name, 1);
            if (macro_arg_field != null) {
                ret.add(macro_arg_field);
            }
        }
        // The fallback result replaces the list wholesale, so it may hold several fields or none.
        if (ret.isEmpty()) {
            // the macro argument was not found in the scope: search the fields visible from the element
            ret = clausesElement.getFieldsWithPrefix(macro_param_name, 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        }
        return ret;
    }

    /**
     * Visits every hid in clausesElement's hid holder and turns resolved method calls into
     * wrappers. A start call on a typed qualifier becomes a sequence node expanded through the
     * started class's body, and a task call becomes a node expanded through the task itself. Calls
     * at a local macro reference's offset are skipped. Null arguments or a missing hid holder give
     * an empty list, and the returned list is not sorted.
     */
    private List<RfTreeElementWrapper> buildHidCallWrappers(Set<IRfNamedElement> activeElements, VlogSequenceTreeNode parentTreeNode, RfNamedElement clausesElement, 
            RfProject project,
            List<RfMacroRefInfo> local_sequence_macro_refs, HashMap<IRfScopeElement, List<RfMacroRefInfo>> macro_refs_map, Set<String> seenCalls) {
        if (parentTreeNode == null || clausesElement == null || project == null) {
            return Collections.emptyList();
        }

        final List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();
        // file of the visited calls
        final ParserPath clausesParserPath = clausesElement.getDeclaration().getDefFile().getParserPath();

        // Every node and call info created below uses clausesParserPath, the file of
        // clausesElement's declaration, with the occurrence's line and offset. The visitor only
        // appends to wrappers and recurses, and each path out of visit returns true, so a call is
        // ignored by returning early.
        RfHidVisitor rfHidVisitor = new RfHidVisitor() {

            @Override
            public boolean visit(IHidObject hidObject) {
                        final RfHid hid = (RfHid) hidObject;

                        // get all function calls and find the sequences in them 
                        if (!hid.isMethodCall(false)) {
                            return true;
                        }

                        // An unresolved call cannot be tied to a class or task, so it is dropped.
                        if (!HidUtils.isResolved(hid)) {
                            return true;
                        }

                        // skip the hids that belong to an already handled macro reference
                        if (local_sequence_macro_refs != null && !local_sequence_macro_refs.isEmpty()) {
                            for (RfMacroRefInfo localMacroInfoItem: local_sequence_macro_refs) {
                                // Matches when the hid's occurrence offset equals the macro's
                                // start offset, so a call sitting at a sequence macro's own offset
                                // is left to the macro wrapper.
                                if (hasOccurrenceAt(hid, localMacroInfoItem.getStartOffset())) {
                                    return true;
                                }
                            }
                        }

                        // check for start calls for sequences
                        if (hid.getName().equals("start")) {
                            // A start call without an occurrence has no position to show and is
                            // dropped.
                            HidOccurrence hidOccurrence = hid.getOccurrence();

                            if (hidOccurrence != null) {
                                // this is a start method call. Check to see if the parent var is a sequence
                                HidAccess parentHidAccess = hid.getParentAccess();
                                if (parentHidAccess == null || parentHidAccess.getAssociatedType() == null) {
                                    return true;
                                }

                                // get the sequence type reference class element
                                RfClass sequenceRef_classDef = parentTreeNode.getRfClass();

                                // A start call without a qualifier or with an unresolved
                                // qualifier type is skipped above.
                                List<RfClass> sequence_classes = resolveSequenceClasses(project, sequenceRef_classDef, parentHidAccess.getAssociatedType().getName(), clausesElement, null).getSequencesClass();
                                // The qualifier's type name is resolved from the class of the node
                                // being expanded; start calls are not checked against seenCalls,
                                // so only the active-element set stops their recursion.
                                for (RfClass sequenceClassItem: sequence_classes) {
                                    // create the new node
                                    VlogSequenceTreeNode hidCallSeqNode = new VlogSequenceTreeNode(parentTreeNode, sequenceClassItem, 
                                            sequenceClassItem.getName(), hidOccurrence.getLine(), hidOccurrence.getOffset(), clausesParserPath, SequenceTreeNodeType.SEQUENCE);

                                    RfTreeElementWrapper hidCallWrapper = wrapElement(sequenceClassItem);

                                    // get the "body" task and expand it in the tree
                                    RfFunction body_task = sequenceClassItem.getTaskWithPrefix("body", 1, 2, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
                                    List<RfTreeElementWrapper> bodyTreeElements = buildChildWrappers(activeElements, hidCallSeqNode, body_task, project, 
                                            macro_refs_map, seenCalls);
                                    hidCallWrapper.addChildren(bodyTreeElements);
                                    // set the new node to be the node inside the call wrapper
                                    hidCallWrapper.setUserData(hidCallSeqNode);

                                    // add property info to the tree in order to be able to open the package file from the view
                                    MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(clausesParserPath.path,
                                            project.getProject(), hidOccurrence.getLine(),
                                            hid, null, CallType.METHOD_CALL);
                                    hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                                    wrappers.add(hidCallWrapper);
                                }
                            }
                        }
                        // any other method calls, except the start call
                        else {
                            IRfNamedElement elementItem = hid.getElement();
                            // Only calls to tasks go further; calls to functions and to
                            // non-function elements are ignored.
                            if (!(elementItem instanceof RfFunction) || !((RfFunction)elementItem).isTask()) {
                                return true;
                            }
                            RfFunction elementItem_function = (RfFunction) elementItem;

                            HidAccess parentHidAccess = hid.getParentAccess();

                            // When the hid has accesses, one node is made for each RfHidAccessArgs
                            // access, positioned at that access's occurrence; other access kinds
                            // are skipped.
                            if (hid.hasAccesses()) {
                                ListContainer<HidAccess> hA_list = hid.getAccesses();
                                for (HidAccess hAItem: hA_list) {
                                    if (!(hAItem instanceof RfHidAccessArgs)) {
                                        continue;
                                    }
                                    RfHidAccessArgs hAItem_cast = (RfHidAccessArgs)hAItem;
                                    HidOccurrence hidOccurrence = hAItem_cast.getOccurrence();

                                    // The key is the task's element path string, a space, and the
                                    // call offset: a task with path P called at offset 812 gives
                                    // "P 812", and a later visit with the same key in this branch
                                    // is skipped.
                                    String task_key = RfElementPath.path(elementItem_function).toString() + " " + hidOccurrence.getOffset();
                                    if (seenCalls.contains(task_key)) {
                                        continue;
                                    }
                                    // A recorded call gets a SEQUENCE node that keeps the caller's
                                    // class and has no name, so the task is expanded like a
                                    // sequence body: its macro references are collected afresh,
                                    // and class lookups continue from the same class.
                                    seenCalls.add(task_key);

                                    // create the new node
                                    VlogSequenceTreeNode hidCallSeqNode = new VlogSequenceTreeNode(parentTreeNode, parentTreeNode.getRfClass(), 
                                            null, hidOccurrence.getLine(), hidOccurrence.getOffset(), clausesParserPath, SequenceTreeNodeType.SEQUENCE);

                                    RfTreeElementWrapper hidCallWrapper = wrapElement(elementItem);

                                    // expand the elements inside the task
                                    List<RfTreeElementWrapper> childrenWrappers = buildChildWrappers(activeElements, hidCallSeqNode, 
                                            elementItem_function, project, macro_refs_map, seenCalls);
                                    hidCallWrapper.addChildren(childrenWrappers);
                                    // set the new node to be the node inside the call wrapper
                                    hidCallWrapper.setUserData(hidCallSeqNode);

                                    // add property info to the tree in order to be able to open the package file from the view
                                    MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(clausesParserPath.path,
                                            project.getProject(), hidOccurrence.getLine(),
                                            hid, null, CallType.METHOD_CALL);
                                    hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                                    // Only this branch records the sequence-item type of the first
                                    // argument.
                                    String seqItem_type = getSequenceItemArgType(hAItem);
                                    if (seqItem_type != null) {
                                        hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_ARGUMENT_SEQ_ITEM_TYPE, seqItem_type);
                                    }
                                    if (parentHidAccess != null) {
                                        // The qualifier's type is attached under
                                        // SEQ_TREE_PREPEND_SCOPE_TYPE only when it resolves to a
                                        // class.
                                        RfClass parentHidAccessClass = getAccessClass(parentHidAccess);
                                        if (parentHidAccessClass != null) {
                                            hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_PREPEND_SCOPE_TYPE, parentHidAccessClass);
                                        }
                                    }
                                    wrappers.add(hidCallWrapper);
                                }
                            }
                            // it might have an associated HidOcurrence with a proper line and offset from there
                            else {
                                // Without accesses, the hid's own occurrence gives the position,
                                // and no occurrence means no node. Deduplication, node and call
                                // info match the branch above, except that no sequence-item
                                // argument type is recorded.
                                HidOccurrence hidOccurrence = hid.getOccurrence();
                                if (hidOccurrence != null) {
                                    String task_key = RfElementPath.path(elementItem_function).toString() + " " + hidOccurrence.getOffset();
                                    if (seenCalls.contains(task_key)) {
                                        // A hid here has only this one occurrence, so a duplicate
                                        // key ends the visit of the whole hid.
                                        return true;
                                    }
                                    seenCalls.add(task_key);

                                    // create the new node
                                    VlogSequenceTreeNode hidCallSeqNode = new VlogSequenceTreeNode(parentTreeNode, parentTreeNode.getRfClass(), 
                                            null, hidOccurrence.getLine(), hidOccurrence.getOffset(), clausesParserPath, SequenceTreeNodeType.SEQUENCE);

                                	RfTreeElementWrapper hidCallWrapper = wrapElement(elementItem);

                                    // expand the elements inside the task
                                    List<RfTreeElementWrapper> childrenWrappers = buildChildWrappers(activeElements, hidCallSeqNode, 
                                            elementItem_function, project, macro_refs_map, seenCalls);
                                    hidCallWrapper.addChildren(childrenWrappers);
                                    // set the new node to be the node inside the call wrapper
                                    hidCallWrapper.setUserData(hidCallSeqNode);

                                    // add property info to the tree in order to be able to open the package file from the view
                                    MethodCallAdditionalInfo methodCallInfo = new MethodCallAdditionalInfo(clausesParserPath.path,
                                            project.getProject(), hidOccurrence.getLine(),
                                            hid, null, CallType.METHOD_CALL);
                                    hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_METHOD_CALL_INFO, methodCallInfo);
                                    
                                    if (parentHidAccess != null) {
                                        RfClass parentHidAccessClass = getAccessClass(parentHidAccess);
                                        if (parentHidAccessClass != null) {
                                            hidCallWrapper.setAdditionalInfo(Attribute.SEQ_TREE_PREPEND_SCOPE_TYPE, parentHidAccessClass);
                                        }
                                    }
                                    wrappers.add(hidCallWrapper);
                                }
                            }
                        }
                        return true;
                    }

            // True only when the hid has an occurrence whose offset equals position exactly.
            private boolean hasOccurrenceAt(Hid hid, int position) {
                HidOccurrence occurrence = hid.getOccurrence();
                if (occurrence == null) {
                    return false;
                }
                if (occurrence.getOffset() == position) {
                    return true;
                }
                return false;
            }

            // Returns the access's associated type only when it is a class; otherwise returns
            // null.
            private RfClass getAccessClass(HidAccess hidAccess) {
                if (hidAccess == null) {
                    return null;
                }
                IRfNamedElement hidAccessObj = hidAccess.getAssociatedType();
                if (!(hidAccessObj instanceof RfClass)) {
                    return null;
                }
                return (RfClass)hidAccessObj;
            }
            
            // Returns the class name of the call's first argument when that argument is an
            // RfHidOperator whose actual part is an RfHid naming an RfAssociatedType, and that
            // type resolves to uvm_sequence_item, ovm_sequence_item or a subclass of either; every
            // other case yields null. Types are resolved from the class of the expanded node.
            private String getSequenceItemArgType(HidAccess hAItem) {
                if (!(hAItem instanceof RfHidAccessArgs)) {
                    return null;
                }
                RfHidAccessArgs seq_cast = (RfHidAccessArgs)hAItem;
                 // When the called element is a function that isVisibleFunction rejects, nothing
                 // is reported; while guiFilters is null this applies to every function.
                 if (seq_cast.getParentHid() != null && seq_cast.getParentHid().getElement() != null) {
            		IRfNamedElement elementItem = seq_cast.getParentHid().getElement();
                	if (elementItem instanceof RfFunction) {
                		RfFunction function = (RfFunction) elementItem;
                		if (!isVisibleFunction(function)) {
							// If the method is not visible for this tree
							// the arguments are not either
                			return null;
                		}
					}
                }
                // A missing or empty argument list gives null; only argument 0 is examined.
                List<IHidObject> args =  seq_cast.getArgumentValues();
                if (args == null) {
					return null;
				}
                if (args.isEmpty()) {
					return null;
				}
            	IHidObject argObject = args.get(0);
            	if (!(argObject instanceof RfHidOperator)) {
					return null;
				}
				IHidObject actualPart = AssociationUtils.getActualPartRaw(argObject, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
                if (!(actualPart instanceof RfHid)) {
					return null;
				}
                RfHid argHid = (RfHid)actualPart;
                IRfNamedElement element = argHid.getElement();
                if (!(element instanceof RfAssociatedType)) {
					return null;
				}
                RfTypesResolver typesResolver = RfTypesResolver.forProject(parentTreeNode.getRfClass(), project, 14);
				IRfNamedElement type = ((RfAssociatedType)element).getAssociatedType(typesResolver);
				if (!(type instanceof RfClass)) {
					return null;
				}
				// The name checks accept the base item classes themselves, alongside the subclass
				// checks.
				if (!(((RfClass)type).isSubClass(((RfClass)type).getClassWithPrefix(UVM_SEQUENCE_ITEM_NAME, 1, 3)) 
						|| ((RfClass)type).isSubClass(((RfClass)type).getClassWithPrefix(OVM_SEQUENCE_ITEM_NAME, 1, 3))
						|| ((RfClass)type).getName().equals(UVM_SEQUENCE_ITEM_NAME)
						|| ((RfClass)type).getName().equals(OVM_SEQUENCE_ITEM_NAME))) {
					return null;
				}
				return ((RfClass)type).getName();
            }
				};

        // The visitor is built before this check; without a hid holder it never runs, and an
        // immutable empty list is returned.
        RfHidHolder rfHidHolder = clausesElement.getHidHolder();
        if (rfHidHolder == null) {
            return Collections.emptyList();
        }
        rfHidHolder.visitHidObject(null, rfHidVisitor);

        return wrappers;
    }

    /**
     * False for a null function and, until initFilters has run, for every function; otherwise
     * returns the verdict of DVTGUIFilterMatcher.matches for the path of the file that declares
     * the function.
     */
    protected boolean isVisibleFunction(RfFunction function) {
    	if (function == null) {
			return false;
		}
    	if (guiFilters == null) {
			return false;
		}
		return DVTGUIFilterMatcher.matches(function.getDeclaration().getDefFile().getParserPath().path, guiFilters);
	}

    /**
     * Sorts the given list in place and returns it. The comparator casts each wrapper's user data
     * to VlogSequenceTreeNode and orders by ascending offset, so offsets 300 and 120 put the 120
     * node first. Collections.sort is stable, so equal offsets keep their insertion order.
     */
    protected List<RfTreeElementWrapper> sortByOffset(List<RfTreeElementWrapper> elements) {
        Collections.sort(elements, (o1, o2) -> {
		VlogSequenceTreeNode sequenceTreeNode1 = (VlogSequenceTreeNode) o1
		        .getUserData();
		VlogSequenceTreeNode sequenceTreeNode2 = (VlogSequenceTreeNode) o2
		        .getUserData();
		return sequenceTreeNode1.getOffset() - sequenceTreeNode2.getOffset();
	});
        return elements;
    }

    /**
     * Tells if this tree element should be pruned or not
     */
    protected boolean isPrunable(IDVTElementWrapper treeElement) 	{
        // Works bottom-up: each child is checked recursively and removed through the iterator if
        // prunable, except the recurrence marker, which is always kept. A node with any surviving
        // child is never pruned, and a node with no children, from the start or after removals, is
        // pruned exactly when shouldShowWrapper rejects it. Example: a task outside sequence
        // scope, not named body, whose two children are both removed becomes a leaf and is then
        // removed by its own parent.
        if (!treeElement.hasChildren()) {
        	return !shouldShowWrapper(treeElement);
        }
        // The children collection must support Iterator.remove, since pruning changes it in place.
        Iterator<IDVTElementWrapper> iterator = treeElement.getChildren().iterator();
        while (iterator.hasNext()) {
            IDVTElementWrapper wrapper = iterator.next();
            Object rfElement = wrapper.getRfElement();
            // The marker is recognised by its dummy name, which must stay identical to the text
            // set in buildChildWrappers.
            boolean recurrenceDetected = rfElement instanceof RfDummyElement && ((RfDummyElement)rfElement).getName().equals("[...recurrence detected]");
            if (recurrenceDetected) {
                continue;
            }
			if (isPrunable(wrapper)) {
				iterator.remove();
			}
        }
        // Checked again because the removals above may have left the node empty.
        if (!treeElement.hasChildren()) {
            return !shouldShowWrapper(treeElement);
        }
        return false;
    }

    /**
     * Decides whether a node may stay as a leaf. A class or function caught by the UVM sequence
     * tree GUI filter is hidden, and hasFilterMatch set, only when its parent is caught as well.
     * Otherwise classes are always shown, functions follow the rules below, and any other element,
     * such as an action block or a dummy, is not shown.
     */
    protected boolean shouldShowWrapper(IDVTElementWrapper treeElement) {
        Object rfElement = treeElement.getRfElement();
        if (rfElement instanceof RfClass || rfElement instanceof RfFunction) {
        	// The label text reaches the filter matcher as a supplier, and the matcher decides
        	// whether to use it.
        	GUIFilterResult elementFilterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewName.UVM_SEQUENCE_TREE, (RfNamedElement) rfElement, () -> labelProvider
					.getText(treeElement));
			if (elementFilterResult != GUIFilterResult.NOT_FILTERED) {
        		// The parent is filtered the same way; a filtered element under an unfiltered
        		// parent falls through to the normal rules.
        		IDVTElementWrapper parent = treeElement.getParent();
        		Object parentElement = parent.getRfElement();
        		GUIFilterResult parentFilterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewName.UVM_SEQUENCE_TREE, (RfNamedElement) parentElement, () -> labelProvider
        				.getText(parent));
        		if (parentFilterResult != GUIFilterResult.NOT_FILTERED) {
        			hasFilterMatch = true;
        			return false;
				}
        	}
		}
        if (rfElement instanceof RfClass) {
            return true;
        }
        if (rfElement instanceof RfFunction) {
        	// A function with no parent wrapper is hidden.
        	IDVTElementWrapper parent = treeElement.getParent();
        	if (parent == null) {
				return false;
			}
        	Object parentElement = parent.getRfElement();
        	// A function whose parent is a different function, not named body, that
        	// isVisibleFunction accepts is hidden.
        	if (parentElement instanceof RfFunction) {
        		if (!BODY_TASK_NAME.equals(((RfFunction)parentElement).getName())) {
        			if (isVisibleFunction((RfFunction) parentElement)) {
        				return false;
        			}
				}
			}
            // The order matters: a function in sequence scope or named body is shown before the
            // predefined check runs, so a predefined function enclosed by a sequence class still
            // shows.
            if (isInSequenceScope((RfFunction) rfElement)) {
                return true;
            }
            if (BODY_TASK_NAME.equals(((RfFunction) rfElement).getName())) {
                return true;
            }
            if (rfElement instanceof RfPredefinedFunction) {
                return false;
            }
            // Reached only outside sequence scope, so any childless function that gets this far is
            // hidden; a function with children is shown.
            if (!isInSequenceScope((RfFunction) rfElement) && !treeElement.hasChildren()) {
                return false;
            }
            if (((RfFunction) rfElement).isPure()) {
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * True when the class enclosing the task's declaration is named uvm_sequence, ovm_sequence,
     * uvm_sequence_item, ovm_sequence_item, uvm_reg or ovm_reg, or is a subclass of any of the six
     * as found from its own scope. False when the task, its declaration or an enclosing class is
     * missing.
     */
    private boolean isInSequenceScope(RfFunction task) {
        if (task == null) {
            return false;
        }
        
        RfDefElement defScope = task.getDeclaration();
        if (defScope == null) {
            return false;
        }

        RfClass enclosingClass = defScope.getEnclosingScope(RfClass.class);
        if (enclosingClass == null) {
            return false;
        }
        String name = enclosingClass.getName();
        // The six base classes match by name here; their subclasses are checked below.
        if (UVM_SEQUENCE_NAME.equals(name) || 
        		OVM_SEQUENCE_NAME.equals(name) || 
        		UVM_SEQUENCE_ITEM_NAME.equals(name) || 
        		OVM_SEQUENCE_ITEM_NAME.equals(name) || 
        		UVM_REG_NAME.equals(name) || 
        		OVM_REG_NAME.equals(name)) {
        	return true;
		}
        if (enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(UVM_SEQUENCE_NAME, 1, 3)) ||
                enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(OVM_SEQUENCE_NAME, 1, 3)) ||
                enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(UVM_SEQUENCE_ITEM_NAME, 1, 3)) ||
                enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(OVM_SEQUENCE_ITEM_NAME, 1, 3)) ||
                enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(UVM_REG_NAME, 1, 3)) || 
                enclosingClass.isSubClass(enclosingClass.getClassWithPrefix(OVM_REG_NAME, 1, 3))) {

            return true;
        }

        return false;
    }
    
    /**
     * Loads the predefined library hide filters and passes them with the Eclipse project to
     * DVTGUIFiltersTopFilePatternExpander.expand. Until this runs, guiFilters stays null and
     * isVisibleFunction rejects every function; each call replaces the previous filter list.
     */
    protected void initFilters(IProject project) {
		guiFilters = DVTPredefinedGUIFilters.createLibraryHideFilters();
		DVTGUIFiltersTopFilePatternExpander.expand(guiFilters, project);
	}
}
