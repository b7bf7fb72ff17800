package galvitra.app.homeAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import galvitra.app.R;

/**
 * Account home: four tabs (welcome, balance, statement, history), each fragment getting this
 * activity's extras as its arguments. Opens on the welcome tab.
 */
public class MainHomeAccount extends AppCompatActivity {

    private final Map<Class<? extends Fragment>, Button> tabs = new HashMap<>();

    private void showTab(Fragment fragment) {
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.homeAccountContent, fragment).commit();
        markTab(fragment.getClass());
    }

    // The button of the tab shown is selected, which its style colours.
    private void markTab(Class<?> shown) {
        for (Map.Entry<Class<? extends Fragment>, Button> tab : tabs.entrySet()) {
            tab.getValue().setSelected(tab.getKey() == shown);
        }
    }

    private void bindTab(int buttonId, final Class<? extends Fragment> fragmentClass) {
        Button tab = (Button) findViewById(buttonId);
        tabs.put(fragmentClass, tab);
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
        } else {
            markTab(getSupportFragmentManager().findFragmentById(R.id.homeAccountContent).getClass());
        }
    }
}
