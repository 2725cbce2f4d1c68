package com.zenmevia.android.tablet.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.activity.CallPopupActivity;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.db.CallsDb;
import com.zenmevia.android.tablet.net.api.endpoints.RemoteCallEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.UserCallEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.UserEndpoint;
import com.zenmevia.android.tablet.net.socket.event.CallChangedEvent;
import com.zenmevia.android.tablet.service.NotificationService;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.api.domain.remoteCall.RemoteCallInitiateResponse;
import com.zenmevia.api.domain.user.UserGetFeatureResponse;
import com.zenmevia.api.domain.userCall.UserCall;
import com.zenmevia.api.domain.userCall.UserCallCountUnreadResponse;
import com.zenmevia.api.domain.userCall.UserCallGetCallsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallsCache extends BaseCache {
    static {
        // Read once at class load, so the App context must already exist.
        PLACE_CALLS_REMOTELY = App.getContext().getResources().getBoolean(R.bool.place_calls_remotely);
    }

    private static CallsCache instance = null;
    public static final boolean PLACE_CALLS_REMOTELY;

    private final List<Call> calls = new ArrayList<Call>();

    private PendingCall pendingCall = null;

    private long maxCallId = 0;
    private final Object maxIdSyncObj = new Object();

    private final Object updateLockObj = new Object();

    private Preferences prefs;
    private int unreadCallCount = 0;

    private long lastCallsUpdate = 0;

    private CallsCache()
    {
        super();

        prefs = App.getPreferences();

        // The counter must hold the stored maximum before any save runs, or new rows could reuse
        // existing ids.
        synchronized (maxIdSyncObj) {
            maxCallId = CallsDb.getMaxId();
        }

        // lastCallsUpdate is still 0 here, so the first load always reads the database and asks
        // the server.
        updateCallLog();
    }

    private void broadcastCallSettingsUpdate()
    {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CALL_SETTINGS_UPDATED");
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void broadcastCallStatusChanged(int callId, Call.Status status)
    {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CALL_STATUS_CHANGED");
        intent.putExtra("callId", callId);
        intent.putExtra("status", status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        NotificationService.updateIncomingCall(callId);
    }

    private void broadcastCallUnreadCountUpdate(boolean increased)
    {
        // While the singleton is still being constructed, instance is null and no count broadcast
        // is sent.
        if (instance != null) {
            Log.d(App.getLogTag(), String.format("broadcastCallUnreadCountUpdate: increased = %s, count = %d", increased, instance.unreadCallCount));
            Context context = App.getContext();
            Intent intent = new Intent("com.zenmevia.android.tablet.UNREAD_CALL_COUNT_UPDATED");
            intent.putExtra("unread_count", instance.unreadCallCount);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            NotificationService.updateUnreadCalls(instance.unreadCallCount, increased);
        }
    }

    private void broadcastUpdate(boolean newCall, boolean loadFinished)
    {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CALLS_UPDATED");
        intent.putExtra("new_call", newCall);
        intent.putExtra("load_finished", loadFinished);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void checkPending(Call call)
    {
        // A newly seen outgoing call to the same address replaces the local placeholder created by
        // placeCall.
        if (pendingCall != null && call != null && !call.isIncoming() && pendingCall.getAddress().equals(call.getAddress())) {
            synchronized (calls) {
                calls.remove(pendingCall);
                pendingCall = null;
            }

            broadcastUpdate(false, false);
        }
    }

    private void clearCallLog()
    {
        execDbAction(new Runnable() {
            public void run() {
                CallsDb.deleteInactiveCalls();
            }
        });
    }

    private void deleteCall(final Call call)
    {
        execDbAction(new Runnable() {
            public void run() {
                CallsDb.deleteCall(call);
            }
        });
    }

    /**
     * The instance is created lazily under the class lock. After reset() the next call builds a
     * new cache and reloads from the database.
     */
    public static synchronized CallsCache getInstance()
    {
        if (instance == null)
            instance = new CallsCache();
        return instance;
    }

    private void notifyIncomingCall(Call call)
    {
        Log.d(App.getLogTag(), "CallsCache.notifyIncomingCall");

        updateCallSettings();

        if (App.getPreferences().showCallPopup()) {
            Intent intent = new Intent(App.getContext(), CallPopupActivity.class);
            // NEW_TASK is required because the activity is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("callId", call.getCallId());
            App.getContext().startActivity(intent);
        }

        NotificationService.updateIncomingCall(call.getCallId());
    }

    public static void reset()
    {
        // Dropping the instance discards the in-memory list and any placeholder.
        instance = null;
    }

    private void saveCall(final Call call)
    {
        execDbAction(new Runnable() {
            public void run() {
                synchronized (maxIdSyncObj) {
                    if (call.getId() == 0L) {
                        // Ids are assigned on the database thread under the same lock as the
                        // counter seeded in the constructor. If the stored maximum is 40, the next
                        // unsaved call becomes 41. Calls that already have an id keep it.
                        call.setId(++maxCallId);
                    }
                }

                CallsDb.saveCall(call);
            }
        });
    }

    private void sortCalls(List<Call> calls)
    {
        Collections.sort(calls, new Comparator<Call>() {
            public int compare(Call o1, Call o2) {
                if (o1 != null && o2 != null) {
                    long date1 = o1.getDateCall();
                    long date2 = o2.getDateCall();
                    if (date1 == date2) {
                        // Calls with the same date are ordered by callId, highest first.
                        // Comparisons involving null entries return 0.
                        return o2.getCallId() >= o1.getCallId() ? 1 : -1;
                    } else {
                        // The list is sorted newest first: the result is 1 when o2 is at least as
                        // recent, which places o1 after it.
                        return o2.getDateCall() >= o1.getDateCall() ? 1 : -1;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    private boolean updateCalls(boolean getFromServer, int offset)
    {
        Log.d(App.getLogTag(), String.format("CallsCache.updateCalls: getFromServer = %s", getFromServer));

        // The page size matches the 25 used for the local CallsDb.getCalls pages.
        int maxCount = 25;

        UserCallGetCallsResponse resp = null;
        // When the server is skipped and this is the first page, the result still reports more
        // data, so a caller keeps paging instead of treating the local list as complete.
        boolean hasMore = !getFromServer && offset <= 0;
        boolean newCall = false;

        if (getFromServer || offset > 0) {
            resp = UserCallEndpoint.getCalls(offset, maxCount);

            // The request runs outside the lock. Only the merge into the list is serialized with
            // other updates.
            synchronized (updateLockObj) {
                // A failed request also counts as "more", so paging can be retried. Only a full
                // page suggests further calls: 25 returned gives true, 12 gives false.
                hasMore = (resp.getErrorCode() != 0
                        || (resp.getCalls() != null && resp.getCalls().length >= maxCount));

                if (resp.getErrorCode() == 0 && resp.getCalls() != null) {
                    // The merge works on a copy and publishes it by replacing the contents of
                    // calls in one step.
                    List<Call> updatedCalls = getCalls();

                    for (UserCall userCall : resp.getCalls()) {
                        Call call = null;
                        for (Call existingCall : updatedCalls) {
                            if (existingCall.getCallId() == userCall.getCallId()) {
                                call = existingCall;
                                break;
                            }
                        }

                        boolean newItem = false;
                        if (call == null) {
                            newItem = true;

                            call = new Call();
                            updatedCalls.add(call);

                            if (userCall.getIncoming() && !userCall.getRead()) {
                                newCall = true;
                            }
                        }

                        call.setCallId(userCall.getCallId());
                        call.setAddress(userCall.getAddress());
                        call.setIncoming(userCall.getIncoming());
                        call.setDuration(userCall.getDuration());
                        call.setRead(userCall.getRead());
                        call.setStatus(Call.Status.fromId(userCall.getStatus()));
                        // A missing date becomes 0, so such calls sort after every dated call.
                        call.setDateCall(userCall.getDateCall() == null ? 0L : userCall.getDateCall().getTime());

                        if (newItem) {
                            // Only calls not already in the list can replace the placeholder, so
                            // updates to known calls never drop it.
                            Call placeholder = pendingCall;
                            checkPending(call);
                            if (placeholder != null && pendingCall != placeholder) {
                                updatedCalls.remove(placeholder);
                            }
                        }

                        saveCall(call);
                    }

                    // remove locally stored calls of this page that the server no longer returns
                    for (Call call : CallsDb.getCalls(maxCount, offset)) {
                        boolean found = false;
                        for (UserCall userCall : resp.getCalls()) {
                            if (call.getCallId() == userCall.getCallId()) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            deleteCall(call);

                            Call call2 = null;
                            for (Call updated : updatedCalls) {
                                if (updated.getCallId() == call.getCallId()) {
                                    call2 = updated;
                                    break;
                                }
                            }

                            if (call2 != null) {
                                updatedCalls.remove(call2);
                            }
                        }
                    }

                    // The placeholder exists only in memory, so it is carried over each time the
                    // list is rebuilt from the server.
                    if (pendingCall != null && !updatedCalls.contains(pendingCall)) {
                        updatedCalls.add(pendingCall);
                    }

                    sortCalls(updatedCalls);

                    synchronized (calls) {
                        calls.clear();
                        calls.addAll(updatedCalls);
                    }

                    // The timestamp is set only after a successful merge, so a failed fetch leaves
                    // the 10 second throttle in updateCallLog open.
                    lastCallsUpdate = System.currentTimeMillis();
                }
            }
        }

        broadcastUpdate(newCall, true);

        return hasMore;
    }

    private void updateUnreadCallCount()
    {
        Log.d(App.getLogTag(), "CallsCache.updateUnreadCallCount");

        UserCallCountUnreadResponse resp = UserCallEndpoint.getUnreadCalls();
        // The previous count is read before the lock. "increased" compares the server value
        // against it.
        int prevCount = unreadCallCount;
        synchronized (updateLockObj) {
            if (resp.getErrorCode() == 0) {
                unreadCallCount = resp.getUnreadCount();
                prefs.setUnreadCallCount(unreadCallCount);
                broadcastCallUnreadCountUpdate(unreadCallCount > prevCount);
            }
        }
    }

    public void addCall(Call call)
    {
        synchronized (updateLockObj) {
            // A callId already in the list is ignored, so duplicates are neither saved nor
            // broadcast twice.
            if (getCall(call.getCallId()) == null) {
                checkPending(call);
                saveCall(call);

                synchronized (calls) {
                    calls.add(call);
                    sortCalls(calls);
                }

                // The popup and notification are only for incoming calls that are still ringing.
                if (call.isIncoming() && call.getStatus() == Call.Status.RINGING) {
                    notifyIncomingCall(call);
                }

                broadcastUpdate(true, false);
            }
        }
    }

    public void controlCall(final int callId, final int action)
    {
        final Call call = getCall(callId);
        if (call != null) {
            // action 0 hangs up the call
            if (action == 0) {
                // The hangup date is set locally first so the list updates at once. The control
                // request is sent for every action.
                call.setHangupDate(System.currentTimeMillis());
                broadcastUpdate(false, false);
            }

            execNetAction(new Runnable() {
                public void run() {
                    RemoteCallEndpoint.control(call.getCallId(), action);
                }
            });
        }
    }

    public void deleteCallLog()
    {
        synchronized (updateLockObj) {
            clearCallLog();

            synchronized (calls) {
                // Stepping i back after a removal keeps the next element from being skipped. Only
                // ACTIVE calls stay in memory.
                for (int i = 0; i < calls.size(); i++) {
                    if (calls.get(i).getStatus() != Call.Status.ACTIVE) {
                        calls.remove(i--);
                    }
                }
            }

            broadcastUpdate(false, false);

            execNetAction(new Runnable() {
                public void run() {
                    UserCallEndpoint.deleteAllCalls();
                }
            });
        }
    }

    public void deleteCalls(final List<Call> deleteCalls)
    {
        synchronized (updateLockObj) {
            boolean decreaseCount = false;

            synchronized (calls) {
                for (final Call call : deleteCalls) {
                    // The placeholder has no database row and no server id. It is only dropped
                    // from memory and never changes the unread count.
                    if (pendingCall != null && pendingCall.equals(call)) {
                        pendingCall = null;
                    } else {
                        // The unread count never goes below zero.
                        if (!call.isRead() && unreadCallCount > 0) {
                            unreadCallCount--;
                            decreaseCount = true;
                        }

                        deleteCall(call);
                    }

                    calls.remove(call);
                }
            }

            if (decreaseCount) {
                prefs.setUnreadCallCount(unreadCallCount);
                broadcastCallUnreadCountUpdate(false);
            }

            broadcastUpdate(true, false);

            // This removes calls with callId 0 from the caller's list, so the list must be
            // mutable. The same list is read later by the network task.
            for (int i = 0; i < deleteCalls.size(); i++) {
                if (deleteCalls.get(i).getCallId() == 0) {
                    deleteCalls.remove(i--);
                }
            }

            if (deleteCalls.size() > 0) {
                execNetAction(new Runnable() {
                    public void run() {
                        int[] callIds = new int[deleteCalls.size()];

                        int i = 0;
                        for (Call call : deleteCalls) {
                            callIds[i++] = call.getCallId();
                        }

                        UserCallEndpoint.deleteCalls(callIds);
                    }
                });
            }
        }
    }

    public void fetchMore(final UpdateCallback callback, final int offset)
    {
        // The stored page is shown at once, then replaced by the server page for the same offset.
        List<Call> offlineCalls = CallsDb.getCalls(25, offset);

        List<Call> totalCalls = getCalls();
        totalCalls.addAll(offlineCalls);

        sortCalls(totalCalls);

        synchronized (calls) {
            calls.clear();
            calls.addAll(totalCalls);
        }

        broadcastUpdate(false, false);

        execNetAction(new Runnable() {
            public void run() {
                boolean hasMore = updateCalls(true, offset);
                if (callback != null) {
                    callback.onUpdated(hasMore);
                }
            }
        });
    }

    public List<Call> getActiveCalls()
    {
        List<Call> activeCalls = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.getStatus() == Call.Status.RINGING
                        || call.getStatus() == Call.Status.ACTIVE) {
                    activeCalls.add(call);
                }
            }
        }

        return activeCalls;
    }

    public Call getCall(int callId)
    {
        synchronized (calls) {
            for (Call call : calls) {
                if (call.getCallId() == callId) {
                    return call;
                }
            }
        }

        return null;
    }

    public List<Call> getCalls()
    {
        synchronized (calls) {
            // Returns a copy of the list. The Call objects inside are shared with the cache.
            return new ArrayList<Call>(calls);
        }
    }

    public int getUnreadCallCount()
    {
        return unreadCallCount;
    }

    public List<Call> getUnreadCalls()
    {
        List<Call> unreadCalls = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (!call.isRead()) {
                    unreadCalls.add(call);
                }
            }
        }

        return unreadCalls;
    }

    public boolean isEmpty()
    {
        synchronized (calls) {
            return calls.isEmpty();
        }
    }

    public void placeCall(final String address)
    {
        if (TextUtils.isEmpty(address)) {
            return;
        }

        Context context = App.getContext();

        if (PLACE_CALLS_REMOTELY) {
            // A placeholder is created only when remote calls are allowed and no call is ringing
            // or active. An empty address was already rejected above.
            if (prefs.isCallInitEnabled() && getActiveCalls().isEmpty()) {
                pendingCall = new PendingCall();
                pendingCall.setDateCall(System.currentTimeMillis());
                pendingCall.setIncoming(false);
                pendingCall.setStatus(Call.Status.ACTIVE);
                pendingCall.setRead(true);
                pendingCall.setAddress(address);

                synchronized (calls) {
                    calls.add(pendingCall);
                    sortCalls(calls);
                }

                broadcastUpdate(false, false);

                final PendingCall placeholder = pendingCall;
                execNetAction(new Runnable() {
                    public void run() {
                        RemoteCallInitiateResponse resp = RemoteCallEndpoint.initCall(address);
                        if (resp.getErrorCode() == 0) {
                            // The request id starts at 0. Until this succeeds, setCallAccepted
                            // cannot match the placeholder.
                            placeholder.setRequestId(resp.getRequestId());
                        }
                    }
                });
            }
        } else {
            // This only opens the dialer with the number filled in. No placeholder is created on
            // this path.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", address, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        }
    }

    public void setCallAccepted(final long requestId, final boolean accepted)
    {
        execNetAction(new Runnable() {
            public void run() {
                // A rejected request removes the placeholder and shows a toast. An accepted one
                // stays until checkPending sees the real call.
                if (pendingCall != null && requestId == pendingCall.getRequestId()) {
                    pendingCall.setAccepted(accepted);

                    if (!accepted) {
                        Toast.makeText(App.getContext(), R.string.call_init_failed_text, Toast.LENGTH_SHORT).show();

                        synchronized (calls) {
                            calls.remove(pendingCall);
                            pendingCall = null;
                        }
                    }

                    broadcastUpdate(false, false);
                }
            }
        });
    }

    public void setCallsRead(boolean checkRemote)
    {
        synchronized (updateLockObj) {
            // If nothing was unread, the server is still told to mark all calls read when at least
            // one call is ACTIVE.
            if (unreadCallCount > 0) {
                unreadCallCount = 0;
                prefs.setUnreadCallCount(0);
                broadcastCallUnreadCountUpdate(false);
            } else {
                checkRemote = false;
            }

            synchronized (calls) {
                for (Call call : calls) {
                    if (!call.isRead()) {
                        call.setRead(true);
                        saveCall(call);
                    }

                    if (call.getStatus() == Call.Status.ACTIVE) {
                        checkRemote = true;
                    }
                }
            }

            broadcastUpdate(true, false);

            if (checkRemote) {
                execNetAction(new Runnable() {
                    public void run() {
                        UserCallEndpoint.readAll();
                    }
                });
            }
        }
    }

    public void updateBadgeCount(int count)
    {
        Log.d(App.getLogTag(), String.format("CallsCache.updateBadgeCount: count = %d", count));

        // The previous count is read before the lock so the broadcast can tell whether the badge
        // grew.
        int prevCount = unreadCallCount;

        synchronized (updateLockObj) {
            unreadCallCount = count;
            prefs.setUnreadCallCount(count);
            broadcastCallUnreadCountUpdate(unreadCallCount > prevCount);
        }
    }

    public void updateCall(CallChangedEvent callChangedEvent)
    {
        Log.d(App.getLogTag(), "CallsCache.updateCall");

        // Events with a non-positive call id are ignored.
        if (callChangedEvent.getCallId() <= 0) {
            return;
        }

        synchronized (updateLockObj) {
            Call call = getCall(callChangedEvent.getCallId());
            boolean newCall = false;
            if (call == null) {
                newCall = true;

                call = new Call();
                call.setCallId(callChangedEvent.getCallId());
            }

            // The unread counter moves only for a call seen for the first time or whose read flag
            // flips, so repeated events do not count twice. A call first seen as read was never
            // counted, so it takes nothing off.
            if (newCall || call.isRead() != callChangedEvent.isRead()) {
                boolean increased = false;
                if (callChangedEvent.isRead()) {
                    if (!newCall && unreadCallCount > 0) {
                        unreadCallCount--;
                    }
                } else if (callChangedEvent.getStatus() == Call.Status.MISSED && (newCall || call.getStatus() == callChangedEvent.getStatus())) {
                    unreadCallCount++;
                    increased = true;
                }

                prefs.setUnreadCallCount(unreadCallCount);
                broadcastCallUnreadCountUpdate(increased);
            }

            // The status is captured before the setters below overwrite it.
            boolean statusChanged = (call.getStatus() != callChangedEvent.getStatus());

            call.setDateCall(callChangedEvent.getDateCall());
            call.setDuration(callChangedEvent.getDuration());
            call.setAddress(callChangedEvent.getAddress());
            call.setStatus(callChangedEvent.getStatus());
            call.setRead(callChangedEvent.isRead());
            call.setIncoming(callChangedEvent.isIncoming());

            saveCall(call);

            synchronized (calls) {
                if (newCall) {
                    calls.add(call);
                }

                sortCalls(calls);
            }

            // The status broadcast is for calls already known. A new ringing incoming call goes
            // through notifyIncomingCall instead.
            if (statusChanged && !newCall) {
                Log.d(App.getLogTag(), String.format("CallsCache.updateCall: broadcasting changed status of call %d (status %s)", callChangedEvent.getCallId(), call.getStatus().toString()));

                broadcastCallStatusChanged(call.getCallId(), call.getStatus());
            }

            if (newCall && call.isIncoming() && call.getStatus() == Call.Status.RINGING) {
                notifyIncomingCall(call);
            }

            broadcastUpdate(true, false);
        }
    }

    public void updateCallLog()
    {
        // Within 10 seconds (10000 ms) of the last successful server merge, neither the local
        // reload nor the server fetch happens. updateCalls then only broadcasts.
        boolean getFromServer = System.currentTimeMillis() > lastCallsUpdate + 10000;

        if (getFromServer) {
            synchronized (updateLockObj) {
                unreadCallCount = prefs.getUnreadCallCount();

                synchronized (calls) {
                    List<Call> offlineCalls = CallsDb.getCalls(25, 0);
                    sortCalls(offlineCalls);

                    calls.clear();
                    calls.addAll(offlineCalls);

                    if (pendingCall != null && !calls.contains(pendingCall)) {
                        calls.add(pendingCall);
                        sortCalls(calls);
                    }
                }
            }
        }

        execNetAction(new Runnable() {
            public void run() {
                updateCalls(getFromServer, 0);
                updateUnreadCallCount();
            }
        });
    }

    public void updateCallSettings()
    {
        // Feature flags are refreshed at most every 30 minutes (1,800,000 ms). Otherwise the
        // stored settings are broadcast again as they are.
        if (System.currentTimeMillis() - (1000L * 60L * 30L) > prefs.getLastCallSettingsUpdate()) {
            execNetAction(new Runnable() {
                public void run() {
                    UserGetFeatureResponse resp = UserEndpoint.getFeatures();
                    if (resp.getErrorCode() == 0) {
                        prefs.setCallLogEnabled(resp.getReceiveCallEnabled());
                        prefs.setCallInitEnabled(resp.getRemoteCallEnabled());
                        prefs.setLastCallSettingsUpdate(System.currentTimeMillis());
                        prefs.setMaxMmsSize(resp.getMaxMmsSize());

                        broadcastCallSettingsUpdate();
                    }
                }
            });
        } else {
            broadcastCallSettingsUpdate();
        }
    }

    public class PendingCall extends Call {
        private long requestId = 0;
        private boolean pending = true;
        private boolean accepted = false;

        public long getRequestId()
        {
            return requestId;
        }

        public void setAccepted(boolean accepted)
        {
            this.accepted = accepted;
        }

        public void setRequestId(long requestId)
        {
            this.requestId = requestId;
            this.pending = false;
        }
    }

    /**
     * Receives the hasMore result of updateCalls.
     */
    public interface UpdateCallback {
        public abstract void onUpdated(boolean hasUpdates);
    }
}
