/*
 * Models one system module: it filters its direct children by port type, looks up its component
 * class in the registry, and summarizes its wizard arguments. Port lists are rebuilt from the
 * children on every call, in file order, so index-based getters are stable while the tree is
 * unchanged. The collapsed flag is view state only and is never written to the tree.
 */
package sopc_ptf;

import java.util.Vector;

import jptf.jptf_2;

import sopc_library.sopc_class;

/** A MODULE section of the system: its ports in file order, its class and settings. */
public class sopc_module extends sopc_element
{
	protected boolean	m_collapsed = false;

	/**
	 * isInstance also matches subclasses, so filtering on sopc_port includes masters. The port
	 * count and index therefore cover masters too.
	 */
	private Vector ports_of(Class type)
	{
		Vector ports = new Vector();
		for ( int i = 0; i < get_child_count(); i++ )
			if ( type.isInstance(get_child(i)) )
				ports.add(get_child(i));
		return ports;
	}

	private static sopc_port port_by_name(Vector ports, String name)
	{
		for ( int i = 0; i < ports.size(); i++ )
			if ( ( (sopc_port)ports.get(i) ).get_data().equals(name) )
				return (sopc_port)ports.get(i);
		return null;
	}

	public int get_port_count()						{ return ports_of(sopc_port.class).size(); }
	/**
	 * Rebuilds the list on each call, so looping over indices does work that grows with the square
	 * of the child count.
	 */
	public sopc_port get_port_by_index(int i)		{ return (sopc_port)ports_of(sopc_port.class).get(i); }
	public sopc_port get_port_by_name(String name)	{ return port_by_name(ports_of(sopc_port.class), name); }
	public Vector get_masters()						{ return ports_of(sopc_master.class); }
	public int get_master_count()					{ return get_masters().size(); }
	public sopc_master get_master_by_index(int i)	{ return (sopc_master)get_masters().get(i); }
	public sopc_master get_master_by_name(String n)	{ return (sopc_master)port_by_name(get_masters(), n); }
	public Vector get_slaves()						{ return ports_of(sopc_slave.class); }
	public int get_slave_count()					{ return get_slaves().size(); }
	public sopc_slave get_slave_by_index(int i)		{ return (sopc_slave)get_slaves().get(i); }

	public sopc_class get_sopc_class()
	{
		// Null when the module's class name is not in the registry, for example before discovery.
		return sopc_class.get_class_by_name(get_data_by_path("class"));
	}

	// The module's WIZARD_SCRIPT_ARGUMENTS assignments, "" when none.
	public String get_settings_summary()
	{
		jptf_2 wsa = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS");
		String summary = "";
		// For assignments a=1 and b=2 this builds "a = 1, b = 2". Sub-sections are left out, and a
		// missing section gives "".
		for ( int i = 0; wsa != null && i < wsa.get_child_count(); i++ )
		{
			jptf_2 child = wsa.get_child(i);
			if ( child.is_section() ) continue;
			if ( summary.length() > 0 ) summary += ", ";
			summary += child.get_name() + " = " + child.get_data();
		}
		return summary;
	}

	public boolean is_adapter()		{ return get_sbi_assignment("Is_Adapter").equals("1"); }
	public boolean is_bridge()		{ return get_sbi_assignment("Is_Bridge").equals("1"); }
	public boolean is_cpu()			{ return get_sbi_assignment("Is_CPU").equals("1"); }
	public boolean is_collapsed()	{ return m_collapsed; }
	public void toggle_collapsed()	{ m_collapsed = !m_collapsed; }
}
