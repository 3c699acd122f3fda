/*
 * Wraps the SYSTEM section of a system file. The nested system_file root is its factory: every
 * add_child in that tree asks it for a node type, so reading or building under it yields
 * sopc_system, sopc_module, sopc_master, sopc_slave and sopc_clock nodes at their places in the
 * layout. get_modules caches the module, master and slave lists together on first use, and
 * invalidate_cache drops them, so code that adds or removes modules or ports must call it, as
 * rename_module and delete_ptf do. Clocks are CLOCK sections under WIZARD_SCRIPT_ARGUMENTS/CLOCKS
 * found by name or display name, and renaming a module or a clock rewrites the references to it.
 */
package sopc_ptf;

import java.io.IOException;
import java.util.Vector;

import jptf.jptf_2;

/** The SYSTEM section of a system file: modules, their ports, the clocks and the view settings (WSA). */
public class sopc_system extends jptf_2
{
	/**
	 * All three are filled in one pass by get_modules; null means stale.
	 */
	protected Vector	m_modules = null;
	protected Vector	m_masters = null;
	protected Vector	m_slaves = null;

	// The file's root: it makes the typed nodes of a system file.
	static class system_file extends jptf_2
	{
		protected jptf_2 make_node(jptf_2 parent, String name, boolean section)
		{
			// Assignments are always plain nodes.
			if ( !section ) return new jptf_2();
			// A SYSTEM section is typed only directly under the file root.
			if ( parent == this && name.equals("SYSTEM") ) return new sopc_system();
			if ( parent instanceof sopc_system && name.equals("MODULE") ) return new sopc_module();
			if ( parent instanceof sopc_module && name.equals("MASTER") ) return new sopc_master();
			if ( parent instanceof sopc_module && name.equals("SLAVE") ) return new sopc_slave();
			// A CLOCK is typed only at SYSTEM/WIZARD_SCRIPT_ARGUMENTS/CLOCKS/CLOCK; elsewhere it
			// stays a plain node.
			if ( name.equals("CLOCK") && parent.get_name().equals("CLOCKS")
				&& parent.get_parent() != null && parent.get_parent().get_name().equals("WIZARD_SCRIPT_ARGUMENTS")
				&& parent.get_parent().get_parent() instanceof sopc_system )
				return new sopc_clock();
			return new jptf_2();
		}
	}

	public static sopc_system read_system(String file_name) throws IOException
	{
		// The root must be a system_file before reading so that nodes are typed as they are
		// parsed.
		jptf_2 file = new system_file();
		file.read(file_name);
		jptf_2 sys = file.get_child_by_path("SYSTEM");
		// Also fails when SYSTEM is an assignment, since the factory makes plain nodes for those.
		if ( !( sys instanceof sopc_system ) )
			throw new IOException(file_name + ": no SYSTEM section");
		return (sopc_system)sys;
	}

	// A new system with one External 50 MHz clock "clk".
	public static sopc_system new_system(String name)
	{
		// The cast holds because system_file makes a sopc_system for a SYSTEM section under the
		// root.
		sopc_system sys = (sopc_system)new system_file().add_child("SYSTEM", name, true);
		sopc_clock clk = sys.add_clock();
		// With no clocks yet, add_clock names the first one "clk_0"; renaming also updates its
		// display name.
		sys.rename_clock(clk.get_user_name(), "clk");
		return sys;
	}

	public void write_system(String file_name) throws IOException
	{
		// The whole file is written from the root, so sections beside SYSTEM are kept.
		get_parent().write(file_name);
	}

	public void invalidate_cache()
	{
		m_modules = null;
		m_masters = null;
		m_slaves = null;
	}

	/*************************************************************************
	 * Modules and ports                                                     *
	 *************************************************************************/

	public Vector get_modules()
	{
		if ( m_modules == null )
		{
			m_modules = new Vector();
			m_masters = new Vector();
			m_slaves = new Vector();
			for ( int i = 0; i < get_child_count(); i++ )
			{
				// Skips assignments and sections such as WIZARD_SCRIPT_ARGUMENTS.
				if ( !( get_child(i) instanceof sopc_module ) ) continue;
				sopc_module mod = (sopc_module)get_child(i);
				m_modules.add(mod);
				m_masters.addAll(mod.get_masters());
				m_slaves.addAll(mod.get_slaves());
			}
		}
		return m_modules;
	}

	public int get_module_count()					{ return get_modules().size(); }
	public sopc_module get_module_by_index(int i)	{ return (sopc_module)get_modules().get(i); }
	public int get_module_index(sopc_module mod)	{ return get_modules().indexOf(mod); }
	/**
	 * get_modules is called only to make sure the master and slave lists are filled.
	 */
	public int get_master_count()					{ get_modules(); return m_masters.size(); }
	public sopc_master get_master_by_index(int i)	{ get_modules(); return (sopc_master)m_masters.get(i); }
	public int get_slave_count()					{ get_modules(); return m_slaves.size(); }
	public sopc_slave get_slave_by_index(int i)		{ get_modules(); return (sopc_slave)m_slaves.get(i); }

	public sopc_module get_module_by_name(String name)
	{
		for ( int i = 0; i < get_module_count(); i++ )
			if ( get_module_by_index(i).get_data().equals(name) )
				return get_module_by_index(i);
		return null;
	}

	// "module/master"
	public sopc_master get_master_by_name(String full_name)
	{
		// Splits at the first slash; a name without one finds nothing.
		int slash = full_name.indexOf('/');
		if ( slash < 0 ) return null;
		sopc_module mod = get_module_by_name(full_name.substring(0, slash));
		return ( mod == null ) ? null : mod.get_master_by_name(full_name.substring(slash + 1));
	}

	private static boolean is_shown(sopc_module mod)
	{
		return mod.is_visible() && !mod.is_adapter();
	}

	// The module's position among the modules shown in the table.
	public int get_visible_module_index(sopc_module mod)
	{
		// Counts only shown modules before mod, so with A shown, B hidden and then C, C gets 1;
		// mod itself need not be shown, and -1 means it is not in this system.
		int index = 0;
		for ( int i = 0; i < get_module_count(); i++ )
		{
			sopc_module m = get_module_by_index(i);
			if ( m == mod ) return index;
			if ( is_shown(m) ) index++;
		}
		return -1;
	}

	// The number of master columns: visible masters of enabled, shown modules.
	public int get_visible_master_count()
	{
		int count = 0;
		for ( int i = 0; i < get_master_count(); i++ )
		{
			sopc_master master = get_master_by_index(i);
			sopc_module mod = master.get_parent_module();
			if ( master.is_visible() && mod.is_enabled() && is_shown(mod) ) count++;
		}
		return count;
	}

	public boolean can_connect(sopc_master master, sopc_slave slave)
	{
		// Bus types are compared ignoring case, so two empty types also match.
		return master.get_bus_type().equalsIgnoreCase(slave.get_bus_type());
	}

	// Renames the module; with update_references, the connections that name it follow.
	public void rename_module(sopc_module module, String name, boolean update_references)
	{
		String old_name = module.get_data();
		module.set_data(name);
		invalidate_cache();
		if ( !update_references ) return;
		// References are found by the old name and keep their master part: renaming cpu to cpu0
		// turns "cpu/data" into "cpu0/data".
		Vector refs = get_references(old_name);
		for ( int i = 0; i < refs.size(); i++ )
		{
			jptf_2 ref = (jptf_2)refs.get(i);
			ref.set_data(name + ref.get_data().substring(old_name.length()));
		}
		// Clocks whose source is the old module name follow as well.
		sopc_clock[] clocks = get_clocks();
		for ( int i = 0; i < clocks.length; i++ )
			if ( clocks[i].get_clock_source().equals(old_name) )
				clocks[i].set_clock_source(name);
	}

	// The MASTERED_BY and IRQ_MASTER sections naming a master of the module.
	public Vector get_references(String module_name)
	{
		Vector refs = new Vector();
		for ( int i = 0; i < get_slave_count(); i++ )
		{
			Vector sections = get_slave_by_index(i).get_master_sections(null);
			for ( int s = 0; s < sections.size(); s++ )
				if ( ( (jptf_2)sections.get(s) ).get_data().startsWith(module_name + "/") )
					refs.add(sections.get(s));
		}
		return refs;
	}

	public void delete_ptf(jptf_2 node)
	{
		// Only a direct child of this section is removed; the cache is dropped either way.
		delete_child(node);
		invalidate_cache();
	}

	/*************************************************************************
	 * WIZARD_SCRIPT_ARGUMENTS                                               *
	 *************************************************************************/

	public String get_wsa_assignment(String name, String default_value)
	{
		// name may itself be a path below WIZARD_SCRIPT_ARGUMENTS.
		jptf_2 node = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS/" + name);
		return ( node == null ) ? default_value : node.get_data();
	}

	public void set_wsa_assignment(String name, String value)
	{
		// Creates WIZARD_SCRIPT_ARGUMENTS when it is missing.
		add_child_data("WIZARD_SCRIPT_ARGUMENTS/" + name, value);
	}

	public boolean get_wsa_boolean(String name, boolean default_value)
	{
		// The default is passed in as "1" or "0" so an absent value reads as the default; any
		// stored value other than "1" is false.
		return get_wsa_assignment(name, default_value ? "1" : "0").equals("1");
	}

	public void set_wsa_boolean(String name, boolean value)
	{
		set_wsa_assignment(name, value ? "1" : "0");
	}

	/*************************************************************************
	 * Clocks                                                                *
	 *************************************************************************/

	public sopc_clock[] get_clocks()
	{
		Vector clocks = new Vector();
		jptf_2 list = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS/CLOCKS");
		// Only typed sopc_clock nodes count; a missing CLOCKS section gives an empty array.
		for ( int i = 0; list != null && i < list.get_child_count(); i++ )
			if ( list.get_child(i) instanceof sopc_clock )
				clocks.add(list.get_child(i));
		return (sopc_clock[])clocks.toArray(new sopc_clock[0]);
	}

	// A clock by its name or its display name.
	public sopc_clock get_clock(String name)
	{
		sopc_clock[] clocks = get_clocks();
		for ( int i = 0; i < clocks.length; i++ )
			if ( clocks[i].get_user_name().equals(name) || clocks[i].getDisplayName().equals(name) )
				return clocks[i];
		return null;
	}

	// A new External 50 MHz clock with a unique name.
	public sopc_clock add_clock()
	{
		// Starts at the clock count and skips taken names: with clk_0 and clk_1 present it tries
		// clk_2.
		int n = get_clocks().length;
		while ( get_clock("clk_" + n) != null ) n++;
		String name = "clk_" + n;
		jptf_2 list = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS/CLOCKS");
		if ( list == null )
		{
			jptf_2 wsa = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS");
			if ( wsa == null ) wsa = add_child("WIZARD_SCRIPT_ARGUMENTS", "", true);
			list = wsa.add_child("CLOCKS", "", true);
		}
		// The cast relies on this system being in a system_file tree, whose factory types a CLOCK
		// created under these sections.
		sopc_clock clock = (sopc_clock)list.add_child("CLOCK", name, true);
		clock.add_child_data("frequency", "50000000");
		clock.add_child_data("source", "External");
		clock.add_child_data("display_name", name);
		clock.add_child_data("pipeline", "0");
		clock.add_child_data("Is_Clock_Source", "0");
		return clock;
	}

	// Refuses "" and a name another clock has; the modules and clocks using it follow.
	public boolean rename_clock(String old_name, String new_name)
	{
		sopc_clock clock = get_clock(old_name);
		sopc_clock other = get_clock(new_name);
		// A new name that already finds this same clock is allowed.
		if ( clock == null || new_name.equals("") || ( other != null && other != clock ) )
			return false;
		// who names the clock, by its name or its display name, follows
		for ( int i = 0; i < get_module_count(); i++ )
		{
			sopc_module mod = get_module_by_index(i);
			if ( mod.has_clock_source() && get_clock(mod.get_clock_source()) == clock )
				mod.set_clock_source(new_name);
		}
		sopc_clock[] clocks = get_clocks();
		for ( int i = 0; i < clocks.length; i++ )
			if ( get_clock(clocks[i].get_clock_source()) == clock )
				clocks[i].set_clock_source(new_name);
		clock.set_data(new_name);
		// The display name follows, so get_clock finds the clock only by the new name.
		clock.add_child_data("display_name", new_name);
		return true;
	}

	// Only "External" or a clock source may drive a clock; it runs at its source's frequency.
	public boolean change_clock_source(sopc_clock clock, String source)
	{
		if ( !source.equals("External") )
		{
			sopc_clock src = get_clock(source);
			// Any source other than "External" must name a clock marked as a clock source.
			if ( src == null || !src.isClockSource() ) return false;
			// A display name is turned into the source's own name, and the frequency is copied
			// once, now.
			source = src.get_user_name();
			clock.add_child_data("frequency", src.get_freq());
		}
		// "External" sets the source without touching the frequency.
		clock.set_clock_source(source);
		return true;
	}
}
