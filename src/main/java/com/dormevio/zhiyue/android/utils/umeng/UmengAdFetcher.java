/*
 * Keeps a local queue of promoters supplied by an ExchangeDataService. The constructor configures
 * the service and starts an asynchronous request, and its callback appends the results to a
 * UmengAds queue. getNext hands entries out one at a time and asks for more once fewer than two
 * remain.
 */
package com.dormevio.zhiyue.android.utils.umeng;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.umeng.xp.Promoter;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.controller.XpListenersCenter;

import java.util.List;

public class UmengAdFetcher {

    final ExchangeDataService service;

    final Context context;

    UmengAds umengAds;

    public UmengAdFetcher(Context context, String umeng_ad_place) {
        // A blank place name falls back to the service's no-argument constructor.
        if (StringUtils.isBlank(umeng_ad_place)) {
            service = new ExchangeDataService();
        } else {
            service = new ExchangeDataService(umeng_ad_place);
        }
        service.layoutType = 7;
        this.context = context;
        umengAds = new UmengAds();
        reloadAds();
    }

    private void reloadAds() {
        service.requestDataAsyn(context, new XpListenersCenter.ExchangeDataRequestListener() {
            @Override
            public void dataReceived(int statusCode, List<Promoter> promoters) {
                // Only status 1 with a non-null list adds entries. Any other reply is dropped, and
                // the next request happens on a later getNext.
                if (statusCode == 1) {
                    if (promoters != null) {
                        umengAds.batchOffer(promoters);
                    }
                }
            }
        });
    }

    public synchronized Promoter getNext() {
        if (umengAds.size() < 2) {
            reloadAds();
        }
        // The reload does not block, so an empty queue returns null here.
        return umengAds.poll();
    }

    public ExchangeDataService getService() {
        return service;
    }

}
