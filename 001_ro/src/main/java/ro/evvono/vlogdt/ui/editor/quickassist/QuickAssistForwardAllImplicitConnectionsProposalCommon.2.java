/*
 * Builds a quick-assist proposal that forwards the implicit signals on an instance's port
 * connections as port declarations of the module enclosing that instance. computeStatus walks the
 * connection operators, resolves each connected signal and its port, and turns each distinct
 * implicit signal name into a refactor input wrapper carrying direction, type and packed
 * dimension. computeChanges runs the forward-ports algorithm and the text-change factory on those
 * wrappers, and applyChanges groups the resulting insertions by file into one composite change.
 * The change for the module's defining file is kept in fileChange2, and enterLinkedMode later
 * turns its tracked direction and type regions into linked editing positions.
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

public abstract class QuickAssistForwardAllImplicitConnectionsProposalCommon extends DVTAbstractQuickAssistProposal
{

	protected static final String WIRE = "wire"; //$NON-NLS-1$
	protected static final String LOGIC = "logic"; //$NON-NLS-1$
	/**
	 * Keys under which addPositions files the regions of direction keywords and type names found
	 * in inserted text, and under which enterLinkedMode reads them back.
	 */
	protected static final String SIGNAL_DIRECTION_KEY = "signal_direction"; //$NON-NLS-1$
	protected static final String SIGNAL_TYPE_KEY = "signal_type"; //$NON-NLS-1$

	protected String caption;
	/**
	 * Mirrors the superclass editor, but enterLinkedMode repoints it, together with document2 and
	 * resource, to the editor of the changed file.
	 */
	protected DVTEditor editor2;
	protected IResource resource;
	protected IDocument document2;
	private IRfInstanceElement instance;
	private List<IHidOperator> operators;
	protected RfModule module;

	protected LinkedModeModel linkedModel;

	private DVTLinkedPositionProvider positionProvider;

	/**
	 * Keyword text for each direction; addPositions collects direction regions in the declaration
	 * order input, output, inout.
	 */
	protected enum PORT_DIRECTION
	{
		INPUT("input"), //$NON-NLS-1$
		OUTPUT("output"), //$NON-NLS-1$
		INOUT("inout"); //$NON-NLS-1$

		private String name;

		private PORT_DIRECTION(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	protected VlogRefactorInputWrapperFactory inputFactory = new VlogRefactorInputWrapperFactory();
	protected VlogRefactorTextChangeFactory textChangeFactory = new VlogRefactorTextChangeFactory();
	/**
	 * Set by applyChanges only when a change targets the module's defining file; otherwise it
	 * keeps its earlier value, null on a new proposal.
	 */
	VlogTextFileChange fileChange2;

	/**
	 * Becomes true when the input factory returns a non-empty map in computeChanges; nothing in
	 * this class resets it to false.
	 */
	protected boolean hasPositions;

	/**
	 * Leaves instance, operators, module, caption and the linked model unset, so a subclass using
	 * it must assign the fields its own code reads.
	 */
	protected QuickAssistForwardAllImplicitConnectionsProposalCommon()
	{

	}

	protected QuickAssistForwardAllImplicitConnectionsProposalCommon(IFile file, DVTEditor editor, IDocument document,
			RfInstance instance, List<IHidOperator> operators)
	{
		super();
		super.file = file;
		this.editor2 = editor;
		super.editor = editor;
		this.document2 = document;
		super.document = document;
		// The target module is the one that encloses the instance, not the instantiated module, so
		// signals are declared one level up.
		module = (RfModule) instance.getEnclosingScope(RfModule.class);
		caption = "Forward all implicit port connections to '" + module.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.operators = operators;
		this.instance = instance;
		this.linkedModel = new LinkedModeModel();
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception
	{
		// A missing operator list, module or module declaration makes the whole proposal an error
		// rather than an empty change.
		if (operators == null || operators.isEmpty() || module == null || module.getDeclaration() == null)
			return CreateChangeStatus.ERROR;

		RfFileDef defFile = module.getDeclaration().getDefFile();

		if (defFile == null)
			return CreateChangeStatus.ERROR;

		compositeChange = new CompositeChange("All changes"); //$NON-NLS-1$
		List<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		Set<String> signalTypes = new HashSet<String>(1);

		// Deduplicates by signal name, so a signal connected to several ports is forwarded once,
		// with the direction and type of the first matching port met in operator order.
		Set<String> portSignal = new HashSet<String>(1);
		for (IHidOperator hidOperator : operators)
		{
			// A compound connection yields each of its filtered right-hand objects, so one port
			// can contribute several signals.
			Set<IHidObject> objects = getOperatorObjects(hidOperator);
			for (IHidObject object : objects)
			{
				IRfNamedElement signal = HidUtils.getResolvedElement(object);
				if (signal instanceof RfField)
				{
					RfField field = (RfField) signal;
					if (field.isImplicitSignal() && !portSignal.contains(signal.getName()))
					{
						// If the port does not resolve to an RfPort, the signal is neither
						// forwarded nor marked, so a later operator can still forward it.
						IRfNamedElement port = HidUtils.getResolvedElement(PortConnectionUtils
								.getPortHid(hidOperator));
						if (port instanceof RfPort)
						{
							RfPort rfPort = (RfPort) port;
							// A port with a null or empty direction string is forwarded as input.
							String typeString = PORT_DIRECTION.INPUT.getName();
							if (rfPort.getDirectionString() != null && !rfPort.getDirectionString().isEmpty())
								typeString = rfPort.getDirectionString();

							String packedDimension = ""; //$NON-NLS-1$
							String signalType = WIRE;
							// An associated type supplies both name and packed dimension, a scalar
							// type only its name; any other result keeps wire with no dimension.
							IRfNamedElement type = rfPort.getAssociatedType(RfTypesResolver.forProject(
									rfPort.getEnclosingScope(), module.getRfProject(), 0));

							if (type instanceof RfAssociatedType)
							{
								signalType = ((RfAssociatedType) type).getAssociatedTypeName();
								packedDimension = ((RfAssociatedType) type).getPackedDimension();
							}
							else if (type instanceof RfScalarType)
								signalType = type.getName();

							// When the target file does not support logic, a type starting with "logic"
							// has that word replaced by "wire", so "logic" becomes "wire" and
							// "logic signed" becomes "wire signed".
							if (signalType.startsWith(LOGIC) && !VlogQuickFixUtil.getInstance().isLogicSupported(VlogQuickFixUtil
									.getInstance().getFile((RfProject) instance.getRfProject(), editor2.getParserPath())))
								signalType = signalType.replace(LOGIC, WIRE);

							RefactorInputWrapper parseFileText = new RefactorInputWrapper(
									RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS, module, null, false,
									signal.getName(), typeString, signalType, "", packedDimension, "", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

							inputWrappers.add(parseFileText);
							portSignal.add(signal.getName());
							// Collected so addPositions can locate every distinct type name in the
							// inserted text.
							signalTypes.add(signalType);
						}
					}
				}
			}
		}

		if (inputWrappers.isEmpty())
		{
			// Nothing implicit was found, so the status is OK with an empty composite change and
			// no computed text changes.
			return CreateChangeStatus.OK;
		}
		// Sorting by target name makes the generated declarations alphabetical regardless of
		// operator order; computeChanges keeps this order by passing them in a LinkedHashSet.
		inputWrappers.sort((o1, o2) -> o1.getTargetName().compareTo(o2.getTargetName()));

		List<TextChange> changes = computeChanges(inputWrappers, module);
		applyChanges(defFile, signalTypes, changes);
		fileChange = null;
		return CreateChangeStatus.OK;
	}

	/**
	 * Produces one multi-edit file change per affected file, adds each to the composite change,
	 * and tracks, for every insertion, the direction and type regions inside its text.
	 */
	protected void applyChanges(RfFileDef defFile, Set<String> signalTypes, List<TextChange> changes)
	{
		// For creating file changes we group all text changes by file
		Map<IFile, List<TextChange>> textChangesByFile = new HashMap<>();
		for (TextChange textChange : changes)
		{
			IFile file = textChange.file;
			List<TextChange> textChangeList = textChangesByFile.get(file);

			if (textChangeList == null)
			{
				textChangeList = new ArrayList<>();
				textChangesByFile.put(file, textChangeList);
			}
			textChangeList.add(textChange);
		}

		// Files come out in HashMap order, so the order of file changes inside the composite
		// change is unspecified.
		for (Map.Entry<IFile, List<TextChange>> textChangeEntry : textChangesByFile.entrySet())
		{
			IFile textFile = textChangeEntry.getKey();
			VlogTextFileChange textFileChange = new VlogTextFileChange(textFile.getName(), textFile);
			textFileChange.setEdit(new MultiTextEdit()); // make it a multi text edit to allow multiple text changes in one text file
			if (textFile.equals(defFile.getFileAdapter()))
				fileChange2 = textFileChange;

			for (ro.evvono.dvt.ui.refactor.connect.TextChange textChange : textChangeEntry.getValue())
			{
				// the refactor code generates an Insert edit
				InsertEdit insertEdit = new InsertEdit(textChange.offset, textChange.text);
				// A fresh map per insertion keeps each insert's regions apart, since addPositions
				// searches only that insertion's text.
				Map<String, List<IRegion>> positions = new LinkedHashMap<>();
				addPositions(textChange.text, signalTypes, positions);
				textFileChange.addTrackedEdit(insertEdit, positions);
			}
			compositeChange.add(textFileChange);
		}
	}

	/**
	 * Returns an empty set when the operator has no signal, the filtered right-hand objects for a
	 * nested operator, and otherwise a set holding just that signal.
	 */
	private Set<IHidObject> getOperatorObjects(IHidOperator hidOperator)
	{
		IHidObject hid = PortConnectionUtils.getSignal(hidOperator);
		if (hid == null)
			return Collections.emptySet();

		if (hid instanceof HidOperator)
			return new HashSet<IHidObject>(((HidOperator) hid).getRHHids(VlogQuickAssistUtil.RH_HID_FILTER));
		return new HashSet<IHidObject>(Arrays.asList(hid));
	}

	/**
	 * Returns null for a null module or wrapper list; otherwise the algorithm's changes plus the
	 * factory's, with the algorithm's results first.
	 */
	protected List<TextChange> computeChanges(List<RefactorInputWrapper> wrappers, RfModule module)
	{
		if (module == null || wrappers == null)
			return null;

		String header = DVTDocumentUtils.getTextBeforeOffset(module.getStartOffset(), document2);
		// The algorithm receives the text before the module's start offset followed by the
		// editor's document text.
		String fileContent = header + VlogQuickFixUtil.getInstance().getDocumentText(editor, document2);
		VlogRefactorForwardPortsAlgorithm portsAlgorithm = new VlogRefactorForwardPortsAlgorithm(
				module, fileContent);

		// The raw map from the factory feeds both hasPositions and the second batch of text
		// changes.
		Map data = inputFactory.createInputWrappers(wrappers, module, module.getRfProject());
		if (data != null && !data.isEmpty())
			hasPositions = true;

		Set<TextChange> textChanges = portsAlgorithm.computeTextChanges(new LinkedHashSet<RefactorInputWrapper>(wrappers),
				new NullProgressMonitor());

		textChanges.addAll(textChangeFactory.createTextChanges(data, new NullProgressMonitor()));

		return new ArrayList<TextChange>(textChanges);
	}

	/**
	 * Requires applyChanges to have set fileChange2; returns quietly when no direction regions are
	 * tracked or when direction and type regions together are empty.
	 */
	protected void enterLinkedMode() throws Exception
	{
		if (fileChange2 instanceof VlogTextFileChange)
		{
			VlogTextFileChange textFileChange = (VlogTextFileChange) fileChange2;
			Collection directionRegions = textFileChange.getRegionsFor(SIGNAL_DIRECTION_KEY);
			if (directionRegions == null)
				return;

			Collection typeRegions = textFileChange.getRegionsFor(SIGNAL_TYPE_KEY);
			// Type regions are appended to the direction collection, so all linked positions are
			// added in one pass, directions first.
			if (typeRegions != null)
				directionRegions.addAll(typeRegions);

			if (directionRegions.isEmpty())
				return;

			// Positions must be added to the document of the changed file, which may differ from
			// the editor the assist was invoked in.
			resource = textFileChange.getFile();
			editor2 = DVTUiUtils.getEditorForResource(resource);
			document2 = editor2.getDocument();

			positionProvider = new DVTLinkedPositionProvider(editor2, linkedModel, getCategoryId(),
					true, textFileChange);

			for (IRegion region : (Collection<IRegion>) directionRegions)
			{
				positionProvider.addRegion(region.getOffset(), region.getLength(), document2);
			}
			// The exit edit is added only after every region has been registered.
			positionProvider.addExitEdit(document2, null);
		}
	}

	/**
	 * The direction key is always written, possibly with an empty list, which is why
	 * enterLinkedMode checks for emptiness and not only for null. For the inserted text "input
	 * wire a;" with signal types {wire}, the direction list holds the occurrence of input and the
	 * type list the occurrence of wire.
	 */
	protected Map<String, List<IRegion>> addPositions(String text, Set<String> signalTypes, Map<String, List<IRegion>> positions)
	{
		PORT_DIRECTION[] values = PORT_DIRECTION.values();
		for (PORT_DIRECTION dir : values)
		{
			List<IRegion> list = DVTQuickFixUtil.findOccurrences(text, dir.getName(), 0);
			List<IRegion> regions = positions.get(SIGNAL_DIRECTION_KEY);
			if (regions == null)
			{
				regions = new ArrayList<>();
			}
			regions.addAll(list);
			positions.put(SIGNAL_DIRECTION_KEY, regions);
		}

		// Callers that track types themselves pass null and get direction regions only.
		if (signalTypes == null)
		{
			return positions;
		}

		for (String signalType : signalTypes)
		{
			List<IRegion> list = DVTQuickFixUtil.findOccurrences(text, signalType, 0);
			List<IRegion> regions = positions.get(SIGNAL_TYPE_KEY);
			if (regions == null)
			{
				regions = new ArrayList<>();
			}
			regions.addAll(list);
			positions.put(SIGNAL_TYPE_KEY, regions);
		}

		return positions;
	}

	@Override
	protected IFile[] getAffectedFiles() throws Exception
	{
		Object[] objects = compositeChange.getAffectedObjects();
		IFile[] files = new IFile[objects.length];
		for (int i = 0; i < objects.length; ++i)
		{
			Object o = objects[i];
			// The array has one slot per affected object; a slot whose object is not an IFile
			// stays null.
			files[i] = o instanceof IFile ? (IFile) o : null;
		}

		return files;
	}

	@Override
	public Image getImage()
	{
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
	}

	@Override
	protected String computeDisplayString() throws Exception
	{
		return caption;
	}

	@Override
	protected String getLabel()
	{
		return "Forward all implicit port connections to '" + module.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String getCategoryId()
	{
		// Built from this proposal's toString so the linked-position category is tied to this
		// proposal object.
		return "QuickAssistProposalCategory_" + this.toString(); //$NON-NLS-1$
	}
}
