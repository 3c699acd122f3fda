/*
 * Gives typed access to a SLAVE section: its address range, read and written through
 * get_sbi_assignment and set_sbi_assignment, and its links to masters. The links are MASTERED_BY
 * and IRQ_MASTER sections under SYSTEM_BUILDER_INFO whose data names a master as "module/master".
 * Addresses are hexadecimal text parsed to long, where -1 means missing or invalid, and are
 * written back as "0x" with eight digits. Connection queries resolve master names through the
 * owning sopc_system and may follow bridges, where a slave whose Bridges_To names a master of its
 * module passes that master's connections on.
 */
package sopc_ptf;

import java.util.Vector;

import jptf.jptf_2;

/** A SLAVE section: address range, connections (MASTERED_BY) and interrupts (IRQ_MASTER). */
public class sopc_slave extends sopc_port
{
	public boolean has_base_address()		{ return !get_sbi_assignment("Base_Address").equals(""); }
	/**
	 * Editable exactly when an address is present.
	 */
	public boolean is_base_editable()		{ return has_base_address(); }
	public boolean is_base_locked()			{ return get_sbi_assignment("Is_Base_Locked").equals("1"); }
	public void set_base_locked(boolean b)	{ set_sbi_assignment("Is_Base_Locked", b ? "1" : "0"); }
	public boolean is_bridge_element()		{ return !get_sbi_assignment("Bridges_To").equals(""); }
	public boolean has_interrupts()			{ return get_sbi_assignment("Has_IRQ").equals("1"); }
	public boolean is_irq_only()			{ return has_interrupts() && !has_base_address(); }

	// -1 when there is no valid base address.
	public long get_base_address_value()
	{
		return parse_address(get_sbi_assignment("Base_Address"));
	}

	public static long parse_address(String text)
	{
		// Case and a "0x" prefix do not matter: "0x1000" and "1000" both give 4096; text that does
		// not parse, or a value above 32 bits, gives -1.
		text = text.trim().toLowerCase();
		if ( text.startsWith("0x") ) text = text.substring(2);
		try
		{
			long value = Long.parseLong(text, 16);
			return ( value > 0xFFFFFFFFL ) ? -1 : value;
		}
		catch ( NumberFormatException e )
		{
			return -1;
		}
	}

	public static String format_address(long value)
	{
		// Zero-padded lower-case hexadecimal: 4096 becomes "0x00001000".
		return String.format("0x%08x", value);
	}

	public String get_base_address()
	{
		long base = get_base_address_value();
		// Text that does not parse is returned as stored; valid text comes back in the normal
		// "0x%08x" form.
		return ( base < 0 ) ? get_sbi_assignment("Base_Address") : format_address(base);
	}

	public void set_base_address(long value)
	{
		set_sbi_assignment("Base_Address", format_address(value));
	}

	private int get_int(String name, int def)
	{
		try
		{
			// A missing or non-numeric assignment gives def.
			return Integer.parseInt(get_sbi_assignment(name).trim());
		}
		catch ( NumberFormatException e )
		{
			return def;
		}
	}

	// base + 2^Address_Width x Data_Width/8 - 1, -1 when there is no base address.
	public long compute_end_address()
	{
		long base = get_base_address_value();
		if ( base < 0 ) return -1;
		// With Address_Width 10 and Data_Width 32, 1024 words of 4 bytes give 4096 bytes, so base
		// 0x1000 ends at 0x1fff. Widths under 8 bits count as one byte, and a missing
		// Address_Width counts as one word.
		long bytes = ( 1L << get_int("Address_Width", 0) ) * Math.max(1, get_int("Data_Width", 8) / 8);
		return base + bytes - 1;
	}

	public String get_end_address()
	{
		long end = compute_end_address();
		return ( end < 0 ) ? "" : format_address(end);
	}

	public jptf_2 get_sbi()
	{
		jptf_2 sbi = get_child_by_path("SYSTEM_BUILDER_INFO");
		// Created as an empty section when absent, so setters always have somewhere to write; the
		// lookups below do not create it.
		return ( sbi != null ) ? sbi : add_child("SYSTEM_BUILDER_INFO", "", true);
	}

	// The MASTERED_BY (or IRQ_MASTER) section naming full_name ("module/master").
	public jptf_2 get_master_section(String kind, String full_name)
	{
		jptf_2 sbi = get_child_by_path("SYSTEM_BUILDER_INFO");
		// Null both when SYSTEM_BUILDER_INFO is missing and when no such section names the master.
		return ( sbi == null ) ? null : sbi.get_child(kind, full_name);
	}

	// The slave's MASTERED_BY or IRQ_MASTER sections; both kinds for null.
	public Vector get_master_sections(String kind)
	{
		Vector sections = new Vector();
		jptf_2 sbi = get_child_by_path("SYSTEM_BUILDER_INFO");
		for ( int i = 0; sbi != null && i < sbi.get_child_count(); i++ )
		{
			jptf_2 child = sbi.get_child(i);
			// Only sections count; an assignment with one of these names is ignored.
			if ( child.is_section() && ( kind == null
					? child.get_name().equals("MASTERED_BY") || child.get_name().equals("IRQ_MASTER")
					: child.get_name().equals(kind) ) )
				sections.add(child);
		}
		return sections;
	}

	public Vector get_masters()
	{
		Vector masters = new Vector();
		Vector sections = get_master_sections("MASTERED_BY");
		sopc_system sys = get_system();
		// Empty when the slave is not in a system; names that no longer resolve are dropped.
		for ( int i = 0; sys != null && i < sections.size(); i++ )
		{
			sopc_master master = sys.get_master_by_name(( (jptf_2)sections.get(i) ).get_data());
			if ( master != null ) masters.add(master);
		}
		return masters;
	}

	public boolean is_mastered_by(String module_name, String master_name)
	{
		Vector sections = get_master_sections("MASTERED_BY");
		for ( int i = 0; i < sections.size(); i++ )
		{
			String data = ( (jptf_2)sections.get(i) ).get_data();
			// A null master_name matches any master of the module; the "/" keeps "cpu" from
			// matching "cpu2/data".
			if ( master_name == null ? data.startsWith(module_name + "/") : data.equals(module_name + "/" + master_name) )
				return true;
		}
		return false;
	}

	public void set_mastered_by(sopc_master master, boolean connect)
	{
		jptf_2 section = get_master_section("MASTERED_BY", master.get_full_name());
		// Connecting adds a section only when none exists, so repeated connects do not duplicate
		// it; a new one gets priority 1.
		if ( connect && section == null )
			get_sbi().add_child("MASTERED_BY", master.get_full_name(), true).add_child_data("priority", "1");
		else if ( !connect && section != null )
			get_sbi().delete_child(section);
	}

	// Connected to master directly, or through a bridge whose master is connected.
	public boolean is_ultimately_mastered_by(sopc_master master, boolean through_bridges)
	{
		return is_ultimately_mastered_by(master, through_bridges, new Vector());
	}

	private boolean is_ultimately_mastered_by(sopc_master master, boolean through_bridges, Vector visited)
	{
		// visited is shared through the recursion, so bridge cycles end and each slave is tried
		// once per query.
		if ( visited.contains(this) ) return false;
		visited.add(this);
		// The master's parent module's data and the master's own data make up its "module/master"
		// name.
		if ( is_mastered_by(master.get_parent().get_data(), master.get_data()) ) return true;
		if ( !through_bridges ) return false;
		Vector masters = get_masters();
		for ( int i = 0; i < masters.size(); i++ )
		{
			sopc_master bridge_master = (sopc_master)masters.get(i);
			sopc_module bridge = bridge_master.get_parent_module();
			for ( int s = 0; s < bridge.get_slave_count(); s++ )
			{
				sopc_slave bridge_slave = bridge.get_slave_by_index(s);
				// A slave of the bridge's module whose Bridges_To names this bridge master feeds
				// it; if master reaches that slave, it reaches this one.
				if ( bridge_slave.get_sbi_assignment("Bridges_To").equals(bridge_master.get_data())
					&& bridge_slave.is_ultimately_mastered_by(master, true, visited) )
					return true;
			}
		}
		return false;
	}

	// The IRQ number for master, "" when there is none.
	public String get_irq_number(sopc_master master)
	{
		jptf_2 section = get_master_section("IRQ_MASTER", master.get_full_name());
		// "" also when the section has no IRQ_Number.
		return ( section == null ) ? "" : section.get_data_by_path("IRQ_Number");
	}

	public void set_irq_number(sopc_master master, String number)
	{
		jptf_2 section = get_master_section("IRQ_MASTER", master.get_full_name());
		if ( section == null )
			section = get_sbi().add_child("IRQ_MASTER", master.get_full_name(), true);
		section.add_child_data("IRQ_Number", number);
	}
}
