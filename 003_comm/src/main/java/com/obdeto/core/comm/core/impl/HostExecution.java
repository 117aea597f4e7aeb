/*
 * Runs a local interactive shell and wires its streams into the fields that Execution reads and
 * writes, so send, receive and waitFor talk to that shell. The constructor starts the shell at
 * once; each further initExecute call starts another shell and replaces process and the streams.
 * getExecutionCommands builds a cd, make-executable, run and exit sequence as Command data, and
 * close destroys the process.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.expect.Command;
import com.obdeto.core.comm.expect.ExpectString;
import com.obdeto.core.comm.expect.ExpectStrings;
import com.obdeto.core.io.PathEscaper;

import java.util.ArrayList;
import java.util.List;

public class HostExecution extends Execution {

    Process process;

    public HostExecution() throws Exception {
        initExecute();
    }

    public void initExecute() throws Exception {
        // -i makes sh print prompts for PROMPT to match, and 2>&1 merges its error output into the
        // input stream that receive reads.
        final String[] SHELL = { "bash", "-c", "sh -i 2>&1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        process = Runtime.getRuntime().exec(SHELL);
        inputStream = process.getInputStream();
        outputStream = process.getOutputStream();
        errorStream = process.getErrorStream();
    }

    protected List getExecutionCommands(String directory, String file, String timeout) {
        List commandList = new ArrayList();
        List expectStrings;
        Command command;
        ExpectStrings expectedStrings;
        ExpectString expectedString;

        expectStrings = new ArrayList();
        expectedString = new ExpectString("No such file or directory", "No such file or directory");
        expectStrings.add(expectedString);
        expectedString = new ExpectString(PROMPT, null);
        expectStrings.add(expectedString);
        expectedStrings = new ExpectStrings(expectStrings);
        // cd and chmod each get 5000; the run step gets timeout times 1000, e.g. "30" gives 30000,
        // and a non-numeric timeout throws NumberFormatException here.
        command = new Command(5000, "cd "+PathEscaper.shellEscape(directory), expectedStrings);
        commandList.add(command);

        expectStrings = new ArrayList();
        expectedString = new ExpectString("No such file or directory", "No such file or directory");
        expectStrings.add(expectedString);
        expectedString = new ExpectString(PROMPT, null);
        expectStrings.add(expectedString);
        expectedStrings = new ExpectStrings(expectStrings);
        // Marks every entry under the new directory executable, recursively, before file is run.
        command = new Command(5000, "chmod -R +x *", expectedStrings);
        commandList.add(command);

        expectStrings = new ArrayList();
        expectedString = new ExpectString("command not found", "Command not found");
        expectStrings.add(expectedString);
        expectedString = new ExpectString(PROMPT, null);
        expectStrings.add(expectedString);
        expectedStrings = new ExpectStrings(expectStrings);
        command = new Command(Integer.parseInt(timeout)*1000, "./"+file, expectedStrings);
        commandList.add(command);

        // exit carries no expectations and ends the shell after the run.
        command = new Command(10, "exit", null);
        commandList.add(command);

        return commandList;
    }

    public void close() throws Exception {
        if (process != null) {
            process.destroy();
        }
    }
}
