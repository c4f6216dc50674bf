// Stand-in for Pollfish's Position (a survey service; not served): where the survey panel shows.
package com.pollfish.constants;

public enum Position {
	TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
}
