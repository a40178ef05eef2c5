package com.calmeto.medoclock.MyMedClock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.medoclock.light.R;

/**
 * Registration screen: name and email, kept through RegisteredUserModel in the app settings.
 * It opens with the stored registration, and Save stays disabled while the name is empty.
 */
public class RegisterUserActivity extends Activity {

    EditText nameEditText;
    EditText emailEditText;
    Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user_layout);

        setResources();
        setSaveListener();
    }

    public void setResources() {
        nameEditText = (EditText) findViewById(R.id.registerNameEditText);
        emailEditText = (EditText) findViewById(R.id.registerEmailEditText);
        saveButton = (Button) findViewById(R.id.registerSaveButton);

        // Missing keys read as "", so an unregistered user gets empty fields.
        RegisteredUserModel um = new RegisteredUserModel();
        um.initWithAppSettings();
        nameEditText.setText(um.name);
        emailEditText.setText(um.email);
        nameEditText.setSelection(nameEditText.getText().length());
    }

    public void setSaveListener() {
        if (nameEditText.getText().length() == 0) {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5f);
        }
        nameEditText.addTextChangedListener(nameTextWatcher);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();

                // registeredWith must be non-empty: the main menu counts a user as registered
                // only then.
                RegisteredUserModel um = new RegisteredUserModel(0, true, name, email, "email", RegisterUserActivity.this);
                um.saveUserToAppSettings();
                finish();
            }
        });
    }

    /**
     * Save is enabled at full opacity for a non-empty name, disabled at 0.5 alpha for an empty one.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
            } else {
                saveButton.setEnabled(true);
                saveButton.setAlpha(1f);
            }
        }
    };
}
