package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.CommPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class SerialExecution extends Execution {
	private String portAddress;
	private String baudRate;
	private Process serialProcess;

	public SerialExecution(String portAddress, String baudRate,
			String userName, String password, String workingDirectory,
			boolean skipLogin) {
		this.userName = userName;
		this.password = password;
		this.portAddress = portAddress;
		this.baudRate = baudRate;
		this.destinationFolder = workingDirectory;
		this.skipLogin = skipLogin;
	}

	@Override
	public void initExecute() throws Exception {
		String command = getTinyComCommand();

		String[] commands = new String[4];
		commands[0] = command;
		commands[1] = "-n";
		commands[2] = "-b" + baudRate;
		commands[3] = portAddress;

		// first kill previous processes in case they are still around
		killAllTinyCom();

		// start the tiny com utility
		try {
			serialProcess = Runtime.getRuntime().exec(commands);
		} catch (IOException e) {
			// the command may need to be made executable first
			File file = new File(command);
			if (!file.canExecute()) {
				file.setExecutable(true);
			}
			serialProcess = Runtime.getRuntime().exec(commands);
		}

		// setup streams for interacting over the serial port
		inputStream = serialProcess.getInputStream();
		outputStream = serialProcess.getOutputStream();
		errorStream = serialProcess.getErrorStream();

		// wait for process to start
		Thread.sleep(100);
		try {
			serialProcess.exitValue();

			// process has already exited, report its error output
			byte[] buffer = new byte[1024];
			int count;
			while ((count = errorStream.read(buffer)) >= 0) {
				progressMonitor.subTask(new String(buffer, 0, count));
			}
			throw new Exception("Serial communication program " + command + " has exited");
		} catch (IllegalThreadStateException ex) {
			// process is still running
		}
	}

	@Override
	protected boolean postConnect() throws Exception {
		// try to cancel out what is going on
		send("\003\003\003");
		Thread.sleep(100);
		send("\n");

		// try to get the login prompt
		boolean atLogin = false;
		for (int i = 0; i < 10; i++) {
			atLogin = super.postConnect();
			if (skipLogin)
				break;
			if (atLogin)
				break;
			send("exit\n");
			Thread.sleep(100);
			send("\n");
		}

		return atLogin;
	}

	private void killAllTinyCom() throws Exception {
		Runtime.getRuntime()
				.exec(new String[] { "killall", "-9", "tinycom" }).waitFor();
	}

	@Override
	public void close() throws Exception {
		killAllTinyCom();
		if (serialProcess != null)
			serialProcess.destroy();
		progressMonitor = new NullProgressMonitor();
		super.close();
	}

	private String getTinyComCommand() {
		return CommPlugin.getDefault().getLocalPath("os" + File.separator
				+ Platform.getOS() + File.separator + Platform.getOSArch()
				+ File.separator + "tinycom");
	}
}
