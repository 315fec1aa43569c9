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

public class BuildConfigHyperlinkDetector extends AbstractHyperlinkDetector {
  /**
   * Detect in the text viewer the links given the Build Config details 
   */
  @Override
  public IHyperlink[] detectHyperlinks( ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    
    ITextFileBuffer fileBuffer =  FileBuffers.getTextFileBufferManager().getTextFileBuffer(textViewer.getDocument());
    IProject projs[] = null;
    // Documents without a file buffer cannot be mapped to a path, so no links are offered.
    if (fileBuffer == null) {
      return null;
    }
    //get the full path of current open editor
    IPath fileLocPath = fileBuffer.getLocation();
    
    //get the IProject object for current open editor
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(fileLocPath);
    // Prefer the workspace resource location when the file is in the workspace; otherwise keep the
    // raw buffer location.
    if(file.exists() == true) {
      fileLocPath = file.getLocation();
    }
    
    //try to filter only projects that are related to the current file opened in the editor
    if(file.exists() == true && file.getProject() != null && file.getProject().isAccessible()) {
      projs = new IProject[1];
      projs[0] = file.getProject();
    } else {
      projs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    }
    
    return createHyperlinks(projs, region, fileLocPath);
  }
  
  /**
   * Creates hyperlinks for all Build Configs inside all the supplied projects.
   * The function considers that hyperlinks are created only in files matching the path provided
   * as the last parameter.
   * @param projs - projects where the builder will search for Build Configs files. If null, null is returned.
   * @param region - Information about where the cusror last clicked event happened
   * @param filePath - IPath instance - absolute path of the file to consider when creating hyperlinks.
   * @return - a array of hyperlinks or null if no match
   */
  public IHyperlink[] createHyperlinks(IProject projs[], IRegion region, IPath filePath) {
    
    if(projs == null) {
      return null;
    }
    
    // Any exception below is logged, and the links gathered before it are still returned.
    List<IHyperlink> listHyperlinks = new LinkedList<IHyperlink>();
    try {
      File f = filePath.toFile();
      if( f == null) {
        return null;
      }
      
      // Canonical paths are compared so that different spellings of the same file still match.
      String canonicalPath = f.getCanonicalPath();
      if(canonicalPath == null) {
        return null;
      }
      
      // Canonical targets already linked, so one file is offered once even when several properties
      // point to it.
      Set<String> set = new HashSet<String>();
      
      for(IProject proj : projs) {
        if(proj.isAccessible() == false) {
          continue;
        }
        List<BuildConfigProperty> props = BuildConfigManager.getBuildConfigProperties(proj);
        
        for(int i = 0 ; i < props.size() ; i++) {
          //look at all properties all the Build Config files
          BuildConfigProperty prop = props.get(i);
          // Properties that have no token carry no text position and cannot be linked.
          if( prop.getAttribute("ATTRIBUTE_TOKEN") instanceof BuildConfigToken == false) {
            continue;
          }
          BuildConfigToken bcToken = (BuildConfigToken) prop.getAttribute("ATTRIBUTE_TOKEN");
          if(bcToken.getParentToken() != null) {
            //not a top level token - ignore this
            continue;
          }
          
          //check if the supplied token is in the region supplied by the cursor click event(it contains the offset)
          if(bcToken.getOffset() > region.getOffset() || ((bcToken.getOffset() + bcToken.getLength()) < region.getOffset())) {
            continue;
          }
          
          if(bcToken.getFilename() == null) {
            //token does not belong to any file
            continue;
          }
          
          //check if this token belongs to the supplied files
          if(canonicalPath.equals((new File(bcToken.getFilename())).getCanonicalPath()) == false) {
            continue;
          }
          
          // Resolve the value as a project resource first; otherwise treat it as a plain
          // filesystem path.
          IFile ifile = DVTFileUtils.getInstance().findFile(proj, prop.getValue());
          
          String canonPath = null;
          
          if(ifile != null && ifile.getLocation() != null) {
            canonPath = ifile.getLocation().toFile().getCanonicalPath();
          } else {
            canonPath = (new File(prop.getValue())).getCanonicalPath();
          }
          
          
          
          if(canonPath == null) {
            continue;
          }
          
          if(set.contains(canonPath) == true) {
            //hyperlink to this property value was already added
            continue;
          }
          set.add(canonPath);
          IHyperlink hyperlink = createHyperlink(prop, region, filePath, proj);
          if(hyperlink != null) {
            listHyperlinks.add(hyperlink);
          }
        }
      }//end for all projects
    } catch (Exception  e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    // Returns null, not an empty array, when nothing matches.
    if(listHyperlinks.isEmpty() == true) {
      return null;
    }
    
    // A single match is returned directly; several are wrapped into one link that opens a chooser.
    if(listHyperlinks.size() == 1) {
      IHyperlink[] resArr = new IHyperlink[1];
      resArr[0] = listHyperlinks.get(0);
      return resArr;
    }
    
    IHyperlink multiHyperlink = createMultiHyperlink(listHyperlinks);
    IHyperlink[] resMultiArr = new IHyperlink[1];
    
    resMultiArr[0] = multiHyperlink;
    
    return resMultiArr;
  
  }
  
  /**
   * Create a hyperlink object that will open the file specified by the property value when activated.
   * The hyperlink bounds are those of the property token.
   * @param prop - Build Config Property object
   * @return A hyperlink object or null.
   */
  private IHyperlink createHyperlink(final BuildConfigProperty prop, final IRegion region, IPath filePath, final IProject proj) {
    if(!(prop.getAttribute("ATTRIBUTE_TOKEN") instanceof BuildConfigToken)) {
      return null;
    }
    final BuildConfigToken propToken = (BuildConfigToken) prop.getAttribute("ATTRIBUTE_TOKEN");
    
    if(propToken.getParentToken() != null) {
      //not creating a hyperlink here since this is not a top level token
      return null;
    }
    
    //external files of these kinds are opened with the build config editor
    final boolean isSpecialKind = (prop.getKind() == 12 || prop.getKind() == 17);
    
    // The region is the token span, not the click region that was passed in.
    return new IHyperlink() {

      @Override
      public IRegion getHyperlinkRegion() {
        return new Region(propToken.getOffset(), propToken.getLength());
      }

      @Override
      public String getTypeLabel() {
        return null;
      }

      @Override
      public String getHyperlinkText() {
        return prop.getValue();
      }

      @Override
      public void open() {
        IFile ifile = DVTFileUtils.getInstance().findFile(proj, prop.getValue());
        
        // Workspace files always open with the default editor; only external files depend on the
        // kind.
        if(isSpecialKind) {
          if(ifile != null) {
            DVTFileUtils.getInstance().openEditor(ifile, 0, null);
          } else {
            DVTFileUtils.getInstance().openEditor(new File(prop.getValue()), 0, "ro.evvono.dvt.ui.editor.BuildConfigEditor");
          }
        } else {
          if(ifile != null) {
            DVTFileUtils.getInstance().openEditor(ifile, 0, null);
          } else {
            DVTFileUtils.getInstance().openEditor(new File(prop.getValue()), 0);
          }
        }
      }
      
      @Override
      public String getFilePath() {
        return prop.getValue();
      }

    };
  }
  
  /**
   * Create a hyperlink that shows a list of files if activated.
   * The user can select any of the items and open their corresponding files.
   * @param listHyperlinks - child hyperlisks
   * @return a custom IHyperlink object
   */
  protected IHyperlink createMultiHyperlink(final List<IHyperlink> listHyperlinks) {
    return new IHyperlink() {
  
      @Override
      public IRegion getHyperlinkRegion() {
        // All merged links share the same click region, so the first link's region stands for the
        // group.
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
                // Wrapping the pattern in '*' matches the typed text anywhere in the label, not
                // just as a prefix.
                matcher = new StringMatcher( '*' + pattern + '*', ignoreCase, ignoreWildCards );
              }
              
              @Override
              public boolean match(Object element) {
                return matcher.match(a.getLabelProvider().getText(element));
              }
            });
            return rez;
          }
        };
        
        dialog.setMessage("Select the files you want to open:");
        dialog.setElements(listHyperlinks.toArray(new IHyperlink[listHyperlinks.size()]));
  
        
        dialog.setMultipleSelection(true);
        
        // Nothing is opened if the dialog is cancelled.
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
  
  /**
   * Minimal provider that labels hyperlinks by their text; it has no listeners, images or state to
   * dispose.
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
      // Falls back to toString when a link has no text, so every entry gets a label; elements that
      // are not hyperlinks get null.
      if(element instanceof IHyperlink) {
        String string = ((IHyperlink)element).getHyperlinkText();
        if(string != null) return string;
        return ((IHyperlink)element).toString();
      }
      return null;
    }
  }
}
