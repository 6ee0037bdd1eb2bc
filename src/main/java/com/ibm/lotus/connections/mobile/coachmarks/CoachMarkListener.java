package com.ibm.lotus.connections.mobile.coachmarks;

import java.util.ArrayList;

/**
 * Receives the coach marks to display.
 */

public interface CoachMarkListener {

	/**
	 * Set the list of coach marks
	 */
	public void setCoachMarks(ArrayList<CoachMark> coachMarks);
}
