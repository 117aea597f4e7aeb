/*
 * Stand-in for CDT's org.eclipse.cdt.utils.elf.ElfHelper (SONAME and NEEDED of an ELF file).
 * Plain: the parsing is done by net.fornwall.jelf.
 */
package org.eclipse.cdt.utils.elf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.fornwall.jelf.ElfDynamicSection;
import net.fornwall.jelf.ElfException;
import net.fornwall.jelf.ElfFile;

public class ElfHelper
{
    /** Tag of the dynamic entry that holds the SONAME */
    private static final int DT_SONAME = 14;

    private Elf elf;

    /** Opens the file; an IOException also means that it is no ELF file */
    public ElfHelper(String path) throws IOException
    {
        try
        {
            elf = new Elf(ElfFile.from(new File(path)));
        }
        catch (ElfException e)
        {
            throw new IOException(path + ": " + e.getMessage(), e);
        }
    }

    public Elf getElf()
    {
        return elf;
    }

    /** The SONAME of the file, null if it has none */
    public String getSoname() throws IOException
    {
        ElfDynamicSection dynamic = dynamicSection();
        if (dynamic == null)
            return null;
        try
        {
            for (ElfDynamicSection.ElfDynamicStructure entry : dynamic.entries)
                if (entry.d_tag == DT_SONAME)
                    return elf.getElfFile().getDynamicStringTable().get((int) entry.d_val_or_ptr);
        }
        catch (ElfException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        return null;
    }

    /** The libraries the file needs, in the order of its dynamic section */
    public Elf.Dynamic[] getNeeded() throws IOException
    {
        ElfDynamicSection dynamic = dynamicSection();
        if (dynamic == null)
            return new Elf.Dynamic[0];
        try
        {
            List<String> names = dynamic.getNeededLibraries();
            Elf.Dynamic[] needed = new Elf.Dynamic[names.size()];
            for (int i = 0; i < needed.length; i++)
                needed[i] = new Elf.Dynamic(names.get(i));
            return needed;
        }
        catch (ElfException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void dispose()
    {
        elf = null;
    }

    private ElfDynamicSection dynamicSection() throws IOException
    {
        try
        {
            return elf.getElfFile().getDynamicSection();
        }
        catch (ElfException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
