package galvitra.app.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import galvitra.app.R;

/**
 * Help screen: where to find the password. The text is in the layout; back closes it.
 */
public class WhereIsMyPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_whereismypassword);

        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhereIsMyPassword.this.onBackPressed();
            }
        });
    }
}
