/*
 * Tests PollManager on Robolectric's paused main looper, using Counter callbacks that count their
 * polls. Each test starts from reset statics, calls init with the test application, then registers
 * callbacks and lets time pass with idle(seconds). The tests check how the shared tick interval
 * follows the shortest period, how clear, stop, start and restartIfNeed affect persisted and
 * unpersisted callbacks, and how starting arms an alarm through AlarmReceiver.
 */
package me.ele.poll.lib;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import me.ele.dogger.DogeTestSupport;
import me.ele.poll.lib.alarm.AlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollManagerTest {

    private PollManager pollManager;

    /**
     * The name is built from the period, so two counters with the same period share a name, as
     * kept and dropped do.
     */
    static class Counter extends PollCallback {
        int polls;
        final boolean persisted;

        Counter(long period, boolean persisted) {
            super("counter" + period, period);
            this.persisted = persisted;
        }

        @Override
        public void onPoll() {
            polls++;
        }

        /**
         * clearPollCallbacks keeps a callback only when this returns true.
         */
        @Override
        protected boolean isPersisted() {
            return persisted;
        }
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that come due; idle(0) runs only
     * tasks that are already due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void setUp() throws Exception {
        // Statics are reset both before init and in tearDown, since static state would otherwise
        // carry over into the next test.
        DogeTestSupport.resetStatics();
        PollManager.init(RuntimeEnvironment.getApplication());
        pollManager = PollManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        DogeTestSupport.resetStatics();
    }

    // The tick follows the smallest period (floored at 10 s); each callback runs at its own.
    @Test
    public void callbacksRunAtTheirPeriodsOnTheSharedTick() {
        Counter slow = new Counter(30000, true);
        Counter fast = new Counter(20000, false);
        pollManager.registerPollCallback(slow);
        assertEquals(30000, pollManager.getPollInterval());
        pollManager.registerPollCallback(fast);
        assertEquals(20000, pollManager.getPollInterval());

        // Over 70 s the 20 s tick fires at 20, 40 and 60 s, which gives fast three polls. Slow,
        // due every 30 s, is polled once in that window.
        idle(70);
        assertEquals(1, slow.polls);
        assertEquals(3, fast.polls);

        slow.setPollTime(15000);
        assertEquals(15000, pollManager.getPollInterval());
        Counter tiny = new Counter(3000, false);
        pollManager.registerPollCallback(tiny);
        // A 3 s period sits under the 10 s floor, so the interval becomes 10 s and tiny is polled
        // once after 10 s.
        assertEquals(10000, pollManager.getPollInterval());
        idle(10);
        assertEquals(1, tiny.polls);
    }

    // A first callback at or under the 10 s floor starts the tick at 10 s.
    @Test
    public void shortFirstPeriodStartsTheTickAtTenSeconds() {
        Counter first = new Counter(4000, false);
        pollManager.registerPollCallback(first);
        // Ticks at 10, 20 and 30 s give three polls, not the seven a 4 s period would give.
        idle(30);
        assertEquals(3, first.polls);
    }

    // clear drops only unpersisted callbacks; stop halts the tick; start brings it back.
    @Test
    public void clearStopAndRestartKeepPersistedCallbacks() {
        Counter kept = new Counter(30000, true);
        Counter dropped = new Counter(30000, false);
        pollManager.registerPollCallbacks(kept, dropped);
        pollManager.clearPollCallbacks();
        // 31 s covers one 30 s tick, so kept polls once and dropped, already cleared, never polls.
        idle(31);
        assertEquals(1, kept.polls);
        assertEquals(0, dropped.polls);

        pollManager.stop();
        idle(90);
        assertEquals(1, kept.polls);
        pollManager.start(30000);
        idle(31);
        assertEquals(2, kept.polls);

        // A tick that stalled (the clock moved on without it) is restarted: the overdue tick is
        // dropped and the next one comes a full period later.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        pollManager.restartIfNeed();
        idle(0);
        assertEquals(2, kept.polls);
        idle(31);
        assertEquals(3, kept.polls);
    }

    // Starting sends the broadcast that AlarmReceiver answers by arming the alarm; each alarm
    // that fires arms the next.
    @Test
    public void alarmReceiverKeepsReArmingTheAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        pollManager.registerPollCallback(new Counter(30000, true));
        idle(0);
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull(first);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(first.operation).getSavedIntent().getComponent().getClassName());
        // The first alarm is set more than 55 s after the current time.
        assertTrue(first.getTriggerAtMs() - System.currentTimeMillis() > 55000);

        alarms.fireAlarm(first);
        idle(0);
        // Firing the alarm leaves exactly one alarm scheduled, the next one, armed again by the
        // receiver.
        assertEquals(1, alarms.getScheduledAlarms().size());

        pollManager.stop();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
