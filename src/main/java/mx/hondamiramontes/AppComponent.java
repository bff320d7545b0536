/*
 * Built once through its Factory with a Context; member injection for either fragment type then
 * draws on that Context and on classes with @Inject constructors.
 */
package mx.hondamiramontes;

import android.content.Context;

import com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.GeoReportModuleFragment;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.SurveyModuleFragment;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Fills the module screens' @Inject fields.
 */
@Component
public interface AppComponent {
    void inject(GeoReportModuleFragment fragment);

    void inject(SurveyModuleFragment fragment);

    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Context context);
    }
}
