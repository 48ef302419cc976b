/*
 * Payload holding a label, hint, position and checked flag; only checked can be read back, and the
 * other three have setters but no getters here.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

public class CheckableOption implements Payload{
	
	private String label;
	private String hint;
	private int position;
	private boolean checked;

	public void setPosition(int position) {
		this.position = position;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	

}
