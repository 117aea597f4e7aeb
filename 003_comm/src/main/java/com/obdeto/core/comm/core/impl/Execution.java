/*
 * Base for a text session with a target shell over three streams that a subclass's initExecute
 * assigns. send writes raw text, receive drains whatever is already waiting without blocking, and
 * waitFor polls receive every half second until one of its case-insensitive patterns matches or
 * the execution timeout passes. test chains these steps: connect, detect a login or a prompt, log
 * in if needed, then cd into destinationFolder. close drops the stream references, after which the
 * stream accessors, send and receive throw "Target not connected".
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.CommPlugin;
import com.obdeto.core.comm.core.IExecution;
import com.obdeto.core.comm.expect.Command;
import com.obdeto.core.comm.expect.ExpectString;
import com.obdeto.core.comm.expect.ExpectStrings;
import com.obdeto.core.io.PathEscaper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public abstract class Execution implements IExecution {
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected InputStream errorStream;
    
    protected String ipAddress;

    /**
     * When true, test requires the shell to show a prompt with no login; when false, a login
     * prompt is required.
     */
    protected boolean skipLogin = false;
    protected String userName;
    protected String password;
    protected String destinationFolder;
    protected StringBuffer errorBuffer;

    /**
     * Not null by default; addProgressMonitor replaces it, and waitFor checks it for cancellation
     * on every pass.
     */
    protected IProgressMonitor progressMonitor = new NullProgressMonitor();

    /**
     * Waits for the pattern in the inputStream
     * Times out after CommPlugin.getExecutionTimeout() has elapsed
     * 
     * @param pattern A regular expression pattern
     * @return the matched text
     * @throws Exception If timeout or could not compile pattern
     */
    protected String waitFor(String pattern) throws Exception {
        return waitFor(new String[] { pattern }, CommPlugin.getExecutionTimeout());
    }

    protected String waitFor(String[] pattern) throws Exception {
        return waitFor(pattern, CommPlugin.getExecutionTimeout());
    }

    protected String waitFor(String[] pattern, int timeout) throws Exception {
        // Compiled once per call, so a bad pattern throws before anything is read.
        Pattern[] pats = new Pattern[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            pats[i] = Pattern.compile(pattern[i], Pattern.CASE_INSENSITIVE);
        }
        // Text accumulates across reads, so a pattern split between two chunks still matches.
        StringBuffer buffer = new StringBuffer(100);
        long startTime = System.currentTimeMillis();
        while (true) {
            if (progressMonitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            String s = receive();
            buffer.append(s);
            progressMonitor.subTask(s);
            // Patterns are tried in array order against the whole buffer, so an earlier pattern
            // wins even when a later one matches earlier text. cdToWorkingDir lists its error
            // texts before PROMPT, so an error followed by a fresh prompt is reported as the
            // error.
            for (Pattern pat : pats) {
                Matcher m = pat.matcher(buffer);
                if (m.find()) {
                    // Returns the matched text, not the pattern, e.g. "Password" for the pattern
                    // "password", which is why callers compare with equalsIgnoreCase.
                    return m.group();
                }
            }
            Thread.sleep(500);
            // Checked after the sleep, so the wait can exceed timeout by up to half a second plus
            // a read; with a timeout of 0, one read is still made.
            if (System.currentTimeMillis() - startTime > timeout) {
                break;
            }
        }
        throw new Exception("Timed Out");
    }

    public void test() throws Exception {
        progressMonitor.beginTask("Checking Execution....\n", 1);
        progressMonitor.subTask("Initializing...\n");
        initExecute();
        progressMonitor.subTask("Testing...\n");
        String nextStep;
        // postConnect reports true for a login prompt and false for a shell prompt.
        boolean loginExpected = postConnect();
        // Together with the next check, this requires a login prompt exactly when skipLogin is
        // false.
        if (loginExpected && skipLogin) {
            throw new Exception(getUnexpectedLoginPromptError());
        }
        if (!skipLogin && !loginExpected) { 
            throw new Exception(getExpectedLoginPromptError());
        }  

        if (loginExpected) {
            // Log in
            send(userName);
            send("\n");
            // If the shell prompt comes back instead of a password prompt, no password is sent.
            nextStep = waitFor(new String[] {"password", PROMPT});
            if (nextStep.equalsIgnoreCase("password")) {
                send(password);
                send("\n");
                // A prompt after the password counts as success; only "incorrect" in the output
                // fails the login.
                nextStep = waitFor(new String[] {"incorrect", PROMPT});
                if (nextStep.equalsIgnoreCase("incorrect")) {
                    throw new Exception("login incorrect");
                }
            }
        }
        cdToWorkingDir();
        // The single work unit begun above is reported only after every step has passed.
        progressMonitor.worked(1);
    }

    protected String getUnexpectedLoginPromptError() {
        return "Encountered unexpected login prompt (may need to uncheck skip login)";        
    }

    protected String getExpectedLoginPromptError() {
        return "No login prompt encountered (may need to skip login)";        
    }

    protected boolean postConnect() throws Exception {
        // Matched case-insensitively, so "Login:" also counts; a timeout propagates as an
        // exception.
        String nextStep = waitFor(new String[] { "login", PROMPT });
       return nextStep.equalsIgnoreCase("login");
    }

    protected void cdToWorkingDir() throws Exception {
        send("cd ");
        // Escaped, so a folder with a space or a parenthesis reaches cd as one argument
        send(PathEscaper.shellEscape(destinationFolder));
        send("\n");
        
        String nextStep = waitFor(new String[] {"No such", "can't", "permission", PROMPT});
        // The matched text is upper-cased so "No such", "no such" and "NO SUCH" all reach the
        // first branch; a prompt match falls through as success.
        nextStep = nextStep.toUpperCase();
        if (nextStep.startsWith("NO SUCH") || nextStep.startsWith("CAN'T")) {
            throw new Exception("Can't cd to directory: " + destinationFolder);            
        } else if (nextStep.startsWith("PERMISSION")) {
            throw new Exception("Permission denied: " + destinationFolder);            
        }
    }

    public InputStream getInputStream() throws Exception {
        if (inputStream == null) {
            throw new Exception("Target not connected");
        }
        return inputStream;
    }

    public OutputStream getOutputStream() throws Exception {
        if (outputStream == null) {
            throw new Exception("Target not connected");
        }
        return outputStream;
    }

    public void close() throws Exception {
        // Only the references are cleared; HostExecution overrides this method to end its process.
        inputStream = null;
        errorStream = null;
        outputStream = null;
    }

    /**
     * Describes the same login-and-cd sequence as test, but as data: a first Command that sends
     * nothing and expects "Login", one that sends userName, one that sends the password only when
     * it is non-null and non-empty, and one that sends "cd " plus destinationFolder. That gives
     * four commands with a password and three without.
     */
    protected List getTestCommands() {
        List commandList = new ArrayList();
        List expectStrings;
        Command command;
        ExpectStrings expectedStrings;
        ExpectString expectedString;

        expectStrings = new ArrayList();
        expectedString = new ExpectString("Login", null);
        expectStrings.add(expectedString);
        expectedStrings = new ExpectStrings(expectStrings);
        command = new Command(CommPlugin.getExecutionTimeout(), null, expectedStrings);
        commandList.add(command);

        expectStrings = new ArrayList();
        expectedString = new ExpectString("incorrect", "Login incorrect");
        expectStrings.add(expectedString);
        // With a password, the username step expects "Password"; without one, it expects the shell
        // prompt directly.
        if (password != null && !password.equals("")) {
            expectedString = new ExpectString("Password", null);
            expectStrings.add(expectedString);
        } else {
            expectedString = new ExpectString(PROMPT, null);
            expectStrings.add(expectedString);
        }
        expectedStrings = new ExpectStrings(expectStrings);
        command = new Command(CommPlugin.getExecutionTimeout(), userName, expectedStrings);
        commandList.add(command);

        if (password != null && !password.equals("")) {
            expectStrings = new ArrayList();
            expectedString = new ExpectString("incorrect", "Login incorrect");
            expectStrings.add(expectedString);
            expectedString = new ExpectString(PROMPT, null);
            expectStrings.add(expectedString);
            expectedStrings = new ExpectStrings(expectStrings);
            command = new Command(CommPlugin.getExecutionTimeout(), password, expectedStrings);
            commandList.add(command);
        }

        expectStrings = new ArrayList();
        expectedString = new ExpectString("No such file or directory", "No such file or directory");
        expectStrings.add(expectedString);
        expectedString = new ExpectString(PROMPT, null);
        expectStrings.add(expectedString);
        expectedStrings = new ExpectStrings(expectStrings);
        command = new Command(CommPlugin.getExecutionTimeout(), "cd "+destinationFolder, expectedStrings);
        commandList.add(command);

        return commandList;
    }

    public void addProgressMonitor(IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

	public void send(String command) throws Exception {
		if (outputStream == null) { 
			throw new Exception("Target not connected"); 
		}
		// Uses the platform default charset and adds no line end, so callers send "\n" separately.
		outputStream.write(command.getBytes());
		outputStream.flush();
	}

	public String receive() throws Exception {
		StringBuffer buffer = new StringBuffer();
		if (inputStream == null) {
			throw new Exception("Target not connected");
		}
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		char[] chars = new char[32768];
		// Reads only while ready() reports data, so an empty string comes back when nothing has
		// arrived, rather than blocking.
		while (bufferedReader.ready()) {
			int size = bufferedReader.read(chars);
			buffer.append(chars, 0, size);
		}
		return buffer.toString();
	}

	public InputStream getErrorStream() throws Exception {
		if (errorStream == null) {
			throw new Exception("Target not connected");
		}
		return errorStream;
	}
}
