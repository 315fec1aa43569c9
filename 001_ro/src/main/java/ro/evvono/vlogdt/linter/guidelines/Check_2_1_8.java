/*
 * Reports, inside classes derived from the project's component class, hierarchical references that
 * reach members of other components or module (DUT) internals. runCheck first builds the set of
 * allowed call targets from the allowMethodCalls parameter and widens it with matching functions
 * found in subclasses through collectPrefixedFunctions. It then visits every Hid object in the
 * project with an anonymous visitor. The visitor reads the scope that setHolder stores, and shares
 * a per-path map of argument occurrences between allowed calls and later references. Each
 * remaining Hid's parent chain is walked to count component-typed fields and detect modules before
 * a hit is added.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("3.1")
@CheckID("XVM.2.1.8")
@CheckName("XVM.2.1.8")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.COMPONENT, RuleLabel.TLM_PORT,
		RuleLabel.VERIFICATION })
@CheckTitle("Communication between XVM components must be done through TLM ports")
@CheckDescription("Communication between XVM components must be done through TLM ports.\n" +
		"Access to other components' members from a component is not allowed. Port handles are excepted.\n" +
		"Access to DUT internals from a component is not allowed. Use virtual interfaces instead.")
@CheckReapplyDisable
public class Check_2_1_8 extends OVMComplianceCheck {

	// A pattern skips a Hid only when it matches the enclosing function's whole full name, because
	// matches() is used rather than find().
	@CheckParameter(name = "skipMethodPatterns", description = "Comma separated list of patterns to match the full name of methods in which to skip checking.", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_REGEX)
	HashSet<Pattern> methodSkipPatterns;

	@CheckParameter(name = "skipRootAPICalls", description = "Comma separated list of xvm_root API that may be accessed.", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	HashSet<String> rootApiCalls;

	// When this set is empty, the root API names in rootApiCalls are allowed in every component
	// class; otherwise they are allowed only in the listed classes.
	@CheckParameter(name = "skipRootAPICallsInClasses", description = "Comma separated list of classes full names where xvm_root API, specified using 'skipRootAPICalls', may be accessed.", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	HashSet<String> rootApiCallClasses;

	// Entries are compared with getFullName of each project function, and exact matches seed
	// targetFunctions.
	@CheckParameter(name = "allowMethodCalls", description = "Comma separated list of methods full names that may be accessed.", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	private HashSet<String> allowedMethodCalls;

	public Check_2_1_8(OVMProject inv, OVMComplianceCategory cat) {
		super(inv, cat);
	}

	@Override
	public void runCheck() {
		// Collect the elements whose calls are allowed
		HashSet<RfNamedElement> targetFunctions = new HashSet<RfNamedElement>();
		// Only exact full-name matches are kept; a name listed twice still yields one entry
		// because the target is a set.
		for (RfNamedElement e : project.getAllFunctions()) {
			String fullName = e.getFullName();
			if (!allowedMethodCalls.contains(fullName)) {
				continue;
			}
			targetFunctions.add(e);
		}

		// Also add the same-named functions of the subclasses (non-virtual functions are skipped)
		Set<RfFunction> prefixedFunctions = new HashSet<RfFunction>();

		for (RfNamedElement entity : targetFunctions) {
			if (entity instanceof RfFunction) {
				// Non-virtual functions keep their own entry but are not searched for in
				// subclasses; elements that are not RfFunction still go on to the subclass search.
				if (!((RfFunction) entity).isVirtual()) {
					continue;
				}
			}

			// An element outside any class has no subclasses, so nothing more is added for it.
			RfClass parentCls = entity.getEnclosingScope(RfClass.class);
			if (parentCls == null) {
				continue;
			}
			// A fresh processed-class set is passed for each target, so every target walks its own
			// subclass tree.
			prefixedFunctions.addAll(collectPrefixedFunctions(entity.getName(), new HashSet<RfClass>(), parentCls));
		}

		targetFunctions.addAll(prefixedFunctions);

		// Hid-based analysis
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			// Stored by setHolder; visit reads its file, enclosing function and closest type
			// container, so it needs setHolder to have run for the current holder.
			private RfNamedElement scope;
			// Keyed by the parser path where an allowed call appears, holding the occurrences of
			// Hid arguments passed to it. Entries are only added, so only Hids visited after the
			// call are skipped.
			private Map<ParserPath, Set<HidOccurrence>> occurrencesByPath = new HashMap<ParserPath, Set<HidOccurrence>>();

			@Override
			public boolean visit(IHidObject entity) {
				// Only HID objects are examined; every other kind falls through to return true,
				// which keeps the traversal going.
				switch (entity.getHidKind()) {
				case HID:

					RfFileDef rfFile = scope.getFile();
					if (rfFile == null) {
						return true;
					}

					RfFunction rfFunction = scope.getEnclosingScope(RfFunction.class);
					if (rfFunction != null) {
						for (Pattern p : methodSkipPatterns) {
							if (p.matcher(rfFunction.getFullName()).matches()) {
								return true;
							}
						}
					}

					// When the scope is a function with an implementation, hits go to the
					// implementation's definition file rather than the scope's own file.
					ParserPath path = rfFile.getParserPath();
					if ((scope instanceof RfFunction)
							&& (((RfFunction) scope).getImplementation() != null)) {
						path = ((RfFunction) scope).getImplementation().getDefFile()
								.getParserPath();
					}

					// Hids whose closest type container is a module, interface or anything other
					// than a class are not checked.
					RfNamedElement cls = scope.getClosestTypeContainer();
					if (!(cls instanceof RfClass)) {
						return true;
					}

					// We apply the rule only on XVM components and its
					// sub-components
					if (!((RfClass) cls).isSubClass(project.componentClass)) {
						return true;
					}

					// Ignore constructor calls
					IRfNamedElement fn = ((RfHid) entity).getElement();
					if (fn instanceof RfFunction) {
						if (((RfFunction) fn).isConstructor()) {
							return true;
						}

						// Allowed method calls are only considered when
						// the Hid is at most two levels deep
						boolean ignoredPortConnect = false;
						// The call counts as allowed only for a Hid with no parent or whose parent
						// has no parent, for example port.connect(x) but not env.port.connect(x).
						Hid parentHid = ((RfHid) entity).getParentHid();
						if (parentHid == null || parentHid.getParentHid() == null) {
							ignoredPortConnect = true;
						}

						if (ignoredPortConnect) {
							if (targetFunctions.contains(fn)) {
								// Remember the arguments of the allowed call
								// so that they are not reported later
								List<MethodCall> mcList = MethodCallUtils.getMethodCalls((RfHid) entity);
								for (MethodCall mc : mcList) {
									// Only RfHid argument values are recorded; each occurrence is
									// computed with the qualifiers of the calling Hid.
									for (IHidObject parameterCc : mc.argumentValuesMapRaw.values()) {
										if (!(parameterCc instanceof RfHid)) {
											continue;
										}

										HidOccurrence occurrence = ((RfHid) parameterCc)
												.getOccurrence(((RfHid) entity).getQualifiers());

										// Get-or-create, so several allowed calls in one file
										// share a single set.
										Set<HidOccurrence> set = occurrencesByPath.get(path);
										if (set == null) {
											set = new HashSet<HidOccurrence>();
										}

										set.add(occurrence);
										occurrencesByPath.put(path, set);
									}
								}

								// The allowed call itself is never reported.
								return true;
							}
						}
					}

					checkTimeout();

					// True when the called function's direct parent is a port or fifo field. It
					// lets a Hid with no last-qualifier occurrence go on, and it suppresses the
					// single-component report below.
					boolean explicitSuperAccess = false;
					if (fn instanceof RfFunction) {
						RfHid parentHid = (RfHid) ((RfHid) entity).getParentHid();
						if (parentHid != null) {
							if (parentHid.getElement() instanceof RfField) {
								if (isPortOrFifo(parentHid.getElement())) {
									explicitSuperAccess = true;
								}
							}
						}
					}

					// Occurrence of the last qualifier
					HidOccurrence myOccurrence = ((RfHid) entity)
							.getOccurrence(HidQualifierCache.LAST_QUALIFIER);
					if ((myOccurrence == null) && (!explicitSuperAccess)) {
						return true;
					}

					// Skip the arguments of allowed method calls
					Set<HidOccurrence> currentSet = occurrencesByPath.get(path);
					if (currentSet != null && currentSet.contains(myOccurrence)) {
						return true;
					}

					// The ancestor Hid decides the first classification: a module root is a DUT
					// path, and a field root typed as an interface, possibly behind one alias, is
					// a virtual-interface access.
					RfHid rootHid = (RfHid) ((RfHid) entity).getAncestorHid();

					// The root is a module, so this is a DUT path
					if (rootHid.getElement() instanceof RfModule) {
						addHits(path, (RfHid) entity,
								"DUT internals accessed using '" + HidUtils.toString(entity, true, true) + "'!");
					} else if (rootHid.getElement() instanceof RfField) {
						// Access through a virtual interface is allowed
						IRfNamedElement elem = ((RfField) rootHid.getElement()).getAssociatedType();
						// Only one level of type alias is unwrapped.
						if (elem instanceof RfTypeAlias) {
							elem = ((RfTypeAlias) elem).getAssociatedType();
						}

						if (elem instanceof RfInterface) {
							return true;
						}
					}

					// Check for presence of a component at middle hid(s)
					Hid hid = ((RfHid) entity).getParentHid();

					// Counts component-typed fields on the access path, excluding the base
					// component class itself; the count decides the report below.
					int componentAccessCount = 0;
					boolean isDutAccess = false;
					while (hid != null) {
						// Implicit this and super are skipped without counting, so this.m_agent.x
						// counts the same as m_agent.x.
						if (hid.getElement() instanceof RfThisImplicitVariable) {
							hid = hid.getParentHid();
							continue;
						}

						if (hid.getElement() instanceof RfSuperImplicitVariable) {
							hid = hid.getParentHid();
							continue;
						}

						if (hid.getElement() instanceof RfModule) {
							isDutAccess = true;
						}

						if (!(hid.getElement() instanceof RfField)) {
							hid = hid.getParentHid();
							continue;
						}

						RfField field = (RfField) hid.getElement();
						IRfNamedElement parentElem = field.getAssociatedType();

						// A list field allows its predefined methods outright; otherwise the check
						// goes on with the list's element type.
						if (parentElem instanceof RfListType) {
							// Built-in methods called on a list are allowed
							if (fn instanceof RfPredefinedFunction) {
								return true;
							}

							parentElem = ((RfListType) parentElem).getAssociatedType();
						}

						if (parentElem instanceof RfTypeAlias) {
							parentElem = ((RfTypeAlias) parentElem).getAssociatedType();
						}

						if (parentElem instanceof RfClass) {
							// Check if the access is to the root component
							if (((RfClass) parentElem)
									.isSubClass(OVMUtils.addPrefix(project.getLibraryKind(), "_root"), true)) {
								if (fn instanceof RfFunction) {
									String functionName = fn.getName();
									String className = cls.getFullName();
									// An empty class list allows the root API everywhere
									boolean matchCallApi = true;
									if (!rootApiCallClasses.isEmpty()) {
										if (!rootApiCallClasses.contains(className)) {
											matchCallApi = false;
										}
									}
									if (matchCallApi) {
										if (functionName != null && rootApiCalls.contains(functionName)) {
											return true;
										}
									}
								}
							}

							// Check if the access is to another sub-component
							if (((RfClass) parentElem).isSubClass(project.componentClass)) {
								// A field typed exactly as the base component class is not
								// counted; only strict subclasses are.
								if (!(parentElem.equals(project.componentClass))) {
									componentAccessCount++;
									hid = hid.getParentHid();
									continue;
								}
							}
						}
						hid = hid.getParentHid();
					}

					// The break leaves the switch, so the final return true still continues the
					// traversal.
					if (isDutAccess) {
						// A module was found along the access path
						addHit(path, myOccurrence,
								"DUT internals accessed using '" + HidUtils.toString(entity, true, true) + "'!");
						break;
					}

					// A member of one other component is reported unless ..
					if (componentAccessCount == 1) {
						// .. the access goes through a port or fifo field
						if (!explicitSuperAccess) {
							// .. the member is a port or a fifo
							if (!isPortOrFifo(fn)) {
								addHit(path, myOccurrence,
										"Component member accessed using '" + HidUtils.toString(entity, true, true) + "'!");
								break;
							}
						}
					}

					// Access through a chain of components is always reported
					if (componentAccessCount > 1) {
						addHit(path, myOccurrence,
								"Component member accessed using '" + HidUtils.toString(entity, true, true) + "'!");
					}
				}
				return true;
			}

			// Resolves the field's associated element and tests it against the port and fifo base
			// classes. Library kind 1 selects the OVM names and any other value selects the UVM
			// names.
			private boolean isPortOrFifo(IRfNamedElement fn) {
				if (!(fn instanceof RfField)) {
					return false;
				}

				RfNamedElement elem = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) fn);
				if (!(elem instanceof RfClass)) {
					return false;
				}

				boolean isPort = ((RfClass) elem)
						.isSubClass(project.getLibraryKind() == 1 ? "ovm_port_base" : "uvm_port_base", true);
				boolean isFifo = ((RfClass) elem)
						.isSubClass(project.getLibraryKind() == 1 ? "tlm_fifo_base" : "uvm_tlm_fifo_base", true);

				if ((!isPort) && (!isFifo)) {
					return false;
				}

				return true;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				// The holder is cast to RfHidHolder, so other holder types would fail here.
				scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

			@Override
			public Class<IHidObject> getType() {
				// Declares that this visitor accepts every IHidObject, leaving the kind filtering
				// to visit.
				return IHidObject.class;
			}
		});

	}

	// Walks the subclass tree depth-first through getChildren and collects, for each child class,
	// the function that getFunctionWithPrefix returns for the given name. The shared
	// processedClasses set stops any class from being entered twice, which prevents endless
	// recursion when the same class is reached again.
	private Set<RfFunction> collectPrefixedFunctions(String prefix, Set<RfClass> processedClasses,
			RfClass parentCls) {
		// Avoid infinite recursion
		Set<RfFunction> prefixedFunctions = new HashSet<RfFunction>();

		if (processedClasses.contains(parentCls)) {
			return prefixedFunctions;
		}
		processedClasses.add(parentCls);

		// Iterate over the child classes of the class
		Collection<RfClass> classes = parentCls.getChildren();
		// A class without a children collection ends this branch with the empty result.
		if (classes == null) {
			return prefixedFunctions;
		}

		for (RfClass cls : classes) {
			// Extract the prefixed function
			RfFunction fn = cls.getFunctionWithPrefix(prefix, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (fn != null) {
				prefixedFunctions.add(fn);
			}

			// The recursive result is merged, so functions from grandchildren and deeper are
			// included.
			prefixedFunctions.addAll(collectPrefixedFunctions(prefix, processedClasses, cls));
		}

		return prefixedFunctions;
	}

}
