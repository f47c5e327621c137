/*
 * Shows a plain AppCompatDialogFragment from an AppCompatActivity. It checks that the day's log
 * holds a record for each lifecycle step and show/hide/dismiss call, plus a click record for a
 * hooked button inside its dialog. setUp clears the libraries' statics, starts the local server
 * and points the "dogger.host" property at it, then initialises polling and Doge. It waits for the
 * Trojan executor so setup is done before the test logs anything. tearDown undoes each step in
 * turn.
 */
package me.ele.dogger;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.ele.dogger.lancet.DogeViewHookUtil;
import me.ele.dogger.stub.DogeStubServer;
import me.ele.poll.lib.PollManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The woven AppCompatDialogFragment shown from an AppCompatActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogeDialogFragmentTest {

    private final DogeStubServer server = new DogeStubServer();

    /**
     * The AppCompat theme must be set before super.onCreate, because AppCompat activities refuse
     * to build their views without one.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() throws Exception {
        DogeTestSupport.resetStatics();
        server.start();
        System.setProperty("dogger.host", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        PollManager.init(app);
        PollManager.getInstance();
        Doge.initMain(new DogeConfig.Builder(app).build());
        DogeTestSupport.drainTrojan();
    }

    @After
    public void tearDown() throws Exception {
        DogeTestSupport.resetStatics();
        System.clearProperty("dogger.host");
        server.stop();
    }

    @Test
    public void dialogShowsAndItsLifecycleIsLogged() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        AppCompatDialogFragment fragment = new AppCompatDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "tip");
        // Runs the transaction queued by show() so the dialog exists and is showing before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog() instanceof AppCompatDialog);
        assertTrue(fragment.getDialog().isShowing());

        Button ok = new Button(activity);
        // The click record carries this id's entry name, which the last assertion looks for.
        ok.setId(android.R.id.button1);
        fragment.getDialog().setContentView(ok);
        DogeViewHookUtil.hookClick(ok);
        // Hiding the fragment is what produces onHiddenChanged; commitNow applies it before
        // dismiss runs.
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        String log = DogeTestSupport.todayLog();
        // Records put the class name and the event in adjacent quoted fields, so each check
        // matches this class's record, for example the name followed by ","onStart.
        String name = AppCompatDialogFragment.class.getName() + "\",\"";
        for (String expected : new String[]{"onCreate:Bundle=null", "onStart", "onResume", "show",
                "onHiddenChanged", "dismiss", "onPause", "onStop"}) {
            assertTrue(expected + " in " + log, log.contains(name + expected));
        }
        // Both the Click event and a record naming Button with the id button1 must appear.
        assertTrue(log, log.contains("\"Click\"") && log.contains(Button.class.getName() + "\",\"button1"));
    }
}
