/*
 * Shows and edits the clock source of any sopc_element row, and gives the resolved clock frequency
 * as the tooltip. Rows without a clock source, and rows that are not elements, are read-only and
 * drawn with the hatch icon.
 */
package valvovio;

import sopc_ptf.sopc_element;

import sopc_wizard.sopc_ui_table_column;

class sopc_clock_column extends sopc_ui_table_column
{
  public sopc_clock_column(String _name, sopc_module_table table)
  {
    super(_name);
    m_sopc_table = table;
  }

  public Object get_cell_data(Object row)
  {
    if( row instanceof sopc_element )
    {
      sopc_element elem = (sopc_element) row;
      if( elem.has_clock_source() )
        return elem.get_clock_source();
    }
    return null;
  }

  public void set_cell_data(Object value, Object row)
  {
    if( row instanceof sopc_element )
    {
      sopc_element elem = (sopc_element) row;
      // The value is stored through toString, so any edited object is accepted as text.
      elem.set_clock_source(value.toString());
    }
  }

  public boolean is_cell_editable(Object row)
  {
    if( row instanceof sopc_element )
    {
      sopc_element elem = (sopc_element) row;
      return elem.has_clock_source();
    }
    return false;
  }

  /**
   * Non-element rows fall back to is_cell_editable, which returns false for them, so they are
   * hatched too.
   */
  public boolean use_hatch_icon(Object value, Object row)
  {
    if( row instanceof sopc_element )
    {
      // Always use the hatch-icon for rows with no clock input
      sopc_element elem = (sopc_element) row;
      return !elem.has_clock_source();
    }
    else
      return !is_cell_editable(row);
  }

  public String get_tooltip(Object row)
  {
    String _tip = "";

    if( row instanceof sopc_element )
    {
      sopc_element elem = (sopc_element) row;
      // A frequency of 50 gives the tooltip "50 MHz"; non-element rows get an empty tooltip.
      _tip = elem.resolve_clock_freq() + " MHz";
    }

    return _tip;
  }

  public sopc_module_table m_sopc_table;
}
