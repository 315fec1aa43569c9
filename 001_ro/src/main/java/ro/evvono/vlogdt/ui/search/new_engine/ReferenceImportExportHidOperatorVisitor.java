/*
 * Finds references to a named search element inside import and export operators and reports them
 * as search hits. The caller sets the file being scanned through setParserPath, then calls visit
 * for each operator, which casts it and hands it to checkOperator. checkOperator matches the
 * element's name against the operator's left-hand package name and its right-hand implicit names,
 * and searchOperatorInFile loads that file's document when it is available.
 * reportOperatorOccurrence then works out hit offsets, either through macro-call mapping or by
 * arithmetic around the operator occurrence, and addHit builds a VlogSearchHit and passes it to
 * the hits listener.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor for HID operators. It looks for references to the search element
 * inside import/export operators.
 */
public class ReferenceImportExportHidOperatorVisitor implements IHidVisitor
{
    private IProject project;
    private IRfNamedElement searchElement;
    /**
     * File currently being visited; set through setParserPath and read by searchOperatorInFile and
     * addHit, so it must be set before visit is called.
     */
    private ParserPath parserPath;
    private IProgressMonitor progressMonitor;
    // visits between two checks of the progress monitor
    private int cancelPollCount = 0;
    private IReportHitsListener<SearchHit> hitsListener;
    private FileSynchedAndAvailableManager fileSyncManager;
    private DocumentManager documentManager;
    /**
     * Cache of macro-call mapping results owned by the caller and passed unchanged to
     * VlogRfReferencesUtils.getMacroCallHits.
     */
    private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> hitsInfoCache;
    private RfProject rfProject;
    private boolean includeImplicit;
    private RfTypesResolver typesResolver;
    private boolean macroAware;

    public ReferenceImportExportHidOperatorVisitor(IProgressMonitor progressMonitor,
            FileSynchedAndAvailableManager fileSyncManager, IRfNamedElement element, IProject project,
            boolean includeImplicit, Map<OffsetNamedElementFilePair, MacroCallHitsInfo> hitsInfoCache,
            DocumentManager documentManager, IReportHitsListener<SearchHit> hitsListener,
            RfTypesResolver typesResolver, boolean macroAware)
    {

        super();
        this.searchElement = element;
        this.project = project;
        // Resolved once from the Eclipse project and used only for macro-call mapping.
        this.rfProject = RfManager.getInstance().getVlogProject(project);
        this.hitsListener = hitsListener;
        this.fileSyncManager = fileSyncManager;
        this.progressMonitor = progressMonitor;
        this.hitsInfoCache = hitsInfoCache;
        this.documentManager = documentManager;
        this.includeImplicit = includeImplicit;
        this.typesResolver = typesResolver;
        this.macroAware = macroAware;
    }

    /**
     * Returns true to keep visiting and false only after an unexpected exception has been logged;
     * cancellation is rethrown so it ends the whole search instead of being logged.
     */
    public boolean checkOperator(RfHidOperator operator)
    {
        try
        {
            // The counter is compared before it is incremented, so the monitor is polled on every
            // 21st call: calls one to twenty see 0 to 19, the 21st sees 20, polls and resets to 0.
            if(cancelPollCount ++ == 20)
            {
                if(progressMonitor.isCanceled())
                {
                    throw new OperationCanceledException("Operation Canceled");
                }
                cancelPollCount = 0;

            }
            boolean isImport = operator.hasOccurrence(HidOperatorQualifier.IS_IMPORT);
            boolean isExport = operator.hasOccurrence(HidOperatorQualifier.IS_EXPORT);
            // must be one of the two
            if(!(isImport || isExport))
            {
                return true;
            }

            IHidObject lhValue = operator.getLHValue();
            ListContainer rhValues = operator.getRHValues();
            // The left-hand value is cast to RfHidImplicit; any other type raises
            // ClassCastException, which the generic catch logs and turns into a false return.
            String packageName = ((RfHidImplicit) lhValue).getName();
            // packageName không phải lưu trong AST thì return luôn
            // ví dụ: impport c_name::*;
            if(packageName == null)
            {
                return true;
            }
            // check to see if the search element is the package name (LH value)
            boolean isLhValue = true;
            // the operator comes from a macro call
            boolean isMacroCall = operator.getVirtualOffset() != -1;
            // A left-hand match is searched with isLhValue true; the right-hand loop below runs
            // regardless, so one operator can be searched from both sides.
            if(searchElement.getName().equals(packageName))
            {
                // search the search element in the actual document at the specified offset
                searchOperatorInFile(operator, isLhValue, isMacroCall);
            }
            // the RHValues just check that contain a RfHidImplicit
            for(Iterator iterator = rhValues.iterator(); iterator.hasNext();)
            {
                Object obj = iterator.next();
                if(obj instanceof RfHidImplicit)
                {
                    RfHidImplicit rhHid = (RfHidImplicit) obj;
                    if(searchElement.getName().equals(rhHid.getName()))
                    {
                        // search the search element in the actual document at the specified offset
                        searchOperatorInFile(operator, !isLhValue, isMacroCall);
                        // Only the first matching right-hand name triggers a search, because each
                        // search reports from the whole operator occurrence rather than from that
                        // particular name.
                        break;
                    }
                }
            }
        }
        catch(OperationCanceledException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
        return true;
    }

    /**
     * Returns without a hit when the file is not available or has no document; exceptions are
     * logged here, so checkOperator goes on to the right-hand values and still returns true.
     */
    private void searchOperatorInFile(RfHidOperator operator, boolean alEhValue, boolean isMacroCall)
    {
        try
        {

            // check for file sync operation
            ParserPath container = parserPath;
            if(!fileSyncManager.isAvailable(container, project))
            {
                return;
            }
            // search the search element in the actual document at the specified offset
            IDocument document = documentManager.getDocument(container, project);
            if(document == null)
            {
                return;
            }
            reportOperatorOccurrence(operator, document, alEhValue, isMacroCall);
        }
        catch(Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }

    }

    private void reportOperatorOccurrence(RfHidOperator operator, IDocument document, boolean isLhValue,
            boolean isMacroCall) throws Exception
    {

        // a package is reported only as the left-hand value of the operator,
        // any other element only as a right-hand value
        if(((searchElement instanceof IRfPackageElement) && !isLhValue) || (!(searchElement instanceof IRfPackageElement) && isLhValue))
        {
            return;
        }

        // get the correct occurrence from the operator
        long operatorQualifier = HidOperatorQualifier.IS_IMPORT.value();
        HidOccurrence occurrence = operator.getOccurrence(operatorQualifier);
        if(occurrence == null)
        {
            operatorQualifier = HidOperatorQualifier.IS_EXPORT.value();
            occurrence = operator.getOccurrence(operatorQualifier);
        }
        if(occurrence == null)
        {
            return;
        }

        if(isMacroCall)
        {
            int offset = occurrence.getOffset();
            // Maps the operator's occurrence offset back to the source around the macro call,
            // using the shared cache; a null result means nothing can be reported.
            MacroCallHitsInfo info = VlogRfReferencesUtils.getMacroCallHits(false, searchElement,
                    typesResolver, rfProject, hitsInfoCache, offset, parserPath, document,
                    null, macroAware);
            
            if(info == null)
            {
                return;
            }
            
            // With no parameter hits, a single hit is reported at the occurrence offset with
            // mappedOffset true and labelled with the macro name.
            if(info.isParameterHitsEmpty())
            {
                addHit(true,occurrence.getOffset(), document, false, info.getMacroName(), RWKind.NONE);
            }
            else
            {
                List macroHits = info.getParameterHits();
                if(macroHits != null && !macroHits.isEmpty())
                {
                    for(Iterator iter = macroHits.iterator(); iter.hasNext();)
                    {
                        MacroCallParameterHit mcph = (MacroCallParameterHit) iter.next();
                        // potential reference inside a macro call parameter
                        if(!mcph.getText().isEmpty())
                        {
                            addHit(false,mcph.getOffset(), document, false, info.getMacroName(), RWKind.NONE);
                        }
                    }
                }
            }
        }
        else
        {
            // now check that the line contains the search element name
            int line = occurrence.getLine();
            if(line == -1)
            {
                return;
            }
            // Occurrence lines are 1-based while IDocument lines are 0-based, hence line - 1.
            IRegion region = document.getLineInformation(line - 1);
            String viewLine = document.get(region.getOffset(), region.getLength());
            // A plain substring check on the line text; it only decides whether to report, while
            // the hit offset comes from the occurrence.
            int index = viewLine.indexOf(searchElement.getName());
            if(index == -1)
            {
                return;
            }

            int offset = 0;
             
             if(isLhValue)
             {
                 // The occurrence offset is taken as the end of the package name: occurrence 20
                 // with the name "pkg" gives hit offset 17.
                 offset = occurrence.getOffset() - searchElement.getName().length();
             }
             else
             {
                 // For a right-hand name the hit starts two characters after the occurrence, so
                 // occurrence 20 gives 22.
                 offset = occurrence.getOffset() + 2;  // length of ::
             }

            addHit(false, offset, document, false, null, RWKind.NONE);
        }

    }

    /**
     * Builds one VlogSearchHit for the line that contains offset and passes it to the hits
     * listener. When mappedOffset is true, the hit length and context name are taken from the
     * replacement text rather than from the search element.
     */
    private void addHit(boolean mappedOffset, int offset, IDocument document, boolean insideImplicitMacroCall, String replacement,RWKind rwkind)
            throws BadLocationException
    {

        int lineNo = document.getLineOfOffset(offset);
        IRegion line = document.getLineInformation(lineNo);
        int lineOffset = line.getOffset();
        String text = document.get(line.getOffset(), line.getLength());
        
        // this is the package name for import operations
        int length = mappedOffset ? text.trim().length() : searchElement.getName().length();
        
        int semiOffset = text.indexOf("\\");
        // If the first backslash on the line sits exactly at the hit offset, the hit moves one
        // character right so it starts after the backslash.
        if(semiOffset != -1 && lineOffset + semiOffset == offset)
        {
        	offset++;
        }
            
        // A negative count turns off both the replacement override and the context info below.
        Integer startWhitespace = Integer.valueOf(VlogRfReferencesUtils.countStartWS(document, line));

        // put the package name
        String contextName = searchElement.getName();
        if(mappedOffset && startWhitespace.intValue() >= 0)
        {
            contextName = replacement;
            length = replacement.length();
        }

        // search hit
        VlogSearchHit hit = new VlogSearchHit(parserPath,lineNo + 1,offset,text,length,mappedOffset,project,null);
        hit.setRWKind(rwkind);
        
        // add scope info
        if(parserPath != null)
        {
            hit.setDescription(RfSearchUtils.getScopeInfo(project,parserPath,lineNo + 1,offset,insideImplicitMacroCall));
        }

        if(startWhitespace.intValue() >= 0)
        {
            // Context column is the offset within the line minus the leading-whitespace count:
            // line start 100, offset 110 and 4 whitespace characters give 6.
            hit.setContextInfo(contextName,offset - lineOffset - startWhitespace.intValue(),insideImplicitMacroCall);
        }
        hitsListener.addMatch(hit);

    }

    /**
     * visit casts every object to RfHidOperator without checking and relies on this type to
     * receive only operators.
     */
    @Override
    public Class<RfHidOperator> getType()
    {
        return RfHidOperator.class;
    }

    @Override
    public void setParserPath(ParserPath parserPath)
    {
        this.parserPath = parserPath;
    }

    @Override
    public boolean visit(IHidObject obj)
    {
        RfHidOperator operator = (RfHidOperator) obj;
        return checkOperator(operator);
    }

}
