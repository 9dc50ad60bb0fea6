/*
 * Wraps the SAX machinery. The constructor seeds a map with each wanted tag name bound to null,
 * and parse runs YSimpleXMLHandler over the string so the map's lists fill with the text of those
 * tags. The same map is returned from every parse call, so values from repeated calls on one
 * instance accumulate.
 */
package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

// XML Parser class to parse the MAS ads string. 
public class YSimpleXMLParser
{
	private Map<String, ArrayList<String>> tagValues = null;
	
	public YSimpleXMLParser(Set<String> tags)
	{
		tagValues = new HashMap<String, ArrayList<String>>();
		Iterator<String> it = tags.iterator();
		while(it.hasNext())
		{
			// The null value marks the tag as tracked; tags never seen in the input stay mapped to
			// null.
			tagValues.put(it.next(), null);
		}
	}
	
	public Map<String, ArrayList<String>> parse(String xmlString)
	{
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the ad response.
		try
		{
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
			// Feature not supported by this parser; parse anyway.
		}
		StringReader reader = new StringReader(xmlString);
		try
		{
			SAXParser parser = parserFactory.newSAXParser();
			YSimpleXMLHandler handler = new YSimpleXMLHandler(tagValues);
			parser.parse(new InputSource(reader), handler);
		}
		catch(Exception e)
		{
			YAdLog.e("yadsdk_log", "YSimpleXMLParser: Hit an Exception while parsing the ad string!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		YAdLog.v("yadsdk_log", "YSimpleXMLParser: Hit an Exception while parsing the ad string!", Constants.LogSensitivity.WHOLE_WORLD);
		}
		// Returned even after an exception, so it may hold values captured before the failure
		// point.
		return tagValues;
	}
}
