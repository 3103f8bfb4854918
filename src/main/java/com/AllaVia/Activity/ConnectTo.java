/*
 * Shows six category images and returns the tapped one to the calling activity. Every image shares
 * this activity's onClick, which puts the matching label under the extra "id", sets RESULT_OK and
 * finishes. The cross and the back key finish without setting a result.
 */
package com.AllaVia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.AllaVia.R;

public class ConnectTo extends AppCompatActivity implements View.OnClickListener {
    ImageView male, female, gay, lesbian, trans, couple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to);
        ImageView back = findViewById(R.id.cros);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        couple = findViewById(R.id.couple);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        gay = findViewById(R.id.gay);
        trans = findViewById(R.id.transgender);
        lesbian = findViewById(R.id.lesbian);
        // Registering the activity itself as the listener routes all six taps through the single
        // switch in onClick.
        couple.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        trans.setOnClickListener(this);
        lesbian.setOnClickListener(this);
        gay.setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.couple:
                // The label string is the only data handed back; the caller reads it from the "id"
                // extra.
                intent.putExtra("id","Couple");
                break;
            case R.id.male:
                intent.putExtra("id","Male");
                break;
            case R.id.gay:
                intent.putExtra("id","Gay");
                break;
            case R.id.female:
                intent.putExtra("id","Female");
                break;
            case R.id.lesbian:
                intent.putExtra("id","Lesbian");
                break;
            case R.id.transgender:
                intent.putExtra("id","Transgender");
                break;
        }
        // The result has to be set before finish so that it reaches the caller.
        setResult(RESULT_OK,intent);
        finish();
    }
}
