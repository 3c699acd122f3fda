package sopc_ptf;

import java.math.BigDecimal;

/** A CLOCK section of WIZARD_SCRIPT_ARGUMENTS/CLOCKS; its assignments are its own. */
public class sopc_clock extends sopc_element
{
	protected String sbi_prefix()			{ return ""; }
	protected String clock_source_name()	{ return "source"; }

	public String get_freq()				{ return get_data_by_path("frequency"); }

	private static double scale(String units)
	{
		return units.equalsIgnoreCase("MHz") ? 1e6 : 1;
	}

	// The frequency in units; the text as it is when it is not a number.
	public String get_freq(String units)
	{
		try
		{
			return new BigDecimal(get_freq().trim()).divide(new BigDecimal(scale(units)))
					.stripTrailingZeros().toPlainString();
		}
		catch ( RuntimeException e )
		{
			return get_freq();
		}
	}

	// False only when value is not a number.
	public boolean set_freq(String value, String units)
	{
		double freq;
		try
		{
			freq = Double.parseDouble(value.trim()) * scale(units);
		}
		catch ( NumberFormatException e )
		{
			return false;
		}
		add_child_data("frequency", Long.toString(Math.round(freq)));
		return true;
	}

	public String getDisplayName()
	{
		String name = get_data_by_path("display_name");
		return name.equals("") ? get_user_name() : name;
	}

	public boolean isClockSource()			{ return get_data_by_path("Is_Clock_Source").equals("1"); }
	public boolean isClockReadOnly()		{ return !get_clock_source().equals("External"); }
	public boolean is_pipelined()			{ return get_data_by_path("pipeline").equals("1"); }
	public void set_is_pipelined(boolean b)	{ add_child_data("pipeline", b ? "1" : "0"); }

	// The clock comes out of elem's module, itself or through its source clock:
	// a module cannot run on its own output.
	public boolean useModuleSource(sopc_element elem)
	{
		sopc_element module = ( elem instanceof sopc_port ) ? ( (sopc_port)elem ).get_parent_module() : elem;
		sopc_clock source = ( get_system() == null ) ? null : get_system().get_clock(get_clock_source());
		String driver = ( source == null ) ? get_clock_source() : source.get_clock_source();
		return module instanceof sopc_module && driver.equals(module.get_data());
	}
}
