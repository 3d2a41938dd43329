package com.soltarex.android.HPS.SchoolApp;

import android.support.v7.app.AppCompatActivity;

// A screen of the larger app that these screens only navigate to.
public class DirectorCircular extends AppCompatActivity {
}
