/*
 * Exercises the ORM behind the BI event store on the BI database config. It saves three
 * ReportEvent rows, updates one, reads the newest two, and deletes rows by a where clause and by
 * object. initDB receives the application before getInstance is asked for the BI config.
 */
package com.obterex.sdk.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.config.DbConfigs;
import com.obterex.sdk.core.orm.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The ORM under the BI event store and the order history. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Each event's data is a small JSON text holding its name, so every saved row has both columns
     * filled.
     */
    private static ReportEvent event(String name) {
        ReportEvent e = new ReportEvent();
        e.setEventName(name);
        e.setEventData("{\"event\":\"" + name + "\"}");
        return e;
    }

    @Test
    public void saveFindDeleteAndWhere() {
        DbManagerImpl.initDB(RuntimeEnvironment.getApplication());
        DbManager db = DbManagerImpl.getInstance(DbConfigs.BI.getConfig());
        // The name of b contains an apostrophe, which would break an SQL string if it were pasted
        // in; the where lookups on it below therefore show that values are bound.
        ReportEvent a = event("a"), b = event("it's b"), c = event("c");
        db.saveOrUpdate(a);
        db.saveOrUpdate(b);
        db.saveOrUpdate(c);
        // new rows give their ids back, in order
        assertTrue(a.getId() > 0 && b.getId() == a.getId() + 1 && c.getId() == b.getId() + 1);

        // an update keeps the row
        c.setTag("changed");
        db.saveOrUpdate(c);
        // findLast orders by id from the newest row: with ids 1, 2 and 3 it returns c (3), then b
        // (2), so get(0) carries the changed tag.
        List<ReportEvent> last = db.findLast(ReportEvent.class, "id", 2);
        assertEquals(2, last.size());
        assertEquals("changed", last.get(0).getTag());
        assertEquals(b.getId(), last.get(1).getId());

        // values are bound, not pasted into the SQL
        assertEquals(b.getId(), db.selector(ReportEvent.class).where("event_name", "=", "it's b").findFirst().getId());
        db.delete(ReportEvent.class, WhereBuilder.b("event_name", "=", "it's b"));
        assertNull(db.selector(ReportEvent.class).where("event_name", "=", "it's b").findFirst());

        db.delete(a);
        // Three rows were saved, then b was deleted by where and a by object, which leaves only c.
        assertEquals(1, db.findAll(ReportEvent.class).size());
    }
}
