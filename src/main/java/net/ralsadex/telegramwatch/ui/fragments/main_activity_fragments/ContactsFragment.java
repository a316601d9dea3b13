/*
 * Shows the device's phone contacts that have Telegram accounts as a list, and lets the user open
 * a chat with them or ask for one. update() reads the phone contacts, imports them through TDLib
 * and keeps those that come back with a user id and an access other than 1. It then adds the
 * account's own Telegram contacts that are not listed yet. TDLib and HTTP answers arrive off the
 * UI thread, so list and adapter changes are posted to the activity. A tap opens or creates a
 * private chat, or, after a dialog, creates the chat, sends a first message and reports the chat
 * to the server.
 */
package net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.ChatInfoActivity;
import net.ralsadex.telegramwatch.ui.adapters.NewContactAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.ui.dialogs.AddContactDialog;
import net.ralsadex.telegramwatch.ui.dialogs.GetChatInfoDialog;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no data of its own between calls: each update() builds a fresh list and adapter and
 * replaces the old ones.
 */
public class ContactsFragment extends Fragment {
	/**
	 * Set by initView(); update() needs it set, so it must not run before onCreateView.
	 */
	private RecyclerView recyclerViewContacts;

	/**
	 * The arguments bundle stays empty; nothing in this class reads it.
	 */
	public static ContactsFragment newInstance() {
		Bundle args = new Bundle();

		ContactsFragment fragment = new ContactsFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);

		// Must come before update(), which sets the layout manager and adapter on
		// recyclerViewContacts.
		initView(view);
		update();

		return view;
	}

	private void initView(View view) {
		recyclerViewContacts = view.findViewById(R.id.contacts_recycler_view);
	}

	public void update() {
		LinearLayoutManager llm;
		// Round watches get CenterLayoutManager; all others get a plain vertical
		// LinearLayoutManager.
		if (WatchParameters.getInstance().isCircleWatch()) {
			llm = new CenterLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		} else
			llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerViewContacts.setLayoutManager(llm);

		// Index i of contactArray matches index i of this list, and the import answer is read back
		// by that same index.
		ArrayList<Contact> contacts = Servicer.getContactList(getContext());
		Log.d("contacts_list", contacts.size() + " contacts");
		TdApi.Contact[] contactArray = new TdApi.Contact[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			TdApi.Contact tdContact = new TdApi.Contact();
			// The name is split at its first space, so "Anna Maria Lee" gives first name "Anna"
			// and last name "Maria Lee". A name with no space sets only firstName.
			if (contact.getName().contains(" ")) {
				String f_name = contact.getName().substring(0, contact.getName().indexOf(" "));
				String l_name = contact.getName().substring(contact.getName().indexOf(" ") + 1);
				tdContact.firstName = f_name;
				tdContact.lastName = l_name;
			} else
				tdContact.firstName = contact.getName();
			tdContact.phoneNumber = contact.getNumber();
			contactArray[i] = tdContact;
		}
		// Each update() call fills its own list, so answers of overlapping calls do not double
		// entries. The activity is taken now, as the answers may come after the fragment left it.
		final ArrayList<Contact> registeredUsers = new ArrayList<>();
		final FragmentActivity activity = getActivity();
		// The import answer gives one user id per sent contact, in the same order, so
		// contacts.get(i) is the phone contact for userIds[i].
		App.client.send(new TdApi.ImportContacts(contactArray), new Client.ResultHandler() {
			@Override
			public void onResult(TdApi.Object object) {
				Log.d("contacts_list", "object " + object);
				if (object instanceof TdApi.ImportedContacts) {
					TdApi.ImportedContacts importedContacts = (TdApi.ImportedContacts) object;
					Log.d("contacts_list", importedContacts.userIds.length + " returned");
					for (int i = 0; i < importedContacts.userIds.length; i++) {
						// An id of 0 is only logged, and only positive ids are kept, so such a
						// contact never reaches the list.
						if (importedContacts.userIds[i] == 0)
							Log.d("contacts_list", importedContacts.userIds[i] + " " + contacts.get(i).getName() + " not registered");
						if (importedContacts.userIds[i] > 0) {
							Contact contact = contacts.get(i);
							contact.setId(importedContacts.userIds[i]);
							// The first access entry with a matching id wins. With no match,
							// contact.access keeps the value it already had.
							for (ChatAccess chatAccess : App.accessList) {
								if (contact.getId() == chatAccess.getId()) {
									contact.access = chatAccess.getAccess();
									break;
								}
							}
							// Contacts whose access is 1 stay out of the list.
							if (contact.access != 1)
								registeredUsers.add(contact);
							Log.d("contacts_list", importedContacts.userIds[i] + " " + contacts.get(i).getName());
						}
					}
					// The adapter wraps registeredUsers itself, so contacts added later appear
					// after notifyDataSetChanged() without a new adapter.
					NewContactAdapter adapter = new NewContactAdapter(registeredUsers, activity, getLisener());
					activity.runOnUiThread(() -> recyclerViewContacts.setAdapter(adapter));
					updateSerchVisibility(adapter, activity);
					// Fetches the account's Telegram contacts so that users not in the phone book
					// can be added to the list.
					App.client.send(new TdApi.GetContacts(), new Client.ResultHandler() {
						@Override
						public void onResult(TdApi.Object object) {
							if (!(object instanceof TdApi.Users)) return;
							TdApi.Users users = (TdApi.Users) object;
							// Each id is checked against every listed contact. For example, with
							// listed ids 5 and 9, the id 9 is skipped and the id 12 is fetched.
							for (long userId : users.userIds) {
								boolean needGet = true;
								for (Contact contact : registeredUsers) {
									if (userId == contact.getId()) {
										needGet = false;
									}
								}
								if (needGet) {
									// Sends one GetUser request for each missing id; each answer
									// is handled on its own.
									App.client.send(new TdApi.GetUser(userId), new Client.ResultHandler() {
										@Override
										public void onResult(TdApi.Object object) {
											if (!(object instanceof TdApi.User)) return;
											TdApi.User user = (TdApi.User) object;
											// The display name is the first and last name joined
											// by one space.
											Contact contact = new Contact(user.firstName + " " + user.lastName, user.phoneNumber);
											contact.setId(user.id);
											for (ChatAccess chatAccess : App.accessList) {
												if (contact.getId() == chatAccess.getId()) {
													contact.access = chatAccess.getAccess();
													break;
												}
											}
											// The adapter's list is changed on the UI thread only.
											activity.runOnUiThread(() -> {
												// Access 1 is filtered here as well, the same as for
												// imported contacts.
												if (contact.access != 1)
													registeredUsers.add(contact);
												adapter.notifyDataSetChanged();
											});
										}
									});
								}
							}
						}
					});
				} else {
					// On an import error the adapter is built over the empty list above, and the
					// search setting is still fetched.
					NewContactAdapter adapter = new NewContactAdapter(registeredUsers, activity, getLisener());
					activity.runOnUiThread(() -> recyclerViewContacts.setAdapter(adapter));
					updateSerchVisibility(adapter, activity);
				}
			}
		});
	}

	/**
	 * Applies the server's search setting only on an HTTP success whose error field is 0. Failures
	 * leave the adapter unchanged. It uses the activity that update() took, as the answers may come
	 * after the fragment left it.
	 */
	private void updateSerchVisibility(NewContactAdapter adapter, FragmentActivity activity) {
		// Queries the server with the device type, the IMEI and the literal "debug".
		RalsadexApiClient.getInstance().getApiService().getSearchingSettings(WatchParameters.getInstance().getDeviceType(), Servicer.getIMEI(activity), "debug").enqueue(new Callback<SearchNewChatPossibility>() {
			@Override
			public void onResponse(Call<SearchNewChatPossibility> call, Response<SearchNewChatPossibility> response) {
				if (response.isSuccessful()) {
					// Any non-zero error field leaves the adapter's search setting untouched.
					if (response.body().getError() == 0) {
						activity.runOnUiThread(() ->adapter.setDisabledSearch(response.body().getIsDisabled()));
					}
				}
			}

			@Override
			public void onFailure(Call<SearchNewChatPossibility> call, Throwable t) {
				Log.d("api_test", "failed");
			}
		});
	}

	/**
	 * The listener calls getActivity() when a click happens, not when it is built, so it always
	 * uses the activity the fragment is attached to at that moment.
	 */
	private NewContactAdapter.IOnContactClickListener getLisener() {
		return new NewContactAdapter.IOnContactClickListener() {
			@Override
			public void onContactClick(Contact contact) {
				// Access 2: opens the listed chat whose id equals the contact's id, and creates a
				// private chat only when none is found.
				if (contact.access == 2) {
					ArrayList<Chat> chats = App.chatsList.getChatList();
					for (int i = 0; i < chats.size(); i++) {
						if (chats.get(i).getChat().id == contact.getId()) {
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("CHAT_ID", chats.get(i).getChat().id);
							getActivity().startActivity(intent);
							return;
						}
					}
					// The chat is created in TDLib and then opened. The icon download that may
					// start does not hold up the opening.
					App.client.send(new TdApi.CreatePrivateChat(contact.getId(), false), new Client.ResultHandler() {
						@Override
						public void onResult(TdApi.Object object) {
							if (object instanceof TdApi.Chat) {
								TdApi.Chat chat = (TdApi.Chat) object;
								Chat myChat = new Chat(chat);
								// The new chat goes to the front of the shared chat list, and that
								// list is changed on the UI thread.
								getActivity().runOnUiThread(() -> App.chatsList.getChatList().add(0, myChat));
								// Because && binds tighter than ||, the icon is fetched when the
								// chat has a photo and either the icon path is empty with no local
								// path, or the local path is empty.
								if (myChat.getChat().photo != null && (myChat.getPathToIcon().isEmpty() && myChat.getChat().photo.small.local.path == null || myChat.getChat().photo.small.local.path.isEmpty())) {
									App.client.send(new TdApi.GetRemoteFile(myChat.getChat().photo.small.remote.id, null), new Client.ResultHandler() {
										@Override
										public void onResult(TdApi.Object object) {
											if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
												TdApi.File file = (TdApi.File) object;
												// Priority 1 is the lowest of TDLib's 1–32. Offset 0
												// and limit 0 for the whole file. Synchronous true
												// makes the handler run only after the download ends,
												// so local.path is set by then.
												App.client.send(new TdApi.DownloadFile(file.id, 1, 0, 0, true), new Client.ResultHandler() {
													@Override
													public void onResult(TdApi.Object object) {
														if (object instanceof TdApi.File)
															myChat.setPathToIcon(((TdApi.File) object).local.path);
													}
												});
											}
										}
									}, new Client.ExceptionHandler() {
										@Override
										public void onException(Throwable e) {
										}
									});
								}
								// The chat screen opens as soon as the chat exists; the icon path
								// may be filled in later by the download handler.
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								intent.putExtra("CHAT_ID", chat.id);
								getActivity().startActivity(intent);
							}
						}
					});
				} else if (contact.access == 0) {
					ArrayList<Chat> chats = App.chatsList.getChatList();
					for (int i = 0; i < chats.size(); i++) {
						if (chats.get(i).getChat().id == contact.getId()) {
							String sendSuccessText = getString(R.string.request_was_be_send);
							Toast.makeText(getContext(), sendSuccessText, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					new AddContactDialog(requireActivity(), new AddContactDialog.iAddContactClick() {
						@Override
						public void add() {
							// Runs only when the dialog's add action is chosen; cancel does
							// nothing.
							startChat(contact.getId());
						}

						@Override
						public void cancel() {

						}
					}).show();
				}
			}

			@Override
			public void onContactLongClick(Contact contact) {
				// Long press opens an info dialog. Deleting the chat there rebuilds the whole list
				// through update() on the UI thread.
				new GetChatInfoDialog(getActivity(), contact, new GetChatInfoDialog.iOnChange() {
					@Override
					public void onChatDelete() {
						getActivity().runOnUiThread(() -> ContactsFragment.this.update());
					}

					@Override
					public void goToChatInfo(long userId) {
						Intent intent = new Intent(getContext(), ChatInfoActivity.class);
						intent.putExtra("CONTACT_ID", userId);
						startActivity(intent);
					}
				}).show(getChildFragmentManager(), "");
			}
		};
	}

	/**
	 * Creates the private chat, sends a first message, fetches the chat icon and reports the new
	 * chat to the server. An id of 0 does nothing.
	 */
	private void startChat(long id) {
		if (id != 0)
			App.client.send(new TdApi.CreatePrivateChat(id, false), new Client.ResultHandler() {
				@Override
				public void onResult(TdApi.Object object) {
					if (object instanceof TdApi.Chat) {
						TdApi.Chat chat = (TdApi.Chat) object;
						Chat myChat = new Chat(chat);
						// Unlike the access-2 path, this chat gets access 0 and is added at the
						// end of the shared list.
						myChat.setAccess((short) 0);
						getActivity().runOnUiThread(() -> App.chatsList.getChatList().add(myChat));
						// The same row of three URL buttons is used three times, so the keyboard
						// has three rows of three buttons.
						TdApi.InlineKeyboardButton[] row = {
								new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
								new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
								new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
						};
						TdApi.ReplyMarkupInlineKeyboard keyboard = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{
								row,
								row,
								row
						});
						String text = getContext().getString(R.string.first_message_to_new_contact);
						TdApi.FormattedText formattedText = new TdApi.FormattedText(text, null);
						TdApi.InputMessageText input_message_content = new TdApi.InputMessageText(formattedText, null, true);

						// The first message uses message thread 0, no reply target and no send
						// options. Its result is ignored.
						App.client.send(new TdApi.SendMessage(chat.id, 0, null, null, keyboard, input_message_content), new Client.ResultHandler() {
							@Override
							public void onResult(TdApi.Object object) {

							}
						});
						if (myChat.getChat().photo != null && (myChat.getPathToIcon().isEmpty() && myChat.getChat().photo.small.local.path == null || myChat.getChat().photo.small.local.path.isEmpty())) {
							App.client.send(new TdApi.GetRemoteFile(myChat.getChat().photo.small.remote.id, null), new Client.ResultHandler() {
								@Override
								public void onResult(TdApi.Object object) {
									if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
										TdApi.File file = (TdApi.File) object;
										// Same download as in the click path: priority 1, whole
										// file, and the handler runs once the download ends.
										App.client.send(new TdApi.DownloadFile(file.id, 1, 0, 0, true), new Client.ResultHandler() {
											@Override
											public void onResult(TdApi.Object object) {
												myChat.setPathToIcon(((TdApi.File) object).local.path);
											}
										});
									}
								}
							}, new Client.ExceptionHandler() {
								@Override
								public void onException(Throwable e) {

								}
							});
						}

						// The request is filled in three stages: chat fields here, user fields
						// after GetUser, and the account id after GetMe. It is sent only after all
						// three stages.
						NewChatRequest newChatRequest = new NewChatRequest();
						newChatRequest.setManId(Servicer.getIMEI(getContext()));
						newChatRequest.setDevType(WatchParameters.getInstance().getDeviceType());
						newChatRequest.setName(myChat.getChat().title);
						newChatRequest.setId(myChat.getChat().id);
						newChatRequest.setType(Servicer.getChatType(myChat.getChat().type));
						newChatRequest.setLang(Locale.getDefault().getLanguage().toUpperCase());
						// The chat id is passed as a user id here. If the answer is not a User,
						// the request is never sent.
						App.client.send(new TdApi.GetUser(myChat.getChat().id), new Client.ResultHandler() {
							@Override
							public void onResult(TdApi.Object object) {
								if (object instanceof TdApi.User) {
									TdApi.User user = (TdApi.User) object;
									String link = Servicer.getActiveUserName(user);
									newChatRequest.setFio(user.firstName + " " + user.lastName);
									newChatRequest.setPhone(user.phoneNumber);
									newChatRequest.setLink(link);

									// Adds the id of the logged-in account before the request goes
									// to the server.
									App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
										@Override
										public void onResult(TdApi.Object object) {
											if (!(object instanceof TdApi.User)) return;
											newChatRequest.setAccountId(((TdApi.User) object).id);
											Log.d("api_test", newChatRequest.toString());
											RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(newChatRequest).enqueue(new Callback<NewChatResponse>() {
												@Override
												public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
													// A success toast is shown for any non-null body,
													// whatever its error value. A null body shows
													// nothing.
													if (response.body() != null) {
														Log.d("api_test", response.body().getError() + " ");
														String sendSuccessText = getContext().getResources().getString(R.string.approve_groupe_toast);
														Toast.makeText(getContext(), sendSuccessText, Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onFailure(Call<NewChatResponse> call, Throwable t) {
													Log.d("api_test", t.toString());
													String unknownError = getContext().getResources().getString(R.string.unknown_error);
													Toast.makeText(getContext(), unknownError, Toast.LENGTH_SHORT).show();
												}
											});
										}
									});
								}
							}
						});
					}
				}
			});
	}
}
