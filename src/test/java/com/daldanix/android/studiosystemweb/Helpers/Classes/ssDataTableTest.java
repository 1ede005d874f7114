/*
 * Checks that ssDataTable.create reads the TABELA array of a JSON text into rows in order, treats
 * the text "Brak danych" as success with zero rows, and treats "ERR" as failure.
 */
package com.daldanix.android.studiosystemweb.Helpers.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ssDataTableTest {

    @Test
    public void readsTheRowsTakesBrakAsNoRowsAndFailsOnAnyOtherText() throws Exception {
        ssDataTable rows = ssDataTable.create("{\"TABELA\":[{\"TEKST\":\"A\"},{\"TEKST\":\"B\"}]}");
        assertTrue(rows.isSuccess());
        assertEquals(2, rows.rowsCount());
        assertEquals("B", rows.Table().getJSONObject(1).getString("TEKST"));

        ssDataTable none = ssDataTable.create("Brak danych");
        assertTrue(none.isSuccess());
        assertEquals(0, none.rowsCount());

        ssDataTable failed = ssDataTable.create("ERR");
        assertFalse(failed.isSuccess());
        // A failed result still hands back a table, empty rather than null.
        assertEquals(0, failed.Table().length());
    }
}
