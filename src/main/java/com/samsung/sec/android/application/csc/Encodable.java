/*
 * Contract for objects that write their data into a CscXMLEncoder document.
 */
package com.samsung.sec.android.application.csc;

public interface Encodable {
  void encode(CscXMLEncoder cXMLParserNewXML);
}
