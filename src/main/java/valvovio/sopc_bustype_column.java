package valvovio;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_port;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui_table_column;

class sopc_bustype_column extends sopc_ui_table_column
{
  public sopc_bustype_column(String _name, sopc_module_table table)
  {
    super(_name);
    m_sopc_table = table;
  }

  /**
   * Modules only show a bus type when collapsed. Port rows show their own type.
   */
  public Object get_cell_data(Object row)
  {
    if( row instanceof sopc_module )
    {
      sopc_module _module = (sopc_module) row;
      return get_bustype_string(_module, _module.is_collapsed());
    }

    if( row instanceof sopc_port )
    {
      sopc_port _port = (sopc_port) row;
      return _port.get_bus_type();
    }

    return null;
  }

  /**
   * Returns null for an expanded module, a module without ports, or ports whose bus types differ,
   * ignoring case.
   */
  public String get_bustype_string(sopc_module _module, boolean collapsed)
  {
      // Get the bus-type for the component being displayed
      String bus_type = null;

      if( (_module.is_bridge() == true) && (collapsed == true) )
        bus_type = assemble_bridge_name(_module);
      else if( _module.get_port_count() > 0 && (collapsed == true) )
      {
        // For single and dual-port modules, the title displays the common
        // busses between the ports, if any. If there aren't any, leave blank
        bus_type = _module.get_port_by_index(0).get_bus_type();
        for( int ii = 1; ii < _module.get_port_count(); ii++ )
        {
          if( bus_type.equalsIgnoreCase(_module.get_port_by_index(ii).get_bus_type()) == false )
          {
            bus_type = null;
            break;
          }
        }
      }

      return bus_type;
  }

  /**
   * Uses only the first bridge-element slave. The result is "" if there is none, or just the
   * slave's bus type if no master matches its Bridges_To name.
   */
  protected String assemble_bridge_name(sopc_module module)
  {
    // Assemble the bridge name using the Bridges_To parameters
    String busname = "";

    for( int ii = 0; ii < module.get_slave_count(); ii++ )
    {
      sopc_slave slave = module.get_slave_by_index(ii);
      if( slave.is_bridge_element() )
      {
        busname = slave.get_bus_type();
        sopc_master m = module.get_master_by_name(slave.get_sbi_assignment("Bridges_To"));
        if( m != null )
          busname += " | " + m.get_bus_type();
        break;
      }
    }

    return busname;
  }

  /**
   * The sort key is the first port's bus type, not the common type shown in the cell. The
   * comparison is case-sensitive, unlike the display match.
   */
  public void sort_rows(sopc_system system, boolean ascending)
  {
    // Perform a bubble sort on the modules array based on bus type

    int cnt = system.get_module_count();

    while( --cnt >= 0 )
    {
      for( int ii = 0; ii < cnt; ii++ )
      {
        // Get modules at this index and the next index
        sopc_module mod1 = system.get_module_by_index(ii);
        sopc_module mod2 = system.get_module_by_index(ii+1);

        // Get the bus types for the modules
        String bts1 = null;
        String bts2 = null;

        if( mod1.is_bridge() )
          bts1 = assemble_bridge_name(mod1);
        else
          bts1 = mod1.get_port_count() > 0 ? mod1.get_port_by_index(0).get_bus_type() : "";
        if( mod2.is_bridge() )
          bts2 = assemble_bridge_name(mod2);
        else
          bts2 = mod2.get_port_count() > 0 ? mod2.get_port_by_index(0).get_bus_type() : "";

        // As in the base-address sort, removing mod1 shifts mod2 down, so inserting at this index
        // swaps the pair.
        int index = system.indexOf(mod2);

        if( ascending == true )
        {
          if( bts1.compareTo(bts2) > 0 )
          {
            // Greater than, move after the next module
            system.removeElement(mod1);
            system.insertElementAt(mod1, index);
            system.invalidate_cache();
          }
        }
        else
        {
          if( bts2.compareTo(bts1) > 0 )
          {
            system.removeElement(mod1);
            system.insertElementAt(mod1, index);
            system.invalidate_cache();
          }
        }
      }
    }

    m_sopc_table.update_table();
  }

  public String get_tooltip(Object row)
  {
    return m_sopc_table.get_row_summary_string(row);
  }

  public sopc_module_table m_sopc_table;
}
