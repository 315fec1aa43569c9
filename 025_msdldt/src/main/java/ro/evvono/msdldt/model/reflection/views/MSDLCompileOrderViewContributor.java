/*
 * Builds the MSDL compile order view. getInput reads the project's file definitions from RfManager
 * and wraps each one as a child of a root wrapper, applying GUI filters as it goes. It then marks
 * search matches through ViewsUtils and counts shown and matching files into a bracketed table
 * label. Optionally it narrows the tree to files with errors before returning either flat file
 * rows or one language root holding them. Tree building, search matching and isSelectable all read
 * labels from the single CompileOrderViewLabelProvider field.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.utils.MSDLFileUtils;

public class MSDLCompileOrderViewContributor extends BaseCompileOrderViewContributor
{
	/**
	 * Shared by label lookup, search matching and selection, so all three work from the same text.
	 */
	private CompileOrderViewLabelProvider	fLabelProvider;

	public MSDLCompileOrderViewContributor()
	{
		fLabelProvider = new CompileOrderViewLabelProvider();
	}
	
	/**
	 * Wraps each file definition, in list order, as a direct child of root and counts each added
	 * one in input. Files whose name starts with "__msdl__" are skipped silently, while
	 * GUI-filtered files are skipped but recorded on input. Cancellation stops the loop and leaves
	 * root partly filled, and any exception is logged instead of thrown.
	 */
	private void toWrappers(
    		RfTreeElementWrapper root, 
    		Collection<RfFileDef> list, 
    		CompileOrderViewInputConfigurator cnfg,
    		CompileOrderViewInput input)
    {
    	try
    	{
	    	if (list == null)
			{
				return;
			}
	    	
	    	Iterator<RfFileDef> iterator = list.iterator();
	    	while (iterator.hasNext()) 
	    	{
	    		if (cnfg.isCanceled())
				{
					return;
				}
				
		        RfFileDef rfFileDef = (RfFileDef) iterator.next();
		        
		        String name = rfFileDef.getName();
		        if (name.startsWith("__msdl__") == true)
		        	continue;
		       
		        RfTreeElementWrapper node = new RfTreeElementWrapper(rfFileDef);
		        node.setProject(cnfg.getProject());
				
		        // The label is computed once and captured by the text provider, so the filter
		        // checks the same text the view shows.
		        final String txt = getLabelProvider(node).getText(node);
		        DVTGUIFilterMatcher.ITextProvider textProvider = new DVTGUIFilterMatcher.ITextProvider() {
					
					@Override
					public String getText() {
						
						return txt;
					}
				};
		        
		        DVTGUIFilterMatcher.GUIFilterResult filterElement = DVTCompileOrderGUIFilterMatcher.filterElement(
		        		ViewSet.ViewName.COMPILE_ORDER, cnfg.getProject(),  rfFileDef, textProvider);
		        if (filterElement != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)
		        {
		        	// Once a filtered-out element matches the view's accessor, the flag stays set
		        	// and this check is not repeated.
		        	if (input.hasSearchedElementFiltered() == false)
		        	{
		        		if (ViewsUtils.matchesAccessor(node, cnfg.getView()) == true)
		        			input.setHasSearchedElementFiltered(true);
		        	}
		        	input.setHasGUIFilteredElements(true);
	        		continue;
		        }
		        
		        root.addChild(node);
		        input.incrementElementCount();
		    }
    	}
    	catch (Exception e)
    	{
    		DVTLogger.INSTANCE.logError(e);
    	}
    }
    
    /**
     * Recursively adds one to the not-filtered count for each file-definition wrapper whose MATCH
     * attribute is set. Other nodes, such as the root, are only traversed. Cancellation stops the
     * walk and leaves the count partial.
     */
    private void countElements(
    		IDVTElementWrapper root,
    		CompileOrderViewInputConfigurator cnfg,
    		CompileOrderViewInput input)
    {
    	if (root == null)
			return;
			
    	if (root.getRfElement() instanceof RfFileDef)
		{
			Object o = root.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH );
			if (o != null)
				input.incrementNotFilteredElementCount();
		}
    	
    	if (root.hasChildren() == false)
			return;
		
		List<IDVTElementWrapper> children = root.getChildren();
		
		Iterator<IDVTElementWrapper> iter = children.iterator();
		while (iter.hasNext()) 
		{
			if (cnfg.isCanceled())
			{
				return;
			}
			
			IDVTElementWrapper wrapper = iter.next(); 
			
			countElements(wrapper, cnfg, input);
		}
    	
    	return;
    }
    
    /**
     * Walks depth-first and adds every wrapper whose file has MSDL errors directly under newRoot,
     * so the result is flat at any depth. Children are removed from root as they are visited,
     * which empties root as a side effect. A parent is added after its descendants, and getInput
     * later sorts the rows by index.
     */
    private void filterOutElementsWithoutErrors(
    		RfTreeElementWrapper root, 
    		RfTreeElementWrapper newRoot, 
    		CompileOrderViewInputConfigurator cnfg)
    {
    	List<RfTreeElementWrapper> children = root.getChildren();
    	RfFileDef rfFileDef = (RfFileDef) root.getRfElement(); 
    	boolean hasErrors = false;

    	if (rfFileDef != null)
    	{
    		hasErrors = Utils.hasErrors(cnfg.getProject(),
    				DVTFileUtils.getInstance().resolveAbsoluteFile(cnfg.getProject(), rfFileDef.getParserPath().path),
    				LanguageKind.MSDL);
    	}
    	if (children == null || children.isEmpty() == true)
    	{
    		if (hasErrors == true)
    			newRoot.addChild(root);
    		
    		return;
    	}
    	
    	Iterator<RfTreeElementWrapper> iter = children.iterator();
    	
    	while (iter.hasNext())
    	{
    		if (cnfg.isCanceled())
    		{
    			return;
    		}
    		
    		RfTreeElementWrapper child = iter.next();
    		
    		filterOutElementsWithoutErrors(child, newRoot, cnfg);
    		
    		iter.remove();
    	}

		if (hasErrors == true)
			newRoot.addChild(root);
    }
    
	@Override
	public LanguageKind getLanguageKind()
	{
		return LanguageKind.MSDL;
	}

	@Override
	public boolean adaptsTo(Object element)
	{
		return element instanceof RfTreeElementWrapper;
	}

	@Override
	public String getComment(Object element)
	{
		RfNamedElement namedElement = getNamedElement(element);
		
		return namedElement == null ? "" : namedElement.getComment();
	}
	
	/**
	 * Returns null unless the wrapper holds a named element; callers turn null into an empty
	 * string.
	 */
	private RfNamedElement getNamedElement(Object element)
	{
		if (element instanceof RfTreeElementWrapper == false)
			return null;
		
		if ((((RfTreeElementWrapper) element).getRfElement() instanceof RfNamedElement) == false)
			return null;
		
		return (RfNamedElement) ((RfTreeElementWrapper) element).getRfElement();
	}

	@Override
	public void gotoElement(IProject project, Object element)
	{
		try
		{
			if (element instanceof RfTreeElementWrapper == false)
				return;
			
			Object reflEl = ((RfTreeElementWrapper) element).getRfElement();
			
			if (reflEl == null)
				return;
			
			if ((reflEl instanceof RfFileDef) == false)
				return;
			
			RfFileDef rfFileDef = (RfFileDef) reflEl;
			
			// Without a workspace file, the definition is opened through its parser path instead,
			// and both calls pass 0 and null as their last two arguments.
			IFile iFile = (IFile) rfFileDef.getAdapter(IResource.class);
			
			if (iFile != null)
				MSDLFileUtils.getInstance().openEditor(iFile, 0, null);
			else if (rfFileDef.getParserPath() != null)
				MSDLFileUtils.getInstance().openFile(project, rfFileDef.getParserPath().path, 0, null);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator cnfg)
	{
		try {
		
			// Each check below returns this same empty input, so the view gets no rows.
			CompileOrderViewInput input = CompileOrderViewInput.emptyInput();
			IProject project = cnfg.getProject();
			
			// Files are read only if the project is open, carries the MSDL nature and passes the
			// feature check below.
			if (project == null || project.isAccessible() == false || project.hasNature("ro.evvono.msdldt.msdlnature") == false)
				return input;
			
			if (DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C") == false)
				return input;
			
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return input;
			
			Collection<RfFileDef> list = rfProject.getFiles();
			
			RfTreeElementWrapper root = new RfTreeElementWrapper();
			
			// Lists with fewer than two file definitions give an empty view; for one file, size -
			// 1 is 0.
			if (list == null || list.size() - 1 <= 0)
				return input;
			
			toWrappers(root, list, cnfg, input);
			
			// Matching must run before the counting below, because countElements reads each
			// wrapper's MATCH attribute.
			ViewsUtils.matchesSegments(root, fLabelProvider, 
					cnfg.getUpdateJob(), cnfg.getSearchSegments(), cnfg.getSearchStrictness());
			
			// With no search segments, every added file counts as not filtered; otherwise only
			// files marked as matches count.
			if (cnfg.getSearchSegments() == null || cnfg.getSearchSegments().length == 0)
				input.setNotFilteredElementCount(input.getElementCount());
			else
				countElements(root, cnfg, input);
			
			StringBuilder result = new StringBuilder();
			result.append("[");
			int e = input.getElementCount();
			int ef = input.getNotFilteredElementCount();
			// Label example: 10 files with 4 matching gives "[4/10", then the file-count suffix
			// and "]"; when all 10 match it starts "[10".
			if (e == ef)
				result.append(e);
			else
				result.append(ef).append("/").append(e);
			result.append(ViewsUtils.formatCountLabel("file", e, " ", ""));
			result.append("]");
			
    		input.setTableInfo(result.toString());
    		
    		// Error-only mode builds a new flat root of files with errors, sorted by compile
    		// index, and replaces root with it, while the table label above still reports the full
    		// counts.
    		if (cnfg.hasShowFilesWithErrors() == true)
			{
				RfTreeElementWrapper newRoot = new RfTreeElementWrapper();
				
				filterOutElementsWithoutErrors(root, newRoot, cnfg);
				
				List<RfTreeElementWrapper> children = newRoot.getChildren();
				
				if (children != null)
				{
					Collections.sort(children, (o1, o2) -> {
	                    RfFileDef f1 = (RfFileDef) o1.getRfElement();
	                    RfFileDef f2 = (RfFileDef) o2.getRfElement();
	                    
	                    // Gives ascending index order; comparing indices 5 and 2 gives 3, which
	                    // places the index-2 file first.
	                    return f1.getIndex() - f2.getIndex();
	                });
				}
				else
				{
					// When newRoot has no child list, three dummy rows spell out a message naming
					// the project instead of leaving the view empty.
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement(project.getName())));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("does not contain")));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("any MSDL files with errors!")));
				}
				
				root = newRoot;
			}
			
			// No rows are returned when nothing was added or the final root has an empty child
			// list, though input still carries its counts and table label.
			if (e == 0 || (root.getChildren() != null && root.getChildren().isEmpty() == true))
				return input;
			
			List<IDVTElementWrapper> inputResults = input.getElements();
    		// In language-root mode, a single MSDLLanguageElement row titled with the view name
    		// and table label holds all file rows; otherwise the file rows are top-level.
    		if (cnfg.isShowLanguageNameAsRootElement() == true)
    		{
				RfTreeElementWrapper wrapper = new RfTreeElementWrapper(new MSDLLanguageElement(
									 LanguageKind.MSDL.VIEW_NAME + " " + input.getTableInfo()));
				
				inputResults.add(wrapper);
				
				if (root.getChildren() != null)
					wrapper.addChildren(root.getChildren());
    		}
    		else if (root.getChildren() != null)
    			inputResults.addAll(root.getChildren());
    		
    		return input;
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return CompileOrderViewInput.emptyInput();
		}
	}
	
	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper wrapper)
	{
		
	}

	/**
	 * A row is selectable only if it wraps a non-null element other than the language root and,
	 * when a matcher is given, its label matches that matcher.
	 */
	@Override
	public boolean isSelectable(Object element, Object searchStrategy, StringMatcher textMatcher)
	{
		if (element instanceof RfTreeElementWrapper == false)
			return false;
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		
		Object reflEl = ((IDVTElementWrapper) element).getRfElement();
		
		if (reflEl == null)
			return false;
		
		if (reflEl instanceof MSDLLanguageElement)
			return false;
		
		if (textMatcher!= null && ViewsUtils.matches(
				textMatcher, fLabelProvider.getText(wrapper)) == false)
    		return false;
	
		return true;
	}

	@Override
	public String getShortFileName(IDVTElementWrapper element)
	{
		RfNamedElement rfNamedElement = getNamedElement(element);
		
		if (rfNamedElement != null)
			return rfNamedElement.getName();
		
		return "";
	}

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper element)
	{
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper)
	{
		return fLabelProvider;
	}

	/**
	 * Inspect content is available only for file definitions that adapt to a workspace file; other
	 * rows and any exception give null.
	 */
	public InspectViewInput getInspectContent(IDVTElementWrapper wrapper)
	{
		
		try {
			
			if (wrapper instanceof RfTreeElementWrapper == false)
				return null;
			
			Object rfElement = wrapper.getRfElement();
			if (rfElement== null || (rfElement instanceof RfFileDef) == false)
				return null;
			
			RfFileDef rfFileDef = (RfFileDef) rfElement;
			
			IFile file = (IFile) rfFileDef.getAdapter(IResource.class);
			
			if (file == null)
				return null;
			
			return DVTInspectViewUtils.getInstance().processFile(file);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper wrapper)
	{
		
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper element)
	{
		return false;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator cnfg)
	{
		return null;
	}

}
