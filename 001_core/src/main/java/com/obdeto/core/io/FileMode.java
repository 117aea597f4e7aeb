package com.obdeto.core.io;

/** Equivalents to the file mode definitions in the standard S_ISxxx POSIX
    definitions. */
public class FileMode
{

    /** (00170000) Bitmask for st_mode file system file format */
    public static final int S_IFMT   = 0xf<<12;
    /** (00060000) Block Special */
    public static final int S_IFBLK  = 0x6<<12;
    /** (00020000) Character Special */
    public static final int S_IFCHR  = 0x2<<12;
    /** (00010000) FIFO Special */
    public static final int S_IFIFO  = 0x1<<12;
    /** (00100000) Regular */
    public static final int S_IFREG  = 0x8<<12;
    /** (00040000) Directory */
    public static final int S_IFDIR  = 0x4<<12;
    /** (00120000) Symbolic Link */
    public static final int S_IFLNK  = 0xa<<12;
    /** (00140000) Socket */
    public static final int S_IFSOCK = 0xc<<12;

    /** (00000400) Read permission, owner */
    public static final int S_IRUSR  = 0x100;
    /** (00000200) Write permission, owner */
    public static final int S_IWUSR  = 0x080;
    /** (00000100) Execute/search permission, owner */
    public static final int S_IXUSR  = 0x040;
    /** (00000700) Read, write, execute/search by owner */
    public static final int S_IRWXU  = S_IRUSR|S_IWUSR|S_IXUSR;

    /** (00000040) Read permission, group */
    public static final int S_IRGRP  = 0x020;
    /** (00000020) Write permission, group */
    public static final int S_IWGRP  = 0x010;
    /** (00000010) Execute/search permission, group */
    public static final int S_IXGRP  = 0x008;
    /** (00000070) Read, write, execute/search by group */
    public static final int S_IRWXG  = S_IRGRP|S_IWGRP|S_IXGRP;

    /** (00000004) Read permission, others */
    public static final int S_IROTH  = 0x004;
    /** (00000002) Write permission, others */
    public static final int S_IWOTH  = 0x002;
    /** (00000001) Execute/search permission, others */
    public static final int S_IXOTH  = 0x001;
    /** (00000007) Read, write, execute/search by others */
    public static final int S_IRWXO  = S_IROTH|S_IWOTH|S_IXOTH;

    /** (00004000) Set user ID on execution */
    public static final int S_ISUID = 0x800;
    /** (00002000) Set group ID on execution */
    public static final int S_ISGID = 0x400;
    /** (00001000) On directories, restricted deletion flag */
    public static final int S_ISVTX = 0x200;

    /** Is the file a block special file */
    public static boolean isBlock(int mode)
    {
        // The whole S_IFMT field is compared, not single bits, because type codes share bits: a
        // socket (0xc) or link (0xa) also carries the bits of a directory (0x4) or regular file
        // (0x8). The other type tests follow the same rule.
        if ((mode & S_IFMT) == S_IFBLK)
        {
            return true;
        }
        return false;
    }

    /** Is this a character special file */
    public static boolean isChar(int mode)
    {
        if ((mode & S_IFMT) == S_IFCHR)
        {
            return true;
        }
        return false;
    }

    /** Is this a FIFO special file */
    public static boolean isFifo(int mode)
    {
        if ((mode & S_IFMT) == S_IFIFO)
        {
            return true;
        }
        return false;
    }

    /** Is this a regular file */
    public static boolean isReg(int mode)
    {
        if ((mode & S_IFMT) == S_IFREG)
        {
            return true;
        }
        return false;
    }

    /** Is this a directory */
    public static boolean isDir(int mode)
    {
        if ((mode & S_IFMT) == S_IFDIR)
        {
            return true;
        }
        return false;
    }

    /** Is this a symbolic link */
    public static boolean isLink(int mode)
    {
        if ((mode & S_IFMT) == S_IFLNK)
        {
            return true;
        }
        return false;
    }

    /** Is this a socket */
    public static boolean isSocket(int mode)
    {
        if ((mode & S_IFMT) == S_IFSOCK)
        {
            return true;
        }
        return false;
    }

    /** Is the specific mode bit set? */
    public static boolean isSet(int mode, int bit)
    {
        // True only when every bit of the mask is set, so several bits can be tested at once. A
        // zero mask always gives true.
        if ((mode & bit) == bit)
        {
            return true;
        }
        return false;
    }

    /** A method which replicates ls output. Takes a string in
        and returns the mode */
    public static int modeFromString(String mode)
    {
        // Any string that is not exactly ten characters long, including the empty string, yields
        // 0. Example: "drwxr-xr-x" gives S_IFDIR|0755, which is 0x41ED.
        int imode = 0;
        if (10 == mode.length())
        {
            char c[] = mode.toCharArray();
            
            // An unknown type character leaves the type field at zero, but the permission
            // characters are still read.
            if(c[0] == '-')
            {
                imode |= S_IFREG;
            }
            else if(c[0] == 'd')
            {
                imode |= S_IFDIR;
            }
            else if(c[0] == 'l')
            {
                imode |= S_IFLNK;
            }
            else if(c[0] == 'b')
            {
                imode |= S_IFBLK;
            }
            else if(c[0] == 'c')
            {
                imode |= S_IFCHR;
            }
            else if(c[0] == 's')
            {
                imode |= S_IFSOCK;
            }
            else if(c[0] == 'p')
            {
                imode |= S_IFIFO;
            }
            if(c[1] == 'r') imode |= S_IRUSR;
            if(c[2] == 'w') imode |= S_IWUSR;
            // Execute and the special flag share a column: 'x' is execute only, 'S' is the special
            // bit alone, and 's' is both. Columns 6 and 9 follow the same scheme for setgid and
            // the sticky bit ('t'/'T').
            if(c[3] == 'x') imode |= S_IXUSR;
            else if(c[3] == 'S') imode |= S_ISUID;
            else if(c[3] == 's') imode |= S_ISUID|S_IXUSR;
            if(c[4] == 'r') imode |= S_IRGRP;
            if(c[5] == 'w') imode |= S_IWGRP;
            if(c[6] == 'x') imode |= S_IXGRP;
            else if(c[6] == 'S') imode |= S_ISGID;
            else if(c[6] == 's') imode |= S_ISGID | S_IXGRP;
            if(c[7] == 'r') imode |= S_IROTH;
            if(c[8] == 'w') imode |= S_IWOTH;
            if(c[9] == 'x') imode |= S_IXOTH;
            else if(c[9] == 'T') imode |= S_ISVTX;
            else if(c[9] == 't') imode |= S_ISVTX | S_IXOTH;
        }
        return imode;
    }

    /** Returns a String representation of the mode field as can be parsed
     *  by ls */
    public static String modeToString (int mode)
    {
        // Column 0 starts as '-'. It stays so for regular files and for type fields that match
        // nothing, including zero. modeFromString reads such a string back as S_IFREG.
        char[] c = {'-',
                ((mode & S_IRUSR) == S_IRUSR) ? 'r' : '-',
                ((mode & S_IWUSR) == S_IWUSR) ? 'w' : '-',
                ((mode & S_IXUSR) == S_IXUSR) ? 'x' : '-',
                ((mode & S_IRGRP) == S_IRGRP) ? 'r' : '-',
                ((mode & S_IWGRP) == S_IWGRP) ? 'w' : '-',
                ((mode & S_IXGRP) == S_IXGRP) ? 'x' : '-',
                ((mode & S_IROTH) == S_IROTH) ? 'r' : '-',
                ((mode & S_IWOTH) == S_IWOTH) ? 'w' : '-',
                ((mode & S_IXOTH) == S_IXOTH) ? 'x' : '-'};
			
        // Special bits are applied after the plain permissions, so they overwrite the execute
        // column. This mirrors the parse in modeFromString.
        if((mode & S_ISUID) == S_ISUID)
        {
            c[3] = ((mode & S_IXUSR) == S_IXUSR) ? 's' : 'S';
        }
			
        if((mode & S_ISGID) == S_ISGID)
        {
            c[6] = ((mode & S_IXGRP) == S_IXGRP) ? 's' : 'S';
        }
			
        if((mode & S_ISVTX) == S_ISVTX)
        {
            c[9] = ((mode & S_IXOTH) == S_IXOTH) ? 't' : 'T';
        }
			
        if (!isReg(mode))
        {
            if      (isDir(mode))
            {
                c[0]='d';
            }
            else if (isLink(mode))
            {
                c[0]='l';
            }
            else if (isBlock(mode))
            {
                c[0]='b';
            }
            else if (isChar(mode))
            {
                c[0]='c';
            }
            else if (isSocket(mode))
            {
                c[0]='s';
            }
            else if (isFifo(mode))
            {
                c[0]='p';
            }
        }

        return (new String(c));
    }

    /**
     * The major number is bits 8-19 of the device number plus the upper part from bit 44 up. See
     * getDeviceNumber for the layout.
     */
    public static int getMajor(long device)
    {
        return (int)(((device) >> 8) & 0xfff) | 
            (int)(((device) >> 32) & ~(long)0xfff);
    }

    /**
     * The minor number is bits 0-7 plus bits 20 and up, shifted down by 12.
     */
    public static int getMinor(long device)
    {
        return (int)((device) & 0xff) | 
            (int)(((device) >> 12) & ~(long)0xff);
    }
		
    /** The device number from its major and minor parts */
    public static long getDeviceNumber(int major, int minor)
    {
        // Layout: the low 8 bits of minor go in bits 0-7, the low 12 bits of major in bits 8-19,
        // the rest of minor from bit 20, and the rest of major from bit 44. Example: major 8,
        // minor 1 gives 0x801 (2049), and getMajor/getMinor return 8 and 1.
        return ((minor & 0xff) | 
                ((major & 0xfff) << 8) | 
                ((long)(minor & ~0xff) << 12) | 
		((long)(major & ~0xfff) << 32));
    }
}
