/*
 * Builds a single-connection version of the forward proposal: it forwards one given source element
 * to a given module, taking the new port's properties from one target port. computeStatus first
 * calls computeSignalProperties to fill the direction, type and packed dimension fields. It then
 * builds one wrapper and reuses the inherited buildTextChanges and applyChanges. Its
 * collectPositions override reads those fields instead of the type set, which is why
 * computeSignalProperties must run before applyChanges.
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

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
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

/**
 * Fields here replace the operator list and instance used by the base class, which its no-argument
 * constructor leaves unset.
 */
public abstract class QuickAssistForwardImplicitPortConnectionProposalCommon extends QuickAssistForwardAllImplicitConnectionsProposalCommon {
	
   private RfNamedElement sourceElement;
   private RfFileDef defFile;
   private RfPort port;
   private String direction;
   private String packedDimension;
   private String signalType;
   
   /**
    * @param file - file in which the quickassist applies
    * @param editor - active editor
    * @param document - the document of the active editor
    * @param sourceElement - the element that must be connected
    * @param port - the target port
    * @param element - the target 
    */
   protected QuickAssistForwardImplicitPortConnectionProposalCommon(IFile file, DVTEditor editor, IDocument document,
				RfNamedElement sourceElement, RfPort port, RfNamedElement element) {
			// The no-argument parent constructor sets nothing, so every field the inherited
			// methods use is assigned here, including both editor references and both document
			// references.
			super();
			this.file = file;
			this.editor4 = editor;
			this.editor = editor;
			this.document = document;
			this.triggerDocument = document;
			this.linkedModeModel = new LinkedModeModel();
			
			this.port = port;
			this.sourceElement = sourceElement;
			// The target element must be an RfModule, because it is cast here.
			this.module = (RfModule) element;
			this.label = "Forward implicit port connection '" + sourceElement.getName() + "' to '" + element.getName() + "'";
	}
   
	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		try {
			RfDefElement defElement = module.getDeclaration();
			if(defElement == null || defElement.getDefFile() == null) {
				return CreateChangeStatus.ERROR;
			}
			defFile = defElement.getDefFile();
			this.compositeChange = new CompositeChange("All changes");
			// This must run before the wrapper is built, because the wrapper and the
			// collectPositions override both read the fields it sets.
			computeSignalProperties();

			RefactorInputWrapper wrapper = new RefactorInputWrapper(RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS, module, null, false,
					sourceElement.getName(), direction, signalType, "", packedDimension, "", false, false);

			List<TextChange> changes = buildTextChanges(Arrays.asList(wrapper), module);
			// A null type set is passed here; the override below ignores that argument and uses
			// the signalType field instead.
			applyChanges(defFile, null, changes);
			
			textChange = null;
			
			return CreateChangeStatus.OK;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return CreateChangeStatus.OK;
	}

	/**
	 * Computes the direction, type and packed dimension of the forwarded signal from the target port.
	 */
	protected void computeSignalProperties() {
		// Mirrors the per-signal logic of the base class: "input" when the port has no direction,
		// "wire" with no packed dimension unless the type resolves to an associated or scalar
		// type.
		direction = PORT_DIRECTION.INPUT.getName();
		if(port.getDirectionString() != null && !port.getDirectionString().isEmpty()) {
			direction = port.getDirectionString();
		}
		packedDimension = "";
		signalType = WIRE_TYPE;
		IRfNamedElement type = port.getAssociatedType(RfTypesResolver.forProject(port.getEnclosingScope(), module.getRfProject(), 0));
		if(type instanceof RfAssociatedType) {
			signalType = ((RfAssociatedType)type).getAssociatedTypeName();
			packedDimension = ((RfAssociatedType)type).getPackedDimension();
		} else if(type instanceof RfScalarType) {
			signalType = type.getName();
		}
		if(signalType.startsWith(LOGIC_TYPE)) {
			// Here the syntax is looked up from the port's project, since this proposal has no
			// instance.
			IBuildConfigParserConstants.LanguageSyntax syntax = VlogQuickFixUtil.getInstance().getLanguageSyntax(port.getRfProject(), editor.getParserPath());
			if(VlogQuickFixUtil.getInstance().isVerilogSyntax(syntax)) {
				signalType = signalType.replace(LOGIC_TYPE, WIRE_TYPE);
			}
		}
	}

	/**
	 * Collects the regions of the signal direction and of the signal type found in the text.
	 */
	@Override
	protected Map<String, List<IRegion>> collectPositions(String text, Set<String> signalTypes, Map<String, List<IRegion>> regionsMap) {
		List<IRegion> regions = null;
		
		// Unlike the base version, only the one computed direction and type are searched, and a
		// key is set only when something matches; for direction "output" and type "wire", inserted
		// text "output wire x" yields one region per key.
		regions = DVTQuickFixUtil.findWordRegions(text, direction, 0);			
		if(regions != null && !regions.isEmpty()) {
			regionsMap.put(SIGNAL_DIRECTION_KEY, regions);	
		}
			
		regions = DVTQuickFixUtil.findWordRegions(text, signalType, 0);			
		if(regions != null && !regions.isEmpty()) {
			regionsMap.put(SIGNAL_TYPE_KEY, regions);	
		}
		return regionsMap;
	}

	@Override
	protected String getProposalName() {
		return "Forward implicit port connection '" + sourceElement.getName() + "' to '" + module.getName() + "'";
	}
}
