package com.example.jack.jxshequ;

import android.app.Activity;
import android.app.Application;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /** Every store screen adds itself here when it is created. */
    public static List<Activity> pool = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
