/*
 * Lets the user set the web service address stored under the "WSDL" preference, and reports the
 * outcome to the caller through the activity result. onCreate fills the field with the saved
 * value, or the demo resource if none is saved. Each button then writes the preference: Save
 * stores the typed address and runs a background check, Demo stores the demo address, and Cancel
 * writes back the value read at start. Result 1 is set only when Demo is chosen or the check finds
 * at least one menu item, and Cancel returns RESULT_CANCELED.
 */
package com.daldanix.android.studiosystemweb;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.daldanix.android.studiosystemweb.Helpers.WebService;

import java.util.ArrayList;

public class ConfigActivity extends AppCompatActivity {

    @BindView(R.id.ustawieniaToolbar)
    Toolbar ustawieniaToolbar;
    @BindView(R.id.inputUrl)
    EditText inputUrl;
    @BindView(R.id.buttonZapisz)
    Button buttonZapisz;
    @BindView(R.id.buttonDemo)
    Button buttonDemo;
    @BindView(R.id.buttonAnuluj)
    Button buttonAnuluj;
    @BindView(R.id.versionView)
    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        ButterKnife.bind(this);

        // Captured once so that Cancel can restore it even after Save has stored an address that
        // then failed the check.
        final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final String savedUrl = myPref.getString("WSDL", getString(R.string.wsdl_demo));
        inputUrl.setText(savedUrl);

        buttonZapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = inputUrl.getText().toString();
                if (url.startsWith("http")) {
                    // The address is stored before verification, so a failed check leaves the new
                    // address saved until Cancel or Demo writes over it.
                    myPref.edit().putString("WSDL", url).apply();
                    new addressVerification().execute(url);
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.niepoprany_url), Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPref.edit().putString("WSDL", getString(R.string.wsdl_demo)).apply();
                // The caller treats 1 as success and answers it by rebuilding its menu.
                setResult(1);
                finish();
            }
        });

        buttonAnuluj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPref.edit().putString("WSDL", savedUrl).apply();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        try {
            PackageInfo pInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
            versionView.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves the version label empty.
            versionView.setText("");
        }

    }

    private class addressVerification extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // The address passed to execute is not read here; the check rests on what
            // WebService.getMenu loads using only the context.
            ArrayList<PrimaryDrawerItem> myDrawerItems = WebService.getMenu(getBaseContext());
            if (myDrawerItems != null) {
                return myDrawerItems.size();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer elementCount) {
            try {
                // Both null (failed download) and 0 (empty menu) count as failure; for example, 3
                // items sets result 1 and closes the screen.
                if (elementCount != null && elementCount > 0) {
                    setResult(1);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), "Nie udało się pobrać danych z podanej witryny...", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), "Błąd podczas weryfikacji podanego adresu..." + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
