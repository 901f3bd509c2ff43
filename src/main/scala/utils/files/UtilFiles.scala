package utils.files

import java.io.{File, PrintWriter}

/**
 * Useful methods to handle files.
 */
object UtilFiles {

  /**
   * Create a new file with content specified.
   * @param fileName with the new file name.
   * @param content to write in the file.
   * @param outputFolder where locate the new file.
   * @return true if file has been created correctly, false otherwise.
   */
  def createFile(fileName: String, content: String, outputFolder: String): Boolean = {
    val writer: Option[PrintWriter] = checkExistFile(fileName, outputFolder)
    writer match {
      case Some(file) => {
        file.write(content)
        file.close()
        true
      }
      case None => {
        false
      }
    }
  }

  /**
   * Check if a file exists in outputFolder.
   * If exist a file with same fileName, then the file is deleted and create new file with same name.
   * @param fileName to create/check if exists.
   * @param outputFolder where locate the file to check.
   * @return a PrintWriter if folder where write new file, exists, None otherwise.
   */
  def checkExistFile(fileName: String, outputFolder: String): Option[PrintWriter] = {
    val fileFolder = new File(outputFolder)

    // None is returned only when the folder is missing or is not a directory.
    if (fileFolder.exists() && fileFolder.isDirectory) {
      val fileToCreate: File = new File(fileFolder.getAbsolutePath + "/" + fileName)
      if (fileToCreate.exists()) {
        fileToCreate.delete()
      }
      // A PrintWriter on a File creates or truncates it and throws FileNotFoundException if it
      // cannot be opened. Such failures surface as exceptions, not None.
      Some(new PrintWriter(fileToCreate))
    } else {
      None
    }
  }
}
