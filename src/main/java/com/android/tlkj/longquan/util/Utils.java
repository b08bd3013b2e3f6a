/*
 * Small helpers the screens share. They cover alert and picker dialogs, list empty views, Picasso
 * image loading, calling a number, Base64 of a file, relative time labels, bitmaps from content
 * uris, storage checks and phone number checks. The date helpers rely on the device clock and on
 * DateFormat's parsing of server dates.
 */
package com.android.tlkj.longquan.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.android.tlkj.longquan.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static void showAlert(Activity activity, String message) {
        // The confirm button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /** The footer a list shows when it has nothing in it. */
    public static TextView getEmptyView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        // 32 dp in pixels; at density 2.0 this is 64 px on each side.
        int padding = (int) (32 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        return textView;
    }

    public static void setImage(Context context, String url, ImageView imageView) {
        // An empty url shows the launcher icon at once; otherwise Picasso shows the same icon
        // while loading and on error.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_launcher);
            return;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageView);
    }

    /** Lets the user pick a date, which the text view then shows as yyyy-MM-dd. */
    public static void DatePicker(Activity activity, String title, final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, so month 2 day 5 becomes -03-05.
                textView.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    /** Lets the user pick one of the options, which the text view then shows. */
    public static void OptionPicker(Activity activity, String title, List<String> options, final TextView textView) {
        OptionPicker picker = new OptionPicker(activity, options);
        picker.setTitleText(title);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                textView.setText(item);
            }
        });
        picker.show();
    }

    public static void callUp(Activity activity, String phone) {
        // ACTION_CALL dials without asking the user and needs the CALL_PHONE permission.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static String fileToBase64(File file) throws IOException {
        // Reads the whole file into memory, sized by its length at the time of the call.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A stream that ends early leaves the rest of the array as zeros.
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A time of the given pattern as a reader sees it: 刚刚, N分钟前, 今天 HH:mm, 昨天 HH:mm, MM-dd HH:mm
     * this year, else yyyy-MM-dd. Text that does not parse is returned as it is.
     */
    public static String formatDisplayTime(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            // Text that does not fit the pattern is shown unchanged.
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A time in the future gives a negative diff and skips both relative labels. A diff of
        // 150000 ms gives "2分钟前".
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        if (sameDay(then, day)) {
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        // day now stands for yesterday, for the second same-day check.
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, day)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A new file for a voice recording. */
    public static String getAudioFileName(Activity activity) {
        // Falls back to the internal cache when external storage is not available.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, "record_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not an image; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** True while the end time has not come yet. */
    public static boolean getTimeDiffer(String endDate) {
        // A date that does not parse counts as 0, so it reads as already past.
        return DateFormat.getDateTimeMillis(endDate) > DateFormat.getCurrentTimeInLong();
    }

    public static boolean isHasSDCard() {
        // Only a mounted, writable state counts; read-only storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNum(String phone) {
        // matches checks the whole string, so spaces, a leading +86 or a twelfth digit fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
