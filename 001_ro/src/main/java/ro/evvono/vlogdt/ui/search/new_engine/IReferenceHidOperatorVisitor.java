/*
 * Visitor contract for reference searches over operators that adds a method-call callback; its
 * defaults opt into visiting method arguments and fix the visited type to RfHidOperator.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SMethodCallInfo;

public interface IReferenceHidOperatorVisitor extends IHidVisitor<RfHidOperator> {
	void visitMethodCall(SMethodCallInfo methodCallInfo);
	
	@Override
	default boolean enterMethodArguments() {
		return true;
	}
	
	@Override
	default Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}
}
