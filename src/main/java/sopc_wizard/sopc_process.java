package sopc_wizard;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import sopc_library.sopc_class;

/** Runs a program of a component class (ASSOCIATED_FILES/<key>) on the system file. */
public class sopc_process
{
	protected Vector		m_cmdline = new Vector();
	protected String		m_banner = "";
	protected StringBuffer	m_stdout = null;
	protected StringBuffer	m_stderr = null;

	// False when the class has no such program.
	public boolean setup_class_cmdline(sopc_class sclass, String module_name, String program_key)
	{
		String program = sclass.get_ptf().get_data_by_path("ASSOCIATED_FILES/" + program_key);
		if ( program.equals("") ) return false;
		File file = new File(program);
		// A relative program path is taken from the class's directory.
		if ( !file.isAbsolute() ) file = new File(sclass.get_path(), program);
		// Replaces the earlier command line. append_cmdline adds arguments after these.
		m_cmdline.clear();
		m_cmdline.add(file.getPath());
		m_cmdline.add("--system_file=" + sopc_wizard_2.get_controller().m_system_file);
		m_cmdline.add("--target_module=" + module_name);
		return true;
	}

	public void append_cmdline(String arg)		{ m_cmdline.add(arg); }

	public void set_run_banner(sopc_ui ui, String title, String text)
	{
		m_banner = title + ": " + text;
	}

	public void set_stdio(StringBuffer stdout, StringBuffer stderr)
	{
		m_stdout = stdout;
		m_stderr = stderr;
	}

	private static void collect(InputStream in, StringBuffer out) throws Exception
	{
		Reader reader = new InputStreamReader(in);
		char[] buf = new char[4096];
		int n;
		while ( ( n = reader.read(buf) ) > 0 )
			if ( out != null ) out.append(buf, 0, n);
	}

	// The program's exit code (2 = cancelled), -1 when it cannot start.
	public int run(boolean wait)
	{
		sopc_wizard_2.debug_message(m_banner);
		try
		{
			ProcessBuilder builder = new ProcessBuilder(m_cmdline);
			// Without a stderr buffer, stderr is merged into stdout and lands in m_stdout.
			builder.redirectErrorStream(m_stderr == null);
			// When not waiting, the program shares this process's streams and 0 is returned at
			// once, not its exit code.
			if ( !wait ) builder.inheritIO();
			Process process = builder.start();
			if ( !wait ) return 0;
			// stderr (empty when merged into stdout) is read beside stdout, so that neither pipe fills while the other is read
			Thread err = new Thread(() -> { try { collect(process.getErrorStream(), m_stderr); } catch ( Exception e ) { } });
			err.start();
			collect(process.getInputStream(), m_stdout);
			err.join();
			return process.waitFor();
		}
		catch ( Exception e )
		{
			if ( m_stdout != null ) m_stdout.append("Cannot run " + m_cmdline.get(0) + ": " + e.getMessage() + "\n");
			return -1;
		}
	}
}
