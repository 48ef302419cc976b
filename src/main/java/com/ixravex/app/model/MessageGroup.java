/*
 * Payload naming a group and collecting MessageItem entries in insertion order.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

public class MessageGroup implements Payload{
	
	private String groupName;
	/**
	 * Stays null until the first non-null addMessage, so getMessages returns null rather than an
	 * empty list for a group without messages.
	 */
	private ArrayList<MessageItem> messages=null;
	
	public String getGroupName() {
		return groupName;
	}
	
	public void addMessage(MessageItem message) {
		if(message==null){
			return;
		}
		if(messages==null){
			messages=new ArrayList<MessageItem>();
		}
		messages.add(message);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public ArrayList<MessageItem> getMessages() {
		return messages;
	}

	/**
	 * Writes groupName, the same field as setGroupName.
	 */
	public void setServiceNumber(String groupName) {
		this.groupName = groupName;
	}

}
