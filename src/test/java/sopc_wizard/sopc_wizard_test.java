/*
 * Checks three parts of the wizard layer. The first is event ordering in the UI frame, where a
 * event posted during handling runs only after the current handler returns. The second is the
 * command line and stdio capture of a class's helper program. The third is the wrapping of label
 * text in html tags.
 */
package sopc_wizard;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import jptf.jptf_2;

import sopc_library.sopc_class;

public class sopc_wizard_test
{
	@Test public void an_event_posted_while_another_is_handled_runs_after_it()
	{
		final Vector log = new Vector();
		sopc_ui_frame frame = new sopc_ui_frame();
		frame.add_ui(new sopc_ui()
		{
			public void process_event(sopc_event e)
			{
				log.add("start " + e.get_action());
				// If this post ran at once, "start second" would appear before "end first", and
				// the expected log would not match.
				if ( e.get_action().equals("first") ) post_event("second");
				// Each event adds one message, yet only the message from the last event, "second",
				// is expected to remain.
				add_message(new sopc_message(this, "error", e.get_action()));
				log.add("end " + e.get_action());
			}
		});
		frame.post_event("first");
		assertEquals("[start first, end first, start second, end second]", log.toString());
		assertEquals(1, frame.get_messages().size());
		assertEquals("second", ( (sopc_message)frame.get_messages().get(0) ).get_text());
	}

	@Test(timeout = 20000) public void a_class_program_runs_on_the_system_file() throws Exception
	{
		File dir = Files.createTempDirectory("cls").toFile();
		File script = new File(dir, "edit.sh");
		// The script echoes its arguments and exits with 3, so both the argument order and the
		// exit code returned by run can be checked.
		Files.write(script.toPath(), "#!/bin/sh\necho \"$@\"\nexit 3\n".getBytes());
		script.setExecutable(true);
		jptf_2 ptf = new jptf_2();
		ptf.read(new java.io.StringReader("CLASS c { ASSOCIATED_FILES { Edit_Program = \"edit.sh\"; } }"));
		sopc_class sclass = new sopc_class(ptf.get_child(0), dir.getPath(), true);
		// The system file path set here is the one expected in the --system_file argument below.
		new sopc_wizard_2().m_system_file = "/tmp/s.ptf";

		sopc_process process = new sopc_process();
		// The class names only an Edit_Program, so asking for a Generator_Program fails.
		assertFalse(process.setup_class_cmdline(sclass, "m", "Generator_Program"));
		assertTrue(process.setup_class_cmdline(sclass, "m", "Edit_Program"));
		process.append_cmdline("--x");
		StringBuffer out = new StringBuffer();
		process.set_stdio(out, null);
		assertEquals(3, process.run(true));
		// The builder's own arguments come before the appended "--x".
		assertEquals("--system_file=/tmp/s.ptf --target_module=m --x\n", out.toString());

		// more on stderr, into its own buffer, than its pipe holds
		Files.write(script.toPath(), "#!/bin/sh\nhead -c 100000 /dev/zero | tr '\\0' e >&2\n".getBytes());
		StringBuffer err = new StringBuffer();
		process.set_stdio(out, err);
		// 100000 bytes is more than a pipe buffer holds, so stderr has to be read while the child
		// runs; if it were not, the child would block and the timeout would end the test.
		assertEquals(0, process.run(true));
		assertEquals(100000, err.length());
	}

	@Test public void wrap_html_leaves_plain_and_html_text()
	{
		assertEquals("", sopc_ui.wrap_html(null, null));
		// Text without tags is returned as is, text with tags gets one html wrapper, and text
		// already in html is not wrapped twice.
		assertEquals("Create New Component...", sopc_ui.wrap_html(null, "Create New Component..."));
		assertEquals("<html><i>x</i></html>", sopc_ui.wrap_html(null, "<i>x</i>"));
		assertEquals("<html>y</html>", sopc_ui.wrap_html(null, "<html>y</html>"));
	}
}
