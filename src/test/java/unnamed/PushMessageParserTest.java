/*
 * Tests how PushMessageParser turns device events and push-server alarms into PushMessageInfo.
 * Events are named by their type and dropped when the device serial, event id or type is empty or
 * missing. A push-server alarm gets a made-up message id. Times in a year-month-day
 * hour:minute:second form are read as local time; any other form, or none, becomes the time of
 * parsing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldevo.push.bean.PushMessageInfo;
import com.beldevo.push.event.DeviceEventMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * How device events and push-server alarms become the messages the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageParserTest {
    @Before
    public void setUp() {
        // init runs before each test, so each test starts with a parser ready for its first parse.
        PushMessageParser.INSTANCE.init();
    }

    private static PushMessageInfo parse(String sn, String id, String type, String time) {
        DeviceEventMessage event = new DeviceEventMessage();
        event.sn = sn;
        event.eventId = id;
        event.eventType = type;
        event.time = time;
        // Parses as a device event, with false as the second argument.
        return PushMessageParser.INSTANCE.parse(event, false);
    }

    private static DevAlarmMessage alarm(String devId, String time) {
        DevAlarmMessage alarm = new DevAlarmMessage();
        alarm.devId = devId;
        alarm.eventType = "motion";
        alarm.time = time;
        return alarm;
    }

    @Test
    public void eventTypesAreNamedAndEventsWithoutDeviceIdOrTypeAreDropped() {
        // A known type gets a readable name, and an unknown type such as doorbell_ring keeps its
        // raw type as the description.
        assertEquals("Motion detection", parse("SN1", "e1", "motion", null).PushMsgDes);
        assertEquals("Face match", parse("SN1", "e1", "ai_face_match", null).PushMsgDes);
        assertEquals("doorbell_ring", parse("SN1", "e1", "doorbell_ring", null).PushMsgDes);
        // An empty serial, a null id and an empty type each give null, not a message.
        assertNull(parse("", "e1", "motion", null));
        assertNull(parse("SN1", null, "motion", null));
        assertNull(parse("SN1", "e1", "", null));

        // a push-server alarm has no id: device, type, time and source make one
        assertEquals(PushMessageParser.INSTANCE.parse(alarm("SN1", "2026-12-16 10:00:00")).MsgID,
                PushMessageParser.INSTANCE.parse(alarm("SN1", "2026-12-16 10:00:00")).MsgID);
        assertNotEquals(PushMessageParser.INSTANCE.parse(alarm("SN1", "2026-12-16 10:00:00")).MsgID,
                PushMessageParser.INSTANCE.parse(alarm("SN1", "2026-12-16 10:00:01")).MsgID);
        // An alarm with no device id is dropped like an event without a serial.
        assertNull(PushMessageParser.INSTANCE.parse(alarm("", "2026-12-16 10:00:00")));
    }

    @Test
    public void timesAreLocalAndOthersAreTakenAsReceivedNow() {
        Calendar local = Calendar.getInstance();
        local.clear();
        // clear() removes the milliseconds, so the expected value is an exact second in the
        // default time zone.
        local.set(2026, Calendar.DECEMBER, 16, 10, 0, 0);
        assertEquals(local.getTimeInMillis(), parse("SN1", "e1", "motion", "2026-12-16 10:00:00").startTime);

        // A null time, a day-first form, an ISO instant with a zone and a time with a fraction of
        // a second are all rejected, not partly parsed.
        for (String other : new String[]{null, "16/12/2026 10:00", "2026-12-16T10:00:00Z", "2026-12-16 10:00:00.5"}) {
            long now = System.currentTimeMillis();
            PushMessageInfo info = parse("SN1", "e1", "motion", other);
            // Within 2 s of the call means the parse time was used; other is the message shown on
            // failure.
            assertTrue(other, Math.abs(info.startTime - now) < 2000);
            // The shown time string must give back the same millis, so the text and startTime
            // agree.
            assertEquals(info.startTime, DateUtils.toMillis(info.PushMsgTime));
        }
    }
}
