/*
 * Feeds a browser view for UVM and OVM SystemVerilog code with two lists: a tree of user classes
 * grouped under library base-class categories, and the member list of a selected class. getInput
 * resets the four filter flags, checks the project, then builds members through getSortedMembers
 * and, unless only members are requested, the component tree through getComponentsData. The tree
 * is built once per library flavor by walking subclasses down from the library's void root class
 * in buildTrees, which leaves finished category nodes in the shared fPackageWrappers map; OVM
 * results are then merged into the UVM ones, filtered and sorted. While walking, ClassVisitor
 * records sequencers wired to driver ports in fPhysicalSequencers, and addPhysicalIcon then marks
 * those sequencers and the sequences that declare them as p_sequencer. Flags set during building
 * travel back in the XVMBrowserViewInput so the view can report hidden elements.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.LabelProviderInput;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.uvm.hierarchy.IXVMBrowserViewContributor;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserViewInput;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScopeUtil;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vlogdt.ui.editor.override.VlogOveriddenElementInserter;
import ro.evvono.vlogdt.ui.editor.utils.VlogMethodsInsertConfigurationProvider;

/**
 * UVM / Sequence Browser contributor
 */
public class VlogXVMBrowserViewContributor implements IXVMBrowserViewContributor {
	
	/**
	 * Specific XVM Port Category name 
	 */
	private static final String PORTS_CATEGORY = "Ports";
	
	/**
	 * Specific XVM Package suffix.
	 */
	private static final String PKG = "_pkg";
	
	/**
	 * Specific UVM Package name.
	 */
	private static final String UVM_PKG = "uvm_pkg";
	
	/**
	 * Specific OVM Package name.
	 */
	private static final String OVM_PKG = "ovm_pkg";
	
	/**
	 * Specific XVM Void Component suffix.
	 */
	private static final String VOID = "_void";

	/**
	 * Orders tree siblings by element name with case-sensitive String.compareTo, but always puts
	 * the shared default package node first; pairs that are not both named elements compare as
	 * equal, so the stable Collections.sort keeps their existing relative order.
	 */
	private static class HierarchyWrappersLexicalSorter implements Comparator<IDVTElementWrapper> {
		@Override
		public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
			//all children should be RfNamedElements
			if (o1.getRfElement() instanceof RfNamedElement && o2.getRfElement() instanceof RfNamedElement) {
				//show the default package first
				if (o1.getRfElement() == XVMBrowserViewLabelProvider.DEFAULT_PKG) {
					return -1;
				} else if (o2.getRfElement() == XVMBrowserViewLabelProvider.DEFAULT_PKG) {
					return 1;
				}				
				String first = ((RfNamedElement)o1.getRfElement()).getName();
				String second = ((RfNamedElement)o2.getRfElement()).getName();
				return first.compareTo(second);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Visits each argument-carrying hid in a class body looking for port connect calls made
	 * through a driver member, shaped like drv.seq_item_port.connect(sqr.seq_item_export); when an
	 * argument's prefix chain passes through a sequencer-derived type, that sequencer class is
	 * added to fPhysicalSequencers.
	 */
	private final class ClassVisitor implements IHidVisitor<RfHidAccessArgs> {
		@Override
		public boolean visit(RfHidAccessArgs hid) {
			// Accesses without a resolved method call cannot be connections; like every other
			// non-match they return true.
			MethodCall methodCall = hid.getMethodCall();
			if (methodCall == null) {
				return true;
			}
			RfFunction method;
			if (methodCall.method instanceof RfFunction) {
				method = (RfFunction) methodCall.method;
			} else {
				return true;
			}
			// Only methods named exactly connect are considered; a null name counts as no match.
			String methodName = method.getName();
			if (methodName == null || !methodName.equals("connect")) {
				return true;
			}
			// The connect method must be declared directly in a class named ovm_port_base or
			// uvm_port_base, so a connect declared in any other class, including a subclass that
			// redeclares it, is ignored.
			RfNamedElement enclosingClass = method.getEnclosingScope();
			// Check if method call is a valid port connection
			if (!(enclosingClass instanceof RfClass) ||
				!XVM_PORT_BASE.contains(enclosingClass.getName())) {
				return true;
			}
			// Climbs the prefix of the connect call one segment at a time, looking for an access
			// whose type derives from a driver class.
			Hid hidParent = (Hid) hid.getParentHid();
			// Look for a driver that owns the connected port
			while (hidParent != null) {
				// Segments with no access or no resolved type are skipped rather than ending the
				// search.
				if (hidParent.getParentAccess() == null
					|| hidParent.getParentAccess().getAssociatedType() == null) {
					hidParent = hidParent.getParentHid();
					continue;
				}
				IRfNamedElement associatedType = hidParent.getParentAccess().getAssociatedType();
				// One level of type alias is translated, so a typedef of a driver class still
				// counts.
				if (associatedType instanceof RfTypeAlias) {
					associatedType = ((RfTypeAlias) associatedType).getTranslatedType();
				}
				if (!(associatedType instanceof RfClass)) {
					hidParent = hidParent.getParentHid();
					continue;
				}
				// belongsTo walks the parent chain by exact name, so any subclass of ovm_driver or
				// uvm_driver qualifies.
				if (!belongsTo(XVM_DRIVER, (RfClass) associatedType)) {
					hidParent = hidParent.getParentHid();
					continue;
				}
				/**
				 * Check each argument type
				 */
				if (methodCall.argumentValuesMapRaw == null) {
					// Without raw argument values no sequencer can be found for this segment, but
					// the climb still moves to the next prefix segment.
					hidParent = hidParent.getParentHid();
					continue;
				}
				// Each argument that is itself a hierarchical reference is walked up its own
				// prefix chain looking for a sequencer-derived type.
				for (Map.Entry<IRfFieldElement, IHidObject> argumentEntry : methodCall.argumentValuesMapRaw.entrySet()) {
					IHidObject argument = argumentEntry.getValue();
					if (!(argument instanceof RfHid)) {
						continue;
					}
					RfHid hidParameterParent = (RfHid) argument;
					while (hidParameterParent != null) {
						if (hidParameterParent.getParentAccess() == null
							|| hidParameterParent.getParentAccess().getAssociatedType() == null) {
							hidParameterParent = (RfHid) hidParameterParent.getParentHid();
							continue;
						}
						IRfNamedElement parentAssociatedType = hidParameterParent.getParentAccess().getAssociatedType();
						if (parentAssociatedType instanceof RfTypeAlias) {
							parentAssociatedType = ((RfTypeAlias) parentAssociatedType).getTranslatedType();
						}
						if (!(parentAssociatedType instanceof RfClass)) {
							hidParameterParent = (RfHid) hidParameterParent.getParentHid();
							continue;
						}
						// The first sequencer found is recorded and false is returned at once, so
						// one connect access records at most one sequencer.
						if (belongsTo(XVM_SEQUENCER, (RfClass) parentAssociatedType)) {
							fPhysicalSequencers.add((RfClass) parentAssociatedType);
							return false;
						}
						hidParameterParent = (RfHid) hidParameterParent.getParentHid();
					}
				}
				// If no argument led to a sequencer, the climb continues, so the same arguments
				// are checked again for every driver-typed segment higher up the prefix.
				hidParent = hidParent.getParentHid();
			}
			return true;
		}
		
		/**
		 * Restricts the visitor to RfHidAccessArgs, the hid kind that exposes getMethodCall.
		 */
		@Override
		public Class<RfHidAccessArgs> getType() {
			return RfHidAccessArgs.class;
		}
	}
	
	/**
	 * Randomization hooks that canShowOverrideMethodMenuEntry still offers for override while they
	 * have no definitions.
	 */
	private static final HashSet<String> RANDOM_PREDEFINED_FUNCTIONS = new HashSet<>(Arrays.asList("pre_randomize", "post_randomize"));
	/**
	 * Exact base-class names for OVM and UVM; belongsTo matches a class when it or any ancestor
	 * carries one of these names.
	 */
	private static final HashSet<String> XVM_DRIVER                  = new HashSet<>(Arrays.asList("ovm_driver", "uvm_driver"));
	private static final HashSet<String> XVM_SEQUENCER               = new HashSet<>(Arrays.asList("ovm_sequencer", "uvm_sequencer"));
	private static final HashSet<String> XVM_SEQUENCE                = new HashSet<>(Arrays.asList("ovm_sequence", "uvm_sequence"));
	private static final HashSet<String> XVM_PORT_BASE               = new HashSet<>(Arrays.asList("ovm_port_base", "uvm_port_base"));
	private static final HashSet<String> XVM_SEQUENCE_ITEM           = new HashSet<>(Arrays.asList("ovm_sequence_item", "uvm_sequence_item"));

	/** Category name for UVM classes */
	private static final Map<String, String> UVM_COMPONENTS = new TreeMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Maps a UVM base class name to the category label shown in the tree. buildTrees
			// reassigns the category at every listed class on the way down, so a user class lands
			// under its nearest listed ancestor, e.g. a class extending uvm_driver goes under
			// Drivers and not under Other Components of uvm_component.
			put("uvm_agent", "Agents");
			put("uvm_driver", "Drivers");
			put("uvm_env", "Envs");
			put("uvm_monitor", "Monitors");
			put("uvm_sequence_item", "Items");
			put("uvm_reg", "Registers");
			put("uvm_reg_backdoor", "Backdoor Registers");
			put("uvm_reg_frontdoor", "Frontdoor Registers");
			put("uvm_reg_adapter", "Register Adapters");
			put("uvm_reg_block", "Register Blocks");
			put("uvm_reg_field", "Register Fields");
			put("uvm_reg_map", "Register Maps");
			put("uvm_reg_predictor", "Register Predictors");
			put("uvm_reg_sequence", "Register Sequences");
			put("uvm_reg_fifo", "FIFO Registers");
			put("uvm_reg_file", "Register Files");
			put("uvm_scoreboard", "Scoreboards");
			put("uvm_sequencer", "Sequencers");
			put("uvm_sequence", "Sequences");
			put("uvm_test", "Tests");
			put("uvm_component", "Other Components");
			put("uvm_object", "Other Objects");
			put("uvm_mem", "Memories");
		}
	};
	
	/** Base classes of UVM ports */
	private static final Set<String> UVM_PORTS = new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			// Subclasses of these UVM base classes are placed in the Ports category instead of a
			// component category.
			add("uvm_port_base");
			add("uvm_tlm_if_base");
			add("uvm_tlm_extension_base");
			add("uvm_sqr_if_base");
			add("uvm_tlm_req_rsp_channel");
			add("uvm_tlm_fifo_base");
		}
	};
	
	/** Category name for OVM classes */
	private static final Map<String, String> OVM_COMPONENTS = new TreeMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Labels match the UVM map one for one, which lets mergeXvmCategories join OVM and UVM
			// categories by equal names.
			put("ovm_agent", "Agents");
			put("ovm_driver", "Drivers");
			put("ovm_env", "Envs");
			put("ovm_monitor", "Monitors");
			put("ovm_sequence_item", "Items");
			put("ovm_reg", "Registers");
			put("ovm_reg_backdoor", "Backdoor Registers");
			put("ovm_reg_frontdoor", "Frontdoor Registers");
			put("ovm_reg_adapter", "Register Adapters");
			put("ovm_reg_block", "Register Blocks");
			put("ovm_reg_field", "Register Fields");
			put("ovm_reg_map", "Register Maps");
			put("ovm_reg_sequence", "Register Sequences");
			put("ovm_reg_fifo", "FIFO Registers");
			put("ovm_reg_file", "Register Files");
			put("ovm_scoreboard", "Scoreboards");
			put("ovm_sequencer", "Sequencers");
			put("ovm_sequence", "Sequences");
			put("ovm_test", "Tests");
			put("ovm_component", "Other Components");
			put("ovm_object", "Other Objects");
			put("ovm_mem", "Memories");
	}};
	
	/** Base classes of OVM ports */
	private static final Set<String> OVM_PORTS = new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			// OVM counterparts of the UVM port bases; their subclasses also go to the Ports
			// category.
			add("ovm_port_base");
			add("tlm_if_base");
			add("sqr_if_base");
			add("tlm_req_rsp_channel");
			add("tlm_fifo_base");
	}};
	
	/**
	 * Port bases that addPorts walks as extra roots; for UVM each name gets a uvm_ prefix, e.g.
	 * tlm_if_base becomes uvm_tlm_if_base, while for OVM the name is looked up as it stands.
	 */
	private static final Set<String> NON_XVM_PORTS = new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("tlm_if_base");
			add("sqr_if_base");
		}
	};
	
	/**
	 * Label provider for members (fields, methods, tasks)
	 */
	private THViewLabelProvider fMembersLabelProvider = new THViewLabelProvider(true);
	
	/**
	 * Label provider for classes (UVM Components)
	 */
	private XVMBrowserViewLabelProvider fComponentsLabelProvider = new XVMBrowserViewLabelProvider();

	/**
	 * Flag that shows if the members list has GUI filtered elements
	 */
	private boolean fHasGUIFilteredMembers;
	
	/**
	 * Flag that shows if the components tree has GUI filtered elements
	 */
	private boolean fHasGUIFilteredTree;
	
	/**
	 * Flag that shows if the searched element is filtered
	 */
	private boolean fHasSearchedElementFiltered;
	
	/**
	 * Flag that shows if a searched member is filtered
	 */
	private boolean fHasSearchedMemberFiltered;
	
	/**
	 * Keeps all sequencer classes that are connected to a driver port
	 */
	private Set<RfClass> fPhysicalSequencers = new HashSet<RfClass>();

	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	/**
	 * Claims only RfTreeElementWrapper instances, the wrapper type every node built here uses.
	 */
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	/**
	 * Flattens the element's comment to one line by replacing each newline match with a space;
	 * inputs that are not named-element wrappers give an empty result.
	 */
	public String getComment(Object wrapper) {
		RfNamedElement namedElement = getNamedElement(wrapper);
		
		return (namedElement == null) ? "" : DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
	}

	/**
	 * Unwraps a tree wrapper to its named element, or null when the wrapper kind or the element
	 * kind does not fit.
	 */
	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return null;
		}
		Object rfElement = ((RfTreeElementWrapper) wrapper).getRfElement();
		if (!(rfElement instanceof RfNamedElement)) {
			return null;
		}
		return (RfNamedElement) rfElement;
	}

	/**
	 * Opens the source of a named element through a hyperlink built by RfUtils; any missing piece
	 * (wrong wrapper, null element, unnamed element, no hyperlink) makes it return without doing
	 * anything.
	 */
	public void gotoElement(IProject project, Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return;
		}
		Object element = ((RfTreeElementWrapper) wrapper).getRfElement();
		if (element == null) {
			return;
		}

		RfNamedElementActionHyperlink actionHyperlink = null;
		if (element instanceof RfNamedElement) {
			actionHyperlink = RfUtils.createHyperlink((RfNamedElement) element, project, null);
		}

		if (actionHyperlink == null) {
			return;
		}

		actionHyperlink.open();
	}

	/**
	 * Every exit, including the checks that fail early and the exception path, returns an input
	 * built from the lists as they stand, together with the four flags that the build steps may
	 * have set.
	 */
	public XVMBrowserViewInput getInput(XVMBrowserViewInputConfigurator inputConfig) {
		
		List<IDVTElementWrapper> componentElements = new ArrayList<>();
		List<IDVTElementWrapper> memberElements = new ArrayList<>();
		try {
			IProject project = inputConfig.getProject();
			fHasGUIFilteredMembers = false;
			fHasGUIFilteredTree = false;
			fHasSearchedElementFiltered = false;
			fHasSearchedMemberFiltered = false;
			// Closed or inaccessible projects, and projects lacking the required nature, produce
			// empty lists with all flags false.
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return new XVMBrowserViewInput(componentElements, memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
			}
			// A failed feature check for this project also yields an empty input.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
				return new XVMBrowserViewInput(componentElements, memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return new XVMBrowserViewInput(componentElements, memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
			}
			rfProject.getXvmFactory();
			// Members are computed only when a selected element is a named element; its class is
			// looked up again by name in the project.
			if (inputConfig.getElement() != null && inputConfig.getElement().getRfElement() instanceof RfNamedElement) {
				memberElements = getSortedMembers(rfProject, inputConfig.getMembersStringMatcher(), ((RfNamedElement) inputConfig.getElement().getRfElement()).getName(), inputConfig.getUpdateJob());
			}
			// When only members are refreshed, the component list stays empty in the returned
			// input and the tree flags keep the false values set above.
			if (!inputConfig.getUpdateOnlyMembers()) {
				componentElements = getComponentsData(rfProject, inputConfig.getComponentsStringMatcher(), inputConfig.getUpdateJob());
			}
			
			// Children go through a temporary root so the optional language node can adopt them as
			// one list; with that option off the plain component list is returned.
			RfTreeElementWrapper tmpRoot = new RfTreeElementWrapper();
			tmpRoot.addChildren(componentElements);
			if (inputConfig.isShowLanguageNameAsRootElement()) {
				String langInfo = LanguageKind.VLOG.VIEW_NAME;
				IDVTElementWrapper languageWrapper = new RfTreeElementWrapper(new VlogLanguageElement(langInfo));
				languageWrapper.addChildren(tmpRoot.getChildren());
				return new XVMBrowserViewInput(Arrays.asList(languageWrapper), memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
			} else {
				return new XVMBrowserViewInput(componentElements, memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
			}
		} catch (Exception e) {
			// Failures are logged and the lists built so far are still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return new XVMBrowserViewInput(componentElements, memberElements, fHasGUIFilteredMembers, fHasGUIFilteredTree, fHasSearchedElementFiltered, fHasSearchedMemberFiltered);
	}
	
	/**
	 * Resolves the class named by an update event inside the batch project the event names;
	 * returns null when the project is inaccessible or has no reflection model.
	 */
	private RfClass getClazz(UpdateViewEvent event) {
		IProject project = Utils.getBatchProjectFor(event.getProjectName());
		if (!project.isAccessible()) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		return getClazz(rfProject, event.getElementName(), (List<RfNameTypeScopeHelper>)event.getElementScope());
	}

	/**
	 * Finds the scope described by the scope path, then a class of the given name inside it; if
	 * none is found and the scope is itself a class, that scope class is returned instead.
	 */
	private RfClass getClazz(RfProject project, String elementName, List<RfNameTypeScopeHelper> elementScope) {
		IRfScopeElement classScope = RfScopeUtil.getScopeElementOfDef(project, elementScope);
		if (classScope != null && classScope instanceof IRfScope) {
			RfClass candidate = ((IRfScope)classScope).getClassWithPrefix(elementName, 1, 1);
			if (classScope instanceof RfClass && candidate == null) {
				candidate = (RfClass) classScope;
			}
			return candidate;
		}
		return null;
	}

	/**
	 * Builds OVM first and UVM second; the physical sequencer set is recreated only here, so
	 * sequencers found during the OVM walk stay known during the UVM walk. The OVM categories are
	 * then merged into the UVM list, and the result is filtered and sorted under a temporary root.
	 */
	private List<IDVTElementWrapper> getComponentsData(RfProject project, StringMatcher matcher, UpdateJob updateJob) {
		this.fPhysicalSequencers = new HashSet<RfClass>();
		List<IDVTElementWrapper> ovmComponents = getComponentsData(project, matcher, updateJob, RfXvmFactory.RfXvmType.OVM);
		List<IDVTElementWrapper> uvmComponents = getComponentsData(project, matcher, updateJob, RfXvmFactory.RfXvmType.UVM);

		List<IDVTElementWrapper> result = mergeTrees(uvmComponents, ovmComponents);
		IDVTElementWrapper tmp = new RfTreeElementWrapper("");
		tmp.addChildren(result);
		// sortAndFilter prunes non-matching branches in place and sorts each level; wrapping the
		// list in a root lets it treat the top level like any child list, and its return value is
		// not needed here.
		sortAndFilter(tmp, matcher, false);
		// A root that never received children reports null, which is turned into an empty list.
		return tmp.getChildren() == null ? new ArrayList<IDVTElementWrapper>() : tmp.getChildren();
	}

	/**
	 * Finds the library package named by the lowercased flavor string plus _pkg, so a flavor whose
	 * string is UVM looks for uvm_pkg; without that package the flavor contributes nothing.
	 */
	private List<IDVTElementWrapper> getComponentsData(RfProject project, StringMatcher matcher, UpdateJob updateJob, RfXvmFactory.RfXvmType type) {
		
		List<IDVTElementWrapper> result = new ArrayList<>();
		
		RfPackage xvmPkg = null;
		// If several packages carry that name, the last one returned by getAllPackages wins.
		for (RfPackage pkg : project.getAllPackages(true)) {
			if (new StringBuilder(type.toString().toLowerCase()).append(PKG).toString().equals(pkg.getName())) {
				xvmPkg = pkg;
			}
		}
		
		if (xvmPkg == null) {
			return result;
		}

		// The walk starts at the flavor's void class, e.g. uvm_void for UVM; without it nothing is
		// built for this flavor.
		RfClass xvmVoid = xvmPkg.getClassWithPrefix(new StringBuilder(type.toString().toLowerCase()).append(VOID).toString(), 1, 1);
		if (xvmVoid == null) {
			return result;
		}

		// Clearing here gives each flavor its own package nodes; the OVM result survives the UVM
		// call's clearing because it is either a fresh list of the map's values or the child list
		// of a wrapper object, neither of which the map owns.
		fPackageWrappers.clear();

		// Preferences are read into fields once per flavor so buildTrees sees fixed values during
		// the whole walk; mergeTrees later reads the values left by the UVM call.
		fXvmBrowserViewGroupByPackage = PrefConst.getUVMBrowserViewGroupByPackage();
		fXvmBrowserViewPrependPackage = PrefConst.getUVMBrowserViewPrependPackage();
		// A fresh visited set starts the walk, and the null category means classes above the first
		// listed base class get no category.
		buildTrees(new HashSet<RfClass>(), xvmVoid, matcher, updateJob, null);

		// Port bases are walked after the main hierarchy so their Ports categories join the same
		// fPackageWrappers nodes.
		addPorts(type, xvmPkg, matcher, updateJob);

		// Marking runs after every root has been walked, so all connections found by
		// extractPhysicalSequencers during this flavor are known.
		addPhysicalIcon();
		// A single null key happens only with grouping off, because buildTrees then uses a null
		// group; the category nodes under that wrapper are returned directly instead of one
		// package level.
		if (fPackageWrappers.keySet().size() == 1 && fPackageWrappers.keySet().iterator().next() == null) {
			result = fPackageWrappers.get(null).getChildren();
		} else {
			result = new ArrayList<IDVTElementWrapper>(fPackageWrappers.values());
		}

		return result;
	}

	/**
	 * Each port base found in the library package is walked as another root, adding its subclasses
	 * to the Ports category in fPackageWrappers; bases not found are skipped.
	 */
	private void addPorts(RfXvmFactory.RfXvmType type, RfPackage xvmPkg, StringMatcher matcher, UpdateJob updateJob) {
		for (String port : VlogXVMBrowserViewContributor.NON_XVM_PORTS) {
			String portBaseClassName = (type == RfXvmFactory.RfXvmType.UVM) ? new StringBuilder(type.toString().toLowerCase()).append("_").append(port).toString() : port;
			RfClass portBaseClass = xvmPkg.getClassWithPrefix(portBaseClassName, 1, 1);
			if (portBaseClass == null) {
				continue;
			}
			buildTrees(new HashSet<RfClass>(), portBaseClass, matcher, updateJob, null);
		}
	}

	/**
	 * Looks for category nodes labelled Sequences and Sequencers among the nodes returned by
	 * getAllChildren and marks physical ones beneath them; the match is made on the wrapper's
	 * toString, so it relies on category nodes printing their label.
	 */
	private void addPhysicalIcon() {
		if (fPackageWrappers.isEmpty()) {
			return;
		}
		if (fPackageWrappers.keySet().size() == 1 && fPackageWrappers.keySet().iterator().next() == null) {
			for (IDVTElementWrapper seq : fPackageWrappers.get(null).getAllChildren()) {
				if (seq.toString().equals("Sequences")) {
					checkPhysicalSequence(seq);
				}
				if (seq.toString().equals("Sequencers")) {
					checkPhysicalSequencer(seq);
				}
			}
		} else {
			for (IDVTElementWrapper value : fPackageWrappers.values()) {
				for (IDVTElementWrapper seq : value.getAllChildren()) {
					if (seq.toString().equals("Sequences")) {
						checkPhysicalSequence(seq);
					}
					if (seq.toString().equals("Sequencers")) {
						checkPhysicalSequencer(seq);
					}
				}
			}
		}

	}

	/**
	 * Merges OVM results into the UVM list, which is modified in place and returned; if UVM
	 * produced nothing the OVM list is returned unchanged. With grouping by package the top level
	 * holds package nodes, matched by name before their categories are merged; without grouping
	 * the top level already holds categories.
	 */
	private List<IDVTElementWrapper> mergeTrees(List<IDVTElementWrapper> uvmComponents, List<IDVTElementWrapper> ovmComponents) {
		List<IDVTElementWrapper> result = uvmComponents;
		if (result.isEmpty()) {
			return ovmComponents;
		}
		if (fXvmBrowserViewGroupByPackage) {
			for (IDVTElementWrapper ovmPackageWrapper : ovmComponents) {
				String ovmPackageName = ((RfNamedElement) ovmPackageWrapper.getRfElement()).getName();
				boolean mergedPackage = false;
				// The test on the list's string form is a quick pre-check before the exact name
				// comparison in the loop.
				if (result.toString().contains(ovmPackageName)) {
					for (IDVTElementWrapper uvmPackageWrapper : result) {
						RfNamedElement namedElement = (RfNamedElement) uvmPackageWrapper.getRfElement();
						if (namedElement.getName().equals(ovmPackageName)) {
							mergeXvmCategories((List<IDVTElementWrapper>) uvmPackageWrapper.getChildren(), (List<IDVTElementWrapper>) ovmPackageWrapper.getChildren());
							mergedPackage = true;
						}
					}
				}
				if (!mergedPackage) {
					result.add(ovmPackageWrapper);
				}
			}
		} else {
			mergeXvmCategories(uvmComponents, ovmComponents);
		}
		return result;
	}

	/**
	 * Moves the children of each OVM category into the UVM category of the same name, e.g. OVM
	 * Drivers into UVM Drivers; an OVM category without a namesake is appended whole to the UVM
	 * list, which is modified in place.
	 */
	private void mergeXvmCategories(List<IDVTElementWrapper> uvmCategories, List<IDVTElementWrapper> ovmCategories) {
		for (IDVTElementWrapper ovmCategoryWrapper : ovmCategories) {
			String ovmCategoryName = ((RfNamedElement) ovmCategoryWrapper.getRfElement()).getName();
			boolean mergedCategory = false;
			if (uvmCategories.toString().contains(ovmCategoryName)) {
				for (IDVTElementWrapper uvmCategoryWrapper : uvmCategories) {
					if (((RfNamedElement) uvmCategoryWrapper.getRfElement()).getName().equals(ovmCategoryName)) {
						for (IDVTElementWrapper child : ovmCategoryWrapper.getChildren()) {
							uvmCategoryWrapper.addChild(child);
						}
						mergedCategory = true;
					}
				}
			}
			if (!mergedCategory) {
				uvmCategories.add(ovmCategoryWrapper);
			}
		}
	}

	
	/**
	 * Filter out all elements of the tree that do not contain any classes that
	 * match the passed matcher
	 * 
	 * @param w head of tree to be sorted
	 * @param matcher matcher
	 * @param matched true if an element above this level in tree matched
	 * @return true if matched or one of its descendants matched 
	 */
	private boolean sortAndFilter(IDVTElementWrapper w, StringMatcher matcher, boolean matched) {
		// A matching node gets the MATCH mark, and a match anywhere above is passed down, so a
		// matching category keeps all its leaves; a null matcher counts every node as matched.
		if (matcher != null) {
			boolean iMatch = ViewsUtils.matches(matcher, fComponentsLabelProvider.getText(w));
			if (iMatch) {
				w.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, "*");
			}
			matched = matched || iMatch;
		} else {
			matched = true;
		}
		// Inner nodes survive only if some child survives, whatever their own match. E.g. a search
		// matching only leaf my_drv under Drivers: Drivers itself does not match and passes false
		// down, my_drv returns true, the other leaves return false and are removed, and Drivers
		// returns true.
		if (w.getChildren() != null && !w.getChildren().isEmpty()) {
			boolean oneChildMatched = false;
			// Removal goes through the iterator so the child list can shrink while it is walked.
			for (Iterator<IDVTElementWrapper> it = w.getChildren().iterator(); it.hasNext();) {
				IDVTElementWrapper c = it.next();
				boolean childMatched = sortAndFilter(c, matcher, matched);
				oneChildMatched = oneChildMatched || childMatched;
				if (!childMatched) {
					it.remove();
				}
			}
			
			// Each surviving level is sorted after filtering, with the default package first.
			Collections.sort(w.getChildren(), new HierarchyWrappersLexicalSorter());
			return oneChildMatched;
		} else {
			return matched;
		}
	}

	/**
	 * Key for one category inside one package group, where pkg is null when grouping is off;
	 * buildTrees uses it to merge subtrees of different children into one node per group and
	 * category.
	 */
	class PkgCat {
		private RfPackage pkg;
		private String cat;
		public PkgCat(RfPackage pkg, String cat) {
			this.pkg = pkg;
			this.cat = cat;
		}
		/**
		 * Mixes in the enclosing contributor's hash, the category and the package name; a null
		 * package or category contributes zero.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + VlogXVMBrowserViewContributor.this.hashCode();
			result = prime * result + ((cat == null) ? 0 : cat.hashCode());
			result = prime * result + ((pkg == null) ? 0 : pkg.getName().hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PkgCat other = (PkgCat) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (cat == null) {
				if (other.cat != null)
					return false;
			} else if (!cat.equals(other.cat))
				return false;
			if (pkg == null) {
				if (other.pkg != null)
					return false;
			} else if (!pkg.equals(other.pkg))
				return false;
			return true;
		}
		private VlogXVMBrowserViewContributor getOuterType() {
			return VlogXVMBrowserViewContributor.this;
		}
		@Override
		public String toString() {
			return pkg + "::" + cat;
		}
	}

	/**
	 * Top-level node per package group, filled by buildTrees whenever it finishes a category; a
	 * null key means grouping is off. Cleared at the start of each flavor's build.
	 */
	private Map<RfPackage, IDVTElementWrapper> fPackageWrappers = new HashMap<RfPackage, IDVTElementWrapper>();
	/**
	 * Preference snapshots taken in getComponentsData and read by buildTrees and mergeTrees.
	 */
	boolean fXvmBrowserViewGroupByPackage;
	boolean fXvmBrowserViewPrependPackage;
	/**
	 * Walks subclasses depth first from clazz and returns, per package group and category, a
	 * wrapper for clazz holding the subtrees of its kept descendants, or null when nothing below
	 * should appear. At a listed base class the collected subtrees are not returned but attached
	 * under a category node in fPackageWrappers, and null is returned, so listed base classes
	 * never appear as tree nodes themselves.
	 */
	private Map<PkgCat, RfTreeElementWrapper> buildTrees(Set<RfClass> visited, RfClass clazz, StringMatcher matcher, UpdateJob updateJob, String category) {
		// Reaching a listed class, e.g. uvm_driver, sets the category for this call and every call
		// below it until another listed class replaces it.
		boolean isUVMCategory = UVM_COMPONENTS.containsKey(clazz.getName());
		boolean isUVMPort = UVM_PORTS.contains(clazz.getName());
		boolean isOVMCategory = OVM_COMPONENTS.containsKey(clazz.getName());
		boolean isOVMPort = OVM_PORTS.contains(clazz.getName());
		if (isUVMCategory) {
			category = UVM_COMPONENTS.get(clazz.getName());
		}
		if (isUVMPort) {
			category = PORTS_CATEGORY;
		}
		if (isOVMCategory) {
			category = OVM_COMPONENTS.get(clazz.getName());
		}
		if (isOVMPort) {
			category = PORTS_CATEGORY;
		}
		boolean isCategory = isOVMCategory || isUVMCategory || isOVMPort || isUVMPort;
		
		RfPackage myPkg = clazz.getEnclosingPackage(); 
		// The prefix text is computed before the null package is replaced, so classes without a
		// package get no prefix.
		String prependPkgText = myPkg == null ? "" : myPkg.getName() + "::";
		if (myPkg == null) {
			//there are so many objects that are defined in the <vlog-model>
			//let them be grouped together at the top
			myPkg = XVMBrowserViewLabelProvider.DEFAULT_PKG;
		}
		// With grouping off the group key stays null, putting every class of the flavor into one
		// shared group.
		RfPackage pkgGroup = null;
		if (fXvmBrowserViewGroupByPackage) {
			pkgGroup = myPkg;
		} 
		
		Map<PkgCat, RfTreeElementWrapper> result = new HashMap<>();

		// visited holds only the ancestors on the current path, because each child receives its
		// own copy; meeting a class again means its inheritance loops, and it is then treated as a
		// leaf.
		boolean circularInheritance = visited.contains(clazz);
		Collection<RfClass> children = clazz.getChildren();
		if (children == null || children.isEmpty() || circularInheritance) {
			// A listed base class with no usable subclasses yields nothing.
			if (isCategory) {
				//we have completely reached a category that has no children from it
				return null;
			} else {
				// Leaves are scanned for port connections before filtering, so even a hidden class
				// can mark its sequencer as physical.
				extractPhysicalSequencers(clazz);
				RfTreeElementWrapper me = new RfTreeElementWrapper(clazz);
				if (fXvmBrowserViewPrependPackage) {
					me.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, prependPkgText);
				}

				// A leaf hidden by the GUI filter sets the tree flag, and also the search flag if
				// its label would have matched the current search.
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.UVM_BROWSER_CLASSES, clazz, () -> fComponentsLabelProvider.getText(me))
						!= DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					if (!fHasSearchedElementFiltered && ViewsUtils.matches(matcher, fComponentsLabelProvider.getText(me))) {
						fHasSearchedElementFiltered = true;
					}
					this.fHasGUIFilteredTree = true;
					return null;
				} else if (category == null) {
					return null;
				} else {
					// The leaf becomes the whole result for its own package group and inherited
					// category.
					result.put(new PkgCat(pkgGroup, category), me);
					// A looping class gets a marker child in place of its repeated subtree.
					if (circularInheritance) {
						me.addChild(new RfTreeElementWrapper(new RfDummyElement("[...recurrence detected]")));
					}
					return result;
				}
			}
		} else {
			// Adding clazz only now means the recursive calls below see it as an ancestor.
			visited.add(clazz);
			// Listed base classes are not scanned for port connections; other inner classes are,
			// like leaves.
			if (!isCategory) {
				extractPhysicalSequencers(clazz);		
			}
			for (RfClass child : children) {
				if (child.isInsideEncrypted() || (child instanceof RfSpecializedClass)) {
					//ignore encrypted and specialized classes
					continue;
				}
				RfClass parent = child.getParent();
				if (parent != null && parent.getGenericClass() != clazz) {
					//ignore weird cases where the inheritance is known from a generic parent, but done to the specialized one
					continue;
				}
				// Each child gets a copy of visited so sibling branches do not see each other's
				// classes.
				Map<PkgCat, RfTreeElementWrapper> childTrees = buildTrees(new HashSet<>(visited), child, matcher, updateJob, category);
				if (childTrees == null) {
					//most likely the child did not match the criteria 
					continue;
				}
				RfTreeElementWrapper me;
				for (Map.Entry<PkgCat, RfTreeElementWrapper> entry : childTrees.entrySet()) {
					PkgCat pkgCat = entry.getKey();
					// Subtrees sharing a package group and category share one node: a category
					// node when clazz is a listed base class, otherwise a node for clazz itself.
					me = result.get(pkgCat);
					if (me == null) {
						if (isCategory) {
							me = new RfTreeElementWrapper(new RfDummyElement(category));
						} else {
							me = new RfTreeElementWrapper(clazz);
							// The prefix is shown when the preference asks for it or when the
							// subtree's group differs from clazz's package, e.g. with grouping on,
							// a class in pkg_a extending one in pkg_b shows its parent under pkg_a
							// with the pkg_b:: prefix.
							if (fXvmBrowserViewPrependPackage || pkgGroup != pkgCat.pkg) {
								me.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, prependPkgText);
							}
							// OVR_OUTSIDE_PACKAGE is set only as a marker; isOutsidePkg tests it
							// for non-null.
							if (pkgGroup != pkgCat.pkg) {
								me.setAdditionalInfo(IDVTElementWrapper.Attribute.OVR_OUTSIDE_PACKAGE, "");
							}
						}
						result.put(pkgCat, me);
					}
					me.addChild(entry.getValue());
				}
				
				// Cancellation is checked after each child; returning null drops everything built
				// at this level.
				if (ViewsUtils.isCanceled(updateJob)) {
					return null;
				}
			}
			// At a listed base class the grouped subtrees are attached to package nodes created on
			// demand in fPackageWrappers.
			if (isCategory) {
				for (Map.Entry<PkgCat, RfTreeElementWrapper> entry : result.entrySet()) {
					PkgCat pkgCat = entry.getKey();
					RfTreeElementWrapper wrapper = entry.getValue();
					IDVTElementWrapper packWrapper = fPackageWrappers.get(pkgCat.pkg);
					if (packWrapper == null) {
						packWrapper = new RfTreeElementWrapper(pkgCat.pkg);
						fPackageWrappers.put(pkgCat.pkg, packWrapper);
					}
					//also check for child categories that should be merged
					boolean added = false;
					// A category of the same name already under the package, such as Ports reached
					// from several port base classes, receives the new children instead of a
					// duplicate node.
					if (packWrapper.getChildren() != null && !packWrapper.getChildren().isEmpty()) {
						for (IDVTElementWrapper child : packWrapper.getChildren()) {
							if (((RfNamedElement)child.getRfElement()).getName().equals(((RfNamedElement)wrapper.getRfElement()).getName())) {
								child.addChildren(wrapper.getChildren());
								added = true;
							}
						}
					}
					if (!added) {
						packWrapper.addChild(wrapper);						
					}
				}
				// Category results travel through fPackageWrappers, so the caller receives null,
				// just as for a pruned branch.
				return null;
			} else {
				return result;
			}
		}
		
	}
	
	/**
	 * Marks every wrapper in this subtree whose class is in fPhysicalSequencers; the
	 * XVM_BROWSER_IS_PHYSICAL_SEQ attribute serves as a presence marker.
	 */
	public void checkPhysicalSequencer(IDVTElementWrapper seq) {
		Object clazz = seq.getRfElement();
		if (clazz instanceof RfClass && isPhysicalSequencer((RfClass) clazz)) {
				seq.setAdditionalInfo(IDVTElementWrapper.Attribute.XVM_BROWSER_IS_PHYSICAL_SEQ, "");
		}
		if (seq.getChildren() == null) {
			return;
		}
		for (IDVTElementWrapper childElement : seq.getChildren()) {
			checkPhysicalSequencer(childElement);
		}
	}
	
	/**
	 * Same recursive marking for sequences, with isPhysicalSequence as the test; a null wrapper
	 * ends the branch.
	 */
	public void checkPhysicalSequence(IDVTElementWrapper seq) {
		if (seq == null) {
			return;
		}
		if (isPhysicalSequence(seq)) {
			seq.setAdditionalInfo(IDVTElementWrapper.Attribute.XVM_BROWSER_IS_PHYSICAL_SEQ, "");
		}
		if (seq.getChildren() == null) {
			return;
		}
		for (IDVTElementWrapper childElement : seq.getChildren()) {
			checkPhysicalSequence(childElement);
		}
	}
	
	/**
	 * A sequence counts as physical when hasParameter finds a user sequence item among its base
	 * parameters and it has a p_sequencer field whose type, after alias translation, is a recorded
	 * sequencer and whose declaration came through the uvm_declare_p_sequencer macro.
	 */
	public boolean isPhysicalSequence(IDVTElementWrapper seq) {
		RfClass clazz;
		if (seq.getRfElement() instanceof RfClass && hasParameter(clazz = (RfClass) seq.getRfElement())) {
			List<RfField> fieldList = clazz.getFieldsWithPrefix("p_sequencer", 1, 2, IRfNamedElement.AccessModifier.SHOW_PUBLIC);
			for (RfField field : fieldList) {
				IRfNamedElement fieldType = field.getAssociatedType();
				if (fieldType instanceof RfTypeAlias) {
					fieldType = ((RfTypeAlias) fieldType).getTranslatedType();
				}
				if (fieldType instanceof RfClass && isPhysicalSequencer((RfClass) fieldType)) {
					// Fields without a declaration or reparse info cannot show the macro and are
					// skipped.
					if (field.getDeclaration() == null) {
						continue;
					}
					ReparseInfo reparseInfo = field.getDeclaration().getReparseInfo();
					if (reparseInfo == null) {
						continue;
					}
					// Any level of the reparse stack naming the macro is enough.
					for (ReparseInfo.ReparseElement reparseElement : reparseInfo.getReparseStack()) {
						if (reparseElement.getReparseMacroName().equals("uvm_declare_p_sequencer")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Climbs the parent chain to the first ancestor that is a specialization of ovm_sequence or
	 * uvm_sequence, then checks its parameter values for a class derived from a sequence item,
	 * excluding the library item classes themselves. E.g. a parent uvm_sequence #(my_item) with
	 * my_item extending uvm_sequence_item gives true; uvm_sequence #(uvm_sequence_item) gives
	 * false, and the climb does not continue past that ancestor.
	 */
	public boolean hasParameter(RfClass clazz) {
		if (clazz == null || (clazz.getParent() == null)) {
			return false;
		} else if (XVM_SEQUENCE.contains(clazz.getParent().getName()) && (clazz.getParent() instanceof RfSpecializedClass)) {
			RfSpecializedClass parent = (RfSpecializedClass) clazz.getParent();
			Collection<? extends IRfNamedElement> parameters = parent.getLocalParameters(256);
			if (parameters == null) {
				return false;
			}
			for (IRfNamedElement parameter : parameters) {
				IELParamValue typeParameterValue = parent.getElabConstantValue(parameter.getName());
				// Parameters whose value cannot be elaborated are skipped.
				if (ELUtils.isUnsuccessfulEval(typeParameterValue)) {
					continue;
				}
				IRfNamedElement typeParameterElement = typeParameterValue.getNamedElement();
				if (typeParameterElement instanceof RfClass) {
					if (XVM_SEQUENCE_ITEM.contains(((RfClass)typeParameterElement).getName())) {
						continue;
					}
					if (belongsTo(XVM_SEQUENCE_ITEM, (RfClass) typeParameterElement)) {
						return true;
					}
				}
			} 
		} else {
			return hasParameter(clazz.getParent());
		}
		return false;
	}

	
	/**
	 * Set membership against the classes ClassVisitor recorded during the last component build.
	 */
	public boolean isPhysicalSequencer(RfClass sequencer) {
		return fPhysicalSequencers.contains(sequencer);
	}
	
	/**
	 * Runs ClassVisitor over the hid objects of the class body; any sequencer found is added to
	 * fPhysicalSequencers as a side effect.
	 */
	public void extractPhysicalSequencers(RfClass clazz) {
		if (clazz == null) {
			return;
		}
		ClassVisitor visitor = new ClassVisitor();
		clazz.visitHidObject(null, visitor);
	}

	/**
	 * Adds seq under head unless a child with the same string form exists; in that case only the
	 * first child of seq is merged one level further down, recursively, so this suits chains where
	 * each node has one child.
	 */
	public void addOrMerge(RfTreeElementWrapper head, RfTreeElementWrapper seq) {
		if (head == null || seq == null) {
			return;
		}
		if (head.getChildren() == null) {
			head.addChild(seq);
			return;
		} else {
			for (IDVTElementWrapper childWrapper : head.getChildren()) {
				RfTreeElementWrapper child = (RfTreeElementWrapper) childWrapper;
				if(child.toString().equals(seq.toString())) {
					if (seq.getChildren() != null && !seq.getChildren().isEmpty()) {
						addOrMerge(child, (RfTreeElementWrapper) seq.getChildren().get(0));
					}						
					return;
				}
			}
		}
		head.addChild(seq);
	}

	/**
	 * True when buildTrees marked the node as shown under a package other than its own.
	 */
	public boolean isOutsidePkg(RfTreeElementWrapper sequences) {
		if (sequences.getAdditionalInfo(IDVTElementWrapper.Attribute.OVR_OUTSIDE_PACKAGE) != null) {
			return true;
		}
		return false;
	}

	public boolean hasNoChildren(RfTreeElementWrapper sequences) {
		if(sequences.getChildren() == null || sequences.getChildren().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks memberClass and its ancestors through getParent, matching exact names; reaching a null
	 * parent gives false. E.g. for my_drv extending uvm_driver, the driver set matches at the
	 * first parent.
	 */
	public boolean belongsTo(Set<String> className, RfClass memberClass) {
		if (memberClass == null) {
			return false;
		}
		if (className.contains(memberClass.getName())) {
			return true;
		} else {
			return belongsTo(className, memberClass.getParent());
		}
	}
	
	/**
	 * Same ancestor walk as the set version, matching a single name.
	 */
	public boolean belongsTo(String className, RfClass memberClass) {
		if (memberClass == null) {
			return false;
		}
		if (className.equals(memberClass.getName())) {
			return true;
		} else {
			return belongsTo(className, memberClass.getParent());
		}
	}

	/**
	 * Looks the class up by name in the project, builds its member wrappers, then keeps only
	 * members whose plain name, not their label, matches the search.
	 */
	private List<IDVTElementWrapper> getSortedMembers(RfProject project, StringMatcher matcher, String elementName, UpdateJob updateJob) {
		RfClass clazz = project.getClass(elementName, false);
		List<IDVTElementWrapper> membersWrappers = getMembersWrappers(clazz, matcher, updateJob);
		//do this to avoid the ConcurrentModificationException
		List<IDVTElementWrapper> filteredMembers = new ArrayList<>();
		if (matcher != null && membersWrappers != null) {
			for (IDVTElementWrapper element : membersWrappers) {
				// Cancellation returns an empty list rather than a partial one.
				if (ViewsUtils.isCanceled(updateJob)) {
					return new ArrayList<>();
				}
				String name = "";
				if (element.getRfElement() instanceof RfNamedElement) {
					name = ((RfNamedElement) element.getRfElement()).getName();
				}
				if (name != null && ViewsUtils.matches(matcher, name)) {
					filteredMembers.add(element);
				}
			}
			membersWrappers = filteredMembers;
		}
		return membersWrappers;
	}
	
	/**
	 * Builds the member list in one of two modes chosen by a preference. UVM-members mode lists
	 * interface-typed fields, fields registered with the factory, fields whose type derives from a
	 * class in uvm_pkg or ovm_pkg, then UVM-related functions and tasks. Otherwise it lists
	 * fields, constructors with functions and tasks, then events, sorting each group by name when
	 * sort-by-category is on and everything together when it is off.
	 */
	private List<IDVTElementWrapper> getMembersWrappers(RfClass clazz, StringMatcher matcher, UpdateJob updateJob) {
		
		try {
			// Insertion order is kept and a member added by more than one rule appears once.
			Collection<RfNamedElement> elements = new LinkedHashSet<>();
			List<RfField> fields;
			ArrayList<IDVTElementWrapper> result = new ArrayList<>();
			LexicalSorter lexicalSorter = new LexicalSorter();
			// A missing or encrypted class yields an empty list.
			if (clazz == null || clazz.isInsideEncrypted()) {
				return result;
			}
			if (PrefConst.getUVMBrowserViewShowUVMMembers()) {
				RfProject rfProject = clazz.getRfProject();
				if (rfProject == null) {
					return result;
				}
				RfXvmFactory xvmFactory = rfProject.getXvmFactory();
				if (xvmFactory == null) {
					return result;
				}
				// Classes registered with the factory add their registered fields; an unregistered
				// class skips this step.
				RfXvmObject registeredClass = xvmFactory.getRegisteredObject(clazz);
				List<RfField> rfFields = getFields(clazz, true);
				for (RfField rfField : rfFields) {
					if (rfField.isInsideEncrypted()) {
						continue;
					}
					if ((rfField.getAssociatedType() instanceof RfInterface)) {
						elements.add(rfField);
					}
				}
				if (registeredClass != null) {
					List<RfXvmField> registeredFields = RfXvmFactory.getRegisteredFields(registeredClass);
					for (RfXvmField field : registeredFields) {
						elements.add(field.getRfField());
					}
				}
				//show the list of uvm fields
				for (RfField field : rfFields) {
					IRfNamedElement namedElementType = field.getAssociatedType();
					// For list types the element type is checked, so a list of component handles
					// is shown like a single handle field.
					if (namedElementType instanceof RfListType) {
						namedElementType = (((RfListType) namedElementType).getAssociatedType());
					}
					if (namedElementType == null || !(namedElementType instanceof RfClass)) {
						continue;
					}
					RfClass associatedClass = (RfClass) namedElementType;
					// The climb stops at the first ancestor enclosed in uvm_pkg or ovm_pkg.
					while (associatedClass != null) {
						RfPackage pkg = associatedClass.getEnclosingPackage();
						if (pkg != null && (pkg.getName().equals(UVM_PKG) || pkg.getName().equals(OVM_PKG))) {
							elements.add(field);
							break;
						}
						associatedClass = associatedClass.getParent();
					}
				}
				elements.addAll(getUVMFunctionsAndTasks(clazz));
			} else {
				fields = getFields(clazz, false);
				if (PrefConst.getUVMBrowserViewSortByCategory()) {
					RfNamedElement[] sorted = fields.toArray(new RfNamedElement[fields.size()]);
					Arrays.sort(sorted, lexicalSorter);
					elements.addAll(Arrays.asList(sorted));
				} else {
					elements.addAll(fields);
				}
				if (PrefConst.getUVMBrowserViewSortByCategory()) {
					NullProtectedList<RfNamedElement> methods = new NullProtectedList<>();
					methods.addAll(getConstructor(clazz));
					methods.addAll(getFunctions(clazz));
					methods.addAll(getTasks(clazz));
					RfNamedElement[] sorted = methods.toArray(new RfNamedElement[methods.size()]);
					Arrays.sort(sorted, lexicalSorter);
					elements.addAll(Arrays.asList(sorted));
				} else {
					elements.addAll(getConstructor(clazz));
					elements.addAll(getFunctions(clazz));
					elements.addAll(getTasks(clazz));
				}
				fields = getEvents(clazz);
				if (PrefConst.getUVMBrowserViewSortByCategory()) {
					RfNamedElement[] sorted = fields.toArray(new RfNamedElement[fields.size()]);
					Arrays.sort(sorted, lexicalSorter);
					elements.addAll(Arrays.asList(sorted));
				} else {
					elements.addAll(fields);
				}

				//sort the fields without a sorted category
				if (!PrefConst.getUVMBrowserViewSortByCategory()) {
					// Without per-category sorting, the whole collection is sorted together by
					// name and the set is replaced by that list.
					List<RfNamedElement> toSort = new ArrayList<>(elements);
					Collections.sort(toSort, lexicalSorter);
					elements = toSort;
				}
			}
			// Preference and GUI filtering happens in toWrappers, which keeps the order built
			// here.
			return toWrappers(elements, matcher, updateJob);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new ArrayList<IDVTElementWrapper>();
		}
		
	}
	
	/**
	 * Outside UVM-members mode, predefined members that are not overridden are dropped unless the
	 * preference shows them, and non-public members are dropped when only public ones are wanted;
	 * in UVM-members mode these checks are skipped. Every remaining element passes through the
	 * members GUI filter.
	 */
	private List<IDVTElementWrapper> toWrappers(Collection<RfNamedElement> elements, StringMatcher matcher, UpdateJob updateJob) {
		List<IDVTElementWrapper> result = new ArrayList<>();
		boolean uvmBrowserViewShowUVMMembers = PrefConst.getUVMBrowserViewShowUVMMembers();
		boolean uvmBrowserViewShowPredefined = PrefConst.getUVMBrowserViewShowPredefined();
		boolean uvmBrowserViewShowOnlyPublic = PrefConst.getUVMBrowserViewShowOnlyPublic();
		for (RfNamedElement namedElement : elements) {
			// Cancellation returns the wrappers built so far.
			if (ViewsUtils.isCanceled(updateJob)) {
				return result;
			}
			if (!uvmBrowserViewShowUVMMembers
					// show/hide predefined members
					&& ((!uvmBrowserViewShowPredefined && (((namedElement instanceof RfPredefinedFunction)) && !((RfPredefinedFunction) namedElement).isPredefinedOverridden()))
							// show only public members
							|| (uvmBrowserViewShowOnlyPublic && !namedElement.isPublic()))) {
				continue;
			} else {
				RfTreeElementWrapper wrapper = new RfTreeElementWrapper(namedElement, true);
				DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.UVM_BROWSER_MEMBERS, namedElement, () -> fMembersLabelProvider.getText(wrapper));
				// Elements hidden by a preference result are dropped silently; other filter
				// results also set the members flag, and the search flag when the hidden label
				// matches the search.
				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.PREFERENCE) {
						if (!fHasSearchedMemberFiltered && ViewsUtils.matches(matcher, fComponentsLabelProvider.getText(wrapper))) {
							fHasSearchedMemberFiltered = true;
						}
						this.fHasGUIFilteredMembers = true;
					}
					continue;
				} else {
					result.add(wrapper);
				}
			}
		}
		return result;
	}
	
	/**
	 * The inherited lookup is used only when the show-inherited preference is on and UVM-members
	 * mode is off; the two calls differ only in their third argument.
	 */
	private List<RfField> getFields(RfClass clazz, boolean showUVM) {
		boolean showInherited = PrefConst.getUVMBrowserViewShowAllInherited();
		if (showInherited && !showUVM) {
			return clazz.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			return clazz.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
	}
	
	/**
	 * Events follow the show-inherited preference alone.
	 */
	private List<RfField> getEvents(RfClass clazz) {
		boolean showInherited = PrefConst.getUVMBrowserViewShowAllInherited();
		if (showInherited) {
			return clazz.getEventsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			return clazz.getEventsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
	}
	
	/**
	 * Collects constructors, functions and tasks through one lookup variant, drops predefined
	 * functions that are not overridden, and keeps those isUVMElement ties to a uvm_pkg class.
	 */
	private List<RfFunction> getUVMFunctionsAndTasks(RfClass clazz) {
		List<RfFunction> outFunctions = new ArrayList<>();
		List<RfFunction> functionsAndTasks = new ArrayList<>();
		List<RfFunction> localConstructors = clazz.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		List<RfFunction> localFunctions = clazz.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		List<RfFunction> localTasks = clazz.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		functionsAndTasks.addAll(localConstructors);
		functionsAndTasks.addAll(localFunctions);
		functionsAndTasks.addAll(localTasks);
		for (RfFunction function : functionsAndTasks) {
			//don't show predefined functions unless they are overridden
			if (function instanceof RfPredefinedFunction && !((RfPredefinedFunction) function).isPredefinedOverridden()) {
				continue;
			}
			if (isUVMElement(function, clazz)) {
				outFunctions.add(function);
			}
		}
		return outFunctions;
	}
	
	/**
	 * Climbs from parentClass through its ancestors; at each one enclosed in uvm_pkg it looks up a
	 * function or constructor of the same name and returns true if that member is virtual, a
	 * constructor, or an overridden predefined function. E.g. build_phase in a class extending
	 * uvm_env is true because uvm_component declares it virtual.
	 */
	private boolean isUVMElement(RfNamedElement namedElement, RfClass parentClass) {
		RfNamedElement localFunction = namedElement;
		do {
			RfPackage pkg = parentClass.getEnclosingPackage();
			if (pkg == null) {
				// continue in a do-while jumps to the loop condition, so a class without a package
				// just moves on to its parent.
				continue;
			}
			if (pkg.getName().equals(UVM_PKG)) {
				localFunction = parentClass.getLocalMember(RfFunction.class, namedElement.getName(), false);
				if (localFunction == null) {
					localFunction = parentClass.getConstructorWithPrefix(namedElement.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (localFunction == null || localFunction.getDeclarations() == null || localFunction.getDeclarations().isEmpty()) {
					continue;
				}
				// Only function definitions count, and the test looks at the found member rather
				// than the definition, so one function definition is enough.
				for (RfDefElement def : localFunction.getDeclarations()) {
					if (!(def instanceof RfFunctionDef)) {
						continue;
					}
					//if this is a predefined function, show it only if overridden/implemented in any class
					if ((((RfFunction) localFunction).isVirtual() || ((RfFunction) localFunction).isConstructor()) ||
						(localFunction instanceof RfPredefinedFunction && ((RfPredefinedFunction) localFunction).isPredefinedOverridden())) {
						return true;
					}
				}
			}
			
		} while ((parentClass = parentClass.getParent()) != null);
		return false;
	}

	private List<RfFunction> getFunctions(RfClass clazz) {
		boolean showInherited = PrefConst.getUVMBrowserViewShowAllInherited();
		if (showInherited) {
			return clazz.getFunctionsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			return clazz.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
	}
	
	/**
	 * Constructors always use the same lookup, unlike fields, functions and tasks, which follow
	 * the show-inherited preference.
	 */
	private List<RfFunction> getConstructor(RfClass clazz) {
		return clazz.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
	}

	private List<RfFunction> getTasks(RfClass clazz) {
		boolean showInherited = PrefConst.getUVMBrowserViewShowAllInherited();
		if (showInherited) {
			return clazz.getTasksWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		} else {
			return clazz.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}
	}
	
	/**
	 * For an update event, class nodes are matched by name to the class the event names; for a
	 * reference wrapper, by name to its class; otherwise any named element whose label matches the
	 * search, or every one without a search, except category nodes. Errors are logged and give
	 * false.
	 */
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return false;
			}
			Object rfElement = ((IDVTElementWrapper) element).getRfElement();
			if (rfElement == null) {
				return false;
			}
			if (referenceData instanceof UpdateViewEvent) {
				UpdateViewEvent event = (UpdateViewEvent) referenceData;
				if (!(rfElement instanceof RfClass)) {
					return false;
				}
				RfClass clazz = (RfClass) rfElement;
				RfClass eventClazz = getClazz(event);
				if (eventClazz == null) {
					return false;
				}
				// Names are compared rather than identity, so a class shown in several places
				// matches each of them.
				return clazz.getName().equals(eventClazz.getName());
			} else if (referenceData instanceof RfTreeElementWrapper) {
				RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) referenceData;
				Object refElement = rfWrapper.getRfElement();
				if (!(refElement instanceof RfClass)) {
					return false;
				}
				if (!(rfElement instanceof RfClass)) {
					return false;
				}
				RfClass clazz = (RfClass) rfElement;
				RfClass refClazz = (RfClass) refElement;
				return clazz.getName().equals(refClazz.getName());
			} else {
				//selection is done on (components) label provider
				if (rfElement instanceof RfNamedElement && !(rfElement instanceof RfDummyElement)) {
					if (matcher == null || ViewsUtils.matches(matcher, fComponentsLabelProvider.getText(element))) {
							return true;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * Compares named elements, or factory fields, by name; any other pair returns -1.
	 */
	private static class LexicalSorter implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			//should be RfNamedElements
			if (o1 instanceof RfNamedElement && o2 instanceof RfNamedElement) {
				String first = ((RfNamedElement)o1).getName();
				String second = ((RfNamedElement)o2).getName();
				return first.compareTo(second);
			} else if (o1 instanceof RfXvmField && o2 instanceof RfXvmField) {
				String first = ((RfXvmField)o1).getName();
				String second = ((RfXvmField)o2).getName();
				return first.compareTo(second);

			}
			return -1;
		}
	}
	
	/**
	 * Only class nodes produce history entries. The label has the form [proj] my_pkg :: my_env,
	 * without the scope part when the class has no enclosing scope, and the event carries the
	 * class name and its scope path so getClazz can resolve it later.
	 */
	public HistoryItem createHistoryItemForWrapper(IDVTElementWrapper wrapper, IProject project, int updateHistory) {
		try {
			if (!(wrapper instanceof RfTreeElementWrapper)) {
				return null;
			}
			RfTreeElementWrapper treeElementWrapper = (RfTreeElementWrapper) wrapper;
			Object namedElement = treeElementWrapper.getRfElement();
			if (namedElement == null || !(namedElement instanceof RfClass)) {
				return null;
			}
			RfClass rfClass = (RfClass) namedElement;
			List<? extends DVTRfNameTypeScopeHelper> scope = RfScopeUtil.getDefOfScopeElement(rfClass);
			String text = new StringBuilder("[").append(project.getName()).
					append("] ").append(rfClass.getEnclosingScope() == null ? "" : 
									(rfClass.getEnclosingScope().getName() + " :: ")).
					append(rfClass.getName()).toString();
			
			return VlogQuickViewersUtil.createViewUpdateEvent(text, project.getName(), rfClass.getName(), scope, 1, updateHistory);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Inserts an override of the selected member into the selected class. If the class already
	 * holds that function locally with definitions, an information dialog is shown instead;
	 * otherwise the class file is opened at the declaration's end line through a temporary text
	 * marker, the function goes to the signature inserter for that editor, and the marker is
	 * deleted. Failures are logged.
	 */
	public void overrideMethod(IDVTElementWrapper componentsWrapper, IDVTElementWrapper memberWrapper) {
		try {
			if (!(memberWrapper.getRfElement() instanceof RfFunction)) {
				return;
			}
			if (!(componentsWrapper.getRfElement() instanceof RfClass)) {
				return;
			}
			RfFunction currentFunction = (RfFunction)(RfNamedElement) memberWrapper.getRfElement();
			RfClass currentClass = (RfClass)(RfNamedElement) componentsWrapper.getRfElement();
			List<RfFunction> currentClassFunctions = new ArrayList<>();
			// Only the class's own members count as already overridden; an inherited definition
			// still allows inserting an override.
			List<RfFunction> localFunctionAndTasks = currentClass.getLocalMembers(RfFunction.class);
			if (localFunctionAndTasks != null) { 
				currentClassFunctions.addAll(localFunctionAndTasks);
			}
			//print a dialog saying that the function was already overriden if it exists in the local list
			//and custom definitions were already made
			if (currentClassFunctions.contains(currentFunction) && !currentFunction.hasNoDefs(false)) {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog messageDialog = new MessageDialog(shell, "Override Methods", null, (currentFunction.getName() + " is already overidden in " + currentClass.getName()), MessageDialog.INFORMATION,
						new String[]{IDialogConstants.OK_LABEL}, 0);
				messageDialog.open();
				return;
			}
			RfDefElement declaration = currentClass.getDeclaration();
			if (declaration == null) {
				return;
			}
			IResource file = declaration.getFileAdapter();
			if (file == null || !file.exists() || !file.isAccessible()) {
				return;
			}
			// The marker exists so IDE.openEditor positions the editor at the end line of the
			// class declaration, where the inserter works.
			int line = declaration.getEndLine();
			IMarker marker = file.createMarker(IMarker.TEXT);
			marker.setAttribute(IMarker.LINE_NUMBER, line);
			IEditorPart edp = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker);
			ITextEditor textEditor = (ITextEditor) edp.getAdapter(ITextEditor.class);
			List<RfFunction> functionsList = new ArrayList<>(1);
			functionsList.add(currentFunction);
			VlogMethodsInsertConfigurationProvider configurator = new VlogMethodsInsertConfigurationProvider(currentClass, functionsList, (DVTEditor) textEditor, 0, false);
			VlogOveriddenElementInserter.getInstance().insertSignatures(configurator);
			marker.delete();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * The entry is offered when the function is not among the class's local members, when the
	 * class returns no local member list, or for pre_randomize and post_randomize while they still
	 * have no definitions. Non-function members, non-class components and errors give false.
	 */
	public boolean canShowOverrideMethodMenuEntry(IDVTElementWrapper componentsWrapper, IDVTElementWrapper memberWrapper) {
		try {
			if (!(memberWrapper.getRfElement() instanceof RfFunction)) {
				return false;
			}
			if (!(componentsWrapper.getRfElement() instanceof RfClass)) {
				return false;
			}
			RfFunction currentFunction = (RfFunction)(RfNamedElement) memberWrapper.getRfElement();
			RfClass currentClass = (RfClass)(RfNamedElement) componentsWrapper.getRfElement();
			//visit all local functions of current class and see if function is present there
			Collection<RfFunction> localFunctionsAndTasks = currentClass.getLocalMembers(RfFunction.class);
			if (localFunctionsAndTasks == null) {
				return true;
			}
			// Checked before the local-member test so these hooks stay offered even when present
			// locally.
			if (RANDOM_PREDEFINED_FUNCTIONS.contains(currentFunction.getName()) && currentFunction.hasNoDefs(false)) {
				return true;
			}
			return !localFunctionsAndTasks.contains(currentFunction);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * Class, category, package and language nodes use the components label provider; every other
	 * input, including inputs that are not LabelProviderInput, gets the members provider.
	 */
	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		Object labelWrapper = null;
		if(wrapper instanceof LabelProviderInput) {
			labelWrapper = ((LabelProviderInput) wrapper).getWrapper();
		}
		if (labelWrapper != null) {
			Object element = ((IDVTElementWrapper) labelWrapper).getRfElement();
			if (element instanceof RfClass 
					|| element instanceof RfDummyElement 
					|| element instanceof RfPackage
					|| element instanceof VlogLanguageElement) {
				return fComponentsLabelProvider;
			}
		}
		return fMembersLabelProvider;
	}
}
