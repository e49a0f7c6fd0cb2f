package com.dranevex.qxh.adapter;

/**
 * SingleChoiceAdapter2 returns -1 from this when nothing is selected.
 */
public interface PositionSelectable {
	public int getSelectedPosition();
}
