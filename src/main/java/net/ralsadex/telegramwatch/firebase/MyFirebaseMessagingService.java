/*
 * Receives Firebase Cloud Messaging pushes and hands each data payload to TDLib so it can process
 * the notification. The TDLib client comes from App.client when the application has one; otherwise
 * a new client is created whose updates go to notificationDefaultHandler. Three requests are then
 * sent in order on that client: an option lookup, a push receiver id lookup and the push itself.
 * Every reply is only logged, so nothing here changes app state or shows a notification directly.
 */
package net.ralsadex.telegramwatch.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.ralsadex.telegramwatch.base.App;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so all instances of this service share it; it is overwritten from App.client on
     * every message.
     */
    public static org.drinkless.tdlib.Client client;

    Context context = this;

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("fbs", "remoteMessage  - " + remoteMessage.getData().toString());

        // Because the field is reset from App.client first, a new TDLib client is created for
        // every push that arrives while App.client is null.
        client = App.client;
        if (client==null) {
            // The fresh client gets notificationDefaultHandler for updates and no exception
            // handlers; asking for the authorization state makes its current state show up in the
            // log.
            client = Client.create(new notificationDefaultHandler(),null,null);
            client.send(new TdApi.GetAuthorizationState(), new notificationDefaultHandler());
        }
        // Reads the notification_group_size_max option only to log its value or the error; the
        // exception handler logs anything thrown from the result handler.
        client.send(new TdApi.GetOption("notification_group_size_max"), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                Log.e("fbs","" + object.toString());
            }
        }, new Client.ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                Log.e("fbs","" + e.toString());
            }
        });
        remoteMessage.getTo();
        remoteMessage.getFrom();
        // TDLib takes the push as the JSON object of its data
        String payload = new JSONObject(remoteMessage.getData()).toString();

        // Asks TDLib which account the payload is addressed to; the reply is logged, and the
        // switch only adds a log line for the listed constructors.
        client.send(new TdApi.GetPushReceiverId(payload),
                new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.e("fbs", "2 - object " + object.toString());
                        switch (object.getConstructor()) {
                            case   TdApi.UpdateNotification.CONSTRUCTOR:
                                Log.e("fbs", "2 - UpdateNotification");
                                break;
                            case   TdApi.UpdateActiveNotifications.CONSTRUCTOR:
                                Log.e("fbs", "2 - UpdateActiveNotifications");
                                break;
                            case   TdApi.UpdateHavePendingNotifications.CONSTRUCTOR:
                                Log.e("fbs", "2 - UpdateHavePendingNotifications");
                                break;
                            case   TdApi.ProcessPushNotification.CONSTRUCTOR:
                                Log.e("fbs", "2 - UpdateActiveNotifications");
                                break;

                            default:
                                break;
                        }
                    }
                },
                null);
        // Hands the payload to TDLib; this handler sees only the reply to the request, while
        // notifications produced from the push reach the client's update handler.
        client.send(new TdApi.ProcessPushNotification(payload),
                new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.e("fbs", "3 - object " + object.toString());
                        switch (object.getConstructor()) {
                            case   TdApi.UpdateNotification.CONSTRUCTOR:
                                Log.e("fbs", "3 - UpdateNotification");
                                break;
                            case   TdApi.UpdateActiveNotifications.CONSTRUCTOR:
                                Log.e("fbs", "3 - UpdateActiveNotifications");
                                break;
                            case   TdApi.UpdateHavePendingNotifications.CONSTRUCTOR:
                                Log.e("fbs", "3 - UpdateHavePendingNotifications");
                                break;
                            case   TdApi.ProcessPushNotification.CONSTRUCTOR:
                                Log.e("fbs", "3 - UpdateActiveNotifications");
                                break;

                            default:
                                break;
                        }
                    }
                },
                null);
    }

    /**
     * Logging handler for the client created in onMessageReceived, used both for its updates and
     * for the authorization state reply; each case only writes a log line.
     */
    class notificationDefaultHandler implements  Client.ResultHandler {
        @Override
        public void onResult(TdApi.Object object) {
            Log.e("fbs", "notificationDefaultHandler - " + object.toString());
            switch (object.getConstructor()) {
                case TdApi.UpdateNotification.CONSTRUCTOR:
                    Log.e("!!!", "3 - UpdateNotification");
                    break;
                case TdApi.UpdateActiveNotifications.CONSTRUCTOR:
                    Log.e("!!!", "3 - UpdateActiveNotifications");
                    break;
                case TdApi.UpdateChatNotificationSettings.CONSTRUCTOR:
                    Log.e("!!!", "3 - UpdateChatNotificationSettings");
                    break;
                case TdApi.UpdateHavePendingNotifications.CONSTRUCTOR:
                    Log.e("!!!", "3 - UpdateHavePendingNotifications");
                    break;
                case TdApi.ProcessPushNotification.CONSTRUCTOR:
                    Log.e("!!!", "3 - UpdateActiveNotifications");
                    break;
                default:
                    break;
            }
        }
    }
}
