/*
 * An evaluation scope that walks a fixed sequence of HID objects once and in order, never
 * repeating or looping. The objects are kept as an array, converted from a list container by
 * bindContainer. nextObject advances an index and caches the current object. end moves the index
 * to the sentinel Integer.MAX_VALUE so that no more objects come. stepBack, reset and
 * refreshValues let a caller rewind the walk, or rebind it while keeping its position. The scope
 * also records marked bit indexes, and reports itself skipped while assert evaluation is set.
 */
package ro.evvono.dvt.interpreter;

import java.util.BitSet;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

public class XSeqBlockEvalScope extends
		XEvalScope {

	private IHidObject[] values;
	/**
	 * -1 means before the first element, and Integer.MAX_VALUE means the scope was ended.
	 */
	protected int index = -1;
	protected IHidObject current = null;

	protected BitSet markedBits;

	private boolean evalAssert = false;


	public XSeqBlockEvalScope(IHidOperator operator,
			IHidEvaluator varScope, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian g, ListContainer<IHidObject> container) {
		super(null, operator, varScope, bitVectorContext, g);

		bindContainer(container);
	}

	public XSeqBlockEvalScope(IHidOperator operator,
			IHidEvaluator varScope, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian g,
			IHidObject[] values) {
		super(null, operator, varScope, bitVectorContext, g);
		this.values = values;
	}


	public void setEvalAssert(boolean evalAssert) {
		this.evalAssert = evalAssert;
	}

	@Override
	public void end() {
		super.end();
		// The sentinel makes nextValue return null even when it is reached without the ended
		// check.
		this.index = Integer.MAX_VALUE;
	}

	@Override
	protected IHidObject nextObject() {
		if (ended) {
			return null;
		}
		this.current = nextValue();
		return current;
	}

	private IHidObject nextValue() {
		if (values == null) {
			return null;
		}
		//the scope was ended
		if (this.index == Integer.MAX_VALUE) {
			return null;
		}

		// Each call past the end still increments the index and returns null.
		this.index++;
		if (index < values.length) {
			return values[index];
		} else {
			return null;
		}
	}


	@Override
	protected boolean isRepeating() {
		return false;
	}

	@Override
	public void bindContainer(ListContainer<IHidObject> container) {
		this.values = toArray2(container);
	}

	private IHidObject[] toArray2(ListContainer<IHidObject> container) {
		if (container == null || container.isEmpty()) {
			return null;
		} else {
			if (container.size() == 1) {
				return new IHidObject[] { container.get(0) };
			} else {
				// Containers with two or more elements must be ArrayListContainer instances for
				// this cast to work.
				return (IHidObject[]) ((ArrayListContainer) container).toArray(new IHidObject[container.size()]);
			}
		}

	}

	@Override
	public ListContainer<IHidObject> getContainer() {
		if (values == null) {
			return null;
		}
		if (values.length == 1) {
			// A single element is returned as its own one-element container, matching the
			// one-element case of toArray2.
			return values[0];
		}
		ArrayListContainer container = new ArrayListContainer(values.length);
		Collections.addAll(container, values);
		return container;
	}

	public IHidObject getLastValue() {
		if (values != null && values.length > 0) {
			return values[values.length - 1];
		} else {
			return null;
		}
	}

	public void refreshValues(ListContainer<IHidObject> container) {
		bindContainer(container);
		//this is important if the range is reduced, to get back the proper current value
		if (values != null && index >= 0 && index < values.length) {
			this.current = values[index];
		}
	}

	public IHidObject getCurrentValue() {
		return current;
	}

	public void setOperator(IHidOperator operator) {
		this.operator = operator;
	}

	public void stepBack() {
		// The next nextObject call returns the element at the previous position again.
		this.index--;
	}

	public void reset() {
		this.index = -1;
		this.current = null;
	}

	@Override
	protected boolean isSkipped() {
		// The scope reports itself skipped while assert evaluation is set.
		return evalAssert;
	}

	public void markBit(int index) {
		if (markedBits == null) {
			// The bit set is created only when the first bit is marked.
			markedBits = new BitSet();
		}
		markedBits.set(index);
	}

	public boolean isBitMarked(int index) {
		if (markedBits == null) {
			return false;
		} else if (!markedBits.get(index)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected boolean isLoop() {
		return false;
	}
}
