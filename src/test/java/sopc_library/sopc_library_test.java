/*
 * Builds a temporary library of three class.ptf folders, points the library's search path at it
 * and runs discovery, then checks each class's kind, flags and the folder it was found in. A
 * catalog URL naming a file that does not exist then drives an update, and the test expects a
 * failure message from the listener while the discovered classes stay as they were.
 */
package sopc_library;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Discovery of a library, and the web catalog. */
public class sopc_library_test
{
	String m_message = "";

	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	@Test public void discovery_and_an_unreachable_catalog() throws Exception
	{
		File lib = Files.createTempDirectory("lib").toFile();
		write(new File(lib, "a/mem/class.ptf"), "CLASS mem { class_version = \"1.1\"; license_required = \"1\";"
			+ " USER_INTERFACE { USER_LABELS { name = \"Memory\"; } } MODULE_DEFAULTS { } }");
		write(new File(lib, "b/board/class.ptf"), "CLASS board { BOARD_DEFAULTS { } }");
		write(new File(lib, "b/rtos/class.ptf"), "CLASS rtos { SOFTWARE_DEFAULTS { } }");
		sopc_library_2.get_install().set_search_path(lib.getPath());
		// Only String notifications are kept, so m_message holds the last text the library
		// reported.
		sopc_library_2.add_listener(o -> { if ( o instanceof String ) m_message = (String)o; });

		sopc_class.discover_sopc_components();
		assertEquals(3, sopc_class.get_class_count());
		sopc_class mem = sopc_class.get_class_by_desc("Memory");
		assertTrue(mem.is_module() && mem.is_licensed() && mem.is_eval());
		assertTrue(sopc_class.get_class_by_name("board").is_board());
		assertTrue(sopc_class.get_class_by_name("rtos").is_software());
		assertEquals(new File(lib, "a/mem").getAbsolutePath(), mem.get_path());

		sopc_library_2.set_catalog_url("file:" + new File(lib, "missing.ptf").getPath());
		sopc_library_2.do_update(2, null);
		assertTrue(m_message, m_message.startsWith("Web check failed"));
		// A failed web check must neither flag a local class as updatable nor add or drop classes.
		assertFalse(mem.is_update_available());
		assertEquals(3, sopc_class.get_class_count());
	}
}
