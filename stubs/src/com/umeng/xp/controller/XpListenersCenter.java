/*
 * Stand-in for the Umeng ad exchange SDK (com.umeng.xp), which is not served. Here: the callback
 * through which ExchangeDataService hands over ads.
 */
package com.umeng.xp.controller;

import com.umeng.xp.Promoter;

import java.util.List;

public class XpListenersCenter {

	public interface ExchangeDataRequestListener {
		/**
		 * @param status 1 when ads were delivered, 0 when there are none
		 */
		void dataReceived(int status, List<Promoter> promoters);
	}
}
