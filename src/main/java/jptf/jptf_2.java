/*
 * Holds a PTF file as a tree where each node is a Vector of its child nodes and also carries a
 * name, a data string, a section flag and a parent link. read loads the text into ptf_scanner,
 * which splits it into punctuation, quoted strings and bare words with one token of lookahead.
 * read_items then builds sections and assignments recursively through add_child. add_child asks
 * the tree's root, through make_node, which node type to create, so a subclass used as the root
 * types every node in its tree, including nodes made while parsing. Paths of "NAME data" segments
 * joined by '/' find or create nodes, and to_ptf_string writes the children back as PTF text.
 */
package jptf;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * A node of a PTF file tree. Its children are the Vector's own elements.
 *
 * PTF syntax:
 *   # comment to end of line
 *   SECTION_NAME optional_data
 *   {
 *      assignment_name = "value";
 *   }
 */
public class jptf_2 extends Vector
{
	protected String	m_name = "";
	protected String	m_data = "";
	/**
	 * True for a braced block of children, false for an assignment "name = value" whose value is
	 * m_data; the root keeps the default.
	 */
	protected boolean	m_section = true;
	/**
	 * Null only for a root; get_root follows these links to reach the node that makes new nodes.
	 */
	protected jptf_2	m_parent = null;

	public jptf_2()
	{
	}

	// Nodes are looked up in Vectors and Hashtables by identity.
	public boolean	equals(Object o)	{ return this == o; }
	/**
	 * Kept consistent with equals, since Vector's own equals and hashCode compare contents and
	 * would make two nodes with the same children equal.
	 */
	public int		hashCode()			{ return System.identityHashCode(this); }

	public String	get_name()			{ return m_name; }
	public String	get_data()			{ return m_data; }
	/**
	 * Null is stored as "", so callers can compare data with equals without a null check.
	 */
	public void		set_data(String s)	{ m_data = ( s == null ) ? "" : s; }
	public boolean	is_section()		{ return m_section; }
	public jptf_2	get_parent()		{ return m_parent; }
	public int		get_child_count()	{ return size(); }
	public jptf_2	get_child(int i)	{ return (jptf_2)get(i); }

	// The first child named name (and, unless data is null, holding data).
	public jptf_2 get_child(String name, String data)
	{
		for ( int i = 0; i < size(); i++ )
		{
			jptf_2 child = get_child(i);
			// A null data matches any data, so get_child("CLOCK", null) returns the first CLOCK
			// whatever it holds.
			if ( child.m_name.equals(name) && ( data == null || child.m_data.equals(data) ) )
				return child;
		}
		return null;
	}

	// A path segment "NAME" or "NAME data" as { name, data or null }.
	private static String[] split_segment(String segment)
	{
		int sp = segment.indexOf(' ');
		// Only the first space splits: "MODULE cpu" gives { "MODULE", "cpu" }, and "MODULE" gives
		// a null data that matches any child of that name.
		if ( sp < 0 ) return new String[] { segment, null };
		return new String[] { segment.substring(0, sp), segment.substring(sp + 1).trim() };
	}

	// Path segments are "NAME" or "NAME data", separated by '/'.
	public jptf_2 get_child_by_path(String path)
	{
		jptf_2 node = this;
		String[] segments = path.split("/");
		for ( int i = 0; i < segments.length && node != null; i++ )
		{
			// Leading, trailing or doubled slashes give empty segments, which are skipped, so ""
			// or "/" returns this node.
			if ( segments[i].length() == 0 ) continue;
			String[] segment = split_segment(segments[i]);
			node = node.get_child(segment[0], segment[1]);
		}
		return node;
	}

	public String get_data_by_path(String path)
	{
		jptf_2 node = get_child_by_path(path);
		// A missing node reads as "", the same as an empty assignment.
		return ( node == null ) ? "" : node.get_data();
	}

	// Sets the assignment at path, creating the sections on the way.
	public jptf_2 add_child_data(String path, String value)
	{
		jptf_2 node = this;
		String[] segments = path.split("/");
		for ( int i = 0; i < segments.length; i++ )
		{
			String[] segment = split_segment(segments[i]);
			// Segments before the last are created as sections and a new last segment as an
			// assignment; an existing node is reused whatever its kind, so "A/b" on an empty node
			// makes section A holding b = value.
			boolean last = ( i == segments.length - 1 );
			jptf_2 child = node.get_child(segment[0], segment[1]);
			if ( child == null )
				child = node.add_child(segment[0], ( segment[1] == null ) ? "" : segment[1], !last);
			node = child;
		}
		// The value goes into the final node's data, which for an existing section is its header
		// data.
		node.set_data(value);
		return node;
	}

	// Appends a new child, typed by the tree's factory.
	public jptf_2 add_child(String name, String data, boolean section)
	{
		// The factory is asked of the root, not of this node, so this node must already be
		// attached to its tree before children are added to it. The fields are set after
		// construction, overriding anything make_node set.
		jptf_2 child = get_root().make_node(this, name, section);
		child.m_name = name;
		child.m_data = data;
		child.m_section = section;
		insert_child(child, size());
		return child;
	}

	public void insert_child(jptf_2 child, int index)
	{
		child.m_parent = this;
		insertElementAt(child, index);
	}

	public void delete_child(jptf_2 child)
	{
		// The parent link is cleared only when the child was actually in this node.
		if ( removeElement(child) )
			child.m_parent = null;
	}

	// Copies from's children (deeply) to the end of this node.
	public void copy_children(jptf_2 from)
	{
		for ( int i = 0; i < from.size(); i++ )
		{
			jptf_2 src = from.get_child(i);
			// add_child makes the copies with this tree's factory, so they take their types from
			// the destination tree, not from the source.
			jptf_2 dst = add_child(src.m_name, src.m_data, src.m_section);
			dst.copy_children(src);
		}
	}

	public jptf_2 get_root()
	{
		jptf_2 root = this;
		while ( root.m_parent != null )
			root = root.m_parent;
		return root;
	}

	// Factory hook: the root of a tree decides the type of each new node.
	protected jptf_2 make_node(jptf_2 parent, String name, boolean section)
	{
		return new jptf_2();
	}

	/*************************************************************************
	 * Reading and writing                                                   *
	 *************************************************************************/

	public void read(String file_name) throws IOException
	{
		Reader in = new FileReader(file_name);
		try
		{
			read(in);
		}
		finally
		{
			// The reader is closed even when parsing throws.
			in.close();
		}
	}

	// Reads PTF text and appends its items as children of this node.
	public void read(Reader in) throws IOException
	{
		StringBuffer text = new StringBuffer();
		char[] buf = new char[8192];
		int n;
		// The whole input is buffered before scanning starts.
		while ( ( n = in.read(buf) ) > 0 )
			text.append(buf, 0, n);
		ptf_scanner scanner = new ptf_scanner(text.toString());
		read_items(scanner);
		// read_items stops at a '}' it does not consume, so a stray closing brace at top level
		// ends up here as an error.
		if ( scanner.next() != null )
			throw new IOException("PTF: unexpected '" + scanner.m_token + "' at line " + scanner.m_line);
	}

	private void read_items(ptf_scanner scanner) throws IOException
	{
		while ( true )
		{
			String name = scanner.peek();
			if ( name == null || name.equals("}") ) return;
			scanner.next();
			// A name must be a bare word: a quoted string or a single '{', '=' or ';' is rejected.
			if ( scanner.m_quoted || name.length() == 1 && "{=;".indexOf(name) >= 0 )
				throw new IOException("PTF: unexpected '" + name + "' at line " + scanner.m_line);
			String tok = scanner.next();
			if ( "=".equals(tok) && !scanner.m_quoted )
			{
				String value = scanner.peek();
				// Both the value and the ';' may be missing: "a = ;" stores "", while a quoted ";"
				// is taken as the value itself.
				if ( value != null && ( scanner.m_quoted || !value.equals(";") ) )
					scanner.next();
				else
					value = "";
				if ( ";".equals(scanner.peek()) ) scanner.next();
				add_child(name, value, false);
				continue;
			}
			String data = "";
			// Between name and '{' there may be one data token: "MODULE cpu {" gives data "cpu",
			// "SYSTEM {" gives "". A quoted "{" counts as data, not as a brace.
			if ( tok != null && !( tok.equals("{") && !scanner.m_quoted ) )
			{
				data = tok;
				tok = scanner.next();
			}
			if ( !"{".equals(tok) )
				throw new IOException("PTF: '{' expected after " + name + " at line " + scanner.m_line);
			// The section is attached before its children are read, so make_node sees their full
			// parent chain.
			jptf_2 section = add_child(name, data, true);
			section.read_items(scanner);
			if ( !"}".equals(scanner.next()) )
				throw new IOException("PTF: '}' missing for " + name);
		}
	}

	public void write(String file_name) throws IOException
	{
		Writer out = new FileWriter(file_name);
		try
		{
			out.write(to_ptf_string());
		}
		finally
		{
			out.close();
		}
	}

	// The children of this node as PTF text.
	public String to_ptf_string()
	{
		StringBuffer out = new StringBuffer();
		for ( int i = 0; i < size(); i++ )
			get_child(i).write_node(out, "");
		return out.toString();
	}

	private static String quoted(String text)
	{
		// Backslashes are escaped before quotes so the added escapes are not doubled: a"b\ becomes
		// "a\"b\\", which the scanner reads back unchanged.
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void write_node(StringBuffer out, String indent)
	{
		if ( !m_section )
		{
			out.append(indent).append(m_name).append(" = ").append(quoted(m_data)).append(";\n");
			return;
		}
		out.append(indent).append(m_name);
		// Section data is written bare only when every character is a word character, so "cpu"
		// stays bare and "my cpu" is quoted and reads back as one token.
		if ( m_data.length() > 0 ) out.append(' ').append(m_data.chars().allMatch(c -> ptf_scanner.is_word_char((char)c)) ? m_data : quoted(m_data));
		out.append('\n').append(indent).append("{\n");
		for ( int i = 0; i < size(); i++ )
			get_child(i).write_node(out, indent + "   ");
		out.append(indent).append("}\n");
	}

	static class ptf_scanner
	{
		String		m_text;
		int			m_pos = 0;
		int			m_line = 1;
		String		m_token;
		/**
		 * Whether the token just peeked or taken was a quoted string, which tells the string "{"
		 * from a brace.
		 */
		boolean		m_quoted;
		/**
		 * One token of lookahead; null also at end of input, where each peek scans again and gets
		 * null again.
		 */
		String		m_peeked = null;
		boolean		m_peeked_quoted;

		ptf_scanner(String text) { m_text = text; }

		String peek() throws IOException
		{
			if ( m_peeked == null )
			{
				m_peeked = scan();
				m_peeked_quoted = m_quoted;
			}
			// scan clears m_quoted, so it is restored here to describe the token being returned.
			m_quoted = m_peeked_quoted;
			return m_peeked;
		}

		String next() throws IOException
		{
			peek();
			m_token = m_peeked;
			m_peeked = null;
			return m_token;
		}

		private String scan() throws IOException
		{
			m_quoted = false;
			while ( m_pos < m_text.length() )
			{
				char c = m_text.charAt(m_pos);
				// The comment runs to the newline but leaves it, so the whitespace branch still
				// counts the line.
				if ( c == '#' )
				{
					while ( m_pos < m_text.length() && m_text.charAt(m_pos) != '\n' ) m_pos++;
				}
				else if ( Character.isWhitespace(c) )
				{
					if ( c == '\n' ) m_line++;
					m_pos++;
				}
				else break;
			}
			if ( m_pos >= m_text.length() ) return null;
			char c = m_text.charAt(m_pos);
			if ( "{}=;".indexOf(c) >= 0 )
			{
				m_pos++;
				return String.valueOf(c);
			}
			StringBuffer word = new StringBuffer();
			if ( c == '"' )
			{
				m_quoted = true;
				m_pos++;
				while ( true )
				{
					if ( m_pos >= m_text.length() )
						throw new IOException("PTF: unterminated string at line " + m_line);
					c = m_text.charAt(m_pos++);
					if ( c == '"' ) break;
					// A backslash takes the next character literally; one at the very end is kept,
					// and the next pass then throws unterminated.
					if ( c == '\\' && m_pos < m_text.length() ) c = m_text.charAt(m_pos++);
					// Newlines inside strings are counted too, so later error lines stay right.
					if ( c == '\n' ) m_line++;
					word.append(c);
				}
				return word.toString();
			}
			// The word cannot be empty: whitespace and comments were skipped, and punctuation and
			// quotes were handled above.
			while ( m_pos < m_text.length() )
			{
				c = m_text.charAt(m_pos);
				if ( !is_word_char(c) ) break;
				word.append(c);
				m_pos++;
			}
			return word.toString();
		}

		// A character of an unquoted word: the writer quotes section data holding any other.
		static boolean is_word_char(char c)
		{
			return !Character.isWhitespace(c) && "{}=;\"#".indexOf(c) < 0;
		}
	}
}
