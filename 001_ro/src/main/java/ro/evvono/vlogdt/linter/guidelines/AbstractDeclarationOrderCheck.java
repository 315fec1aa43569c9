package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.Comparator;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Base for checks that report elements appearing out of line order; elements of unknown type count
 * as line 0 and an empty name or path.
 */
public abstract class AbstractDeclarationOrderCheck extends OVMComplianceCheck {

	protected AbstractDeclarationOrderCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * @param elements A collection of elements identified in file. This method
	 * we'll go through this collection checking that each element has a bigger
	 * line number than the previous one,meaning that they are in the correct
	 * order. The elements can be:
	 * <ul>
	 * <li>macros
	 * <li>imports</li>
	 * <li>declarations</li>
	 * </ul>
	 * @return The first invalid hit or null if everything is OK.
	 */
	protected HitElement findOrderViolation(Collection<Object> elements) {
		// Zero or one element cannot be out of order, so no hit is possible.
		if (elements.size() <= 1) {
			return null;
		}

		// Order follows the collection's iteration order, so callers must pass elements already in
		// the expected order.
		Object[] array = elements.toArray(); //in order to avoid creating an element iterator AND a element instance
		Object previous = array[0];

		for (int i = 1; i < array.length; i++) {
			Object current = array[i];
			int line = getElementLine(current);

			// Equal lines also count as a violation, so two elements on one line report the
			// second; an unknown type (line 0) after any real line always reports.
			if (line <= getElementLine(previous)) {
				//OK, we got it
				return new HitElement(current, previous);
			}

			// Only adjacent pairs are compared: lines 3, 7, 5 report (5, 7), not (5, 3).
			previous = current;
		}

		//no order infraction id found
		return null;
	}

	/**
	 * Extracts the element name from the element identifier. If the object is
	 * of unknown type then an empty String will be returned.
	 *
	 * @param o
	 *          An element (RfNamedElement or one of the other acceptable types)
	 * @return A String with the element name or empty string if the element is
	 * of unknown type.
	 */
	protected static String getElementName(Object o) {
		if (o instanceof RfMacroRefInfo) {
			RfMacroRefInfo m = (RfMacroRefInfo) o;
			return m.getFullMacroName();

		} else if (o instanceof RfNamedElement) {
			RfNamedElement e = (RfNamedElement) o;
			return e.getName();

		} else if (o instanceof DummyElement) {
			DummyElement d = (DummyElement) o;
			return d.name;

		} else if (o instanceof ImportInfo) {
			ImportInfo i = (ImportInfo) o;
			return i.getPackageName();
		}

		return "";
	}

	/**
	 * Extract the line number from the element or return 0 if object type is
	 * unknown.
	 *
	 * @param o
	 * @return The line (>0) or 0 if type is unknown.
	 */
	protected static int getElementLine(Object o) {
		if (o instanceof RfMacroRefInfo) {
			RfMacroRefInfo m = (RfMacroRefInfo) o;
			return m.getLine();

		} else if (o instanceof RfNamedElement) {
			RfNamedElement e = (RfNamedElement) o;
			return e.getLine();

		} else if (o instanceof DummyElement) {
			DummyElement d = (DummyElement) o;
			return d.line;

		} else if (o instanceof ImportInfo) {
			ImportInfo i = (ImportInfo) o;
			return i.getLine();
		}
		// Unknown types sort first under LINE_COMPARATOR because of this 0.
		return 0;
	}

	/**
	 * Extract the parser path from the object.
	 *
	 * @param o
	 * @return The parser path or an empty parser path if object type is unknown
	 */
	protected static ParserPath getElementPath(Object o) {
		if (o instanceof RfMacroRefInfo) {
			RfMacroRefInfo m = (RfMacroRefInfo) o;
			return m.getParserPath();

		} else if (o instanceof RfNamedElement) {
			RfNamedElement e = (RfNamedElement) o;
			return e.getFile().getParserPath();

		} else if (o instanceof DummyElement) {
			DummyElement d = (DummyElement) o;
			return d.path;

		} else if (o instanceof ImportInfo) {
			ImportInfo i = (ImportInfo) o;
			return i.getParserPath();
		}

		return new ParserPath("");
	}

	/**
	 * Extract the Reparseinfo if available.
	 * 
	 * @param o
	 * @return The ReparseInfo or null if not available.
	 */
	protected static ReparseInfo getElementReparseInfo(Object o) {
		if (o instanceof RfNamedElement) {
			RfNamedElement e = (RfNamedElement) o;
			// Assumes every RfNamedElement has a declaration; macro refs and imports fall through
			// to null.
			ReparseInfo info = e.getDeclaration().getReparseInfo();
			return info;

		} else if (o instanceof DummyElement) {
			DummyElement d = (DummyElement) o;
			return d.reparseInfo;
		}

		return null;
	}

	/**
	 * A dummy element, used to record its name and line.
	 *
	 */
	protected static class DummyElement {
		String name;
		int line;
		ParserPath path;
		ReparseInfo reparseInfo;

		public DummyElement(String name, int line, ParserPath path, ReparseInfo reparseInfo) {
			super();
			this.name = name;
			this.line = line;
			this.path = path;
			this.reparseInfo = reparseInfo;
		}

		public int getLine() {
			return line;
		}

		@Override
		public String toString() {
			// path must be non-null here or toString throws.
			StringBuilder sb = new StringBuilder()
					.append(name)
					.append(" @")
					.append(line)
					.append(" in ")
					.append(path.toString());

			return sb.toString();
		}
	}

	/**
	 * The compared elements
	 *
	 */
	public static class HitElement {
		Object first;
		Object second;

		public HitElement(Object first, Object second) {
			super();
			this.first = first;
			this.second = second;
		}

		public Object getFirst() {
			return first;
		}

		public Object getSecond() {
			return second;
		}
	}

	/**
	 * Nulls sort before everything, and two nulls compare as -1 either way, so nulls break the
	 * comparator contract; same-line elements compare equal.
	 */
	protected static final Comparator<Object> LINE_COMPARATOR = (Object o1, Object o2) -> {
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		if (o1 == o2) {
			return 0;
		}
		Integer line1 = AbstractDeclarationOrderCheck.getElementLine(o1);
		Integer line2 = AbstractDeclarationOrderCheck.getElementLine(o2);

		return line1.compareTo(line2);
	};
}
