/*
 * Represents one config-DB get call found in interpreted code, and tracks whether a set call has
 * been matched to it. A set call's addGetter calls bindSetter, which marks this getter bound and
 * stores that setter. addToFilterGroups then adds only unbound getters to the
 * getters-without-setters group, so all binding must finish before grouping. appendXML writes a
 * single self-closing element that holds the attributes shared with set calls.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewFilters;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;

public class XXVMConfigDBGetValueHolderCallInfo extends AbstractXXVMConfigDBSetGetCallInfo
		implements IXXVMConfigDBGetCallInfo {

	private final boolean readOnly;
	/**
	 * Starts false and becomes true on the first bindSetter call; nothing in this class sets it
	 * back.
	 */
	private boolean bound;
	private IXXVMConfigDBSetCallInfo matchedSetter;

	public XXVMConfigDBGetValueHolderCallInfo(IRfMethodElement methodElement, MethodCall call, ParserPath path,
			String packageName, String type, String contextText, String configKey, String configValue,
			GoToInfo contextGoToInfo, boolean readOnly, boolean traceOn) {
		super(methodElement, call, path, packageName, type, contextText, configKey, configValue, contextGoToInfo, traceOn);
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isBound() {
		return bound;
	}

	@Override
	public void addToFilterGroups(Map<String, List<IXXVMConfigDBSetGetCallInfo>> target) {
		if (!bound) {
			List<IXXVMConfigDBSetGetCallInfo> config
					= target.get(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS.getLabel());
			// If the map has no entry for that label, the getter is left out of every group
			// instead of causing a failure.
			if (config != null) {
				config.add(this);
			}
		}
	}

	@Override
	public void bindSetter(IXXVMConfigDBSetCallInfo setterCallInfo) {
		// A later bind replaces the stored setter, and the flag stays true.
		bound = true;
		matchedSetter = setterCallInfo;
	}

	@Override
	public void appendXML(StringBuilder target, String prefix) {
		// The element starts on a new line at the given indent; a set call passes its own prefix
		// plus one tab, so its getters appear nested under it.
		XXVMBuilder.appendToSBUtils(target, "\n",
					prefix, "<", "xvm-config-db-get");
		appendAttributes(target);
		XXVMBuilder.appendToSBUtils(target, "/", ">");
	}

	@Override
	public IXXVMConfigDBSetCallInfo getMatchedSetter() {
		return matchedSetter;
	}
}
