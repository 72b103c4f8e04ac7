/*
 * Loads the stored keywords and switch into the form on start. On save it normalises the typed
 * list and writes both preferences back before closing. The save button is the only path that
 * writes; back leaves the stored values as they were.
 */
package com.quavalio.powerapp.chagacokr;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalio.powerapp.chagacokr.util.PrefStore;

/**
 * Keyword alarm settings. The keywords are kept comma-separated in PREF_ALIM_KEYWORD and the
 * switch in PREF_ALIM_KEYWORD_TOGGLE ("on"/"off"), which the push services read. With no keyword
 * the preference is removed, since any stored keyword string sends every push down the keyword
 * path.
 */
public class KeywordActivity extends AppCompatActivity {

    private EditText keywordEdit;
    private CheckBox toggleCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword);

        keywordEdit = (EditText) findViewById(R.id.keyword_inputEt);
        toggleCheck = (CheckBox) findViewById(R.id.keyword_toggleCb);

        PrefStore pref = new PrefStore(this);
        String keywords = pref.getString("PREF_ALIM_KEYWORD", null);
        keywordEdit.setText(keywords == null ? "" : keywords);
        // Only the exact value "on" checks the box; a missing or "off" value leaves it clear.
        toggleCheck.setChecked("on".equals(pref.getString("PREF_ALIM_KEYWORD_TOGGLE", null)));

        findViewById(R.id.keyword_saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    private void save() {
        StringBuilder list = new StringBuilder();
        // Trims each comma-separated piece and drops empty ones, so " a, ,b ," becomes "a,b";
        // input of only commas or spaces gives an empty list.
        for (String keyword : keywordEdit.getText().toString().split(",")) {
            keyword = keyword.trim();
            if (keyword.length() > 0) {
                if (list.length() > 0) {
                    list.append(",");
                }
                list.append(keyword);
            }
        }
        PrefStore pref = new PrefStore(this);
        pref.put("PREF_ALIM_KEYWORD", list.length() > 0 ? list.toString() : null);
        // The switch is always written, even when the keyword list is cleared.
        pref.putString("PREF_ALIM_KEYWORD_TOGGLE", toggleCheck.isChecked() ? "on" : "off");
    }
}
