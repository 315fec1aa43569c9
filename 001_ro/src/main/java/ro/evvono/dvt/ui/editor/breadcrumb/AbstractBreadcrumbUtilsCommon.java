/*
 * Shared breadcrumb helpers: an element sort, a check for breadcrumb-capable diagrams, and editor
 * tests deciding which breadcrumb mode applies. Implementers supply acceptance of elements, a
 * viewer id and input creation.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.design.DPFDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public interface AbstractBreadcrumbUtilsCommon {

	/**
	 * Returns a sorted copy and leaves the input collection untouched. Order is by name, then by
	 * declaration parser path with elements lacking one placed last, then by offset; for example
	 * two elements named clk declared in the same file are ordered by offset.
	 */
	static Collection<? extends IRfNamedElement> sortElements(
			Collection<? extends IRfNamedElement> elementsToSort) {
		Comparator<IRfNamedElement> nameComparator = (e1, e2) -> e1.getName().compareTo(e2.getName());
		Comparator<IRfNamedElement> pathComparator = (e1, e2) -> {
			ParserPath p1 = null, p2 = null;
			p1 = e1.getDeclaration() == null ? null : e1.getDeclaration().getParserPath();
			p2 = e2.getDeclaration() == null ? null : e2.getDeclaration().getParserPath();
			return p1 == null && p2 != null ? 1 : p1 != null && p2 == null ? -1 : p1 == null ? 0 : p1.compareTo(p2);
		};
		Comparator<IRfNamedElement> offsetComparator = (e1, e2) -> e1.getOffset() - e2.getOffset();
		List<IRfNamedElement> tempList = new ArrayList<>(elementsToSort);
		tempList.sort(nameComparator.thenComparing(pathComparator).thenComparing(offsetComparator));

		return tempList;
	}

	/**
	 * Checks whether a diagram supports breadcrumbs.
	 * 
	 * @param diagram the diagram we're inspecting
	 * 
	 * @return true if this diagram is a breadcrumb compatible one.
	 */
	static boolean isBreadcrumbDiagram(DDiagram diagram) {
		if (diagram instanceof DTopPathDiagram || diagram instanceof DPFDiagram || diagram instanceof ICHDiagram) {
			return true;
		}
		return false;
	}

	static boolean isVhBreadcrumbActive(DVTEditor editor) {
		if (editor == null)
			return false;

		// Utils of any other type count as inactive.
		AbstractBreadcrumbUtils vhBreadcrumbUtils = editor.getUtils(VHBreadcrumbViewer.class);
		if (!(vhBreadcrumbUtils instanceof VHBreadcrumbUtils)) return false;
		return ((VHBreadcrumbUtils) vhBreadcrumbUtils).isVerificationEditor(editor);
	}

	/**
	 * The VH breadcrumb takes precedence: when it is active for a verification editor, the design
	 * path is reported inactive whatever the path manager says.
	 */
	static boolean isDesignPathActive(DVTEditor editor) {
		if (editor == null)
			return false;

		if (isVhBreadcrumbActive(editor))
			return false;

		return DesignPathManager.getInstance().isRegionActive(editor);
	}

	boolean accepts(IRfBreadcrumbElement element);

	String getViewerId();

	BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean createItemDropDowns);

	/**
	 * Defaults to no serializer; getSerializer in AbstractBreadcrumbUtils returns this value.
	 */
	default IBreadcrumbSerializer createSerializer() {
		return null;
	}
}
