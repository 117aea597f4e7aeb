/*
 * Runs commands in a remote shell over SSH: initExecute() connects, authenticates with a password,
 * requests an 80x24 'ansi' pseudo terminal, starts a shell and hands its stdin, stdout and stderr
 * streams to the inherited Execution fields. The constructor sets skipLogin, and postConnect()
 * reports no login prompt. The static connect helper is also used by SCPDownload.
 */
package com.obdeto.core.comm.core.impl;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.SshEventAdapter;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;
import com.sshtools.j2ssh.transport.TransportProtocol;
import com.sshtools.j2ssh.transport.TransportProtocolState;
import com.obdeto.core.comm.CommPlugin;

import org.eclipse.core.runtime.NullProgressMonitor;

public class SSHExecution extends Execution {
	private SshClient sshClient;

	private class SSHAdapter extends SshEventAdapter {
		@Override
		public void onDisconnect(TransportProtocol transport) {
			// mark the transport state as disconnected
			transport.getState().setValue(TransportProtocolState.DISCONNECTED);
		}
	}

	public SSHExecution(String ipAddress, String userName, String password,
			String destinationFolder) {
		this.ipAddress = ipAddress;
		this.userName = userName;
		this.password = password;
		this.destinationFolder = destinationFolder;
		skipLogin = true;
	}

	static void connect(SshClient client, String ip) throws Exception {
		int colon = ip.lastIndexOf(':');
		try {
			if (colon > 0) {
				String host = ip.substring(0, colon);
				int port = Integer.parseInt(ip.substring(colon + 1));
				client.connect(host, port, new IgnoreHostKeyVerification());
				return;
			}
		} catch (NumberFormatException ex) {
			CommPlugin.getDefault().trace("Illegal port number", ex);
			// fallthru
		}
		client.connect(ip, new IgnoreHostKeyVerification());
	}

	@Override
	protected boolean postConnect() throws Exception {
		// don't attempt to login but always assume we have an
		// open shell at this point
		return false;
	}

	@Override
	public void initExecute() throws Exception {
		progressMonitor.subTask("Connecting via SSH to " + ipAddress+"\n");

		sshClient = new SshClient();
		sshClient.addEventHandler(new SSHAdapter());

		connect(sshClient, ipAddress);

		progressMonitor.subTask("Connected to " + ipAddress+"\n");

		progressMonitor
				.subTask("Authenticating username and password"+"\n");

		PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
		pwd.setUsername(userName);
		pwd.setPassword(password);

		int result = sshClient.authenticate(pwd);

		if (result != AuthenticationProtocolState.COMPLETE) {
			throw new Exception("SSH authentication failed");
		}

		SessionChannelClient session = sshClient.openSessionChannel();

		progressMonitor.subTask("Obtaining pseudo terminal"+"\n");

		// Each step must succeed in order: without the pseudo terminal no shell is started, and
		// the streams are assigned only once the shell is running.
		if (session.requestPseudoTerminal("ansi", 80, 24, 0, 0, "")) {
			if (session.startShell()) {
				outputStream = session.getOutputStream();
				inputStream = session.getInputStream();
				errorStream = session.getStderrInputStream();
			} else {
				throw new Exception("Starting SSH shell failed");
			}
		} else {
			throw new Exception("Obtaining SSH pseudo terminal failed");
		}

	}

	@Override
	protected String getUnexpectedLoginPromptError() {
		return "Encountered unexpected login prompt";
	}

	@Override
	protected String getExpectedLoginPromptError() {
		// assert(false) raises AssertionError only when assertions are enabled; otherwise the
		// generic message is returned.
		assert (false);
		return "An unexpected error has occurred (expected login prompt)";
	}

	@Override
	public void close() throws Exception {
		sshClient.disconnect();
		progressMonitor = new NullProgressMonitor();
		super.close();
	}

}
