package sopc_wizard;

import java.util.Hashtable;

import jptf.jptf_2;

/** Named PTF roots of a UI element: "" is the data it edits. */
public class sopc_context
{
	/**
	 * Keyed by context name. "" holds the data being edited.
	 */
	protected Hashtable	m_roots = new Hashtable();

	public jptf_2 get_context(String name)	{ return (jptf_2)m_roots.get(name); }

	public void set_context(String name, jptf_2 root)
	{
		if ( root == null ) m_roots.remove(name);
		else m_roots.put(name, root);
	}

	// "CTX/path": the assignment path in the context CTX; "" when missing.
	public String get_var_string(String var)
	{
		int slash = var.indexOf('/');
		// The first segment always names the context. "CFG/a/b" reads "a/b" in CFG, and "a", with
		// no slash, reads "a" in "".
		jptf_2 root = get_context(slash < 0 ? "" : var.substring(0, slash));
		return ( root == null ) ? "" : root.get_data_by_path(var.substring(slash + 1));
	}

	public void set_var_string(String var, String value)
	{
		int slash = var.indexOf('/');
		jptf_2 root = get_context(slash < 0 ? "" : var.substring(0, slash));
		// When there is no such context, the value is dropped.
		if ( root != null ) root.add_child_data(var.substring(slash + 1), value);
	}
}
