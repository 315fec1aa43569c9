/*
 * Defines the command-line options the language server accepts and turns requested language names
 * into an ordered set of languages. The constructor registers each option with the inherited
 * ArgumentsParser through addDefinition. applyLoggingAndHeader is overridden with a no-op.
 * parseLanguages accepts only VLOG, VHDL and E and returns them in the inherited LANGUAGE_ORDER.
 * languageBuildConfigs maps each supported language's source id to its file-extension list.
 */
package ro.evvono.dvt.ls;

import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.main.ArgumentsParser;

@SuppressWarnings("nls")
public class LSArgumentsParser extends ArgumentsParser {
	
	public final static String embeddedOption = "-embedded";
	public final static String localOption = "-local";
	public final static String nameOption = "-name";
	public static final String projectPathOption = "-project_path";
	public static final String buildOption = "-build";
	public static final String idOption = "-id";
	public static final String timeoutOption = "-timeout";
	public static final String mapOption = "-map";
	public static final String portRangeStartOption = "-port_range_start";
	public static final String portRangeEndOption = "-port_range_end";
	public static final String lintOption = "-lint";

	
	/**
	 * An unordered set used only for membership checks; parseLanguages imposes the output order
	 * separately.
	 */
	public static final Set<LanguageKind> supportedLanguages = Stream.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E).collect(Collectors.toSet());
	
	/**
	 * The Guava ImmutableMap keeps insertion order and is built once when the class loads; build()
	 * throws if two languages share a SOURCE_ID.
	 */
	public static final Map<String, String[]> languageBuildConfigs = new ImmutableMap.Builder<String, String[]>()
			.put(LanguageKind.VLOG.SOURCE_ID, IBuildConfigParserConstants.verilogExtensions)
			.put(LanguageKind.VHDL.SOURCE_ID, IBuildConfigParserConstants.vhdlExtensions)
			.put(LanguageKind.E.SOURCE_ID, IBuildConfigParserConstants.eExtensions)
			.build();
	
	
	
	/**
	 * Options are registered in the order listed; the last argument of each definition is its help
	 * text.
	 */
	public LSArgumentsParser() {
		this.addDefinition(new ArgumentDefinition("-version", false, false, true, "", "Print version and exit."));
		this.addDefinition(new ArgumentDefinition(embeddedOption, true, false, true, "", "Language server will stop after the first connected client disconnects."));
		this.addDefinition(new ArgumentDefinition(localOption, false, false, true, "", "Language server will bind to the '127.0.0.1' address."));
		this.addDefinition(new ArgumentDefinition(nameOption, false, false, false, false, "name", "Language server's configuration."));
		this.addDefinition(new ArgumentDefinition(buildOption, false, false, false, false, "build config", "Project's build configuration."));
		this.addDefinition(new ArgumentDefinition(projectPathOption, false, false, false, false, "project path", "Project's path."));
		this.addDefinition(new ArgumentDefinition(idOption, true, true, false, false, "id", "Language server's ID."));
		this.addDefinition(new ArgumentDefinition(timeoutOption, true, false, false, "timeout", "The server will wait timeout + 60s for a connection before it kills itself."));
		this.addDefinition(new ArgumentDefinition("-version", true, false, true, "", "Print version and exit."));
		this.addDefinition(new ArgumentDefinition("-lang", false, false, false, "", "Optional. Set the project nature (lang)."));
		this.addDefinition(new ArgumentDefinition(mapOption, false, false, false, "", "Optional. Map folders in the project. Eg: -map a_name=/a/path"));
		this.addDefinition(new ArgumentDefinition(portRangeStartOption, false, false, false, "", "Optional. The start of the port range interval"));
		this.addDefinition(new ArgumentDefinition(portRangeEndOption, false, false, false, "", "Optional. The end of the port range interval"));
		this.addDefinition(new ArgumentDefinition(lintOption, false, false, false, "", "Optional. Linting arguments."));
	}
	
	/**
	 * Replaces the inherited step with a no-op, so parsing the language server's arguments writes
	 * no logging setup or header.
	 */
	@Override
	protected void applyLoggingAndHeader(String lastArgument, String[] arguments) {
		// nothing to be done for LS case
	}
	
	/**
	 * Check all languages in list and remove any duplicates.<br/>
	 * Language order is increased respecting the {@link ArgumentsParser#LANGUAGE_ORDER}.<br/>
	 * @return the valid languages in fixed order, an empty set on an unknown language or null if no language is given
	 */
	@Override
	public Set<LanguageKind> parseLanguages(List<String> langs) {
		// Missing input returns null, which callers can tell apart from the empty set returned for
		// an unknown language.
		if (langs == null || langs.isEmpty()) {
			LSLogger.INSTANCE.fatal("No language provided. (Supported languages: e, vlog, vhdl)");
			return null;
		}
		
		// An EnumSet removes duplicates, so "vlog" given twice is kept once.
		Set<LanguageKind> language = EnumSet.noneOf(LanguageKind.class);
		
		// validate languages
		for (String l : langs) {
			try {
				// Upper-casing lets "vlog" or "Vlog" match VLOG; a name that is not a LanguageKind
				// constant makes valueOf throw, which is handled below.
				LanguageKind lang = LanguageKind.valueOf(l.toUpperCase());
				
				// A valid LanguageKind outside supportedLanguages is rejected with the same
				// message as an unknown name.
				if (supportedLanguages.contains(lang)) {
					language.add(lang);
				} else {
					LSLogger.INSTANCE.fatal("Unknown language: " + l + ". (Supported languages: e, vlog, vhdl)");
					// Stops at the first bad name, discarding any valid languages collected before
					// it.
					return EnumSet.noneOf(LanguageKind.class);
				}
			} catch (IllegalArgumentException iae) {
				LSLogger.INSTANCE.fatal("Unknown language: " + l + ". (Supported languages: e, vlog, vhdl)");
				return EnumSet.noneOf(LanguageKind.class);
			}
		}
		
		// always return languages in fixed order
		Set<LanguageKind> returnedLanguages = new LinkedHashSet<>();
		// Example: if LANGUAGE_ORDER lists VLOG before VHDL, input ["vhdl", "vlog", "vlog"] yields
		// [VLOG, VHDL]. Each language found is removed so that only the unordered leftovers remain
		// for the next step.
		for (LanguageKind lk : LANGUAGE_ORDER) {
			if (language.contains(lk)) {
				returnedLanguages.add(lk);
				language.remove(lk);
			}
		}
		
		// add any languages not defined in the language order
		if (!language.isEmpty()) {
			// Leftovers are appended in EnumSet iteration order, which is the enum's declaration
			// order.
			returnedLanguages.addAll(language);
		}
		
		return returnedLanguages;
	}
}
