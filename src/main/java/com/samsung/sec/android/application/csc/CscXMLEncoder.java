/*
 * Builds an XML document in memory and writes it to the path given at construction. startXML
 * creates a fresh document with the given root element and wraps it as rootElement for callers.
 * endXML serializes it with indentation and reports success. startXML must run before content is
 * added and before endXML.
 */
package com.samsung.sec.android.application.csc;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class CscXMLEncoder extends CscXMLParser {

	public CscXMLEncoder(String newXML) {
		super(newXML);
		// Field initializers run after super returns and before this body, so srcCustomerXML
		// already exists here.
		srcCustomerXML.openXML();
	}

	private CscXMLParser srcCustomerXML = new CscXMLParser(
			"/system/csc/customer.xml");

	public void startXML(String rootTag) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootTag));
			rootElement = new CscXMLElement(doc.getDocumentElement(), doc);
		} catch (Exception e) {
			android.util.Log.e("CscXMLEncoder", "startXML() - Exception" + e);
		}
	}

	// answers whether the encoded XML was written
	public boolean endXML() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(outputFilePath)));
		} catch (Exception e) {
			android.util.Log.e("CscXMLEncoder", "endXML() - Exception" + e);
			// Any serialization or file error is logged and turned into false rather than thrown
			// to the caller.
			return false;
		}
		return true;
	}
}
