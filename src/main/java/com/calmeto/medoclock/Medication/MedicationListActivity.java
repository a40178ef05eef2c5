package com.calmeto.medoclock.Medication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.medoclock.light.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drug chooser: the alphabetical names of Data, narrowed by the prefix typed in the search field.
 * A tap opens DetailMedicationActivity for a new medication of the user passed in "userIndex".
 */
public class MedicationListActivity extends Activity {

    EditText searchEditText;
    ListView medListView;
    ArrayAdapter<String> listAdapter;
    List<String> medNames = new ArrayList<String>();
    int userIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_list_layout);

        userIndex = getIntent().getExtras().getInt("userIndex");

        searchEditText = (EditText) findViewById(R.id.medSearchEditText);
        medListView = (ListView) findViewById(R.id.medListView);

        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, medNames);
        medListView.setAdapter(listAdapter);
        fillList("");

        searchEditText.addTextChangedListener(searchTextWatcher);

        medListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(MedicationListActivity.this, DetailMedicationActivity.class);
                detailIntent.putExtra("userIndex", userIndex);
                detailIntent.putExtra("medName", listAdapter.getItem(position));
                // Neither edit nor add: the detail screen creates a new parent medication.
                detailIntent.putExtra("isEdit", "NO");
                detailIntent.putExtra("isAdd", "NO");
                startActivity(detailIntent);
            }
        });
    }

    /**
     * Lists every name of the sections Data returns for the prefix ("" gives all of them).
     */
    public void fillList(String prefix) {
        medNames.clear();
        for (Pair<String, List<Composer>> section : Data.getAllData(prefix)) {
            for (Composer composer : section.second) {
                medNames.add(composer.name);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            fillList(s.toString());
        }
    };
}
