/*
 * Callback with a single no-argument refresh trigger.
 */
package com.prinetix.ams.tvclient.intf.event;

public interface RefreshListener
{
	public void refresh();
}
