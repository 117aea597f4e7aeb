/*
 * Runs commands over a Telnet connection. initExecute() connects to ipAddress, fails if the client
 * reports no connection, and exposes the client's input and output streams to the inherited
 * Execution fields. close() disconnects and detaches the progress monitor.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.CommPlugin;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.eclipse.core.runtime.NullProgressMonitor;

public class TelnetExecution extends Execution {
	private TelnetClient telnetClient;

	public TelnetExecution(String ipAddress, String userName, String password,
			String destinationFolder, boolean skipLogin) {
		this.ipAddress = ipAddress;
		this.userName = userName;
		this.password = password;
		this.destinationFolder = destinationFolder;
		this.skipLogin = skipLogin;
	}

	@Override
	public void initExecute() throws Exception {
		telnetClient = new TelnetClient();
		telnetClient.addOptionHandler(new EchoOptionHandler(false, true,
				false, false));
		telnetClient.setDefaultTimeout(CommPlugin.getExecutionTimeout());
		progressMonitor.subTask("Connecting via Telnet to " + ipAddress+"\n");
		telnetClient.connect(ipAddress);
		progressMonitor.worked(1);

		if (!telnetClient.isConnected()) {
			throw new Exception("Telnet connection to "+ipAddress+" failed");
		}
		// Set only after connect because commons-net applies this read timeout to the open socket;
		// 3600000 ms lets a read wait up to one hour.
		telnetClient.setSoTimeout(3600000);

		progressMonitor.subTask("Connecting to " + ipAddress+"\n");
		

		inputStream = telnetClient.getInputStream();
		outputStream = telnetClient.getOutputStream();

	}

	@Override
	public void close() throws Exception {
		// The catch covers close() running before initExecute(), while telnetClient is still null,
		// so super.close() still runs.
		try {
			telnetClient.disconnect();
		} catch (NullPointerException ex) {
			// ignore
		}
		progressMonitor = new NullProgressMonitor();
		super.close();
	}

}
