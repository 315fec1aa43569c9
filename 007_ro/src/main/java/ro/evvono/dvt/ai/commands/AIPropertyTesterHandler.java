/*
 * Property tester that answers isAIEnabled with the current IS_AI_ENABLED clause value and returns
 * false for every other property name.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.expressions.PropertyTester;

import ro.evvono.dvt.ai.BooleanContextClauses;

public class AIPropertyTesterHandler extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (property.equals("isAIEnabled")) {
			return BooleanContextClauses.IS_AI_ENABLED.getValue();
		}
		return false;
	}
}
