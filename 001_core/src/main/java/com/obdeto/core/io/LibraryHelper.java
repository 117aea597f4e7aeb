package com.obdeto.core.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;

/**
  * Uses the ELF reader from Eclipse CDT
  * to read the requires and provides library names
  * out of a unix library file.
  */
public class LibraryHelper {

  // all the library names provided by the scanned resources
  private Set provides = new TreeSet();
  // a list of all the libraries required by resources
  private Set requires = new TreeSet();

  // these map resource names to required or provided lib names
  private Map providesByResource = new TreeMap();
  /**
   * Both maps are keyed by File.getAbsolutePath() and hold String arrays. Lookups must use the
   * same absolute form.
   */
  private Map requiresByResource = new TreeMap();

  /** clear the stored provisions and requirements */
  public void reset() {
    // Results accumulate across scans until reset. The sets are TreeSets, so the names returned
    // are sorted and without duplicates.
    provides.clear();
    providesByResource.clear();

    requires.clear();
    requiresByResource.clear();
  }

  public void scanDirectory(File dir) {
    this.scanDirectory(dir, null);
  }

  /**
    * Scan directory and all sub directories and record requires
    * and provisions. The specified directory
    * must be absolute and valid 
    * @param dir the absolute directory name to scan
    * @param filter file filter applied to each resource in the directory
    */
  public void scanDirectory(File dir, FileFilter filter) {
    doDirScan(dir, filter);
  }

  /**
    * Scan a single resource (file) and record
    * the requires and provides values. The
    * specified file must be a valid, absolute file.
    * @param file A file representation of an absolute file name
    */
  public void scanFile(File file) {
    doFileScan(file);
  }

  /** the set of values for all the provides from across all
      the resources that have been scanned */
  public String [] getProvides() {
    String result[] = new String[provides.size()];
    result = (String []) provides.toArray(result);
    return result;
  }

  /** the provides for a particular file */
  public String [] getProvides(String absPath) {
    // Null for a path that was never scanned, is not ELF, or has no provided name. Otherwise this
    // is a one-element array.
    return (String[]) providesByResource.get(absPath);
  }

  /** the set of values for all the requires from across all
      the resources that have been scanned */
  public String [] getRequires() {
    String result[] = new String[requires.size()];
    result = (String []) requires.toArray(result);
    return result;
  }

  /** the requires for a specific resource */
  public String [] getRequires(String absPath) {
    // Null for a path that was never scanned or is not ELF. An ELF file with no dependencies maps
    // to an empty array.
    return (String[]) requiresByResource.get(absPath);
  }
 
  /** read provides and requires of an elf resource */
  private void doFileScan(File file) {

    // Checked only when assertions are enabled.
    assert file.isFile();

    try {
      String path = file.getAbsolutePath();

      ElfHelper helper = new ElfHelper(path);
      
      try {
        // we need two things, the linkage name that we provide
        // and the linkage names that we require
        String soName = helper.getSoname();

        // if no SONAME and the file is a shared library,
        // silently accept file name as lib name
        if (("".equals(soName) || soName == null) &&
            helper.getElf().getAttributes().getType() == Elf.Attribute.ELF_TYPE_SHLIB)
          soName = file.getName();
        
        if (soName != null && !"".equals(soName))
        {
          provides.add(soName);
          providesByResource.put(path, new String[]{soName});
        }

        // add all dependencies
        Elf.Dynamic[] needed = helper.getNeeded();
        
        String requiresList[] = new String[needed.length];
        for (int i = 0; i < needed.length; i++) {
          String required = needed[i].toString();
          requires.add(required);
          requiresList[i] = required;
        }
        
        requiresByResource.put(path, requiresList);
      }
      finally {
        // Released even when reading the dynamic section fails.
        helper.dispose();
      }
    }
    catch (IOException e) {
      // silently ignore non ELF files
    }
  }

  /** recurse through subdirectories */
  private void doDirScan(File dir, FileFilter filter) {
    assert dir.isDirectory();

    // The filter also applies to directories, so a rejected directory skips its whole subtree. A
    // null filter accepts everything. listFiles returns null on an I/O error, and that directory
    // is then skipped.
    File contents[] = dir.listFiles(filter);
    if (contents != null)
    {
      for (int i = 0; i < contents.length; i++) {
        // A linked directory is not entered, as it may lead back to an ancestor
        if (contents[i].isDirectory() && !Files.isSymbolicLink(contents[i].toPath())) {
          doDirScan(contents[i], filter);
        }
        else if (contents[i].isFile()) {
          doFileScan(contents[i]);
        }
      }
    }
  }

	
}
