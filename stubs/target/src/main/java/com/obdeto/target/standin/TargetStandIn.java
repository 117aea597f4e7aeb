/*
 * Stands in for a target board (an embedded Linux device on the network) on this machine. It serves
 * what such a board offers the comm plug-in, all on 127.0.0.1:
 * - SSH with SCP (Apache MINA sshd), limited to what j2ssh 0.2.9 speaks: kex
 *   diffie-hellman-group1-sha1, host key ssh-rsa, cipher 3des-cbc, mac hmac-sha1, password auth;
 * - FTP (Apache FtpServer), with the machine's file system as seen by a local user (absolute paths
 *   are the same as in the shell, as with a board's ftpd);
 * - Telnet (TelnetStandIn), with login: and Password: prompts.
 * Shells are /bin/sh on a pseudo terminal with the fixed prompt "$ ", started in the board's root
 * folder. The root folder gets bin, etc, lib, sbin and home, so it also serves as the root file
 * system that an NFS target exports.
 *
 * java -jar obdeto-target-standin.jar --user U --password P --root DIR
 *      [--ssh-port 2222] [--ftp-port 21] [--telnet-port 23]   (port 0 leaves a service off)
 */
package com.obdeto.target.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.common.helpers.DefaultScpFileOpener;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class TargetStandIn
{
    static final String HOST = "127.0.0.1";

    public static void main(String[] args) throws Exception
    {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            options.put(args[i], args[i + 1]);
        }
        String user = options.get("--user");
        String password = options.get("--password");
        if (user == null || password == null || options.get("--root") == null)
        {
            System.err.println("usage: --user U --password P --root DIR [--ssh-port N] [--ftp-port N] [--telnet-port N]");
            System.exit(2);
        }
        Path root = Paths.get(options.get("--root")).toAbsolutePath().normalize();
        for (String dir : new String[] { "bin", "etc", "lib", "sbin", "home" })
        {
            Files.createDirectories(root.resolve(dir));
        }
        int sshPort = Integer.parseInt(options.getOrDefault("--ssh-port", "2222"));
        int ftpPort = Integer.parseInt(options.getOrDefault("--ftp-port", "21"));
        int telnetPort = Integer.parseInt(options.getOrDefault("--telnet-port", "23"));

        if (sshPort > 0)
            startSsh(sshPort, user, password, root);
        if (ftpPort > 0)
            startFtp(ftpPort, user, password);
        if (telnetPort > 0)
            new TelnetStandIn(telnetPort, user, password, root).start();
        System.out.println("target stand-in ready: root " + root + ", ssh " + sshPort + ", ftp " + ftpPort
                + ", telnet " + telnetPort);
        Thread.currentThread().join();
    }

    /**
     * The board's login shell: /bin/sh on a pseudo terminal (so it echoes and ^C interrupts), with
     * the prompt "$ ", started in the root folder.
     */
    static List<String> shellCommand(Path root)
    {
        return List.of("/bin/sh", "-c",
                "export PS1='$ ' HOME=\"$0\" SHELL=/bin/sh; unset ENV; cd \"$0\" && exec script -qfc '/bin/sh -i' /dev/null",
                root.toString());
    }

    private static void startSsh(int port, String user, String password, Path root) throws IOException
    {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(HOST);
        sshd.setPort(port);
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                List.of(BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        sshd.setCipherFactories(List.of(BuiltinCiphers.tripledescbc));
        sshd.setMacFactories(List.of(BuiltinMacs.hmacsha1));
        sshd.setSignatureFactories(List.of(BuiltinSignatures.rsa));
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm("RSA");
        hostKey.setKeySize(2048);
        sshd.setKeyPairProvider(hostKey);
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setPublickeyAuthenticator(null);
        sshd.setKeyboardInteractiveAuthenticator(null);
        List<String> shell = shellCommand(root);
        sshd.setShellFactory(new ProcessShellFactory(shell.get(0), shell));
        // OpenSSH's scp reports a missing file as "scp: <path>: No such file or directory"
        sshd.setCommandFactory(new ScpCommandFactory.Builder().withFileOpener(new DefaultScpFileOpener()
        {
            @Override
            public Path resolveOutgoingFilePath(Session session, Path localPath, LinkOption... options)
                    throws IOException
            {
                if (!Files.exists(localPath, options))
                    throw new IOException("scp: " + localPath + ": No such file or directory");
                return localPath;
            }
        }).build());
        sshd.start();
    }

    private static void startFtp(int port, String user, String password) throws Exception
    {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(HOST);
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
        dataFactory.setPassiveAddress(HOST);
        dataFactory.setPassiveExternalAddress(HOST);
        listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        // A local user of the board sees the whole file system, so paths match the shell's.
        ftpUser.setHomeDirectory("/");
        ftpUser.setAuthorities(List.of(new WritePermission()));
        userManager.save(ftpUser);
        serverFactory.setUserManager(userManager);
        serverFactory.createServer().start();
    }
}
