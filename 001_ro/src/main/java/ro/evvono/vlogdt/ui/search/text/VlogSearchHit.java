package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * -----------------------------------------------------------------------------------------------
 * <br/>
 * <br/>
 * Vlog implementation for SearchHit object
 * <br/>
 * <br/>
 * -----------------------------------------------------------------------------------------------
 * 
 */

public class VlogSearchHit extends SearchHit {
	/**
	 * An object containing information about the kinds of matches for the
	 * searched term
	 */
	private SearchMatchKindsWrapper matchKinds;
	/** States if this hit is suppressed */
	private boolean enabled;
	/** The corresponding HID */
	private Hid hid;
	/** States if this hit points to a node with low semantic (-S/--) */
	private boolean lowSemantic;

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 * @param matchKinds
	 *            The matchkinds label for the returned element (declared,
	 *            assigned, etc)
	 * @param enabled
	 *            Whether this hit is suppressed
	 * @param contextual
	 *            Whether this hit is contextual (remark about limitations and no
	 *            ctags)
	 * @param project
	 *            Project in where the hit was found
	 * @param hid
	 *            The Hid for the current hit
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			SearchMatchKindsWrapper matchKinds, boolean enabled, boolean contextual, String contextHeaderLabel,
			IRfNamedElement modelElement, IProject project, Hid hid) {

		// Match kinds, enabled flag and hid are set before the scope check; the check itself reads
		// only the base-class path, offsets and project.
		super(path, startOffset, endOffset, searchText, occurrenceIndex, contextual, contextHeaderLabel, modelElement,
				project);

		this.matchKinds = matchKinds;
		this.enabled = enabled;
		this.hid = hid;
		// Runs once at construction, so lowSemantic never changes for this hit afterwards.
		checkSemanticScope();
	}
	
	/**
	 * States if this hit points to a node with low semantic (-S/--)
	 */
	private void checkSemanticScope() {
		// Walks from the scope at this hit's offsets up through enclosing scopes; lowSemantic is
		// set if any ancestor is a low-semantic package or instance holder.
		IRfDefElement endOffsetScope = RfSearchUtils.getScope(
				this.getProject(), 
				this.getPath(), 
				this.getStartOffset(), 
				this.getEndOffset()
				);

		// With no resolvable scope lowSemantic keeps its default of false.
		if(endOffsetScope == null) {
			// can't be inferred 
			return;
		}
		
		IRfScopeElement namedElement = endOffsetScope.getNamedElement();
		
		while (namedElement != null) {
			if(isLowSemanticElement(namedElement)) {
				lowSemantic = true;
				return;
			}
			
			IRfScopeElement  parentScope = namedElement.getEnclosingScope();
			
			//navigate the hierarchy
			namedElement = parentScope;
		}
	}

	/**
	 * @param namedElement Named element
	 * @return True if the given node is a low semantic node (-S/--)
	 */
	private boolean isLowSemanticElement(IRfScopeElement namedElement) {
		// A package or instance holder whose raw semantic level is below 3 counts as low semantic;
		// every other element kind never does.
		if (namedElement instanceof RfPackage && 
				((RfPackage) namedElement).getSemanticEnableRaw() < 3 ||
				namedElement instanceof RfInstanceHolder && 
					((RfInstanceHolder) namedElement).getSemanticEnableRaw() < 3) {
				
				return true;
			}
		
		return false;
	}
	

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			IProject project, Hid hid) {
		// Defaults to no match kinds, enabled false, contextual true and no header label or model
		// element.
		this(path, startOffset, endOffset, searchText, occurrenceIndex, null, false, true, null, null, project, hid);
	}

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 * @param enabled
	 *            Whether this hit is suppressed
	 * @param project
	 *            Project in where the hit was found
	 * @param hid
	 *            The Hid for the current hit
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			boolean enabled, IProject project, Hid hid) {
		this(path, startOffset, endOffset, searchText, occurrenceIndex, null, enabled, true, null, null, project, hid);
	}

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 * @param enabled
	 *            Whether this hit is suppressed
	 * @param contextual
	 *            Whether this hit is contextual (remark about limitations and no
	 *            ctags)
	 * @param project
	 *            Project in where the hit was found
	 * @param hid
	 *            The Hid for the current hit
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			boolean enabled, boolean contextual, IProject project, Hid hid) {
		this(path, startOffset, endOffset, searchText, occurrenceIndex, null, enabled, contextual, null, null, project,
				hid);
	}

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 * @param matchKinds
	 *            The matchkinds label for the returned element (declared,
	 *            assigned, etc)
	 * @param project
	 *            Project in where the hit was found
	 * @param hid
	 *            The Hid for the current hit
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			SearchMatchKindsWrapper matchKinds, IProject project, Hid hid) {
		this(path, startOffset, endOffset, searchText, occurrenceIndex, matchKinds, false, true, null, null, project,
				hid);
	}

	/**
	 * @param path
	 *            Path where the hit was found
	 * @param startOffset
	 *            Start offset
	 * @param endOffset
	 *            End offset
	 * @param searchText
	 *            Search text (term) which has been used
	 * @param occurrenceIndex
	 *            Position of this occurrence in the document
	 * @param matchKinds
	 *            The matchkinds label for the returned element (declared,
	 *            assigned, etc)
	 * @param enabled
	 *            Whether this hit is suppressed
	 * @param project
	 *            Project in where the hit was found
	 * @param hid
	 *            The Hid for the current hit
	 */
	public VlogSearchHit(ParserPath path, int startOffset, int endOffset, String searchText, int occurrenceIndex,
			SearchMatchKindsWrapper matchKinds, boolean enabled, IProject project, Hid hid) {
		this(path, startOffset, endOffset, searchText, occurrenceIndex, matchKinds, enabled, true, null, null, project,
				hid);
	}

	/**
	 * @return The matchkinds label for the returned element (declared, assigned,
	 *         etc)
	 */
	public SearchMatchKindsWrapper getMatchKinds() {
		return matchKinds;
	}
	
	/**
	 * @return True if the current element points to to a node with low semantic (-S/--)
	 */
	public boolean isLowSemantic() {
		return lowSemantic;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return True if the current element is suppressed
	 */
	@Override
	public boolean isSuppressed() {
		// Returns the enabled flag as the suppressed state; the constructors documented "enabled"
		// as whether the hit is suppressed.
		return enabled;
	}

	/**
	 * @return The Hid for the current hit
	 */
	@Override
	public Hid getHid() {
		return hid;
	}
}
