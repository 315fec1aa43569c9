/*
 * Reports fields of modules and programs that the usage data in usedFields does not account for.
 * Bind instances are also handled, so that usage is carried between a bind and its target.
 * runCheck first walks hid objects and then bind instances, linking or propagating access across
 * each bind association. It then queues the fields of each non-excluded, semantically enabled
 * module and program. A final pass matches each queued field against usedFields and reports the
 * ones it cannot find, so every linking step must finish before that pass starts.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractUnusedFields;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * A check over SystemVerilog code which reports the signals of modules and programs that are not read or not written.
 *
 */
@CheckVersion("26.1.13")
@CheckID("R.1417")
@CheckName("R.1417")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.DESIGN, RuleLabel.MODULE, RuleLabel.SIGNAL })
@CheckTitle("Signals not read or written")
@CheckDescription("Flags only signals that are not read or written."
		+ "\n\nExamples:"
		+ "\n\nmodule example_module;"
		+ "\n  bit a;       //not written"
		+ "\n  logic b;     //not read"
		+ "\n  int c;       //allowed"
		+ "\n\n  task foo_main;"
		+ "\n    b = a;"
		+ "\n    c = 1;"
		+ "\n    other_task(c);"
		+ "\n  endtask"
		+ "\n\n  task other_task(input value);"
		+ "\n  endtask"
		+ "\nendmodule"
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1417 extends AbstractUnusedFields 
{
	// Passes the project and compliance category to the base class; the check declares no fields
	// of its own.
	public Check_R_1417(OVMProject project, OVMComplianceCategory complianceCategory) 
	{
		super(project, complianceCategory);
	}

	// Runs in three phases whose order matters: usage is gathered from hid objects and bind
	// instances, fields are queued per module and program, and then each queued field is either
	// consumed from usedFields or reported.
	@SuppressWarnings("unchecked")
	@Override
	public void runCheck() 
	{
		// Both lists have the raw NullProtectedList type, which is why the loops below cast them
		// and the method suppresses unchecked warnings.
		NullProtectedList modulesList = project.getAllModules();
		NullProtectedList programsList = project.getAllPrograms();
		
		// Scan all modules and programs in the project, identify unused fields and report them
		
		//fill instances
		project.getRfProject().visitHidObject(null, new ClassHidVisitor());		
		// Only bind instances are handled here; the visitor returns true for every element, so a
		// skipped element never cuts the traversal short.
		project.getRfProject().accept(element -> 
		{
			if (!(element instanceof RfInstance.RfBindInstance))
			{
				return true;
			}
			
			// Exclusion is judged by the parser path of the bind instance's declaration, so a bind
			// declared in an excluded file does no linking.
			if (isPathExcluded(element.getDeclaration().getParserPath())) 
			{
				return true;
			}

			// The time limit is polled once per handled bind instance, once per module and program
			// below, and again inside checkBindInstance.
			checkTimeout();
			checkBindInstance((RfInstance.RfBindInstance) element);
			return true;
		});
		
		// 1. First stage: collect the fields of all modules and programs
		
		// visit all modules:
		for (RfNamedElement module : (NullProtectedList<RfNamedElement>)modulesList) 
		{
			checkTimeout();
			RfFileDef file = module.getFile();
			// A module with no file is never treated as excluded and is still scanned.
			if (file != null && isPathExcluded(file.getParserPath())) 
			{
				continue;
			}

			// Elements that are not RfInstanceHolder are always scanned; holders are scanned only
			// when their raw semantic-enable value is non-zero, so a holder with value 0 queues no
			// fields and none of them can be reported.
			if (!(module instanceof RfInstanceHolder) || ((RfInstanceHolder) module).getSemanticEnableRaw() != 0) 
			{
				List<RfField> fields = module.getFields();
				// A null or empty field list leaves fieldQueue unchanged.
				if (fields != null && fields.isEmpty() == false) 
				{
					for (RfField f : fields) 
					{
						// markUsed runs for each field before the whole list is queued.
						markUsed(f);
					}
					// add fields to the global list, at the end we will process all fields:
					fieldQueue.addAll(fields);
				}
			}
		}
		
		// visit all programs:
		for (RfNamedElement program : (NullProtectedList<RfNamedElement>)programsList) 
		{
			// Programs go through the same exclusion, semantic-enable and queuing steps as
			// modules, so their fields land in the same fieldQueue and are judged by the same
			// final pass.
			checkTimeout();
			RfFileDef file = program.getFile();
			if (file != null && isPathExcluded(file.getParserPath())) 
			{
				continue;
			}

			if (!(program instanceof RfInstanceHolder) || ((RfInstanceHolder) program).getSemanticEnableRaw() != 0) 
			{
				List<RfField> fields = program.getFields();
				if (fields != null && fields.isEmpty() == false) 
				{
					for (RfField f : fields) 
					{
						markUsed(f);
					}
					// add fields to the global list, at the end we will process all fields:
					fieldQueue.addAll(fields);
				}
			}
		}

		// 2. Second stage: remove each field from the usedFields map, report the ones not found there
		for (RfField field : fieldQueue) 
		{
			// fields of embedded covergroups are not checked
			if (field.isFromEmbeddedCovergroupDef())
			{
				continue;
			}
			
			// usedFields groups fields by full name, so a name match is not enough: the exact
			// field must be in the set, which tells apart two fields that share a full name.
			Set<RfField> setByName = usedFields.get(field.getFullName());
			if (setByName != null && setByName.contains(field)) 
			{
				// Removal consumes the match, so each entry in a set accounts for only one queued
				// occurrence.
				setByName.remove(field);
			} 
			else 
			{
				// Any field without a matching entry is reported, including one whose full name
				// has no set at all.
				reportUnused(field);
			}
		}
	}
	
	// links the signals of a bind instance to the ones of its single target instance
	private void checkBindInstance(RfInstance.RfBindInstance bindInstance)
	{
		RfHidHolder bindHolder = bindInstance.getHidHolder();
		
		// Without a hid holder, its map or a file there is no association list to read, so the
		// bind is skipped silently.
		if (bindHolder == null || bindHolder.getHidObjectsMap() == null || bindInstance.getFile() == null)
		{
			return;
		}
		
		// Hid objects are keyed by parser path, and only those recorded under the bind instance's
		// own file are examined.
		@SuppressWarnings("unchecked")
		ListContainer<IHidObject> hidObjects = bindHolder.getHidObjectsMap()
				.get(bindInstance.getFile().getParserPath());
		if (hidObjects == null)
		{
			return;
		}
		
		// The resolved associated element is used as one side of each link below; the cast
		// requires the bind instance to be an IRfAssociatedTypeElement.
		RfNamedElement elementEnclosingBindInstance = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) bindInstance);
		@SuppressWarnings("unchecked")
		List<RfInstance.TargetInstance> targetInstances = bindInstance.getTargetInstances();
		if (elementEnclosingBindInstance == null  || targetInstances == null || targetInstances.isEmpty())
		{
			return;
		}
		checkTimeout();
		
		IRfNamedElement targetInstance = null;
		// Only the simplest bind form is resolved: no explicit target scope and exactly one target
		// whose path has one segment, which is then looked up by name among the design members of
		// the bind's enclosing scope. A path with more than one segment leaves the target
		// unresolved.
		if (bindInstance.getTargetScope() == null && targetInstances.size() == 1)
		{
			ElementPath targetPath = targetInstances.get(0).getTargetNoSelect();
			if (targetPath.length() == 1)
			{
				targetInstance = bindInstance.getEnclosingScope().getMember(targetPath.getName(), 
						DVTRfUtils.MEMBERS_DESIGN, null, true, false, false, true, false);
			}
		}
		
		// An unresolved target means that no hid object is processed for this bind.
		if (targetInstance == null)
		{
			return;
		}
		
		for (IHidObject hid : hidObjects)
		{
			RfHidOperator association = null;
			// Only association operators are used; the assignment inside the condition just casts,
			// and its identity test always holds once instanceof passes.
			if ((hid instanceof RfHidOperator) && ((association = (RfHidOperator) hid) == hid) &&
					association.isAssociation())
			{
				// A .* association links all signals between the resolved element and the target
				// at once, rather than linking one named pair.
				if (isDotStarOperator(association))
				{
					linkSignals(elementEnclosingBindInstance, targetInstance);
				}
				else
				{
					// The bind instance is passed as enclosingElement and the resolved element as
					// bindInstanceElement, so those parameter names inside handleAssociation refer
					// to these values.
					handleAssociation(association, bindInstance, elementEnclosingBindInstance, targetInstance);
				}
			}
		}
	}
	
	// The .* branch links enclosingElement's resolved element with its enclosing scope; the named
	// branch finds a left field on bindInstanceElement and a right field on targetInstanceElement
	// and joins them through propagateAccess.
	@Override
	protected void handleAssociation(RfHidOperator association, IRfNamedElement enclosingElement,
			IRfNamedElement bindInstanceElement,  IRfNamedElement targetInstanceElement)
	{
		if (isDotStarOperator(association))
		{
			RfInstance bindInst = null;
			// The .* case applies only when enclosingElement is an RfInstance; otherwise nothing
			// is linked.
			if (enclosingElement instanceof RfInstance && (bindInst = (RfInstance) enclosingElement) == enclosingElement)
			{
				// Here the link target is the scope enclosing the instance; this branch does not
				// use targetInstanceElement.
				IRfScopeElement targetInstance = enclosingElement.getEnclosingScope();
				RfNamedElement instanceElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) bindInst);
				if (targetInstance != null && targetInstance instanceof IRfNamedElement && instanceElement != null)
				{
					linkSignals(instanceElement, (IRfNamedElement) targetInstance);
				}
			}		
		}
		else
		{
			IHidObject lhValue = association.getLHValue();
			// Only the first right-hand value takes part in the link.
			IHidObject rhValue = association.getFirstRHValue();
			
			if (lhValue == null)
			{
				return;
			}
			RfField lhField = null;
			
			// An implicit left value is matched by its text against the field names of
			// bindInstanceElement, and the first field with an equal name wins.
			if (lhValue instanceof RfHidImplicit)
			{
				RfNamedElement lhParent = null;
				IRfNamedElement lhNamedParent = null;
				// bindInstanceElement must be an RfNamedElement to have fields to search; the last
				// comparison only performs the cast and never fails.
				if (bindInstanceElement == null || ((lhNamedParent = bindInstanceElement) instanceof RfNamedElement) == false
						|| (lhParent = (RfNamedElement) lhNamedParent) != lhNamedParent)
				{
					return;
				}
				for (RfField field : lhParent.getFields())
				{
					if (field.getName().equals(lhValue.toString()))
					{
						lhField = field;
						break;
					}
				}
			}
			else if ((lhValue instanceof RfHid) == false)
			{
				// A left value that is neither implicit nor an RfHid ends processing.
				return;
			}
			if (rhValue == null)
			{
				return;
			}
			// An RfHidAccess right value is replaced by its parent hid, while any other value is
			// used as it is; either way the result must be an RfHid.
			final IHidObject rhUnaccessedParent = rhValue instanceof RfHidAccess ? 
					((RfHidAccess) rhValue).getParentHid() :  rhValue;
			if (rhUnaccessedParent == null || (rhUnaccessedParent instanceof RfHid) == false)
			{
				return;
			}
			
			// When no implicit field matched, the left element comes from the RfHid itself.
			IRfNamedElement lhObject = lhField == null ? ((RfHid) lhValue).getElement() : lhField;
			IRfNamedElement rhObject = ((RfHid) rhUnaccessedParent).getElement(); 
			
			// A right hid that does not resolve to an element falls back to a by-name search among
			// the fields of targetInstanceElement, again taking the first match.
			if (rhObject == null)
			{
				RfNamedElement rhParent = null;
				IRfNamedElement rhNamedParent = null;
				if (targetInstanceElement == null || ((rhNamedParent = targetInstanceElement) instanceof RfNamedElement) == false
						|| (rhParent = (RfNamedElement) rhNamedParent) != rhNamedParent)
				{
					return;
				}
				for (RfField field : rhParent.getFields())
				{
					if (field.getName().equals(((RfHid) rhUnaccessedParent).getName()))
					{
						rhObject = field;
						break;
					}
				}
			}
			
			// Access propagates only when both sides are RfField; any other pairing produces no
			// link. The assignments in the condition are casts that always match.
			if (lhObject != null && lhObject instanceof RfField && (lhField = (RfField) lhObject) == lhObject && 
					rhObject != null && rhObject instanceof RfField && (rhObject = (RfField) rhObject) == rhObject)
			{
				propagateAccess(lhField, (RfField) rhObject);
			}
		}
	}
	
	// Accepts only modules, programs and instances as tracked scopes; any other scope returns
	// false.
	@Override
	protected boolean isTrackedScope(RfNamedElement scope)
	{
		return scope instanceof RfModule || scope instanceof RfProgram || scope instanceof RfInstance;
	}
}
