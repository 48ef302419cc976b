/*
 * Payload collecting SpecOption entries in insertion order in a never-null list that getOptions
 * hands out directly.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

public class SpecOptionList implements Payload{
	
	private ArrayList<SpecOption> options=new ArrayList<SpecOption>();
	
	public ArrayList<SpecOption> getOptions() {
		return options;
	}
	
	public void addOption(SpecOption option){
		options.add(option);
	}
	
}
