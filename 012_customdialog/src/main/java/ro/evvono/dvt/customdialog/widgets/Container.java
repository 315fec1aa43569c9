package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;
import com.swtxml.util.parser.KeyValueParser;
import com.swtxml.util.parser.Strictness;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.customdialog.DVTCustomDialog;
import ro.evvono.dvt.customdialog.model.XPath;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Implements a Container component which allows to assign XPath based enabler
 * conditions to children components and custom interpreted code at runtime.
 */
public class Container extends DVTWidget {
	/**
	 * Name of the script function called after a snapshot load; the container script must define
	 * it or the call is logged as an error.
	 */
	private static final String SNAPSHOT_LOADED = "snapshotLoaded";
	/**
	 * Name under which this container is visible to its script.
	 */
	private static final String CONTAINER = "container";

	/**
	 * Quote string values from combo to this character
	 */
	public static final String QUOTE_WITH = "quoteWith";

	/**
	 * ON value for checkbox
	 */
	public static final String CHECKBOX_ON_VALUE = "checkboxOnValue";

	/**
	 * OFF value for checkbox
	 */
	public static final String CHECKBOX_OFF_VALUE = "checkboxOffValue";

	/**
	 * When providers for files and dirs handle multiple selections, this is used to
	 * join the selected files
	 */
	public static final String LIST_SEPARATOR = "listSeparator";

	/**
	 * Parameter for controls that have the empty string as value
	 */
	public static final String NO_ID_FOR_EMPTY_VALUES = "noIdForEmptyValues";

	/**
	 * Parameter for showing value changes in the container's title
	 */
	public static final String SHOW_IN_TITLE = "showInTitle";

	/**
	 * Used when loading values of the elements
	 */
	public static final String SNAPSHOT_FILE_LOCATION = "snapshotFileLocation";

	/**
	 * Matches the "== value" part that follows an XPath in an enabler expression
	 */
	private static final Pattern ENABLER_VALUE_PATTERN = Pattern
			.compile("\\s*==\\s*\\w*\\s*");

	/**
	 * Fallback values used when no enclosing container sets a parameter; only the list separator
	 * has one.
	 */
	private static final Map<String, String> fDefaults = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(LIST_SEPARATOR, ";");
		}
	};

	/**
	 * Insertion order matches the order of XPaths in the expression, which computeEnablement needs
	 * to copy the text between them in sequence.
	 */
	private LinkedHashMap<StartEnd, Widget> fEnablers;
	private ScriptEngine fScriptEngine;
	private Tag fTag;
	private String fValue;
	private String fParameters;
	private String fEnablerExpression;

	public Container(final Composite parent, final int style) {
		super(parent, style);
	}

	@Override
	public void init(final Tag tag) {
		fTag = tag;
		initCode();
		initEnablers();
		installEnablementListeners();
		updateEnablement();
	}

	private void initEnablers() {
		if (fEnablerExpression == null) {
			return;
		}

		fEnablers = new LinkedHashMap<>();
		Matcher xPathMatcher = XPath.XPATH_PATTERN.matcher(fEnablerExpression);
		while (xPathMatcher.find()) {
			String enablerPath = xPathMatcher.group(0);
			Widget widget = getWidget(enablerPath);
			if (widget == null) {
				// Stops parsing at the first XPath that resolves to no widget, so later XPaths in
				// the expression are ignored.
				return;
			}

			// Buttons use the XPath alone as a boolean; Combo and Text need a following "==
			// value", else they are skipped.
			int end = -1;
			if (widget instanceof Button) {
				end = xPathMatcher.end();
			}

			if (widget instanceof Combo || widget instanceof Text) {
				end = getEndOfTextEntry(xPathMatcher.end());
			}

			if (end == -1) {
				continue;
			}
			fEnablers.put(new StartEnd(xPathMatcher.start(), end), widget);
		}
	}

	/**
	 * Returns the absolute end of the "== value" part after the XPath, or -1 when none follows;
	 * for " == on" after offset 10 it returns 16.
	 */
	private int getEndOfTextEntry(final int end) {
		Matcher matcher = ENABLER_VALUE_PATTERN
				.matcher(fEnablerExpression.substring(end));
		if (matcher.find()) {
			return end + matcher.end();
		} else {
			return -1;
		}
	}

	private void initCode() {
		String code = fTag.getCharacters();
		if (code == null || code.trim().isEmpty()) {
			return;
		}

		ScriptEngineManager manager = new ScriptEngineManager();
		// Without a Rhino engine the embedded code is silently skipped.
		fScriptEngine = manager.getEngineByName("rhino");
		if (fScriptEngine == null) {
			return;
		}

		try {
			fScriptEngine.put(CONTAINER, this);
			fScriptEngine.eval(code);
			logExecution(code);
		} catch (ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Add listeners to children which may trigger other components get enabled
	 */
	private void installEnablementListeners() {
		if (fEnablers == null) {
			return;
		}

		SelectionListener selectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateEnablement();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				widgetSelected(e);
			}
		};

		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				updateEnablement();
			}
		};

		// Buttons and combos update on selection, text fields on every edit.
		for (Widget widget : fEnablers.values()) {
			if (widget instanceof Button) {
				((Button) widget).addSelectionListener(selectionListener);
			}
			if (widget instanceof Combo) {
				((Combo) widget).addSelectionListener(selectionListener);
			}
			if (widget instanceof Text) {
				((Text) widget).addModifyListener(modifyListener);
			}
		}
	}

	/**
	 * Invoked when a snapshot file has been loaded
	 */
	public void snapshotLoaded() {
		if (fEnablerExpression != null) {
			updateEnablement();
		}

		if (fScriptEngine == null) {
			return;
		}
		String script = SNAPSHOT_LOADED + "();";
		try {
			logExecution(script);
			fScriptEngine.eval(script);
		} catch (ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void updateEnablement() {
		if (fEnablers == null) {
			return;
		}

		try {
			setEnabledRecursively(this, computeEnablement());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Replaces each enabler's span with true or false and evaluates the rest as a script; for
	 * "/a/b && /c == x" with b checked and c showing "x" this evaluates "true && true". No
	 * enablers, a missing engine, a non-Boolean result or a script error all yield enabled.
	 */
	private boolean computeEnablement() throws Exception {
		StringBuilder expression = new StringBuilder();

		int currentIndex = 0;
		for (Map.Entry<StartEnd, Widget> entry : fEnablers.entrySet()) {
			StartEnd startEnd = entry.getKey();
			Widget widget = entry.getValue();

			if (widget instanceof Button) {
				expression.append(fEnablerExpression.substring(currentIndex,
						startEnd.start));
				expression.append(((Button) widget).getSelection());
			}

			if (widget instanceof Combo) {
				expression.append(fEnablerExpression.substring(currentIndex,
						startEnd.start));
				int selectionIndex = ((Combo) widget).getSelectionIndex();
				// An unselected combo or empty text makes its term false.
				if (selectionIndex == -1) {
					expression.append(false);
					currentIndex = startEnd.end;
					continue;
				}

				String item = ((Combo) widget).getItem(selectionIndex);
				if (item == null) {
					expression.append(false);
					currentIndex = startEnd.end;
					continue;
				}

				String enablerValue = getEnablerValue(startEnd.start,
						startEnd.end);
				expression.append(item.equals(enablerValue));
			}

			if (widget instanceof Text) {
				expression.append(fEnablerExpression.substring(currentIndex,
						startEnd.start));
				String item = ((Text) widget).getText();
				if (item == null || item.isEmpty()) {
					expression.append(false);
					currentIndex = startEnd.end;
					continue;
				}

				String enablerValue = getEnablerValue(startEnd.start,
						startEnd.end);
				expression.append(item.equals(enablerValue));
			}

			currentIndex = startEnd.end;
		}

		if (expression.length() == 0) {
			return true;
		}

		expression.append(fEnablerExpression.substring(currentIndex,
				fEnablerExpression.length()));

		ScriptEngine scriptEngine = new ScriptEngineManager()
				.getEngineByName("rhino");
		if (scriptEngine == null) {
			return true;
		}
		try {
			logExecution(expression.toString());
			Object resultObject = scriptEngine.eval(expression.toString());
			if (!(resultObject instanceof Boolean)) {
				return true;
			}
			return (Boolean) resultObject;
		} catch (ScriptException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	private String getEnablerValue(final int start, final int stop) {
		String entry = fEnablerExpression.substring(start, stop);
		String[] split = entry.split("==");
		// Returns null when the span does not contain exactly one "==", so the comparison is
		// false.
		if (split.length != 2) {
			return null;
		}

		// Remove any leading or trailing white spaces
		return split[1].trim();
	}

	private void logExecution(final String expression) {
		if (expression == null) {
			return;
		}
		StringBuilder linified = new StringBuilder("Custom Dialog executing:\n");
		String[] lines = expression.split("\n");
		// Line numbers are right-aligned to three columns in the log.
		for (int i = 0; i < lines.length; i++) {
			linified.append(String.format("%3d", i + 1)).append("    ")
					.append(lines[i]).append("\n");
		}
		DVTLogger.INSTANCE.logInfo(linified.toString());
	}

	@Override
	public void setValue(final String value) {
		fValue = value;
	}

	@Override
	public String getValue() {
		return fValue;
	}

	@Override
	public void setStringRepresentation(final String value) {
		setValue(value);
	}

	@Override
	public String getStringRepresentation() {
		return getValue();
	}

	public void setParameters(final String parameters) {
		fParameters = parameters;
	}

	public String getParameters() {
		return fParameters;
	}

	public void setEnabler(final String enabler) {
		fEnablerExpression = enabler;
	}

	public String getEnabler() {
		return fEnablerExpression;
	}

	private void setEnabledRecursively(final Control control,
			final boolean enabled) {
		control.setEnabled(enabled);

		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledRecursively(child, enabled);
			}
		}
	}

	/**
	 * For the given xpath return the widget from the current dialog
	 *
	 * @param xPath
	 * @return The widget or null if not found
	 */
	public Widget getWidget(final String xPath) {
		DVTCustomDialog dialog = getDialog();
		if (dialog == null) {
			return null;
		}

		Tag root = dialog.getRoot();
		if (root == null) {
			return null;
		}

		XPath xpath = XPath.from(root, xPath);
		if (xpath == null) {
			return null;
		}

		// The widget comes from the last XPath segment; a segment with no tag means not found.
		XPath.Segment lastSegment = xpath.segments.get(xpath.segments.size() - 1);
		if (lastSegment.tag == null) {
			return null;
		}

		return lastSegment.tag.adaptTo(Widget.class);
	}

	/**
	 * Sets this container and all its children to be enabled or disabled.
	 *
	 * @param enabled
	 */
	public void setEnabledRecursively(final boolean enabled) {
		setEnabledRecursively(this, enabled);
	}

	/**
	 * Return the default value for a string parameter
	 *
	 * @param name The name of the parameter
	 * @return The default value
	 */
	public static Object getDefaultParameter(final String name) {
		return fDefaults.get(name);
	}

	/**
	 * Get the parameter from this container
	 *
	 * @param name The param name
	 * @return The parameter value
	 */
	public String getOwnParameter(final String name) {
		if (fParameters == null) {
			return null;
		}

		// The parameter string is parsed again on every lookup.
		return KeyValueParser.parse(fParameters, Strictness.NICE, false)
				.get(name);
	}

	/**
	 * Parse a string parameter from tag's parents
	 *
	 *
	 * @param tag  The tag
	 * @param name The parameter's name
	 * @return The string parameter, or default if any container parent does not
	 *         have it set
	 */
	public static String getStringParameter(final Tag tag, final String name) {
		// Walks up from the tag, skipping it, and takes the value from the nearest enclosing
		// container that sets it; otherwise the default, or null.
		String result = fDefaults.get(name);
		Tag parent = tag;
		while ((parent = parent.getParent()) != null) {
			if (!(parent.adaptTo(Widget.class) instanceof Container)) {
				continue;
			}
			if (((Container) parent.adaptTo(Widget.class)).getOwnParameter(
					name) == null) {
				continue;
			}
			result = ((Container) parent.adaptTo(Widget.class))
					.getOwnParameter(name);
			break;
		}
		return result;
	}

	/**
	 * Parse a string parameter from all the controls's parents
	 *
	 * @param control The control
	 * @param name    The parameter's name
	 * @return The string parameter, or default if any container parent does not
	 *         have it set
	 */
	public static String getStringParameter(final Control control,
			final String name) {
		String result = fDefaults.get(name);
		Control parent = control;
		// Same search as for tags but over the SWT parent chain.
		while ((parent = parent.getParent()) != null) {
			if (!(parent instanceof Container)) {
				continue;
			}
			if (((Container) parent).getOwnParameter(name) == null) {
				continue;
			}
			result = ((Container) parent).getOwnParameter(name);
			break;
		}
		return result;
	}

	/**
	 * Parse a boolean parameter from all tag parents
	 *
	 * @param tag  The tag
	 * @param name The parameter's name
	 * @return The boolean parameter from the containing control, or default (false)
	 *         if any container parent does not have it set
	 */
	public static Boolean getBooleanParameter(final Tag tag, final String name) {
		// Missing parameters and any text other than "true", ignoring case, give false.
		return Boolean.parseBoolean(getStringParameter(tag, name));
	}

	/**
	 * Parse a boolean parameter from all controls' parents
	 *
	 * @param control The control
	 * @param name    The parameter's name
	 * @return The boolean parameter from the containing control, or default (false)
	 *         if any container parent does not have it set
	 */
	public static Boolean getBooleanParameter(final Control control,
			final String name) {
		return Boolean.parseBoolean(getStringParameter(control, name));
	}

	/**
	 * Mapping from cursor position in <code>fEnablerExpression</code> to the
	 * corresponding component. Start is the start cursor position in
	 * <code>fEnablerExpression</code>. End is the end cursor position in
	 * <code>fEnablerExpression</code>.
	 */
	private static class StartEnd {
		int start;
		int end;

		public StartEnd(final int start, final int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public String toString() {
			return "StartEnd [start=" + start + ", end=" + end + "]";
		}
	}
}
