/*
 * Asks for the interface language and stores the choice. Each button calls setLanguage, which
 * saves the code before starting RoutingActivity. RoutingActivity sends users here whenever no
 * language is saved, so saving first keeps it from routing back to this screen.
 */
package galvitra.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.data.AccountStore;

public class LanguageChoice extends AppCompatActivity {

    private void setLanguage(String langCode){

        AccountStore.saveSetting(LanguageChoice.this, "language", langCode);
        // Applies the locale to the base context so the screens started next load strings in the
        // chosen language.
        AppUtils.setLocale(getBaseContext(), langCode);

        Intent intent = new Intent(LanguageChoice.this, RoutingActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_languagechoice);

        Button chooseFR = (Button) findViewById(R.id.chooseFrench);
        Button chooseAR = (Button) findViewById(R.id.chooseArabic);

        chooseFR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("fr");
            }
        });
        chooseAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLanguage("ar");
            }
        });

    }

}
