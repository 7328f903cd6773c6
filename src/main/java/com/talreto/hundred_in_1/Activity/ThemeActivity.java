/*
 * Applies the theme number saved in preferences before the activity is created, so every subclass
 * shows the chosen colour scheme.
 */
package com.talreto.hundred_in_1.Activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;

public class ThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing preference means 2, the orange theme; a number other than 1 to 4 keeps the
        // manifest theme. setTheme is called before super.onCreate, which Android needs for the
        // theme to apply.
        int themeVal = Utility.getPreference(this).getInt("PREFERENCE_THEME", 2);
        switch (themeVal){
            case 1:
                setTheme(R.style.AppTheme);
                super.onCreate(savedInstanceState);
            break;
            case 2:
                setTheme(R.style.AppTheme_orange);
                super.onCreate(savedInstanceState);
            break;
            case 3:
                setTheme(R.style.AppTheme_red);
                super.onCreate(savedInstanceState);
            break;
            case 4:
                setTheme(R.style.AppTheme_green);
                super.onCreate(savedInstanceState);
            break;
            default:
                super.onCreate(savedInstanceState);
            break;
        }
    }
}
