/*
 * Supplies breadcrumb behaviour for field and struct layers: finding their source location,
 * extending an input when a hyperlink target has a determinant, and turning a tree path into
 * segments. One shared instance is obtained through getInstance. locateElement can remove the last
 * segment from the list the caller passes in, so callers must expect that list to change.
 * Locations are built either from the named element through LSUtils or, for struct layers, from
 * the definition file and start line.
 */
package ro.evvono.edt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public class EVHBreadcrumbUtils extends EVHBreadcrumbUtilsCommon {

	private static EVHBreadcrumbUtils instance = null;
	private static final Object LOCK = new Object();

	/**
	 * The instance is created on the first call and reused on later calls.
	 */
	public static EVHBreadcrumbUtils getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new EVHBreadcrumbUtils();
			}
		}
		return instance;
	}

	public void prepareBreadcrumb(IDVTBreadcrumbHost viewer, IProject project, IRfVHBreadcrumbElement selection, BreadcrumbInput input) {

	}

	public void prepareBreadcrumbElement(IProject project, IRfVHBreadcrumbElement p, BreadcrumbInput input) {

	}

	@Override
	protected int getCursorOffset(IDVTBreadcrumbHost viewer) {
		// The viewer's default depth is used as the cursor offset.
		return viewer.getDefaultDepth();
	}

	@Override
	public Location locateElement(IRfVHBreadcrumbElement p, List<BreadcrumbSegment> input) {
		// Only field and struct layers can be located; any other element gives null.
		if (!(p instanceof RfFieldLayer) && !(p instanceof RfStructLayer))
			return null;

		RfNamedElement fp = (RfNamedElement)p.getNamedElement();

		if(p instanceof RfFieldLayer) {
			// A virtually positioned field is located from its named element directly, before any
			// check that the named element is non-null.
			if(isVirtuallyPositioned(p)) {
				return LSUtils.INSTANCE.getLocationFromNamedElement(fp);
			}

			if(fp == null) {
				return null;
			}

			RfStructLayer l = getStructLayer(fp);
			
			// With no enclosing struct layer, the last segment is removed from the caller's list
			// and the field's own location is used; an empty list is left as it is.
			if(l == null) {
				if(!input.isEmpty()) {
					input.remove(input.size() - 1);
				}
				return LSUtils.INSTANCE.getLocationFromNamedElement(fp);
			}

			// A field inside a predefined struct has no struct source to point at, so the last
			// segment is dropped and the field's own location is used; with no segments left to
			// drop, null is returned.
			if(l.getNamedElement() instanceof RfPredefinedStruct) {
				if(input.isEmpty()) {
					return null;
				} else {
					input.remove(input.size() - 1);
					return LSUtils.INSTANCE.getLocationFromNamedElement(fp);
				}
			}
			// For a field in an ordinary struct, the enclosing struct layer's definition is the
			// location.
			return layerLocation(l);
		}

		if(p instanceof RfStructLayer) {
			return layerLocation((RfStructLayer)p);
		}
		return null;
	}

	private Location layerLocation(RfStructLayer l) {
		// Goes from the definition file to its workspace file, then to a location at the layer's
		// start line and name, opened with the editor of the file's language kind. Null at any
		// missing step gives null.
		IRfFileDef df = l.getDefFile();

		if(df == null) {
			return null;
		}

		IFile s = (IFile)df.getAdapter(IResource.class);

		if(s == null) {
			return null;
		}

		return DVTFileUtils.getInstance().toLocation(s, l.getStartLine(), l.getName(), df.getLanguageKind().EDITOR_ID);
	}

	@Override
	public void collectSegments(List<IRfBreadcrumbElement> mergedPath, Object object) {
		// Objects that are not breadcrumb elements are skipped without adding anything.
		if (!(object instanceof IRfBreadcrumbElement))
			return;
		mergedPath.add((IRfBreadcrumbElement)object);
	}

	@Override
	public String formatElementPath(IRfVHBreadcrumbElement el) {
		// The label is computed against the project that LSManager reports, not a project passed
		// in.
		return getLabelProvider().getText(getElementWrapper(LSManager.INSTANCE.getIProject(), el));
	}

	@Override
	public BreadcrumbInput updateInput(IProject project, BreadcrumbInput inputPath, IRfNamedElement p, IRegion region, UpdateBreadcrumbContext ctx) {
		// A field only extends the breadcrumb when the hyperlink context is a type definition.
		if (p instanceof RfField && !UpdateBreadcrumbContext.HYPERLINK_TYPE_DEF.equals(ctx)) 
			return null;

		Determinant datoidEditabil = null;
		if (p instanceof IRfAssociatedType)
			datoidEditabil = ((IRfAssociatedType)p).getAssociatedTypeDeterminant();
		
		// For an element that is both, the type's own determinant replaces the associated-type
		// determinant.
		if (p instanceof RfType) 
			datoidEditabil = ((RfType)p).getDeterminant();
		
		if (datoidEditabil == null) 
			return null;

		// The new input repeats the given path and appends the child found by that determinant.
		RfDefElement result = findChildByDeterminant(datoidEditabil, inputPath, project);
		
		if (result == null)
			return null;
		
		BreadcrumbInput input = new BreadcrumbInput(project, inputPath, getSerializer());
		input.append(result);
		return input;
	}
	
	@Override
	public List<BreadcrumbSegment> getTreeSegments(TreePath treePath, boolean ignoreDerivedTypes) {
		// A null path or a leaf that is not a breadcrumb element gives an empty list.
		if(treePath == null || !(treePath.getElement() instanceof IRfBreadcrumbElement)) {
			return Collections.emptyList();
		}

		List<IRfVHBreadcrumbElement> elements = TreePathUtils.collectVHBreadcrumbElements(treePath, ignoreDerivedTypes);

		if(elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}

		List<BreadcrumbSegment> result = new ArrayList<BreadcrumbSegment>();

		elements.forEach(p -> {
			// Named elements are replaced by their declaration, so each segment refers to where
			// the element is declared.
			if (p instanceof IRfNamedElement)
				p = (IRfVHBreadcrumbElement) ((IRfNamedElement)p).getDeclaration();

			result.add(new BreadcrumbSegment(p));
		});
		return result;
	}
}
