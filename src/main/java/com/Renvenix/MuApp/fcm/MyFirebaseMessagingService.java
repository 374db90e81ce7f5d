/*
 * Receives Firebase Cloud Messaging events. A refreshed token is stored in PreferenceFCM. A data
 * message is parsed into an MUNotification, posted as a system notification and announced to the
 * app by broadcasts. onMessageReceived drives the path parseData, then sendNotification, which
 * calls getPendingIntent and notifyApp. One random id per message is passed along, so the posted
 * notification, its tap intent and the broadcasts all carry the same value. Tapping the
 * notification starts Act_SplashActivity in a fresh task, with extras saying it was opened from a
 * notification and giving its category, type and id.
 */
package com.Renvenix.MuApp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.Renvenix.MuApp.Act_SplashActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.MUNotification;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PreferenceFCM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "@FCM";

    public static final String EXTRA_KEY_OUT = "EXTRA_OUT";


    /**
     * Used both by the builder and by the channel created in sendNotification on Android O and
     * later; the two must match, or the notification is not shown on those versions.
     */
    final String channelId = "ID_FARMER";
    final String channelName = "FARMER";

    //EXTRA_KEY_OPEN_NPTIFICATION is for knowing if app is oping by clicking notification or by launcher
    public static final String EXTRA_KEY_OPEN_NPTIFICATION="EXTRA_KEY_OPEN_NPTIFICATION";

    //EXTRA_KEY_NOTIFICATION_TYPE is for  getting notification type when backend notifies
    public static final String EXTRA_KEY_NOTIFICATION_TYPE = "EXTRA_KEY_NOTIFICATION_TYPE";

    //EXTRA_KEY_NOTIFICATION_CATEGORY is for getting notification category
    public static final String EXTRA_KEY_NOTIFICATION_CATEGORY = "EXTRA_KEY_NOTIFICATION_CATEGORY";

    //EXTRA_KEY_NOTIFICATION_ID is for getting notification id
    public static final String EXTRA_KEY_NOTIFICATION_ID = "EXTRA_KEY_NOTIFICATION_ID";

    /**
     * Broadcast actions sent by notifyApp; each broadcast also carries CATEGORY_DEFAULT, so a
     * receiver's intent filter must list that category as well as the action.
     */
    public static final String ACTION_NOTI_REFRESH_COUNTER = "com.Renvenix.MuApp.ACTION_NOTI_REFRESH_COUNTER";
    public static final String ACTION_NOTI_REFRESH_NOTIFICATION_LIST = "com.Renvenix.MuApp.ACTION_NOTI_REFRESH_NOTIFICATION_LIST";

    // Get Ticket.
    public static final String ACTION_NOTI_REFRESH_TICKET_LIST = "com.Renvenix.MuApp.ACTION_NOTI_REFRESH_TICKET_LIST";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        // Called by Firebase whenever a new registration token is issued; the token is then kept
        // locally through sendRegistrationToServer.
        super.onNewToken(token);
        Log.e(TAG, "@FCM: Token refreshed");
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "FROM: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Any failure while parsing or posting is caught and logged, so one bad payload does not
        // crash the service.
        try {
            // Only data payloads are handled; a message whose data map is empty posts nothing and
            // sends no broadcast.
            if(remoteMessage.getData().size()>0)
            {

                MUNotification muNotification = parseData(remoteMessage.getData());
               sendNotification(muNotification);
            }
        }catch (Exception e)
        {

            GlobalUtils.getInstance().log("@FCM - ",e.getMessage());
        }
    }

    /**
     * Missing keys keep their defaults: empty message and param, and type and category 0. type and
     * notification_category go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException; onMessageReceived catches it and no notification is posted.
     */
    private MUNotification parseData(Map<String, String> data)
    {
        Log.e(TAG, "DATA: " + data.toString());
        String message="";
        String param="";
        int type=0;
        int category=0;
        if(data.containsKey("message"))
        {
            message=data.get("message");
        }

        if(data.containsKey("param"))
        {
            param=data.get("param");
        }

        if(data.containsKey("type"))
        {
            type= Integer.parseInt(data.get("type"));
        }

        if(data.containsKey("notification_category"))
        {
            category= Integer.parseInt(data.get("notification_category"));
        }

        MUNotification muNotification = new MUNotification();
        muNotification.setNotificationCategory(category);
        muNotification.setNotificationType(type);
        muNotification.setParam(param);
        muNotification.setMessage(message);

        return muNotification;
    }



    private PendingIntent getPendingIntent(MUNotification muNotification, int id)
    {
        Intent outIntent = new Intent(this, Act_SplashActivity.class);
        // NEW_TASK is required to start an activity from a service context; with CLEAR_TASK any
        // existing task of the app is dropped, so the splash screen starts fresh.
        outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        outIntent.putExtra(EXTRA_KEY_OPEN_NPTIFICATION, true);
        outIntent.putExtra(EXTRA_KEY_NOTIFICATION_CATEGORY, muNotification.getNotificationCategory());
        outIntent.putExtra(EXTRA_KEY_NOTIFICATION_TYPE, muNotification.getNotificationType());
        outIntent.putExtra(EXTRA_KEY_NOTIFICATION_ID, id);

        // The notification's id as request code gives each notification its own intent.
        return PendingIntent.getActivity(this, id, outIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Type 5 sends only the ticket-list refresh. Every other type sends a notification-list
     * refresh followed by a counter refresh. Each broadcast carries the id of the notification
     * just posted.
     */
    private void notifyApp(MUNotification muNotification, int notificationId)
    {
        Intent intent;
        switch (muNotification.getNotificationType())
        {
            case 5:
                 intent = new Intent();
                intent.putExtra(EXTRA_KEY_NOTIFICATION_ID, notificationId);
                intent.setAction(ACTION_NOTI_REFRESH_TICKET_LIST);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);
                break;

            default:
                 intent = new Intent();
                intent.putExtra(EXTRA_KEY_NOTIFICATION_ID, notificationId);
                intent.setAction(ACTION_NOTI_REFRESH_NOTIFICATION_LIST);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);


                 Intent counterIntent = new Intent();
                counterIntent.putExtra(EXTRA_KEY_NOTIFICATION_ID, notificationId);
                counterIntent.setAction(ACTION_NOTI_REFRESH_COUNTER);
                counterIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(counterIntent);
        }
    }

    public void sendNotification(MUNotification muNotification) {

        // Id in the range 0 to 999, reused as the notify id, the PendingIntent request code and
        // the broadcast extra.
        int id = new Random().nextInt(1000);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId);

        // Auto-cancel removes the notification from the shade when it is tapped.
        mBuilder.setAutoCancel(true);

        mBuilder.setDefaults(Notification.DEFAULT_SOUND);

        // Lollipop and later use icon_noti_trans as the small icon; older versions use
        // ic_launcher_foreground.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setSmallIcon(R.drawable.icon_noti_trans);
        }
        else
            mBuilder.setSmallIcon(R.drawable.ic_launcher_foreground);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.alert));

        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setContentText(muNotification.getMessage());
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setChannelId(channelId);
        mBuilder.setNumber(1);


        mBuilder.setContentIntent(getPendingIntent(muNotification, id));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);



        // The channel is created on every message; creating one whose id already exists does not
        // make a duplicate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            mBuilder.setChannelId(channelId);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        mNotificationManager.notify(id  , mBuilder.build());

        // Broadcasts go out only after the notification has been posted with the same id.
        notifyApp(muNotification, id);
    }


    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Stores the token under "fcmId" in PreferenceFCM, initialising it with this context first on
     * each call.
     */
    private void sendRegistrationToServer(final String token) {
        PreferenceFCM.init(this);
        PreferenceFCM.putString("fcmId", token);
    }
}
