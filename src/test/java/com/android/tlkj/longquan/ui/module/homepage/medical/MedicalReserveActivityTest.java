/*
 * Books a doctor's appointment with Robolectric's clock set late in December, to check that a date
 * picked from the next month is stored with the following year. The screen's package is
 * instrumented, so SystemClock.setCurrentTimeMillis controls the clock the screen reads. The test
 * picks a doctor, a date and a time, confirms, and then reads the stored booking from the zygYuyue
 * table.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen's classes are instrumented so that their clock is the device's (Robolectric's), set here. */
@Config(instrumentedPackages = "com.android.tlkj.longquan.ui.module.homepage.medical")
public class MedicalReserveActivityTest extends AppTest {

    @Test
    public void aBookingMadeOn29DecemberForJanuaryIsForNextYear() {
        logIn();
        // The year comes from the host clock. The device clock is then set to 09:00 on the day in
        // the test's name, in the system time zone.
        int year = LocalDate.now().getYear();
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(year, 12, 29, 9, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        MedicalReserveActivity activity = Robolectric.buildActivity(MedicalReserveActivity.class,
                new Intent().putExtra("title", "预约")).setup().get();
        AdapterView<?> doctors = activity.findViewById(R.id.lv_doctor);
        AdapterView<?> dates = activity.findViewById(R.id.gv_date);
        AdapterView<?> times = activity.findViewById(R.id.gv_time);
        idleUntil("the doctors", () -> doctors.getCount() == 2);
        assertEquals("王医生", text(doctors, 1, R.id.tv_name));
        // The date grid holds seven days starting from the clock's day, and the time grid holds
        // eight slots.
        assertEquals(7, dates.getCount());
        assertEquals(8, times.getCount());
        // Each date cell has two lines, with month-day on the second. Cell 0 is the clock's day
        // and cell 3 is three days later, in the new year.
        assertEquals("12-29", text(dates, 0, 0).split("\n")[1]);
        assertEquals("01-01", text(dates, 3, 0).split("\n")[1]);

        // Tapping doctor row 1 shows its description dialog, which is closed before the date and
        // time are picked. The booking then carries that doctor's ZYID of "2".
        doctors.performItemClick(null, 1, 1);
        AlertDialog doctor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("擅长针灸推拿。", ((TextView) doctor.findViewById(android.R.id.message)).getText().toString().trim());
        click(doctor.getButton(DialogInterface.BUTTON_POSITIVE));
        dates.performItemClick(null, 3, 3);
        // Time cell 2 is the 12:00 slot, which is stored in the Demons field.
        times.performItemClick(null, 2, 2);
        click(activity.findViewById(R.id.btn_reserve));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil("the booking", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        JsonObject booking = standIn.table("zygYuyue").get(0).getAsJsonObject();
        // The booking for the new-year date has year + 1, not the clock's year.
        assertEquals((year + 1) + "-01-01", booking.get("yuyueDate").getAsString());
        assertEquals("2", booking.get("ZYID").getAsString());
        assertEquals("12:00", booking.get("Demons").getAsString());
        idleUntil("the screen closed", activity::isFinishing);
    }

    private static void click(View view) {
        view.performClick();
        // The main looper is idled after each click, so the dialog or request the click causes
        // exists before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AdapterView<?> list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        // An id of 0 means the row view is itself the TextView, as the date cells are.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }
}
