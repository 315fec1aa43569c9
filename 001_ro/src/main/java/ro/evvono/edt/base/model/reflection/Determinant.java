/*
 * Represents a name as an ordered array of name parts plus an optional list of template instance
 * parameter types, and compares such names loosely. Parts come in four shapes: plain, base'suffix,
 * TRUE'name and FALSE'name. normalize collapses duplicate and less specific parts when a
 * determinant is built from text or merged. equals, contains and hashCode treat the last part as
 * fixed and the others as an unordered set, and a bare part matches its qualified form. Matching
 * in equals and contains writes the more specific spelling back into whichever array held the bare
 * one, so both operands can change.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public class Determinant {

	/**
	 * Name parts; getName returns the last one, and equals, buildKey and javaName handle it apart
	 * from the rest. Null after deepClean.
	 */
	private String names[];
	/**
	 * Template instance parameters; null means none were set, and equals and equalsParameters then
	 * accept any list on the other side.
	 */
	private List<IRfAssociatedType> parameters;

	/**
	 * Example: "std::a ' x b" loses "std::", becomes "a'x b", and splits into [a'x, b] before
	 * normalize.
	 */
	public Determinant(String exp) {
		String temp = NAMESPACE_PREFIX_PATTERN.matcher(exp).replaceAll("");
		temp = WHITESPACE_AROUND_QUOTE_PATTERN.matcher(temp).replaceAll("'");
		names = normalize(Arrays.asList(WHITESPACE_PATTERN.split(temp)));
	}
	
	/**
	 * Afterwards equals returns false and toString gives an empty string.
	 */
	public void deepClean(){
		try {
			parameters = null;
			names = null;
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Walks the parts from last to first so the later occurrence of a part wins, mapping both a
	 * part and its base to its slot in res. Example: [a, b, a'x] keeps a'x, then b, then skips a
	 * because its base is taken, giving [b, a'x] after the reverse.
	 */
	private static String[] normalize(List<String> temp) {
		Map<String, Integer> pos = new LinkedHashMap<String, Integer>();
		String[] arr;
		List<String> res = new ArrayList<String>();

		for (int i = temp.size() - 1; i >= 0; i--) {
			String exp = temp.get(i);
			// A TRUE' part replaces a kept bare part of the same name; if that slot holds anything
			// else, this part is dropped.
			if (exp.startsWith("TRUE'")) {
				int j = exp.indexOf('\'');
				String exp1 = exp.substring(j + 1);
				if (pos.containsKey(exp)) { // do nothing
				} else {
					if (pos.containsKey(exp1)) {
						int j1 = pos.get(exp1);
						String exp2 = res.get(j1);
						if (exp.equals(exp2)) { // do nothing
						} else if (exp1.equals(exp2)) {
							res.set(j1, exp);
							pos.put(exp, j1);
						}
					} else {
						pos.put(exp1, res.size());
						pos.put(exp, res.size());
						res.add(exp);
					}
				}
			} else if (exp.startsWith("FALSE'")) {
				int j = exp.indexOf('\'');
				String exp1 = exp.substring(j + 1);
				if (pos.containsKey(exp)) { // do nothing
				} else if (pos.containsKey(exp1)) { // do nothing
				} else {
					pos.put(exp1, res.size());
					pos.put(exp, res.size());
					res.add(exp);
				}
			} else {
				int j = exp.indexOf('\'');
				if (j < 0) {
					if (pos.containsKey(exp)) { // do nothing
					} else {
						pos.put(exp, res.size());
						res.add(exp);
					}
				} else {
					// For base'suffix, a slot holding just the bare base is upgraded in place,
					// while a slot holding a different suffix of the same base leaves this part as
					// a new entry.
					String exp1 = exp.substring(0, j);
					if (pos.containsKey(exp)) { // do nothing
					} else {
						if (pos.containsKey(exp1)) {
							int j1 = pos.get(exp1);
							String exp2 = res.get(j1);
							if (exp.equals(exp2)) { // do nothing
							} else {
								if (exp1.equals(exp2)) {
									res.set(j1, exp);
									pos.put(exp, j1);
								} else {
									pos.put(exp1, res.size());
									pos.put(exp, res.size());
									res.add(exp);
								}
							}
						} else {
							pos.put(exp1, res.size());
							pos.put(exp, res.size());
							res.add(exp);
						}
					}
				}
			}
		}
		// Parts were collected from the end, so reversing puts them back in input order.
		Collections.reverse(res);
		arr = res.toArray(new String[res.size()]);
		return arr;
	}

	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s++");
	private static final Pattern WHITESPACE_AROUND_QUOTE_PATTERN = Pattern
			.compile("\\s++'\\s++");
	private static final Pattern NAMESPACE_PREFIX_PATTERN = Pattern
			.compile("[a-zA-Z_][a-zA-Z_0-9]*::");

	public Determinant(String names[]) {
		this.names = names;
	}

	public Determinant(String names1[], String names2[]) {
		List<String> temp = new ArrayList<String>(Arrays.asList(names1));
		temp.addAll(Arrays.asList(names2));
		this.names = normalize(temp);
	}

	/**
	 * Copies names1 from index pos on, then all of names2, without normalizing; pos must not
	 * exceed names1.length.
	 */
	public Determinant(String names1[], int pos, String names2[]) {
		names = new String[names1.length - pos + names2.length];
		System.arraycopy(names1, pos, names, 0, names1.length - pos);
		System.arraycopy(names2, 0, names, names1.length - pos, names2.length);
	}

	/**
	 * Replaces the last part of names1 with all of names2 and normalizes: [a, b, f] with [c, g]
	 * gives [a, b, c, g]. If names1 has fewer than two parts or names2 is null or empty, the
	 * result wraps names2 as is.
	 */
	public static Determinant merge(String[] names1, String[] names2) {
		if (names1 != null && names2 != null && names1.length > 1
				&& names2.length > 0) {
			List<String> list = new ArrayList<String>(names1.length - 1
					+ names2.length);
			list.addAll(Arrays.asList(names1));
			list.remove(names1.length - 1);
			list.addAll(Arrays.asList(names2));
			String temp[] = normalize(list);
			return new Determinant(temp);
		}
		return new Determinant(names2);
	}

	public String[] toArray() {
		return names;
	}

	public void setArray(String[] names) {
		this.names = names;
	}

	/**
	 * Needs at least one part; the array is replaced, not shrunk in place.
	 */
	public void removeLastName() {
		String temp[] = new String[names.length - 1];
		System.arraycopy(names, 0, temp, 0, names.length - 1);
		names = temp;
	}

	@Override
	public boolean equals(Object obj) {
		if (names == null)
			return false;
		if (obj instanceof Determinant) {
			Determinant d = (Determinant) obj;
			if (d.names == null)
				return false;
			if (names.length != d.names.length)
				return false;
			if (parameters != null && d.parameters != null
					&& parameters.size() != d.parameters.size())
				return false;
			// Indices of d.names already matched, so each part of d pairs with at most one part
			// here.
			Set<Integer> res2 = new HashSet<Integer>(names.length);
			for (int i = names.length - 1; i >= 0; i--) {
				boolean found = false;
				String name1 = names[i];
				boolean prec1 = name1.startsWith("TRUE'");
				int idx1 = name1.startsWith("FALSE'") ? -1 : name1
						.indexOf('\'');
				for (int j = d.names.length - 1; j >= 0; j--) {
					// The last part may only pair with d's last part; the others match in any
					// order.
					if (res2.contains(j) || (i == names.length - 1 && j != d.names.length - 1))
						continue;
					String name2 = d.names[j];
					if (name1.equals(name2)) {
						res2.add(j);
						found = true;
						break;
					}
					boolean prec2 = name2.startsWith("TRUE'");
					// TRUE'x matches a bare x, and the TRUE' form is copied into the array that
					// held x.
					if (prec1 && !prec2) {
						String compare = name1.substring(idx1 + 1);
						if (compare.equals(name2)) {
							d.names[j] = name1;
							res2.add(j);
							found = true;
							break;
						}
					}
					int idx2 = name2.startsWith("FALSE'") ? -1 : name2
							.indexOf('\'');
					if (!prec1 && prec2) {
						String compare = name2.substring(idx2 + 1);
						if (name1.equals(compare)) {
							names[i] = name2;
							res2.add(j);
							found = true;
							break;
						}
					}
					// base'suffix matches a bare base the same way; FALSE' parts count as having
					// no quote here.
					if (!prec1 && !prec2 && idx1 != -1 && idx2 == -1) {
						String compare = name1.substring(0, idx1);
						if (compare.equals(name2)) {
							d.names[j] = name1;
							res2.add(j);
							found = true;
							break;
						}
					}
					if (!prec1 && !prec2 && idx1 == -1 && idx2 != -1) {
						String compare = name2.substring(0, idx2);
						if (name1.equals(compare)) {
							names[i] = name2;
							res2.add(j);
							found = true;
							break;
						}
					}
				}
				if (!found)
					return false;
			}
			// Parameters only decide the result when both sides have them.
			return equalsParameters(d);
		}
		return false;
	}

	public boolean contains(Determinant d) {
		return contains(d, false);
	}

	/**
	 * True when every part of d pairs with a distinct part here, in any order. This must have more
	 * parts than d, or the same count when reordered is set. Parameters must be absent on both
	 * sides, or present on both with equal sizes and equal associated types.
	 */
	public boolean contains(Determinant d, boolean reordered) {
		int lengthDiff = names.length - d.toArray().length;
		boolean found = false;
		if (parameters != null) {
			if (d.parameters != null && parameters.size() != d.parameters.size())
				return false;
		} else if (d.parameters != null) {
			return false;
		}
		if (lengthDiff < 0 || lengthDiff == 0 && !reordered)
			return false;
		Set<Integer> res2 = new HashSet<Integer>(names.length);
		for (int i = names.length - 1; i >= 0; i--) {
			found = false;
			String name1 = names[i];
			boolean prec1 = name1.startsWith("TRUE'");
			// Unlike equals, a FALSE' part here has its quote position taken, so it is handled
			// like base'suffix with base FALSE.
			int idx1 = name1.indexOf('\'');
			// match at most one unused name of d for this name
			for (int j = d.names.length - 1; j >= 0; j--) {
				if (res2.contains(j))
					continue;
				String name2 = d.names[j];
				if (name1.equals(name2)) {
					res2.add(j);
					break;
				}
				boolean prec2 = name2.startsWith("TRUE'");
				if (prec1 && !prec2) {
					String compare = name1.substring(idx1 + 1);
					if (compare.equals(name2)) {
						d.names[j] = name1;
						res2.add(j);
						break;
					}
				}
				int idx2 = name2.indexOf('\'');
				if (!prec1 && prec2) {
					String compare = name2.substring(idx2 + 1);
					if (name1.equals(compare)) {
						names[i] = name2;
						res2.add(j);
						break;
					}
				}
				if (!prec1 && !prec2 && idx1 != -1 && idx2 == -1) {
					String compare = name1.substring(0, idx1);
					if (compare.equals(name2)) {
						d.names[j] = name1;
						res2.add(j);
						break;
					}
				}
				if (!prec1 && !prec2 && idx1 == -1 && idx2 != -1) {
					String compare = name2.substring(0, idx2);
					if (name1.equals(compare)) {
						names[i] = name2;
						res2.add(j);
						break;
					}
				}
			}
			// Stops as soon as all of d's parts are paired: [a, b, f] against [b, f] pairs f, then
			// b, and stops before a.
			if (res2.size() == d.names.length) {
				found = true;
				break;
			}
		}
		if (!found)
			return false;
		if (parameters != null && d.parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				IRfAssociatedType typeExp1 = parameters.get(i);
				IRfAssociatedType typeExp2 = d.parameters.get(i);
				if (typeExp1 == null || typeExp2 == null)
					return false;
				IRfNamedElement type1 = typeExp1.getAssociatedType();
				IRfNamedElement type2 = typeExp2.getAssociatedType();
				if (type1 == null || !type1.equals(type2))
					return false;
			}
		}
		return found;
	}

	@Override
	public int hashCode() {
		return buildKey().hashCode();
	}

	/**
	 * Reduces each part to its base (TRUE'x to x, a'b to a, FALSE' parts unchanged), sorts all but
	 * the last and joins them with ':'. Determinants that equals can match therefore get the same
	 * key: [b, a'x, f] gives "a:b:f".
	 */
	private String buildKey() {
		StringBuilder res = new StringBuilder();
		if (names != null) {
			String nc[] = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				String s = names[i];
				boolean prec = s.startsWith("TRUE'");
				int idx = s.startsWith("FALSE'") ? -1 : s.indexOf('\'');
				if (prec)
					s = s.substring(idx + 1);
				else if (idx > 0)
					s = s.substring(0, idx);
				nc[i] = s;
			}
			// The end index is exclusive, so the last part stays in place, as equals requires.
			Arrays.sort(nc, 0, nc.length - 1);

			for (String s : nc) {
				if (res.length() == 0)
					res.append(s);
				else
					res.append(':').append(s);
			}
		}
		// Parameters are left out: equals accepts a determinant without parameters as equal to one
		// with them, and compares parameter types rather than their full names.
		return res.toString();
	}

	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * Parts are joined with spaces, and parameters follow in parentheses by full type name, with a
	 * null entry printed as empty. shorten abbreviates type> and Type> to T>, and exp> to E>.
	 */
	public String toString(boolean shorten) {
		StringBuilder res = new StringBuilder();
		if (names != null) {
			for (String s : names)
				if (res.length() == 0)
					res.append(s);
				else
					res.append(" ").append(s);
		}
		if (parameters != null) {
			res.append(" (");
			for (int i = 0; i < parameters.size(); i++) {
				IRfAssociatedType exp = parameters.get(i);
				String s = exp == null ? "" : exp.getAssociatedFullTypeName();
				if (shorten) {
					s = s.replace("type>", "T>");
					s = s.replace("Type>", "T>");
					s = s.replace("exp>", "E>");
				}
				if (i == parameters.size() - 1)
					res.append(s);
				else
					res.append(s).append(", ");
			}
			res.append(")");
		}
		return res.toString();
	}

	public String getName() {
		if (names == null || names.length == 0)
			return null;
		return names[names.length - 1];
	}

	/**
	 * When the last part starts with '<' and an element is given, swaps that part for the
	 * element's name, or for a template parameter's associated type name when it has one. Returns
	 * d unchanged when the names already agree or no name is found, and a new determinant without
	 * parameters otherwise. Returns null for an empty d or an empty last part.
	 */
	public static final Determinant resolveTypeParam(Determinant d,
			IRfNamedElement originalElement) {
		if (d == null || d.names == null || d.names.length == 0)
			return null;
		String name = d.names[d.names.length - 1];

		if (name == null || name.isEmpty())
			return null;

		if (originalElement != null && name.charAt(0) == '<') {
			String origName = originalElement.getName();
			if (originalElement instanceof RfTemplateParam) {
				RfTemplateParam p = (RfTemplateParam) originalElement;
				if (p.getAssociatedTypeName() != null)
					origName = p.getAssociatedTypeName();
			}
			if (origName == null)
				return d;
			else if (origName.equals(name))
				return d;
			String temp[] = new String[d.names.length];
			System.arraycopy(d.names, 0, temp, 0, temp.length - 1);
			temp[d.names.length - 1] = origName;
			return new Determinant(temp);
		}
		return d;
	}

	public void setTemplateInstanceParameters(
			List<IRfAssociatedType> parameters) {
		this.parameters = parameters;
	}

	public boolean hasParameters() {
		if (parameters != null)
			return true;
		else
			return false;
	}

	public List<IRfAssociatedType> getParameters() {
		return parameters;
	}

	/**
	 * Sorts every part but the last, turns quotes into '_' and ends each part with "____": [b,
	 * a'x, f] gives "a_x____b____". Fewer than two parts give "".
	 */
	public String javaName() {
		if (names != null && names.length > 1) {
			String res[] = new String[names.length - 1];
			System.arraycopy(names, 0, res, 0, res.length);
			StringBuilder sb = new StringBuilder();
			Arrays.sort(res);
			for (String s : res)
				sb.append(s.replace('\'', '_')).append("____");
			return sb.toString();
		}
		return "";
	}

	/**
	 * True when either side lacks parameters. Otherwise the sizes must match and each pair of
	 * associated types must be equal, and a null entry or a null associated type on this side
	 * fails.
	 */
	public boolean equalsParameters(Determinant d) {
		if (parameters != null && d.parameters != null) {
			if (parameters.size() != d.parameters.size())
				return false;
			for (int i = 0; i < parameters.size(); i++) {
				IRfAssociatedType typeExp1 = parameters.get(i);
				IRfAssociatedType typeExp2 = d.parameters.get(i);
				if (typeExp1 == null || typeExp2 == null)
					return false;
				IRfNamedElement type1 = typeExp1.getAssociatedType();
				IRfNamedElement type2 = typeExp2.getAssociatedType();
				if (type1 == null || !type1.equals(type2))
					return false;
			}
		}
		return true;
	}

}
