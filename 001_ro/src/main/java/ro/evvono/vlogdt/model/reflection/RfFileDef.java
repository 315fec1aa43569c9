/*
 * Holds the reflection model for one parsed Verilog source file and is the root of its tree of
 * definition elements. While parsing runs, a stack of open physical scopes receives new children
 * and resolves duplicates; cleanUpFile resets that stack to hold only the file. Editor queries go
 * the other way: getScope and getActionsCommonScope search the children from last to first,
 * recursing to find the innermost enclosing block for an offset. The children can be sorted by end
 * offset on demand. A one-entry cache serves repeated scope lookups, and the many prefix lookups
 * forward to this file's named elements, with the owning project as fallback.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTConnectPositionToDocumentProvider;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRulesDef;
import ro.evvono.vlogdt.model.reflection.ams.RfDisciplineDef;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureDef;
import ro.evvono.vlogdt.model.reflection.ams.RfParamsetDef;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Equality and hash code depend only on the parser path, so two instances built for the same path
 * are interchangeable as map keys even if their contents differ.
 */
public class RfFileDef extends RfDefElement implements IRfFileDef {

	private static final long serialVersionUID = 2L;
	/**
	 * Sort state for the children: NO_SORT means they are never sorted; REQUIRES_SORT means the
	 * next getChildren call sorts them; SORTED means they are sorted until the next addChild or
	 * cleanUpFile turns the flag back to REQUIRES_SORT.
	 */
	private static final short NO_SORT = 0;
	private static final short REQUIRES_SORT = 1;
	private static final short SORTED = 2;
	/**
	 * Stays -1 until the constructor or setIndex assigns it; it prefixes getSignature.
	 */
	private int fIndex = -1;
	private ParserPath fParserPath;
	private String fName;
	/**
	 * Transient, so it is null after default deserialization until setRfProject is called;
	 * getNamedElement and similar methods then lose their project fallback.
	 */
	private transient RfProject project;

	/**
	 * Stack of physical scopes that are currently open during parsing; the top receives the
	 * children added through addChildDef. After construction or cleanUpFile its base is this file,
	 * but readObject leaves it empty.
	 */
	private transient Deque<RfDefElement> physicalScopes;

	/**
	 * Stored by reference: setUndeclaredElements keeps the caller's set, and the copy constructor
	 * shares the same set with its source.
	 */
	private Set<String> fUndeclaredElements;

	/**
	 * Holds one of NO_SORT, REQUIRES_SORT or SORTED. It is not transient, so the sort state is
	 * kept across serialization.
	 */
	private short fRequiresSort;

	/**
	 * One-entry cache for getScope. It is keyed only by cachedScopeOffset and used only when both
	 * allowActionBlocks and preserveInstFields are true; cleanUpFile clears it.
	 */
	private transient RfDefElement cachedScope;
	private transient int cachedScopeOffset;

	/**
	 * The stack starts with the file itself at its base, so children added before any
	 * pushPhysicalScope attach directly to the file.
	 */
	public RfFileDef(String fileName, int index, ParserPath path, boolean requiresSort,
			RfProject parentElement) {
		super(null, fileName, null, null, null, null, false);
		fName = DVTStringUtil.intern(fileName);
		fIndex = index;
		fParserPath = path;
		fRequiresSort = requiresSort ? REQUIRES_SORT : NO_SORT;
		this.project = parentElement;
		physicalScopes = new ArrayDeque<>();
		physicalScopes.push(this);
	}

	/**
	 * Named elements and child definitions are re-added through this object's own add methods, so
	 * the copy holds the same element objects and not deep copies. The parser path, project, cache
	 * and undeclared set are shared by reference.
	 */
	public RfFileDef(RfFileDef from) {
		super(null, from.fName, null, null, null, null, from.isInsideEncrypted());

		fName = DVTStringUtil.intern(from.fName);

		if (from.fNamedElements != null) {
			for (RfNamedElement ne : from.getNamedElements()) {
				this.addNamedElement(ne);
			}
		}

		// This addChild runs while fRequiresSort still has its default of 0, so it never changes
		// the flag; fRequiresSort is copied from the source afterwards.
		if (from.fChildrenDefs != null) {
			for (RfDefElement childDef : from.fChildrenDefs) {
				this.addChild(childDef);
			}
		}

		fIndex = from.fIndex;
		fParserPath = from.fParserPath;
		fRequiresSort = from.fRequiresSort;
		project = from.project;
		physicalScopes = new ArrayDeque<>();
		physicalScopes.push(this);

		// Entries are copied from base to top, and the source file itself is skipped because this
		// file already stands at the base of the new stack.
		for (Iterator<RfDefElement> it = from.physicalScopes.descendingIterator(); it.hasNext();) {
			// Example: a source stack of B (top), A, source gives source, A, B from the descending
			// iterator. The source is skipped, then A and B are pushed, which yields B (top), A,
			// this.
			RfDefElement d = it.next();
			if (d == from) {
				continue;
			}

			physicalScopes.push(d);
		}

		// The set is shared, not copied, so clearing it through one instance (as deepClean does)
		// also empties it for the other.
		fUndeclaredElements = from.fUndeclaredElements;
		cachedScope = from.cachedScope;
		cachedScopeOffset = from.cachedScopeOffset;
	}

	/**
	 * Deletes everything from the current file.
	 */
	public void cleanUpFile(IncrementalDeltaContainer diff) {
		// Macro removals are reported to the delta only when a diff is supplied; children are
		// cleaned in either case.
		ParserPath parserPath = getParserPath();
		if (diff != null) {
			removeNamedElementDefs(diff, parserPath);
		}

		cleanChildren(diff, parserPath);
		cachedScope = null; // Invalidate caching

		// Sorted children have to be sorted again
		fRequiresSort = fRequiresSort == SORTED ? REQUIRES_SORT : fRequiresSort;

		// Empty state
		int stackSize = physicalScopes.size();
		// The stack is empty only after readObject, which builds it without pushing this file; in
		// that case there are no HIDs to invalidate.
		if (stackSize > 0) {
			List<RfNamedElement> namedElements = physicalScopes.peek().getNamedElements();
			if (namedElements != null && !namedElements.isEmpty()) {
				for (RfNamedElement ne : namedElements) {
					// Invalidate HIDs if not already...
					RfHidHolder hidHolder = ne.getHidHolder();
					// Only the named elements of the top-of-stack scope are handled here, and only
					// when a parser path is set.
					if (hidHolder != null && fParserPath != null) {
						hidHolder.invalidate(fParserPath);
					}
				}
			}
		}
		// Resetting to a stack that holds only this file makes any scope left open by a failed or
		// partial parse unreachable for the next parse.
		physicalScopes.clear();
		physicalScopes.push(this);
	}

	/**
	 * Reports to the incremental delta every macro that this path defined, keyed by name and
	 * invocation number, so dependents can see that it was removed.
	 */
	private void removeNamedElementDefs(IncrementalDeltaContainer diff, ParserPath deltaParserPath) {
		RfProject project = getRfProject();
		if (project == null) {
			return; // Project already closed
		}

		// Entries that are undefs, undefined config macros or ifndef guards are skipped, as are
		// macros without a file instance, because no invocation number can be taken from them.
		for (VlogMacroInfo i : project.getAllMacros(deltaParserPath)) {
			if (i.isUndef() ||
					i.isUndefConfigMacro()
					|| i.isIfndefGuard()) {
				continue; // Ignore undef's
			}

			VlogFileInstance fi = i.getFileInstance();
			if (fi == null) {
				continue; // Ignore macros without a file instance
			}

			diff.addRemovedMacro(i.getName(), fi.getInvocNumber());
		}

	}

	@Override
	public Object getAdapter(Class<?> adapter) {
		// Only IResource is supported; every other adapter request yields null.
		if (adapter == IResource.class) {
			return getFileAdapter();
		}
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		if (fParserPath != null) {
			// The resource is found through the project by the parser path's path; without a
			// parser path there is no resource.
			return Utils.getInstance().getProjectFile((IRfSingleLangProject)project, fParserPath.path);
		}
		return null;
	}

	public String getSignature() {
		// Example: index 3 and name "top.sv" give the signature "3.top.sv".
		return new StringBuilder(String.valueOf(fIndex)).append(".").append(fName).toString();
	}

	@Override
	public ParserPath getParserPath() {
		return fParserPath;
	}

	@Override
	public IDocument getDocument() {
		RfProject project = getRfProject();
		if (project == null) {
			return null;
		}
		// Null when no editor is open for this file's path, so callers of the position methods
		// below may pass a null document on.
		DVTEditor editor = project.getEditor(fParserPath);
		if (editor == null) {
			return null;
		}
		return editor.getDocument();
	}

	public void connectPositionToDocument(DVTConnectPositionToDocumentProvider provider, boolean caretGoesThrough) {
		// Both position methods hand the current document (possibly null) and this file to the
		// utilities that attach or refresh reflection positions.
		Utils.getInstance().updateReflectionAnnotations(getDocument(), this, provider, caretGoesThrough);
	}

	public void disconnectPositionFromDocument() {
		RfBatchUtils.refreshReflectionPositions(getDocument(), this);
	}

	/**
	 * The overloads fill in default flags: preserveInstFields false and no scope stack unless one
	 * is given.
	 */
	public RfDefElement getScope(int offset, boolean allowActionBlocks) {
		return getScope(offset, allowActionBlocks, false, null);
	}

	public RfDefElement getScope(int offset, boolean allowActionBlocks, boolean preserveInstFields) {
		return getScope(offset, allowActionBlocks, preserveInstFields, null);
	}

	public RfDefElement getScope(int offset, boolean allowActionBlocks, Deque<RfDefElement> scopeStack) {
		return getScope(offset, allowActionBlocks, false, scopeStack);
	}

	/**
	 * When both flags are true the result is cached by offset alone, so a repeated call with the
	 * same offset returns the cached scope even if a different scopeStack was passed; that stack
	 * is then not filled. If no block encloses the offset, the result is the file itself.
	 */
	public RfDefElement getScope(int offset, boolean allowActionBlocks, boolean preserveInstFields, Deque<RfDefElement> scopeStack) {
		if (allowActionBlocks && preserveInstFields) {
			// Check cache...
			if (offset == cachedScopeOffset && cachedScope != null) {
				return cachedScope;
			}

			// The offset is stored before the search so that the cache entry and its key are
			// always updated together.
			cachedScopeOffset = offset;
			cachedScope = findScopeAt(offset, allowActionBlocks, null, getChildren(), preserveInstFields, scopeStack);
			if (cachedScope == null) {
				cachedScope = this;
			}

			return cachedScope;
		} else {
			// Uncached path: the same search, done on every call.
			RfDefElement result = findScopeAt(offset, allowActionBlocks, null, getChildren(), preserveInstFields, scopeStack);
			if (result == null) {
				result = this;
			}
			return result;
		}
	}

	@Override
	public Collection<RfDefElement> getChildren() {
		// Sorting happens lazily inside this getter, so the first read after a change pays the
		// sort cost and later reads see the sorted list.
		Collection<RfDefElement> children = super.getChildren();
		if (fRequiresSort == REQUIRES_SORT) {
			if (children != null) {
				List<RfDefElement> tempList = new ArrayList<>(children);
				// Orders ascending by end offset. The scope searches rely on this order when they
				// walk from the last child backwards and break on the first block that ends before
				// the target.
				Collections.sort(tempList, new Comparator() {
					private int compareByEndOffset(RfDefElement d1, RfDefElement d2) {
						return d1.getEndOffset() - d2.getEndOffset();
					}

					@Override
					public int compare(Object o1, Object o2) {
						return compareByEndOffset((RfDefElement) o1, ((RfDefElement) o2));
					}
				});

				// The sorted copy replaces the stored children, and the flag moves to SORTED until
				// addChild or cleanUpFile resets it.
				setChildren(tempList);
				fRequiresSort = SORTED;
				children = tempList;
			}
		}

		return children;
	}

	/**
	 * Recursive descent: among scopeCB it finds the last qualifying block that has started at or
	 * before the offset and has not ended before it. It pushes that block onto scopeStack and then
	 * searches that block's children with the block as the new current scope. It returns the
	 * deepest block found, or currentCB when nothing deeper matches.
	 */
	private RfDefElement findScopeAt(int offset, boolean allowActionBlocks, RfDefElement currentCB, Collection<RfDefElement> scopeCB, boolean preserveInstFields, Deque<RfDefElement> scopeStack) {
		try {
			if (scopeCB == null) {
				return currentCB;
			}

			// The collection is copied into an array so that the index jumps below can be made.
			RfDefElement[] reflectionArray = scopeCB.toArray(new RfDefElement[scopeCB.size()]);
			// Example: with 250 children the threshold is max(100, 2) = 100; with 50000 it is 500.
			int skipThreshold = Math.max(100, reflectionArray.length / 100); // 1% heuristic jump on sorted ranges

			for (int i = reflectionArray.length - 1; i >= 0; i--) {
				RfDefElement previousRValue = null;
				// Looks ahead to the child skipThreshold places earlier. If even that child starts
				// after the offset, all children between it and index i are passed over at once.
				if (i - skipThreshold >= 0) {
					previousRValue = reflectionArray[i - skipThreshold];
					if (previousRValue.getChildren() == scopeCB) {
						continue; // Somehow a corrupted reflection was reachable
					}
					if (previousRValue.getStartOffset() > offset) {
						// Together with the loop's own decrement this moves i back by
						// skipThreshold + 1; with i = 249 and threshold 100, the next index
						// examined is 148.
						i -= skipThreshold; // Pointless to enter into this block, will just increment...
						continue;
					}
				}

				RfDefElement n = reflectionArray[i];

				if (n.getChildren() == scopeCB) {
					continue; // Somehow a corrupted reflection was reachable
				}
				// Only these element kinds count as scopes. Function calls count only when they
				// carry a "with" clause; instance fields count only when preserveInstFields is
				// set; action blocks count only when allowActionBlocks is set; and wait elements
				// count when allowActionBlocks is set or their kind is 1.
				if (n instanceof RfTypeAliasDef ||
						n instanceof RfStructDef ||
						n instanceof RfInterfaceDef ||
						n instanceof RfPackageDef ||
						n instanceof RfPrimitiveDef ||
						n instanceof RfModuleDef ||
						n instanceof RfClassDef ||
						n instanceof RfCovergroupDef ||
						n instanceof RfCoverpointDef ||
						n instanceof RfCoverbinDef ||
						n instanceof RfCovercrossDef ||
						n instanceof RfProgramDef ||
						n instanceof RfFunctionDef ||
						(n instanceof RfFunctionCallDef && n.getNamedElement() != null && ((RfFunctionCall) n.getNamedElement()).hasWith()) ||
						(preserveInstFields && (n instanceof RfFieldDef && n.getNamedElement() instanceof RfInstance)) || // inst const var
						n instanceof RfModportDef ||
						n instanceof RfConstraintDef ||
						n instanceof RfPropertySequenceDef ||
						n instanceof RfClockingBlockDef ||
						n instanceof RfGenerateBlockDef ||
						n instanceof RfCheckerDef ||
						n instanceof RfConfigurationDef ||
						n instanceof RfDisciplineDef ||
						n instanceof RfNatureDef ||
						n instanceof RfConnectRulesDef ||
						n instanceof RfParamsetDef ||
						n instanceof RfAssertExpectDef ||
						(n instanceof RfActionBlockDef && allowActionBlocks) ||
						(n instanceof RfWaitDef && (((RfWait) n.getNamedElement()).getKind() == 1 || allowActionBlocks))) {
					int endOffset = n.getEndOffset();
					// An end offset of -1 is treated as a block that is still open, so it never
					// triggers the break.
					if (endOffset != -1 && endOffset < offset) {
						break; // We jumped very far and apparently missed the scope
					}

					// We are in this editor and it seems we are in the n block
					if (n.getStartOffset() > offset) {
						continue; // Ignore scopes that are not yet open
					}

					// At the top level any started block is entered. Deeper down, a block is
					// entered only if it lies fully inside the current scope, which keeps a stray
					// child with bad offsets from taking over.
					if (currentCB == null) {
						// A function call is supposed to be anonymous, jump directly inside
						if (!(n instanceof RfFunctionCallDef)) {
							// A function call is entered for its children but does not become
							// currentCB, so the search returns the enclosing named scope or a
							// deeper one.
							currentCB = n;
						}
						if (scopeStack != null) {
							scopeStack.push(currentCB);
						}
						return findScopeAt(offset, allowActionBlocks, currentCB, n.getChildren(), preserveInstFields, scopeStack);
					} else if (currentCB.containsOffset(n.getStartOffset()) && currentCB.containsOffset(n.getEndOffset())) {
						// A function call is supposed to be anonymous, jump directly inside
						if (!(n instanceof RfFunctionCallDef)) {
							currentCB = n;
						}
						if (scopeStack != null) {
							scopeStack.push(currentCB);
						}
						return findScopeAt(offset, allowActionBlocks, currentCB, n.getChildren(), preserveInstFields, scopeStack);
					}
				}
			}
		} catch (Exception exc) {
			// Any exception during the walk is logged and the deepest scope found so far is
			// returned, so a lookup from the editor does not fail outright.
			DVTLogger.INSTANCE.logError(exc);
		}
		return currentCB;
	}

	/**
	 * When no qualifying block encloses all regions, the file itself is returned.
	 */
	public RfDefElement getActionsCommonScope(List<IRegion> actionsRegions) {
		RfDefElement result = null;
		result = findCommonScope(actionsRegions, null, getChildren());
		if (result == null) {
			result = this;
		}
		return result;
	}

	/**
	 * Like findScopeAt, but with a narrower set of scope kinds, and the target is the span from
	 * the lowest to the highest region start. A block qualifies only if it starts at or before
	 * minOffset and does not end before maxOffset.
	 */
	private RfDefElement findCommonScope(List<IRegion> actionsRegions, RfDefElement currentCB, Collection<RfDefElement> scopeCB) {
		try {
			if (scopeCB == null) {
				return currentCB;
			}
			RfDefElement[] reflectionArray = scopeCB.toArray(new RfDefElement[scopeCB.size()]);
			int skipThreshold = Math.max(100, reflectionArray.length / 100); // 1% heuristic jump on sorted ranges

			// Only region start offsets are used; the lengths of the regions play no part in the
			// span.
			int maxOffset = maxOffset(actionsRegions);
			int minOffset = minOffset(actionsRegions);
			for (int i = reflectionArray.length - 1; i >= 0; i--) {
				RfDefElement previousRValue = null;
				if (i - skipThreshold >= 0) {
					previousRValue = reflectionArray[i - skipThreshold];
					if (previousRValue.getChildren() == scopeCB) {
						continue; // Somehow a corrupted reflection was reachable
					}
					// The look-ahead uses maxOffset, so a run of children is skipped only when it
					// starts after the last region.
					if (previousRValue.getStartOffset() > maxOffset) {
						i -= skipThreshold; // Pointless to enter into this block, will just increment...
						continue;
					}
				}

				RfDefElement n = reflectionArray[i];

				if (n.getChildren() == scopeCB) {
					continue; // Somehow a corrupted reflection was reachable
				}
				// Action blocks always qualify here; there is no allowActionBlocks flag to filter
				// them.
				if (n instanceof RfPackageDef ||
						n instanceof RfInterfaceDef ||
						n instanceof RfModuleDef ||
						n instanceof RfClassDef ||
						n instanceof RfProgramDef ||
						n instanceof RfCheckerDef ||
						n instanceof RfFunctionDef ||
						(n instanceof RfFunctionCallDef && n.getNamedElement() != null && ((RfFunctionCall) n.getNamedElement()).hasWith()) ||
						(n instanceof RfActionBlockDef)) {
					int endOffset = n.getEndOffset();
					// Example: regions starting at 10 and 40 give min 10 and max 40; a block
					// ending at 35 stops the walk, while a block spanning 5 to 60 is entered.
					if (endOffset != -1 &&
							(endOffset < minOffset || endOffset < maxOffset)) {
						break; // The scope is done
					}

					// We are in this editor and it seems we are in the n block
					if (n.getStartOffset() > maxOffset || n.getStartOffset() > minOffset) {
						continue; // Ignore scopes that are not yet open
					}

					// The same entry rule as in findScopeAt applies, but no scope stack is filled.
					if (currentCB == null) {
						// A function call is supposed to be anonymous, jump directly inside
						if (!(n instanceof RfFunctionCallDef)) {
							currentCB = n;
						}
						return findCommonScope(actionsRegions, currentCB, n.getChildren());
					} else if (currentCB.containsOffset(n.getStartOffset()) && currentCB.containsOffset(n.getEndOffset())) {
						// A function call is supposed to be anonymous, jump directly inside
						if (!(n instanceof RfFunctionCallDef)) {
							currentCB = n;
						}
						return findCommonScope(actionsRegions, currentCB, n.getChildren());
					}
				}
			}
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}
		return currentCB;
	}

	/**
	 * Returns 0 for a null or empty list; otherwise it returns the largest region start, e.g.
	 * starts 40, 10 and 25 give 40.
	 */
	private int maxOffset(List<IRegion> actionsRegions) {
		if (actionsRegions != null && !actionsRegions.isEmpty()) {
			int maxOffset = 0;
			for (IRegion r : actionsRegions) {
				maxOffset = Math.max(maxOffset, r.getOffset());
			}
			return maxOffset;
		} else {
			return 0;
		}
	}

	/**
	 * Also returns 0 for a null or empty list, while a non-empty list gives the smallest start,
	 * e.g. 10 for starts 40, 10 and 25.
	 */
	private int minOffset(List<IRegion> actionsRegions) {
		if (actionsRegions != null && !actionsRegions.isEmpty()) {
			int minOffset = Integer.MAX_VALUE;
			for (IRegion r : actionsRegions) {
				minOffset = Math.min(minOffset, r.getOffset());
			}
			return minOffset;
		} else {
			return 0;
		}
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.statement";
	}

	@Override
	public RfProject getRfProject() {
		return project;
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals: both use only fParserPath, and a null path hashes to
		// 0.
		return fParserPath == null ? 0 : fParserPath.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RfFileDef)) {
			return false;
		}
		RfFileDef other = (RfFileDef) obj;
		if (fParserPath == null) {
			if (other.fParserPath != null) {
				return false;
			}
		} else if (!fParserPath.equals(other.fParserPath)) {
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public RfDefElement findDefElement(RfDefElement newNe) {
		// During parsing, duplicates are looked up in the scope that is currently open. Only when
		// the top of the stack is the file itself does the inherited lookup on this element run.
		RfDefElement peek = physicalScopes.peek();
		if (peek instanceof RfFileDef) {
			return super.findDefElement(newNe);
		} else {
			return peek.findDefElement(newNe);
		}
	}

	public void removeChildDef(RfDefElement nto) {
		// Removal applies to the innermost open scope only, not to the whole tree.
		physicalScopes.peek().removeChild(nto);
	}

	public RfDefElement addChildDef(RfDefElement nto) {
		// Returns the already registered definition when the open scope finds a match; the caller
		// must then use the returned instance and not its own argument.
		RfDefElement defElement = physicalScopes.peek();

		/* Check if already defined */
		RfDefElement childDef = defElement.findDefElement(nto);
		if (childDef != null) {
			return childDef;
		}

		// When the top of the stack is this file, this goes through the addChild override below,
		// which marks sorted children as needing a new sort.
		defElement.addChild(nto);
		return nto;
	}

	@Override
	public void addChild(RfDefElement nto) {
		super.addChild(nto);
		// A file that was built with sorting turned off stays at NO_SORT; only the SORTED state is
		// turned back to REQUIRES_SORT.
		fRequiresSort = fRequiresSort == SORTED ? REQUIRES_SORT : fRequiresSort;
	}

	public void pushPhysicalScope(RfDefElement reDef) {
		// Pushes and pops must be balanced by the caller. popPhysicalScope on an empty stack
		// throws NoSuchElementException, as ArrayDeque.pop does.
		physicalScopes.push(reDef);
	}

	public RfDefElement popPhysicalScope() {
		return physicalScopes.pop();
	}

	public RfDefElement peekPhysicalScope() {
		return physicalScopes.peek();
	}

	/**
	 * Compares by identity, not with equals, so an equal but distinct definition is not found.
	 */
	public boolean stackContains(RfDefElement reDef) {
		for (RfDefElement elem : physicalScopes) {
			if (reDef == elem) {
				return true;
			}
		}

		return false;
	}

	public boolean physicalScopeIsEmpty() {
		return physicalScopes.isEmpty();
	}

	@Override
	public String getInfo() {
		return null;
	}

	@Override
	public RfNamedElement getNamedElement() {
		// Falls back to the owning project when no named element is registered, so this returns
		// null only when the project is also unset.
		RfNamedElement refNamedElement = super.getNamedElement();
		if (refNamedElement == null) {
			return project;
		} else {
			return refNamedElement;
		}
	}

	@Override
	public RfNamedElement getLastNamedElement() {
		RfNamedElement refNamedElement = super.getLastNamedElement();
		if (refNamedElement == null) {
			return project;
		} else {
			return refNamedElement;
		}
	}

	/**
	 * Each prefix lookup below follows the same pattern: with exactly one named element the call
	 * is forwarded to it, otherwise the results of all non-null named elements are merged. With
	 * zero named elements the merge branch returns an empty list, so the project fallback from
	 * getNamedElement is not queried there.
	 */
	public List<RfTypeAlias> getScalarTypesWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			// getNamedElementsSize is compared with 1, so the project fallback is queried only
			// through the null check above, never in this branch.
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getTypeAliasesWithPrefix(enteredText, beforeElemOffset, beforeElemLine, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			} else {
				// NullProtectedList is used for every merged result; the same class is returned
				// when there is nothing to merge.
				NullProtectedList<RfTypeAlias> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				// Results are appended in the order of the named elements, and duplicates across
				// elements are kept.
				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getTypeAliasesWithPrefix(enteredText, beforeElemOffset, beforeElemLine, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
					}
				}
				return toReturn;
			}
		}
	}

	/**
	 * Same single-or-merge pattern as getScalarTypesWithPrefix, without an access modifier
	 * argument.
	 */
	@Override
	public List<RfClass> getClassesWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getClassesWithPrefix(enteredText, beforeElemOffset, beforeElemLine);
			} else {
				NullProtectedList<RfClass> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getClassesWithPrefix(enteredText, beforeElemOffset, beforeElemLine));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfFunction> getFunctionsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine,
			IRfNamedElement.AccessModifier am) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getFunctionsWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am);
			} else {
				NullProtectedList<RfFunction> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getFunctionsWithPrefix(enteredText,
								beforeElemOffset, beforeElemLine, am));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfFunction> getConstructorsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine,
			IRfNamedElement.AccessModifier am) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getConstructorsWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am);
			} else {
				NullProtectedList<RfFunction> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getConstructorsWithPrefix(enteredText,
								beforeElemOffset, beforeElemLine, am));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getInterfacesWithPrefix(enteredText, beforeElemOffset, beforeElemLine);
			} else {
				NullProtectedList<RfInterface> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getInterfacesWithPrefix(enteredText, beforeElemOffset, beforeElemLine));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getModulesWithPrefix(enteredText, beforeElemOffset, beforeElemLine);
			} else {
				NullProtectedList<RfModule> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getModulesWithPrefix(enteredText, beforeElemOffset, beforeElemLine));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getProgramsWithPrefix(enteredText, beforeElemOffset, beforeElemLine);
			} else {
				NullProtectedList<RfProgram> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getProgramsWithPrefix(enteredText, beforeElemOffset, beforeElemLine));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfField> getEventsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine,
			IRfNamedElement.AccessModifier am) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getEventsWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am);
			} else {
				NullProtectedList<RfField> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getEventsWithPrefix(enteredText,
								beforeElemOffset, beforeElemLine, am));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine,
			IRfNamedElement.AccessModifier am) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getFieldsWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am);
			} else {
				NullProtectedList<RfField> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getFieldsWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String enteredText, int beforeElemOffset) {
		if (getNamedElement() == null) {
			return null;
		} else {
			// Unlike the list lookups, this needs only a positive count and always asks
			// getNamedElement(), even when several named elements exist.
			if (getNamedElementsSize() > 0) {
				return getNamedElement().getThisImplicitVariable(enteredText, beforeElemOffset);
			} else {
				return null;
			}
		}
	}

	@Override
	public RfSuperImplicitVariable getSuperImplicitVariable(String enteredText, int beforeElemOffset) {
		if (getNamedElement() == null) {
			return null;
		} else {
			if (getNamedElementsSize() > 0) {
				return getNamedElement().getSuperImplicitVariable(enteredText, beforeElemOffset);
			} else {
				return null;
			}
		}
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String enteredText, int beforeElemOffset) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getArgumentsWithPrefix(enteredText, beforeElemOffset);
			} else {
				NullProtectedList<RfField> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getArgumentsWithPrefix(enteredText, beforeElemOffset));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public List<RfStruct> getStructsUnionsWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getStructsUnionsWithPrefix(enteredText, beforeElemOffset, beforeElemLine);
			} else {
				NullProtectedList<RfStruct> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getStructsUnionsWithPrefix(enteredText, beforeElemOffset, beforeElemLine));
					}
				}
				return toReturn;
			}
		}
	}

	@Override
	public RfStruct getStructUnionWithPrefix(String structName, int beforeElemOffset, int beforeElemLine) {
		if (getNamedElement() == null) {
			return null;
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getStructUnionWithPrefix(structName, beforeElemOffset, beforeElemLine);
			} else {
				// The single-result form returns the first non-null match in named-element order
				// instead of merging results.
				RfStruct result = null;
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return result;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						result = curr.getStructUnionWithPrefix(structName, beforeElemOffset, beforeElemLine);
						if (result != null) {
							break;
						}
					}
				}
				return result;
			}

		}
	}

	@Override
	public List<RfFunction> getTasksWithPrefix(String enteredText, int beforeElemOffset, int beforeElemLine,
			IRfNamedElement.AccessModifier am) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getTasksWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am);
			} else {
				NullProtectedList<RfFunction> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getTasksWithPrefix(enteredText, beforeElemOffset, beforeElemLine, am));
					}
				}
				return toReturn;
			}
		}
	}

	/**
	 * The token type is passed through unchanged to each named element.
	 */
	@Override
	public List<RfField> getVarsWithPrefix(int tokenType, String enteredText, int beforeElemOffset) {
		if (getNamedElement() == null) {
			return new NullProtectedList<>();
		} else {
			if (getNamedElementsSize() == 1) {
				return getNamedElement().getVarsWithPrefix(tokenType, enteredText, beforeElemOffset);
			} else {
				NullProtectedList<RfField> toReturn = new NullProtectedList<>();
				List<RfNamedElement> namedElements = getNamedElements();
				if (namedElements == null || namedElements.isEmpty()) {
					return toReturn;
				}

				for (RfNamedElement curr : namedElements) {
					if (curr != null) {
						toReturn.addAll(curr.getVarsWithPrefix(tokenType, enteredText, beforeElemOffset));
					}
				}
				return toReturn;
			}
		}
	}

	public void setUndeclaredElements(Set<String> elems) {
		fUndeclaredElements = elems;
	}

	public Set<String> getUndeclaredElements() {
		return fUndeclaredElements;
	}

	@Override
	public IRfScopeElement getScope(int startOffset, int endOffset) {
		// Only the end offset decides the scope; startOffset is ignored.
		return getScope(endOffset);
	}

	/**
	 * Uses allowActionBlocks true without preserveInstFields, so the result is not cached.
	 */
	public IRfScopeElement getScope(int offset) {
		return getScope(offset, true, null);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		is.defaultReadObject();

		// The stack is rebuilt empty without pushing this file; customReadObject or cleanUpFile
		// must supply the contents before parsing code peeks at it.
		physicalScopes = new ArrayDeque<>();

		// Calling getChildren here may sort the children, since fRequiresSort was restored by
		// defaultReadObject.
		Collection<RfDefElement> childrenDefs = this.getChildren();
		if (childrenDefs == null || childrenDefs.isEmpty()) {
			return;
		}
		// Child definitions are pointed back to this freshly read instance, recursively through
		// their subtrees.
		for (RfDefElement def : childrenDefs) {
			def.recursiveSetDefFile(this);
		}
	}

	@Override
	public void deepClean() {
		super.deepClean();
		// After this the object is no longer usable: the path, name, project and scope stack are
		// all null, and methods such as peekPhysicalScope would throw.
		fParserPath = null;
		fName = null;
		project = null;

		if (physicalScopes != null) {
			physicalScopes.clear();
		}
		physicalScopes = null;

		// Because the copy constructor shares this set, clearing it also empties it for any copy
		// made from this file.
		if (fUndeclaredElements != null) {
			fUndeclaredElements.clear();
		}
		fUndeclaredElements = null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public int getIndex() {
		return fIndex;
	}

	public void setIndex(int index) {
		fIndex = index;
	}

	public void setRfProject(RfProject currProject) {
		project = currProject;
	}

	public void customWriteObject(PersistenceOutputStream res) throws IOException {
		// A cancelled save aborts with PersistenceCancelException before anything is written, so
		// no partial record is produced.
		if (res.getPersistence().isSaveCancelled()) {
			throw new PersistenceCancelException();
		}

		List<RfNamedElement> toWrite = new ArrayList<>();
		List<RfNamedElement> namedElements = getNamedElements();
		// For a precompiled database save with a library name, only named elements whose enclosing
		// library has that name are written. Without a library name, or in any other mode, all of
		// them are written.
		if (res.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
			String libToSave = res.getModeWrapper().libraryName;
			if (libToSave != null && namedElements != null) {
				for (RfNamedElement ne : namedElements) {
					if (ne.getEnclosingLibrary() != null &&
							libToSave.equals(ne.getEnclosingLibrary().getName())) {
						toWrite.add(ne);
					}
				}
			} else if (namedElements != null) {
				toWrite.addAll(namedElements);
			}
		} else if (namedElements != null) {
			toWrite.addAll(namedElements);
		}

		// Write physical def
		res.writeObject(toWrite);

		// Write physical scope
		res.writeObject(physicalScopes);
	}

	public void customReadObject(PersistenceInputStream r) throws ClassNotFoundException, IOException {
		// Read physical def
		List<RfNamedElement> localNamedElements = (List<RfNamedElement>) r.readObject();
		// The read order must mirror customWriteObject: the named-element list first, then the
		// scope deque. Each element is added back through addNamedElement and not assigned
		// directly.
		for (RfNamedElement ne : localNamedElements) {
			addNamedElement(ne);
		}

		// Read physical scope
		physicalScopes = (Deque<RfDefElement>) r.readObject();
	}

	public void setParserPath(ParserPath parserPath) {
		// Changing the path also changes equals and hashCode, so the file must not be inside a
		// hash-based collection while this is called.
		fParserPath = parserPath;
	}

	public void setFileName(String fileName) {
		// The name is interned here just as in the constructors, so all names pass through
		// DVTStringUtil.intern.
		fName = DVTStringUtil.intern(fileName);
	}

}
