/*
 * Declares accessors for sectioned item data: section count, section titles and total item count.
 */
package com.ixravex.app.Adapter;

public interface ItemDataSource{
	int getSectionCount();
	public String getSectionTitle(int sectionIndex);
	public int getItemCount();
}
