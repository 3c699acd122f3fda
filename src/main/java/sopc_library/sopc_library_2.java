/*
 * Holds the shared install scanner, the web catalog and its URL, and the listeners. do_update
 * reads the catalog and adds catalog-only classes to the registry, telling listeners of each one.
 * It then reports counts as a status message, which also goes to listeners, and asks the frame to
 * refresh its pool.
 */
package sopc_library;

import java.util.Vector;

import jptf.jptf_2;

import sopc_wizard.sopc_ui_frame;

/** The component library: the install, the web catalog, and who hears of new classes. */
public class sopc_library_2
{
	protected static Vector			m_listeners = new Vector();
	protected static sopc_install	m_install = new sopc_install();
	protected static sopc_catalog	m_catalog = new sopc_catalog();
	protected static String			m_catalog_url = "";

	public static void add_listener(sopc_component_listener l)	{ m_listeners.add(l); }
	public static sopc_install get_install()					{ return m_install; }
	public static sopc_catalog get_catalog()					{ return m_catalog; }
	public static void set_catalog_url(String url)				{ m_catalog_url = url; }

	/**
	 * Listeners get both sopc_class objects and String messages through the same call, so each
	 * must check the type.
	 */
	private static void tell_listeners(Object o)
	{
		for ( int i = 0; i < m_listeners.size(); i++ )
			( (sopc_component_listener)m_listeners.get(i) ).sopc_component_update(o);
	}

	// Classes only the catalog lists join the registry, not installed.
	public static void refresh_classes(int level)
	{
		for ( int i = 0; i < m_catalog.get_class_count(); i++ )
		{
			jptf_2 ptf = m_catalog.get_class_ptf(i);
			// Skips children that are not CLASS sections, since the catalog's child count includes
			// everything at its top level.
			if ( !ptf.is_section() || !ptf.get_name().equals("CLASS") ) continue;
			// Names already in the registry are skipped, so an installed class is never replaced
			// by its catalog entry and repeated updates add no duplicates.
			if ( sopc_class.get_class_by_name(ptf.get_data()) != null ) continue;
			sopc_class sclass = new sopc_class(ptf, "", false);
			sopc_class.add_class(sclass);
			tell_listeners(sclass);
		}
	}

	// Reads the catalog from its URL, then refreshes the classes and the pool.
	public static void do_update(int level, sopc_ui_frame frame)
	{
		try
		{
			set_message("Checking " + m_catalog_url + " ...");
			m_catalog.read(m_catalog_url);
		}
		catch ( Exception e )
		{
			set_message("Web check failed: cannot read the catalog " + m_catalog_url + " (" + e.getMessage() + ")");
			// Returns before the refresh, so a failed check changes no classes and posts no pool
			// refresh.
			return;
		}
		refresh_classes(level);
		int updates = 0;
		int available = 0;
		for ( int i = 0; i < sopc_class.get_class_count(); i++ )
		{
			sopc_class sclass = sopc_class.get_class(i);
			if ( sclass.is_update_available() ) updates++;
			// Every registered class that is not installed counts as available to download,
			// including classes added in earlier checks.
			if ( !sclass.is_licensed() ) available++;
		}
		set_message("Web check: " + updates + " update(s), " + available + " component(s) to download");
		if ( frame != null ) frame.post_event("refresh_pool");
	}

	// The library's status line.
	public static void set_message(String msg)	{ tell_listeners(msg); }
}
