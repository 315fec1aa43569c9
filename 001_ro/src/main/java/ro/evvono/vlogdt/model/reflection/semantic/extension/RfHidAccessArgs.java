/*
 * Represents one access of a hierarchical identifier that carries call arguments. It builds on
 * RfHidAccess with a container of argument objects and an optional with-clause operator.
 * getArgumentValues turns the container back into a list, and getMethodCalls matches those values
 * against the methods the parent identifier can name. The three copy methods go to different
 * depths: deepCopy copies nested hids, upwardsCopy copies the chain of parents, and hidObjectCopy
 * copies arguments, selects, the with clause and the parent. visitHidObject extends the parent's
 * walk to the arguments and the with clause.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * An access that holds the argument list of a method call (the part between parentheses),
 * optionally followed by a <code>with</code> clause (array locator methods, randomize with).
 * A null argument container means no parentheses; {@link IHidAccessArgs#EMPTY_PARENTHESES}
 * means empty ones.
 */
public class RfHidAccessArgs extends RfHidAccess implements IHidAccessArgs {

	private static final long serialVersionUID = 1L;

	/**
	 * The call arguments in source order.
	 */
	protected ListContainer<IHidObject> argumentsContainer;

	/**
	 * The with clause operator, if any.
	 */
	protected IHidOperator withClause;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RfHidAccessArgs(int accessKind, List<IHidObject> selects, List<? extends IHidObject> arguments,
			IHidOperator withClause, IDataType dataType) {
		super(accessKind, selects, dataType);
		// Three states. A null list leaves the container null (no parentheses). An empty list
		// stores the shared EMPTY_PARENTHESES object. Any other list is copied into a new
		// container of its size, so later changes to the caller's list are not seen here.
		if (arguments != null) {
			if (arguments.isEmpty()) {
				this.argumentsContainer = (ListContainer) EMPTY_PARENTHESES;
			} else {
				ArrayListContainer<IHidObject> container = new ArrayListContainer<IHidObject>(arguments.size());
				container.addAll((Collection<IHidObject>) arguments);
				this.argumentsContainer = container;
			}
		}
		this.withClause = withClause;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<IHidObject> getArgumentValues() {
		if (argumentsContainer == null) {
			return null;
		}
		// An identity test against the shared marker. Every empty call therefore returns the same
		// EMPTY_PARENTHESES object rather than a new list.
		if (argumentsContainer == (ListContainer) EMPTY_PARENTHESES) {
			return (List) EMPTY_PARENTHESES;
		}
		return OptimizedUtils.listContainerToList(argumentsContainer, false);
	}

	@Override
	public MethodCall getMethodCall(IHidEvaluationGuardian evalGuardian) {
		List<MethodCall> methodCalls = getMethodCalls(evalGuardian);
		// Only the first matching overload is used.
		return methodCalls != null && !methodCalls.isEmpty() ? methodCalls.get(0) : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<MethodCall> getMethodCalls(IHidEvaluationGuardian evalGuardian) {
		List<IHidObject> argumentsValues = getArgumentValues();
		// Candidates come from the parent identifier; without a parent there are none.
		Map<?, ?> methodsMap = parentHid != null ? MethodCallUtils.getMethodsWithFormalArguments(parentHid) : null;
		if (methodsMap != null && !methodsMap.isEmpty()) {
			List<MethodCall> methodCalls = new ArrayList<MethodCall>(methodsMap.size());
			for (Map.Entry<?, ?> methodEntry : methodsMap.entrySet()) {
				// Each entry pairs a method with its formal arguments. A method whose match yields
				// null is left out, so the result may be an empty list even when candidates exist.
				MethodCall methodCall = MethodCallUtils.getMethodCall(parentHid, (IRfNamedElement) methodEntry.getKey(),
						(List) methodEntry.getValue(), argumentsValues, true, getOccurrence());
				if (methodCall != null) {
					methodCalls.add(methodCall);
				}
			}
			return methodCalls;
		} else if (parentHid != null && !HidUtils.isResolved(parentHid)) {
			// With no candidates and an unresolved parent, one attempt is made without a method or
			// formals; it is returned as a one-element list when it succeeds. A resolved parent
			// without candidates gives null.
			MethodCall methodCall = MethodCallUtils.getMethodCall(parentHid, null, null, argumentsValues, true, getOccurrence());
			if (methodCall != null) {
				return Collections.singletonList(methodCall);
			}
		}
		return null;
	}

	@Override
	public IHidOperator getWithClause() {
		return withClause;
	}

	public boolean hasWithClause() {
		return withClause != null;
	}

	public void setWithClause(IHidOperator withClause) {
		this.withClause = withClause;
	}

	@Override
	public RfHidAccessArgs deepCopy() {
		// The constructor copies the arguments list into a new container, but the argument objects
		// and the selects container are shared with this access. Only the nested hids are copied
		// deeply.
		RfHidAccessArgs other = new RfHidAccessArgs(this.accessKind, null, getArgumentValues(), this.withClause,
				this.dataType);
		other.selectsContainer = this.selectsContainer;
		other.parametricDependencyValue = parametricDependencyValue;
		if (!isHidObjectsEmpty()) {
			Iterator<Hid> it = this.hidsContainer.iterator();
			while (it.hasNext()) {
				other.addHid(it.next().deepCopy());
			}
		}
		return other;
	}

	@Override
	public RfHidAccessArgs upwardsCopy(boolean resolveParent) {
		RfHidAccessArgs other = new RfHidAccessArgs(this.accessKind, null, getArgumentValues(), this.withClause,
				this.dataType);
		other.selectsContainer = this.selectsContainer;
		other.parametricDependencyValue = parametricDependencyValue;
		// The associated type is carried over only when resolving the parent.
		if (resolveParent) {
			other.associatedType = this.associatedType;
		}
		if (this.parentHid != null) {
			// The parent chain is copied upwards, and this new access is registered on the copied
			// parent so that the copy can be reached from it.
			other.parentHid = this.parentHid.upwardsCopy(resolveParent);
			other.parentHid.addAccess(other);
		}
		return other;
	}

	@Override
	public IHidObject hidObjectCopy() {
		List<IHidObject> argumentsClone = null;
		List<IHidObject> arguments = getArgumentValues();
		if (arguments != null) {
			// Each argument is copied; a null argument stays null in the same position.
			argumentsClone = new ArrayList<IHidObject>(arguments.size());
			for (IHidObject argument : arguments) {
				argumentsClone.add(argument != null ? argument.hidObjectCopy() : null);
			}
		}
		List<IHidObject> selectsClone = null;
		if (this.selectsContainer != null) {
			selectsClone = new ArrayList<IHidObject>(this.selectsContainer.size());
			for (IHidObject select : this.selectsContainer) {
				selectsClone.add(select.hidObjectCopy());
			}
		}
		// An empty argument list passes through the constructor's empty branch, so a copy of an
		// empty call keeps the shared EMPTY_PARENTHESES marker. A call without parentheses stays
		// without them.
		RfHidAccessArgs other = new RfHidAccessArgs(this.accessKind, selectsClone, argumentsClone,
				this.withClause != null ? (IHidOperator) this.withClause.hidObjectCopy() : null, this.dataType);
		other.associatedType = this.associatedType;
		if (this.parentHid != null) {
			other.parentHid = (Hid) this.parentHid.hidObjectCopy();
			other.parentHid.addAccess(other);
		}
		return other;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject sourceLangProject, IHidVisitor visitor) {
		if (!super.visitHidObject(sourceLangProject, visitor)) {
			return false;
		}
		// The arguments and the with clause are visited after the nested hids.
		if (argumentsContainer != null) {
			// A null argument is skipped. The first visit that returns false stops the walk and
			// makes this method return false.
			for (IHidObject argument : argumentsContainer) {
				if (argument != null && !argument.visitHidObject(sourceLangProject, visitor)) {
					return false;
				}
			}
		}
		if (withClause != null && !withClause.visitHidObject(sourceLangProject, visitor)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the array that a dimension argument of an array query function ($size, $left,
	 * $increment ...) refers to: dimension 1 is the array itself, dimension 2 the first element
	 * one level down and so on.
	 * 
	 * @param array     the array value
	 * @param dimension the dimension argument value; null means 1
	 * @param dimensionOut receives the dimension number used
	 * @return the referred array value, or the undefined value when the dimension is out of range
	 */
	public static IELParamValue getRefferedArrayByDimension(IELParamValue array, IELParamValue dimension,
			int[] dimensionOut) {
		int dim = 1;
		// The dimension defaults to 1 when it is absent or has no number.
		if (dimension != null && dimension.getNumber() != null) {
			dim = dimension.getIntValue();
		}
		// The dimension used is written even when the result is undefined.
		if (dimensionOut != null && dimensionOut.length > 0) {
			dimensionOut[0] = dim;
		}
		if (dim == 1) {
			return array;
		}
		// Example: dimension 3 of an array gives getNestedValue(2). Dimension 0 or -1, or any
		// dimension above 1 of a value that is not an array, gives UNDEFINED.
		if (dim < 1 || !(array instanceof XArrayValueHolder)) {
			return IELParamValue.UNDEFINED;
		}
		return ((XArrayValueHolder) array).getNestedValue(dim - 1);
	}

	/**
	 * $dimensions of an array value: its own dimension and one more for each level of arrays its
	 * items are.
	 */
	public static ro.evvono.dvt.utils.VlogBitVector $dimension(XArrayValueHolder array) {
		int count = 0;
		// Counts how many levels are arrays: an array whose elements are arrays of ints gives 2,
		// since the int element ends the loop.
		for (IELParamValue level = array; level instanceof XArrayValueHolder; level = ((XArrayValueHolder) level).getElementValue()) {
			count++;
		}
		return ro.evvono.dvt.utils.VlogBitVector.ofInt(count);
	}
}
