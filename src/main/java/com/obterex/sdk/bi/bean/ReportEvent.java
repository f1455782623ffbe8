/*
 * Row of the fp_bi_event table, with each field mapped to a column by the ORM annotations and
 * exposed through a plain getter and setter.
 */
package com.obterex.sdk.bi.bean;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;

@Table(name = "fp_bi_event")
public class ReportEvent {

    @Column(name = "event_name")
    private String eventName;

    @Column(isId = true, name = "id", property = "NOT NULL", autoGen = true)
    private long id;

    @Column(name = "event_tag")
    private String tag;

    /**
     * Event payload, kept as a single string in its column.
     */
    @Column(name = "event_data")
    private String eventData;

    @Column(name = "immediately")
    private boolean immediately;

    /**
     * Set in epoch milliseconds when the object is constructed; setTimestamp replaces it.
     */
    @Column(name = "timestamp")
    private long timestamp = System.currentTimeMillis();

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
