/*
 * Narrows the forward-all proposal to one implicit signal connected to one port. computeStatus
 * derives the direction, type and packed dimension from the port, builds a single refactor input
 * wrapper and reuses the parent's computeChanges and applyChanges. addPositions is overridden to
 * track only this port's direction keyword and type name. Exceptions while computing are logged
 * and the status is still reported as OK.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public abstract class QuickAssistForwardImplicitPortConnectionProposalCommon extends QuickAssistForwardAllImplicitConnectionsProposalCommon
{
	private RfNamedElement sourceElement;
	private RfFileDef defFile;
	private RfPort port;

	private String direction;
	private String packedDimension;
	private String signalType;

	/**
	 * Uses the parent's no-argument constructor, so the parent's instance and operator list stay
	 * unset; the module argument must be an RfModule or the cast fails.
	 */
	protected QuickAssistForwardImplicitPortConnectionProposalCommon(IFile file, DVTEditor editor, IDocument document,
			RfNamedElement source, RfPort port, RfNamedElement module)
	{
		super();
		super.file = file;
		this.editor2 = editor;
		super.editor = editor;
		this.document2 = document;
		super.document = document;
		linkedModel = new LinkedModeModel();
		this.port = port;
		this.sourceElement = source;
		this.module = (RfModule) module;
		caption = "Forward implicit port connection '" + source.getName() + "' to '" + module.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception
	{
		try
		{
			RfDefElement declaration = module.getDeclaration();
			// The only error case is a module without a declaration or without a defining file.
			if (declaration == null || declaration.getDefFile() == null)
				return CreateChangeStatus.ERROR;

			defFile = declaration.getDefFile();

			compositeChange = new CompositeChange("All changes"); //$NON-NLS-1$
			// Must run before the wrapper is built, since the wrapper reads direction, signalType
			// and packedDimension.
			initSignalProperties();

			RefactorInputWrapper inputWrapper = new RefactorInputWrapper(
					RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS, module, null, false, sourceElement.getName(),
					direction, signalType, "", packedDimension, "", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

			List<RefactorInputWrapper> wrappers = Arrays.asList(inputWrapper);

			List<TextChange> changes = computeChanges(wrappers, module);

			// Signal types are null because the override of addPositions searches for its own
			// direction and signalType fields instead.
			applyChanges(defFile, null, changes);
			fileChange = null;
		}
		catch (Exception ex)
		{
			DVTLogger.INSTANCE.logError(ex);
		}
		// Reached after both success and a caught exception, so in either case the status is OK.
		return CreateChangeStatus.OK;
	}

	/**
	 * Same rules as the multi-signal case: a missing direction becomes input, the type defaults to
	 * wire with no packed dimension, and "logic" is replaced by "wire" where not supported.
	 */
	protected void initSignalProperties()
	{
		direction = PORT_DIRECTION.INPUT.getName();
		if (port.getDirectionString() != null && !port.getDirectionString().isEmpty())
			direction = port.getDirectionString();

		packedDimension = ""; //$NON-NLS-1$
		signalType = WIRE;
		IRfNamedElement type = port.getAssociatedType(RfTypesResolver.forProject(port.getEnclosingScope(),
				module.getRfProject(), 0));

		if (type instanceof RfAssociatedType)
		{
			signalType = ((RfAssociatedType) type).getAssociatedTypeName();
			packedDimension = ((RfAssociatedType) type).getPackedDimension();
		}
		else if (type instanceof RfScalarType)
			signalType = type.getName();
		// Logic support is checked on the file obtained from the port's project and the editor's
		// parser path.
		if (signalType.startsWith(LOGIC)
				&& !VlogQuickFixUtil.getInstance().isLogicSupported(
						VlogQuickFixUtil.getInstance().getFile(port.getRfProject(), editor.getParserPath())))
			signalType = signalType.replace(LOGIC, WIRE);
	}

	/**
	 * Unlike the parent, a key is written only when matches exist; with no direction match the map
	 * lacks that key and enterLinkedMode returns early. For direction output and a logic type
	 * replaced by wire, it records the occurrences of output and of wire.
	 */
	@Override
	protected Map<String, List<IRegion>> addPositions(String text, Set<String> signalTypes, Map<String, List<IRegion>> positions)
	{
		List<IRegion> regions = DVTQuickFixUtil.findOccurrences(text, direction, 0);
		if (regions != null && !regions.isEmpty())
			positions.put(SIGNAL_DIRECTION_KEY, regions);
		regions = DVTQuickFixUtil.findOccurrences(text, signalType, 0);
		if (regions != null && !regions.isEmpty())
			positions.put(SIGNAL_TYPE_KEY, regions);
		return positions;
	}

	@Override
	protected String getLabel()
	{
		return "Forward implicit port connection '" + sourceElement.getName() + "' to '" + module.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
