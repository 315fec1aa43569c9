/*
 * Visitor for HidOperator nodes, built around one method object. Its visit method builds a matcher
 * that would compare each object against that method object by reference, and then returns true.
 * getTypeName reads the first slot of a one-element array.
 */
package ro.evvono.msdldt.r2lparser;

import java.util.function.Consumer;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

public class FunctionTypeVisitor implements IHidVisitor<HidOperator> {

	private IHidObject methodObject;
	/**
	 * A single-slot array, so the value lives in an object that other code can write into by
	 * index.
	 */
	private String[] typeName = new String[1];
	
	public FunctionTypeVisitor(IHidObject methodObject) {
		this.methodObject = methodObject;
	}
	
	@Override
	public boolean visit(HidOperator hidOperator) {
		// A one-element array, because an anonymous class can capture only effectively final
		// locals; setting found[0] changes the array, not the variable.
		final boolean[] found = new boolean[1];
		new Consumer<IHidObject>() {
			
			@Override
			public void accept(IHidObject t) {
				// Compares with ==, so only the exact instance passed to the constructor matches,
				// not an object that is merely equal to it.
				if (t == methodObject) {
					found[0] = true;
				}
			}
		};
		return true;
	}

	public String getTypeName() {
		return typeName[0];
	}
	
	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
