/*
 * Collects, for each tag name that is a key in a caller-supplied map, the text of every matching
 * element during a SAX parse, appending strings to that map's lists in place. startElement opens
 * capture for a tracked tag, characters fills one shared buffer while capture is on, and
 * endElement stores the buffer and closes capture. startDocument must run before any element event
 * because it creates the buffer.
 */
package com.yahoo.yadsdk;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YSimpleXMLHandler extends DefaultHandler
{
	// Tag constants.
	private static final String envelopeTag = "envelope";
	private static final String adsTag = "ads";
	
	// State variables to store details.
	boolean inTag = false;
	/**
	 * Name of the tracked element being captured. It is null between captures, and endElement
	 * compares against it case-insensitively.
	 */
	String currentTag = null;
	StringBuilder textBuffer = null;
	Map<String, ArrayList<String>> tagValues = null;
	
	public YSimpleXMLHandler(Map<String, ArrayList<String>>tVs)
	{
		tagValues = tVs;
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		super.characters(ch, start, length);
		if(inTag == true)
		{
			// Text of nested untracked elements is appended as well, because capture stays on
			// until the tracked tag closes.
			textBuffer.append(ch, start, length);
		}
	}
	
	public void startDocument() throws SAXException
	{
		super.startDocument();
		textBuffer = new StringBuilder();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		super.endElement(uri, localName, qName);
		
		// We found the </ads> tag. Reset everything and return.
		if(localName.equalsIgnoreCase(adsTag))
		{
			// The ads element's own text is never stored; only the attribute string added in
			// startElement reaches the map.
			inTag = false;
			currentTag = null;
		}
		else if(localName.equalsIgnoreCase(currentTag) || qName.equalsIgnoreCase(currentTag))
		{
			// A key seeded with a null list gets a new one-element list. A key already holding
			// values keeps them, so repeated tags accumulate in document order.
			if(tagValues.containsKey(currentTag))
			{
				ArrayList<String> l = tagValues.get(currentTag);
				if(l != null)
				{
					l.add(textBuffer.toString());
				}
				else
				{
					l = new ArrayList<String>(1);
					l.add(textBuffer.toString());
					tagValues.put(currentTag, l);
				}
			}
			else
			{
				ArrayList<String> l = new ArrayList<String>(1);
				l.add(textBuffer.toString());
				tagValues.put(currentTag, l);
			}
			textBuffer.delete(0, textBuffer.length());
			textBuffer.trimToSize();
			inTag = false;
			currentTag = null;
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		if(tagValues.containsKey(localName) || tagValues.containsKey(qName))
		{
			inTag = true;
			textBuffer.setLength(0);
			// localName wins when both names are keys. A parser that is not namespace-aware can
			// report an empty localName, so qName is the fallback.
			currentTag = (tagValues.containsKey(localName)?localName:qName);
			
			//special case for <envelope> and <ads> tags sometimes contain attributes, if they do, parse them properly and stick them in the tag value list.
			if((currentTag.equals(envelopeTag) || currentTag.equals(adsTag)) && attributes.getLength() > 0)
			{
				// Attributes are flattened to name=value; pairs, so count="2" becomes "count=2;",
				// which callers split on ';' and '='.
				StringBuffer buf = new StringBuffer();
				for(int i = 0; i < attributes.getLength(); i++)
				{
					buf.append(attributes.getLocalName(i));
					buf.append("=");
					buf.append(attributes.getValue(i));
					buf.append(";");
				}
				if(tagValues.containsKey(currentTag))
				{
					ArrayList<String> l = tagValues.get(currentTag);
					if(l != null)
					{
						l.add(buf.toString());
					}
					else
					{
						l = new ArrayList<String>(1);
						l.add(buf.toString());
						tagValues.put(currentTag, l);
					}
				}
				else
				{
						ArrayList<String> l = new ArrayList<String>(1);
						l.add(buf.toString());
						tagValues.put(currentTag, l);
				}
			}
		}
	}
}
