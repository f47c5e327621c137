package ai.ele.com.ebrainassistota.mainpage;

import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher entry; the work is done by the application and its services.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logInfo("ebrain_assist_ota", "MainActivity onCreate");
    }
}
