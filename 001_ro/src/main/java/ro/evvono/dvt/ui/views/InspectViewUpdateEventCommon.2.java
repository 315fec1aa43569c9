package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsPortsView;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;

/**
 * Base for events that update an inspect view and are kept as history items. Equality takes in
 * type, name, element, language, project and go-to infos, and position only for macro elements.
 */
public abstract class InspectViewUpdateEventCommon extends HistoryItem {

	public static enum TYPE{
		WRAPPER				,
		PRELIMINARY_EDITOR	,
		EDITOR              ,
		DIAGRAM				,
		FSM_TRANSITIONS		,
		FSM_TRANSITIONS_WITH_LOOPBACK,
		FILE                ,
		PROJECT				,
		FOLDER				,
		NUMBER				,
		AUTOFIX				,
		BROWSER_DIAGRAM,
		PROBLEM_MARKER,
		AUTO_DETECT_INDENTATION
		
	}
	
	private Object element;
	private TYPE type;
	private String name;
	/**
	 * -1 means the position is unknown; only the int-position constructor and the
	 * file-with-position constructor set it.
	 */
	private int position=-1;
	protected IProject project;
	private LanguageKind language;
	/**
	 * Never null after construction. The go-to-info constructors copy the given collection, so
	 * later changes to the caller's collection are not seen here.
	 */
	private List<InspectViewGoToInfo> goToInfos = new ArrayList<InspectViewGoToInfo>();
	protected SelectionChangedEvent selectionEvent;
	private int order;
	
	/**
	 * Set element cursor position. 
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	
	/**
	 * Get element cursor position.
	 * @return element position or -1 if position is not known
	 */
	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}
	
	
	/**
	 * Basic constructor
	 * @param element
	 * @param language
	 * @param project
	 * @param type
	 */
	protected InspectViewUpdateEventCommon(Object element, LanguageKind language, int position, String name,IProject project, TYPE type) {
		// The history text is always empty for these events; history matching relies on equals and
		// hashCode instead.
		super("");
		this.element = element;
		this.language = language;
		this.project = project;
		this.type = type;
		this.position = position;
		this.name = name;
		
	}
	
	/**
	 * Constructor for FSM transitions
	 * @param element
	 * @param goToInfos
	 * @param project
	 * @param language
	 * @param type
	 */
	protected InspectViewUpdateEventCommon(Collection<FSMTransition> element, Collection<InspectViewGoToInfo> goToInfos,
			IProject project, LanguageKind language, TYPE type) {
		super("");
		// Copying the collection throws NullPointerException when goToInfos is null.
		this.goToInfos = new ArrayList<InspectViewGoToInfo>(goToInfos);
		this.element = element;
		this.project = project;
		this.language = language;
		this.type = type;
		
	}
	
	
	/**
	 * Constructor for go-to infos only, without an element
	 */
	protected InspectViewUpdateEventCommon(Collection<InspectViewGoToInfo> goToInfos,
			IProject project, LanguageKind language, TYPE type) {
		super("");
		this.goToInfos = new ArrayList<InspectViewGoToInfo>(goToInfos);
		this.project = project;
		this.language = language;
		this.type = type;
		
	}
	
	
	/**
	 * Constructor for handling files
	 * @param file
	 * @param type
	 */
	protected InspectViewUpdateEventCommon(IFile file,TYPE type) {
		// Files, projects, folders, browser diagrams and problem markers all default to VLOG,
		// whatever their real language.
		super("");
		this.element = file;
		this.language = LanguageKind.VLOG;
		// file must not be null, since its project is read here.
		this.project = file.getProject();
		this.type = type;
	}
	
	/**
	 * 
	 * @param file
	 * @param type
	 * @param position - set position of the file
	 */
	protected InspectViewUpdateEventCommon(IFile file,TYPE type,int position) {
		// Delegates first so that the file defaults apply, then overrides the unknown position.
		this(file,type);
		this.position = position;
	}
	
	/**
	 * Constructor for handling projects
	 * @param project
	 */
	protected InspectViewUpdateEventCommon(IProject project){
		super("");
		this.element = project;
		this.language = LanguageKind.VLOG;
		this.project = project;
		this.type = TYPE.PROJECT;
	}
	
	protected InspectViewUpdateEventCommon(IFolder folder){
		super("");
		this.element = folder;
		this.language = LanguageKind.VLOG;
		this.project = folder.getProject();
		this.type = TYPE.FOLDER;
	}
	
	
	protected InspectViewUpdateEventCommon(String model){
		super("");
		this.element = model;
		this.language = LanguageKind.VLOG;
		this.project = null;
		this.type = TYPE.BROWSER_DIAGRAM;
	}
	
	
	protected InspectViewUpdateEventCommon(JavascriptDiagramPayload model){
		super("");
		this.element = model;
		this.language = LanguageKind.VLOG;
		this.project = null;
		this.type = TYPE.BROWSER_DIAGRAM;
	}
	
	
	
	
	/**
	 * Constructor for problem markers
	 * @param values
	 * @param project
	 * @param isLint
	 */
	protected InspectViewUpdateEventCommon(Map<String, Object> values,IProject project,boolean isLint){
		super("");
		this.element = values;
		this.language = LanguageKind.VLOG;
		this.project = project;
		this.type = TYPE.PROBLEM_MARKER;
		
	}
	
	
	/**
	 * Constructor used for handling selection changed events
	 * @param wrapper
	 * @param event
	 */
	protected InspectViewUpdateEventCommon(IDVTElementWrapper wrapper,SelectionChangedEvent event){
		super("");
		
		// With a null wrapper or event the object stays unset, with null type, element, project
		// and language. That object still takes part in equals and hashCode.
		if(wrapper==null || event==null) return;
		
		this.selectionEvent = event;
		this.type = TYPE.WRAPPER;
		
		// get the wrapper project
		this.project = wrapper.getProject();

		// if the project is not defined on the wrapper use the source of the event 
		// to get the project 
		if (this.project == null) {
			// Falls back to the view that raised the selection when the wrapper carries no
			// project. Other sources leave the project null.
			if (event.getSource() instanceof AbstractFilteredView) {
				AbstractFilteredView view = (AbstractFilteredView)event.getSource();
				this.project = view.getProject();
			} else if (event.getSource() instanceof IDVTLazyView) {
				IDVTLazyView view = (IDVTLazyView)event.getSource();
				this.project = view.getProject();
			} 
		}
		
		// element
		this.element = wrapper;
		
		// special case for TraceConnection view
		if((event.getSource() instanceof TraceConnectionsView)|
				(event.getSource() instanceof TraceConnectionsPortsView)){

			// For trace-connection views the element is replaced, so two selections of the same
			// node compare equal even when their wrappers differ.
			TCNode node = (TCNode)wrapper.getRfElement(TCNode.class);
			if(node != null){
				this.element = node.namedElement;
			} else if(wrapper.getRfElement() instanceof HierarchicalElement){
				// use only the first segment of a hierarchical element
				element = ((HierarchicalElement)wrapper.getRfElement()).getFirstSegment();
			}
		}
		
		//set language
		if(element instanceof IRfNamedElement){
			// The language is taken from the resolved element first, then from the wrapper's
			// element. It falls back to CPP only when the wrapper says so, and to VLOG otherwise.
			this.language = ((IRfNamedElement)element).getLanguageKind();
		}else if(wrapper.getRfElement() instanceof IRfNamedElement){
			this.language = ((IRfNamedElement)wrapper.getRfElement()).getLanguageKind();
		}else if(wrapper.getRfElement() instanceof IRfDefElement){
			this.language = ((IRfDefElement)wrapper.getRfElement()).getLanguageKind();
		} else if(wrapper.getLanguageKind() == LanguageKind.CPP) {
			this.language = LanguageKind.CPP;
		}else{
			this.language = LanguageKind.VLOG;
		}
		
		
	} 

	public SelectionChangedEvent getSelectionEvent() {
		return selectionEvent;
	}

	public TYPE getType(){
		return this.type;
	}
	
	public boolean hasGoToInfos(){
		return !goToInfos.isEmpty();
	}
	
	public List<InspectViewGoToInfo> getGoToInfos(){
		return goToInfos;
	}
	
	public Object getElement(){
		return element;
	}
	
	/**
	 * The checks are one-sided: a null field on this side matches anything. So a.equals(b) may
	 * hold while b.equals(a) does not.
	 */
	@Override
	public boolean equals(Object obj) {
		
		try {
			if(!(obj instanceof InspectViewUpdateEventCommon)) return false;
			
			InspectViewUpdateEventCommon event = (InspectViewUpdateEventCommon)obj;
			
			if(this.type!=null && !type.equals(event.getType())) return false;
			if(this.name!=null && !this.name.equals(event.getName())){
				return false;
			}
			if(this.element!=null && !this.element.equals(event.getElement())) {
				return false;
			}
			// Position counts only when the element is a macro. Two events on the same macro at
			// different cursor positions are different entries.
			if(position!=event.getPosition() && element instanceof IMacroInfo) return false;
			if(language!=null && !language.equals(event.getLanguage())) return false;
			if(project!=null && !project.equals(event.getProject())) return false;
			
			//goto info
			if(goToInfos!=null){
				if(event.getGoToInfos()==null)return false;
				if(goToInfos.size()!=event.getGoToInfos().size())return false;
				for(int i=0;i<goToInfos.size();i++){
					// Go-to infos must match one by one, in the same order.
					if(!goToInfos.get(i).equals(event.getGoToInfos().get(i))) return false;
				}
			}
			
		} catch (Exception e) {
			// Any exception during comparison, for example from a custom element equals, counts as
			// not equal.
			return false;
		}
		
	return true;	
	}//end equals()

	@Override
	public int hashCode() {
		// Position is left out, which stays consistent with equals because equal events may differ
		// in position.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((element == null) ? 0 : element.hashCode()); 
		result = prime * result + ((language == null) ? 0 : language.hashCode()); 
		result = prime * result + ((project == null) ? 0 : project.hashCode()); 
		result = prime * result + ((goToInfos == null) ? 0 : goToInfos.hashCode()); 
		return result;
	}



	@Override
	public LanguageKind getLanguage() {
		return language;
	}
	
	@Override
	public IProject getProject(){
		return project;
	}

	public void setLanguage(LanguageKind language) {
		this.language = language;
	}

	public void setType(TYPE type) {
		this.type = type;
		
	}
	
	
	/**
	 * Getter for order attribute.
	 * @return
	 */
	public int getOrder(){
		return this.order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	
}
