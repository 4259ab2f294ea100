/*
 * Parses the XML file named at construction and answers path lookups through a CscXMLElement built
 * on its document element. openXML must succeed before getValue, getNode or getFullTagSet is
 * called, since all three go through rootElement.
 */
package com.samsung.sec.android.application.csc;

import java.io.File;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CscXMLParser {

    Document doc;
    CscXMLElement rootElement;
    String outputFilePath;


    public CscXMLParser(String path) {
        android.util.Log.i("CscXMLParser", "CscXMLParser()");
        outputFilePath = path;
    }

    public void openXML() {
        android.util.Log.i("CscXMLParser", "openXML()" + outputFilePath);
        try {

            File fXmlFile = new File(outputFilePath);
            // A missing file is skipped without logging, so doc and rootElement keep their earlier
            // values, which are null on the first call.
            if (fXmlFile.exists()) {
                DocumentBuilderFactory dbFactory =
                                   DocumentBuilderFactory.newInstance();

                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(fXmlFile);

                rootElement = new CscXMLElement(doc.getDocumentElement(), doc);
            }

        } catch (Exception e) {
            android.util.Log.e("CscXMLParser", "startXML() - Exception" + e);
        }
    }

    String getValue(String tag) {
        return rootElement.getValue(tag);
    }

    Node getNode(String tag) {
        return rootElement.searchTag(tag);
    }

    Set<String> getFullTagSet() {
        return rootElement.getFullTagSet();
    }


}
