/*
 * Turns a service response string into a table of JSON rows: create sets the success flag, row
 * count and "TABELA" array, and the getters only read them.
 */
package com.daldanix.android.studiosystemweb.Helpers.Classes;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ssDataTable {

  ssDataTable() {

  }

  private int rowsCount = 0;

  private boolean success = false;

  /**
   * Starts empty, so Table() on a "Brak" reply or a failed parse gives an empty array.
   */
  private JSONArray data = new JSONArray();

  public static ssDataTable create(String input) {
    ssDataTable dataTable = new ssDataTable();

    // A response starting with "Brak" means no rows: a successful, empty result
    if (!input.startsWith("Brak")) {
      try {
        // Invalid JSON lands in the catch, leaving success false and zero rows.
        JSONObject json = new JSONObject(input);
        JSONArray tabela = json.optJSONArray("TABELA");

        dataTable.success = true;
        dataTable.rowsCount = tabela.length();
        dataTable.data = tabela;
      } catch (Exception ex) {
        Log.e("SOAP", ex.getMessage());
      }
    }
    else{
      dataTable.success = true;
    }

    return dataTable;
  }

  public int rowsCount() {
    return rowsCount;
  }

  public boolean isSuccess() {
    return success;
  }

  public JSONArray Table() {
    return data;
  }
}
