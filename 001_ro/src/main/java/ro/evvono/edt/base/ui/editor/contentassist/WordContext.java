/*
 * Holds what content assist knows about the word at the cursor: the partial word, the word before
 * the access symbol, a scope state number and flags for dot, equal, colon and event access plus
 * the extend/like kind. The constructor fills these at once, the setters attach struct candidates,
 * fields to ignore and the when-extend flag afterwards, and getScope maps a scope number to the
 * matching constant's name.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.ArrayList;

public class WordContext {

	public boolean isDotAccess;
	public boolean isEqualAccess;
	public boolean isColonAccess;
	/**
	 * kind of extend/like context the word is part of
	 * 0 = nothing, 1 = extend, 2 = when, 3 = like 
	 * */
	public int isExtendOrLike;
	/**
	 * the word that should be suggested
	 */
	public String currentWord;

	/**
	 * the word before the last "."
	 */
	public String accessedWord;

	/**
	 * the scope for a given word
	 */
	public int scope;
	
	public boolean isEvent;
	
	public ArrayList<String> structCandidates;
	public ArrayList<String> ignoreFields;
	public boolean isWhenExtend;
	
	public static final int STATE_INIT = 0;

	public static final int STATE_WS = 1;

	public static final int STATE_DOT = 2;

	public static final int STATE_LIST = 3;

	public static final int STATE_FIELD = 4;

	public static final int STATE_METHOD = 5;

	public static final int STATE_EQUAL = 6;

	public static final int STATE_CURRENT = 7;

	public static final int STATE_IMPORT = 8;

	public static final int STATE_PACKAGE = 9;

	public static final int STATE_TYPE = 4;
	
	public static final int STATE_COLON = 11;
		
	public final static int NO_EXTEND = 0;
	public final static int EXTEND = 1;
	public final static int WHEN = 2;
	public final static int LIKE = 3;
	
	public WordContext(StringBuilder accessedWord,
			StringBuilder currentWord, int scope, boolean isDotAccess,
			boolean isEqualAccess, boolean isEvent, boolean isColonAccess, int isExtend) {
		// A null builder and an empty one both leave the word null, so null stands for "no word"
		// in either case.
		if (currentWord != null)
			this.currentWord = currentWord.length() == 0 ? null : currentWord.toString();

		if (accessedWord != null)
			this.accessedWord = accessedWord.length() == 0 ? null : accessedWord.toString();

		this.scope = scope;
		this.isDotAccess = isDotAccess;
		this.isEqualAccess = isEqualAccess;
		this.isEvent = isEvent;
		this.isColonAccess = isColonAccess;
		this.isExtendOrLike = isExtend;
	}

	public static String getScope(int scope) {
		// Only 0 to 7 are named here; 8, 9, 11 and any other value return "not implemented".
		switch (scope) {
		case 0:
			return "STATE_INIT";
		case 1:
			return "STATE_WS";
		case 2:
			return "STATE_DOT";
		case 3:
			return "STATE_LIST";
		case 4:
			return "STATE_FIELD";
		case 5:
			return "STATE_METHOD";
		case 6:
			return "STATE_EQUAL";
		case 7:
			return "STATE_CURRENT";
		default:
			return "not implemented";
		}
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up
	 * here.
	 */
	public void setStructCandidates(ArrayList<String> name) {
		structCandidates = name;
	}
	
	public void setFildsIgnore(ArrayList<String> ignoreFields) {
		this.ignoreFields = ignoreFields;
	}

	public void setWhenExtend(boolean whenExtend) {
		isWhenExtend = whenExtend;
	}
}
