/*
 * Moves files between this machine and a remote host with SCP over an SSH session. initDownload()
 * connects through SSHExecution.connect, authenticates with the stored user name and password and
 * opens the ScpClient that download, upload and hasFile all use, so it must run before them;
 * close() disconnects. test() is just that open followed by close. Relative remote paths are
 * resolved against destinationFolder.
 */
package com.obdeto.core.comm.core.impl;

import com.sshtools.j2ssh.ScpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.SshEventAdapter;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.transport.TransportProtocol;
import com.sshtools.j2ssh.transport.TransportProtocolState;
import com.obdeto.core.comm.CommPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.NullProgressMonitor;

public class SCPDownload extends Download {
	private SshClient sshClient;
	private ScpClient scpClient;

	private class SSHAdapter extends SshEventAdapter {
		@Override
		public void onDisconnect(TransportProtocol transport) {
			// mark the transport state as disconnected
			transport.getState().setValue(TransportProtocolState.DISCONNECTED);
		}
	}

	public SCPDownload(String ipAddress, String userName, String password,
			String destinationFolder) {
		this.ipAddress = ipAddress;
		this.userName = userName;
		this.password = password;
		this.destinationFolder = destinationFolder;
	}

	@Override
	public void test() throws Exception {
		try {
			initDownload();
		} finally {
			close();
		}
	}

	@Override
	public void initDownload() throws Exception {
		progressMonitor.beginTask(
				"Checking SCP communication..."+"\n", 3);

		progressMonitor.subTask("Connecting via SCP to "+ipAddress+"\n");

		sshClient = new SshClient();
		sshClient.addEventHandler(new SSHAdapter());
		sshClient.setSocketTimeout(CommPlugin.getDownloadTimeout());

		SSHExecution.connect(sshClient, ipAddress);

		progressMonitor.subTask("Connected to " + ipAddress+"\n");
		progressMonitor.worked(1);

		PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
		pwd.setUsername(userName);
		pwd.setPassword(password);
		progressMonitor
				.subTask("Authenticating username and password"+"\n");
		int result = sshClient.authenticate(pwd);

		if (result != AuthenticationProtocolState.COMPLETE) {
			throw new Exception("SCP authentication failed");
		}

		progressMonitor.subTask("SCP connection succesful"+"\n\n");
		progressMonitor.worked(3);
		// scpClient is assigned only after authentication succeeds; on failure the exception above
		// leaves it at its earlier value.
		scpClient = sshClient.openScpClient();
	}

	@Override
	public void close() throws Exception {
		if (sshClient != null) {
			sshClient.disconnect();
			sshClient = null;
		}
		progressMonitor = new NullProgressMonitor();
	}

	@Override
	public void download(String src, String destDir, boolean recursive)
			throws Exception {
		if (destDir.charAt(0) != '/') {
			destDir = destinationFolder + "/" + destDir;
		}

		// Appending '/.' makes the target name the directory itself: destDir 'bin' with
		// destinationFolder '/home/u' becomes '/home/u/bin/.', and put sends the local src into
		// it.
		destDir = destDir + "/.";
		scpClient.put(src, destDir, recursive);
		progressMonitor.subTask("Downloading "+src);
	}

	@Override
	public void upload(String src, String destDirStr, boolean recursive) throws Exception {
		File destDir = new File(destDirStr);
		// The result of mkdirs is not used because it is false for a directory that already
		// exists; existence and type are checked afterwards instead.
		destDir.mkdirs();
		if (!destDir.exists()) {
			throw new Exception("Could not create directory: "+destDirStr);
		}
		if (!destDir.isDirectory()) {
			throw new Exception("Not a directory: "+destDirStr);
		}
		if (src.charAt(0) != '/') {
			src = destinationFolder + "/" + src;
		}		
		this.scpClient.get(destDirStr, src, recursive);
	}
	
	@Override
	public boolean hasFile(String filePath) throws Exception {
		if (filePath.charAt(0) != '/') {
			filePath = destinationFolder + "/" + filePath;
		}
		try {
			// Existence is probed by opening a remote read stream and closing it at once; an
			// IOException whose message mentions "No such file" or "not a regular file" yields
			// false, and any other is rethrown.
			InputStream is = scpClient.get(filePath);
			is.close();
		} catch (IOException ex) {
			if (ex.getMessage().contains("No such file") || ex.getMessage().contains("not a regular file"))
				return false;
			throw ex;
		}
		return true;
	}

}
