/*
 * Models a bus master port of a module, reading its IRQ range from its assignments. It finds its
 * slaves by asking every slave in the enclosing system whether it is mastered by this module and
 * master name.
 */
package sopc_ptf;

import java.util.Vector;

/** A MASTER section: its slaves name it in a MASTERED_BY section. */
public class sopc_master extends sopc_port
{
	public String get_full_name()
	{
		// Gives "module/master", using the names of the parent section and of this one.
		return get_parent().get_data() + "/" + get_data();
	}

	public boolean has_irq()				{ return get_sbi_assignment("Has_IRQ").equals("1"); }

	/**
	 * Splits "Interrupt_Range" on "-". For "0-15", the first bound is 0 and the last is 15. A
	 * single number such as "5" serves as both bounds, because the index is clamped to the last
	 * part. An empty or non-numeric part falls back to def, which is 0 or 31.
	 */
	private int irq_bound(int which, int def)
	{
		String[] range = get_sbi_assignment("Interrupt_Range").split("-");
		try
		{
			return Integer.parseInt(range[Math.min(which, range.length - 1)].trim());
		}
		catch ( NumberFormatException e )
		{
			return def;
		}
	}

	public int get_first_valid_irq()		{ return irq_bound(0, 0); }
	public int get_last_valid_irq()			{ return irq_bound(1, 31); }

	public Vector get_slaves()
	{
		Vector slaves = new Vector();
		sopc_system sys = get_system();
		// Outside a system there are no slaves to search, so the result is empty, not null.
		if ( sys == null ) return slaves;
		String module_name = get_parent().get_data();
		for ( int i = 0; i < sys.get_slave_count(); i++ )
		{
			sopc_slave slave = sys.get_slave_by_index(i);
			if ( slave.is_mastered_by(module_name, get_data()) )
				slaves.add(slave);
		}
		return slaves;
	}
}
