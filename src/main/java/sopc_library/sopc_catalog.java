/*
 * Holds the component catalog fetched from a URL as one parsed tree, plus the set of class names
 * whose updates the user chose to hide. read swaps in a new tree only after a complete parse, and
 * any_ignored checks the hidden names against the class registry.
 */
package sopc_library;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

import jptf.jptf_2;

/** The web component catalog: CLASS sections read from its URL, and the ignored updates. */
public class sopc_catalog
{
	protected jptf_2	m_ptf = new jptf_2();
	protected Hashtable	m_ignored = new Hashtable();

	public void read(String url) throws IOException
	{
		jptf_2 ptf = new jptf_2();
		Reader in = new InputStreamReader(new URL(url).openStream());
		try
		{
			ptf.read(in);
		}
		finally
		{
			in.close();
		}
		// Assigned only after a successful read, so a failed or partial fetch leaves the previous
		// catalog in place.
		m_ptf = ptf;
	}

	public int get_class_count()				{ return m_ptf.get_child_count(); }
	public jptf_2 get_class_ptf(int i)			{ return m_ptf.get_child(i); }
	public jptf_2 get_class_ptf(String name)	{ return m_ptf.get_child("CLASS", name); }

	public boolean is_ignored(String name)		{ return m_ignored.containsKey(name); }

	public void set_ignored(String name, boolean ignore)
	{
		// Key and value are both the name; only the key matters, and a repeated put changes
		// nothing.
		if ( ignore ) m_ignored.put(name, name);
		else m_ignored.remove(name);
	}

	public void clear_ignored()					{ m_ignored.clear(); }

	// Is some available update hidden?
	public boolean any_ignored()
	{
		for ( int i = 0; i < sopc_class.get_class_count(); i++ )
		{
			sopc_class sclass = sopc_class.get_class(i);
			if ( sclass.is_update_available() && is_ignored(sclass.get_name()) ) return true;
		}
		return false;
	}
}
