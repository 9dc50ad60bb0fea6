/*
 * Parses an XML configuration string into a flat map from element name to text value. parse first
 * strips whitespace that follows any '>' and builds a DOM. It then copies each child of the first
 * <global> element that has content, and copies the children of the first version-specific element
 * over them, so version values override global ones with the same name. configurationValid reports
 * whether the last parse finished; callers read the map through getConfiguration.
 */
package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YSimpleDOMParser {
	private Map<String, String> configuration;
	private boolean configurationValid;

	public YSimpleDOMParser(){
		configuration = new HashMap<String,String>();
		configurationValid = false;
	}

	public boolean isConfigurationValid(){
		return configurationValid;
	}

	public Map<String,String> getConfiguration(){
		return configuration;
	}


	public void parse(String xmlDocument){
		try{

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved where the parser supports it
			try{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception ignored){
			}
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();

			// / let us remove space charactes in the xml response...
			StringBuilder vanilla = new StringBuilder();
			boolean justParsed_atRight = false;

			int index = 0;
			int length = xmlDocument.length();

			for(index = 0;index < length; index++){
				char currentChar = xmlDocument.charAt(index);

				// Whitespace is dropped only while it directly follows a '>'; e.g. "<a>\n  <b> x
				// </b>" becomes "<a><b>x </b>", keeping the space before '<'. A '>' inside text or
				// attribute values triggers the same skip.
				if(!justParsed_atRight || (currentChar != ' ' && currentChar != '\n' && currentChar != '\t')){
					vanilla.append(currentChar);

					justParsed_atRight = currentChar == '>' ? true : false;
				}
			}

			Document document = documentBuilder.parse(new ByteArrayInputStream(vanilla.toString().getBytes()));


			Element configuration = document.getDocumentElement();


			// extract global parameter data

			YAdLog.i("yadsdk_log","YSimpleDOMParser: Reading global params", Constants.LogSensitivity.YAHOO_SENSITIVE);

			// item(0) is null when there is no <global> element, and the NullPointerException that
			// follows ends the parse as invalid.
			Node globalHeader =  configuration.getElementsByTagName("global").item(0);

			NodeList globalNodes = globalHeader.getChildNodes();

			for(int i = 0; i < globalNodes.getLength(); i++){
				Node n = globalNodes.item(i);

				// Skips whitespace text nodes and empty elements; the stored value is the first
				// child's node value, which is the text for <key>value</key> but null when that
				// first child is an element.
				if(n.hasChildNodes()){

					this.configuration.put(n.getNodeName(), n.getFirstChild().getNodeValue());

					YAdLog.v("yadsdk_log","YSimpleDOMParser: Got global params: " + n.getNodeName() + " -> " + n.getFirstChild().getNodeValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);

				}
			}

			//// version specific parameter data!!
			NodeList versionHeaders = configuration.getElementsByTagName("v3.10"); /// only the first one is read...
			if(versionHeaders.getLength() > 0){	///// if present
				Node headerForMyversion = versionHeaders.item(0);
				YAdLog.i("yadsdk_log","YSimpleDOMParser: Tring to read version params: Got one!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				NodeList versionSpecificNodes = headerForMyversion.getChildNodes();
				for(int i = 0; i < versionSpecificNodes.getLength(); i++){
					Node n = versionSpecificNodes.item(i);

					if(n.hasChildNodes()){

						this.configuration.put(n.getNodeName(), n.getFirstChild().getNodeValue());

						YAdLog.v("yadsdk_log","YSimpleDOMParser: Got version params: " + n.getNodeName() + " -> " + n.getFirstChild().getNodeValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);

					}
				}

			}else{
				YAdLog.i("yadsdk_log","YSimpleDOMParser: Tring to read version params: " + " None present!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}


			configurationValid = true;

		}catch(Exception e){
			YAdLog.e("yadsdk_log", "YSimpleDOMParser: An exception occurred while trying to parse the dom " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);

			// The map is not cleared, so entries stored before the failure remain visible through
			// getConfiguration.
			configurationValid = false;
		}
	}

}
