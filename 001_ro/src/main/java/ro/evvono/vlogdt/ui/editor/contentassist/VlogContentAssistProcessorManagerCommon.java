/*
 * Builds the argument hints shown while typing in Verilog editors. A subclass first resolves the
 * caret's scope, project, file and document into shared fields. computeContextInformation then
 * picks a function, macro or module instance and builds a two-element name/signature pair for it.
 * It turns that pair into an IContextInformation whose offsets come from the parameter-hints
 * utility. Format-printing system tasks take a side path that finds the specifier under the caret.
 * resolveScopeAt returns at once when initialized is set, and subclasses supply prepareForViewer
 * and the positional wrapper.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.FormatSpecifiersUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;
import ro.evvono.vlogdt.r2lparser.R2LNoProposalElement;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/**
 * Subclasses must fill document and file in prepareForViewer before resolveScopeAt can run, and
 * may return null from createPositionalWrapper to suppress hints.
 */
public abstract class VlogContentAssistProcessorManagerCommon extends DVTContentAssistProcessorManager {
    // I. Fields - -------------------------------------------
    protected ArrayList<IContentAssistProcessor> processors = new ArrayList<>();
    protected ContentAssistant contentAssistant;
    /**
     * Scope enclosing the caret as set by resolveScopeAt; when the caret is on an instance field
     * it holds that instance's enclosing scope instead.
     */
    protected IRfScope scope;
    protected RfProject project;
    protected VlogEditor editor;
    /**
     * Non-null only when the last resolution found the caret on a field whose named element is an
     * RfInstance; reset to null on each resolution that reaches a project.
     */
    protected RfInstance instance;
    protected IFile file;
    protected IDocument document;
    protected boolean active = true;

	/**
	 * When true, resolveScopeAt skips its lookup and reports success; nothing in this class sets
	 * it.
	 */
	protected boolean initialized;
	/**
	 * Recomputed by updateContextType on every getContextType call, so it always follows the
	 * current scope.
	 */
	protected String contextType;

    // III. Public API - -------------------------------------
    public void addProcessor(IContentAssistProcessor processor) {
        processors.add(processor);
    }

    public RfInstance getInstance() {
        return instance;
    }

    public IRfScope getScope() {
        return scope;
    }

    public RfProject getProject() {
        return project;
    }

    public VlogEditor getEditor() {
        return editor;
    }

    /**
     * Reads the editor's live document, not the document field filled by prepareForViewer.
     */
    public IDocument getDocument() {
        if (this.editor == null) {
            return null;
        }

        return this.editor.getDocument();
    }

    public IFile getFile() {
        return this.file;
    }

    /**
     * Raw-typed view of the same list that addProcessor fills.
     */
    public List getProcessorList() {
        return getProcessors();
    }

    public ArrayList<IContentAssistProcessor> getProcessors() {
        return this.processors;
    }

    /**
     * The prefix reported here is the template context type id, not text typed at the caret.
     */
    @Override
    public String getPrefix() {
        return getContextType();
    }

    @Override
    public String getContextType() {
        updateContextType();
        return contextType;
    }

    protected void updateContextType() {
        if (scope != null) {
            contextType = scope.getContextType();
        } else {
            // Fallback context type id used before any scope has been resolved.
            contextType = "ro.evvono.vlogdt.templates.contextType.other";
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // prepareForViewer fills scope, project and file; when it fails no hint is shown.
        if (!prepareForViewer(viewer, offset)) {
            return null;
        }
        IRfScope namedElement = scope;
        // A start offset is only available on a definition, so a named reference is swapped for
        // its declaration; any other scope ends the request with null.
        if (!(scope instanceof RfDefElement)) {
            if (scope instanceof RfNamedElement) {
                namedElement = ((RfNamedElement) scope).getDeclaration();
            }
            if (!(namedElement instanceof RfDefElement)) {
                return null;
            }
        }

        // Start of the enclosing definition, handed to the wrapper lookup as the offset to start
        // from.
        int offsetStart = ((RfDefElement) namedElement).getStartOffset();

        PositionalTooltipsNamedElementAndOffsetWrapper wrapper =
                createPositionalWrapper(project, file, editor, offset, offsetStart);

        if (wrapper == null) {
            return null;
        }

        RfNamedElement element = wrapper.getElement();

        // Elements inside encrypted text never get a signature.
        if (element.isInsideEncrypted()) {
            return null;
        }

        int elementOffset = wrapper.getOffset();

        RfTypesResolver resolver = createTypesResolver(wrapper, element);

        String signature[] = null;

        if (element instanceof RfFunction) {
            signature = getFunctionSignature(resolver, (RfFunction) element);
        } else if (element instanceof VlogMacroInfo) {
            signature = getMacroSignature((VlogMacroInfo) element);
        } else if (element instanceof RfInstance) {
            // An instance shows its ordered port list unless the wrapper is highlighted, in which
            // case its parameter list is shown.
            signature = !wrapper.isHighlighted() ? getOrderedPortSignature(element)
                    : getParameterSignature(element);
        }

        // Every signature builder returns name then text; any other shape or a null entry means
        // nothing to display.
        if (signature == null || signature.length != 2) {
            return null;
        }

        String displayString = signature[0];
        String replacementString = signature[1];

        if (displayString == null || replacementString == null) {
            return null;
        }

        return createContextInformation(displayString, replacementString, element, namedElement, elementOffset,
                offset);
    }

    /**
     * Builds a resolver for the element's project, then, when the wrapper carries a hierarchical
     * id, resolves that id in the current scope. For predefined elements the parent id is resolved
     * instead, and nothing is resolved when there is none.
     */
    private RfTypesResolver createTypesResolver(
            PositionalTooltipsNamedElementAndOffsetWrapper wrapper, RfNamedElement element) {
        RfTypesResolver resolver = RfTypesResolver.forProject(element,
                element.getRfProject(), 14);

        Hid hid = wrapper.getHid();
        if (hid == null) {
            return resolver;
        }

        ELManager elm = resolver.getManager();

        if (element != null && element.isPredefined()) {
            hid = hid.getParentHid();
            if (hid != null) {
                // The guardian and parser path both come from the caret scope's named element, so
                // the id is evaluated where the caret is, not where the element is declared.
                resolver.resolveHidInContext(hid, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
                        scope.getNamedElement(), null, true, elm), scope.getNamedElement().getParserPath(), false);
            }
        } else {
            resolver.resolveHidInContext(hid, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
                    scope.getNamedElement(), null, true, elm), scope.getNamedElement().getParserPath(), false);
        }
        return resolver;
    }

 
    /**
	 * Builds the TaskFunction signature for a constructor/task/function
	 */
	public String[] getFunctionSignature(RfTypesResolver resolver, RfFunction function) {
		if (function == null)
			return null;

		Collection declarations = function.getDeclarations();

		// When the caret scope is one of the function's own declarations there is no call to
		// annotate, so null is returned.
		if ((declarations != null) && declarations.contains(scope)) {
			return null;
		}

		String signature = function.printArguments(resolver, true, null, false, true,
				MethodSignatureUseCase.CONTENT_ASSIST_PROPOSAL, false);
		// A function whose printed argument list is empty gets no hint.
		if (signature.isEmpty()) {
			return null;
		} else {
			String displayString = function.getName();
			if (displayString == null) {
				return null;
			}
			return new String[] { displayString, signature };
		}
	}

    /**
     * Gets the macro name and a string that contains its parameters (separated by ",").
     */
    public String[] getMacroSignature(VlogMacroInfo info) {
        if (info == null) {
            return null;
        }

        VlogMacroText macroText = info.getMacroText();
        if (macroText == null) {
            return null;
        }

        String parameters[] = macroText.getParameters();
        // Macros without parameters give no hint; parameters a and b give the text "a, b".
        if (parameters == null || parameters.length == 0) {
            return null;
        }

        String text = DVTStringUtil.joinArray(parameters, ", ");
        String displayString = info.getName();
        if (displayString == null) {
            return null;
        }

        return new String[] { displayString, text };
    }

    /**
     * Creates the function signature for ordered port connections in instance creation.
     */
    public String[] getOrderedPortSignature(IRfNamedElement element) {
        // Only instances using ordered port connections qualify; named connections give null.
        if (!(element instanceof IRfInstanceElement) || !((RfInstance) element).hasOrderedConnections()) {
            return null;
        }

        Object designElement = ((RfInstance) element).getGenericDesign(null);

        if (!(designElement instanceof IRfDesignElement)) {
            return null;
        }

        // getLocalPorts returns Collection
        Collection localPorts = ((IRfDesignElement) designElement).getLocalPorts();

        // A design with no ports gives no hint.
        if (localPorts == null || localPorts.isEmpty()) {
            return null;
        }

        List<String> signature = new ArrayList<>();

        // Elements of the raw collection are taken to be IRfPortElement; any other type fails this
        // cast.
        for (IRfPortElement port : (Collection<IRfPortElement>) localPorts) {
            IRfDefElement declarationPort = port.getDeclaration();
            // skip port declarations that are not in the list of ports
            if (declarationPort instanceof RfPortDef && !((RfPortDef) declarationPort).isInListOfPorts()) {
                continue;
            }

            signature.add(port.getContextInformationSignature());
        }
        // Port signatures are joined in the collection's order, for example "clk, rst, data".
        String text = DVTStringUtil.joinIterable(signature, ", ");

        String displayString = element.getName();
        if (displayString == null) {
            return null;
        }

        return new String[] { displayString, text };
    }

    /**
     * Creates the function signature for parameter connections in instance creation.
     */
    public String[] getParameterSignature(IRfNamedElement element) {
        // Parameter hints must be enabled for the instance, as reported by buildParametersInfo.
        if (!(element instanceof IRfInstanceElement && VlogPositionalTooltipUtils
                .buildParametersInfo((IRfInstanceElement) element, false, null).isEnabled())) {
            return null;
        }
        
        Object designElement = ((RfInstance) element).getGenericDesign(null);

        if (!(designElement instanceof IRfDesignElement)) {
            return null;
        }

        List localParameters = ((IRfDesignElement) designElement).getLocalParameters();

        if (localParameters == null) {
            return null;
        }

        // Actual values are matched to parameters by index; when fewer values than parameters come
        // back, the rest are described with a null value.
        List<String> actualParameterValues = VlogPositionalTooltipUtils.collectPositionalTooltips(editor,
                project.getELManager(), element, localParameters);

        List<String> signature = new ArrayList<>();

        for (int i = 0; i < localParameters.size(); i++) {
            String paramValue = null;

            if (actualParameterValues != null && i < actualParameterValues.size()) {
                paramValue = actualParameterValues.get(i);
            }

            String param = null;
            if (localParameters.get(i) instanceof IRfFieldElement) {
                param = VlogPositionalTooltipUtils.describeField((IRfFieldElement) localParameters.get(i),
                        paramValue);
            }
            // If any parameter is not a field or cannot be described, the whole signature is
            // dropped; an empty parameter list yields the name with empty text.
            if (param == null) {
                return null;
            }
            signature.add(param);
        }

        String text = DVTStringUtil.joinIterable(signature, ", ");

        String displayString = element.getName();

        if (displayString == null) {
            return null;
        }

        return new String[] { displayString, text };
    }

    /**
     * Creates the IContextInformation and sets its content.
     */
    public IContextInformation[] createContextInformation(String description, String signature,
            IRfNamedElement element, IRfScope scope, int currentContextStartOffset, int offset) {
        // positions
        RfNamedElement functionElement = ((RfDefElement) scope).getNamedElement();
        if (functionElement == null) {
            return null;
        }

        int replacementOffset;
        int replacementLength;
        
        // Three parameter-start lookups differ only in two boolean flags: the first gives the
        // start of the argument region, the second (minus one) its end, and the third the
        // replacement offset; a negative result from any of them ends the request.
        int startOffsetToProperlyDisplayContextInfo = VlogParameterHintsUtils.getInstance().findParameterStart(
                getDocument(), currentContextStartOffset, scope, description, editor, false, false, true);

        if (startOffsetToProperlyDisplayContextInfo < 0) {
            return null;
        }

        int endOffsetToProperlyDisplayContextInfo = VlogParameterHintsUtils.getInstance().findParameterStart(
                getDocument(), currentContextStartOffset, scope, description, editor, true, false, true) - 1;

        if (endOffsetToProperlyDisplayContextInfo < 0) {
            return null;
        }

        // The argument region runs from start to end; for example start 40 and end 60 give
        // Region(40, 20).
        Object objects[] = findFormatSpecifierInfo(new Region(startOffsetToProperlyDisplayContextInfo,
                endOffsetToProperlyDisplayContextInfo - startOffsetToProperlyDisplayContextInfo), 
                element, functionElement, offset);
        // A null array means the format lookup failed or found no specifiers. An array with two
        // null slots means the element is not a format task, so the plain argument hint follows.
        if (objects != null) {
            Region region = (Region) objects[0];
            IContextInformation context = (IContextInformation) objects[1];
            // A caret on a format specifier shows that specifier's hint instead of the argument
            // list.
            if (context != null) {
                return new IContextInformation[] { context };
            }
            if (region != null) {
                // Otherwise the end is pulled back by the specifier span plus one; for example end
                // 60 with a span of length 10 becomes 49.
                endOffsetToProperlyDisplayContextInfo = endOffsetToProperlyDisplayContextInfo
                        - region.getLength() - 1;
            }
        }

        replacementOffset = VlogParameterHintsUtils.getInstance().findParameterStart(
                getDocument(), currentContextStartOffset, scope, description, editor, false, false, false);

        if (replacementOffset < 0) {
            return null;
        }

        // Length runs from the replacement offset to the possibly shortened end.
        replacementLength = endOffsetToProperlyDisplayContextInfo - replacementOffset;

        // From here the display text is the signature reformatted at width 75 by wrapText and
        // insertEvery; the incoming name served only the offset lookups above.
        description = DVTStringUtil.insertEvery(
                DVTStringUtil.wrapText(75, signature).toString(), 75, '\n');

        // create the context information
        return new IContextInformation[] { new DVTProposalContextInformation(
                DvtContextInformationType.ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS, description,
                description, replacementOffset, replacementLength,
                "__vlog_partitioning") };
    }

    /**
     * Gets the region and context information associated with the format specifier located at the
     * specified offset.
     * 
     * @param region
     *            the region of the system task arguments
     * @param element
     *            the system task element
     * @param scope
     *            the element whose hid objects are visited
     * @param offset
     *            the offset at which the caret is located
     * @return the new <code>Object</code> array of length 2; may be <code>null</code> if no format
     *         specifiers are found or an exception occurs
     */
    private Object[] findFormatSpecifierInfo(Region region, IRfNamedElement element,
            IRfNamedElement scope, int offset) {
        // Slot 0 holds a region and slot 1 context information. Both stay null when the element is
        // not a format task, which the caller treats as "no format handling".
        Object objects[] = new Object[2];
        try {
            String displayString = element.getName();

            // Only predefined functions named with a leading dollar sign and listed in
            // FORMAT_SYSTEM_TASKS take the specifier path.
            if (!(element instanceof RfPredefinedFunction && displayString.startsWith("$")
                    && FormatSpecifiersUtils.FORMAT_SYSTEM_TASKS.contains(displayString))) {
                return objects;
            }

            VlogSystemTaskAtOffsetVisitor visitor = new VlogSystemTaskAtOffsetVisitor(region, element);

            // The visitor walks the scope's hierarchical objects and records, per specifier key,
            // its region within the argument region.
            scope.visitHidObject(null, visitor);

            Map formatSpecifiers = visitor.getRegions();
            if (formatSpecifiers == null || formatSpecifiers.isEmpty()) {
                return null;
            }

            List<?> values = new ArrayList<>(formatSpecifiers.values());
            Region firstRegion = (Region) values.get(0);
            // The first and last values, in the map's iteration order, are taken as the outer
            // specifiers; for example offsets 50 and 70 with length 2 each span Region(50, 22).
            Region lastRegion = (Region) values.get(values.size() - 1);
            IRegion specifierRegion = new Region(firstRegion.getOffset(), (lastRegion.getOffset() - firstRegion
                    .getOffset()) + lastRegion.getLength());
            String specifier = "";
            boolean found = false;
            // The first specifier whose widened argument region contains the caret wins, and its
            // key becomes the displayed text.
            for (Iterator iter = formatSpecifiers.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                IRegion region1 = expandToArgumentBounds((IRegion) entry.getValue());
                if (region1 != null && DVTDocumentUtils.regionContains(region1, offset)) {
                    specifierRegion = region1;
                    found = true;
                    specifier = key;
                    break;
                }
            }
            // When no specifier holds the caret, the spanning region is returned with null
            // context, and the caller shrinks its end by it.
            objects[0] = new Region(specifierRegion.getOffset(), specifierRegion.getLength());
            if (found) {
                objects[1] = new DVTProposalContextInformation(
                        DvtContextInformationType.FORMAT_SPECIFIERS, specifier, specifier, specifierRegion
                                .getOffset(), specifierRegion.getLength(),
                        "__vlog_partitioning");
            }
        } catch (Exception e) {
            // Any failure is logged and reported as null, which the caller treats like finding no
            // specifiers.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
        return objects;
    }
    
    /**
     * Widens a specifier region to its enclosing argument. It looks for a comma next to the
     * region, then a second comma searched from that one, and a comma or closing parenthesis past
     * the region's end. Only when both outer bounds are positive and the end lies after the start
     * is the region replaced by the span between them; otherwise the input region is returned
     * unchanged.
     */
    private IRegion expandToArgumentBounds(IRegion region) {
        if (region == null) {
            return null;
        }
        IRegion expandedRegion = region;

        // preceding comma offset = -1 if a comma preceding the current region couldn't be found
        int prevCommaOffset = -1;
        Object[] result = DVTDocumentUtils.findNonWhitespaceCharAndOffset(getDocument(), expandedRegion.getOffset(), true,
                "__vlog_partitioning");
        if (result != null && (Character) result[0] == ',') {
            prevCommaOffset = (Integer) result[1];
        }

        // end offset of the current argument
        int currEndOffset = expandedRegion.getOffset() + expandedRegion.getLength();

        // start offset of the preceding argument = -1 if no preceding argument was found
        int startOffset = -1;

        // end offset of the next argument = -1 if no next argument was found
        int endOffset = -1;

        // This search runs even when no comma was found, starting from -1.
        result = DVTDocumentUtils.findNonWhitespaceCharAndOffset(getDocument(), prevCommaOffset, false,
                "__vlog_partitioning");
        if (result != null && (Character) result[0] == ',') {
            startOffset = (Integer) result[1];
        }

        result = DVTDocumentUtils.findNonWhitespaceCharAndOffset(getDocument(), currEndOffset, true,
                "__vlog_partitioning");
        if (result != null
                && ((Character) result[0] == ',' || (Character) result[0] == ')')) {
            endOffset = (Integer) result[1];
        }

        // Offset 0 counts as not found, just like -1.
        if (startOffset > 0 && endOffset > 0 && endOffset > startOffset) {
            expandedRegion = new Region(startOffset, endOffset - startOffset);
        }

        return expandedRegion;
    }

    /** {@inheritDoc} */
    @Override
    public IContextInformationValidator getContextInformationValidator() {
        // Each call returns a fresh validator.
        return new VlogParameterListValidator();
    }

    /** {@inheritDoc} */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Null means typing never triggers proposals or hints automatically.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
		// Subclasses may override this store; the language server subclass reads a different one.
		return VlogPlugin.getInstance().getLspStore();
    }

    protected boolean resolveScopeAt(int offset) {
        if (initialized) {
            return true;
        }

        // Both document and file must have been set by prepareForViewer; otherwise resolution
        // fails.
        if (document == null) {
            return false;
        }

        if (file == null) {
            return false;
        }

        IProject iProject = file.getProject();
        if (iProject != null) {
			// Resolution fails for projects where this feature is disabled.
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(iProject, "F7376")) {
                return false;
            }

            project = RfManager.getInstance().getVlogProject(iProject);
            // project might not be found
			if (project != null) {
                RfFileDef rfFile = project.getFile(file);
                if (rfFile != null) {
                    scope = rfFile.getScope(offset, true, true, null);
                }
                instance = null;
                // A caret on an instance field records the instance and moves the scope up to
                // where that instance is declared.
                if ((scope instanceof RfFieldDef) && (((RfFieldDef) scope).getNamedElement() instanceof RfInstance)) {
                    instance = (RfInstance) ((RfFieldDef) scope).getNamedElement();
                    scope = ((RfFieldDef) scope).getNamedElement().getEnclosingScope();
                }
            }
        }

        // A file with no project also reaches here, and reports success with nothing resolved.
        return true;
    }

	@Override
	public ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset) {
		IContextInformation contextInfo = null;
        String retStr = "";
		// Uses whatever scope and project the last resolution left; no prepareForViewer call is
		// made here.
		RfTypesResolver resolver = RfTypesResolver.forProject(scope, project, 6);

		// Returns one lazy proposal around R2LNoProposalElement with an empty replacement string
		// at the caret.
		return new RfLazyCompletionProposal(resolver, viewer, viewer.getDocument(), scope,
				new R2LNoProposalElement(), retStr, offset, false, false, -1, false, true, contextInfo, 0, null);
	}

    /**
     * computeContextInformation relies on this to fill document, file and scope before it reads
     * them; false stops the request.
     */
    public abstract boolean prepareForViewer(ITextViewer viewer, int offset);

    /**
     * May return null, which computeContextInformation treats as nothing to show.
     */
    protected abstract PositionalTooltipsNamedElementAndOffsetWrapper createPositionalWrapper(
            RfProject project, IFile file, VlogEditor editor, int offset, int formatStartOffset);

}
