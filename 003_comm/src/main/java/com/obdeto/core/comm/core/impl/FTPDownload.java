/*
 * Moves files between the local machine and an FTP server through one FTPClient. initDownload must
 * run first: it connects, logs in, enters destinationFolder and records the server's absolute
 * working directory in absDefaultFolder. download, upload and hasFile resolve relative remote
 * paths against that directory. download stores a local file on the server and creates missing
 * remote folders; upload fetches a remote file, or with recurse a remote directory tree, into a
 * local folder. These calls move the server's working directory and leave it there, and close
 * disconnects and resets the progress monitor.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.CommPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class FTPDownload extends Download {
    private FTPClient ftpClient;
    /**
     * The server's absolute form of destinationFolder after login; null until initDownload reaches
     * that point.
     */
    private String absDefaultFolder;
    
    public FTPDownload(String ipAddress, String userName, String password, String destinationFolder) {
        this.ipAddress = ipAddress;
        this.userName = userName;
        this.password = password;
        this.destinationFolder = destinationFolder;
    }
    
    public void test() throws Exception {
        initDownload();
    }
    
    public void initDownload() throws Exception {
        ftpClient = new FTPClient();
        // Both timeouts come from the download preference, two minutes by default.
        ftpClient.setDataTimeout(CommPlugin.getDownloadTimeout());
        ftpClient.setDefaultTimeout(CommPlugin.getDownloadTimeout());
        // Three work units: connect, login and change directory.
        progressMonitor.beginTask("Checking FTP communication....\n", 3);
        progressMonitor.subTask("Connecting to FTP server at " + ipAddress + "\n");
        ftpClient.connect(ipAddress);
        int reply = ftpClient.getReplyCode();
        // Only a 2xx greeting reply is accepted.
        if (!FTPReply.isPositiveCompletion(reply)) {
            throw new Exception("FTP server refused connection");
        }
        progressMonitor.worked(1);
        if (!ftpClient.isConnected()) {
            throw new Exception("Connection to FTP server failed");
        }
        progressMonitor.subTask("Connected to FTP server\n");            
        progressMonitor.subTask("Login as " + userName+"...\n");            
        if (!ftpClient.login(userName, password)) {
            throw new Exception("Login to FTP server failed");
        }
        progressMonitor.worked(1);
        progressMonitor.subTask("Changing directory to " + destinationFolder+"...\n");            
        if (!ftpClient.changeWorkingDirectory(destinationFolder)) {
            throw new Exception("Change directory to " + destinationFolder + " failed");
        }
        // Recorded after the change of directory, so it holds the server's absolute form of
        // destinationFolder.
        absDefaultFolder = ftpClient.printWorkingDirectory();
        progressMonitor.subTask("FTP communication successful\n\n");            
        progressMonitor.worked(1);
    }
    
    public void close() throws Exception {
        if (ftpClient != null) {
            try {
                // A NullPointerException from disconnect is ignored, and the field is cleared so a
                // second close does nothing.
                ftpClient.disconnect();
            } catch (NullPointerException npe) {
            }
            ftpClient = null;
        }
        // A monitor added earlier gets no further reports after close.
        progressMonitor = new NullProgressMonitor();
    }
    
    /**
     * Sends a local file to the given target directory, creating it if needed.
     */
    public void download(String source, String destination, boolean recurse) throws Exception {
        if (recurse) {
            throw new UnsupportedOperationException("recursive FTP download");
        }
        ftpClient.enterLocalPassiveMode();
        if (!ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE)) {
            throw new Exception("Setting FTP file type to binary failed");
        }
        ftpClient.setSoTimeout(CommPlugin.getDownloadTimeout());
        // A null destination becomes "." and an empty or blank one makes charAt(0) throw. A
        // relative one is joined to absDefaultFolder, e.g. "bin" under "/home/u" becomes
        // "/home/u/bin".
        destination = (destination == null) ? "." : destination.trim();
        if (destination.charAt(0) != '/') {
            destination = absDefaultFolder + '/' + destination;
        }
        if (!ftpClient.changeWorkingDirectory(destination)) {
            // When the folder can't be entered, each segment is entered or created in turn: the
            // first is made absolute and later ones are relative to the folder just entered, e.g.
            // "/home", then "u", then "bin".
            Path path = new Path(destination);
            String currPath = "";
            for (int segmentCount=0; segmentCount<path.segmentCount(); segmentCount++) {
                currPath = path.segment(segmentCount);
                if (segmentCount==0) {
                    currPath = "/" + currPath;
                }
                if (!ftpClient.changeWorkingDirectory(currPath)) {
                    if (!ftpClient.makeDirectory(currPath)) {
                        throw new Exception("Could not create directory " + currPath);                        
                    } else {
                        ftpClient.changeWorkingDirectory(currPath);    
                    }
                }
            }
        }
        // The file is stored in whatever folder is now current on the server.
        download(new File(source));
        progressMonitor.subTask("\n");
    }
    
    private void download(File source) throws Exception {
        InputStream inputStream = new FileInputStream(source);
        progressMonitor.subTask("Downloading " + source.getName());
        try {
            // Stored under the local file's name only, so its local folders don't carry over; the
            // stream is closed even when storing fails.
            if (!ftpClient.storeFile(source.getName(), inputStream)) {
                throw new Exception("Transfering file " + source.getName()+" failed");                
            }
        } finally {
            inputStream.close();
        }
    }
    
    public void upload(String source, String destination, boolean recurse) throws Exception {
        ftpClient.enterLocalPassiveMode();
        if (!ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE)) {
            throw new Exception("Setting FTP file type to binary failed");
        }
        ftpClient.setSoTimeout(CommPlugin.getDownloadTimeout());
        // Resolved in the same way as download's destination; the destination here is a local
        // folder.
        source = (source == null) ? "." : source.trim();
        if (source.charAt(0) != '/') {
            source = absDefaultFolder + '/' + source;
        }
        doUpload(source, new File(destination), recurse);                
    }
    
    private void doUpload(final String source, final File destination, boolean recurse) throws Exception {
        // Last path segment, e.g. "/home/u/logs/a.txt" gives "a.txt".
        String fileName = source.substring(source.lastIndexOf('/')+1);
        // A successful change of directory is what marks the path as a directory; anything else is
        // retrieved as a file.
        if (ftpClient.changeWorkingDirectory(source)) {
            if (!recurse) {
                throw new Exception("Error uploading "+fileName+": is a directory");
            } else {
                File newDir = localFile(destination, fileName);
                newDir.mkdirs();
                // Names are listed while the server is inside source, and each child is then
                // fetched by its absolute path, so the directory changes made by the recursion
                // don't affect the remaining entries.
                String[] nameList = ftpClient.listNames();
                // A null listing leaves the new local folder empty and returns without error.
                if (nameList != null) {
                    for (String name : nameList) {
                        if (name.equals(".") || name.equals("..")) {
                            continue;
                        }
                        doUpload(source + "/" + name, newDir, recurse);
                    }
                    return;
                }
            }
        } else {
            FileOutputStream outputStream = new FileOutputStream(localFile(destination, fileName));
            try {
                if (!ftpClient.retrieveFile(source, outputStream)) {
                    throw new Exception("Error uploading "+fileName+": "+ftpClient.getReplyString());        
                }
            } finally {
                outputStream.close();
            }
        }
    }

    /**
     * Resolves name under base and refuses any result that leaves base after canonicalisation,
     * e.g. base "/tmp/out" with "../x" gives "/tmp/x" and throws. The trailing separator in prefix
     * keeps "/tmp/out2" from passing as inside "/tmp/out", and the name "." equals base and is
     * allowed.
     */
    private static File localFile(File base, String name) throws IOException {
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Error uploading " + name + ": outside of " + base.getPath());
        }
        return target;
    }

    /**
     * A relative parent resolves under the login directory, e.g. "a/b.txt" is looked up in
     * absDefaultFolder + "/a". Only an exact name match counts. The server's working directory is
     * left at the parent; a parent that can't be entered holds no file.
     */
    public boolean hasFile(String file) throws Exception {
        Path path = new Path(file);
        String name = path.lastSegment();
        // A bare name has an empty parent, which resolves to absDefaultFolder plus "/".
        String parent = path.removeLastSegments(1).toString();
        if (!parent.startsWith("/")) {
            parent = absDefaultFolder + "/" + parent;
        }
        if (!ftpClient.changeWorkingDirectory(parent)) {
            return false;
        }
        String[] remoteNameList = ftpClient.listNames(name);
        // A null listing counts as the file being absent.
        if (remoteNameList == null) {
            return false;
        }
        for (String remoteName : remoteNameList) {
            if (remoteName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
