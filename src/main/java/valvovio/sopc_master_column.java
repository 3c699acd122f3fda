/*
 * Shows one column per master, named by the master's name, with one cell for each slave row:
 * either the module table's connection-grid code or, in the arbitration view, the connection's
 * priority. In the grid view, an edit toggles the slave's MASTERED_BY connection through
 * toggle_arbitration_setting. In the arbitration view, set_cell_data stores a priority of 1 or
 * more. getValue turns grid codes into circle and box-drawing glyphs. The lookups in get_master
 * and get_connection rely on toString() matching a master name.
 */
package valvovio;

import jptf.jptf_2;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui_table_column;

/** One column per master when connections are shown: the connection grid, or the priorities. */
class sopc_master_column extends sopc_ui_table_column
{
	public sopc_module_table m_sopc_table;

	public sopc_master_column(String name, sopc_module_table table)
	{
		super(name);
		m_sopc_table = table;
	}

	sopc_system get_system_ptf()		{ return m_sopc_table.m_wizard.m_ptf_system; }
	public sopc_master get_master()		{ return get_system_ptf().get_master_by_name(toString()); }

	private jptf_2 get_connection(Object row)
	{
		sopc_slave slave = m_sopc_table.get_row_slave(row);
		return ( slave == null ) ? null : slave.get_master_section("MASTERED_BY", toString());
	}

	public Object get_cell_data(Object row)
	{
		if ( m_sopc_table.m_view_arbitration )
		{
			jptf_2 connection = get_connection(row);
			return ( connection == null ) ? "" : connection.get_data_by_path("priority");
		}
		// The column's table index is lowered by one before it indexes the connection grid, so a
		// column at table index 3 reads grid column 2.
		return m_sopc_table.get_connection_type(m_sopc_table.get_col_index(this) - 1, m_sopc_table.get_row_index(row));
	}

	public boolean is_cell_editable(Object row)
	{
		sopc_slave slave = m_sopc_table.get_row_slave(row);
		sopc_master master = get_master();
		if ( slave == null || master == null || !slave.get_parent_module().is_enabled() ) return false;
		if ( !get_system_ptf().can_connect(master, slave) ) return false;
		// In the grid view, any cell where can_connect holds is editable. In the arbitration view,
		// only an existing connection can take a priority.
		return !m_sopc_table.m_view_arbitration || get_connection(row) != null;
	}

	// Connects the row's slave to this master, or disconnects it.
	public void toggle_arbitration_setting(Object value, Object row)
	{
		if ( !is_cell_editable(row) ) return;
		sopc_slave slave = m_sopc_table.get_row_slave(row);
		// Passes true when no connection exists and false when one does, so a click connects a
		// free slave and disconnects a connected one, and repeated calls alternate.
		slave.set_mastered_by(get_master(), get_connection(row) == null);
	}

	// In the arbitration view: the priority, a number from 1.
	public void set_cell_data(Object value, Object row)
	{
		jptf_2 connection = get_connection(row);
		try
		{
			int priority = Integer.parseInt(value.toString().trim());
			// Text that is not a number and values below 1 are dropped without a message. A value
			// like " 3 " is trimmed and stored as "3".
			if ( connection != null && priority >= 1 )
				connection.add_child_data("priority", Integer.toString(priority));
		}
		catch ( NumberFormatException e )
		{
		}
	}

	public boolean use_hatch_icon(Object value, Object row)	{ return false; }

	// The grid code as a text glyph.
	public Object getValue(Object value, Object row)
	{
		if ( m_sopc_table.m_view_arbitration || !( value instanceof String ) ) return value;
		String code = (String)value;
		// connected, connected through a bridge, possible; a crossing that cannot connect
		if ( code.startsWith("MS") )
		{
			if ( get_connection(row) != null ) return "\u25CF";
			return m_sopc_table.get_row_slave(row).is_ultimately_mastered_by(get_master(), true) ? "\u25D0" : "\u25CB";
		}
		if ( code.startsWith("MX") ) return is_cell_editable(row) ? "\u25CB" : "\u253C";
		if ( code.startsWith("MM") ) return "\u25C6";
		if ( code.startsWith("MH") || code.startsWith("XM") || code.equals(" S") ) return "\u2500";
		if ( code.startsWith("M") ) return "\u2502";
		return "";
	}
}
