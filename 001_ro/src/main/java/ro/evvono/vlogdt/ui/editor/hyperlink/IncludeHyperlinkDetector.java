/*
 * Finds the `include directive under the cursor in a Verilog editor and turns it into "jump to
 * included file" hyperlinks. detectHyperlinks resolves the editor's file and project, then
 * findHyperlinks reads the include argument into the textBuilder field. findFileHyperlinks first
 * looks for a matching included file instance in the preprocessed design, using
 * findIncludedInstance and pathsMatch, which read that same field. Only when that yields nothing
 * does findHyperlinks build a single hyperlink from the raw or macro-expanded argument text, so
 * findHyperlinks must fill textBuilder before findIncludedInstance runs.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.ui.editor.pathmanager.DPMListenerManager;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * This class is responsible for creating `include... hyperlinks for Verilog.
 */
public class IncludeHyperlinkDetector implements IHyperlinkDetector 
{
  /**
   * Source of the file and project in detectHyperlinks; the jump actions also use it to pick a
   * DVTEditor and to read the design path element path.
   */
  private ITextEditor editor;
  //Text collected at the hyperlink offset
  private DVTStringBuilder textBuilder;
  
  /**
   * Leaves editor null, so detectHyperlinks returns null for detectors built this way;
   * findHyperlinks can still be called directly.
   */
  public IncludeHyperlinkDetector()
  {
  }
  
  public IncludeHyperlinkDetector(ITextEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) 
  {
    // Null rather than an empty array is how an IHyperlinkDetector reports that there are no
    // hyperlinks.
    if(region == null || editor == null)
      return null;

    IDocument document = textViewer.getDocument();
    
    IEditorInput edInput = editor.getEditorInput();
    if(edInput == null)
      return null;
    
    // Only inputs that adapt to a workspace IFile get hyperlinks, because the project and the
    // design lookups need that file.
    IFile file = edInput.getAdapter(IFile.class);
    if(file == null)
      return null;
    
    IProject project = file.getProject();
    if(project == null)
      return null;
    
    return findHyperlinks(project, document, file, region);
  }
  
  public IHyperlink[] findHyperlinks(IProject project, IDocument document, IFile file, IRegion region)
  {
    if(region == null)
      return null;
    
    int start = region.getOffset();
    textBuilder = new DVTStringBuilder();
    // Fills textBuilder with the text found at the include; a null or zero-length region means
    // there is nothing to link.
    IRegion hyperlinkRegion = DVTDocumentUtils.findIncludeRegion(document, start,textBuilder);
    
    if(hyperlinkRegion==null)
      return null;
    if(hyperlinkRegion.getLength()==0)
      return null;
    
    // Hyperlinks resolved through the design win; the text-based fallback below runs only when
    // none are found.
    IDVTHyperlink[] fileHyperlinks = findFileHyperlinks(file, project, hyperlinkRegion);
    
    if(fileHyperlinks!=null)
      return fileHyperlinks;
    
    String filePath = textBuilder.toString();
    
    // When the collected text is just the directive keyword, there is no file name to resolve.
    if(filePath.equals("`include"))
      return null;
    
    // A leading backtick means the argument is a macro use, so it is expanded against the project
    // before use; a VlogException gives no hyperlink.
    if (filePath.startsWith("`"))
    {
      RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
      try
      {
        filePath = MacroExpander.expand(
          new MacroScanner(),
          new NullProgressMonitor(),
          null,
          filePath,
          vlogProject,
          "__dftl_partition_content_type",
          Integer.MAX_VALUE,
          -1,
          null,
          false,
          true);
      }
      catch (VlogException e)
      {
        return null;
      }
    }
    
    if(filePath==null)
      return null;
    
    // Surrounding quotes are dropped only when both ends have one, e.g. ` "inc/defs.vh" ` trims to
    // "inc/defs.vh" and then becomes inc/defs.vh.
    filePath = filePath.trim();
    if(filePath.startsWith("\"") && filePath.endsWith("\""))
      filePath = filePath.substring(1, filePath.length()-1);      
    
    // A final copy is needed because filePath is reassigned above and the anonymous Action
    // captures it.
    final String finalPath = filePath;
    
    Action action = new Action() 
    {
      @Override
      public void run() 
      {
        VlogFileUtils.getInstance().onFileChanged(project, finalPath, 1);
      }
      
      @Override
      public String getPath() 
      {
        return finalPath;
      }
    };
    
    ActionHyperlink hyperlink = new ActionHyperlink(hyperlinkRegion, action, DVTHyperlinkMessages.jumpToIncludedFile);
    return new IHyperlink[]{hyperlink};
  }
  
  /**
   * Returns hyperlinks to the included files matching the `include found at the region. The included
   * instance is searched in the file's design path instance if there is one, else in all the instances
   * of the file under the project's top file instance.
   */
  private IDVTHyperlink[] findFileHyperlinks(IFile file,
      IProject project, IRegion region) 
  {      
    // When the design path provider has an instance for this file, only that instance is searched,
    // giving at most one hyperlink.
    VlogFileInstance fileInstance = (VlogFileInstance)VlogDesignPathProvider.getInstance().loadFileInstance(file,true);
    List<IDVTHyperlink> hyperlinks = new ArrayList<IDVTHyperlink>();
    
    if(fileInstance!=null)
    {
      fileInstance = findIncludedInstance(fileInstance, region);
      //Analyze the fileinstance only if there is a `include statement in context that has the hyperlinkRegion in scope
      if(fileInstance==null)
        return null;
      String hyperlinkText = fileInstance.getParserPath().path;
      ActionHyperlink hyperlink = createJumpHyperlink(fileInstance, hyperlinkText, project, region);
      hyperlinks.add(hyperlink);
      
      if(hyperlinks.isEmpty())
        return null;
      
      return (hyperlinks.toArray(new IDVTHyperlink[hyperlinks.size()]));
    }
    
    // Otherwise every occurrence of this file in the project's preprocessed design is searched,
    // starting from the top file instance.
    RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
      
    //If there is no vlog project return null
    if(vlogProject == null)
      return null;
    
    fileInstance = vlogProject.getPreprocessingTable().getTopFileInstance();
      
    //If there is no top file instance return null
    if(fileInstance == null)
      return null;
    
    ParserPath parserPath = vlogProject.resource2parser(file);
      
    if(parserPath == null)
      return null;
    
    // A file reached along several include chains has several instances here; each one with a
    // matching `include adds its own hyperlink.
    List<VlogFileInstance> includerInstances = fileInstance.getFileInstances(parserPath);
      
    if(includerInstances==null)
      return null;
    
    for (VlogFileInstance verilogFileInstance : includerInstances)
    {
      // Instances that have no include matching the text and region are skipped.
      fileInstance = findIncludedInstance(verilogFileInstance, region);
      
      if(fileInstance==null)
        continue;
      
      parserPath = fileInstance.getParserPath();
      
      if(parserPath==null)
        continue;
      
      String hyperlinkText = parserPath.path;
      
      ActionHyperlink hyperlink = createJumpHyperlink(fileInstance, hyperlinkText, project, region);
      
      hyperlinks.add(hyperlink);
    }
    
    if(hyperlinks.isEmpty())
      return null;
    
    return hyperlinks.toArray(new IDVTHyperlink[hyperlinks.size()]);
  }
  
  /**
   * This will create an ActionHyperlink that when called will update the VlogDesignPathProvider data,
   * jump to the path attribute and then update the DesignPathManager data
   */
  private ActionHyperlink createJumpHyperlink(final VlogFileInstance fileInstance, final String path, final IProject project,IRegion hyperlinkRegion)
  {
    // A null path or project gives no hyperlink.
    if(path==null || project==null)
      return null;
    
    Action action = new Action() 
    {
      @Override
      public void run() 
      {
        // Editors that are not a DVTEditor are passed to onFileOpened as null.
        DVTEditor dvtEditor = (editor instanceof DVTEditor) ? (DVTEditor)editor : null;
        
        // The provider records which included instance was chosen before the path is passed to
        // onFileChanged, and the design path refresh runs last.
        VlogDesignPathProvider.getInstance().onFileOpened(project, dvtEditor, fileInstance, path);
        
        VlogFileUtils.getInstance().onFileChanged(project, path, 1);
        
        updateDesignPath(fileInstance, project);
      }
      
      /**
       * Gets the active DVTEditor and updates the design path using VlogDesignPathProvider and DesignPathManager
       */
      private void updateDesignPath(VlogFileInstance fileInstance, IProject project)
      {
        // The refresh targets the active editor after the jump, but the element path is read from
        // this detector's own editor, which holds the `include.
        DVTEditor activeEditor = DVTFileUtils.getInstance().getActiveEditor2();
        
        if(!(activeEditor instanceof DVTEditor))
          return;
        
        ElementPath keyPath = DesignPathManager.getInstance().getElementPath((IDVTBreadcrumbTextHost)IncludeHyperlinkDetector.this.editor);
        
        if(keyPath==null)
          return;
        
        // The selected parser path is stored under the key path before the design path manager is
        // told to redraw with that key.
        VlogDesignPathProvider.getInstance().onPathSelected(project, keyPath, fileInstance.getParserPath().toString());
        
        DVTEditor designPathEditor = activeEditor;
        // Activates the region tree, updates the path, raises the update objection, then forces
        // listeners to refresh, in that order.
        DesignPathManager.getInstance().setRegionTreeActive(designPathEditor, true);
        DesignPathManager.getInstance().updatePath(designPathEditor, keyPath);
        ObjectionManager.getInstance().raise(Objection.DESIGN_PATH_MANAGER_UPDATE);
        DPMListenerManager.INSTANCE.notifyListeners(designPathEditor, DPMNotification.DPMNotificationKind.FORCE_UPDATE);
      }

      @Override
      public String getPath() 
      {
        return path;
      }
    };
    
    return new ActionHyperlink(hyperlinkRegion, action, DVTHyperlinkMessages.jumpToIncludedFile);
  }
  
  /**
   * Returns the first instance included by the given instance whose parser path ends like the text
   * in textBuilder and whose including offset lies inside the region, or null.
   */
  private VlogFileInstance findIncludedInstance(VlogFileInstance instance, IRegion includeStatementRegion)
  {
    if(instance == null || includeStatementRegion==null)
      return null;
    
    IPath path = Path.fromOSString(textBuilder.toString());
    if(path==null)
      return null;
    
    VlogFileInstance result = null;
    
    for (VlogFileInstance includedInstance : instance.getIncludedInstances())
    {
      IPath includedPath = Path.fromOSString(includedInstance.getParserPath().path);
      if(includedPath==null)
        continue;
      
      VlogIncludingScope includingScope = includedInstance.getIncludingScope();
      if(includingScope==null)
        continue;
      
      // The offset check keeps two includes of the same file apart, because each included instance
      // keeps the offset of its own `include.
      boolean inScope = DesignPathManager.getInstance().containsOffset(includeStatementRegion, includingScope.getIncludingOffset());
      if(pathsMatch(includedPath, path) && inScope)
      {
        result = includedInstance;
        break;
      }
    }
    
    return result;
  }
  
  // Compares the trailing segments of both paths, up to the length of the shorter one
  private boolean pathsMatch(IPath path, IPath otherPath)
  {
    // Compares segments from the end, up to the shorter count: a/b/c.vh and c.vh match on c.vh
    // alone, x/c.vh and y/c.vh differ at the second segment, and a path with no segments matches
    // any path.
    for(int i=0;i<Math.min(path.segmentCount(), otherPath.segmentCount());i++)
    {
      String pathSegment = path.segment(path.segmentCount()-i-1);
      String otherPathSegment = otherPath.segment(otherPath.segmentCount()-i-1);
      
      if(!pathSegment.equals(otherPathSegment))
        return false;
    }
    return true;
  }
}
