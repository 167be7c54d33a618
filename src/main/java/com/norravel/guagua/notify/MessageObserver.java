/*
 * Gives feedback on incoming messages: sound, vibration, popup and a status-bar count of unread
 * messages. Registered on the conversations URI, it reacts to each change there by counting unread
 * SMS and MMS inbox rows. It then posts or cancels a single notification that opens the newest
 * unread thread. The receivers call the static playAlert and showPopup after a message arrives.
 * Both read their settings from PreferencesStore on each call, so changed settings apply to the
 * next message without re-registering.
 */
package com.norravel.guagua.notify;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import com.norravel.guagua.activity.MsgActivity;
import com.norravel.guagua.activity.PopMsgActivity;
import com.norravel.guagua.activity.R;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.PreferencesStore;

public final class MessageObserver extends ContentObserver {
    private static final Uri conversationsUri = Uri
            .parse("content://mms-sms/conversations");
    // Frees an alert's player once its sound has played.
    private static final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    public MessageObserver() {
        // The Handler binds to the constructing thread's looper, so onChange runs there and
        // registerObserver needs a thread that has a looper.
        super(new Handler());
    }

    public static void registerObserver() {
        Context context = AppContext.getContext();
        ContentResolver cr = context.getContentResolver();
        MessageObserver messageObserver = new MessageObserver();
        // With notifyForDescendants set to true, a change under any single conversation URI also
        // triggers onChange; each call registers another instance and keeps no reference to it.
        cr.registerContentObserver(conversationsUri, true, messageObserver);
    }

    /**
     * Does nothing unless TC_TZ is "true". Any exception, such as a non-numeric smsId, is
     * printed and swallowed.
     */
    public static void showPopup(String senderName, String body,
            String senderNumber, long time, String smsId) {
        try {
            Context context = AppContext.getContext();
            String tcTZ = PreferencesStore
                    .getPreferenceString("TC_TZ", "true");
            if (tcTZ.equals("true")) {
                ActivityManager am = (ActivityManager) AppContext.getContext()
                        .getSystemService(Activity.ACTIVITY_SERVICE);
                // Only the top task is fetched; the package of its top activity decides between
                // the in-app broadcast and opening PopMsgActivity.
                List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                ComponentName cname = runningTaskInfos.get(0).topActivity;
                String runningPacket = cname.getPackageName();
                boolean isrunning = runningPacket.equals("com.norravel.guagua.activity");
                // When this app is in front, or the jump-reminder setting is off, the POPSMS
                // broadcast is sent; otherwise PopMsgActivity is started in a new task, which
                // starting from a non-activity context requires.
                if (isrunning || !PreferencesStore.isRemindJump()) {
                    Intent intent = new Intent();
                    intent.setAction("com.norravel.guagua.activity.POPSMS");
                    intent.putExtra("id", Integer.parseInt(smsId));
                    intent.putExtra("name", senderName);
                    intent.putExtra("content", body);
                    intent.putExtra("addr", senderNumber);
                    intent.putExtra("time", time);
                    intent.putExtra("type", "SMS");
                    context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(context, PopMsgActivity.class);
                    intent.putExtra("id", Integer.parseInt(smsId));
                    intent.putExtra("name", senderName);
                    intent.putExtra("content", body);
                    intent.putExtra("addr", senderNumber);
                    intent.putExtra("time", time);
                    intent.putExtra("type", "SMS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playAlert() {
        Context context = AppContext.getContext();
        // 判断声音采用自带或系统
        String ringType = PreferencesStore.getPreferenceString("RING_TYPE", "2");
        // 是否震动提示
        Boolean isVibrator = PreferencesStore.isRemindShock();
        // 震动频率
        String shockFrequency = PreferencesStore.getPreferenceString("RING_SHOCK_FREQUENCY", "1");
        // 系统默认声音路径
        String ringPath = PreferencesStore.getPreferenceString("RING_PATH", "0");
        // 是否要声音提示
        Boolean isAudio = PreferencesStore.isRemindAudio();
        // RING_TYPE "2" picks a bundled sound by its index in RING_PATH; any other type treats
        // RING_PATH as a sound URI.
        if (ringType.equals("2") && isAudio) {
            // 自带声音
            int[] rawId = new int[] { R.raw.qingshuang, R.raw.lindong,
                    R.raw.liti, R.raw.dian_yin, R.raw.ding_dong, R.raw.ding_ling,
                    R.raw.feng_sheng, R.raw.ji_guang, R.raw.shui_di };
            // RING_PATH must then hold 0 to 8 to index the nine bundled sounds; the default "0"
            // picks the first.
            int index = Integer.parseInt(ringPath);
            MediaPlayer player = MediaPlayer.create(context, rawId[index]);
            if (player != null) {
                // use the notification stream volume
                AudioManager manager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // setVolume takes 0 to 1, so the stream level is scaled by its maximum.
                float volume = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                        / (float) manager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                // The sound plays on the music stream, but at the level the notification stream is
                // set to.
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(volume, volume);
                player.setOnCompletionListener(releaseOnCompletion);
                player.start();
            }
        } else {
            if (ringPath != null && isAudio) {
                MediaPlayer player = MediaPlayer.create(context,
                        Uri.parse(ringPath));
                if (player != null) {
                    player.setOnCompletionListener(releaseOnCompletion);
                    player.start();
                }
            }
        }

        // 震动提示
        if (isVibrator) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            int shockF = Integer.parseInt(shockFrequency);
            if (shockF > 0) {
                // The array has two slots per pulse plus one; for shockF 2 the loop yields {1000,
                // 500, 1000, 500, 1000}.
                long[] pattern = new long[shockF * 2 + 1];
                int i = 0;
                while (i < pattern.length) {
                    if ((i * 2 + 1) < pattern.length) {
                        pattern[i * 2] = 1000;
                        pattern[i * 2 + 1] = 500;
                    }
                    pattern[pattern.length - 1] = 1000;
                    i++;
                }
                // Vibrator reads the pattern as alternating off and on times starting with a
                // delay, so shockF half-second pulses come one second apart; -1 means no repeat.
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // When ZTL_TZ is not "true", nothing is queried and any posted notification stays as it
        // is.
        String ztlTZ = PreferencesStore.getPreferenceString("ZTL_TZ", "true");
        if (ztlTZ.equals("true")) {
            NotificationManager notificationManager = (NotificationManager) AppContext
                    .getContext().getSystemService(
                            android.content.Context.NOTIFICATION_SERVICE);
            long smsDate = 0;
            long mmsDate = 0;
            long threadId = -1;
            long mmsThreadId = -1;
            Uri uri = Uri.parse("content://sms/inbox");
            Uri mmsUri = Uri.parse("content://mms/inbox");
            Cursor c = AppContext.getContext().getContentResolver()
                    .query(uri, new String[] { "date", "thread_id" },
                            "read = 0", null, " _id desc"); // 查询未读短信
            Cursor mmsCur = AppContext.getContext().getContentResolver()
                    .query(mmsUri, new String[] { "date", "thread_id" },
                            "read = 0", null, " _id desc");// 彩信数

            // The badge number is the unread SMS and unread MMS counts added together.
            int count = c.getCount() + mmsCur.getCount();
            c.moveToFirst();
            if (c.getCount() > 0) { // 查询短信中的时间和sms的ID
                smsDate = c.getLong(0);
                threadId = c.getLong(1);
            }

            if (mmsCur.moveToFirst()) { // 查询彩信中的时间和sms的ID
                if (mmsCur.getCount() > 0) {
                    // MMS dates are stored in seconds and SMS dates in milliseconds, so the MMS
                    // value is scaled by 1000 before the two are compared.
                    mmsDate = mmsCur.getLong(0) * 1000;
                    mmsThreadId = mmsCur.getLong(1);
                }
            }

            // 彩信不早于短信时打开彩信的对话
            if (smsDate <= mmsDate) {
                // Ties go to MMS, so with no unread messages at all threadId ends up -1.
                threadId = mmsThreadId;
            }

            // Any unread message with status-bar notices enabled posts the notice; otherwise the
            // same id is cancelled so a stale count disappears.
            if (count > 0 && PreferencesStore.isStatusBarNotify()) {
                Notification notification = new Notification();
                notification.icon = R.drawable.icon;
                // 把指定的icon设置为新的消息数量
                notification.number = count;

                CharSequence contentTitle = AppContext.getContext()
                        .getResources().getText(R.string.new_message);
                Intent notificationIntent = new Intent(AppContext.getContext(),
                        MsgActivity.class);
                // 直接写入谁的信息对话。
                notificationIntent.putExtra("threadID", "" + threadId);
                // 点击此通知窗口时将直接打开已发送人的对话窗口。
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        AppContext.getContext(), 0, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                String title = contentTitle.toString();
                // The unread_message format string receives the count, so three unread messages
                // put 3 into the text.
                String msg = String.format(AppContext.getContext().getString(
                        R.string.unread_message), count);
                notification.setLatestEventInfo(AppContext.getContext(),
                        title, msg, contentIntent);
                // A fixed id makes each update replace the one notification, and lets the else
                // branch remove it.
                notificationManager.notify(2980,
                        notification);
            } else {
                notificationManager.cancel(2980);
            }
            c.close();
            mmsCur.close();
            super.onChange(selfChange);
        }
    }
}
