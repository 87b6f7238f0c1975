/*
 * Loads the first BLAST result for a named entry from a zip archive. loadBlastOutput calls
 * openZippedResource, which looks up the entry named by the given name plus a fixed suffix inside
 * a fixed archive path, reads it fully into memory and closes the archive. The bytes then go to
 * NCBIBlastTools together with a third fixed string. The three fixed strings are built once in the
 * static initializer into the shared strings array. Any I/O or XML parsing failure is printed and
 * the method returns null.
 */
package com.zalvevio.protein.algorithms;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.framework.preferences.PreferenceManager;
import com.zalvevio.api.progene.algorithms.blast.tools.NCBIBlastTools;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BlastResultLoader
{

    /**
     * Returns the first element of the parsed result array, or null if opening or parsing throws
     * one of the three caught exceptions, so callers must handle null.
     */
    public static BlastOutput loadBlastOutput(String filename, PreferenceManager preferenceManager)
    {
        BlastOutput blastOutput = null;
        try
        {
            InputStream inputStream = openZippedResource(filename);
            NCBIBlastTools blastTools = new NCBIBlastTools(preferenceManager);
            // strings[2] is passed as the parser's second argument; its value is set by the static
            // initializer.
            BlastOutput results[] = blastTools.parseBlastResult(inputStream, strings[2]);
            blastOutput = results[0];
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(ParserConfigurationException parserconfigurationexception)
        {
            parserconfigurationexception.printStackTrace();
        }
        catch(SAXException saxexception)
        {
            saxexception.printStackTrace();
        }
        return blastOutput;
    }

    private static InputStream openZippedResource(String name)
        throws IOException
    {
        // The archive path is strings[1]. Try-with-resources closes the zip file when this method
        // returns, which is why the entry is copied into a byte array before returning.
        try (ZipFile zipFile = new ZipFile(strings[1]))
        {
            // The entry name is the given name followed by strings[0]. A missing entry becomes a
            // FileNotFoundException, which the caller catches through its IOException handler.
            ZipEntry zipEntry = zipFile.getEntry(name + strings[0]);
            if(zipEntry == null)
                throw new FileNotFoundException(name);
            return new ByteArrayInputStream(zipFile.getInputStream(zipEntry).readAllBytes());
        }
    }

    private static final String strings[];

    // Decodes the scrambled string constants.
    static 
    {
        // Three slots, one per constant used above: the entry suffix at 0, the archive path at 1
        // and the parser argument at 2.
        String as[] = new String[3];
        char ac[] = "".toCharArray();
        int i = 0;
        while (i < ac.length)
        {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // position 5 reuses the key of position 0.
            switch(i % 5)
            {
            case 0:
                key = 2;
                break;

            case 1:
                key = 77;
                break;

            case 2:
                key = 120;
                break;

            case 3:
                key = 19;
                break;

            default:
                key = 118;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
            i++;
        }
        as[0] = (new String(ac)).intern();

        char ac1[] = "".toCharArray();
        int j = 0;
        while (j < ac1.length)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 2;
                break;

            case 1:
                key = 77;
                break;

            case 2:
                key = 120;
                break;

            case 3:
                key = 19;
                break;

            default:
                key = 118;
                break;
            }
            ac1[j] = (char)(ac1[j] ^ key);
            j++;
        }
        as[1] = (new String(ac1)).intern();

        char ac2[] = "".toCharArray();
        int k = 0;
        while (k < ac2.length)
        {
            int key;
            switch(k % 5)
            {
            case 0:
                key = 2;
                break;

            case 1:
                key = 77;
                break;

            case 2:
                key = 120;
                break;

            case 3:
                key = 19;
                break;

            default:
                key = 118;
                break;
            }
            ac2[k] = (char)(ac2[k] ^ key);
            k++;
        }
        as[2] = (new String(ac2)).intern();
        // The array is assigned to the static final field only after all three entries are filled.
        strings = as;
    }
}
