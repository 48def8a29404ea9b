/*
 * Part of the stand-in for the insurer's backend (see BackendServer): a small JSON reader and
 * writer for the data file and the replies. Objects are LinkedHashMaps, arrays ArrayLists,
 * numbers Longs or Doubles.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recursive-descent reader that keeps the text and one cursor, which value(), string(), take()
 * and skip() all advance; parse() then insists that only whitespace is left. write() walks Maps,
 * Lists and scalars separately, with no shared state.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String text) {
		s = text;
	}

	/** Parses one JSON value; throws IllegalArgumentException on bad input. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.skip();
		if (p.i != p.s.length())
			throw p.error();
		return v;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Number) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean take(char c) {
		skip();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private Object value() {
		skip();
		if (i >= s.length())
			throw error();
		char c = s.charAt(i);
		if (take('{')) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (take('}'))
				return m;
			do {
				skip();
				String k = string();
				if (!take(':'))
					throw error();
				m.put(k, value());
			} while (take(','));
			if (!take('}'))
				throw error();
			return m;
		} else if (take('[')) {
			List<Object> l = new ArrayList<Object>();
			if (take(']'))
				return l;
			do {
				l.add(value());
			} while (take(','));
			if (!take(']'))
				throw error();
			return l;
		} else if (c == '"') {
			return string();
		} else if (s.startsWith("true", i) || s.startsWith("null", i)) {
			i += 4;
			return c == 't' ? Boolean.TRUE : null;
		} else if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		if (n.isEmpty())
			throw error();
		// Only an optional minus followed by digits becomes a Long, so "12" gives 12L and "1e3"
		// gives 1000.0. A malformed run such as "1-2", or too many digits for a Long, throws
		// NumberFormatException.
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String string() {
		if (i >= s.length() || s.charAt(i++) != '"')
			throw error();
		StringBuilder b = new StringBuilder();
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c == '\\') {
				char e = s.charAt(i++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: b.append(e);
				}
			} else {
				b.append(c);
			}
		}
		throw error();
	}
}
