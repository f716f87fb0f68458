package ZenreBex.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * Помощники массивов, векторов и файлов.
 */
public class ArraysToolkitTest {

	@Test
	public void sortedInsertionKeepsOrderWithoutDuplicates() {
		// addSorted accepts null and makes the vector; with true the second "петя" is not added,
		// so four inserts leave three sorted names.
		Vector v = ArraysToolkit.addSorted(null, "петя", true);
		v = ArraysToolkit.addSorted(v, "аня", true);
		v = ArraysToolkit.addSorted(v, "петя", true);
		v = ArraysToolkit.addSorted(v, "вася", true);
		assertEquals("[аня, вася, петя]", v.toString());
	}

	@Test
	public void deleteElementAtFirstMiddleAndLast() {
		Object[] old = {"a", "b", "c", "d"};
		// The same destination array is reused; each call fills all three slots, so no earlier
		// result can leak into the next check.
		Object[] shorter = new Object[3];
		ArraysToolkit.deleteElement(old, shorter, 0);
		assertArrayEquals(new Object[]{"b", "c", "d"}, shorter);
		ArraysToolkit.deleteElement(old, shorter, 2);
		assertArrayEquals(new Object[]{"a", "b", "d"}, shorter);
		// Index 3 is the last element; only the first three are copied.
		ArraysToolkit.deleteElement(old, shorter, 3);
		assertArrayEquals(new Object[]{"a", "b", "c"}, shorter);
	}

	@Test
	public void folderTreeIsCopied() throws Exception {
		File top = Files.createTempDirectory("copy").toFile();
		File source = new File(top, "исходная");
		new File(source, "вложенная").mkdirs();
		Files.write(new File(source, "вложенная/файл.txt").toPath(), "содержимое".getBytes("UTF-8"));
		File destination = new File(top, "копия");
		assertTrue(FileIO.copyLocalFiles(destination, source));
		assertEquals("содержимое", new String(Files.readAllBytes(new File(destination, "вложенная/файл.txt").toPath()), "UTF-8"));
	}

	@Test
	public void copyingFolderIntoItselfIsRefusedAndIntoItsParentIsDone() throws Exception {
		File source = Files.createTempDirectory("self").toFile();
		// Copying a folder onto itself or into a folder inside it must be refused.
		assertFalse(FileIO.copyLocalFiles(source, source));
		assertFalse(FileIO.copyLocalFiles(new File(source, "копия"), source));
		File inner = new File(source, "вложенная");
		inner.mkdir();
		Files.write(new File(inner, "файл.txt").toPath(), "данные".getBytes("UTF-8"));
		// The other direction, child into parent, is allowed and puts the child's files directly
		// in the parent.
		assertTrue(FileIO.copyLocalFiles(source, inner));
		assertTrue(new File(source, "файл.txt").isFile());
	}
}
