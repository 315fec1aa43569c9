package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DHTrimmedTreePath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Helpers for the texts and paths shown in the Design Hierarchy views.
 * 
 */
public class DHViewUtilsCommon {

	/**
	 * Builds an appropriate description to be returned from getText().
	 * 
	 * @param element
	 *            for which to return the description
	 * @param associatedElement
	 *            associated element to use for the description of the element (can be null)
	 * @param qualified
	 *            <code>true</code> if the elements name should be qualified with the library name (for
	 *            design elements only)
	 * @return element description to be used for display
	 */
	public static String describeElement(IRfNamedElement element, IRfNamedElement associatedElement,
			 IRfNamedElement contextElement,boolean qualified, boolean vhdl) {

		// The branches below are tested in order, and DummyInstance must precede the general
		// instance case so that dummies show only their name.
		StringBuilder name = new StringBuilder();

		IRfNamedElement genericElement = DesignUtils.toGenericDesignElement(element);

		if (genericElement instanceof DummyInstance) {
			name.append(((IRfInstanceElement) genericElement).getName());

		} else if (genericElement instanceof IRfInstanceElement) {
			IRfInstanceElement instance = (IRfInstanceElement) genericElement;
			// name = instance name : associated element description
			name.append(instance.getName());
			// With a design element as context, the instance is shown as "name : description",
			// where the description comes from the associated element or else from the context
			// itself.
			if (contextElement instanceof IRfDesignElement) {

				name.append(" : ");

				String typeDescription = describeElement(associatedElement == null ? contextElement : associatedElement,
						null, contextElement,qualified, vhdl);

				// context is a VHDL architecture or entity
				IRfDesignElement entity = (IRfDesignElement) contextElement;
				// For a VHDL architecture or entity context whose description reads "arch of
				// entity", the description is bracketed, for example "u1 : [rtl of e]"; otherwise
				// it is appended as is, e.g. "u1 : e".
				if (associatedElement == null
						&& (entity.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE || entity.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)
						&& (typeDescription.indexOf(" of ") != -1)) {

					// type description contains " of "
					name.append("[").append(typeDescription).append("]");
				} else {
					name.append(typeDescription);
				}
			} else {
				// instance type name
				String typeName = instance.getAssociatedTypeName();
				// Without a context, only the associated type name is appended, and nothing at all
				// when it is null.
				if (typeName != null) {
					name.append(" : ").append(typeName);
				}
			}
		} else if (genericElement instanceof IRfBlockElement) {
			IRfBlockElement block = (IRfBlockElement) genericElement;
			name.append(block.getName());

			switch (block.getKind()) {
			// An architecture reads "rtl of e", or "rtl of work.e" when qualified and the entity
			// has a library; with no entity only "rtl" is shown.
			case VHDL_ARCHITECTURE:
				// append the entity of the architecture
				IRfDesignElement entity = ((IRfBlockElement) genericElement).getEntity();
				if (entity != null) {
					name.append(" of ");

					if (qualified) {
						IRfLibraryElement lib = entity.getEnclosingLibrary();
						if (lib != null) {
							name.append(lib.getName()).append(".");
						}
					}

					name.append(entity.getName());
				}
				break;
			default:
				// Other blocks append their expression in brackets, e.g. "g1 [N > 2]".
				String exp = block.getExpression();
				if (exp != null) {
					name.append(" [").append(exp).append("]");
				}
				break;
			}
		} else if (genericElement instanceof IRfDesignElement) {
			// design element, display the library name if requested
			IRfDesignElement instance = (IRfDesignElement) genericElement;
			switch (instance.getKind()) {
			case VHDL_ENTITY:
				// use the architecture description when there is one, else the entity name
				IRfDesignElement architecture = instance.getArchitecture();

				// An entity is described through its architecture when it has one, so it reads
				// like that architecture rather than by its own name.
				if (architecture != null) {
					name.append(describeElement(architecture, null, null,qualified, vhdl));
				} else {
					name.append(instance.getName());
				}
				break;
			case VHDL_COMPONENT:
				String componentName = instance.getName();

				// With no context the component shows only its name.
				if (contextElement == null) {
					name.append(componentName);
				} else {
					String entityDescription = describeElement(contextElement, null, null,qualified,
							vhdl);

					// When the context description does not end with the component name, both are
					// shown, e.g. "c1 [rtl of e]"; when it does end with it, only the description
					// is shown, bracketed if it contains " of ".
					if (!entityDescription.endsWith(componentName)) {
						// component name differs from the described context element
						name.append(componentName).append(" ").append("[").append(entityDescription).append("]");
					} else {
						if (entityDescription.indexOf(" of ") != -1) {
							name.append("[").append(entityDescription).append("]");
						} else {
							name.append(entityDescription);
						}
					}
				}
				break;
			default:
				// Only the default design kinds are library-qualified here, e.g. "work.top".
				if (qualified) {
					IRfLibraryElement library = instance.getEnclosingLibrary();
					if (library != null) {
						name.append(library.getName()).append(".");
					}
				}
				name.append(instance.getName());
				break;
			}
		} else if (genericElement instanceof IRfAssociatedTypeElement) {
			// appends the associated type
			name.append(genericElement.getName());
			IRfNamedElement associatedType = ((IRfAssociatedTypeElement) genericElement).getAssociatedType();
			if (associatedType != null) {
				name.append(" : ").append(associatedType.getName());
			}
		} else if (genericElement != null) {
			name.append(genericElement.getName());
		}

		return name.toString();
	}

	/**
	 * Return a text label associated with an IRfNamedElement
	 */
	public static String elementLabel(IRfNamedElement element) {
		// Methods use getName() instead of toString(); a null element gives "".
		if (element instanceof IRfMethodElement) {
			// methods are labeled by their name
			return element.getName();
		}
		// other elements use their string form
		return element == null ? "" : element.toString();
	}

	/**
	 * Returns the path of the wrapper; a wrapper without a parent yields a path holding only its own name.
	 * 
	 * @param wrapper
	 *            the wrapper to act on
	 * @return the path
	 */
	public static ElementPath pathOf(IDVTElementWrapper wrapper) {
		if (wrapper == null) {
			return null;
		}

		// A root wrapper yields a one-segment path, or null when it holds no named element.
		if (wrapper.getParent() == null) {
			IRfNamedElement namedElement = wrapper.getRfElement(IRfNamedElement.class);
			return namedElement != null ? ElementPath.join(null, namedElement.getName()) : null;
		}
		return fullPath(wrapper);
	}

	/**
	 * Builds the path from the root down to the wrapper by joining the element names.
	 */
	public static ElementPath fullPath(IDVTElementWrapper wrapper) {
		ElementPath path = ElementPath.EMPTY_PATH;
		if (wrapper == null) {
			return path;
		}

		// The recursion stops at a null wrapper or at a wrapper without a named element, both
		// giving EMPTY_PATH, so such an ancestor cuts off every name above it.
		IRfNamedElement element = wrapper.getRfElement(IRfNamedElement.class);
		if (element == null) {
			return path;
		}

		path = ElementPath.join(fullPath(wrapper.getParent()), element.getName());
		return path;
	}

	/**
	 * Delegates to {@link IDVTElementWrapper#getInstanceType()}.
	 */
	public static IRfNamedElement instanceTypeOf(IDVTElementWrapper wrapper) {
		return wrapper == null ? null : wrapper.getInstanceType();
	}

	public static IRfNamedElement rfNamedOf(IDVTElementWrapper wrapper) {
		return wrapper == null ? null : wrapper.getRfElement(IRfNamedElement.class);
	}

	public static String wrapperDisplayName(IDVTElementWrapper wrapper, boolean isVhdl) {
		if (wrapper == null) {
			return "";
		}

		Object element = wrapper.getRfElement();

		if (!(element instanceof IRfNamedElement)) {
			return "";
		}

		return elementDisplayName((IRfNamedElement) element, isVhdl);
	}

	public static String elementDisplayName(IRfNamedElement element, boolean isVhdl) {
		// A VHDL architecture block is shown by its entity name; when it has no entity it falls
		// through to the normal rules.
		if (element instanceof IRfBlockElement
				&& DesignUtils.getDesignKind(element) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			IRfDesignElement entity = ((IRfBlockElement) element).getEntity();
			if (entity != null) {
				return entity.getName();
			}
		}

		// Dummy and error design elements, as well as null, show as an empty string.
		if (element == null || element instanceof DummyDesignElement || element instanceof ErrorDesignElement) {
			return "";
		}

		String name = element.getName();
		// Loop generate blocks get an index marker, e.g. "gen(i)" for VHDL and "gen[i]" otherwise.
		if (name != null && element instanceof IRfBlockElement && ((IRfBlockElement) element).isLoopGenerate()) {
			name += (isVhdl ? "(i)" : "[i]");
		}
		return name != null ? name : "";
	}

	/**
	 * Returns the text of a tree path: the display names of its elements joined with the delimiter.
	 * 
	 * @param path
	 *            the tree path to act on
	 * @return the text
	 */
	public static String treePathText(TreePath path, String delimiter) {
		if (path == null) {
			return "";
		}
	
		// An empty path, an element without a last item or an element without a project all yield
		// "".
		IRfNamedElement instance = path.getNamedElement();
		if (instance == null) {
			return "";
		}
	
		IRfSingleLangProject rfProject = instance.getRfProject();
		if (rfProject == null) {
			return "";
		}
		// if elenv path of some kind then return the names
		if (RfMixedLangManager.getInstance().getELMemory(rfProject.getProject()) != null) {
			return joinTreePathNames(path, delimiter);
		}
		List<String> crumbs = new ArrayList<>(5);
	
		// Each crumb picks its own VHDL or non-VHDL form, so a mixed-language path can show both
		// styles.
		for (IRfNamedElement crumb : TreePathUtils.collectNamedElements(path, true)) {
			boolean isVhdl = isVhdl(crumb);
	
			IRfNamedElement il = crumb;
			String name = elementDisplayName(il, isVhdl);
			crumbs.add(name);
		}
	
		return DVTStringUtil.joinIterable(crumbs, delimiter);
	}

	/**
	 * Join the names of the tree path elements with the separator string.
	 */
	@SuppressWarnings("unchecked")
	public static String joinTreePathNames(TreePath path, String delimiter) {
		List<String> crumbs = new ArrayList<>(5);
	
		List<? extends Object> names = null;
		// Trimmed paths provide their own segment names; other paths join their raw segments,
		// which depend on their toString().
		if (path instanceof DHTrimmedTreePath) {
			DHTrimmedTreePath dtpath = (DHTrimmedTreePath) path;
			names = dtpath.getSegmentNames();
		} else {
			names = Arrays.asList(path.getSegments());
		}
	
		return DVTStringUtil.joinIterable(names, delimiter);
	}

	/**
	 * Determine whether the element associated with the design object is VHDL.
	 * 
	 * @param element
	 *            the element to act on.
	 * @return true if the LanguageKind of the element is VHDL.
	 */
	public static boolean isVhdl(IRfNamedElement element) {
		// Dereferences the element, so callers must pass a non-null element.
		LanguageKind lang = element.getLanguageKind();
		if (lang == LanguageKind.VHDL) {
			return true;
		}
		return false;
	}

	public static String textOf(Object element, String delimiter) {
		String txt = null;
		// Wrappers use the preference delimiter, not the delimiter argument; only tree paths use
		// the argument, and any other object yields null.
		if (element instanceof IDVTElementWrapper) {
			
			ViewsUtils.ITreePathAccessor accessor = (e)->{
				if (!(e instanceof IDVTElementWrapper)) {
					return "";
				}
				IDVTElementWrapper wrapper = (IDVTElementWrapper) e;
				// The language is taken from each wrapper on the path, so every segment is
				// formatted in its own language style.
				boolean isVhdl = wrapper.getLanguageKind() == LanguageKind.VHDL;

				return DHViewUtils.wrapperDisplayName(wrapper, isVhdl);
			};
			txt = ViewsUtils.joinPathNames((IDVTElementWrapper) element, PrefConst.getCopyHierarchyPathSegmentSeparator(),accessor);
		} else if (element instanceof TreePath) {
			txt = DHViewUtils.treePathText(((TreePath) element), delimiter);
		}
		return txt;
	}

	/**
	 * Compares signals: ports go before other elements, then elements matching the filter, then by name if
	 * requested; otherwise they are equal.
	 */
	public static class SignalViewComparator implements Comparator {
		private StringMatcher matcher;
		private boolean ignoreCase;

		public SignalViewComparator(StringMatcher matcher, boolean ignoreCase) {
			this.matcher = matcher;
			this.ignoreCase = ignoreCase;
		}

		public int compareSignals(IRfNamedElement signal1, IRfNamedElement signal2) {
			// a null signal1 always goes first
			if (signal1 == null) {
				return -1;
			}

			// a signal1 without a label goes first
			String name1 = DHViewUtilsCommon.elementLabel(signal1);
			if (name1 == null) {
				return -1;
			}

			// non-null signal1 is always greater than null signal2
			if (signal2 == null) {
				return 1;
			}

			String name2 = DHViewUtilsCommon.elementLabel(signal2);
			if (name2 == null) {
				return 1;
			}

			// special case, we have filtering activated
			boolean match1 = false;
			boolean match2 = false;
			// Matching only counts when a matcher is set; otherwise every element counts as not
			// matching.
			if (matcher != null) {
				// filtering, matching signals are sorted to the top of the view
				match1 = ViewsUtils.matches(matcher, name1);
				match2 = ViewsUtils.matches(matcher, name2);
			}

			// select ports go first
			boolean isPort1 = signal1 instanceof IRfPortElement;
			boolean isPort2 = signal2 instanceof IRfPortElement;

			// sort ports before any other elements
			if ((isPort1 && isPort2) || !isPort1 && !isPort2) {
				// first check the matching elements
				if ((match1 && match2) || (!match1 && !match2)) {
					// elements are equal, not matching or both matching the same
					return ignoreCase ? name1.compareToIgnoreCase(name2) : 0;
				} else {
					if (match1) {
						// signal1 is matching but signal2 is not
						return -1;
					} else if (match2) {
						// signal2 is matching but signal1 is not
						return 1;
					} else {
						// elements are equal
						return ignoreCase ? name1.compareToIgnoreCase(name2) : 0;
					}
				}
			} else if (isPort1) {
				// signal2 is not a port while signal1 is a port
				return -1;
			} else {
				// signal2 is a port while signal1 is not a port
				return 1;
			}
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			// Both arguments must be IRfNamedElement or null; any other object throws
			// ClassCastException.
			return compareSignals((IRfNamedElement) obj1, (IRfNamedElement) obj2);
		}
	}

}
