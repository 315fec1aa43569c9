/*
 * Describes a request to refresh a view for one project, view kind and language, stored as a
 * history entry. Two families of constructors exist. One identifies the subject by element name
 * and element object, optionally with an alias. The other, for E requests, uses source path,
 * scope, target and the strict-match and selected flags. Equality and hashing switch on the
 * language: E and SLN compare source path, scope, target and history text, and any other language
 * compares element name and element. The many mutable attributes further down are set after
 * construction and play no part in identity.
 */
package ro.evvono.dvt.ui.views;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;

public class UpdateViewEvent extends HistoryItem {

	/**
	 * View kinds are compared as plain ints in equals and added directly into the hash; nothing
	 * here combines them as flags.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_SIMPLE = 1;
	public static final int KIND_DETAILED = 2;
	public static final int KIND_EXTENDED = 4;
	public static final int KIND_SPECIAL = 5;
	public static final int KIND_LIMITED = 6;

	/**
	 * The project is kept by name and resolved again on each getProject call.
	 */
	private final String projectName;
	private final LanguageKind language;
	private final int viewKind;
	private final String elementName;
	private Object element;

	// for E
	private String sourcePath;

	private final Object scope;
	private final Object target;
	private final boolean strictMatch;

	//for E
	private Object auxiliary;

	private Object resultData;

	private ParserPath parserPath;
	private final String alias;
	private boolean selected;
	private int priority;

	private String detail;
	private int sortOrder;
	
	private int depth;
	private Object extra;

	/**
	 * Element-based constructor: the E-specific fields and the alias are cleared, so for non-E
	 * languages identity rests on elementName and element.
	 */
	public UpdateViewEvent(String label, String projectName, int viewKind, String elementName, Object element,
			LanguageKind language, int priority) {
		super(label);
		this.projectName = projectName;
		this.viewKind = viewKind;
		this.language = language;
		this.elementName = elementName;
		this.setElement(element);
		this.priority = priority;

		this.sourcePath = null;
		this.scope = null;
		this.target = null;
		this.strictMatch = false;
		this.selected = false;
		this.alias = null;
		this.resultData = null;
	}

	/**
	 * Constructor for E update view event
	 * 
	 * @param label
	 * @param projectName
	 * @param viewKind
	 * @param sourcePath
	 * @param scope
	 * @param target
	 * @param strictMatch
	 * @param selected
	 * @param language
	 */
	public UpdateViewEvent(String label, String projectName, int viewKind, String sourcePath, Object scope,
			Object target, boolean strictMatch, boolean selected, LanguageKind language, int priority, Object extra) {
		super(label);
		this.projectName = projectName;
		this.viewKind = viewKind;
		this.language = language;
		// Element name and element stay null here. For E or SLN these events differ by source
		// path, scope, target and text, but under any other language two of them with the same
		// project and kind compare equal.
		this.elementName = null;
		this.setElement((Object) null);
		this.priority = priority;

		this.sourcePath = sourcePath;
		this.scope = scope;
		this.target = target;
		this.strictMatch = strictMatch;
		this.selected = selected;
		this.alias = null;
		// Only this variant stores extra; the ten-argument one leaves it null, and extra is never
		// compared.
		this.extra = extra;

		this.resultData = null;
	}
	
	/**
	 * Constructor for E update view event
	 * 
	 * @param label
	 * @param projectName
	 * @param viewKind
	 * @param sourcePath
	 * @param scope
	 * @param target
	 * @param strictMatch
	 * @param selected
	 * @param language
	 */
	public UpdateViewEvent(String label, String projectName, int viewKind, String sourcePath, Object scope,
			Object target, boolean strictMatch, boolean selected, LanguageKind language, int priority) {
		super(label);
		this.projectName = projectName;
		this.viewKind = viewKind;
		this.language = language;
		this.elementName = null;
		this.setElement((Object) null);
		this.priority = priority;

		this.sourcePath = sourcePath;
		this.scope = scope;
		this.target = target;
		this.strictMatch = strictMatch;
		this.selected = selected;
		this.alias = null;

		this.resultData = null;
	}

	/**
	 * Same as the first constructor but also keeps an alias, which equals and hashCode ignore.
	 */
	public UpdateViewEvent(String label, String projectName, int viewKind, String elementName, Object element,
			String alias, LanguageKind language, int priority) {
		super(label);
		this.projectName = projectName;
		this.viewKind = viewKind;
		this.language = language;
		this.elementName = elementName;
		this.setElement(element);
		this.priority = priority;
		this.sourcePath = null;
		this.scope = null;
		this.target = null;
		this.strictMatch = false;
		this.selected = false;
		this.alias = alias;
		this.resultData = null;
	}

	public String getProjectName() {
		return projectName;
	}

	public int getViewKind() {
		return viewKind;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	public Object getElement() {
		return element;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String path) {
		this.sourcePath = path;
	}

	public Object getScope() {
		return scope;
	}

	public Object getTarget() {
		return target;
	}

	public boolean isStrictMatch() {
		return strictMatch;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAlias() {
		return alias;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * For E and SLN events the text feeds equals and hashCode, so changing it changes their
	 * identity.
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj instanceof UpdateViewEvent == false) {
				return false;
			}
			UpdateViewEvent other = (UpdateViewEvent) obj;
			// Language and projectName are dereferenced directly, so a null on this side throws
			// and the catch turns that into false.
			if (!this.language.equals(other.getLanguage())) {
				return false;
			}
			if (!this.projectName.equals(other.getProjectName())) {
				return false;
			}
			if (this.viewKind != other.getViewKind()) {
				return false;
			}
	
			// Two SLN events with the same project, kind, path, scope and target but different
			// text differ. Under another language, only elementName and element decide.
			if (this.language == LanguageKind.E || this.language == LanguageKind.SLN) {
				if (!Objects.equals(this.sourcePath, other.getSourcePath())) {
					return false;
				}
				if (!Objects.equals(this.scope, other.getScope())) {
					return false;
				}
				if (!Objects.equals(this.target, other.getTarget())) {
					return false;
				}
				// Text is compared only when this event has one; a null text here matches any text
				// on the other side.
				if(this.getText() != null)
					if(!this.getText().equals(other.getText())) {
						return false;
					}
			} else {
				if (!Objects.equals(this.elementName, other.getElementName())) {
					return false;
				}
				if (!Objects.equals(this.getElement(), other.getElement())) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((language == null) ? 0 : language.hashCode());
		result = prime * result + ((projectName == null) ? 0 : projectName.hashCode());
		result = prime * result + viewKind;

		// Branches the same way as equals, hashing only the fields that the chosen branch
		// compares.
		if (this.language == LanguageKind.E || this.language == LanguageKind.SLN) {
			result = prime * result + ((sourcePath == null) ? 0 : sourcePath.hashCode());
			result = prime * result + ((scope == null) ? 0 : scope.hashCode());
			result = prime * result + ((target == null) ? 0 : target.hashCode());
			
			String text = getText();
			result = prime * result + ((text == null) ? 0 : text.hashCode());
		} else {
			result = prime * result + ((elementName == null) ? 0 : elementName.hashCode());
			result = prime * result + ((getElement() == null) ? 0 : getElement().hashCode());
		}

		return result;
	}

	@Override
	public LanguageKind getLanguage() {
		return language;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public IProject getProject() {
		// A null name returns null without a lookup; otherwise the project is resolved through
		// Utils.getBatchProjectFor on every call.
		if (projectName == null) {
			return null;
		}
		return Utils.getBatchProjectFor(projectName);
	}

	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}

	/**
	 * The element is compared and hashed for non-E languages, so setting it changes the event's
	 * identity.
	 */
	public void setElement(Object element) {
		this.element = element;
	}

	
	public ParserPath getParserPath() {
		return parserPath;
	}

	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public Object getAuxiliary() {
		return auxiliary;
	}

	public void setAuxiliary(Object auxiliary) {
		this.auxiliary = auxiliary;
	}

	public void setDepth(int i) {
		this.depth = i;
	}

	public int getDepth() {
		return this.depth;
	}

	public Object getExtra() {
		return extra;
	}
	

	/**
	 * The attributes from here on are plain state held for callers and take no part in equals or
	 * hashCode.
	 */
	private String resourcePath;

	private int kind;

	private String subject;

	private Object context;

	private boolean readOnly;

	private boolean active;

	private int flags;

	private String info;

	private int count;

	private String title;

	private Object data;

	private int index;

	/**
	 * Payload of this event
	 */
	private Object payload;

	public String getResourcePath() {
		return resourcePath;
	}

	public int getKind() {
		return kind;
	}

	public Object getPayload() {
		return payload;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject){
		this.subject = subject;
	}

	public Object getContext() {
		return context;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int editorKind) {
		this.flags = editorKind;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Sets the payload object
	 * @param payload
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * index setter
	 * @param index
	 */
	public void setIndex(int index ){
		this.index = index;
	}

	/**
	 * index getter
	 * @return
	 */
	public int getIndex(){
		return this.index;
	}

	// for the E call hierarchy: the determinant and module index of the method's layer, the line
	// and file of the selection
	private Object determinant;
	private int maxModuleIndex;
	private int line;
	private String fileName;

	public Object getDeterminant() {
		return determinant;
	}

	public void setDeterminant(Object determinant) {
		this.determinant = determinant;
	}

	public int getMaxModuleIndex() {
		return maxModuleIndex;
	}

	public void setMaxModuleIndex(int maxModuleIndex) {
		this.maxModuleIndex = maxModuleIndex;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
