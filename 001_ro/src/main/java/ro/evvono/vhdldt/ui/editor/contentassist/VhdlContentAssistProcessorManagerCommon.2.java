/*
 * Shared base for the VHDL content-assist managers, holding the editor, the assistant, the
 * registered processors and the scope state. It also builds the argument or positional-connection
 * tooltip shown while typing inside a call or an instance. computeContextInformation resolves
 * currentScope to a definition element and asks VhdlParameterHintsUtils for the function or
 * instance enclosing the caret. It then builds signature text from the function's arguments or
 * from the instance design's ports or generics, and bounds the tooltip by the start and end of the
 * argument list. Subclasses supply the file, the project and the canComputeContext gate.
 * currentScope and scope are read but never assigned in this class.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.r2lparser.R2LNoProposalElement;
import ro.evvono.vhdldt.r2lparser.R2LUtils;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.designelement.ParametersInfo;

public abstract class VhdlContentAssistProcessorManagerCommon extends DVTContentAssistProcessorManager {
	
	/**
	 * Processors in registration order; getProcessors2 and getProcessors both hand out this same
	 * list object.
	 */
	protected ArrayList<IContentAssistProcessor> processors = new ArrayList<IContentAssistProcessor>();
	protected VhdlEditor editor;
	protected ContentAssistant contentAssistant;
	protected IRfScope scope;
	protected String prefix ; 
	/**
	 * Read by VhdlKeywordContentAssistProcessor: while false and the invocation count is zero, no
	 * keyword proposals are offered.
	 */
	protected boolean invoked;
	protected RfProject project;
	
	protected IDocument document;
	protected IRfScope currentScope;
	
	protected boolean proposalsEnabled;
	
	/**
	 * invoked starts false, so keyword proposals stay off until an invocation is counted or the
	 * flag is raised.
	 */
	protected VhdlContentAssistProcessorManagerCommon (VhdlEditor editor, ContentAssistant contentAssistant) {
    	
    	this.editor = editor;
    	this.contentAssistant = contentAssistant;
        invoked = false;
    }
	
	public void addProcessor(IContentAssistProcessor processor) {
		processors.add(processor);
	}
	
	/**
	 * @return the file definition of the edited file, or <code>null</code> if it cannot be determined
	 */
	public RfFileDef getFileDef()
	{
		// Each lookup step can fail (no file, no owning project, no model project registered with
		// RfManager), and each failure returns null instead of throwing.
		IFile file = getFile();
		if(file==null)
			return null;
		IProject p = file.getProject();
		if(p==null)
			return null;
		RfProject prj = RfManager.getInstance().getRfProject(p);
		if(prj==null)
			return null;
		return prj.getFile(file);
	}

	/**
	 * @return the currentScope
	 */
	public IRfScope getCurrentScope() {
		return currentScope;
	}
	
	/**
	 * Comparator used at sorting the proposals
	 */
	public static final Comparator<ICompletionProposal> PROPOSAL_COMPARATOR = 
        (o1, o2) -> o1.getDisplayString().compareTo(o2.getDisplayString());

	public static Comparator<? super IRfNamedElement> namedElementComparator(String rootName)
	{
		return R2LUtils.getSortedComparator(rootName);
	}

	/**
	 * Computes and returns the array of context information objects applicable to the given offset of the given viewer.
	 * Note that the offset may differ from the offset passed to {@link #computeCompletionProposals(ITextViewer, int)}
	 * but that using the same offset for code assist and context assist always shows the same context information.
	 * @param viewer The viewer for which to compute the context information
	 * @param offset The offset for which to compute the context information
	 * @return an array of context information objects or <code>null</code> if none available
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// Subclass gate; when it refuses, no tooltip is produced at all.
		if(!canComputeContext(viewer, offset))
			return null;

		// determine the the context information
		IRfScope scope = currentScope;
		// A scope that is not a definition is replaced by the declaration of its named element;
		// anything still not an RfDefElement has no start offset to bound the backward search, so
		// there is no tooltip.
		if (!(currentScope instanceof RfDefElement))
		{
			if(currentScope instanceof RfNamedElement)
				scope = ((RfNamedElement)currentScope).getDeclaration();
			if (scope instanceof RfDefElement == false)
				return null;
		}

		// Obtain the token position before the current offset and the enclosing function's declared range of
		// arguments. If the arguments range is not found, the argument information is not computed
		PositionalTooltipsNamedElementAndOffsetWrapper rfElementAndOffsetWrapper =
				VhdlParameterHintsUtils.findPositionalTooltip(getFile(), editor, offset, ((RfDefElement)scope).getStartOffset());
				
		if(rfElementAndOffsetWrapper == null) {
			return null;
		}
				
		RfNamedElement element = rfElementAndOffsetWrapper.getElement();
		String argsSignature = "", contextPosition = "";
		// For a function, the tooltip text is its argument list and the anchor searched for before
		// the parenthesis is the function's name.
		if(element instanceof RfFunction) {
			Collection scopes = element.getDeclarations();
			// If the current scope is one of the function's own declarations, no hint is shown.
			if(scopes != null && scopes.contains(currentScope)) {
				return null;
			}
			
			argsSignature = ((RfFunction)element).getArgs(true, true, false);
			// A function without arguments has nothing to display.
			if(argsSignature.isEmpty()) {
				return null;
			}
			contextPosition = ((RfFunction)element).getName();
		}
		else if(element instanceof RfInstance) {
			InstancePositionalTooltipType positionalTooltipType = null;
			// The PORTS identifier is searched first between the instance and the found offset;
			// only when it is absent is GENERICS tried, so a port list written after a generic
			// list selects port mode.
			int firstOffset = VhdlQuickFixUtil.getInstance().findLastOccurrence(document, InstancePositionalTooltipType.PORTS.getIdentifierString(), 
	                element.getOffset(), rfElementAndOffsetWrapper.getOffset(), false);
			
			if(firstOffset >= 0) {
				positionalTooltipType = InstancePositionalTooltipType.PORTS;
			}
			else {
				firstOffset = VhdlQuickFixUtil.getInstance().findLastOccurrence(document, InstancePositionalTooltipType.GENERICS.getIdentifierString(), 
		                element.getOffset(), rfElementAndOffsetWrapper.getOffset(), false);
				if(firstOffset >= 0) {
					positionalTooltipType = InstancePositionalTooltipType.GENERICS;
				}
			}
			if(firstOffset < 0 || positionalTooltipType == null) {
				return null;
			}
			
			contextPosition = positionalTooltipType.getIdentifierString();
			argsSignature = buildSignatureString((RfInstance)element, positionalTooltipType);			
			if(argsSignature == null) {
				return null;
			}
		}
		
		// Start of the argument list that follows contextPosition. For an element that is neither
		// a function nor an instance, contextPosition stays empty and findArgumentListOffset
		// returns the caret offset itself.
		int contextInformationPosition = VhdlParameterHintsUtils.findArgumentListOffset(document, offset, scope, contextPosition, editor, false, false);
		if(contextInformationPosition < 0) {
			return null;
		}
		// One is subtracted from the matched end. A failed search (-1) becomes -2 and is rejected
		// by the check below.
		int contextInformationEndPosition = VhdlParameterHintsUtils.findArgumentListOffset(document, offset, scope, contextPosition, editor, true, false) - 1;
		if(contextInformationEndPosition < 0) {
			return null;
		}

		// The text goes through DVTStringUtil wrapping at width 75 and newline insertion every 75
		// characters, which keeps the tooltip narrow.
		argsSignature = DVTStringUtil.insertEvery(DVTStringUtil.wrapText(75, argsSignature).toString(), 75, '\n');
		// The same text is used as both the context string and the display string; the length
		// spans from the list start to the adjusted end.
		DVTProposalContextInformation contextInformation = new DVTProposalContextInformation(DvtContextInformationType.ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS, argsSignature, argsSignature,
				contextInformationPosition, contextInformationEndPosition - contextInformationPosition,
				"__vhdl_partitioning");
		return new IContextInformation[] { contextInformation };
	}
	
	/**
	 * Returns null on every failure: no design element behind the instance, connections not
	 * positional, no ports or parameters, or a parameter that cannot be described. Otherwise it
	 * returns the entries joined with ", ".
	 */
	protected String buildSignatureString(RfInstance rfInstance, InstancePositionalTooltipType positionalTooltipType) {
		String signature = null;
		Object rfObject = rfInstance.getGenericDesign(null);
		if(!(rfObject instanceof IRfDesignElement))
			return signature;
		IRfDesignElement instDesign = (IRfDesignElement) rfObject;
		List<String> signatures = new ArrayList<String>();
		switch (positionalTooltipType) {
			case PORTS :
				// Port text is built only when the instance connects its ports by order.
				if(!rfInstance.hasOrderedConnections()) {
					return signature;
				}
				List<IRfPortElement> ports = instDesign.getLocalPorts();
				if(ports == null || ports.isEmpty()) {
					return signature;
				}
				for(IRfPortElement port : ports) {
					signatures.add(port.getContextInformationSignature());
				}
				break;
			case GENERICS :
				ParametersInfo parametersInfo = VhdlPositionalTooltipUtils.getParametersInfo(rfInstance, false);
				if(!parametersInfo.getCheckOnly()) {
					return signature;
				}
				List parameters = instDesign.getLocalParameters();
				if(parameters == null || parameters.isEmpty()) {
					return signature;
				}
				List<String> paramValues = VhdlPositionalTooltipUtils.collectPositionalTooltips(editor, 
						rfInstance.getRfProject().getELManager(), rfInstance, parameters);
				// Fewer collected values than parameters is tolerated. For example, with 3
				// parameters and 2 values, the third parameter is described with a null value.
				int paramValuesLength = paramValues == null ? 0 : paramValues.size();  
				for (int i = 0; i < parameters.size(); i ++) {
					String paramValue = i < paramValuesLength ? paramValues.get(i) : null;
					String contextInfo = parameters.get(i) instanceof IRfFieldElement ?
							VhdlPositionalTooltipUtils.describeField((IRfFieldElement)parameters.get(i), paramValue) : null;
					// A single undescribable parameter abandons the whole signature rather than
					// returning a partial list.
					if(contextInfo == null) {
						return signature;
					}
					signatures.add(contextInfo);
				}
				break;
			default:
				return signature;
		}
		signature = DVTStringUtil.joinIterable(signatures, ", ");
		return signature;
	}	//buildSignatureString

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		// A new validator is created on each request, so no validator state carries over between
		// tooltips.
		return new VhdlParameterListValidator();
	}

	/**
	 * Adds the given proposals, if any, to the destination list.
	 * @param newProposals The proposals to add, may be <code>null</code>
	 * @param proposals Destination for the proposals
	 */
	protected void addProposals(ICompletionProposal[] newProposals, List<ICompletionProposal> proposals) {
		if (newProposals == null)
			return;
		Collections.addAll(proposals, newProposals);
	}
	
	// build an array from the given proposals
	protected ICompletionProposal[] toProposalArray(List<ICompletionProposal> proposals) {
		// Copies the list in order; an empty list gives an empty array, not null.
		ICompletionProposal[] props = new ICompletionProposal[proposals.size()];
		for(int i=0; i < proposals.size(); i++) {
			props[i] = proposals.get(i);
		}
		return props;
	}
	/**
	 * @return the template context type of the current scope, or the unit context type if there is no scope
	 */
	@Override
	public String getPrefix()
	{
		// Uses the field scope, not currentScope. The named element's context type takes
		// precedence over the scope's own, and the unit template context applies when there is no
		// scope.
		if(scope!=null){
			RfNamedElement entity = scope.getNamedElement();
			if(entity==null)
				return scope.getContextType();
			return entity.getContextType();
		}
		return "ro.evvono.vhdldt.templates.contextType.unit";
	}

	/**
	 * @return the registered processors
	 */
	public ArrayList<IContentAssistProcessor> getProcessors2() {
		return processors;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return VhdlPlugin.getInstance().getLsPreferenceStore();
	}
	
	public VhdlEditor getEditor() {
		return editor;
	}
	
	@Override
	public ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		// Returns a placeholder proposal built on R2LNoProposalElement, with empty text at the
		// caret offset.
		return new RfLazyCompletionProposal(viewer, document, new R2LNoProposalElement(), "", offset, false, null, null, -1, true);
	}
	
	protected abstract IFile getFile();
	
	/**
	 * Consulted first by computeContextInformation; false means no context information.
	 */
	protected abstract boolean canComputeContext(ITextViewer viewer, int offset);
	
	protected abstract RfProject getProject();
	
	@Override
	public List getProcessors() {
		// Raw-typed view of the same list that getProcessors2 returns.
		return getProcessors2();
	}
}
