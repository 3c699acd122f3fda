package sopc_wizard;

import java.io.File;
import java.io.IOException;

/** The controller when the builder runs on its own: user settings in user.home/.sopc_builder. */
public class sopc_wizard_standalone extends sopc_wizard_2
{
	public String settings_file()
	{
		return new File(System.getProperty("user.home"), ".sopc_builder").getPath();
	}

	public void load_settings()
	{
		m_settings.clear();
		if ( !new File(settings_file()).exists() ) return;
		try
		{
			m_settings.read(settings_file());
		}
		catch ( IOException e )
		{
			debug_message("Cannot read " + settings_file() + ": " + e.getMessage());
		}
	}

	public void save_settings() throws IOException
	{
		m_settings.write(settings_file());
	}

	// Applies the proxy settings from CFG, if any, before the catalog is read.
	public void setup_proxy()
	{
		String host = m_settings.get_data_by_path("proxy_host");
		if ( host.equals("") ) return;
		System.setProperty("http.proxyHost", host);
		System.setProperty("https.proxyHost", host);
		String port = m_settings.get_data_by_path("proxy_port");
		if ( port.equals("") ) return;
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
	}
}
