/*
 * Per-state order tallies for a user, as returned by DataSource.getOrderCounts. The four buckets
 * are awaiting payment, shipment, receipt and comment. Each is a plain int that reads 0 when it is
 * not supplied.
 */
package com.cydelio.shoe.data;

public class OrderCounts extends BaseInfo {

    private int waitPayCount;

    private int waitSendCount;

    private int waitReceiveCount;

    private int waitCommentCount;

    public int getWaitPayCount() {
        return waitPayCount;
    }

    public void setWaitPayCount(int waitPayCount) {
        this.waitPayCount = waitPayCount;
    }

    public int getWaitSendCount() {
        return waitSendCount;
    }

    public void setWaitSendCount(int waitSendCount) {
        this.waitSendCount = waitSendCount;
    }

    public int getWaitReceiveCount() {
        return waitReceiveCount;
    }

    public void setWaitReceiveCount(int waitReceiveCount) {
        this.waitReceiveCount = waitReceiveCount;
    }

    public int getWaitCommentCount() {
        return waitCommentCount;
    }

    public void setWaitCommentCount(int waitCommentCount) {
        this.waitCommentCount = waitCommentCount;
    }
}
