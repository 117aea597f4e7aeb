package com.obdeto.core.process;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs commands as root through sudo. Subclasses ask the user for the
 * password and report a failed login.
 */
public abstract class ASudoUtil
{
    /**
     * Runs the command through "sudo -S", feeding it the password that
     * getPassword gives. Calls loginError if sudo refused the password.
     * 
     * @return the finished run, or null if the user cancelled
     */
    public ProcessRunner sudo(String[] command) throws IOException
    {
        String password = getPassword();
        if (password == null)
            return null;

        String[] runme = new String[command.length + 4];
        runme[0] = "sudo"; //$NON-NLS-1$
        runme[1] = "-S"; //$NON-NLS-1$
        runme[2] = "-p"; //$NON-NLS-1$
        runme[3] = ""; //$NON-NLS-1$
        System.arraycopy(command, 0, runme, 4, command.length);
        Process p = Runtime.getRuntime().exec(runme);
        OutputStream in = p.getOutputStream();
        in.write((password + "\n").getBytes()); //$NON-NLS-1$
        in.close();
        ProcessRunner runner = new ProcessRunner("sudo", p); //$NON-NLS-1$
        // sudo reads the password once from the closed input, so a wrong one
        // ends the run with its "incorrect password" complaint.
        if (runner.getExitValue() != 0 && runner.getStderr().indexOf("incorrect password") >= 0) //$NON-NLS-1$
            loginError();
        return runner;
    }

    /** Asks for the password; null means the user cancelled */
    protected abstract String getPassword();

    /** Tells the user that sudo refused the password */
    protected abstract void loginError();
}
