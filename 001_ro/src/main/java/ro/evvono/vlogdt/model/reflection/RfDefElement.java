/*
 * Models one parsed definition in a source file: its line and offset span, an optional comment
 * block, the named elements it defines, and a tree of nested child defs. Offsets start as -1 or
 * parser values and can later be tied to a document Position through connectPositionToDocument;
 * the start and end getters then refresh the cached offsets and lines from that Position. The many
 * lookup methods forward to the first named element and return null or false when there is none.
 * The hash is computed once, in the constructor, from class, parser path, name, qualifier, offsets
 * and reparse info, and equals relies on it. Children are persisted by hand in writeObject and
 * readObject, filtered by shouldSave, because the children map is transient.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.HeaderCommentBlock;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Abstract base for definition nodes; each instance acts as its own map key (see getKey), so
 * children are stored in a map keyed and valued by the same def.
 */
public abstract class RfDefElement implements Serializable, IRfBreadcrumbElement , IRfDefElement,ListContainer<RfDefElement>, IDVTMapElement<RfDefElement>,
        IFileDocumentListener, IRfScope
{
	/**
	 * Changing this number makes streams written by other builds of the class unreadable through
	 * default serialization.
	 */
	private static final long serialVersionUID = 3L;
    
	
	/**
	 * Start and end lines, -1 when the constructor got no LineInfo; getStartLine and getEndLine
	 * may overwrite them from the tracked Position.
	 */
	private int fStartLine;
	private int fEndLine;
	
    /**
     * Real offsets into the file text, inclusive on both ends; -1 means unknown. containsOffset,
     * connectPositionToDocument and isInsideOtherDef all read these cached values.
     */
    private int fStartRealOffset;
    private int fEndRealOffset;
	/**
	 * -1 unless the def has a virtual (macro-related) start; any other value makes
	 * hasStartVirtualOffset true and keeps the def from being tied to a document Position.
	 */
	private int fStartVirtualOffset;
	
	/**
	 * May be null; the comment getters return an empty string in that case.
	 */
	private CommentBlock fDefComment;
	
	// Lazy instantiated
	protected transient DVTLinkedHashMap<RfDefElement, RfDefElement> fChildrenDefs;
	
	/**
	 * Cached result of computeHashCode, fixed at construction and reset to 0 only by deepClean;
	 * hashCode returns it as is.
	 */
	private int fHashCode;
    /**
     * Part of both the hash and equals, so two defs with the same span but different reparse info
     * are different keys.
     */
    private ReparseInfo fReparseInfo;
    
    /**
     * RfNamedElement | List<RfNamedElement>
     * 
     * IMPORTANT: do not modify this field directly, because the real object returned depends on number of elements!!!
     */
    protected transient Object fNamedElements;
    
    /**
     * Document-tracked span set by connectPositionToDocument and cleared by removePosition or
     * deepClean; transient, so a restored def starts with none and falls back to the cached
     * offsets.
     */
    private transient Position position;
    /**
     * Owning file; transient, so it is not written by defaultWriteObject and must be set again
     * after restore, for example with ppSetDefFile or recursiveSetDefFile.
     */
    private transient RfFileDef defFile;
    /**
     * Offset of the end label, or -1 when there is none; the constructor sets -1 after computing
     * the hash, so it never affects hashing.
     */
    private int fEndLabel;
    /**
     * Fixed at construction from whether a virtual start offset was given; unlike
     * hasStartVirtualOffset it is a stored flag.
     */
    private boolean fHasNameInsideMacro;
    private boolean fIsInsideEncrypted;
    public int getEndLabelOffset() {
        return fEndLabel;
    }
    /**
     * Tests the -1 sentinel the constructor puts in fEndLabel.
     */
    public boolean hasEndLabel() {
    	if( fEndLabel != -1 ) {
    	    return true;
    	}
    	return false;
    }
    public void setEndLabel(int endLabel_) {
    	fEndLabel = endLabel_;
    }
    
    @Override
    public boolean isInsideEncrypted() {
        return fIsInsideEncrypted;
    }
    
    /**
     * Main constructor; the others delegate here. Fields are assigned in an order that matters
     * because computeHashCode reads defFile (through getParserPath), the offsets and fReparseInfo,
     * so all of them must be set before it runs.
     */
    protected RfDefElement( RfFileDef defFile_, String name, IRfActionBlockElement.BlockQualifier qualifier, LineInfo startInfo_, LineInfo endInfo_, CommentBlock commentBlock, final ReparseInfo reparseInfo, boolean isInsideEncrypted )
	{
		defFile = defFile_;
		// A null LineInfo yields -1 for line and offsets, so a def may have an unknown start or
		// end.
		fStartLine = startInfo_ == null ? -1 : startInfo_.line;
		fEndLine = endInfo_ == null ? -1 : endInfo_.line;
		
	    fStartRealOffset = startInfo_ == null ? -1 : startInfo_.realOffset;
	    fEndRealOffset = endInfo_ == null ? -1 : endInfo_.realOffset;
		fStartVirtualOffset = startInfo_ == null ? -1: startInfo_.virtOffset;
		// Example: a LineInfo with virtOffset 5 gives fStartVirtualOffset 5 and this flag true; a
		// null start gives -1 and false.
		fHasNameInsideMacro = (fStartVirtualOffset != -1);
		fIsInsideEncrypted = isInsideEncrypted;
		// Goes through setDefComment so a HeaderCommentBlock gets its back reference to this def.
		setDefComment( commentBlock );
		
		// Must come before computeHashCode, which mixes the reparse info into the hash.
		fReparseInfo = reparseInfo;
		// No Position exists yet, so the offset getters used inside return the values just taken
		// from the LineInfo objects.
		computeHashCode( name, qualifier );
		fEndLabel = -1;
	}

    /**
     * Convenience form with no block qualifier, which then counts as 0 in the hash.
     */
    protected RfDefElement(RfFileDef defFile_, String name, LineInfo startInfo, LineInfo endInfo, CommentBlock commentBlock, final ReparseInfo reparseInfo, boolean isInsideEncrypted)
    {
        this(defFile_, name, null, startInfo, endInfo, commentBlock, reparseInfo, isInsideEncrypted);
    }

    /**
     * Unpacks every constructor argument from the WrapperInfo; the info's start and end line
     * objects become startInfo_ and endInfo_.
     */
    protected RfDefElement(RfFileDef defFile_, WrapperInfo info)
    {
        this(defFile_, info.getName(), info.getBlockQualifier(), info.getStartLine(), info.getEndLine(), info.getComment(), info.getReparseInfo(), info.isInsideEncrypted());
    }
	
    /**
     * The def is its own key, matching how children are put into fChildrenDefs as both key and
     * value.
     */
    @Override
    public RfDefElement getKey() {
        return this;
    }
    

	/**
	 * Fixed template context id for defs; subclasses may override it.
	 */
	@Override
	public String getContextType()
	{
	    return "ro.evvono.vlogdt.templates.contextType.other";
	}
	
	/**
	 * RfDefElement returns the containing RfNamedElement as the enclosing scope.
	 * If you want the enclosing scope of the element which contains this def, 
	 * simply do: {@code RfDefElement.getNamedElement().getEnclosingScope()}
	 */
	@Override
    public RfNamedElement getEnclosingScope()
    {
        // Returns the named element itself, not the named element's parent scope; null when this
        // def has no named element.
        return getNamedElement();
    }

    /**
     * Starts the scope search at the first named element and returns null when there is none.
     */
    @SuppressWarnings("unchecked")
	@Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz)
    {
        RfNamedElement e = getNamedElement();
        if( e == null )
        {
            return null;
        }
        
        return e.getEnclosingScope(clazz);
    }
    
    /**
     * Same forwarding as the typed overload, with the wanted scope kinds given as a set.
     */
    @Override
    public IRfNamedElement getEnclosingScope(Set<?> scopeTypes)
    {
        RfNamedElement e = getNamedElement();
        if( e == null ) return null;
        return e.getEnclosingScope(scopeTypes);
    }

    
	
    /**
     * fNamedElements holds null, one RfNamedElement, or a List. Adding grows it from null to
     * single to list. Null arguments and duplicates are ignored, so an element appears at most
     * once.
     */
    public void addNamedElement(RfNamedElement namedElement_) {
    	if( namedElement_ == null ) {
    	    return;
    	}
    	// First element is stored bare, with no list allocated.
    	if( fNamedElements == null ) {
    	    fNamedElements = namedElement_;
    	} else if( fNamedElements instanceof RfNamedElement ) {
    	    // Compared by identity; adding the same single element again changes nothing.
    	    if( namedElement_ == fNamedElements ) {
    	        return;
    	    }
    	    // Second distinct element: the single value is moved into a new ArrayList ahead of the
    	    // new one, so insertion order is kept and index 0 stays the first element added.
    	    List<RfNamedElement> list = new ArrayList<RfNamedElement>(4);
    	    list.add( (RfNamedElement) fNamedElements );
    	    list.add( namedElement_ );
    	    fNamedElements = list;
    	} else {
    	    // Duplicate check in list form; contains uses equals, unlike the identity check above.
    	    if( ((List<RfNamedElement>)fNamedElements).contains( namedElement_ )) {
    	        return;
    	    }
    	    ((List<RfNamedElement>)fNamedElements).add( namedElement_ );
    	}
    }
    
    /**
     * A single stored element is cleared by identity; in list form the element is removed from the
     * list. The list is kept even when it drops to one or zero entries, which is why the getters
     * test for an empty list.
     */
    public void removeNamedElement(RfNamedElement namedElement) {
    	if( namedElement == null ) {
    		return;
    	}
    	
        // Identity match with a single stored element; once a list is in place this branch no
        // longer matches, since fNamedElements is then the list.
        if( fNamedElements == namedElement ) {
            fNamedElements = null;
        } else if (fNamedElements instanceof List<?>)
        {
            ((ArrayList<RfNamedElement>) fNamedElements).remove( namedElement );
        }
    }

	/**
	 * Owning file; may be null before one is assigned or after a restore.
	 */
	@Override
	public RfFileDef getDefFile() {
		return defFile;
	}
	
	/**
	 * Sets only this def's file; recursiveSetDefFile also updates the children.
	 */
	public void ppSetDefFile(RfFileDef defFile_) {
		defFile = defFile_;
	}
	
    /**
     * Null when no file is assigned, which also feeds 0 into the hash during construction.
     */
    @Override
    public ParserPath getParserPath()
    {
    	if( defFile == null )
    	{
    		return null;
    	}
    	
    	return defFile.getParserPath();
    }

	/**
	 * Taken from the owning file; null when there is none.
	 */
	@Override
	public LanguageKind getLanguageKind() {
		if( defFile == null )
		{
			return null;
		}
		return defFile.getLanguageKind();
	}
	
	/**
	 * Resource of the owning file, or null when no file is set.
	 */
	@Override
	public IResource getFileAdapter() {
		if( defFile != null ) {
			return defFile.getFileAdapter();
		}
		return null;
	}

	/**
	 * For a HeaderCommentBlock, hands the block a reference to this def before storing it; any
	 * other block, or null, is stored unchanged.
	 */
	@Override
	public void setDefComment( CommentBlock defComment_ ) {
	    if (defComment_ instanceof HeaderCommentBlock) {
	        ((HeaderCommentBlock) defComment_).setTransientReference(this);
	    }
	    fDefComment = defComment_;
	}
	
    /**
     * False when there is no comment block; otherwise follows the block's own deprecation flag.
     */
    public boolean isDeprecated() {
      if( (fDefComment != null) && (fDefComment.isDeprecated())) {
        return true;
      }
      return false;
    }


    /**
	 * Gets comment for definition.
	 */
	public String getDefComment() {
		// Empty string rather than null when no comment exists, so callers can print it directly.
		return (fDefComment == null) ? "" : fDefComment.toString();
	}
	
	/**
	 * Raw text form of the comment block, or an empty string when there is none.
	 */
	public String getRawDefComment() {
	    return (fDefComment == null) ? "" : fDefComment.toRawString(); 
	}
	
	@Override
    public CommentBlock getCommentBlock() {
		return fDefComment;
	}
	
    /**
     * False when no comment block is attached.
     */
    public boolean hasInlineComment() {
        return ( fDefComment == null ) ? false : fDefComment.hasInlineComment();
    }
	
	/**
	 * Gets first named element.
	 * 
	 * @return RfNamedElement
	 */
	@Override
	public RfNamedElement getNamedElement() {
		// Index 0 of the list is the first element added, because addNamedElement keeps insertion
		// order. An empty list left by removeNamedElement returns null.
		if( fNamedElements instanceof List<?> ) {
			if( ((List<RfNamedElement>)fNamedElements).isEmpty()) {
				return null;
			}
			return ((List<RfNamedElement>)fNamedElements).get( 0 );
		}
		
		// Either the single element or null; the cast is never reached for a List because of the
		// branch above.
		return (RfNamedElement) fNamedElements;
	}

	/**
	 * The first named element, under the name the ui callers use.
	 */
	public RfNamedElement getNamedElement_2() {
		// Plain alias of getNamedElement.
		return getNamedElement();
	}

	/**
     * This method is used for retrieving the named element of a functional def.
     * @deprecated
     * @see IRfDefElement.getNamedElement()
     * @see RfDefElement.getNamedElement();
     */
	@Override
	@Deprecated
    public RfNamedElement getLastNamedElement() {
        // Takes the last list entry, i.e. the most recently added element still present; with one
        // element stored it matches getNamedElement.
        if( fNamedElements instanceof List<?> ) {
            if( ((List<RfNamedElement>)fNamedElements).isEmpty()) {
                return null;
            }
            List<RfNamedElement> elements = ((List<RfNamedElement>)fNamedElements);
            return elements.get(elements.size() - 1);
        }
        
        return (RfNamedElement) fNamedElements;
	}
	
    /**
     * Gets unmodifiable list of named elements.
     * Do not modify this list!!
     * 
     * @return List<RfNamedElement>
     */
    public List<RfNamedElement> getNamedElements() {
        // The live internal list is returned in list form, so changes by the caller would change
        // this def; an empty list gives null, not an empty list.
        if( fNamedElements instanceof List<?> ) {
            if( ((List<RfNamedElement>)fNamedElements).isEmpty()) {
                return null;
            }
            return (List<RfNamedElement>) fNamedElements;
        }
        // No named element yields null rather than an empty list, so callers must check for null.
        if( fNamedElements == null ) {
            return null;
        }
        // A single element is wrapped in an immutable one-item list without changing the stored
        // form.
        return Collections.singletonList( (RfNamedElement)fNamedElements );
        
    }
    
    /**
     * Size works for all three storage forms: list size, 1 for a single element, 0 for null.
     */
    public int getNamedElementsSize() {
        if( fNamedElements instanceof List<?> ) {
            return ((List<RfNamedElement>)fNamedElements).size();
        }
        return fNamedElements == null ? 0 : 1;
    }
	
    
    
	/**
	 * Ties this def's real span to a document Position so later edits move it. Positions are
	 * shared through oldPositions: if an equal one is already there, it is reused instead of
	 * adding a duplicate. Returns true only when a position was set.
	 */
	@Override
	public boolean connectPositionToDocument(IDocument document , final Map<Position, Position> oldPositions, final List<Position> newPositions) 
	{
		try {
		    // Without a document there is nothing to track.
		    if( document == null )
		    {
		        return false;
		    }
		    
			// Virtual spans do not map onto document text, so they are never tracked.
			if( hasStartVirtualOffset() )
			{
				return false;
			}
			
            // Rejects unknown or inconsistent spans: a start below 0 (including the -1 sentinel),
            // an end before the start, or an end beyond the document length.
            if ( fStartRealOffset <0 || fEndRealOffset < fStartRealOffset || document.getLength() < fEndRealOffset )
            {
                return false;
            }
			
			// Offsets are inclusive, so the length is end - start + 1; for example start 10 and
			// end 20 give a Position at 10 with length 11.
			DVTPosition pos = new DVTPosition( fStartRealOffset, fEndRealOffset - fStartRealOffset + 1 );
			
			// Reuse an equal position already registered in the map
			Position existing = oldPositions.get( pos );
			// New span: record it as the canonical position, report it to the caller through
			// newPositions and register it in oldPositions so later defs with the same span reuse
			// it.
			if (existing == null)
			{
			    position = pos;
			    newPositions.add( position );
			    oldPositions.put( position, position );
			}
			else
			{
			    // Reuses the registered instance so defs with the same span share one Position.
			    position = existing;
			}
			return true;
		} catch(Exception e) {
		    // Any failure is logged and reported as false, and the def keeps its cached offsets.
		    DVTLogger.INSTANCE.logError(e);
		    return false;
		}
	}
	
	/**
	 * Called when this def is about to be removed. At this moment the position is not needed anymore.
	 */
	@Override
	public void removePosition()
	{
	    // Later offset and line getters fall back to the cached values once the position is gone.
	    position = null;
	}
	
	/**
	 * Inclusive range check against the start and end offsets. Example with span 10..20: 15 and 20
	 * give true, 5 and 25 give false. An aOffset of -1 always gives true. When fEndRealOffset is
	 * -1 only the start bound applies, so 25 gives true.
	 */
	@Override
	public boolean containsOffset(int aOffset) 
	{
	    // Calling the getters refreshes the cached offsets from the tracked position before the
	    // comparison.
	    int offset = getStartOffset();
	    int offset2 = getEndOffset();
		// The end bound tests the field fEndRealOffset for -1; getEndOffset above has already
		// refreshed it when a valid position exists.
		if( aOffset != -1 && ( offset > aOffset || (fEndRealOffset != -1 &&  aOffset > offset2 )))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * When a live position exists (not deleted, length above 0, file set), the start offset is
	 * read from it and the line is recomputed through Utils, and both are cached; otherwise the
	 * cached line is returned.
	 */
	@Override
	public int getStartLine()
	{
	    // Read into a local once so removePosition clearing the field cannot change the reference
	    // between the checks and its use.
	    final Position token = position;
        if( ( token != null ) && !token.isDeleted() && ( token.getLength() > 0 ) && defFile != null )
        {
            final int offset = token.getOffset();
            
            if( offset >= 0 )
            {
                // Caching keeps the fields current for callers that read them directly, such as
                // equals, isInsideOtherDef and getStartInfo.
                fStartRealOffset = offset;
                fStartLine = Utils.getInstance().getLineAt(defFile , fStartRealOffset);
            }
        }
        
        return fStartLine;
	}
	
	/**
	 * Same refresh rule as getStartLine, for the end of the span.
	 */
	@Override
	public int getEndLine()
	{
	    final Position token = position;
        if( ( token != null ) && !token.isDeleted() && ( token.getLength() > 0 ) && defFile != null )
        {
            // Inclusive end: a Position at offset 10 with length 11 gives end offset 20, the
            // reverse of the length computed in connectPositionToDocument.
            final int offset = token.getOffset() + token.getLength() - 1;
    		
            if( offset >= 0 )
    		{
                fEndRealOffset = offset;
    			fEndLine = Utils.getInstance().getLineAt( defFile , fEndRealOffset);
    		}
        }
        
        return fEndLine;
    }
	
	
	
	/**
	 * Same refresh as getStartLine, but returns the offset; also updates fStartLine as a side
	 * effect.
	 */
	@Override
	public int getStartOffset()
	{
	    final Position token = position;
        if( ( token != null ) && !token.isDeleted() && ( token.getLength() > 0 ) && defFile != null )
        {
            final int offset = token.getOffset();
            
            if( offset >= 0 )
            {
            	fStartRealOffset = offset;
            	fStartLine = Utils.getInstance().getLineAt(defFile , fStartRealOffset);
            }
        }
        
        return fStartRealOffset;
	}
	
	/**
	 * Builds a new LineInfo from the cached fields without refreshing from the position; call
	 * getStartOffset or getStartLine first for current values.
	 */
	public LineInfo getStartInfo() {
		return new LineInfo( fStartLine,fStartRealOffset, fStartVirtualOffset );
	}
	
	public LineInfo getEndInfo() {
	    return new LineInfo( fEndLine, fStartRealOffset, hasStartVirtualOffset() ? 1 : -1 );
	}
	
	/**
	 * Mirror of getStartOffset for the inclusive end offset; also refreshes fEndLine.
	 */
	@Override
	public int getEndOffset()
	{
	    final Position token = position;
        if( ( token != null ) && !token.isDeleted() && ( token.getLength() > 0 )&& defFile != null )
        {
            final int offset = token.getOffset() + token.getLength() - 1;
            
    		if( offset >= 0 )
    		{
                fEndRealOffset = offset;
    	    	fEndLine = Utils.getInstance().getLineAt( defFile , fEndRealOffset);
    		}
        }
        
        return fEndRealOffset;
	}
	
	/**
	 * Fixed at construction; never updated from the position.
	 */
	@Override
	public int getStartVirtualOffset() {
		return fStartVirtualOffset;
	}
	
	/**
	 * Returns true if this def element is a virtual one, i.e. item name inside a macro or one retrieved from a 'define
	 */
	public boolean hasStartVirtualOffset() {
	    // The -1 sentinel marks a def with no virtual start.
	    if( fStartVirtualOffset != -1 ) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Project of the first named element; null when there is none.
	 */
	@Override
	public RfProject getRfProject() {
	    RfNamedElement e = getNamedElement();
	    if( e != null ) {
	        return e.getRfProject();
	    }
	    return null;
	}
	
	/**
	 * A def has no name of its own; it reports the first named element's name, or null.
	 */
	@Override
	public String getName() {
	    RfNamedElement e = getNamedElement();
	    if( e != null ) {
	        return e.getName();
	    }
	    return null;
	}
	
	/**
	 * Clamps the new end so it never falls before the start: with start 50, a new end of 40
	 * becomes 50. fEndLine is left as it was.
	 */
	public void overwriteDefEnd( int newEndOffset_ ){
	    fEndRealOffset = Math.max( fStartRealOffset, newEndOffset_ );
	}
	
	/*
	 * From now on, all the 'get' methods return objects from the associated RfNamedElement.
	 * 
	 * */
	/**
	 * Get all type aliases based on startsWith comparison.
	 * @param prefix
	 * @param startLine
	 * @param startRealOffset
	 * @return list of type aliases
	 */
	@Override
	public List<RfTypeAlias> getTypeAliasesWithPrefix( String	prefix, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
	    // Like the lookup methods after it, this forwards to the first named element with the same
	    // arguments and returns null when the def has no named element.
	    RfNamedElement e = getNamedElement();
	    if( e != null ) {
	        return e.getTypeAliasesWithPrefix(prefix, startLine, startRealOffset, modifier);
	    }
	    return null;
	}
	
	/**
	 * Get one type alias based on startsWith comparison.
	 * @param prefix
	 * @param startLine
	 * @param startRealOffset
	 * @return one type alias witch start with given prefix
	 */	
	@Override
	public RfTypeAlias getTypeAliasWithPrefix( String prefix, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getTypeAliasWithPrefix( prefix, startLine, startRealOffset, modifier );
        }
        return null;
	}	
	
	/**
	 * Get all scalar-types based on startsWith comparison.
	 * @param prefix
	 * @param startRealOffset
	 * @return list of scalar-types
	 */	
	@Override
	public List<RfScalarType> getScalarTypesWithPrefix( String prefix, int startRealOffset ) {
        // Forwards without a start line; only the offset bounds the search inside the named
        // element.
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getScalarTypesWithPrefix( prefix, startRealOffset);
        }
        return null;
	}	
	
	/**
	 * Get one scalar-type based on startsWith comparison.
	 * @param prefix
	 * @param startRealOffset
	 * @return one scalar-type witch start with given prefix
	 */		
    @Override
    public RfScalarType getScalarTypeWithPrefix( String prefix, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getScalarTypeWithPrefix( prefix, startRealOffset);
        }
        return null;
    }
	
	/**
	 * Get all classes based on startsWith comparison.
	 * @param prefix
	 * @param startLine
	 * @param startRealOffset
	 * @return list of classes
	 */	
    @Override
    public List<RfClass> getClassesWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getClassesWithPrefix( prefix, startLine , startRealOffset );
        }
        return null;
    }
    
	/**
	 * Get one class based on startsWith comparison.
	 * @param prefix
	 * @param startLine
	 * @param startRealOffset
	 * @return one class witch start with given prefix
	 */    
    @Override
    public RfClass getClassWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getClassWithPrefix( prefix , startLine , startRealOffset );
        }
        return null;
    }
    
    /**
     * Get all functions based on startsWith comparison.
     * @param prefix
     * @param startLine
     * @param startRealOffset
     * @return list of functions
     */    
    @Override
    public List<RfFunction> getFunctionsWithPrefix( String prefix, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getFunctionsWithPrefix( prefix, startLine, startRealOffset, modifier );
        }
        return null;
    }

    /**
     * Get one function if available matching with begining 
     * with the given prefix
     * @param prefix_ prefix 
     * @param startLine
     * @param startRealOffset
     * @return RfFunction
     */
    @Override
    public RfFunction getFunctionWithPrefix( String prefix_, int startLine , int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getFunctionWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;
    }

    @Override
    public List<RfInterface> getInterfacesWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getInterfacesWithPrefix( prefix , startLine , startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfInterface getInterfaceWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getInterfaceWithPrefix( prefix , startLine , startRealOffset );
        }
        return null;
    }

    @Override
    public List<RfModule> getModulesWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getModulesWithPrefix( prefix, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public RfModule getModuleWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getModuleWithPrefix( prefix, startLine, startRealOffset );
        }
        return null;
    }
    
    /**
     * Looks a module up by exact name in the first named element's scope, or returns null.
     */
    public RfModule getModule(String name) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getModule( name );
        }
        return null;
    }
    

    @Override
    public List<RfProgram> getProgramsWithPrefix( String prefix_, int startLine , int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getProgramsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public RfProgram getProgramWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getProgramWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public List<RfField> getFieldsWithPrefix( String prefix, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getFieldsWithPrefix( prefix , startLine , startRealOffset , modifier );
        }
        return null;
    }

    @Override
    public RfField getFieldWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getFieldWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;
    }

    @Override
    public List<RfField> getEventsWithPrefix( String prefix, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEventsWithPrefix( prefix , startLine , startRealOffset , modifier );
        }
        return null;
    }

    @Override
    public RfField getEventWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEventWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;
    }

    @Override
    public List<RfField> getParametersWithPrefix( String prefix, int startLine, int startRealOffset, int kind ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getParametersWithPrefix( prefix, startLine, startRealOffset, kind );
        }
        return null;
    }
    
    @Override
    public RfField getParameterWithPrefix( String prefix_, int startLine, int startRealOffset, int kind) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getParameterWithPrefix( prefix_, startLine, startRealOffset, kind );
        }
        return null;

    }
    
    @Override
    public boolean hasParameterWithPrefix( String prefix_, int startLine, int startRealOffset, int kind) {
        // Boolean counterpart of the parameter lookup; false, not null, when there is no named
        // element.
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.hasParameterWithPrefix( prefix_, startLine, startRealOffset, kind );
        }
        return false;
    }
    
    @Override
    public RfThisImplicitVariable getThisImplicitVariable( String prefix_, int startRealOffset) {
        // The implicit this variable is resolved by the first named element; null when there is
        // none.
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getThisImplicitVariable( prefix_, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfSuperImplicitVariable getSuperImplicitVariable(String prefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getSuperImplicitVariable( prefix_ , startRealOffset );
        }
        return null;
    }
    
    @Override
    public List<RfField> getArgumentsWithPrefix( String prefix_, int startLine ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getArgumentsWithPrefix( prefix_, startLine );
        }
        return null;
    }
    
    @Override
    public RfField getArgumentWithPrefix( String prefix_, int startLine ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getArgumentWithPrefix( prefix_, startLine );
        }
        return null;

    }

    @Override
    public List<RfStruct> getStructsUnionsWithPrefix( String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getStructsUnionsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfStruct getStructUnionWithPrefix( String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getStructUnionWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;

    }

    @Override
    public List<RfStruct> getEnumTypesWithPrefix( String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEnumTypesWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfStruct getEnumTypeWithPrefix( String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEnumTypeWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;

    }

    @Override
    public List<RfField> getEnumElementsWithPrefix(String prefix,
            int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEnumElementsWithPrefix(prefix, startLine, startRealOffset);
        }
        return null;
    }

    @Override
    public RfField getEnumElementWithPrefix( String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEnumElementWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;

    }

    @Override
    public List<RfFunction> getConstructorsWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getConstructorsWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;
    }
    
    @Override
    public RfFunction getConstructorWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getConstructorWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;

    }

    @Override
    public List<RfFunction> getTasksWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getTasksWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;
    }
    
    @Override
    public RfFunction getTaskWithPrefix( String prefix_, int startLine, int startRealOffset, IRfNamedElement.AccessModifier modifier) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getTaskWithPrefix( prefix_, startLine, startRealOffset, modifier );
        }
        return null;

    }
    
    @Override
    public List<RfField> getVarsWithPrefix( int kind_, String namePrefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getVarsWithPrefix( kind_, namePrefix_, startRealOffset);
        }
        return null;
    }
    
    @Override
    public RfField getVarWithPrefix(int kind_, String namePrefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getVarWithPrefix( kind_, namePrefix_, startRealOffset);
        }
        return null;

    }
    
    @Override
    public List<RfPrimitive> getPrimitivesWithPrefix( String prefix, int startRealOffset )
    {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPrimitivesWithPrefix( prefix , startRealOffset );
        }
        return null;
    }
    
 
    @Override
    public RfPrimitive getPrimitiveWithPrefix( String prefix , int startRealOffset)
    {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPrimitiveWithPrefix( prefix , startRealOffset );
        }
        return null;
    }
    
    @Override
    public List<RfChecker> getCheckersWithPrefix( String prefix, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCheckersWithPrefix( prefix, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public RfChecker getCheckerWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCheckerWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public List<RfCovergroup> getCovergroupsWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCovergroupsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public RfCovergroup getCovergroupWithPrefix(String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCovergroupWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public List<RfCoverpoint> getCoverpointsWithPrefix(String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCoverpointsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    @Override
    public RfCoverpoint getCoverpointWithPrefix(String prefix_, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getCoverpointWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }

    /**
     * kind is passed through unchanged; its meaning is defined by the named element.
     */
    @Override
    public List<RfInstance> getInstancesWithPrefix( String prefix, int startRealOffset, int kind ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getInstancesWithPrefix( prefix, startRealOffset, kind );
        }
        return null;
    }
    
    @Override
    public RfInstance getInstanceWithPrefix( String prefix, int startRealOffset, int kind ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getInstanceWithPrefix( prefix, startRealOffset, kind );
        }
        return null;

    }
    
    @Override
    public List<RfPort> getPortsWithPrefix( String prefix, int startLine ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPortsWithPrefix( prefix, startLine );
        }
        return null;
    }
    
    @Override
    public RfPort getPortWithPrefix( String prefix_, int startLine ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPortWithPrefix( prefix_, startLine );
        }
        return null;

    }
    
    @Override
    public List<RfActionBlock> getNamedBlocksWithPrefix( String prefix_, int startLine, int startRealOffset ){
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getNamedBlocksWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfActionBlock getNamedBlockWithPrefix( String prefix_, int startLine, int startRealOffset ){
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getNamedBlockWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String prefix_, int startLine, int startRealOffset ){
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getGenerateBlocksWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfGenerateBlock getGenerateBlockWithPrefix(String prefix_, int startLine, int startRealOffset ){        
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getGenerateBlockWithPrefix( prefix_, startLine, startRealOffset );
        }        
        return null;
    }
    
    @Override
    public List<RfAssertExpect> getAssertsExpectsWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getAssertsExpectsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
        
        
    }
    
    @Override
    public RfAssertExpect getAssertExpectWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getAssertExpectWithPrefix( prefix_, startLine, startRealOffset );
        }        
        return null;
    }

    @Override
    public List<RfModport> getModportsWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getModportsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfModport getModportWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
        return e.getModportWithPrefix( prefix_, startLine, startRealOffset );
    }
        return null;
    }


    @Override
    public List<RfConstraint> getConstraintsWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getConstraintsWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfConstraint getConstraintWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getConstraintWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }


    @Override
    public List<RfPropertySequence> getPropertiesSequencesWithPrefix( String prefix_, int startLine, int startRealOffset, int kind ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPropertiesSequencesWithPrefix( prefix_, startLine, startRealOffset, kind );
        }
        return null;
    }
    
    @Override
    public RfPropertySequence getPropertySequenceWithPrefix( String prefix_, int startLine, int startRealOffset, int kind ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPropertySequenceWithPrefix( prefix_, startLine, startRealOffset, kind );
        }
        return null;
    }

    
    @Override
    public List<RfClockingBlock> getClockingBlocksWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getClockingBlocksWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public RfClockingBlock getClockingBlockWithPrefix( String prefix_, int startLine, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getClockingBlockWithPrefix( prefix_, startLine, startRealOffset );
        }
        return null;
    }
    
    @Override
    public List<IRfNamedElement> getOtherLangMembersWithPrefix( String prefix, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getOtherLangMembersWithPrefix( prefix, startRealOffset );
        }
        return null;
    }
    
    @Override
    public IRfNamedElement getOtherLangMemberWithPrefix( String prefix, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getOtherLangMemberWithPrefix( prefix, startRealOffset );
        }
        return null;
    }
    
    /**
     * Get enclosing library for this object.
     * 
     * @return RfLibrary
     */
    @Override
    public RfLibrary getEnclosingLibrary() {
        // Library of the first named element; shouldSave calls this on each named element when
        // filtering by library.
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getEnclosingLibrary();
        }
        return null;
    }
	
	/*
	 * 
     * Code for having children defs
     */
    
    public void addChild( final RfDefElement childDef ) {
        // Children map is created on first add, so defs without children carry no map.
        if( fChildrenDefs == null ) {
            fChildrenDefs = new DVTLinkedHashMap<RfDefElement, RfDefElement>();
        }
        
        // Keyed by the child itself, so equal defs (same hash and equals) replace each other
        // rather than coexisting.
        fChildrenDefs.put( childDef , childDef );
    }
    
    /**
     * Does nothing when no child was ever added.
     */
    public void removeChild( final RfDefElement childDef ) {
        if( fChildrenDefs == null ) return;
        
        fChildrenDefs.remove( childDef );
    }

    
    /**
     * Returns all the children defs (both named and unamed  elements)
     */
    
    @Override
    public Collection<RfDefElement> getChildren() {
        // Null when no child was ever added, so callers must check before iterating; otherwise the
        // map's live values view.
        if( fChildrenDefs == null ) return null;
        
        return fChildrenDefs.values();
    }
    
    /**
     * Replaces the current children only when the map already exists; a null argument just empties
     * it.
     */
    public void setChildren( Collection<RfDefElement> children ) {
        if( fChildrenDefs == null ) return;
        
        fChildrenDefs.clear();
        if( children == null ) {
            return;
        }
        for( RfDefElement c: children ) {
            fChildrenDefs.put( c, c );
        }
        
    }
    
    /**
     * Sets the file on this def and then on each child, recursively, so a whole subtree moves to
     * the new file together.
     */
    protected void recursiveSetDefFile( RfFileDef defFile_ ) {
        defFile = defFile_;
        
        Collection<RfDefElement> defs = getChildren();
        if( defs != null && !defs.isEmpty()) {
            for( RfDefElement r: defs ) {
                r.recursiveSetDefFile( defFile ); 
            }
        }
    }
	
	/**
     * Marks the given imports/exports of a named element as dirty. Used when editing content of a def file
     * and these elements should be cleaned.
     * @param imports_ expected list corresponding to import or export  
     * @param parserPath_ if not null, only imports/exports with this parser path are marked
     */
    private void markImportsDirty(final List<? extends ImportInfo> imports_, ParserPath parserPath_ ) {
        // Marks each import or export info for clean-up, keeping only those whose parser path
        // equals parserPath_ when one is given. Example: with path P, an info with path Q is
        // skipped.
        if (imports_ == null || imports_.isEmpty()) {
            return;
        }
        
        for (ImportInfo iInfo : imports_) {
            if (parserPath_ != null && !parserPath_.equals(iInfo.getParserPath())) continue;
            iInfo.setDirtyCleanUpFlag( true );
        }
    }


    /**
	 * Removes the named element references of this def and of its children, then clears the children.
	 * 
	 * @param defDelta_
	 * @param parserPath_
	 */	
	protected void cleanChildren( final IncrementalDeltaContainer defDelta_, ParserPath parserPath_) {
		// Unlinks this def from its named elements first, then does the same depth-first for every
		// child, recording each child in the delta, and finally empties this def's children map.
		// This def itself is not added to the delta here.
		removeNamedElementDefs( defDelta_, parserPath_ );
		
	    if( fChildrenDefs == null ) {
	        return;
	    }
	    
	    for( final RfDefElement subDefNode: fChildrenDefs.values() ) {
	        // A child that shares this very map object is skipped, since recursing into it would
	        // clear the map being iterated.
	        if( subDefNode.fChildrenDefs == fChildrenDefs ) {
	            continue;
	        }
	        // The delta is optional; with null, children are cleaned but not recorded.
	        if( defDelta_ != null ) {
	        	defDelta_.addDefinition(subDefNode);
	        }
	        subDefNode.cleanChildren( defDelta_, parserPath_ );
	    }
	    // Cleared after the loop, not during it, so the values view is not modified while being
	    // iterated.
	    fChildrenDefs.clear();
	}
    
    /**
     * Removes all references to named elements from this def.
     * 
     * @param defDelta_
     *            - delta container for this def.
     * @param parserPath_
     *            - parsing path. Used to select the imports/exports marked dirty
     */
    private final void removeNamedElementDefs(IncrementalDeltaContainer defDelta_, ParserPath parserPath_) {
        // For each named element: drop its reference to this def, remove implicit signals from
        // their scope, and mark its four import and export lists dirty for the given parser path.
        final List<RfNamedElement> namedElements_ = getNamedElements();
        
        if( namedElements_ == null ) return; 
        
        for (final RfNamedElement namedElement : namedElements_) {
            if( namedElement == null ) continue;
            // remove reference
            namedElement.removeDef( defDelta_, this );
            
            // An implicit signal is also taken out of its enclosing scope's members when its def
            // goes away.
            if (namedElement.isImplicitSignal()) {
                namedElement.getEnclosingScope().removeMember(namedElement);
            }
            
            
            // mark imports/exports dirty
            markImportsDirty(namedElement.getWildcardImports(), parserPath_ );
            // Wildcard and explicit imports and exports all go through the same parser path
            // filter.
            markImportsDirty(namedElement.getWildcardExports(), parserPath_ );
            markImportsDirty(namedElement.getExplicitImports(), parserPath_ );
            markImportsDirty(namedElement.getExplicitExports(), parserPath_ );
            
        }
    
    }    

	/**
	 * Equal only when the exact runtime class matches and the cached hash, start offset, start
	 * line and reparse info all match. The end offset is compared only indirectly, through the
	 * hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj ==null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final RfDefElement other = (RfDefElement) obj;
		// The cached hash is compared first; it already mixes name, parser path, qualifier and
		// offsets, so most unequal pairs stop here.
		if( fHashCode != other.fHashCode ) {
            return false;
        }
        
        // Compares the cached fields, which the offset and line getters may have refreshed from a
        // tracked position.
        if( fStartRealOffset != other.fStartRealOffset) {
            return false;
        }
        
        if( fStartLine != other.fStartLine) {
            return false;
        }
        // Two null reparse infos count as equal.
        if (fReparseInfo == null) {
            if (other.fReparseInfo != null)
                return false;
        } else if (!fReparseInfo.equals(other.fReparseInfo))
            return false;
        return true;
	}


	/**
	 * Returns the value fixed in the constructor, so it stays the same for the def's lifetime in a
	 * map until deepClean.
	 */
	@Override
	public int hashCode() {
		return fHashCode;
	}
	
	/**
	 * Standard 31-multiplier hash over class name, parser path, name, qualifier ordinal, start
	 * offset, virtual start, end offset and reparse info. Example of one step: from result r and a
	 * start offset of 10, the new result is 31 * r + 10. Null parts add 0.
	 */
	private void computeHashCode( String name_, IRfActionBlockElement.BlockQualifier qualifier_ ) {
	    final int PRIME = 31;
        int result = 1;
        
        // The class name keeps defs of different subclasses with the same span apart in hashing.
        result = PRIME * result + getClass().getName().hashCode();
        // getParserPath is 0 when defFile is null, so defs built without a file hash as if they
        // had no path.
        result = PRIME * result + (( getParserPath() == null ) ? 0 : getParserPath().hashCode());
        result = PRIME * result + (( name_ == null ) ? 0 : name_.hashCode());
        
        // Add this to ensure a greater hash separation between items with the same name (RfRefTypes)
        result = PRIME * result + (( qualifier_ == null ) ? 0 : qualifier_.ordinal());
                
        // At construction there is no position, so these return the offsets taken from the
        // LineInfo; -1 sentinels are hashed as -1.
        result = PRIME * result + getStartOffset();
        result = PRIME * result + getStartVirtualOffset();
        result = PRIME * result + getEndOffset();
        result = PRIME * result + (( fReparseInfo == null ) ? 0: fReparseInfo.hashCode());
        // Stored once; later position-driven changes to the offsets do not change it.
        fHashCode = result;
	}

	/**
	 * Looks up a child def equal to the given one.
	 *  
	 * @param defObj
	 * @return the matching child def of the same class, or null
	 */
	public RfDefElement findDefElement( RfDefElement defObj ) {
        // Looks up a child that equals defObj in the children map; null when there are no children
        // or no match.
        if( fChildrenDefs == null || fChildrenDefs.isEmpty() ) return null;
        
        // Lookup relies on hashCode and equals, so a candidate must match class, name, parser
        // path, offsets and reparse info.
        final RfDefElement tmp = fChildrenDefs.get( defObj ); 
        // Ensure that both have the same hashcode but they are not of the same class(ex: RfClassType vs RfClassDef)
        if ( tmp != null && tmp.getClass() != defObj.getClass() )
        {
            // A hit whose class differs from defObj's class is treated as no match.
            return null;
        }
        else
        {
            return tmp;
        }
    }


    /**
     * May be null; it feeds both the hash and equals.
     */
    public ReparseInfo getReparseInfo() {
        return fReparseInfo;
    }


    /**
     * Sets both the end offset and end line, with -1 for each when no info is given; the hash is
     * not recomputed.
     */
    public void setEndOffset( LineInfo info_ ) {
        fEndRealOffset = (info_ == null) ? -1 : info_.realOffset;
        fEndLine = (info_ == null) ? -1 : info_.line;
    }


    /**
     * Same test as hasStartVirtualOffset, under a different name.
     */
    public boolean hasVirtualOffsets() {
        return hasStartVirtualOffset();
    }


    /**
     * Stored flag fixed at construction, not recomputed from fStartVirtualOffset.
     */
    public boolean hasNameInsideMacro() {
        return fHasNameInsideMacro;
    }


    /**
     * True only when both defs have the same file and this def's cached span lies within the
     * parent's, bounds included. Example: 12..18 inside 10..20 gives true; 8..18 gives false. A
     * null file here gives false.
     */
    public boolean isInsideOtherDef(RfDefElement parentDef_) {
        if (defFile == null || !defFile.equals( parentDef_.getDefFile()))  {
            return false;
        }
        // Reads the cached fields directly, so call the offset getters first if positions may have
        // moved.
        if (fStartRealOffset >= parentDef_.fStartRealOffset && fEndRealOffset <= parentDef_.fEndRealOffset ) {
            return true;
        }
        return false;
    }
    
    /**
     * Drops the comment, children, named elements, position and reparse info, and sets the hash to
     * 0. Also calls deepClean on the owning file, which itself stays referenced.
     */
    @Override
    public void deepClean() {
        if (defFile != null) {
            defFile.deepClean();
        }
        fDefComment = null;
        if (fChildrenDefs != null) {
            fChildrenDefs.clear();
        }
        fNamedElements = null;
        position = null;
        fReparseInfo = null;
        // After this, hashCode returns 0, so the def no longer finds itself in maps keyed by the
        // old hash.
        fHashCode = 0;
    }
    
    /**
     * Forwards the signal lookup to the first named element; null when there is none.
     */
    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int startRealOffset)
    {
        RfNamedElement e = getNamedElement();
        if( e != null )
        {
            return e.getSignalWithPrefix( prefix, startRealOffset);
        }
        return null;
    }
    

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int startRealOffset)
    {
        RfNamedElement e = getNamedElement();
        if( e != null )
        {
            return e.getSignalsWithPrefix( prefix, startRealOffset);
        }
        return null;
    }


    /**
     * Offset-only overload of the instance lookup; returns the interface type instead of
     * RfInstance.
     */
    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int startRealOffset)
    {
        RfNamedElement e = getNamedElement();
        if( e != null )
        {
            return e.getInstanceWithPrefix( prefix, startRealOffset);
        }
        return null;
    }
    
    @Override
    public List<RfPackage> getPackagesWithPrefix(String prefix, int startRealOffset ){
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPackagesWithPrefix(prefix , startRealOffset);
        }
        return null;
    }
    
    @Override
    public RfPackage getPackageWithPrefix(String prefix, int startRealOffset ){
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getPackageWithPrefix(prefix , startRealOffset);
        }
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix( String prefix, int startRealOffset ) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getDesignsWithPrefix(prefix , startRealOffset);
        }
        return null;
    }
    
    @Override
    public IRfDesignElement getDesignWithPrefix( String prefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getDesignWithPrefix(prefix_ , startRealOffset);
        }
        return null;
    }
    
    /**
     * Get configuration design unit matching with begining 
     * with the given prefix
     * @param prefix_ prefix
     * @param startRealOffset
     * @return IRfConfiguration
     */
    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getConfigurationWithPrefix(prefix_ , startRealOffset);
        }
        return null;
    }


    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix( String prefix_, int startRealOffset )
    {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getTypesWithPrefix(prefix_ , startRealOffset);
        }
        return null;
    }    
    
    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix_, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getTypeWithPrefix(prefix_ , startRealOffset);
        }
        return null;
    }
    
    @Override
    public RfFragment getFragmentWithPrefix( String prefix, int startLine, int startRealOffset) {
        RfNamedElement e = getNamedElement();
        if( e != null ) {
            return e.getFragmentWithPrefix( prefix, startLine, startRealOffset );
        }
        return null;

    }


    /**
     * Custom serialization. Nothing is written unless the stream is a PersistenceOutputStream.
     * Non-transient fields go first, then one object for the children: a map of those children
     * that pass shouldSave, or null. readObject must read them back in the same order.
     */
    private void writeObject( ObjectOutputStream out_ ) throws IOException{
        if (!(out_ instanceof PersistenceOutputStream)) return;
        // A cancelled save stops the write by throwing, so a partial stream is abandoned.
        if( ((PersistenceOutputStream) out_).getPersistence().isSaveCancelled()) {
			throw new PersistenceCancelException();
		}
        // Reports this def to the debug utility before its fields are written.
        PrecompiledAutoDebugUtils.INSTANCE.objectWritten( this );
        // Writes the non-transient fields; position, defFile, fNamedElements and fChildrenDefs are
        // transient and skipped here.
        out_.defaultWriteObject();
        // A fresh map is built so filtered-out children are not removed from the live one.
        DVTLinkedHashMap<RfDefElement, RfDefElement> tmpMap =  new DVTLinkedHashMap<RfDefElement, RfDefElement>();
        // No children map still writes a null, keeping the stream layout the same for readObject.
        if (fChildrenDefs == null) {
            // Write null
            out_.writeObject(null);
            return;
        }
        // Each child is tested with the current save mode; a child that passes is written with its
        // whole subtree, since each child serializes its own children through this method.
        for (RfDefElement rdc_ : fChildrenDefs) {
            if (rdc_.shouldSave( ((PersistenceOutputStream) out_).getModeWrapper())) {
                tmpMap.put(rdc_, rdc_);
            }
        }
        // When every child is filtered out, a null is written instead of an empty map.
        if (tmpMap.isEmpty()) {
            // Write null
            out_.writeObject(null);
        } else {
            // Write map
            out_.writeObject(tmpMap);
        }
    }
    
    /**
     * Decides whether a child def is saved. Only a precompiled database save with a library name
     * set can exclude anything; file defs and defs with no named elements are always kept.
     * Otherwise the def is kept when any named element's enclosing library has that exact name.
     */
    public boolean shouldSave( BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper_ ) {
        // Any other mode, or an RfFileDef, is always saved.
        if( modeWrapper_.mode != BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE || this instanceof RfFileDef) {
            return true;
        }
        if( modeWrapper_.libraryName == null )
        {
            return true;
        }
        if( getNamedElements() == null )
        {
            return true;
        }
        // The first named element whose library name matches ends the search with true.
        for( RfNamedElement e : getNamedElements() ) {
            if( e.getEnclosingLibrary().getName().equals(modeWrapper_.libraryName)) { 
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counterpart of writeObject; it reads nothing unless the stream is a PersistenceInputStream,
     * and must read in the same order the fields were written.
     */
    @SuppressWarnings( "unchecked" )
    private void readObject( ObjectInputStream in_ ) throws IOException, ClassNotFoundException {
        if (!(in_ instanceof PersistenceInputStream)) return;

        PersistenceBase persistence = ((PersistenceInputStream) in_).getPersistence();
		// A cancelled restore stops the read by throwing.
		if( persistence.isRestoreCancelled()) {
			throw new PersistenceCancelException();
		}
		
        // Times the restore of this def for the stream's mode; stop is called after the children
        // map is read.
        persistence.getBenchmark( ((PersistenceInputStream) in_).getModeWrapper() ).start( this );
        // Restores the non-transient fields, including the cached hash, so hashCode keeps its
        // saved value.
        in_.defaultReadObject();
        // Reads the object writeObject put after the fields: the filtered children map, or null.
        // The other transient fields (position, defFile, fNamedElements) stay null here.
        fChildrenDefs = (DVTLinkedHashMap<RfDefElement, RfDefElement>) in_.readObject();
        
        ((PersistenceInputStream) in_).getPersistence().getBenchmark( ((PersistenceInputStream) in_).getModeWrapper() ).stop( this );
    }
    
    /**
     * Visits this def and, recursively, its children defs.
     * 
     * @param visitor_
     * @throws Exception
     */
    public void visit(IRfDefElementVisitor visitor_) throws Exception {
        // Depth-first walk: visit this def, then its children in map order, then postVisit on the
        // way back up.
        visitor_.visit(this);
        if (fChildrenDefs != null) {
            // For IRfDefElementVisitor2 the children are copied to an array first, so the visitor
            // may add or remove children while the walk runs; it then uses the overload that also
            // reports each parent-child pair.
            if (visitor_ instanceof IRfDefElementVisitor.IRfDefElementVisitor2) {
                // iterate over a copy of the children
                final RfDefElement[] nodes = fChildrenDefs.values().toArray(new RfDefElement[fChildrenDefs.size()]);
                
                for (final RfDefElement node : nodes) {
                    node.visit(this, (IRfDefElementVisitor.IRfDefElementVisitor2) visitor_);
                }
            } else {
                // Plain visitors iterate the live values view, so they must not change the
                // children map during the walk.
                for (final RfDefElement rfdc : fChildrenDefs.values()) {
                    rfdc.visit(visitor_);
                }
            }
        }
        // Called after all descendants are done.
        visitor_.postVisit(this);
    }
    
    /**
     * Used for IRfDefElementVisitor2 walks; from_ is the parent def.
     */
    public void visit(RfDefElement from_, IRfDefElementVisitor.IRfDefElementVisitor2 visitor_) throws Exception {
        // Child step of an IRfDefElementVisitor2 walk: visit this def, report the link from from_,
        // recurse over a copy of the children with this def as parent, then postVisit.
        visitor_.visit(this);
        visitor_.visitChild(from_, this);
        if (fChildrenDefs != null) {
            final RfDefElement[] nodes = fChildrenDefs.values().toArray(new RfDefElement[fChildrenDefs.size()]);

            for (final RfDefElement node : nodes) {
                node.visit(this, visitor_);
            }
        }
        visitor_.postVisit(this);
    }


    /**
     * Collects matching elements into ret through the first named element.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> ret, String prefix, int startLine, int startRealOffset, boolean isPreprocessor, IRfNamedElement.AccessModifier modifier, IRfElementFilter filter)
    {
        getNamedElement().getElementsWithPrefix( ret, prefix, startLine, startRealOffset, isPreprocessor, modifier, filter   );
        
    }
    
    /**
     * A list type is first unwrapped to its element type; only an RfAssociatedType then yields a
     * data type, and anything else gives null.
     */
    public DataType getDataType(IRfNamedElement type_)
    {
        if( type_ instanceof RfListType )
        {
            type_ = ((RfListType)type_).getOccurrence();
        }
        if( type_ instanceof RfAssociatedType )
        {
            return ((RfAssociatedType)type_).getDataType();
        }
        return null;
    }
    
    /**
     * Same unwrapping as getDataType, but returns the associated type's raw data type.
     */
    public DataType getRawDataType(IRfNamedElement type_) {
        if( type_ instanceof RfListType ) {
            type_ = ((RfListType)type_).getOccurrence();
        }
        if( type_ instanceof RfAssociatedType ) {
            return ((RfAssociatedType)type_).getRawDataType();
        }
        return null;
    }
    
    /**
     * True when there is no named element or the first one is predefined; false only for a
     * present, non-predefined element.
     */
    @Override
    public boolean isPredefinedDef() {
        if( getNamedElement() != null && !getNamedElement().isPredefined() ) {
            return false;
        }
        
        return true;
    }
    /**
     * Returns this def as its concrete class.
     */
    @Override
    public RfDefElement internalThis()
    {
        return this;    
    }
}
