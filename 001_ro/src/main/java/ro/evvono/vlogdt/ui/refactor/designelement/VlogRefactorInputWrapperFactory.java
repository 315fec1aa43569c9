/*
 * Builds RefactorInputWrapper lists that describe design edits (new ports, parameters and wires,
 * or reuse of existing ports) for modules and their instances, on top of
 * DVTRefactorInputWrapperFactory. The connection builders come in two forms. The node-based form
 * walks DVTNode parent chains from two endpoints up to a shared terminal node. The path-based form
 * runs the same walk over String[] hierarchy paths, resolving each path against an IProject. Other
 * methods spread a port or parameter change to the instances of a module, skipping instances
 * already connected, and validateWrappers checks a finished set, returning the first error message
 * or null.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorInputWrapperFactory;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

public class VlogRefactorInputWrapperFactory extends DVTRefactorInputWrapperFactory {

	/**
	 * Expands one ADD_PORT or ADD_GENERIC wrapper on a design element into one wrapper per
	 * instance of that element, so each instantiation receives the new connection. Wrapper fields
	 * are read in other roles: source name as port name, description as type, port type as width,
	 * label as parameter value. Any other operation yields an empty list.
	 */
	public List<RefactorInputWrapper> collectAddWrappers(RfProject prj, RefactorInputWrapper wr) {
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		RefactorDesignElementOperation operation = wr.getOperation();
		String portName = wr.getSourceName();
		String pType = wr.getDescription();
		String width = wr.getPortType();
		// Literal text written as the connection expression of every new port or parameter
		// connection made here.
		String signalName = "/*FIXME: not connected*/";
		String value = wr.getLabel();
		for (IRfInstanceElement instance : VlogRefactorDesignElementUtils.collectInstances(prj, (IRfDesignElement) wr.getElement())){
			if (operation == RefactorDesignElementOperation.ADD_PORT) {
				// An instance that already connects this port is skipped, so running the expansion
				// again does not add a second connection.
				if (isPortConnected(portName, instance)) 
					continue;
				
				// The created wrapper may be null; only non-null wrappers reach the result.
				RefactorInputWrapper newWrp = createAddPortWrapper(
						null, false, false, instance, portName, signalName, wr.getTargetName(), pType, width, false);
				
				if (newWrp!=null) {
					result.add(newWrp);
				}
			}
			else if (operation == RefactorDesignElementOperation.ADD_GENERIC) {
				// For parameters, an instance that already assigns the parameter by name is
				// skipped instead.
				if (hasImplicitParam(portName, instance)) 
					continue;
				
				RefactorInputWrapper newWrp = createAddGenericWrapperAlt(
						null, false, false, instance, portName, pType, width, signalName, value, false);
				
				if (newWrp!= null) {
					result.add(newWrp); 
				}
			}
		}
		
		return result;
	}

	/**
	 * Scans the instance's port-connection operators and compares each connected port name with
	 * portName. A null name or null connection list gives false. Example: connections .clk(c) and
	 * .rst(r) with portName "rst" returns true.
	 */
	private boolean isPortConnected(String portName, IRfInstanceElement instance) {
		if (portName == null)
			return false;

		List<IHidOperator> connections = PortConnectionOperatorVisitor
				.getPortConnections(instance, false);
		
		if (connections == null)
			return false;
		
		for (IHidOperator op : connections) {
			String ctPort = PortConnectionUtils
					.getPortName(op);
			if (portName.equals(ctPort))
				return true;
		}

		return false;
	}
	
	/**
	 * Only RfInstance values are examined. The parameter-value holder of the instance's data type
	 * is visited with a visitor filtered by ELConstants.genericValueQualifiers. The result is true
	 * when a collected operator's left-hand side is an RfHidImplicit with the given name. A null
	 * at any step gives false.
	 */
	private boolean hasImplicitParam(String portName, IRfInstanceElement instance) {
		if (!(instance instanceof RfInstance) || portName == null)
			return false;
		
		DataType dtype = ((RfInstance)instance).getDataType();
		
		if (dtype == null)
			return false;
		
		HidOperatorVisitor hVisitor = new HidOperatorVisitor(
				ELConstants.genericValueQualifiers, false);
		
		RfHidHolder holder = dtype.getParamValuesHolder();
		
		if (holder == null)
			return false;
		// The visit fills hVisitor, so getObjects below must be read only after this call.
		holder.visitHidObject(null, hVisitor);
		
		List<IHidOperator> objects = hVisitor.getObjects();
		
		if (objects == null)
			return false;
		
		for (IHidOperator op : objects) {
			IHidObject lhsObj = op.getLHValue();
			if (lhsObj != null && lhsObj instanceof RfHidImplicit) {
				RfHidImplicit impl = (RfHidImplicit) lhsObj;
				
				if (portName.equals(impl.getName()))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * For each instance of the module, builds forward-port wrappers for each repeatable wrapper
	 * whose port is not yet connected on that instance. Every collected instance gets a map entry,
	 * possibly with an empty list. Entries are keyed by the instance objects in a HashMap.
	 */
	public Map<IRfInstanceElement, List<RefactorInputWrapper>> mapUnconnectedWrappers(
			List<RefactorInputWrapper> repeatableWrappers,
			RfModule module, RfProject prj) {
		
		Map<IRfInstanceElement, List<RefactorInputWrapper>> result = new HashMap<IRfInstanceElement, List<RefactorInputWrapper>>();
		
		for (IRfInstanceElement instance : VlogRefactorDesignElementUtils.collectInstances(prj, module)){
			List<RefactorInputWrapper> resForInst = new ArrayList<RefactorInputWrapper>();
			for (RefactorInputWrapper wa : repeatableWrappers) {
				String portName = wa.getSourceName();
				String type = wa.getDescription();
				String width = wa.getPortType();
				String expression = "/*FIXME: not connected*/";
				
				// The connection check is per (instance, port) pair; continue skips only this
				// wrapper, not the whole instance.
				if (isPortConnected(portName, instance)) 
					continue;
				
				RefactorInputWrapper wr = createForwardPortWrapper(
						null, false, false, instance, portName, expression, wa.getTargetName(), type, width, false);
				
				if (wr != null) {
					resForInst.add(wr);
				}
			}
			
			result.put(instance, resForInst);
		}		
		
		return result;
	}

	/**
	 * The owner is the rfElement of the terminal's first child, so the terminal must have at least
	 * one child. The wire is added to the module enclosing that owner. Null is returned when the
	 * owner is neither a design nor an instance element, or has no enclosing RfModule.
	 */
	public RefactorInputWrapper createWireWrapper(DVTNode terminal, String wireName, String wireType, String wireWidth) {
		IRfNamedElement owner = terminal.children.get(0).rfElement; 
		if (!VlogRefactorDesignElementUtils.isDesignOrInstanceElement(owner)) 
			return null;
		
		RfModule targetModule = DVTRefactorDesignElementUtils.getEnclosingScopeOfType(owner, RfModule.class);
		
		if (targetModule == null) 
			return null;
		
		// The wire name is passed twice, in the positions later read back as source and target
		// name, and no path is stored.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_WIRE, targetModule, null, false,
				wireName, "", wireType, wireName, wireWidth, "", false, false);
	}

	/**
	 * Path-based version of createWireWrapper: the common ancestor of the source and destination
	 * port paths is resolved in the project, and the module path is kept on the wrapper.
	 */
	public RefactorInputWrapper createWireWrapperFromPath(String[] path_in_module, String[] ports_sourcepath, String[] ports_destpath, String wireName, String wireType, String wireWidth, IProject proj) {
		
		IRfNamedElement named = DVTRefactorDesignElementUtils.findNamedElement(
				DVTRefactorDesignElementUtils.findAncestorPath(path_in_module, ports_sourcepath, ports_destpath), proj);
		
		// A DummyInstance is replaced by its design before the element checks, so the enclosing
		// module is looked up from the design.
		if(named instanceof DummyInstance) {
			named = ((DummyInstance) named).design;
		}
		
		if(!VlogRefactorDesignElementUtils.isDesignOrInstanceElement(named)) 
			return null;
		
		RfModule targetModule = DVTRefactorDesignElementUtils.getEnclosingScopeOfType(named, RfModule.class);
		
		if (targetModule == null) 
			return null;
		
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_WIRE, targetModule, path_in_module, false,
				wireName, "", wireType, wireName, wireWidth, "", false, false);
	}

	/**
	 * For each forwarded wrapper whose element is not in previousModules, creates add-port
	 * wrappers for each instance of that element not in previousInstances. Values, multiple and
	 * required flags are copied from the forwarded wrapper. Cancellation is checked per wrapper
	 * and per instance and throws OperationCanceledException.
	 */
	public List<RefactorInputWrapper> collectInstanceWrappers(RfProject prj,
			List<IRfInstanceElement> previousInstances,
			List<RefactorInputWrapper> forwardedWrappers,
			List<IRfDesignElement> previousModules,
			IProgressMonitor monitor) {
		
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		
		for (RefactorInputWrapper wrap : forwardedWrappers){
			if (previousModules.contains(wrap.getElement())) 
				continue;
			
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			
			for (IRfInstanceElement instance : prj.collectInstances((IRfDesignElement) wrap.getElement())){
				
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				if (!VlogRefactorDesignElementUtils.isDesignOrInstanceElement(instance)){
					continue;
				}
				if (previousInstances.contains(instance))
					continue;

				RefactorInputWrapper newWrp = createAddPortWrapper(
						wrap.getValues(), wrap.isMultiple(), wrap.isRequired(), instance, wrap.getSourceName(), 
						"/*FIXME: not connected*/", wrap.getTargetName(), wrap.getDescription(), wrap.getPortType(), false);
				
				result.add(newWrp);
			}
		}	
		
		return result;
	}

	/**
	 * Connects endpoint nodes fpath and spath below the common terminal node. Index 0 pairs the
	 * first path with "output" and the first port name; index 1 pairs the second path with "input"
	 * and the second port name. Existing ports exvar1/exvar2, when given, get USE_EXISTING_PORT
	 * wrappers. Each chain is then climbed to the terminal, adding a port at every design or
	 * instance level.
	 */
	public List<RefactorInputWrapper> createConnectionWrappers(DVTNode terminal,
			DVTNode fpath, DVTNode spath,
			DVTRefactorConnectWizardInput wizInput, IRfPortElement exvar1,
			IRfPortElement exvar2) {
		
		ArrayList<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		String wName = wizInput.getWireName();
		String type = wizInput.getWireType();
		String width = wizInput.getWireWidth();
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};
		String[] ports_alt = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};

		
		if (exvar1 != null) {
			// When the endpoint's parent, with block nodes unwrapped, is the terminal, the
			// existing port connects straight to the wire wName. Otherwise it connects to the new
			// port that carries the signal upward.
			String exPrtName1 = DVTRefactorDesignElementUtils.unwrapBlockNode(fpath.parent) == terminal? 
					wName: ports[0];
			
			RefactorInputWrapper wrp = new RefactorInputWrapper(RefactorDesignElementOperation.USE_EXISTING_PORT, fpath.rfElement, null, false,
					exvar1.getName(), "output", "", exPrtName1, "", "", false, true);
			inputWrappers.add(wrp);
		}
		
		if (exvar2 != null) {
			String exPrtName2 = DVTRefactorDesignElementUtils.unwrapBlockNode( spath.parent) == terminal? 
					wName: ports[1];
			RefactorInputWrapper wrp = new RefactorInputWrapper(RefactorDesignElementOperation.USE_EXISTING_PORT, spath.rfElement, null, false,
					exvar2.getName(), "input", "", exPrtName2, "", "", false, true);
			inputWrappers.add(wrp);
		}
		
		for (int i=0; i<2; i++) {
			DVTNode pthnode = i == 0 ? fpath : spath;
			DVTNode parentCand = pthnode;
			// The walk stops only when it reaches terminal, so terminal must be an ancestor of
			// both fpath and spath.
			while (parentCand != terminal) {				
				// An endpoint that uses an existing port already has its wrapper from above, so no
				// new port is added for it and the walk just climbs.
				if ((parentCand == fpath && exvar1 != null)
					|| (parentCand == spath && exvar2 != null)) {
					parentCand = parentCand.parent;
					continue;
				}
				
				// Example: for the chain leaf, mid, terminal, leaf's new port connects to ports[i]
				// (the port added on mid), while mid sits directly under the terminal and connects
				// to the wire wName.
				if (DVTRefactorDesignElementUtils.unwrapBlockNode(parentCand.parent)==terminal) {
					if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(parentCand.rfElement))
						inputWrappers.add(createAddPortWrapper(
								null, false, false, parentCand.rfElement, ports_alt[i], wName, paths[i], type, width, parentCand.fromBlock));
				} else {
					if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(parentCand.rfElement))
						inputWrappers.add(createAddPortWrapper(
								null, false, false, parentCand.rfElement, ports_alt[i], ports[i], paths[i], type, width, parentCand.fromBlock));
				}
				
				parentCand = parentCand.parent;
			}
		}
		
		return inputWrappers;
	}
	
	/**
	 * Harmonized wrappers are first moved onto their design elements. Those without a design
	 * element, or on an excluded endpoint's design, are dropped. Then ports are added on each
	 * design type (instanceType) met on both chains below the terminal. createAddPortWrapperSimple
	 * is used, so none of these wrappers carries a connection expression.
	 */
	public List<RefactorInputWrapper> createPathWrappers(DVTNode terminal,
			DVTNode fpath, DVTNode spath,
			DVTRefactorConnectWizardInput wizInput,
			List<RefactorInputWrapper> armonized, boolean excludefirst,
			boolean excludesecond) {
		
		ArrayList<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		
		for (RefactorInputWrapper wr : armonized) {
			IRfDesignElement e_ext = VlogRefactorDesignElementUtils.toDesignElement(wr.getElement());
			
			if (excludefirst && VlogRefactorDesignElementUtils.toDesignElement(fpath.rfElement) == e_ext)
				continue;
			if (excludesecond && VlogRefactorDesignElementUtils.toDesignElement(spath.rfElement) == e_ext)
				continue;
			if(e_ext==null) {
				continue;
			}
			
			inputWrappers.add(createAddPortWrapperSimple(
					wr.getValues(), wr.isMultiple(), wr.isRequired(), e_ext, wr.getSourceName(), wr.getTargetName(), wizInput.getWireType(), wizInput.getWireWidth()));
		}
		
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};
		
		for (int i=0; i<2; i++) {
			DVTNode pthnode = i == 0 ? fpath : spath;
			DVTNode parentCand = pthnode;
			while (parentCand != terminal) {	
				// Levels whose design type is an excluded endpoint's design are skipped, matching
				// the filtering of the harmonized list above.
				if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(parentCand.instanceType)
					&& !(excludefirst && VlogRefactorDesignElementUtils.toDesignElement(fpath.rfElement) == parentCand.instanceType)
					&& !(excludesecond && VlogRefactorDesignElementUtils.toDesignElement(spath.rfElement) == parentCand.instanceType)) {
					
					RefactorInputWrapper newInst = createAddPortWrapperSimple(
						null, false, false, parentCand.instanceType, ports[i], paths[i], wizInput.getWireType(), wizInput.getWireWidth());
					
					// contains relies on RefactorInputWrapper.equals, so a wrapper equal to one
					// already added from the harmonized list or the other chain is not repeated.
					if (!inputWrappers.contains(newInst))
						inputWrappers.add(newInst);
				}
				
				parentCand = parentCand.parent;
			}
		}
		
		return inputWrappers;
	}

	/**
	 * The parameters arrive as secondPort, firstPort, but ports is ordered {firstPort,
	 * secondPort}, so the first path still gets firstPort as an output. Every node with a non-null
	 * instanceType below the terminal gets a wrapper, without exclusion or duplicate checks.
	 */
	public List<RefactorInputWrapper> createNamedPathWrappers(DVTNode terminal,
			DVTNode fpath, DVTNode spath, String secondPort, String firstPort,
			String wireType, String wireWidth) {
		
		List<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {firstPort, secondPort};
		
		for (int i=0; i<2; i++) {
			DVTNode pthnode = i == 0 ? fpath : spath;
			DVTNode parentCand = pthnode;
			while (parentCand != terminal) {				
				if (parentCand.instanceType != null) {
					inputWrappers.add(createAddPortWrapperSimple(
							null, false, false, parentCand.instanceType, ports[i], paths[i], wireType, wireWidth));
				}
				
				parentCand = parentCand.parent;
			}
		}

		return inputWrappers;
	}

	/**
	 * Returns the first error found, or null when every wrapper passes; with a Set, the iteration
	 * order decides which error is reported. Precompiled elements are rejected before the
	 * operation is examined, and an unknown operation is an error.
	 */
	public String validateWrappers(Set<RefactorInputWrapper> wrapperList, DVTRefactorConnectWizardInput input,
			IProgressMonitor monitor) {

		for (RefactorInputWrapper wr : wrapperList) {
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			IRfNamedElement element = wr.getElement();
			if(element.isPrecompiledDB()) 
				return "Unable to perform changes in precompiled code";

			if(wr.getOperation() == RefactorDesignElementOperation.ADD_WIRE) {
				if (!(element instanceof IRfDesignElement)) 
					return "An internal error has occurred(add signal): target element is not a module";
				IRfDesignElement targetElement = (IRfDesignElement) element;
				// With a null input the existing-member check is skipped and only the element type
				// is checked.
				if (input != null && targetElement.getMember(input.getWireName(),
						null, null, false, false, false, false, false) != null) {
					return "An internal error has occurred: the signal already exists";
				}
			} else if (wr.getOperation() == RefactorDesignElementOperation.ADD_PORT 
					|| wr.getOperation() == RefactorDesignElementOperation.ADD_GENERIC ) {

				if (!(element instanceof IRfDesignElement)
						&& !(element instanceof IRfInstanceElement)) 
					return "An internal error has occurred(add port/parameter): target element is not a module/instance";
				
				if (element instanceof IRfDesignElement) {
					IRfDesignElement targetElement = (IRfDesignElement) element;
					if (input != null && targetElement.getMember(input.getWireName(),
							null, null, false, false, false, false, false) != null) {
						return "An internal error has occurred: the signal already exists";
					}
				} else if (element instanceof IRfInstanceElement) {
					IRfNamedElement type =  ((IRfInstanceElement) element).getAssociatedType();
					if (input != null ) {
						// The multiple flag selects the wizard port name that must not already
						// exist on the instance's type: the first name when set, the second
						// otherwise.
						String name = wr.isMultiple()? input.getFirstPortName() : input.getSecondPortName();
						if ( type.getMember(name,
								null, null, false, false, false, false, false) != null) {
							return "An internal error has occurred: the signal/port already exists";
						}
					}
				}
			} else if (wr.getOperation() == RefactorDesignElementOperation.USE_EXISTING_PORT) {
				// USE_EXISTING_PORT wrappers are expected to target an RfInstance; the cast throws
				// ClassCastException for any other element.
				RfInstance rif = (RfInstance) element;
				ArrayList<RfInstance> toWrap =  new ArrayList<RfInstance>(Arrays.asList(rif));
				// The single instance is wrapped as a VlogRefactorRfInstanceWrapper so the port
				// utilities can inspect it; only the first element of the returned list is used.
				List<?> instWrap = VlogRefactorDesignElementUtils.wrapInstances(new ArrayList<>(toWrap));
				if (!VlogRefactorDesignElementUtils.isPortUnconnected((VlogRefactorRfInstanceWrapper) instWrap.get(0), wr.getSourceName(), true)) {
					return "(validate SV) Port \"" + wr.getSourceName() + "\" of instance \"" + element.getName() + "\" is already connected.";
				} else {
					// The wrapper's target name is checked as direction, its description as type
					// and its port type as width, the same mapping the error message below
					// reports.
					String errorMsg = VlogRefactorDesignElementUtils.validatePortAssignment((VlogRefactorRfInstanceWrapper) instWrap.get(0), wr.getSourceName(), 
							wr.getTargetName(), wr.getDescription(), wr.getPortType());
					if (errorMsg != null)
						return "(validate SV) Port \"" + wr.getSourceName() + "\" of instance \"" + element.getName() + "\" cannot have direction \"" + wr.getTargetName() 
							+ "\" or type \"" + wr.getDescription() + "\" or width \"" + wr.getPortType() + "\"" + " reason:" + errorMsg;
				}
			}
			else {
				return "An internal error has occurred: unknown refactoring operation";
			}
		}
		
		return null;
	}

	/**
	 * Path-based counterpart of createConnectionWrappers. Nodes are String[] hierarchy paths,
	 * parents come from parentPath, comparisons use Arrays.equals, and each element is resolved
	 * with findNamedElement in proj. Each wrapper also records its path, whether isBeforeInTree
	 * holds, and whether the path is one of the two endpoints. The walk checks for cancellation at
	 * each level.
	 */
	public List<RefactorInputWrapper> createConnectionWrappersForPaths(
			String[] termpth, String[] fpathpth, String[] spathpth,
			DVTRefactorConnectWizardInput wizInput, IRfPortElement exvar1,
			IRfPortElement exvar2, IProject proj,
			IProgressMonitor monitor) {
		ArrayList<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		String wName = wizInput.getWireName();
		String type = wizInput.getWireType();
		String width = wizInput.getWireWidth();
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};
		String[] ports_alt = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};
		
		if (exvar1 != null) {
			// Example: with termpth {top} and fpathpth {top, u1}, the parent path {top} equals the
			// terminal, so the existing port connects directly to the wire name.
			String exPrtName1 = Arrays.equals(DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.parentPath(fpathpth), proj), termpth)? 
					wName : ports[0];		
			RefactorInputWrapper wrp = new RefactorInputWrapper(RefactorDesignElementOperation.USE_EXISTING_PORT, 
					DVTRefactorDesignElementUtils.findNamedElement(fpathpth, proj), fpathpth, 
					DVTRefactorDesignElementUtils.isBeforeInTree(fpathpth, fpathpth, spathpth), 
					exvar1.getName(), "output", "", exPrtName1, "", "", false, true);
			inputWrappers.add(wrp);
		}
		
		if (exvar2 != null) {
			String exPrtName2 = Arrays.equals(DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.parentPath(spathpth), proj), termpth)? 
					wName : ports[1];
			RefactorInputWrapper wrp = new RefactorInputWrapper(RefactorDesignElementOperation.USE_EXISTING_PORT, 
					DVTRefactorDesignElementUtils.findNamedElement(spathpth, proj), spathpth, 
					DVTRefactorDesignElementUtils.isBeforeInTree(spathpth, fpathpth, spathpth), 
					exvar2.getName(), "input", "", exPrtName2, "", "", false, true);
			inputWrappers.add(wrp);
		}
		
		for (int i=0; i<2; i++) {
			String[] pthnode = i == 0 ? fpathpth : spathpth;
			String[] parentCand = pthnode;
			while (!Arrays.equals( parentCand, termpth)) {				
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				if ((Arrays.equals( parentCand, fpathpth) && exvar1 != null)
					|| (Arrays.equals( parentCand, spathpth) && exvar2 != null)) {
					parentCand = DVTRefactorDesignElementUtils.parentPath(parentCand);
					continue;
				}
				
				IRfNamedElement found = DVTRefactorDesignElementUtils.findNamedElement(parentCand, proj);
				// The flag is true when the element's enclosing scope is a block; it fills the
				// slot the node version fills with fromBlock.
				boolean inverted = DVTRefactorDesignElementUtils.isBlockElement((IRfNamedElement)found.getEnclosingScope());
				// As in the node version, the level directly under the terminal connects to the
				// wire name and deeper levels connect to the port added one level up.
				if (Arrays.equals(DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.parentPath(parentCand), proj), termpth)) {
					if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(found))
						inputWrappers.add(createAddPortWrapper(
								 parentCand, DVTRefactorDesignElementUtils.isBeforeInTree(parentCand, fpathpth, spathpth),
								 Arrays.equals(parentCand, fpathpth) || Arrays.equals(parentCand, spathpth), 
								 found, 
								 ports_alt[i], wName, paths[i], type, width, inverted));
				} else {
					if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(found))
						inputWrappers.add(createAddPortWrapper(
								parentCand, DVTRefactorDesignElementUtils.isBeforeInTree(parentCand, fpathpth, spathpth),
								Arrays.equals(parentCand, fpathpth) || Arrays.equals(parentCand, spathpth), 
								found, ports_alt[i], ports[i], paths[i], type, width, inverted));
				}
				
				parentCand = DVTRefactorDesignElementUtils.parentPath(parentCand);
			}
		}
		
		return inputWrappers;
	}

	/**
	 * Path-based counterpart of createPathWrappers, with cancellation checked for each harmonized
	 * wrapper and each level. Instead of a node's instanceType, an instance path is resolved
	 * through the project's elaboration memory to the named element of the first instance
	 * returned. Non-instance elements are used as found.
	 */
	public List<RefactorInputWrapper> createPathWrappersForPaths(
			String[] termpth, String[] fpathpth, String[] spathpth,
			DVTRefactorConnectWizardInput wizInput,
			List<RefactorInputWrapper> armonized, boolean excludefirst,
			boolean excludesecond, IProject proj,
			IProgressMonitor monitor) {
		ArrayList<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		for (RefactorInputWrapper wr : armonized) {
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			
			IRfDesignElement e_ext = VlogRefactorDesignElementUtils.toDesignElement(wr.getElement());
			
			if (excludefirst && VlogRefactorDesignElementUtils.toDesignElement(DVTRefactorDesignElementUtils.findNamedElement(fpathpth, proj)) == e_ext)
				continue;
			if (excludesecond && VlogRefactorDesignElementUtils.toDesignElement(DVTRefactorDesignElementUtils.findNamedElement(spathpth, proj)) == e_ext)
				continue;
			if(e_ext==null) {
				continue;
			}
			
			inputWrappers.add(createAddPortWrapperSimple(
					wr.getValues(), wr.isMultiple(), wr.isRequired(), e_ext, 
					wr.getSourceName(), wr.getTargetName(), wizInput.getWireType(), wizInput.getWireWidth()));
		}
		
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {wizInput.getFirstPortName(), wizInput.getSecondPortName()};
		
		for (int i=0; i<2; i++) {
			String[] pthnode = i == 0 ? fpathpth : spathpth;
			String[] parentCand = pthnode;
			while (!Arrays.equals( parentCand, termpth)) {
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				IRfNamedElement e_ext = null;
				IRfNamedElement e_cand = DVTRefactorDesignElementUtils.findNamedElement(parentCand, proj);
				
				if (e_cand instanceof IRfInstanceElement) {
					// Without an elaboration memory for the project, e_ext stays null for instance
					// levels.
					IELMemory eldb = RfMixedLangManager.getInstance().getELMemory(proj);
					
					if (eldb != null) {
						e_ext = eldb.findInstancesFor((IRfInstanceElement) e_cand , 1).get(0)
								.getNamedElement(true);
					}
				} else {
					e_ext = e_cand;
				}
				
				// The design-or-instance test uses the element found at the path, while the
				// exclusion tests compare the resolved e_ext.
				if (VlogRefactorDesignElementUtils.isDesignOrInstanceElement(e_cand)				
					&& !(excludefirst && VlogRefactorDesignElementUtils.toDesignElement(DVTRefactorDesignElementUtils.findNamedElement(fpathpth, proj)) == e_ext)
					&& !(excludesecond && VlogRefactorDesignElementUtils.toDesignElement(DVTRefactorDesignElementUtils.findNamedElement(spathpth, proj)) == e_ext)) {
					
					RefactorInputWrapper newInst = createAddPortWrapperSimple(parentCand, DVTRefactorDesignElementUtils.isBeforeInTree(parentCand, fpathpth, spathpth),
							Arrays.equals(parentCand, fpathpth) || Arrays.equals(parentCand, spathpth), 						
							e_ext, ports[i], paths[i], wizInput.getWireType(), wizInput.getWireWidth());
					
					// As in the node version, equal wrappers are not added twice; this covers a
					// level reached from both the harmonized list and a chain.
					if (!inputWrappers.contains(newInst))
						inputWrappers.add(newInst);
				}
				
				parentCand = DVTRefactorDesignElementUtils.parentPath(parentCand);
			}
		}
		
		return inputWrappers;
	}

	/**
	 * Path-based counterpart of createNamedPathWrappers: each level is resolved like
	 * createPathWrappersForPaths. A wrapper is added whenever e_ext is non-null, so instance
	 * levels are left out when the project has no elaboration memory.
	 */
	public List<RefactorInputWrapper> createNamedPathWrappersForPaths(
			String[] termpth, String[] fpathpth, String[] spathpth,
			String secondPort, String firstPort,
			String wireType, String wireWidth, IProject proj,
			IProgressMonitor monitor) {
		List<RefactorInputWrapper> inputWrappers = new ArrayList<RefactorInputWrapper>();
		String[] paths = new String[] {"output", "input"};
		String[] ports = new String[] {firstPort, secondPort};
		
		for (int i=0; i<2; i++) {
			String[] pthnode = i == 0 ? fpathpth : spathpth;
			String[] parentCand = pthnode;
			while (!Arrays.equals( parentCand, termpth)) {
				
				IRfNamedElement e_ext = null;
				
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				IRfNamedElement e_cand = DVTRefactorDesignElementUtils.findNamedElement(parentCand, proj);
				
				if (e_cand instanceof IRfInstanceElement) {
					IELMemory eldb = RfMixedLangManager.getInstance().getELMemory(proj);
					
					if (eldb != null) {
						e_ext = eldb.findInstancesFor((IRfInstanceElement) e_cand , 1).get(0)
								.getNamedElement(true);
					}
				} else {
					e_ext = e_cand;
				}
				
				// No duplicate or exclusion checks apply here; every resolved level below the
				// terminal gets a port named ports[i] with direction paths[i].
				if (e_ext != null) {
					inputWrappers.add(createAddPortWrapperSimple(parentCand, 
							DVTRefactorDesignElementUtils.isBeforeInTree(parentCand, fpathpth, spathpth),
							Arrays.equals(parentCand, fpathpth) || Arrays.equals(parentCand, spathpth),
							e_ext, ports[i], paths[i], wireType, wireWidth));
				}
				
				parentCand = DVTRefactorDesignElementUtils.parentPath(parentCand);
			}
		}

		return inputWrappers;
	}
}
