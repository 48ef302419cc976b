package com.ixravex.app.util;

/**
 * The item list of AppDialog (see DialogHelper.showListDialog).
 */
public class ListDialog {
	/** An item tap reports the item's index; closing without a tap reports -99. */
	public interface ClickListener extends AppDialog.ClickListener {
	}
}
