/* Stand-in for the metadata server's XMLSELECT search: evaluates the path/predicate form
   (Type[@Attr op 'value' AND|OR Assoc/Type[...]]...) over the stored records. Not the real server. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MdSearch {

	private static final Pattern SEARCH = Pattern.compile("<XMLSELECT\\s+search\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/** A parsed condition, evaluated on one record. */
	private interface Cond {
		boolean test(MdServer server, MdServer.Rec r);
	}

	private final String m_text;
	private int m_pos;

	private MdSearch(String text) {
		m_text = text;
	}

	/** The search expression of an options string, entities decoded; null when the options hold none. */
	static String searchOf(String options) {
		Matcher m = options == null ? null : SEARCH.matcher(options);
		if (m == null || !m.find()) {
			return null;
		}
		return m.group(1).replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}

	/** The records of <code>type</code> (or its subtypes) in the repository that the search selects. */
	static List<MdServer.Rec> select(MdServer server, String repos, String type, String search) throws MdException {
		Cond cond = search == null ? null : new MdSearch(search.trim()).top();
		List<MdServer.Rec> out = new ArrayList<MdServer.Rec>();
		String reposId = MdServer.reposOf(repos);
		for (MdServer.Rec r : server.all()) {
			if ((reposId == null || reposId.length() == 0 || r.id.startsWith(reposId + ".")) && isA(r, type)
					&& (cond == null || cond.test(server, r))) {
				out.add(r);
			}
		}
		return out;
	}

	static boolean isA(MdServer.Rec r, String type) {
		if (type == null || type.equals("*") || type.length() == 0) {
			return true;
		}
		if (type.startsWith("*")) {
			type = type.substring(1);
		}
		return r.type.equals(type) || (MdServer.typeClass(type) != Root.class
				&& MdServer.typeClass(type).isAssignableFrom(MdServer.typeClass(r.type)));
	}

	private Cond top() throws MdException {
		skip();
		Cond c = (peek() == '@' || peek() == '(') ? expr() : step();
		skip();
		if (m_pos < m_text.length()) {
			throw error();
		}
		return c;
	}

	/** A type test and its predicates. */
	private Cond step() throws MdException {
		final String type = name(true);
		final List<Cond> preds = new ArrayList<Cond>();
		skip();
		while (peek() == '[') {
			m_pos++;
			preds.add(expr());
			expect(']');
			skip();
		}
		return (server, r) -> {
			if (!isA(r, type)) {
				return false;
			}
			for (Cond p : preds) {
				if (!p.test(server, r)) {
					return false;
				}
			}
			return true;
		};
	}

	private Cond expr() throws MdException {
		final List<Cond> any = new ArrayList<Cond>();
		any.add(and());
		while (keyword("OR")) {
			any.add(and());
		}
		return (server, r) -> {
			for (Cond c : any) {
				if (c.test(server, r)) {
					return true;
				}
			}
			return false;
		};
	}

	private Cond and() throws MdException {
		final List<Cond> all = new ArrayList<Cond>();
		all.add(cond());
		while (keyword("AND")) {
			all.add(cond());
		}
		return (server, r) -> {
			for (Cond c : all) {
				if (!c.test(server, r)) {
					return false;
				}
			}
			return true;
		};
	}

	private Cond cond() throws MdException {
		skip();
		if (peek() == '(') {
			m_pos++;
			Cond c = expr();
			expect(')');
			return c;
		}
		if (peek() == '@') {
			m_pos++;
			final String attr = name(false);
			return compare(attr);
		}
		// Assoc/Type[...]/Assoc/Type[...]: true when the path reaches an object
		final List<String> assocs = new ArrayList<String>();
		final List<Cond> steps = new ArrayList<Cond>();
		do {
			assocs.add(name(false));
			expect('/');
			steps.add(step());
		} while (peek() == '/' && ++m_pos > 0);
		return (server, r) -> {
			List<MdServer.Rec> current = new ArrayList<MdServer.Rec>();
			current.add(r);
			for (int i = 0; i < assocs.size(); i++) {
				List<MdServer.Rec> next = new ArrayList<MdServer.Rec>();
				for (MdServer.Rec c : current) {
					for (String id : c.list(assocs.get(i))) {
						MdServer.Rec o = server.rec(id);
						if (o != null && steps.get(i).test(server, o)) {
							next.add(o);
						}
					}
				}
				current = next;
			}
			return !current.isEmpty();
		};
	}

	private Cond compare(final String attr) throws MdException {
		skip();
		final String op;
		if (m_text.startsWith("=:", m_pos)) {
			op = "=:";
			m_pos += 2;
		} else if (peek() == '=' || peek() == '?') {
			op = String.valueOf(peek());
			m_pos++;
		} else {
			op = name(false).toUpperCase();
		}
		final String lit = literal();
		if (!Arrays.asList("=", "=:", "?", "EQ", "NE", "GT", "LT").contains(op)) {
			throw error();
		}
		return (server, r) -> {
			String value = "Id".equals(attr) ? r.id : r.attrs.containsKey(attr) ? r.attrs.get(attr) : "";
			switch (op) {
			case "=":
				return lit.startsWith("*") ? value.endsWith(lit.substring(1)) : value.equals(lit);
			case "EQ":
				return value.equals(lit);
			case "=:":
				return value.startsWith(lit);
			case "?":
				return value.contains(lit);
			case "NE":
				return !value.equals(lit);
			case "GT":
				return value.compareTo(lit) > 0;
			default:
				return value.compareTo(lit) < 0;
			}
		};
	}

	private String literal() throws MdException {
		skip();
		char q = peek();
		if (q != '\'' && q != '"') {
			throw error();
		}
		int end = m_text.indexOf(q, m_pos + 1);
		if (end < 0) {
			throw error();
		}
		String lit = m_text.substring(m_pos + 1, end);
		m_pos = end + 1;
		return lit;
	}

	/** A name; a type name may be '*' or start with '*'. */
	private String name(boolean type) throws MdException {
		skip();
		int start = m_pos;
		if (type && peek() == '*') {
			m_pos++;
		}
		while (m_pos < m_text.length() && (Character.isLetterOrDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '_')) {
			m_pos++;
		}
		if (m_pos == start) {
			throw error();
		}
		return m_text.substring(start, m_pos);
	}

	private boolean keyword(String word) {
		skip();
		if (m_text.regionMatches(true, m_pos, word, 0, word.length())
				&& (m_pos + word.length() >= m_text.length() || !Character.isLetterOrDigit(m_text.charAt(m_pos + word.length())))) {
			m_pos += word.length();
			return true;
		}
		return false;
	}

	private void expect(char c) throws MdException {
		skip();
		if (peek() != c) {
			throw error();
		}
		m_pos++;
	}

	private char peek() {
		return m_pos < m_text.length() ? m_text.charAt(m_pos) : '\0';
	}

	private void skip() {
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos))) {
			m_pos++;
		}
	}

	private MdException error() {
		return new MdException("Invalid XMLSELECT search at " + m_pos + ": " + m_text);
	}
}
