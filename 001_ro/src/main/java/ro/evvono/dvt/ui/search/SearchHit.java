/*
 * Holds one search result in a file: the offset range and matched text, rank and exactness,
 * read/write kind and operand side, with links to the definition, scope, owner and instance
 * elements. The done, reported, visited and notified flags can only be set, never cleared, so each
 * records that a stage handled the hit. Two hits are equal when path, offsets, occurrence index
 * and text agree and their operand sides are compatible.
 */
package ro.evvono.dvt.ui.search;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

/**
 * Search hit.
 */
public class SearchHit {


	/**
	 * Every hit starts as REGULAR until setHitType changes it.
	 */
	private HitType hitType = HitType.REGULAR;

	private final ParserPath path;
	private IProject project;
	private final int startOffset;
	private int endOffset;
	/**
	 * -1 until setOccurrenceIndex is called; it takes part in equals and hashCode.
	 */
	private int occurrenceIndex;
	private final String searchText;
	private String description;
	private String contextText;
	private int contextIndex;
	private boolean contextual;
	private IRfDefElement definition;
	private IRfScopeElement scope;
	private boolean exact;
	private LeftRightHandSideOfOperatorEnum operandSide;
	private int rank;
	private RWKind rwKind;
	private boolean done;
	private boolean reported;
	private boolean visited;
	private boolean notified;
	private boolean checked;
	
	private Set<SearchHitConnectedElementInfo>	connectedElements	= new LinkedHashSet<SearchHitConnectedElementInfo>();
	
	public Set<SearchHitConnectedElementInfo> getConnectedElements() {
		return connectedElements;
	}
	
	public void addConnectedElements(Set<SearchHitConnectedElementInfo> c) {
		connectedElements.addAll(c);
	}
	
	private String note;

	private IRfNamedElement owner;

	private IRfInstanceElement instance;
	
	private boolean inherited;

	/**
	 * The full constructor starts with NONE read/write kind, a neutral operand side, and no
	 * context, definition, scope or instance.
	 */
	public SearchHit(ParserPath path, int startOffset, int endOffset_, String searchText_, int rank_, boolean isExact_, String note_, IRfNamedElement elementOwner, IProject project_) {
		super();
		this.path = path;
		this.startOffset = startOffset;
		this.endOffset = endOffset_;
		this.occurrenceIndex = -1;
		// Tabs become single spaces, so the text keeps its length: "a\tb" becomes "a b".
		this.searchText = normalizeTabs(searchText_);
		this.contextText = null;
		this.contextIndex = -1;
		this.rank = rank_;
		this.rwKind = RWKind.NONE;
		this.exact = isExact_;
		this.note = note_;
		this.owner = elementOwner;
		this.operandSide = LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH;
		this.project = project_;
		this.connectedElements = new LinkedHashSet<SearchHitConnectedElementInfo>();
	}
	
	/**
	 * Short form: the hit is exact and has no note and no owner.
	 */
	public SearchHit(ParserPath path, int startOffset, int endOffset_, String searchText_, int rank_, IProject project_) {
		this(path, startOffset, endOffset_, searchText_, rank_, true, null, null, project_);
	}
	
	public boolean isInherited() {
		return inherited;
	}
	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}
	
	public void setInstance(IRfInstanceElement instanceElement) {
		this.instance = instanceElement;
	}
	
	public IRfInstanceElement getInstance() {
		return instance;
	}
	
	private String normalizeTabs(String s) {
		if (s != null && s.contains("\t")) { //$NON-NLS-1$
			final StringBuilder sb = new StringBuilder();
			for (final char c : s.toCharArray()) {
				if (c == '\t') {
					sb.append(' ');
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return s;
	}

	public void setHitType(HitType kind) {
		this.hitType  = kind;
	}

	public String getDescription() {
		return description;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}
	
	/**
	 * endOffset and occurrenceIndex feed hashCode, so changing them while the hit is in a hash set
	 * or used as a map key leaves it unreachable there.
	 */
	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}
	
	public ParserPath getPath() {
		return path;
	}

	public String getContextText() {
		return contextText;
	}
	
	public int getContextIndex() {
		return contextIndex;
	}

	public HitType getHitType() {
		return hitType;
	}

	public void setContextInfo(String contextText, int contextIndex, boolean isContextual) {
		this.contextText = contextText;
		this.contextIndex = contextIndex;
		this.contextual = isContextual;

	}
	public void setDescription(String description) {
		this.description=  description;
	}
	
	public boolean isContextual() {
		return contextual;
	}
	
	public String getSearchText() {
		return searchText;
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof SearchHit)) {
			return false;
		}
		SearchHit other = (SearchHit) obj;
		
		// searchText and path must be non-null on this hit, since their equals methods are called
		// directly.
		if ((startOffset == other.getStartOffset()) && (searchText.equals(other.getSearchText())) 
				&& (endOffset == other.getEndOffset()) && (occurrenceIndex == other.getOccurrenceIndex())
				&& (path.equals(other.getPath()))) {
				
			// A side reporting isNeutralMatch on either hit matches any side; two non-neutral
			// sides must be identical. For example, two hits with the same range where one side is
			// NEUTRAL_MATCH are equal whatever the other side is.
			if(operandSide.isNeutralMatch() || other.getOperandSide().isNeutralMatch()) {
				return true;
			}

			if(operandSide == other.getOperandSide()) {
				return true;
			}
			
			return false;
			
			
		} else {
			return false;
		}
	}
	
	/**
	 * Operand side is left out so that hits equal through the neutral-side rule also share a hash
	 * code.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((searchText == null) ? 0 : searchText.hashCode());
		result = prime * result + startOffset;
		result = prime * result + endOffset;
		result = prime * result + occurrenceIndex;
		result = prime * result + ((path == null) ? 0  : path.hashCode());
		return result;
	}
	
	public void setRWKind(RWKind rwKind) {
		this.rwKind = rwKind;
	}
	
	public RWKind getRWKind() {
		return rwKind;
	}

	/**
	 * Returns a constant false for every hit of this class.
	 */
	public boolean isSuppressed() {
		return false;
	}
	
	public boolean isExact() {
		return exact;
	}
	
	/**
	 * Returns a constant null for every hit of this class.
	 */
	public Hid getHid() {
		return null;
	}

	public IRfDefElement getDefinition() {
		return definition;
	}
	
	public void setDefinition(IRfDefElement definition) {
		this.definition = definition;
	}
	
	public void setOperandSide(LeftRightHandSideOfOperatorEnum side) {
		operandSide = side;
	}
	
	public LeftRightHandSideOfOperatorEnum getOperandSide() {
		return operandSide;
	}
	
	public String getNote() {
		return note;
	}
	
	public IRfNamedElement getOwner() {
		return owner;
	}

	public IProject getProject() {
		return this.project;
	}

	/**
	 * Like markReported, markVisited and markNotified, this only ever sets its flag to true.
	 */
	public void markDone() {
		this.done = true;
	}
	
	public boolean isDone() {
		return this.done;
	}

	public boolean isReported() {
		return reported;
	}

	public void markReported() {
		this.reported = true;
	}
	
	public boolean isVisited() {
		return visited;
	}

	public void markVisited() {
		this.visited = true;
	}

	/**
	 * Prints offset, text and description, for example "42: foo[null]" when no description was
	 * set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder()
		.append(getStartOffset())
		.append(": ")
		.append(getSearchText())
		.append("[")
		.append(getDescription())
		.append("]");
		
		return sb.toString();
	}
	
	public void markNotified() {
		this.notified = true;
	}
	
	public boolean isNotified() {
		return this.notified;
	}
	
	public IRfScopeElement getScope() {
		return this.scope;
	}

	public void setScope(IRfScopeElement scope) {
		this.scope = scope;
	}
	
	public int getOccurrenceIndex() {
		return occurrenceIndex;
	}
	
	public void setOccurrenceIndex(int occurrenceIndex) {
		this.occurrenceIndex = occurrenceIndex;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return this.checked;
	}
}
