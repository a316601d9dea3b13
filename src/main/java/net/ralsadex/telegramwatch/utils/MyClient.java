/*
 * Holds one TDLib client in a static field: getClient creates it on its first call and later
 * returns that same instance, ignoring any new callback, while createNewClient always replaces it
 * with a fresh client.
 */
package net.ralsadex.telegramwatch.utils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/** Class to store and work with Client*/
public class MyClient {

    private static Client client;

    private MyClient(){
    }

    public static Client getClient(Callback callback){
        if(client == null) {
            client = Client.create(callback, null, null);
        }
        return client;
    }

    public static Client createNewClient(Callback callback){
        client = Client.create(callback, null, null);
        return client;
    }

    public interface Callback extends Client.ResultHandler{
        void onResult(TdApi.Object object);
    }
}
