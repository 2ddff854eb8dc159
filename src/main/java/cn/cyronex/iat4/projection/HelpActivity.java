/*
 * Inflates the help layout through view binding, hides the action bar and closes the screen from
 * the layout's back button. It extends AppCompatActivity directly, so AppManager never lists it.
 */
package cn.cyronex.iat4.projection;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.cyronex.iat4.databinding.ActivityHelpBinding;

/**
 * The projection help page (opened from ProjectionActivity's help button). Back closes it.
 */
public class HelpActivity extends AppCompatActivity {

    private ActivityHelpBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHelpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().hide();
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
