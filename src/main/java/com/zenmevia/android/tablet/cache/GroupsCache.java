/*
 * Keeps the user's groups in memory, mirrored to GroupsDb and refreshed from GroupEndpoint. The
 * single instance loads the database copy when built, broadcasts, then queues a throttled server
 * sync; update() merges the server list into a fresh database copy and swaps it into the in-memory
 * list. Add-users, create, leave and rename change the list and database only after the server
 * answers with error code 0, and database writes are handed to execDbAction. Two monitors guard
 * shared state, the groups list and the rounded avatar array, and every saveGroup or deleteGroup
 * evicts that group's cached avatar so it is redrawn from the current name and count.
 */
package com.zenmevia.android.tablet.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.db.GroupsDb;
import com.zenmevia.android.tablet.net.api.endpoints.GroupEndpoint;
import com.zenmevia.android.tablet.service.NotificationService;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.api.domain.Response;
import com.zenmevia.api.domain.group.GroupCreateResponse;
import com.zenmevia.api.domain.group.GroupGetGroupsResponse;
import com.zenmevia.api.domain.group.GroupGetUsersResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupsCache extends BaseCache {

	/**
	 * Created lazily by getInstance; reset clears it without locking, so the next getInstance
	 * builds a new cache and reruns init.
	 */
	private static GroupsCache instance;

	/**
	 * Every read and write synchronizes on this list. getGroups hands out copies of the list, but
	 * the Group objects are shared, so setters called on them change cached state.
	 */
	private final List<Group> groups = new ArrayList<Group>();

	/**
	 * Rounded avatars keyed by group id, filled lazily by both setAvatarImage overloads; unrounded
	 * avatars are never cached.
	 */
	private final SparseArray<Drawable> roundedAvatarImages = new SparseArray<Drawable>();

	private GroupsCache() {
		init();
	}

	/**
	 * Broadcast the update service event that groups have changed. Uses an
	 * explicit intent which applies to mysms only.
	 */
	private static void broadcastUpdate() {
		NotificationService.update(false);
		// send intent
		final Context context = App.getContext();
		final Intent intent = new Intent("com.zenmevia.android.tablet.GROUPS_UPDATED");
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void deleteGroup(final Group group) {
		// Evicts the rounded avatar before queuing the delete, so a later setAvatarImage cannot
		// reuse it.
		synchronized (roundedAvatarImages) {
			roundedAvatarImages.remove(group.getId());
		}

		execDbAction(new Runnable() {
			@Override
			public void run() {
				GroupsDb.deleteGroup(group); // -> db
			}
		});
	}

	public synchronized static GroupsCache getInstance() {
		if (instance == null) {
			instance = new GroupsCache();
		}
		return instance;
	}

	private void init() {
		// Reads the database on whichever thread first calls getInstance; the queued non-fast
		// update returns at once if the last sync was under ten minutes ago.
		List<Group> groups = GroupsDb.getGroups(); // <- db
		synchronized (this.groups) {
			this.groups.clear();
			this.groups.addAll(groups);
		}
		broadcastUpdate();

		updateAsync(false);
	}

	public static void reset() {
		instance = null;
	}

	private void saveGroup(final Group group) {
		synchronized (roundedAvatarImages) {
			roundedAvatarImages.remove(group.getId());
		}

		execDbAction(new Runnable() {
			@Override
			public void run() {
				GroupsDb.saveGroup(group); // -> db
			}
		});
	}

	public void addGroupUsers(final int groupId, final long[] msisdns) {
		// Non-positive ids are ignored without contacting the server.
		if (groupId > 0) {
			execNetAction(new Runnable() {
				@Override
				public void run() {
					if (GroupEndpoint.addUsers(groupId, msisdns).getErrorCode() == 0) {
						// If the cached user list is complete, append the new
						// users locally; otherwise refetch the group's users.
						synchronized (groups) {
							for (Group group : groups) {
								if (group.getId() == groupId) {
									// Appends locally only when the cached array holds every
									// member. Example: count 3 and an array of 3, adding 2 msisdns
									// gives count 5 and a five-slot array with the old 3 followed
									// by the new 2. Otherwise, including a null array, the whole
									// list is refetched on another net action.
									if (group.getUsers() != null && group.getUserCount() == group.getUsers().length) {
										group.setUserCount(group.getUserCount()
												+ msisdns.length);

										long[] newUsers = new long[group.getUserCount()];
										int cnt = 0;
										for (long user : group.getUsers()) {
											newUsers[cnt++] = user;
										}
										for (long user : msisdns) {
											newUsers[cnt++] = user;
										}
										group.setUsers(newUsers);

										saveGroup(group);
									} else {
										execNetAction(new Runnable() {
											@Override
											public void run() {
												fetchGroupUsers(groupId);
											}
										});
									}
									// Stops at the first matching id; if none matches, a
									// successful server call leaves local state untouched.
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Blocks on the network request. Returns null without contacting the server when the name or
	 * msisdns is null or empty. Runs apart from update(), whose list would otherwise drop or repeat
	 * the new group.
	 */
	public synchronized GroupCreateResponse createGroup(String name, long[] msisdns) {
		if (name != null && msisdns != null && msisdns.length > 0) {
			// Create group remotely
			GroupCreateResponse response = GroupEndpoint.createGroup(name, msisdns);
			if (response.getErrorCode() == 0) {
				// Create group locally
				Group g = new Group();
				g.setId(response.getGroupId());
				g.setName(name);
				// The count is one more than the stored array length, so a later addGroupUsers on
				// this group takes the refetch path instead of appending.
				g.setUserCount(msisdns.length + 1);
				g.setUsers(msisdns);
				saveGroup(g);
				synchronized (groups) {
					groups.add(g);
				}

				// Add group conversation
				ConversationsCache.getInstance().addConversation(Contact.getGroupMsisdn(g.getId()));
				broadcastUpdate();
			}
			return response;
		} else {
			return null;
		}
	}

	/**
	 * Blocks on the network, replaces both the member array and the count with the server's list,
	 * and returns the server's error code. A null msisdn array leaves the group unchanged.
	 */
	public int fetchGroupUsers(int groupId) {
		GroupGetUsersResponse response = GroupEndpoint.getUsers(groupId);
		if (response.getErrorCode() == 0) {
			synchronized (groups) {
				for (Group group : groups) {
					if (group.getId() == groupId) {
						long[] users = response.getMsisdns();
						if (users != null) {
							group.setUserCount(users.length);
							group.setUsers(users);
							saveGroup(group);
						}
						break;
					}
				}
			}
		}
		return response.getErrorCode();
	}

	/**
	 * Linear scan. A miss, including any id at or below zero, queues a non-fast update so the
	 * group may be found on a later call, and returns null.
	 */
	public Group getGroup(int id) {
		if (id > 0) {
			synchronized (groups) {
				for (Group group : groups) {
					if (group.getId() == id) {
						return group;
					}
				}
			}
		}
		updateAsync(false);
		return null; // Not found
	}

	public String getGroupName(int groupId) {
		Group group = getGroup(groupId);
		return group != null ? group.getName() : null;
	}

	public List<Group> getGroups() {
		synchronized (groups) {
			return new ArrayList<Group>(groups);
		}
	}

	public void leaveGroups(final int[] groupIds, final boolean conversationsDeleted, final GroupCallback callback) {
		if (groupIds != null && groupIds.length > 0) {
			execNetAction(new Runnable() {
				@Override
				public void run() {
					Response response = GroupEndpoint.leaveGroup(groupIds, conversationsDeleted);
					if (response.getErrorCode() == 0) {
						synchronized (groups) {
							for (int groupId : groupIds) {
								for (Group g : groups) {
									if (g.getId() == groupId) {
										deleteGroup(g);
										// The break right after remove ends the for-each before it
										// reads the modified list again, so each requested id
										// removes at most one group.
										groups.remove(g);
										break;
									}
								}
							}
						}
						synchronized (roundedAvatarImages) {
							for (int groupId : groupIds) {
								for (Group g : groups) {
									if (g.getId() == groupId) {
										roundedAvatarImages.remove(g.getId());
										break;
									}
								}
							}
						}
						broadcastUpdate();

						if (callback != null) {
							callback.onGroupsLeft(groupIds, conversationsDeleted);
						}
					} else {
						if (callback != null) {
							callback.onError(response.getErrorCode());
						}
					}
				}
			});
		}
	}

	/**
	 * Notified by renameGroup and leaveGroups from inside their net actions; onError receives the
	 * server's non-zero error code.
	 */
	public interface GroupCallback {
		void onError(int errorCode);

		void onGroupRenamed(int groupId);

		void onGroupsLeft(int[] groupIds, boolean conversationsDeleted);
	}

	public void renameGroup(final int groupId, final String name, final GroupCallback callback) {
		if (groupId > 0) {
			execNetAction(new Runnable() {
				@Override
				public void run() {
					Response response = GroupEndpoint.renameGroup(groupId, name);
					if (response.getErrorCode() == 0) {
						updateGroupName(groupId, name);

						if (callback != null) {
							callback.onGroupRenamed(groupId);
						}
					} else {
						if (callback != null) {
							callback.onError(response.getErrorCode());
						}
					}
				}
			});
		}
	}

	/**
	 * Draws synchronously on the calling thread. The tag is the negated group id, the same marker
	 * the int overload checks before setting its image.
	 */
	public void setAvatarImage(Group group, ImageView iv, boolean roundAvatar) {
		if (group == null) {
			throw new IllegalArgumentException("group must not be null");
		}
		iv.setTag(new Integer(group.getId() * -1));

		if (roundAvatar) {
			Drawable avatar;
			synchronized (roundedAvatarImages) {
				avatar = roundedAvatarImages.get(group.getId());
			}
			if (avatar == null) {
				Bitmap bitmap = ColoredAvatarUtil.createForGroup(App.getContext(),
						group.getName(), group.getId(), group.getUserCount());
				avatar = new BitmapDrawable(App.getContext().getResources(),
						ThemeUtil.createRoundBitmap(bitmap));
				synchronized (roundedAvatarImages) {
					roundedAvatarImages.put(group.getId(), avatar);
				}
			}
			iv.setImageDrawable(avatar);
		} else {
			Bitmap bitmap = ColoredAvatarUtil.createForGroup(App.getContext(), group.getName(),
					group.getId(), group.getUserCount());
			iv.setImageDrawable(new BitmapDrawable(App.getContext().getResources(), bitmap));
		}
	}

	/**
	 * Synchronized on the instance, so it never runs at the same time as createGroup. Throttle: a
	 * fast call skips if the last successful sync was under 10 seconds ago, a normal call if under
	 * 10 minutes; with 30 seconds elapsed, a fast call proceeds and a normal call returns.
	 */
	public synchronized void update(boolean fast) {
		long ago = System.currentTimeMillis() - App.getPreferences().getLastGroupsUpdate();
		if ((fast && ago < 10 * 1000) || (!fast && ago < 10 * 60 * 1000)) {
			return; // Exit, if we updated recently
		}

		// Works on a database copy rather than the in-memory list, which is replaced only at the
		// end.
		List<Group> currentGroups = GroupsDb.getGroups();

		GroupGetGroupsResponse response = GroupEndpoint.getGroups();
		if (response.getErrorCode() == 0) {
			if (response.getGroups() != null) {
				for (com.zenmevia.api.domain.group.Group responseGroup : response.getGroups()) {
					Group currentGroup = null;
					for (Group g : currentGroups) {
						if (g.getId() == responseGroup.getGroupId()) {
							currentGroup = g;
							break;
						}
					}
					if (currentGroup == null) {
						currentGroup = new Group();
						currentGroups.add(currentGroup);
					}
					currentGroup.setId(responseGroup.getGroupId());
					currentGroup.setName(responseGroup.getName());
					currentGroup.setUserCount(responseGroup.getUsers());
					// A member array whose length no longer matches the server count is cleared,
					// so addGroupUsers refetches instead of appending to a stale list.
					if (currentGroup.getUsers() != null
							&& currentGroup.getUsers().length != responseGroup.getUsers()) {
						currentGroup.setUsers(null);
					}
					saveGroup(currentGroup);
				}
			}

			// Removes local groups missing from the response; a null response list removes them
			// all. The i-- after remove keeps the index on the element that shifted into slot i.
			groups: for (int i = 0; i < currentGroups.size(); i++) {
				Group currentGroup = currentGroups.get(i);
				if (response.getGroups() != null) {
					for (com.zenmevia.api.domain.group.Group responseGroup : response.getGroups()) {
						if (responseGroup.getGroupId() == currentGroup.getId()) {
							continue groups;
						}
					}
				}
				deleteGroup(currentGroup);
				currentGroups.remove(i--);
			}

			synchronized (groups) {
				groups.clear();
				groups.addAll(currentGroups);
			}
			broadcastUpdate();

			// Stamped only on success, so after a failed request the next call retries without
			// waiting out the throttle.
			App.getPreferences().setLastGroupsUpdate(System.currentTimeMillis());
		}
	}

	public void updateAsync(final boolean fast) {
		execNetAction(new Runnable() {
			@Override
			public void run() {
				update(fast);
			}
		});
	}

	/**
	 * Local rename with no server call; broadcasts only when the id is found.
	 */
	public void updateGroupName(int groupId, String name) {
		synchronized (groups) {
			for (Group group : groups) {
				if (group.getId() == groupId) {
					group.setName(name);
					saveGroup(group);
					broadcastUpdate();
					break;
				}
			}
		}
	}

	/**
	 * Reads name and count on the caller thread; a miss gives a null name and count 0 and queues
	 * an update through getGroup. The bitmap is then built inside execAction.
	 */
	public void setAvatarImage(int groupId, final ImageView iv, final boolean roundAvatar) {
		final Group group = getGroup(groupId);
		final int id = groupId;
		final String name = group != null ? group.getName() : null;
		final int user = group != null ? group.getUserCount() : 0;

		iv.setTag(new Integer(groupId * -1));
		execAction(new Runnable() {
			@Override
			public void run() {
				if (roundAvatar) {
					Drawable avatar;
					synchronized (roundedAvatarImages) {
						avatar = roundedAvatarImages.get(id);
					}
					if (avatar == null) {
						Bitmap bitmap = ColoredAvatarUtil.createForGroup(App.getContext(), name,
								id, user);
						avatar = new BitmapDrawable(App.getContext().getResources(),
								ThemeUtil.createRoundBitmap(bitmap));
						synchronized (roundedAvatarImages) {
							roundedAvatarImages.put(id, avatar);
						}
					}
					// The view's tag is checked again after the bitmap is built, so a view
					// re-tagged for another group keeps its image; the drawable is posted to the
					// main looper because views are touched there.
					if (iv.getTag() != null && iv.getTag().equals(id * -1)) {
						final Drawable avatarToSet = avatar;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								iv.setImageDrawable(avatarToSet);
							}
						});
					}
				} else {
					final Bitmap bitmap = ColoredAvatarUtil.createForGroup(App.getContext(), name,
							id, user);
					if (iv.getTag() != null && iv.getTag().equals(id * -1)) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								iv.setImageDrawable(new BitmapDrawable(App.getContext()
										.getResources(), bitmap));
							}
						});
					}
				}
			}
		});
	}
}
