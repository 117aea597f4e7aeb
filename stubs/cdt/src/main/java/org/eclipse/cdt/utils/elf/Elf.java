/*
 * Stand-in for CDT's org.eclipse.cdt.utils.elf.Elf (an opened ELF file).
 * Plain: the parsing is done by net.fornwall.jelf.
 */
package org.eclipse.cdt.utils.elf;

import net.fornwall.jelf.ElfDynamicSection;
import net.fornwall.jelf.ElfFile;

public class Elf
{
    private final ElfFile file;

    Elf(ElfFile file)
    {
        this.file = file;
    }

    /** Returns the kind of the file */
    public Attribute getAttributes()
    {
        return new Attribute(file);
    }

    ElfFile getElfFile()
    {
        return file;
    }

    /** The kind of an ELF file */
    public static class Attribute
    {
        public static final int ELF_TYPE_EXE = 1;

        public static final int ELF_TYPE_SHLIB = 2;

        /** DT_FLAGS_1 bit of a position independent executable */
        private static final long DF_1_PIE = 0x08000000L;

        private final int type;

        Attribute(ElfFile file)
        {
            switch (file.e_type)
            {
                case ElfFile.ET_EXEC:
                    type = ELF_TYPE_EXE;
                    break;
                case ElfFile.ET_DYN:
                    // A position independent executable is ET_DYN too
                    ElfDynamicSection dynamic = file.getDynamicSection();
                    type = dynamic != null && (dynamic.getFlags1() & DF_1_PIE) != 0 ? ELF_TYPE_EXE : ELF_TYPE_SHLIB;
                    break;
                default:
                    type = 0;
            }
        }

        /** One of the ELF_TYPE_* values, 0 if unknown */
        public int getType()
        {
            return type;
        }
    }

    /** An entry of the dynamic section, here the name of a needed library */
    public static class Dynamic
    {
        private final String name;

        Dynamic(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }
}
