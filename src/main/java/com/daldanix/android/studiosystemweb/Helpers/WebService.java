/*
 * Builds the navigation menu and the home page address from rows of a menu table fetched through
 * SoapClient. Each method creates a fresh SoapClient and runs init with the given context, so
 * current preferences apply, then queries the root connection. The static StudioSystemWS field
 * only holds the latest client.
 */
package com.daldanix.android.studiosystemweb.Helpers;

import android.app.Application;
import android.content.Context;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.daldanix.android.studiosystemweb.Helpers.Classes.ssDataTable;

import java.util.ArrayList;

public class WebService extends Application {

    static SoapClient StudioSystemWS = null;

    private static final String SQL_MENU = "SELECT TEKST, ZAPYTANIETEKST FROM dbo._menu WHERE (PRX = 'WEB') AND (GRUPA = 'LINKI') AND (ROLA = 'DMO') ORDER BY KOLEJNOSC";
    private static final String SQL_HP = "SELECT TEKST, ZAPYTANIETEKST FROM dbo._menu WHERE (PRX = 'WEB') AND (GRUPA = 'HP') AND (ROLA = 'DMO') ORDER BY KOLEJNOSC";

    public static ArrayList<PrimaryDrawerItem> getMenu (Context context) {
        StudioSystemWS = new SoapClient();
        StudioSystemWS.init(context);

        ArrayList<PrimaryDrawerItem> items = new ArrayList<PrimaryDrawerItem>();

        ssDataTable dataTable = StudioSystemWS.SelectRoot(SQL_MENU);
        // null signals a failed query, while a successful query with no rows gives an empty list.
        if (dataTable.isSuccess()) {
            if (dataTable.rowsCount() > 0) {
                for ( int i = 0; i < dataTable.rowsCount(); i++ ) {
                    try {
                        // Each item takes its name from TEKST, its tag from ZAPYTANIETEKST and its
                        // identifier from the row index. A row that throws is logged and skipped,
                        // so identifiers can have gaps, for example 0 and 2 when row 1 fails.
                        items.add(new PrimaryDrawerItem().withName(dataTable.Table().getJSONObject(i).getString("TEKST")).withTag(dataTable.Table().getJSONObject(i).getString("ZAPYTANIETEKST")).withIdentifier(i));
                    } catch ( Exception e ) {
                        Diagnostics.error("BUILD_MENU", e.getMessage());
                    }
                }
            }
        } else {
            return null;
        }

        return items;
    }

    public static String getMainPage (Context context) {
        StudioSystemWS = new SoapClient();
        StudioSystemWS.init(context);

        ssDataTable dataTable = StudioSystemWS.SelectRoot(SQL_HP);
        if (dataTable.isSuccess() && dataTable.rowsCount() > 0) {
            try {
                // Only the first row, the lowest KOLEJNOSC, is used; a missing column or any
                // failure yields null.
                return dataTable.Table().getJSONObject(0).getString("ZAPYTANIETEKST");
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

}
