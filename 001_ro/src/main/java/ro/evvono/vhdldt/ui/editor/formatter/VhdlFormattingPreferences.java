package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFNoIndentDefinition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Singleton class holding information about the keywords considered in the
 * preference page code conversions.
 *
 * In this class will be loaded all the keywords from the preferences box.
 */
public class VhdlFormattingPreferences extends CFPreferences {


	//  ==========  ATTRIBUTES  ==========

	/**
	 * The keywords that appear in the preferences box.
	 */
	private Set<String> keywords = new HashSet<String>();
	
	/**
	 * The literals that are considered preprocessor directives or words.
	 */
	private Set<String> preprocessorWords = new HashSet<String>();

    /**
     * Words that are entered with a one-character prefix in the preference
     * window; only the part after the prefix is stored here.
     */
    private Set<String> prefixedWords = new HashSet<String>();



    //  ==========  INSTANCE STUFF  ==========

    /**
     * The single instance of the class that is used by the multiple threads
     * available.
     */
    private static volatile VhdlFormattingPreferences instance;

    /**
     * The object used for synchronization when creating the instance.
     */
    private static final Object instanceLock = new Object();


    /**
     * Returns the single instance of this class that exists in the system.
     */
    public static VhdlFormattingPreferences getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VhdlFormattingPreferences();
                }
            }
        }

        return instance;
    }

    /**
     * The protected constructor of the class.
     */
    protected VhdlFormattingPreferences() {
        // nothing to initialize
    }



    //  ==========  GETTERS AND SETTERS  ==========

    /**
     * Returns the keywords added in the preferences box. Note that these
     * are not all the keywords in a file, but just the ones appearing in
     * the preference window.
     */
    public Set<String> getKeywords() {
    	return this.keywords;
    }
    
    /**
	 * Returns the words and literals that are considered preprocessor directives in the preference window.
	 * Note that these are not all the words in a file, but just the ones appearing in the preference window.
	 */
	public Set<String> getPreprocessorWords() {
		return this.preprocessorWords;
	}

    /**
	 * Returns the prefixed words from the preference page, without their prefix.
	 */
	public Set<String> getPrefixedWords() {
		return this.prefixedWords;
	}

	/**
     * Loads the keywords from the preferences box.
     */
    public void loadKeywords() {
        // Each load replaces the previous contents; null entries from the preference store are
        // skipped.
        keywords.clear();
        // The returned set is the live field, so callers see these reloads in place.
        for (String keyword : PrefConst.getKeywords()) {
            if (keyword != null) {
            	keywords.add(keyword);
            }
        }
    }
    
    /**
     * Loads the preprocessor directives from the preferences box.
     */
    public void loadPreprocessorWords() {
    	// Cleared first so words removed in the preference page do not linger.
    	preprocessorWords.clear();
		for (String preprocessorWord : PrefConst.getTypes()) {
			if (preprocessorWord != null) {
				preprocessorWords.add(preprocessorWord);
			}
		}
    }

    /**
     * Rebuilds the prefixed word set from the preference page, storing each entry without its
     * first character.
     */
    public void loadPrefixedWords() {
    	prefixedWords.clear();
		for (String itemWithPrefix : PrefConst.getAttributes()) {
			// Entries of one character or less are skipped, since nothing would remain after the
			// prefix; for example "#if" is stored as "if".
			if (itemWithPrefix != null && itemWithPrefix.length() > 1) {
				// drop the first character (the prefix)
				prefixedWords.add(itemWithPrefix.substring(1, itemWithPrefix.length()));
			}
		}
	}

    protected VhdlPlugin getPlugin() {
    	return VhdlPlugin.getInstance();
    }

    @Override
    protected IPreferenceStore getStore() {
        return VhdlPlugin.getInstance().getPreferenceStore();
    }
    
	public String getPreviewFileName() {
		return "FormattingPreviewCode.vhd";
	}
    
	public String getFileExtension() {
		return ".vhd";
	}
    
    @Override
    protected void initNoIndentDefinitions() {
		super.initNoIndentDefinitions();
	
		// These VHDL block keywords get a no-indent definition added on top of the base ones.
		List<String> sortedKeywords = new ArrayList<String>();
		sortedKeywords.addAll(Arrays.asList("architecture", "process", "generate", "package", "block",
										    "component", "configuration", "for", "entity", "loop",
									 	    "function", "procedure", "protected", "record", "case" ));
		// add keywords in alphabetical order
		Collections.sort(sortedKeywords);
		
		for(String keyword : sortedKeywords) {
			noIndentDefinitions.put(keyword, new CFNoIndentDefinition(keyword));
		}
	}
    
    @Override
	protected void initVRegExDefinitions() {
		super.initVRegExDefinitions();
		CFVRegExBaseDefinition signalConstantVariableRegEx = new VhdlCFVRegExDefinitionSignalConstantVariableDeclarations();
		// Each definition is keyed by its start text, so a later definition with the same start
		// text replaces an earlier one.
		vRegExDefinitions.put(signalConstantVariableRegEx.getStartText(), signalConstantVariableRegEx);
		
		CFVRegExBaseDefinition portRegEx = new VhdlCFVRegExDefinitionPortDeclarations();
		vRegExDefinitions.put(portRegEx.getStartText(), portRegEx);
	
		CFVRegExBaseDefinition signalRegEx = new VhdlCFVRegExDefinitionSignalDeclarations();
		vRegExDefinitions.put(signalRegEx.getStartText(), signalRegEx);
		
		CFVRegExBaseDefinition constantRegEx = new VhdlCFVRegExDefinitionConstantDeclarations();
		vRegExDefinitions.put(constantRegEx.getStartText(), constantRegEx);
		
		CFVRegExBaseDefinition variableRegEx = new VhdlCFVRegExDefinitionVariableDeclarations();
		vRegExDefinitions.put(variableRegEx.getStartText(), variableRegEx);
		
		CFVRegExBaseDefinition recordRegEx = new VhdlCFVRegExDefinitionRecordDeclarations();
		vRegExDefinitions.put(recordRegEx.getStartText(), recordRegEx);
	}
    
	public String getThenKeyword() {
		return "then";
	}

	public boolean isBraceBlockSupported() {
		// VHDL blocks close with begin/end keywords, not braces.
		return false;
	}

	public boolean isCaseSensitive() {
		// VHDL is case-insensitive, so keyword matching must ignore case.
		return false;
	}

	public boolean isThenKeywordUsed() {
		return true;
	}

	@Override
	public boolean isBeginStyleEnabled() {
		return true;
	}
	public boolean isTernaryOperatorSupported() {
		return false;
	}

	public boolean isNamedAssociationSupported() {
		return true;
	}

	public boolean isMacroSupported() {
		return false;
	}
	
	public boolean isLabelSupported() {
		return true;
	}
	public boolean isClassSupported() {
		return false;
	}
	public boolean isConstraintBlockSupported() {
		return false;
	}
	public boolean isCovergroupSupported() {
		return false;
	}
	public boolean isForkJoinSupported() {
		return false;
	}
	public boolean isSequenceBlockSupported() {
		return false;
	}
	public boolean isTaskSupported() {
		return false;
	}
	public boolean isSemicolonTerminated() {
		return true;
	}
	public boolean isModuleSupported() {
		return false;
	}
	public boolean isModportSupported() {
		return false;
	}
	public boolean isAnnotationSupported() {
		return false;
	}
	public boolean isTemplateSupported() {
		return false;
	}
	public boolean isDecoratorSupported() {
		return false;
	}
	protected AbstractUIPlugin getUIPlugin() {
		// The UI plugin is the VHDL plugin returned by getPlugin.
		return getPlugin();
	}

	@Override
	public String getFormatterId() {
		return "vhdl";
	}

	@Override
	public String getFormatterName() {
		return "VHDL Formatter";
	}

	@Override
	public String getLanguageKey() {
		return "vhdlLanguage";
	}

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
		// keywords, types and attributes are recased because the language ignores case
		return !isCaseSensitive();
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
		return isMacroSupported();
	}

	@Override
	public boolean isMultilineCommentsEnabled() {
		return true;
	}

	@Override
	public boolean isAssignsSkipEnabled() {
		return false;
	}

	@Override
	public boolean isMlMacroSkipEnabled() {
		return isMacroSupported();
	}

	@Override
	public boolean isImplicitSemiEnabled() {
		return isMacroSupported();
	}

	@Override
	public boolean isImplicitSemiMacrosEnabled() {
		return isMacroSupported();
	}

	@Override
	public boolean isScopeMacrosEnabled() {
		return isMacroSupported();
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
		return true;
	}

	@Override
	public boolean isCurlyAlignSupported() {
		return isBraceBlockSupported();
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
