/*
 * Wraps one component class, either read from an installed class.ptf or taken from the web
 * catalog, and keeps a static registry of all of them. discover_sopc_components rebuilds the
 * registry from the install's file list. The library then appends classes that only the catalog
 * lists. Lookups by name or description scan the registry in order. Update checks compare this
 * class's version with the catalog entry of the same name, and the catalog's ignore set decides
 * whether an update is shown.
 */
package sopc_library;

import java.io.File;
import java.util.Vector;

import jptf.jptf_2;

import sopc_wizard.sopc_wizard_2;

/** A component class: the CLASS section of a class.ptf (or of the web catalog), and the registry of all. */
public class sopc_class
{
	protected static Vector	m_classes = new Vector();

	protected jptf_2		m_ptf;
	protected String		m_path;
	protected boolean		m_installed;

	public sopc_class(jptf_2 ptf, String path, boolean installed)
	{
		m_ptf = ptf;
		m_path = path;
		m_installed = installed;
	}

	/*************************************************************************
	 * The registry                                                          *
	 *************************************************************************/

	// Reads every class.ptf of the install into a new registry.
	public static void discover_sopc_components()
	{
		// Built aside and assigned at the end, so the registry never holds a half-scanned install;
		// catalog-only classes added earlier are dropped by this swap.
		Vector classes = new Vector();
		Vector files = sopc_library_2.get_install().get_package();
		for ( int i = 0; i < files.size(); i++ )
		{
			File file = (File)files.get(i);
			jptf_2 ptf = new jptf_2();
			try
			{
				ptf.read(file.getPath());
			}
			catch ( Exception e )
			{
				sopc_wizard_2.debug_message("Cannot read " + file + ": " + e.getMessage());
				// A class.ptf that does not parse is logged and skipped, so one bad file does not
				// stop the scan.
				continue;
			}
			jptf_2 class_ptf = ptf.get_child_by_path("CLASS");
			if ( class_ptf != null )
				classes.add(new sopc_class(class_ptf, file.getAbsoluteFile().getParent(), true));
		}
		// Each class's path is the directory that holds its class.ptf.
		m_classes = classes;
	}

	public static void add_class(sopc_class sclass)		{ m_classes.add(sclass); }
	public static int get_class_count()					{ return m_classes.size(); }
	public static sopc_class get_class(int i)			{ return (sopc_class)m_classes.get(i); }

	/**
	 * Linear scan; the first class with that name wins, and null means none is registered.
	 */
	public static sopc_class get_class_by_name(String name)
	{
		for ( int i = 0; i < m_classes.size(); i++ )
			if ( get_class(i).get_name().equals(name) )
				return get_class(i);
		return null;
	}

	public static sopc_class get_class_by_desc(String desc)
	{
		for ( int i = 0; i < m_classes.size(); i++ )
			if ( get_class(i).get_desc().equals(desc) )
				return get_class(i);
		return null;
	}

	// Ignores (or shows) the update of one class, or of all classes for null.
	public static void ignore_updates(sopc_class sclass, boolean ignore)
	{
		sopc_catalog catalog = sopc_library_2.get_catalog();
		// Three cases: one class sets or clears only its own name. null with ignore false clears
		// every hidden name. null with ignore true hides only classes that have an update right
		// now.
		if ( sclass != null )
			catalog.set_ignored(sclass.get_name(), ignore);
		else if ( !ignore )
			catalog.clear_ignored();
		else
			for ( int i = 0; i < m_classes.size(); i++ )
				if ( get_class(i).is_update_available() )
					catalog.set_ignored(get_class(i).get_name(), true);
	}

	/*************************************************************************
	 * One class                                                             *
	 *************************************************************************/

	public jptf_2 get_ptf()				{ return m_ptf; }
	public String get_name()			{ return m_ptf.get_data(); }
	public String get_path()			{ return m_path; }
	public String get_version()			{ return m_ptf.get_data_by_path("class_version"); }
	public String toString()			{ return get_desc(); }

	public String get_desc()
	{
		// An empty label falls back to the class name, so the description is never shown blank
		// when a name exists.
		String desc = m_ptf.get_data_by_path("USER_INTERFACE/USER_LABELS/name");
		return desc.equals("") ? get_name() : desc;
	}

	public String get_info()			{ return m_ptf.get_data_by_path("USER_INTERFACE/USER_LABELS/description"); }

	/**
	 * A detail of 0 or less gives only the bold description; above 0 it appends the version and a
	 * line break with the description text.
	 */
	public String get_blurb(int detail)
	{
		String blurb = "<b>" + get_desc() + "</b>";
		if ( detail > 0 )
			blurb += " version " + get_version() + "<br>" + get_info();
		return blurb;
	}

	public String get_class_icon_name()	{ return "sopc16.gif"; }

	public String get_fixed_module_name()
	{
		return m_ptf.get_data_by_path("MODULE_DEFAULTS/SYSTEM_BUILDER_INFO/Fixed_Module_Name");
	}

	public boolean is_module()			{ return m_ptf.get_child_by_path("MODULE_DEFAULTS") != null; }
	public boolean is_software()		{ return m_ptf.get_child_by_path("SOFTWARE_DEFAULTS") != null; }
	public boolean is_board()			{ return m_ptf.get_child_by_path("BOARD_DEFAULTS") != null; }
	public boolean is_valvovio_class()	{ return get_name().equals("altera_valvovio"); }

	public boolean is_visible()
	{
		// Only an explicit "0" hides the class; an empty or absent value counts as visible.
		return !m_ptf.get_data_by_path("MODULE_DEFAULTS/SYSTEM_BUILDER_INFO/Is_Visible").equals("0");
	}

	// Installed on disk; a class that only the catalog lists is not.
	public boolean is_licensed()		{ return m_installed; }

	// The licence check: a class that needs a licence is always an evaluation.
	public boolean is_eval()			{ return m_ptf.get_data_by_path("license_required").equals("1"); }

	// The catalog holds a newer version of this installed class.
	public boolean is_update_available()
	{
		// Classes known only from the catalog are not installed, so they never report an update.
		if ( !m_installed ) return false;
		jptf_2 web = sopc_library_2.get_catalog().get_class_ptf(get_name());
		return web != null && compare_versions(web.get_data_by_path("class_version"), get_version()) > 0;
	}

	public boolean is_update_visible()
	{
		return is_update_available() && !sopc_library_2.get_catalog().is_ignored(get_name());
	}

	/**
	 * Compares dotted versions part by part numerically, and the sign of the result orders them.
	 * For example, "1.10" against "1.9" gives 10 - 9 = 1, so it is newer. "2" against "2.0" pads
	 * the missing part with 0 and gives 0, so they are equal.
	 */
	static int compare_versions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for ( int i = 0; i < Math.max(pa.length, pb.length); i++ )
		{
			int na = ( i < pa.length ) ? parse(pa[i]) : 0;
			int nb = ( i < pb.length ) ? parse(pb[i]) : 0;
			if ( na != nb ) return na - nb;
		}
		return 0;
	}

	/**
	 * A part that is not an integer, such as "beta", counts as 0 instead of failing the
	 * comparison.
	 */
	private static int parse(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch ( NumberFormatException e )
		{
			return 0;
		}
	}
}
