/*
 * Finds, for an offset in a build config file, the properties whose top-level token covers that
 * offset and was read from this same file, and links to the file each property's value names.
 * detectHyperlinks maps the viewer's document to a file path and to candidate projects.
 * createHyperlinks walks each project's compacted properties, filters them and removes duplicate
 * targets by canonical path. One link is returned as is. Several links are folded into one choice
 * link that opens a filtered multi-select dialog, using LabelProvider for the labels.
 * createMultiHyperlink builds the same kind of dialog link from a list given by the caller.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Class used for detecting any hyperlinks inside of a BC file
 * 
 */
public class BuildConfigHyperlinkDetector extends AbstractHyperlinkDetector {
	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		// Documents not backed by a text file buffer get no links.
		ITextFileBuffer fileBuffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(textViewer.getDocument());
		if (fileBuffer == null) {
			return null;
		}

		IPath filePath = fileBuffer.getLocation();
		// The buffer location is a workspace path; for workspace files it is swapped for the file
		// system location so its canonical path can match token file names.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		if (file.exists()) {
			filePath = file.getLocation();
		}

		IProject[] projects;
		// A file outside the workspace, or in a closed project, is checked against every project.
		if (file.exists() && file.getProject() != null && file.getProject().isAccessible()) {
			projects = new IProject[] { file.getProject() };
		} else {
			projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		}
		return createHyperlinks(projects, region, filePath);
	}

	/**
	 * Detects hyperlinks from File given by a <code>path</code>
	 */
	public IHyperlink[] createHyperlinks(IProject[] projects, IRegion region, IPath filePath) {
		if (projects == null) {
			return null;
		}

		final List<IHyperlink> hyperlinks = new LinkedList<IHyperlink>();
		try {
			// Comparing canonical paths makes different spellings of the same file, such as
			// relative paths or ".." segments, compare equal.
			File file1 = filePath.toFile();
			if (file1 == null) {
				return null;
			}

			String originalFileCanonicalPath = file1.getCanonicalPath();
			if (originalFileCanonicalPath == null) {
				return null;
			}

			// Canonical target paths already linked, so two properties naming the same file give a
			// single link; the first in project and property order is kept.
			Set<String> referencedFiles = new HashSet<String>();
			for (IProject project : projects) {
				if (!project.isAccessible()) {
					continue;
				}

				List<BuildConfigProperty> properties = BuildConfigManager.getCompactedProperties(project);
				for (int i = 0; i < properties.size(); i++) {
					BuildConfigProperty property = properties.get(i);
					if (!(property.getAttribute("ATTRIBUTE_TOKEN") instanceof BuildConfigToken)) {
						continue;
					}
					BuildConfigToken pToken = (BuildConfigToken) property.getAttribute("ATTRIBUTE_TOKEN");

					// make a hyperlink based only on the first token
					if (pToken.getParentToken() != null) {
						continue;
					}
					// the region must lie inside the token
					if (region.getOffset() < pToken.getOffset() || region.getOffset() > pToken.getOffset() + pToken.getLength()) {
						continue;
					}

					String filename = pToken.getFilename();
					// The token must have been read from the file being edited, not from a file it
					// includes.
					if (filename == null || !originalFileCanonicalPath.equals(new File(filename).getCanonicalPath())) {
						continue;
					}

					String canonicalPathValue;
					// The value is tried first as a file in the project, then as a plain file
					// system path.
					IFile propertyFile = DVTFileUtils.getInstance().getFile(project, property.getValue());

					if (propertyFile != null && propertyFile.getLocation() != null) {
						canonicalPathValue = propertyFile.getLocation().toFile().getCanonicalPath();
					} else {
						canonicalPathValue = new File(property.getValue()).getCanonicalPath();
					}

					if (canonicalPathValue == null) {
						continue;
					}
					if (referencedFiles.contains(canonicalPathValue)) {
						continue;
					}

					// The path is recorded before createHyperlink, so a null link still blocks
					// later properties with the same target.
					referencedFiles.add(canonicalPathValue);
					IHyperlink hyperlink = createHyperlink(property, region, filePath, project);
					if (hyperlink != null) {
						hyperlinks.add(hyperlink);
					}
				}
			}
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}

		if (hyperlinks.isEmpty()) {
			return null;
		}
		if (hyperlinks.size() == 1) {
			return new IHyperlink[] { (hyperlinks.get(0)) };
		}
		// The choice link only exists when there are at least two children.
		return new IHyperlink[] { createChoiceHyperlink(hyperlinks) };
	}

	/**
	 * Repeats the token checks from createHyperlinks, which always pass for properties that reach
	 * here.
	 */
	private IHyperlink createHyperlink(final BuildConfigProperty property, IRegion region, IPath filePath, final IProject project) {
		if (!(property.getAttribute("ATTRIBUTE_TOKEN") instanceof BuildConfigToken)) {
			return null;
		}

		BuildConfigToken pToken = (BuildConfigToken) property.getAttribute("ATTRIBUTE_TOKEN");
		if (pToken.getParentToken() != null) {
			return null;
		}
		// File calls and attribute holders that are not workspace files open in the build config
		// editor; other kinds open with openFile.
		final boolean isDirSelected = (property.getKind() == BuildConfigProperty.CMD_FILE_CALL || property.getKind() == BuildConfigProperty.ATTRIBUTE_HOLDER);
		return new IHyperlink() {
			@Override
			public void open() {
				// The target is looked up again at open time, so it reflects the workspace as it
				// is when the link is clicked.
				IFile filterFile = DVTFileUtils.getInstance().getFile(project, property.getValue());
				if (isDirSelected) {
					if (filterFile != null) {
						DVTFileUtils.getInstance().openIFile(filterFile, 0, null);
					} else {
						DVTFileUtils.getInstance().openFileWithEditor(new File(property.getValue()), 0, "ro.evvono.dvt.ui.editor.BuildConfigEditor");
					}
				} else {
					if (filterFile != null) {
						DVTFileUtils.getInstance().openIFile(filterFile, 0, null);
					} else {
						DVTFileUtils.getInstance().openFile(new File(property.getValue()), 0);
					}
				}
			}

			public String getFilePath() {
				return property.getValue();
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				// The raw property value, which LabelProvider also shows as the row text in the
				// choice dialog.
				return property.getValue();
			}

			@Override
			public IRegion getHyperlinkRegion() {
				// Covers the whole token, not just the hovered offset.
				return new Region(pToken.getOffset(), pToken.getLength());
			}
		};
	}

	/**
	 * Opens a dialog listing the child links; each selected link is opened in the order getResult
	 * returns.
	 */
	protected IHyperlink createChoiceHyperlink(final List<IHyperlink> hyperlinks) {
		return new IHyperlink() {
			@Override
			public void open() {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new LabelProvider()) {
					@Override
					protected FilteredList createFilteredList(Composite parent) {
						FilteredList filteredList = super.createFilteredList(parent);
						filteredList.setFilterMatcher(new FilteredList.FilterMatcher() {
							private StringMatcher matcher;

							@Override
							public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
								// The typed pattern is wrapped in '*' on both sides before
								// matching, so for example "inc" is tried against the whole label.
								matcher = new StringMatcher('*' + pattern + '*', ignoreCase, ignoreWildCards);
							}

							@Override
							public boolean match(Object element) {
								// Matches against the same text the dialog shows: the link text,
								// or toString when that is null.
								return matcher.match(new LabelProvider().getText(element));
							}
						});
						return filteredList;
					}
				};
				dialog.setMessage("Select the files you want to open:");
				dialog.setElements(hyperlinks.toArray(new IHyperlink[hyperlinks.size()]));
				dialog.setMultipleSelection(true);

				// Cancel or closing the dialog opens nothing.
				if (dialog.open() == Window.OK) {
					Object[] result = dialog.getResult();
					if (result == null) {
						return;
					}
					for (Object object : result) {
						if (object == null) {
							continue;
						}
						IHyperlink resultHyperlink = (IHyperlink) object;
						resultHyperlink.open();
					}
				}
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return null;
			}

			@Override
			public IRegion getHyperlinkRegion() {
				// All children show under the first child's token region.
				return (hyperlinks.get(0)).getHyperlinkRegion();
			}
		};
	}

	/**
	 * {@link ILabelProvider} used by {@link ElementListSelectionDialog} for the multi-listed hyperlink.
	 * 
	 */
	public static class LabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			// Null for anything but a hyperlink; the listener methods and isLabelProperty keep no
			// state.
			if (!(element instanceof IHyperlink)) {
				return null;
			}
			IHyperlink hyperlink = (IHyperlink) element;
			String text = hyperlink.getHyperlinkText();
			if (text != null) {
				return text;
			}
			return hyperlink.toString();
		}
	}

  /**
   * Create a hyperlink that shows a list of files if activated.
   * The user can select any of the items and open their corresponding files.
   * @param listHyperlinks - child hyperlisks
   * @return a custom IHyperlink object
   */
  protected IHyperlink createMultiHyperlink(final List<IHyperlink> listHyperlinks) {
    // The list must not be empty, since getHyperlinkRegion reads its first element.
    return new IHyperlink() {
  
      @Override
      public IRegion getHyperlinkRegion() {
        return listHyperlinks.get(0).getHyperlinkRegion();
      }
  
      @Override
      public String getTypeLabel() {
        return null;
      }
  
      @Override
      public String getHyperlinkText() {
        return null;
      }
  
      @Override
      public void open() {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new LabelProvider()) {
          @Override
          protected FilteredList createFilteredList(Composite parent) {
            FilteredList rez = super.createFilteredList(parent);
            rez.setFilterMatcher(new FilteredList.FilterMatcher() {
              
              private StringMatcher matcher;
              
              @Override
              public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
                matcher = new StringMatcher( '*' + pattern + '*', ignoreCase, ignoreWildCards );
              }
              
              @Override
              public boolean match(Object element) {
                return matcher.match(new LabelProvider().getText(element));
              }
            });
            return rez;
          }
        };
        
        dialog.setMessage("Select the files you want to open:");
        dialog.setElements(listHyperlinks.toArray(new IHyperlink[listHyperlinks.size()]));
  
        
        dialog.setMultipleSelection(true);
        
        // Only OK goes on to open the selected links.
        if (dialog.open() != Window.OK) {
          return;
        }
        
        Object[] results = dialog.getResult();
        if (results == null) {
          return;
        }

        for (Object result : results) {
          if (result == null) {
            continue;
          }
          
          //go trough all the selected hyperlinks and make them open the corresponding file
          ((IHyperlink)result).open();
        }
      }
    };
  }
}
