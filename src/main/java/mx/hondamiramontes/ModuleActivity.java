package mx.hondamiramontes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.ModuleFragment;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.GeoReportModuleFragment;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.SurveyModuleFragment;

/**
 * Shows the screen of the module given in the intent's MODULE extra: its survey when it has one,
 * else its georeport.
 */
public class ModuleActivity extends AppCompatActivity {
    public static final String MODULE = "MODULE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HotelModuleRepresentationWithPlace module = (HotelModuleRepresentationWithPlace) getIntent().getSerializableExtra(MODULE);
        if (module == null) {
            // Opened without a module, as from the launcher: there is nothing to answer.
            finish();
            return;
        }
        if (savedInstanceState == null) {
            ModuleFragment fragment = module.getSurvey() != null ? new SurveyModuleFragment() : new GeoReportModuleFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable(ModuleFragment.MODULE, module);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
