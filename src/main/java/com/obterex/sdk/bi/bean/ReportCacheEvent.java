/*
 * ORM entity for the event cache. DbManagerImpl builds table fp_bi_cache_event from the @Column
 * fields, storing Strings as TEXT and the id and boolean as INTEGER. A row holds the event name,
 * its tag, the three map texts and the immediately flag.
 */
package com.obterex.sdk.bi.bean;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;

/**
 * One row per event traced before the log agent was initialised; the maps are kept as JSON strings
 * and turned back into maps when the cache is replayed.
 */
@Table(name = "fp_bi_cache_event")
public class ReportCacheEvent {

    @Column(isId = true, name = "id", property = "NOT NULL", autoGen = true)
    private long id;

    @Column(name = "event_name")
    private String eventName;

    /**
     * Stored in column event_tag, not tag, so where clauses must use that name.
     */
    @Column(name = "event_tag")
    private String tag;

    @Column(name = "basic")
    private String basic;

    @Column(name = "detail")
    private String detail;

    @Column(name = "extend_properties")
    private String extendProperties;

    /**
     * Stored as 1 or 0; any nonzero value reads back as true.
     */
    @Column(name = "immediately")
    private boolean immediately;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBasic() {
        return basic;
    }

    public void setBasic(String basic) {
        this.basic = basic;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtendProperties() {
        return extendProperties;
    }

    public void setExtendProperties(String extendProperties) {
        this.extendProperties = extendProperties;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }
}
