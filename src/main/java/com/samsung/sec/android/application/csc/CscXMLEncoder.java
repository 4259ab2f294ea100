package com.samsung.sec.android.application.csc;

public class CscXMLEncoder extends CscXMLParser {

	public CscXMLEncoder(String newXML) {
		super(newXML);
		srcCustomerXML.openXML();
	}

	private CscXMLParser srcCustomerXML = new CscXMLParser(
			"/system/csc/customer.xml");

}
