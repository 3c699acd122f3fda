/*
 * Base column for a table whose cells come from a row object. By default it gives no data, refuses
 * edits and draws with the table's own font and colour. Through use_hatch_icon, getIcon puts the
 * hatch icon on each cell that is_cell_editable calls read-only, unless a subclass overrides
 * either method.
 */
package sopc_wizard;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.Border;

import sopc_ptf.sopc_system;

/** A column object of a sopc_ui_table, named by toString(). */
public class sopc_ui_table_column
{
	protected String		m_name;
	/**
	 * Fetched through the controller's icon cache from icons/hatch.gif; it is null when that
	 * resource is missing, so getIcon then returns null even for hatched cells.
	 */
	public ImageIcon		m_icon = sopc_wizard_2.get_icon("hatch.gif");

	public sopc_ui_table_column(String name)	{ m_name = name; }
	public String toString()					{ return m_name; }

	public Object get_cell_data(Object row)					{ return null; }
	public void set_cell_data(Object value, Object row)		{ }
	public boolean is_cell_editable(Object row)				{ return false; }
	/**
	 * Ties the hatching to editability, so a subclass that overrides only is_cell_editable changes
	 * which cells get the icon.
	 */
	public boolean use_hatch_icon(Object value, Object row)	{ return !is_cell_editable(row); }

	public ImageIcon getIcon(Object value, Object row)
	{
		return use_hatch_icon(value, row) ? m_icon : null;
	}

	public boolean show_values(Object value, Object row)	{ return true; }
	public Object getValue(Object value, Object row)		{ return value; }

	public Font getFont(JTable table, Object value, boolean is_selected, boolean has_focus, Object row)
	{
		return table.getFont();
	}

	public Color getForeground(JTable table, Object value, boolean is_selected, boolean has_focus, Object row)
	{
		return table.getForeground();
	}

	public Border getBorder(JTable table, Object value, boolean is_selected, boolean has_focus, Object row)
	{
		return null;
	}

	public String get_tooltip(Object row)					{ return ""; }
	public void sort_rows(sopc_system system, boolean ascending)	{ }
}
