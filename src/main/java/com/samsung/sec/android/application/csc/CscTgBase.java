/*
 * Gives do-nothing defaults for the verify, update, OMC, home FOTA, sub-user and encode hooks, so
 * a subclass overrides only what it needs. compare() reports "NOERROR" and updateOmc() reports
 * true.
 */
package com.samsung.sec.android.application.csc;

import java.util.Set;

public class CscTgBase implements Comparable, Updatable,  UpdatableForHomeFOTA, UpdatableForOmc, UpdatableForSubUser, Encodable{

	public String compare(){
		return "NOERROR";
		
		
	}
	
	public void addUnusedItem(Set<String> unusedTag){
	}
	
	public void update(){		
	}

	@Override
	public boolean updateOmc() {
		return true;
	}

	@Override
	public void updateForHomeFOTA(int flag, boolean recreateDB){
		
	}
	@Override
	public void updateForSubUser()
	{	
	}

	@Override
	public void encode(CscXMLEncoder cXMLParserNewXML) {
	}

}
