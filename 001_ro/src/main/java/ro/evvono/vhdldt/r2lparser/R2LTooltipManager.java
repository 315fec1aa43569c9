/*
 * Resolves the VHDL element named at a caret offset in an edited document so that a tooltip can
 * show it. findTooltipElements first tries the semantic hid data for the edited file:
 * TooltipHidVisitor walks it and keeps the hid whose occurrence covers the offset. If that yields
 * no pairs, it tokenizes and parses the text at the offset with R2LTokenizer and R2LParser, and
 * then walks the AST with an R2LWalker that is built with this manager. The find* overrides answer
 * name lookups inside an R2LScopeContainer by trying element kinds in a fixed order, and most
 * return a one-element array or null. The inherited offset field is shared state:
 * findTooltipElements may move it one character right before parsing, and findElementInScope and
 * the visitor both read it.
 */
package ro.evvono.vhdldt.r2lparser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfGeneratesContainer;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * A tooltip-only variant of R2LManager: it produces no completion proposals and implements only
 * the name-resolution callbacks plus findTooltipElements.
 */
public class R2LTooltipManager extends R2LManager {

    /**
     * @param project
     * @param scope
     * @param resource
     * @param document - the document of the edited file
     * @param offset - the startOffset in that document
     */
    public R2LTooltipManager(RfProject project, IRfScope scope, IResource resource, IDocument document, int offset) {
        // The caret offset is passed to R2LManager for both of its offset arguments.
        super(project, scope, resource, document, offset, offset);
    }

    @Override
    public R2LResultContainer computeProposals() {
        // Offers no completion proposals, whatever the context.
        return null;
    }

    @Override
    public List<RfWNamedElementAndScope> findTooltipElements() {
    	// The whole lookup runs inside this try, so any exception from the model, parser or walker
    	// is logged and turned into a null result, which shows no tooltip.
    	try {
	        if (scope == null) {
	            return null;
	        } else if (offset <= 0 || document.getLength() <= offset - 1) {
	            return null;
	        }
	        // The hid-based lookup runs only when this project flag is false; otherwise the
	        // text-parsing path below is the only one.
	        if (!BuildConfigManager.isFlagAf(project.getProject())) {
		        NamedElementHidPair[] pairs = findHidPairs();
				// A non-empty pairs array ends the method here even when every pair's element is
				// null, so the caller gets an empty list and no fallback to parsing happens.
				if (pairs != null && pairs.length > 0) {
					List<RfWNamedElementAndScope> ret = new ArrayList<RfWNamedElementAndScope>(pairs.length);
					for (NamedElementHidPair pair : pairs) {
						if (pair != null && pair.getElement() != null) {
							// The hid is kept in the wrapper here, while the parsed path further
							// down passes null for it.
							ret.add(new RfWNamedElementAndScope(pair.getElement(), scope, pair.getHid()));
						}
					}
					return ret;
				}
	        }
			// When the character before the caret is not part of an identifier, the caret must sit
			// right before one, for example between a space and "clk"; otherwise there is nothing
			// to resolve.
			if (!Character.isJavaIdentifierPart(document.getChar(offset - 1))) {
			    // the caret is not after an identifier character: use the identifier starting right after it
			    if (offset == document.getLength() || !Character.isJavaIdentifierPart(document.getChar(offset))) {
		            return null;
			    }
			    // This moves the shared offset field one place right, so the character before it
			    // is an identifier character, as in the other case; findElementInScope later reads
			    // the moved value in its function-range check.
			    offset++;
			}
	        
	        R2LResultContainer foundElements = null;
	        // we know only the scope
	        R2LScopeContainer scopeToSearch = new R2LScopeContainer(scope);
			R2LWalker r2lWalker = new R2LWalker(this);
			
	    	R2LTokenizer lexer = new R2LTokenizer(document, offset, true);
			R2LParser parser1 = new R2LParser(lexer, true);
			parser1.parse();
			AST tree = parser1.getAST();
			if (tree != null) {
				// With no AST, foundElements stays null and the fallback below takes over.
				foundElements = r2lWalker.walk(tree, scopeToSearch);
			}
				
			// Because && binds tighter than ||, the fallback runs when the walker produced nothing
			// at all, or when it is incomplete with no results and no name parts; it then searches
			// the tooltip scope strictly for the last prefix, using "" when there is none.
			if (foundElements == null || foundElements.complete == false && !foundElements.hasResults() && foundElements.hasNoParts()) {
			    List<String> prefixes = foundElements == null ? null : foundElements.parts;
			    String lastPart = foundElements == null || foundElements.prefix == null ? "" : foundElements.prefix;
			    foundElements = new R2LResultContainer();
				foundElements.elements = findElementInScope(
			            scopeToSearch, null, 0, lastPart, true);
			    foundElements.prefix = lastPart;
			    // The name parts the walker collected are kept on the replacement container.
			    foundElements.parts = prefixes;
			}
			// A complete or non-empty result passes unchanged; anything else becomes an empty
			// container that keeps only the parts, so the method ends by returning null.
			if (foundElements.complete || foundElements.hasResults()) {
			} else {
			    List<String> prefixes = foundElements.parts;
			    foundElements = new R2LResultContainer();
			    foundElements.elements = null;
			    foundElements.prefix = "";
			    foundElements.parts = prefixes;
			}
			// Each wrapper built below carries this scope, whatever scope the walker resolved the
			// name in.
			foundElements.scope = scope;
			
			
			List<String> tmp = new ArrayList<String>();
			if (foundElements.parts != null) {
			    tmp.addAll(foundElements.parts);
			}
			if (foundElements.prefix != null) {
			    tmp.add(foundElements.prefix);
			}
			
	        // Each found element is wrapped with a null hid; a null or empty elements array
	        // returns null rather than an empty list.
	        if (foundElements.elements != null && foundElements.elements.length != 0) {
	        	List<RfWNamedElementAndScope> list = new ArrayList<RfWNamedElementAndScope>();
	        	for (IRfNamedElement el : foundElements.elements) {
	        		list.add(new RfWNamedElementAndScope(el, foundElements.scope, null));
	        	}
	        	return list;
	        } else {
	            return null;
	        }
    	} catch (Exception ex) {
    		DVTLogger.INSTANCE.logError(ex);
    		return null;
    	}
    }
    
    /**
     * Returns the single pair whose hid covers the offset, or null when the scope has no named
     * element or no hid matched.
     */
    @SuppressWarnings("deprecation")
	private NamedElementHidPair[] findHidPairs() {
		RfNamedElement element = scope.getNamedElement();
		if (element == null) {
			return null;
		} else {
			TooltipHidVisitor visitor = new TooltipHidVisitor();
			// The visit starts from the parent of the scope's element, unless that parent is a
			// library or there is none, in which case the element itself is the root.
			if (!(element.getEnclosingScope() instanceof RfLibrary)) {
				if (element.getEnclosingScope() != null) {
					element = element.getEnclosingScope();
				}
			}
			element.visitHidObject(project, visitor);
			// pairs is only created on a match, so this is null when nothing covered the offset.
			return visitor.getPairs();
		}
	}
    
    /**
     * Only lastPart is used: it returns the first enumeration literal the scope finds for it,
     * wrapped in a one-element array, or null.
     */
    public RfNamedElement[] findEnumInContext(R2LScopeContainer scopeToSearch, List<String> prefixes, String lastPart) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }
        RfEnum enumerationItem = ((IRfScope) scope).getEnumWithPrefix(lastPart, 1);
        if (enumerationItem == null) {
            return null;
        } else {
            return new RfNamedElement[] { enumerationItem };
        }
    }
    /**
     * Uses the same lookup as findEnumInContext, keyed by prefix; non-IRfScope scopes give null.
     */
    public RfNamedElement[] findEnumByPrefix(R2LScopeContainer scopeToSearch, String prefix) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }
        RfEnum enumerationItem = ((IRfScope) scope).getEnumWithPrefix(prefix, 1);
        if (enumerationItem == null) {
            return null;
        } else {
            return new RfNamedElement[] { enumerationItem };
        }
    }
    
    /**
     * Unlike its siblings, this method returns a one-element array even when no search matched,
     * and in that case the single entry is null.
     */
    @Override
    public IRfNamedElement[] findMemberElement(R2LScopeContainer scopeToSearch, String prefix, String optBodyscope) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }

        IRfNamedElement element = null;
        IRfScopeElement scope = scopeToSearch.scope;
		// The parent is the def element's named element, or otherwise the scope itself; a scope
		// that is neither an RfDefElement nor an RfNamedElement throws ClassCastException here.
		RfNamedElement parent = (scope instanceof RfDefElement ? ((RfDefElement)scope).getNamedElement() : (RfNamedElement)scope);
        boolean withPrefix = scopeToSearch.names != null && !scopeToSearch.names.isEmpty();
        // Exact, case-sensitive comparison: inside entity "top", the prefix "top" resolves to the
        // entity itself; the same holds for package bodies, type bodies and entity complements.
        if ((parent instanceof RfPackageBody || parent instanceof RfTypeBody || parent instanceof IRfEntityComplement || parent instanceof RfEntity) && prefix.equals(parent.getName())) {
        	element = parent;
        }
        // For an instance, a specialized design whose name equals the prefix is returned at once,
        // and the member searches are skipped.
        if (element == null && parent instanceof IRfInstanceElement) {
			IRfNamedElement el = ((IRfInstanceElement)parent).getSpecializedDesign(null);
			if (el != null && prefix.equals(el.getName())) {
				return new IRfNamedElement[] { el };
			}
        }
		
		if (element == null) {
        	// withPrefix is true when the container already holds earlier name parts, and it is
        	// passed here negated.
        	element = parent.getMember(prefix, DVTRfUtils.MEMBERS_TYPES, 
        								null, !withPrefix, false, false, true, false);
        }
        if (element == null) {
        	// If nothing matched, the search widens to members of other languages, and after that
        	// to designs anywhere in the mixed-language project.
        	element = parent.getOtherLangMemberWithPrefix(prefix, 9);
        }
        if (element == null) {
			element = project.getMixedLangProjectParent().
					getDesignWithPrefix(project, prefix, 9);
            		
        }
        return new IRfNamedElement[] { element };
    }
    
    
    /**
     * Gives the scope's own element when its name equals lastPart ignoring case, else null; scopes
     * that are not RfDefElement give null.
     */
    @Override
    public IRfNamedElement[] findNamedEntity(R2LScopeContainer scopeToSearch, String lastPart, boolean strict) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;
        if (!(scope instanceof RfDefElement)) {
            return null;
        }
		RfNamedElement parent = ((RfDefElement)scope).getNamedElement();
        // This test and the next one both compare case-insensitively and return the parent, so the
        // result is the same whatever the value of strict.
        if (!strict && parent instanceof RfEntity && parent.getName().equalsIgnoreCase(lastPart)) {
            return new RfNamedElement[] { parent };
        }

        if (parent.getName().equalsIgnoreCase(lastPart)) {
            return new RfNamedElement[] { parent };
        } else {
            return null; 
        }
    }

    /**
     * Finds an element in the scope indicated in scopeToSearch.
     *  
     * @param scopeToSearch - the scope and prefix to search in
     * @param scopeToSearchPrev - the previously resolved scope, searched for enumeration literals
     * @param resolvingPreviousScope - the kind of the previously resolved scope
     * @param lastPart - the name of the element sought
     * @param strict - true to search all element kinds of the scope
     * @return - the first matching element found in the scope.
     */
    @Override
    public IRfNamedElement[] findElementInScope(R2LScopeContainer scopeToSearch, R2LScopeContainer scopeToSearchPrev,
    		int resolvingPreviousScope, String lastPart, boolean strict) {
    	if (scopeToSearch == null || (scopeToSearch).scope == null) {
            return null;
        }
        // Every branch ends in the same founded variable, except the alias, function and
        // filtered-function branches, which return early.
        IRfNamedElement founded = null;

        IRfScopeElement scope = (scopeToSearch).scope;
        // Scopes that are not IRfScope are searched only for an instance (for design elements),
        // then for a signal.
        if (!(scope instanceof IRfScope)) {
            if (scope instanceof IRfDesignElement) {
				founded = ((IRfDesignElement)scope).getInstanceWithPrefix(lastPart, 1);
			}
			if (founded == null && scope != null) {
				founded = scope.getSignalWithPrefix(lastPart, 9);
            }
        } else {
            // Enumeration literals of the previously resolved scope are tried only when that scope
            // is an IRfScope and either strict is set or no name parts precede lastPart.
            if (scopeToSearchPrev != null && scopeToSearchPrev.scope != null && scopeToSearchPrev.scope instanceof IRfScope) {
            	if (strict || scopeToSearch.names == null || scopeToSearch.names.isEmpty()) {
	                RfNamedElement elemPrev = ((IRfScope) scopeToSearchPrev.scope).getNamedElement();
	                // For a scalar type, the literal is looked up by name under that type in the
	                // type's enclosing scope: after resolving "state_t", lastPart "idle" is
	                // searched as a local enum of state_t.
	                if (elemPrev instanceof RfScalarType) {
						var encScope = ((RfScalarType)elemPrev).getEnclosingScope();
	                	if (encScope != null) {
	                    	founded = encScope.getLocalEnum(
	                        		lastPart, 
	                        		elemPrev.getName(),
	                        		false);
	                	
	                	}
	                }
	                // If that finds nothing, or the previous element is not a scalar type, the
	                // previous scope's enum prefix lookup is used instead.
	                if (founded == null) {
	                    founded = ((IRfScope) scopeToSearchPrev.scope).getEnumWithPrefix(
	                    		lastPart, 
	                    		1);
	                }
				}
            }
            RfNamedElement parent = ((IRfScope) scope).getNamedElement(); 
            // For an alias that instantiates a package or subprogram, the associated type is
            // searched and a hit returns at once; a miss falls through to the steps below.
            if (founded == null && parent instanceof RfAlias && (
        			((RfAlias) parent).isPackageInstatiation() || 
        			((RfAlias) parent).isSubprogramInstantiation())) {
                IRfNamedElement associatedType = ((RfAlias) parent).getAssociatedType();
                if (associatedType instanceof RfNamedElement) {
                    founded = ((RfNamedElement) associatedType).getTypeWithPrefix(
                    		lastPart, 
                    		1, true);
                    if (founded != null) {
                        return new IRfNamedElement[] { founded };
                    }
                }
            } else if (founded == null && parent instanceof RfVUnit) {
                founded = ((IRfScope)scope).getSignalWithPrefix(
                		lastPart, 
                		1);
                if (founded == null) {
                    founded = ((IRfScope)scope).getDesignWithPrefix(
                    		lastPart, 
                    		1);
                }
            }
            boolean withPrefix = scopeToSearch.names != null && !scopeToSearch.names.isEmpty();
            // For a component that is not an entity, the port search replaces any result from the
            // earlier steps; component, type and variable are then tried in turn while nothing is
            // found, and this runs whether strict is set or not.
            if (parent instanceof RfComponent && // component e1 is port (p1 : in std_logic ); port map (p1 => 1); 
            		!(parent instanceof RfEntity)) { // entity e1 is port (p1 : in std_logic ); generic map (....); end 
                founded = ((IRfScope)scope).getPortWithPrefix(
                		lastPart, 
                		1, withPrefix);
                if (founded == null) {
	                founded = ((IRfScope)scope).getComponentWithPrefix(
	                		lastPart, 
	                		1, withPrefix);
                }
                if (founded == null) {
	                founded = ((IRfScope)scope).getTypeWithPrefix(
	                		lastPart, 
	                		1, withPrefix);
                }
                if (founded == null) {
	                founded = ((IRfScope)scope).getVariableWithPrefix(
	                		lastPart, 
	                		1, withPrefix);
                }
            } else {
				// Outside components, the long chain below runs only when strict is set; in a
				// non-strict call, only the enum, alias and vunit steps above can produce a
				// result.
				if (founded == null && strict) {
					founded = ((IRfScope)scope).getVariableWithPrefix(
							lastPart, 
							1, withPrefix);
					if (founded == null) {
						founded = ((IRfScope)scope).getPortWithPrefix(
								lastPart, 
								1, withPrefix);
					}
        			if (founded == null) { // for procedure call
        				// A name equal, case-sensitively, to the enclosing function's own name
        				// while the offset lies inside that function's start and end offsets (both
        				// inclusive) resolves to that function alone; this cast assumes the scope
        				// is an RfDefElement.
        				if (parent instanceof RfFunction &&
        						lastPart.equals(parent.getName()) &&
        						(((RfDefElement)scope).getStartOffset() <= this.offset && 
        						offset <= ((RfDefElement)scope).getEndOffset())) {
							List<RfFunction> list = Collections.singletonList((RfFunction)parent);
			                return list.toArray(new IRfNamedElement[list.size()]);
        				} else {
							// Otherwise the matching functions, after filtering, are returned
							// together, which is the one path where the result can hold more than
							// one element.
							List<RfFunction> list = filterFunctions(((IRfScope)scope).getFunctionsWithPrefix(
									lastPart, 
									1, withPrefix));
	                        if (list != null && !list.isEmpty()) {
				                return list.toArray(new IRfNamedElement[list.size()]);
	                        }
                        }
                    }
                	// Remaining kinds in priority order: type, component, entity, architecture,
                	// package, library, configuration, sequential statement, instance, block,
                	// process, vunit, property sequence, enum, record element, other-language
                	// member, project library.
                	if (founded == null) {
						founded = ((IRfScope) scope).getTypeWithPrefix(
								lastPart, 
								1, withPrefix);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getComponentWithPrefix(
								lastPart, 
								1, withPrefix);
            		}
        			if (founded == null) {
						founded = ((IRfScope)scope).getEntityWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getArchitectureWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getPackageWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getLibraryWithPrefix(
		                		lastPart, 
		                		1);
                	}
        			if (founded == null) {
						founded = ((IRfScope)scope).getConfigurationWithPrefix(
		                		lastPart, 
		                		1);
                	}
        			// An empty lastPart skips the sequential-statement search.
        			if (founded == null && !lastPart.isEmpty()) {
						founded = ((IRfScope)scope).getSequentialStatementWithPrefix(lastPart, 1);
                    }
        			if (founded == null) {
						// For an instance scope, the search looks at instances of the instance's
						// enclosing scope rather than inside the instance.
						if (parent instanceof RfInstance) {
							founded = ((RfInstance)parent).getEnclosingScope().getInstanceWithPrefix(
											lastPart, 
											1, withPrefix);
        				} else {
							founded = ((IRfScope)scope).getInstanceWithPrefix(
		                			lastPart, 
		                			1, withPrefix);
        				}
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getBlockWithPrefix(
		                		lastPart, 
		                		1, withPrefix);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getProcessWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getVUnitWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getPropertySequenceWithPrefix(
		                		lastPart, 
		                		1, false);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getEnumWithPrefix(
		                		lastPart, 
		                		1);
        			}
        			// A record element reached through the scope's element; a fresh empty set is
        			// passed on each call.
        			if (founded == null && ((IRfScope) scope).getNamedElement() != null) {
						founded = ((IRfScope) scope).getNamedElement().
													semanticGetUsedRecordElement(new HashSet<IRfNamedElement>(), 
																				 lastPart);
        			}
        			if (founded == null) {
						founded = ((IRfScope)scope).getOtherLangMemberWithPrefix(
								lastPart, 
								9);
        			}
        			// The last resort is a library anywhere in the mixed-language project.
        			if (founded == null) {
						founded = project.getMixedLangProjectParent().
										getLibraryWithPrefix(
											project, 
											lastPart, 
											1);
                		
        			}
				}
            }
        }
        if (founded != null) {
            return new IRfNamedElement[] { founded };
        }
        return null;
    }

    /**
     * Keeps the functions whose full name is marked "@b:true"; of the other ones it keeps,
     * per name, the last one unless a marked function with that name exists.
     */
    private List<RfFunction> filterFunctions(List<RfFunction> typeList) {
		// Functions whose full name has no "@b:" marker are dropped entirely. For example,
		// "f@b:true", "f@b:false", "g@b:false", "g@b:0" give [f@b:true, g@b:0]: f's unmarked entry
		// is hidden by the marked one, and g keeps its last entry.
		if (typeList == null) {
		    return null;
		}
	    List<RfFunction> res = new ArrayList<RfFunction>();
	    List<String>  spec = new ArrayList<String>();
	    Map<String, RfFunction>  gen = new LinkedHashMap<String, RfFunction>();
	    for (RfFunction fn : typeList) {
	    	String name = fn.getFullName(false);
	    	// Only the first "@b:" counts; the text after it is compared with "true" ignoring
	    	// case, so "TRUE" marks the function but "0" does not.
	    	int index = name.indexOf("@b:");
	    	if (index >= 0) {
	    		boolean spist = "true".equalsIgnoreCase(name.substring(index + ("@b:").length()));
	    		String shortname = name.substring(0, index);
	    		if (spist) {
	    			res.add(fn);
	    			spec.add(shortname);
	    		} else {
	    			gen.put(shortname, fn);
	    		}
	    	}
	    }
	    // The LinkedHashMap keeps names in first-seen order while each value is the last function
	    // seen for that name, and these are appended after all the marked functions.
	    for (Map.Entry<String, RfFunction> en : gen.entrySet()) {
	    	if (!spec.contains(en.getKey())) {
	    		res.add(en.getValue());
	    	}
	    }
	    return res;
	}

	/**
     * Searches for a library, package, entity in the given scope.
     * 
     */
    @Override
    public IRfNamedElement[] findLibraryMember(R2LScopeContainer scopeToSearch, String prefix,
            boolean skipWork, boolean businessLibraryLookup) {
        // Returns a single match wrapped in an array, or null.
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;

		IRfNamedElement foundedElement = null;
        if (scope instanceof IRfScope) {
            // A library name is looked up in the scope only when no earlier name parts exist, for
            // example a leading "ieee" but not a name that follows "work.".
            if (scopeToSearch.names == null || scopeToSearch.names.isEmpty()) {
	        	foundedElement = ((IRfScope) scope).getLibraryWithPrefix(
	        			prefix, 
						1);
            }

            if (foundedElement == null) {
				// What is searched depends on the scope kind: a library goes through
				// findInLibrary, a package is searched for variable, type, component, function and
				// entity, an entity for an architecture, and a type for a variable.
				if (scope instanceof RfLibrary) {
					foundedElement = findInLibrary((RfLibrary)scope, prefix, skipWork);
				} else if (scope instanceof RfPackage) {
					foundedElement = ((IRfScope) scope).getVariableWithPrefix(
							prefix, 1, true);
				if (foundedElement == null) {
						foundedElement = ((IRfScope) scope).getTypeWithPrefix(
								prefix, 1, true);
				}
				if (foundedElement == null) {
						foundedElement = ((IRfScope) scope).getComponentWithPrefix(
								prefix, 1, true);
				}
				if (foundedElement == null) {
						foundedElement = ((IRfScope) scope).getFunctionWithPrefix(
								prefix, 1, true);
				}
				if (foundedElement == null) {
						foundedElement = ((IRfScope) scope).getEntityWithPrefix(
		                		prefix, 
		                		1);
					}
				} else if (scope instanceof RfEntity) {
						foundedElement = ((IRfScope) scope).getArchitectureWithPrefix(
		                		prefix, 
		                		1);
				} else if (scope instanceof RfType) {
						foundedElement = ((IRfScope) scope).getVariableWithPrefix(
								prefix, 1, true);
				}
            }
        }
        // Kept because scopeToSearch is reassigned below, while the "work" check further down
        // needs the original name parts.
        R2LScopeContainer origScopeToSearch = scopeToSearch;
        if (foundedElement == null) {
	        if (scope instanceof IRfScope && ((IRfScope)scope).getNamedElement() != null) {
				// resolveLibrary may return null, which the checks below guard against.
				scopeToSearch = resolveLibrary(scopeToSearch, ((IRfScope)scope).getNamedElement().getName(), (String[]) null);
	        }
	        if (scopeToSearch != null && scopeToSearch.scope instanceof IRfLibraryElement) {
				// skipWork decides the order: when it is true, packages are tried before designs;
				// when it is false, designs are tried first and packages after.
				if (skipWork) {
					foundedElement = ((IRfLibraryElement) scopeToSearch.scope).
								getPackageWithPrefix(prefix, 9);
            	}
				if (foundedElement == null) {
					foundedElement = ((IRfLibraryElement) scopeToSearch.scope).
							getDesignWithPrefix(prefix, 9);
            	}
				if (!skipWork && foundedElement == null) {
					foundedElement = ((IRfLibraryElement) scopeToSearch.scope).
							getPackageWithPrefix(prefix, 9);
            	}
	        } else if (scopeToSearch != null && scopeToSearch.scope instanceof IRfPackageElement) {
	    		// The map comes from getMembersWithPrefix, and with several matches the first
	    		// value in HashMap iteration order is returned, not the first one added.
	    		Map<String, IRfNamedElement> matches = new HashMap<String, IRfNamedElement>(1);
				((IRfPackageElement)scopeToSearch.scope).getMembersWithPrefix(matches, prefix, true, 9);
				foundedElement = matches.isEmpty() ? null : matches.values().iterator().next();
	        }
        }
        
        if (foundedElement == null) {
	        // we have a "work." referencing an specific library, not using "work" by default
			if (foundedElement == null && 
	        		origScopeToSearch.names != null && 
	        		!origScopeToSearch.names.isEmpty() && 
	        		"work".equalsIgnoreCase(origScopeToSearch.names.get(0)) && 
					(scope instanceof RfLibrary &&
					 !"work".equalsIgnoreCase(scope.getName()))) {
				// findInLibrary returns null when no "work" library is found from this one.
				RfLibrary library = ((RfLibrary)scope).getLibraryWithPrefix("work", 9);
				foundedElement = findInLibrary(library, prefix, skipWork);
	        }
        }
        
        return foundedElement == null ? null : new IRfNamedElement[] { foundedElement }; 
    }

	/**
	 * Searches a library for a package, context, entity, configuration and then variable, in that
	 * order; a null library gives null.
	 */
	private IRfNamedElement findInLibrary(RfLibrary lib, String prefix,
			boolean skipWork) {
		if (lib == null) {
			return null;
		}
		IRfNamedElement foundedElement = null;
		foundedElement = lib.getPackageWithPrefix(
				prefix, 1);
		if (foundedElement == null) {
			foundedElement = lib.getContextWithPrefix(
					prefix, 1);
		}
		if (foundedElement == null) {
			foundedElement = lib.getEntityWithPrefix(
					prefix, 1);
		}
		if (foundedElement == null) {
			foundedElement = lib.getConfigurationWithPrefix(
							prefix, 1);
		}
		if (foundedElement == null) {
			foundedElement = lib.getVariableWithPrefix(
							prefix, 1, true);
		}
		return foundedElement;
	}

    @Override
    public RfNamedElement[] findVariableOrFunction(R2LScopeContainer scopeToSearch, String lastPart) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        RfNamedElement founded = null;
        IRfScopeElement scope = (scopeToSearch).scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }
		// search severity levels first
        List<RfType> types = ((IRfScope)scope).getTypesWithPrefix(
        		"severity_level", 1, false);
        // Every type whose name matches "severity_level" is tried in list order, and the first
        // literal found wins; the returned list must not be null.
        Iterator<RfType> iter = types.iterator();
        while (iter.hasNext()) {
			founded = iter.next().getEnumWithPrefix(
					lastPart, 1);
            if (founded != null) {
                return new RfNamedElement[] { founded };
            }
        }
        founded = ((IRfScope)scope).getVariableWithPrefix(
        		lastPart, 1, false);
	        if (founded != null) {
	            return new RfNamedElement[] { founded };
	        }
	        founded = ((IRfScope)scope).getFunctionWithPrefix(
	        										  lastPart, 
	        										  1, false);
	        return new RfNamedElement[] { founded }; 
    }
    
    @Override
    public RfNamedElement[] findAttributeByPrefix(String prefix) {
    	// A prefix made only of digits, such as "0" or "12", returns null at once.
    	if (Pattern.matches("\\d+", prefix)) { /* numbers must not be matched against attributes */ 
        	return null;
        } else {
	        String[] attrs = PrefConst.getAttributes();
	        int len = prefix == null ? 0 : prefix.length();
	        for (int i = 0; i < attrs.length; i++) {
	            // The first character of each entry is dropped and the rest uppercased, then
	            // compared case-insensitively over the prefix length. An entry whose text after
	            // the first character is "length" matches the prefix "len", and an empty prefix
	            // matches the first entry.
	            String attr = attrs[i].substring(1).toUpperCase();
	            if (attr.regionMatches(true, 0, prefix, 0, len)) {
	                return new RfNamedElement[] { new R2LAttribute(attr) };
	            }
	        }
    	}
        return null;
    }
    
    /**
     * Gives the def element's own named element when its name equals lastPart ignoring case, else
     * null.
     */
    @Override
    public RfNamedElement[] findNamedDefElement(R2LScopeContainer scopeToSearch, String lastPart) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;
        if (!(scope instanceof RfDefElement)) {
            return null;
        }
		RfNamedElement foundedElement = ((RfDefElement)scope).getNamedElement();
        if (foundedElement != null && foundedElement.getName().equalsIgnoreCase(lastPart)) {
            return new RfNamedElement[] { foundedElement };
        } else {
            return null;
        }
    }

    /**
     * Searches for a port, signal, parameter, variable or type in the scope
     * 
     * @param scopeToSearch
     * @param lastPart
     * @return
     */
    @Override
    @SuppressWarnings("unchecked")
	public IRfNamedElement[] findSignalOrVariable(R2LScopeContainer scopeToSearch, String lastPart, String scopeClass, List<String> prefixes, boolean strict) {
        // Returns null for a null scope or name, or a scope that is not an IRfScope, before any
        // lookup is made.
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
    	if (lastPart == null) {
    		return null;
    	} else if (!(scopeToSearch.scope instanceof IRfScope)) {
            return null;
        }
        IRfScope scope = (IRfScope)scopeToSearch.scope;
		RfNamedElement scopeNamed = scope.getNamedElement();
		IRfDesignElement useScope = null;
		// For an instance, its pre-elaboration design decides where to look: a design element is
		// searched through useScope, while a plain IRfScope simply replaces the scope.
		if (scopeNamed instanceof RfInstance) {
			var obj = ((RfInstance)scopeNamed).getVHDLPreElaborationDesign();
			if (obj != null) {
				if (obj instanceof IRfDesignElement) {
					useScope = obj;
				} else if (obj instanceof IRfScope) {
					scope = ((IRfScope)obj);
				}
			}
		} else if (scopeNamed instanceof RfAlias && (
	        			((RfAlias) scopeNamed).isPackageInstatiation() || 
	        			((RfAlias) scopeNamed).isSubprogramInstantiation())) {
			// For a package or subprogram instantiation alias, the associated type becomes the
			// scope searched.
			var asocType = ((RfAlias) scopeNamed).getAssociatedType();
			if (asocType instanceof RfNamedElement) {
				scope = ((RfNamedElement)asocType);
			}
		}
		IRfNamedElement returnObj = null;
		
        // Exact match on "port": a design is searched for a signal when strict and for a port
        // otherwise; a plain scope is searched for a variable when strict and for a port
        // otherwise.
        if ("port".equals(scopeClass)) {
        	if (useScope != null) {
                if (strict) {
        			returnObj = useScope.getSignalWithPrefix(lastPart, 1);
                } else {
        			returnObj = useScope.getPortWithPrefix(lastPart, 1);
                }
            } else {
	            if (strict) {
				    returnObj = (IRfNamedElement)scope.getVariableWithPrefix(
			            		lastPart, 
			            		1, false);
	            } else {
	                returnObj = (IRfNamedElement)scope.getPortWithPrefix(
		            		lastPart, 
		            		1, false);
	            }
            }
        } else {
        	// Any other scopeClass: a design is searched for a signal when strict and for a
        	// parameter otherwise; a plain scope is searched for a variable, then a type, whatever
        	// strict is.
        	if (useScope != null) {
                if (strict) {
        			returnObj = useScope.getSignalWithPrefix(lastPart, 1);
                } else {
        			returnObj = useScope.getParameterWithPrefix(lastPart, 1);
                }
            } else {
    			returnObj = (IRfNamedElement)scope.getVariableWithPrefix(
	            		lastPart, 
	            		1, false);
    			if (returnObj == null) {
    				returnObj = (IRfNamedElement)scope.getTypeWithPrefix(
		            		lastPart, 
		            		1, false);
    			}
            }
        }
        
        if (returnObj == null) {
            return null;
        } else {
            return new IRfNamedElement[] { returnObj };
        }
    }

    /**
     * Finds lastPart2 as a variable declared in one of the functions held by the holder named
     * lastPart.
     */
    @Override
    public IRfNamedElement[] findVariableInFunctions(R2LScopeContainer scopeToSearch, String lastPart, String lastPart2) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = scopeToSearch.scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }
		IRfNamedElement founded = null;
		RfFunctionsHolder holder = ((IRfScope)scope).getFunctionHolderWithPrefix(
        		lastPart, 
        		1, false);
        if (holder != null) {
			// Functions are tried in the order getLocalMembers gives them, and the first one that
			// declares a matching variable wins.
			Collection<?> functions = holder.getLocalMembers(RfFunction.class);
            if (functions == null || functions.isEmpty()) {
                return null;
            }
			for (Iterator<?> iter = functions.iterator(); iter.hasNext();) {
				RfFunction function = (RfFunction)iter.next();
				IRfNamedElement lastFounded = function.getVariableWithPrefix(
						lastPart2, 
						1, true);
                if (lastFounded != null) {
                	founded = lastFounded;
					break;
                }
            }
        }

        if (founded == null) {
            return null;
        } else {
            return new IRfNamedElement[] { founded };
        }
    }

    /**
     * The search order is function, then package, then scope library, then project library.
     */
    @Override
    public IRfNamedElement[] findFunctionOrPackage(R2LScopeContainer scopeToSearch, int searchForFunction, String lastPart) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = (scopeToSearch).scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }

		IRfNamedElement foundedElement = null;
		
		boolean withPrefix = scopeToSearch.names != null && !scopeToSearch.names.isEmpty();
		// Functions are searched only when searchForFunction is 1 or 2; any other value starts at
		// packages.
		if (searchForFunction == 1 || searchForFunction == 2 
		) {
			foundedElement = ((IRfScope)scope).getFunctionWithPrefix(
					lastPart, 
					1, withPrefix);
        }
        if (foundedElement == null) {
	        foundedElement = ((IRfScope)scope).getPackageWithPrefix(
	        		lastPart, 
	        		1);
        }
        if (foundedElement == null) {
	        foundedElement = ((IRfScope)scope).getLibraryWithPrefix(
	        		lastPart, 
	        		1);
        }
		if (foundedElement == null) {
			foundedElement = project.getMixedLangProjectParent().
									getLibraryWithPrefix(
											project, 
											lastPart, 
											1);
		}
		
        if (foundedElement == null) {
            return null;
        } else {
            return new IRfNamedElement[] { foundedElement };
        }
    }

    /**
     * Searches the scope for an entity first and then for a library; no match gives null.
     */
    @Override
    public IRfNamedElement[] findEntityOrLibrary(R2LScopeContainer scopeToSearch, String lastPart) {
        if (scopeToSearch == null || scopeToSearch.scope == null) {
            return null;
        }
        IRfScopeElement scope = (scopeToSearch).scope;
        if (!(scope instanceof IRfScope)) {
            return null;
        }

        RfNamedElement founded = ((IRfScope)scope).getEntityWithPrefix(
        		lastPart, 
        		9);
        if (founded == null) {
            founded = ((IRfScope)scope).getLibraryWithPrefix(
            		lastPart, 
            		9);
        }

        if (founded == null) {
            return null;
        }
        
        return new IRfNamedElement[] { founded };
    }
    
	
    /**
     * Delegates with no previous scope and strict set, so the enum step for a previous scope is
     * skipped and the full kind chain runs.
     */
    @Override
    public IRfNamedElement[] findElementByKind(R2LScopeContainer scopeToSearch, int prevScopeKind, String lastPart) {
        return findElementInScope(scopeToSearch, null, prevScopeKind, lastPart, true);
    }
    
    /**
     * Delegates to findEnumByPrefix.
     */
    @Override
    public IRfNamedElement[] findEnumByName(R2LScopeContainer scopeToSearch, String prefix) {
        return findEnumByPrefix(scopeToSearch, prefix);
    }
    
    /**
     * Delegates to findEnumInContext.
     */
    @Override
    public IRfNamedElement[] findEnumInList(R2LScopeContainer scopeToSearch, List list, String lastPart) {
        return findEnumInContext(scopeToSearch, list, lastPart);        
    }
    
	/**
	 * Holds a resolved element, which may be null, together with a copy of the hid it came from.
	 */
	private static class NamedElementHidPair {

		private IRfNamedElement element;
		private Hid hid;
		
		
		public NamedElementHidPair(IRfNamedElement element, Hid hid) {
			super();
			this.element = element;
			// hid must be non-null, since upwardsCopy is called on it; the pair keeps that copy
			// rather than the visited hid.
			this.hid = hid.upwardsCopy(true);
		}


		public IRfNamedElement getElement() {
			return element;
		}
		
		public Hid getHid() {
			return hid;
		}
	}
	
	/**
	 * Visits hid objects and stops at the first hid whose occurrence in the edited file covers the
	 * outer manager's offset.
	 */
	private class TooltipHidVisitor extends HidVisitor {
		
		/**
		 * Stays null until a hid matches, then holds exactly one pair.
		 */
		private NamedElementHidPair[] pairs;
		
		/**
		 * Non-null only while the hids being visited belong to the edited file.
		 */
		private ParserPath parserPath3;
		
		public TooltipHidVisitor() {
			super(null);
		}
		
		
		@Override
		public void setParserPath(ParserPath pp) {
			// A null path, or one that differs from the edited file's path, clears the field, so
			// the hids that follow are skipped until this file's path is set again.
			parserPath3 = (pp != null && (file != null && pp.equals(file.getParserPath()))) ? pp : null;
		}
		
		@Override
		public boolean visit(Hid hid) {
			// Returning true keeps the traversal going.
			if (parserPath3 == null) {
				return true;
			}
			HidOccurrence occurrence = hid.getOccurrence();
			if (occurrence == null) {
				return true;
			} else {
				int hidOff = occurrence.getOffset();
				// The end of the range is inclusive: a hid "clk" at offset 10 matches offsets 10
				// through 13, so a caret just after the name still matches.
				if (hidOff <= offset && 
						(hidOff + hid.getName().length() >= offset))
				{
					IRfNamedElement element = hid.getElement();
					pairs = new NamedElementHidPair[1];
					// An element without definitions becomes null unless it is a predefined
					// attribute, but the pair is still stored, which makes findTooltipElements
					// return an empty list.
					if (element != null && (!(element instanceof RfPredefinedAttribute)) && element.hasNoDefs(false)) {
						element = null;
					}
					pairs[0] = new NamedElementHidPair(element, hid);
					// Returning false stops the traversal at the first match.
					return false;
				} else if (hid.getElement() instanceof RfGeneratesContainer && hid.hasAccesses()) {
					for (HidAccess access : hid.getAccesses()) {
						if (!access.isSelect()) {
							continue;
						}
						for (IHidObject ho : access.getSelects()) {
							if (HidUtils.isHid(ho)) {
								Hid h2 = (Hid) ho;
								if (!visit(h2)) {
									return false;
								}
							}
						}
					}
				}
			}
			// No match here, so the traversal goes on to the next hid.
			return true;
		}
		
		public NamedElementHidPair[] getPairs() {
			return pairs;
		}
	}
}
