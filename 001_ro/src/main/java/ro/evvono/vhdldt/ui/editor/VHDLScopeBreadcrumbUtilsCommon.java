package ro.evvono.vhdldt.ui.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.DummyScopeBCElement;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;

/**
 * Maps a caret offset to the innermost VHDL scope element. Builds the segment path from the nature
 * segment down to that element.
 */
public abstract class VHDLScopeBreadcrumbUtilsCommon extends ScopeBreadcrumbUtils {
	/**
	 * lastElement, lastLine and lastFile hold the previous answer, so caret moves within one line
	 * of the same file skip the search.
	 */
	private IRfBreadcrumbElement lastElement;

	private int lastLine;

	private RfFileDef lastFile;
	/**
	 * One shared segment for the VHDL nature, placed first in every path.
	 */
	private static final BreadcrumbSegment natureSegment = new BreadcrumbSegment(new DummyScopeBCElement(
			"ro.evvono.vhdldt.VhdlNature"));

	@Override
	public IRfBreadcrumbElement findElementAt(ITextEditor editor, int offset,
			boolean force) {
		// Any failure yields null. A ConcurrentModificationException is dropped without logging,
		// while other exceptions are logged.
		try {
			// find the project
			IProject project = findProject(editor);
			if (project == null) {
				return null;
			}

			// Element lookup is gated per project by this feature check. When the check fails, no
			// element is reported.
			boolean valid = DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C");
			if (!valid) {
				return null;
			}

			// find the RF project
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			// find the file
			Object o = editor.getAdapter(IResource.class);
			if (o == null) {
				return null;
			}

			IFile file = (IFile) o;

			// get the document
			IDocument document = DVTFileUtils.getInstance().getDocument2(editor);
			if (document == null) {
				return null;
			}

			// An offset equal to the length is still accepted, for a caret at the very end of the
			// text.
			int textLength = document.getLength();

			// reject invalid offsets
			if (offset < 0 || offset > textLength) {
				return null;
			}

			// find the file
			RfFileDef vhdlFile = rfProject.getFile(file);
			if (vhdlFile == null) {
				return null;
			}

			// find the line
			int currentLine = document.getLineOfOffset(offset);

			// do not recompute if we have the same response
			if (force == false && currentLine == lastLine
					&& vhdlFile == lastFile && lastElement != null) {
				// The file is compared by identity, and force always bypasses this shortcut.
				return lastElement;
			}

			// cache for fast access
			lastLine = currentLine;
			lastFile = vhdlFile;

			// get the children and find the parent
			Collection<RfDefElement> children = null;

			children = vhdlFile.getChildren();
			if (children == null || children.isEmpty()) {
				// A file with no children, or with no enclosing child found, is its own scope.
				lastElement = vhdlFile.getNamedElement();
				return lastElement;
			}

			// The top level is searched in a copy of the children list.
			RfDefElement parent = findEnclosingElement(offset, null,
					new ArrayList<RfDefElement>(children));

			if (parent == null) {
				lastElement = vhdlFile.getNamedElement();
				return lastElement;
			}

			// do not return the def
			lastElement = parent.getNamedElement();

			return lastElement;
		} catch (ConcurrentModificationException cme) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Identifies the smallest enclosing element for theVHDL scope. This is a
	 * class method which is called recursively. The initial parent is set to
	 * null and the initial collection should be the 'vhdl file' children
	 *
	 * @param offsetPos
	 *            the offset/caret position of the breadCrumb
	 * @param initialParent
	 *            the original one
	 * @param vhdlElements
	 *            the collection of VHDL elements where we should look for the
	 *            lower parent
	 * @return the smallest enclosing element (parent) of the document position,
	 *         or null if the search failed
	 */
	private RfDefElement findEnclosingElement(int offsetPos,
			RfDefElement initialParent, Collection<RfDefElement> vhdlElements) {
		try {
			if (vhdlElements == null) {
				return initialParent;
			}

			RfDefElement[] children = vhdlElements.toArray(new RfDefElement[vhdlElements.size()]);

			// search from the end
			// go in strides to search more quickly
			int stride = Math.max(100, children.length / 100);

			// Stride is at least 100. For example, 50 children give no uncle at all, so the scan
			// is linear, while 20000 children give a stride of 200.
			for (int i = children.length - 1; i >= 0; i--) {
				// get the 'uncle' for stride-ing
				RfDefElement uncle = null;
				if (i - stride >= 0) {
					uncle = children[i - stride];
				}

				// if we have an uncle and the children of the initialParent is the
				// same as the initialParent's uncle's children then continue
				// looking with this parent: we have the parent candidate
				if (uncle != null && uncle.getChildren() == vhdlElements) {
					// An uncle whose children are the list being searched is passed over.
					continue;
				}

				// if this uncle starts after the offset then we should continue
				// parsing earlier
				if (uncle != null && uncle.getStartOffset() > offsetPos) {
					// Together with the loop's decrement, this jumps stride+1 places, for example
					// from 350 to 249. This relies on siblings being ordered by start offset, so
					// everything skipped starts after the offset.
					i -= stride;

					continue;
				}

				RfDefElement child = children[i];
				// Recursing into a child whose children are the very list being searched would
				// never end.
				if (child.getChildren() == vhdlElements) {
					continue;
				}

				// skip elements that do not form a breadcrumb scope
				if (accepts((IRfBreadcrumbElement) child.getNamedElement()) == false) {
					continue;
				}

				// end offset was lower then beginning offset, we no longer
				// have a match on the position
				if (child.getEndOffset() != -1 && child.getEndOffset() < offsetPos) {
					// Scanning backwards, the first accepted sibling that ends before the offset
					// stops the search. An end offset of -1 never stops it.
					break;
				}

				// Below the top level, a match must lie wholly inside the current parent. The
				// first match from the end, the last-starting one, is searched next.
				if (child.getStartOffset() <= offsetPos
						&& (initialParent == null
								|| initialParent.containsOffset(child.getStartOffset()) 
								&& initialParent.containsOffset(child.getEndOffset()))) {
					initialParent = child;

					// if there are any children for this one, search in them
					// since they are under offsetPos
					return findEnclosingElement(offsetPos, initialParent,
							initialParent.getChildren());
				}
			}

		} catch (Exception e) {
			// An error discards any parent found so far.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		// With no deeper match, the parent found so far is the answer. At the top level that is
		// null.
		return initialParent;
	}

	private IProject findProject(ITextEditor editor) {
		if (editor == null) {
			return null;
		}

		IEditorInput input = editor.getEditorInput();
		if (input == null) {
			return null;
		}

		// Only inputs that adapt to IFile yield a project.
		Object data = input.getAdapter(IFile.class);
		if (data == null) {
			return null;
		}

		IFile file = (IFile) data;

		return file.getProject();
	}

	/**
	 * Returns an empty list when the file, project or RF project is missing. Returns null for a
	 * predefined project, or when a predefined library lies on the path.
	 */
	@Override
	protected List<BreadcrumbSegment> getSegments(AbstractBreadcrumbConfiguration config) {

		List<BreadcrumbSegment> segments = new ArrayList<BreadcrumbSegment>();

		IFile file = ((ScopeBreadcrumbConfiguration) config).getFile();
		if (file == null) {
			return segments;
		}

		// get the project
		IProject project = file.getProject();
		if (project == null) {
			return segments;
		}

		// get the RfProject
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return segments;
		}

		// never get segments for predefined 
		if (RfProject.isPredefined(rfProject.getName())) {
			return null;
		}

		if (!(config instanceof ScopeBreadcrumbConfiguration)) {
			return segments;
		}

		// get the element from this editor
		IRfBreadcrumbElement element = ((ScopeBreadcrumbConfiguration)config).getBreadcrumbElement();
		// With no element, the path is only the nature segment, then the file's library when the
		// file and library are known.
		if (element == null) {
			// get the file
			RfFileDef vhdlFile = rfProject.getFile(file);

			// add the file and project segments

				segments.add(natureSegment);
				if (vhdlFile == null) {
					// add the segments but not the Library
					return segments;
				}

				RfLibrary lib = vhdlFile.getEnclosingLibrary();
				if (lib != null) {
					segments.add(new BreadcrumbSegment(lib));
				}

			return segments;
		}

		// iterate the scopes of this element up to the FileDef
		while (element != null) {
			// if this is an 'RfDefElement' get its NamedElement
			if (element instanceof RfDefElement) {
				// Def elements are unwrapped, so the segment shows the named element.
				element = ((RfDefElement) element).getNamedElement();
			}
			
			if (element instanceof RfLibrary) {
			    if (((RfLibrary)element).isPredefined()) {
			        return null;
			    }
			}
			
			// Same kinds as accepts, plus libraries.
			if ((element instanceof RfLibrary)
					|| (element instanceof RfPackage)
					|| (element instanceof RfPackageBody)
					|| (element instanceof RfEntity)
					|| (element instanceof RfType)
					|| (element instanceof RfTypeBody) 
					|| (element instanceof RfFunction)
					|| (element instanceof RfBlock) 
					|| (element instanceof RfComponent)
					|| (element instanceof RfConfiguration) 
					|| (element instanceof RfInstance)) {
				BreadcrumbSegment segment = new BreadcrumbSegment(element);

				segments.add(segment);
			}

			// The walk stops at the first enclosing scope that is not a breadcrumb element.
			IRfScopeElement parent = element.getEnclosingScope();
			if (parent instanceof IRfBreadcrumbElement) {
				element = (IRfBreadcrumbElement) parent;
			} else {
				break;
			}
		}

    	segments.add(natureSegment);
		// Segments were collected from the innermost outward. Reversing puts the nature segment
		// first.
		Collections.reverse(segments);

		return segments;
	}
	
	/**
	 * Libraries are left out here, so they are never chosen as the element at an offset.
	 */
	@Override
	public boolean accepts(IRfBreadcrumbElement element) {
		if((element instanceof RfPackage)
				|| (element instanceof RfPackageBody)
				|| (element instanceof RfEntity)
				|| (element instanceof RfType)
				|| (element instanceof RfTypeBody) 
				|| (element instanceof RfFunction)
				|| (element instanceof RfBlock) 
				|| (element instanceof RfComponent)
				|| (element instanceof RfConfiguration) 
				|| (element instanceof RfInstance)){
			
			return true;
		}
		else
			return false;
	}
}
