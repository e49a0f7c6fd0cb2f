package com.dranevex.qxh.adapter;

/**
 * AnswerChoiceAdapter returns -1 from this when nothing is selected.
 */
public interface PositionSelectable {
	public int getSelectedPosition();
}
