package com.ixravex.app.View;

/**
 * The same listener as mIndicator.OnItemClickListener (onItemClick(SpecValue)), under the name
 * GiftFragment uses.
 */
public interface OnItemClickListener extends mIndicator.OnItemClickListener {
}
