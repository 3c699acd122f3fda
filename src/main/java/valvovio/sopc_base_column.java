/*
 * Shows a slave's base address, or a master's first IRQ, as a column of the module table. A
 * collapsed module with one slave is treated as that slave. Edits are not applied here; they are
 * posted as a set_base_address event through the owning table. Editability, bold font, hatch icon
 * and lock icon all follow from the same slave lookup and its editable and locked flags. Sorting
 * reorders the system's module list in place by base address, then refreshes the table.
 */
package valvovio;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_event;
import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_table_column;
import sopc_wizard.sopc_wizard_2;

class sopc_base_column extends sopc_ui_table_column
{
  public sopc_base_column(String _name, sopc_module_table table)
  {
    super(_name);
    m_sopc_table = table;
  }

  public sopc_system get_system_ptf()      { return m_sopc_table.m_wizard.m_ptf_system; }

  /**
   * A collapsed module with exactly one slave is shown as that slave. A module with several
   * slaves, or one that is expanded, falls through to null, and use_hatch_icon turns null into the
   * hatch icon.
   */
  public Object get_cell_data(Object row)
  {
    if( row instanceof sopc_module )
    {
      // If the module has a single slave, use it
      sopc_module mod = (sopc_module) row;
      if( (mod.get_slave_count() == 1) && (mod.is_collapsed()) )
        row = mod.get_slave_by_index(0);
    }

    if( row instanceof sopc_slave )
    {
        sopc_slave _slave = (sopc_slave) row;
        if( _slave.has_base_address() )
            return _slave.get_base_address();
    }
    else if( row instanceof sopc_master )
    {
        sopc_master _master = (sopc_master) row;
        if( _master.has_irq() )
        {
            // Only the first valid IRQ is shown: a master whose first valid IRQ is 3 displays "IRQ
            // 3".
            int irq = _master.get_first_valid_irq();
            return "IRQ " + irq;
        }
    }

    return null;
  }
  /**
   * The address is not stored here. The trimmed text goes into an event posted through the table,
   * so " 0x800 " on slave s1 of module cpu (their get_data values) becomes "set_base_address
   * module=cpu slave=s1 addr=0x800". The cast requires the edited value to be a String.
   */
  public void set_cell_data(Object value, Object row)
  {
    sopc_slave slave = null;

    if( row instanceof sopc_module )
    {
      // If the module has a single slave, use it
      sopc_module mod = (sopc_module) row;
      if( (mod.get_slave_count() == 1) && (mod.is_collapsed()) )
        slave = mod.get_slave_by_index(0);
    }
    else if( row instanceof sopc_slave )
      slave = (sopc_slave) row;

    if( slave != null )
    {
      value = ((String)value).trim();
      m_sopc_table.post_event(new sopc_event("set_base_address module=" +
        slave.get_parent_module().get_data() +
        " slave=" + slave.get_data() +
        " addr=" + value) );
    }
  }

  public boolean is_cell_editable(Object row)
  {
    sopc_slave slave = null;

    if( row instanceof sopc_module )
    {
      // If the module has a single slave, use it
      sopc_module mod = (sopc_module) row;
      if( (mod.get_slave_count() == 1) && (mod.is_collapsed()) )
        slave = mod.get_slave_by_index(0);
    }
    else if( row instanceof sopc_slave )
      slave = (sopc_slave) row;

    // A locked base address is never editable, even when the slave reports it as editable.
    if( slave != null )
      return (slave.is_base_editable()) && (slave.is_base_locked() == false);
    else
      return false;
  }

  /**
   * Bold marks an address the user can change; empty cells keep the table's font even if they are
   * editable.
   */
  public Font getFont(JTable table, Object value, boolean isSelected, boolean hasFocus, Object row)
  {
    // If it's not a hatch-row, and base address is editable, use a bold font
    if( (use_hatch_icon(value, row) == false) && ((is_cell_editable(row) == true)))
      return sopc_ui.m_font_prop_bold;
    else
      return table.getFont();
  }

  public boolean use_hatch_icon(Object value, Object row)
  {
    if( value == null )
      return true;
    if( value.equals("") )
      return true;

    return false;
  }

  /**
   * Empty cells get m_icon. Otherwise the row is resolved to a slave as in get_cell_data, and only
   * a locked base address gets an icon.
   */
  public ImageIcon getIcon(Object value, Object row)
  {
    if( use_hatch_icon(value, row) == true )
      return m_icon;

    // Don't show an icon for value rows, unless this has a lockable address
    sopc_slave slave = null;
    if( row instanceof sopc_slave )
      slave = (sopc_slave) row;
    else if( row instanceof sopc_module )
    {
      sopc_module mod = (sopc_module) row;
      if( (mod.is_collapsed() == true) && (mod.get_slave_count() == 1) )
        slave = mod.get_slave_by_index(0);
    }

    // Show lock icon for a locked base address
    if( (slave != null) && (slave.is_base_locked()) )
      return sopc_wizard_2.get_icon("lock.gif");
    else
      return null;
  }

  /**
   * Bubble sort: each pass of the outer loop moves the extreme address to position cnt, and the
   * next pass compares one pair fewer.
   */
  public void sort_rows(sopc_system system, boolean ascending)
  {
    // Perform a bubble sort on the modules array based on base address

    int cnt = system.get_module_count();

    while( --cnt >= 0 )
    {
      for( int ii = 0; ii < cnt; ii++ )
      {
        // Get modules at this index and the next index
        sopc_module mod1 = system.get_module_by_index(ii);
        sopc_module mod2 = system.get_module_by_index(ii+1);

        // Get base addresses for these two modules (use -1 for missing addresses)
        long addr1 = -1;
        long addr2 = -1;

        // Only the first slave's address is compared; a module with no slaves keeps -1.
        if( mod1.get_slave_count() > 0 )
          addr1 = mod1.get_slave_by_index(0).get_base_address_value();
        if( mod2.get_slave_count() > 0 )
          addr2 = mod2.get_slave_by_index(0).get_base_address_value();

        // The index is read before mod1 is removed, so mod1 is reinserted directly after mod2. For
        // example, [A=0x1000, B=0x0] becomes [B, A].
        int index = system.indexOf(mod2);

        if( ascending == true )
        {
          // In ascending order a missing address becomes 2^32, above any 32-bit address, so such
          // modules sink to the end. In descending order -1 is kept, so they also end up last.
          if( addr1 == -1 )
            addr1 = (long) Math.pow(2, 32);
          if( addr2 == -1 )
            addr2 = (long) Math.pow(2, 32);

          if( addr1 > addr2 )
          {
            system.removeElement(mod1);
            system.insertElementAt(mod1, index);
            // Invalidated after every reorder, before the next index lookup.
            system.invalidate_cache();
          }
        }
        else
        {
          if( addr2 > addr1 )
          {
            system.removeElement(mod1);
            system.insertElementAt(mod1, index);
            system.invalidate_cache();
          }
        }
      }
    }

    // The table is refreshed once, after all passes.
    m_sopc_table.update_table();
  }

  /**
   * The owning table: it supplies the wizard's system, receives posted events and is refreshed
   * after sorting.
   */
  public sopc_module_table m_sopc_table;
}
