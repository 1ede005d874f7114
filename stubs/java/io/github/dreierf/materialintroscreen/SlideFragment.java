/*
 * Stand-in for io.github.dreierf.materialintroscreen's SlideFragment (not served by any registry here): one
 * slide of the intro, its image, title and description on its background colour.
 */
package io.github.dreierf.materialintroscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

public class SlideFragment extends Fragment {

    /**
     * These are plain fields in this stub, so a fragment the system recreates comes back with 0
     * and null, whereas the library's builder puts them in the fragment's arguments Bundle.
     */
    int backgroundColor;
    int buttonsColor;
    int image;
    String title;
    String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        view.addView(imageView);
        view.addView(text(context, title, 24));
        view.addView(text(context, description, 16));
        return view;
    }

    private static TextView text(Context context, String text, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        return view;
    }
}
