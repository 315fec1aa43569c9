/*
 * Keeps one value per TestEnvironmentVarNames constant in an EnumMap, starting from each
 * constant's default. Typed getters check the stored type before casting. One shared store is
 * created eagerly, and further stores can be built fresh or copied from another.
 */
package ro.evvono.dvt.test;

import java.util.EnumMap;
import java.util.Set;

@ProductSafe
public class TestEnvironmentStore {
	private static final TestEnvironmentStore SHARED = new TestEnvironmentStore();

	public static TestEnvironmentStore getShared() {
		return SHARED;
	}

	private final EnumMap<TestEnvironmentVarNames, Object> values = new EnumMap<>(TestEnvironmentVarNames.class);

	/**
	 * The returned map is the live one, so a put into it skips the type check that set performs.
	 */
	public EnumMap<TestEnvironmentVarNames, Object> getValues() {
		return values;
	}

	public TestEnvironmentStore() {
		for (TestEnvironmentVarNames var : TestEnvironmentVarNames.values()) {
			values.put(var, var.defaultValue);
		}
	}

	public TestEnvironmentStore(TestEnvironmentStore other) {
		for (TestEnvironmentVarNames key : other.getValues().keySet()) {
			values.put(key, other.getValues().get(key));
		}
	}

	/**
	 * The constant's check turns away a value of the wrong type, so a later typed getter matches
	 * it. Null passes that check, and every getter below then throws for that key.
	 */
	public void set(TestEnvironmentVarNames key, Object object) {
		key.checkIfValueIsAccepted(object);
		values.put(key, object);
	}

	public boolean getBoolean(TestEnvironmentVarNames key) {
		if (values.get(key) instanceof Boolean) {
			return (boolean) values.get(key);
		} else {
			throw new ClassCastException("TestEnv " + key + " does not hold a boolean value.");
		}
	}

	/**
	 * lazyTreeNodesFixedSize defaults to the Integer 22, so getInt returns 22 for it, while
	 * getBoolean on the same key throws ClassCastException.
	 */
	public int getInt(TestEnvironmentVarNames key) {
		if (values.get(key) instanceof Integer) {
			return (int) values.get(key);
		} else {
			throw new ClassCastException("TestEnv " + key + " does not hold an integer value.");
		}
	}

	public String getString(TestEnvironmentVarNames key) {
		if (values.get(key) instanceof String) {
			return (String) values.get(key);
		} else {
			throw new ClassCastException("TestEnv " + key + " does not hold an String value.");
		}
	}

	public Set<?> getSet(TestEnvironmentVarNames key) {
		if (values.get(key) instanceof Set<?>) {
			return (Set<?>) values.get(key);
		} else {
			throw new ClassCastException("TestEnv " + key + " does not hold a Set value.");
		}
	}
}
