/*
 * Supplies the Verilog formatter's settings on top of the shared CFPreferences base, reading
 * stored values from the Verilog plugin's preference store through one lazily created instance. It
 * registers the keywords that get no indentation and the regex definitions used for vertical
 * alignment, and answers fixed capability questions with constants. Comma-separated macro lists
 * from preferences are parsed into sets of names, each prefixed with a backtick.
 * Implicit-semicolon macros are split into plain names and call-style names with a trailing "()".
 * Scope macros go into separate first and second sets. The sets change only when a load method or
 * setter runs, so these must be called again after the preferences change.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFNoIndentDefinition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogFormattingPreferences extends CFPreferences {

	/**
	 * Implicit-semicolon macro names written without parentheses, each stored with a leading
	 * backtick; filled only by loadNames.
	 */
	protected Set<String> plainNames = new HashSet<String>(); 
	/**
	 * Implicit-semicolon names written with a trailing "()", stored with the parentheses removed
	 * and a backtick added, so "foo()" becomes "`foo".
	 */
	protected Set<String> callNames = new HashSet<>();
	
	/**
	 * Filled from the open-scope macro preference by loadFirstNames, or from setFirstNames, in the
	 * same backtick form.
	 */
	protected Set<String> firstNames = new HashSet<>();
	/**
	 * Filled from the close-scope macro preference by loadSecondNames, or from setSecondNames.
	 */
	protected Set<String> secondNames = new HashSet<>();

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test keeps two threads that both saw null from building two instances.
	 */
	public static VlogFormattingPreferences getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new VlogFormattingPreferences();
				}
			}
		}
		return instance;
	}

	/**
	 * Protected, so other code goes through getInstance while subclasses can still extend this
	 * class.
	 */
	protected VlogFormattingPreferences() {
		super();
	}

	private static VlogFormattingPreferences instance;

	private static final Object instanceLock = new Object();

	public Set<String> getPlainNames() {
		return plainNames;
	}

	public Set<String> getCallNames() {
		return callNames;
	}

	public Set<String> getFirstNames() {
		return firstNames;
	}

	public Set<String> getSecondNames() {
		return secondNames;
	}
	
	/**
	 * Both sets are cleared first, so each call replaces the names instead of adding to them.
	 * Example: " foo(), bar , ,baz() " splits into four parts and trims to "foo()", "bar", "" and
	 * "baz()". The blank part is dropped, giving callNames {"`foo", "`baz"} and plainNames
	 * {"`bar"}. A lone "()" has length 2, so it adds nothing.
	 */
	public void loadNames() {
		callNames.clear();
		plainNames.clear();
		String text = getImplicitSemiMacros();
		if (text != null) {
			String[] words = text.split(",");
			if (words != null) {
				for (String theWord : words) {
					if (theWord != null) {
						String word = theWord.trim();
						if (!word.isEmpty()) {
							if (word.endsWith("()")) {
								if (word.length() > 2) {
									callNames.add("`" + word.substring(0, word.length()-2));
								}
							} else {
								plainNames.add("`" + word);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same parsing as loadNames but into a single set, so call-style and plain names are mixed
	 * without parentheses; "m()" and "m" both give "`m", and the set keeps one copy.
	 */
	protected void parseNames(Set<String> target, String text) {
		target.clear();
		if (text != null) {
			String[] words = text.split(",");
			if (words != null) {
				for (String theWord : words) {
					if (theWord != null) {
						String word = theWord.trim();
						if (!word.isEmpty()) {
							if (word.endsWith("()")) {
								if (word.length() > 2) {
									target.add("`" + word.substring(0, word.length()-2));
								}
							} else {
								target.add("`" + word);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * No preference lists keywords to keep blank lines before or after, so these sets stay empty
	 * and the update calls only clear them.
	 */
	protected Set<String> blankLinesBeforeKeywords = new HashSet<>();
	protected Set<String> blankLinesAfterKeywords = new HashSet<>();

	public void updateBlankLinesBefore() {
		blankLinesBeforeKeywords.clear();
	}

	public void updateBlankLinesAfter() {
		blankLinesAfterKeywords.clear();
	}

	public Set<String> getBlankLinesBeforeKeywords() {
		return blankLinesBeforeKeywords;
	}

	public Set<String> getBlankLinesAfterKeywords() {
		return blankLinesAfterKeywords;
	}

	/**
	 * Rereads the open-scope macro preference; firstNames is not refreshed by anything else when
	 * that preference changes.
	 */
	public void loadFirstNames() {
		parseNames(firstNames, getOpenScopeMacros());
	}

	/**
	 * Parses the given text instead of the stored preference and replaces the current contents.
	 */
	public void setFirstNames(String text) {
		parseNames(firstNames, text);
	}

	/**
	 * Rereads the close-scope macro preference into secondNames, clearing the old names first.
	 */
	public void loadSecondNames() {
		parseNames(secondNames, getCloseScopeMacros());
	}

	public void setSecondNames(String text) {
		parseNames(secondNames, text);
	}

	protected VlogPlugin getPlugin() {
		return VlogPlugin.getInstance();
	}

	@Override
	protected IPreferenceStore getStore() {
		// Stored formatting values come from the Verilog plugin's store, the same plugin object
		// getPlugin returns.
		return VlogPlugin.getInstance().getPreferenceStore();
	}

	public String getPreviewCodeFileName() {
		return "FormattingPreviewCode.v";
	}

	public String getPreviewFileExtension() {
		return ".sv";
	}

	@Override
	protected void initNoIndentDefinitions() {
		// The base setup runs first, so these Verilog keywords are added on top of its
		// definitions.
		super.initNoIndentDefinitions();

		// no indent definitions, keywords sorted alphabetically
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(new String[] { "module", "macromodule", "checker", "primitive", "package", "function",
				"task", "class", "property", "generate", "specify", "clocking", "config", "table", "program",
				"interface", "case", "casez", "casex", "randcase", "group", "covergroup", "sequence", "randsequence",
				"fork", "assign", "assert", "assume", "cover" }));

		// Sorting only fixes the insertion order; each keyword is still registered under its own
		// text.
		Collections.sort(list);

		for (String keyword : list) {
			noIndentDefinitions.put(keyword, new CFNoIndentDefinition(keyword));
		}
	}

	@Override
	protected void initVRegExDefinitions() {
		// The base definitions are set up first. Each Verilog definition is then registered under
		// the text its getStartText returns. Most constructs are added twice, once with false and
		// once with true, while the by-name connection, consecutive define and field macro
		// definitions are added once.
		super.initVRegExDefinitions();

		CFVRegExBaseDefinition vregExDef;

		vregExDef = new VlogCFVRegExDefinitionModulePortDeclaration(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionModulePortDeclaration(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionModuleSignalDeclaration(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionModuleSignalDeclaration(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionInterfacePortDeclarations(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionInterfacePortDeclarations(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionInterfaceSignalDeclarations(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionInterfaceSignalDeclarations(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionByNamePortConnections();
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionFunctionDeclaration(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionFunctionDeclaration(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionClassDeclaration(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionClassDeclaration(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionClassVariableDeclarations(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionClassVariableDeclarations(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionFunctionVariableDeclarations(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionFunctionVariableDeclarations(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionConsecutiveDefines();
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionXVMFieldMacros();
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);
		
		vregExDef = new VlogCFVRegExDefinitionLibraryPackageParameterDeclaration(false);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);

		vregExDef = new VlogCFVRegExDefinitionLibraryPackageParameterDeclaration(true);
		vRegExDefinitions.put(vregExDef.getStartText(), vregExDef);
	}

	/**
	 * Label for the optional begin setting, with the keyword shown in quotes.
	 */
	public String getOptionalBeginLabel() {
		return "Optional \"begin\"";
	}

	/**
	 * Each capability flag is a constant; among them only case indentation and semicolon spacing
	 * are turned off for Verilog.
	 */
	public boolean supportsOptionalBegin() {
		return true;
	}

	public boolean supportsBeginOnNextLine() {
		return true;
	}

	public boolean supportsIndentation() {
		return true;
	}

	public boolean supportsAlignment() {
		return true;
	}

	public boolean supportsCaseIndentation() {
		return false;
	}

	public boolean supportsEndLabels() {
		return true;
	}

	public boolean supportsPortAlignment() {
		return true;
	}

	public boolean supportsSignalAlignment() {
		return true;
	}

	public boolean supportsConnectionAlignment() {
		return true;
	}

	public boolean supportsDeclarationAlignment() {
		return true;
	}

	public boolean supportsDefineAlignment() {
		return true;
	}

	public boolean supportsMacroScopes() {
		return true;
	}

	public boolean supportsImplicitSemicolonMacros() {
		return true;
	}

	public boolean supportsSpacing() {
		return true;
	}

	public boolean supportsParenthesesSpacing() {
		return true;
	}

	public boolean supportsOperatorSpacing() {
		return true;
	}

	public boolean supportsCommaSpacing() {
		return true;
	}

	public boolean supportsSemicolonSpacing() {
		return false;
	}

	public boolean supportsLineWrapping() {
		return true;
	}

	public boolean supportsBlankLines() {
		return true;
	}

	/**
	 * Returns the same object as getPlugin, typed as a general UI plugin.
	 */
	protected AbstractUIPlugin getUIPlugin() {
		return getPlugin();
	}

	@Override
	public String getFormatterId() {
		// Fixed identifier, display name and language key for this formatter.
		return "vlog";
	}

	@Override
	public String getFormatterName() {
		return "Verilog Formatter";
	}

	@Override
	public String getLanguageKey() {
		return "vlogLanguage";
	}

	/**
	 * Verilog has every formatting feature of the base (its preference initializer gives each one a
	 * default), so all of them are enabled.
	 */
	@Override
	public boolean isAddBeforeEnabled() {
		return true;
	}

	@Override
	public boolean isRemoveNlEnabled() {
		return true;
	}

	@Override
	public boolean isCapitalizationEnabled() {
		return true;
	}

	@Override
	public boolean isBeginStyleEnabled() {
		return true;
	}

	@Override
	public boolean isElseStyleEnabled() {
		return true;
	}

	@Override
	public boolean isParamsStyleEnabled() {
		return true;
	}

	@Override
	public boolean isPreprocStyleEnabled() {
		return true;
	}

	@Override
	public boolean isMultilineCommentsEnabled() {
		return true;
	}

	@Override
	public boolean isAssignsSkipEnabled() {
		return true;
	}

	@Override
	public boolean isMlMacroSkipEnabled() {
		return true;
	}

	@Override
	public boolean isImplicitSemiEnabled() {
		return true;
	}

	@Override
	public boolean isImplicitSemiMacrosEnabled() {
		return true;
	}

	@Override
	public boolean isScopeMacrosEnabled() {
		return true;
	}

	@Override
	public boolean isCommentIndentEnabled() {
		return true;
	}

	@Override
	public boolean isStatementIndentEnabled() {
		return true;
	}

	@Override
	public boolean isBlockAlignEnabled() {
		return true;
	}

	@Override
	public boolean isParenAlignSupported() {
		// The alignment capabilities from here down are also switched on unconditionally.
		return true;
	}

	@Override
	public boolean isCurlyAlignSupported() {
		return true;
	}

	@Override
	public boolean isVregexCompactSupported() {
		return true;
	}

	@Override
	public boolean isAlignSupported() {
		return true;
	}

}
