/*
 * Reports potential references to a named search element, meaning HID objects that carry the
 * matching name but resolved to no element. visit casts each object to RfHid and calls checkHid,
 * which polls for cancellation and filters by resolution, name and pattern-key access.
 * searchHidInDocument then loads the document for the parserPath inherited from RfHidVisitor.
 * reportHidOccurrences either maps macro-call occurrences back to source through
 * VlogRfReferencesUtils and the shared hits cache, or uses the occurrence offset and line
 * directly. addHit turns each location into a VlogSearchHit for the hits listener.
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
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor for RfHid. It looks for unresolved HID objects that may reference the search element.
 */
public class ReferencePotentialHidVisitor extends RfHidVisitor
{
	public static final int POTENTIAL_HID_FLAG = 0x80000;
    private IRfNamedElement searchElement;
    private IProject project;
    private RfProject rfProject;
    private boolean includeImplicit;
    private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> hitsInfoCache;
    private DocumentManager documentManager;
    private IProgressMonitor progressMonitor;
    /**
     * Advanced by both checkHid and reportHidOccurrences, so a HID that reaches the report step
     * counts twice toward the next monitor poll.
     */
    private int cancelPollCount = 0;
    private IReportHitsListener<SearchHit> hitsListener;
    private FileSynchedAndAvailableManager fileSyncManager;
    private RfTypesResolver typesResolver;
    private boolean macroAware;

    public ReferencePotentialHidVisitor(IProgressMonitor progressMonitor,
            FileSynchedAndAvailableManager fileSyncManager, IRfNamedElement element, IProject project,
            boolean includeImplicit, Map<OffsetNamedElementFilePair, MacroCallHitsInfo> hitsInfoCache,
            DocumentManager documentManager, IReportHitsListener<SearchHit> hitsListener,
            RfTypesResolver typesResolver, boolean macroAware)
    {
        super();
        this.searchElement = element;
        this.project = project;
        this.rfProject = RfManager.getInstance().getVlogProject(project);
        this.includeImplicit = includeImplicit;
        this.hitsInfoCache = hitsInfoCache;
        this.fileSyncManager = fileSyncManager;
        this.hitsListener = hitsListener;
        this.documentManager = documentManager;
        this.progressMonitor = progressMonitor;
        this.typesResolver = typesResolver;
        this.macroAware = macroAware;
    }

    /**
     * Returns true to continue traversal and false only after logging an unexpected exception;
     * cancellation propagates to the caller.
     */
    public boolean checkHid(RfHid rfHid)
    {
        try
        {
            // Compared before incrementing, so the monitor is polled on every 21st increment and
            // the counter then restarts at 0.
            if(cancelPollCount ++ == 20)
            {
                if(progressMonitor.isCanceled())
                {
                    throw new OperationCanceledException("Operation Canceled");
                }
                cancelPollCount = 0;

            }
            // only unresolved HIDs are potential references
            if(rfHid.getElement() != null)
            {
                return true;
            }
            // check for the same name
            String name = rfHid.getName();
            // HIDs without a name cannot match and are skipped.
            if(name == null)
            {
                return true;
            }
            // Exact, case-sensitive comparison with the search element's name.
            if(!name.equals(searchElement.getName()))
            {
                return true;
            }
            // pattern keys count only when reached through an access of kind 2
            if(rfHid.hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)
                    && (rfHid.getParentAccess() == null || rfHid.getParentAccess().getAccessKind() != 2))
            {
                return true;
            }
            // search the name in the actual document
            searchHidInDocument(rfHid);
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
     * An unavailable file or a null document ends the search for this HID without reporting
     * anything.
     */
    private void searchHidInDocument(RfHid hid) throws Exception
    {

        if(!fileSyncManager.isAvailable(parserPath, project))
        {
            return;
        }
        // search the search element in the actual document at the specified offset
        IDocument document = documentManager.getDocument(parserPath, project);
        if(document == null)
        {
            return;
        }
        reportHidOccurrences(document, hid);
    }

    private void reportHidOccurrences(IDocument document, RfHid hid) throws Exception
    {

        HidOccurrence occurrence = hid.getOccurrence();
        if(occurrence == null)
        {
            return;
        }
        // check for cancel operation
        if(cancelPollCount ++ == 20)
        {
            if(progressMonitor.isCanceled())
            {
                throw new OperationCanceledException("Operation Canceled");
            }
            cancelPollCount = 0;
        }

        int offset = occurrence.getOffset();
        
        // report occurrences coming from macro calls
        if(occurrence.getVirtualOffset() != -1)
        {
            // A null result means the macro occurrence cannot be mapped, and nothing is reported.
            MacroCallHitsInfo info = VlogRfReferencesUtils.getMacroCallHits(
                    true, searchElement, typesResolver, rfProject,
                    hitsInfoCache, occurrence.getOffset(), parserPath,
                    document, null, macroAware);
            
            if(info == null)
            {
                return;
            }
            
            if(info.isParameterHitsEmpty())
            {
                // With no parameter hits, one hit is reported at the occurrence offset, flagged as
                // inside an implicit macro call and carrying the macro name; line -1 makes addHit
                // derive the line from the offset.
                addHit(true, offset, document, -1, info.getMacroName());
            }
            else
            {
                List macroHits = info.getParameterHits();
                if(macroHits != null && !macroHits.isEmpty())
                {
                    for(Iterator iter = macroHits.iterator(); iter.hasNext();)
                    {
                        MacroCallParameterHit mcph = (MacroCallParameterHit) iter.next();
                        // potential reference inside macro call parameter
                        if(!mcph.getText().isEmpty())
                        {
                            // Parameter hits are reported as ordinary hits at their own offsets
                            // and without the macro name.
                            addHit(false,mcph.getOffset(), document, -1, null);
                        }
                    }
                    return;
                }
            }
        }
        else
        {
            // Outside macros the occurrence's own 1-based line is passed directly.
            addHit(false, offset, document, occurrence.getLine(), null);
        }
    }

    /**
     * line is 1-based, or -1 to derive it from offset. Length is the search name's length, or the
     * trimmed line length for macro hits, plus one when the hit starts at a backslash.
     */
    private void addHit(boolean insideImplicitMacroCall, int offset,
            IDocument document, int line, String replacement)
            throws Exception
    {
        // find line
        if(line == -1)
        {
            line = document.getLineOfOffset(offset) + 1;
        }
        IRegion lineRegion = document.getLineInformation(line - 1);
        String text = document.get(lineRegion.getOffset(), lineRegion.getLength());
        int lineOffset = document.getLineOffset(line - 1);

        // a leading backslash (escaped identifier) is included in the hit
        int startWhitespace = offset - lineOffset;
        int length = insideImplicitMacroCall ? text.trim().length() : searchElement.getName().length();
        // startWhitespace holds the hit's column within the line; if the offset lies at or past
        // the line end, charAt throws and checkHid logs the error and returns false.
        char c = text.charAt(startWhitespace);
        boolean inherited = c == '\\';
        String contextName = searchElement.getName();
        // Example: line "  \foo" starting at 50 with the hit at 52 gives column 2, a backslash,
        // inherited true and length 3 + 1 = 4.
        if(inherited)
        {
            length += 1;
        }
        
        VlogSearchHit hit = new VlogSearchHit(
                parserPath, line, offset, text, length, null, insideImplicitMacroCall, true, null, searchElement, project, null);
        // Scope info is requested with the implicit-macro flag always set to true here.
        hit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, line, offset, true));
        
        int whiteSpacesOffset = -1;
        try
        {
           // A failure to count whitespace is logged and leaves -1, which suppresses the context
           // info below.
           whiteSpacesOffset = VlogRfReferencesUtils.countStartWS(document, lineRegion) ;
        }
        catch(BadLocationException e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
        
        if(insideImplicitMacroCall && whiteSpacesOffset >= 0)
        {
            // For macro hits the context name becomes the macro name.
            contextName = replacement;
            replacement.length();
        }
        int lineOffsetTmp = offset;
        if(inherited)
        {
            // The context column skips the backslash: in the "  \foo" example, 53 - 50 - 2 leading
            // whitespace characters gives column 1.
            lineOffsetTmp++;
        }
        if(whiteSpacesOffset >= 0)
        {
            hit.setContextInfo(contextName, lineOffsetTmp - lineOffset - whiteSpacesOffset, true);
        }

        // Here inherited only records that the hit starts with a backslash.
        hit.setInherited(inherited);

        hitsListener.addMatch(hit);
    }

    @Override
    public boolean visit(IHidObject obj)
    {
        RfHid hid = (RfHid) obj;
        return checkHid(hid);
    }

}
