/*
 * Shows a goods' title, subtitle, two prices and a number, read from the extras of the intent that
 * opened it and formatted with string resources.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A goods' details, from the extras ClassificationActivity passes.
 */
public class DetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_details);
        // A missing price or number extra shows as 0, and a missing text extra leaves its view
        // empty. The format strings must take a double for the prices and an int for the number.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.details_title)).setText(intent.getStringExtra("titile"));
        ((TextView) findViewById(R.id.details_subtitle)).setText(intent.getStringExtra("subtiele"));
        ((TextView) findViewById(R.id.details_price)).setText(getString(R.string.store_price, intent.getDoubleExtra("price", 0)));
        ((TextView) findViewById(R.id.details_pricem)).setText(getString(R.string.store_pricem, intent.getDoubleExtra("pricem", 0)));
        ((TextView) findViewById(R.id.details_number)).setText(getString(R.string.store_number, intent.getIntExtra("number", 0)));
    }
}
