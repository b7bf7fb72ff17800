package galvitra.app.homeAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.R;

/**
 * Account home: four tabs (welcome, balance, statement, history), each fragment getting this
 * activity's extras as its arguments. Opens on the welcome tab.
 */
public class MainHomeAccount extends AppCompatActivity {

    private void showTab(Fragment fragment) {
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.homeAccountContent, fragment).commit();
    }

    private void bindTab(int buttonId, final Class<? extends Fragment> fragmentClass) {
        Button tab = (Button) findViewById(buttonId);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showTab(fragmentClass.newInstance());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_homeaccount);

        bindTab(R.id.tabWelcome, WelcomeFragment.class);
        bindTab(R.id.tabBalance, BalanceFragment.class);
        bindTab(R.id.tabStatement, StatementFragment.class);
        bindTab(R.id.tabHistory, HistoryFragment.class);

        // After a recreation the fragment manager restores the tab that was shown.
        if (savedInstanceState == null) {
            showTab(new WelcomeFragment());
        }
    }
}
