/*
 * Reports bind instances whose port connections name the bound module again. `runCheck` walks
 * every project object and keeps only unwaived bind instances that have hid data and exactly one
 * target. It then reads the hid objects recorded at the bind declaration's parser path and keeps
 * port-connection operators whose left and right sides are both hids. For each one, `collectHids`
 * builds the name chain of the target and of the right-hand value's parent, and `sameNames`
 * compares those chains position by position. A match produces a hit on the bind instance.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("26.1.7")
@CheckID("R.1421")
@CheckName("R.1421")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.DESIGN, RuleLabel.BIND })
@CheckTitle("Bind port connections shall never use module name")
@CheckDescription("Since we are already binding to a module or a module instance, using the name of the same module again is not necessary.\n"
		+ "\n" + "Examples:\n" + "\n" + "bind mod_1 abc_if bind_0(.enable(enable));        // allowed\n"
		+ "bind mod_1 abc_if bind_1(.enable(mod_1.enable));  // not allowed\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1421 extends OVMComplianceCheck {
	
	public Check_R_1421(OVMProject ovmProject, OVMComplianceCategory ovmRuleCategory) {
		super(ovmProject, ovmRuleCategory);
	}
	
	@Override
	public void runCheck() {
		// Check the port connections of each bind instance
		project.getRfProject().accept(object -> {
			// The visitor returns true on every path, so traversal continues past non-bind objects
			// and past bind instances that are skipped.
			if(!(object instanceof RfInstance.RfBindInstance)) {
				return true;
			}
			
			ParserPath parserPath = object.getDeclaration().getParserPath();
			// A null declaration path counts as waived (see `isWaived`), so such bind instances
			// are never inspected.
			if(isWaived(parserPath)) {
				return true;
			}
			checkTimeout();
			RfHidHolder hidHolder = object.getHidHolder();
			if((hidHolder != null) && (hidHolder.getHidObjectsMap() != null)) {
				RfInstance.RfBindInstance bindInstance = (RfInstance.RfBindInstance) object;
				List<RfInstance.TargetInstance> instances = bindInstance.getTargetInstances();
				// Only a single target is handled; with zero or several targets there is no single
				// module name to compare against, so the instance is skipped.
				if((instances == null) || (instances.isEmpty()) || (instances.size() != 1)) {
					return true;
				}
				
				RfInstance.TargetInstance targetInstance = instances.get(0);
				Set<IHid> destinationHids = collectHids(targetInstance.getHidObject()); 
				
				// The map is keyed by parser path, so only hid objects recorded for this bind
				// declaration are examined.
				ListContainer<IHidObject> hidObjects = hidHolder.getHidObjectsMap().get(parserPath);
				if(hidObjects == null) {
					return true;
				}
				
				for(IHidObject hidObject : hidObjects) {
					if(!(hidObject instanceof IHidOperator)) {
						continue;
					}

					if(((IHidOperator) hidObject).getOccurrence() == null) {
						continue;
					}

					if(!((IHidOperator) hidObject).getOccurrence().hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)) {
						continue;
					}
					
					IHidOperator hidOperator = (IHidOperator) hidObject;
					
					if(!(hidOperator.getLHValue() instanceof RfHid)) {
						continue;
					}
					
					RfHid lhHid = (RfHid) hidOperator.getLHValue();
					
					IHidObject rhxValue = hidOperator.getFirstRHValue();
					if(!(rhxValue instanceof RfHid)){
						continue;
					}
					
					RfHid rhHid = (RfHid) rhxValue;
					// The parent of the right-hand hid is compared, not the hid itself. For
					// `mod_1.enable` the parent chain is {mod_1}, which matches the target chain
					// {mod_1} and gives a hit. For a plain `enable` the chain is empty, the sizes
					// differ (0 vs 1), and no hit is made.
					Set<IHid> sourceHids = collectHids(rhHid.getParentHid());
					if(!sameNames(destinationHids, sourceHids)) {
						continue;
					}

					addHit(
							object,
							"Connection to port '" + LintUtils.getHidPath(lhHid) + "' of bind instance '" + object.getName() + "' is using module's full name!"
					);

				}
			}
			return true;
		});
	}
	
	// Returns the hid and each ancestor reached through `getParentAccess().getParentHid()`,
	// starting from the given hid. A `LinkedHashSet` keeps that order, which `sameNames` depends
	// on. An access object contributes its parent hid's chain, other kinds contribute nothing, and
	// null yields an immutable empty set.
	private Set<IHid> collectHids(IHidObject hidObject) {
		if (null == hidObject) {
			return Collections.emptySet();
		}

		Set<IHid> hids = new LinkedHashSet<IHid>();
		switch (hidObject.getHidKind()) {
			case HID:
				Hid currentHid = (Hid) hidObject;
				boolean done = false;
				while (!done) {
					// A null parent hid ends the chain without adding an element.
					if(null == currentHid) {
						done = true;
					} else {
						hids.add(currentHid);
						HidAccess parentAccess = currentHid.getParentAccess();
						if(null == parentAccess) {
							done = true;
						} else {
							currentHid = parentAccess.getParentHid();
						}
					}
				}
				break;
			case ACCESS:
				hids.addAll(collectHids(((HidAccess) hidObject).getParentHid()));
				break;
			default:
				break;
		}

		return hids;
	}
	
	// Compares names in iteration order, so the two chains must be in the same order and of equal
	// length. Two empty sets count as equal, because the size test passes and the loop never runs.
	private boolean sameNames(Set<IHid> listA, Set<IHid> listB) {
		if(listA.size() != listB.size()) {
			return false;
		}
		
		Iterator<IHid> iterA = listA.iterator();
		Iterator<IHid> iterB = listB.iterator();
		
		while(iterA.hasNext() && iterB.hasNext()) {
			IHid hidA = iterA.next();
			IHid hidB = iterB.next();
			if(!hidA.getName().equals(hidB.getName())) {
				return false;
			}
		}
		
		return true;
	}
	
	// Treats a missing path as waived, which makes callers skip the element rather than pass null
	// on to the waiver lookup.
	public boolean isWaived(ParserPath path) {
		if (path == null){
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
}
