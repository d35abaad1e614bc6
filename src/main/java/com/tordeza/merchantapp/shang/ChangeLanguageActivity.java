/*
 * Shows a radio group of languages, checks the button whose tag equals the value Obj_Save holds
 * under "language" (or "en" when none is held), and on each change saves the new button's tag and
 * applies it. The static applyLanguage reads that same stored value, so the save has to happen
 * before it, as the listener does.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.util.Obj_Save;

import java.util.Locale;

/**
 * Picks the app's language: English, Bahasa Melayu or Chinese.
 */
public class ChangeLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String KEY_LANGUAGE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        findViewById(R.id.btn_back).setOnClickListener(this);

        final RadioGroup rg = findViewById(R.id.rg);
        String language = new Obj_Save(this).loadString(KEY_LANGUAGE);
        // Each radio button's tag must match a value that can be stored; findViewWithTag gives
        // null for a value with no matching tag.
        View current = rg.findViewWithTag(language.isEmpty() ? "en" : language);
        rg.check(current.getId());
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                new Obj_Save(ChangeLanguageActivity.this).saveString(KEY_LANGUAGE, rg.findViewById(checkedId).getTag().toString());
                applyLanguage(ChangeLanguageActivity.this);
            }
        });
    }

    //apply the kept language to the app's resources.
    public static void applyLanguage(Context context) {
        String language = new Obj_Save(context).loadString(KEY_LANGUAGE);
        // With nothing saved, the default locale and the configuration stay as they are.
        if (language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // The context's Resources and the application's can be separate objects. Updating both
        // keeps strings loaded through either one in the new language.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
