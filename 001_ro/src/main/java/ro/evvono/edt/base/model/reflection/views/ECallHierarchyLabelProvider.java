/*
 * Labels the rows of the call hierarchy tree, where each row wraps an ECallHierarchyWalkerNode, by
 * column: 0 name, 1 line, 2 file, 3 comment. getText and getImage delegate to column 0, and
 * getTextForSearch joins name and line. The highlightMatches flag decides whether column 0 of a
 * match is set bold; getTextUtil turns it off for a single call.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;

public class ECallHierarchyLabelProvider extends ELabelProvider {

	private final boolean slnLikeMode;
    /**
     * Set back to true, not to its earlier value, after each getTextUtil call.
     */
    private boolean highlightMatches = true;
    private AtomicBoolean usedByQuickLayersView = new AtomicBoolean(false);

    public ECallHierarchyLabelProvider(final IEPluginConfig cfg) {
        super(cfg);
        slnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(cfg);
    }

    public void setUsedByQuickLayersView(boolean value) {
        usedByQuickLayersView.set(value);
    }

    @Override
    public String getText(final Object element) {
        String ret = getColumnText(element, 0);
        // Null column text becomes an empty string so callers never receive null.
        if (ret == null) {
            return "";
        }
        return ret;
    }

    @Override
    public Image getImage(final Object element) {
        return getColumnImage(element, 0);
    }

    @Override
    public Image getColumnImage(final Object element, final int columnIndex) {
        Image img = null;
        if (!(element instanceof AbstractRfTreeElementWrapper)) {
            return img;
        }
        AbstractRfTreeElementWrapper wrapper = (AbstractRfTreeElementWrapper) element;
        Object o = wrapper.getRfElement();
        if (!(o instanceof ECallHierarchyWalkerNode)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        ECallHierarchyWalkerNode node = (ECallHierarchyWalkerNode) o;
        RfNamedElement elem = ((ECallHierarchyWalkerNode) o).getElement();
        if (columnIndex == 0) { // Name
            // Predefined method calls and recurrence nodes get fixed icons and return before the
            // element type is examined.
            if (node.getNodeType() == ECallHierarchyWalkerNodeType.PREDEFINED_METHOD_CALL) {
                return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PMETHOD);
            } else if (node.getNodeType() == ECallHierarchyWalkerNodeType.RECCURENCE) {
                return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
            }
            if (elem instanceof RfModule) {
            	img = DVTImages.imageCache.getImage(slnLikeMode ? DVTImages.DESC_SLN_MODULE : DVTImages.DESC_E_MODULE);
            } else if (elem instanceof RfMethod) {
                img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
                RfMethod method = (RfMethod) elem;
                if (method.isTCM()) {
                    // Methods for which isTCM is true get the event overlay in the bottom-right
                    // corner of the method icon.
                    img = DVTImages.imageCache.getImage(new DecorationOverlayIcon(img, DVTImages.OVR_EVENT, IDecoration.BOTTOM_RIGHT));
                }
            } else if (elem instanceof RfStruct) {
                img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
            }
            if (!wrapper.getOverlayStatus()) {
                return img;
            }
        } else if (columnIndex == 2) { // Module (path)
            IResource res = null;
            // Predefined method calls show the plain module icon in the file column.
            if (node.getNodeType() == ECallHierarchyWalkerNodeType.PREDEFINED_METHOD_CALL) {
                return DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE);
            }
            if (node.getNodeType() == ECallHierarchyWalkerNodeType.METHOD_CALL) {
                // For a METHOD_CALL node the file comes from the enclosing layer rather than from
                // the called element.
                res = node.getEnclosingLayer().getFileAdapter();
            } else {
                res = elem.getFileAdapter();
            }
            if (res == null) {
                // Without a file, predefined elements still get the normal module icon and all
                // others the gray one.
                return elem.isPredefined()
                		? DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE)
                		: DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE_GRAY);
            } else {
				img = DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE);
                IContainer parent = res.getParent();
                // Walks up from the file's folder and stops at the project; the first linked
                // folder found switches to the linked icon, so for proj/a/b/x.e with folder a
                // linked, b is checked first, then a matches.
                while ((parent != null) && (!(parent instanceof IProject))) {
                    if (parent.isLinked()) {
                    	img = DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE_LINKED);
                        break;
                    }
                    parent = parent.getParent();
                }
                return img;
            }
        }
        // Columns other than 0 and 2 fall through to here with null.
        return img;
    }

    @SuppressWarnings({"deprecation", "restriction"})
	@Override
    public String getColumnText(final Object element, final int columnIndex) {
        String rbo = null;
        // This check is narrower than the one in getColumnImage: rows must be call hierarchy
        // wrappers, or the text is null.
        if (!(element instanceof AbstractCallHierarchyTreeElementWrapper)) {
            return rbo;
        }
        AbstractCallHierarchyTreeElementWrapper wrapper = (AbstractCallHierarchyTreeElementWrapper) element;
        Object rfElement = wrapper.getRfElement();
        if (!(rfElement instanceof ECallHierarchyWalkerNode)) {
            return rbo;
        }
        ECallHierarchyWalkerNode nodeElem = (ECallHierarchyWalkerNode) wrapper.getRfElement();
        if (nodeElem == null) {
            return rbo;
        }
        // Found
        if (highlightMatches && wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0) {
            setBoldFont(wrapper);
        }
        AbstractCallHierarchyTreeElementWrapper.WrapperKind type = wrapper.getWrapperKind();
        // Every wrapper kind listed shares one column layout; any other kind yields null.
        switch (type) {
            case RECURRENCE:
            case POTENTIAL:
            case ACTION_BLOCK:
            case OVERRIDE:
            case UPDATING:
            case MACRO:
            case NORMAL:
                switch (columnIndex) {
                    case 0: // Name
                        // Predefined method calls keep the bare label; other nodes take the form
                        // pkg::label when the prepend preference is on and the element is an
                        // RfMethod.
                        if (nodeElem.getNodeType() == ECallHierarchyWalkerNodeType.PREDEFINED_METHOD_CALL) {
                            rbo = nodeElem.getLabel();
                        } else if (PrefConst.isCallHierarchyPrependPackage() && nodeElem.getElement() instanceof RfMethod) {
                            // Only method nodes get the package prepended.
                            rbo = ((RfMethod) nodeElem.getElement()).getPackageName()
                                + "::" + nodeElem.getLabel();
                        } else {
                            rbo = nodeElem.getLabel();
                        }
                        break;
                    case 1: // Line
                        return nodeElem.getElementStartLine() + "";
                    case 2: // File Name
                        rbo = getFileName(nodeElem);
                        break;
                    case 3: // Comment
                        rbo = nodeElem.getComment();
                        if (rbo == null) {
                            return "";
                        }
                        // \R matches any line-break sequence, so multi-line comments fit on one
                        // row; text over 100 characters is then cut, so a 150-character comment
                        // becomes its first 100 characters plus "...".
                        rbo = rbo.replaceAll("\\R", " ");
                        if (rbo.length() > 100) {
                            return rbo.substring(0, 100) + "...";
                        }
                        return rbo;
                    default:
                        break;
                }
                break;
            default:
                rbo = null;
                break;
        }
        return rbo;
    }

    @Override
    public String getTextForSearch(Object element) {
        StringBuilder sb = new StringBuilder();
        sb.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
        return sb.toString();
    }

    /**
     * Returns the text of the specified column without highlighting matches
     *
     * @param element the tree node
     * @param column the column index
     * @return the column text, or an empty string if there is none
     */
    public String getTextUtil(final Object element, int column) {
        // The flag is cleared only around this call so the bold side effect in getColumnText is
        // skipped.
        highlightMatches = false;
        String ret = getColumnText(element, column);
        highlightMatches = true;
        if (ret == null) {
            return "";
        }
        return ret;
    }

    private String getFileName(ECallHierarchyWalkerNode elem) {
    	if (elem.getParserPath() == null) {
    		return "";
    	}
    	// The file name is the last "/"-separated segment of the path text, so a/b/c.e yields c.e.
    	String[] path = elem.getParserPath().toString().split("/");
    	return path[path.length - 1];
    }
}
