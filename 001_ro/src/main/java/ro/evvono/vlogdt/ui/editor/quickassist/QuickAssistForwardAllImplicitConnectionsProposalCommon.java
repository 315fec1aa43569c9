/*
 * Builds a quick-assist proposal that forwards every implicit signal found in a set of port
 * connections up to the enclosing module's port list. computeStatus walks the connection operators
 * and resolves each implicit signal together with the port it connects to. It turns each signal
 * into a refactor input wrapper and passes the wrappers to buildTextChanges, which merges the
 * port-forwarding algorithm's changes with the instance changes. applyChanges groups those edits
 * per file into compositeChange and records the regions holding direction and type keywords.
 * openLinkedMode later turns those regions in the module's definition file into linked-mode
 * positions, so it needs computeStatus to have run first.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorInputWrapperFactory;
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorTextChangeFactory;
import ro.evvono.vlogdt.ui.refactor.forwardports.VlogRefactorForwardPortsAlgorithm;

public abstract class QuickAssistForwardAllImplicitConnectionsProposalCommon extends DVTAbstractQuickAssistProposal {
	
	/**
	 * The port direction types.
	 */
	protected enum PORT_DIRECTION {
		/**
		 * The keyword text serves two purposes: it is the default direction for a forwarded
		 * signal, and collectPositions searches for it in inserted text.
		 */
		INPUT("input"),
		OUTPUT("output"),
		INOUT("inout");

		private String name;

		private PORT_DIRECTION(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
	
	/**
	 * Wire type constant.
	 */
	protected static final String WIRE_TYPE = "wire"; //$NON-NLS-1$
	/**
	 * Logic type constant.
	 */
	protected static final String LOGIC_TYPE = "logic"; //$NON-NLS-1$

	/**
	 * The signal direction key.
	 */
	protected static final String SIGNAL_DIRECTION_KEY = "signal_direction"; //$NON-NLS-1$
	/**
	 * The signal type key.
	 */
	protected static final String SIGNAL_TYPE_KEY = "signal_type"; //$NON-NLS-1$

	protected String label;

	/**
	 * Starts as the same editor as the inherited one; openLinkedMode replaces it with the editor
	 * of the file that was actually changed.
	 */
	protected DVTEditor editor4;

	protected IResource resource;

	protected IDocument document;

	/**
	 * Set only by the operator-based constructor; its project is used to find the language syntax
	 * when a logic type is downgraded to wire.
	 */
	private IRfInstanceElement instance;

	/**
	 * Port connection operators whose signal side is scanned; null when the no-argument
	 * constructor is used, in which case the base computeStatus returns ERROR.
	 */
	private List<IHidOperator> operators;

	/**
	 * Module that receives the forwarded ports: the instance's enclosing module, or the element
	 * given to a subclass.
	 */
	protected RfModule module;
	
	protected LinkedModeModel linkedModeModel;

	private DVTLinkedPositionProvider positionProvider;

	protected VlogRefactorInputWrapperFactory inputWrapperFactory = new VlogRefactorInputWrapperFactory();

	protected VlogRefactorTextChangeFactory textChangeFactory = new VlogRefactorTextChangeFactory();
	/**
	 * Change for the module's definition file, remembered by applyChanges; openLinkedMode reads
	 * its regions and does nothing while this is null.
	 */
	VlogTextFileChange fileChange;
	/**
	 * Set to true when the wrapper factory found unconnected elements to update.
	 */
	protected boolean edited;

	/**
	 * The target module is the scope that encloses the instance, so the label is fixed here from
	 * that module's name.
	 */
	protected QuickAssistForwardAllImplicitConnectionsProposalCommon(IFile file, DVTEditor dvtEditor,
			IDocument document, RfInstance instance, List<IHidOperator> operators) {
		super();
		this.file = file;
		this.editor = dvtEditor;
		this.editor4 = dvtEditor;
		this.triggerDocument = document;
		this.document = document;
		module = instance.getEnclosingScope(RfModule.class);
		
		label = "Forward all implicit port connections to '" + module.getName() + "'";

		this.operators = operators;
		this.instance = instance;
		this.linkedModeModel = new LinkedModeModel();
	}

	protected QuickAssistForwardAllImplicitConnectionsProposalCommon() {
		super();
	}
	@Override
	protected CreateChangeStatus computeStatus() throws Exception {	
		// The operators and a declared module are preconditions; without them there is nothing to
		// forward.
		if (operators == null || operators.isEmpty() || module == null || module.getDeclaration() == null) {
			return CreateChangeStatus.ERROR;
		}
		
		RfFileDef defFile = module.getDeclaration().getDefFile();
		if(defFile == null) {
			return CreateChangeStatus.ERROR;
		}
		
		// A fresh composite change is created on every call, so earlier results are never mixed
		// in.
		this.compositeChange = new CompositeChange("All changes");
		List<RefactorInputWrapper> signalWrappers = new ArrayList<RefactorInputWrapper>();
		Set<String> typesSet = new HashSet<String>(1);
		Set<String> signalSet = new HashSet<String>(1);
		for (IHidOperator operator : operators) {
			Set<IHidObject> objs = getOperatorObjects(operator);
			for (IHidObject ho : objs) {
				IRfNamedElement implSignal = HidUtils.getResolvedElement(ho);
				if (implSignal instanceof RfField) {
					RfField signal = (RfField) implSignal;
					// Only implicit signals are forwarded, and each name only once; if two
					// connections use the same implicit signal, the first port seen decides its
					// direction and type.
					if (!signal.isImplicitSignal() || signalSet.contains(implSignal.getName())) {
						continue;
					}
					// The port is the other side of the same connection operator; it supplies the
					// direction, type and packed dimension of the new module port.
					IHidObject egp = PortConnectionUtils.getPortHid(operator);
					IRfNamedElement resolvedPort = HidUtils.getResolvedElement(egp);
					if (resolvedPort instanceof RfPort) {
						RfPort port = (RfPort) resolvedPort;
						// A port with no direction text yields "input", for example a port
						// declared without a direction keyword.
						String direction = PORT_DIRECTION.INPUT.getName();
						if(port.getDirectionString() != null && !port.getDirectionString().isEmpty()) {
							direction = port.getDirectionString();
						}
						String packedDimension = "";
						String signalType = WIRE_TYPE;
						// Only associated and scalar types change the defaults; any other result
						// keeps "wire" with no packed dimension.
						IRfNamedElement type = port.getAssociatedType(RfTypesResolver.forProject(port.getEnclosingScope(), module.getRfProject(), 0));
						if(type instanceof RfAssociatedType) {
							signalType = ((RfAssociatedType)type).getAssociatedTypeName();
							packedDimension = ((RfAssociatedType)type).getPackedDimension();
						} else if(type instanceof RfScalarType) {
							signalType = type.getName();
						}
						// For a project parsed with Verilog syntax, every "logic" in the type text
						// becomes "wire", so "logic" turns into "wire".
						if(signalType.startsWith(LOGIC_TYPE)) {
							IBuildConfigParserConstants.LanguageSyntax syntax = VlogQuickFixUtil.getInstance().getLanguageSyntax((RfProject)instance.getRfProject(), editor4.getParserPath());
							if(VlogQuickFixUtil.getInstance().isVerilogSyntax(syntax)) {
								signalType = signalType.replace(LOGIC_TYPE, WIRE_TYPE);
							}
						}
						signalWrappers.add(new RefactorInputWrapper(RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS, module, null, false,
								implSignal.getName(), direction, signalType, "", packedDimension, "", false, false));
						signalSet.add(implSignal.getName());
						typesSet.add(signalType);
					}
				}
			}
		}
		// No implicit signals means no edits; the empty composite change is reported as OK.
		if(signalWrappers.isEmpty()) {
			return CreateChangeStatus.OK;
		}
		// Sorting by source name gives the same order whatever order the hash set of signal
		// objects was iterated in.
		Collections.sort(signalWrappers, (arg0, arg1) -> arg0.getSourceName().compareTo(arg1.getSourceName()));
		applyChanges(defFile, typesSet, buildTextChanges(signalWrappers, module));
		// The edits are carried by compositeChange, so the inherited single textChange is cleared.
		textChange = null;
		return CreateChangeStatus.OK;
	}

	/**
	 * Groups the text changes by file, then builds one text file change per file whose root is a
	 * MultiTextEdit holding one insert per change.
	 */
	protected void applyChanges(RfFileDef defFile, Set<String> typesSet, List<TextChange> changes) {
		Map<IFile, List<TextChange>> fileToTextChanges = new HashMap<IFile, List<TextChange>>();
		for (TextChange textChange : changes) {
			IFile affectedFile = textChange.file;
			List<TextChange> fileTextChanges = fileToTextChanges.get(affectedFile);
			if (fileTextChanges == null) {
				fileTextChanges = new ArrayList<>();
				fileToTextChanges.put(affectedFile, fileTextChanges);
			}
			fileTextChanges.add(textChange);
		}
		
		for (Map.Entry<IFile, List<TextChange>> entry : fileToTextChanges.entrySet()) {
			IFile affectedFile = entry.getKey();
			VlogTextFileChange vhdlTextFileChange = new VlogTextFileChange(affectedFile.getName(), affectedFile);
			vhdlTextFileChange.setEdit(new MultiTextEdit());
			// The definition file's change is the one whose regions openLinkedMode turns into
			// linked positions.
			if (affectedFile.equals(defFile.getFileAdapter())) {
				this.fileChange = vhdlTextFileChange;
			}
			
			List<TextChange> computedChange = entry.getValue();
			for (TextChange change : computedChange) {
				InsertEdit edit = new InsertEdit(change.offset, change.text);
				// Each insert gets its own map of keyword regions, found only inside the inserted
				// text, so the offsets are relative to that text.
				Map<String, List<IRegion>> regions = new LinkedHashMap<String, List<IRegion>>();
				collectPositions(change.text, typesSet, regions);
				vhdlTextFileChange.addEditRegions(edit, regions);
			}
			compositeChange.add(vhdlTextFileChange);
		}
	}

	/**
	 * Returns the objects on the signal side of a connection: none if it has no signal, the signal
	 * itself if it is a plain object, or the flattened right-hand objects if it is an operator.
	 */
	private Set<IHidObject> getOperatorObjects(IHidOperator op) {
		final IHidObject signal = PortConnectionUtils.getSignal(op);
		if (signal == null) {
			return Collections.emptySet();
		}
		if (!(signal instanceof HidOperator)) {
			return new HashSet<IHidObject>(Arrays.asList(signal));
		}
		final HidOperator signalOp = (HidOperator) signal;
		// the signal is an operator over several objects
		return new HashSet<IHidObject>(signalOp.getRHHids(VlogQuickAssistUtil.FLATTENING_OPTIONS));
	}

	// Builds the text changes that forward the given signals through the module
	protected List<TextChange> buildTextChanges(List<RefactorInputWrapper> signalWrappers, RfModule module) {
		// Returns null when the module or the wrappers are missing.
		if (module == null || signalWrappers == null) {
			return null;
		}

		// The indentation prefix of the module's start line is put in front of the editor text
		// before the forwarding algorithm reads it.
		String translation = DVTDocumentUtils.getLinePrefix(module.getStartOffset(), document);
		
		String content = VlogQuickFixUtil.getInstance().getEditorText(editor, document);
		String newContent = translation + content;
		VlogRefactorForwardPortsAlgorithm algorithm = new VlogRefactorForwardPortsAlgorithm(module, newContent);
		// The algorithm gets the wrappers in their sorted order, and the factory gets the same
		// wrappers for the instance-side changes.
		Set<RefactorInputWrapper> wrappersSet = new LinkedHashSet<RefactorInputWrapper>(signalWrappers);
		//get all elements which need to be connected
		Map<IRfInstanceElement, List<RefactorInputWrapper>> wrappers = inputWrapperFactory.mapUnconnectedWrappers(signalWrappers, module, module.getRfProject());
		if(wrappers != null && !wrappers.isEmpty()) {
			edited = true;
		}
		
		Set<TextChange> algChanges = algorithm.computeChanges(wrappersSet, new NullProgressMonitor());
		
		List<TextChange> instChanges = textChangeFactory.createChangesForElements(wrappers, new NullProgressMonitor());
		// Both sets of changes are merged into one set, so a change that appears in both sets is
		// kept only once.
		algChanges.addAll(instChanges);
		return new ArrayList<>(algChanges);
	}
	
	protected void openLinkedMode() throws Exception {			
		if(fileChange instanceof VlogTextFileChange) {
			VlogTextFileChange refactorFileChange = fileChange;
			// Linked mode is opened only if some direction regions exist; type regions are added
			// to the same collection so all become positions in one pass.
			Collection<IRegion> positions = refactorFileChange.getRegionsForKey(SIGNAL_DIRECTION_KEY);
			if(positions == null) {
				return;
			}
			Collection<IRegion> positionsType = refactorFileChange.getRegionsForKey(SIGNAL_TYPE_KEY);
			if(positionsType != null) {
				positions.addAll(positionsType);
			}
			if(positions.isEmpty()) {
				return;
			}
			
			// The definition file may differ from the file that triggered the assist, so its own
			// editor and document are used for the positions.
			resource = refactorFileChange.getFile();
			editor4 = DVTUiUtils.getEditorForResource(resource);
			
			document = (editor4.getDocument());
			
			positionProvider = new DVTLinkedPositionProvider(editor4, linkedModeModel, getCategoryId(), true, refactorFileChange);
			for (IRegion position : positions) {
				positionProvider.applyRegion(position.getOffset(), position.getLength(), document);
			}			
			
			// The exit policy is installed only after every position has been added.
			positionProvider.insertExitPolicy(document, null);
		}
	}
	
	/**
	 * Collects the regions of all port directions and of the given signal types found in the text.
	 */
	protected Map<String, List<IRegion>> collectPositions(String text, Set<String> signalTypes, Map<String, List<IRegion>> regionsMap) {
		// On each pass the matches for one direction are appended to the list stored under the
		// direction key, so that key is set even when no direction keyword matches; a null
		// signalTypes collects directions only.
		List<IRegion> regions = null;
		List<IRegion> existingRegions = null;
		
		for(PORT_DIRECTION direction : PORT_DIRECTION.values()) {
			regions = DVTQuickFixUtil.findWordRegions(text, direction.getName(), 0);	
			existingRegions = regionsMap.get(SIGNAL_DIRECTION_KEY);
			
			if(existingRegions == null) {
				existingRegions = new ArrayList<IRegion>();
			}
			existingRegions.addAll(regions); 
			regionsMap.put(SIGNAL_DIRECTION_KEY, existingRegions);
		}
		
		if(signalTypes == null) {
			return regionsMap;
		}
		
		// Every type collected across all signals is searched in each inserted text, and the
		// matches are appended to the list under the type key.
		for(String type : signalTypes) {
			regions = DVTQuickFixUtil.findWordRegions(text, type, 0);			
			existingRegions = regionsMap.get(SIGNAL_TYPE_KEY);
			
			if(existingRegions == null) {
				existingRegions = new ArrayList<IRegion>();
			}
			existingRegions.addAll(regions); 
			regionsMap.put(SIGNAL_TYPE_KEY, existingRegions);
		}
		return regionsMap;
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		// There is one slot for each object affected by the composite change, and a slot is filled
		// only where that object is an IFile.
		Object[] affectedElements = compositeChange.getAffectedObjects();
		IFile[] affectedFiles = new IFile[affectedElements.length];
		for (int i = 0; i < affectedElements.length; i++) {
			if (affectedElements[i] instanceof IFile) {
				IFile fileChanged = (IFile) affectedElements[i];
				affectedFiles[i] = fileChanged;
			}
		}		
		return affectedFiles;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_MODULE_INSTANCE);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return label;
	}
	@Override
	protected String getProposalName() {
		return "Forward all implicit port connections to '" + module.getName() + "'";
	}
	/**
	 * The category id is built from this proposal's toString().
	 */
	private String getCategoryId() {
		return "QuickAssistProposalCategory_" + toString();
	}
}
