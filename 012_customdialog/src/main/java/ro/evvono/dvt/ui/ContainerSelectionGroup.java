/*
 * Builds an SWT composite with a label, an optional path field and a tree of projects and folders
 * below a root container. The inner content provider decides what the tree shows, using the three
 * show flags that the constructor stores. Selecting a tree node records it in fSelectedContainer.
 * When the path field exists, the selection also writes the node's root-relative path into the
 * field, and the field's modify listener then notifies the client listener; without the field, the
 * tree notifies the listener directly. getContainerFullPath reads the result back from the field
 * when there is one, otherwise from the tree selection.
 */
package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Lets the user pick a project or folder below a root container from a tree, or type its path when
 * new container names are allowed. The listener is told of every change of the selection.
 */
public class ContainerSelectionGroup extends Composite {

	private static final String DEFAULT_MESSAGE = "Enter or select the parent folder:";

	private final IContainer fRoot;
	private final Listener fListener;
	private final boolean fShowClosedProjects;
	private final boolean fShowFolders;
	private final boolean fShowDerived;
	/**
	 * Null unless new container names are allowed; its presence decides where getContainerFullPath
	 * reads from.
	 */
	private Text fContainerNameField;
	private TreeViewer fTreeViewer;
	/**
	 * The last tree selection, null when the selection is empty.
	 */
	private IContainer fSelectedContainer;

	/**
	 * @param root the container whose projects and folders are listed
	 * @param parent the parent composite
	 * @param listener told of each selection change, may be null
	 * @param allowNewContainerName whether a path may be typed, naming a folder that does not exist yet
	 * @param message the label above the selection, null for the default one
	 * @param showClosedProjects whether closed projects are listed
	 * @param showFolders whether the folders of the projects are listed, not only the projects
	 * @param showDerived whether derived folders are listed
	 */
	public ContainerSelectionGroup(IContainer root, Composite parent, Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, boolean showFolders, boolean showDerived) {
		super(parent, SWT.NONE);
		fRoot = root;
		fListener = listener;
		fShowClosedProjects = showClosedProjects;
		fShowFolders = showFolders;
		fShowDerived = showDerived;
		setLayout(new GridLayout());

		Label label = new Label(this, SWT.WRAP);
		label.setText(message == null ? DEFAULT_MESSAGE : message);
		if (allowNewContainerName) {
			fContainerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
			fContainerNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Every edit of the text, typed or set by a tree selection, passes its SWT event to
			// the listener.
			fContainerNameField.addListener(SWT.Modify, event -> notifyListener(event));
		}

		// SWT.SINGLE makes the first element of the selection the whole selection.
		fTreeViewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		fTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fTreeViewer.setContentProvider(new ContainerContentProvider());
		fTreeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because the content provider only yields IContainer members.
				return ((IResource) element).getName();
			}
		});
		fTreeViewer.addSelectionChangedListener(event -> {
			Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			fSelectedContainer = (IContainer) selected;
			// The field holds paths relative to the root. For example, with a root at "/p" and a
			// selected folder at "/p/src/gen", the field shows "src/gen", and getContainerFullPath
			// appends that text to the root again. A cleared selection leaves the field's text as
			// it is.
			if (fContainerNameField != null && fSelectedContainer != null) {
				// Setting the text notifies the listener through the modify listener.
				fContainerNameField.setText(fSelectedContainer.getFullPath().makeRelativeTo(fRoot.getFullPath()).toString());
			} else {
				notifyListener(null);
			}
		});
		// The input is set last, so the providers and listeners are already in place when the tree
		// is first filled.
		fTreeViewer.setInput(fRoot);
	}

	/**
	 * The full path of the chosen container: the typed path when new names are allowed, else the
	 * selected container; null when none is chosen.
	 */
	public IPath getContainerFullPath() {
		if (fContainerNameField != null) {
			String text = fContainerNameField.getText().trim();
			// Text that is blank after trimming counts as no choice. For example, with a root at
			// "/" and the text "proj/new", the result is "/proj/new", which may name a folder that
			// does not exist.
			return text.isEmpty() ? null : new Path(fRoot.getFullPath().toString()).append(text).makeAbsolute();
		}
		return fSelectedContainer == null ? null : fSelectedContainer.getFullPath();
	}

	private void notifyListener(Event event) {
		if (fListener != null) {
			// The tree branch passes null and gets a fresh Event. In both cases the group is set
			// as the widget, so the listener sees the group rather than the field as the source.
			Event changed = event != null ? event : new Event();
			changed.widget = this;
			fListener.handleEvent(changed);
		}
	}

	/**
	 * Lists open (or all) projects below the root and, when wanted, their folders.
	 */
	private class ContainerContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// The top level of the tree is the root's own children.
			return getChildren(input);
		}

		@Override
		public Object[] getChildren(Object parent) {
			List<IContainer> children = new ArrayList<IContainer>();
			// A closed project is still listed but is never asked for its members, so it shows no
			// children.
			if (parent instanceof IContainer && (!(parent instanceof IProject) || ((IProject) parent).isOpen())) {
				try {
					for (IResource member : ((IContainer) parent).members()) {
						// Files are never listed, and derived containers only when fShowDerived is
						// set.
						if (!(member instanceof IContainer) || (!fShowDerived && member.isDerived())) {
							continue;
						}
						// Projects appear wherever they are members, which decides
						// fShowClosedProjects; folders appear only with fShowFolders, so with that
						// flag off the tree lists projects alone.
						if (member instanceof IProject) {
							if (fShowClosedProjects || ((IProject) member).isOpen()) {
								children.add((IContainer) member);
							}
						} else if (fShowFolders) {
							children.add((IContainer) member);
						}
					}
				} catch (CoreException e) {
					// When reading the members fails, the error is logged and the children
					// collected so far are shown.
					DVTLogger.INSTANCE.logError(e);
				}
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((IResource) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Answered by building the full child list, so every expandable check reads the
			// members of the container.
			return getChildren(element).length > 0;
		}
	}
}
