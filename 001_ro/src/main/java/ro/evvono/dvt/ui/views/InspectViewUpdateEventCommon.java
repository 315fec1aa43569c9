/*
 * Base for inspect-view update events stored as history entries. Each constructor classifies the
 * request with a TYPE, stores a payload and settles the language and project. File, folder,
 * project, string, diagram and problem-marker sources default the language to VLOG. A selection
 * wrapper instead yields its project, payload and language from the wrapper itself and from the
 * view that fired the selection. Navigation targets are kept as an ordered list of go-to infos
 * copied at construction, and equality and hashing cover type, label, payload, language, project
 * and those targets.
 */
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

public abstract class InspectViewUpdateEventCommon extends HistoryItem {

    /**
     * The kind of request; once this event's type is set, equals rejects any event of another
     * kind.
     */
    public enum TYPE {
        WRAPPER,
        PRELIMINARY_EDITOR,
        EDITOR,
        DIAGRAM,
        FSM_TRANSITIONS,
        FSM_TRANSITIONS_WITH_LOOPBACK,
        FILE,
        PROJECT,
        FOLDER,
        NUMBER,
        AUTOFIX,
        BROWSER_DIAGRAM,
        PROBLEM_MARKER,
        AUTO_DETECT_INDENTATION;
    }

    private TYPE type;
    private Object payload;
    private LanguageKind language;
    /**
     * -1 marks an unset index; only the six-argument constructor, the indexed file constructor and
     * setIndex change it.
     */
    private int index = -1;
    private String label;
    protected IProject project;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    protected SelectionChangedEvent selection;

    /**
     * Starts as an empty list, so hasGoToInfos and equals work on events built without any
     * targets.
     */
    private List<InspectViewGoToInfo> goToInfos = new ArrayList<InspectViewGoToInfo>();
    private int marker;

    protected InspectViewUpdateEventCommon(Object payload, LanguageKind lang, int index, String label, IProject project,
            TYPE type) {
        // Every constructor here starts the history entry with an empty label.
        super("");
        this.payload = payload;
        this.language = lang;
        this.project = project;
        this.type = type;
        this.index = index;
        this.label = label;
    }

    protected InspectViewUpdateEventCommon(Collection<FSMTransition> fsmTransitions,
            Collection<InspectViewGoToInfo> goToInfos, IProject project, LanguageKind lang, TYPE type) {
        super("");
        // The collection is copied, so later changes to the caller's collection do not reach the
        // event; a null collection throws here.
        this.goToInfos = new ArrayList<InspectViewGoToInfo>(goToInfos);
        this.payload = fsmTransitions;
        this.project = project;
        this.language = lang;
        this.type = type;
    }

    protected InspectViewUpdateEventCommon(Collection<InspectViewGoToInfo> goToInfos, IProject project,
            LanguageKind lang, TYPE type) {
        super("");
        this.goToInfos = new ArrayList<InspectViewGoToInfo>(goToInfos);
        this.project = project;
        this.language = lang;
        this.type = type;
    }

    protected InspectViewUpdateEventCommon(IFile payload, TYPE type) {
        super("");
        this.payload = payload;
        this.language = LanguageKind.VLOG;
        // The project is read from the file, so the file passed in must not be null.
        this.project = payload.getProject();
        this.type = type;
    }

    /**
     * Same as the two-argument file constructor, then replaces the default -1 index.
     */
    protected InspectViewUpdateEventCommon(IFile payload, TYPE type, int index) {
        this(payload, type);
        this.index = index;
    }

    protected InspectViewUpdateEventCommon(IProject payload) {
        super("");
        this.payload = payload;
        this.language = LanguageKind.VLOG;
        this.project = payload;
        this.type = TYPE.PROJECT;
    }

    protected InspectViewUpdateEventCommon(IFolder payload) {
        super("");
        this.payload = payload;
        this.language = LanguageKind.VLOG;
        this.project = payload.getProject();
        this.type = TYPE.FOLDER;
    }

    protected InspectViewUpdateEventCommon(String payLoad) {
        super("");
        this.payload = payLoad;
        this.language = LanguageKind.VLOG;
        this.project = null;
        this.type = TYPE.BROWSER_DIAGRAM;
    }

    protected InspectViewUpdateEventCommon(JavascriptDiagramPayload payLoad) {
        super("");
        this.payload = payLoad;
        this.language = LanguageKind.VLOG;
        this.project = null;
        this.type = TYPE.BROWSER_DIAGRAM;
    }

    /**
     * The prMarker flag is not stored; the type is always PROBLEM_MARKER and the map becomes the
     * payload.
     */
    protected InspectViewUpdateEventCommon(Map<String, Object> payLoad, IProject project, boolean prMarker) {
        super("");
        this.payload = payLoad;
        this.language = LanguageKind.VLOG;
        this.project = project;
        this.type = TYPE.PROBLEM_MARKER;
    }

    protected InspectViewUpdateEventCommon(IDVTElementWrapper wrapper, SelectionChangedEvent event) {
        super("");
        // silently ignore
        if (wrapper == null || event == null) {
            return;
        }
        this.selection = event;
        this.type = TYPE.WRAPPER;

        // Project precedence is the wrapper's own project, then the project of the filtered or
        // lazy view that fired the selection; any other source leaves it null.
        if (project == null) {
            this.project = wrapper.getProject();
        }

        if (this.project == null) {
            if (event.getSource() instanceof AbstractFilteredView) {
                this.project = ((AbstractFilteredView) event.getSource()).getProject();
            } else if (event.getSource() instanceof IDVTLazyView) {
                this.project = ((IDVTLazyView) event.getSource()).getProject();
            }
        }
        payload = wrapper;
        // For trace-connection views the payload becomes the underlying element: the node's
        // element when the wrapper holds a TCNode, otherwise the first segment of a hierarchical
        // element. Any other wrapper stays the payload.
        if (event.getSource() instanceof TraceConnectionsView
                || event.getSource() instanceof TraceConnectionsPortsView) {
            TCNode node = wrapper.getRfElement(TCNode.class);
            if (node != null) {
                payload = node.element;
            } else if (wrapper.getRfElement() instanceof HierarchicalElement) {
                payload = ((HierarchicalElement) wrapper.getRfElement()).getFirstSegment();
            }
        }

        // Language precedence is the chosen payload's own language, then the wrapper's named
        // element, then its definition element, then CPP if the wrapper reports it, and VLOG for
        // everything else.
        if (payload instanceof IRfNamedElement) {
            this.language = ((IRfNamedElement) payload).getLanguageKind();
        } else if (wrapper.getRfElement() instanceof IRfNamedElement) {
            this.language = ((IRfNamedElement) wrapper.getRfElement()).getLanguageKind();
        } else if (wrapper.getRfElement() instanceof IRfDefElement) {
            this.language = ((IRfDefElement) wrapper.getRfElement()).getLanguageKind();

        } else if (wrapper.getLanguageKind() == LanguageKind.CPP) {
            this.language = LanguageKind.CPP;
        } else {
            this.language = LanguageKind.VLOG;
        }
    }

    public SelectionChangedEvent getSelection() {
        return selection;
    }

    public TYPE getType() {
        return type;
    }

    /** returns true if the event has a non-empty list of gotoInfos **/
    public boolean hasGoToInfos() {
        return !this.goToInfos.isEmpty();
    }

    public List<InspectViewGoToInfo> getGoToInfos() {
        return goToInfos;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // Each field check runs only when this side's field is non-null, so an event with a
            // null label matches others whatever their label is. Any exception thrown while
            // comparing yields false.
            if (obj instanceof InspectViewUpdateEventCommon == false) {
                return false;
            }

            InspectViewUpdateEventCommon other = (InspectViewUpdateEventCommon) obj;

            if (this.type != null && !this.type.equals(other.getType())) {
                return false;
            }

            if (this.label != null && !this.label.equals(other.getLabel())) {
                return false;
            }

            if (this.payload != null && !this.payload.equals(other.getPayload())) {
                return false;
            }

            // The index matters only for macro payloads: two events on the same IMacroInfo with
            // indexes 2 and 3 differ, while two file events on one file with those indexes are
            // equal.
            if (this.index != other.getIndex() && this.payload instanceof IMacroInfo) {
                return false;
            }

            if (this.language != null && !this.language.equals(other.getLanguage())) {
                return false;
            }
            if (this.project != null && !this.project.equals(other.getProject())) {
                return false;
            }
            // Targets are compared pairwise in list order, so the same infos in a different order
            // make the events unequal.
            if (this.goToInfos != null) {
                if (other.getGoToInfos() == null) {
                    return false;
                }
                if (this.goToInfos.size() != other.getGoToInfos().size()) {
                    return false;
                }
                for (int i = 0; i < this.goToInfos.size(); i++) {
                    if (!this.goToInfos.get(i).equals(other.getGoToInfos().get(i))) {
                        return false;
                    }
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
        // Every field that equals compares is hashed except the index, which equals consults only
        // for macro payloads.
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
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
    public IProject getProject() {
        return project;
    }

    /**
     * setLanguage and setType change fields read by equals and hashCode, so they alter the event's
     * identity.
     */
    public void setLanguage(LanguageKind language) {
        this.language = language;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public int getMarker() {
        return marker;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

	private Object element;

	private String name;

	private int position=-1;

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

	public SelectionChangedEvent getSelectionEvent() {
		return selectionEvent;
	}

	public Object getElement(){
		return element;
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
