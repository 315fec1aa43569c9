/*
 * Decides which context-menu actions apply to reflection-model elements by testing each element's
 * runtime type, mostly returning false for null and for kinds that cannot support the action.
 * Wrapper-based checks first unwrap the view object through getNamedElement2, which resolves
 * sequence-tree and call-hierarchy nodes to their model element before falling back to the parent
 * class. Subclasses supply the plugin configuration and the breadcrumb utilities.
 */
package ro.evvono.edt.base.ui.actions;

import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegate;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.views.ECallHierarchyWalkerNode;
import ro.evvono.edt.base.model.reflection.views.ESequenceTreeNode;
import ro.evvono.edt.base.utils.Utils;

public abstract class AbstractMenuCommandDelegateCommon extends AMenuCommandDelegate {

	@Override
	public boolean canBeReadOrWritten(IRfNamedElement element) {
		return Utils.isVariableLike(element);
	}

	@Override
	public boolean canBeAccessed(IRfNamedElement element) {
		return Utils.isVariableLike(element);
	}

	/**
	 * Modules, structs flagged as packages, check-that items and cover items have no details view;
	 * any other non-null element does.
	 */
	@Override
	public boolean canHaveDetails(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (element instanceof RfModule) {
			return false;
		}
		if (element instanceof RfStruct && ((RfStruct) element).isPackage()) {
			return false;
		}
		if (element instanceof RfCheckThat) {
			return false;
		}
		if (element instanceof RfCoverItem) {
			return false;
		}
		return true;
	}

	/**
	 * Two paths allow removal. An instance field whose type is a struct, or a list whose element
	 * type is a struct, is removable when that struct is not predefined; for example an instance
	 * field typed as a list of a user struct unwraps the list once and returns true. Otherwise
	 * only a struct that is a unit and not predefined qualifies; other fields and non-struct
	 * elements fall through to false.
	 */
	@Override
	public boolean canRemoveElement(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (element instanceof RfField) {
			RfField field = (RfField) element;
			RfType associatedType = field.getAssociatedType();
			if (associatedType instanceof RfListType) {
				// Only one list level is unwrapped, so a list of lists still has a list type here
				// and fails the struct test below.
				associatedType = ((RfListType)field.getAssociatedType()).getAssociatedType();
			}
			if (field.isInstance() && associatedType instanceof RfStruct) {
				return !((RfStruct) associatedType).isPredefined();
			}
		}
		if (!(element instanceof RfStruct)) { // if it's a field or something
			return false;
		}
		if (!((RfStruct) element).isUnit()) {
			return false;
		}
		if (((RfStruct) element).isPredefined()) {
			return false;
		}
		return true;
	}

	/**
	 * Unwraps the view object: a struct is returned as is, a sequence tree node yields its
	 * sequence, a call hierarchy node yields its element, and any other object is resolved by the
	 * parent implementation.
	 */
	@Override
	public IRfNamedElement getNamedElement2(IDVTElementWrapper wrapper) {
		Object object = wrapper.getRfElement();

		if (object instanceof RfStruct) {
			return (RfStruct) object;
		} else if (object instanceof ESequenceTreeNode) {
			return ((ESequenceTreeNode) object).getSequence();
		} else if (object instanceof ECallHierarchyWalkerNode) {
			return ((ECallHierarchyWalkerNode) object).getElement();
		}

		return super.getNamedElement2(wrapper);
	}

	@Override
	public boolean canWalkScope(IRfNamedElement element, boolean forward) {
		if (element instanceof RfField) {
			return true;
		}
		return false;
	}

	/**
	 * Source can be opened for any non-null element except modules, check-that items, asserts,
	 * expects, cover items and dummy ports.
	 */
	@Override
	public boolean canOpenSource(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (element instanceof RfModule) {
			return false;
		}
		if (element instanceof RfCheckThat) {
			return false;
		}
		if (element instanceof RfAssert) {
			return false;
		}
		if (element instanceof RfExpect) {
			return false;
		}
		if (element instanceof RfCoverItem) {
			return false;
		}
		if (element instanceof DummyPort) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canMoveElement(IRfNamedElement element) {
		return false;
	}

	/**
	 * Any non-null struct can be renamed, without the unit and predefined checks that removal
	 * applies.
	 */
	@Override
	public boolean canRenameElement(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (!(element instanceof RfStruct)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean canOpenDesignView(IRfNamedElement element) {
		return false;
	}

	/**
	 * Goes through getNamedElement2, so a sequence tree node whose sequence is a struct or layer
	 * also qualifies.
	 */
	@Override
	public boolean canExecuteWrapper(IDVTElementWrapper wrapper) {
		return EUMLModel.isStructOrLayer(getNamedElement2(wrapper));
	}

	/**
	 * Structs, layers and every other non-port object can be inspected; only a field that is a
	 * port returns false.
	 */
	@Override
	public boolean canInspectWrapper(IDVTElementWrapper wrapper) {
		Object object = wrapper.getRfElement();

		if (object instanceof RfStruct || object instanceof RfStructLayer) {
			return true;
		} else if (object instanceof RfField && ((RfField) object).isPort()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean canEvaluateElement(IRfNamedElement element) {
		return true;
	}

	/**
	 * True only for a struct for which isLike("any_sequence") holds; null and all other elements
	 * return false.
	 */
	@Override
	public boolean canSetElementValue(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (element instanceof RfStruct && ((RfStruct) element).isLike("any_sequence")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canWatchElement(IRfNamedElement element) {
		if (element instanceof RfMethod) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canSelectInTree(IDVTElementWrapper wrapper) {
		return false;
	}

	/**
	 * Only event elements are supported; every other element, including null, fails the instanceof
	 * test.
	 */
	@Override
	public boolean isSupportedElement(IRfNamedElement element) {
		return element instanceof RfEvent;
	}

	@Override
	public boolean canSetBreakpoint(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canWatch(IDVTElementWrapper wrapper) {
		return false;
	}

	public abstract IEPluginConfig getPluginConfig();

	/* utils */
	protected abstract AbstractBreadcrumbUtils getBreadcrumbUtils();

}
