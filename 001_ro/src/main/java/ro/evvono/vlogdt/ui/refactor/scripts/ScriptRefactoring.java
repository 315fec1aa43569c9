/*
 * Builds an LTK refactoring from a script of items. checkFinalConditions collects the
 * resource-rename rules, offers to refresh a project that is out of sync with the filesystem, and
 * then runs createChanges, which walks the script's items and turns annotate, rename and
 * text-replace items into text edits kept per file in fTextChanges. Annotate inserts are first
 * queued in fAdnotateChanges, deduplicated, and only become file edits after the item loop. The
 * per-file changes are then pruned, folded together where several workspace files share one real
 * path, sorted, and placed under fRootChange, followed by resource renames over the whole project
 * tree. Cached resource waivers, per-region waivers and a cached binary test filter the
 * candidates, and createChange only returns the root built earlier, so checkFinalConditions must
 * run first.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.TextEditVisitor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.GenericWordFinder;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vhdldt.ui.refactor.RenameRefactorCompositeChange;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.search.MultipleSearchTextFileBufferManager;
import ro.evvono.vlogdt.ui.search.ReferenceSearchPageInput;
import ro.evvono.vlogdt.ui.search.SearchQueryProvider;
import ro.evvono.vlogdt.ui.search.text.FileMatch;
import ro.evvono.vlogdt.ui.search.text.FileSearchResult;

/**
 * Performs the refactoring operations of the script
 */
public class ScriptRefactoring extends Refactoring {
    
	/**
	 * Name of the stopwatch that times change creation; debug prefixes every console message with
	 * its elapsed milliseconds.
	 */
	private static final String SW_REFSCRIPT = "REFSCRIPT";
	
    /**
     * the categories used for the refactorings. They are used in the Refactor
     * wizard's preview page.
     */
    private static final GroupCategory ADNOTATE_CATEGORY = new GroupCategory(
	    "ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring.ADNOTATE_CATEGORY",
	    "Add Comment", "Add Comment");

    /**
     * Preview category for the replace and comment edits that come from rename items.
     */
    private static final GroupCategory RENAME_CATEGORY = new GroupCategory(
	    "ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring.RENAME_CATEGORY",
	    "Rename", "Rename");

    /**
     * Preview category for regex replacements from replace items.
     */
    private static final GroupCategory REPLACE_CATEGORY = new GroupCategory(
	    "ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring.REPLACE_CATEGORY",
	    "Replace In Text", "Replace In Text");
    
    /**
     * Added as a second category when a search match is flagged in scope, so the preview can show
     * or hide such matches separately; using it also sets fHasPotentialMatches.
     */
    private static final GroupCategory POTENTIAL_MATCH = new GroupCategory(
	    "ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring.POTENTIAL_MATCH",
	    "Potential match", "Potential match");

    /**
     * the refactorings to be applied
     */
    private ScriptRefactorInfo fRefactorInfo;

    /**
     * the text changes, one per file
     */
    private Map<IFile, DVTTextFileChange> fTextChanges;

    /**
     * Rebuilt on every checkFinalConditions from the script's RenameResourceRefactorItem entries
     * and used only while building resource rename changes.
     */
    private RenameResourceHelper fResourceRenameHelper;

    /**
     * the change created
     */
    private CompositeChange fRootChange;

    /**
     * Reset on every checkFinalConditions; it gathers fatal errors from the sync check and
     * warnings from resource renaming, and it is the status returned to the wizard.
     */
    private RefactoringStatus fRefactoringStatus;

    /**
     * Set when any annotate insert or rename match falls in the potential-match category; it adds
     * a suffix to the name of the content changes composite.
     */
    private boolean fHasPotentialMatches;

    /**
     * Annotate inserts from all annotate items, deduplicated by file, offset and text; they are
     * turned into file edits only after the item loop, so one usage reached through several
     * elements gets a single comment.
     */
    private List<InsertEditInfoWrapper> fAdnotateChanges = new ArrayList<>();
    
    /**
     * Where a named element is declared, for declaration-only annotation: its file, its start
     * offset, its name length used as the region length, and a signature with line breaks turned
     * into spaces.
     */
    static class NEDeclarationInfoWrapper {
    	IFile          file;
    	int            startOffset;
    	int            length;
    	String         signature;
    }
    
    /**
     * Keeps one regex matcher per resource rename item and reuses each one by resetting it to new
     * input, so a helper must not be shared between threads.
     */
    static class RenameResourceHelper {
      private HashMap<Matcher, RenameResourceRefactorItem> fReplaceMap;
        
      RenameResourceHelper() {
          fReplaceMap = new HashMap<Matcher, RenameResourceRefactorItem>();
      }

	  public void addReplace(RenameResourceRefactorItem item) {
	    // The matcher starts on an empty string and is reset to each name later; Matcher does not
	    // override equals, so every item added gets its own map key, even when two items share a
	    // pattern.
	    Matcher m = Pattern.compile(item.fSearch).matcher("");
	    fReplaceMap.put(m, item);
	  }

	  public Set<Matcher> getMatchers() {
	    return fReplaceMap.keySet();
	  }

	  public String getReplacement(Matcher m) {
	    return fReplaceMap.get(m).fReplacement;
	  }

      /**
       * Applies every rule whose resource kind equals flag, in HashMap iteration order, feeding
       * each result into the next; with two rules of one kind, "a"→"b" and "b"→"c", the input "a"
       * ends as "c" or "b" depending on that order.
       */
      public String replaceAll(String input, int flag) {
        for (Matcher m : getMatchers()) {
          if (fReplaceMap.get(m).fResourceKind == flag) {
            m.reset(input);
            input = m.replaceAll(getReplacement(m));
          }
        }
        return input;
      }      
        
      /**
       * True when any rule for this resource's type finds its pattern anywhere in the name, since
       * find is used rather than a full match; the pattern "tmp" therefore matches
       * "my_tmp_file.sv".
       */
      public boolean matches(IResource resource) {
        for (Matcher m : getMatchers()) {
          if (fReplaceMap.get(m).fResourceKind == resource.getType()) {            
            m.reset(resource.getName());
            if (m.find()) {
              return true;
            }            
          }
        }
        return false;
      }
	}
    
    
    public ScriptRefactoring(ScriptRefactorInfo info) {
	    fRefactorInfo = info; 
    }
    
    /**
     * A null resource counts as waived so callers skip it; every other answer is stored in
     * fWaivingCache for as long as this refactoring object lives.
     */
    private boolean isWaived(IResource resource) {
	  if (resource == null) {
	      return true;
	  }
    	
      Boolean result = fWaivingCache.get(resource);
      
      if( result != null ) {
    	  return result;
      }
      
      result = isWaivedInternal(resource);
      fWaivingCache.put(resource, result);
      
      return result;
    }
    
    /**
     * Projects are always waived, so the project root is never renamed. The build log is waived,
     * and linked resources are waived when the script asks for it. Each resource exception pattern
     * is matched against the filesystem location when the pattern is an absolute path, and against
     * the project-relative path otherwise.
     */
    private boolean isWaivedInternal(IResource resource) {
      if (resource instanceof IProject) {
          return true;
      }
      
      if( "dvt_build.log".equals(resource.getName()) ) {
    	  return true;
      }
        
      if (fRefactorInfo.isSkipLinkedResources() && resource.isLinked()) {
    	  return true;
      }
            
      for (RefactorScriptException ex : fRefactorInfo.getScript().getExceptions()) {        
        if (ex instanceof RefactorScriptResourceException) {
          String pathToSkip = ((RefactorScriptResourceException)ex).getResourcePath();
          if (pathToSkip != null && !pathToSkip.isEmpty()) {
            String pathToMatchAgainst = null;
            if (Path.fromOSString(pathToSkip).isAbsolute()) {
              pathToMatchAgainst = resource.getLocation().toOSString();          
            } else {
              pathToMatchAgainst = resource.getProjectRelativePath().toOSString();
            }
            
            // resource's path to match needs to be canonized as 
            // it may contain '/../' or '/./' complements the 
            // matcher is not aware of.
            if ( new StringMatcher(pathToSkip, false, false, false).match(pathToMatchAgainst) ||
            	 new StringMatcher(pathToSkip, false, false, false).match(Utils.toCanonicalPathIfExists(pathToMatchAgainst, false))) {
            	return true;
            }
          }
        }
      }
        
      return false;
    }
    
    /**
     * Checks the exceptions that apply to a text region: scope exceptions and word exceptions. An
     * error while checking one exception is logged, and that exception then counts as not
     * matching, so the loop goes on to the next.
     */
    private boolean isWaived(IResource resource, IRegion region) {
        for (RefactorScriptException ex : fRefactorInfo.getScript().getExceptions()) {
          try {
            if (ex instanceof RefactorScriptScopeException) {
              if (isWaived(resource, region, (RefactorScriptScopeException)ex)) {
                return true;
              } 
            } else if (ex instanceof RefactorScriptWordException) {
              if (isWaived(resource, region, (RefactorScriptWordException)ex)) {
                return true;
              }
            }
          } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
          }
        }
        
        return false;
      }
    
    /**
     * Takes the word under the region's start offset, as found by GenericWordFinder in the file's
     * document, and matches it against the exception's wildcard pattern; a resource that is not a
     * file, or a file with no document, is never waived here.
     */
    private boolean isWaived(IResource resource, IRegion region, RefactorScriptWordException ex) throws CoreException, BadLocationException {
        if (!(resource instanceof IFile)) {
          return false;
        }
        
        IDocument document = RfGUIReferencesUtils.getDocument((IFile)resource);
        
        if (document == null) {
          return false;
        }

        return new StringMatcher(ex.getWord(), false, false).match(
            GenericWordFinder.getWord(document, region.getOffset()));        
      }

    /**
     * Resolves the model element at the region's offset and walks its scope chain outward,
     * reporting a waiver when any scope equals the element named by the exception. A missing
     * document, project model, resolved element or waiver scope each mean the region is not
     * waived.
     */
    private boolean isWaived(IResource resource, IRegion region, RefactorScriptScopeException scopeException) throws CoreException {
      if (!(resource instanceof IFile)) {
        return false;
      }

      IDocument document = RfGUIReferencesUtils.getDocument((IFile)resource);
      
      if (document == null) {
        return false;
      }
      
      RfProject rfProject = RfManager.getInstance().getRfProject(fRefactorInfo.getProject());
      
      if (rfProject == null) {
        return false;
      }
      
      IRfNamedElementAndScope element = RfBatchUtils.resolveElementInFile(rfProject, (IFile)resource, document, region.getOffset(), null, false, null);
      
      if (element == null) {
        return false;
      }
      
      IRfScopeElement scope = element.getScope();
      
      // Definition scopes are unwrapped to their named element because the waiver scope being
      // compared is a named element found by full name; the loop below unwraps the same way at
      // every step.
      if (scope instanceof RfDefElement) {
    	scope = ((RfDefElement)scope).getNamedElement();
      }
      
      String waiverScopeString = scopeException.getScope();
      RfNamedElement waiverScope = (RfNamedElement) RfUtils.findNamedElement(fRefactorInfo.getProject(), waiverScopeString);

      if (waiverScope == null) {
        return false;
      }
      
      while (scope != null) {
    	if (scope.equals(waiverScope)) {
          return true;    			
    	}
    	
        scope = scope.getEnclosingScope();
        
        if (scope instanceof RfDefElement) {
          scope = ((RfDefElement)scope).getNamedElement();
        }        
      }
      
      return false;
    }
    
    /**
     * Determines (with caching) whether a file looks binary, so that
     * further heavy processing can be avoided for it.
     * 
     * @param file the file that is probably binary
     * @return true if the passed file is actually binary
     */
    private boolean isBinary(final IFile file) {
  	  Boolean result = fBinaryCache.get(file);
  	  
  	  if( result != null ) {
  		  return result;
  	  }
  	  
  	  // Only computed once per file; fBinaryCache keeps the answer for the later matches in the
  	  // same file and for later items.
  	  result = isBinaryInternal(file);
  	  fBinaryCache.put(file, result);
  	  
  	  return result;
  	}

    /**
     * Never cleared in this class, so waiver answers computed during one run of
     * checkFinalConditions are reused if the same object runs it again.
     */
    public Map<IResource, Boolean> fWaivingCache = new HashMap<>();
    
    /**
     * Like fWaivingCache, kept for the life of this object and never cleared.
     */
    public Map<IResource, Boolean> fBinaryCache = new HashMap<>();
    
  	/**
  	 * Samples a tenth of the byte count reported by available(), capped at 50000, so a stream
  	 * reporting 200000 bytes gives a 20000-byte sample. A short read, an undefined code point in
  	 * the decoded sample, or any exception counts as binary. A count under 10 gives an empty
  	 * sample, and the file then counts as text.
  	 */
  	private boolean isBinaryInternal(IFile file) {
  	  try (InputStream is = file.getContents()) {
          byte[] buf = new byte[is.available()/10>50000?50000:is.available()/10];
          if (is.read(buf) != buf.length) {
            return true;
          }
          // Decodes the sample with the platform default charset, so the code points tested depend
          // on that charset.
          String s = new String(buf);
          for (int i=0;i<s.length();i++) {
            if (!Character.isDefined(s.codePointAt(i))) {
              return true;
            }
          }
        } catch (Exception e) {
          return true;
        }
        
        return false;
    }
    
    // ** methods inherited from Refactor
    
    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm)
	    throws CoreException, OperationCanceledException {
      // Each run starts with a new status and a cleared potential-match flag; fTextChanges and
      // fRootChange are rebuilt in createChanges.
      fHasPotentialMatches = false;
      fRefactoringStatus = new RefactoringStatus();
      
      fResourceRenameHelper = new RenameResourceHelper();    
      
      for (BaseRefactorItem item : fRefactorInfo.getItems()) {
    	  if (item instanceof RenameResourceRefactorItem) {
            fResourceRenameHelper.addReplace((RenameResourceRefactorItem)item);
          }
      }
      
      try {
        // The sync check covers the whole project tree; in test mode the refresh is accepted
        // without showing a dialog.
        if (!fRefactorInfo.getProject().isSynchronized(IResource.DEPTH_INFINITE)) {
          final boolean[] performRefresh = new boolean[1];
          
          if (TestHelper.isTestMode()) {
        	performRefresh[0] = true;
          } else {
            // syncExec runs the dialog on the UI thread and blocks until it answers; the
            // one-element array lets the anonymous Runnable hand the answer back.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {      
	          public void run() {
	        	performRefresh[0] = MessageDialog.openConfirm(
      	          ro.evvono.dvt.ui.Utils.getActiveShell(), "Resources out of sync", 
       	          "Some resources in this project are out of sync with the filesystem. Do you want to perform a refresh now?");
	          }
            });
          }
          
          // Declining the refresh ends the run with a fatal error, before any change is built.
          if (!performRefresh[0]) {
        	fRefactoringStatus.addFatalError("The project contains resources which are not in sync with the filesystem. Please perform a refresh!");
        	return fRefactoringStatus;
          }
          
          // refresh the project
          fRefactorInfo.getProject().refreshLocal(IResource.DEPTH_INFINITE, pm);  
        }
      } catch (CoreException ce) {
        // A failure of the sync check or the refresh also becomes a fatal error and skips change
        // creation.
        fRefactoringStatus.addFatalError(ce.getMessage());
        return fRefactoringStatus;
      }
      // The stopwatch brackets change creation, so messages printed by debug during it show the
      // time since it started.
      StopWatch.start(SW_REFSCRIPT);
      createChanges(pm);
      StopWatch.stop(SW_REFSCRIPT).reset();
      return fRefactoringStatus;
    }

    /**
     * Counts one unit of work per item and dispatches each item by type. After that it assembles
     * the queued annotate inserts, drops empty file changes, folds files that share a real path,
     * and adds the sorted file changes and then the resource renames to the root.
     */
    private void createChanges(IProgressMonitor pm) throws CoreException {
      fRootChange = new CompositeChange(getName());  
      fTextChanges = new HashMap<IFile, DVTTextFileChange>();
      
      int nofTextChangeItems = fRefactorInfo.getItems().size();
                 
      beginTask(pm, "Creating changes for script: '" + getName() + "'", nofTextChangeItems);
            
      // the buffer manager is always deactivated afterwards
      try {        
        // Kept active only while the item loop runs; the finally block deactivates it even when an
        // item throws or the user cancels.
        MultipleSearchTextFileBufferManager.activate();        
        
        for (BaseRefactorItem item : fRefactorInfo.getItems()) {          
          subTask(pm, "Creating changes for item: " + item.toString());          
          // Annotate items with ApplyTo.DECLARATIONS only comment the element's own declaration;
          // the others search its usages.
          if (item instanceof AdnotateRefactorItem) {
              if (((AdnotateRefactorItem)item).fApplyTo == ApplyTo.DECLARATIONS) {
                createDeclarationOnlyChanges((AdnotateRefactorItem)item, pm);
              } else {
                createAdnotateChanges((AdnotateRefactorItem)item, pm);
              }
          } else if (item instanceof ChangeSignatureRefactorItem) {
              createChanges((ChangeSignatureRefactorItem)item, pm);
          } else if (item instanceof RenameRefactorItem) {
              createChanges((RenameRefactorItem)item, pm);
          } else if (item instanceof ReplaceRefactorItem) {
        	createChanges((ReplaceRefactorItem)item, pm);
          }
          
          pm.worked(1);
          
          // Cancelling between items throws OperationCanceledException out of this method once the
          // finally block has run. RSCanceledException from deeper calls is swallowed instead, and
          // the later phases see the cancelled monitor and return early.
          if (pm.isCanceled()) {
            throw new OperationCanceledException();
          }
        }
      } catch (RSCanceledException e) {
    	// reference was canceled
      } finally {
        MultipleSearchTextFileBufferManager.deactivate();
      }
      
      // Queued inserts become edits only here, each in its own preview group named after its match
      // string.
      if (!fAdnotateChanges.isEmpty()) {
            // used only for adnotate purposes!
  			for (InsertEditInfoWrapper insertEditWrapper : fAdnotateChanges) {
  			    if (pm.isCanceled()) {
  				return;
  			    }

  			    IFile file = insertEditWrapper.getFile();

  			    DVTTextFileChange textFileChange = fTextChanges.get(file);
  			    if (textFileChange == null) {
  				// The change is created lazily with an empty MultiTextEdit root, so edits from
  				// different items on the same file collect in one change.
  				textFileChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
  				textFileChange.setEdit(new MultiTextEdit());
  				fTextChanges.put(file, textFileChange);
  			    }

  			    textFileChange.addEdit(insertEditWrapper.getInsertEdit());

  			    GroupCategorySet gcs = new GroupCategorySet(ADNOTATE_CATEGORY);
  			    if (insertEditWrapper.isPotentialMatch()) {
  			    	gcs = new GroupCategorySet(new GroupCategory[] {ADNOTATE_CATEGORY, POTENTIAL_MATCH});
  			    	fHasPotentialMatches = true;
  			    }
  			    TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(
  				textFileChange, new CategorizedTextEditGroup(insertEditWrapper.getMatchString(), new TextEdit[] { insertEditWrapper.getInsertEdit()}, gcs));
  			    textFileChange.addTextEditChangeGroup(textEditChangeGroup);
  			}  	    	
      }
      
      // File changes that ended up with no edits are dropped before the folding by real path.
      if (!fTextChanges.isEmpty()) {
    	  Iterator<DVTTextFileChange> iterator = fTextChanges.values().iterator();
    	  while (iterator.hasNext()) {
		
            if (pm.isCanceled()) {
              return;
            }
            TextChange textChange = iterator.next();

            if (textChange.getEdit() == null) {
                iterator.remove();
            }
            
            if (textChange.getEdit().getChildrenSize() == 0) {
                iterator.remove();
            }
        }
        
        // Several workspace files can be one physical file through links or symbolic links, and
        // toRealPath resolves them to the same key. A file whose path cannot be resolved is logged
        // and left out of the folding, but it keeps its own change.
        Map<java.nio.file.Path, List<IFile>> resourcesOfPhysicalPathMap = new HashMap<java.nio.file.Path, List<IFile>>();
        for (IFile file : fTextChanges.keySet()) {
          if (pm.isCanceled()) {
            return;
          }
          
          try {
            java.nio.file.Path realPath = file.getLocation().toFile().toPath().toRealPath();
            List<IFile> resourcesOfPhysicalPath = resourcesOfPhysicalPathMap.get(realPath);
            if (resourcesOfPhysicalPath == null) {
              resourcesOfPhysicalPath = new ArrayList<IFile>();
              resourcesOfPhysicalPathMap.put(realPath, resourcesOfPhysicalPath);
            }
            resourcesOfPhysicalPath.add(file);
          } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
          }
        }
        
        for (List<IFile> resourcesOfPhysicalPath : resourcesOfPhysicalPathMap.values()) {
          if (pm.isCanceled()) {
            return;
          }
          
          if (resourcesOfPhysicalPath.size() <= 1) {
            continue;
          }
          
          // The first file of each group keeps its change, and each of the other files is merged
          // into it and then removed from fTextChanges, so one physical file is edited through one
          // change only.
          IFile keepFile = resourcesOfPhysicalPath.remove(0);
          TextChange keepChange = fTextChanges.get(keepFile);
          
          for (IFile discardFile : resourcesOfPhysicalPath) {
            TextChange discardChange = fTextChanges.get(discardFile);
            merge(discardChange.getEdit(), keepChange.getEdit());
            fTextChanges.remove(discardFile);
          }
        }
        
        // Sorted by change name, which is the project-relative path given when the change was
        // created, so the preview lists files in a stable order.
        TextChange[] textChanges = fTextChanges.values().toArray(new TextChange[fTextChanges.size()]);
        Arrays.sort(textChanges, new Comparator<TextChange>() {
          @Override
          public int compare(TextChange o1, TextChange o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });
        
        // The suffix warns in the preview's top node that some edits come from matches flagged in
        // scope.
        CompositeChange contentChanges = new CompositeChange(
        		"Content changes" + (fHasPotentialMatches ? " [Potential Matches Found]" : ""));
        contentChanges.addAll(textChanges);
        fRootChange.add(contentChanges);
      }
      
      // Resource renames are gathered after all text changes and go in their own composite under
      // the root.
      subTask(pm, "Creating rename resource changes");
      createRenameResourceChanges(pm);
      
      pm.done();
    }

	private void beginTask(IProgressMonitor pm, String msg, int work) {
		pm.beginTask(msg, work);
		debug(msg);
	}

	private void subTask(IProgressMonitor pm, String msg) {
		debug(msg);
		pm.subTask(msg);
	}

  /**
   * Visits every edit of the source tree and adds it as a child of the destination root only when
   * the destination's region does not already cover it. A kept root whose children span offsets 10
   * to 50 therefore takes an edit at 60 and skips one at 30; a null edit on either side does
   * nothing.
   */
  private void merge(final TextEdit srcEdit, final TextEdit destEdit) {
    if (srcEdit == null || destEdit == null) {
      return;
    }
    
    srcEdit.accept(new TextEditVisitor() {
      public void preVisit(TextEdit edit) {
        if (!destEdit.covers(edit)) {
          destEdit.addChild(edit);
        }
      }
    });
  }

  /**
   * There are no initial checks; every check and all change creation happen in
   * checkFinalConditions.
   */
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
	    throws CoreException, OperationCanceledException {
    	return new RefactoringStatus();
    }

	/**
	 * Returns the composite built during checkFinalConditions; a cancelled monitor gets an empty
	 * composite with the same name instead.
	 */
	public Change createChange(IProgressMonitor pm) throws CoreException,	OperationCanceledException {
		if (pm.isCanceled()) {
			return new CompositeChange(getName());
		}
		
    	return fRootChange;
	}

	// ** rename resource changes	
	private void createRenameResourceChanges(IProgressMonitor pm) throws CoreException {
    	// Added to the root only when some resource in the project tree produced a child.
    	RenameRefactorCompositeChange renameChanges = new RenameRefactorCompositeChange("Rename resource changes");
    	collectRenameResourceChangesRecursively(fRefactorInfo.getProject(), renameChanges, pm);
    	if (renameChanges.getChildren().length > 0) {
    		fRootChange.add(renameChanges);
    	}
    }
    
    /**
     * A file adds its own rename directly to the parent composite. A container builds a nested
     * composite named after itself, holding its own rename and its members' results, and that
     * composite is added to the parent only when it has children.
     */
    private void collectRenameResourceChangesRecursively(IResource resource, RenameRefactorCompositeChange change,
    		IProgressMonitor pm) throws CoreException {

    	if (resource instanceof IFile) {    		
    		change.add(createRenameResourceChange(resource, pm));
        } else if (resource instanceof IContainer) {
        	RenameRefactorCompositeChange childResourceChange = new RenameRefactorCompositeChange(resource.getName());

        	// create change for the container itself
        	childResourceChange.add(createRenameResourceChange(resource, pm));

        	// get members
        	IResource[] resources = ((IContainer) resource).members();
        	for (IResource childResource : resources) {
        		collectRenameResourceChangesRecursively(childResource, childResourceChange, pm);
        	}
        	if (childResourceChange.getChildren().length != 0) {
	        	change.add(childResourceChange);
        	}
        }
    }

  /**
   * Each resource visited counts one unit of work and checks for cancellation; RSCanceledException
   * ends the walk.
   */
  private Change createRenameResourceChange(IResource resource, IProgressMonitor pm) {
    pm.worked(1);

    if (pm.isCanceled()) {
	  throw new RSCanceledException();
	}
    
    if (isWaived(resource)) {
      return null;
    }
    
    if (resource.isLinked()) {
	  return null;
    }
    
    // Resources that no rule touches are skipped before the read-only and existence checks, so
    // those checks only add warnings for resources that would be renamed.
    if (!fResourceRenameHelper.matches(resource)) {
        return null;
    }
    
    if (!isMoveable(resource)) {
   	  fRefactoringStatus.addWarning(
   	      "Resource '" + resource.getFullPath() + "' is not moveable and will not be affected by resource name changes!");
      return null;
    }
    
    String oldName = resource.getName(); 
    // Only rules for this resource's own type (file or folder) change its name; a name the rules
    // leave unchanged yields no change.
    String newName = fResourceRenameHelper.replaceAll(oldName, resource.getType()); 
    if (newName.equals(oldName)) {
      return null;
    }

    // The target location uses the parent path after the folder rules, because parent folders get
    // their own renames. With folder rule old→new and file rule a→b, "old/a.sv" in project P is
    // checked as "/P/new/b.sv", and the change renames "/P/new/a.sv" to "b.sv".
    String projectPath = resource.getProject().getFullPath().toOSString();
    String parentPath = resource.getProjectRelativePath().removeLastSegments(1).toOSString();
    String actualParentPath = fResourceRenameHelper.replaceAll(parentPath, IResource.FOLDER);
        
    IPath path = (new Path(projectPath)).append(actualParentPath);
    
    // An existing resource at the new location produces a warning and no change, rather than a
    // rename that would clash.
    if (resource.getWorkspace().getRoot().findMember(path.append(newName)) != null) {
      fRefactoringStatus.addWarning(
          "Resource '" + resource.getFullPath() + "' cannot be renamed since '" + path.append(newName) + "' already exists!");
      return null;
    }
    
    return new RenameResourceChange(path.append(oldName), newName);
   }
  
  /**
   * A resource counts as moveable when its parent folder is not read-only; the resource's own
   * attributes are not checked.
   */
  private boolean isMoveable(IResource resource) {
    return !resource.getParent().getResourceAttributes().isReadOnly();
  }
  
  // ** adnotate changes
  private void createAdnotateChanges(AdnotateRefactorItem item, IProgressMonitor pm) {
    // Null when the item names no element and has no comment matcher, or when the named element
    // cannot be found.
    List<RfNamedElement> namedElements = getNamedElements(item);
    
    if (namedElements == null) {
      return;
    }
    
    int index = 1;

    for (RfNamedElement namedElement : namedElements) {
      debug( "[" + index + "/" + namedElements.size() + "] " + namedElement.getSignature().replaceAll("\\R", " "));
      index++;
      // Each element is searched only in the project's compiled files that are not waived, through
      // a working set built for this element and named after the refactoring.
      FileTextSearchScope searchScope =
          FileTextSearchScope.newSearchScope(new IWorkingSet[] {makeWorkingSet()}, null, false);
      ReferenceSearchPageInput input = new ReferenceSearchPageInput(namedElement,
          namedElement.getEnclosingScope(), null, true, false, true,
          searchScope);

      // The third flag is set only for ApplyTo.BOTH; the other arguments match the rename search
      // except the sixth flag, which is true here.
      ISearchQuery query = new SearchQueryProvider(1,
          6, item.fApplyTo == ApplyTo.BOTH ? true : false, true, true, true, RWSearchTypeEnum.USAGES)
          .createQuery(input);

      // A null query ends the work for all of this item's remaining elements, while a search with
      // no matches skips only the current element.
      if (query == null)
    	  return;

      query.run(new NullProgressMonitor());

      FileSearchResult searchResult = (FileSearchResult) query.getSearchResult();

      if (searchResult.getMatchCount() == 0)
    	  continue;
      
      createAdnotateChanges(item, pm, searchResult, namedElement);
    }
  }

  /**
   * Compiled files are mapped to workspace files in a set, so a file listed twice is added once;
   * files that cannot be mapped and waived files are left out.
   */
  private IWorkingSet makeWorkingSet() {
	  
	IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkingSetManager workingSetManager = workbench.getWorkingSetManager();
    
    IProject project = fRefactorInfo.getProject();
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    Set<IFile> filteredIFiles = new HashSet<IFile>();
    for( ParserPath path : rfProject.getCompiledFilesSet()) {
    	IFile iFile = DVTFileUtils.getInstance().getFile(project, path.path );
    	if( iFile != null &&  !isWaived(iFile)) {
    		filteredIFiles.add(iFile);
    	}
    }
    return workingSetManager.createWorkingSet(fRefactorInfo.getName(),
        filteredIFiles.toArray(new IFile[filteredIFiles.size()]));
  }
  
  /**
   * A non-empty element name selects that single element; otherwise the elements are collected by
   * comment matching with the item's path matcher, comment matcher and match-sign flag.
   */
  private List<RfNamedElement> getNamedElements(AdnotateRefactorItem item) {
	if (item.fElement != null && !item.fElement.isEmpty()) {
      RfNamedElement namedElementFromString = (RfNamedElement) RfUtils.findNamedElement(fRefactorInfo.getProject(), item.fElement);
      return (namedElementFromString == null) ? null : Arrays.asList(namedElementFromString);
	} else if (item.fElementCommentMatcher != null) { 
      CommentMatchNECollector collector = new CommentMatchNECollector(
    	  fRefactorInfo.getProject(), item.fElementPathMatcher, item.fElementCommentMatcher, item.fElementCommentMatchPositive);
      return collector.collect();
	} else {
	  return null;
	}
  }
  
  /**
   * Turns each FileMatch in files that are neither waived nor binary into a queued comment insert.
   * The check for duplicates runs against every insert queued so far, from all items and elements.
   */
  private void createAdnotateChanges(AdnotateRefactorItem item, IProgressMonitor pm, FileSearchResult searchResult, RfNamedElement namedElement) {    
    for (Object element : searchResult.getElements()) {      
      if (!(element instanceof IFile)) {
        continue;
      }
      
      IFile file = (IFile)element;
      
      if (isWaived(file)) {
        continue;
      }
      
      if (isBinary(file)) {
        continue;
      }
      
      for (Match match : searchResult.getMatches(element)) {
        if (pm.isCanceled()) {
          throw new RSCanceledException();
        }
        
        if (!(match instanceof FileMatch)) {
          continue;
        }
        
        FileMatch fileMatch = (FileMatch)match;
        
        if (isWaived(file, new Region(fileMatch.getOffset(), fileMatch.getLength()))) {
          continue;
        }
        
        if (isBinary(file)) {
          continue;
        }

        String matchString = RfReferencesUtils.getFileMatchString(fileMatch);
        // Only a null comment selects the default text here; an empty comment is used as it is,
        // unlike in the declaration-only path.
        String comment =
            item.fComment == null ?  
            "FIXME " + namedElement.getSignature().replaceAll("\\R", " ") + " annotated by \"" + fRefactorInfo.getScript().getName() + "\" refactoring script" :
              item.fComment;
        
        InsertEdit insertEdit =
            VlogRfReferencesUtils.createComment(file, fileMatch.getOffset(), comment, namedElement);
            
        // A queued insert with the same offset, the same text and the same file counts as a
        // duplicate; two elements that reach one usage and give the same comment text add it only
        // once.
        boolean found = false;
        
        for (InsertEditInfoWrapper wrapper : fAdnotateChanges) {
          if (wrapper.getInsertEdit().getOffset() == insertEdit.getOffset()) { 
            String wrapperText = wrapper.getInsertEdit().getText();
            String insertText = insertEdit.getText();
            if (wrapperText.equals(insertText)) {
              if (wrapper.getFile().equals(file)) {
                found = true;
                break;
              }
            }
          }
        }
  
        if (!found) {
          if (insertEdit != null) {
            fAdnotateChanges.add( new InsertEditInfoWrapper(insertEdit, file, matchString, fileMatch.isInScope()));
          }
        }
      }
    }
  } 
  
  // ** annotate declaration only changes
  
  private void createDeclarationOnlyChanges(AdnotateRefactorItem item, IProgressMonitor pm) {
	// Comments only the declaration of the element named by its full name, so no usage search runs
	// for it.
	if (pm.isCanceled()) {
	  throw new RSCanceledException();
	}
	  
	RfNamedElement namedElement = (RfNamedElement) RfUtils.findNamedElement(fRefactorInfo.getProject(), item.fElement);
	if (namedElement == null) {
	  debug("Unable to find element with full name: " + item.fElement);
	  return;
	}
	
	NEDeclarationInfoWrapper declInfoWrapper = null;
	
	// in case of macros, change the model used for populating the fields required
	if ( namedElement instanceof VlogMacroInfo) {
	  // Macros are located through their parser path and real offset instead of the general
	  // element's file adapter and start offset.
	  declInfoWrapper = makeNEDeclarationInfoWrapper((VlogMacroInfo)namedElement);
	} else {
	  declInfoWrapper = makeNEDeclarationInfoWrapper(namedElement);
	}
	
	if (declInfoWrapper == null) {
		return;
	}
	
	// The region checked against waivers is the element's name at its declaration offset.
	if( isWaived(declInfoWrapper.file, new Region(declInfoWrapper.startOffset, declInfoWrapper.length)) ||
	    isBinary(declInfoWrapper.file)) {
		return;
	}
	
    // Used as the preview group label; every declaration insert is queued with the potential-match
    // flag off.
    String matchString = "Exact match [" + declInfoWrapper.signature + "]";
    
    // A null or empty comment selects the default text.
    String comment =
          item.fComment == null || item.fComment.isEmpty() ?  
          "FIXME " + declInfoWrapper.signature + " annotated by \"" + fRefactorInfo.getScript().getName() + "\" refactoring script" :
          item.fComment;
    
    InsertEdit insertEdit = null;
    
    // Type aliases get an inline block comment after the name; all other declarations go through
    // the shared comment builder.
    if ( namedElement instanceof RfTypeAlias ) {
      insertEdit = createTypedefDeclarationComment( (RfTypeAlias)namedElement, comment);
    } else {
      insertEdit = VlogRfReferencesUtils.createComment(
          declInfoWrapper.file, declInfoWrapper.startOffset, comment, namedElement);
    }
    
    if (insertEdit == null) {
      return;
    }

    // Same duplicate check as for usage comments, so an element annotated both at its declaration
    // and through a usage search that hits that spot is commented once.
    boolean found = false;
    for (InsertEditInfoWrapper wrapper : fAdnotateChanges) {
      if (wrapper.getInsertEdit().getOffset() == insertEdit.getOffset()) { 
        String wrapperText = wrapper.getInsertEdit().getText();
        String insertText = insertEdit.getText();
        if (wrapperText.equals(insertText)) {
          if (wrapper.getFile().equals(declInfoWrapper.file)) {
            found = true;
            break;
          }
        }
      }
    }

    if (!found && insertEdit != null) {
        fAdnotateChanges.add( 
            new InsertEditInfoWrapper(insertEdit, declInfoWrapper.file, matchString, false) );
    }
  }
  
  /**
   * Prints only when script debugging is on for the project; the elapsed time is right-aligned in
   * seven places, so 1234 ms gives "[   1234]" before the message.
   */
  private void debug(String msg) {
	IProject prj = fRefactorInfo.getProject();
	
	if (!BuildConfigManager.isRefScriptsDebug(prj)) {
	  return;
	}
	 
	String messageFormatted = 
	  "["+String.format("%7d",StopWatch.get(SW_REFSCRIPT).getElapsedMillis())+"]"+
	  msg;
	DVTBuildConsoleRegistry.getConsole(prj).print(messageFormatted);
  }
  
  /**
   * Returns a new instance of NEDeclarationInfoWrapper for the VlogMacroInfo element
   */
  private NEDeclarationInfoWrapper makeNEDeclarationInfoWrapper(VlogMacroInfo vlogMacroInfo) {
    NEDeclarationInfoWrapper result = new NEDeclarationInfoWrapper();
    
    // The file is looked up from the macro's parser path within the script's project.
    ParserPath parserPath = vlogMacroInfo.getFileInstance().getParserPath();
    result.file           = DVTFileUtils.getInstance().getFile(fRefactorInfo.getProject(), parserPath.path);
    result.startOffset    = vlogMacroInfo.getRealOffset();
    result.length         = vlogMacroInfo.getName().length();
    result.signature      = vlogMacroInfo.getSignature().replaceAll("\\R", " ");
    
    return result;
  }
  
  /**
   * @see #makeNEDeclarationInfoWrapper(VlogMacroInfo)
   */
  private NEDeclarationInfoWrapper makeNEDeclarationInfoWrapper(RfNamedElement namedElement) {
    // The element's file adapter is cast to IFile, and its start offset and name length give the
    // region.
    NEDeclarationInfoWrapper result = new NEDeclarationInfoWrapper();
	
    result.file        = (IFile)namedElement.getFileAdapter();
    result.startOffset = namedElement.getStartOffset();
    result.length      = namedElement.getName().length();
    result.signature   = namedElement.getSignature().replaceAll("\\R", " ");
    
    return result;
  }
    
    
  // ** text replace changes
  
  private void createChanges(ReplaceRefactorItem item, IProgressMonitor pm) throws CoreException {    
    // Replace items scan every file in the project tree, whatever its content type; only the
    // waiver check and the binary test filter them.
    collectReplaceChangesRecursively(fRefactorInfo.getProject(), item, pm);
  }
    
  private void collectReplaceChangesRecursively(IResource resource, ReplaceRefactorItem item, IProgressMonitor pm) throws CoreException {
    if (pm.isCanceled()) {
      throw new RSCanceledException();
    }
    
    if (resource instanceof IFile) {
      createReplaceChange((IFile)resource, item);
    } else if (resource instanceof IContainer) {
      IResource[] resources = ((IContainer)resource).members();
      for (IResource childResource : resources) {
        collectReplaceChangesRecursively(childResource, item, pm);
      }
    }
  }
  
  /**
   * Finds every match of the item's regex in the file's text and adds a ReplaceEdit, in its own
   * preview group, to the file's shared change in fTextChanges for each match that is not waived.
   */
  private Change createReplaceChange(IFile file, ReplaceRefactorItem item) {
    if (isWaived(file)) {
      return null;
    }
    
    if (isBinary(file)) {
      return null;
    }
      
    MultiTextEdit multiTextEdit = new MultiTextEdit();
      
    String fileContent = readFileContent(file, new RefactoringStatus());
      
    Matcher m = item.getMatcher();
    int lastEnd = 0;
    m.reset(fileContent);
    while (m.find()) {
        // A waived match is skipped without advancing lastEnd, so the next appendReplacement also
        // copies the skipped text; the delete below still removes it because it counts from
        // lastEnd.
        if (isWaived(file, new Region(m.start(), m.end() - m.start()))) {
        	continue;
        }
            	
        DVTTextFileChange textFileChange = fTextChanges.get(file);
        if (textFileChange == null) {
          textFileChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
          textFileChange.setEdit(new MultiTextEdit());
          fTextChanges.put(file, textFileChange);
        }
          
        // keep only the replacement text, dropping the text before the match
        StringBuffer sb = new StringBuffer();
        // appendReplacement expands group references such as $1 in the replacement; it also copies
        // all text since the previous appended match, which the next line removes.
        m.appendReplacement(sb, item.fReplacement);
        // Worked example: in "foo bar foo", with pattern foo and replacement baz, the first match
        // leaves "baz". The second appends " bar baz", and deleting 8 − 3 = 5 characters leaves
        // "baz" for the edit at offset 8.
        sb.delete(0, m.start() - lastEnd);
       
        lastEnd = m.end();
        ReplaceEdit replaceEdit = new ReplaceEdit(m.start(), m.end() - m.start(), sb.toString());

        textFileChange.addEdit(replaceEdit);
        TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(
            textFileChange, new CategorizedTextEditGroup("Textual replace: " + m.pattern().pattern() + " with " + sb.toString(),
            new TextEdit[] {replaceEdit},
            new GroupCategorySet(REPLACE_CATEGORY)));
        textFileChange.addTextEditChangeGroup(textEditChangeGroup);
    }        
      
    // The shared change map is handed to the refactor info again after every file scanned.
    fRefactorInfo.setTextChanges(fTextChanges);
      
    if (multiTextEdit.getChildren().length == 0)
        return null;
    
    TextFileChange textFileChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
    textFileChange.setEdit(multiTextEdit);
    
    return textFileChange;
  }
    
  /**
   * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset.
   * On any error it adds a fatal error to the passed status, logs it, and returns null.
   */
  private String readFileContent(IFile file, RefactoringStatus refStatus) {
    String result = null;
      
    try {
      InputStream is = file.getContents();
      byte[] buf = new byte[1024];
        
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int len = is.read(buf);
      // read returns -1 at end of stream, which ends the loop.
      while (len > 0) {
        bos.write(buf, 0, len);
        len = is.read(buf);
      }
      is.close();
        
      result = new String(bos.toByteArray());
        
    } catch (Exception ex) {
      String msg = ex.toString();
      refStatus.addFatalError(msg);
      DVTLogger.INSTANCE.logError(ex);
    }
    
    return result;
  }
    
  // ** rename changes
  
  private void createChanges(RenameRefactorItem item, IProgressMonitor pm) {
    RfNamedElement namedElement = (RfNamedElement) RfUtils.findNamedElement(fRefactorInfo.getProject(), item.fElement);
    if (namedElement == null) 
      return;
    
    // Only files whose extensions belong to the passed content type are searched, across the whole
    // project.
    String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", true);
    
    FileTextSearchScope searchScope =
        FileTextSearchScope.newSearchScope(
            new IResource[]{fRefactorInfo.getProject()}, fileExtensions, false);
    ReferenceSearchPageInput input = new ReferenceSearchPageInput( namedElement, namedElement.getEnclosingScope(), 
        null, true, false, true, searchScope);

    ISearchQuery query = new SearchQueryProvider(1,
        6, true, true, true, false, RWSearchTypeEnum.USAGES)
        .createQuery(input);

    if (query == null) {
      return;
    }
    
    query.run(new NullProgressMonitor());

    FileSearchResult searchResult = (FileSearchResult) query.getSearchResult();

    if (searchResult.getMatchCount() == 0) {
      return;
    }
        
    for (Object element : searchResult.getElements()) {      
      if (!(element instanceof IFile)) {
        continue;
      }
      
      IFile file = (IFile)element;
      
      if (isWaived(file)) {
        continue;
      }
      
      if (isBinary(file)) {
        continue;
      }
      
      // A change is created for every file with results, even when all its matches are waived;
      // changes left without edits are dropped later in createChanges.
      DVTTextFileChange textFileChange = fTextChanges.get(file);            
      if (textFileChange == null) {
        textFileChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
        textFileChange.setEdit(new MultiTextEdit());
        fTextChanges.put(file, textFileChange);
      }
            
      for (Match match : searchResult.getMatches(element)) {
        if (pm.isCanceled()) {
          throw new RSCanceledException();
        }
        
        if (!(match instanceof FileMatch)) {
          continue;
        }
        
        FileMatch fileMatch = (FileMatch)match;
        
        if (isWaived(file, new Region(fileMatch.getOffset(), fileMatch.getLength()))) {
          continue;
        }
        
        if (isBinary(file)) {
          continue;
        }
    
        String matchString = RfReferencesUtils.getFileMatchString(fileMatch);
        
        ReplaceEdit replaceEdit =
            new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), item.fNewName);
        // Declaration-only matches get no replace edit here; a macro-hit comment is built for them
        // below and passed to handleHitInsideMacroCall.
        if (!fileMatch.isDeclarationOnly()) {
          textFileChange.addEdit(replaceEdit);
        }
                
        // The item's comment is inserted at each match whenever the builder returns an edit for
        // it.
        InsertEdit insertEdit =
            VlogRfReferencesUtils.createComment(file, fileMatch.getOffset(), item.fComment, namedElement);
        if (insertEdit != null) {
          textFileChange.addEdit(insertEdit);
        }
        
        GroupCategorySet gcs = new GroupCategorySet(RENAME_CATEGORY);
        // Matches flagged in scope also go in the potential-match category and set the flag that
        // renames the content composite.
        if (fileMatch.isInScope()) {
        	gcs = new GroupCategorySet(new GroupCategory [] {RENAME_CATEGORY, POTENTIAL_MATCH});
        	fHasPotentialMatches = true;
        }
        
        if (fileMatch.isDeclarationOnly()) {
          InsertEdit edit =
              VlogRfReferencesUtils.createCommentForMacroHit(fileMatch, item.fNewName, namedElement);
          RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, edit, matchString);
        }
        
        TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(
            textFileChange,
            new CategorizedTextEditGroup(matchString, nonNullEditsArray(replaceEdit, insertEdit), gcs
          ));
        textFileChange.addTextEditChangeGroup(textEditChangeGroup);
      }
    }
  }
  
  /**
   * Drops null entries so that a missing comment edit never enters a group; the arguments
   * (replace, null) give a one-element array.
   */
  private TextEdit[] nonNullEditsArray(TextEdit... edits) {
    ArrayList<TextEdit> result = new ArrayList<TextEdit>();
  
    for (TextEdit edit : edits) {
      if (edit != null) {
        result.add(edit);
      }
    }
  
    return result.toArray(new TextEdit[result.size()]);
  }
  
  // ** change signature changes  
  
  private void createChanges(ChangeSignatureRefactorItem item, IProgressMonitor pm) {
    throw new UnsupportedOperationException();
  }
  
  /**
   * The root composite, progress messages and debug output take this name.
   */
  public String getName() {
    return fRefactorInfo.getName();
  }
  
  // ** comment utilities
  
  private InsertEdit createTypedefDeclarationComment(RfTypeAlias namedElement, String comment) {
        
    // A null or empty comment gives no edit, and the caller then queues nothing.
    if (comment == null || comment.length() == 0) {
      return null;
    }
    
    // Placeholders in ${name} form are filled from the substitution map built for the alias.
    comment = StrSubstitutor.replace(comment, VlogRfReferencesUtils.makeCommentSubstMap(
        namedElement));
    // Inserts at the alias's end offset plus its name length, with a space on each side; an end
    // offset of 100 and the name "word_t" put the comment at offset 106.
    return new InsertEdit(namedElement.getEndOffset() + namedElement.getName().length(), " /*" + comment + "*/ ");    
  }
}
