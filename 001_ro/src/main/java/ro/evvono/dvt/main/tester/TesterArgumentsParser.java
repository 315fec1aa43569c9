/*
 * Parses and checks the diagram tester's command line on top of the shared argument parser. The
 * constructor registers every accepted option, including each name in the batch diagram option
 * list. After the base checks pass, validate fills the language and diagram kind sets and the
 * selected option set, then writes any layout retry and timeout values into the plugin preference
 * store. Validation stops at the first failing step.
 */
package ro.evvono.dvt.main.tester;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.klay.batch.KLayDiagramBatchConstants;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Argument parser for the diagram tester application.
 *
 */
public class TesterArgumentsParser extends ArgumentsParser {

	// parsed from options
	private Set<LanguageKind> languageKinds = EnumSet.noneOf(LanguageKind.class);
	private Set<KLayDiagramKind> diagramKinds = EnumSet.noneOf(KLayDiagramKind.class);
	/**
	 * Holds the batch diagram options that had a value on the command line. It is filled during
	 * validation, so read it only after validate has returned true.
	 */
	private Set<String> selectedOptions = new HashSet<String>();

	public TesterArgumentsParser() {
		addDefinition(new ArgumentDefinition("-lang", false, true, false, "", ""));

		addDefinition(new ArgumentDefinition("-diagram_top", false, true, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_kind", false, false, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_uml_group", false, false, true, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_uml_config", false, false, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_hdl_selected", false, false, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_hdl_selected_signals", false, false, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_hdl_filters", false, false, false, "", ""));
		
		//layout retries arguments
		addDefinition(new ArgumentDefinition("-diagram_layout_attempts", false, false, false, "", ""));
		addDefinition(new ArgumentDefinition("-diagram_generation_timeout", false, false, false, "", ""));

		// also register every available diagram option
		for (String o : KLayDiagramBatchConstants.genDiagramOptions) {
			// Each batch diagram option is registered under its own name, so
			// collectSelectedOptions can look it up with getFirstValue.
			addDefinition(new ArgumentDefinition(o, false, false, true, "", ""));
		}
	}

	public Set<LanguageKind> getLanguageKinds() {
		return languageKinds;
	}

	public Set<KLayDiagramKind> getDiagramKinds() {
		return diagramKinds;
	}

	@Override
	protected boolean validate() {
		if (!super.validate()) {
			return false;
		}

		// parseLanguages signals failure by returning null, and this step stops validation.
		languageKinds = parseLanguages(getValues("-lang"));
		if (languageKinds == null) {
			return false;
		}

		// Validation fails unless at least one batch diagram option was given, and this check runs
		// before the diagram kinds are read.
		if (!collectSelectedOptions()) {
			return false;
		}

		if (!parseDiagramKinds()) {
			return false;
		}

		if (!applyLayoutSettings()) {
			return false;
		}
		return true;
	}

	/**
	 * Valid diagram kinds names.
	 */
	private static final Set<String> diagramKindNames = Stream.of(KLayDiagramKind.values()).map(KLayDiagramKind::getName)
			.collect(Collectors.toSet());

	/**
	 * 
	 * @return true if all given diagram kinds are valid
	 */
	private boolean parseDiagramKinds() {
		List<String> values = getValues("-diagram_kind");

		// A missing or empty list is logged along with the accepted kind names.
		if (values == null || values.isEmpty()) {
			DVTLogger.INSTANCE.logInvocationError("No diagram kind specified, valid values are " + diagramKindNames);
			return false;
		}

		for (String v : values) {
			try {
				// Each value is upper-cased before the enum lookup, so matching ignores case. A
				// repeated kind adds nothing, because the target is a set.
				diagramKinds.add(KLayDiagramKind.valueOf(v.toUpperCase()));
			}
			catch (IllegalArgumentException e) {
				DVTLogger.INSTANCE.logInvocationError("Unknown diagram kind: " + v);
				return false;
			}
		}

		return true;
	}

	/**
	 * Collect all supported diagram options given on the command line.
	 * 
	 * @return true if at least one option was given
	 */
	private boolean collectSelectedOptions() {
		for (String o : KLayDiagramBatchConstants.genDiagramOptions) {
			// An option counts as selected only if it has a value.
			if (getFirstValue(o) != null) {
				selectedOptions.add(o);
			}
		}

		return hasSelectedOptions();
	}

	public Set<String> getSelectedOptions() {
		return selectedOptions;
	}

	public boolean hasSelectedOptions() {
		return !selectedOptions.isEmpty();
	}
	
	/**
	 * set advanced layout settings if they are passed in as arguments
	 * @return false if the arguments are wrong
	 */
	private boolean applyLayoutSettings() {
		String layoutAttempts = getFirstValue("-diagram_layout_attempts");
		String generationTimeout = getFirstValue("-diagram_generation_timeout");
		try {
		// Values go straight into the preference store. If the attempts value is written and the
		// timeout value then fails to parse, the attempts value stays set.
		if (layoutAttempts != null) {
			DVTPlugin.getInstance().getLsPreferenceStore().setValue(
					"diagram.diagram_layout_retries", Integer.parseInt(layoutAttempts));
		}
		if (generationTimeout != null) {
			DVTPlugin.getInstance().getLsPreferenceStore().setValue(
					"diagram.diagram_generation_timeout", Integer.parseInt(generationTimeout));
		}
		return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
