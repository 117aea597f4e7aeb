package com.obdeto.core.sdk.internal;

import com.obdeto.core.io.PathConverter;
import com.obdeto.core.io.UnixFileUtil;
import com.obdeto.core.sdk.SdkPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.eclipse.cdt.internal.core.ProcessClosure;
import org.eclipse.cdt.utils.spawner.ProcessFactory;

/**
 * <p>
 * Asks GDB for its solib-absolute-prefix and, if it differs from the
 * toolchain directory, links that prefix to the toolchain directory.
 *
 */
public class GDBLinkCreator {

    /**
     * <p>
     * Runs the given GDB in MI mode, sends '-gdb-show solib-absolute-prefix' and
     * 'quit', and reads the prefix from the "^done,value=" output line.
     * If a prefix was reported and it differs from the Unix path of the
     * toolchain directory, a link from the toolchain directory to that
     * prefix is created.  If the values match, then this method does nothing.
     * </p>
     * @param tcPath The toolchain directory
     * @param gdbPath The GDB program that is associated with the toolchain;
     * ".exe" is appended if the file does not exist as given
     */
    public static void linkToBuildDirName(
            File tcPath,
            File gdbPath) {

        try {

            // A name given without ".exe" still resolves where the executable carries that
            // extension.
            if ( !gdbPath.exists() ) {
                gdbPath = new File( gdbPath.toString() + ".exe" ); //$NON-NLS-1$
            }

            if ( !gdbPath.exists() || !gdbPath.isFile() ) {
                throw new FileNotFoundException( gdbPath.toString() );
            }

            // These checks run before any process is spawned. Their FileNotFoundException is
            // logged by the outer catch and never reaches the caller.
            if ( !tcPath.isDirectory() ) throw new FileNotFoundException( tcPath.toString() );

            // -nw and -q suppress windows and the banner. "-i mi1" selects the machine interface,
            // so the answer arrives as a "^done,value=" record.
            String[] command = new String[ 5 ];
            command[ 0 ] = gdbPath.toString();
            command[ 1 ] = "-nw"; //$NON-NLS-1$
            command[ 2 ] = "-q"; //$NON-NLS-1$
            command[ 3 ] = "-i"; //$NON-NLS-1$
            command[ 4 ] = "mi1"; //$NON-NLS-1$

            ProcessFactory pf = ProcessFactory.getFactory();
            // GDB runs with an empty environment, and its working directory is the GDB directory.
            Process p = pf.exec(
                    command,
                    new String[0],
                    gdbPath.getParentFile() );

            OutputStream stdin = p.getOutputStream();
            ByteArrayOutputStream stdout = new ByteArrayOutputStream();
            ByteArrayOutputStream stderr = new ByteArrayOutputStream();

            ProcessClosure pc = new ProcessClosure(
                    p,
                    stdout,
                    stderr );

            // Both commands are written before runBlocking. "quit" makes GDB exit, which lets
            // runBlocking return.
            stdin.write( "-gdb-show solib-absolute-prefix\n".getBytes() ); //$NON-NLS-1$
            stdin.flush();

            stdin.write( "quit\n".getBytes() ); //$NON-NLS-1$
            stdin.flush();

            pc.runBlocking();
            StringTokenizer st = new StringTokenizer( stdout.toString(), "\n" ); //$NON-NLS-1$

            String token = null;
            String solibPrefix = null;
            while ( st.hasMoreTokens() ) {

                token = st.nextToken();
                if ( !token.startsWith( "^done,value=" ) ) continue; //$NON-NLS-1$

                // The first and last quote delimit the value: ^done,value="/opt/tc" gives /opt/tc.
                // A line with a single quote gives an empty string, which is rejected below.
                int start = token.indexOf( "\"" ); //$NON-NLS-1$
                int end = token.lastIndexOf( "\"" ); //$NON-NLS-1$

                if (     ( -1 == start )
                        || ( -1 == end ) ) continue;

                solibPrefix = token.substring( start + 1, end );
                break;
            }

            // GDB 7.10 and later report "target:" where older ones reported no prefix.
            if (    ( null == solibPrefix )
                    || ( 0 == solibPrefix.length() )
                    || "target:".equals( solibPrefix ) ) return; //$NON-NLS-1$
            // The comparison uses the Unix form of the path, the form GDB reports.
            String tcUnix = PathConverter.getUnixPath( tcPath.toString() );

            if ( tcUnix.equals( solibPrefix ) ) return;

            try {

                // The argument order matches the log text below: from the toolchain directory, to
                // the prefix.
                UnixFileUtil.ln(
                        tcUnix,
                        solibPrefix );
            } catch ( IOException ex ) {

                logIt( "Could not create GDB link:\n\tfrom: " + tcUnix + "\n\tto  : " + solibPrefix ); //$NON-NLS-1$ //$NON-NLS-2$
                logIt( "\tThis link is required to support the " + gdbPath.getName() + " debugger." ); //$NON-NLS-1$ //$NON-NLS-2$
                SdkPlugin.getDefault().log(ex);
            }
        } catch ( Exception e ) {

            // Every failure, including a missing GDB or toolchain directory, is only logged.
            SdkPlugin.getDefault().log(e);
        }
    }


//##########################################################################################
// Private
//##########################################################################################
    /**
     * <p>
     * Writes the message to standard output.
     * </p>
     * @param message
     */
    private static void logIt( final String message ) {

        System.out.println(message);
    }
}
