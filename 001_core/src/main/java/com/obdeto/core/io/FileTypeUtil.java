/*
 * Classifies a file by running the external file command in brief mode, following symbolic links,
 * and searching its description for a keyword: text, executable, compressed, archive or data.
 * Every predicate runs the command again, and isExecutable runs it twice because it checks isText
 * first. If the command cannot be run, the description becomes "other", which contains none of the
 * keywords, so every predicate then returns false. Matching is a case-sensitive substring search,
 * so "ASCII text" counts as text but "Text" would not.
 */
package com.obdeto.core.io;

import java.io.File;
import java.io.InputStream;

public class FileTypeUtil{

  private static final String TEXT_FILE = "text";
  private static final String ARCHIVE_FILE = "archive";
  private static final String COMPRESSED_FILE = "compressed";
  private static final String EXECUTABLE_FILE = "executable";
  private static final String OTHER_FILE = "other";
  private static final String DATA_FILE = "data";

  /** Runs the "file" command on the path and returns its description
   *  of the file type
   */
  private static String getFileType(String fileAbsolutePath) throws Exception{
    Process process = Runtime.getRuntime().exec(new String[]{"file", "-b", "-L", fileAbsolutePath});
    InputStream inputStream = process.getInputStream();
     
    process.waitFor();
    // The byte count is what the pipe holds once the command has exited; the array is sized to it
    // and filled by a single read.
    int fileTypeLength = inputStream.available(); 
     
    byte[] bytes = new byte[fileTypeLength];
    inputStream.read(bytes);
    // Closes the process's pipes
    process.destroy();
    // Decoded with the platform default charset and not trimmed, which is harmless because callers
    // only search it with indexOf.
    return new String(bytes);
  }

  public static String getFileType(File file){

    String fileType = "";
    try {
      fileType = FileTypeUtil.getFileType(file.getAbsolutePath());
    }
    catch (Exception e){
      // Any failure, including an interrupted wait, is reported as "other".
      fileType = OTHER_FILE;
    }

    return fileType;
  }

   public static boolean isExecutable(File file){
     // A description that mentions both text and executable is treated as not executable, because
     // the text check wins.
     if (FileTypeUtil.isText(file)){
       return false;
     }
     else {
       String fileType = FileTypeUtil.getFileType(file);
       if (fileType.indexOf(EXECUTABLE_FILE) >= 0){
         return true;
       }
       else {
         return false;
       }
     }
   }

   public static boolean isExecutable(String file){
     return isExecutable(new File(file));
   }

   public static boolean isCompressed(File file){
     String fileType = FileTypeUtil.getFileType(file);
     if (fileType.indexOf(COMPRESSED_FILE) >= 0){
       return true;
     }
     else {
       return false;
     }
   }

  public static boolean isCompressed(String file){
     return isCompressed(new File(file));
   }

   public static boolean isText(File file){
     String fileType = FileTypeUtil.getFileType(file);
     if (fileType.indexOf(TEXT_FILE) >= 0){
       return true;
     }
     else {
       return false;
     }
   }

   public static boolean isText(String file){
     return isText(new File(file));
   }

   public static boolean isArchive(File file){
     String fileType = FileTypeUtil.getFileType(file);
     if (fileType.indexOf(ARCHIVE_FILE) >= 0){
       return true;
     }
     else {
       return false;
     }
   }

   public static boolean isArchive(String file){
     return isArchive(new File(file));
   }

   public static boolean isData(File file){
     String fileType = FileTypeUtil.getFileType(file);
     if (fileType.indexOf(DATA_FILE) >= 0){
       return true;
     }
     else {
       return false;
     }
   }

   public static boolean isData(String file){
     return isData(new File(file));
   }


  /**
    * Check to see if this file is from the future, i.e. its
    * modification time is later than the current time
    */
  public static boolean isFileFromFuture(String fileName) {

    File file = new File(fileName);
    // lastModified gives 0 for a missing file, so a missing file is never reported as from the
    // future.
    long modifiedTime = file.lastModified();
    long systemTime = System.currentTimeMillis();

    if (modifiedTime > systemTime) {
      return true;
    }

    return false;
  }




}
