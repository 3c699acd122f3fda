/*
 * Finds every file named class.ptf under the directories of a path-separated search path, and
 * caches the list until the path changes. Directories are walked depth first in sorted name order,
 * so the file order is repeatable from run to run.
 */
package sopc_library;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/** The installed components: the class.ptf files under the search path, scanned once. */
public class sopc_install
{
	protected String	m_search_path = "";
	protected Vector	m_package = null;

	public void set_search_path(String path)
	{
		m_search_path = path;
		invalidate_package();
	}

	public void invalidate_package()	{ m_package = null; }

	public Vector get_package()
	{
		// The scan runs on first use after the cache is invalidated; later calls return the same
		// Vector.
		if ( m_package == null )
		{
			m_package = new Vector();
			String[] dirs = m_search_path.split(File.pathSeparator);
			for ( int i = 0; i < dirs.length; i++ )
				if ( dirs[i].length() > 0 )
					scan(new File(dirs[i]));
		}
		return m_package;
	}

	private void scan(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory or for a plain file, which is
		// skipped quietly.
		if ( files == null ) return;
		Arrays.sort(files);
		for ( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isDirectory() ) scan(files[i]);
			else if ( files[i].getName().equals("class.ptf") ) m_package.add(files[i]);
		}
	}
}
