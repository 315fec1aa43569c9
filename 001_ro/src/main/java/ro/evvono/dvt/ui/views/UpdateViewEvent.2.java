package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;

/**
 * History entry for a view update. Which fields take part in equality depends on the language.
 */
public class UpdateViewEvent extends HistoryItem {

	private final String resourcePath;
	private final int kind;
	private final String elementName;

	private String subject;
	private final Object context;
	private final Object scope;

	private final boolean readOnly;
	private boolean active;

	private final LanguageKind language;
	private int flags;
	
	private String info;

	private int count;
	
	private final String title;
	
	private Object data;
	
	private Object extra;
	
	private int index;
	
	
	/**
	 * Payload of this event
	 */
	private Object payload;

	/**
	 * parser path
	 */
	private ParserPath parserPath;
	
	/**
	 * auxiliary object
	 */
	private Object auxiliary;
	
	/**
	 * Kind codes compared as plain ints in equals and hashCode; 3 is skipped.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_FOUR = 4;
	public static final int KIND_FIVE = 5;
	
	public static final int KIND_SIX = 6;

	/**
	 * Constructor used for named elements with a payload
	 * @param text
	 * @param resourcePath
	 * @param kind
	 * @param elementName
	 * @param payload
	 * @param language
	 * @param elementType
	 */
	public UpdateViewEvent(String text, String resourcePath,
			int kind, String elementName, 
			Object payload, LanguageKind language, int elementType) {
		super(text);

		this.resourcePath = resourcePath;
		this.kind = kind;
		this.language = language;

		this.elementName = elementName;
		this.setPayload(payload);
		// The element type goes into flags, and the editor-kind constructors share that field.
		this.flags = elementType;
		
		this.subject = null;
		this.context = null;
		this.scope = null;
		this.readOnly = false;
		this.active = false;
		this.title = null;
		this.data = null;
	}

	/**
	 * Constructor with subject, context and scope
	 * @param text
	 * @param resourcePath
	 * @param kind
	 * @param subject
	 * @param context
	 * @param scope
	 * @param readOnly
	 * @param active
	 * @param extra
	 */
	public UpdateViewEvent(String text, String resourcePath, int kind,
			String subject, Object context, Object scope, boolean readOnly,
			boolean active, LanguageKind language, int editorKind, Object extra) {
		super(text);
		this.resourcePath = resourcePath;
		this.kind = kind;
		this.language = language;
		this.elementName = null;
		// No payload, so equals for languages other than E or SLN throws here and returns false.
		this.setPayload(null);
		this.flags = editorKind;
		
		this.subject = subject;
		this.context = context;
		this.scope = scope;
		this.readOnly = readOnly;
		this.active = active;
		this.title = null;
		this.extra = extra;
		
		this.data = null;
	}
	
	
	/**
	 * Constructor with subject, context and scope
	 * @param text
	 * @param resourcePath
	 * @param kind
	 * @param subject
	 * @param context
	 * @param scope
	 * @param readOnly
	 * @param active
	 * @param language
	 */
	public UpdateViewEvent(String text, String resourcePath, int kind,
			String subject, Object context, Object scope, boolean readOnly,
			boolean active, LanguageKind language, int editorKind) {
		super(text);
		this.resourcePath = resourcePath;
		this.kind = kind;
		this.language = language;
		this.elementName = null;
		this.setPayload(null);
		this.flags = editorKind;
		
		this.subject = subject;
		this.context = context;
		this.scope = scope;
		this.readOnly = readOnly;
		this.active = active;
		this.title = null;

		this.data = null;
	}


	/**
	 * Constructor for named elements with a title
	 * @param text
	 * @param resourcePath
	 * @param kind
	 * @param elementName
	 * @param extra
	 * @param title
	 * @param language
	 */
	public UpdateViewEvent(String text, String resourcePath,
			int kind, String elementName, Object extra,
			String title, LanguageKind language, int elementType) {
		super(text);
		
		this.resourcePath = resourcePath;
		this.kind = kind;
		this.language = language;
		this.elementName = elementName;
		// The extra argument becomes the payload, while the extra field itself stays null.
		this.setPayload(extra);
		this.flags = elementType;
		
		this.subject = null;
		this.context = null;
		this.scope = null;
		this.readOnly = false;
		this.active = false;
		this.title = title;

		this.data = null;
	}
	

	public String getResourcePath() {
		return resourcePath;
	}
	
	public int getKind() {
		return kind;
	}
	
	@Override
	public String getElementName() {
		return elementName;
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

	public Object getScope() {
		return scope;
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

	@Override
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public boolean equals(Object obj) {
		try{
			if(!(obj instanceof UpdateViewEvent)){
				return false;
			}
			
			UpdateViewEvent event = (UpdateViewEvent)obj;
			
			// first check if it's from same language
			if(!language.equals(event.getLanguage())){
				return false;
			}

			if(!resourcePath.equals(event.getResourcePath())){
				return false;
			}
			if(kind != event.getKind()){
				return false;
			}
			// E and SLN events are told apart by subject, context, scope and text. All other
			// languages use element name and payload.
			if(language == LanguageKind.E ||
					language == LanguageKind.SLN){
				
				if(!subject.equals(event.getSubject())){
					return false;
				}
				if(!context.equals(event.getContext())){
					return false;
				}
				if(!scope.equals(event.getScope())){
					return false;
				}
				// The text is compared only when this side has one.
				if(getText() != null){
					if(!getText().equals(event.getText())){
						return false;
					}
				}
				
			} else {
				if(!elementName.equals(event.getElementName())){
					return false;
				}
				
				if(!getPayload().equals(event.getPayload())){
					return false;
				}
			}

			return true;
		}catch(Exception e){
			return false;
		}
	}
	

	@Override
	public int hashCode(){
		final int prime=31;
		int result=1;
		 
		result = prime * result + ((language == null) ? 0 : language.hashCode()); 
		result = prime * result + ((resourcePath == null) ? 0 : resourcePath.hashCode());
		// hashCode follows the same split as equals, with null fields hashing to 0.
		result = prime * result + kind;

		if(language == LanguageKind.E ||
				language == LanguageKind.SLN){
			
			result = prime * result + ((subject == null) ? 0 : subject.hashCode());
			result = prime * result + ((context == null) ? 0 : context.hashCode());
			result = prime * result + ((scope == null) ? 0 : scope.hashCode());
			result = prime * result + ((getText() == null) ? 0 : getText().hashCode());
		} else {
			result = prime * result + ((elementName == null) ? 0 : elementName.hashCode());
			result = prime * result + ((payload == null) ? 0 : payload.hashCode());
		}
		return result; 
	}



	@Override
	public LanguageKind getLanguage() {
		return language;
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

	@Override
	public IProject getProject() {
		if(resourcePath == null){
			return null;
		}
		// The project is derived from the path on each call, not stored.
		return Utils.getProject(resourcePath);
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
	 * Getter for parser path
	 * @return
	 */
	public ParserPath getParserPath(){
		return this.parserPath;
	}
	
	public void setParserPath(ParserPath obj){
		this.parserPath = obj;
	}
	
	/**
	 * Getter for auxiliary object
	 * @return
	 */
	public Object getAuxiliary(){
		return this.auxiliary;
	}
	
	/**
	 * Setter
	 * @param obj
	 */
	public void setAuxiliary(Object obj){
		this.auxiliary = obj;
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
	
	
	/**
	 * extra object getter
	 * @return
	 */
	public Object getExtra(){
		return this.extra;
	}
	
}
