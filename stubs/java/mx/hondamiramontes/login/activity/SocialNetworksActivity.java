package mx.hondamiramontes.login.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import mx.hondamiramontes.R;

/**
 * Stand-in for the sign-in screen. The real one signs the guest in through social networks'
 * sign-in services, which are not rebuilt here; this one only says that sign-in is required.
 */
public class SocialNetworksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.error_login_required_survey);
        setContentView(message);
    }
}
