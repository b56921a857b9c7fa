/*
 * Checks FileUtils.generateUniqueFile in a fresh temporary folder, and checks that
 * FileUtils.TMP_DIR is the JVM's java.io.tmpdir with a trailing separator.
 */
package org.elteto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatesANameThatIsFree() throws Exception {
		// The directory ends with a separator because the expected path is the plain concatenation
		// of directory, name and suffix.
		String directory = folder.getRoot().getPath() + File.separator;
		// A null name with a blank suffix gives a random UUID name ending in .tmp.
		assertTrue(FileUtils.generateUniqueFile(directory, null, " ").getName()
				.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.tmp"));
		File first = FileUtils.generateUniqueFile(directory, "result", ".pdf");
		assertEquals(directory + "result.pdf", first.getPath());
		assertTrue(first.createNewFile());
		// Once result.pdf exists the next call counts up to result_1.pdf, and after that is
		// created, to result_2.pdf; creating each file is what moves the next call on.
		File second = FileUtils.generateUniqueFile(directory, "result", ".pdf");
		assertEquals("result_1.pdf", second.getName());
		assertTrue(second.createNewFile());
		assertEquals("result_2.pdf", FileUtils.generateUniqueFile(directory, "result", ".pdf").getName());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesABlankDirectory() {
		FileUtils.generateUniqueFile("  ", "result", ".pdf");
	}

	@Test
	public void tmpDirIsTheJvmsEndingWithTheSeparator() {
		String jvmTmpDir = new File(System.getProperty("java.io.tmpdir")).getPath();
		assertEquals(jvmTmpDir + File.separator, FileUtils.TMP_DIR);
	}
}
