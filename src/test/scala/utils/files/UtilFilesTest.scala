/*
 * Checks that createFile fails on a missing folder and overwrites an existing file.
 */
package utils.files

import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class UtilFilesTest {

  @Test
  def createFileFailsOnMissingFolderAndReplacesAnExistingFile(): Unit = {
    val folder = Files.createTempDirectory("hype")
    assertFalse(UtilFiles.createFile("input.txt", "content", folder.resolve("missing").toString))
    assertTrue(UtilFiles.createFile("input.txt", "a longer first content", folder.toString))
    assertTrue(UtilFiles.createFile("input.txt", "second", folder.toString))
    // Reading back only "second" shows the shorter second write truncated the longer first
    // content.
    assertEquals("second", new String(Files.readAllBytes(folder.resolve("input.txt")), "UTF-8"))
  }
}
