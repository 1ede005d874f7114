/*
 * Shows a four-slide intro. The slides are a welcome, a note that the app uses landscape
 * orientation, a note that speed and stability depend on the internet connection, and a hint that
 * a hidden menu slides out from the left edge. Slides appear in the order they are added in
 * onCreate. Each slide is built from a background color, a button color, an image, a title and a
 * description, and all slides share the same background.
 */
package com.daldanix.android.studiosystemweb;

import android.os.Bundle;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.SlideFragmentBuilder;

public class SplashActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Welcome slide with the logo; it is the only slide with orange buttons.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.md_blue_grey_700)
                .buttonsColor(R.color.md_orange_700)
                .image(R.drawable.logo)
                .title("Witaj w Studio System!")
                .description("Jeszcze kilka krótkich informacji i możemy rozpocząć pracę.")
                .build());

        // Explains the landscape orientation, shown with the rotation image.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.md_blue_grey_700)
                .buttonsColor(R.color.md_light_blue_500)
                .image(R.drawable.rotation)
                .title("Orientacja pozioma")
                .description("Zmieniliśmy orientację ekranu na poziomą co zapewni lepsze wrażenia z użytkowania aplikacji WWW.")
                .build());

        // Warns that speed and stability depend on connection quality and suggests checking the
        // connection when problems appear.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.md_blue_grey_700)
                .buttonsColor(R.color.md_light_blue_500)
                .image(R.drawable.wifi)
                .title("Połączenie internetowe")
                .description("Szybkość i stabilność działania aplikacji zależy od jakości połącznenia internetowego, jeśli pojawiają się problemy, sprawdź połączenie.")
                .build());

        // Points to the hidden left-side menu, used to switch applications or change options.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.md_blue_grey_700)
                .buttonsColor(R.color.md_light_blue_500)
                .image(R.drawable.swipe)
                .title("Ukryte menu")
                .description("Aby przełączyć aplikacje, bądź zmienić opcje wysuń menu ukryte po lewej stronie ekranu.")
                .build());
    }
}
