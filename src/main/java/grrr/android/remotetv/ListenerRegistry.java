package grrr.android.remotetv;

import android.app.Activity;

import grrr.android.remotetv.RemotePotatoClientActivity.ActivityListener;

import java.util.ArrayList;

/**
 * Registry of activity listeners, dispatching activity changes to the
 * registered listeners.
 */
public class ListenerRegistry
{
	/**
	 * The list of listeners
	 */
	private ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>();
	
	/**
	 * Dispatch declared listener changes
	 */
	public void dispatchAll()
	{
		// Dispatches in registration order; registering or unregistering from inside a callback
		// throws ConcurrentModificationException.
		for(ActivityListener listener : listeners)
			listener.dismiss();
	}
	
	/**
	 * Dispatch declared listener changes with passed activity
	 */
	public void dispatchActivity(Activity activity)
	{
		// Iterates a copy: a listener may unregister itself when it is attached.
		for(ActivityListener listener : new ArrayList<ActivityListener>(listeners))
			listener.attachActivity(activity);
	}
	
	/**
	 * Register a listener
	 * @param listener
	 */
	public void register(ActivityListener listener)
	{
		// Duplicates are kept, so a listener registered twice is called twice.
		listeners.add(listener);
	}
	
	/**
	 * Check if current declared listeners matches, at least 1 time, the type of listener passed.
	 * @param listener
	 * @return true if there's a listener of given class. False otherwise.
	 */
	public boolean hasListenerOf(Class<?> listener)
	{
		boolean instanceOf = false;
		
		for(ActivityListener registered : listeners)
			if(listener.isAssignableFrom(registered.getClass()))
				instanceOf = true;
		
		return instanceOf;
	}
	
	/**
	 * Removes a declared listener
	 * @param listener
	 */
	public void unregister(ActivityListener listener)
	{
		// Removes only the first entry equal to the listener.
		listeners.remove(listener);
	}
}
