/*
 * Declares the client contract for connecting to the platform, reading and switching feature flags
 * such as chat, feeds, tournaments and profile UI, and registering callbacks, along with the
 * nested callback types it reports through. Builder gathers a context, its main looper, package
 * and class name, popup settings, user data and login options, and build() creates a
 * RenlavelClientImpl once, keeping it in a static field. Every later build() returns that same
 * instance, so settings on later builders have no effect, while addConnectionCallbacks also
 * registers callbacks directly on an already-built instance.
 */
package com.renlavel.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.chat.ChatActionListener;
import com.renlavel.android.gms.games.tournament.TournamentListener;
import com.renlavel.android.gms.games.ui.activities.SocialPlatforms;
import com.renlavel.android.gms.games.ui.adapters.UserData;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Main Renlavel interface used to configure and manage the connection to the Renlavel platform.
 */
public interface RenlavelClient {

    /**
     * Being a static final constant, its value is inlined into calling classes at compile time, so
     * changing it takes effect only after those classes are recompiled.
     */
    public static final boolean isAutoGuestLogin = false;

    /**
     * Reports the two connection stages named by its methods, each with a ConnectionResult for
     * that stage.
     */
    public interface ConnectionProgressReportCallbacks {

        public void onReportServiceBinding(ConnectionResult result);

        public void onReportAccountValidation(ConnectionResult result);
    }

    /**
     * onConnectionSuspended receives one of the two cause codes below: 1 when the service
     * disconnected, 2 when the network was lost.
     */
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        public void onConnected(Bundle connectionHint);

        public void onSignedOut(boolean flag);

        public void onProfiledeleted();

        public void onConnectionSuspended(int cause);

        public void onConnectionFailed(ConnectionResult result);

        public void onServiceDown(String msg, String mStatus);

        public void onHandleCustomUI(ArrayList<SocialPlatforms> publishersPlatformsList);

        public void onAPiObsolete();
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect();

    public abstract ConnectionResult blockingConnect();

    public abstract ConnectionResult blockingConnect(long timeout, TimeUnit unit);

    public abstract ChatActionListener getChatListener();

    public abstract boolean getFeedpostingvisibility();

    public abstract TournamentListener getTournamentActionListener();

    public interface ServerAuthCodeCallbacks {
        public boolean onUploadServerAuthCode(String serverClientId, String authCode);

        public CheckResult onCheckServerAuthorization(String serverClientId, Set<Scope> scopes);

        /**
         * Answer to onCheckServerAuthorization, created only through the two factories:
         * newAuthRequiredResult keeps the given scopes with authRequired true,
         * newAuthNotRequiredResult gives false with null scopes, so getScopes can return null.
         */
        public static class CheckResult {
            public static CheckResult newAuthRequiredResult(Set<Scope> scopes) {
                return new CheckResult(true, scopes);
            }

            public static CheckResult newAuthNotRequiredResult() {
                return new CheckResult(false, null);
            }

            private boolean authRequired;

            private Set<Scope> scopes;

            /**
             * Private so that instances come only from the two factories, each of which fixes the
             * pairing of the flag and the scopes.
             */
            private CheckResult(boolean authRequired, Set<Scope> scopes) {
                this.authRequired = authRequired;
                this.scopes = scopes;
            }

            public boolean isAuthRequired() {
                return authRequired;
            }

            public Set<Scope> getScopes() {
                return scopes;
            }
        }
    }

    /**
     * An invitehelper interface to notify the user to invite friends from Renlavel platform.
     */
    public interface InviteHelper {
        public abstract void inviteUser();
    }

    public abstract Context getContext();

    public abstract Looper getLooper();

    public abstract boolean isTournamentAccessEnabled();

    public abstract boolean isChatAccessEnabled();

    public abstract boolean isFeedsPostAccessEnabled();

    public abstract boolean isFeedsCommentAccessEnabled();

    public abstract boolean isBrowsable();

    public abstract int getSessionId();

    public abstract int getPlatform();

    public abstract void setPlatform(int value);

    public abstract JSONObject getWebviewParams();

    public abstract void connect();

    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    public abstract void reconnect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract boolean isBoundToService();

    public abstract boolean hasConnectedApi(Api<?> api);

    public abstract ConnectionResult getConnectionResult(Api<?> api);

    /**
     * These setters pair with the is...Enabled getters above; this interface fixes no default
     * value for any flag.
     */
    public abstract void setChatAccessEnabled(boolean flag);

    public abstract void setFeedsPostAccessEnabled(boolean flag);

    public abstract void setFeedsCommentAccessEnabled(boolean flag);

    public abstract void setTournamentAccessEnabled(boolean flag);

    public abstract void setRequiredLanguage(String language);

    public abstract void setTournamentActionListener(TournamentListener tournamentActionListener);

    public abstract void setProfileScreenvisibility(boolean value);

    public abstract boolean getProfileScreenvisibility();

    public abstract void setHideProfileIconVisibility(boolean value);

    public abstract boolean profileIconVisibility();

    public abstract void setFeedpostingvisibility(boolean value);

    public abstract void setFeedpostOptions(boolean enablePhoto, boolean enableVideo);

    public abstract boolean isFeedpostOptionEnablePhoto();

    public abstract boolean isFeedpostOptionEnableVideo();

    public abstract void setChatListener(ChatActionListener listener);

    public abstract void setInviteHelper(InviteHelper helper);

    public abstract InviteHelper getInviteHelper();

    public abstract void signOut();

    public abstract void setBrowseRenlavel(boolean value);

    public abstract void stopAutoManage(FragmentActivity fragmentActivity);

    public abstract void registerConnectionCallbacks(ConnectionCallbacks connectionCallbacks);

    public abstract boolean isConnectionCallbacksRegistered(
            ConnectionCallbacks connectionCallbacks);

    public abstract void unregisterConnectionCallbacks(
            ConnectionCallbacks connectionCallbacks);

    public abstract UserData getPubDetails();

    public abstract HashMap<String, Object> getInitialParams();

    public abstract void disableLogout();

    public abstract boolean isLogoutDisabled();

    public abstract void deleteLoggedinUser();

    public abstract boolean isInBoxAct();

    public abstract boolean getuseCustomLogin();

    public abstract boolean disableLoginToast();

    /**
     * Collects settings through chained calls that each return this builder, then hands them to
     * the shared client on the first build().
     */
    public static final class Builder {

        private final Context mContext;
        private Looper mainLooper;
        private String packageName;
        private FragmentActivity fragmentActivity;
        private String classname;
        private View viewForPopups;
        /**
         * Only the NotRequiredOptions overload of addApiIfAvailable writes here, always mapping
         * the api to null options; build() does not pass this map on.
         */
        private final Map<Api<?>, Api.ApiOptions> apis =
                new HashMap<Api<?>, Api.ApiOptions>();
        /**
         * No method in this builder changes it, so build() always passes -1 as the client id.
         */
        private int clientId=-1;
        private int alternateClientId=-1;
        /**
         * Package-private without a modifier; build() passes it to the client constructor, and
         * addConnectionCallbacks replaces it on each call.
         */
        ConnectionCallbacks connectionCallbacks;
        private UserData cPublisherUserdata = null, cCustomUserdata = null;
        private Account account;
        private boolean useCustomLogin = false, disableLoginToast = false;
        private int popUpGravity;

        /**
         * Reads the main looper, package name and runtime class name from the context at once, so
         * a null context throws here rather than in build().
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mainLooper = context.getMainLooper();
            this.packageName = context.getPackageName();
            this.classname = context.getClass().getName();
        }

        public Builder setCustomUserDataForDirectLogin(UserData cCustomUserdata) {
            this.cCustomUserdata = cCustomUserdata;
            return this;
        }

        public Builder setPublisherUserDetails(UserData cPublisherUserdata) {
            this.cPublisherUserdata = cPublisherUserdata;
            return this;
        }

        /**
         * Keeps the callbacks for a future build() and, if a client already exists, registers them
         * on it at once; a null argument only replaces the stored value. A failure during
         * registration is printed and the builder is still returned.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            this.connectionCallbacks = connectionCallbacks;
            try {
                if (renlavelClient != null && connectionCallbacks != null) {
                    renlavelClient.registerConnectionCallbacks(connectionCallbacks);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        /**
         * Static and shared by every Builder, so one client exists per class loader and outlives
         * the builder that made it; nothing in this class sets it back to null.
         */
        static RenlavelClientImpl renlavelClient;

        public Builder addApi(Api<Games.GamesOptions> api) {
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(
                Api<O> api, O options) {
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApiIfAvailable(
                Api<O> api, O options, Scope...scopes) {
            return this;
        }

        public Builder setViewForPopups(View viewForPopups) {
            this.viewForPopups = viewForPopups;
            return this;
        }

        public Builder addApiIfAvailable(
                Api<? extends Api.ApiOptions.NotRequiredOptions> api, Scope...scopes) {
            this.apis.put(api, null);
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks serverAuthCodeCallbacks) {
            return this;
        }

        public Builder setHandler(Handler handler) {
            return this;
        }

        /**
         * A null name clears the account; any other name becomes an Account of type
         * "com.renlavel". useDefaultAccount goes through this path with a fixed marker name.
         */
        public Builder setAccountName(String account) {
            this.account = (account == null ? null : new Account(account, "com.renlavel"));
            return this;
        }

        public Builder useDefaultAccount() {
            return setAccountName("<<default account>>");
        }

        /**
         * Left at 0 unless set, and that value is what build() passes on.
         */
        public Builder setGravityForPopups(int value) {
            popUpGravity = value;
            return this;
        }

        /**
         * Like setDisableLoginToast, this switch only turns the flag on; a builder offers no way
         * to reset it to false.
         */
        public Builder setuseCustomLogin() {
            useCustomLogin = true;
            return this;
        }

        public Builder setDisableLoginToast() {
            disableLoginToast = true;
            return this;
        }

        /**
         * Creates the client only when none exists; later calls ignore this builder's fields and
         * return the stored instance, so any builder's build() gives the same object.
         */
        public RenlavelClient build() {
            if (renlavelClient == null) {
                renlavelClient = new RenlavelClientImpl(this.mContext, this.clientId, this.packageName,
                        this.mainLooper, this.connectionCallbacks, this.classname, this.viewForPopups, this.fragmentActivity, this.popUpGravity, this.cPublisherUserdata, this.cCustomUserdata, this.useCustomLogin, this.disableLoginToast);
            }
            return renlavelClient;
        }
    }
}
