/*
 * Maps remote-file-system transfers onto plain local file copies under a mounted root: rfsBase is
 * that root and rfsFolder a working folder inside it. Paths beginning with '/' resolve against
 * rfsBase and other paths resolve against rfsFolder, a rule that download, upload and hasFile
 * share. test() validates both directories before use, initDownload() opens nothing, and close()
 * only detaches the progress monitor.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.io.FileIOUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class NFSDownload extends Download {
	private String rfsBase;
	private String rfsFolder;

	public NFSDownload(String rfsBase, String rfsFolder) {
		this.rfsBase = rfsBase;
		this.rfsFolder = rfsFolder;
	}

	@Override
	public void test() throws Exception {
		progressMonitor.beginTask("Checking NFS connection....\n",
				1);
		File rfsBaseFolder = new File(rfsBase);
		String[] files = rfsBaseFolder.list();
		if (files == null || files.length == 0)
			throw new Exception("Not a valid RFS base directory");
		List<String> listOfFiles = Arrays.asList(rfsBaseFolder.list());
		// The root counts as valid only if its listing is non-empty and contains all four of bin,
		// etc, lib and sbin; a missing entry fails with the same message as an empty or unlistable
		// directory.
		if (!listOfFiles.contains("bin") || !listOfFiles.contains("etc")
				|| !listOfFiles.contains("lib")
				|| !listOfFiles.contains("sbin"))
			throw new Exception("Not a valid RFS base directory");
		// Path compares whole segments, so rfsFolder '/srv/rfs/home' passes for rfsBase '/srv/rfs'
		// while '/srv/rfsx' does not.
		if (!new Path(rfsBase).isPrefixOf(new Path(rfsFolder))) {
			throw new Exception(
					"Destination directory should be a sub-folder of the selected RFS Base directory");
		}
		File file = new File(rfsFolder);
		if (!file.exists()) {
			throw new Exception("RFS folder does not exist");
		}
		if (!file.canRead() || !file.canWrite()) {
			throw new Exception("Cannot access RFS folder");
		}
		progressMonitor.subTask("NFS download check successful"+"\n\n");
		progressMonitor.worked(1);
	}

	@Override
	public void initDownload() throws Exception {
		
	}

	@Override
	public void close() throws Exception {
		progressMonitor = new NullProgressMonitor();
	}

	@Override
	public void download(String src, String destDirStr, boolean recursive)
			throws Exception {
		if (recursive)
			throw new UnsupportedOperationException("recursive NFS download");
		File destinationDir;
		// A leading '/' is kept as a child of rfsBase, so destDirStr '/usr/bin' with rfsBase
		// '/srv/rfs' gives '/srv/rfs/usr/bin'; an empty destDirStr throws
		// StringIndexOutOfBoundsException here.
		if (destDirStr.charAt(0) == '/') {
			destinationDir = new File(rfsBase, destDirStr);
		} else {
			destinationDir = new File(rfsFolder, destDirStr);
		}
		if (!destinationDir.exists()) {
			boolean success = destinationDir.mkdirs();
			if (!success) {
				throw new Exception("Cannot create directory: "+destDirStr);
			}
		}
		File srcFile = new File(src);
		FileIOUtil.copyFile(srcFile, new File(destinationDir, srcFile.getName()), true);
		progressMonitor.worked(1);
	}
	
	@Override
	public void upload(String src, String destDirStr, boolean recursive) throws Exception {
		File srcFile;
		if (src.charAt(0) == '/') {
			srcFile = new File(rfsBase, src);
		} else {
			srcFile = new File(rfsFolder, src);
		}
		
		File destinationDir = new File(destDirStr);
		if (!destinationDir.exists()) {
			boolean success = destinationDir.mkdirs();
			if (!success) {
				throw new Exception("Cannot create directory: "+destDirStr);
			}
		}
				
		// A missing source matches neither branch and ends in the last exception; directories are
		// copied whole only when recursive is set.
		if (srcFile.isFile()) {
			FileIOUtil.copyFile(srcFile, new File(destinationDir, srcFile.getName()), true);
		} else if (srcFile.isDirectory()) {
			if (!recursive)
				throw new Exception("Error uploading "+src+": is a directory");
			FileIOUtil.copyDirectory(srcFile, new File(destinationDir, srcFile.getName()), true);
		} else {
			throw new Exception("Error uploading: "+src+": not file or directory");
		}
	}

	@Override
	public boolean hasFile(String filePath) throws Exception {
		File srcFile;
		if (filePath.charAt(0) == '/') {
			srcFile = new File(rfsBase, filePath);
		} else {
			srcFile = new File(rfsFolder, filePath);
		}
		return srcFile.isFile();
	}
}
