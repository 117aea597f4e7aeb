/*
 * Stands in for a target board's telnet daemon with /bin/login: it asks "login:" and "Password:",
 * answers a wrong pair with "Login incorrect", and otherwise runs the board's shell (/bin/sh on a
 * pseudo terminal, prompt "$ "). Option requests are answered (it will echo and suppress go-ahead,
 * and refuses the rest) and stripped from the input; CR LF and CR NUL from the client reach the
 * shell as CR, as with telnetd.
 */
package com.obdeto.target.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

class TelnetStandIn extends Thread
{
    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
    private static final int ECHO = 1, SGA = 3;

    private final ServerSocket serverSocket;
    private final String user;
    private final String password;
    private final Path root;

    TelnetStandIn(int port, String user, String password, Path root) throws IOException
    {
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName(TargetStandIn.HOST));
        this.user = user;
        this.password = password;
        this.root = root;
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                Socket socket = serverSocket.accept();
                new Thread(() -> new Session(socket).serve()).start();
            } catch (IOException e)
            {
                return;
            }
        }
    }

    /**
     * One client connection.
     */
    private class Session
    {
        private final Socket socket;
        private InputStream in;
        private OutputStream out;
        private final boolean[] answered = new boolean[256];
        private int pushedBack = -1;

        Session(Socket socket)
        {
            this.socket = socket;
        }

        void serve()
        {
            Process process = null;
            try (socket)
            {
                in = socket.getInputStream();
                out = socket.getOutputStream();
                int tries = 0;
                while (true)
                {
                    write("\r\nlogin: ");
                    String name = readLine(true);
                    write("Password: ");
                    String pass = readLine(false);
                    write("\r\n");
                    if (name == null || pass == null)
                        return;
                    if (user.equals(name) && password.equals(pass))
                        break;
                    Thread.sleep(500);
                    write("\r\nLogin incorrect");
                    if (++tries == 3)
                        return;
                }
                process = new ProcessBuilder(TargetStandIn.shellCommand(root)).redirectErrorStream(true).start();
                final InputStream shellOut = process.getInputStream();
                new Thread(() -> copyToClient(shellOut)).start();
                OutputStream shellIn = process.getOutputStream();
                int b;
                while ((b = readData()) >= 0)
                {
                    if (b == '\r')
                    {
                        int next = readData();
                        if (next != '\n' && next != 0)
                            pushedBack = next;
                    }
                    shellIn.write(b);
                    if (pushedBack < 0 && in.available() == 0)
                        shellIn.flush();
                }
            } catch (Exception e)
            {
                // the client went away
            } finally
            {
                if (process != null)
                    process.destroy();
            }
        }

        private void copyToClient(InputStream shellOut)
        {
            byte[] buffer = new byte[4096];
            try
            {
                int n;
                while ((n = shellOut.read(buffer)) > 0)
                {
                    for (int i = 0; i < n; i++)
                    {
                        if ((buffer[i] & 0xff) == IAC)
                            out.write(IAC);
                        out.write(buffer[i]);
                    }
                    out.flush();
                }
                socket.close();
            } catch (IOException e)
            {
                // closed
            }
        }

        private void write(String s) throws IOException
        {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /**
         * Reads a line ended by CR or LF (a following LF or NUL is dropped), echoing it if asked.
         */
        private String readLine(boolean echo) throws IOException
        {
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = readData()) >= 0)
            {
                if (b == '\r' || b == '\n')
                {
                    if (b == '\r')
                    {
                        int next = readData();
                        if (next != '\n' && next != 0)
                            pushedBack = next;
                    }
                    if (echo)
                        write("\r\n");
                    return line.toString();
                }
                line.append((char) b);
                if (echo)
                {
                    out.write(b);
                    out.flush();
                }
            }
            return null;
        }

        /**
         * Next data byte from the client, answering and dropping telnet commands; -1 at the end.
         */
        private int readData() throws IOException
        {
            if (pushedBack >= 0)
            {
                int b = pushedBack;
                pushedBack = -1;
                return b;
            }
            while (true)
            {
                int b = in.read();
                if (b != IAC)
                    return b;
                int command = in.read();
                if (command == IAC || command < 0)
                    return command;
                if (command == DO || command == WILL)
                {
                    int option = in.read();
                    if (option < 0)
                        return -1;
                    if (!answered[option])
                    {
                        answered[option] = true;
                        int reply = command == WILL ? DONT : (option == ECHO || option == SGA) ? WILL : WONT;
                        out.write(new byte[] { (byte) IAC, (byte) reply, (byte) option });
                        out.flush();
                    }
                } else if (command == DONT || command == WONT)
                {
                    // A DONT or WONT is dropped without reply. Telnetd answers a DONT for an
                    // option it has enabled with WONT.
                    in.read();
                } else if (command == SB)
                {
                    int last = 0;
                    int c;
                    // Subnegotiations are skipped unread, so no terminal type or window size is
                    // taken from them, as telnetd would do.
                    while ((c = in.read()) >= 0 && !(last == IAC && c == SE))
                        last = c;
                }
            }
        }
    }
}
