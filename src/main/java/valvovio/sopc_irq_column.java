package valvovio;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_slave;

import sopc_wizard.sopc_message;
import sopc_wizard.sopc_ui_table_column;

/** One column per interrupt master: the IRQ number of each interrupting slave it masters. */
class sopc_irq_column extends sopc_ui_table_column
{
	public sopc_module_table m_sopc_table;
	protected String m_master_name;

	public sopc_irq_column(String name, sopc_module_table table, String master_name)
	{
		super(name);
		m_sopc_table = table;
		m_master_name = master_name;
	}

	public sopc_master get_master()
	{
		return m_sopc_table.m_wizard.m_ptf_system.get_master_by_name(m_master_name);
	}

	// The IRQ number at a junction that edits; elsewhere the interrupt grid's code.
	public Object get_cell_data(Object row)
	{
		if ( !is_cell_editable(row) ) return m_sopc_table.get_interrupt_type(get_master(), row);
		String number = m_sopc_table.get_row_slave(row).get_irq_number(get_master());
		return number.equals("") ? "NC" : number;
	}

	public boolean is_cell_editable(Object row)
	{
		sopc_slave slave = m_sopc_table.get_row_slave(row);
		sopc_master master = get_master();
		return slave != null && master != null && slave.has_interrupts()
			&& slave.get_parent_module().is_enabled() && slave.is_ultimately_mastered_by(master, true);
	}

	// "NC" or a number in the master's range; anything else is refused.
	public void set_cell_data(Object value, Object row)
	{
		sopc_master master = get_master();
		String number = value.toString().trim();
		if ( number.equals("") ) number = "NC";
		if ( !number.equalsIgnoreCase("NC") )
		{
			int irq = -1;
			try
			{
				irq = Integer.parseInt(number);
			}
			catch ( NumberFormatException e )
			{
			}
			if ( irq < master.get_first_valid_irq() || irq > master.get_last_valid_irq() )
			{
				m_sopc_table.m_wizard.add_lasting_message(new sopc_message(m_sopc_table,
					new Object[] { row, toString() }, "error",
					"<b>" + m_master_name + "</b>: IRQ " + number + " is refused: it must be NC or between "
					+ master.get_first_valid_irq() + " and " + master.get_last_valid_irq()));
				return;
			}
			number = Integer.toString(irq);
		}
		m_sopc_table.get_row_slave(row).set_irq_number(master, number.toUpperCase());
	}

	public boolean use_hatch_icon(Object value, Object row)	{ return false; }

	// The grid code as a text glyph: the master's row, its line down the column and across.
	public Object getValue(Object value, Object row)
	{
		if ( is_cell_editable(row) || !( value instanceof String ) ) return value;
		String code = (String)value;
		if ( code.startsWith("MM") && !code.equals("MMX") ) return "\u25C6";
		if ( code.equals("MX") || code.equals("XM") ) return "\u253C";
		if ( code.equals("MH") || code.equals("MMX") ) return "\u2500";
		if ( code.startsWith("M") ) return "\u2502";
		return "";
	}
}
