/*
 * Base for the system's tree nodes, giving typed access to their builder assignments. sbi_prefix
 * and clock_source_name let subclasses move where those values live. For example, the clock reads
 * its own assignments directly and names its source "source". get_system climbs the parent chain
 * to the enclosing system, which clock lookups need.
 */
package sopc_ptf;

import jptf.jptf_2;

/** Base of the system's modules, ports and clocks. */
public class sopc_element extends jptf_2
{
	// Where the element's SYSTEM_BUILDER_INFO assignments live.
	protected String sbi_prefix()			{ return "SYSTEM_BUILDER_INFO/"; }
	protected String clock_source_name()	{ return "Clock_Source"; }

	public String get_sbi_assignment(String name)
	{
		// With the default prefix, "Is_Enabled" reads SYSTEM_BUILDER_INFO/Is_Enabled.
		return get_data_by_path(sbi_prefix() + name);
	}

	public void set_sbi_assignment(String name, String value)
	{
		add_child_data(sbi_prefix() + name, value);
	}

	/**
	 * Only "0" means disabled; an empty value counts as enabled.
	 */
	public boolean is_enabled()				{ return !get_sbi_assignment("Is_Enabled").equals("0"); }
	public void set_enabled(boolean enable)	{ set_sbi_assignment("Is_Enabled", enable ? "1" : "0"); }
	public boolean is_visible()				{ return !get_sbi_assignment("Is_Visible").equals("0"); }
	public String get_user_name()			{ return get_data(); }

	public boolean has_clock_source()
	{
		return get_child_by_path(sbi_prefix() + clock_source_name()) != null;
	}

	public String get_clock_source()		{ return get_sbi_assignment(clock_source_name()); }
	public void set_clock_source(String s)	{ set_sbi_assignment(clock_source_name(), s); }

	/**
	 * Returns null when the element is not inside a system, and callers here check for that.
	 */
	public sopc_system get_system()
	{
		jptf_2 node = get_parent();
		while ( node != null && !( node instanceof sopc_system ) )
			node = node.get_parent();
		return (sopc_system)node;
	}

	// The MHz of the element's clock, "" when unknown.
	public String resolve_clock_freq()
	{
		// For example, a Clock_Source naming a clock with frequency 50000000 gives "50".
		sopc_system sys = get_system();
		sopc_clock clock = ( sys == null ) ? null : sys.get_clock(get_clock_source());
		return ( clock == null ) ? "" : clock.get_freq("MHz");
	}
}
