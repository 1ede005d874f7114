/*
 * Stand-in for io.github.dreierf.materialintroscreen's MaterialIntroActivity (not served by any registry
 * here): shows the added slides one after another, with a button in the slide's buttons colour that moves
 * on to the next one, and finishes after the last.
 */
package io.github.dreierf.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<SlideFragment>();
    private int current;
    private FrameLayout container;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        // This fixed label and button are the only control in this stub, whereas the library's
        // intro also swipes between slides and has a page indicator and back and skip buttons.
        nextButton.setText("Dalej");
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(current + 1);
            }
        });
        layout.addView(nextButton);
        setContentView(layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(0);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    private void showSlide(int index) {
        if (index >= slides.size()) {
            finish();
            return;
        }
        current = index;
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slide).commitNow();
        nextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor));
    }
}
