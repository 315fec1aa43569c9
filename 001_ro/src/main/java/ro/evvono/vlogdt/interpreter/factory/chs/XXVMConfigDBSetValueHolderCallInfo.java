/*
 * Represents one config-DB set call found in interpreted code, together with the get calls matched
 * to it. addGetter stores the getter and calls its bindSetter, so both sides point to each other.
 * addToFilterGroups files the setter by whether any getter was added, so matching must finish
 * before grouping. appendXML writes the setter element with read-only and named-element
 * attributes, then either nests each getter's element one tab deeper or closes itself when it has
 * no getters.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewFilters;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;

public class XXVMConfigDBSetValueHolderCallInfo extends AbstractXXVMConfigDBSetGetCallInfo
		implements IXXVMConfigDBSetCallInfo {

	/**
	 * Changed only through setUsed; the grouping and XML code here never read it.
	 */
	private boolean used;
	private final boolean readOnly;
	/**
	 * Keeps insertion order, and appendXML writes the getters in that order. addGetter does not
	 * check for duplicates, so adding the same getter twice lists it twice.
	 */
	private final List<IXXVMConfigDBGetCallInfo> getters = new LinkedList<>();
	private final IRfNamedElement namedElement;

	public XXVMConfigDBSetValueHolderCallInfo(
			IRfMethodElement methodElement,
			MethodCall mc,
			ParserPath path,
			String packageName, String type, String contextText, String configKey, String configValue,
			GoToInfo contextGoToInfo,
			IRfNamedElement namedElement,
			boolean readOnly,
			boolean traceOn) {
		super(methodElement, mc, path, packageName, type, contextText, configKey, configValue, contextGoToInfo, traceOn);
		this.namedElement = namedElement;
		this.readOnly = readOnly;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@Override
	public void addGetter(IXXVMConfigDBGetCallInfo getter) {
		getters.add(getter);
		getter.bindSetter(this);
	}

	@Override
	public void addToFilterGroups(Map<String, List<IXXVMConfigDBSetGetCallInfo>> target) {
		if (getters.isEmpty()) {
			// Unlike the getter side, this needs both setter labels in the map: a missing label
			// makes get return null, and the add call then throws a NullPointerException.
			target.get(ConfigDBViewFilters.SETTERS_WITHOUT_GETTERS.getLabel()).add(this);
		} else {
			target.get(ConfigDBViewFilters.SETTERS_AND_GETTERS.getLabel()).add(this);
		}
	}

	@Override
	public List<IXXVMConfigDBGetCallInfo> getGetters() {
		// Returns the live list, so changes a caller makes also affect later grouping and XML
		// output.
		return getters;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void appendXML(StringBuilder target, String prefix) {
		XXVMBuilder.appendToSBUtils(target, "\n",
						prefix, "<", "xvm-config-db-set");
		appendAttributes(target);
		XXVMBuilder.appendToSBUtils(target, " ", "is-read-only", "=", "'",
								String.valueOf(readOnly), "'");
		// A null named element gives an empty attribute value; otherwise its element path is
		// escaped for XML.
		XXVMBuilder.appendToSBUtils(target, " ", "named-element", "=", "'",
								namedElement != null ? XXVMBuilder.escapeForXML(
										RfElementPath.path(namedElement).toString()) : "", "'");
		if (getters != null && !getters.isEmpty()) {
			XXVMBuilder.appendToSBUtils(target, ">");
			for (IXXVMConfigDBGetCallInfo getterCallInfo : getters) {
				// For example, a setter written with prefix "\t" passes "\t\t" to each of its
				// getters.
				getterCallInfo.appendXML(target, new StringBuilder(String.valueOf(prefix)).append("\t").toString());
			}
			// The closing tag goes on its own line at the setter's indent, matching the opening
			// tag.
			XXVMBuilder.appendToSBUtils(target, "\n", prefix, "<", "/", "xvm-config-db-set", ">");
		} else {
			XXVMBuilder.appendToSBUtils(target, "/", ">");
		}
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}
}
