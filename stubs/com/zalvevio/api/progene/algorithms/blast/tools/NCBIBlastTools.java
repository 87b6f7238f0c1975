package com.zalvevio.api.progene.algorithms.blast.tools;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.framework.preferences.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host's BLAST tools: parses NCBI BLAST XML output with the JDK's parser, one
 * BlastOutput per BlastOutput element. The DTD that such files name is not fetched.
 */
public class NCBIBlastTools
{
	/** This stand-in reads no preferences. */
	public NCBIBlastTools (PreferenceManager preferenceManager)
	{
	}

	/** The caller passes a string that is hidden in its code; parsing does not need it. */
	public BlastOutput[] parseBlastResult (InputStream inputStream, String name)
		throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		NodeList elements = factory.newDocumentBuilder().parse(inputStream).getElementsByTagName("BlastOutput");
		BlastOutput[] results = new BlastOutput[elements.getLength()];
		for (int i = 0; i < results.length; i++)
			results[i] = new BlastOutput((Element) elements.item(i));
		return results;
	}
}
