/*
 * Builds the lists of RefactorInputWrapper objects that describe VHDL refactoring edits: adding
 * ports or generics to matching instances, adding a signal to an architecture, and threading a
 * connection between two points of the design hierarchy. The connect methods make two passes, one
 * from the source ("out") and one from the destination ("in"). Each pass climbs parent links until
 * it reaches the common scope, and creates a port wrapper for every instance or design unit it
 * passes. Each operation comes in two forms: one walks DVTNode trees, and the other walks String[]
 * paths resolved through findNamedElement against an IProject. The entity, component and
 * validation methods take wrappers built earlier and either derive more wrappers from them or
 * check them; no instance fields are kept between calls.
 */
package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.refactor.connect.AssociatedElements;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorInputWrapperFactory;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;

/**
 * The Class VhdlRefactorInputWrapperFactory.
 * 
 */
@SuppressWarnings("restriction")
public class VhdlRefactorInputWrapperFactory extends DVTRefactorInputWrapperFactory {

	/**
	 * Returns one wrapper per project instance whose design matches the input's design element,
	 * for ADD_PORT or ADD_GENERIC only. Instances that already carry a port or generic with the
	 * same name are left out, so running the same add twice adds nothing new. An empty list, never
	 * null, comes back when nothing applies.
	 */
	public List<RefactorInputWrapper> createInstanceWrappers(
			RefactorDesignElementOperation operation, VhdlRefactorAddWizardInput input, RfProject selectedProject) {
		List<RefactorInputWrapper> wrappers = new ArrayList<RefactorInputWrapper>();
		// the element that is added
		IRfDesignElement element = input.getDesignElement();
		// the name of the added element
		String elementName = input.getName();

		// Stays false here and is passed as the last argument of every wrapper this method
		// creates.
		boolean hasConnection = false;

		// configure base properties for added wrapper
		StringBuilder connection = new StringBuilder();
		// The unconnected association text is built once and shared as the connection string of
		// every wrapper made in the loop below.
		connection.append("open -- FIXME: not connected");
		connection.append(System.lineSeparator());

		// the direction of the added port
		String direction = input.getMode();
		// the generic/port type
		String type = input.getType();
		// the default value of the added signal/port/generic
		String defaultValue = input.getDefaultValue();
		// the added generic description
		String description = input.getDescription();

		// Every instance in the selected project; the design filter is applied afterwards.
		List<RfInstance> allInstances = VhdlRefactorDesignElementUtils.getAllInstances(selectedProject);
		// are there any instances in the project
		if (allInstances == null || allInstances.isEmpty()) {
			// Empty list rather than null, so callers can iterate the result without a check.
			return wrappers;
		}

		// get only component instances that are instances of the modified component
		List<RfInstance> filteredInstances = VhdlRefactorDesignElementUtils.filterInstancesByDesign(
				allInstances, element);

		// add wrappers for this instances
		for (IRfInstanceElement instance : filteredInstances) {
			// Any operation other than ADD_PORT or ADD_GENERIC falls through both branches and
			// yields no wrapper.
			if (operation == RefactorDesignElementOperation.ADD_PORT) {
				// do not add already existing ports
				if (hasPortNamed(elementName, instance)) {
					// Skips an instance that already associates a port of this name.
					continue;
				}
				// The two false flags and the null values match the other single-instance wrappers
				// in this class.
				wrappers.add(createAddPortWrapper(null, false, false, instance, elementName, connection.toString(),
					direction, type, defaultValue, hasConnection));
			} else if (operation == RefactorDesignElementOperation.ADD_GENERIC) {
				// do not add already existing generics
				if (hasSignalNamed(elementName, instance)) {
					// Generic duplicates are found through the generic value operators that
					// hasSignalNamed scans.
					continue;
				}
				// The argument order differs from the port wrapper: type and default value come
				// before the connection text.
				wrappers.add(createAddGenericWrapperAlt(null, false, false, instance, elementName, type, defaultValue,
					connection.toString(), description, hasConnection));
			}
		}

		return wrappers;
	}

	/**
	 * Reports whether any port association of the instance names exactly elementName, using
	 * case-sensitive String.equals. For example, with associations for "clk" and "rst", "clk"
	 * gives true but "CLK" gives false. A null name or a null operator list gives false.
	 */
	private boolean hasPortNamed(String elementName, IRfInstanceElement instance) {
		if (elementName == null) {
			return false;
		}
		List<? extends IHidOperator> ops = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (ops == null) {
			return false;
		}
		for (IHidOperator op : ops) {
			// The port name is read from each association operator and compared one by one; the
			// first match ends the scan.
			String name = PortConnectionUtils.getPortName(op);
			if (elementName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans the instance's generic value operators, selected by
	 * ELConstants.genericValueQualifiers, and compares the name of each left-hand value. A null
	 * name or a null operator list gives false.
	 */
	private boolean hasSignalNamed(String elementName, IRfInstanceElement instance) {
		if (elementName == null) {
			return false;
		}
		List<IHidOperator> ops = instance.getHidOperators(ELConstants.genericValueQualifiers, true, false);
		if (ops == null) {
			return false;
		}
		for (IHidOperator op : ops) {
			IHidObject lValue = op.getLHValue();
			// Only RfHid left-hand values carry a name to compare; other operators are passed
			// over.
			if (lValue != null && lValue instanceof RfHid) {
				String name = ((RfHid) lValue).getName();
				if (elementName.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}


	/** {@inheritDoc} */
	public RefactorInputWrapper createWireWrapper(DVTNode mainNode, String wireName, String wireType, String wireDefaultValue) {
		// if this is not an instance or design unit (mainNode can be a node describing a scope)
		if (!VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(mainNode.children.get(0).rfElement)) {
			// Only the first child of mainNode is inspected. A null result tells the caller that
			// no signal can be added at this node.
			return null;
		}
		// get the enclosing scope
		RfArchitecture enclosingScope = DVTRefactorDesignElementUtils.getEnclosingScopeOfType(mainNode.children.get(0).rfElement, RfArchitecture.class);
		// The signal is declared in the architecture that encloses the element. When none exists,
		// null is returned and no wrapper is made.
		if (enclosingScope == null) {
			// FIXME: show an error!
			return null;
		}

		// configure base properties for added wrapper
		String connection = "";
		String signalName = wireName;
		String type = wireType;
		String defaultValue = wireDefaultValue;
		boolean endpoint = false;
		boolean outer = false;
		// The path stays null in this tree-based form, while createWireWrapperFromNames passes
		// mainNameRoot.
		String[] path = null;

		// The wireName value is passed twice, as the signal name and again later, and the
		// connection text is empty. The target is an RfArchitecture, which is what
		// validateRefactorOperations requires for ADD_WIRE.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_WIRE, enclosingScope, path, endpoint, signalName, connection, type,
				wireName, defaultValue, "", false, outer);
	}

	/**
	 * Works like createWireWrapper, but on name paths. It finds the ancestor path common to the
	 * source and destination under mainNameRoot, resolves it in hierarchyProject and builds the
	 * same ADD_WIRE wrapper on its enclosing architecture. It returns null when that ancestor is
	 * not an instance or design unit, or has no enclosing architecture.
	 */
	public RefactorInputWrapper createWireWrapperFromNames(String[] mainNameRoot, String[] srcNameNode, String[] dstNameNode, String wireName, String wireType,
			String wireDefaultValue, IProject hierarchyProject) {
		String[] ancestorPath = DVTRefactorDesignElementUtils.findAncestorPath(mainNameRoot, srcNameNode, dstNameNode);
		IRfNamedElement ancestorElem = DVTRefactorDesignElementUtils.findNamedElement(ancestorPath, hierarchyProject);
		// if the ancestor is a dummy instance use its design (user should select path with component)
		if (ancestorElem instanceof DummyInstance) {
			// A DummyInstance is replaced by its design, so the checks below run on the design
			// rather than on the placeholder.
			ancestorElem = ((DummyInstance) ancestorElem).design;
		}
		// if the chosen ancestor is not an instance or design unit (namedElem can be a scope)
		if (!VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(ancestorElem)) {
			// The ancestor may resolve to a plain scope, which cannot receive a signal.
			return null;
		}
		// get the enclosing scope
		RfArchitecture enclosingScope = DVTRefactorDesignElementUtils.getEnclosingScopeOfType(ancestorElem, RfArchitecture.class);
		if (enclosingScope == null) {
			return null;
		}

		// configure base properties for added wrapper
		String connection = "";
		String signalName = wireName;
		String type = wireType;
		String defaultValue = wireDefaultValue;
		boolean endpoint = false;
		boolean outer = false;
		// Unlike the tree-based form, the root path is stored in the wrapper.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_WIRE, enclosingScope, mainNameRoot, endpoint, signalName, connection, type, wireName,
				defaultValue, "", false, outer);
	}


	/** {@inheritDoc} */
	public List<RefactorInputWrapper> createWrappersForInstances(RfProject selectedProject, List<IRfInstanceElement> wrappedElements,
			List<RefactorInputWrapper> elements) {
		// For each template wrapper, creates ADD_PORT wrappers on every other instance of the
		// template's design. Values, multiplicity, required flag, names, description and port type
		// are copied over, and the shared unconnected text is used as the connection.
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();

		// get all instances from the given project
		List<RfInstance> allInstances = VhdlRefactorDesignElementUtils.getAllInstances(selectedProject);

		// configure base properties for added wrapper
		StringBuilder connection = new StringBuilder();
		connection.append("open -- FIXME: not connected");
		connection.append(System.lineSeparator());

		// for each wrapped element create new ones for each instance of the design element
		for (RefactorInputWrapper wrapper : elements) {
			// get only component instances that are instances of the modified component
			List<RfInstance> filteredInstances = VhdlRefactorDesignElementUtils.filterInstancesByDesign(
					allInstances, wrapper.getElement());
			// for each instance create a new wrapper
			for (IRfInstanceElement instance : filteredInstances) {
				// Filtered instances that are not an instance or design unit get no wrapper.
				if (!VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(instance)) {
					continue;
				}

				// skip instances that are already wrapped
				if (wrappedElements.contains(instance)) {
					// Instances already covered by a wrapper are skipped, so a repeated call does
					// not duplicate them; contains compares with equals.
					continue;
				}
				// The final false is passed where the other calls in this class put the connection
				// or block flag.
				RefactorInputWrapper newWrapper = createAddPortWrapper(wrapper.getValues(), wrapper.isMultiple(), wrapper.isRequired(),
						instance, wrapper.getSourceName(), connection.toString(), wrapper.getTargetName(), wrapper.getDescription(), wrapper.getPortType(),
						false);

				result.add(newWrapper);
			}
		}

		return result;
	}

	/** {@inheritDoc} */
	public List<RefactorInputWrapper> createConnectWrappers(DVTNode scopeNode, DVTNode srcNode, DVTNode dstNode, DVTRefactorConnectWizardInput wizardInput) {
		// Pass 0 climbs from srcNode and pass 1 from dstNode, each stopping at scopeNode, which
		// must lie on both parent chains. A node whose parent, after block unwrapping, is the
		// scope gets the wizard prefix as its connection. Deeper nodes get the port name itself,
		// so the new port carries the same name up through each level in between.
		String inSignal;
		String outSignal;
		String dir;
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		String signal = wizardInput.getPrefix();
		String connection = wizardInput.getSuffix();
		String type = wizardInput.getTypeName();

		// configure connectors
		String[] connectionDirection = new String[] { "out", "in" };
		String[] inConnection = new String[] { wizardInput.getOutName(), wizardInput.getInName() };
		String[] outConnection = new String[] { wizardInput.getOutName(), wizardInput.getInName() };

		for (int i = 0; i < connectionDirection.length; ++i) {
			DVTNode currentDeclNode = (i == 0) ? srcNode : dstNode;
			// walk up to the scope node
			while (currentDeclNode != scopeNode) {
				DVTNode scopeChild = currentDeclNode.parent;
				// Unwrapping lets a node sitting inside a block still count as a direct child of
				// the scope.
				scopeChild = DVTRefactorDesignElementUtils.unwrapBlockNode(scopeChild);

				if (scopeChild == scopeNode) {
					if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(currentDeclNode.rfElement)) {
						inSignal = outConnection[i];
						outSignal = signal;
						dir = connectionDirection[i];
						// The node's fromBlock flag goes as the last argument.
						RefactorInputWrapper inputWrapper = createAddPortWrapper(null, false, false, currentDeclNode.rfElement, inSignal,
								outSignal, dir, connection, type, currentDeclNode.fromBlock);
						result.add(inputWrapper);
					}
				} else {
					if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(currentDeclNode.rfElement)) {
						inSignal = outConnection[i];
						outSignal = inConnection[i];
						dir = connectionDirection[i];
						RefactorInputWrapper inputWrapper = createAddPortWrapper(null, false, false, currentDeclNode.rfElement, inSignal,
								outSignal, dir, connection, type, currentDeclNode.fromBlock);
						result.add(inputWrapper);
					}
				}

				// The walk advances through the raw parent, not the unwrapped one, so nodes inside
				// blocks are still visited.
				currentDeclNode = currentDeclNode.parent;

			}
		}

		return result;
	}

	/** {@inheritDoc} */
	public List<RefactorInputWrapper> createConnectWrappersByName(String[] mainNameRoot, String[] srcNameNode, String[] dstNameNode,
			DVTRefactorConnectWizardInput connectWizardInput, IProject hierarchyProject) {
		// Path-based form of createConnectWrappers. Each path is resolved with findNamedElement;
		// paths that resolve to null are skipped, but the climb continues. Each wrapper also
		// records its path, whether that path lies before the others in the tree, and whether it
		// is the source or destination endpoint itself.
		String top;
		String i;
		String n;
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		String temp = connectWizardInput.getPrefix();
		String pad = connectWizardInput.getSuffix();
		String segmentTypeName = connectWizardInput.getTypeName();

		// configure connectors
		String[] connectionDirection = new String[] { "out", "in" };
		String[] inConnection = new String[] { connectWizardInput.getOutName(), connectWizardInput.getInName() };
		String[] outConnection = new String[] { connectWizardInput.getOutName(), connectWizardInput.getInName() };

		for (int k = 0; k < connectionDirection.length; ++k) {
			String[] currentDeclNode = (k == 0) ? srcNameNode : dstNameNode;
			// Arrays.equals compares contents, and parentPath shortens the path each step. Both
			// endpoint paths must therefore have mainNameRoot as a prefix for the loop to stop.
			while (!Arrays.equals(currentDeclNode, mainNameRoot)) {
				IRfNamedElement namedElement = DVTRefactorDesignElementUtils.findNamedElement(currentDeclNode, hierarchyProject);
				// skip blocks that were not considered as elements in the
				// hierarchy
				if (namedElement != null) {
					// The block flag comes from the enclosing scope of the resolved element, not
					// from the element itself.
					boolean block = DVTRefactorDesignElementUtils.isBlockElement((IRfNamedElement) namedElement.getEnclosingScope());
					// The parent path is unwrapped of blocks before it is compared with the root,
					// as unwrapBlockNode does in the tree form.
					String[] scopeChild = DVTRefactorDesignElementUtils.unwrapBlockPath(DVTRefactorDesignElementUtils.parentPath(currentDeclNode), hierarchyProject); 
					if (Arrays.equals(scopeChild, mainNameRoot)) {
						if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(namedElement)) {
							top = temp;
							i = outConnection[k];
							n = connectionDirection[k];

							// For example, with srcNameNode {top,u1,u2} and root {top}: at
							// {top,u1,u2} the parent is {top,u1}, so the else branch uses the port
							// name. At {top,u1} the parent equals the root, so this branch uses
							// the prefix. The endpoint flag is true only at {top,u1,u2}.
							result.add(createAddPortWrapper(currentDeclNode, DVTRefactorDesignElementUtils.isBeforeInTree(currentDeclNode, srcNameNode,
									dstNameNode),
									Arrays.equals(currentDeclNode, srcNameNode) || Arrays.equals(currentDeclNode, dstNameNode),
									namedElement, i, top, n, pad, segmentTypeName, block));
						}
					} else {
						if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(namedElement)) {
							i = outConnection[k];
							n = inConnection[k];
							String dir = connectionDirection[k];
							result.add(createAddPortWrapper(currentDeclNode, DVTRefactorDesignElementUtils.isBeforeInTree(currentDeclNode, srcNameNode,
									dstNameNode),
									Arrays.equals(currentDeclNode, srcNameNode) || Arrays.equals(currentDeclNode, dstNameNode),
									namedElement, i, n, dir, pad, segmentTypeName, block));
						}
					}
				}
				// The walk always moves up one level, whether or not a wrapper was added.
				currentDeclNode = DVTRefactorDesignElementUtils.parentPath(currentDeclNode);
			}
		}
		return result;
	}

	/**
	 * First, for each earlier wrapper, takes the element type recorded in
	 * DVTDesignHierarchyHook.associations and adds the same port to its entity. Then it climbs the
	 * source and destination chains as createConnectWrappers does, adding a port on each node's
	 * instanceType that is an instance or design unit. A wrapper equal to one already in the
	 * results is not added again.
	 */
	public List<RefactorInputWrapper> createEntityConnectWrappers(DVTNode scopeNode, DVTNode srcNode, DVTNode dstNode, DVTRefactorConnectWizardInput wizardInput,
			List<RefactorInputWrapper> otherresults) {
		RefactorInputWrapper newWrapper;
		List<RefactorInputWrapper> results = new ArrayList<RefactorInputWrapper>();

		for (RefactorInputWrapper otherWrapper : otherresults) {
			// The association entry is dereferenced directly, so every element in otherresults
			// needs an entry in this shared static map.
			AssociatedElements currentAssoc = DVTDesignHierarchyHook.associations.get(otherWrapper.getElement());
			IRfDesignElement match = (IRfDesignElement) currentAssoc.elementType;
			if (!VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(match)) {
				continue;
			}

			// for architectures, we get the entity and add the port there too
			RfEntity entity = null;
			// A port added through an architecture is also placed on the architecture's entity,
			// where VHDL declares ports.
			if (match instanceof RfArchitecture) {
				entity = ((RfArchitecture) match).getEntity();
			} else if (match instanceof RfEntity) {
				entity = (RfEntity) match;
			} 

			if (entity != null ) {
				newWrapper = createAddPortWrapperSimple(null, false, false, entity, otherWrapper.getSourceName(), otherWrapper.getTargetName(),
						wizardInput.getSuffix(), wizardInput.getTypeName());
				results.add(newWrapper);
			}

		}

		// configure connectors
		String[] connectionDirection = new String[] { "out", "in" };
		// Only the port names are needed here; the mode comes from connectionDirection for the
		// same pass.
		String[] inConnection = new String[] { wizardInput.getOutName(), wizardInput.getInName() };

		for (int i = 0; i < connectionDirection.length; ++i) {
			DVTNode currentDeclNode = (i == 0) ? srcNode : dstNode;
			while (currentDeclNode != scopeNode) {

				String outSignal = inConnection[i];
				String dir = connectionDirection[i];

				IRfDesignElement namedElement = null;
				if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(currentDeclNode.instanceType)) {
					namedElement = (IRfDesignElement) currentDeclNode.instanceType;
				} 

				if (namedElement != null) {
					newWrapper = createAddPortWrapperSimple(null, false, false, namedElement, outSignal, dir, wizardInput.getSuffix(),
							wizardInput.getTypeName());
					// Equal wrappers can arise when the two passes or the first phase meet the
					// same design; this check keeps one of each.
					if (!results.contains(newWrapper)) {
						results.add(newWrapper);
					}
				}
				currentDeclNode = currentDeclNode.parent;
			}
		}
		return results;
	}

	/**
	 * Path-based form of createEntityConnectWrappers. The declaration behind each instance comes
	 * from the project's elaboration memory instead of the association map, and only the first
	 * ELInstance found is used.
	 */
	public List<RefactorInputWrapper> createEntityConnectWrappersByName(String[] mainNameRoot, String[] srcNameNode, String[] dstNameNode,
			DVTRefactorConnectWizardInput connectWizardInput, List<RefactorInputWrapper> otherresults, IProject hierarchyProject) {
		RefactorInputWrapper wire;
		List<RefactorInputWrapper> results = new ArrayList<RefactorInputWrapper>();

		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(hierarchyProject);
		if (elMemory == null) {
			// Returns null rather than an empty list when the project has no elaboration memory.
			return null;
		}

		for (RefactorInputWrapper input : otherresults) {
			IRfNamedElement comp = input.getElement();
			
			// for instances, we find the declaration: entity/architecture/(component - not supported yet)
			if (!(comp instanceof IRfInstanceElement)) {
				// Only earlier wrappers that target instances have a declaration to look up.
				continue;
			}
			List<ELInstance> instances = elMemory.findInstancesFor((IRfInstanceElement) comp, 1);
			if (instances == null || instances.isEmpty()) {
				continue;
			}

			// The entity or architecture that the first elaborated instance resolves to is taken
			// as its declaration.
			IRfNamedElement match = instances.get(0).getNamedElement(true);
			if (!VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(match)) {
				continue;
			}

			// for architectures, we get the entity and add the port there too
			RfEntity entity = null;
			if (match instanceof RfArchitecture) {
				entity = ((RfArchitecture) match).getEntity();
			} else if (match instanceof RfEntity) {
				entity = (RfEntity) match;
			} 

			if (entity != null ) {
				RefactorInputWrapper wrapper = createAddPortWrapperSimple(input.getValues(), input.isMultiple(), input.isRequired(), entity, input.getSourceName(),
						input.getTargetName(), connectWizardInput.getSuffix(), connectWizardInput.getTypeName());
				results.add(wrapper);
			}
		}

		String[] connectionDirection = new String[] { "out", "in" };
		String[] inConnection = new String[] { connectWizardInput.getOutName(), connectWizardInput.getInName() };
		for (int i = 0; i < connectionDirection.length; ++i) {
			String[] currentDeclNode = (i == 0) ? srcNameNode : dstNameNode;
			while (!Arrays.equals(currentDeclNode, mainNameRoot)) {
				
				// for instances, we find the declaration: entity/architecture/(component - not supported yet)
				IRfDesignElement match = null;
				// A named element that is not an instance is taken as its own declaration.
				IRfNamedElement namedElement = DVTRefactorDesignElementUtils.findNamedElement(currentDeclNode, hierarchyProject);
				IRfNamedElement decl = null;
				if (namedElement instanceof IRfInstanceElement) {
					List<ELInstance> instances = elMemory.findInstancesFor((IRfInstanceElement) namedElement, 1);
					if (instances != null && !instances.isEmpty()) {
						decl = instances.get(0).getNamedElement(true);
					}
				} else {
					decl = namedElement;
				}
				
				if (VhdlRefactorDesignElementUtils.isInstanceOrDesignUnit(decl)) {
					match = (IRfDesignElement) decl;
				} 

				if (match != null) {
					// The path is recorded, but both tree flags are passed as false here.
					wire = createAddPortWrapperSimple(currentDeclNode, false, false, match, inConnection[i], connectionDirection[i], connectWizardInput.getSuffix(),
							connectWizardInput.getTypeName());
					if (!results.contains(wire)) {
						results.add(wire);
					}
				}
				// The walk moves up one level even when no declaration was found.
				currentDeclNode = DVTRefactorDesignElementUtils.parentPath(currentDeclNode);
			}
		}

		return results;
	}

	/**
	 * For each earlier wrapper aimed at a component instance, copies its ADD_PORT or ADD_GENERIC
	 * onto the component declaration. With forcedOperation set, it skips everything when elements
	 * is null, and skips instances that already have a wrapper in elements. Other operations yield
	 * nothing.
	 */
	public List<RefactorInputWrapper> createComponentWrappers(List<RefactorInputWrapper> otherresults, List<RefactorInputWrapper> elements,
			boolean forcedOperation) {
		RefactorInputWrapper wrapper;
		List<RefactorInputWrapper> results = new ArrayList<RefactorInputWrapper>();

		for (RefactorInputWrapper input : otherresults) {
			IRfNamedElement comp = input.getElement();
			
			// only instances of components are handled here
			if (!(comp instanceof RfInstance)) {
				continue;
			}
			// The instance's design is looked up with a null argument; only component designs
			// continue past the next check.
			IRfNamedElement design = ((RfInstance) comp).getGenericDesign(null);
			// Skips designs that are not components, and any design that is also an entity.
			if (!(design instanceof RfComponent) || design instanceof RfEntity) {
				continue;
			}

			if (forcedOperation) {
				// skip components that have no wrapper list or that already have a wrapper
				if (elements == null) {
					continue;
				}
				// A non-null result means elements already holds a wrapper for this instance, so
				// no copy is made.
				RefactorInputWrapper alreadyAdded = findWrapper(elements, comp);
				if (alreadyAdded != null) {
					continue;
				}
				
				// The forced and unforced branches build the same wrappers; they differ only in
				// the skip checks above.
				if (input.getOperation() == RefactorDesignElementOperation.ADD_PORT) {
					wrapper = createAddPortWrapperSimple(input.getValues(), input.isMultiple(), input.isRequired(), design, input.getSourceName(),
							input.getTargetName(), input.getDescription(), input.getPortType());
					results.add(wrapper);
				} else if (input.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
					// add the generic in the results list
					wrapper = createAddGenericWrapper(input.getValues(), input.isMultiple(), design, input.getSourceName(), 
							input.getDescription(), input.getPortType(), input.getLabel());
					results.add(wrapper);
				}
			} else {
				if (input.getOperation() == RefactorDesignElementOperation.ADD_PORT) {
					wrapper = createAddPortWrapperSimple(input.getValues(), input.isMultiple(), input.isRequired(), design, input.getSourceName(),
							input.getTargetName(), input.getDescription(), input.getPortType());
					results.add(wrapper);
				} else if (input.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
					// add the generic in the results list
					wrapper = createAddGenericWrapper(input.getValues(), input.isMultiple(), design, input.getSourceName(), 
							input.getDescription(), input.getPortType(), input.getLabel());
					results.add(wrapper);
				}
			}
		}

		return results;
	}

	/** {@inheritDoc} */
	public String validateRefactorOperations(Set<RefactorInputWrapper> refactorOperations) {
		// Returns the message of the first wrapper that fails, or null when all pass or the set is
		// empty. ADD_WIRE must target an RfArchitecture, ADD_PORT and ADD_GENERIC must target a
		// design or instance element, and any other operation is rejected. Which failure is
		// reported depends on the set's iteration order.
		for (RefactorInputWrapper wrapper : refactorOperations) {
			// validate add wire
			if (wrapper.getOperation() == RefactorDesignElementOperation.ADD_WIRE) {
				IRfNamedElement element = wrapper.getElement();
				if (!(element instanceof RfArchitecture)) {
					return "An internal error has occurred(add signal): target element is not an architecture";
				}
			} else
			// validate add port/generic
			if (wrapper.getOperation() == RefactorDesignElementOperation.ADD_PORT || wrapper.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
				IRfNamedElement element = wrapper.getElement();
				if (!(element instanceof IRfDesignElement || element instanceof IRfInstanceElement)) {
					return "An internal error has occurred(add port/generic): target element is not a component/instance";
				}
			} else {
				return "An internal error has occurred: unknown refactoring operation";
			}
		}
		return null;
	}


	/**
	 * Climbs from srcNode ("out", with the out name) and from dstNode ("in", with the in name) up
	 * to scopeNode. It adds a port on every node that has an instanceType. Unlike
	 * createEntityConnectWrappers, there is no instance-or-design-unit check and no duplicate
	 * check.
	 */
	public List<RefactorInputWrapper> createSignalConnectWrappers(DVTNode scopeNode, DVTNode srcNode, DVTNode dstNode, DVTRefactorConnectWizardInput wizardInput) {
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		// signal name
		String signalName = wizardInput.getInName();
		String outSignal = wizardInput.getOutName();

		// configure connectors
		String[] connectionDirection = { "out", "in" };
		// Index 0 holds the out name for the source pass and index 1 the in name for the
		// destination pass.
		String[] outConnection = { outSignal, signalName };

		for (int i = 0; i < connectionDirection.length; ++i) {
			DVTNode currentDeclNode = (i == 0) ? srcNode : dstNode;
			while (currentDeclNode != scopeNode) {
				// only map signal connection to ports
				if (currentDeclNode.instanceType != null) {
					String inSignal = outConnection[i];
					String dir = connectionDirection[i];
					RefactorInputWrapper inputWrapper = createAddPortWrapperSimple(null, false, false, currentDeclNode.instanceType, inSignal, dir,
							wizardInput.getSuffix(), wizardInput.getTypeName());
					result.add(inputWrapper);
				}
				currentDeclNode = currentDeclNode.parent;
			}
		}

		return result;
	}


	/**
	 * Path-based form of createSignalConnectWrappers. Only paths that resolve to an instance whose
	 * declaration is found in the elaboration memory receive a port wrapper. The wrapper carries
	 * the path, the tree-order flag and the endpoint flag.
	 */
	public List<RefactorInputWrapper> createSignalConnectWrappersByName(String[] mainNameRoot, String[] srcNameNode, String[] dstNameNode,
			DVTRefactorConnectWizardInput connectWizardInput, IProject hierarchyProject) {
		List<RefactorInputWrapper> result = new ArrayList<RefactorInputWrapper>();
		// signal name
		String signalName = connectWizardInput.getInName();
		String outSignal = connectWizardInput.getOutName();

		// configure connectors
		String[] connectionDirection = { "out", "in" };
		String[] outConnection = { outSignal, signalName };

		for (int i = 0; i < connectionDirection.length; ++i) {
			String[] currentDeclNode = (i == 0) ? srcNameNode : dstNameNode;
			while (!Arrays.equals(currentDeclNode, mainNameRoot)) {
				IRfNamedElement namedElement = DVTRefactorDesignElementUtils.findNamedElement(currentDeclNode, hierarchyProject);
				IRfNamedElement declarationElement = null;
				if (namedElement instanceof IRfInstanceElement) {
					// The memory is fetched for each instance node. When it is null, that node
					// simply gets no wrapper instead of ending the method.
					IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(hierarchyProject);
					if (elMemory != null) {
						List<ELInstance> instances = elMemory.findInstancesFor((IRfInstanceElement) namedElement, 1);
						if (instances != null && !instances.isEmpty()) {
							declarationElement = instances.get(0).getNamedElement(true);
						}
					}
				} 
				// Non-instance elements never set declarationElement, so scopes and blocks along
				// the path are passed over.
				if (declarationElement != null) {
					// only map signal connection to ports
					String signal = outConnection[i];
					String dir = connectionDirection[i];
					RefactorInputWrapper signalWrapper = createAddPortWrapperSimple(currentDeclNode, DVTRefactorDesignElementUtils.isBeforeInTree(currentDeclNode, srcNameNode, dstNameNode), 
							(Arrays.equals(currentDeclNode, srcNameNode) || Arrays.equals(currentDeclNode, dstNameNode)), declarationElement, signal, dir, connectWizardInput.getSuffix(), connectWizardInput.getTypeName());
					result.add(signalWrapper);
				}
				currentDeclNode = DVTRefactorDesignElementUtils.parentPath(currentDeclNode);
			}
		}

		return result;
	}
}
