/*
 * First-in, first-out buffer of promoters: batchOffer appends in list order, and poll removes from
 * the head, returning null when the queue is empty.
 */
package com.dormevio.zhiyue.android.utils.umeng;

import com.umeng.xp.Promoter;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UmengAds {

    Queue<Promoter> promoterList = new LinkedList<Promoter>();

    public Promoter poll() {
        return promoterList.poll();
    }

    public void batchOffer(List<Promoter> promoters) {
        for (Promoter p : promoters) {
            promoterList.offer(p);
        }
    }

    public int size() {
        return promoterList.size();
    }

}
