/*
 * Retrofit description of the backend HTTP endpoints: each method returns a Call that the caller
 * executes or enqueues, GET methods pass their inputs as query parameters and POST methods send a
 * request object as the body, converted by whatever converter the Retrofit instance was built
 * with. Paths start with a slash, so Retrofit resolves them from the host root of the base URL and
 * ignores any path in it.
 */
package net.ralsadex.telegramwatch.elariapi;

import net.ralsadex.telegramwatch.elariapi.pojo.AccessRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatListBody;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.GetChatsResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.KGBotSubscribeRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.KgBotSubsrcribeResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.Response;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.elariapi.pojo.SendPushToAppRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.StatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.Stickers;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Channels;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.ChannelsRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.sendmessegesrequest.SendMessagesRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RalsadexApiInterface {

    /**
     * Same path as sendChats; GET reads the list, POST uploads it. Parameter order here is man_id,
     * dev_type, ApiKey, unlike getSearchingSettings, so callers must not swap the two methods'
     * arguments.
     */
    @GET ("/ecp/tlg/contact")
    Call<GetChatsResponse> getChats(@Query("man_id") String maneID,
                                    @Query("dev_type") String deviceType,
                                    @Query("ApiKey") String apiKey);
    @GET ("/ecp/devconf")
    Call<SearchNewChatPossibility> getSearchingSettings(@Query("dev_type") String deviceType,
                                                        @Query("man_id") String maneID,
                                                        @Query("ApiKey") String apiKey);




    @POST ("/ecp/tlg/contact")
    Call<ChatResponse> sendChats(@Body ChatListBody  chatList);

    @POST("/ecp/tlg/access")
    Call<Response> setAccessFowNeGroup(@Body AccessRequest accessRequest);

    /**
     * Unlike the other reads this one is a POST, with its input carried in the ChannelsRequest
     * body.
     */
    @POST("/ecp/tlg/channels")
    Call<Channels> getChannels(@Body ChannelsRequest channelsRequest);

    @POST ("/ecp/tlg/msg")
    Call<Response> sendMessageStat(@Body StatRequest statRequst);

    /*API для отправки пачки сообщений*/
    @POST ("/ecp/tlg/msgs")
    Call<Response> sendMessagesStat(@Body SendMessagesRequest sendMessagesRequest);

    @POST("/ecp/tlg/contact/add")
    Call<NewChatResponse> sendChatAddingRequest(@Body NewChatRequest requst);

    @POST("/ecp/sendmessage")
    Call<Response> sendPushToApp(@Body SendPushToAppRequest sendPushToAppRequest);

    /**
     * Takes no arguments because its query is fixed in the path; nothing the caller passes changes
     * it.
     */
    @GET ("/ecp/tlg/stiker?edit=0&ApiKey=debug")
    Call<Stickers> getStickers();

    @POST("/kidgrambot/subscribepaid")
    Call<KgBotSubsrcribeResponse> kgBotSubscribepaid(@Body KGBotSubscribeRequest sendMessagesRequest);

}
