/*
 * Payload holding two lists of Wish, entries and pending, plus a timestamp. setEntries replaces
 * entries outright with the caller's list. pending only grows, through addPending, which appends
 * every element of a non-empty list and ignores null or empty input.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

public class SyncBatch implements Payload {

	private ArrayList<Wish> entries=new ArrayList<Wish>();
	private ArrayList<Wish> pending=new ArrayList<Wish>();
	private long timestamp;

	public ArrayList<Wish> getEntries() {
		return entries;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEntries(ArrayList<Wish> entries) {
		this.entries = entries;
	}

	public ArrayList<Wish> getPending() {
		return pending;
	}

	public void addPending(ArrayList<Wish> pendingItems) {
		if(pendingItems==null||pendingItems.size()==0){
			return;
		}
		pending.addAll(pendingItems);
	}

	public long getTimestamp() {
		return timestamp;
	}

}
