package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;

/**
 * A history item of the Verification Hierarchy View, identifying a struct by its project, package and full name.
 */
public class VHHistoryItem extends HistoryItem {

	private FullName structFullName;

	private String projectName;

	private String packageName;

	private LanguageKind languageKind;

	private VHHistoryItem( String projectName, String text, FullName structFullName, LanguageKind languageKind ) {
		// The superclass text has the form "[project] package::determinant.name";
		// parseHistoryItem(String, String, LanguageKind) reads back the part after "[project] ".
		super( "[" + projectName + "] " + text + "::" + structFullName );
		this.projectName = projectName;
		this.packageName = text;
		this.structFullName = structFullName;
		this.languageKind = languageKind;
	}

	/**
	 * Access method.
	 *
	 * @param projectName
	 *            an identifier of the project
	 * @param historyText
	 *            which follows the "[<project name>] " delimiter
	 * @param languageKind
	 *            the language of the element
	 * @return a new history item for the Verification Hierarchy View, parsed from the given text. <code>null</code>
	 *         if any of the texts is null or the split fails
	 */
	public static HistoryItem parseHistoryItem( String projectName, String historyText, LanguageKind languageKind ) {

		if ( projectName == null || historyText == null ) {
			return null;
		}

		// The text must hold exactly one "::". For example, "pkg::A B.foo" splits into "pkg" and
		// "A B.foo"; "a::b::c" is rejected.
		String[] parts = DVTStringUtil.splitLiteral( "::", historyText );
		if ( parts.length != 2 ) {
			DVTLogger.INSTANCE.logInfo( "Unexpected history item for the Verification Hierarchy View: [" + projectName
			        + "] " + historyText );
			return null;
		}

		String packageName = parts[0];
		// The text after "::" must hold exactly one ".", so the determinant words and the struct
		// name may not contain dots themselves.
		parts = DVTStringUtil.splitLiteral( ".", parts[1] );
		if ( parts.length != 2 ) {
			DVTLogger.INSTANCE.logInfo( "Unexpected history item for the Verification Hierarchy View: [" + projectName
			        + "] " + historyText );
			return null;
		}

		// The determinant words are separated by spaces, so "A B.foo" gives name "foo" with
		// determinant words {"A", "B"}.
		FullName structFullName = new FullName( parts[1], new Determinant( DVTStringUtil.splitLiteral( " ", parts[0] ) ) );

		// This resolves to the FullName overload, which adds the null checks on the parsed parts.
		return parseHistoryItem( projectName, packageName, structFullName, languageKind );
	}

	/**
	 * Access method.
	 *
	 * @param projectName
	 *            an identifier of the project
	 * @param text
	 *            the package name
	 * @param structFullName
	 *            the element's name
	 * @param languageKind
	 *            the language of the element
	 * @return a new history item for the Verification Hierarchy View. null if any of the project name, text or
	 *         struct name is null.
	 */
	public static VHHistoryItem parseHistoryItem( String projectName, String text, FullName structFullName,
	        LanguageKind languageKind ) {

		if ( projectName == null || text == null || structFullName == null ) {
			return null;
		}

		return new VHHistoryItem( projectName, text, structFullName, languageKind );
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.actions.history.HistoryItem#getLanguage()
	 */
	@Override
	public LanguageKind getLanguage() {
		return languageKind;
	}

	/**
	 * @return a type - possibly a struct element, and its actual expanding determinant
	 */
	public FullName getStructFullName() {
		return structFullName;
	}

	/**
	 * @return the name of the associated project
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @return the package name of the history item
	 */
	public String getPackageName() {
		return packageName;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.actions.history.HistoryItem#getElementName()
	 */
	@Override
	public String getElementName() {
		return this.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object item ) {

		if ( item instanceof VHHistoryItem ) {
			VHHistoryItem hierarchyItem = (VHHistoryItem) item;
			// The language kind is left out of equality, so two items that differ only by language
			// are equal.
			if ( projectName.equals( hierarchyItem.projectName ) && packageName.equals( hierarchyItem.getPackageName() )
			        && structFullName.equals( hierarchyItem.structFullName ) ) {
				return true;
			}
			return false;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash equality still needs the superclass hash to agree for equal items, because that
		// hash is added to the sum.
		return super.hashCode() + projectName.hashCode() + packageName.hashCode() + structFullName.hashCode();
	}

	@Override
	public String toString() {
		// This rebuilds the same "package::determinant.name" text that parseHistoryItem splits, so
		// a round trip works only while the determinant prints its words space-separated.
		return packageName + "::" + structFullName.getDeterminant().toString() + "." + structFullName.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.ui.actions.history.HistoryItem#getProject()
	 */
	@Override
	public IProject getProject() {
		if ( projectName == null ) {
			return null;
		}
		// The project is looked up by name on every call and is not cached.
		return Utils.getBatchProjectFor( projectName );
	}
}
