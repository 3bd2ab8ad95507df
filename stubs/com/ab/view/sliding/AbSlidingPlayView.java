// Stand-in for the andbase library's AbSlidingPlayView, written from this app's calls (only its listener type is used).
package com.ab.view.sliding;

/**
 * A plain class in this stub, while andbase's AbSlidingPlayView is a view that pages through
 * slides.
 */
public class AbSlidingPlayView {
	public interface AbOnChangeListener {
		void onChange(int position);
	}
}
