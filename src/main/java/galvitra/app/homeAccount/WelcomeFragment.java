/*
 * Shows a welcome layout with an account-settings button. The button opens the AccountSettings
 * activity, passing on the account number, password and owner name from this fragment's arguments
 * as extras under the same keys.
 */
package galvitra.app.homeAccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import galvitra.app.AppUtils;
import galvitra.app.R;

public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_homeaccount_welcome, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Captured as final so the click listener can read the arguments when the button is
        // pressed.
        final Bundle arguments = getArguments();

        LinearLayout accountSettingsBtn = rootView.findViewById(R.id.accountSettingsBtn);
        accountSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure, such as missing arguments, is only logged, and no activity is
                // started.
                try {
                    Intent accountSettingsActivity = new Intent(getActivity(), AccountSettings.class);
                    accountSettingsActivity.putExtra("CCPAccountNumber", arguments.getString("CCPAccountNumber"));
                    accountSettingsActivity.putExtra("CCPAccountPassword", arguments.getString("CCPAccountPassword"));
                    accountSettingsActivity.putExtra("CCPAccountOwnerName", arguments.getString("CCPAccountOwnerName"));

                    startActivity(accountSettingsActivity);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
    }
}
