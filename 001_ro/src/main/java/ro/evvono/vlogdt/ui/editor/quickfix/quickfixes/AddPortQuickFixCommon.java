package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddPortAlgorithm;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddPortProcessor;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

/**
 * A quick fix to add a port to a design module included into an instance.
 */
public abstract class AddPortQuickFixCommon extends BaseAddQuickFix {
	/**
	 * Key of the linked regions for the port direction
	 */
	private static final String portDirectionKey = "port_direction";

	/**
	 * Key of the linked regions for the port type
	 */
	private static final String portTypeKey = "port_type";

	/**
	 * The set of Hid extensions that are connected to the problem marker
	 */
	private Set<IHid> hids;

	/**
	 * Ports declared in the local design, filled by prepareInput; getPortDirection reads it and
	 * expects it to be non-null and non-empty.
	 */
	protected Collection<? extends IRfPortElement> localPorts;

	/**
	 * Constructor
	 *
	 * @param marker         A marker object that signals the detection of an undefined element
	 * @param viewer         The text viewer to which the quick fix is applied
	 * @param instance       The reflection element that uses the undefined element
	 * @param hids           The list of Hid extensions that are connected to the problem marker
	 * @param targetDesign   The design the port is added to
	 * @param localDesign    The design that contains the reference attached to this quick fix
	 */
	protected AddPortQuickFixCommon(IMarker marker, ITextViewer viewer,
	                                IRfInstanceElement instance, Set<IHid> hids, IRfDesignElement targetDesign,
	                                IRfDesignElement localDesign) {
		// The linked model is created here so the linked positions built in startLinkedMode all
		// share one model for this fix.
		super(marker, viewer);
		this.instanceElement = instance;
		this.hids = hids;
		this.targetDesign = targetDesign;
		this.localDesign = localDesign;
		this.linkedModel = new LinkedModeModel();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DVTTextFileChange createTextFileChange() {
		// The change is keyed by the project-relative path of sourceFile, so connectDocument must
		// have set sourceFile before this runs.
		textChange = new VlogTextFileChange(sourceFile.getProjectRelativePath().toOSString(), sourceFile);
		MultiTextEdit multiEdit = new MultiTextEdit();
		textChange.setEdit(multiEdit);

		// A null result means the algorithm had no inputs; returning null makes prepareChange
		// cancel the fix.
		List<TextChange> pendingChanges = collectChanges(wizardInput.getDataType(), wizardInput.getName());
		if (pendingChanges == null) {
			return null;
		}

		// Each insertion is tagged with the regions of its own text, so the linked mode can later
		// find the direction and type slots by key.
		for (TextChange currentChange : pendingChanges) {
			InsertEdit insertEdit = new InsertEdit(currentChange.offset, currentChange.text);
			textChange.addTrackedEdit(insertEdit,
					buildPositions(currentChange.text, wizardInput.getDataType(), wizardInput.getDefaultValue(),
							wizardInput.getName()));
		}

		return textChange;
	}

	/**
	 * Collects the changes that need to be done in order to add the port
	 *
	 * @param dataType The data type of the port
	 * @param name     The name of the port
	 * @return A list of TextChange objects
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<TextChange> collectChanges(String dataType, String name) {

		List<TextChange> selectedChanges = new ArrayList<TextChange>();

		// A fresh algorithm is built from the current wizard input, so prepareInput must run
		// first.
		VlogRefactorAddPortAlgorithm algorithm = new VlogRefactorAddPortAlgorithm(wizardInput, sourceEditor.getProject());

		Set inputs = algorithm.getInputs();
		if (inputs == null) {
			return null;
		}

		// The algorithm can produce edits for any file; the loop below keeps only those in
		// sourceFile.
		Collection<TextChange> pendingChanges = algorithm.createTextChanges(inputs, new NullProgressMonitor());
		for (TextChange currentChange : pendingChanges) {
			IFile file = currentChange.file;
			if (file != null) {
				if (file.equals(sourceFile)) {
					IRfDefElement declaration = targetDesign.getDeclaration();
					// Both bounds are strict, so an offset exactly at the start or end of the
					// declaration is dropped.
					if (declaration != null && currentChange.offset > declaration.getStartOffset()
							&& currentChange.offset < declaration.getEndOffset()) {
						// keeps only the changes inside the target design's declaration
						selectedChanges.add(currentChange);
					}
				}
			}
		}

		return selectedChanges;
	}

	/**
	 * Returns the direction of the first local port referenced by the marker, "input" if none.
	 *
	 * @return The port direction
	 */
	protected String getPortDirection() {
		// "input" is used when no marker element is a local port, or when the port's direction
		// string is null or empty.
		String direction = "input";
		for (IHid hid : hids) {
			IRfNamedElement namedElement = hid.getElement();
			if (!(namedElement instanceof IRfPortElement)) {
				continue;
			}
			IRfPortElement port = (IRfPortElement) namedElement;
			// Only ports of the local design count; a port element from another design is skipped.
			if (!localPorts.contains(port)) {
				continue;
			}
			direction = port.getDirectionString();
			if (direction == null || direction.isEmpty()) {
				direction = "input";
			}
			break;
		}
		return direction;
	}

	/**
	 * Returns the suffix of the type inferred at the marker, or "" when the local design is not an
	 * RfNamedElement or no type or suffix is found.
	 */
	protected String getDataType() {
		if (!(localDesign instanceof RfNamedElement)) {
			return "";
		}

		TypeName dataType = VlogQuickFixUtil.getInstance().resolveNamedTypeNameAt(
				(RfNamedElement) localDesign, sourcePath, position.offset, "", true, true);
		if (dataType == null) {
			return "";
		} else if (dataType.getSuffix() == null) {
			return "";
		}

		return dataType.getSuffix();
	}

	/**
	 * Finds the regions of the port's direction and type inside the inserted text.
	 *
	 * @param buffer      The contents of the insert edit
	 * @param portType    Not used
	 * @param portDefault The text searched for the port type regions
	 * @param portName    The text searched for the port direction regions
	 * @return The regions grouped by key
	 */
	private Map<String, List<IRegion>> buildPositions(String buffer, String portType, String portDefault,
			String portName) {
		// A LinkedHashMap keeps the direction regions ahead of the type regions, in insertion
		// order.
		Map<String, List<IRegion>> positions = new LinkedHashMap<String, List<IRegion>>();
		List<IRegion> list = null;
		// port direction
		list = DVTQuickFixUtil.findWordRegions(buffer, portName, 0);
		// A key is added only when its text occurs, so an empty name or default value can leave it
		// out.
		if (list != null && !list.isEmpty()) {
			positions.put(portDirectionKey, list);
		}
		// port type
		list = DVTQuickFixUtil.findWordRegions(buffer, portDefault, 0);
		if (list != null && !list.isEmpty()) {
			positions.put(portTypeKey, list);
		}
		return positions;
	}

	@Override
	public void startLinkedMode() throws Exception {
		// Runs after createTextFileChange; textChange must hold the regions registered under the
		// two keys.
		linkedPositions = new DVTLinkedPositionProvider(
				sourceEditor,
				editor,
				linkedModel,
				getCategoryName(),
				true,
				true,
				textChange);

		Collection<IRegion> regions = textChange.getRegionsFor(portDirectionKey);
		if (regions != null && !regions.isEmpty()) {
			IRegion region = regions.iterator().next();
			// The first region's offset is passed as the anchor for the sorted group.
			linkedPositions.addSortedRegions(regions, document, region.getOffset());
		}

		regions = textChange.getRegionsFor(portTypeKey);
		if (regions != null && !regions.isEmpty()) {
			IRegion region = regions.iterator().next();
			linkedPositions.addSortedRegions(regions, document, region.getOffset());
		}

		DVTExitPolicyConfig exitPolicy = new DVTExitPolicyConfig(
				true,
				sourceEditor.getCursor(),
				"__vlog_partitioning");

		// The exit edit goes back to the caret position taken before linked mode started.
		linkedPositions.addExitEdit(document, exitPolicy);

		// The buffer is released only if connectDocument connected it; an already open buffer
		// stays connected.
		if (bufferOpenedHere) {
			bufferManager.disconnect(bufferPath, locationKind, null);
		}
	}

	@Override
	public void prepareInput() {
		String name = sourcePath;
		String direction = "input";
		// Direction is looked up only when the local design has ports; otherwise it stays "input".
		// The net type is always "wire" and the default value starts empty.
		localPorts = localDesign.getLocalPorts();
		if (localPorts != null && !localPorts.isEmpty()) {
			direction = getPortDirection();
		}
		String dataType = getDataType();
		String defaultValue = "";
		wizardInput = new VlogRefactorAddWizardInput(
				targetDesign, name, direction, "wire", dataType, defaultValue);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Add port '").append(sourcePath).append("' to '")
				.append(targetDesign.getName()).append("'").toString();
	}

	/**
	 * Returns a string that identifies the category name. It gets this name by
	 * prefixing the return value from {@link ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFixCommon#toString()}
	 * with the word "QuickFixCategory_".
	 *
	 * @return The string with the category name
	 */
	private String getCategoryName() {
		// The category name depends on toString, so two fixes with the same toString share a
		// category.
		return new StringBuilder().append("QuickFixCategory_").append(toString()).toString();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected VlogRefactorAddPortProcessor createProcessor() {
		// Only the single instance of this fix is passed to the algorithm, unlike collectChanges,
		// which does not set any instances.
		List entities = new ArrayList();
		entities.add(instanceElement);

		VlogRefactorAddPortAlgorithm algorithm = new VlogRefactorAddPortAlgorithm(wizardInput, sourceEditor.getProject());
		algorithm.addInstances(entities);

		return new VlogRefactorAddPortProcessor(algorithm);
	}

	@Override
	protected void setMultipleInstances(boolean multipleInstances) {
		this.multipleInstances = multipleInstances;
	}
}
