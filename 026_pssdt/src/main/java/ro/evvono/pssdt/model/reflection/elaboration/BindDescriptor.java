/*
 * Describes one parsed bind statement and works out what it connects. The abstract base keeps the
 * statement's source line and parser path, and each nested kind holds two hierarchical ids: hid1
 * names the bound port or pool, and hid2 names the target chain. Port binds resolve both ids to
 * instance lists inside their action instance through InstancePath. Pool binds resolve hid1 to a
 * Pool within a component instance and test single field instances against hid2 in canBind. Pool
 * binds serialize their component struct as an integer key from ScenarioUtils, so reading one back
 * needs ScenarioUtils to map that key to the same struct.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Hid;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Id;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class BindDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int line;
	private ParserPath parserPath;

	public static class PortBindDescriptor extends BindDescriptor {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Scope in which both hid1 and hid2 are resolved by getInstancesHid1 and getInstancesHid2.
		 */
		private InstancesContainer actionInstance;
		private Hid hid1;
		private Hid hid2;

		public PortBindDescriptor(ActionInstance actionInstance, Hid hid1, Hid hid2, int line, ParserPath parserPath) {
			super(line, parserPath);
			
			this.actionInstance = actionInstance;
			this.hid1 = hid1;
			this.hid2 = hid2;
		}
		
		public RfField getRfField1() {
			return hid1.getLastField();
		}
		
		public RfField getRfField2() {
			return hid2.getLastField();
		}
		
		public List<InstancesContainer> getInstancesHid1(Scenario scenario) {
			return getInstancesHid(scenario, hid1, actionInstance);
		}
		
		public List<InstancesContainer> getInstancesHid2(Scenario scenario) {
			return getInstancesHid(scenario, hid2, actionInstance);
		}
		
		/**
		 * Turns the hid into an InstancePath relative to the scope, then collects the matching
		 * instances with Integer.MAX_VALUE as the limit.
		 */
		private List<InstancesContainer> getInstancesHid(Scenario scenario, Hid hid, InstancesContainer currentInstanceScope) {
			InstancePath instPath = hid.getHierarchicalPath(scenario, false, currentInstanceScope);
			return InstancePath.getInstanceInScope(instPath, currentInstanceScope, false, Integer.MAX_VALUE);
		}
		
		@Override
		public boolean validBindDescriptor() {
			// The test amounts to hid1 having at least one element and hid2 at least two, so sizes
			// 1 and 1 give false and sizes 1 and 2 give true.
			if(hid1.size() == 1 || (hid1.size() > 1)) {
				// second chain must have more than one element
				if(hid2.size() > 1) return true;
			}
			return false;
		}

		public boolean isHierarchicalBind() {
			// A bind counts as hierarchical exactly when hid1 is a single id.
			if(hid1.size() == 1) {
				return true;
			}
			return false;
		}
	}

	public static class PoolBindDescriptor extends BindDescriptor {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Transient, so it is written and restored by writeObject and readObject as an integer
		 * key.
		 */
		private transient RfStruct rfComponent;
		private Hid hid1;
		private Hid hid2;

		public PoolBindDescriptor(RfStruct rfComponent, Hid hid1, Hid hid2, int line, ParserPath parserPath) {
			super(line, parserPath);

			this.rfComponent = rfComponent;
			this.hid1 = hid1;
			this.hid2 = hid2;
		}

		public RfField getRfPool() {
			return hid1.getLastField();
		}

		@Override
		public boolean validBindDescriptor() {
			if(hid1.size() == 1 || (hid1.size() > 1)) {
				// second chain must have more than one element
				if(hid2.size() > 1) return true;
			}
			return false;
		}

		/**
		 * Tests whether the field instance falls under this bind. First the last id of hid2 must
		 * match the field. Next the leading ids are walked to find the scoping instance. Finally
		 * the last id is resolved inside that scope, and the result must be the field itself.
		 */
		public boolean canBind(FieldInstance fieldInstance) {
			int chain = hid2.size();
			
			// State inputs whose raw name ends in ".prev" may match a bind that names the field
			// without that suffix.
			boolean isStatePrevInput = fieldInstance.isState() && fieldInstance.isInput() && fieldInstance.getRawName().endsWith(".prev");
			RfField rf = Utils.last(hid2.ids).getRfField();
			RfField fieldRf = fieldInstance.getRfField();

			// A lone wildcard id in hid2 accepts every field before any scope check is made.
			if(rf == RfField.ANY_FIELD && chain == 1) {
				// bind comp/act.*;
				return true;
			}

			ActionInstance actColl = fieldInstance.getParentActionInstance();
			RfStruct fieldAction = actColl == null ? null : actColl.getRfAction(); 

			// A specific last id must be this field's RfField, or for a ".prev" state input its
			// name plus ".prev" must equal the raw name; for example, rf "s" accepts raw name
			// "s.prev".
			if(rf != RfField.ANY_FIELD
				&& rf != fieldRf
				&& (!(isStatePrevInput && fieldInstance.getRawName().equals(Utils.append(rf.getName(), ".prev"))))
				) {
					return false;
			}

			// A wrapper as the last id must wrap the field's own parent action struct, and
			// fieldAction is null when there is no parent action.
			if(rf != RfField.ANY_FIELD
				&& rf instanceof RfFieldWrapper
				&& ((RfFieldWrapper)rf).getWrappedElement() != fieldAction) {
					return false;
			}

			InstancesContainer instWalker = null;
			// Walks the first chain-1 ids, and each match overwrites instWalker, so the last
			// scoping id decides the scope; a wildcard in scoping position accepts the field at
			// once and skips the remaining checks.
			for(int i = 0; i < chain - 1; i ++) {
				RfNamedElement rfNeededScope = hid2.ids.get(i).getRfField();
				if(rfNeededScope instanceof RfFieldWrapper) {
					// "any act" used - must match class action
					rfNeededScope = ((RfFieldWrapper)rfNeededScope).getWrappedElement();
				}
				if(rfNeededScope instanceof RfStruct
					&& ((RfStruct)rfNeededScope).getStructKind() == StructKind.COMPONENT) {
					RfStruct comp = (RfStruct)rfNeededScope;
					// bind <comp>[.*].<pool> <part>;
					ComponentInstance containerComponentInstance = fieldInstance.getParentComponentInstance(); // bind act.comp.* pool
					// A null ancestor lookup means the field is not under an instance of this
					// component, so the field is rejected.
					ComponentInstance compInst = containerComponentInstance.getParentComponentInstance(comp);
					if(compInst == null) return false;

					instWalker = compInst;
				}
				else if(rfNeededScope instanceof RfStruct
					&& ((RfStruct)rfNeededScope).getStructKind() == StructKind.ACTION) {
					RfStruct act = (RfStruct)rfNeededScope;
					// bind <act>[.*].<pool> <part>;
					ActionInstance containerAction = fieldInstance.getParentActionInstance(); // bind act.act.* pool
					// An action id must be the struct of the field's own parent action instance.
					if(containerAction == null || act != containerAction.getRfAction())  return false;

					instWalker = containerAction;
				}
				else if(rfNeededScope instanceof RfField
					&& rfNeededScope == RfField.ANY_FIELD) {
					// bind <comp>[.*].<pool> <part>;
					// bind <act>[.*].<pool> <part>;
					return true;
				}
				else if(rfNeededScope instanceof RfField) {
					RfField inst = (RfField)rfNeededScope;
					// A plain field id is looked up as an ancestor component instance of the
					// field's component.
					ComponentInstance containerComponentInstance = fieldInstance.getParentComponentInstance(); // bind act.comp.* pool
					ComponentInstance pathComponentInstance = containerComponentInstance.getParentComponentInstance(inst);

					if(pathComponentInstance == null)  return false;
					instWalker = pathComponentInstance;
				}
			}

			// When chain is 1 the loop never runs, so a single non-wildcard id always ends here
			// with false.
			if(instWalker == null) {
				return false;		// binding scope is not specified, disallow default
			}

			Id id = Utils.last(hid2.ids);
			if(id.getRfField() instanceof RfFieldWrapper) return false;
			if(id.getRfField() == RfField.ANY_FIELD) return true;

			// Resolves the last id to a field instance inside the scope found above, using the
			// scenario held by ScenarioUtils.
			instWalker = instWalker.getFieldInstance(id.toInstance(ScenarioUtils.getScenario(), instWalker, -1, null));

			// Otherwise the resolved instance must be the field itself, or a sibling under the
			// same parent action whose raw name plus ".prev" equals the field's raw name.
			if(instWalker == null) {
				return false;		// binding is not specified, disallow default
			} else if(instWalker != fieldInstance
				&& !(isStatePrevInput && instWalker.getParentActionInstance() 
					== fieldInstance.getParentActionInstance() && fieldInstance.getRawName().equals(Utils.append(instWalker.getRawName(), ".prev")))
				) {
				return false;
			}

			return true;
		}
		
		/**
		 * The component is written as an int key after the default fields, and readObject must
		 * read it back in the same order.
		 */
		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			
			int rfPath = ScenarioUtils.getKeyOfRf(rfComponent);
			out.writeInt(rfPath);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			
			int rfPath = in.readInt();
			rfComponent = (RfStruct)ScenarioUtils.getRfOfKey(rfPath);
		}
		
		/**
		 * A bind is default when the last id of hid2 is the wildcard.
		 */
		public boolean isDefault() {
			if(Utils.last(hid2.ids).getRfField() == RfField.ANY_FIELD) {
				return true;
			}
			return false;
		}
		
		/**
		 * Resolves hid1 relative to the component instance and returns the pool found in that
		 * scope.
		 */
		public Pool getPoolInstance(Scenario scenario, ComponentInstance componentInstance) {
			InstancePath instPath = hid1.getHierarchicalPath(scenario, false, componentInstance);
			return InstancePath.getPoolInScope(instPath, componentInstance);
		}
	}

	protected BindDescriptor(int line, ParserPath parserPath){
		this.line = line;
		this.parserPath = parserPath;
	}
	
	public abstract boolean validBindDescriptor();

	public ParserPath getParserPath() {
		return parserPath;
	}
	
	public int getLine() {
		return line;
	}
}
