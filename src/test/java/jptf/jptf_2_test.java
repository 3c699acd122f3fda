/*
 * Checks that jptf_2 parses text into a tree with path lookups, writes it back in a readable
 * layout and reads it again to the same tree, and rejects a section left open.
 */
package jptf;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class jptf_2_test
{
	/**
	 * Covers a comment, an empty value, escaped quotes, a section whose data holds '/', and quoted
	 * section data with braces.
	 */
	static final String TEXT =
		"# a system\n"
		+ "SYSTEM my_system\n{\n"
		+ "   MODULE cpu { class = \"test_cpu\"; empty = \"\"; note = \"say \\\"hi\\\"\"; # comment\n"
		+ "      SLAVE s1 { SYSTEM_BUILDER_INFO { MASTERED_BY cpu/data_master { priority = \"2\"; } } }\n"
		+ "   }\n"
		+ "   MODULE ram { class = \"onchip_memory\"; NOTE \"two {words}\" { } }\n"
		+ "}\n";

	@Test public void read_change_write_and_read_again_gives_the_same_tree() throws Exception
	{
		jptf_2 root = new jptf_2();
		root.read(new java.io.StringReader(TEXT));
		assertEquals("", root.get_data_by_path("SYSTEM/MODULE cpu/empty"));
		assertEquals("say \"hi\"", root.get_data_by_path("SYSTEM/MODULE cpu/note"));
		assertEquals("cpu/data_master", root.get_child_by_path("SYSTEM/MODULE cpu/SLAVE s1/SYSTEM_BUILDER_INFO/MASTERED_BY").get_data());

		// This path's SYSTEM_BUILDER_INFO under ram is not in TEXT; the later read shows
		// add_child_data created it.
		root.add_child_data("SYSTEM/MODULE ram/SYSTEM_BUILDER_INFO/Is_Enabled", "0");
		File file = File.createTempFile("jptf", ".ptf");
		root.write(file.getPath());
		jptf_2 again = new jptf_2();
		again.read(file.getPath());
		assertEquals(root.to_ptf_string(), again.to_ptf_string());
		assertEquals("0", again.get_data_by_path("SYSTEM/MODULE ram/SYSTEM_BUILDER_INFO/Is_Enabled"));
		// The written file puts a section's name on its own line, braces below it and three spaces
		// per level.
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\n   MODULE cpu\n   {\n      class = \"test_cpu\";\n"));
	}

	@Test public void paths_by_name_and_by_name_and_data() throws Exception
	{
		jptf_2 root = new jptf_2();
		root.read(new java.io.StringReader(TEXT));
		// A path step with no data matches the first section of that name; a missing section gives
		// a null child and "" data.
		assertEquals("test_cpu", root.get_data_by_path("SYSTEM/MODULE/class"));
		assertEquals("onchip_memory", root.get_data_by_path("SYSTEM/MODULE ram/class"));
		assertNull(root.get_child_by_path("SYSTEM/MODULE uart"));
		assertEquals("", root.get_data_by_path("SYSTEM/MODULE uart/class"));
	}

	@Test(expected = java.io.IOException.class) public void an_unclosed_section_is_an_error() throws Exception
	{
		// The outer section lacks its closing brace, so reading must throw IOException.
		new jptf_2().read(new java.io.StringReader("SYSTEM s { MODULE m { class = \"x\"; }"));
	}
}
