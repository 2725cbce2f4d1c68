/*
 * Runs two kinds of search on AsyncTasks and hands the results to callbacks in onPostExecute. The
 * conversation search matches contacts and groups in the database and maps them to existing
 * conversations. The message search asks the server, then gathers the hits into one
 * PartialConversation per conversation. Both result lists are ordered newest first, and suggestion
 * lookups go straight to the databases.
 */
package com.zenmevia.android.tablet.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.db.GroupsDb;
import com.zenmevia.android.tablet.net.api.endpoints.UserMessageEndpoint;
import com.zenmevia.api.domain.userMessage.UserMessageMessage;
import com.zenmevia.api.domain.userMessage.UserMessageSearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchCache extends BaseCache {

	/**
	 * Search-only view of a conversation that holds just the matched messages. Its id is the
	 * source id negated, and its last-message date is the newest matched message's sent date, not
	 * the conversation's own.
	 */
	public static class PartialConversation extends Conversation {

		private List<Message> matchedMessages = new ArrayList<Message>();

		/**
		 * Starts at 0, so a conversation whose matches all lack a sent date sorts as oldest.
		 */
		private long newestMessageDate = 0;

		public static PartialConversation createFromConversation(Conversation c) {
			PartialConversation partialConversation = new PartialConversation();
			partialConversation.setId(c.getId() * -1); // negated ID of the source conversation
			partialConversation.setMsisdn(c.getMsisdn());
			partialConversation.setMessagesUnread(c.getMessagesUnread());
			partialConversation.setMessagesUnsent(c.getMessagesUnsent());
			partialConversation.setMaxMessageId(c.getMaxMessageId());
			partialConversation.setDraft(c.getDraft());
			partialConversation.setDraftDate(c.getDraftDate());
			partialConversation.setDraftScheduledDate(c.getDraftScheduledDate());
			partialConversation.setAttachmentKey(c.getAttachmentKey());
			return partialConversation;
		}

		void addMatchedMessage(Message message) {
			matchedMessages.add(message);
			if (message.getDateSent() > newestMessageDate) {
				newestMessageDate = message.getDateSent();
			}
		}

		@Override
		public long getDateLastMessage() {
			return newestMessageDate;
		}

		public List<Message> getMatchedMessages() {
			return matchedMessages;
		}

		@Override
		public String getSnippet() {
			// Formats the plural resource with the match count; for 3 matches it picks the plural
			// form for 3 and inserts 3.
			return String.format(App.getContext().getResources()
					.getQuantityString(R.plurals.search_partial_conversation_messages_found,
							matchedMessages.size()), matchedMessages.size());
		}

	}

	/**
	 * Holds either a list or a non-zero error code; onPostExecute treats errorCode 0 as success.
	 */
	private static class MessageAsyncInternalResult {
		private int errorCode = 0;
		private List<PartialConversation> conversations;

		private MessageAsyncInternalResult(List<PartialConversation> conversations) {
			this.conversations = conversations;
		}

		private MessageAsyncInternalResult(int errorCode) {
			this.errorCode = errorCode;
		}
	}

	public interface ConversationsLookupCallback {
		void onConversationsFound(List<Conversation> conversations);
	}

	public interface MessagesLookupCallback {
		void onMessagesFound(List<PartialConversation> conversations);

		void onMessagesLookupError(int errorCode);
	}

	private static SearchCache instance;

	private SearchCache() {
	}

	/**
	 * Builds a local Message from a server hit and points it at the partial conversation's id.
	 * sortOrder is the message's index within that partial conversation, null dates become 0, and
	 * the server's status date fills dateScheduled. Each forged message is marked seen with error
	 * code 0.
	 */
	private Message forgeMessage(UserMessageMessage userMessage, int forgedConversationId,
			int forgedMessageId) {
		Message toReturn = new Message();
		toReturn.setMessageId(userMessage.getMessageId());
		toReturn.setConversationId(forgedConversationId);
		toReturn.setMessage(userMessage.getMessage());
		toReturn.setIncoming(userMessage.getIncoming());
		toReturn.setRead(userMessage.getRead());
		toReturn.setLocked(userMessage.getLocked());
		toReturn.setOrigin(userMessage.getOrigin());
		toReturn.setStatus(Message.Status.fromId(userMessage.getStatus()));
		toReturn.setDateSent(userMessage.getDateSent() == null ? 0 : userMessage.getDateSent()
				.getTime());
		toReturn.setDateScheduled(userMessage.getDateStatus() == null ? 0 : userMessage
				.getDateStatus().getTime());
		toReturn.setSortOrder(forgedMessageId);

		toReturn.setSeen(true);
		toReturn.setErrorCode(0);

		return toReturn;
	}

	public synchronized static SearchCache getInstance() {
		if (instance == null) {
			instance = new SearchCache();
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	public List<String> lookupContactSuggestions(String prefix) {
		return ContactsDb.getSearchSuggestions(prefix);
	}

	public void lookupConversationsAsync(final String query,
			final ConversationsLookupCallback callback) {

		// doInBackground runs off the UI thread and onPostExecute delivers to the callback on the
		// UI thread; each call creates and runs its own task.
		final AsyncTask<String, Void, List<Conversation>> lookupTask = new AsyncTask<String, Void, List<Conversation>>() {
			@Override
			protected List<Conversation> doInBackground(String... queries) {
				try {
					String innerQuery = queries[0];
					// A set, so a conversation reached through several msisdns, or through both a
					// contact and a group, is listed once according to Conversation's equals and
					// hashCode.
					Set<Conversation> matchedConversations = new HashSet<Conversation>();

					// Match off contacts
					List<Contact> contacts = ContactsDb.findContactsBySearchQuery(innerQuery);
					for (Contact contact : contacts) {
						for (String msisdn : contact.getMsisdns()) {
							Conversation andThen = ConversationsCache.getInstance()
									.getConversation(msisdn);
							// Contacts without an existing conversation are skipped; groups are
							// treated the same way below.
							if (andThen != null) {
								matchedConversations.add(andThen);
							}
						}
					}

					// Match off groups
					List<Group> groups = GroupsDb.findGroupsBySearchQuery(innerQuery);
					for (Group group : groups) {
						Conversation groupConversation = ConversationsCache.getInstance()
								.getConversation(Contact.getGroupMsisdn(group.getId()));
						if (groupConversation != null) {
							matchedConversations.add(groupConversation);
						}
					}

					List<Conversation> toReturn = new ArrayList<Conversation>(matchedConversations);

					// Sorts by last-message date, descending; equal dates compare as 0.
					Collections.sort(toReturn, new Comparator<Conversation>() {
						@Override
						public int compare(Conversation convoOne, Conversation convoTwo) {
							if (convoOne.getDateLastMessage() == convoTwo.getDateLastMessage()) {
								return 0;
							}
							if (convoOne.getDateLastMessage() > convoTwo.getDateLastMessage()) {
								return -1;
							} else {
								return 1;
							}
						}
					});

					return toReturn;
				} catch (Exception e) {
					Log.e(App.getLogTag(), "looking up conversations async failed", e);
				}
				// An exception is logged and yields null, which is still passed to the callback.
				return null;
			}

			@Override
			protected void onPostExecute(List<Conversation> matchedConversations) {
				callback.onConversationsFound(matchedConversations);
			}
		};
		lookupTask.execute(query);
	}

	public List<String> lookupGroupSuggestions(String prefix) {
		List<String> suggestions = GroupsDb.getSearchSuggestions(prefix);
		return suggestions;
	}

	public void lookupMessagesAsync(final String query, final MessagesLookupCallback callback) {
		final AsyncTask<String, Void, MessageAsyncInternalResult> lookupTask = new AsyncTask<String, Void, MessageAsyncInternalResult>() {
			@Override
			protected MessageAsyncInternalResult doInBackground(String... queries) {
				try {
					String searchQuery = queries[0];
					UserMessageSearchResponse networkResponse = UserMessageEndpoint.searchMessages(
							searchQuery, 1000);
					if (networkResponse.getErrorCode() == 0) {

						List<UserMessageMessage> rawMessages = Arrays.asList(networkResponse
								.getMessages());
						// Arrays.asList is backed by the response array, so the sort reorders it
						// in place. Oldest first, with a missing sent date counted as 0, so forged
						// sortOrder values rise with time.
						Collections.sort(rawMessages, new Comparator<UserMessageMessage>() {
							@Override
							public int compare(UserMessageMessage messageOne,
									UserMessageMessage messageTwo) {
								if (messageOne == null || messageTwo == null)
									return 0;
								long dateOne = messageOne.getDateSent() == null ? 0 : messageOne
										.getDateSent().getTime();
								long dateTwo = messageTwo.getDateSent() == null ? 0 : messageTwo
										.getDateSent().getTime();
								return dateOne < dateTwo ? -1 : (dateOne == dateTwo ? 0 : 1);
							}
						});

						Map<String, PartialConversation> partialConversationsByMsisdn = new HashMap<String, PartialConversation>();
						ConversationsCache conversationsCache = ConversationsCache.getInstance();
						for (UserMessageMessage rawMessage : rawMessages) {
							PartialConversation matchedConversation = partialConversationsByMsisdn
									.get(rawMessage.getAddress());
							// Map keys are conversation msisdns. An address not yet seen as a key
							// is resolved through the normalized lookup, and the map is checked
							// again under that conversation's msisdn, so differently written
							// addresses of one conversation share a single PartialConversation.
							// Example: hits from two spellings of the same number end up in one
							// entry with sortOrder 0 and 1.
							if (matchedConversation == null) {
								Conversation actualMatchedConversation = conversationsCache
										.getConversationByMsisdnNormalized(rawMessage.getAddress());
								if (actualMatchedConversation != null) {
									matchedConversation = partialConversationsByMsisdn
											.get(actualMatchedConversation.getMsisdn());
									if (matchedConversation == null) {
										matchedConversation = PartialConversation
												.createFromConversation(actualMatchedConversation);
									}
								}
							}
							if (matchedConversation != null) {
								Message message = forgeMessage(rawMessage, matchedConversation.getId(),
										matchedConversation.getMatchedMessages().size());
								matchedConversation.addMatchedMessage(message);

								partialConversationsByMsisdn.put(matchedConversation.getMsisdn(),
										matchedConversation);
							} else {
								Log.w(App.getLogTag(),
										String.format("lookupMessagesAsync: no conversation found for address %s",
												rawMessage.getAddress()));
							}
						}
						List<PartialConversation> matchedPartialConversations = new ArrayList<PartialConversation>(
								partialConversationsByMsisdn.values());

						// Newest first, by each partial conversation's newest matched sent date.
						Collections.sort(matchedPartialConversations,
								new Comparator<PartialConversation>() {
									@Override
									public int compare(PartialConversation convoOne,
											PartialConversation convoTwo) {
										if (convoOne.getDateLastMessage() == convoTwo
												.getDateLastMessage()) {
											return 0;
										}
										if (convoOne.getDateLastMessage() > convoTwo
												.getDateLastMessage()) {
											return -1;
										} else {
											return 1;
										}
									}
								});

						return new MessageAsyncInternalResult(matchedPartialConversations);
					} else {
						return new MessageAsyncInternalResult(networkResponse.getErrorCode());
					}
				} catch (Exception e) {
					Log.e(App.getLogTag(), "looking up messages async failed", e);
					// An exception becomes error code 99, so the callback's error path runs
					// instead of receiving a null list.
					return new MessageAsyncInternalResult(99);
				}
			}

			@Override
			protected void onPostExecute(MessageAsyncInternalResult matchedMessages) {
				if (matchedMessages.errorCode != 0) {
					callback.onMessagesLookupError(matchedMessages.errorCode);
				} else {
					callback.onMessagesFound(matchedMessages.conversations);
				}
			}
		};
		lookupTask.execute(query);
	}
}
