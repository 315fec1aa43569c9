/*
 * Shared base for VHDL content-assist managers: it holds the editor, the registered processors and
 * per-request state such as project, document and scopes. computeContextInformation first calls
 * the abstract updateForViewer and then reads currentScope and document, so that method must leave
 * those fields matching the given viewer and offset. From there it resolves a definition scope and
 * finds the enclosing function call or instance. It formats that element's argument, port or
 * generic signatures and bounds the hint by the argument list offsets. getContextType picks a
 * template context from contextScope, and helper methods assemble proposal arrays.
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

public abstract class VhdlContentAssistProcessorManagerCommon extends DVTContentAssistProcessorManager
{

	/**
	 * Filled by addProcessor in insertion order; getProcessors and getProcessorList hand out this
	 * same list rather than a copy.
	 */
	protected ArrayList<IContentAssistProcessor> processors = new ArrayList<IContentAssistProcessor>();
	protected VhdlEditor editor;
	protected ContentAssistant contentAssistant;
	/**
	 * Drives getContextType; while null, the unit template context is used.
	 */
	protected IRfScope contextScope;
	protected String contextName;
	/**
	 * Read by VhdlKeywordContentAssistProcessor, which offers nothing when the assist mode is 0
	 * and this is false.
	 */
	protected boolean proposalsEnabled;
	protected RfProject project;
	/**
	 * Searched for the port and generic keywords and for the argument list bounds, so it must be
	 * the viewer's document once updateForViewer returns.
	 */
	protected IDocument document;
	/**
	 * Scope at the offset; computeContextInformation needs it, or its declaration, to be an
	 * RfDefElement.
	 */
	protected IRfScope currentScope;

	protected boolean initialized;
	/** While set, updateForViewer keeps the project and scopes computed last. */
	protected boolean skipUpdate;
	/** Whether an expression stands at the offset updateForViewer was last given. */
	protected boolean hasWordAtOffset;

	/**
	 * Instantiates a new Vhdl content assist processor manager.
	 */
	protected VhdlContentAssistProcessorManagerCommon(VhdlEditor editor, ContentAssistant contentAssistant)
	{
		this.editor = editor;
		this.contentAssistant = contentAssistant;
		proposalsEnabled = false;
	}



	public void addProcessor(IContentAssistProcessor p)
	{
		processors.add(p);
	}

	/**
	 * Returns the RfFileDef for current file
	 */
	public RfFileDef getCurrentRfFile()
	{
		// Each step can fail, and the first missing link (no file, no project, or no model
		// project) gives null.
		IFile file = getCurrentFile();
		if(file == null)
			return null;

		IProject pro = file.getProject();
		if(pro == null)
			return null;

		RfManager manager = RfManager.getInstance();
		RfProject rfProject = manager.getRfProject(pro);
		if(rfProject == null)
			return null;

		return rfProject.getFile(file);
	}



	public IRfScope getCurrentScope()
	{
		return currentScope;
	}

	/**
	 * Comparator for named elements, based on the given input.
	 */
	public static Comparator<? super IRfNamedElement> getNameComparator(String input)
	{
		return R2LUtils.getSortedComparator(input);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		// Must run first because it refreshes currentScope and document, which everything below
		// reads; false means there is nothing to show.
		if(!updateForViewer(viewer, offset))
			return null;

		IRfScope lastScope = currentScope;

		if(!(currentScope instanceof RfDefElement))
		{
			// in case of the current scope is a Name Element, try to start
			// from the declaration (e.g. in case of RfFunction)
			if(currentScope instanceof RfNamedElement)
			{
				lastScope = ((RfNamedElement) currentScope).getDeclaration();
			}

			// Without a definition element there is no start offset to search from, so no hint is
			// shown.
			if(!(lastScope instanceof RfDefElement))
				return null;
		}

		// Looks for the call or instance enclosing the offset, searching from the definition's
		// start offset.
		PositionalTooltipsNamedElementAndOffsetWrapper wr = VhdlParameterHintsUtils.findPositionalTooltip(
				getCurrentFile(), getEditor(), offset, ((RfDefElement) lastScope).getStartOffset());

		if(wr == null)
			return null;

		RfNamedElement element = wr.getElement();
		String posTipsType = "";
		String rawProposalInfo = "";
		if(element instanceof RfFunction)
		{
			Collection declarations = element.getDeclarations();

			// When currentScope is one of the function's own declarations, the cursor is inside
			// that function's declaration rather than at a call, so no hint is shown.
			if((declarations != null) && declarations.contains(currentScope))
				return null;

			rawProposalInfo = ((RfFunction) element).getArgs(true, true, false);
			// An empty argument string leaves nothing to display.
			if(rawProposalInfo.isEmpty())
				return null;

			posTipsType = ((RfFunction) element).getName();
		}
		else if(element instanceof RfInstance)
		{
			InstancePositionalTooltipType type = null;
			// Ports are tried first, searched from the instance's offset up to the wrapper's
			// offset; generics are tried only when that search returns a negative value.
			int offsetConn = VhdlQuickFixUtil.getInstance().findKeyword(document,
					InstancePositionalTooltipType.PORTS.getIdentifierString(), element.getOffset(), wr.getOffset(),
					false);
			if(offsetConn >= 0)
			{
				type = InstancePositionalTooltipType.PORTS;
			}
			else
			{
				offsetConn = VhdlQuickFixUtil.getInstance().findKeyword(document,
						InstancePositionalTooltipType.GENERICS.getIdentifierString(), element.getOffset(),
						wr.getOffset(), false);
				if(offsetConn >= 0)
				{
					type = InstancePositionalTooltipType.GENERICS;
				}
			}

			// A negative offsetConn means neither keyword was found, and in that case type is
			// still null.
			if((offsetConn < 0) || (type == null))
				return null;

			posTipsType = type.getIdentifierString();

			rawProposalInfo = getPositionalArguments((RfInstance) element, type);
			// Null when the instantiated design is not resolved, or when the list is empty or
			// rejected for the chosen kind.
			if(rawProposalInfo == null)
				return null;
		}

		// checks if there are Positional Arguments
		final int posStart = VhdlParameterHintsUtils.findArgumentListOffset(document, offset, currentScope, posTipsType,
				getEditor(), false, false);

		if(posStart < 0)
			return null;

		// The same search with the first flag set gives the end bound, and one is subtracted. For
		// example, start 40 and an end result of 52 give posEnd 51 and a hint length of 11.
		final int posEnd = VhdlParameterHintsUtils.findArgumentListOffset(document, offset, currentScope, posTipsType,
				getEditor(), true, false) - 1;

		if(posEnd < 0)
			return null;

		// display on multiple lines, at most 75 columns each
		String information = DVTStringUtil.wrapText(75, rawProposalInfo).toString();
		information = DVTStringUtil.insertEvery(information, 75, '\n');

		// A single entry whose display and information strings are the same wrapped text.
		return new IContextInformation[]
		{
				new DVTProposalContextInformation(DvtContextInformationType.ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS,
						information, information, posStart, posEnd - posStart, "__vhdl_partitioning")
		};

	}

	/**
	 * Get list of arguments of current instantiation (ports or generics) based on
	 * instantiated component.
	 *
	 * @param instance the instance whose arguments are collected
	 * @param type     if PORTS then looks for ports of the instantiation component
	 *                 if GENERICS then looks for parameters
	 * @return the arguments joined by ", ", or null
	 */
	protected String getPositionalArguments(RfInstance instance, InstancePositionalTooltipType type)
	{

		List<? extends IRfNamedElement> genericElements = null;
		// Resolves the instantiated design; any result that is not an IRfDesignElement gives null.
		Object tmp = instance.getGenericDesign(null);
		if(tmp instanceof IRfDesignElement)
		{
			IRfDesignElement element = (IRfDesignElement) tmp;
			List<String> argList = new ArrayList<String>();
			switch(type)
			{
				case PORTS:
				{
					// Port hints are given only when the instance connects its ports by order.
					if(!instance.hasOrderedConnections())
						return null;
					genericElements = element.getLocalPorts();
					if((genericElements == null) || genericElements.isEmpty())
						return null;
					for(IRfPortElement port : (List<IRfPortElement>) genericElements)
					{
						argList.add(port.getContextInformationSignature());
					}
				}
					break;
				case GENERICS:
				{
					ParametersInfo parametersInfo = VhdlPositionalTooltipUtils.getParametersInfo(instance, false);
					if(!parametersInfo.getCheckOnly())
						return null;
					genericElements = element.getLocalParameters();
					if((genericElements == null) || genericElements.isEmpty())
						return null;

					// Current values line up with the generics by index.
					List<String> currentValues = VhdlPositionalTooltipUtils.collectPositionalTooltips(getEditor(),
							instance.getRfProject().getELManager(), instance, genericElements);

					for(int i = 0; i < genericElements.size(); i++)
					{
						// A null or shorter values list gives a null current value for the
						// remaining generics.
						String currentVal = currentValues != null && i < currentValues.size() ? currentValues.get(i)
								: null;
						String signature = genericElements.get(i) instanceof IRfFieldElement
								? VhdlPositionalTooltipUtils.describeField((IRfFieldElement) genericElements.get(i),
										currentVal)
								: null;

						// A generic that is not a field element, or that cannot be described,
						// drops the whole hint rather than showing a partial list.
						if(signature == null)
							return null;

						argList.add(signature);
					}
				}
					break;
				default:
					return null;
			}
			// For example, the signatures "x" and "y" give "x, y".
			return DVTStringUtil.joinIterable(argList, ", ");
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getCompletionProposalAutoActivationCharacters()
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// Returning null gives this manager no auto-activation characters.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getContextInformationAutoActivationCharacters()
	 */
	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage
	 * ()
	 */
	@Override
	public String getErrorMessage()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 * getContextInformationValidator()
	 */
	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		// Each call builds a new validator.
		return new VhdlParameterListValidator();
	}

	/**
	 * Gets the current file.
	 *
	 * @return the current file
	 */
	protected abstract IFile getCurrentFile();
	protected abstract boolean updateForViewer(ITextViewer viewer, int offset);

	protected void addAllProposals(ICompletionProposal[] proposals, List<ICompletionProposal> list)
	{
		// Null arrays are ignored, so a processor's null result can be merged directly.
		if(proposals == null)
		{
			return;
		}
		Collections.addAll(list, proposals);
	}

	/**
	 * Converts the list of proposals to an array.
	 */
	protected ICompletionProposal[] toProposalArray(List<ICompletionProposal> proposals)
	{
		// Copies the proposals in list order; an empty list gives an empty array.
		final ICompletionProposal[] array = new ICompletionProposal[proposals.size()];
		for(int i = 0; i < proposals.size(); i++)
		{
			array[i] = proposals.get(i);
		}

		return array;
	}

	protected abstract RfProject getProject();

	/*
	 * (non-Javadoc)
	 *
	 * @see DVTContentAssistProcessorManager#getContextType()
	 */
	@Override
	public String getPrefix()
	{
		// The prefix is the same string as the context type.
		return getContextType();
	}

	@Override
	public String getContextType()
	{
		// Prefers the context type of the scope's named element and falls back to the scope's own.
		if(contextScope != null)
		{
			final RfNamedElement namedElement = contextScope.getNamedElement();
			if(namedElement == null)
			{
				return contextScope.getContextType();
			}
			return namedElement.getContextType();
		}
		return "ro.evvono.vhdldt.templates.contextType.unit";
	}

	/**
	 * Case-sensitive lexicographic order on display strings, so "Zeta" sorts before "alpha".
	 */
	public static final Comparator<ICompletionProposal> PROPOSAL_ORDER = (o1, o2) ->
	{
		return o1.getDisplayString().compareTo(o2.getDisplayString());
	};

	@SuppressWarnings("unchecked")
	public ArrayList<IContentAssistProcessor> getProcessors()
	{
		return processors;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see DVTContentAssistProcessorManager#getPreferenceStore()
	 */
	@Override
	public IPreferenceStore getPreferenceStore()
	{
		return VhdlPlugin.getInstance().getLsPreferenceStore();
	}

	public VhdlEditor getEditor()
	{
		return editor;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see DVTContentAssistProcessorManager#getNoProposalsProposal
	 * (org.eclipse.jface.text.ITextViewer, int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset)
	{
		// Always returns one placeholder proposal built from R2LNoProposalElement, with an empty
		// replacement at the offset.
		return new RfLazyCompletionProposal(viewer, viewer.getDocument(), new R2LNoProposalElement(), "", offset, false,
				null, null, -1, true);
	}

	/**
	 * @see DVTContentAssistProcessorManager#getProcessorList()
	 */
	public List getProcessorList()
	{
		// The same list as getProcessors, exposed as a raw List.
		return getProcessors();
	}
}
