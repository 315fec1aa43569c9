/*
 * Supplies icons and column text for rows of a UVM sequence tree, where each row wraps a
 * reflection element together with extra attributes. Column 0 shows a name. Classes get an icon by
 * whether they subclass a sequence or sequence item base, functions read as scope.name(item type),
 * and fork or process nodes carried in the row's user data are labelled by their block qualifier.
 * The other columns show a stored root comment. When there is none, the row is handed to the
 * shared comment job, which is started only when idle. Search text joins columns 0 and 1.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class VlogUVMSequenceTreeViewLabelProvider extends VlogLabelProvider {

    /**
     * Fallback for column 0 of named elements that no other branch of getColumnText handles.
     */
    private TypesViewLabelProvider typesLabelProvider = new TypesViewLabelProvider();

    /**
     * Comment loader obtained from SequenceTreeCommentJob.getInstance(). getCommentText passes
     * wrappers to it and schedules it only while its state is Job.NONE.
     */
    private final SequenceTreeCommentJob commentJob = SequenceTreeCommentJob.getInstance();

    public VlogUVMSequenceTreeViewLabelProvider() {

    }

    @Override
    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    @Override
    public String getText(Object element) {
        // getColumnText returns null for elements it does not handle, and this turns that into an
        // empty label.
        String colText = getColumnText(element, 0);
        if (colText == null)
            return "";
        return colText;
    }

    /**
     * Joins scope and name with "::". A null or empty name gives "" even when a scope is set, and
     * an empty scope leaves the bare name. For example, name "my_seq" with scope "pkg" gives
     * "pkg::my_seq", while name "my_seq" with scope "" gives "my_seq".
     */
    private String makeQualifiedName(String name, String scope) {
        StringBuilder sb = new StringBuilder("");
        boolean hasName = (name != null && !name.isEmpty());
        boolean hasScope = (scope != null && !scope.isEmpty());
        if (hasName) {
            if (hasScope) {
                sb.append(scope);
                sb.append("::");
            }
            sb.append(name);
        }

        return sb.toString();
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {

        // Rows that are not wrappers get the NONE placeholder image rather than null.
        if (!(element instanceof RfTreeElementWrapper)) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        }

        RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;
        Object rfElem = wrapper.getRfElement();

        // The order of tests matters. Sequences are matched before sequence items, and both before
        // interface classes. A class that matches none of these gets the generic class icon.
        if (rfElem instanceof RfClass && columnIndex == 0) {
            RfClass rc = (RfClass) rfElem;
            if (rc.isSubClass("uvm_sequence", true) || rc.isSubClass("ovm_sequence", true))
                return DVTImages.imageCache.get(DVTImages.OUTLINE_SEQUENCE);
            else if (rc.isSubClass("uvm_sequence_item", true) || rc.isSubClass("ovm_sequence_item", true))
                return DVTImages.imageCache.get(DVTImages.OUTLINE_SEQUENCE_ITEM);
            else if (rc.isInterfaceClass()) {
                return DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_CLASS);
            } else
                return DVTImages.imageCache.get(DVTImages.OUTLINE_CLASS);
        } else if (rfElem instanceof RfDummyElement && columnIndex == 0) {
            RfDummyElement rde = (RfDummyElement) rfElem;
            // The dummy node named "[...recurrence detected]" marks a loop in the tree and gets
            // the loop icon. Every other dummy node gets the placeholder.
            if (rde.getName().equals("[...recurrence detected]"))
                return DVTImages.imageCache.get(DVTImages.INSTANCE_LOOP);
            return DVTImages.imageCache.get(DVTImages.NONE);
        } else if (rfElem instanceof RfFunction && columnIndex == 0) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_TASK);
        }

        // Reached for other element types or columns. Only PROCESS and FORK node types give an
        // icon here, and other node types fall through.
        Object obj = wrapper.getUserData();
        if (obj instanceof VlogSequenceTreeNode && columnIndex == 0) {
            VlogSequenceTreeNode seqNode = (VlogSequenceTreeNode) obj;
            switch (seqNode.getNodeType()) {
            case PROCESS:
                return DVTImages.imageCache.get(DVTImages.OUTLINE_FORK_JOIN_PROCESS);
            case FORK:
                return DVTImages.imageCache.get(DVTImages.OUTLINE_FORK_JOIN);
            }
        }

        if (rfElem instanceof VlogLanguageElement && columnIndex == 0) {
            return DVTImages.imageCache.get(DVTImages.VLOG_LANGUAGE);
        }

        // Null means the cell shows no image.
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Non-wrapper elements give an empty label in every column.
        if (!(element instanceof IDVTElementWrapper)) {
            return "";
        }

        RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;
        Object rfElem = wrapper.getRfElement();

        // For a search match in column 0, getCommentText is called only for its side effect. When
        // the row has no root comment but has method call info, this queues the row on the comment
        // job.
        if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0) {

            getCommentText(wrapper);
        }

        if (rfElem instanceof VlogLanguageElement && columnIndex == 0) {
            // The info object of a language element is cast to String and shown as is.
            return (String) ((VlogLanguageElement) rfElem).getInfo();
        }

        // Stays empty unless the PREPEND_TEXT attribute holds "package" and the element has an
        // enclosing package, so names are package-qualified only in that case.
        String prependText = "";
        Object appendInfo = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT);
        if (appendInfo == "package") {
            if (rfElem instanceof RfNamedElement) {
                RfPackage enclosingPackage = ((RfNamedElement) rfElem).getEnclosingPackage();
                prependText = enclosingPackage != null ? enclosingPackage.getName() : "";
            }
        }

        if (rfElem instanceof RfClass) {

            RfClass rc = (RfClass) rfElem;
            if (columnIndex == 0) {
                String retType = "";
                // For example, class "my_seq" in package "pkg" with the package prefix requested
                // gives "pkg::my_seq".
                return makeQualifiedName(rc.getName(), prependText);
            } else {
                return getCommentText(wrapper);
            }
        } else if (rfElem instanceof RfFunction) {
            RfFunction rf = (RfFunction) rfElem;
            if (columnIndex == 0) {
                String retType = "";

                // The label is built as scope.name(argument). The scope is the named element in
                // SEQ_TREE_PREPEND_SCOPE_TYPE if there is one, otherwise the function's enclosing
                // scope. The argument is the sequence item type, or nothing. For example, scope
                // "my_seq", function "body" and item "my_item" give "my_seq.body(my_item)", which
                // becomes "pkg::my_seq.body(my_item)" when the package prefix is requested.
                String argSeqItemType = (String) wrapper
                        .getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_ARGUMENT_SEQ_ITEM_TYPE);
                String scopeType = null;
                Object obj = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_PREPEND_SCOPE_TYPE);
                if (obj instanceof IRfNamedElement) {
                    IRfNamedElement nelem = (IRfNamedElement) obj;
                    scopeType = nelem.getName();
                }

                if (scopeType == null)
                    scopeType = rf.getEnclosingScope().getName();

                String scopeFuncName = scopeType + "." + rf.getName() + "("
                        + (argSeqItemType != null ? argSeqItemType : "") + ")";

                return makeQualifiedName(scopeFuncName, prependText);
            } else {
                return getCommentText(wrapper);
            }
        }

        Object obj = wrapper.getUserData();
        if (obj instanceof VlogSequenceTreeNode) {
            VlogSequenceTreeNode seqNode = (VlogSequenceTreeNode) obj;
            // FORK nodes are labelled from their action block's qualifier, and PROCESS nodes read
            // "process". An empty scope means makeQualifiedName returns the text unchanged, or ""
            // when getForkJoinLabel gives null.
            switch (seqNode.getNodeType()) {
            case FORK:
                if (columnIndex == 0) {
                    String text = getForkJoinLabel(((VlogSequenceTreeNode) obj).getActionBlock());
                    return makeQualifiedName(text, "");
                } else {
                    return getCommentText(wrapper);
                }
            case PROCESS:
                if (columnIndex == 0) {
                    return makeQualifiedName("process", "");
                } else {
                    return getCommentText(wrapper);
                }
            }

        }

        // String elements get an empty label. Named elements use the types label provider, but
        // only in column 0. Everything else returns null.
        if (rfElem instanceof String) {
            return "";
        } else if (rfElem instanceof RfNamedElement) {
            if (columnIndex == 0) {
                return typesLabelProvider.getText(wrapper);
            }
        }

        return null;
    }

    /**
     * If the row has a root comment, it is abbreviated to 100 characters and returned. Otherwise,
     * a row with method call info is passed to the comment job, and "" is returned until the
     * comment is available. The job is scheduled only when its state is Job.NONE, so a job that is
     * already waiting or running is not scheduled again.
     */
    public String getCommentText(RfTreeElementWrapper wrapper) {
        String commentText = (String) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_ROOT_COMMENT);
        if (commentText != null) {
            commentText = ViewsUtils.abbreviateText(commentText, 100, true);
            return commentText;
        } else {
            Object info = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_METHOD_CALL_INFO);
            if (info instanceof MethodCallAdditionalInfo) {
                commentJob.onWrapperChanged(wrapper);
                if (commentJob.getState() == Job.NONE)
                    commentJob.schedule();
            }
        }

        return "";
    }

    @Override
    public String getTextForSearch(Object element) {

        StringBuilder sb = new StringBuilder();

        // For a class or function row, column 1 is its comment text, so searches match comments as
        // well as names.
        String colText = getColumnText(element, 0);
        sb.append(colText).append(" ");

        colText = getColumnText(element, 1);
        sb.append(colText);

        return sb.toString();
    }

    /**
     * Qualifiers are tested in order: fork/join, join_any, join_none, then begin/end, and the
     * first match wins. A block with none of them gives null.
     */
    private String getForkJoinLabel(RfActionBlock rfActionBlock) {
        String forkStr = null;

        if (rfActionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN))
            forkStr = "fork/join";
        else if (rfActionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY))
            forkStr = "fork/join_any";
        else if (rfActionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE))
            forkStr = "fork/join_none";
        else if (rfActionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.BEGIN_END))
            forkStr = "process";

        return forkStr;
    }

}
