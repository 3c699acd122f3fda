package sopc_wizard;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import jptf.jptf_2;

/** The controller: icons, debug output, URLs, the system file and the user settings ("CFG"). */
public class sopc_wizard_2
{
	protected static sopc_wizard_2	m_controller = null;
	private static Hashtable		m_icons = new Hashtable();
	public String					m_system_file = "";
	public jptf_2					m_settings = new jptf_2();

	public sopc_wizard_2()							{ m_controller = this; }
	public static sopc_wizard_2 get_controller()	{ return m_controller; }

	public static void debug_message(String msg)
	{
		if ( msg != null ) System.out.println(msg);
	}

	public static void debug_message(String title, StringBuffer text)
	{
		System.out.println(title + ":\n" + text);
	}

	// icons/<name> from the class path; null when missing.
	public static ImageIcon get_icon(String name)
	{
		ImageIcon icon = (ImageIcon)m_icons.get(name);
		if ( icon == null )
		{
			URL url = sopc_wizard_2.class.getClassLoader().getResource("icons/" + name);
			if ( url == null ) return null;
			icon = new ImageIcon(url);
			m_icons.put(name, icon);
		}
		return icon;
	}

	public static boolean on_unix()		{ return File.separatorChar == '/'; }

	// Opens url with the desktop when it can, else reports it.
	public void show_url(String url)
	{
		try
		{
			if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) )
			{
				Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
				return;
			}
		}
		catch ( Exception e )
		{
		}
		debug_message("Open " + url);
	}
}
